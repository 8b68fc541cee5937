/*
 * Configures or removes an embedded resource manager from settings held in a Properties object,
 * and reports the result as an int: 0 for success and 1 for failure. handleBootjcr2 parses
 * command-line flags, loads the parameter file and sets a mode flag, then calls handleEmbedded,
 * which picks configure, configureSource or uninstall from ACTION. The two configure paths first
 * copy the properties into the instance fields with getNoSuffixParameter and then check those
 * fields with validateInstallInput, so the fields are shared state that must be filled in that
 * order. configure edits properties inside icmrm.war and embeddedContainer.jar and then runs an
 * unjar script; configureSource writes the same two properties files straight into a relative
 * icmrm directory tree. Failures are logged through rmutil.print and turned into return codes
 * instead of being thrown to the caller.
 */
import com.ibm.cm.baseserv.LogService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

public class ConfigEmbeddedRM 
{
	/**
	 * The source of every setting. It stays null after the no-argument constructor until
	 * handleBootjcr2 loads the parameter file.
	 */
	private Properties rmProp = null; 
	private RMCommonUtils rmutil = null;
	/**
	 * Prefix for every log message, and also handed to rmutil.
	 */
	private final String CID = "ConfigEmbeddedRM";
	private LogService log = null;
	
	/**
	 * These defaults only hold until getNoSuffixParameter runs; it overwrites each one, with ""
	 * when the key is missing, except rmwkmgr, which falls back to "wm/default".
	 */
	private String rmContextRoot = "/icmrm";
	private String rmDBName = "RMDB";
	private String rmDBtype = "DB2";
	private String rmDBUserName = "rmadmin";
	private String rmDBPassword = "password";
	private String rmHostName = "";
    private String rmDBDomain = "";
    private String rmDBListenPort = "1521";
	private String ibmcmroot = "";
	private String rmwkmgr = "wm/default";

	/**
	 * Only handleBootjcr2 sets these flags, through an else-if chain, so at most one is true; with
	 * all three false, handleEmbedded takes the configure path.
	 */
	private boolean isJCRPACKAGE = false;
	private boolean isWSADENV = false;
	private boolean isAIX = false;
	
	/**
	 * Values passed to setLSInfo; getNoSuffixParameter replaces them from the ICM_LS_* keys.
	 */
	private String lsDBName = "JSRLSDB";
	private String lsHostname = "myhost";
	private String lsHostdomain = "corp.example";
	private String lsListenPort = "1433";
	private String lsDBtype = "DB2";
	private String lsDBPath = "\"c:\\ibm\\portalserver\\cloudscape\"";
	private String rmDBPath = "\"c:\\ibm\\portalserver\\cloudscape\"";


	/**
	 * Used when the properties are already built, as in the two-argument path of main.
	 */
	public ConfigEmbeddedRM(Properties p,LogService logger)
	{
		rmProp = p;
		rmutil = new RMCommonUtils();
		rmutil.setCID(CID);		
		log = logger;
	}

	/**
	 * Leaves rmProp and log null; handleBootjcr2 fills them before it calls handleEmbedded.
	 */
	public ConfigEmbeddedRM()
	{
		rmutil = new RMCommonUtils();
		rmutil.setCID(CID);
	}

	/**
	 * Returns 1 unless the chosen action returns 0; an exception from that action is logged here
	 * and keeps rc at 1.
	 */
	public int handleEmbedded()
	{
		int rc = 1;
		try
		{
			String action = rmutil.getPropValue(rmProp, "ACTION");
			// The comparison ignores case, and REINSTALL takes the same path as INSTALL.
			if (action.equalsIgnoreCase("INSTALL") || action.equalsIgnoreCase("REINSTALL"))
			{	
					// WSADENV and AIX write into a source tree; any other mode, including
					// JCRPACKAGE or an unknown one, edits the packaged war and jar.
					if (isAIX == true || isWSADENV == true)
						rc = configureSource();
 					else 
						rc = configure();
			}
			else if (action.equalsIgnoreCase("UNINSTALL"))
			{
				rc = uninstall();
			}
			else
			{
 				rmutil.print(log,CID+".handleEmbedded() Unsupported ACTION:"+action,"errmsg");
			}
		}
		catch (Exception e)
		{
 			rmutil.print(log,CID+".handleEmbedded() Exception: "+e.getMessage(),"errmsg");
		}
		rmutil.print(log,CID+".handleEmbedded() rc= "+rc,"dbgmsg");
		return rc;
	}

