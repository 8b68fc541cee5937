/*
 * Reads a parameter file and runs one configuration action for a resource manager application,
 * chosen by the file's ACTION, UPDATETYPE and PRODUCT values. main builds the object from exactly
 * five arguments. The constructor opens the log file, sets debug output, loads the parameters
 * through ParamService and creates the StatusLogger. config then dispatches to the install,
 * uninstall or reinstall handler, and the integer it returns becomes the process exit code. The
 * constructor must have run before config, because config relies on the rmProp, log and
 * statusLogger fields it fills.
 */
import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;
import com.ibm.cm.enhserv.ParamService;
import com.ibm.cm.enhserv.StatusLogger;

import java.util.Properties;

public class Cmcfgrmas
{
    /**
     * Tag passed to rmUtil for its output and prefixed onto this class's trace messages.
     */
    private final String CID = "Cmcfgrmas";

    private LogService log;
    private ParamService param;
    private String cfgfile  = "";
    private String logfile = "";
    /**
     * Parsed parameter file, read by initStatusLogger and config and handed whole to
     * RMUpgradeManager.
     */
    private Properties rmProp;

    /**
     * These three are filled by config before any handler runs, and each handler compares them
     * case-insensitively.
     */
    private String curAction  = "";
    private String curUpdateType = "";
    private String product = "";


    private RMCommonUtils    rmUtil;
    private StatusLogger statusLogger;

    /**
     * Replaced by the fifth constructor argument and passed on to ConfigureRM only for base
     * installs.
     */
    private String task = "InstallAndConfig";


    public static void main(String args[])
    {
        // rc starts at 1, so any path that never reaches config exits as a failure. Exit codes are
        // 3 for MissingRMParamException, 2 for InvalidRMParamException, 1 for any other exception
        // or a wrong argument count, and otherwise the value config returns.
        int rc = 1;
        if (args.length == 5){
            Cmcfgrmas rmCfg = null;
            try{
                rmCfg = new Cmcfgrmas(args[0],args[1],args[2],args[3],args[4] );
                rc = rmCfg.config();
            }catch(MissingRMParamException missingRMParam){
                System.exit(3);
            }
            catch(InvalidRMParamException invalidRMParam){
                System.exit(2);
            }
            catch(Exception ex){
                System.exit(1);
            }
            System.exit(rc);
        }
        else{
            System.exit(1);
        }
    }

    /**
     * Argument order is debug level, log directory, config file, log file, task. Any exception is
     * caught here and printed only if log already exists; for example, a non-numeric debug level
     * fails in parseInt before setDbgLevel creates log, so nothing is printed.
     */
    public Cmcfgrmas( String debugLevel,String logDir, String configFile, String logFile, String theTask)
    {

          cfgfile = configFile;
          logfile = logFile;
          task = theTask;
          try{
              rmUtil = new RMCommonUtils();
              rmUtil.setSilentMode(true);
              rmUtil.setCID(CID);
              // The log file is prepared through rmUtil before setDbgLevel opens a LogService on
              // it.
              rmUtil.initLogFile(logfile);
              // Only 1 turns debug output on; any other number, such as 0 or -1, turns it off.
              int dbglevel = Integer.parseInt(debugLevel);
              setDbgLevel(dbglevel);

              rmUtil.print(log,CID + " ctor","trac");
              rmUtil.print(log,"The name the param file is " + cfgfile, "dbgmsg");
                  // read the param file
              param = new ParamService(cfgfile,log);
              rmProp = param.getProp();
              // Must follow getProp, because the status logger reads PRODUCT_ID and STATUS_LOG
              // from rmProp.
              initStatusLogger();
              rmUtil.print(log,CID + " ctor","trax");
            }
            catch(Exception e){
                if (log != null)
				   rmUtil.print(log,CID + " constructor error: " + e.getMessage(),"errmsg");
            }

    }

    public void initStatusLogger() throws Exception{

        int  prodid =0;

        // PRODUCT_ID must parse as an int; otherwise NumberFormatException reaches the
        // constructor's catch and statusLogger stays unset.
        prodid =  Integer.parseInt(rmUtil.getPropValue(rmProp,"PRODUCT_ID"));

        String statusLogFile = rmUtil.getPropValue(rmProp,"STATUS_LOG");
        rmUtil.initLogFile(statusLogFile);

        rmUtil.print(log,"STATUS_LOG= " + statusLogFile,"dbgmsg");

        statusLogger = new StatusLogger(prodid,statusLogFile,log);

    }

