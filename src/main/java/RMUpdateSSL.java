/*
 * Checks whether a web server configuration file can be switched to SSL, creates a CMS key
 * database with a self-signed certificate by running an external key tool twice, and appends an
 * SSL virtual host to the configuration. The constructor reads the file into lines. Then process()
 * runs canUpdate(), createKeystore(), update() and storeToFile() in that order, and these share
 * lines, the index fields and the derived paths. Results are numeric codes that main uses as the
 * exit status. A static initializer opens the log and registers two security providers; a failure
 * there is kept in RC and stops process() before any work.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to perform following tasks: <br>
 * 1. Check pre requisites for RMTools to perform or not perform SSL switch.
 * 2. Pre-req. Create Keystore file (i.e., key.kdb) and Stash file (i.e., key.sth). 
 * 3. Update apache configuration file (i.e., httpd.conf) to suit SSL switch.
 */
public class RMUpdateSSL {

    /** IBM copyright */
    private static final String Ccopyright =
        "Licensed Materials - Property of IBM\n" +
        "IBM DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n" +
        "IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\n" +
        "(c ) Copyright IBM Corp. 1994, 2004.  All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by GSA ADP Schedule\n" +
        "Contract with IBM Corporation\n";

    private Properties dbProps;

    private FileInputStream in = null;

    /** output stream to write configuration file. */
    private FileOutputStream out = null;
    /**
     * Wraps out in storeToFile(). PrintWriter hides write errors, so checkError() is consulted
     * after closing.
     */
    private PrintWriter writer = null;

    private URL url = null;
    /**
     * Holds the whole configuration file, one String per line, read in the constructor.
     * canUpdate() scans it, update() edits and inserts into it by index, and storeToFile() writes
     * it back.
     */
    private LinkedList lines = null;

    /** default name of configuration file */
    private String confName = "httpd.conf";

    /** default name of configuration sub directory */
    private String confDir = "conf";

    /**
     * Holds the parent of the conf directory with a trailing separator, or just the separator when
     * the file is not under a conf directory. The module, document and log paths are built from
     * it.
     */
    private String homePath;

    /** path in which configuration file is present */
    private String confPath;

    /** path of the configuration file */
    private String confFile;

    private File confFileObj;
    /**
     * Holds the first unused numbered backup name, chosen in the constructor. storeToFile()
     * renames the original to it and renames it back on failure.
     */
    private File backupFile;
    private BufferedReader reader;
    private String serverName;
    private String serverRoot;
    private String documentRoot;
    private String loadModule;
    /**
     * Index where update() inserts the SSL LoadModule line. It is the last LoadModule line seen, 0
     * if there is none, or -1 when an ibm_ssl_module line already exists.
     */
    private int iloadModule = 0;
    /**
     * Hold the raw values of the Port and Listen directives as strings, collected in canUpdate().
     */
    private Vector port = new Vector();
    private Vector listen = new Vector();
    private static boolean debug = false;
    /**
     * Index of a Port 80 line, cleared to 0 when a Listen 80 line exists. A nonzero value makes
     * update() add a Listen 80 line.
     */
    private int iPort = 0;


    /**
     * Certificate subject parts, each overridable by a system property. They are joined into the
     * -dn argument in createKeystore().
     */
    private String CN = System.getProperty("icmrm.cert.CN", "icmrm.mm.ibm.com");
    private String O = System.getProperty("icmrm.cert.O", "IBM");
    private String OU = System.getProperty("icmrm.cert.OU", "Content Manager");
    private String L = System.getProperty("icmrm.cert.L", "SVL");
    private String ST = System.getProperty("icmrm.cert.ST", "CA");
    private String C = System.getProperty("icmrm.cert.C", "US");
    /**
     * Key database password. It is passed to the key tool on its command line and masked in the
     * logged copy of that command.
     */
    private String password = System.getProperty("icmrm.cert.password", "password");

    //for logging
    private static String logfile = System.getProperty("icmrm.cert.logfile", "cmcfgrmas.log");
    private static File logFile = null;
    private static RandomAccessFile logout = null;
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
      /**
       * Startup failure code: 1 if a provider could not be installed, 1004 if the constructor
       * found the file missing or unreadable. process() returns it without doing anything else.
       */
      private static int RC = 0;