	public int configure()
	{
		int rc = 1;
		String warDir = "";
		String embeddedContainerPath = "";

		// Loads the fields before validation, because validateInstallInput only inspects the
		// fields.
		rc = getNoSuffixParameter(rmProp,"01");
		if (rc != 0) return rc;

		rc = validateInstallInput();
		if (rc != 0) return rc;

		if (isJCRPACKAGE == true)
		{
			getOSName();
			String configDir = System.getProperty("user.dir");
			rmutil.print(log,CID+".configure() configDir= "+configDir,"dbgmsg");
			// Places the rm directory beside the config directory, e.g. user.dir "/opt/cm/config"
			// gives index 8 and warDir "/opt/cm/rm". A working directory without "config" gives
			// -1, and substring then throws, which handleEmbedded catches as rc 1.
			int i = configDir.lastIndexOf("config");
			warDir = configDir.substring(0,i) + "rm";
			// A relative path, so it resolves against the working directory.
			embeddedContainerPath = ".." + File.separator + "lib" + File.separator + "embeddedContainer.jar";
		}
		else
		{
			warDir = ibmcmroot + File.separator + "rm";
			embeddedContainerPath = ibmcmroot + File.separator + "lib" + File.separator + "embeddedContainer.jar";
		}

		// Each step runs only if the one before returned 0: the war properties, then the context
		// root in the jar, and last the unjar script.
		rc = configureICMRMproperties(warDir);
		if (rc != 0) return rc;
		rc = configureContextRootProperties(embeddedContainerPath,warDir);
		if (rc != 0) return rc;
		
		rc = unjarWarFile(warDir);

		rmutil.print(log,CID+".configure() rc= "+rc,"dbgmsg");
		return rc;
	}

