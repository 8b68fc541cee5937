/*
 * Installs or uninstalls a Resource Manager web application on an application server, either
 * interactively at the console or silently from a parameter file. In interactive mode startConfig
 * picks an operation and a chain of query methods fills the param_ fields. A confirm method echoes
 * those answers, and addToProp copies them into the shared dbProps before executeInstall or
 * executeUninstall runs. In silent mode the file-taking constructor is used: runConfigureRM loads
 * the file, maps its suffixed keys onto the same fields and properties, then dispatches on the
 * action key. setTask may first switch steps off through the need flags, and the install returns a
 * distinct code for each failing step.
 */
import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;
import com.ibm.cm.dbutil.DUIntlMsg;
import com.ibm.cm.enhserv.StatusLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * The main Configuration utility for a WAS5.0 RM install.
 *
 */
public class ConfigureRM {
    
    private final String Ccopyright =
    "Licensed Materials - Property of IBM\n" +
    "IBM DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n" +
    "IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\n" +
    "(c ) Copyright IBM Corp. 1994, 2004.  All Rights Reserved.\n" +
    "US Government Users Restricted Rights -\n" +
    "Use, duplication or disclosure restricted by GSA ADP Schedule\n" +
    "Contract with IBM Corporation\n";

    //Parameters for an Install/Uninstall
    private String param_Product="";
    /**
     * Root directory taken from the -IBMCMROOT argument. Interactive addToProp stores it as the
     * IBMCMROOT property, which getWorkingDirectory reads to find ibmcmconfig.properties; in
     * silent mode that property comes from whatever the loaded parameter file holds.
     */
    private String param_IBMCMROOT;
    /**
     * Set by addToProp from getWorkingDirectory, so it is empty whenever ibmcmconfig.properties
     * cannot be read. executeInstall hands it to updateServiceabilityInfo as the base of the log
     * and xml directories, which then fails with 1 if this is null.
     */
    private String param_IBMCMWorkingDirectory;
    /**
     * Operation picked from the console menu: install, uninstall or exit. startConfig copies it
     * into param_WASAction once the menu loop ends.
     */
    private String param_RMOperation = "";
    /**
     * Written to the ICM_RM_WAS_ACTION property by addToProp; in silent mode runConfigureRM reads
     * that property back to choose between executeInstall and executeUninstall.
     */
    private String param_WASAction = "";
    /**
     * Application server home directory. getVersion, queryNodeName and the server start and
     * existence checks all build paths under it, so queryWASHome must run before them.
     */
    private String param_WASHome = "";
    /**
     * Only assigned in silent mode, from ICM_RM_AS_EDITION. Interactive runs write it back as an
     * empty string, and executeInstall then looks for the ND.product file instead of reading the
     * edition.
     */
    private String param_WASEdition = "";
    private String param_WASnodename = "";
    /**
     * Admin user and password, passed to every server and enterprise application existence check
     * and to startWASAdminServer. queryWASIdPwd therefore runs before the checks that need them.
     */
    private String param_WASAdminUsername = "";
    private String param_WASAdminPassword = "";


    /**
     * Directory that must contain both icmrm.war and icmrm.ear. queryEarWarOutDir compares its own
     * answer to this value, so queryEarWarDir has to be asked first.
     */
    private String param_EarWarDir = "";
    /**
     * Output directory of an install, which also receives installrm.log. In an uninstall
     * queryLogDir stores the chosen log directory in this same field.
     */
    private String param_EarWarOutDir = "";
    /**
     * Path of an existing file, checked with fileFunc by queryJACLFile; stored as
     * ICM_RM_JACL_PATH.
     */
    private String param_JACLFilePath = "";

    /**
     * Application server name for the Resource Manager. The install and uninstall prompts both
     * refuse the value server1, in any letter case.
     */
    private String param_RMAppSvrName = "";
    /**
     * Enterprise application name; also used as the directory name under the serviceability paths
     * and as the default context root after a leading slash.
     */
    private String param_RMEntAppName = "";
    private String param_RMContextRoot = "";

    /**
     * Written as ICM_RM_LDAP_ENABLED only in interactive mode.
     */
    private String param_RMLdapEnabled = "N" ;
    /**
     * Default services port offered by querySvsPort when nothing else is known. In silent mode
     * addNoSuffixToProps overwrites it with ICM_RM_SERVICEPORT_<suffix>, which falls back to an
     * empty string when absent.
     */
    private String param_RMServicePort = "7500";

    /**
     * Database host for the DB2 types, asked by queryDB2Info or read from
     * ICM_RM_DBSVRHOST_<suffix>. addToProp writes it as ICM_RM_DBSVRHOST except for an interactive
     * ORACLE run.
     */
    private String param_RMHostName = "";
    private String param_RMDBName = "";
    private String param_RMDBUserName = "";
    private String param_RMDBPassword = "";
    /**
     * Either DB2 or ORACLE in interactive mode, as set by queryRMDBType. It selects which extra
     * prompts run, which summary lines ConfirmInstInput shows and which JDBC path goes into
     * ICM_RM_JDBC_PATH.
     */
    private String param_RMDBType = "";
    private String param_RMDBDomain = "";
    private String param_RMDBListenPort = "";
    /**
     * Database server host for the ORACLE type, from queryOraRMDBHostName; only an interactive
     * ORACLE run writes it as ICM_RM_DBSVRHOST.
     */
    private String param_RMDBSvrHost = "";
    private String param_OracleHomeDir = "";
    private String param_OraJDBCFilePath = "";
    private String param_DB2JDBCFilePath = "";
    /**
     * Only filled in silent mode from ICM_RM_DB2INST_HOME_<suffix>, and written as
     * ICM_RM_DB2INST_HOME whenever the non-ORACLE branch of addToProp runs.
     */
    private String param_DB2InstHome = "";

    //Misc. variables
    private boolean was5_productFileExists = false;
    /**
     * Value of the os.name system property, set in startConfig or by the silent constructor. The
     * query methods match it against a Windows prefix and the names AIX, SunOS, Linux and OS/400;
     * any other value makes them print displayUnsupported and exit with status 0.
     */
    private String osName = null;
    /**
     * Message catalog created only in startConfig. The silent constructor does not create it, so
     * the prompt and confirm methods rely on startConfig having run.
     */
    private DUIntlMsg intlMsg;
    /**
     * Console reader created in startConfig for interactive mode; every query method reads its
     * answers from it.
     */
    private BufferedReader br;
    /**
     * Short host name with any domain part removed, used as the suggested node name.
     */
    private String localHost = null;
    /**
     * Set only by a trailing debug argument to startConfig; restored into rmutil after each prompt
     * sequence and used to switch LogService debugging on.
     */
    private boolean DEBUG = false;
    private Locale myLocale =  Locale.getDefault();
    /**
     * Language of the default locale; the value es selects the alternative Windows default paths
     * in queryJACLFile and queryEarWarDir.
     */
    private String currentLanguage = myLocale.getLanguage();
    private String currentCountry = myLocale.getCountry();
    private String propFilePath = "";
    /**
     * Property set shared by every configuration step: deploy, setprocenv, services and
     * serviceability all read their settings from it. Interactive mode fills it through addToProp;
     * silent mode loads it from the parameter file.
     */
    private Properties dbProps = null;
    private RMCommonUtils rmutil;
    /**
     * Logger handed to helpers and managers. In interactive mode it stays null until
     * initLogFileNSetDebug replaces it, so calls made earlier receive null.
     */
    private LogService log;
    /**
     * True only for objects made by the file-taking constructor; it decides between reading
     * console prompts and reading the suffixed keys from the parameter file.
     */
    private boolean isSilent = false;
    private final String FS = OSService.FS;
    private final String CID = "ConfigureRM";
    /**
     * File name joined to the output or log directory to form the interactive log path.
     */
    private final String INTERACTIVE_LOG = "installrm.log";
    /**
     * Optional progress sink given to the silent constructor; logStatus only forwards to it when
     * it is not null.
     */
    private StatusLogger statusLogger;
    /**
     * Full path of the silent log, supplied through setSilentLog and passed on by configureSSL as
     * the icmrm.cert.logfile system property.
     */
    private String silentLog;
    /**
     * Whether the services port is asked and services are configured. Cleared by
     * setTask("install") and by queryRMDBName when the user chooses to reuse a database that
     * another application already uses.
     */
    private boolean needConfigSvs = true ;
    /**
     * Gates configureSSL in executeInstall; cleared by setTask("install").
     */
    private boolean needConfigSSL = true ;
    /**
     * Gates the deploy call and its return code switch in executeInstall; cleared by
     * setTask("config").
     */
    private boolean needDeployRM = true ;    
    /**
     * Gates the call to updateServiceabilityInfo at the end of executeInstall; cleared by
     * setTask("install").
     */
    private boolean needUpdateServiceabilityInfo = true ;
    private boolean needUpdateSetproenv = true ;
    /**
     * Owner user and group applied to the serviceability directories on Unix in silent mode;
     * addNoSuffixToProps reads them only when the platform is not Windows.
     */
    private String cmadmuser="";
    private String cmadmgrp="" ;
    /**
     * Set by checkWASPreReq when the detected version starts with 6; queryNodeName then suggests
     * the local host name with Node01 appended.
     */
    private boolean isWAS6 = false;

    

   /**
     * This method obtains the required inputs for an RM installation on WAS 5.0.
     */
    public void GetInstInputFromUser() {
        
        // The prompts run in a fixed order because later ones use earlier answers. The version
        // check reads the WAS home, and the server and application checks need the node name and
        // admin credentials. queryEarWarOutDir compares against the input directory and opens the
        // log that later checks receive, and queryRMDBName needs the database type. Debug output
        // from rmutil is switched off while prompting and restored at the end.
        try
        { rmutil.setUtilDebugMode(false);
        
          //Get WAS home location
          queryWASHome();

          //verify the prereq
          checkWASPreReq();            
                              
          //Get WAS node name
          queryNodeName();
        
          /*Get WAS admin user and password*/
          queryWASIdPwd();
        
          /*Get RM application server name */
          queryInstallAppSvr();        

          //Get enterprise appl name & context root for enterprise app
          queryInstallEntAppNContext();             

          //Get ear/war file location
          queryEarWarDir();

          //Get output location for icmrm.ear
          queryEarWarOutDir();

          //Get jacl file path
          queryJACLFile();
        
          /*Get RM db type*/
          queryRMDBType();

          /*Get db name for Resource Manager database*/
          queryRMDBName(true) ;
        
          /*Get db user ID and password*/
          queryRMDBIdPwd() ;
        
          // additional value for different DB type
          if (param_RMDBType.equals("ORACLE")) {
              // The ORACLE type additionally asks for the database host, domain, listener port,
              // home directory and JDBC file.
              queryOracleInfo() ;
          } else if (param_RMDBType.equals("DB2") ||
                     param_RMDBType.equals("DB2_ZOS") ||
                     param_RMDBType.equals("DB2_ISERIES")) {
              // The DB2 types ask for the JDBC file and the database host name instead.
              queryDB2Info() ;
          }
          
          //Get service port for RM
          if (needConfigSvs)
              querySvsPort();

            // Restore the debug mode that startConfig set from its arguments, after it was
            // switched off for the prompts.
            rmutil.setUtilDebugMode(DEBUG);
        }
        catch (IOException ioex)
        { System.out.println(ioex.toString());
          ioex.printStackTrace();
          // Any failure ends the process with status 1 after printing the exception and the
          // displayExist message; startConfig's confirm loop is not re-entered.
          intlMsg.println("displayExist");
          System.exit(1);
       }
        catch (Exception ex)
        { System.out.println(ex.toString());
          ex.printStackTrace();
          intlMsg.println("displayExist");
          System.exit(1);
       }
    }

