/*
 * Upgrades or rolls back a deployed application that lives as an exploded "<app>.ear" directory.
 * performUpgrade first checks the server level from version files under WASHome. It then finds the
 * install directory and compares the deployed level, read from a compiled constant class, with the
 * target level. Next it packs the whole .ear directory into a backup jar and unpacks the new
 * icmrm.war over the deployed war directory, skipping a fixed list of configuration files.
 * rollbackFiles unpacks that backup jar again to undo the change. Both depend on the vectors and
 * the InstallDir value that only performUpgrade sets up, so rollbackFiles relies on performUpgrade
 * having run first in the same instance.
 */
import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.enhserv.ProcessService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Each instance carries one run. performUpgrade returns 0 on success or when nothing needs doing,
 * 1 on an unexpected exception, 13 when the backup fails, 45 when unpacking fails, 46 when the
 * server or level check fails, and 149 when an uninstall rollback fails.
 */
public class UpgradeRMFiles {
  
  private final String Ccopyright =
      "Licensed Materials - Property of Example Corp\n" 
        + "Example Corp DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n"
        + "Example Corp DB2 Content Manager Express Edition V8 (program number 5724-F73)\n"
        + "(c ) Copyright Example Corp 1994, 2004.  All Rights Reserved.\n"
        + "US Government Users Restricted Rights -\n"
        + "Use, duplication or disclosure restricted by GSA ADP Schedule\n"
      +"Contract with Example Corp\n";
  
  /**
   * Directory whose properties/version files decide the server level check; the non-fixpack backup
   * jar is also written here. The second constructor reads it from ICM_RM_AS_HOME instead.
   */
  private String WASHome; /*AS_HOME*/
  private String EarWarOutDir;
  private String WASnodename; /*AS_NODE*/
  private String RMAppSvrName; /*AS_SERV*/
  /**
   * Application name. The deployed tree is InstallDir/<name>.ear and the backup jar is named
   * <name>.jar.
   */
  private String RMEntAppName; /*AS_APNAME*/
  private String RMContextRoot; /*AS_CROOT*/
  /**
   * Set by get5XVersion to whether either of its two product files was found.
   */
  private boolean WAS5prodfileExists = false;
  /**
   * unjarFile compares this with "AIX" to decide whether to run slibclean first.
   */
  private String osName = System.getProperty("os.name");
  private BufferedReader br;
  private boolean success = true;
  private String localHost = null;
  private String Command;
  private String s1;
  
  private boolean DEBUG = false;
  private Locale myLocale = Locale.getDefault();
  private String currentLanguage = myLocale.getLanguage();
  private String currentCountry = myLocale.getCountry();
  private String line = "";
  private String PropFilePath = "";
  private String PropFileName = "";
  
  /**
   * Parent directory of the path RMSetprocenvManager reports for the application; set only in
   * checkWASPreReq and left "" if that lookup throws.
   */
  private String InstallDir = "";
  private boolean USEPROPFILE = false;
  private FileOutputStream out = null;
  private URL url = null;
  
  private DataInputStream dis;
  private Properties dbProps;
  private int byteCount = 0;
  
  private boolean copiedFiles;
  private boolean readableFile;
  private boolean writableFile;
  private FileInputStream fis;
  private FileOutputStream fos;
  private FileWriter fw;
  
  private File fi;
  
  /**
   * Names skipped while unpacking. A name matches an archive entry whose whole path equals it
   * ignoring case, or whose path ends with "/" or "\" plus the name. performUpgrade creates it;
   * addFiletoVect throws if it is still null.
   */
  private Vector excludeNames = null;
  private Vector pendingBuffers = null;
  
  /**
   * Files gathered by getAllFilesInDirectory for jarDirectoryContents; it only grows, so
   * performUpgrade creates a fresh one per run.
   */
  private Vector flist = null;
  
  
  protected long crcValue;
  private RMCommonUtils rmutil = new RMCommonUtils();
  private Properties fixpakCSDProps = null;
  
  private String LogFile = "";
  
  private Properties envProp;
  /**
   * Install root, set only by the second constructor; WARABSPATH is built as
   * <root>/config/icmrm.war.
   */
  public String IBMCMROOTVAL;
  public boolean icmrootset = false;
  /**
   * Absolute path of the new war file that performUpgrade unpacks.
   */
  public String WARABSPATH;
  private boolean WARFileExists = false;
  /**
   * Scratch holder for the normalized path of the file currently being collected.
   */
  private String uxfname = "";
  
  /**
   * Prefixes for the timestamped lines that the first constructor writes through
   * rmutil.logErrorMsg.
   */
  private String logHdrERR = "ERROR : UpgradeRMFiles : ";
  private String logHdrINF = "INFO : UpgradeRMFiles : ";
  private String logHdrWAR = "WARN : UpgradeRMFiles : ";
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS ");
  
  private String UpdateType = "";
  private String Action = "";
  private String RMCurVer = "";
  private String RMCurRel = "";
  private String RMCurCsd = "";
  private String RMCurFix = "";
  private String RMNextVer = "";
  private String RMNextRel = "";
  private String RMNextCsd = "";
  private String RMNextFix = "";
  /**
   * Target level from rmutil.getNextVersion; needUpgrade compares the deployed version string with
   * it as plain text.
   */
  private String nextRMLevel = "";
  /**
   * Cleared only when needUpgrade finds the deployed version equal to the target; read through
   * needContinueUpgrade().
   */
  private boolean needContinueUpgrade = true;
  
  // RM logging class
  private LogService log;
  private final String CID = "UpgradeRMFiles";
  /**
   * Set when checkRMFilesFixpakCSDInstallable finds the deployed and target levels equal, so
   * isFixPackCSDInstalled is only meaningful after that check has run.
   */
  private boolean fixpackCSDInstalled = false;
  /**
   * Level selectors passed to rmutil.getVRCFFromParamFile to pick which level to read from the
   * property set.
   */
  private final int CURLVL = 1;
  private final int NEXTLVL = 2;
  /**
   * Code from the latest performUpgrade call; stays -1 until performUpgrade returns.
   */
  private int rmappRC = -1;
  /**
   * Becomes true once the .ear backup jar has been written; exposed by getAppBackupInd.
   */
  private boolean rmbackupsuccess = false;
  private String curProduct = "";
  private String product = "";
  /**
   * For FIXPACK runs the backup jar is kept at <fpBackupDir>/backup/<app>.jar.
   */
  private String fpBackupDir = "";
  
  /**
   * Instantiates a new upgrade rm files.
   * 
   * @param upgProps the upg props
   * @param logfile the logfile
   */
  public UpgradeRMFiles(Properties upgProps, String logfile) {
    InetAddress myInetAddress = null;
    
    // Keep only the short host name, so "srv1.dept.local" becomes "srv1"; a failed lookup falls
    // back to "localhost".
    try {
      localHost = InetAddress.getLocalHost().getHostName();
      
      int idx = localHost.indexOf(".");
      
      if (idx != -1) {
        localHost = localHost.substring(0, idx);
      }
      
    } catch (UnknownHostException uhe) {
      localHost = "localhost";
    }
    
    // This constructor logs to a file through rmutil.logErrorMsg. It leaves log, fixpakCSDProps,
    // IBMCMROOTVAL, curProduct, product and fpBackupDir at their defaults; those are set only by
    // the LogService constructor.
    LogFile = logfile;
    
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "LogFile = " + LogFile);