    static {
    	    	// Only the exact strings true and TRUE enable debug output; the check comes after
    	    	// logging setup, so the Entry line is always logged.
    	    	String s = System.getProperty("debug");

		//setup logging
			 try
    			{
      			// A relative log name resolves against the working directory. The file is created
      			// if absent and opened read-write. If it is not writable, both fields are null and
      			// log() prints to standard output.
      			logFile = new File(logfile);  
      			if( !logFile.exists() )
      		  	logFile.createNewFile();
      			if( logFile.canWrite() )
      			{
      		  	logout = new RandomAccessFile( logFile, "rw" );
      		  	RMUpdateSSL.log("Entry");
      			}
      			else
      			{
        			logFile = null;  logout = null;
      			}
    		}
    		catch( IOException ex )
    		{
      		// Any failure here leaves logout null, so log() falls back to the console.
      		System.err.println("logging setup error");
    		}    		        					
   		
                if( s != null && (s.equals( "true" ) || s.equals( "TRUE")) )
                        debug = true;

                try {

                       /* Install the CMS and FIPS security providers
                        * if they are not registered yet
                        */
                        Class provClass1 = null;
                        Class provClass2 = null;

                        String PROVIDER_CLASS1 = "com.ibm.spi.IBMCMSProvider";
                        String PROVIDER_CLASS2 = "com.ibm.crypto.fips.provider.IBMJCEFIPS";

                        // A provider is added only when this lookup returns null. If its class
                        // cannot be loaded, the throw below lands in the outer catch.
                        if (Security.getProvider(PROVIDER_CLASS1) == null) {
                                try {
                                        provClass1 = Class.forName(PROVIDER_CLASS1);
                                }
                                catch (Exception e) {
                                              //do nothing for now.
                                }
                        if (provClass1 == null)
                                throw new Exception("CMS provider failed to load.");

                                //provider was able to load, install it.
                                RMUpdateSSL.log("adding "+PROVIDER_CLASS1);
                                // The instance is created through the loader that defined the
                                // class, then appended to the end of the provider list.
                                ClassLoader cl = provClass1.getClassLoader();
                                Provider prov = (Provider)cl.loadClass(PROVIDER_CLASS1).newInstance();
                                Security.addProvider(prov);

                        }

                        // Runs the same steps for the second provider; a throw for the first
                        // provider skips this block entirely.
                        if (Security.getProvider(PROVIDER_CLASS2) == null) {
                                try {
                                        provClass2 = Class.forName(PROVIDER_CLASS2);
                                }
                                catch (Exception e) {
                                }
                        if (provClass2 == null)
                                throw new Exception("FIPS provider failed to load.");
                                //provider was able to load, install it.
                                RMUpdateSSL.log("adding "+PROVIDER_CLASS2);
                                ClassLoader cl = provClass2.getClassLoader();
                                Provider prov = (Provider)cl.loadClass(PROVIDER_CLASS2).newInstance();
                                Security.addProvider(prov);

                        }
                   }catch(Exception e){ //An exception has been thrown
                        // RC = 1 makes every later process() call return 1 without touching any
                        // file.
                        RMUpdateSSL.log("Cannot install required security provider: "+e.getMessage());
                        RC=1;
      }
	}