    /**
     * This method obtains the required inputs for an RM uninstallation on WAS 5.0.
     */
    public void GetUninstInputFromUser() 
    { try
        {  rmutil.setUtilDebugMode(false);
        
          //Get WAS home location
          queryWASHome();
          // Same prerequisite check as for an install: a version below 5.0.0, including an empty
          // one when no product file is found, asks whether to continue.
          checkWASPreReq();
        
          //Get WAS node name
          queryNodeName();
        
          /*Get WAS admin user and password*/
          queryWASIdPwd();
        
          /*Get RM entire app name */
          queryUninstallEntApp();

          /*Get RM application server name*/
          queryUninstallAppSvr();        
                                          
          //Get jacl file path
          queryJACLFile();
        
          /*Get RM db type*/
          queryRMDBType();

          /*Get db name for Resource Manager database*/
          queryRMDBName(false) ;

          //Get log directory
          queryLogDir();

          // In this sequence the log is only opened by queryLogDir, the last prompt, so the
          // application and server existence checks before it pass null as their logger.
          // queryRMDBName(false) accepts the name without checking other applications.
          rmutil.setUtilDebugMode(DEBUG);
      }
        catch (IOException ioex)
        {  System.out.println(ioex.toString());
           // Unlike the install path, failures here print only the exception text before exiting
           // with status 1.
           System.exit(1);
       }
        catch (Exception ex)
        {  System.out.println(ex.toString());
           System.exit(1);
       }
    }
        
    /**
     * This method prompts the user for confirmation of the input variables.
     * @return Returns true if the user confirmed input. Else false.
     */
    public boolean ConfirmInstInput() {
        // Echoes each collected answer through intlMsg, then reads a single line. Only the exact
        // reply 1 confirms; any other reply, or a read error, clears the answers and returns
        // false, so startConfig runs the whole prompt sequence again.
        try {
            System.out.println("\n");
            intlMsg.print("displayConfirm1", " ");
            System.out.println("\n");

            //Echo WAS params
            intlMsg.printmsgstr("displayWASHOME",param_WASHome);
            intlMsg.printmsgstr("displayWASnodename",param_WASnodename);


            //Echo RM params
            intlMsg.printmsgstr("displayAppSvrName",param_RMAppSvrName);
            intlMsg.printmsgstr("displayEntAppName",param_RMEntAppName);
            intlMsg.printmsgstr("displayContextRoot",param_RMContextRoot);

            intlMsg.printmsgstr("displayWASADMuser",param_WASAdminUsername);
            intlMsg.printmsgstr("displayRMWarEarLoc",param_EarWarDir);
            intlMsg.printmsgstr("displayWarEarOutDir",param_EarWarOutDir);
            intlMsg.printmsgstr("displayJACLpath",param_JACLFilePath);

            intlMsg.printmsgstr("displayRMInstanceName",param_RMDBName);
            intlMsg.printmsgstr("displayOraRMUserID",param_RMDBUserName);

            //Echo DB params
            intlMsg.printmsgstr("displayRMDBtype",param_RMDBType);
            // The type decides which database lines are echoed: host, domain, listener port, home
            // and JDBC path for ORACLE; host and JDBC path for the DB2 types.
            if (param_RMDBType.equals("ORACLE"))
            {  intlMsg.printmsgstr("displayOraRMDBHostName",param_RMDBSvrHost);
                intlMsg.printmsgstr("displayOraRMDBDomain",param_RMDBDomain);
                intlMsg.printmsgstr("displayOracleListnerPort",param_RMDBListenPort);
                intlMsg.printmsgstr("displayOracleHome",param_OracleHomeDir);
                intlMsg.printmsgstr("displayOracleJDBCpath",param_OraJDBCFilePath);
            }
            else if (param_RMDBType.equals("DB2") || 
                     param_RMDBType.equals("DB2_ZOS") ||
                     param_RMDBType.equals("DB2_ISERIES"))
            {  intlMsg.printmsgstr("displayRMHostName",param_RMHostName);
                intlMsg.printmsgstr("displayDB2JDBCpath",param_DB2JDBCFilePath);
            }
            // The port line appears only when services will be configured; reusing a database that
            // another application uses turns this off in queryRMDBName.
            if (needConfigSvs)
                intlMsg.printmsgstr("displaySvsPort",param_RMServicePort);

            System.out.println("\n");
            intlMsg.println("displayWASRunning");
            intlMsg.print("displayConfirmIn", " ");
            //Confirm input.
            String ConfirmResponse = br.readLine();
            // The comparison is exact, so a reply such as " 1" with a leading space counts as a
            // refusal.
            if (ConfirmResponse.equals("1")) {
                return true;
            } else {
                // Only the fields listed here are cleared; others, such as the ORACLE home
                // directory and database server host, keep their values until their prompts run
                // again.
                param_WASHome = "";
                param_EarWarDir = "";
                param_EarWarOutDir = "";
                param_JACLFilePath = "";
                param_OraJDBCFilePath = "";
                param_DB2JDBCFilePath = "";
                param_WASnodename = "";

                param_RMAppSvrName = "";
                param_RMEntAppName = "";
                param_RMContextRoot = "";
               
                param_WASAdminUsername = "";
                param_WASAdminPassword = "";
                param_RMDBName = "";
                param_RMDBUserName = "";
                param_RMDBPassword = "";
                param_RMDBType = "";
                param_RMHostName = "";
                param_RMDBDomain = "";
                param_RMDBListenPort = "";
                was5_productFileExists = false;
                return false;
            }
        } catch (IOException e) {
            // A read error is treated as a refusal, so startConfig asks all the questions again.
            return false;
        }
    }

    
    /**
     * This method prompts the user for confirmation of the uninput variables.
     * @return Returns true if the user confirmed input. Else false.
     */
    public boolean ConfirmUninstInput() {
        // Shows only the WAS settings, the application server and application names, the admin
        // user and the JACL path, then applies the same rule as the install confirmation: exactly
        // 1 confirms and anything else clears the answers and returns false.
        try {
            System.out.println("\n");
            intlMsg.print("displayConfirm1", " ");
            System.out.println("\n");

            //Echo WAS params
            intlMsg.printmsgstr("displayWASHOME",param_WASHome);
            intlMsg.printmsgstr("displayWASnodename",param_WASnodename);

            intlMsg.printmsgstr("displayAppSvrName",param_RMAppSvrName);
            intlMsg.printmsgstr("displayEntAppName",param_RMEntAppName);

            intlMsg.printmsgstr("displayWASADMuser",param_WASAdminUsername);
            intlMsg.printmsgstr("displayJACLpath",param_JACLFilePath);

            System.out.println("\n");
            intlMsg.println("displayWASRunning");
            intlMsg.print("displayConfirmIn", " ");
            //Confirm input.
            String ConfirmResponse = br.readLine();
            // Exact match on 1; a refusal clears the same fields as ConfirmInstInput so the
            // uninstall prompts start from scratch.
            if (ConfirmResponse.equals("1")) {
                return true;
            } else {
                param_WASHome = "";
                param_EarWarDir = "";
                param_EarWarOutDir = "";
                param_JACLFilePath = "";
                param_OraJDBCFilePath = "";
                param_DB2JDBCFilePath = "";
                param_WASnodename = "";

                param_RMAppSvrName = "";
                param_RMEntAppName = "";
                param_RMContextRoot = "";
                
                param_WASAdminUsername = "";
                param_WASAdminPassword = "";
                param_RMDBName = "";
                param_RMDBUserName = "";
                param_RMDBPassword = "";
                param_RMDBType = "";
                param_RMHostName = "";
                param_RMDBDomain = "";
                param_RMDBListenPort = "";
                was5_productFileExists = false;
                return false;
            }
        } catch (IOException e) {
            // A read error counts as a refusal and repeats the uninstall prompts.
            return false;
        }
    }

    /**
     * The starting point of the interactive installer.
     * @param args    -IBMCMROOT followed by its value, optionally followed by "debug".
     * @throws Exception thrown if anything fails.
     */
    public void startConfig(String[] args) throws Exception
    {
        // The catalog is created first because every later prompt and message prints through it.
        intlMsg = new DUIntlMsg();
 
        //messages for WAS5.0
        intlMsg.println("displayWAS50Msg");
    
        intlMsg.println("ICMCOPYRIGHT");
        intlMsg.println("inputInstruction");
        
        // With no arguments the usage line is printed and the process exits with status 1.
        if (args.length == 0)
        {
            System.out.println("syntax: java ConfigureRM -IBMCMROOT [debug]");
            System.exit(1);
        }

        /*Get IBMCMROOT*/
        
        if (args.length >= 1) {
            // The first argument must be -IBMCMROOT in any letter case, followed by a non-empty
            // value. For example {"-IBMCMROOT", "/opt/cm", "DEBUG"} sets the root and turns
            // debugging on; debug is only recognised as the third of exactly three arguments.
            if (args[0].equalsIgnoreCase("-IBMCMROOT")) {
                if (args.length > 1 && !args[1].equals("")) {
                    param_IBMCMROOT = args[1];
                } else {
                    System.out.println("ERROR: IBMCMROOT not set, exiting...");
                    System.exit(1);
                }
                // A fourth argument makes the count differ from 3, so debug mode is not switched
                // on even when the third argument is debug.
                if (args.length == 3) {
                    if (args[2].equalsIgnoreCase("debug")) {
                        DEBUG = true;
                        rmutil.setUtilDebugMode(DEBUG);
                    }
                }
            } else {
                System.out.println("syntax: java ConfigureRM -IBMCMROOT [debug]");
                System.exit(1);
            }
        }

        InetAddress myInetAddress = null;
        int idx = 0;
        try {
            // The domain part is cut at the first dot, so a host name alpha.beta.gamma becomes
            // alpha.
            localHost = InetAddress.getLocalHost().getHostName();
            
            // Remove any domain name from the host name.
            if ((idx = localHost.indexOf(".")) != -1) {
                localHost = localHost.substring(0, idx);
            }
        } catch (UnknownHostException uhe) {
            // Without a resolvable local host, localhost becomes the suggested node name.
            localHost = "localhost";
        }    
        osName = System.getProperty("os.name");
        // An object from the file-taking constructor has isSilent set, so it skips the menu and
        // all prompts here.
        if (!isSilent) {
            br = new BufferedReader(new InputStreamReader(System.in));
            String getOperation;
            String Msg ;
            
            boolean Loop = true;
            // The menu repeats until the reply is exactly 1, 2 or 3; any other reply prints it
            // again.
            while (Loop) {
                intlMsg.println("queryOperation");
                // The menu text itself is kept so the chosen option can be echoed by slicing it at
                // the digits.
                Msg = intlMsg.getMessage("queryOperation", null);
                getOperation = "";
                try {
                    getOperation = br.readLine();
                } catch (IOException ioex) {
                    System.out.println(ioex.toString());
                }
                if (getOperation.equals("1")) {
                    param_RMOperation = "install";
                    // Echoes the menu slice from the first 1 up to the last 2, that is the install
                    // option line.
                    System.out.println(Msg.substring(Msg.indexOf("1"), Msg.lastIndexOf("2")));
                    Loop = false;
                    break;
                } else if (getOperation.equals("2")) {
                    param_RMOperation = "uninstall";
                    System.out.println(Msg.substring(Msg.lastIndexOf("2"), Msg.lastIndexOf("3")));
                    Loop = false;
                    break;
                } else if (getOperation.equals("3")) {
                    param_RMOperation = "exit";
                    System.out.println(Msg.substring(Msg.lastIndexOf("3"), Msg.lastIndexOf("\n")));
                    Loop = false;
                    // Choosing exit ends the process with status 0 without asking anything else.
                    System.exit(0);
                }
            }

            // The menu choice becomes the action written to ICM_RM_WAS_ACTION by addToProp.
            param_WASAction = param_RMOperation;
            // Created before the prompts because queryInstallEntAppNContext and
            // queryUninstallEntApp call addToProp(dbProps) during their checks.
            dbProps = new Properties();

            if (param_RMOperation.equals("install")) {
                boolean InputConfirmed = false;
                // Prompts and confirmation repeat until the user confirms; each refusal clears the
                // answers first.
                while (!InputConfirmed) {
                    GetInstInputFromUser();
                    InputConfirmed = ConfirmInstInput();
                }
                // Copied after confirmation so the properties hold the final answers, not those
                // from a refused round.
                addToProp(dbProps);
                executeInstall();

            } else if (param_RMOperation.equals("uninstall")) {
                boolean InputConfirmed = false;
                while (!InputConfirmed) {
                    GetUninstInputFromUser();
                    InputConfirmed = ConfirmUninstInput();
                }
                // init interactive uninstall log
                String interactiveLogFile = param_EarWarOutDir + FS + INTERACTIVE_LOG;
                // Opens a new LogService on the same file queryLogDir used, since that prompt
                // stored its directory in param_EarWarOutDir.
                initLogFileNSetDebug(interactiveLogFile);
        
                addToProp(dbProps);
                // The uninstall's return code is not examined here; startConfig simply returns
                // after it.
                executeUninstall();
            }
        }
    }

    
    //Entry point of the interactive configuration
    public static void main(String[] args) throws Exception {
        // Interactive entry: the no-argument constructor leaves isSilent false, so startConfig
        // shows the menu. Any escaping exception prints its text and exits with status 1.
        try {
            ConfigureRM configureRM = new ConfigureRM();
            configureRM.startConfig(args);
        } catch (Exception e) {
            System.out.println(e.toString());
            System.exit(1);
        }
    }

