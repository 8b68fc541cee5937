/*
 * Manages the registration of a fixed set of Resource Manager background processes, each named
 * "<process>_<dbName>", in the operating system. The constructors take the database name, database
 * type, base migrator port, web application name, credentials and paths, either from a Properties
 * object or as arguments. The public add/remove entry points choose a subset of svsArray and pass
 * it to handleServices. For each process, handleServices derives a port from the migrator port,
 * then adds or deletes a services-file entry. On non-Unix systems it also runs icmnsvin to
 * register or unregister the process. After a successful install on Unix, addAllServices and
 * addMigrator write an inittab autostart entry and copy the rc.cmrmproc script to /etc.
 */
import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;
import com.ibm.cm.enhserv.SystemService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.StringTokenizer;

public class RMServicesManager {
	
	private RMCommonUtils rmUtil;
	private final String CID = "RMServicesManager"; // component ID for msgs
	private LogService log;

	/**
	 * Platform file separator, used to build the icmnsvin path under ibmCmRoot.
	 */
	private String FS = OSService.FS;

	/**
	 * Set only on non-Unix systems by getIcmnsvinPath, which handleServices calls before any add
	 * or remove; regService and unRegService use it as the executable in their argument arrays.
	 */
	private String  icmnsvinPath;
	/**
	 * inittab records in the id:runlevels:action:command form; the three variants differ only in
	 * run levels, and updateInittab picks one by platform.
	 */
	private final String INITTAB_SVS =
			"cmrm:3:once:/etc/rc.cmrmproc";
	private final String AIX_INITTAB_SVS =
            "cmrm:2:once:/etc/rc.cmrmproc";
	private final String LINUX_INITTAB_SVS =
            "cmrm:345:once:/etc/rc.cmrmproc";
	/**
	 * Appended to the chosen inittab record so the script's output and errors go to the console.
	 */
	private final String INITTAB_SVS_STR =
			" > /dev/console 2>&1 #Autostart CM RM processes";
	/**
	 * inittab id used both to add and to remove the autostart record.
	 */
	private final String RM_SVS_IN_INITTAB = "cmrm";
	private String     ibmCmRoot;
	private String   dbName = null;
	private String   dbType = "";
	private String   migPort;
	private String   rmApp;
	private String   userid;
	private String   pw;
	private String   node;
	private String   wasHome;

	/**
	 * Order matters: index 0 supplies the base port, indices 1 to 3 form the "additional" subset,
	 * and index 4 is paired with index 0 in addMigrator and delMigrator.
	 */
	private String[] svsArray = {"RMMigrator", "RMPurger", "RMReplicator",
			"RMStager",
			"RMAR"
	};

	private boolean		isSilent=true;
	
	/**
	 * When true, add1Service and del1Service leave the services file alone and treat that step as
	 * successful.
	 */
	private boolean		skipServicesFile = false;

	private Properties svsProp;
	
	/**
	 * Compared with FIXPACK in the constructor and with UPGRADE in updateInittab.
	 */
	private String updateType;
	