    /**
     * Creates the shared log; any failure is rethrown as a plain Exception whose message joins the
     * cause's message after OSService.LS.
     */
    private void setDbgLevel(int level) throws Exception
    {
    	   try{
    			  log =  new LogService(logfile);
                rmUtil.print(log,"setLoglevel()","trac");
    			  if (level == 1 ){
    				   log.setDebugOn();
    			  }
    			  else {
    				   log.setDebugOff();
    			  }
                rmUtil.print(log,"Debug level is " + level, "dbgmsg")  ;
    	   }
    	   catch(Exception e ){
    		    throw new Exception("Error in setting the loglevel. Exiting." + OSService.LS + e.getMessage() );
           }
    }

    public int config()  throws  Exception,
                                 MissingRMParamException,
                                 InvalidRMParamException
    {
        int rc = 1;
        try{
            rmUtil.print(log,"config()","trac");
            //ACTION

            curAction = rmUtil.getPropValue(rmProp,"ACTION");
            rmUtil.print(log,"action=" + curAction,"dbgmsg");

            //UPDATETYPE
            curUpdateType = rmUtil.getPropValue(rmProp,"UPDATETYPE");

            //PRODUCT

            product = rmUtil.getPropValue(rmProp,"PRODUCT");

            // The action test below ignores case, so "install" and "INSTALL" behave the same.
            // Install and uninstall are bracketed by status start and end messages, but reinstall
            // is not. If a handler throws, no end message is written.
            rmUtil.print(log,"Begining " + curUpdateType + " " + curAction + " for " + product, "dbgmsg");

            if (curAction.equalsIgnoreCase("INSTALL")){
                statusLogger.addStartMsg("CFG_RM_APP_START");
                rc = handleInstall();
                statusLogger.addEndMsg("CFG_RM_APP_END");
            }
            else if (curAction.equalsIgnoreCase("UNINSTALL")){
                statusLogger.addStartMsg("UNCFG_RM_APP_START");
                rc = handleUninstall();
                statusLogger.addEndMsg("UNCFG_RM_APP_END");
            }
            else if (curAction.equalsIgnoreCase("REINSTALL"))
            {
                rc = handleReInstall();
            }
            else{
                // An unknown action reaches the generic catch, which prints the stack trace and
                // rethrows it, so main exits with 1.
                throw new Exception("Unsupported Action " + curAction + ". Exiting" );
            }
            return rc;

         }
         catch(MissingRMParamException mrmpe){
             // The two parameter exceptions are rethrown unchanged so that main can map them to
             // exit codes 3 and 2.
             throw mrmpe;
         }
         catch(InvalidRMParamException irmpe){
             throw irmpe;
         }
         catch (Exception e)
         {
             e.printStackTrace();
             throw e;
         }
    }

    /**
     * Products CM, CME and CMX are handled identically. BASE runs fullInstall, while FIXPACK or
     * UPGRADE runs RMUpgradeManager.upgrade with the same file, log, status logger and properties.
     * Any other product or update type throws a plain Exception, which ends in exit code 1.
     */
    private int handleInstall()
        throws  MissingRMParamException,
                InvalidRMParamException,
                Exception
    {
        rmUtil.print(log,"handleInstall()","trac");

        int    rc          = 1;
        RMUpgradeManager rmUpgrade;

        try{

            if (product.equalsIgnoreCase("CM")){
               if (curUpdateType.equalsIgnoreCase("BASE"))
               {
                  rc = fullInstall();
               }
               else if (curUpdateType.equalsIgnoreCase("FIXPACK") ||
                        curUpdateType.equalsIgnoreCase("UPGRADE") )
               {
                   rmUpgrade = new RMUpgradeManager(cfgfile,log,statusLogger,rmProp);
                   rc = rmUpgrade.upgrade();
               }
               else
               {
                  throw new Exception("Unsupported updateType " + curUpdateType + ". Exiting");
               }
            }

          else if (product.equalsIgnoreCase("CME") || product.equalsIgnoreCase("CMX") ){
                if (curUpdateType.equalsIgnoreCase("BASE"))
                {
                   rc = fullInstall();
                }
                else if (curUpdateType.equalsIgnoreCase("FIXPACK") || curUpdateType.equalsIgnoreCase("UPGRADE") )
                {
                   rmUpgrade = new RMUpgradeManager(cfgfile,log,statusLogger,rmProp);
                   rc = rmUpgrade.upgrade();
                }
                else
                {
                  throw new Exception("Unsupported updateType " + curUpdateType + ". Exiting");
                }
           }

           else {
                  rmUtil.print(log, "Error unsupport product " + product, "errmsg");
                  throw new Exception("Unsupported product " + product + ". Exiting");
           }

           return rc;

        }
        catch(MissingRMParamException mrmpe){
            throw mrmpe;
        }
        catch(InvalidRMParamException irmpe){
            throw irmpe;
        }
        catch(Exception e){
           throw e;
        }

   }