    /**
     * Configures for an install (only for WAS5.0)
     * @return 0 on success, else an error code
     */
    public int executeInstall() {
        // Runs the install steps in order: optional SSL, deploy, admin server start, application
        // directory query, setprocenv update, services and serviceability. Each failing step
        // returns its own code: 144 for SSL, 142 for deploy, server, directory or setprocenv, 143
        // for services, 1 for serviceability or any exception.
        this.rmutil.print(this.log, "ConfigureRM.executeInstall()", "dbgmsg");
        // Starts at 1 so a path that never assigns it reports failure; every path that reaches the
        // end overwrites it with the setprocenv result at least.
        int rc = 1;
        String wasprodpathfile;
        boolean isWAS6ND = false;
        
        try {                
            if (isSilent) {
                isWAS6ND = rmutil.getPropValue(dbProps, "ICM_RM_AS_EDITION").equalsIgnoreCase("ND");
            }
            else {
                // Interactive mode detects the edition from the presence of the ND.product file
                // under properties/version of the WAS home.
                wasprodpathfile = param_WASHome + File.separator 
                                  + "properties" + File.separator 
                                  + "version" + File.separator 
                                  + "ND.product";
                isWAS6ND = this.rmutil.fileFunc(wasprodpathfile);
            }

            // SSL is only configured in silent mode and only when both ICM_RM_SSL_IHS_ENABLED and
            // ICM_RM_SSL_IHS_CONFIG are Y. A non-zero result ends the install with 144 before
            // anything is deployed.
            if (needConfigSSL && isSilent) {
                if (rmutil.getPropValue(dbProps, "ICM_RM_SSL_IHS_ENABLED").equalsIgnoreCase("Y")) {
		      	    if (rmutil.getPropValue(dbProps, "ICM_RM_SSL_IHS_CONFIG").equalsIgnoreCase("Y")) {
			      	    //configure IBM HTTP Server
			      	    logStatus("CFG_RM_SSL", "SSL", "IBM HTTP Server");
            	        rc = configureSSL(dbProps);
            		    if (rc != 0) {
            		        return 144;
            		    }
                    }
                }
            }
            
            // The deployer is built whatever needDeployRM says; only the configFrPropObj call
            // below is gated by it.
            WAS50DeployRM deploy = new WAS50DeployRM(dbProps, log, isSilent);
            if (needDeployRM) { 
                logStatus("CFG_RM_APP_DEPLOY", rmutil.getPropValue(dbProps, "ICM_RM_WEBAPPNAME"));                
                // The deploy return code decides the path: 0 continues with the remaining steps,
                // 14 ends the install at once with 0, and every other value returns 142.
                rc = deploy.configFrPropObj();
                rmutil.print(log, "ConfigureRM.executeInstall() after deploy, rc= " + rc, "dbgmsg");
                switch (rc) {	                   
                case 0:
                    rmutil.print(log, "Deploy RM SUCCESS", "");
                    
                    //restart IHS
                    if (isSilent && rmutil.getPropValue(dbProps, "ICM_RM_SSL_IHS_ENABLED").equalsIgnoreCase("Y")) { 
                        try { 
                            String httpdConfigDir= rmutil.getPropValue(dbProps, "ICM_RM_SSL_HTTPDCONF");
                            IHSManager mgr = new IHSManager(httpdConfigDir, log);
                            mgr.restartIHS();
                        }
                        catch (Exception e) {
                            rmutil.print(log, "Restart IHS failed.", "logmsg");
                            rmutil.print(log, "Please restart the IBM HTTP Server after installation is completed", "logmsg");
                        }                    
                    }
                    
                    break;
                
                case 1:
                    rmutil.print(log, "Deploy RM FAIL - RC_INVALID_USAGE_MISSING_ACTION", "");
                    return 142;
                
                case 2:
                    rmutil.print(log, "Deploy RM FAIL - RC_INVALID_USAGE_INVALID_ACTION", "");
                    return 142;
                
                
                case 3:
                    rmutil.print(log, "Deploy RM FAIL - RC_INVALID_USAGE_MISSING_ARGUMENTS", "");
                    return 142;
                
                
                case 10:
                    rmutil.print(log, "Deploy RM FAIL - RC_EARFILE_INVALID", "");
                    return 142;
                
                case 11:
                    rmutil.print(log, "Deploy RM FAIL - RC_NODENAME_INVALID", "");
                    return 142;
                
                case 12:
                    rmutil.print(log, "Deploy RM FAIL - RC_APPSERVER_ALREADY_RUNNING", "");
                    return 142;
                    
                case 14:
                    rmutil.print(log, "Deploy RM  - RC_APPNAME_ALREADY_USED", "");
                    // Code 14 returns 0 straight away, so the admin server start, setprocenv,
                    // services and serviceability steps are all skipped in this case.
                    return 0;

                default:
                    rmutil.print(log, "Deploy RM FAIL - rc=" + rc, "");
                    return 142;
            	}
            }

		    rmutil.print(log, "Starting server1 to query RM application deployment directory path...", "");    
        	// The application server must start so its deployment directory can be queried; a
        	// false result ends the install with 142.
        	if(rmutil.startWASAdminServer(log, param_WASHome, param_RMAppSvrName, param_WASAdminUsername, param_WASAdminPassword) == false) {
        		rmutil.print(log, "Starting server1 failed", "");
        		return 142;
        	} else {
        		rmutil.print(log, "server1 started", "");
        	}
    
		    rmutil.print(log, "Querying RM application deployment directory path...", "");

		    // An empty directory path means the query failed and the install stops with 142.
		    String rmAppDir = rmutil.getRMAppDir(log, dbProps, param_RMEntAppName, param_WASnodename);
		    if (rmAppDir.equals("")) {
		    	rmutil.print(log, "Cannot query RM app dir.", "");
		    	return 142;
		    }
		    
		    // add path to SETPROCENV file...
    	
		    rmutil.print(log, "Configuring setprocenv file...", "");
		    RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(log, dbProps, isSilent);
		    // The setprocenv update runs on every install that gets this far; needUpdateSetproenv
		    // is not consulted here. A non-zero result returns 142.
		    rc = setprocenvMgr.addRM(dbProps);
		    if (rc != 0) {
			  rmutil.print(log, "Configure setprocenv failed", "");
			  return 142;
		    } else {
			  rmutil.print(log, "setprocenv configured", "");
		    }
		
		    // add RM app dir to setprocenv file
		    if (isSilent) {
			  // Silent mode passes the suffix 01, the same one runConfigureRM uses when reading
			  // the parameter file; interactive mode passes an empty suffix.
			  setprocenvMgr.addRMPath(rmAppDir, dbProps, "01");
		    } else {
			  setprocenvMgr.addRMPath(rmAppDir, dbProps, "");
		    }
    	
		    rmutil.print(log, "Added RM app dir in setprocenv", "");
            
            // Services are skipped on OS/400. In silent mode with the product CME or CMX only the
            // migrator is added; param_Product is only set in silent mode, so interactive runs add
            // all services.
            if (needConfigSvs) {
               	rmutil.print(log, "Configuring services...", "");
              	if ((osName.equals("OS/400"))) {
              		rmutil.print(log, "Configure RM services not needed for iSeries", "");
              	} else {
              		RMServicesManager svsMgr = new RMServicesManager(log, dbProps, isSilent);
              		if (isSilent && (param_Product.equalsIgnoreCase("CME") || param_Product.equalsIgnoreCase("CMX"))) { 
              			rc = svsMgr.addMigrator();
              		} else {
              			rc = svsMgr.addAllServices();
              		}
              		// Any non-zero services result ends the install with 143.
              		if (rc != 0)
              		{	
              			rmutil.print(log, "Configure RM services FAIL", "");
              			return 143;
              		} else {
              			rmutil.print(log, "Configure RM services SUCCESS", "");
              		}
              	}
            }
            // update docs for serviceability
            if (needUpdateServiceabilityInfo) {
                // updateServiceabilityInfo returns 0 or 1, and a 1 is passed straight back as the
                // install result.
                rc = updateServiceabilityInfo(param_WASHome, param_IBMCMWorkingDirectory, param_WASnodename, param_RMEntAppName);
                if (rc != 0) {
                    return rc;
                }
            }
        } catch (Exception e){
              // Any exception from the steps is logged as a debug message and turns into return
              // code 1.
              rmutil.print(log, e.getMessage(), "dbgmsg");        
              return 1;
        }
        // For example, with deploy returning 0, setprocenv 0, services 0 and serviceability 0, rc
        // ends at 0; with needConfigSvs and needUpdateServiceabilityInfo cleared, rc still ends at
        // the setprocenv result, which must be 0 to get here.
        return rc;
    }
    
    
    /**
     * Undeploys the application, then removes the setprocenv entries and the services. A failed
     * undeploy returns its own code without touching either; setprocenv failure gives 142,
     * services failure 143, any exception 1. Unlike the install, services are removed without
     * checking needConfigSvs or OS/400.
     */
    public int executeUninstall() {
        int rc = 1;
        try{  
            logStatus("CFG_RM_APP_UNDEPLOY", rmutil.getPropValue(dbProps, "ICM_RM_WEBAPPNAME"));     
            WAS50DeployRM undeploy = new WAS50DeployRM(dbProps, log, isSilent);
            // The same deployer class as the install is used; it reads the action from the
            // ICM_RM_WAS_ACTION property set to uninstall.
            rc = undeploy.configFrPropObj();

            if (rc == 0) {
                rmutil.print(log, "Undeploy RM SUCCESS", "");

                // remove RM services
                rmutil.print(log, "ConfigureRM.executeUninstall() removing RM services", "dbgmsg");

                // remove RM path from setprocenv
                
                rmutil.print(log, "Removing RM entries from setprocenv file...", "");
                RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(log, dbProps, isSilent);
                // Setprocenv entries are removed before services; a non-zero result stops here
                // with 142, leaving the services in place.
                rc = setprocenvMgr.removeRM(dbProps);
                if (rc != 0) {
                    rmutil.print(log, "Removal of RM information failed", "");
                    return 142;
                } else {
                    rmutil.print(log, "RM entries from setprocenv file removed", "");
                }

                 RMServicesManager svsMgr = new RMServicesManager(log, dbProps, isSilent);
                 
                 // Silent runs for the products CME or CMX only delete the migrator; every other
                 // run removes all services.
                 if (isSilent && (param_Product.equalsIgnoreCase("CME") || param_Product.equalsIgnoreCase("CMX"))) {
                     rc = svsMgr.delMigrator();
                 } else {
                     rc = svsMgr.removeAllServices();
                 }
              		
                if (rc != 0) {
                    rmutil.print(log, "Unconfigure RM services FAIL", "");
                    return 143;
                } else {
                   rmutil.print(log, "Unregister RM services SUCCESS", "");
                }
            } else {
                // The undeploy failure is logged and its return code is what the method returns.
                rmutil.print(log, "Undeploy RM FAIL", "");
            }
      } catch (Exception e){
            rmutil.print(log, e.getMessage(), "dbgmsg");        
            return 1;
      }
      return rc;

    }
    
   
    
      
    /**
     * Search a file for a target keyword and return its inner text if found.
     * @param fileName Name of the file to search.
     * @param parentTag The name of the parent keyword (not used to restrict the search).
     * @param targetTag The name of the keyword to search for.
     * @return Returns the string enclosed whithin <targetTag> </targetTag> on the first
     * matching line, or an empty String if the file does not exist.
     * @throws Exception Thrown if anything fails.
     */
    protected String search(String fileName, String parentTag,
      String targetTag) throws Exception
    {
      // Scans the file line by line and stops at the first line containing <targetTag>, returning
      // the text between that line's first > and last <. For example "  <version>5.1.0</version>"
      // with targetTag version gives 5.1.0.
      String line = "";    
      File file = new File(fileName);
      if (file.exists())
      { FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        boolean pTagFound = false;
        parentTag = "<"+parentTag+">";
        targetTag = "<"+targetTag+">";
        while ((line = br.readLine()) != null)
        {
          // The match requires the tag to start after the first character of the line, so a tag in
          // column 0 is not found.
          if (line.indexOf(targetTag)>0)
          {  int spos=line.indexOf(">")+1;
             int epos=line.lastIndexOf("<");
             line=line.substring(spos,epos);

            break;
          };
        }
        br.close();
        fr.close();
        return line;
     }
     else
     { return "";
    }
  }
    
