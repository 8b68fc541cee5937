/*
 * Command-line front end that checks the parameter file and its directories, then either
 * configures an embedded resource manager in-process or launches a platform shell script with the
 * collected paths. main collects the -d, -e, -c, -l and -t values. The constructor opens the log
 * and rejects missing flags by exiting with 1. readParamsNRun loads the properties, validates
 * IBMCMROOT and chooses handleEmbeddedRM or handleDeployRM. The chosen handler's integer becomes
 * the exit code, except that MissingRMParamException and InvalidRMParamException exit with 3 and
 * 2.
 */
import com.ibm.cm.baseserv.LogService;

import java.io.File;
import java.util.Properties;

public class CmcfgrmasWrapper
{
	private String logdir;
	private String cfgfile;
	private String logfile;
	private String dbglevel;
	private RMCommonUtils rmUtil;
	private int rc = 1;
	/**
	 * Read once in the constructor; it decides between the batch file and the shell script, and
	 * whether a database profile is looked up.
	 */
	private String osName;

	private final String CID = "CmcfgrmasWrapper";


	private LogService log;

	/**
	 * Stays null until readParamsNRun loads the file, so both handlers must only be called after
	 * that.
	 */
	private Properties cfgProps = null;
	private String ibmCMRoot = "";
    private String task;


	 public static void main(String[] args)
	 {
		// 6, 8 or 10 arguments means three, four or five flag/value pairs; any other count exits
		// with 1 before anything is logged.
		if (((args.length != 6) && (args.length != 8) )&&(args.length != 10))
		{
			System.exit(1);
		}
		else
		{
			 // A debug level of "-1" parses to -1, which turns debug off. The empty defaults are
			 // later rejected by checkForMissingCmdLineParam.
			 String debugLevel = "-1";
			 String logDir     = "";
			 String cfgFile    = "";
			 String logFile    = "";
			 String theTask="InstallAndConfig";


			 try{

				 // Every argument is compared with each flag, and the argument after it is taken
				 // as its value. For example, "-d 1 -c p.ini -e logs -l out.log" is 8 arguments
				 // and leaves task at its default. A flag in the last position makes args[i+1]
				 // throw ArrayIndexOutOfBoundsException, which leads to exit 1. When a flag is
				 // repeated, its last value wins, and unknown tokens are skipped.
				 for (int i=0; i< args.length;i++) {

					if (args[i].equals("-d")){
						debugLevel = args[i+1];
					}
					if (args[i].equals("-e")){
						logDir = args[i+1];
					}
					if (args[i].equals("-c")){
						cfgFile = args[i+1];
					}
					if (args[i].equals("-l")){
						logFile = args[i+1];
					}
                    if (args[i].equals("-t")){
                        theTask = args[i+1];
                    }

				 }

				 CmcfgrmasWrapper cfg =      new CmcfgrmasWrapper(debugLevel,logDir,cfgFile,logFile,theTask);
				 int rc=cfg.readParamsNRun();

				 System.exit( rc );

			 } catch(MissingRMParamException missingRMParam){
			     System.exit(3);
			 }catch(InvalidRMParamException invalidRMParam){
			     System.exit(2);
			 }catch(Exception ex){
			     System.exit(1);
			 }
		}
	}

	 /**
	  * Opens the log file before setDbgLevel creates the LogService, and only then checks the
	  * flags. Any failure, including a non-numeric -d value, ends the process here with exit code
	  * 1.
	  */
	 public CmcfgrmasWrapper(String debug, String logDir, String configFile, String logFile,String myTask)
	 {
		logdir      = logDir;
		cfgfile     = configFile;
		logfile     = logFile;
        dbglevel    = debug;
        task = myTask;
		rmUtil = new RMCommonUtils();
		rmUtil.setSilentMode(true);
        rmUtil.setCID(CID);
	 	osName      = System.getProperty("os.name");
		try
		{
	         //set log level
		 	rmUtil.initLogFile(logfile);

			int dlevel = Integer.parseInt(dbglevel);
			setDbgLevel(dlevel);
            checkForMissingCmdLineParam();
		} catch (Exception ex){
			if (log != null) {
				rmUtil.print(log,"Error: " + ex.getMessage() + " Exiting....", "errmsg");
				rmUtil.print(log,rmUtil.getStackTrace(ex), "");
			}
			System.exit(1);
		 }
	}