   /**
    * Mirrors handleInstall for CM, CME and CMX. BASE runs unInstallBase, and FIXPACK still calls
    * RMUpgradeManager.upgrade, given the same rmProp that holds ACTION=UNINSTALL. UPGRADE returns
    * 145 without doing any work, and anything else throws.
    */
   private int handleUninstall()
        throws  Exception
   {
       rmUtil.print(log,"handleUninstall()","trac");

       int     rc = 1;
       RMUpgradeManager rmUpgrade;

       try{
               if (product.equalsIgnoreCase("CM")){
               if (curUpdateType.equalsIgnoreCase("BASE"))
               {
                   rc = unInstallBase();
               }
               else if (curUpdateType.equalsIgnoreCase("FIXPACK"))
               {
                   rmUpgrade = new RMUpgradeManager(cfgfile,log,statusLogger,rmProp);
                   rc = rmUpgrade.upgrade();

               }
               else if (curUpdateType.equalsIgnoreCase("UPGRADE"))
               {
                   // uninstalling an upgrade is not supported
                   rc = 145;
               }
               else
               {
                   throw new Exception("Unsupported updateType " + curUpdateType + ". Exiting");
               }
               }

           else if (product.equalsIgnoreCase("CME") || product.equalsIgnoreCase("CMX") ){
               if (curUpdateType.equalsIgnoreCase("BASE"))
               {
                   rc = unInstallBase();
               }
               else if (curUpdateType.equalsIgnoreCase("FIXPACK"))
               {
                   rmUpgrade = new RMUpgradeManager(cfgfile,log,statusLogger,rmProp);
                   rc = rmUpgrade.upgrade();

               }
               else if (curUpdateType.equalsIgnoreCase("UPGRADE"))
               {
                   // uninstalling an upgrade is not supported
                   rc = 145;
               }
               else
               {
                   throw new Exception("Unsupported updateType " + curUpdateType + ". Exiting");
               }
           }
           else{
                rmUtil.print(log,"Error unsupport product " + product, "errmsg");
                throw new Exception("Unsupported product " + product + ". Exiting");
           }

           return rc;
       }
       catch (Exception e)
       {
          throw e;
       }
   }

   private int handleReInstall() throws Exception
   {
       rmUtil.print(log,"handleReinstall()","trac");

       int  rc     = 0;
       return rc;
   }

   /**
    * Runs ConfigureRM on the same parameter file; unlike fullInstall, it sets no silent log or
    * task before running.
    */
   private int unInstallBase()
        throws Exception
   {
       rmUtil.print(log,"unInstallBase()","trac");

       int rc     = 1;

       // call configureRM.java (the uninstall case)
       ConfigureRM deploy = new ConfigureRM(cfgfile,log,statusLogger);
       rc = deploy.runConfigureRM();

       return rc;
   }


   /**
    * Gives ConfigureRM the log file and task before runConfigureRM, and returns its result
    * unchanged.
    */
   private int fullInstall()
       throws Exception
   {
       rmUtil.print(log,"fullInstall()","trac");

       int     rc = 1;

       // call configureRM.java (the install case)
       ConfigureRM deploy = new ConfigureRM(cfgfile,log,statusLogger);
       deploy.setSilentLog(this.logfile);
       deploy.setTask(this.task);
       rc = deploy.runConfigureRM();

       return rc;
   }
 }