  /**
     * Get version foe a given WAS Home Directory.
     * @param WASDir Websphere Application Server home directory.
     * @return Returns version number. Format is x.x.x. Else an empty string.
     */
    public String getVersion(String WASDir) {
        // Looks for a product file under <WASDir>/properties/version, trying BASE.product, then
        // ND.product, then WAS.product, and returns the version element of the first one that
        // exists. It returns an empty string when no file exists, the element is empty or the
        // search throws.
        String version = "";
        String xmlFile = "";

        // A trailing separator is added so the fixed sub-path can be appended directly;
        // C:\AppServer and C:\AppServer\ both become C:\AppServer\.
        if (!WASDir.endsWith(File.separator))
        {  WASDir = WASDir+ File.separator;
        }

        //try to get version from BASE.product
        xmlFile = new String(WASDir + "properties" + File.separator + "version" + File.separator 
         + "BASE.product");
        // The found flag is stored in the field as a side effect; xmlFile keeps the path of
        // whichever file was found last.
        was5_productFileExists = rmutil.fileFunc(xmlFile);

        //try to get version from ND.product
        if (!was5_productFileExists) {
            xmlFile = new String(WASDir + "properties" + File.separator + "version" + File.separator 
             + "ND.product");
            was5_productFileExists = rmutil.fileFunc(xmlFile);
            if (!was5_productFileExists) {
                // try to get version from WAS.product
                xmlFile = new String(WASDir + "properties" + File.separator + "version" + File.separator 
                 + "WAS.product");
                was5_productFileExists = rmutil.fileFunc(xmlFile);
                if (!was5_productFileExists) {
                    // None of the three product files exists, so no version is reported and the
                    // prerequisite check treats this as below 5.0.0.
                    return "";
                }
            }
        }

        try{
            // The parent tag argument is passed empty; only the version tag is looked for.
            version = search(xmlFile,"","version");
            if (version.equals("")) {
                return "";
            } else {
                return version;
            }
         } catch (Exception e) {
            System.err.println("Error="+e.toString());
            return "";
        }
    }


     /**
      * This method checks for the pre-requisite before installing the RM.
      */
     public void checkWASPreReq() {
         //Make sure the WAS is version 5.0 or above
         String version = getVersion(param_WASHome).trim();

         // With debug on, the detected version is printed, which helps when the prerequisite
         // prompt appears unexpectedly.
         if (DEBUG) System.out.println("version = " + version) ;

         // The comparison is lexicographic on strings: 4.0.7 and an empty version both sort before
         // 5.0.0 and trigger the continue prompt, while 5.1.0 and 6.0.2 pass.
         if (version.compareTo("5.0.0") < 0) {
             intlMsg.println("displayPreReq");
             confirmContinue();
         }
         
         // A version such as 6.0.2 marks the server as version 6, which changes the node name
         // queryNodeName suggests.
         if (version.startsWith("6")) isWAS6 = true;
         
     } 
         /**
          * Loops on the proceedToDropCM8Tables prompt: 1 returns and the caller continues, while 2
          * or an empty reply ends the process with status 0. Any other reply shows the prompt
          * again.
          */
         public void confirmContinue()
         {  
             boolean contLoop=true;
             while (contLoop) {
              String contMsg="";
               intlMsg.println("proceedToDropCM8Tables");
               
               
                try{ 
                      contMsg = br.readLine();
                    }
                catch (IOException ioex)
                { ioex.printStackTrace();
                }
                if (contMsg.equals("1"))                 
                {   contLoop=false;
                    break;
                }
                else if (contMsg.equals("2"))
                {   contLoop=false;
                    System.exit(0);
                }
                else if (contMsg.equals(""))
                {  contLoop=false;
                   System.exit(0);
                }
        
             
            } //end while_1
            
         }//end confirmContinue
         
         
  /**
   * Constructor for interactive configuration
   */
     public ConfigureRM() {    
         // Interactive constructor: only the helper is created; the message catalog, reader, log
         // and operating system name are set up later by startConfig and the prompts.
         rmutil = new RMCommonUtils();
     }
    
  /**
   * Constructor for silent configuration
   * @param fullParamFile the named parameter file
   * @param logObject LogService object
   * @param sLogger StatusLogger object
   */
    public ConfigureRM(String fullParamFile, LogService logObject, StatusLogger sLogger){
        // Silent constructor: stores the logger, status logger and parameter file path, puts the
        // helper into silent mode and reads os.name here because startConfig is not used on this
        // path.
        this.log = logObject;
    
        this.rmutil = new RMCommonUtils();
        this.rmutil.setCID(this.CID);
        this.rmutil.setSilentMode(true);
        this.propFilePath = fullParamFile;
        this.isSilent = true;
        osName = System.getProperty("os.name");

        this.statusLogger = sLogger;

        this.rmutil.print(this.log, "ConfigureRM ctor: fullParamFile= " + fullParamFile, "dbgmsg");    
    }

    /**
     * Silent entry point: loads the parameter file into dbProps, maps the 01-suffixed keys onto
     * the fields and unsuffixed properties, logs the ICM_RM keys, then runs the install or
     * uninstall named by the action. It returns that step's code, or 1 when the action is neither
     * or loading fails.
     */
    public int runConfigureRM() {
        int rc = 1;
        try {
            this.rmutil.print(this.log, "ConfigureRM.runConfigureRM(): before readProps propFilePath= " + this.propFilePath , "dbgmsg");

            //Read user produced ini file
            dbProps = this.rmutil.extractFileToProperty(this.propFilePath);

            //log paramters
            addNoSuffixToProps(dbProps, "01");
            
                // Every ICM_RM key is written to the debug log, including the unsuffixed ones
                // addNoSuffixToProps has just added.
                Enumeration installKeys = dbProps.keys();
                while(installKeys.hasMoreElements())
                {
                    String currentVar = (String)installKeys.nextElement();
                    String currentVal = dbProps.getProperty(currentVar);
                    if (currentVar.startsWith("ICM_RM")) 
                    {
                        // Keys containing PASSWD after their first character, such as
                        // ICM_RM_WAS_PASSWD_01, are logged with a masked value.
                        if (currentVar.indexOf("PASSWD") > 0) {
                            this.rmutil.print(this.log, "key " + currentVar +"=********", "dbgmsg");    
                        } else {
                            this.rmutil.print(this.log, "key " + currentVar +"=" + currentVal, "dbgmsg");                   
                        }                    
                    }                
                }
                this.rmutil.print(this.log, "--done printing keys--", "dbgmsg");                

            // Reads the unsuffixed action key, which addToProp wrote from ICM_RM_WAS_ACTION_01.
            param_WASAction = this.rmutil.getPropValue(dbProps, "ICM_RM_WAS_ACTION");
        
            // The action is matched in any letter case; any other value skips both steps and the
            // method returns 1.
            if (param_WASAction.equalsIgnoreCase("install")) { //install
                this.rmutil.print(this.log, "ConfigureRM.runConfigureRM(): install" , "dbgmsg");
                rc = this.executeInstall();
            }
            else if (param_WASAction.equalsIgnoreCase("uninstall")) { //uninstall
                this.rmutil.print(this.log, "ConfigureRM.runConfigureRM(): uninstall", "dbgmsg");
                rc = this.executeUninstall();
            }
        }
        catch (Exception e){
            // Exceptions here come from loading or mapping the file, since both execute methods
            // catch their own; rc then stays 1.
            this.rmutil.print(this.log, "ConfigureRM.runConfigureRM() Exception: " +e.getMessage(), "errmsg");
        }
        this.rmutil.print(this.log, "runConfigureRM() rc = " + rc, "dbgmsg");
        return rc;
    }
    
    
    /**
     * In silent mode, reads each per-instance key with the given suffix into its field, trimmed,
     * with an empty string when absent. For surfix 01, ICM_RM_DBNAME_01 becomes param_RMDBName,
     * which addToProp then writes back as ICM_RM_DBNAME. It does nothing in interactive mode.
     */
    public void addNoSuffixToProps(Properties cfgProps, String surfix) throws Exception {
        this.rmutil.print(this.log, "addNoSuffixToProps", "trac");    

        // Interactive fields are filled by the prompts, so the file mapping is skipped.
        if (this.isSilent == false) return;

        param_WASnodename = new String(cfgProps.getProperty("ICM_RM_WAS_NODENAME_" + surfix, "").trim());
        param_WASAction = new String(cfgProps.getProperty("ICM_RM_WAS_ACTION_" + surfix, "").trim());
        param_RMAppSvrName = new String(cfgProps.getProperty("ICM_RM_WAS_SERVERNAME_" + surfix, "").trim());
	
        param_RMContextRoot = new String(cfgProps.getProperty("ICM_RM_WAS_CONTEXTROOT_" + surfix, "").trim());
	
        param_RMDBName = new String(cfgProps.getProperty("ICM_RM_DBNAME_" + surfix, "").trim());
	
        param_RMServicePort = new String(cfgProps.getProperty("ICM_RM_SERVICEPORT_" + surfix, "").trim());
        param_RMEntAppName = new String(cfgProps.getProperty("ICM_RM_WEBAPPNAME_" + surfix, "").trim());
        param_RMDBUserName = new String(cfgProps.getProperty("ICM_RM_ADMINID_" + surfix, "").trim());
        param_RMDBPassword = new String(cfgProps.getProperty("ICM_RM_PASSWD_" + surfix, "").trim());
        param_WASAdminUsername = new String(cfgProps.getProperty("ICM_RM_WAS_ADMINID_" + surfix, "").trim()); 
        param_WASAdminPassword = new String(cfgProps.getProperty("ICM_RM_WAS_PASSWD_" + surfix, "").trim());    	
        this.rmutil.print(this.log, "ConfigureRM.addNoSuffixToProps(): going to handle the pw", "dbgmsg");    
        // Both passwords go through rmutil.decodePw with their base key name and the raw value
        // just read, and the results replace the fields.
        param_RMDBPassword = rmutil.decodePw(cfgProps, "ICM_RM_PASSWD", param_RMDBPassword, log);  
        param_WASAdminPassword  = rmutil.decodePw(cfgProps, "ICM_RM_WAS_PASSWD", param_WASAdminPassword, log);
    	
        param_EarWarDir = new String(cfgProps.getProperty("ICM_RM_INPUT_PATH_" + surfix, "").trim());    	
        param_EarWarOutDir = new String(cfgProps.getProperty("ICM_RM_OUTPUT_PATH_" + surfix, "").trim());
        param_JACLFilePath = new String(cfgProps.getProperty("ICM_RM_JACL_PATH_" + surfix, "").trim());
    	
        param_RMHostName = new String(cfgProps.getProperty("ICM_RM_DBSVRHOST_" + surfix, "").trim());
        param_RMDBDomain = new String(cfgProps.getProperty("ICM_RM_DBDOMAIN_" + surfix, "").trim());
        param_RMDBListenPort = new String(cfgProps.getProperty("ICM_RM_ORACLE_PORT_" + surfix, "").trim());
    	
        // These three keys are read without a default and without the suffix, so each must be
        // present; a missing one makes new String(null) throw NullPointerException, which
        // runConfigureRM reports and turns into rc 1.
        param_WASHome = new String(cfgProps.getProperty("ICM_RM_AS_HOME"));
        param_WASEdition = new String(cfgProps.getProperty("ICM_RM_AS_EDITION"));
        param_Product = new String(cfgProps.getProperty("PRODUCT"));	
	
        param_DB2InstHome = new String(cfgProps.getProperty("ICM_RM_DB2INST_HOME_" + surfix, "").trim());
        
        // The owner user and group are only needed for Unix permissions, so on Windows they are
        // not read and keep their empty defaults.
        if (!OSService.isWindows()) {
            cmadmuser = new String(cfgProps.getProperty("CMADMUSER"));
            cmadmgrp = new String(cfgProps.getProperty("CMADMGRP"));
        }

    	// This writes into the dbProps field rather than cfgProps; runConfigureRM passes that same
    	// object, so the unsuffixed keys land in the loaded properties.
    	addToProp(dbProps);
    	this.rmutil.print(this.log, "addNoSuffixToProps", "trax");    
    }
    
