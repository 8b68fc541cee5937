/*
 * Reads resource manager install settings from a Properties object, checks them, and rewrites
 * matching variable assignments in the setprocenv script that RMCommonUtils loads and stores.
 * performProcEnvUpdate drives the order: readLoggingConfigProps fills the instance fields and
 * paramPrefix, the script is loaded into procFileList, each line whose key matches and which holds
 * no prefix character gets the text after its last "=" replaced, and the list is written back. A
 * failure while reading, loading or storing is logged and returns 147; success returns 0. The
 * fields are shared state, so readLoggingConfigProps must run before the line loop.
 */
import com.ibm.cm.baseserv.LogService;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Properties;

public class RMUpdateProcEnv {

	/*
	 * Installation Information
	 */
	private String cmRoot = "";
	private String rmAppSvrHome = "";
	private String rmDbType = "";
	private String rmDbName = "";
	private String rmAppName = "";
	private String rmNodeName = "";
	private String rmDbInstHome = "";
	private String rmOracleHome = "";
	private String jdbcPathFile = "";
	
	private String osName = "";
	
	/**
	 * One String per script line, as the loop casts each element; lines are replaced in place, so
	 * order and count stay as loaded.
	 */
	private LinkedList procFileList = null;	
	
	/**
	 * Stays "" when os.name matches none of the tested names; then indexOf("") is 0 on every line,
	 * the "< 0" tests all fail, and no line is rewritten.
	 */
	private String paramPrefix = "";	 // %  or $
	
	/*
	 * Utility Object
	 */
	private RMCommonUtils rmutil = new RMCommonUtils();	