	/**
	 * Reads IBMCMROOT directly rather than through getNoSuffixParameter, and always removes
	 * <IBMCMROOT>/rm, even in JCRPACKAGE mode, where configure worked out warDir from the working
	 * directory. rc becomes 0 only when deleteDir reports true.
	 */
	public int uninstall()
	{
		int rc = 1;
		
		ibmcmroot = rmProp.getProperty("IBMCMROOT");

		String warDir = ibmcmroot + File.separator + "rm";
		rmutil.print(log,CID+".uninstall() warDir= "+warDir,"dbgmsg");

		try
		{
			File rmDir = new File(warDir);
			if (rmutil.deleteDir(rmDir))
			{
				rc = 0;
			}
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".uninstall() Exception: "+e.getMessage(),"errmsg");
		}
		rmutil.print(log,CID+".uninstall() rc= "+rc,"dbgmsg");
		return rc;
	}

	/**
	 * Appends the suffix to most keys, so "01" reads ICM_RM_DBNAME_01. The RDBMS types, IBMCMROOT
	 * and ICM_RM_WKMANAGER have no suffix. A missing key becomes "", which validateInstallInput
	 * then rejects.
	 */
	public int getNoSuffixParameter(Properties pr,String surfix)
	{
 		rmutil.print(log,"getNoSuffixParameter","trac");
		int rc = 1;
		try
		{
			rmutil.print(log,CID+".getNoSuffixParameter() surfix="+surfix,"dbgmsg");

			rmContextRoot = pr.getProperty("ICM_RM_WAS_CONTEXTROOT_"+surfix,"").trim();

			rmDBName = pr.getProperty("ICM_RM_DBNAME_"+surfix,"").trim();
			rmDBPath = pr.getProperty("ICM_RM_DBPATH_"+surfix,"").trim();
			rmDBUserName = pr.getProperty("ICM_RM_ADMINID_"+surfix,"").trim();
			rmDBPassword = pr.getProperty("ICM_RM_PASSWD_"+surfix,"").trim();
			rmDBtype = pr.getProperty("ICM_RM_RDBMS_TYPE","").trim();
		    rmutil.print(log,"ConfigEmbeddedRM.getNoSuffixParameter(): going to handle the pw","dbgmsg");
			// The raw value read above goes to rmutil.decodePw together with the key base
			// ICM_RM_PASSWD, and the result replaces it.
			rmDBPassword = rmutil.decodePw(pr, "ICM_RM_PASSWD", rmDBPassword, log);
			rmHostName = pr.getProperty("ICM_RM_DBSVRHOST_"+surfix,"").trim();
			rmDBDomain = pr.getProperty("ICM_RM_DBDOMAIN_"+surfix,"").trim();
			// Tries the Oracle-specific port first and falls back to ICM_RM_DBPORT_<suffix> when
			// that value is blank or VALUE_NOT_SET.
			rmDBListenPort = pr.getProperty("ICM_RM_ORACLE_PORT_"+surfix,"").trim();
			if (rmDBListenPort.equals("") || rmDBListenPort.equalsIgnoreCase("VALUE_NOT_SET"))
				rmDBListenPort = pr.getProperty("ICM_RM_DBPORT_"+surfix,"").trim();
			
			// Has no default, so a missing key leaves ibmcmroot null rather than "".
			ibmcmroot = pr.getProperty("IBMCMROOT");
			rmwkmgr = pr.getProperty("ICM_RM_WKMANAGER","wm/default").trim();
			//can only define sqlserver port once, so ignore the no surfix number
			if (rmDBtype.equalsIgnoreCase("SVR") || rmDBtype.equalsIgnoreCase("SQLSERVER"))
			{
				// For SQL Server, this replaces whatever port was chosen above, even a valid
				// suffixed one, using the same blank or VALUE_NOT_SET fallback to ICM_RM_DBPORT.
				rmDBListenPort = pr.getProperty("ICM_RM_DB_MS_PORT","").trim();
				if (rmDBListenPort.equals("") || rmDBListenPort.equalsIgnoreCase("VALUE_NOT_SET"))
					rmDBListenPort = pr.getProperty("ICM_RM_DBPORT","").trim();	
			}

			lsDBName = pr.getProperty("ICM_LS_DBNAME_" + surfix,"").trim();
			lsHostname = pr.getProperty("ICM_LS_DBSVRHOST_" + surfix,"").trim();
			lsHostdomain = pr.getProperty("ICM_LS_DBDOMAIN_" + surfix,"").trim();
			lsListenPort = pr.getProperty("ICM_LS_DBPORT_" + surfix,"").trim();
			lsDBtype = pr.getProperty("ICM_LS_RDBMS_TYPE","").trim();
			lsDBPath = pr.getProperty("ICM_LS_DBPATH_" + surfix,"").trim();
			
			// Every value goes to the debug log except the password, which is masked.
			rmutil.print(log,CID+".getNoSuffixParameter() "+
																			"\trmDBPath= "+rmDBPath+
																			"\trmDBName= "+rmDBName+
																			"\trmDBUserName= "+rmDBUserName+
																			"\trmDBPassword= ********"+
																			"\trmDBtype= "+rmDBtype+
																			"\trmHostName= "+rmHostName+
																			"\trmDBDomain= "+rmDBDomain+
																			"\trmDBListenPort= "+rmDBListenPort+
																			"\tibmcmroot= "+ibmcmroot+
																			"\trmContextRoot= "+rmContextRoot+
																			"\tlsDBtype= "+lsDBtype+
																			"\tlsDBpath= "+lsDBPath+
																			"\tlsDBName= "+lsDBName+
																			"\tlsHostname= "+lsHostname+
																			"\tlsHostdomain= "+lsHostdomain+
																			"\tlsListenPort= "+lsListenPort,"dbgmsg");

			// Reached only when every read succeeded; an exception, such as a null pr, leaves rc
			// at 1.
			rc = 0;
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".getNoSuffixParameter() Exception: "+e.getMessage(),"errmsg");
		}
		rmutil.print(log,CID+".getNoSuffixParameter() rc= "+rc,"dbgmsg");
		rmutil.print(log,"ConfigEmbeddedRM.getNoSuffixParameter","trax");
		return rc;
	}

	/**
	 * Needs <warDir>/icmrm.war to exist, otherwise it returns 1 without building anything. The
	 * RMUpdateProperties object is set up with the JSR flag, the ls values, the RM path, the work
	 * manager and the names of the war and its ICMRM.properties entry, and init is then given the
	 * war path and the database values.
	 */
	public int configureICMRMproperties(String warDir)
	{
		int rc = 1;
		try
		{
			rmutil.print(log,"ConfigEmbeddedRM.configureICMRMproperties()","trac");
			rmutil.print(log,"ConfigEmbeddedRM.configureICMRMproperties(): warDir= "+warDir,"trac");

			String warFilePath = warDir + File.separator + "icmrm.war";
			if (!rmutil.fileFunc(warFilePath))
			{
				rmutil.print(log,CID+".configureICMRMproperties() Exception: "+warFilePath+" does NOT exist.","errmsg");
				return rc;
			}

			// Passed as empty strings because this path has no log configuration, servlet node or
			// application name.
			String logConfigProperties = "";			
			String servletNodeName = "";
			String servletAppName = "";

			RMUpdateProperties updateProperties = new RMUpdateProperties();
			updateProperties.setJSR(true);
			updateProperties.setLSInfo(lsDBName,lsDBPath,lsHostname,lsHostdomain,lsListenPort);
			updateProperties.setRMInfo(rmDBPath,rmwkmgr);
			updateProperties.setJarFile("icmrm.war");
			updateProperties.setPropFileName("ICMRM.properties");

			updateProperties.init(warFilePath,rmDBName,rmDBUserName,rmDBPassword,rmDBtype,rmHostName,rmDBDomain,rmDBListenPort,lsDBtype,
			logConfigProperties,servletNodeName,servletAppName);

			rc = 0;
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".configureICMRMproperties() Exception: "+e.getMessage(),"errmsg");
		}
		rmutil.print(log,CID+".configureICMRMproperties() rc= "+rc,"dbgmsg");
		rmutil.print(log,"ConfigEmbeddedRM.configureICMRMproperties()","trax");
		return rc;
	}

	/**
	 * Picks the script from os.name: Windows runs unjarrmwar.bat with the directory in double
	 * quotes, and the listed Unix-like names run ./unjarrmwar.sh, relative to the working
	 * directory, with single quotes. rc is whatever executeBourne returns.
	 */
	public int unjarWarFile(String warDir)
	{
		int rc = 1;
		String osName = System.getProperty("os.name");
		String cmd = "";

		rmutil.print(log,CID+".unjarWarFile() warDir= "+warDir,"dbgmsg");
		rmutil.print(log,CID+".unjarWarFile() osName= "+osName,"dbgmsg");

		if (osName.startsWith("Windows"))
		{   
			cmd = "unjarrmwar.bat \"" + warDir + "\"";
		}
		else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux") || osName.equals("HP-UX") || osName.equals("OS/400") || osName.equals("z/OS"))
		{
			cmd = "./unjarrmwar.sh '" + warDir + "'";
		}
		else
		{
			// Any other platform, for example "Mac OS X", returns 1 without running anything.
			rmutil.print(log,CID+".unjarWarFile(): Unsupported platform","errmsg");
			return rc;
		}
		rmutil.print(log,CID+".unjarWarFile() cmd= "+cmd,"dbgmsg");

		try
		{
			rc = rmutil.executeBourne(log,cmd);
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".unjarWarFile() Exception: "+e.getMessage(),"errmsg");
		}
		rmutil.print(log,CID+".unjarWarFile() rc= "+rc,"dbgmsg");

		rmutil.print(log,"ConfigEmbeddedRM.unjarWarFile()","trax");
		return rc;
	}

	/**
	 * Needs the jar to exist. It writes the context root, paired with the directory given, into
	 * the contextRoot.properties entry of that jar.
	 */
	public int configureContextRootProperties(String jarFilePath, String dirContainWEF_INF)
	{
		int rc = 1;
		try
		{
			rmutil.print(log,"ConfigEmbeddedRM.configureContextRootProperties()","trac");
			rmutil.print(log,CID+".configureContextRootProperties(): jarFilePath= "+jarFilePath+", dirContainWEF_INF= "+dirContainWEF_INF,"dbgmsg");

			if (!rmutil.fileFunc(jarFilePath))
			{
				rmutil.print(log,CID+".configureContextRootProperties() Exception: "+jarFilePath+" does NOT exist.","errmsg");
				return rc;
			}

			RMUpdateJar updateProperties = new RMUpdateJar();
			updateProperties.setJarFullPath(jarFilePath);
			updateProperties.setPropFullPath("com/ibm/mm/icmrm/embedded/contextRoot.properties");
			updateProperties.setPropObjValue(rmContextRoot,dirContainWEF_INF);
			updateProperties.config();

			rc = 0;
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".configureContextRootProperties() Exception: "+e.getMessage(),"errmsg");
		}
		rmutil.print(log,CID+".configureContextRootProperties() rc= "+rc,"dbgmsg");
		rmutil.print(log,"ConfigEmbeddedRM.configureContextRootProperties()","trax");
		return rc;
	}

	/**
	 * Stops at the first unset field, which isSet has already logged. DB2 needs no domain or port,
	 * but SQL Server and Oracle do.
	 */
	public int validateInstallInput()
	{
		int rc = 1;
		if (!isSet("rmContextRoot",rmContextRoot)) return rc;
		if (!isSet("rmDBName",rmDBName)) return rc;
		if (!isSet("rmDBUserName",rmDBUserName)) return rc;
		if (!isSet("rmDBPassword",rmDBPassword)) return rc;
		if (!isSet("rmDBtype",rmDBtype)) return rc;
		if (!isSet("rmDBPassword",rmDBPassword)) return rc;
		if (!isSet("IBMCMROOT",ibmcmroot)) return rc;
		if (!isSet("rmHostName",rmHostName)) return rc;
		if (rmDBtype.equalsIgnoreCase("SVR") || rmDBtype.equalsIgnoreCase("SQLSERVER") || rmDBtype.equalsIgnoreCase("ORACLE"))
		{
			if (!isSet("rmDBDomain",rmDBDomain)) return rc;
			if (!isSet("rmDBListenPort",rmDBListenPort)) return rc;
		}
		return 0;
	}

	/**
	 * A value of "" or any case of VALUE_NOT_SET, e.g. "value_not_set", counts as unset. A null
	 * value throws here, since equals is called on it.
	 */
	public boolean isSet (String param, String value)
	{
		boolean isSet = true;
		if (value.equals("") || value.equalsIgnoreCase("VALUE_NOT_SET"))
		{
			isSet = false;
			rmutil.print(log,CID+".isSet(): "+param+" is NOT SET","errmsg");
		}
		rmutil.print(log,CID+".isSet() for "+param+"? "+isSet,"dbgmsg");
		return isSet;
	}

	/**
	 * Each flag takes the argument after it, so a flag given as the last argument throws
	 * ArrayIndexOutOfBoundsException, and rc stays 1. Only a debug level of 1 turns on debugging.
	 */
	public int handleBootjcr2(String[] args)
	{
		int debugLevel = 0;
		String cfgFile = "";
		String logFile = "";
		// Stays JCRPACKAGE when -bootjcr2 is absent. A mode that matches none of the three names
		// sets no flag, so configure then takes its paths from IBMCMROOT.
		String bootjcr2Mode = "JCRPACKAGE";
		int rc = 1;
		try
		{
			for (int i=0;i<args.length;i++)
			{
				if (args[i].equals("-d"))
				{
					debugLevel = (short)Integer.parseInt(args[i+1]);
				}
				if(args[i].equals("-c"))
				{
					cfgFile = args[i+1];
				}
				if(args[i].equals("-l"))
				{
					logFile = args[i+1];
				}
				if (args[i].equals("-bootjcr2"))
				{
					bootjcr2Mode = args[i+1];
				}
			}

			// The log is created before the parameter file is read, so errors from that read are
			// logged to it.
			log = new LogService(logFile);
			if (debugLevel == 1) LogService.setDebug(true);

			rmProp = rmutil.extractFileToProperty(cfgFile);
			if (bootjcr2Mode.equalsIgnoreCase("JCRPACKAGE"))
			{
				isJCRPACKAGE = true;
			}
			else if (bootjcr2Mode.equalsIgnoreCase("WSADENV"))
			{
				isWSADENV = true;
			}
			else if (bootjcr2Mode.equalsIgnoreCase("AIX"))
			{
				isAIX = true;
			}
			rc = handleEmbedded();
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".handleBootjcr2() Exception: "+e.getMessage(),"errmsg");
		}
		rmutil.print(log,CID+".handleBootjcr2() rc= "+rc,"dbgmsg");
		return rc;
	}

	/**
	 * Maps four platforms to three-letter codes and returns any other os.name unchanged, e.g.
	 * "HP-UX".
	 */
	public String getOSName()
	{
		String osName = "";
		osName = System.getProperty("os.name");
		if (osName.startsWith("Windows"))
			osName = "win";
		else if (osName.equals("AIX"))
			osName = "aix";
		else if (osName.equals("SunOS"))
			osName = "sun";
		else if (osName.equals("Linux"))
			osName = "lnx";
		rmutil.print(log,CID+".getOSName() 3-letter os= "+osName,"dbgmsg");
		return osName;
	}

	/**
	 * Writes ICMRM.properties and embedded/contextRoot.properties under ../icmrm/com/ibm/mm/icmrm,
	 * relative to the working directory; WSADENV adds a bin directory before com. Returns 1 when
	 * neither of those modes is set.
	 */
	public int configureSource()
	{
		int rc = 1;
		String pathToICMRMDir = "";
		String icmrmPropPath = "";
		String contextRootPropPath = "";
		// Captured first, because the context root below is worked out from the directory this run
		// started in.
		String dbutilDir = System.getProperty("user.dir");

		rc = getNoSuffixParameter(rmProp,"01");
		if (rc != 0) return rc;

		rc = validateInstallInput();
		if (rc != 0) return rc;
 
		if (isWSADENV) 
		{
			pathToICMRMDir = ".." + File.separator + "icmrm" + File.separator +"bin" + File.separator +"com" + File.separator +"ibm" + File.separator +"mm" + File.separator + "icmrm";
		}
		else if (isAIX)
		{	
			pathToICMRMDir = ".." + File.separator + "icmrm" + File.separator +"com" + File.separator +"ibm" + File.separator +"mm" + File.separator + "icmrm";
		}
		else 
			return rc;

	 	icmrmPropPath = pathToICMRMDir + File.separator + "ICMRM.properties";
		contextRootPropPath = pathToICMRMDir + File.separator + "embedded" + File.separator + "contextRoot.properties"; 

		rmutil.print(log,CID+".configureSource() icmrmPropPath= "+icmrmPropPath+", contextRootPropPath= "+contextRootPropPath,"dbgmsg");

		String logConfigProperties = "";			
		String servletNodeName = "";
		String servletAppName = "";

		// This local shadows the field, so the value passed to updateProps is the RM database
		// type, not the value read from ICM_LS_RDBMS_TYPE.
		String lsDBtype = rmDBtype;
				
		RMUpdateProperties updateProperties = new RMUpdateProperties();
		try 
		{
			// Creates or truncates the file before the properties are built; a missing parent
			// directory throws here, and the method returns 1.
			FileOutputStream out = new FileOutputStream(icmrmPropPath);		
			// Starts from a new empty Properties object instead of reading an existing file.
			updateProperties.setPropObj(new Properties());
			updateProperties.setJSR(true);
			updateProperties.setLSInfo(lsDBName,lsDBPath,lsHostname,lsHostdomain,lsListenPort);
			updateProperties.setRMInfo(rmDBPath,rmwkmgr);
			updateProperties.updateProps(rmDBName,rmDBUserName,rmDBPassword,rmDBtype,rmHostName,rmDBDomain,rmDBListenPort,
						lsDBtype,logConfigProperties,servletNodeName,servletAppName);
			updateProperties.storeToJar(out);
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".configureSource() Excepton: "+e.getMessage(),"errmsg");
			return 1;
		}
		rmutil.print(log,CID+".configureSource() : update ICMRM.properties: SUCCESS", "logmsg");
	
		try
		{
			FileOutputStream out = new FileOutputStream(contextRootPropPath);				
			RMUpdateJar updateContext = new RMUpdateJar();
	
			// when not started from the dbutil directory, locate it on the classpath
			int i = dbutilDir.lastIndexOf("dbutil");   
			if (i == -1)
			{
				// Looked up as a classpath resource; a dbutil directory absent from the classpath
				// yields a null URL and ends in the catch below, which returns 1.
				URL url = this.getClass().getResource("/dbutil");
				dbutilDir = url.getFile();
				i = dbutilDir.lastIndexOf("dbutil");   
			}

			// Turns the dbutil path into its sibling icmrm directory, e.g. "/src/cm/dbutil" gives
			// index 8 and "/src/cm/icmrm".
			String icmrmDir = dbutilDir.substring(0,i) + "icmrm";

			updateContext.setPropObjValue(rmContextRoot,icmrmDir);
			// The stream is closed here only; the stream opened for ICMRM.properties above is
			// handed to storeToJar.
			updateContext.writePropToOutputStream(new StringBuffer(""),out);			
			out.close();
		}
		catch (Exception e)
		{
			rmutil.print(log,CID+".configureSource() Excepton: "+e.getMessage(),"errmsg");
			return 1;
		}
		rmutil.print(log,CID+".configureSource() : update contextRoot.properties: SUCCESS", "logmsg");

		rc=0;
		return rc;
	}

	/**
	 * Two arguments build sample properties, with IBMCMROOT from args[0] and the log file from
	 * args[1], and call configure directly, bypassing ACTION and the mode flags. Eight arguments
	 * are four flag and value pairs for handleBootjcr2. Any other count of two or more does
	 * nothing.
	 */
	public static void main (String[] args)
	{
		String rmContextRoot = "/rmContextRootABC";
		String rmDBName = "RMDB";
		String rmDBtype = "Oracle";
		String rmDBUserName = "rmadmin";
		String rmDBPassword = "password";
		String rmHostName = "dbhost.corp.example";
		String rmDBDomain  = "corp.example";
		String rmDBListenPort = "1521";
		String ibmcmroot = "\"C:\\Program Files\\IBM\\db2cmv8\"";
		String lsDBName = "JSRLSDB";
		String lsDBPath = "\"c:\\ibm\\portalserver\\cloudscape\"";
		String rmDBPath = "\"c:\\ibm\\portalserver\\cloudscape\"";
		String lsHostname = "myhost";
		String lsHostdomain = "corp.example";
		String lsListenPort = "1433";
		String lsDBtype = "DB2";
		String rmwkmgr = "wm/default";
		try
		{
			int numberOfArgs = args.length;
			// Fewer than two arguments only print the usage text.
			if (numberOfArgs < 2)
			{
				System.out.println("java ConfigEmbeddedRM IBMCMROOT logFileLocation");
				System.out.println("Example : java ConfigEmbeddedRM "+ibmcmroot+" C:\\dbutils_jsr_unjar\\src\\cm\\dbutil\\embeddedRM.log");
				System.out.println("OR");
				System.out.println("java ConfigEmbeddedRM -c paramFile -bootjcr2 JCRPACKAGE|WSADENV|AIX -d 0|1 -l logfile");
			}
			else if (numberOfArgs == 2)
			{
				LogService myLog = new LogService(args[1]);
				LogService.setDebug(true);

				ibmcmroot = args[0];
				Properties prop = new Properties();

				// Matches the suffix that configure passes to getNoSuffixParameter, so these keys
				// are the ones it reads.
				String surfix = "01"; 
				prop.setProperty("ICM_RM_DBNAME_"+surfix,rmDBName);
				prop.setProperty("ICM_RM_DBPATH_"+surfix,rmDBPath);
				prop.setProperty("ICM_RM_ADMINID_"+surfix,rmDBUserName);
				prop.setProperty("ICM_RM_PASSWD_"+surfix,rmDBPassword);
				prop.setProperty("ICM_RM_RDBMS_TYPE",rmDBtype);

				prop.setProperty("ICM_RM_DBSVRHOST_"+surfix,rmHostName);
				prop.setProperty("ICM_RM_DBDOMAIN_"+surfix,rmDBDomain);
				prop.setProperty("ICM_RM_ORACLE_PORT_"+surfix,rmDBListenPort);
				prop.setProperty("ICM_RM_DBPORT_"+surfix,rmDBListenPort);

				if (rmDBtype.equalsIgnoreCase("SVR") || rmDBtype.equalsIgnoreCase("SQLSERVER"))
				{
					prop.setProperty("ICM_RM_MS_PORT_"+surfix,rmDBListenPort);
					prop.setProperty("ICM_RM_DBPORT_"+surfix,rmDBListenPort);
				}

				prop.setProperty("ICM_RM_WAS_CONTEXTROOT_"+surfix,rmContextRoot);
				prop.setProperty("IBMCMROOT",ibmcmroot);
				prop.setProperty("ICM_RM_WKMANAGER",rmwkmgr);
				prop.setProperty("PASSWD_TYPE","0");

				prop.setProperty("ICM_LS_DBNAME_" + surfix, lsDBName);
				prop.setProperty("ICM_LS_DBPATH_" + surfix, lsDBPath);
				prop.setProperty("ICM_LS_DBSVRHOST_" + surfix, lsHostname);
				prop.setProperty("ICM_LS_DBDOMAIN_" + surfix, lsHostdomain);
				prop.setProperty("ICM_LS_DBPORT_" + surfix, lsListenPort);
				prop.setProperty("ICM_LS_RDBMS_TYPE", lsDBtype);

				ConfigEmbeddedRM embeddedRM = new ConfigEmbeddedRM(prop,myLog);
				int rc  = embeddedRM.configure();
				System.out.println("rc= " + rc);
			}
			else if (numberOfArgs == 8)
			{
				// Uses the no-argument constructor because handleBootjcr2 creates the log and
				// loads the properties itself.
				ConfigEmbeddedRM bootjcr2RMApp = new ConfigEmbeddedRM();
				int rc = bootjcr2RMApp.handleBootjcr2(args);
				System.out.println("rc= " + rc);
			}
		}
		catch (Exception ioe)
		{
			System.out.println("Exception encountered in main"+ioe);
		}
	}
}
