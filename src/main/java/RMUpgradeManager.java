/*
 * Drives an upgrade or fixpack of one or more resource manager web applications deployed in an
 * application server. The constructor only stores its inputs, and upgrade() is the entry point.
 * upgrade() first classifies the run with checkUpdateType and checkUpgradePath, then starts the
 * admin server and, on Unix, copies rc.cmrmproc. It then loops over the numbered applications,
 * updating setprocenv, stopping the server, and applying fixpack or upgrade steps to each one.
 * generateWasFileProps turns the suffixed keys of one application into a flat Properties and also
 * overwrites shared fields (wasHome, wasNodeName, rmAppSvrName, RMEntAppName, credentials,
 * ibmcmroot) that later helpers read, so it must run for an application before those helpers.
 */
import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;
import com.ibm.cm.enhserv.StatusLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class RMUpgradeManager
{
    /**
     * Helper used for every log line and every server, file and property operation; the
     * constructor sets its CID and silent mode before the first print.
     */
    private RMCommonUtils rmUtil;
    private final String CID = "RMUpgradeManager";
    /**
     * Path separator taken from OSService and used to build every local path in this class.
     */
    private String FS = OSService.FS;
    /**
     * Passed to the helper and to each services and setprocenv manager as their silent flag; no
     * shown code changes it.
     */
    private boolean isSilent = true;   
    private LogService log;
    private StatusLogger statusLogger;
    private String cfgFile;
    private Properties rmProp;
    /**
     * When isUpgrade is set, checkUpgradePath sets exactly one of these three path flags or
     * throws, and the flag picks the branch upgrade() runs for each application.
     */
    private boolean isCM82ToCM83  = false;   
    private boolean isCME82ToCME83= false;
    private boolean isCME83ToCM83 = false;
    /**
     * checkUpdateType sets exactly one of isFixpak and isUpgrade, or throws, so the
     * per-application loop never runs with both false.
     */
    private boolean isFixpak      = false;
    private boolean isUpgrade     = false;
    /**
     * Filled by generateWasFileProps and used as the root for cmgmt/ibmcmconfig.properties and
     * config/rc.cmrmproc.
     */
    private String ibmcmroot      = "";
    /**
     * The admin user and group are read and forwarded only on non-Windows systems; on Windows they
     * stay empty.
     */
    private String cmadmuser      = "";
    private String cmadmgrp       = "";
	/**
	 * wasHome and wasEdition come from shared keys, while the node, server, application name and
	 * WAS credentials below come from suffixed keys, so all of them describe whichever application
	 * generateWasFileProps handled last.
	 */
	private String wasHome        = "";  
    private String wasEdition     = "";   
    private String RMEntAppName   = "";
    private String rmAppSvrName   = "";
    private String wasNodeName    = "";
    private String wasADMuserName = "";
    private String wasADMpassword = "";
    /**
     * File name under <ibmcmroot>/cmgmt that getWorkingDirectory loads and that
     * addToICMRMProperties passes on as the logging configuration.
     */
    private final String IBMCMCONFIG = "ibmcmconfig.properties";
    /**
     * basicUpgrade sets this to true for each application and to false when UpgradeRMFiles reports
     * no more work, which makes upgrade() skip service registration; layFilesNAddSvs leaves it as
     * it was.
     */
    private boolean needContinueUpgrade = true;
    private String osName = null;
    /**
     * Generic failure code; it is returned for missing applications, server stop failures and
     * unexpected exceptions.
     */
    private static int ERROR = 1;
 /**
  * Constructor.
  */
  public RMUpgradeManager( String configureFile, LogService logObject, StatusLogger statusLog, Properties p)
  {                
    // The constructor does no validation or I/O; the helper is configured before its first print
    // so that the trace line carries CID.
    log = logObject;
    rmUtil = new RMCommonUtils();
    rmUtil.setCID( CID );
    rmUtil.setSilentMode(isSilent);
    rmUtil.print(log, "ctor", "trac");
    statusLogger = statusLog;
    cfgFile = configureFile;
    rmProp = p;
    osName = System.getProperty( "os.name" );    
  } 

 /**
  * Run the upgrade or fixpack for each RM application.
  */
  public int upgrade()
  { 
    rmUtil.print(log, "upgrade()", "trac");
    
    // Return code
    int rc=1;    

    // Return codes seen here: 142 when the admin server does not start, 2 for node validation
    // failure or InvalidRMParamException, 3 for MissingRMParamException, 146 for setprocenv
    // failure, 14 when ICMRM.properties cannot be read, 103 for an empty DB password, and 1
    // otherwise; other values come from the helpers.
    try
    {      
        // Check what type of the upgrade is 
        checkUpdateType();
        
        // Check on the upgrade path        
        if (isUpgrade) checkUpgradePath();
        
        // Loads the first application's ("01") node, server, credentials and ibmcmroot into fields
        // so that the server start and the rc.cmrmproc copy below have values; the loop replaces
        // the returned Properties.
        Properties rmfileProp = generateWasFileProps(rmProp,"01");
                     
        //start server1 and get the rm app installed path for the cmserver
        rmUtil.print(log, "Starting server1 to query RM application deployment directory path...", "");
        // Uses rmAppSvrName and the WAS credentials of application 01, as set by the call above.
        if ( !rmUtil.startWASAdminServer(log, wasHome, rmAppSvrName, wasADMuserName, wasADMpassword) )
        {             
            rmUtil.print(log, "Starting server1 failed", "");            
            return 142; 
        }
        rmUtil.print(log, "server1 started", "");
        // copyRcCmrmprocToEtc builds its source path from ibmcmroot, so it has to follow
        // generateWasFileProps; on non-Unix systems it returns 0 without copying.
        rc = copyRcCmrmprocToEtc();
        if (rc != 0)
        {
            rmUtil.print(log, "problem copying rc.cmrmproc to /etc", "errmsg");
            return rc;
        }
        
        rmUtil.print(log, "Configuring setprocenv file...", "");
        // It is needed for both Fixpack and upgrade        
        RMSetprocenvManager setprocenvMgr;
        // A single setprocenv manager is shared by every application in the loop.
        setprocenvMgr = new RMSetprocenvManager(log, rmProp, isSilent); 
        rmUtil.print(log, "done instantiate RMSetprocenvManager", "debugmsg");
        Properties icmrmProp;
        int rmAppCount = 0;
        int i = 0;
        String rmAppDir = null;
        String tmpS;
        String numStr;
        String rmDBName = null;
        // ICM_RM_APPCOUNT must be a decimal integer, or parseInt throws and the generic handler
        // returns 1. With a count of 0 the loop never runs, and upgrade() returns the 0 left in rc
        // by the copy step.
        rmAppCount = Integer.parseInt(rmProp.getProperty("ICM_RM_APPCOUNT"));        
        rmUtil.print(log, "ICM_RM_APPCOUNT= "+rmAppCount, "dbgmsg");
        for (i=0; i<rmAppCount; i++)
        {           
            // Builds the key suffix from the 1-based index: i=0 gives "1", which becomes "01";
            // i=11 gives "12", which is kept as is.
            tmpS = String.valueOf(i+1);
            numStr = new String(getSurfix(tmpS));
            // Refreshes the shared fields for this application before any step below reads them.
            rmfileProp  = generateWasFileProps(rmProp,numStr);

            statusLogger.addMessage("CFG_RM_APP_UPDATE", RMEntAppName);
            rmUtil.print(log,"Validating node name : "+ wasNodeName, "debugmsg");

            // The first application whose node fails validation ends the whole run with code 2,
            // and later applications are not processed.
            if(!rmUtil.validateNodeName(log,rmfileProp, wasNodeName))
            {
                rmUtil.print(log, "Node validation failed...", "");
                return 2; 
            }
            rmUtil.print(log,"Querying RM application deployment directory path : " +numStr,"debugmsg");
            rmAppDir = rmUtil.getRMAppDir( log, rmfileProp, RMEntAppName, wasNodeName );
            // An empty path means the deployment directory could not be found.
            if ( rmAppDir.equals("") )
            {               
                rmUtil.print(log, "Cannot query RM app dir.", "");
                return ERROR;
            }            
            
            //for basic upgrade, reconfigure the RM entries in setprocenv
            if(isUpgrade && (isCM82ToCM83|| isCME82ToCME83)){
                rmUtil.print(log,"Remove old RM configuration in setprocenv : " +numStr,"debugmsg");                 
                setprocenvMgr.removeRM(rmProp, numStr);
                rmUtil.print(log,"Adding RM configuration in setprocenv : " +numStr,"debugmsg");                 
                rc = setprocenvMgr.addRM(rmProp, numStr);
                
                if (rc != 0)
                {                
                    rmUtil.print(log, "Configure setprocenv failed", ""); 
                    return  146;
                }
                rmUtil.print(log,"Added RM configuration in setprocenv : " +numStr,"debugmsg"); 
            }else{
                rmUtil.print(log,"Skipping setprocenv configuration for RM :" +numStr,"debugmsg"); 
            }
            
            rmUtil.print(log,"Adding RM application deployment directory path to setprocenv : " +numStr,"debugmsg");
            // The deployment path is added for every update type, whatever happened in the branch
            // above.
            setprocenvMgr.addRMPath(rmAppDir, rmProp, numStr);
            rmUtil.print(log,"Added RM app dir in setprocenv : " +numStr,"debugmsg");
            
                       
            // The DB name is looked up by application name; only the fixpack branch uses it, for
            // the migrator port and the services manager.
            rmDBName = setprocenvMgr.getRMDBName(RMEntAppName);
            // The application must exist in WAS, and its server must be stopped or confirmed
            // stopped, before any files are replaced.
            if (!isRMExistInWAS(rmfileProp, log)) return ERROR;                      
            if (!stopServer()) return ERROR;
               
            if(isFixpak){
                // Perform fixpak update
                UpgradeRMFiles ugdrmfile = new UpgradeRMFiles(rmfileProp, log);             
                // On failure, files are rolled back only when UpgradeRMFiles reports it made a
                // backup. The failure code is returned whether or not the rollback succeeds.
                rc =  ugdrmfile.performUpgrade();
                if (rc != 0)
                { 
                    //roll back what performUpgrade has done in case of 
                    //original appFiles changed or additional files laid in
                    if ((ugdrmfile.getAppBackupInd()) && 
                        (ugdrmfile.rollbackFiles())){ 
                        rmUtil.print(log, "Restore the RM Application "+RMEntAppName+" to original state successful","logmsg");
                    }
                    return rc;
                }                
                   
                //get the ICMRM.properties
                icmrmProp = rmUtil.initICMRMPropValues(rmAppDir, log);  
                
                RMServicesManager svsMgr;
                String rmDBType = null;
                String rmAdminID = null;
                String rmAdminPW = null;
                boolean ignoreCase = false;
                String migPort = null;
                
                if ( icmrmProp == null ) return 14;
                rmDBType = rmUtil.getPropValue(icmrmProp, "DBTYPE");
                log.dbgmsg("rmDBType="+rmDBType);
                // For DB2 the services lookup below ignores case; any other DBTYPE value keeps the
                // match case-sensitive.
                if(rmDBType.equalsIgnoreCase("DB2")) ignoreCase = true;
                rmAdminID = rmUtil.getPropValue(icmrmProp, "DBUserid");
                log.dbgmsg("rmAdminID="+rmAdminID);

                rmAdminPW = icmrmProp.getProperty("DBPassword");
                // A stored password starting with "{}" is decrypted with the keystore under the
                // application directory and wasHome; any other value is used as read.
                if(rmAdminPW.startsWith("{}")){                                        
                    rmAdminPW = rmUtil.decrypt(rmUtil.getICMRMKeyStorePath(rmAppDir), wasHome, rmAdminPW, log);
                }      
                // A password that is null or empty after decryption aborts with 103.
                if ( rmAdminPW == null || rmAdminPW.length() < 1 ) return 103;

                migPort = rmUtil.getPortFromServices(log, "RMMigrator",
                                                     rmDBName, ignoreCase);      
                svsMgr = new RMServicesManager(log, ibmcmroot, rmDBName, rmDBType, migPort,
                                           RMEntAppName, rmAdminID, rmAdminPW, wasHome, isSilent);         

                // Services are re-registered only on Windows. CME and CMX products re-register
                // only the migrator service, and every other product re-registers all services.
                if ( !OSService.isUnix() )
                { 
                    String curProduct = rmUtil.getPropValue(rmProp, "PRODUCT");
                    if (curProduct.equalsIgnoreCase("CME") || curProduct.equalsIgnoreCase("CMX")) rc = reRegisterMigWinSvs(svsMgr);
                    else rc = reRegisterAllWinSvs(svsMgr);

                    if (rc != 0) 
                    {                        
                       rmUtil.print(log, "Failure in reregistering services during fixpack for RM : "+numStr, "errmsg");
                       return rc;
                    }
                }//unix         
            } 
                
            // Exactly one path flag is true here, because checkUpgradePath would otherwise have
            // thrown before the loop.
            if(isUpgrade) { 
                //Perform upgrade             
                if (isCM82ToCM83) 
                {        
                    // Services are re-registered only when basicUpgrade returned 0 and did not
                    // report that this application needs no more work.
                    rc = basicUpgrade(rmfileProp);   
                    if ((rc == 0) && needContinueUpgrade)
                    { 
                        if ( !OSService.isUnix() ) rc = reRegisterAllWinSvs(rmfileProp);
                    }
                }    
                else if (isCME82ToCME83)
                {            
                    // DBUrl is rewritten even when basicUpgrade failed; for example, ICM_RM_DBNAME
                    // "RMDB" gives "JDBC:DB2:RMDB". The result of that update does not change rc.
                    rc = basicUpgrade(rmfileProp);   
                    //special case for CME 8.2 to CME 8.3
                    Properties updProps = new Properties();     
                    updProps.setProperty("DBUrl", "JDBC:DB2:"+rmfileProp.getProperty("ICM_RM_DBNAME"));
                    updateICMRMProperties(updProps);  
                
                    if ((rc == 0) && needContinueUpgrade)
                    { 
                        // The migrator service is registered under the new DB name, and then the
                        // one under the default name is removed.
                        if ( !OSService.isUnix() ) rc = registerMigratorWinServiceForCMXUpgrade(rmfileProp);
                    }
                
                } 
                else if (isCME83ToCM83)
                {            
                    //Perform upgrade
                    rc = layFilesNAddSvs(rmfileProp); 
                    // For a CME 8.3 to CM 8.3 upgrade, layFilesNAddSvs lays the files and adds the
                    // extra services, then the migrator is re-registered on Windows.
                    if ((rc == 0) && needContinueUpgrade)
                    { 
                        if ( !OSService.isUnix() ) rc = reRegisterMigWinSvs(rmfileProp); 
                    }
                }
                   
               // On Linux, after a successful upgrade of this application, the services manager
               // updates inittab.
               if ( (rc == 0) && OSService.isLinux() ) {
                    RMServicesManager svsMgr = new RMServicesManager(log, rmfileProp, isSilent);
                    svsMgr.updateInittab();
                }                       
                // The first application that fails stops the loop, and applications after it are
                // left untouched.
                if (rc != 0) 
                { 
                    rmUtil.print(log, "Upgrade FAIL for "+RMEntAppName, "errmsg");
                    return rc;
                }
                else rmUtil.print(log, "Upgrade SUCCESS for "+RMEntAppName, "logmsg");                    
            }            
        }       

    } 
    catch (InvalidRMParamException e)
    {
      // Checked exceptions from any step are turned into return codes here instead of being thrown
      // further.
      rc = 2;
      rmUtil.print(log, "RMUpgradeManager: InvalidRMParamException: " + e.getMessage(), "errmsg");
    } 
    catch (MissingRMParamException e)
    {
      rc = 3;
      rmUtil.print(log, "RMUpgradeManager: MissingRMParamException: " + e.getMessage(), "errmsg");
    }
    catch (Exception e)
    {
      rc = ERROR;
      rmUtil.print(log, "RMUpgradeManager: Exception: " + e.getMessage(), "errmsg");
      // Each stack frame is printed through the helper so that the trace ends up in the same log
      // as the other messages.
      StackTraceElement[] stack = e.getStackTrace();
      
      for(int istack = 0;istack<stack.length;istack++){      
          StackTraceElement currStack = stack[istack];
          rmUtil.print(log, currStack.toString(), "errmsg");
      }
      
    } 

    rmUtil.print(log, "RMUpgradeManager.upgrade(): rc= " + rc, "dbgmsg"); 
    return rc;
    
  }
  
 /**
  * Check to see if the update type contains the correct value.
  */
  public void checkUpdateType() throws Exception
  {
    // The match is case-insensitive, so "fixpack" and "Upgrade" are accepted. Any other value
    // throws a plain Exception, which upgrade() reports as 1.
    rmUtil.print(log, "checkUpdateType()", "trac"); 
    String updateType = "";
    updateType = rmUtil.getPropValue(rmProp, "UPDATETYPE");
    if (updateType.equalsIgnoreCase("UPGRADE")) isUpgrade = true;   
    //check fixpak
    else if (updateType.equalsIgnoreCase("FIXPACK")) isFixpak = true;
    else
    {
      rmUtil.print(log, "RMUpgradeManager.checkUpdateType(): unknown update type: " +
                      updateType, "errmsg");   
      throw new Exception( "RMUpgradeManager.checkUpdateType(): unknown update type: " + updateType );
    }
  }

 /**
  * Check to see if it is a supported upgrade path.
  * 8.2 CM -> 8.3 CM
  * 8.2 CME or CMX -> 8.3 CME or CMX
  * 8.3 CME or CMX -> 8.3 CM
  */
  public void checkUpgradePath() throws Exception
  {
    rmUtil.print(log, "checkUpgradePath()", "trac"); 
    
    String curProduct = "";   
    int curVer=0;   //current version
    int curRel=0;   //current release
    String curCsd = "";  
    String curFix = "";
    int nextVer =0; //upgrade version
    int nextRel =0; //upgrade release
    String nextCsd = "";
    String nextFix = "";
    String product = "";
    
    // All four version and release values must parse as integers, or NumberFormatException reaches
    // the generic handler in upgrade(). CSD and fix levels are logged but play no part in the
    // choice of path.
    curProduct = rmUtil.getPropValue(rmProp, "CURPRODUCT");
    curVer = Integer.parseInt(rmUtil.getPropValue(rmProp, "CURVER"));
    curRel = Integer.parseInt(rmUtil.getPropValue(rmProp, "CURREL"));
    curCsd = rmUtil.getPropValue(rmProp, "CURCSD");
    curFix = rmUtil.getPropValue(rmProp, "CURFIX");
    nextVer = Integer.parseInt(rmUtil.getPropValue(rmProp, "NEXTVER"));
    nextRel = Integer.parseInt(rmUtil.getPropValue(rmProp, "NEXTREL"));
    nextCsd = rmUtil.getPropValue(rmProp, "NEXTCSD");
    nextFix = rmUtil.getPropValue(rmProp, "NEXTFIX");
    product = rmUtil.getPropValue(rmProp, "PRODUCT");

    // Only product names and version.release pairs pick the path. CME/CMX 8.2 to CM 8.3 is
    // rejected before the CME to CME test. For example, CURPRODUCT=CMX 8.2 with PRODUCT=CME 8.3
    // sets isCME82ToCME83.
    rmUtil.print(log,"upgrade from "+curProduct+" "+
                 curVer+"."+curRel+"."+curCsd+"."+curFix+"\n"+
                 " to "+product+" "+nextVer+"."+nextRel+"."+nextCsd+"."+nextFix,"logmsg");
        

    // Check to see if it is one of the supported upgrade path
    if (curProduct.equalsIgnoreCase("CM") && curVer==8 && curRel==2 && 
        product.equalsIgnoreCase("CM") && nextVer==8 && nextRel==3)
    {
        // Supported upgrade path
        // Upgrade from v8.2.0 to v8.3
        isCM82ToCM83 = true;
    }  
    //Upgrade from CME 8.2 to CM 8.3 not supported 
    else if ((curProduct.equalsIgnoreCase("CME") ||
              curProduct.equalsIgnoreCase("CMX"))&&
              curVer==8 && curRel==2 &&
              product.equalsIgnoreCase("CM") && nextVer==8 && nextRel==3)
    {
        // This rejection comes before the CME/CMX to CME/CMX branch, so a CME 8.2 to CM 8.3
        // request can never be handled by it.
        rmUtil.print(log, "RMUpgradeManager: Unsupported UPGRADE", "errmsg"); 
        throw new Exception("Unsupported upgrade path");               
    }
    else if ((curProduct.equalsIgnoreCase("CME") ||
             curProduct.equalsIgnoreCase("CMX")) &&
             curVer==8 && curRel==2 &&
            (product.equalsIgnoreCase("CME") ||      
             product.equalsIgnoreCase("CMX")) && 
            nextVer==8 && nextRel==3)
    {
        isCME82ToCME83 = true;
    }             
    else if ((curProduct.equalsIgnoreCase("CME") ||
              curProduct.equalsIgnoreCase("CMX")) && 
              curVer==8 && curRel==3 &&  
              product.equalsIgnoreCase("CM") && nextVer==8 && nextRel==3)                     
    {
      // CME or CMX at 8.3 moving to CM 8.3 is the only supported path whose current release is 3.
      isCME83ToCM83 = true;
    }    
    else
    {
      // Any other combination, including versions other than 8, throws, and upgrade() reports 1.
      rmUtil.print(log, "RMUpgradeManager: Unsupported UPGRADE", "errmsg"); 
      throw new Exception("Unsupported upgrade path");       
    }
  }
  
 /**
  * Stop the server.
  */
  public boolean stopServer( )
  {
      // Returns true if the server was stopped by this call or was already stopped. Any other
      // state string, or an exception (which is logged), leaves the result false.
      boolean success = false;
      try
      {
          String svrstate = rmUtil.getState( log, wasHome, rmAppSvrName, wasADMuserName, wasADMpassword );            
          if ( svrstate.equals( "started" ) )
          {
             success = rmUtil.stopServer(log, wasHome, rmAppSvrName, wasADMuserName, wasADMpassword);
          }
          else if ( svrstate.equals( "stopped" ) )
          {
              success = true;
          }
          else if ( svrstate.equals( "unexist" ) )
          {
              // A server the state query reports as "unexist" is stopped through the JACL path,
              // using the node, server and application fields of the current application.
              success = rmUtil.stopServerJACL(log, rmProp, wasNodeName, rmAppSvrName, RMEntAppName);
          }
      }
      catch ( Exception ex ) 
      {
          rmUtil.print(log, ex.getMessage(), "errmsg");  
      }             
      rmUtil.print( log, "RMUpgradeManager.stopServer for "+rmAppSvrName+" success? "+success, "dbgmsg" );
      return success;
  }  
        
  /**
  * Perform basic upgrade.
  */
  public int basicUpgrade( Properties prop) throws MissingRMParamException,
                                                   InvalidRMParamException,
                                                   Exception
  {
    // Runs four steps in order: upgrade the files, update serviceability logging, add entries to
    // ICMRM.properties, then delete log4j.jar. The first nonzero code is returned and the later
    // steps are skipped.
    rmUtil.print(log, "basicUpgrade()", "trac"); 
    
    // Return code
    int rc=1;
    
    // Perform upgrade
    UpgradeRMFiles ugdrmfile = new UpgradeRMFiles(prop, log);
    rc =  ugdrmfile.performUpgrade();
    if (rc != 0)
    { 
      rmUtil.print(log, "RMUpgradeManager.basicUpgrade(), upgrade RM file FAIL -- rc= "+rc, "errmsg"); 
      return rc;
    }
    //check if basictask needs to be continued (for this app alone)
    needContinueUpgrade = true;
    if (!ugdrmfile.needContinueUpgrade())
    {
        needContinueUpgrade = false;
        // Returns success without running the remaining steps when UpgradeRMFiles reports that
        // this application needs no more work.
        return 0;
    }
    
    rmUtil.print(log, "RMUpgradeManager.basicUpgrade(), upgrade RM file SUCEESS", "logmsg");    
    // Update ServiceabilityInfo.properties 
    RMUpdateServiceabilityLogging updateSvcLog = new RMUpdateServiceabilityLogging();
    rc=updateSvcLog.performServiceabilityUpdate(log, prop);
    if (rc != 0)
    { 
      rmUtil.print(log, "RMUpgradeManager.basicUpgrade(), update ServiceabilityInfo FAIL -- rc= "+rc, "errmsg"); 
      return rc;
    }        

    rmUtil.print(log, "RMUpgradeManager.basicUpgrade(), update ServiceabilityInfo SUCCESS", "logmsg");

    // Locates ICMRM.properties through RMEntAppName, so it relies on the fields set for the
    // current application.
    rc = addToICMRMProperties( prop );
    if (rc != 0)
    { 
      rmUtil.print(log, "RMUpgradeManager.basicUpgrade(), update ICMRM.properties FAIL -- rc= "+rc, "errmsg"); 
      return rc;
    }
    rmUtil.print(log, "RMUpgradeManager.basicUpgrade(), update ICMRM.properties SUCCESS", "logmsg");   
    
    //to delete orphaned log4j.jar    
    if ( delLog4j(prop) )
    {
      rc = 0; 
      rmUtil.print(log, "RMUpgradeManager.basicUpgrade(): rc= " + rc, "logmsg");
    }    
    else
    {
      rc = 1;
      rmUtil.print(log, "RMUpgradeManager.basicUpgrade(), delete log4j.jar FAIL -- rc= "+rc, "errmsg"); 
    }     
    return rc;
  }                

 /**
  * Add other resource manager services.
  */
  public int addAdditionalSvs( Properties prop) throws MissingRMParamException,
                                                       InvalidRMParamException,
                                                       Exception
  {
    rmUtil.print(log, "addAdditionalSvs()", "trac"); 

    // Return code
    int rc=1;

    // The services manager is built from the flattened per-application properties.
    RMServicesManager svsMgr = new RMServicesManager(log, prop, isSilent);
    rc = svsMgr.addAdditionalServices();
    rmUtil.print(log, "RMUpgradeManager.addAdditionalSvs(): rc= " + rc, "dbgmsg"); 

    return rc;
  } 
  
 /**
  * Remove and add all the win services.
  */
  public int reRegisterAllWinSvs( Properties prop) throws MissingRMParamException,
                                                          InvalidRMParamException,
                                                          Exception
  {
    rmUtil.print(log, "reRegisterAllWinSvs()", "trac"); 

    // Return code
    int rc=1;

    // Builds a manager from the per-application properties and hands it to the overload below.
    RMServicesManager svsMgr = new RMServicesManager(log, prop, isSilent);
    rc = reRegisterAllWinSvs(svsMgr);
    return rc;
  }
  
  public int reRegisterAllWinSvs( RMServicesManager servmgr)
  {
    rmUtil.print(log, "reRegisterAllWinSvs()", "trac"); 

    // Return code
    int rc=1;

    // The services file is skipped, and services are added back only if removing all of them
    // returned 0; otherwise the removal code is returned.
    servmgr.setSkipServicesFile( true );
    rc = servmgr.removeAllServices();
    rmUtil.print(log, "RMUpgradeManager.reRegisterAllWinSvs(): unregister all win services rc= " + rc, "dbgmsg"); 
    
    if ( rc == 0 ) 
    {
      rc = servmgr.addAllServices(); 
      rmUtil.print(log, "RMUpgradeManager.reRegisterAllWinSvs(): register all win services rc= " + rc, "dbgmsg"); 
    }

    return rc;
  }
  
   public int registerMigratorWinServiceForCMXUpgrade( Properties prop) throws MissingRMParamException,
                                                          InvalidRMParamException,
                                                          Exception
  {
    rmUtil.print(log, "registerMigratorWinServiceForCMXUpgrade()", "trac"); 
    int rc = 1;
    // The migrator is added under the DB name held in prop. The add result is only logged, because
    // rc is then overwritten by the removal.
    RMServicesManager svsMgr = new RMServicesManager(log, prop, isSilent);
    rc = svsMgr.addMigrator();
    rmUtil.print(log, "RMUpgradeManager.reRegisterMigWinSvs(): register migrator win service rc= " + rc, "dbgmsg"); 

    //Remove the migrator service registered under the default RMDB name.
    svsMgr.setDBName("RMDB");
    // Only the result of this removal under the default name RMDB is returned to upgrade().
    rc = svsMgr.delMigrator();
    rmUtil.print(log, "RMUpgradeManager.registerMigratorWinServiceForCMXUpgrade(): remove migrator win service rc="
                 + rc, "dbgmsg");

    return rc;
  }
 /**
  * Remove and add migrator win service.
  */
  public int reRegisterMigWinSvs( Properties prop) throws MissingRMParamException,
                                                          InvalidRMParamException,
                                                          Exception
  {
    rmUtil.print(log, "reRegisterMigWinSvs()", "trac"); 

    // Return code
    int rc = 1;

    // Builds a manager from the per-application properties and hands it to the overload below.
    RMServicesManager svsMgr = new RMServicesManager(log, prop, isSilent);
    rc = reRegisterMigWinSvs(svsMgr);
    return rc;
  }
  
  public int reRegisterMigWinSvs( RMServicesManager servmgr)
  {
    rmUtil.print(log, "reRegisterMigWinSvs()", "trac"); 

    // Return code
    int rc=1;

    // The migrator service is removed first and added back only when the removal returns 0, so a
    // failed removal leaves registration unchanged and returns its code.
    servmgr.setSkipServicesFile( true );
    rc = servmgr.delMigrator();
    rmUtil.print(log, "RMUpgradeManager.reRegisterMigWinSvs(): unregister migrator win service rc= " + rc, "dbgmsg"); 
    
    if ( rc == 0 ) 
    {
      rc = servmgr.addMigrator(); 
      rmUtil.print(log, "RMUpgradeManager.reRegisterMigWinSvs(): register migrator win service rc= " + rc, "dbgmsg"); 
    }

    return rc;
  }      
  
 /**
  * Get the absolute path of ICMRM.properties in the RM application.
  */
  public String getAbsoluteICMRMPath() throws Exception
  {
      String absoluteICMRMPath;
      // The application root comes from setprocenv for the current RMEntAppName. With FS "/" and
      // root /r, the result is /r/icmrm.war/WEB-INF/classes/com/ibm/mm/icmrm/ICMRM.properties.
      RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(ibmcmroot, log);
      absoluteICMRMPath = setprocenvMgr.getRMPath(RMEntAppName);

      absoluteICMRMPath = absoluteICMRMPath+FS+"icmrm.war"+FS+"WEB-INF"+FS+"classes"+FS+
           "com"+FS+"ibm"+FS+"mm"+FS+"icmrm"+FS+"ICMRM.properties";
           
      // Throws when the file is missing, so callers never receive a path that does not exist.
      if ( !rmUtil.fileFunc( absoluteICMRMPath ) ){
        throw new Exception("File does not exist : " + absoluteICMRMPath );   
      } 
      return absoluteICMRMPath;
  }

 /**
  * Update ICMRM.props.
  * E.x.: update DBUrl.
  */
  public int updateICMRMProperties(Properties l_updatedProps) throws Exception {

          int rc = 1;
          String l_absoluteICMRMPath = null;

          // Throws if ICMRM.properties cannot be found; otherwise it returns the updater's code.
          l_absoluteICMRMPath = getAbsoluteICMRMPath();
          rmUtil.print(log, "RMUpgradeManager.updateICMRMProperties(): updating "+l_absoluteICMRMPath, "dbgmsg"); 
          RMUpdateProperties updateICMRM = new RMUpdateProperties();
          rc = updateICMRM.updateICMRMProperties(l_updatedProps, l_absoluteICMRMPath);
          rmUtil.print(log, "RMUpgradeManager.updateICMRMProperties(): rc= " + rc, "dbmsg"); 
          return rc;
  }    
  
 /**
  * Update ICMRM.props.
  */
  public int addToICMRMProperties(Properties rmfileProp) throws Exception 
  {    
      int rc = 1;

      //for ICMRM.properties
      String logConfigProperties = ibmcmroot+FS+"cmgmt"+FS+IBMCMCONFIG;
      
      String absICMRMProperties = getAbsoluteICMRMPath();
      

      rmUtil.print(log, "RMUpgradeManager.addToICMRMProperties(): updating "+absICMRMProperties+
                   " with logConfigProperties= "+logConfigProperties+
                   ", wasNodeName= "+wasNodeName+", RMEntAppName= "+RMEntAppName, "dbgmsg"); 
      
      
      RMUpdateProperties updateICMRM = new RMUpdateProperties();      
      
      // Passes the node and application name of the application generateWasFileProps handled last.
      rc = updateICMRM.addServiceability(absICMRMProperties, logConfigProperties, 
                                     wasNodeName, RMEntAppName);
                                     

      rmUtil.print(log, "RMUpgradeManager.addToICMRMProperties(): rc= " + rc, "dbmsg"); 
      return rc;
  }    
  
 /**
  * Generate file properties 
  */
  private Properties generateWasFileProps(Properties cfgProps,String surfix) throws MissingRMParamException,
  Exception{    
    
    rmUtil.print(log, "generateWasFileProps", "trac"); 
    
    // Besides building the result, this method overwrites ibmcmroot, wasHome, wasEdition,
    // wasNodeName, rmAppSvrName, RMEntAppName and the WAS credentials with the values for this
    // suffix.
    ibmcmroot   = rmUtil.getPropValue( cfgProps, "IBMCMROOT" );
    if ( !OSService.isWindows() ) {
        cmadmuser = rmUtil.getPropValue( cfgProps, "CMADMUSER" );
        cmadmgrp = rmUtil.getPropValue( cfgProps, "CMADMGRP" );
    }

    // Unsuffixed keys here (UPDATETYPE, ACTION, the version keys, PRODUCT, the RDBMS type) are
    // trimmed without a default, so each must be present. Suffixed keys default to an empty
    // string.
    String UpdateType = new String(cfgProps.getProperty("UPDATETYPE").trim()) ;    
    wasHome   = rmUtil.getPropValue( cfgProps, "ICM_RM_AS_HOME" );
    wasEdition   = rmUtil.getPropValue( cfgProps, "ICM_RM_AS_EDITION" );
    
    wasNodeName = rmUtil.getPropValue(cfgProps,"ICM_RM_WAS_NODENAME_"+surfix);
    rmAppSvrName = rmUtil.getPropValue(cfgProps,"ICM_RM_WAS_SERVERNAME_"+surfix);
            
    String rmAction  = rmUtil.getPropValue( cfgProps, "ICM_RM_WAS_ACTION_"+surfix);
   
    RMEntAppName = new String(cfgProps.getProperty("ICM_RM_WEBAPPNAME_"+surfix,"").trim()) ;
    String RMContextRoot = new String(cfgProps.getProperty("ICM_RM_WAS_CONTEXTROOT_"+surfix,"").trim()) ;
    String Action = new String(cfgProps.getProperty("ACTION").trim()) ;
    String CurVer =  new String(cfgProps.getProperty("CURVER").trim()) ;
    String CurRel =  new String(cfgProps.getProperty("CURREL").trim()) ;
    String CurCsd =  new String(cfgProps.getProperty("CURCSD").trim()) ;
    String CurFix =  new String(cfgProps.getProperty("CURFIX").trim()) ;
    String product = new String(cfgProps.getProperty("PRODUCT").trim()) ;
    String NextVer =  new String(cfgProps.getProperty("NEXTVER").trim()) ;
    String NextRel =  new String(cfgProps.getProperty("NEXTREL").trim()) ;
    String NextCsd =  new String(cfgProps.getProperty("NEXTCSD").trim()) ;
    String NextFix =  new String(cfgProps.getProperty("NEXTFIX").trim()) ;
    String dbType =  new String(cfgProps.getProperty( "ICM_RM_RDBMS_TYPE").trim()) ;        
    String DBNAME = new String(cfgProps.getProperty("ICM_RM_DBNAME_"+surfix,"").trim()) ;   
    String userid =  new String(cfgProps.getProperty("ICM_RM_ADMINID_"+surfix,"").trim()) ;
    String pw =  new String(cfgProps.getProperty("ICM_RM_PASSWD_"+surfix,"").trim()) ;
        
    wasADMuserName =   new String(cfgProps.getProperty("ICM_RM_WAS_ADMINID_"+surfix,"").trim());
    wasADMpassword =   new String(cfgProps.getProperty("ICM_RM_WAS_PASSWD_"+surfix,"").trim());
    
    // Both passwords go through decodePw with their base key names before they are stored in the
    // result.
    pw = rmUtil.decodePw(cfgProps, "ICM_RM_PASSWD",pw, log);
    wasADMpassword =  rmUtil.decodePw(cfgProps, "ICM_RM_WAS_PASSWD",wasADMpassword , log);
        
    String EarWarOutDir = "";
    String servicePort = "";
    String curProduct   = "";
    String fpBackupDir = "";
        
    // BASE and UPGRADE read the output path, the service port and the current product. FIXPACK
    // reads only the shared backup directory, which then has to exist.
    if(UpdateType.equals("BASE")||UpdateType.equals("UPGRADE")){
        EarWarOutDir = new String(cfgProps.getProperty("ICM_RM_OUTPUT_PATH_"+surfix,"").trim()) ;
        servicePort = new String(cfgProps.getProperty("ICM_RM_SERVICEPORT_"+surfix,"").trim()) ;
        curProduct = new String(cfgProps.getProperty("CURPRODUCT").trim()) ;
     }
     else if(UpdateType.equals("FIXPACK")) 
     {
         fpBackupDir =  new String(cfgProps.getProperty("ICM_FP_BACKUPDIR").trim()) ;
     }

     // The result uses unsuffixed key names, so each helper that receives it sees a single
     // application.
     Properties prop = new Properties();
     prop.setProperty("ICM_RM_AS_HOME", wasHome);  
     prop.setProperty("ICM_RM_AS_EDITION", wasEdition);
     prop.setProperty("ICM_RM_WAS_NODENAME", wasNodeName);
     prop.setProperty("ICM_RM_WAS_SERVERNAME", rmAppSvrName);
     prop.setProperty("ICM_RM_WEBAPPNAME", RMEntAppName);  
     prop.setProperty("ICM_RM_WAS_CONTEXTROOT",RMContextRoot) ;   
     prop.setProperty("UPDATETYPE", UpdateType);  
     prop.setProperty("ACTION", Action);      
     prop.setProperty("CURVER", CurVer );  
     prop.setProperty("CURREL", CurRel );  
     prop.setProperty("CURCSD", CurCsd );    
     prop.setProperty("CURFIX", CurFix );    
     prop.setProperty("PRODUCT", product );  
     prop.setProperty("NEXTVER", NextVer );  
     prop.setProperty("NEXTREL", NextRel );  
     prop.setProperty("NEXTCSD", NextCsd );    
     prop.setProperty("NEXTFIX", NextFix );
     prop.setProperty("ICM_RM_DBNAME", DBNAME); 
     prop.setProperty("ICM_RM_ADMINID", userid); 
     prop.setProperty("ICM_RM_PASSWD", pw);     
     prop.setProperty("IBMCMROOT",ibmcmroot) ;
     // Matches the read above, so admin user and group entries appear only on non-Windows systems.
     if ( !OSService.isWindows() ) {
        prop.setProperty("CMADMUSER",cmadmuser) ;
        prop.setProperty("CMADMGRP",cmadmgrp) ;
     }
     prop.setProperty("ICM_RM_WAS_ACTION", rmAction);  
     prop.setProperty("ICM_RM_RDBMS_TYPE", dbType);
     prop.setProperty("ICM_RM_WAS_ADMINID", wasADMuserName); 
     prop.setProperty("ICM_RM_WAS_PASSWD",  wasADMpassword);
     // Needs the ibmcmroot set at the top of this method, because the working directory is read
     // from the file under it.
     String IBMCMWorkingDirectory = getWorkingDirectory(cfgProps);
     prop.setProperty("IBMCMWorkingDirectory", IBMCMWorkingDirectory);
     
     if(UpdateType.equals("BASE")||UpdateType.equals("UPGRADE")){
          prop.setProperty("ICM_RM_SERVICEPORT", servicePort);
          prop.setProperty("ICM_RM_OUTPUT_PATH",EarWarOutDir) ;   
          prop.setProperty("CURPRODUCT", curProduct);     
          
     }
     else if(UpdateType.equals("FIXPACK")) 
     {
        prop.setProperty("ICM_FP_BACKUPDIR", fpBackupDir);    
     }
     return prop;
  
  }
  
  
  /**
   * Pads a one-character index to two characters and returns longer or empty strings unchanged:
   * "7" gives "07", "10" gives "10", "100" gives "100".
   */
  private String getSurfix(String s)
  {
        int intLength = s.length();
        String surfix;

        switch (intLength)
        {
            case 1:
                   surfix = new String("0"+s);
                   break;
            case 2:
                   surfix = new String(s);
                   break;
            default:
                   surfix = new String(s);
        }
         return surfix;

  }

  public String getWorkingDirectory(Properties p){ 
      
      // Returns an empty string after logging when the file is missing or cannot be read; it never
      // throws.
      String ibmCMWorkingDir = "";
      
      try{
          // The path depends on the ibmcmroot field, not on the Properties passed in.
          String cmconfigFile = ibmcmroot+FS+"cmgmt"+FS+IBMCMCONFIG;                 
          
          rmUtil.print(log, "RMUpgradeManager.getWorkingDirectory(): ibmcmconfig.properties= "+cmconfigFile,
                       "dbgmsg"); 

          //to check if cmconfigFile exists
          if (!rmUtil.fileFunc(cmconfigFile)) 
                throw new Exception("Cannot find "+cmconfigFile);
                                
          InputStream stream = new FileInputStream(cmconfigFile);

          if (stream == null) 
             throw new Exception("Cannot get stream from "+cmconfigFile);
          else{
              Properties tmpP = new Properties();
              // Only the IBMCMWorkingDirectory key is taken from the loaded file.
              tmpP.load(stream);
              stream.close();
              ibmCMWorkingDir = rmUtil.getPropValue(tmpP,"IBMCMWorkingDirectory");
          }
      }catch(Exception e){
          rmUtil.print(log, "Cannot get IBMCMWorkingDirectory: " + e.getMessage(), "errmsg");
      }
     rmUtil.print(log, "RMUpgradeManager.getWorkingDirectory(), IBMCMWorkingDirectory= "+ibmCMWorkingDir, "logmsg"); 
     return ibmCMWorkingDir;  
   }
   
  public int layFilesNAddSvs( Properties p) throws MissingRMParamException,
                       InvalidRMParamException,
                       Exception{
    // Return code
    int rc=1;


    // Unlike basicUpgrade, this method neither consults nor resets needContinueUpgrade.
    UpgradeRMFiles ugdrmfile = new UpgradeRMFiles(p, log);
    rc =  ugdrmfile.performUpgrade();
    if (rc != 0)
    { 
      rmUtil.print(log, "RMUpgradeManager.layFilesNAddSvs(), upgrade RM file FAIL -- rc= "+rc, "errmsg"); 
      return rc;
    }
    
 
    // Services are added only after the files have been laid successfully.
    rc = addAdditionalSvs(p);
    rmUtil.print(log, "RMUpgradeManager.layFilesNAddSvs(), rc= "+rc, "logmsg"); 
    return rc;
  }
  
 /**
  * Check to see if  RM exist in WAS
  */
  public boolean isRMExistInWAS(Properties p, LogService log) throws Exception,
                                              InvalidRMParamException,
                                              MissingRMParamException
  { 
     // This local wasHome hides the field and comes from the per-application properties.
     String wasHome   = rmUtil.getPropValue( p, "ICM_RM_AS_HOME" );                  
     String nodename  = rmUtil.getPropValue(p,"ICM_RM_WAS_NODENAME" );
     String entAppName= rmUtil.getPropValue(p,"ICM_RM_WEBAPPNAME" );
     // The server name is fetched only so that the helper can check it, and the value is dropped.
     rmUtil.getPropValue(p,"ICM_RM_WAS_SERVERNAME" );    
     String wasAdmin = p.getProperty("ICM_RM_WAS_ADMINID", "");     
     String wasPw = p.getProperty("ICM_RM_WAS_PASSWD","");    
     
     //Check if the valid was home
     if (!rmUtil.dirFunc(wasHome)) throw new InvalidRMParamException(wasHome);   

     String nodePath= wasHome +FS+"installedApps"+FS+nodename;          

       
     // A missing installedApps node directory only produces a warning; application existence alone
     // decides the result.
     boolean nodeexist = rmUtil.dirFunc(nodePath);
     if (!nodeexist) {              
              rmUtil.print(log, "WARNING : Invalid nodename (if WAS5.x):"+nodename + "("+nodePath+" does NOT exist)", "logmsg"); 
     }              


     boolean appexist = rmUtil.isEntAppExist(log,p, wasHome,nodename,entAppName, wasAdmin, wasPw );  
     if ( !appexist )
     {
               rmUtil.print(log, "WARNING : Invalid Application name:"+entAppName+" does NOT exist", "logmsg");               
               return false;
     }
     return true;  
  
  }    

    private void createSetprocEnv( RMCommonUtils rmUtil )
    {

    }

    public boolean delLog4j(Properties prop) throws Exception
    {
                 
       // Locates log4j.jar in the application's WEB-INF/lib, using the application root found
       // through setprocenv for the current RMEntAppName.
       RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(ibmcmroot, log);
       String abslog4j = setprocenvMgr.getRMPath(RMEntAppName)+FS+"icmrm.war"+FS+"WEB-INF"+FS+"lib"+FS+"log4j.jar";
       boolean success = false;
       try{        
           // A missing file counts as success. An existing file is reported as the result of
           // File.delete, and an exception leaves the result false.
           if (    rmUtil.fileFunc(abslog4j) ) {
               rmUtil.print(log,"RMUpgradeManager.delLog4j(): "+abslog4j+" does exist" , "logmsg");
               File f = new File(abslog4j);
               success = f.delete();             
           }else{          
               rmUtil.print(log,"RMUpgradeManager.delLog4j(): "+abslog4j+" does NOT exist" , "logmsg");  
               success = true;             
           }
       }catch(Exception e){
           rmUtil.print(log,"RMUpgradeManager.delLog4j(): WARNING" 
                             + "Error while deleting file "+abslog4j+e.getMessage(),"logmsg");
           rmUtil.print(log,"Please delete "+abslog4j+"manually after the upgrade complete","logmsg");      
       }                   
       
       rmUtil.print(log,"RMUpgradeManager.delLog4j(): "+abslog4j + " success? "+success,"logmsg");    
       return success;
    }

/**
 * This function copies rc.cmrmproc from <IBMCMROOT>/config to /etc for UNIX
 */
    public int copyRcCmrmprocToEtc()
    {

    	rmUtil.print(log,"copyRcCmrmprocToEtc()" ,"trac");    
        
        // On non-Unix systems nothing is copied and the method returns 0.
        if (! OSService.isUnix())
            return 0;
        
        int rc = 1;
        String rccmrmproc = "rc.cmrmproc";

        String source = ibmcmroot+FS+"config"+FS+rccmrmproc;
        String target = "/etc/"+rccmrmproc;

        // ACTION must be present, because it is compared below.
        String action = rmProp.getProperty( "ACTION" );

        rmUtil.print(log, "action : "+action,"msg" );    

        // If this is uninstall, then the source file should be the
        // backup of the original rc.cmrmproc
        
        if (action.equalsIgnoreCase("UNINSTALL" ))
        {
            String backupDir = rmProp.getProperty( "ICM_FP_BACKUPDIR" );
            String backupSource = backupDir+FS+"backup"+FS+"config"+FS+rccmrmproc;
            rmUtil.print(log, "backupSource File : "+backupSource,"msg" );
            source = backupSource;
        }

        try
        {
            rmUtil.print(log, "source File : "+source,"msg" );    
            rmUtil.print(log, "target File : "+target,"msg" );    
            // After a successful copy, the permission value 755 is passed to setFilePerm; its
            // outcome does not change rc.
            if ( rmUtil.fileCopy(source, target) )
            {
                rc = 0;
                rmUtil.print(log,"Successfully copy "+source+" to "+target , "msg");
                setFilePerm(target, 755);
            }
            else
            {
                // During UNINSTALL a failed copy still returns 0, since no backup may exist; for
                // other actions it returns 1.
                if (action.equalsIgnoreCase("UNINSTALL" ))
                {
                    rc = 0;
                    rmUtil.print(log,"RMUpgradeManager.copyRcCmrmprocToEtc(): Did not copy "+source+" to "+target+". There was probably no backup avaialable.", "");
                }
                else
                {
                    rmUtil.print(log,"RMUpgradeManager.copyRcCmrmprocToEtc(): Cannot copy "+source+" to "+target ,"errmsg");    
                }
            }
        }
        catch (Exception e)
        {
            // An exception during the copy leaves rc at 1.
            rmUtil.print(log,"RMUpgradeManager.copyRcCmrmprocToEtc(): Cannot copy "+source+" to "+target , "errmsg");
        }

        return rc;

    }
    
/**
 * This function set the execute permission of the file 
 */

    public boolean setFilePerm( String filename, int mode )
    {
        // Returns true only when setUnixPerm returns 0. A nonzero code or an exception is logged
        // as a warning and returns false.
        boolean success = false;

        try
        {
            if ( rmUtil.setUnixPerm( filename, mode, log ) == 0 )
            {
                success = true;
                rmUtil.print(log,"Set execute permission of " + filename + " to "+mode+" SUCCESS." , "logmsg");
            }
            else
            {
                rmUtil.print(log,"WARN : Cannot set execute permission of "+ filename + " to "+mode+
                                ". Please change the permission after installation." , "logmsg");
            }
        }
        catch (Exception e)
        {
            rmUtil.print(log,"Cannot find "+ filename , "logmsg");
        }

        return success;
    }
    

}