    /**
     * Writes the field values into prop under the unsuffixed key names that the deploy, setprocenv
     * and services steps read. Interactive mode also sets the keys a parameter file would
     * otherwise provide. It recomputes the working directory on every call, and the query methods
     * call it repeatedly.
     */
    public void addToProp(Properties prop){
        this.rmutil.print(this.log, "ConfigureRM.addToProp()", "dbgmsg");
        // In silent mode these keys are expected to be in the loaded file already, so only
        // interactive mode writes them.
        if (isSilent == false) {               
            this.rmutil.print(this.log, "ConfigureRM.addToProp(): interactive mode", "dbgmsg");
            prop.setProperty("ICM_RM_AS_HOME",param_WASHome);
                    
            prop.setProperty("ICM_RM_WAS_NODENAME",param_WASnodename);
            prop.setProperty("AS_SERV",param_RMAppSvrName);
            prop.setProperty("AS_APNAME",param_RMEntAppName);
            prop.setProperty("AS_CROOT",param_RMContextRoot); 

            prop.setProperty("ICM_RM_RDBMS_TYPE",param_RMDBType);
            prop.setProperty("ICM_LS_RDBMS_TYPE",param_RMDBType);
            // The ORACLE type stores its JDBC jar and home directory; every other type stores the
            // DB2 JDBC file as ICM_RM_JDBC_PATH.
            if (param_RMDBType.equalsIgnoreCase("ORACLE")) {
                prop.setProperty("ICM_RM_JDBC_PATH",param_OraJDBCFilePath);    
                prop.setProperty("ICM_ORACLE_HOME",param_OracleHomeDir);
            } else {
                prop.setProperty("ICM_RM_JDBC_PATH",param_DB2JDBCFilePath);
            }

            prop.setProperty("ICM_RM_LDAP_ENABLED",param_RMLdapEnabled);                    
            prop.setProperty("IBMCMROOT",param_IBMCMROOT);
        }
        this.rmutil.print(this.log, "ConfigureRM.addToProp(): add those with suffix trim off", "dbgmsg");
        // These keys are written in both modes; in silent mode they replace any unsuffixed values
        // from the file with the suffixed ones read by addNoSuffixToProps.
        prop.setProperty("ICM_RM_WAS_NODENAME",param_WASnodename);
        prop.setProperty("ICM_RM_WAS_SERVERNAME",param_RMAppSvrName);
        prop.setProperty("ICM_RM_WAS_CONTEXTROOT",param_RMContextRoot);
        prop.setProperty("ICM_RM_DBNAME",param_RMDBName);        
        prop.setProperty("ICM_RM_PASSWD",param_RMDBPassword);
        prop.setProperty("ICM_RM_SERVICEPORT",param_RMServicePort);
        prop.setProperty("ICM_RM_WEBAPPNAME",param_RMEntAppName);
        prop.setProperty("ICM_RM_ADMINID",param_RMDBUserName);
                    
        prop.setProperty("ICM_RM_WAS_ACTION",param_WASAction);
        prop.setProperty("ICM_RM_INPUT_PATH",param_EarWarDir);
        prop.setProperty("ICM_RM_OUTPUT_PATH",param_EarWarOutDir);
        prop.setProperty("ICM_RM_JACL_PATH",param_JACLFilePath);
                    
        prop.setProperty("ICM_RM_WAS_ADMINID",param_WASAdminUsername);
        prop.setProperty("ICM_RM_WAS_PASSWD",param_WASAdminPassword);
                    
        // Only an interactive ORACLE run uses the ORACLE host; every other case writes the DB2
        // host and the instance home, which is empty outside silent mode.
        if (param_RMDBType.equals("ORACLE") && isSilent==false) {
            prop.setProperty("ICM_RM_DBSVRHOST",param_RMDBSvrHost);    
        }
        else {
            prop.setProperty("ICM_RM_DBSVRHOST",param_RMHostName);
            prop.setProperty("ICM_RM_DB2INST_HOME",param_DB2InstHome);
        }
        
        prop.setProperty("ICM_RM_DBDOMAIN",param_RMDBDomain);
        prop.setProperty("ICM_RM_ORACLE_PORT",param_RMDBListenPort);
        
        // The working directory is read from ibmcmconfig.properties under the IBMCMROOT property,
        // which must therefore already be in prop; a failed read stores an empty string.
        param_IBMCMWorkingDirectory = getWorkingDirectory(prop);
        prop.setProperty("IBMCMWorkingDirectory", param_IBMCMWorkingDirectory);
        
        // The owner and group keys are only written off Windows, matching where addNoSuffixToProps
        // reads them.
        if (!OSService.isWindows()) {
            prop.setProperty("CMADMUSER", this.cmadmuser);
            prop.setProperty("CMADMGRP", this.cmadmgrp);
        }
        
        // Interactive runs write an empty edition here since param_WASEdition is only set in
        // silent mode.
        prop.setProperty("ICM_RM_AS_EDITION", param_WASEdition);
    }

    /**
     * Creates the log file if it is absent and replaces the log field with a LogService on that
     * path, turning LogService debugging on when DEBUG is set. Any failure is rethrown as a plain
     * Exception naming the path, which the prompt callers turn into exit status 1.
     */
    public void initLogFileNSetDebug(String path) throws Exception
    {  try {
            File fi = new File(path);
            if (!fi.exists())
                fi.createNewFile();
            rmutil.print(log, "ConfigureRM.initLogFile() success for: " + path, "");

            // From here on every helper call made with the log field writes into this file.
            log = new LogService(path);
            if (DEBUG)
                LogService.setDebugOn();
        }
        catch (Exception e){
            throw new Exception("Log file: " + path + " create error. Exiting");
        }
    }    
        
    /**
    * User prompts: Resource Manager services port.
    */
    public void querySvsPort() throws Exception  {
        // Asks for the services port, suggesting 7500 first. On platforms other than OS/400 the
        // port must be free according to ValidateRMServicesPort; a port in use reports
        // displayPortUsed and the next suggestion becomes a free port from the validator.
        Object msg[] = new Object[1];
        Object prompt_value[]= new Object[1];
        prompt_value[0] = "7500";

        boolean done = false;
        System.out.println();
        while (done==false)
        {
            System.out.println(intlMsg.getMessage("querySvsPort", prompt_value));
                try {
                    param_RMServicePort = br.readLine();
                    // An empty reply takes the current suggestion, which is 7500 on the first
                    // round and the validator's free port after a clash.
                    if(param_RMServicePort.equals(""))
                    {
                        param_RMServicePort=(String)prompt_value[0];
                        System.out.println(param_RMServicePort);
                    }
                    msg[0] = param_RMServicePort;

                    // A reply that is not an integer throws NumberFormatException here and the
                    // prompt repeats.
                    int svsPortNum = Integer.parseInt(param_RMServicePort);
                    // OS/400 accepts any integer without checking whether the port is free.
                    if (osName.equals("OS/400")) {
                        done = true;
                    } else {
                        // verify port availability
                       ValidateRMServicesPort v = new ValidateRMServicesPort(log, rmutil);
                       done = v.validatePort(svsPortNum);
                       if (!done) {
                           // For example, if 7500 is taken, the message names it and the
                           // suggestion changes, so pressing Enter on the next round takes the
                           // free port.
                           System.out.println(intlMsg.getMessage("displayPortUsed", msg));
                           // get a free port 
                           prompt_value[0] = Integer.toString(v.getAvaliablePort());                           
                       }
                    }
                } catch (NumberFormatException e) {
                    // msg[0] is set before parsing, so the invalid-input message shows the text
                    // just typed.
                    System.out.println(intlMsg.getMessage("INVALID_INPUT_PARM",msg));
                } catch (InvalidRMParamException e)    {
                    System.out.println(intlMsg.getMessage("INVALID_INPUT_PARM",msg));
                } catch (IOException e) {
                     // Read errors and other failures are rethrown so GetInstInputFromUser can
                     // print them and exit.
                     throw e;
                } catch (Exception e ) {
                     throw e;
                }
      } //end while
   } //end querySvsPort
       
  
   /**
    * Asks for the ORACLE database server host until a non-empty reply without any dot is given.
    * For example, db1.site is rejected silently and the prompt repeats, while db1 is accepted. A
    * read error exits with status 1.
    */
   public void queryOraRMDBHostName()
   {  boolean done = false;
       while (done == false)
       {
           intlMsg.print("queryOraRMDBHostName", " ");
                try {
                    param_RMDBSvrHost = br.readLine();
                    if (!param_RMDBSvrHost.equals("")) {
                        if (param_RMDBSvrHost.indexOf('.') != -1) {
                            continue;
                        } else { //we got our db server...
                            done = true;
                        }
                    }
                } catch (IOException e) {
                    System.exit(1);
                }
        } //end while
    }
    

    /**
     * Given key, call StatusLogger.addMessage(key, parm) to output message
     * resourceBundle
     * @param msg key in resource bundle
     * @param parameter parameter to message
     */
    public void logStatus(String msg, String parameter) {
        // Forwards the key and parameter to the status logger when one was given, logging a
        // failure instead of throwing, then always writes the same text to the log through rmutil.
        if (statusLogger != null) {
            try {
                statusLogger.addMessage(msg, parameter);
            } catch (Exception e) {
                rmutil.print(log, "Cannot log info: " + msg + " to StatusLogger!", "errmsg");    
            }
        }
        this.rmutil.print(this.log, msg + "..." + parameter, "");
    }

    /**
     * Reads IBMCMWorkingDirectory from <IBMCMROOT>/cmgmt/ibmcmconfig.properties.
     * @return the working directory, or an empty string if it cannot be read
     */
    public String getWorkingDirectory(Properties p) {

        // Builds <IBMCMROOT>/cmgmt/ibmcmconfig.properties from the IBMCMROOT property, loads it
        // and returns its IBMCMWorkingDirectory value. Any failure, including a missing file, is
        // logged as an error and gives an empty string.
        String ibmCMWorkingDir = "";
        try {
            String ibmcmroot = rmutil.getPropValue(p, "IBMCMROOT");
        	
            // For example, with IBMCMROOT /opt/cm on Unix the file read is
            // /opt/cm/cmgmt/ibmcmconfig.properties.
            String cmconfigFile = ibmcmroot + FS + "cmgmt" + FS + "ibmcmconfig.properties";                                     
            rmutil.print(log, "ConfigureRM.getWorkingDirectory(): ibmcmconfig.properties= " + cmconfigFile, "dbgmsg");
            if (!rmutil.fileFunc(cmconfigFile)) {
                throw new Exception("Cannot find " + cmconfigFile);
            }
    	
            InputStream stream = new FileInputStream(cmconfigFile);
            if (stream == null) {
                throw new Exception("Cannot get stream from " + cmconfigFile);
            }
    		
            Properties tmpP = new Properties();
            tmpP.load (stream);
            stream.close();

            ibmCMWorkingDir =  rmutil.getPropValue(tmpP, "IBMCMWorkingDirectory");
        }catch (Exception e) {
            rmutil.print(this.log, "Cannot get IBMCMWorkingDirectory: " + e.getMessage(), "errmsg");            
        }
        rmutil.print(this.log, "ConfigureRM.getWorkingDirectory(), IBMCMWorkingDirectory= " + ibmCMWorkingDir, "logmsg");
        return ibmCMWorkingDir;
    }