	/**
	 * Reads all settings from l_prop; any other required key that getPropValue cannot find makes
	 * the constructor throw.
	 */
	public RMServicesManager(LogService l_log, Properties
			l_prop, boolean l_isSilent) throws InvalidRMParamException,
	MissingRMParamException, Exception {
		this.log=l_log;
		this.svsProp=l_prop;
		this.isSilent=l_isSilent;

		this.rmUtil=new RMCommonUtils();
		rmUtil.setCID(CID);
		rmUtil.setSilentMode(l_isSilent);
		rmUtil.print(log, "constructor", "trac");
		
		String rmAction = "";
		pw = "";
		
		rmAction       = rmUtil.getPropValue(l_prop, "ICM_RM_WAS_ACTION");
		// Outside silent mode updateType is empty, so neither the FIXPACK credential check nor the
		// UPGRADE inittab check can match.
		if (l_isSilent == true) {
			updateType     = rmUtil.getPropValue(l_prop, "UPDATETYPE");
		} else {
			updateType     = "";
		}
		dbName         = rmUtil.getPropValue(l_prop, "ICM_RM_DBNAME");
		dbType         = rmUtil.getPropValue(l_prop, "ICM_RM_RDBMS_TYPE");

		// For the one database type that sets ignoreCase, services-file names are compared in
		// lower case; every other type compares them exactly.
		boolean ignoreCase=false;
		if(dbType.equalsIgnoreCase("DB2")) {
			ignoreCase=true;
		}

		// fall back to the services file if the migrator port is not set
		try {
			migPort      = rmUtil.getPropValue(l_prop, "ICM_RM_SERVICEPORT");
		} catch (MissingRMParamException missingParamEx) {
			rmUtil.print(l_log, "Param not found : " + missingParamEx.getMessage(), "dbgmsg");
			rmUtil.print(l_log, "This is expected if running or after upgrade", "dbgmsg");
			// Reads the port of the RMMigrator_<dbName> entry; if that entry is absent too,
			// getPortFromServices throws and construction fails.
			migPort = getMigPortFromServices(dbName, ignoreCase);
		}

		rmApp          = rmUtil.getPropValue(l_prop, "ICM_RM_WEBAPPNAME");

		// Credentials are read only for an install action or a FIXPACK update; otherwise userid
		// stays null and pw stays empty.
		if ((rmAction.equalsIgnoreCase("install")) || (updateType.equalsIgnoreCase("FIXPACK"))) {
		userid         = rmUtil.getPropValue(l_prop, "ICM_RM_ADMINID");
		pw             = rmUtil.getPropValue(l_prop, "ICM_RM_PASSWD");
		}
		node           = rmUtil.getPropValue(l_prop, "ICM_RM_WAS_NODENAME");

		ibmCmRoot  = rmUtil.getPropValue(l_prop, "IBMCMROOT");
		wasHome    = rmUtil.getPropValue(l_prop, "ICM_RM_AS_HOME");

		rmUtil.print(l_log, 
				"RMServicesManager.contructor(): \n\t" +
						"dbName= "     + dbName     + "\n\t" +
						"dbType= "     + dbType     + "\n\t" +
						"migPort= "    + migPort    + "\n\t" +
						"rmApp= "      + rmApp      + "\n\t" +
						"userid= "     + userid     + "\n\t" +
						"pw= "         + "********" + "\n\t" +
						"wasHome= "    + wasHome    + "\n\t" +
						"node= "       + node, "dbgmsg");
		rmUtil.print(l_log, "constructor", "trax");
	}

	/**
	 * Takes every value directly instead of from properties; node, updateType and svsProp are not
	 * assigned here.
	 */
	public RMServicesManager(LogService l_log, String theIbmCmRoot, String db,
			String dbty, String migratorPort, String webApp,
			String id, String password, String washome, boolean l_isSilent)
	throws InvalidRMParamException, MissingRMParamException, Exception {
		this.log=l_log;

		this.rmUtil=new RMCommonUtils();
		rmUtil.setCID(CID);
		rmUtil.setSilentMode(l_isSilent);
		rmUtil.print(log, "constructor", "trac");

		dbName     = db;
		dbType     = dbty;
		migPort    = migratorPort;
		rmApp      = webApp;
		userid     = id;
		pw         = password;
		wasHome    = washome;
		isSilent   = l_isSilent;
		
		ibmCmRoot  = theIbmCmRoot;
		
		rmUtil.print(l_log,
				"RMServicesManager.contructor(): \n\t" +
						"dbName= "     + dbName  + "\n\t" +
						"dbType= "     + dbType  + "\n\t" +
						"migPort= "    + migPort + "\n\t" +
						"rmApp= "      + rmApp   + "\n\t" +
						"userid= "     + userid  + "\n\t" +
						"pw= "         + "********"  + "\n\t" +
						"wasHome= "         + wasHome  + "\n\t" +
						"ibmCmRoot= "  + ibmCmRoot, "dbgmsg");
	}


	// parse services file and find the right port
	private String getMigPortFromServices(String dbName, boolean ignoreCase) throws Exception {
		return getPortFromServices("RMMigrator", dbName, ignoreCase);
	}