	 /**
	  * readParamsNRun - This method loads the configuration
	  * file, validates IBMCMROOT and then runs either the
	  * embedded RM configuration or the RM deployment.
	  * @throws  MissingRMParamException
	  * @throws  InvalidRMParamException
	  * @return  an int (note: it is defaulted to -1)
	  */

	private int readParamsNRun()
         throws Exception,
                MissingRMParamException,
                InvalidRMParamException
	{
    	int rc = -1;

		String rmType   = "";
    	String product  = "";

    	rmUtil.print(log,"Program cmcfgrmas started.","logmsg");

    	try{

    		// A missing parameter file throws InvalidRMParamException, which main turns into exit
    		// code 2.
    		if (!rmUtil.fileFunc( cfgfile )){
    			rmUtil.print(log,"file does not exist: " + cfgfile, "errmsg");
                throw new InvalidRMParamException(cfgfile);
    		}

            //load properties
    		cfgProps = rmUtil.extractFileToProperty(cfgfile);

	        //IBMCMROOT
	        ibmCMRoot = rmUtil.getPropValue(cfgProps,"IBMCMROOT");

	        //validate the IBMCMROOT
	        if (!rmUtil.dirFunc(ibmCMRoot)){
	           // A bad IBMCMROOT returns a code instead of throwing: 142 for a base install and
	           // 140 for every other action and update type.
	           rmUtil.print(log,"invalid IBMCMROOT: " + ibmCMRoot, "errmsg");

	           if (rmUtil.getPropValue(cfgProps,"ACTION").equalsIgnoreCase("INSTALL")  &&
	                 rmUtil.getPropValue(cfgProps,"UPDATETYPE").equalsIgnoreCase("BASE"))
	           {
	               return 142;
	           }
	           else
	           {
	               return 140;
	           }
	        }


        	// A missing ICM_RM_APP_TYPE defaults to "", which sends the run to handleDeployRM.
        	rmType = cfgProps.getProperty("ICM_RM_APP_TYPE","");

        	//CMJ with ICM_RM_APP_TYPE = EMBEDDED is configured as embedded RM,
        	//everything else goes to handleDeployRM
        	product = rmUtil.getPropValue(cfgProps,"PRODUCT");
        	rmUtil.print(log,"PRODUCT= " + product + ", ICM_RM_APP_TYPE= " + rmType, "logmsg");

        	if (product.equalsIgnoreCase("CMJ") &&
    			rmType.equalsIgnoreCase("EMBEDDED")){
    			rc = handleEmbeddedRM();
    		}
    		else{
                rc = handleDeployRM();
    		}

    		// Waits five seconds after either handler, whatever rc it returned; a failed sleep is
    		// only logged.
    		try {
    			//wait 5 seconds before finishing
    			Thread.currentThread().sleep(5000);
    		}catch(Exception e){
    			rmUtil.print(log,"CmcfgrmasWrapper.readParamsNRun() Exception: " + e.getMessage(), "errmsg");
    			 rmUtil.print(log,rmUtil.getStackTrace(e), "");
    		}

    		rmUtil.print(log,"readParamsNRun()","trax");

    		rmUtil.print(log,"Program cmcfgrmas ended. Return code= " + rc,"logmsg");
    		return rc;

    	}
    	catch(MissingRMParamException mis){
    		   // InvalidRMParamException has no catch of its own; the generic catch below logs it
    		   // and rethrows the same object, so main still sees its type.
    		   rmUtil.print(log,"CmcfgrmasWrapper.readParamsNRun(): MissingRMParamException: " + mis.getMessage(), "errmsg");
    		   rmUtil.print(log,rmUtil.getStackTrace(mis), "");
    		   throw mis;
    	}
    	catch(Exception e){
                rmUtil.print(log,"CmcfgrmasWrapper.readParamsNRun(): Exception: " + e.getMessage(), "errmsg");
                rmUtil.print(log,rmUtil.getStackTrace(e), "");
    		    throw e;
    		}


	}

	private void setDbgLevel(int level ) throws Exception
	{
	   try{
		   log =  new LogService(logfile);
		   if (level == 1 )	   {
			  log.setDebugOn();
		   }
		   else{
			  log.setDebugOff();
		   }
	   }
	   catch(Exception e ){
	     // Sets the field rc, not a local variable, and puts the cause's stack trace into the new
	     // exception's message.
	     rc = 1;
	     throw new Exception("Error in setting the loglevel. Exiting." +  e.getMessage() + "\n" + rmUtil.getStackTrace(e) );
       }
	}