	//constructor
  RMUpdateSSL( String file) throws Exception
	{
    try{
		// Slashes become the platform separator so the checks below work for either form. Three
		// inputs are accepted: /srv/web/conf/httpd.conf, /srv/web/conf/ and /srv/web/conf all give
		// confPath /srv/web/conf/ and confFile /srv/web/conf/httpd.conf.
		confFile = file.replace('/', File.separatorChar);
		if( confFile.toLowerCase().endsWith(confName) )
		{
			// The match is case-insensitive, so HTTPD.CONF is also recognised, and the path keeps
			// its own case up to the file name.
			confPath = confFile.substring(0, confFile.toLowerCase().indexOf(confName));
		}
		else if(confFile.charAt(confFile.length()-1) == File.separatorChar)
		{
	 		confPath = confFile;
	 		confFile = confPath+confName;
    }
	  else
	  {
	     confPath = confFile + File.separator;
	     confFile = confPath+confName;
		}

    // With confPath /srv/web/conf/, homePath becomes /srv/web/. Any other directory name yields
    // the root separator.
    if( confPath.toLowerCase().endsWith(confDir+File.separator) )
		{
			homePath = confPath.substring(0, confPath.toLowerCase().indexOf(confDir+File.separator));
		}
		else
		{
			homePath = File.separator;
		}

		debug("homePath= "+homePath);	
		debug("confFile= "+confFile);
		debug("confPath= "+confPath);

   	confFileObj = new File(confFile);
 		//find a free backup file name
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumIntegerDigits(3);
		nf.setMaximumFractionDigits(0);
		int j = 0;
    do{
    	backupFile = new File(confFile+"."+nf.format(j++)); 
    }while(backupFile.exists() && j < 99999);

		// Can we read it?
		boolean bRet;
		// A missing or unreadable file sets RC to 1004 and returns normally, leaving lines null.
		// process() checks RC first, so canUpdate() never sees the null list.
		bRet = confFileObj.exists() && confFileObj.canRead();
		if( !bRet )
		{
			RMUpdateSSL.log("Configuration File either doesnt exists or is unreadable");
			RC = 1004;
			return;
		}
		// The file is read fully and closed before any change is made, and nothing is written
		// until storeToFile().
		reader=new BufferedReader(new FileReader(confFileObj));
		String line=null; 
		lines = new LinkedList();
              
		while((line=reader.readLine())!=null)
		{
			lines.add(line);
		}
	
		if( reader != null )
		{
			reader.close();
		}

		if(RMUpdateSSL.debug){ 
			debug("+++BEGIN ORIGINAL+++");
			for(int i = 0 ; i < lines.size() ; i++) {
				String x = ((String)(lines.get(i))).trim();
				debug(x);
			}
			debug("+++END ORIGINAL+++");
		}
	}
	catch (Exception ex) {
		// A read error is logged and rethrown, so main exits with 2.
		RMUpdateSSL.log("Error in finding httpd.conf : "+ex);
		throw ex;
	}
	}

	/**
	 * Each entry is a timestamp, the class tag and the message on one line. The pointer moves to
	 * the end first, so entries are appended after earlier runs. On a write error only the bare
	 * message is printed; with no log file the full entry goes to standard output.
	 */
	static void log( String s )
  {
  	  if( logout != null ) {
  	    try
  		  {
  		    logout.seek( logout.length() );
  		    logout.writeBytes( formatter.format(new Date()));
  		    logout.writeBytes("RMUpdateSSL ");
  		    logout.writeBytes( s );
  		    logout.writeBytes( "\n" );
  		  }
  		  catch( IOException ex )
  		  { 
        System.out.println(s); 
      }
   	}
  	else 
  	{ 
  		System.out.print(formatter.format(new Date()));
  		System.out.print("RMUpdateSSL ");
  		System.out.println(s); 
  	}
  }

	/**
	 * Passes through log() with a debug: prefix, only when the debug property was set.
	 */
	static void debug( String s ) {
		if(RMUpdateSSL.debug) 
			RMUpdateSSL.log("debug: "+s);
	}

   /**
    * Checks for pre-requisites to enable SSL on media side. 
    */
  private int canUpdate() throws Exception {
	// Checks run in a fixed order and the first match decides the code: 1005 key files exist, 1006
	// Listen 443, 1007 SSLEnable present, 1008 no plugin configuration directive, 1009 a 443
	// virtual host. Along the way it fills serverName, serverRoot, documentRoot, iloadModule and
	// iPort for update().
	int i = 0;
	File k1 = new File(confPath+"key.kdb");
	File k2 = new File(confPath+"key.crl");
	File k3 = new File(confPath+"key.rdb");
	File k4 = new File(confPath+"key.sth");
	// Any one of the four key database files is enough to refuse, so createKeystore() never runs
	// over an existing keystore.
	if( k1.exists() || k2.exists() || k3.exists() || k4.exists() ) {
		RMUpdateSSL.log("keystore already exists.");
		return 1005;
	}

	//port
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		// Matching uses a lowercase prefix of the trimmed line, so directives commented out with #
		// are ignored. A non-numeric value makes Integer.valueOf throw, which process() turns into
		// 1002.
		if(x.toLowerCase().startsWith("port")) {

			StringTokenizer st= new StringTokenizer(x);
			st.nextToken();
			if(st.hasMoreTokens()) {
				String tmp = st.nextToken();
				int j = Integer.valueOf(tmp).intValue();
				port.add(tmp);
				if ( j == 80 ) {
					// If several Port 80 lines exist, the last index wins.
					iPort = i;
				}
			}
		}
	}