	// parse services file and find the right port
	String getPortFromServices(String serviceName, String rmDBName, boolean ignoreCase) throws Exception {

		// Scans the services file that SystemService reports and returns the port of the first
		// line whose first token equals serviceName_rmDBName. For example, with ignoreCase the
		// entry becomes "rmmigrator_rmdb"; the line "RMMigrator_RMDB  8000/tcp  # RM" is
		// lowercased, its comment cut off, its tokens split, and "8000/tcp" becomes "8000".
		rmUtil.print(log, "getPortFromServices", "trac");

		rmUtil.print(log, "RMServicesManager.getPortFromServices(): service= " +
				serviceName + ", database= " + rmDBName, "dbgmsg");

		SystemService sysSvs     = new SystemService(log);
		String servicesFile=sysSvs.getServfile();
		String line         = "";
		String token        = "";
		String name         = "";
		String port         = "";
		int    commentIndex = 0;
		int    slashIndex   = 0;
		int    portNumber   = 0;
		StringTokenizer st  = null;
		String servicesEntry = serviceName + "_" + rmDBName;
		// The line is lowercased further down as well, so in this mode both sides compare in lower
		// case.
		if(ignoreCase) servicesEntry=servicesEntry.toLowerCase();
		try {
			FileReader fr = new FileReader(servicesFile);
			BufferedReader in = new BufferedReader(fr);
			while ((line = in.readLine()) != null) {
				line = line.trim();

				if (line.length() == 0) continue;

				if(line.charAt(0) == '#') continue;

				if(ignoreCase){
					line = line.toLowerCase();
				}

				// startsWith is only a quick filter; a line such as "rmmigrator_rmdb2 ..." passes
				// here but fails the exact name check below.
				if (!line.startsWith(servicesEntry)) continue;


				commentIndex = line.indexOf('#');
				if (commentIndex >= 0) line = line.substring(0, commentIndex);
				st    = new StringTokenizer(line, " \t");
				// Lines with a name but no port field are skipped rather than treated as a match.
				if (st.countTokens() < 2) continue;

				name  = st.nextToken().trim();

				if (!name.equals(servicesEntry)) continue;

				port  = st.nextToken().trim();

				// A port written with a protocol suffix is cut at the slash and parsed only to
				// check that it is numeric; a NumberFormatException is logged and rethrown. A port
				// without a slash is returned as written.
				slashIndex = port.indexOf("/");
				if (slashIndex >= 0) {
					port = port.substring(0, slashIndex);

					try {
						portNumber = Integer.parseInt(port);
						rmUtil.print(log, "RMServicesManager.getPortFromServices(): port= " +
								port, "dbgmsg");
					} catch (NumberFormatException e) {
						rmUtil.print(log, "RMServicesManager.getPortFromServices():" + e.getMessage(), "errmsg");
						throw e;
					}
				}
				// Stops at the first exact match, so a later duplicate entry is never read.
				break;
			}

			in.close();
			fr.close();
			in = null;
			fr = null;

		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}

		// port stays empty when no line matched, which becomes an exception instead of an empty
		// result.
		if (port.equals("")) {
			rmUtil.print(log, "RMServicesManager.getPortFromServices(): Service not found: " + 
					servicesEntry, "errmsg");
			throw new Exception("Service not found: " + servicesEntry);
		}
		return port;
	}


	/**
	 * Takes effect for later add1Service and del1Service calls.
	 */
	public void setSkipServicesFile(boolean b) {
		skipServicesFile = b;
	}

	/**
	 * Changes the database name and rereads the migrator port from the services file. It throws if
	 * the RMMigrator_<name> entry is missing, after dbName has already been changed.
	 */
	public void setDBName(String l_dbName) throws Exception {
		dbName    = l_dbName;
		boolean  ignoreCase=false;
		if(dbType.equalsIgnoreCase("DB2")) {
			ignoreCase=true;
		}
		migPort   = getMigPortFromServices(dbName, ignoreCase);
	}


	/**
	 * Return codes: 0 on success, 3 for a missing parameter, and otherwise the last value of rc.
	 * That last value is 1 when handleServices throws.
	 */
	public int addAllServices() {
		rmUtil.print(log, "addAllServices", "trac");
		int rc=1;
		try {
			rc = handleServices("install", svsArray);
			// The inittab record and rc script are set up only after every services step
			// succeeded, and only on Unix.
			if ((rc == 0) && (OSService.isUnix()) ){
				rc = updateInittab();
			}
			return rc;
		} catch (MissingRMParamException e) {
			rmUtil.print(log, "RMServicesManager.addAllServices():" + "" + e.getMessage(), "errmsg");
			return 3;
		} catch (Exception e) {
			rmUtil.print(log, "RMServicesManager.addAllServices():" + "" + e.getMessage(), "errmsg");
		}
		return rc;
	}

