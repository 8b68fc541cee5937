/*
 * Loads one class definition, either from a .class file under a root directory or from a byte
 * array, and defines it in this loader. It then reads public static String constants from that
 * class by reflection. Both constructors resolve the class immediately, so an instance is usable
 * only if construction succeeds. A missing or unreadable class file makes the constructor throw
 * TypeNotPresentException. Each instance is its own loader, so the same class name can be defined
 * once per directory.
 */
import com.ibm.cm.baseserv.LogService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class GetRMClass extends ClassLoader
{
	private File f;
	private FileInputStream in = null;
	private String path; //absolute path for web static classes
	private Class classObj;
	private LogService log;
	private RMCommonUtils rmutil;

	private final String CID = "GetRMClass";

	public GetRMClass(String classPath, String className, LogService logObj)
	{
		path = classPath;
		log = logObj;
		rmutil = new RMCommonUtils();
		// path must be assigned before this call, because loadClassData builds the file name from
		// it.
		classObj = findClass(className);
	}

	public GetRMClass(byte[] classData, String className, LogService logObj)
	{
		log = logObj;
		rmutil = new RMCommonUtils();
		// path stays null here; the bytes are defined directly and the file system is never read.
		classObj = findClass(classData, className);
	}

	public Class findClass(String name) 
	{
		rmutil.print(log, "GetRMClass.findClass() name= " + name, "dbgmsg");
		byte[] b = loadClassData(name);
		// loadClassData returns null for a missing, unreadable or short file and for an
		// IOException, so all of these end as TypeNotPresentException.
		if (b == null) throw new TypeNotPresentException(name, null);
		return defineClass(name, b, 0, b.length);
	}

	public Class findClass(byte[] classData, String name) 
	{
		rmutil.print(log, "GetRMClass.findClass() name= " + name, "dbgmsg");
		return defineClass(name, classData, 0, classData.length);
	}

	private byte[] loadClassData(String name) 
	{
		try 
		{
			// class name is mapped to a .class file below the class path
			String s = path + File.separator + name.replace('.', File.separatorChar) + ".class";
			// For example, path "/opt/cls" and name "a.b.C" on Unix give "/opt/cls/a/b/C.class".
			f = new File(s);

			if(!f.exists() || !f.canRead())
			{
				rmutil.print(log, "GetRMClass.loadClassData(): Class file: " + s + " does NOT exist", "errmsg");
				return null;
			}

			long l = f.length();
			// The buffer is sized to the whole file, so a single read is expected to fill it.
			byte[] b = new byte[(int)l];
			in = new FileInputStream(f);
			long x = in.read(b);
			in.close();

			// One read may return fewer bytes than the file holds; partial data is never returned,
			// and the method falls through to null.
			if ( x != l) 
			{
				rmutil.print(log, "GetRMClass.loadClassData(): Incomplete read", "errmsg");
			}
			else
			{
				rmutil.print(log, "GetRMClass.loadClassData(): data loaded", "dbgmsg");
				return b;
			}
		} 
		catch(IOException e) 
		{
			rmutil.print(log, "GetRMClass.loadClassData(): " + "IOException: " + e.getMessage(), "errmsg");
		}
		return null;
	}

	public String getFieldValue(String field) throws Exception
	{
		Field f = classObj.getField(field);
		// get(null) only works for a static field, and getField only finds public ones; a
		// non-String value throws ClassCastException, and a null value becomes the Exception
		// below.
		String s =(String)f.get(null);
		if(s != null)
		{
			rmutil.print(log, "GetRMClass.getFieldValue() for " + field + "= " + s, "dbgmsg");
			return s;
		}
		else
		{
			throw new Exception("Cannot find: " + field);
		}
	}

	public static void main(String [] args) 
	{

String classpath1 = "C:\\WAS50\\AppServer\\installedApps\\samplecell\\icmrm.ear\\icmrm.war\\WEB-INF\\classes";						
String classpath2 = "C:\\WAS50\\AppServer\\installedApps\\samplecell\\RMDB1.ear\\icmrm.war\\WEB-INF\\classes";						
String className  = "com.ibm.mm.icmrm.ICMRMConstant";
LogService logObject = null;

	try
	{
		logObject = new LogService("C:\\temp\\GetRMClasslog.txt");
		GetRMClass g1 = new GetRMClass(classpath1, className, logObject);
		String version = g1.getFieldValue("ICMRM_VERSION");
		System.out.println("version 1 = "+version);

		// A second loader lets the same class name be defined again from another directory, so
		// both copies' constants can be compared.
		GetRMClass g2 = new GetRMClass(classpath2, className, logObject);
		version = g2.getFieldValue("ICMRM_VERSION");
		System.out.println("version 2 = "+version);
	}
	catch(Exception e)
	{
		e.printStackTrace();
		System.out.println("boom.");
	}
    
    }
}