	Enumeration e = port.elements();
	RMUpdateSSL.debug("using Ports ");
	while(e.hasMoreElements()) {
		String tmp = (String)e.nextElement();
		i = Integer.valueOf(tmp).intValue();
		RMUpdateSSL.debug(i+",");
	}

	//listen
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		if(x.toLowerCase().startsWith("listen")) {

			StringTokenizer st= new StringTokenizer(x);
			st.nextToken();
			if(st.hasMoreTokens()) {
				String tmp = st.nextToken();
				listen.add(tmp);
				int j = Integer.valueOf(tmp).intValue();
				if ( j == 80 ) {
					// A Listen 80 line means port 80 is already listened on. Clearing iPort keeps
					// update() from adding a second Listen 80.
					iPort = 0;
				}
			}
		}
	}

	e = listen.elements();
	RMUpdateSSL.debug("Listening on Ports ");
	while(e.hasMoreElements()) {
		String tmp = (String)e.nextElement();
		i = Integer.valueOf(tmp).intValue();
		RMUpdateSSL.debug(i+",");
		if(i == 443 ) {
			RMUpdateSSL.debug("");
			RMUpdateSSL.log("Already Listening on port 443.");
			return 1006;
		}
	}

	//sslenable already present
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		// SSLEnable anywhere in the file, even inside an unrelated block, stops the switch with
		// 1007.
		if(x.toLowerCase().startsWith("sslenable")) {

			RMUpdateSSL.log("SSL appears to be configured.");
			return 1007;
		}
	}

	//webspherepluginconfig
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		if(x.toLowerCase().startsWith("webspherepluginconfig")) {

			RMUpdateSSL.log("pluging configured on line "+i);
			break;
		}
	}

	// i equals lines.size() only when the loop ran to the end without a match, so a file without
	// the plugin directive is refused with 1008.
	if(i >= lines.size()) {
		RMUpdateSSL.debug("WAS plugin is not configured.");
		return 1008;
	}

	//hostname
	serverName = InetAddress.getLocalHost().getHostName();
	RMUpdateSSL.debug("hostname is "+serverName);

	//ServerName
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		if(x.toLowerCase().startsWith("servername")) {

			// Colon is a delimiter here, so ServerName host:80 yields just host.
			StringTokenizer st= new StringTokenizer(x,  " \t\n\r\f:");
			st.nextToken();
			if(st.hasMoreTokens()) { 
				serverName = st.nextToken();
				RMUpdateSSL.debug("ServerName is "+serverName);
			}
			break;
		}
	}

	//serverroot
	for(i = 0 ; i < lines.size() ; i++) {
		// serverRoot and documentRoot are only recorded for debug output; update() builds its
		// paths from homePath.
		String x = ((String)(lines.get(i))).trim();
		if(x.toLowerCase().startsWith("serverroot")) {

			StringTokenizer st= new StringTokenizer(x);
			st.nextToken();
			if(st.hasMoreTokens()) { 
				serverRoot= st.nextToken();
				RMUpdateSSL.debug("ServerRoot is "+serverRoot);
			}
			break;
		}
	}

	//documentroot
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		if(x.toLowerCase().startsWith("documentroot")) {

			StringTokenizer st= new StringTokenizer(x);
			st.nextToken();
			if(st.hasMoreTokens()) { 
				documentRoot= st.nextToken();
				RMUpdateSSL.debug("DocumentRoot is "+documentRoot);
			}
			break;
		}
	}

	//loadmodule
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		if(x.toLowerCase().startsWith("loadmodule")) {

			StringTokenizer st= new StringTokenizer(x);
			st.nextToken();
			if(st.hasMoreTokens()) { 
				loadModule = st.nextToken();
				// A LoadModule line naming ibm_ssl_module sets -1 and stops the scan, so update()
				// inserts no module line. Otherwise the index of each LoadModule line is kept,
				// ending at the last one.
				if(loadModule.equalsIgnoreCase("ibm_ssl_module")) {
					iloadModule = -1;
				}
				else if(iloadModule != -1) {
					iloadModule = i;
				}
				// Appends the module file for the debug message. A LoadModule line with only one
				// argument throws here, ending in 1002.
				loadModule = loadModule+" "+st.nextToken();
				RMUpdateSSL.debug("LoadModule is "+loadModule);
				if(iloadModule == -1) break;
			}
		}
	}
	RMUpdateSSL.debug("LoadModule index is "+iloadModule);

	//virtualhost
	for(i = 0 ; i < lines.size() ; i++) {
		String scratch = "";
		String x = ((String)(lines.get(i))).trim();
		if(x.toLowerCase().startsWith("<virtualhost")) {
			RMUpdateSSL.debug("VirtualHost found");

			// Splitting on angle brackets, spaces and colons turns <VirtualHost *:443> into
			// VirtualHost, * and 443. A 443 token anywhere in the tag therefore refuses with 1009.
			StringTokenizer st= new StringTokenizer(x, "<> :");

			while (st.hasMoreTokens()) {
				scratch = st.nextToken();
				RMUpdateSSL.debug("VirtualHost found "+scratch);
				if(scratch.equals("443"))
				{
					RMUpdateSSL.log("VirtualHost for 443, already configured.");
					return 1009;
				}
			}
		}
	}

	RMUpdateSSL.log("SSL is ready to be configured.");
	return 0;
  }

   /**
    * Adds the SSL directives to the in-memory configuration lines.
    */
  private boolean update() throws Exception {

	// All edits go to lines in memory. AFPA lines are commented out, the module and Listen lines
	// are inserted by index, and the virtual host block is appended at the end.
	int i = 0;

	// Comment out the AFPA directives
	for(i = 0 ; i < lines.size() ; i++) {
		String x = ((String)(lines.get(i))).trim();
		// A matching directive is disabled by prefixing #. The trimmed text is stored, so those
		// lines lose their indentation.
		if(x.toLowerCase().startsWith("afpaenable")) {
			lines.set(i, "#"+x);
		}
		else if(x.toLowerCase().startsWith("afpacache")) {
			lines.set(i, "#"+x);
		}
		else if(x.toLowerCase().startsWith("afpalogfile")) {
			lines.set(i, "#"+x);
		}
	}

	//Insert SSL Module
	if(iloadModule != -1) {
		// The module line is chosen by what exists: mod_ibm_ssl.so if homePath/modules holds it,
		// otherwise a library whose name depends on whether os.name starts with w. Adding at
		// iloadModule places it just before the last LoadModule line, or at the top when there was
		// none.
		String filesep				= System.getProperty("file.separator");
		String sslModuleFilePath	= homePath + filesep + "modules" + filesep 
									+ "mod_ibm_ssl.so";
		File   sslModuleFile		= new File(sslModuleFilePath); 
		if( sslModuleFile.exists() ) {
			lines.add(iloadModule,"LoadModule ibm_ssl_module modules/mod_ibm_ssl.so");
		} else {
			debug("Path to ssl module (apache 2.x) does not exists: " + sslModuleFilePath);
			debug("add modules for apache 1.3.x" );

			String osname = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
			if(osname.startsWith("w")) {
			    lines.add(iloadModule,"LoadModule ibm_ssl_module modules/IBMModuleSSL128.dll");
			}
			else {
			    lines.add(iloadModule,"LoadModule ibm_ssl_module libexec/mod_ibm_ssl_128.so");
			}
		}
	}
	
	if(iPort != 0) {
		// The index is the Port 80 position recorded by canUpdate() plus two, applied to the list
		// after the module insertion above.
		lines.add(iPort+2,"Listen 80");
	}

	lines.add("Listen 443");
	lines.add("<VirtualHost "+serverName+":443>");
	lines.add("ServerName "+serverName);

	// Paths are homePath plus forward-slash suffixes; for example, homePath /srv/web/ gives
	// DocumentRoot "/srv/web/htdocs/en_US".
	lines.add("DocumentRoot \""+homePath+"htdocs/en_US\"");
	lines.add("ErrorLog \""+homePath+"logs/error.log\"");
	lines.add("TransferLog \""+homePath+"logs/error.log\"");

	lines.add("ServerSignature Off");
	lines.add("SSLEnable");
	lines.add("SSLFIPSEnable"); // to enable the FIPS-compliant SSL support

	// Keyfile points at the database createKeystore() made in confPath, and SSLServerCert names
	// the icmrm label given to its certificate.
	lines.add("Keyfile \""+confPath+"key.kdb\"");
	lines.add("SSLV2Timeout 100");
	lines.add("SSLV3Timeout 1000");
	lines.add("SSLClientAuth none");
	lines.add("SSLServerCert icmrm");
	// Four extra cipher specs are added only when the subject country is US; the two after this
	// block are added for every country.
	if(C.equals("US")) {
		lines.add("SSLCipherSpec 3A");
		lines.add("SSLCipherSpec FF");
		lines.add("SSLCipherSpec 35b");
		lines.add("SSLCipherSpec 2F");
	}
	lines.add("SSLCipherSpec 39");
	lines.add("SSLCipherSpec FE");
	lines.add("</VirtualHost>");
	
	if(RMUpdateSSL.debug){ 
		debug("+++BEGIN HERE+++");
		for(i = 0 ; i < lines.size() ; i++) {
			String x = ((String)(lines.get(i))).trim();
			debug(x);
		}
		debug("+++END HERE+++");
		// Both branches return true, so process() always goes on to storeToFile().
		return true;
	}
	return true; 
  }

	/**
	 * Renames the original configuration file to a backup and writes
	 * the updated lines to the configuration file.
	 */
	public void storeToFile() throws IOException {
		try {
			// If the file is now missing or unreadable, the method logs and returns without
			// writing or throwing.
			boolean ret = confFileObj.exists() && confFileObj.canRead();
			if( !ret )
			{
				RMUpdateSSL.log(" File either doesnt exists or is unreadable");
				return;
			}

			// A failed rename is only logged, and writing then goes ahead over the original file.
			ret = confFileObj.renameTo(backupFile);
			if(!ret) { debug("renameTo is false."); }
			debug("renameTo is "+ret);

			if(! confFileObj.exists()) {
				ret = confFileObj.createNewFile();
			}
			else {
				debug(confFile+" already exists");
			}

      out = new FileOutputStream(confFileObj);
			writer = new PrintWriter(out);

			for(int i = 0 ; i < lines.size() ; i++) {
				// Each line is trimmed before writing, so the rewritten file loses all leading
				// indentation.
				String x = ((String)(lines.get(i))).trim();
				writer.println(x);
      			}
			writer.flush();
			writer.close();
			// PrintWriter records write failures instead of throwing. checkError() turns them into
			// an IOException so the restore below runs.
			if (writer.checkError()) throw new IOException("cannot write " + confFile);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			RMUpdateSSL.log("Error storing data "+ioe);
			boolean ret = true;
			// Renames the backup back to the configuration name, then rethrows so process()
			// reports 1002.
			if(backupFile.exists()) {
				ret = backupFile.renameTo(confFileObj);
			}
			if(!ret) { debug("renameTo is false."); }
			debug("renameTo is "+ret);
			throw ioe;
		}
	}

   /**
    * Uses iKeyman environ to create database file
    * based on fields e.g., icmrm.cert.CN . If gccFlag = 1
    *  -DIKEYMAN_JNI_GCC_VERSION=295 will be used for
    *   command line arguments.
    */
	private int createKeystore( int gccFlag )
	{
		// rc starts at 99 so an exception before the first tool run still reports failure.
		int rc= 99;

		try {
			// Argument slots are shifted by gccFlag. Slot 3 first gets the GCC property, and with
			// gccFlag 0 the class name overwrites it, so the property is passed only when gccFlag
			// is 1. In that case the array has 16 slots and the class name sits in slot 4.
			String[] cmd1 = new String[15+gccFlag];
			// The child runs the same Java installation and class path as this process, so the
			// tool class has to be on the current class path.
			cmd1[0] = System.getProperties().getProperty("java.home") 
				+ File.separator + "bin" + File.separator 
				+ ((System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("w")) ? "java.exe" : "java");
			RMUpdateSSL.log("os.name "+System.getProperty("os.name"));

			cmd1[1] = "-classpath";
			cmd1[2] = System.getProperty("java.class.path",".");

			/* binding with old 2.95 library on Linux System */
			cmd1[3] = "-DIKEYMAN_JNI_GCC_VERSION=295";

			/* iKeyman basic command */
			cmd1[3+gccFlag] = "com.ibm.gsk.ikeyman.ikeycmd";
			cmd1[4+gccFlag] = "-keydb";
			cmd1[5+gccFlag] = "-create";
			cmd1[6+gccFlag] = "-db";
			cmd1[7+gccFlag] = confPath+"key.kdb";
			cmd1[8+gccFlag] = "-pw";
			cmd1[9+gccFlag] = password;
			cmd1[10+gccFlag] = "-type";
			cmd1[11+gccFlag] = "cms";
			cmd1[12+gccFlag] = "-expire";
			cmd1[13+gccFlag] = "7300";
			// -stash makes the tool also write the key.sth file that canUpdate() checks for.
			cmd1[14+gccFlag] = "-stash";

			// copy of the command with the password masked, for logging only
			String[] shown = cmd1.clone();
			shown[9+gccFlag] = "********";

			// Joins only slots 0 to 14 here; slot 15 exists only when gccFlag is 1 and is appended
			// below.
			String cmdLine = shown[0] + " "+ shown[1] + " "+ shown[2] + " "+ shown[3]
			   + " "+ shown[4] + " "+ shown[5] + " "+ shown[6] + " "+ shown[7]
			   + " "+ shown[8] + " "+ shown[9] + " "+ shown[10] + " "+ shown[11]
			   + " "+ shown[12] + " "+ shown[13] + " "+ shown[14];

			if(gccFlag == 1) {
				cmdLine = cmdLine + " "+ shown[15];
			}

			debug(cmdLine);
			Process process = new ProcessBuilder(cmd1).redirectErrorStream(true).start();
			BufferedReader sortedOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader sortedError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line = "";
			try {
				// The loop starts with line = "" so one empty debug line is logged before the
				// output. Stderr is joined to stdout, which is drained to EOF.
				for(line = ""; line != null; line = sortedOut.readLine()) {
					debug(line);
				}
				for(line = ""; line != null; line = sortedError.readLine()) {
					debug(line);
				}
			}
			catch (IOException ioe) {	}

			rc = process.waitFor();
			debug("rc= "+rc);

			// A nonzero exit from the database step is returned at once and the certificate step
			// is skipped; process() may then retry without the flag.
			if(rc != 0) {
				return rc;
			}

			// cmd2 reuses the leading slots of cmd1. With gccFlag 0, slot 3 is the class name and
			// slot 4 (-keydb) is overwritten by -cert. With gccFlag 1, slot 3 is the property and
			// slot 4 the class name.
			String[] cmd2 = new String[22+gccFlag];
			cmd2[0] = cmd1[0];
			cmd2[1] = cmd1[1];
			cmd2[2] = cmd1[2];
			cmd2[3] = cmd1[3];
			cmd2[4] = cmd1[4];
			cmd2[4+gccFlag] = "-cert";
			cmd2[5+gccFlag] = "-create";
			cmd2[6+gccFlag] = "-db";
			cmd2[7+gccFlag] = confPath+"key.kdb";
			cmd2[8+gccFlag] = "-pw";
			cmd2[9+gccFlag] = cmd1[9+gccFlag];
			cmd2[10+gccFlag] = "-size";
			cmd2[11+gccFlag] = "1024";
			cmd2[12+gccFlag] = "-expire";
			cmd2[13+gccFlag] = "7300";
			cmd2[14+gccFlag] = "-X509Version";
			cmd2[15+gccFlag] = "3";
			cmd2[16+gccFlag] = "-label";
			cmd2[17+gccFlag] = "icmrm";
			cmd2[18+gccFlag] = "-default_cert";
			cmd2[19+gccFlag] = "yes";
			cmd2[20+gccFlag] = "-dn";
			// Builds the subject from the six fields; with the default values the country part is
			// C=US, which also selects the extra cipher specs in update().
			cmd2[21+gccFlag] = "CN="+CN+",O="+O+",OU="+OU+",L="+L+",ST="+ST+",C="+C;
			debug("-dn "+cmd2[21+gccFlag]);

			process = new ProcessBuilder(cmd2).redirectErrorStream(true).start();
			sortedOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
			sortedError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			try {
				for(line = ""; line != null; line = sortedOut.readLine()) {
					debug(line);
				}
				for(line = ""; line != null; line = sortedError.readLine()) {
					debug(line);
				}
			}
			catch (IOException ioe) {	}

			// The result is the certificate step's exit code. An exception is only logged, and rc
			// keeps whatever value it had when it was thrown.
			rc = process.waitFor();
			debug("rc= "+rc);
		} catch (Exception e) {
			debug("caught it.");
			debug(e.toString());
			e.printStackTrace();
		}

		return rc;
	}

   /**
    * Check pre-reqs, execute iKeyman commands for SSL and update
    * configuration file.
    */
  public int process()
   {
		int rc = 0;

		// A startup failure stored in RC is returned unchanged: for example, 1004 for an
		// unreadable file or 1 for a missing provider.
		if(RMUpdateSSL.RC != 0)
		{
			return RMUpdateSSL.RC;
		}

    try {
			// canUpdate
			rc = canUpdate();
			if(rc == 0) {

				// iKeyman requires a flag to be passed on Linux
				int gccFlag = 0;
				// When os.name starts with l, the first attempt passes the GCC property, and a
				// nonzero result triggers one retry without it.
				if((System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("l")))
				{
					gccFlag = 1;
				}

				// createKeystore
				rc = createKeystore(gccFlag);

				if((gccFlag == 1) && (rc != 0)) {
					// retry it
					RMUpdateSSL.log("Trying createKeystore() without -DIKEYMAN_JNI_GCC_VERSION=295 flag.");

					gccFlag = 0;
					rc = createKeystore(gccFlag);
				}

				// A tool failure left after the retry is reported as 1010 and the configuration is
				// not touched. Key files from a partial run stay in confPath, so a rerun stops at
				// 1005.
				if(rc != 0) {
					RMUpdateSSL.log( "Exception encountered in iKeyman rc="+rc );
					rc = 1010;
					return rc;
				}

        if(update()) {
					storeToFile();
				}
			}

			// rc here is 0 after a successful write, or the refusal code from canUpdate() when
			// nothing was changed.
			return rc;
    } catch (Exception ioe) {
        RMUpdateSSL.log( "Exception encountered in process"+ioe );
		}
		// Reached only through the catch, so 1002 means an exception escaped canUpdate, update,
		// createKeystore or storeToFile.
		return 1002;
  }

	/**
	 * main
	 */
  public static void main( String[] aArgs )
	{
    try {
            // validate incoming args.
  
            int numArgs = aArgs.length;
            // With no argument it prints 0 to 100 in the three-digit backup-suffix format (7
            // prints as 007), logs a usage line and exits with 3.
            if(numArgs < 1) {
                                System.out.println("start");
                                NumberFormat nf = NumberFormat.getInstance();
                                nf.setMinimumIntegerDigits(3);
                                nf.setMaximumFractionDigits(0);
                                for(int ii = 0 ; ii < 101 ; ii++) {
                                System.out.println(ii+" is  "+nf.format(ii));
                                }

                RMUpdateSSL.log("Example invocation: java RMUpdateSSL confFile");
              System.exit(3);
            }

            if(numArgs >= 1 ) {
                String confFile = aArgs[0];

                // The exit status is process()'s code: 0 on success, 1005 to 1010 for refusals and
                // tool failure, 1002 for an exception, or the startup code.
                RMUpdateSSL rm = new RMUpdateSSL(confFile);
                System.exit(rm.process());

            }
    } catch (Exception ioe) {
        // process() catches its own exceptions, so the ones that reach here come from the
        // constructor, such as a read error, and end with exit status 2.
        RMUpdateSSL.log( "Exception encountered in main"+ioe );
				System.exit(2);
		}
    System.exit(0);
  }
}