	/**
	 * Installs only svsArray[1..3] (purger, replicator and stager), leaving the migrator and RMAR
	 * untouched; return codes follow addAllServices.
	 */
	public int addAdditionalServices() {
		rmUtil.print(log, "addAdditionalServices", "trac");

		int rc=1;
		String[] serviceArray = new String[3];

		for (int i=0; i<3; i++) {
			serviceArray[i] = svsArray[i+1];
		}

		try {
			rc = handleServices("install", serviceArray);
			return rc;
		} catch (MissingRMParamException e) {
			rmUtil.print(log, "RMServicesManager.addAdditionalServices():" + "" + e.getMessage(), "errmsg");
			return 3;
		} catch (Exception e) {
			rmUtil.print(log, "RMServicesManager.addAdditionalServices():" + "" + e.getMessage(), "errmsg");
		}
		return rc;
	}

	public int removeAllServices() {
		rmUtil.print(log, "removeAllServices", "trac");
		int rc=1;
		try {
			rc = handleServices("remove", svsArray);
		} catch (MissingRMParamException e) {
			rmUtil.print(log, "RMServicesManager.removeAllServices():" + "" + e.getMessage(), "errmsg");
			rc = 3;
		} catch (Exception e) {
			rmUtil.print(log, "RMServicesManager.removeAllServices():" + "" + e.getMessage(), "errmsg");
		}
		return rc;
	}

	/**
	 * Removal counterpart of addAdditionalServices over the same three processes; it does not
	 * touch inittab.
	 */
	public int removeAdditionalServices() {

		int rc=1;
		String[] serviceArray = new String[3];

		for (int i=0; i<3; i++) {
			serviceArray[i] = svsArray[i+1];
		}

		try {
			rc = handleServices("remove", serviceArray);
			return rc;
		} catch (MissingRMParamException e) {
			rmUtil.print(log, "RMServicesManager.removeAdditionalServices():" + "" + e.getMessage(), "errmsg");
			return 3;
		} catch (Exception e) {
			rmUtil.print(log, "RMServicesManager.removeAdditionalServices():" + "" + e.getMessage(), "errmsg");
		}
		return rc;
	}

	/**
	 * Installs just the migrator and RMAR, then, on Unix, the inittab record and rc script, as
	 * addAllServices does.
	 */
	public int addMigrator() {
		rmUtil.print(log, "addMigrator()", "trac");
		int rc=1;
		String[] serviceArray = new String[2];

		serviceArray[0] = svsArray[0];
		serviceArray[1] = svsArray[4];

		try {
			rc = handleServices("install", serviceArray);
			if ((rc == 0) && (OSService.isUnix()) ){
				rc = updateInittab();
			}
			return rc;
		} catch (MissingRMParamException e) {
			rmUtil.print(log, "RMServicesManager.addMigrator():" + "" + e.getMessage(), "errmsg");
			return 3;
		} catch (Exception e) {
			rmUtil.print(log, "RMServicesManager.addMigrator():" + "" + e.getMessage(), "errmsg");
		}
		return rc;
	}

	/**
	 * Removes only the services and registrations for the migrator and RMAR; the inittab record
	 * and /etc script are left in place.
	 */
	public int delMigrator() {
		int rc=1;
		String[] serviceArray = new String[2];

		serviceArray[0] = svsArray[0];
		serviceArray[1] = svsArray[4];

		try {
			rc = handleServices("remove", serviceArray);
			return rc;
		} catch (MissingRMParamException e) {
			rmUtil.print(log, "RMServicesManager.delMigrator():" + "" + e.getMessage(), "errmsg");
			return 3;
		} catch (Exception e) {
			rmUtil.print(log, "RMServicesManager.delMigrator():" + "" + e.getMessage(), "errmsg");
		}
		return rc;
	}