   /**
    * getDB2Profile() returns the path of the db2profile, or "empty"
    * when it is not needed or not found.
    * @param dbProps         Properties
    * @return String
    */
    public String getDB2Profile(Properties dbProps)
    {
       // Returns the literal "empty" unless ACTION is INSTALL, LSDB_ENABLED is Y, the database
       // type matches, both SSL flags are N, and the profile file exists under
       // ICM_LS_DB2INST_HOME_01. For example, a home of /home/inst1 yields /home/inst1/db2profile.
       // Any exception, such as a missing property, is logged and "empty" is returned.
       String profile = "empty";
       try{
           if (rmUtil.getPropValue(dbProps,"ACTION").equalsIgnoreCase("INSTALL") &&
               rmUtil.getPropValue(dbProps,"LSDB_ENABLED").equalsIgnoreCase("Y") &&
               rmUtil.getPropValue(dbProps,"ICM_LS_RDBMS_TYPE").equalsIgnoreCase("DB2")&&
               //no need to set db2profile if IHS SSL is enabled.
               rmUtil.getPropValue(dbProps,"ICM_RM_SSL_IHS_ENABLED").equalsIgnoreCase("N")&&
               rmUtil.getPropValue(dbProps,"ICM_RM_SSL_IHS_CONFIG").equalsIgnoreCase("N"))
           {

               String profilePath = new StringBuffer().append(rmUtil.getPropValue(dbProps,"ICM_LS_DB2INST_HOME_01")).append(File.separator).append("db2profile").toString();
               if (!rmUtil.fileFunc(profilePath) ) {
                   rmUtil.print(log,"invalid db2Profile: " + profilePath, "logmsg");
               }
               else{
                   rmUtil.print(log,"db2Profile: " + profilePath + "exist", "logmsg");
                   profile=profilePath;
               }
           }
       } catch (Exception e){

               rmUtil.print(log,CID + ".getDB2Profile() : Problem in getting the db: " + e.getMessage(), "logmsg");
               rmUtil.print(log,rmUtil.getStackTrace(e), "");
       }

       rmUtil.print(log,CID + ".getDB2Profile() db2profile: " + profile, "dbgmsg");

       return profile;

    }


   /**
    * checkForMissingCmdLineParam
    * -validate commnad line parameters
    * @throws Exception
    */
   public void checkForMissingCmdLineParam()
               throws Exception
   {
       // A value starting with "-" means a flag took the next flag as its value, as in "-e -c
       // p.ini", which sets logdir to "-c". The -e, -c and -l values are checked in that order,
       // and the first failure throws; -d and -t are not checked.
       String useInstallRM = " Please use the post-install tool: installrm for installing and configuring RM. ";
       //the -c, -e and -l parameters are all required.
       String errmsg="";
       if (logdir.startsWith("-") || logdir.equals("") || logdir==null) {
           errmsg="Missing -e parameter." + useInstallRM;
           rmUtil.print(log,CID + ".checkForMissingCmdLineParam(): " + errmsg,"errmsg");
           throw new Exception(errmsg);

       }
       if (cfgfile.startsWith("-") || cfgfile.equals("") || cfgfile==null) {
           errmsg="Missing -c parameter." + useInstallRM;
           rmUtil.print(log,CID + ".checkForMissingCmdLineParam(): " + errmsg,"errmsg");
           throw new Exception(errmsg);

       }

       if (logfile.startsWith("-") || logfile.equals("") || logfile==null) {
           errmsg="Missing -l parameter." + useInstallRM;
           rmUtil.print(log,CID + ".checkForMissingCmdLineParam(): " + errmsg,"errmsg");
           throw new Exception(errmsg);

      }
   }

     /**
     * handleDeployRM()
     * @throws Exception
     * @throws  InvalidRMParamException
     * @return  an int
     */