    // Each value comes from getProperty, so a missing key leaves the field null. Each value is
    // logged with a timestamp from dateFormat in front of the INFO header.
    WASHome = upgProps.getProperty("AS_HOME");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "WASHome AS_HOME = " + WASHome);
    
    WASnodename = upgProps.getProperty("AS_NODE");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "WASnodename AS_NODE = " + WASnodename);
    
    RMAppSvrName = upgProps.getProperty("AS_SERV");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMAppSvrName AS_SERV = " + RMAppSvrName);
    
    RMEntAppName = upgProps.getProperty("AS_APNAME");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMEntAppName AS_APNAME = " + RMEntAppName);
    
    RMContextRoot = upgProps.getProperty("AS_CROOT");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMContextRoot AS_CROOT = " + RMContextRoot);

    UpdateType = upgProps.getProperty("UPDATETYPE");
    rmutil.logErrorMsg(LogFile,
        dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "UpdateType UPDATETYPE = " + UpdateType);
    
    Action = upgProps.getProperty("ACTION");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "Action ACTION = " + Action);

    RMCurVer = upgProps.getProperty("CURVER");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMCurVer CURVER = " + RMCurVer);

    RMCurRel = upgProps.getProperty("CURREL");
    rmutil.logErrorMsg(LogFile, dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMCurRel CURREL = " + RMCurRel);

    RMCurCsd = upgProps.getProperty("CURCSD");
    rmutil.logErrorMsg(LogFile,
        dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMCurCsd CURCSD = " + RMCurCsd);

    RMCurFix = upgProps.getProperty("CURFIX");
    rmutil.logErrorMsg(LogFile,
        dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMCurFix CURFIX = " + RMCurFix);

    RMNextVer = upgProps.getProperty("NEXTVER");
    rmutil.logErrorMsg(LogFile,
        dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMNextVer NEXTVER = " + RMNextVer);

    RMNextRel = upgProps.getProperty("NEXTREL");
    rmutil.logErrorMsg(LogFile,
        dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMNextRel NEXTREL = " + RMNextRel);

    RMNextCsd = upgProps.getProperty("NEXTCSD");
    rmutil.logErrorMsg(LogFile,
        dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMNextCsd NEXTCSD = " + RMNextCsd);

    RMNextFix = upgProps.getProperty("NEXTFIX");
    rmutil.logErrorMsg(LogFile,
        dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RMNextFix NEXTFIX = " + RMNextFix);
    
    // The target level is derived from the whole property set by rmutil; this constructor passes
    // the log file name, the other passes null.
    nextRMLevel = rmutil.getNextVersion(upgProps, logfile);
    rmutil.logErrorMsg(LogFile,dateFormat.format(Calendar.getInstance().getTime()) + logHdrINF, "RM Version nextRMLevel = " + nextRMLevel);
  }
  
 
   /**
    * Instantiates a new upgrade rm files.
    * 
    * @param upgProps the upg props
    * @param logObject the log object
    */
   public UpgradeRMFiles( Properties upgProps, LogService logObject ) {
      
   // The property set is kept for later. checkWASPreReq reads IBMCMROOT from it, and the level
   // checks read the next VRCF level from it.
   fixpakCSDProps = upgProps;
   InetAddress myInetAddress = null;
   
   // Every rmutil.print call in the class writes through this logger.
   log = logObject;
   
   try {
    localHost = InetAddress.getLocalHost().getHostName();
      
    int idx = localHost.indexOf(".");
      
    if (idx != -1) {
      localHost = localHost.substring(0, idx);
    }
   } catch (UnknownHostException uhe) {
    localHost = "localhost";
   }
     
   // This constructor reads the server settings from ICM_RM_* keys rather than the AS_* keys the
   // file-log constructor uses.
   IBMCMROOTVAL = upgProps.getProperty("IBMCMROOT");
   
   WASHome = upgProps.getProperty("ICM_RM_AS_HOME");
   WASnodename = upgProps.getProperty("ICM_RM_WAS_NODENAME");
   RMAppSvrName = upgProps.getProperty("ICM_RM_WAS_SERVERNAME");
   RMEntAppName = upgProps.getProperty("ICM_RM_WEBAPPNAME");
   RMContextRoot = upgProps.getProperty("ICM_RM_WAS_CONTEXTROOT");
   UpdateType = upgProps.getProperty("UPDATETYPE");
   Action = upgProps.getProperty("ACTION");

   // CURPRODUCT and PRODUCT are compared only in checkUpsellInstallable.
   curProduct = upgProps.getProperty("CURPRODUCT");
   RMCurVer = upgProps.getProperty("CURVER");
   RMCurRel = upgProps.getProperty("CURREL");
   RMCurCsd = upgProps.getProperty("CURCSD");
   RMCurFix = upgProps.getProperty("CURFIX");

   product = upgProps.getProperty("PRODUCT");
   RMNextVer = upgProps.getProperty("NEXTVER");
   RMNextRel = upgProps.getProperty("NEXTREL");
   RMNextCsd = upgProps.getProperty("NEXTCSD");
   RMNextFix = upgProps.getProperty("NEXTFIX");

   nextRMLevel = rmutil.getNextVersion(upgProps, null);
   fpBackupDir = upgProps.getProperty("ICM_FP_BACKUPDIR");

   // The resolved settings are written as a single debug message, one per tab-indented line.
   rmutil.print(log, "UpgradeRMFiles :ctor: \n\t IBMCMROOT= " + IBMCMROOTVAL + "\n\t WASHome= " + WASHome + "\n\t WASnodename= " + WASnodename +
                "\n\t RMAppSvrName= " + RMAppSvrName + "\n\t RMEntAppName= " + RMEntAppName + "\n\t RMContextRoot= " + RMContextRoot +
                "\n\t UpdateType= " + UpdateType + "\n\t Action= " + Action + "\n\t curProduct= " + curProduct + "\n\t RMCurRel= " + RMCurRel + 
                "\n\t RMCurCsd= " + RMCurCsd + "\n\t RMCurFix= " + RMCurFix + "\n\t product= " + product + "\n\t RMNextVer= " + RMNextVer +
                "\n\t RMNextRel= " + RMNextRel + "\n\t RMNextCsd= " + RMNextCsd + "\n\t RMNextFix= " + RMNextFix + "\n\t nextRMLevel= " + 
                nextRMLevel + "\n\t fpBackupDir= " + fpBackupDir, "dbgmsg");
   
  }
   
  /**
   * Adds the file to the exclude list.
   * 
   * @param fileName the file name
   * 
   * @throws Exception the exception
   */
  private void addFiletoVect(String fileName) throws Exception
  {
    // Appends without checking for duplicates. A repeated name changes nothing, because unjarFile
    // only tests whether some entry in the list matches.
    excludeNames.add(fileName);
  }

  /**
   * Update jar.
   * 
   * @param warFile the war file
   * @param entryNames the entry names
   * @param buffers the buffers
   * 
   * @return true, if successful
   */
  private boolean updateJar(String warFile, Vector entryNames, Vector buffers) {
        
    // Rebuilds the archive into "<warFile>.tmp". Entries named in entryNames get the byte array at
    // the same index in buffers, other entries are copied unchanged, and names not found in the
    // archive are appended at the end. Both vectors are modified in place.
    try {
      //get a temp file
      File jarFile = new File(warFile); 
      // The temporary file sits beside the original, so the final rename stays within one
      // directory.
      File tempFile = new File(jarFile.getAbsolutePath() + ".tmp"); 
      JarOutputStream jos; 
 
      //if the source zip file exists, then open the source for reading
      // with a standard JarFile
      if (jarFile.exists()) {
        JarFile aJarFile = new JarFile(jarFile);
        // Create a JarOutputStream
        jos = new JarOutputStream(new FileOutputStream(tempFile));             
        // create a JarEntry object for each component in the war/jar file            
        Enumeration enumeration = aJarFile.entries();
        while (enumeration.hasMoreElements()) {
          
          // Linear search of the replacement names for this entry; k equals entryNames.size() when
          // there is no match.
          ZipEntry entry = (ZipEntry) enumeration.nextElement();
          int k;
          for (k=0; k<entryNames.size(); k++) {
            if ( ((String)entryNames.elementAt(k)).equals(entry.getName()) )
              break;
          } 
          
          // A matched name gets its replacement bytes. It is then removed from both vectors so
          // their indexes stay paired and the final loop does not add it a second time.
          if (k < entryNames.size()) {
            jos.putNextEntry(new ZipEntry(entry.getName()));
            jos.write((byte[])buffers.elementAt(k));
            jos.flush();
            entryNames.remove(k);
            buffers.remove(k);
          } else {
            // create a data input stream IS
            DataInputStream is = new DataInputStream(aJarFile.getInputStream(entry));            
            // The bytes for the classes are read from the JarFile            
            int length = (int) entry.getSize();
            byte[] b = new byte[length];           
            // For each JarEntry, add a new JarEntry to the JarOutputStream
            jos.putNextEntry(entry);
            // Zero-length entries are written as a header only.
            if (length > 0) {
              is.readFully(b);            
              // Write it out to the JarOutputStream
              jos.write(b);
              jos.flush();
            }            
            is.close();
          
            
          } 
          jos.closeEntry();
        }
        // We are finished building up the Jar file 
        // Do the final cleanup            
        aJarFile.close();
      } 
      else 
      {            
        // Create a JarOutputStream
        jos = new JarOutputStream(new FileOutputStream (tempFile));             
      }
      
      // Only names never found in the archive are left. For example, with entryNames ["a","b"] and
      // an archive holding only "b", "b" is replaced in place and "a" is added here.
      for (int i=0; i<entryNames.size(); i++) {
        rmutil.print(log, (String) entryNames.elementAt(i), "dbgmsg");
        jos.putNextEntry(new JarEntry((String)entryNames.elementAt(i)));
        jos.write((byte[])buffers.elementAt(i));
        jos.flush();
        jos.closeEntry();        
      }      
      jos.close();
      // Rename the temp file as the original jar file
      jarFile.delete();
      if (!tempFile.renameTo(jarFile))
        throw new IOException("could not rename tmp jarfile");
    }
    catch (IOException ioex) {
      rmutil.print(log, rmutil.getStackTrace(ioex), "errmsg");
      return false;
    }
    return true;
  }
  
  /**
   * Unjar file.
   * 
   * @param jarFileName the jar file name
   * @param unjardir the unjardir
   * 
   * @return true, if successful
   */
  private boolean unjarFile( String jarFileName, String unjardir ) {
    
    // check the os type and if AIX, then run slibclean
    if (osName.equals("AIX")) {
      
      // Before extracting, "/usr/sbin/slibclean" is run when os.name is "AIX". A nonzero code or
      // any failure is only logged, and extraction continues.
      try {
        ProcessService pr = new ProcessService(log);
        int rc = pr.runCmd("/usr/sbin/slibclean");
        
        if (rc != 0) {
          throw new Exception();
        }
      }
      catch (Exception ex) {
          
        rmutil.print(log, "Execution of command /usr/sbin/slibclean failed", "logmsg");
      }
      
    }

    try {
      
      JarFile flJar = new JarFile(jarFileName);
      
      rmutil.print( log, "jarFileName = " + jarFileName + ", unjardir = " + unjardir, "dbgmsg");
      
      Enumeration enuJarEntries = flJar.entries();

      while (enuJarEntries.hasMoreElements()) {
      
        JarEntry jeOneFile;
        
        jeOneFile = (JarEntry) enuJarEntries.nextElement();
        rmutil.print(log, "flOneFile : " + jeOneFile, "dbgmsg");
        
        // Each entry is tested against the exclude list. For example,
        // ".../config/ICMRM.properties" matches "ICMRM.properties" through the "/" suffix rule,
        // but "ICMRM.properties.bak" does not.
        boolean foundToExclude = false;
        Enumeration listToExclude = excludeNames.elements();
        
        while(listToExclude.hasMoreElements() && !foundToExclude) {
          
          String currentFileToExclude = (String) listToExclude.nextElement();
          
          if (jeOneFile.toString().equalsIgnoreCase(currentFileToExclude) || 
              jeOneFile.toString().endsWith("\\" + currentFileToExclude) ||
              jeOneFile.toString().endsWith("/" + currentFileToExclude)){
            foundToExclude = true;
          }                      
        }
            
        // Excluded entries are not written, so the existing copies in the target directory keep
        // their content.
        if (foundToExclude) {
          rmutil.print(log, "Ignoring file " + jeOneFile, "dbgmsg");
          continue;
        }
        
        // The entry name is appended directly, so unjardir must end with a separator; both callers
        // pass paths ending in "/".
        File flOneFile = new File(unjardir + jeOneFile.toString());
        
        // mkdir creates one directory level only. File entries are written without creating parent
        // directories, which is why performUpgrade creates the logging directory in advance.
        if (jeOneFile.isDirectory()) {
          flOneFile.mkdir();
        }
        else {
          CheckedInputStream cisOneFile = new CheckedInputStream(flJar.getInputStream( jeOneFile ), new CRC32());
        
          // An existing file at the target path is overwritten.
          FileOutputStream fos = new FileOutputStream( flOneFile );
          int buffSz = 4*1024;
          byte[] buff = new byte[buffSz];
          
          // The inner loop drains the entry's stream in 4 KB chunks.
          for ( int i = 0; i < jeOneFile.getSize(); i++ ) {
            
            int numbytes = 0;
            
            while ((numbytes = cisOneFile.read(buff)) > 0)
              fos.write(buff, 0, numbytes);
          }  
          fos.flush();
          fos.close();
          cisOneFile.close();
        }
      }  
      flJar.close();
    } 
    catch ( Exception ex ) {
      
      // Any exception ends extraction and returns false; files already written by then stay in
      // place.
      rmutil.print(log, "Exception: " + ex.getMessage(), "errmsg");
      rmutil.print(log, rmutil.getStackTrace(ex), "");
          
      return false;
    }
    
    return true;
  }
  
  /**
   * Jar directory contents.
   * 
   * @param direc the direc
   * @param jarFile the jar file
   * 
   * @return true, if successful
   */
  private boolean jarDirectoryContents( String direc, File jarFile)
  {
    // Packs every regular file under direc into jarFile, with entry names relative to direc, and
    // returns false after logging on any failure.
    rmutil.print(log, "(+) jarDirectoryContents(direc, jarFile)", "trac");
    
    try {

      // The directory is checked first, so a missing source never produces an empty backup jar.
      if (!rmutil.dirFunc(direc)) {
        rmutil.print(log, "The dir selected for backup does not exist", "errmsg");
        return false;
      }

      File directory = new File( direc );
      // The destination's parent directories are created when missing; if that fails, the
      // IOException goes to the outer catch.
      File parent = new File(jarFile.getParent());

      if (!parent.exists())
        if (!parent.mkdirs()) 
          throw new IOException("Destination directory could not be created");

      if (!jarFile.exists())
        jarFile.createNewFile();

      FileOutputStream out = new FileOutputStream(jarFile);

      Manifest manifest = new Manifest();
      // JarOutputStream writes the new empty Manifest as META-INF/MANIFEST.MF itself, which is why
      // the directory's own manifest entries are skipped below.
      JarOutputStream jar = new JarOutputStream(out, manifest);

      
      try {
        String directoryPath = directory.getPath();

        // The offset removes direc plus one separator. For "/opt/app/icmrm.ear" (18 characters, no
        // trailing separator) it is 19, so "/opt/app/icmrm.ear/META-INF/x.xml" becomes
        // "META-INF/x.xml".
        int substringOffset = directoryPath.length();

        if (!directoryPath.endsWith(File.separator))
          ++substringOffset;

        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];

        // Recurse the directories
        rmutil.print(log, "(+) getAllFilesInDirectory(rootDir)", "trac");
        // flist is filled here; the count is taken only after the walk ends.
        getAllFilesInDirectory(direc);
        rmutil.print(log, "(-) getAllFilesInDirectory(rootDir)", "trac");
        // Go through the list of files and put them into the JAR
        int count = flist.size();
        System.out.println("Count of app" + RMEntAppName + " = " + count);
        for (int i = 0; i < count; i++) {
          
          File currentFile = (File) flist.elementAt(i);
          String name = currentFile.getPath();

          // Collected paths have backslashes turned into "/", which keeps the length unchanged, so
          // the same offset fits and the entry names use forward slashes.
          name = name.substring(substringOffset);
                
          // Skipping these avoids a second manifest entry next to the one the stream has already
          // written.
          if (!(name.equalsIgnoreCase("META-INF/") || name.equalsIgnoreCase("META-INF/MANIFEST.MF"))) {
            
            JarEntry entry = new JarEntry(name);
            // Entries are compressed; the file content is streamed in 4 KB reads.
            entry.setMethod(JarEntry.DEFLATED);
            // Write the entry and the file
            jar.putNextEntry(entry);
              
            FileInputStream fromStream = new FileInputStream(currentFile);

            try {
              int byteCount = 0;                  
              while ((byteCount = fromStream.read(buffer)) > 0)
              jar.write(buffer, 0, byteCount);              
            } finally {
              fromStream.close();
            }
          }
              
        }
      } catch (FileNotFoundException ex) {
        rmutil.print(log, "FileNotFoundException: " + ex.getMessage(), "errmsg");
        rmutil.print(log, rmutil.getStackTrace(ex), "");
        return false;
      } catch (ZipException ze) {
        rmutil.print(log, "ZipException: " + ze.getMessage(), "errmsg");
        rmutil.print(log, rmutil.getStackTrace(ze), "");
        return false;
      } catch (IOException ioex) {
        rmutil.print(log, "IOException: " + ioex.getMessage(), "errmsg");
        rmutil.print(log, rmutil.getStackTrace(ioex), "");
        return false;
      } finally {
        // The jar stream is closed on both the success and the error paths, so a partly written
        // backup file can remain after a failure.
        jar.close();  
        rmutil.print(log, "(-) jarDirectoryContents(direc, jarFile)", "trax");
      }
     
      return true;
    } catch (IOException ioex) {
      rmutil.print(log, "(-) jarDirectoryContents(direc, jarFile)", "trax");
      return false;
    }
  }

  /**
   * Collects all files below the given directory into flist.
   * 
   * @param rootDir the root dir
   */
private void getAllFilesInDirectory(String rootDir){
    // A depth-first walk. Subdirectories are recursed into, and only regular files are added to
    // flist, with their absolute paths normalized to forward slashes. A root that is missing or
    // not a directory adds nothing.
    File dir = new File(rootDir);
    File[] dirList;
    if(dir.exists() && dir.isDirectory()){
    dirList = dir.listFiles();
       for(int i = 0; i < dirList.length; i++){
          if(dirList[i].isDirectory()) {  
            getAllFilesInDirectory(dirList[i].getAbsolutePath());
          }
          else{
            if(dirList[i].isFile()){
	       uxfname = new String(replaceBackslashes(dirList[i].getAbsolutePath()));
               flist.add(new File(uxfname));
            } //isFile
          } // else
      } // for
    }
    else return ;
  }
  
  /**
   * Search.
   * 
   * @param fileName the file name
   * @param parentTag the parent tag
   * @param targetTag the target tag
   * 
   * @return the string
   * 
   * @throws Exception the exception
   */
  protected String search(String fileName, String parentTag, String targetTag)
  throws Exception 
  {
    File file = new File(fileName);
    
    if (file.exists()) {
      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);
      boolean pTagFound = false;
      
      parentTag = "<" + parentTag + ">";
      targetTag = "<" + targetTag + ">";
      
      // The loop writes the shared field line, so when no line matches, the method returns null
      // rather than "".
      while((line = br.readLine()) != null) {
        
        if (line.indexOf(targetTag) > 0) {
          int spos = line.indexOf(">") + 1;
          int epos = line.lastIndexOf("<");
          line = line.substring(spos, epos);
          break;
        }
      }

      br.close();
      
      fr.close();

      return line;
    }

    return "";
  }
  
  /**
   * Searchrm.
   * 
   * @param fileName the file name
   * @param parentTag the parent tag
   * @param targetTag the target tag
   * 
   * @return the string
   * 
   * @throws Exception the exception
   */
  protected String searchrm(String fileName, String parentTag, String targetTag)
  throws Exception 
  {
    // Like search, but the target tag counts only on a line after the first line containing
    // "<parentTag>". A version tag outside the parent element is therefore ignored. A missing file
    // gives "", and no match gives null.
    File file = new File(fileName);
    
    if (file.exists()) {
      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);
      boolean pTagFound = false;

      String line = null;
      
      parentTag = "<" + parentTag + ">";
      targetTag = "<" + targetTag + ">";
      
      while((line = br.readLine()) != null) {
        
        if (!pTagFound) {
          
          if (line.indexOf(parentTag) > 0) {
            pTagFound = true;
          }
        }
        else {
          
          if (line.indexOf(targetTag) > 0) {
            int spos = line.indexOf(">") + 1;
            int epos = line.lastIndexOf("<");
            line = line.substring(spos, epos);
            break;
          }
        }
      }

      br.close();
      
      fr.close();

      return line;
    }

    return "";
  }


  /**
   * Gets the 5.x version.
   * 
   * @param WASDir the AS dir
   * 
   * @return the 5.x version
   */
  private String get5XVersion(String WASDir) {
    
    String xmlFile = "";
    String fs = File.separator;
    
    // A trailing separator is added when missing, so the paths below can be joined directly.
    if (!WASDir.endsWith(fs))
      WASDir += fs; 
    
    // BASE.product is tried first and ND.product second. The method returns "" when neither
    // exists, when no version is found, or when reading fails.
    xmlFile = new String(WASDir + "properties" + fs + "version" + fs + "BASE.product");
    WAS5prodfileExists = rmutil.fileFunc(xmlFile);
    
    if (!WAS5prodfileExists) {
      xmlFile = new String(WASDir + "properties" + fs + "version" + fs + "ND.product"); 
      WAS5prodfileExists = rmutil.fileFunc(xmlFile);
      
      if (!WAS5prodfileExists)
        return "";
    }
    
    try {
      String version = search(xmlFile, "", "version");
      
      if (version.equals(""))
        return "";
      
      return version;
    }
    catch(Exception e) {
      return "";
    }
  }
  
  /**
   * Gets the 6.x version.
   * 
   * @param WASDir the AS dir
   * 
   * @return the 6.x version
   */
  private String get6XVersion(String WASDir) {
    
    String xmlFile = "";
    String fs = File.separator;
    
    if (!WASDir.endsWith(fs))
      WASDir += fs; 
    
    // Only WAS.product is read. A missing file makes search return "", which is passed through as
    // "".
    xmlFile = new String(WASDir + "properties" + fs + "version" + fs + "WAS.product");
    
    try {
    String version = search(xmlFile, "", "version");
    
    if (version.equals(""))
      return "";
    
    return version;
    }
    catch(Exception e) {
      return "";
    }
  }  

  /**
   * Check was pre req.
   * 
   * @return true, if successful
   */
  private boolean checkWASPreReq() {
    
    boolean wasFound = false;
    
    // The checks run in order, comparing version strings as text. A missing file yields "", and
    // "".compareTo("4.0.3") is negative, so the next reader is tried. "5.1.1".compareTo("5.0.0")
    // is positive and passes.
    if (get4XVersion(WASHome).trim().compareTo("4.0.3") >= 0) {
      wasFound = true;
    } 
    else 
      if (get5XVersion(WASHome).trim().compareTo("5.0.0") >= 0) { 
        wasFound = true;
      
      }
      else {
        if (get6XVersion(WASHome).trim().compareTo("6.0.0.0") >= 0) 
          wasFound = true;
        else
          return false;
      }
   
    if (wasFound) {
      try {
        
        // InstallDir is the parent of the application path reported by RMSetprocenvManager. An
        // exception here is only logged, so the method can still return true with InstallDir left
        // as "".
        String ibmCMRoot = fixpakCSDProps.getProperty("IBMCMROOT");
        RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(ibmCMRoot, log);
        InstallDir = setprocenvMgr.getRMPath(RMEntAppName);
        InstallDir = (new File(InstallDir)).getParent();

      } catch (Exception e) {
        
        rmutil.print(log, "UpgradeRMFiles Exception: " + e.getMessage(), "errmsg");
        rmutil.print(log, rmutil.getStackTrace(e), "");
      }

    }

    return wasFound;
  }

  /**
   * Gets the 4.x version.
   * 
   * @param WASDir the AS dir
   * 
   * @return the 4.x version
   */
  private String get4XVersion(String WASDir) {
    
    String fs = File.separator;
    
    if (!WASDir.endsWith(fs))
      WASDir += fs; 
    
    String xmlFile = WASDir + "properties" +
                     fs + "com" +
                     fs + "ibm" +
                     fs + "websphere" +
                     fs + "product.xml";
    
    try {
    String version = searchrm(xmlFile, "appserver", "version");
    
    if (version.equals(""))
      return "";
    
    return version;
    }
    catch(Exception e) {
      return "";
    }
  }
  
  /**
   * Perform upgrade.
   * 
   * @return the return code
   */
  public int performUpgrade() {
    
    // Fresh vectors for each run; the exclude list and the file walk both need them to be
    // non-null.
    excludeNames = new Vector();
    pendingBuffers = new Vector();     
    flist = new Vector();     
    
    // Code 46 when none of the three version readers reports an accepted level.
    if (!checkWASPreReq()) {
      rmutil.print(log, "WAS Pre-Req level not per CM requirement.. Terminating", "errmsg");

      rmappRC = 46;
      return rmappRC;
    }
    
    // The new war is always taken from the config directory under IBMCMROOT.
    WARABSPATH = IBMCMROOTVAL + "/config/icmrm.war";
    
    rmutil.print(log, "WAR File abs path = " + WARABSPATH, "dbgmsg");
    
    // A FIXPACK uninstall only restores the previous backup; no new backup is made, and a failed
    // restore returns 149.
    if (UpdateType.equalsIgnoreCase("FIXPACK") && Action.equalsIgnoreCase("UNINSTALL")) {
      rmutil.print(log, "Perform Update with updateType = " + UpdateType + " Action = " + Action, "logmsg");       

      // Perform rollback to get back the previous deployed level
      // because updateType = FIXPACK and Action = UNINSTALL
      if ( rollbackFiles() ) {
        rmutil.print(log, "Restore the RM Application " + RMEntAppName + " to original state successful", "logmsg");
        rmappRC = 0;
        return rmappRC;
      } 
      else {
        rmappRC = 149;
        return rmappRC;
      }
    }

    // special check for a failure in Action=INSTALL when the fixpack is really already installed
    if (UpdateType.equalsIgnoreCase("FIXPACK") && Action.equalsIgnoreCase("INSTALL"))
    {
      try {
        // The check returns false both when the level is already installed and when it cannot be
        // installed. The flag it sets tells those apart: code 0 for already installed, 46
        // otherwise.
        if (!checkRMFilesFixpakCSDInstallable()) {
          if (isFixPackCSDInstalled()) {
            //nothing to do because Fixpack was already installed and perform update not needed
            rmappRC = 0;
            return rmappRC;
          } else {
            rmappRC = 46;
            return rmappRC;
          }
        }
      } catch (Exception ex) {
        rmutil.print(log, rmutil.getStackTrace(ex), "errmsg");
        rmappRC = 1;
        return rmappRC;

      }
    } else {
      // Other update types go through needUpgrade, which returns true for an upsell even when the
      // version matches and throws when the deployed level is higher. Such a throw gives code 1.
      rmutil.print( log, "Checking to see if the upgrade is already performed for this RM App", "logmsg");
      
      try { 
        if (!needUpgrade()) {
          rmappRC = 0;
          return rmappRC;
        }
      } 
      catch (Exception e) {
        
        rmutil.print(log, "Exception: " + e.getMessage(), "errmsg");
        rmutil.print(log, rmutil.getStackTrace(e), "");
        
        rmappRC = 1;
        return rmappRC;
      }
    }
    
    String PropSourceDir = InstallDir + File.separator + RMEntAppName + ".ear" + 
    "/icmrm.war" + "/WEB-INF/classes/com/ibm/mm/icmrm"; 
    String PropDestDir = System.getProperty("user.dir") + File.separator +
    "WEB-INF/classes/com/ibm/mm/icmrm";
    
    rmutil.print( log, "\nInstallDir = " + InstallDir + 
                  ", \nPropSourceDir = " + PropSourceDir +
                  ", \nPropDestDir = " + PropDestDir, "dbgmsg" );
    
    try {
      
      // Back up the deployed .ear directory into a jar file
      String jardirpath = InstallDir + File.separator + RMEntAppName + ".ear";
      String jarfilename = RMEntAppName + ".jar";
      String bakjarabspath = "";
      
      // The backup location must match the one rollbackFiles restores from: fpBackupDir/backup for
      // FIXPACK, WASHome otherwise.
      if(UpdateType.equalsIgnoreCase("FIXPACK"))
      {
        bakjarabspath = fpBackupDir + File.separator + "backup" + File.separator + jarfilename;
      }
      else
      {
        bakjarabspath = WASHome + File.separator + jarfilename;
      }
     
      rmutil.print( log, "Backing up the " + RMEntAppName + ".ear dir of the the original RM Application under WAS", "logmsg" );
      rmutil.print( log, "Backup dir = " + bakjarabspath, "dbgmsg" );
      
      // The backup is taken before anything is overwritten, so code 13 leaves the deployed
      // application untouched.
      if (!jarDirectoryContents( jardirpath, new File( bakjarabspath ) )) {
        rmutil.print( log, "Problem during backup of the original RM Application icmrm.ear dir .. Terminating", "errmsg" );
        rmappRC = 13;
        return rmappRC;
      }
      else
      {
        rmbackupsuccess = true;
      }
      
      /* 
       * Build the list of files to exclude from the file update process
       */
      rmutil.print( log, "Storing file list in Vector", "dbgmsg" );
      // Keystore, properties and logging configuration names are skipped when unpacking, so the
      // deployed copies keep their site values.
      buildFileListToExcludeFromUpdate();
      
      String warabspath = WARABSPATH;
      rmutil.print( log, "warabspath = " + warabspath, "dbgmsg" );
      
      rmutil.print(log, "Unjar the icmrm.war file into the RM WAS application dir", "logmsg");
      
      // the new war file is unpacked into the deployed application's icmrm.war dir
      String unjarwardir = InstallDir + File.separator + RMEntAppName + ".ear/icmrm.war" + "/";
      // mkdirs builds the whole logging path that unjarFile will write into; a failure here is
      // only logged.
      File newdir = new File (unjarwardir + "WEB-INF/classes/com/ibm/mm/icmrm/config/logging");

      if (newdir.exists() && newdir.isDirectory()) {
        rmutil.print(log, "Directory " + unjarwardir + 
                     "WEB-INF/classes/com/ibm/mm/icmrm/config/logging" + " already exists", "dbgmsg");
      }
      else {
        
        if (newdir.mkdirs()) {
          rmutil.print(log, "Directory " + unjarwardir + 
                       "WEB-INF/classes/com/ibm/mm/icmrm/config/logging" + " created successfully", "dbgmsg");
        } 
        else {
          rmutil.print(log, "Create directory " + unjarwardir + 
                       "WEB-INF/classes/com/ibm/mm/icmrm/config/logging" + " failed", "dbgmsg");
        }
      }
      
      // On an unpack failure the backup just made is restored. Code 45 is returned whether or not
      // that restore succeeds.
      if (!unjarFile( warabspath, unjarwardir )) {
        rmutil.print(log, "Could not unjar the new icmrm.war file into the RM WAS application " +
                     "dir .. \nAttempting to restore the RM Application " + RMEntAppName + " to " + 
                     "original state", "errmsg");
        
        // Perform rollback to get back the previous deployed level
        if ( rollbackFiles() ) {
          rmutil.print(log, "Restore the RM Application " + RMEntAppName + " to original state successful", "logmsg");
        }
        
        rmappRC = 45;
        return rmappRC;
      }
    }
    
    catch (Exception ex) {
      
      rmutil.print(log, "UpgradeRMFiles Exception: " + ex.getMessage(), "errmsg");
      rmutil.print(log, rmutil.getStackTrace(ex), "");
      
      rmappRC = 1;
      return rmappRC;
    }
    
    rmutil.print(log, "Update of the RM Application " + RMEntAppName + 
                 " under WAS completed successfully", "logmsg");
    
    rmappRC = 0;
    
    return rmappRC;
  }
  
  /**
   * Rollback files.
   * 
   * @return true, if successful
   */
  public boolean rollbackFiles() {
    
    // Make sure that there is a backup icmrm.war file to restore from
    rmutil.print( log, "(+) rollbackFiles()", "trac" );
    
    String rmjarbak = "";
    String curDeployLvl = "";
    String nextDeployLvl = "";
    
    //Check if the uninstall failed just before it succesfully finished un-applying the fixes
    String classesDirPath = getDeployedClassesDir();
    String className = "com.ibm.mm.icmrm.ICMRMConstant";
    try 
    {
        //get the CURRENT rm version from deployment that is in icmrm.war/WEB-INF/classes/com/ibm/mm/icmrm/ICMRMConstant.class
       curDeployLvl = rmutil.getVRCFFromRMDeployedFile(log, classesDirPath, className);
       rmutil.print( log, "Current Deployed RM VRCF Level = " + curDeployLvl, "logmsg");

        //get the NEXT rm version from ibmcmcfg.params
       nextDeployLvl = rmutil.getVRCFFromParamFile(log, fixpakCSDProps, NEXTLVL);
       rmutil.print(log, "Next RM VRCF Level from param file ibmcmcfg.params = " + nextDeployLvl, "logmsg");

       // On an uninstall, if the deployed level is already at or below the target, an earlier
       // uninstall got through. Returning true here keeps a rerun from restoring the backup a
       // second time. The comparison is lexicographic on the VRCF strings. A failed install or
       // upgrade always restores the backup it has just made.
       if (Action.equalsIgnoreCase("UNINSTALL") && curDeployLvl.compareTo(nextDeployLvl) <=0)
       {
          rmutil.print(log,"Previous attempt to uninstall was successful. There is nothing to uninstall. Exit success", "logmsg");
          return true;
       }
    } catch (Exception ex) 
    {
      // Any failure to read either level makes the rollback return false without touching files.
      rmutil.print(log, rmutil.getStackTrace(ex), "dbgmsg");
      return false;
    }

    if(UpdateType.equalsIgnoreCase("FIXPACK"))
    {
      // Must resolve to the same path performUpgrade used when writing the backup.
      rmjarbak = fpBackupDir + File.separator + "backup" + File.separator + RMEntAppName + ".jar";
    }
    else
    {
      rmjarbak = WASHome + File.separator + RMEntAppName + ".jar";
    }
    
    rmutil.print(log, "Restoring from backup " + rmjarbak, "logmsg");
    
    if (!rmutil.fileFunc(rmjarbak)) {
      rmutil.print(log, "RM Application " + RMEntAppName + 
                   " cannot be recovered.. Backup unavailable", "errmsg" );
      return false;
    }

    // check whether the installed fix packs / CSD can be uninstalled

    try
    {
      // Only uninstalls check the level direction; a failed install or upgrade restores without
      // this check.
      if (Action.equalsIgnoreCase("UNINSTALL") && !checkRMFilesFixpakCSDUnInstallable() ) {
        return false;
      }
    }
    catch (Exception ex)
    {
      rmutil.print(log, "Cannot uninstall the applied update.. The backup version for rollback is of a higher version " +
          "than the deployed application version", "errmsg" );
      rmutil.getStackTrace(ex);
      return false;
    }
    
    try 
    {  
      rmutil.print(log, "create list of files to be skipped from rollback", "errmsg" );
      // The exclude list is rebuilt, so the configuration files in the deployed tree are not
      // replaced by their backup copies. After a failed install, the names are already present and
      // are added again, which has no effect on matching.
      buildFileListToExcludeFromUpdate();
    } 
    catch (Exception e) 
    {
          rmutil.print(log, "Fail to create the file list that will be skipped from rollback", "errmsg" );
          rmutil.getStackTrace(e);
          return false;
    }
	
    rmutil.print(log, "RM Application backup jarfile abs path = " + rmjarbak, "logmsg");
    // The whole .ear backup is unpacked over the .ear directory. Files present only in the
    // deployed tree are not deleted.
    String unjardir = InstallDir + File.separator + RMEntAppName + ".ear" + "/";
    rmutil.print(log, "Begin restore of RM application by unjarring " + rmjarbak + 
                 " to dir " + unjardir, "logmsg" );
	
    if (!unjarFile( rmjarbak, unjardir )) {
      rmutil.print(log, "RM Application " + RMEntAppName + " cannot be recovered", "errmsg" );
      return false;
    }
    rmutil.print(log, "RM Application " + RMEntAppName + " restored successfully", "logmsg" );
    
    return true;
  }

  /**
   * Gets the env vars.
   * 
   * @return the env vars
   */
  private Properties getEnvVars()
  {
    
    // Lists the environment by running "set" on Windows names or "env" elsewhere. Each output line
    // is split at its first "=", so "A=b=c" gives key "A" and value "b=c".
    Process p = null;
    Properties envVars = new Properties();
    Runtime r = Runtime.getRuntime();
    String OS = System.getProperty("os.name").toLowerCase();
    try
    {
      
      if (OS.indexOf("windows 9") > -1)
      {
        p = r.exec("command.com /c set");
      }
      else if ((OS.indexOf("nt") > -1) || (OS.indexOf("windows 2000") > -1))
      {
        p = r.exec("cmd.exe /c set");
      }
      else
      {
        // our last shot, give it a try
        p = r.exec("env");
      }

      BufferedReader br =
          new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line;

      while ((line = br.readLine()) != null)
      {
        int idx = line.indexOf('=');
        String key = line.substring(0, idx);
        String value = line.substring(idx + 1);
        envVars.setProperty(key, value);
      }

    }
    catch (IOException ioex)
    {

      // On an IOException the entries read so far are returned.
      ioex.printStackTrace();

    }

    return (envVars);

  }
 
  /**
   * Gets the file separator.
   * 
   * @return the file separator
   */
  private String getFileSeparator()
  {
    // Returns "" when the property is absent.
    String fs = System.getProperties().getProperty("file.separator", "");
    return fs;
  }
  
  /**
   * Replace backslashes.
   * 
   * @param file the file
   * 
   * @return the string
   */
  private String replaceBackslashes(String file)
  {
    // Splits on backslashes and rejoins with "/": "C:\WAS\app\a.txt" gives "C:/WAS/app/a.txt".
    // StringTokenizer drops empty tokens, so a leading "\\" disappears, and a path without
    // backslashes comes back unchanged.
    StringTokenizer st = new StringTokenizer(file, "\\");
    String tmpStr1 = "";
    String tmpStr2 = "";
    String tmpPath = "";

    if (st.hasMoreTokens())
    {
      tmpStr1 = st.nextToken();

      if (tmpStr1.indexOf("\\") > (-1))
      {
        tmpStr2 = tmpStr1.substring(0, 6);
        tmpStr1 = tmpStr2 + "/";
      }

      tmpPath = tmpStr1;
    }

    while (st.hasMoreTokens())
    {
      tmpStr1 = st.nextToken();

      if (tmpStr1.indexOf("\\") > (-1))
      {
        tmpStr2 = tmpStr1.substring(0, 6);
        tmpStr1 = tmpStr2 + "/";
      }

      tmpPath = tmpPath + "/" + tmpStr1;
    }
    return tmpPath;
  }

  /**
   * Check if we need to perform upgrade
   * @return true if need to perform upgrade, false otherwise
   * @throws Exception
   */
  public boolean needUpgrade() throws Exception
  {
    // The same deployed classes directory that getDeployedClassesDir builds, but joined with
    // File.separator throughout.
    String classpath = InstallDir + File.separator + RMEntAppName + ".ear" + File.separator + "icmrm.war" + 
                         File.separator + "WEB-INF" + File.separator + "classes";

    String className = "com.ibm.mm.icmrm.ICMRMConstant";
    rmutil.print(log, "classpath= " + classpath, "dbgmsg");
    
    // GetRMClass loads the constant class from that directory and reads its ICMRM_VERSION field.
    GetRMClass g = new GetRMClass(classpath,className,log);
    // get the RM Constant class version
    String version = g.getFieldValue("ICMRM_VERSION");
    rmutil.print(log, "UpgradeRMFiles.needUpgrade(): existing verion= " +
                 version, "dbgmsg");
    // An upsell is checked before any version comparison, so it returns true even when the
    // deployed version already equals the target.
    if (checkUpsellInstallable())
      return true;
    if (version.trim().compareTo(nextRMLevel) == 0)
    {
      rmutil.print(log, "RM Ent Application " + RMEntAppName + " is already upgraded ...", "logmsg");
      needContinueUpgrade = false;
      return false;
    } else if (version.trim().compareTo(nextRMLevel) > 0)
    {
      rmutil.print(log, "Current version does not match CM pre-req for update", "errmsg");
      throw new Exception("Existing deployed RM is at higher version");
    }
    
    return true;

  }

  /**
   * Need continue upgrade.
   * 
   * @return true, if successful
   */
  public boolean needContinueUpgrade(){
    // Stays true unless needUpgrade found the deployed version equal to the target.
    return needContinueUpgrade;
  }
  
  /**
   * Check the RM files to able to update
   * @return true, if successful
   * @throws Exception the exception
   */
  private boolean checkRMFilesFixpakCSDInstallable() throws Exception
  {
    // Decides whether the target level can be installed over the deployed level, and records an
    // equal level in fixpackCSDInstalled.
    rmutil.print(log, "(+) checkRMFilesFixpakCSDInstallable()", "trac");
    rmutil.print(log, "Checking to ensure that whether RM fixpack/CSD can be installed ...", "logmsg");
    boolean installfpcsd = false;
    String classesDirPath = getDeployedClassesDir();
    String className = "com.ibm.mm.icmrm.ICMRMConstant";

    //get the CURRENT rm version from deployment that is in icmrm.war/WEB-INF/classes/com/ibm/mm/icmrm/ICMRMConstant.class
    String curDeployLvl = rmutil.getVRCFFromRMDeployedFile(log, classesDirPath, className);
    rmutil.print(log, "Current Deployed RM VRCF Level from " + className + " located in " + classesDirPath, "logmsg");
    rmutil.print(log, "Current Deployed RM VRCF Level = " + curDeployLvl, "logmsg");
    
    //get the NEXT rm version from ibmcmcfg.params
    String nextDeployLvl = rmutil.getVRCFFromParamFile(log, fixpakCSDProps, NEXTLVL);
    rmutil.print(log, "Next RM VRCF Level from param file ibmcmcfg.params = " + nextDeployLvl, "logmsg");
    
    // Each level is split at its last "." into a prefix and a last group. A level without any "."
    // makes substring throw StringIndexOutOfBoundsException, which goes to the caller.
    String curDeployVRCLvl = curDeployLvl.substring(0, curDeployLvl.lastIndexOf("."));
    String nextDeployVRCLvl = nextDeployLvl.substring(0, nextDeployLvl.lastIndexOf("."));

    String curDeployLvlLastToken = curDeployLvl.substring(curDeployLvl.lastIndexOf(".")+1, curDeployLvl.length());
    String nextDeployLvlLastToken = nextDeployLvl.substring(nextDeployLvl.lastIndexOf(".")+1, nextDeployLvl.length());
    if (nextDeployLvl.equals(curDeployLvl)) {
      rmutil.print(log, "RM Fixpack/CSD " + nextDeployLvl + " is already installed ", "logmsg");
      installfpcsd = false;
      fixpackCSDInstalled = true;
    } else if (nextDeployLvl.compareTo(curDeployLvl) > 0) {
      if (nextDeployVRCLvl.compareTo(curDeployVRCLvl) == 0) {
        rmutil.print(log, "Begin Install of Fixpack " + nextDeployLvl, "logmsg");
        installfpcsd = true;
      } else if (nextDeployLvlLastToken.compareTo("000") == 0) {
        rmutil.print(log, "Begin Install of CSD " + nextDeployLvl, "logmsg");
        installfpcsd = true;
      }

    } else {
      rmutil.print(log, "Cannot Install Fixpack " + nextDeployLvl, "errmsg");
    }
    rmutil.print( log, "(-) checkRMFilesFixpakCSDInstallable()", "trax" );
    return installfpcsd;
  }
  
  /**
   * Check the RM files to able to uninstall
   * @return true, if successful
   * @throws Exception the exception
   */
  private boolean checkRMFilesFixpakCSDUnInstallable() throws Exception
  {
    // The reverse of the install check. The target must be lower than the deployed level, with the
    // same prefix or a last group of "000".
    rmutil.print(log, "(+) checkRMFilesFixpakCSDUnInstallable()", "trac" );
    rmutil.print(log, "Checking to ensure that whether all the RM fixpack/CSD can be uninstalled ...", "logmsg");
    boolean uninstallfpcsd = false;

    String classesDirPath = getDeployedClassesDir();
    String className = "com.ibm.mm.icmrm.ICMRMConstant";

    //get the CURRENT rm version from deployment that is in icmrm.war/WEB-INF/classes/com/ibm/mm/icmrm/ICMRMConstant.class
    String curDeployLvl = rmutil.getVRCFFromRMDeployedFile(log, classesDirPath, className);
    rmutil.print(log, "Getting Deployed RM VRCF Level from " + className + " located in " + classesDirPath, "logmsg");
    rmutil.print(log, "Current Deployed RM VRCF Level = " + curDeployLvl, "logmsg");

    //get the NEXT rm version from ibmcmcfg.params
    String nextDeployLvl = rmutil.getVRCFFromParamFile(log, fixpakCSDProps, NEXTLVL);
    rmutil.print(log, "Next RM VRCF Level from param file ibmcmcfg.params = " + nextDeployLvl, "logmsg");

    String curDeployVRCLvl = curDeployLvl.substring(0, curDeployLvl.lastIndexOf("."));
    String nextDeployVRCLvl = nextDeployLvl.substring(0, nextDeployLvl.lastIndexOf("."));

    String curDeployLvlLastToken = curDeployLvl.substring(curDeployLvl.lastIndexOf(".")+1, curDeployLvl.length());
    String nextDeployLvlLastToken = nextDeployLvl.substring(nextDeployLvl.lastIndexOf(".")+1, nextDeployLvl.length());

    if (nextDeployLvl.compareTo(curDeployLvl) < 0) {
      
      if (nextDeployVRCLvl.compareTo(curDeployVRCLvl) == 0) {
          rmutil.print(log, "Begin Uninstall of Fixpack " + curDeployLvl, "logmsg");
          uninstallfpcsd = true;
      } else if (nextDeployLvlLastToken.compareTo("000") == 0) {
        rmutil.print(log, "Begin Uninstall of CSD " + curDeployLvl, "logmsg");
        uninstallfpcsd = true;
      }

    } else {
      rmutil.print(log, "Cannot Uninstall Fixpack " + curDeployLvl, "errmsg");
    }
    
    rmutil.print(log, "(-) checkRMFilesFixpakCSDUnInstallable()", "trax" );
    return uninstallfpcsd;
  }


  /**
   * Get Deployed RM files classes directory.
   * 
   * @return deployClsDir, if successful
   */
  private String getDeployedClassesDir()
  {
    rmutil.print(log, "(+) getDeployedClassesDir()", "trac" );
    // Only the first join uses File.separator; the rest of the path uses "/".
    String deployClsDir = InstallDir + File.separator + RMEntAppName + ".ear" + "/icmrm.war/WEB-INF/classes" ;
    rmutil.print( log, "(-) getDeployedClassesDir() returning " + deployClsDir, "trax" );
    return deployClsDir;
  }

  /**
   * Check if fixpack and CSD are installed
   *
   * @return true, if successful
   */
  private boolean isFixPackCSDInstalled()
  {
    rmutil.print(log, "(+) isFixPackCSDInstalled()", "trac" );
    rmutil.print(log, "(-) isFixPackCSDInstalled()", "trax" );
    // Returns only the flag that checkRMFilesFixpakCSDInstallable sets; it does no check of its
    // own.
    return fixpackCSDInstalled;
  }

  /**
   * Checks if current installation is upsell installation.
   *
   * @return true, if successful
   */
  private boolean checkUpsellInstallable() throws Exception
  {
     rmutil.print(log, "(+) checkUpsellInstallable()", "trac");
     rmutil.print(log, "Checking to ensure that whether this is a upsell installation ...", "logmsg");

     // An upsell means moving from CME or CMX to CM at 8.3 on both sides, with a NEXTFIX no
     // greater than "100" as text. NEXTFIX "100" passes, while "200" does not.
     if ((curProduct.equalsIgnoreCase("CME") || curProduct.equalsIgnoreCase("CMX")) &&
         RMCurVer.equals("8") && RMCurRel.equals("3") &&
         product.equalsIgnoreCase("CM") &&
         RMNextVer.equals("8") && RMNextRel.equals("3") &&
         !(RMNextFix.compareTo("100") > 0))
     {
       //upsell conditions met
       ;
     }
     else
     {
       rmutil.print(log, "(-) checkUpsellInstallable()", "trax");
       return false;
     }

     rmutil.print(log, "(-) checkUpsellInstallable()", "trax");
     return true;
  }

  private String getVRCFFromRMBackupJar(LogService log, byte[] clsdata, String classname)
    throws Exception
  {
    rmutil.print( log, "(+) getVRCFFromRMBackupJar(log, clsdata, classname)", "trac" );
    try
    {
         // GetRMClass is built from raw class bytes rather than a directory, so a version can be
         // read from bytes taken out of a backup jar.
         GetRMClass rmconstcls = new GetRMClass(clsdata, classname, log);
         // get the RM Constant class version
         String version = rmconstcls.getFieldValue("ICMRM_VERSION");
         rmutil.print(log, "RM Version from RM application backup jar = " + version, "dbgmsg");
         rmutil.print( log, "(-) getVRCFFromRMBackupJar(log, clsdata, classname)", "trax" );
         return version;
    }
    catch (Exception e){
      rmutil.print(log, "Exception occured in method \"getVRCFFromRMBackupJar()\"."+rmutil.getStackTrace(e), "errmsg");
      rmutil.print( log, "(-) getVRCFFromRMBackupJar(log, clsdata, classname)", "trax" );
      // The exception is logged with its stack trace and then rethrown unchanged to the caller.
      throw e;
    }
  }

  /**
  *  Reads the bytes of a file packaged in the given archive.
  */
  public  byte[] extractFileBytesFromJavaArchive(String packagedPathFileName, String rmBackupJarPathFileName)
    throws IOException
  {
    rmutil.print(log,"(+) extractFileBytesFromJavaArchive(packagedPathFileName, rmBackupJarPathFileName)", "trax");
    rmutil.print(log,"packagedPathFileName = " + packagedPathFileName + " rmBackupJarPathFileName = " + 
                      rmBackupJarPathFileName, "logmsg");

    String line = "";   
    ClassLoader classLoader = null;
    byte[] rmconstbytes = null;

    // A class loader over the single archive resolves the packaged path as a resource, for example
    // a ".class" path inside the backup jar.
    classLoader =  new URLClassLoader(new URL[]{new File(rmBackupJarPathFileName).toURL()});

    URL url = classLoader.getResource(packagedPathFileName);
    rmutil.print(log, "URL = " + url.toString(), "logmsg");
    InputStream input = url.openStream();
    try  
    {
      // Any read failure is turned into a bare IOException after logging. The stream and the
      // loader are closed in the finally block either way.
      rmconstbytes = readBytes(input);
      rmutil.print(log,"num bytes read = " + rmconstbytes.length, "logmsg");
    }
    catch (Exception ex)
    {
      rmutil.print(log,"Exception occurred when reading ICMRMConstant.class from " + rmBackupJarPathFileName, "errmsg");
      throw new IOException();
    }
    finally
    {   
      input.close();
      ((URLClassLoader) classLoader).close();
    }

    rmutil.print( log, "(-) extractFileBytesFromJavaArchive(packagedPathFileName, rmBackupJarPathFileName)", "trax" );
    return rmconstbytes;
  }

  /*
   *  @param istrm the InputStream to read from
   *  @return the returned array of bytes read from InputStream
   */
  private byte[] readBytes(InputStream istrm) throws Exception 
  {
    rmutil.print( log, "(+) readBytes(istrm)", "trac" );

    // Reads until end of stream in reads of up to 1024 bytes. Each read is copied into an
    // exact-size chunk, and the chunks are joined at the end. For example, reads of 1024, 1024 and
    // 452 bytes give a 2500-byte array.
    Vector bytebuffVect = new Vector();
    int size = 0;
    byte[] istrmbytes = new byte[0];
    int read = 0;
    try {

     int i = 0;
     byte[] buf1 = new byte[1024];

     // The loop stops only on -1; a zero-length read adds an empty chunk and costs nothing.
     while ((read = istrm.read(buf1, 0, buf1.length)) > -1)
     {

       byte[] buf2 = new byte[read];

       for (i=0; i<buf2.length; i++)
         buf2[i] = buf1[i];

       bytebuffVect.addElement(buf2);
       size += read;
     } 

     istrmbytes = new byte[size];
     int j = 0;

     for ( i=0; i<bytebuffVect.size(); i++)
     {
       byte[] byarr = (byte[])bytebuffVect.elementAt(i);

       for (int k=0; k<byarr.length; k++)
         istrmbytes[j++] = byarr[k]; 
     }

     return istrmbytes;

   } 
   catch (Exception ex)  
   { 
     throw ex;  
   }
   finally
   {
     // The stream is closed here, on both success and failure.
     istrm.close();

    rmutil.print( log, "(+) readBytes(istrm)", "trac" );
   }
  }

  public boolean getAppBackupInd()
  {
    // True only after this instance has written the backup jar in performUpgrade.
    return rmbackupsuccess;  
  }

  /**
   * Build the file list to exclude from update process
   */
  private void buildFileListToExcludeFromUpdate() throws Exception
  {
    // Ten fixed names. Each call appends them again, and unjarFile matches them against the full
    // entry path or its last segment.
    addFiletoVect("ICMRMKeyStore");
    addFiletoVect("ICMRM.properties");
    addFiletoVect("cmbcmenv.properties");
    addFiletoVect("icmrm_asyncr_logging.xml");
    addFiletoVect("icmrm_logging.xml");
    addFiletoVect("icmrm_migrator_logging.xml");
    addFiletoVect("icmrm_purger_logging.xml");
    addFiletoVect("icmrm_replicator_logging.xml");
    addFiletoVect("icmrm_stager_logging.xml");
    addFiletoVect("icmrm_validator_logging.xml");
  }

  public static void main( String[] args ) throws Exception{
    Properties testProp = new Properties();
    testProp.setProperty("AS_PRODVER", "4");
    testProp.setProperty("ICM_RM_AS_HOME","C:/WAS51/AppServer");
    testProp.setProperty("ICM_RM_WAS_NODENAME","testnode1");
    testProp.setProperty("IBMCMROOT","C:/Program Files/Acme/CM82");
    testProp.setProperty("ICM_RM_WAS_SERVERNAME","icmrm");
    testProp.setProperty("ICM_RM_WEBAPPNAME","icmrm");
    testProp.setProperty("ICM_RM_WAS_CONTEXTROOT","/icmrm");
    testProp.setProperty("UPDATETYPE","FIXPACK");
    testProp.setProperty("ACTION","INSTALL");
    testProp.setProperty("CURVER","8");
    testProp.setProperty("CURREL","2");
    testProp.setProperty("CURCSD","0");
    testProp.setProperty("CURFIX","00");
    testProp.setProperty("NEXTVER","8");
    testProp.setProperty("NEXTREL","2");
    testProp.setProperty("NEXTCSD","0");
    testProp.setProperty("NEXTFIX","10");


    LogService logObject = null;

    try
    {
     // If the logger cannot be created, the run still goes ahead with a null logger.
     logObject = new LogService("C:\\log.txt");
    }
    catch (Exception e)
    {
     System.out.println("Cannot create the LogService object: " + e.getMessage());
     e.printStackTrace();
    }

    UpgradeRMFiles upgfiles = new UpgradeRMFiles(testProp, logObject);
       int rc = upgfiles.performUpgrade();

       System.out.println("RC = " + rc);
    
  }
 
}