	/**
	 * Applies action to each name in svsA in order and returns 0 for an empty array without
	 * resolving the icmnsvin path.
	 */
	public int handleServices(String action, String[] svsA) throws MissingRMParamException, Exception {
		rmUtil.print(log, "handleServices", "trac");

		boolean ignoreCase=false;

		int work = svsA.length;
		rmUtil.print(log, "RMServicesManager.handleServices(), work= "+work, "dbgmsg");
		// nothing to do?
		if (work == 0) return 0;

		int rc = 1;
		String portStr = "";

		// Runs before the loop, so a missing icmnsvin executable on non-Unix systems fails the
		// call before any service is changed.
		getIcmnsvinPath(ibmCmRoot);

		if(dbType.equalsIgnoreCase("DB2")) {
			ignoreCase=true;
		}

		try {
			rmUtil.print(log, "RMServicesManager.handleServices(): action= "+action, "dbgmsg");
			if (action.equals("install")) {
				rc = 0;
				// The loop stops at the first nonzero rc; services handled before it stay added or
				// removed.
				for (int i=0; i<svsA.length && rc==0; i++) {
					portStr = getPortRefFrMig(svsA[i], migPort);
					rc      = add1Service(svsA[i], dbName, portStr, rmApp, userid,
							pw, node);
				}
			} else if (action.equals("remove")) {
				rc = 0;
				for (int i=0; i<svsA.length && rc==0; i++) {
					portStr = getPortRefFrMig(svsA[i], migPort);
					// ignoreCase matters only for removal; adding always deletes the old entry
					// case-insensitively inside addServicesToFile.
					rc     = del1Service(svsA[i], dbName, portStr, ignoreCase);
				}
			} else {
				throw new Exception("unsupported action");
			}
		} catch (Exception e) {
			throw e;
		}

		rmUtil.print(log, "RMServicesManager.handleServices(), rc= "+rc, "dbgmsg");
		return rc;
	}