    /*
     * Add files for serviceability:
     *   Directory <workingDir>/log/rm/<nodeName>/<appName> is created for the RM logs.
     *   Directory <workingDir>/cmgmt/rm/<nodeName>/<appName> is created and the
     *   logging xml files are copied into it from <appHome>/icmrm.war:
     *     icmrm_logging.xml
     *     icmrm_<process>_logging.xml for asyncr, migrator, purger, replicator, stager, validator
     *   Returns 0 if all xml files were copied, else 1.
     */
    public int updateServiceabilityInfo(String wasHome, String workingDir, String node, String app) {
        
        // Creates the log and xml directories under the working directory and copies the seven
        // logging xml files from the deployed application. It returns 0 only if every step up to
        // the last copy succeeds, else 1.
        int postion;
        if (osName.equals("OS/400")) {
            postion = wasHome.indexOf("ProdData");
            if (postion > 0) {
                // On OS/400 the ProdData segment is swapped for UserData (8 is its length) and
                // profiles/<app> is appended; for example /QIBM/ProdData/AS/V6 with app icmrm
                // becomes /QIBM/UserData/AS/V6/profiles/icmrm. Without that segment, /<app> is
                // appended.
                wasHome = wasHome.substring(0,postion) + "UserData" + wasHome.substring(postion+8) + FS + "profiles" + FS + app;
            } else {
                wasHome = wasHome + FS + app;
            }
        }
            
        rmutil.print(log, "ConfigureRM.updateServiceabilityInfo(): wasHome= " + wasHome + ", workingDir= " + workingDir + ", node= " + node + ", app= " + app, "dbgmsg");    
        // All three of workingDir, node and app must be non-null; otherwise the method returns 1
        // at once.
        if (workingDir!= null && node != null && app != null) {
            String cmgmtDir;
            String rmCmgmtDir;
            String logDir;
            String rmLogDir;
            
            // dir for logging          
            rmLogDir = workingDir + FS + "log" + FS + "rm";
            // For example, working directory /var/cm, node n1 and app icmrm give the log directory
            // /var/cm/log/rm/n1/icmrm.
            logDir = rmLogDir + FS + node + FS + app;
            
            // dir for user to get the xml files
            rmCmgmtDir = workingDir + FS + "cmgmt" + FS + "rm";
            cmgmtDir = rmCmgmtDir + FS + node + FS + app;
                   
            boolean success = false;
            int i=0;
            try {
                success = rmutil.mkDirs(logDir);
                rmutil.print(log, "Create directory: " + logDir + " success? " + success, "logmsg");    
                // The 777 permission is set on the shared log/rm parent, not on the
                // per-application directory; a failure only logs a warning.
                if (success && OSService.isUnix()) {
                	if (rmutil.setUnixPerm(rmLogDir, 777, log) != 0) {
                    	rmutil.print(log, "WARN : Please set the permission of " + rmLogDir + " to " + 777 + " after installation !!!", "errmsg");
                	}
                    // Ownership is only changed in silent mode, where cmadmuser and cmadmgrp come
                    // from the parameter file.
                    if (isSilent == true) {
                        if (rmutil.setUnixOwnerAndGroup(rmLogDir, cmadmuser, cmadmgrp, log) != 0) {
                            success = true;
                            rmutil.print(log, "WARN : Please set " + rmLogDir + " owner to " + cmadmuser + " and group to " + cmadmgrp + "  after installation !!!", "errmsg");  
                        }
                    }
                }
                 
                // success is reassigned here, so the outcome of the log directory does not decide
                // whether the xml files are copied.
                success = rmutil.mkDirs(cmgmtDir);
                rmutil.print(log, "Create directory: " + cmgmtDir + " success? " + success, "logmsg");    
                if (success)
                {
                    // The empty entry stands for the main file icmrm_logging.xml; each other entry
                    // gives icmrm_<name>_logging.xml, seven files in all.
                    String[] procArray = {"asyncr", "", "migrator", "purger", "replicator", "stager", "validator"};
                    String ibmCMRoot = dbProps.getProperty("IBMCMROOT");
                    RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(ibmCMRoot, log);
                    // The source is the icmrm.war directory under the application path that the
                    // setprocenv manager reports for this application.
                    String sourceDir = setprocenvMgr.getRMPath(app) + FS + "icmrm.war"; 
                    // Copying stops at the first failed file, so i ends below 7 and the method
                    // returns 1.
                    while(success && i < procArray.length) {
                        String xmlFile;
                        if (procArray[i].equals("")) {
                            xmlFile = "icmrm_logging.xml";
                        } else {
                            xmlFile = "icmrm_" + procArray[i] + "_logging.xml";
                        }
                        String sourceFile = sourceDir + FS + xmlFile;
                        String targetFile = cmgmtDir + FS + xmlFile;
                        success = rmutil.fileCopy(sourceFile, targetFile);
                        i++;
                        rmutil.print(log, "Copy xml from " + sourceFile + " to " + targetFile + " success? " + success, "logmsg");    
                    }                            
                }
                // The cmgmt/rm parent gets 775 and, in silent mode, the configured owner and
                // group; failures here only log warnings and do not change the result.
                if (success && OSService.isUnix())
                {	
                    if (rmutil.setUnixPerm(rmCmgmtDir, 775, log) != 0) {
                        rmutil.print(log, "WARN : Please set the permission of " + rmCmgmtDir + " to " + 775 + " after installation !!!", "errmsg");
                    }
                    
                    if (isSilent == true) {
                        if (rmutil.setUnixOwnerAndGroup(rmCmgmtDir, cmadmuser, cmadmgrp, log) != 0) {
                            rmutil.print(log, "WARN : Please set " + rmCmgmtDir + " owner to " + cmadmuser + " and group to " + cmadmgrp + "  after installation !!!", "errmsg");  
                        }  
                    }    
                }
            }
            catch (Exception e) {
                rmutil.print(log, "ConfigureRM.updateServiceabilityInfo() FAIL: " + e.getMessage(), "logmsg");                    
            }
            // Success requires the counter to equal the length of procArray (seven entries) and the
            // last copy to succeed. An exception, a failed mkDirs or a null workingDir, node or app
            // all leave a different count and give 1.
            if (i == 7 && success) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

   /**
    * Configure/unconfigure SSL
    * called only in silent mode
     */
    public int configureSSL(Properties p){
        // Reads the certificate subject fields and the httpd configuration path from p, passes the
        // fields to RMUpdateSSL through icmrm.cert system properties and returns its result. The
        // codes 1005, 1006, 1007 and 1009 count as 0, a missing parameter gives 3, an invalid one
        // 2 and any other exception 1.
        String httpConf ="";
        String commonName ="";
        String org = "";
        String orgUnit= "";
        String locality="";
        String state="";
        String country="";
        int rc = 1;

    	try{
           	httpConf = rmutil.getPropValue(p, "ICM_RM_SSL_HTTPDCONF");
           	commonName = rmutil.getPropValue(p, "ICM_RM_SSL_COMMON_NAME");
           	org = rmutil.getPropValue(p, "ICM_RM_SSL_ORG");
           	orgUnit = rmutil.getPropValue(p, "ICM_RM_SSL_ORG_UNIT");
           	locality = rmutil.getPropValue(p, "ICM_RM_SSL_LOCALITY");
           	state = rmutil.getPropValue(p, "ICM_RM_SSL_STATE");
           	country = rmutil.getPropValue(p, "ICM_RM_SSL_COUNTRY");
            
           	// System.setProperty throws NullPointerException for a null value, so setSilentLog
           	// must have been called first; otherwise that exception is caught below and the result
           	// stays 1.
           	System.setProperty("icmrm.cert.CN", commonName);
           	System.setProperty("icmrm.cert.O", org);
           	System.setProperty("icmrm.cert.OU", orgUnit);
           	System.setProperty("icmrm.cert.L", locality);
           	System.setProperty("icmrm.cert.ST", state);
           	System.setProperty("icmrm.cert.C", country);
           	System.setProperty("icmrm.cert.logfile", silentLog);            
        
            String orgDebugMode = "";
            // With LogService debugging on, the debug system property is set to true for the
            // duration of the SSL update, after remembering its previous value.
            if (LogService.getDebug()) {
                orgDebugMode = System.getProperty("debug", "");
                this.rmutil.print(this.log, "ConfigureRM.configureSSL(): orgDebugMode= " + orgDebugMode, "dbgmsg");   
                System.setProperty("debug", "true");
            }
                     
            this.rmutil.print(this.log, "ConfigureRM.configureSSL(): " 
                                        + "\n\t httpConf =" + httpConf
                                        + "\n\t commonName = " + commonName
                                        + "\n\t org = " +  org 
                                        + "\n\t orgUnit = " + orgUnit
                                        + "\n\t locality = " + locality
                                        + "\n\t state = " + state
                                        + "\n\t country = " + country 
                                        + "\n\t silentLog= " + silentLog, "dbgmsg");   
            

            // RMUpdateSSL reads the certificate fields from the system properties set above; only
            // the httpd configuration path is passed directly.
            RMUpdateSSL updateSSL = new RMUpdateSSL(httpConf);       
            rc=updateSSL.process();
            this.rmutil.print(this.log, "ConfigureRM.configureSSL() rc= "+ rc, "dbgmsg");  
            
            if (rc == 0) {
                this.rmutil.print(this.log, "ConfigureRM.configureSSL() SUCCESS", "logmsg");  
            }
            
            // these return codes are treated as success
            if ((rc == 1005)
                        || (rc == 1006)                     
                        || (rc == 1007)
                        || (rc == 1009)) {
                rc = 0;
            }
            
            // setback debug mode        
            if (LogService.getDebug() && !orgDebugMode.equals("")) {
                // A previous non-empty debug value is restored; otherwise the property is removed
                // so it does not stay true after the update.
                System.setProperty("debug", orgDebugMode);
                this.rmutil.print(this.log, "ConfigureRM.configureSSL(): setting back debug to: "+ orgDebugMode, "dbgmsg");  
            } else if (LogService.getDebug()) {
                System.clearProperty("debug");
            }
        }catch(MissingRMParamException e){
           // A missing parameter is reported as 3 and an invalid one as 2; executeInstall turns
           // any non-zero value into 144.
           rc = 3;
           this.rmutil.print(this.log, "ConfigureRM.configureSSL() FAIL: " + e.getMessage(), "errmsg");
        }catch(InvalidRMParamException e){
            rc =  2;
            this.rmutil.print(this.log, "ConfigureRM.configureSSL() FAIL: " + e.getMessage(), "errmsg");
        }catch(Exception ex){
            this.rmutil.print(this.log, "ConfigureRM.configureSSL() FAIL: " + ex.getMessage(), "errmsg");
        }
        return rc;
    }

    /**
     * Set fully qualified silent log name
     * @param path  path of silent log
     */
    public void setSilentLog(String path){
        // Must be called before configureSSL, which publishes this path as a system property.
        silentLog = path;
    }
        
    /**
     * User prompts: WAS home directory.
     * @throws Exception
     */
    public void queryWASHome() throws Exception {
        // Suggests a default WAS home for the operating system, and an unsupported system exits
        // with status 0. An empty reply takes the suggestion; the prompt repeats with
        // displayUnExistParam until the answer is an existing directory.
        boolean done = false;
        String recoWASHome = "";

        if (osName.startsWith("Windows")) {
            recoWASHome = new String("C:\\WebSphere\\AppServer");
        } else if (osName.equals("AIX")) {
            recoWASHome = new String("/usr/WebSphere/AppServer");
        } else if ((osName.equals("SunOS") || (osName.equals("Linux")))) {
            recoWASHome = new String("/opt/WebSphere/AppServer");
        } else if (osName.equals("OS/400")) {
            recoWASHome = "/qibm/proddata/WebSphere/AppServer/V6/Base";
        } else {
            intlMsg.print("displayUnsupported", " ");
            System.exit(0);
        }
        while (done == false) {
            Object msg[] = new Object[1];
            msg[0] = recoWASHome;
            System.out.println(intlMsg.getMessage("queryWASHOME", msg));
            param_WASHome = br.readLine();

            if (param_WASHome.equals("")) {
                param_WASHome = recoWASHome;
                System.out.println(param_WASHome);
            }

            // dirFunc decides acceptance, so a path to a file rather than a directory is asked for
            // again.
            done = rmutil.dirFunc(param_WASHome);
            if (!done) {
                msg[0] = param_WASHome;
                System.out.println(intlMsg.getMessage("displayUnExistParam", msg));
            }
        }
    }

    /**
     * User prompts: Where to place the installrm.log and new icmrm.ear.
     * @throws Exception
     */
    public void queryEarWarOutDir() throws Exception {
        // Asks for the output directory, suggesting C:\temp on Windows and /tmp elsewhere, then
        // opens installrm.log there. An empty reply takes the suggestion.
        boolean done = false;
        
        String recoEarWarOutDir = "";

        if (osName.startsWith("Windows")) {
            recoEarWarOutDir = new String("C:\\temp");
        } else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux") || osName.equals("OS/400")){
            recoEarWarOutDir = new String("/tmp");
        } else {
            intlMsg.print("displayUnsupported", " ");
            System.exit(0);
        }
        while (done == false) {
            Object msg[] = new Object[1];
            msg[0] = recoEarWarOutDir;

            System.out.println(intlMsg.getMessage("queryWarEarOutDir", msg));

            param_EarWarOutDir = br.readLine();

            if (param_EarWarOutDir.equals("")) {
                param_EarWarOutDir = recoEarWarOutDir;
                System.out.println(param_EarWarOutDir);
            }

            // An answer equal to the input directory, ignoring case, leaves done false, so the
            // prompt repeats until a different existing directory is given.
            if (!param_EarWarOutDir.equalsIgnoreCase(param_EarWarDir)) { // only check if it is not same as install dir
                done = rmutil.dirFunc(param_EarWarOutDir);
            }
        }

        // init interactive Install log
        String interactiveLogFile = param_EarWarOutDir + FS + INTERACTIVE_LOG;
        // The install log is opened here, so the later prompts that pass the log field already
        // write to this file.
        initLogFileNSetDebug(interactiveLogFile);

    }    

    /**
     * User prompts: The path of the icmrm.jacl file.
     * @throws Exception
     */
    public void queryJACLFile() throws Exception {
        // Asks for the JACL file path with an operating-system default, repeating without any
        // message until the path names an existing file. An empty reply takes the default.
        boolean done = false;
        System.out.println();
        String recoJACLFilePath = "";

        if (osName.startsWith("Windows")) {
            // The Spanish locale uses the alternative Windows default; every other language gets
            // the other path.
            if ((currentLanguage.equals("es")))
            { recoJACLFilePath = new String("C:\\ARCHIV~1\\IBM\\db2cmv8\\config\\icmrm.jacl");
            } else {
                recoJACLFilePath = new String("C:\\PROGRA~1\\IBM\\db2cmv8\\config\\icmrm.jacl");
            }
        } else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux")) {
            recoJACLFilePath = new String("/opt/IBM/db2cmv8/config/icmrm.jacl");
        } else if (osName.equals("OS/400")) {
            recoJACLFilePath = new String("/QIBM/ProdData/db2cmv8/config/icmrm.jacl");
        } else {
            intlMsg.print("displayUnsupported", " ");
            System.exit(0);
        }

        while (done == false) {
            Object msg1[] = new Object[1];
            msg1[0] = recoJACLFilePath;
            System.out.println(intlMsg.getMessage("queryJACLpath", msg1));

            param_JACLFilePath = br.readLine();
            if (param_JACLFilePath.equals("")) {
                param_JACLFilePath = recoJACLFilePath;
                System.out.println(param_JACLFilePath);
            }

            done = rmutil.fileFunc(param_JACLFilePath);
        }
    }

    
    /**
     * User prompts: The location of icmrm.ear folder.
     * @throws Exception
     */
    public void queryEarWarDir() throws Exception {
        // Asks for the directory holding the application archives, with an operating-system
        // default, and repeats until both icmrm.war and icmrm.ear exist inside it.
        boolean done = false;
        String recoEarWarDir = "";

        if (osName.startsWith("Windows")) {
            if ((currentLanguage.equals("es")))
            { recoEarWarDir = new String("C:\\ARCHIV~1\\IBM\\db2cmv8\\config");
            } else {
                recoEarWarDir = new String("C:\\PROGRA~1\\IBM\\db2cmv8\\config");
            }
        } else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux")) {
            recoEarWarDir = new String("/opt/IBM/db2cmv8/config");
        } else if (osName.equals("OS/400")) {
            recoEarWarDir = new String("/QIBM/ProdData/db2cmv8/config");
        } else {
            intlMsg.print("displayUnsupported", " ");
            System.exit(0);
        }
                
