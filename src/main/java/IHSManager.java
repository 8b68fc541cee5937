/*
 * Restarts an HTTP server whose install directory is the parent of the given config directory. On
 * Windows, restartIHS builds a service name from the first line of version.signature in that
 * directory and runs net stop and net start. Elsewhere it runs bin/apachectl stop and start
 * through a Bourne shell. Missing files become exceptions, which restartIHS logs and reports as
 * false, so callers only see a boolean.
 */
import com.ibm.cm.baseserv.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class IHSManager
{
	// Attributes
	private String httpdConfDir = "";
	private String osName = "";
	private String fileSeparator = "";

	private RMCommonUtils rmutil = null;
	private LogService log = null;

	public IHSManager(String theHttpConfDir, LogService logger)
	{
		// os.name is read once here and decides the branch in restartIHS, getIHSApacheCTL and
		// getIHSApacheExe.
		osName = System.getProperties().getProperty("os.name");
		fileSeparator = System.getProperties().getProperty("file.separator");
		httpdConfDir = theHttpConfDir;
		rmutil = new RMCommonUtils();
		log = logger;

		// The logger is used right away, so a null logger makes construction fail.
		log.dbgmsg("os name : " + osName);
	}

	public boolean restartIHS()
	{
		// rc stays -1 when a handler throws, which sends the result to the failure branch.
		int rc = -1;

		rmutil.print(log, "restartIHS()", "trac");

		try
		{
			if (osName.startsWith("Windows"))
			{
				rc = handleWindowIHS();
			}
			else // Unix
			{
				rc = handleUNIXIHS();
			}
		}
		catch (Exception e)
		{
			rmutil.print(log, "Exception in restarting IHS :" + e.getMessage(), "logmsg");
		}

		// Only an exit code of 0 from the start command counts as success.
		if (rc == 0)
		{
			rmutil.print(log, "Restart IHS success with rc= " + rc, "logmsg");
			return true;
		}
		else
		{
			rmutil.print(log, "Restart IHS fail with rc= " + rc, "logmsg");
		}

   		rmutil.print(log, "Please restart the HTTP server after installation is completed", "logmsg");

		return false;
	}

	public int handleWindowIHS() throws Exception
	{
		int rc = -1;
		String IHSServiceName = "";
		String IHSApacheExe = "";

		IHSServiceName = getIHSServiceName();
		rmutil.print(log, "IHSServiceName= " + IHSServiceName, "logmsg");

		if( IHSServiceName.equals("") )
		{
			rmutil.print(log, "Cannot find IHS Service Name", "logmsg");
			throw new Exception("Cannot find IHS Service Name");
		}

		// apache.exe is only checked for existence; the restart itself goes through the Windows
		// service.
		IHSApacheExe = getIHSApacheExe();
		rmutil.print(log, "IHSApacheExe= " + IHSApacheExe, "logmsg");
		if ( IHSApacheExe.equals("") )
		{
			rmutil.print(log, "Cannot find apache.exe", "logmsg");
			throw new Exception("Cannot find apache.exe");
		}

		rmutil.print(log, "Attempt to restart IHS...", "logmsg");
		// The exit code of the stop command is discarded; only the start command's code is
		// returned.
		rmutil.execute(log, "net stop \"" + IHSServiceName + "\"");
		rc = rmutil.execute(log, "net start \"" + IHSServiceName + "\"");
		rmutil.print(log, "restarted IHS... - wait 5 secs", "logmsg");
		Thread.sleep(5000);

		return rc;
	}

	public int handleUNIXIHS() throws Exception
	{
		int rc = -1;
		String IHSApacheCTL = "";

		IHSApacheCTL = getIHSApacheCTL();
		if ( IHSApacheCTL.equals("") )
		{
			rmutil.print(log, "Cannot find path to apachectl", "logmsg");
			throw new Exception("Cannot find path to apachectl");
		}

		rmutil.print(log, "IHSApacheCTL= " + IHSApacheCTL, "dbgmsg");

		rmutil.print(log, "Attempt to restart IHS..", "logmsg");

		// The stop code is overwritten by the start code, and each step waits 5 seconds before
		// returning.
		rc = rmutil.executeBourne(log, IHSApacheCTL + " stop");
		Thread.sleep(5000);
		rc = rmutil.executeBourne(log, IHSApacheCTL + " start");
		Thread.sleep(5000);

		return rc;
	}

	public String getIHSServiceName() throws Exception
	{
		String versionSignature = "";
		int firstDot = -1;
		int secondDot = -1;
		int thirdDot = -1;

		versionSignature = getIHSVersionSignature(httpdConfDir);

		// the service name is taken from the version signature:
		// everything up until the 3rd dot

		// find the first dot
		firstDot = versionSignature.indexOf(".");
		if (firstDot != -1)
		{
			// find the second dot
			secondDot = firstDot + 1 + versionSignature.substring(firstDot+1).indexOf(".") ;
			// find third dot
			if (firstDot != secondDot)
			{
				thirdDot = secondDot + 1 + versionSignature.substring(secondDot+1).indexOf(".");
				if (secondDot != thirdDot)
					versionSignature = versionSignature.substring(0,thirdDot);
			}
		}
		// for version 6.0 the name ends before the second dot
		String ver6numstr = versionSignature.substring(firstDot - 1, versionSignature.length());
		if ((ver6numstr.startsWith("6.0")) & (secondDot > firstDot))
			return versionSignature.substring(0,secondDot);

		return versionSignature;
	}

	public String getIHSVersionSignature(String httpdConf) throws Exception
	{
		String versionSignature = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		File file = null;
		String IHSPath = "";

		try
		{
			// The httpdConf argument is not read; the file is located from the httpdConfDir
			// field's parent directory.
			IHSPath = (new File(httpdConfDir)).getParent();

			String versionSignatureFile = IHSPath + fileSeparator + "version.signature";
			file = new File(versionSignatureFile);
			if (file.exists() == false)
			{
				rmutil.print(log, versionSignatureFile + " does not exist.", "logmsg");
				throw new Exception(versionSignatureFile + " does not exist.");
			}

			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			
			// Only the first line is used, and it is trimmed before logging and returning.
			versionSignature = bufferedReader.readLine();
			
			if ((versionSignature) == null)
			{
				versionSignature = "";
				throw new Exception("Cannot read from " + versionSignatureFile);
			}
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged, and finally closes the readers on both paths.
			throw e;
		}
		finally
		{
			if (bufferedReader != null)
				bufferedReader.close();
			if (fileReader != null)
				fileReader.close();

			bufferedReader = null; 
			fileReader  = null; 
			file = null;
			IHSPath = null;
		}
		rmutil.print(log, "getIHSVersionSignature - " + versionSignature.trim() + " - done", "dbgmsg");

		return versionSignature.trim();
	}

	public String getIHSApacheCTL()
	{
		String IHSApacheCTL = "";
		if (osName.startsWith("Windows"))
		{
			return IHSApacheCTL;
		}

		File fileHTTPDconf = new File(httpdConfDir);
		String IHSPath = fileHTTPDconf.getParent();

		// For example, a config directory "/opt/IHS/conf" gives "/opt/IHS/bin/apachectl"; ""
		// signals absence, which handleUNIXIHS turns into an exception.
		IHSApacheCTL = IHSPath + fileSeparator + "bin" + fileSeparator + "apachectl";

		File file = new File(IHSApacheCTL);
		if (file.exists() == false)
			IHSApacheCTL = "";

		file = null;
		fileHTTPDconf = null;

		return IHSApacheCTL;
	}

	public String getIHSApacheExe()
	{
		String IHSApacheExe = "";
		if (!osName.startsWith("Windows"))
		{
			return IHSApacheExe;
		}

		File fileHTTPDconf = new File(httpdConfDir);
		String IHSPath = fileHTTPDconf.getParent();

		// The parent directory is tried first, then its bin subdirectory; "" means neither exists.
		IHSApacheExe  = IHSPath + fileSeparator + "apache.exe";
		File file = new File(IHSApacheExe);
		if (file.exists() == false)
		{
			IHSApacheExe  = IHSPath + fileSeparator + "bin" + fileSeparator + "apache.exe";
			file = new File(IHSApacheExe);
			if (file.exists() == false)
				IHSApacheExe = "";
		}

		file = null;
		fileHTTPDconf = null;

		return IHSApacheExe;

	}

	public static void main(String [] args)
	{
		System.out.println("args.length= " + args.length);
		for (int i=0; i<args.length; i++)
		{
			System.out.println("args["+i+"]= " + args[i]);
		}

		// Exactly two arguments are needed: the config directory and the log file path.
		if (args.length != 2)
		{
			System.out.println("syntax: java IHSManager httpdConfig_directory  abs_log_file");
			System.out.println("like : java IHSManager C:\\WAS51\\IBMHttpServer\\conf C:\\temp\\IHS.log");
			System.exit(1);
		}

		String httpdConfigDir = args[0];
		String logFile = args[1];
		try
		{
			LogService log = new LogService(logFile);
			// Debug output is switched on so that the dbgmsg lines from the manager reach the log.
			LogService.setDebug(true);

			IHSManager mgr = new IHSManager(httpdConfigDir, log);

			mgr.restartIHS();

		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}
	}
}