	/**
	 * Get Required Variables from input parameter
	 * @param envProp
	 * @throws IOException
	 */
	public void readLoggingConfigProps(LogService logger, Properties envProp)
			throws IOException {
		
		/*
		 * Get OS Type, Should be System independent
		 * so using Java system property "os.name"
		 */
		osName = System.getProperty("os.name");
		// Windows batch scripts reference variables with %, the listed Unix-style systems with $;
		// a line containing that character is treated as referring to another variable and is left
		// alone.
		if (osName.startsWith("Windows")) {
			paramPrefix = "%";
		} else if (osName.equals("AIX") ||
				  osName.equals("SunOS") ||
				  osName.equals("Linux") ||
				  osName.equals("OS/400"))	{
			paramPrefix = "$";
		}		
		
		/*
		 * Get values from the input properties
		 */
		cmRoot = envProp.getProperty("IBMCMROOT");
		// getProperty returns null for a missing key, and the debug prints below run before the
		// null check, so a missing value is logged as "null".
		rmAppSvrHome = envProp.getProperty(
				"ICM_RM_AS_HOME");
		rmDbType = envProp.getProperty(
				"ICM_RM_RDBMS_TYPE");
		rmDbName = envProp.getProperty(
				"ICM_RM_DBNAME");
		rmAppName = envProp.getProperty(
				"ICM_RM_WEBAPPNAME");
		rmNodeName = envProp.getProperty(
				"ICM_RM_WAS_NODENAME");
		rmDbInstHome = envProp.getProperty(
				"ICM_RM_DB2INST_HOME");
		rmOracleHome = envProp.getProperty(
				"ICM_ORACLE_HOME");
		jdbcPathFile = envProp.getProperty(
				"ICM_RM_JDBC_PATH");

		// Debug printouts
		rmutil.print(logger, "cmRoot " + cmRoot, "dbgmsg");		
		rmutil.print(logger, "rmAppSvrHome " + rmAppSvrHome, "dbgmsg");
		rmutil.print(logger, "rmDbType " + rmDbType, "dbgmsg");		
		rmutil.print(logger, "rmDbName " + rmDbName, "dbgmsg");
		rmutil.print(logger, "rmAppName " + rmAppName, "dbgmsg");
		rmutil.print(logger, "rmNodeName " + rmNodeName, "dbgmsg");
		rmutil.print(logger, "rmDbInstHome " + rmDbInstHome, "dbgmsg");
		rmutil.print(logger, "rmOracleHome " + rmOracleHome, "dbgmsg");
		rmutil.print(logger, "jdbcPathFile " + jdbcPathFile, "dbgmsg");
		
		/*
		 * Value test
		 */		
		if (cmRoot == null || rmAppSvrHome == null || rmDbType == null || rmDbName == null ||
			 rmAppName == null || rmNodeName == null) {
				throw new IOException(
					"RMUpdateProcEnv : readLoggingConfigProps(logger, envProp) : One " +
					"or more parameters passed has a NULL value");
			}
			else {
				// rmDbType is known to be non-null here. DB2 requires the instance home, Oracle
				// requires both its home and the JDBC path; any other type requires neither, and
				// the loop then rewrites neither database home line.
				if (rmDbType.equalsIgnoreCase("DB2"))
				{
					if (rmDbInstHome == null)
					{
						throw new IOException("RMUpdateProcEnv : readLoggingConfigProps(logger, envProp) : " +
						"DB2 instance home directory passed as parameter has a NULL value");
					}
				}
				else if (rmDbType.equalsIgnoreCase("ORACLE"))
				{
					if (jdbcPathFile == null || rmOracleHome == null)
					{
						throw new IOException("RMUpdateProcEnv : readLoggingConfigProps(logger, envProp) : " +
						"Oracle home or JDBC driver absolute path passed as parameter has a NULL value");
					}
				}
			}

	}
	
	
	/**
	 * Main method to perform updates to the linked list and store in procenv file.
	 * @param svcProp
	 * @return 0 on success, 147 on failure
	 */
	public int performProcEnvUpdate(LogService logger, Properties svcProp) {
		
		try {
			readLoggingConfigProps(logger, svcProp);
		} catch (IOException ioex) {
			rmutil.print(logger, "Failed to execute readLoggingConfigProps(logger, svcProp) " + ioex.getMessage(), "errmsg");
			return 147;
		}	
		
		try {
			// A null list and a thrown exception both stop the run with 147 before any line is
			// changed.
			procFileList = rmutil.convertProcFileToLinkedList(logger, cmRoot);
			if(procFileList == null) {
				rmutil.print(logger, "Error occurred while reading setprocenv script into a Linked List", "errmsg");
				return 147;
			}
		} catch (Exception ex) {
			rmutil.print(logger, "Failed to execute readLoggingConfigProps(logger, svcProp) " + ex.getMessage(), "errmsg");
			return 147;
		}		

		for (int i=0; i < procFileList.size(); i++)
		{
			// Each rebuilt line is made from this trimmed text, so a rewritten line loses its
			// leading whitespace; lines that match no key keep their original form.
			String line = ((String)procFileList.get(i)).trim();

			/* For cmRoot */
			if ((line.startsWith("set IBMCMROOT=") || 
				 line.startsWith("IBMCMROOT=")) && line.indexOf(paramPrefix) < 0)
			{
				// Everything after the last "=" is replaced and the "set " or bare form is kept,
				// e.g. "set IBMCMROOT=C:\old" with cmRoot "D:\cm" becomes "set IBMCMROOT=D:\cm";
				// on Windows "IBMCMROOT=%X%" stays unchanged because it holds "%".
				String ibmCmRootStr = line.substring(0,line.lastIndexOf("=")+1) + cmRoot;  
				procFileList.set(i, ibmCmRootStr);
				rmutil.print(logger, ibmCmRootStr, "dbgmsg");
			}

			/* For dbtype */
			if ((line.startsWith("set dbtype=") || 
				 line.startsWith("dbtype=")) && line.indexOf(paramPrefix) < 0)
			{
				// The type is stored lowercased, so "DB2" is written as "dbtype=db2".
				String dbtypeStr = line.substring(0,line.lastIndexOf("=")+1) + rmDbType.toLowerCase();  
				procFileList.set(i, dbtypeStr);
				rmutil.print(logger, dbtypeStr, "dbgmsg");
			}
		
			/* dbname */
			if ((line.startsWith("set dbname=") || 
				 line.startsWith("dbname=")) && line.indexOf(paramPrefix) < 0)
			{
				String dbnameStr = line.substring(0,line.lastIndexOf("=")+1) + rmDbName;  
				procFileList.set(i, dbnameStr);
				rmutil.print(logger, dbnameStr, "dbgmsg");
			}
		
			/* For rmappname */
			if ((line.startsWith("set rmappname=") || 
				 line.startsWith("rmappname=")) && line.indexOf(paramPrefix) < 0)
			{
				String rmappnameStr = line.substring(0,line.lastIndexOf("=")+1) + rmAppName;  
				procFileList.set(i, rmappnameStr);
				rmutil.print(logger, rmappnameStr, "dbgmsg");
			}
		
			/* For nodename */
			if ((line.startsWith("set nodename=") || 
				 line.startsWith("nodename=")) && line.indexOf(paramPrefix) < 0)
			{
				String rmNodeNameStr = line.substring(0,line.lastIndexOf("=")+1) + rmNodeName;  
				procFileList.set(i, rmNodeNameStr);
				rmutil.print(logger, rmNodeNameStr, "dbgmsg");
			}
		
			/* For was_home */
			if ((line.startsWith("set was_home=") || 
				 line.startsWith("was_home=")) && line.indexOf(paramPrefix) < 0)
			{
				String rmAppSvrHomeStr = line.substring(0,line.lastIndexOf("=")+1) + rmAppSvrHome;  
				procFileList.set(i, rmAppSvrHomeStr);
				rmutil.print(logger, rmAppSvrHomeStr, "dbgmsg");
			}
		
			/* For db2home */
			if (rmDbType.equalsIgnoreCase("DB2"))
			{
				if ((line.startsWith("set db2home=") || 
					 line.startsWith("db2home=")) && line.indexOf(paramPrefix) < 0)
				{
					String rmDbInstHomeStr = line.substring(0,line.lastIndexOf("=")+1) + rmDbInstHome;  
					procFileList.set(i, rmDbInstHomeStr);
					rmutil.print(logger, rmDbInstHomeStr, "dbgmsg");
				}
			}				
			else if (rmDbType.equalsIgnoreCase("ORACLE"))
			{
				if ((line.startsWith("set orahome=") || 
					 line.startsWith("orahome=")) && line.indexOf(paramPrefix) < 0)
				{
					String orahomeStr = line.substring(0,line.lastIndexOf("=")+1) + rmOracleHome;  
					procFileList.set(i, orahomeStr);
					// Unlike the other branches, only the value is logged, not the rebuilt line.
					rmutil.print(logger, rmOracleHome, "dbgmsg");
				}

				/* For ora_jdbc_path */
				if ((line.startsWith("set ora_jdbc_abspath=") || 
					 line.startsWith("ora_jdbc_abspath=")) && line.indexOf(paramPrefix) < 0)
				{
					String jdbcPathFileStr = line.substring(0,line.lastIndexOf("=")+1) + jdbcPathFile;  
					procFileList.set(i, jdbcPathFileStr);
					rmutil.print(logger, jdbcPathFileStr, "dbgmsg");
				}				
			}
		 }
		
		 /*
		  * Store the updated linked list into setprocenv script finally
		  */
		 try {
			// The whole list is written back in one call after all lines are processed; any
			// exception from it is logged and mapped to 147.
			rmutil.storeLinkedListToProcEnvFile(logger, cmRoot, procFileList);
			return 0;
		} catch (Exception ex) {
			rmutil.print(logger, "Failed to execute storeLinkedListToProcEnvFile(logger) " + ex.getMessage(), "errmsg");
			return 147;
		}
		 
	}
	
	
	/**
	 * Sample run with fixed Windows paths, a null logger and DB2 as the type, so the Oracle values
	 * are read but no Oracle line is rewritten; the return code is ignored.
	 */
	public static void main(String[] args) {
		LogService logger = null;

		Properties envProp = new Properties();
		envProp.setProperty("IBMCMROOT", "C:/Program Files/Acme/CM82");
		envProp.setProperty("ICM_RM_AS_HOME", "C:\\WebSphere\\AppServer");
		envProp.setProperty("ICM_RM_RDBMS_TYPE", "DB2");
		envProp.setProperty("ICM_RM_DBNAME", "RMSAMPLE");
		envProp.setProperty("ICM_RM_WEBAPPNAME", "rmsample");
		envProp.setProperty("ICM_RM_WAS_NODENAME", "sample1");
		// For DB2
		envProp.setProperty("ICM_RM_DB2INST_HOME", "C:\\Program Files\\sqllib");
		// For Oracle
		envProp.setProperty("ICM_ORACLE_HOME", "C:\\Oracle\\9.2.0");
		envProp.setProperty("ICM_RM_JDBC_PATH", "C:\\sqllib\\java\\db2java.zip");
		
	
		RMUpdateProcEnv updateProcEnv = new RMUpdateProcEnv();
		updateProcEnv.performProcEnvUpdate(logger, envProp);
		
		
	}
	
}