        while (done == false) {
            Object msg1[] = new Object[1];
            msg1[0] = recoEarWarDir;
            System.out.println(intlMsg.getMessage("queryRMWarEarLoc", msg1));

            param_EarWarDir = br.readLine();
            if (param_EarWarDir.equals("")) { 
                param_EarWarDir = recoEarWarDir;
                System.out.println(param_EarWarDir);
            }
        	
            // check if icmrm.ear and icmrm.war are there
            String warabspath = param_EarWarDir + File.separator + "icmrm.war";
            String earabspath = param_EarWarDir + File.separator + "icmrm.ear";
            // Both files must be present; having only one of them keeps the prompt going without a
            // message.
            if (rmutil.fileFunc(warabspath) && rmutil.fileFunc(earabspath)) {
                done = true;
            }
        }
    }

    /**
     * User prompts: The DB2 instance or Oracle SID Name
     * @throws Exception
     */
    public void queryRMDBName(boolean install) throws Exception {
        // Get db name for Resource Manager database,
        //Check for other CM8.x Databases before asking for confirmation.
        System.out.println();
        // Asks for the database name, defaulting to RMDB. For an install on systems other than
        // OS/400 it checks whether another application already uses that database for the current
        // type, so queryRMDBType must run first. When it does, the user chooses between reusing it
        // without configuring services and exiting.
        boolean done = false;
        while (done == false) { // ask for the db name
            intlMsg.print("queryRMInstanceName", " "); // This is adding a space after the promt to Accept user input
            param_RMDBName = br.readLine();
            if (param_RMDBName.equals("")) {
                param_RMDBName = new String("RMDB");
                System.out.println(param_RMDBName);
            }
                		            
            if (install) {
                // Check which databases have cm8 Tables.
                ValidateRMServicesPort v = new ValidateRMServicesPort(log, rmutil);
                // OS/400 skips the check; an unused database keeps services configuration on.
                if (osName.equals("OS/400") || !v.isRMDBusedByAnotherRMApp(param_RMDBName, param_RMDBType)) {
                    done = true;
                    needConfigSvs = true;
                } else {
                    // db is being used as the RM database by another RM application
                    Object rmdb[] = new Object[1];
                    rmdb[0] = param_RMDBName;
            		
                    System.out.println(intlMsg.getMessage("dbUsedByOtherRMApp", rmdb));

                    boolean confirmDone = false;
                    //loop until we have done the configuration or exit.
                    while (confirmDone == false) {
                        intlMsg.print("proceedToDropCM8Tables", " ");
                        String confirmResponse = br.readLine();
                        
                        // Reusing the database turns needConfigSvs off, so the port prompt, the
                        // port summary line and the services step are all skipped.
                        if (confirmResponse.equals("1")) {
                            needConfigSvs = false ;
                            confirmDone = true;
                            done = true ; 
                        } else if (confirmResponse.equals("2") || confirmResponse.equals("")) {
                            System.exit(0);
                        } else {
                            // Any other reply is echoed back as invalid and the reuse question is
                            // asked again.
                            rmdb[0] = confirmResponse;
                            System.out.println(intlMsg.getMessage("INVALID_INPUT_PARM", rmdb));
                            System.out.println();
                        }
                    } // while (confirmDone == false)
                } // if not used
            } else {
                done = true;
            }
        } // while (done == false) // ask for the db name
    }

    /**
     * User prompts: The RM database user ID and password.
     * @throws Exception
     */
    public void queryRMDBIdPwd() throws Exception {
        // Asks once for the database user and password, without validation. An empty user becomes
        // RMADMIN and an empty password is replaced by a fixed default.
        System.out.println();
        intlMsg.print("queryRMAccessID", " ");
        param_RMDBUserName = br.readLine();
        if (param_RMDBUserName.equals("")) {
            param_RMDBUserName = new String("RMADMIN");
            System.out.println(param_RMDBUserName);
        }

        System.out.println();
        intlMsg.print("queryRMAccessPwd", " ");
        param_RMDBPassword = br.readLine();
        if (param_RMDBPassword.equals("")) {
            param_RMDBPassword = new String("password");
        }
    }

    /**
     * User prompts: WAS admin user ID and password.
     * @throws Exception
     */
    public void queryWASIdPwd() throws Exception {
        // Asks once for the WAS admin user and password with no default and no validation; an
        // empty reply is accepted and the user name is echoed back.
        Object user[] = new Object[1];
        user[0] = "";
        System.out.println(intlMsg.getMessage("queryWASADMuser", user));
        param_WASAdminUsername = br.readLine();
        System.out.println(param_WASAdminUsername);

        Object passwd[] = new Object[1];
        passwd[0] = "";
        System.out.println(intlMsg.getMessage("queryWASADMpasswd", passwd));
        param_WASAdminPassword = br.readLine();
    }

    /**
     * User prompts: WAS node name.
     * @throws Exception
     */
    public void queryNodeName() throws Exception {
        // Suggests a node name and takes the reply, or the suggestion when the reply is empty.
        // done is set true after one pass, so the directory check under installedApps does not
        // cause another prompt.
        Object nodeName[] = new Object[1];
        boolean done = false;
        while (done == false) {
            // suggested node name
            if (osName.equals("OS/400")) {
                nodeName[0] = "DefaultNode";
            } else if (isWAS6) {
                // For a version 6 server the suggestion is the short host name plus Node01, for
                // example alpha becomes alphaNode01; otherwise it is the host name alone, and on
                // OS/400 DefaultNode.
                nodeName[0] = localHost + "Node01";
            } else {
                nodeName[0] = localHost;
            }
            System.out.println(intlMsg.getMessage("queryWASnodename", nodeName));
            param_WASnodename = br.readLine();
            if (param_WASnodename.equals("")) {
                if (osName.equals("OS/400")) {
                    param_WASnodename = "DefaultNode";
                } else {
                    param_WASnodename = (String)nodeName[0];
                }
                System.out.println(param_WASnodename);
            }

            String nodePath = param_WASHome + FS + "installedApps" + FS + param_WASnodename;
            if (!rmutil.dirFunc(nodePath)) {
                nodeName[0] = param_WASnodename;
            }
            done = true;
        }
    }

    /**
     * User prompts: RM application server name for an install.
     * @throws Exception
     */
    public void queryInstallAppSvr() throws Exception {
        // Asks for the new application server name: server1 is refused, an empty reply becomes
        // icmrm, and the server's existence is then checked with the admin credentials. An
        // existing server is reported with displayExistAppSvr and then accepted anyway.
        Object msg[] = new Object[1];
        boolean done = false;
        while (done == false) {
            intlMsg.print("queryAppSvrName", " ");
            param_RMAppSvrName = br.readLine();
            // For server1 the invalid message is shown and done stays false, so the prompt
            // repeats.
            if (param_RMAppSvrName.equalsIgnoreCase("server1")) {
                msg[0] = param_RMAppSvrName;
                System.out.println(intlMsg.getMessage("INVALID_INPUT_PARM", msg));
            }
            if (param_RMAppSvrName.equals("")) {
                param_RMAppSvrName = new String("icmrm");
                System.out.println(param_RMAppSvrName);
            }
            if (!param_RMAppSvrName.equalsIgnoreCase("server1")) {
                intlMsg.println("displayValidate");
                done = !rmutil.isServerExist(log, param_WASHome, param_RMAppSvrName, param_WASAdminUsername, param_WASAdminPassword);
                if (!done) {
                    // an existing server is reported and then accepted
                    msg[0] = param_RMAppSvrName;
                    System.out.println(intlMsg.getMessage("displayExistAppSvr", msg));
                    done = true;
                }
            }
        }
    }

    /**
     * User prompts: Enterprise application name and context root for an install.
     * @throws Exception
     */
    public void queryInstallEntAppNContext() throws Exception {
        // Asks for the enterprise application name, defaulting to icmrm, and repeats while an
        // application with that name already exists. It then asks for the context root, defaulting
        // to a slash followed by the name, for example /icmrm.
        Object msg[] = new Object[1];
        boolean done = false;
        System.out.println();
        while (done == false) {
            intlMsg.print("queryEntAppName", " ");
            param_RMEntAppName = br.readLine();
            if (param_RMEntAppName.equals("")) {
                param_RMEntAppName = new String("icmrm");
                System.out.println(param_RMEntAppName);
            }
            intlMsg.println("displayValidate");
            // The properties are refreshed first so the existence check sees the current node
            // name, credentials and other answers.
            addToProp(dbProps);
            done = !rmutil.isEntAppExist(null, dbProps, param_WASHome, param_WASnodename, param_RMEntAppName, param_WASAdminUsername, param_WASAdminPassword);
            if (!done) {
                msg[0] = param_RMEntAppName;
                System.out.println(intlMsg.getMessage("displayExistEntApp", msg));
            }
        }

        msg[0] = param_RMEntAppName;
        System.out.println();
        System.out.println(intlMsg.getMessage("queryContextRoot", msg));
        param_RMContextRoot = br.readLine();
        if (param_RMContextRoot.equals("")) {
            param_RMContextRoot = new String("/" + param_RMEntAppName);
            System.out.println(param_RMContextRoot);
        }
    }

    /**
     * User prompts: RM application server name for an uninstall.
     * @throws Exception
     */
    public void queryUninstallAppSvr() throws Exception {
        // Asks for the application server to remove, refusing server1 and empty replies, and
        // repeats until a server with that name exists.
        Object msg[] = new Object[1];
        boolean done = false;
        System.out.println();
        while (done == false) {
            intlMsg.print("displayRemoveAppSvr", "");
            param_RMAppSvrName = br.readLine();
            msg[0] = param_RMAppSvrName;
            if (param_RMAppSvrName.equalsIgnoreCase("server1")) {
                System.out.println(intlMsg.getMessage("INVALID_INPUT_PARM", msg));
                continue;
            }
            if (param_RMAppSvrName.equals("")) {
                System.out.println(intlMsg.getMessage("INVALID_INPUT_PARM", msg));
                continue;
            }
            intlMsg.println("displayValidate");
            // The server must already exist for an uninstall; null is passed as the logger because
            // no log is open yet on this path.
            done = rmutil.isServerExist(null, param_WASHome, param_RMAppSvrName, param_WASAdminUsername, param_WASAdminPassword);
            if (!done) {
                System.out.println(intlMsg.getMessage("displayUnExistAppSvr", msg));
            }
        }
    }

    /**
     * User prompts: Enterprise application name for an uninstall.
     * @throws Exception
     */
    public void queryUninstallEntApp() throws Exception {
        // Asks for the enterprise application to remove; an empty reply asks again without a
        // message, and other replies repeat until the application is found.
        Object msg[] = new Object[1];
        boolean done = false;
        while (done == false) {
            intlMsg.print("displayRemoveEntApp", "");
            param_RMEntAppName = br.readLine();
            if (!param_RMEntAppName.equals("")) {
                intlMsg.println("displayValidate");
                // The properties are refreshed before the check so it sees the latest answers; the
                // logger argument is null since the uninstall log opens later.
                addToProp(dbProps);
                done = rmutil.isEntAppExist(null, dbProps, param_WASHome, param_WASnodename, param_RMEntAppName, param_WASAdminUsername, param_WASAdminPassword);
                if (!done) {
                    msg[0] = param_RMEntAppName;
                    System.out.println(intlMsg.getMessage("displayUnExistEntApp", msg));
                }
            }
        }
    }

    /**
     * User prompts: What db type - DB2 or Oracle
     * @throws Exception
     */
    public void queryRMDBType() throws Exception {
	
        // Get db type (1 is DB2, 2 is Oracle)
        boolean done = false;
        // Repeats until the reply selects a type: empty or 1 (surrounding spaces allowed) gives
        // DB2, exactly 2 gives ORACLE, and anything else asks again.
        while (done == false) {
            intlMsg.print("queryRMDBtype", " ");
            param_RMDBType = br.readLine();
            if (param_RMDBType.equals("") || param_RMDBType.trim().equals("1")) {
                param_RMDBType = new String("DB2");
                System.out.println(param_RMDBType);
                done = true;
            } else if (param_RMDBType.equals("2")) {
                param_RMDBType = new String("ORACLE");
                System.out.println(param_RMDBType);
                done = true;
            }
        }	
    }

    /**
     * User prompts: Information related to the Oracle database
     * @throws Exception
     */
    public void queryOracleInfo() throws Exception {
	
        // Get Oracle data server name
        queryOraRMDBHostName();

        // Get Oracle domain
        boolean done = false;
        // The domain must be non-empty; it is echoed once accepted.
        while (done == false) {
            intlMsg.print("displayOraRMDBDomain", " ");             
            param_RMDBDomain = br.readLine();
            if (!param_RMDBDomain.equals("")) {
                done = true;
                System.out.println(param_RMDBDomain);
            }
        }
        done = false;
        // Get Oracle Listener Port
        while (done == false)
        {
            intlMsg.print("queryOracleListnerPort", " ");
                param_RMDBListenPort = br.readLine();
                if (!param_RMDBListenPort.equals("")) {
                    try {
                        // The listener port must parse as an integer, for example 1521; any other
                        // non-empty reply asks again silently.
                        Integer.parseInt(param_RMDBListenPort);
                        System.out.println(param_RMDBListenPort);
                        done = true;
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
        } //end while

        // Get Oracle home directory
        done = false;
        while (done == false) {
            intlMsg.print("queryOracleHome", " ");  
                param_OracleHomeDir = br.readLine();
                if (!param_OracleHomeDir.equals("")) {
                    // The home directory must exist, since the JDBC suggestion below is built from
                    // it.
                    done = rmutil.dirFunc(param_OracleHomeDir);
                }
        } //end while

        // Get Oracle jdbc folder
        done = false;

        //Create sample jdbc name to display
        String recoOraJDBCpath = "";
        if (osName.startsWith("Windows")) {
            // The suggestion is the home directory plus jdbc/lib/ojdbc14.jar with the platform's
            // separator, for example /u01/ora becomes /u01/ora/jdbc/lib/ojdbc14.jar.
            recoOraJDBCpath = new String(param_OracleHomeDir + "\\jdbc\\lib\\ojdbc14.jar");
        } else {
            recoOraJDBCpath = new String(param_OracleHomeDir + "/jdbc/lib/ojdbc14.jar");
        }

        while (done == false) {
            Object orajdbc[] = new Object[1];
            orajdbc[0] = recoOraJDBCpath;
            System.out.println(intlMsg.getMessage("queryOracleJDBCpath",orajdbc));
            param_OraJDBCFilePath = br.readLine();
            // Only an existing file ends the loop; an empty reply is not replaced by the
            // suggestion and is simply echoed before asking again.
            if (!param_OraJDBCFilePath.equals("")) {
                done = rmutil.fileFunc(param_OraJDBCFilePath);
            }
            System.out.println(param_OraJDBCFilePath);
        }		
    }
    
    /**
     * User prompts: Information related to the DB2 Database.
     * @throws Exception
     */
    public void queryDB2Info() throws Exception {
        /*Get db2 jdbc folder*/
        boolean done = false;

        //Create sample jdbc name to display
        String recoDB2JDBCpath = "";

        // Picks the suggested JDBC file for the operating system; an unsupported system exits with
        // status 0.
        if (osName.startsWith("Windows")) {
            recoDB2JDBCpath = new String("C:\\sqllib\\java\\db2java.zip");
        } else if (osName.equals("AIX")) {
            recoDB2JDBCpath = new String("/usr/opt/db2_08_01/java/db2java.zip");
        } else if (osName.equals("SunOS")) {
            recoDB2JDBCpath = new String("/opt/IBM/db2/V8.1/java/db2java.zip");
        } else if (osName.equals("Linux")) {
            recoDB2JDBCpath = new String("/opt/IBM/db2/V8.1/java/db2java.zip");
        } else if (osName.equals("OS/400")) {
            recoDB2JDBCpath = new String("/QIBM/ProdData/OS400/Java400/ext/db2_classes.jar");
        } else {
            intlMsg.print("displayUnsupported", " ");
            System.exit(0);
        }
        
        System.out.println();
        // The suggestion is only displayed; the loop repeats until a non-empty reply names an
        // existing file.
        while (done == false)
        {  Object db2jdbc[] = new Object[1];
            db2jdbc[0] = recoDB2JDBCpath;
            System.out.println(intlMsg.getMessage("queryDB2JDBCpath",db2jdbc));
            param_DB2JDBCFilePath = br.readLine();
            if (!param_DB2JDBCFilePath.equals(""))
            {  done = rmutil.fileFunc(param_DB2JDBCFilePath);
            }
        }

        /*Get host name for Resource Manager database*/
        System.out.println();
        done = false;
        // The host name only has to be non-empty; no lookup is done.
        while (done == false)
        { intlMsg.print("NqueryRMHostName", " ");
                param_RMHostName = br.readLine();
                if (!param_RMHostName.equals(""))
                {  done = true;
                }
        } //end while
    }
    
    /**
     * User prompts: Where to place the log files.
     * @throws Exception
     */
    public void queryLogDir() throws Exception {
        
        // Asks for the uninstall log directory, suggesting C:\temp on Windows and /tmp elsewhere,
        // and repeats until it exists. The answer is stored in param_EarWarOutDir, and the log is
        // opened there.
        boolean done = false;

        String recoLogDir = "";
        // Get log directory
        if (osName.startsWith("Windows")) {
            recoLogDir = new String("C:\\temp");
        } else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux") || osName.equals("OS/400")){
            recoLogDir = new String("/tmp");
        } else {
            intlMsg.print("displayUnsupported", " ");
            System.exit(0);
        }

        while (done == false) {
            Object msg1[] = new Object[1];
            msg1[0] = recoLogDir;
            System.out.println(intlMsg.getMessage("queryLogDir",msg1));
            param_EarWarOutDir = br.readLine();
            if (param_EarWarOutDir.equals("")) {
                param_EarWarOutDir = recoLogDir;
                System.out.println(recoLogDir);
            }
            done = rmutil.dirFunc(param_EarWarOutDir);
        }

        // init interactive log
        String interactiveLogFile = param_EarWarOutDir + FS+ INTERACTIVE_LOG;
        // Opens the uninstall log; startConfig opens it again on the same path after confirmation.
        initLogFileNSetDebug(interactiveLogFile);
    }

    /**
     * Set the flags that decide which configuration steps are done
     * config:
     *   configure setprocenv
     *   configure services 
     *   configure SSL 
     *   update serviceability info
     *   (the enterprise application is not deployed)
     * install:
     *   deploy enterprise application and configure setprocenv
     * @param theTask String
     */
    public void setTask(String theTask) {
        
        // install turns off SSL, services, serviceability and setprocenv flags, leaving the
        // deploy; config turns off only the deploy. Any other value leaves every step on.
        this.rmutil.print(this.log, "ConfigureRM.setTask(): Task= " + theTask, "dbgmsg");    
        if (theTask.equalsIgnoreCase("install")) {
            needConfigSSL = false;
	        needConfigSvs = false;
            needUpdateServiceabilityInfo = false;
            needUpdateSetproenv = false;
        } else if (theTask.equalsIgnoreCase("config")) {
	        // With deploy off, executeInstall goes straight from SSL to the admin server start and
	        // the remaining steps.
	        needDeployRM = false;
	   }
       rmutil.print(log, "ConfigureRM.setTask() :" +
                                "\n\t needConfigSSL= " + needConfigSSL +
                                "\n\t needDeployRM= " + needDeployRM +
                                "\n\t needConfigSvs= " + needConfigSvs +
                                "\n\t needUpdateServiceabilityInfo= " + needUpdateServiceabilityInfo + 
                                "\n\t needUpdateSetproenv= " + needUpdateSetproenv, "dbgmsg");
    }

    /**
     * Given key, call StatusLogger.addMessage(key, parm) to output message
     * resourceBundle
     * @param msg key in resource bundle
     * @param parameter1 parameter1 to message
     * @param parameter2 parameter2 to message
     */
    public void logStatus(String msg, String parameter1, String parameter2) {
        // Same as the two-argument logStatus but with two message parameters; the status logger is
        // optional and the text is always written to the log as well.
        if (statusLogger != null) {
            try {
                statusLogger.addMessage(msg, parameter1, parameter2);
            } catch (Exception e) {
                rmutil.print(log, "Cannot log info: " + msg + " to StatusLogger!", "errmsg");    
            }
        }
        this.rmutil.print(this.log, msg + "..." + parameter1 + "..." + parameter2, "");
    }
}