	/**
	 * The migrator uses the configured port itself; each other process uses a fixed offset from
	 * it. With migratorPort "8000", RMPurger gets 8001, RMReplicator 8002, RMStager 8003 and RMAR
	 * 8004. A non-numeric migratorPort throws NumberFormatException, and an unknown service name
	 * throws an Exception.
	 */
	public String getPortRefFrMig(String service, String migratorPort) throws Exception {

		rmUtil.print(log, "getPortRefFrMig()", "trac");

		rmUtil.print(log, "RMServicesManager.getPortRefFrMig(): service= " +
				service + ", migratorPort= " + migratorPort, "dbgmsg");
		if (service.equalsIgnoreCase("RMMigrator")) {
			return migratorPort;
		} else {
			// derive from migrator port
			try {
				int migPort = Integer.parseInt(migratorPort.trim());
				int port;
				if (service.equalsIgnoreCase("RMPurger")) {
					port = migPort + 1;
				} else if (service.equalsIgnoreCase("RMReplicator")) {
					port = migPort + 2;
				} else if (service.equalsIgnoreCase("RMStager")) {
					port = migPort + 3;
				} else if (service.equalsIgnoreCase("RMAR")) {
					port = migPort + 4;
				} else {
					throw new Exception("Unknown service: " + service);
				}
				String portStr = Integer.toString(port);
				rmUtil.print(log, "RMServicesManager.getPortRefFrMig(): portStr= " +
						portStr, "dbgmsg");
				return portStr;
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * port is accepted but unused; the services-file deletion comes first, and the registration
	 * step runs only if it returned 0.
	 */
	public int del1Service(String svs, String dbName, String port, boolean ignoreCase) throws Exception {

		rmUtil.print(log, "del1Service()", "trac");
		String svsName = svs + "_" + dbName;
		int rc = -1;

		if (skipServicesFile) {
			rc = 0;
		} else {
			rc = delServicesFromFile(svsName, ignoreCase);
		}

		if ((rc == 0) && (!OSService.isUnix()) ) {
			// on Windows, also unregister the service via icmnsvin
			rc = unRegService(svs,dbName,migPort);
		}
		return rc;
	}

	/**
	 * Builds the services-file line first, then writes it unless skipServicesFile is set. On
	 * non-Unix systems it then registers the process with the credentials and node.
	 */
	public int add1Service(String svs, String dbName, String port, String rmApp,
			String uid, String pw, String node) throws Exception {
		rmUtil.print(log, "add1Service()", "trac");

		String svsName = svs + "_" + dbName;
		String svsStr  = generateSvsStr(svsName, port, svs);
		int rc = -1;

		if (skipServicesFile == true) {
			rc = 0;
		} else {
			rc = addServicesToFile(svsName, svsStr);
		}

		if ((rc == 0) && (!OSService.isUnix()) ) {
			// on Windows, also register the service via icmnsvin
			rc = regService(svs,dbName,migPort,rmApp,uid,pw,node);
		}
		return rc;
	}

	/**
	 * Example: ("RMPurger_RMDB", "8001", "RMPurger") gives "RMPurger_RMDB\t\t8001/tcp\t\t#Resource
	 * Manager RMPurger".
	 */
	public String generateSvsStr(String processNrmdb, String port, String process) {
		rmUtil.print(log, "generateSvsStr()", "trac");

		String s = processNrmdb
		+ "\t\t" + port
		+ "/tcp"
		+ "\t\t" +"#Resource Manager " +process;
		return s;
	}

	/**
	 * Deleting before adding keeps repeated installs from leaving two entries for the same name.
	 * The method returns 0 unless SystemService throws.
	 */
	public int addServicesToFile(String svsName, String svsStr) throws Exception {
		rmUtil.print(log, "addServicesToFile()", "trac");

		rmUtil.print(log, "RMServicesManager.addServicesToFile(): svsName= " +
				svsName + ", svsStr= " + svsStr, "dbgmsg");

		SystemService sysSvs     = new SystemService(log);
		final boolean  IGNORECASE=true;

		//first, always delete existing service if found
		sysSvs.delService(svsName, IGNORECASE);

		//write to services file
		sysSvs.addService(svsName, svsStr + OSService.LS);
		return 0;
	}

	/**
	 * Does nothing on non-Unix systems but still returns 0. The platform line separator is
	 * appended so the written record ends its line.
	 */
	public int addToInittab(String svsName, String svsStr) throws Exception {
		rmUtil.print(log, "addToInittab()", "trac");

		//write to inittab
		if (OSService.isUnix()) {
			SystemService sysSvs     = new SystemService(log);
			sysSvs.addInittab(svsName, svsStr + OSService.LS);
		}
		
		rmUtil.print(log, "addToInittab()", "trax");

		return 0;
	}
	
	/**
	 * Used by updateInittab only for Linux upgrades, so the record is replaced rather than added
	 * twice.
	 */
	public int removeFromInittab(String svsName) throws Exception {
	    rmUtil.print(log, "(+) removeFromInittab()", "trac");
	    
	    //remove from inittab
	    if (OSService.isUnix()) {
	        SystemService sysSvs     = new SystemService(log);
	        sysSvs.delInittab(svsName);
	    }
	    
	    rmUtil.print(log, "(-) removeFromInittab()", "trax");
	    
	    return 0;
	}

	/**
	 * The only failure path is an exception from SystemService; otherwise the result is 0.
	 */
	public int delServicesFromFile(String svsName, boolean ignoreCase) throws Exception {
		rmUtil.print(log, "delServicesFromFile()", "trac");

		SystemService sysSvs     = new SystemService(log);

		sysSvs.delService(svsName, ignoreCase);
		return 0;
	}

	/**
	 * Runs icmnsvin with remove, database and process arguments; port is not passed to it.
	 */
	public int unRegService(String rmProcess, String dbName, String port) throws Exception {
		// RMAR is not registered as a service
		if (rmProcess.equalsIgnoreCase("RMAR") ) {
			return 0;
		}
		rmUtil.print(log, "unRegService() for " + rmProcess, "dbgmsg");
		int rc=1;
		String[] x = new String[7];
		x[0]= icmnsvinPath;
		x[1]= "-act";
		x[2]= "remove";
		x[3]= "-db";
		x[4]= dbName;
		x[5]= "-proc";
		x[6]= rmProcess;

		String a="";
		for(int i=0; i<x.length; i++) a=a+x[i]+" ";
		rmUtil.print(log, "RMServicesManager.runThis(): " +a, "dbgmsg");
		rc = runThis(x);

		rmUtil.print(log, "RMServicesManager.unregService() rc= " +rc, "dbgmsg");
		// An exit code of 1060 is treated as success as well, so removal can go on to the next
		// process.
		if (rc==1060) {
			rc = 0;
		}
		return rc;
	}

	/**
	 * Passes the database type, port, application directory, credentials and application-server
	 * home to icmnsvin. As with removal, RMAR is skipped and counts as success.
	 */
	public int regService(String service, String dbName, String port,
			String rmApp, String uid, String pw, String node) throws Exception {
		// RMAR is not registered as a service
		if (service.equalsIgnoreCase("RMAR") ) {
			return 0;
		}

		rmUtil.print(log, "regService() for " + service, "dbgmsg");
		int rc=1;
		RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(ibmCmRoot, log);
		// The application directory comes from getRMPath for the configured web application name,
		// resolved under ibmCmRoot.
		String rmAppDir = setprocenvMgr.getRMPath(rmApp);

		String[] x = new String[19];
		x[0]= icmnsvinPath;
		x[1]= "-act";
		x[2]= "install";
		x[3]= "-db";
		x[4]= dbName;
		x[5]= "-dbtype";
		x[6]= dbType;
		x[7]= "-port";
		x[8]= port;
		x[9]= "-rmappdir";
		x[10]= rmAppDir;
		x[11]= "-proc";
		x[12]= service;
		x[13]= "-user";
		x[14]= uid;
		x[15]= "-passwd";
		x[16]= pw;
		x[17]= "-washome";
		x[18]= wasHome;

		String a = "";
		// Builds a single log line of the command, replacing index 16, which holds the password,
		// with asterisks.
		for(int i=0; i<x.length; i++) {
			/* mask out password */
			if ( i == 16 ) {
				a=a+"******** ";
			} else {
			a=a+x[i]+" ";
		}
		}
		rmUtil.print(log, "RMServicesManager.runThis(): " +a, "dbgmsg");

		rc = runThis(x);
		rmUtil.print(log, "RMServicesManager.regService() rc= " +rc, "dbgmsg");
		return rc;
	}

	/**
	 * On Unix nothing is checked and icmnsvinPath keeps its current value, since registration runs
	 * only on non-Unix systems.
	 */
	public void getIcmnsvinPath(String ibmcmroot) throws MissingRMParamException, InvalidRMParamException, Exception {

		if (!OSService.isUnix()) {
			icmnsvinPath = ibmcmroot + FS + "bin" + FS + "icmnsvin.exe" ;
			File file = new File(icmnsvinPath);
			if (!file.exists()) {
				throw new InvalidRMParamException("File not found: " + icmnsvinPath);
			}
		}
	}

	/**
	 * Copies ibmCmRoot/config/rc.cmrmproc to /etc and returns 0 when fileCopy reports success,
	 * whether or not the permission change works. It returns 1 if the copy fails or throws.
	 */
	public int copyRcCmrmprocToEtc() {
		rmUtil.print(log, "copyRcCmrmprocToEtc()", "trac");

		// Unix only
		if ( !OSService.isUnix() ) {
			return 0;
		}

		int rc = 1;
		String rccmrmproc = "rc.cmrmproc";
		String source = ibmCmRoot + FS + "config" + FS + rccmrmproc;
		String target = "/etc/" + rccmrmproc;
		try {
			if ( rmUtil.fileCopy( source, target ) ) {
				rc = 0;
				rmUtil.print( log,
						"Successfully copy " + source + " to " + target, "msg");
				setFilePerm (target, 755);
			}
		} catch (Exception e) {
			rmUtil.print( log,
					"RMServicesManager.copyRcCmrmprocToEtc(): Cannot copy " + source +
					" to " + target, "errmsg");
		}
		return rc;
	}
	
	/**
	 * Returns true only when setUnixPerm returns 0; a nonzero result and an exception are both
	 * logged, with no rethrow.
	 */
	public boolean setFilePerm(String filename, int mode) {
		boolean success = false;
		try {
			if ( rmUtil.setUnixPerm(filename, mode, log) == 0)
			{
				success = true;
				rmUtil.print( log, "Set execute permission of " + filename + " to " + mode + " SUCCESS.", "logmsg" );
			} else {
				rmUtil.print( log, "WARN : Cannot set execute permission of " + filename + " to " + mode
								   + ". Please change the permission after installation.", "logmsg" );
			}
		} catch (Exception e) {
			rmUtil.print( log, "Cannot find " + filename, "logmsg" );
		}
		return success;
	}


	// run a command and log its output
	public int runThis(String[] x) {
		// Starts the argument array as a process with no shell, logs each stdout line and then
		// each stderr line, and returns the exit code. If starting or waiting fails, it logs the
		// error and returns 1.
		int rc=1;

		try {
			Process p = Runtime.getRuntime().exec(x);
			BufferedReader b = new BufferedReader(new
					InputStreamReader(p.getInputStream()));

			BufferedReader err = new BufferedReader(new
					InputStreamReader(p.getErrorStream()));
			// Read errors are ignored so that the call still waits for the process and gets its
			// exit code.
			try {
				String s        = "";
				while (s != null) {
					rmUtil.print(log, "RMServicesManager.runThis(): " +s, "dbgmsg");
					s = b.readLine();
				}
				s = "";
				while (s != null) {
					rmUtil.print(log, "RMServicesManager.runThis(): " +s, "dbgmsg");
					s = err.readLine();
				}
				b.close();
				err.close();
				p.getOutputStream().close();
			}
			catch (IOException e1){}

			rc=p.waitFor();
			if (rc==0) {
				;
			} else {
				return rc;
			}
		} catch (Exception e) {
			rmUtil.print(log, "RMServicesManager.runThis(): " + e.toString(), "");
			rmUtil.print(log, "RMServicesManager.runThis(): " +
					rmUtil.getStackTrace(e), "");
		}

		return rc;
	}


	// just for testing
	public static void main(String[] args) {

		// Test driver: takes the root, an action and a log file, builds fixed properties with port
		// 8000, and exits with the manager's return code.
		System.out.println("args.length= " +args.length);

		for(int i=0; i<args.length; i++) {
			System.out.println("args[" + i + "]= " +args[i]);
		}

		if (args.length != 3) {

			System.out.println("syntax: java RMServicesManager IBMCMROOT action[install|remove] abs_log_file");
			System.out.println("like : java RMServicesManager C:/Program Files/IBM/db2cmv8 install C:/temp/rmservice.log");

			System.exit(1);
		}

		String ibmcmroot = args[0];
		String action    = args[1];
		String logFile   = args[2];

		try {

			LogService log   = new LogService(logFile);
			LogService.setDeepDebug(true);

			Properties envProp  = new Properties();
			envProp.setProperty("IBMCMROOT",         ibmcmroot);
			envProp.setProperty("ICM_RM_DBNAME",             "RMTestSvs");
			envProp.setProperty("ICM_RM_RDBMS_TYPE",         "ORACLE");
			envProp.setProperty("ICM_RM_WEBAPPNAME",         "rmWebAppName");
			envProp.setProperty("ICM_RM_WAS_NODENAME",       "rmNodeName");
			envProp.setProperty("ICM_RM_SERVICEPORT",        "8000");
			envProp.setProperty("ICM_RM_ADMINID",            "icmadmin");
			envProp.setProperty("ICM_RM_PASSWD",             "password");
			envProp.setProperty("ICM_RM_WAS_ACTION",             action);
			envProp.setProperty("UPDATETYPE",                "BASE");
			envProp.setProperty("ICM_RM_AS_HOME",            "rmWasHome");
			
			// Silent mode, so UPDATETYPE is read; with the value BASE, the FIXPACK and UPGRADE
			// branches do not apply.
			RMServicesManager mgr = new RMServicesManager(log, envProp, true);
			
			int rc=1;
			if (action.equalsIgnoreCase("install")) {
				rc = mgr.addAllServices();
			} else {
				rc = mgr.removeAllServices();
			}
			System.out.println("rc= " +rc);
			System.exit(rc);
		} catch (Exception e) {
			System.out.println("Exception: " +e.getMessage());
		}
	}

	
	/**
	 * Adds the autostart inittab record for the current platform and, when that returns 0, copies
	 * the rc script to /etc. The result of that copy becomes the return code.
	 */
	public int updateInittab() throws Exception {
	    
	    rmUtil.print(log, "(+) updateInittab()", "trax");
	    
	    int rc = 0;
	    
        // AIX uses run level 2, Linux uses 3, 4 and 5, and any other Unix uses 3.
        if (OSService.isAIX()) {
            rc = addToInittab(RM_SVS_IN_INITTAB, AIX_INITTAB_SVS + INITTAB_SVS_STR);
        } else if (OSService.isLinux()) {
            // On a Linux upgrade the old record is removed first; its return value is overwritten
            // by the add that follows.
            if (updateType.equalsIgnoreCase("UPGRADE")) {
                rc = removeFromInittab(RM_SVS_IN_INITTAB);
            }
            rc = addToInittab(RM_SVS_IN_INITTAB, LINUX_INITTAB_SVS + INITTAB_SVS_STR);
        } else {
            rc = addToInittab(RM_SVS_IN_INITTAB, INITTAB_SVS + INITTAB_SVS_STR);
        }
        
        if (rc == 0) {
            rc = copyRcCmrmprocToEtc();
        }
        
        rmUtil.print(log, "(+) updateInittab()", "trax");
        
	    return rc;
	}
	
}
