/*
 * Reads installer properties into one fixed set of settings, all in the constructor, and exposes
 * them through getters and toString. An empty rmSuffix reads plain keys. A non-empty suffix reads
 * keys ending in "_" plus the suffix, and also UPDATETYPE and RMDB_ENABLED. Database homes and
 * JDBC paths are filled only when the action is "install". A required key reported missing by
 * getPropValue is printed and rethrown, so no half-built object is returned.
 */
import java.util.Properties;

public class RMCommonVars
{
	private RMCommonUtils rmUtil = null;
	private static final String filesep = System.getProperty("file.separator");

	// Attributes
	private String ibmCmRoot;

	// RM installation - install, upgrade, update 
	private String updateType;
	private String rmName;

	private String dbName;
  	private String dbType;

  	// WAS specific
	private String rmApp;
  	private String node;
  	private String washome;
	private String db2home;
	private String db2jdbc_path;
	private String db2jdbclicense_path;
  	private String orahome;
	private String orajdbc_path;
	private String action;

	/**
	 * Starts as "" so toString prints an empty value for a regular install, which never reads
	 * RMDB_ENABLED.
	 */
	private String rmdbEnabled = "";
	
	// constructor
	public RMCommonVars(RMCommonUtils rmUtil, Properties propFromInstall, String rmSuffix) throws MissingRMParamException
	{
		this.rmUtil = rmUtil;

		// Stays "" for a regular install, so the UPGRADE check below does not apply.
		updateType = ""; // indicate install, upgrade, update

		try
		{
			ibmCmRoot = rmUtil.getPropValue(propFromInstall, "IBMCMROOT");
			washome = rmUtil.getPropValue(propFromInstall, "ICM_RM_AS_HOME");

			if (rmSuffix.equals("")) // regular install
			{
				dbName = rmUtil.getPropValue(propFromInstall, "ICM_RM_DBNAME");
				rmApp = rmUtil.getPropValue(propFromInstall, "ICM_RM_WEBAPPNAME");
				node = rmUtil.getPropValue(propFromInstall, "ICM_RM_WAS_NODENAME");
				action = rmUtil.getPropValue(propFromInstall, "ICM_RM_WAS_ACTION");
			}
			else // upgrade, update
			{
				updateType = rmUtil.getPropValue(propFromInstall, "UPDATETYPE");
				rmdbEnabled = rmUtil.getPropValue(propFromInstall, "RMDB_ENABLED");
				//pick up an optional value
				try
				{
					// For example, suffix "2" reads "ICM_RM_DBNAME_2"; a missing value leaves the
					// name "".
					dbName = rmUtil.getPropValue(propFromInstall, "ICM_RM_DBNAME_" + rmSuffix);
				}
				catch (MissingRMParamException noValueEx)
				{
					dbName = "";
				}
				rmApp = rmUtil.getPropValue(propFromInstall, "ICM_RM_WEBAPPNAME_" + rmSuffix);
				node = rmUtil.getPropValue(propFromInstall, "ICM_RM_WAS_NODENAME_" + rmSuffix);
				action = rmUtil.getPropValue(propFromInstall, "ICM_RM_WAS_ACTION_" + rmSuffix);
			}
			// an upgrade uses the upper-case database name
			if (updateType.equalsIgnoreCase("UPGRADE"))
			{
				dbName = dbName.toUpperCase();
			}
		} 
		catch (MissingRMParamException missingRequiredParamEx)
		{
			missingRequiredParamEx.printStackTrace();
			throw missingRequiredParamEx;
		}

		try
		{
			// For any other action, dbType, db2home, both JDBC paths and orahome stay null, and
			// their getters return null.
			if (action.equalsIgnoreCase("install")) // install action
			{
				// Lower-cased so that "Oracle" or "ORACLE" match the comparison below.
				dbType = rmUtil.getPropValue(propFromInstall, "ICM_RM_RDBMS_TYPE").toLowerCase();
				//pick up an optional value
				try
				{
					db2home = rmUtil.getPropValue(propFromInstall, rmSuffix.equals("") ? "ICM_RM_DB2INST_HOME" : "ICM_RM_DB2INST_HOME_" + rmSuffix);
				}
				catch (MissingRMParamException noValueEx)
				{
					db2home = "";
				}

				// Built even for Oracle; with db2home "" this becomes filesep + "java" + filesep +
				// "db2jcc.jar", e.g. "/java/db2jcc.jar" on Unix.
				db2jdbc_path = db2home + filesep + "java" + filesep + "db2jcc.jar";

				db2jdbclicense_path = db2home + filesep + "java" + filesep + "db2jcc_license_cisuz.jar";

				if (dbType.equals("oracle"))
				{
					try
					{
						// The Oracle keys have no suffixed form, so every suffix reads the same
						// values; the home is optional, but the JDBC path is required.
						orahome = rmUtil.getPropValue(propFromInstall, "ICM_ORACLE_HOME");
					}
					catch (MissingRMParamException noValueEx)
					{
						orahome = "";
					}
					orajdbc_path = rmUtil.getPropValue(propFromInstall, "ICM_RM_JDBC_PATH");
				}
				else
				{
					orajdbc_path = "";
					orahome = "";
				}
			}
		}
		catch (MissingRMParamException unexpectedMissingParamEx)
		{
			unexpectedMissingParamEx.printStackTrace();
			throw unexpectedMissingParamEx;
		}

		// Set after the upgrade upper-casing, so an upgrade gives an upper-case rmName, and a
		// missing suffixed name gives "".
		rmName = dbName;
	}

	/**
	 * Fields that were never assigned print as "null".
	 */
	public String toString()
	{
		StringBuffer printout = new StringBuffer();

		printout.append(this.getClass().getName());
		printout.append("\n\trmName= " + rmName);
		printout.append("\n\trmApp= " + rmApp);
		printout.append("\n\tnode= " + node);	
		printout.append("\n\twas_home=" + washome);
		printout.append("\n\tdbName= " + dbName);
		printout.append("\n\tdbType= " + dbType);
		printout.append("\n\tdb2home=" + db2home);
		printout.append("\n\tdb2jdbc=" + db2jdbc_path);
		printout.append("\n\tdb2jdbc_license=" + db2jdbclicense_path);
		printout.append("\n\torahome=" + orahome);
		printout.append("\n\torajdbc=" + orajdbc_path);
		printout.append("\n\trmdbEnabled=" + rmdbEnabled);

		return printout.toString();
	}

	public static void main(String [] args)
	{
	}

	public String getDbName()
	{
		return dbName;
	}
	public String getDbType()
	{
		return dbType;
	}
	public String getIbmCmRoot()
	{
		return ibmCmRoot;
	}
	public String getNode()
	{
		return node;
	}
	public String getRmApp()
	{
		return rmApp;
	}
	/**
	 * Returns the same utility instance that was passed to the constructor.
	 */
	public RMCommonUtils getRmUtil()
	{
		return rmUtil;
	}
	public String getRmName()
	{
		return rmName;
	}
	public String getDb2home()
	{
		return db2home;
	}
	public String getDb2jdbc_path()
	{
		return db2jdbc_path;
	}
	public String getDb2jdbclicense_path()
	{
		return db2jdbclicense_path;
	}
	public String getOrahome()
	{
		return orahome;
	}
	public String getOrajdbc_path()
	{
		return orajdbc_path;
	}
	public String getWashome()
	{
		return washome;
	}
	public String getUpdateType()
	{
		return updateType;
	}
}