	public int handleDeployRM()
        throws Exception,
               InvalidRMParamException
	{
    	// ICM_RM_AS_HOME is validated with the same 142/140 rule as IBMCMROOT.
    	int rc = 1;

		//WAS_HOME
		String wasHome = rmUtil.getPropValue(cfgProps,"ICM_RM_AS_HOME");

		//validate WAS_HOME
	    if (!rmUtil.dirFunc(wasHome)){
	           rmUtil.print(log,"invalid was_home: " + wasHome, "errmsg");

	           if (rmUtil.getPropValue(cfgProps,"ACTION").equalsIgnoreCase("INSTALL")  &&
	                 rmUtil.getPropValue(cfgProps,"UPDATETYPE").equalsIgnoreCase("BASE"))
	           {
	               return 142;
	           }
	           else
	           {
	               return 140;
	           }
	    }

    	String jdbcPath = cfgProps.getProperty("ICM_RM_JDBC_PATH");


		//set the gsk7 path if IHS SSL is enabled.
		String gsk7Path  = "empty";

		//set ihs_ssl_path if base and IHS and SSL is enabled
		if (rmUtil.getPropValue(cfgProps,"ACTION").equalsIgnoreCase("INSTALL")&&
		    rmUtil.getPropValue(cfgProps,"UPDATETYPE").equalsIgnoreCase("BASE")&&
            rmUtil.getPropValue(cfgProps,"ICM_RM_SSL_IHS_ENABLED").equalsIgnoreCase("Y") &&
		    rmUtil.getPropValue(cfgProps,"ICM_RM_SSL_IHS_CONFIG").equalsIgnoreCase("Y")){

			gsk7Path  = rmUtil.getPropValue(cfgProps,"ICM_RM_SSL_GSK_PATH");

		        if (!rmUtil.dirFunc(gsk7Path)){
		            rmUtil.print(log,"invalid gsk7Path: " + gsk7Path, "errmsg");
                     return 144;
            }
		}

		String  cmd = "";
		// On Windows the batch file receives nine double-quoted arguments and no database profile.
		if (osName.startsWith("Windows")){
			cmd = new StringBuffer().append("cmcfgrmasWrapper.bat").append(" \"").append(ibmCMRoot).append("\"").append(" ")
			      .append("\"").append(wasHome).append("\"").append(" ")
			      .append("\"").append(jdbcPath).append("\"").append(" ")
			      .append("\"").append(gsk7Path).append("\"").append(" ")
			      .append("\"").append(dbglevel).append("\"").append(" ")
			      .append("\"").append(logdir).append("\"").append(" ")
			      .append("\"").append(cfgfile).append("\"").append(" ")
			      .append("\"").append(logfile).append("\"").append(" ")
                  .append("\"").append(task).append("\"").toString();
		}
		else if (osName.equals("AIX") || osName.equals("SunOS")
					|| osName.equals("Linux") || osName.equals("OS/400") ){

		    // The profile is looked up only for BASE on the Unix-like platforms other than OS/400.
		    // A MissingRMParamException from that check is logged and "empty" is kept.
		    String db2Profile = "empty";
            //attempt to get the db2Profile on base installation
		    try {
		        if(rmUtil.getPropValue(cfgProps,"UPDATETYPE").equalsIgnoreCase("BASE") &&
                        !osName.equals("OS/400")){
                            db2Profile = getDB2Profile(cfgProps);
                    }
		    } catch (MissingRMParamException e) {
		         rmUtil.print(log,rmUtil.getStackTrace(e), "");
		    }

			//command that calls cmcfgrmasWrapper.sh (separated into several parts)
			cmd = new StringBuffer().append("./cmcfgrmasWrapper.sh").append(" '").append(ibmCMRoot).append("'").append(" ")
                    .append("'").append(wasHome).append("'").append(" ")
					.append("'").append(jdbcPath).append("'").append(" ")
					.append("'").append(gsk7Path).append("'").append(" ")
					.append("'").append(dbglevel).append("'").append(" ")
					.append("'").append(logdir).append("'").append(" ")
					.append("'").append(cfgfile).append("'").append(" ")
					.append("'").append(logfile).append("'").append(" ")
			        .append("'").append(task).append("'").append(" ")
                    .append("'").append(db2Profile).append("'").toString();

		}
		else{
			// Any other os.name throws, which ends in exit code 1.
			throw new Exception("Unsupported platform");
		}

		rmUtil.print(log,"Execute command : " + cmd, "dbgmsg");

		// The command's result from rmUtil.execute is returned as the wrapper's own code.
		rc = rmUtil.execute(log,cmd);

		return rc;
	}

        /**
    	 * handleEmbeddedRM()
    	 *
     * @throws Exception
     * @return  an int
     */

	public int handleEmbeddedRM()
            throws Exception
	{
		// Hands the loaded properties and log to ConfigEmbeddedRM and returns what handleEmbedded
		// gives back.
		int rc = 1;
		ConfigEmbeddedRM embeddedRM = new ConfigEmbeddedRM(cfgProps,log);
		rc = embeddedRM.handleEmbedded();
		return rc;

	}
}
