/*
 * Builds the bootstrap properties for a resource manager from database connection settings and
 * writes them either as an entry inside a web archive or as a standalone properties file. The main
 * path is init: it fixes up the archive path, updateProps fills the shared dbProps object,
 * storeToJar serializes it under a fixed comment header into a byte buffer, and updateJar rewrites
 * the archive through a temporary file. The dbProps field is state shared by updateProps,
 * setLSUrl, storeToJar, storeToFile and addServiceability, and init replaces it with a new object.
 * The setters change fields that init and updateProps read, so they only take effect when called
 * before init. main maps command-line arguments onto either the shared instance or a separately
 * built one.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * One shared instance is kept through updateInstance, while the public no-argument constructor
 * builds independent instances that bypass it.
 */
public class RMUpdateProperties {
   private final static String Ccopyright        = "Licensed Materials - Property of IBM\n" +
                                                   "IBM DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n" +
                                                   "IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\n" +
                                                   "(c ) Copyright IBM Corp. 1994, 2004.  All Rights Reserved.\n" +
                                                   "US Government Users Restricted Rights -\n" +
                                                   "Use, duplication or disclosure restricted by GSA ADP Schedule\n" +
                                                   "Contract with IBM Corporation\n";


   /**
    * Stays null until init, addServiceability or setPropObj assigns it, so updateProps or setLSUrl
    * called earlier throw NullPointerException.
    */
   private Properties dbProps = null;
   
   /**
    * Read only by storeToFile, which writes to the file part of this URL.
    */
   URL url = null;


   /**
    * Created at most once by updateInstance; later calls return it and ignore their arguments.
    */
   private static RMUpdateProperties instance = null;

   /**
    * Name of the archive entry that init replaces or adds; setPropFileName changes it.
    */
   private String propFileName = "WEB-INF/classes/com/ibm/mm/icmrm/ICMRM.properties";
   /**
    * init compares it with the lowercased path, so only an all-lowercase value can match the end
    * of the path.
    */
   private String warName = "icmrm.war";
   /**
    * When true, updateProps also writes RMWorkManager, sets DBParms to NOTOKEN and fills the LS
    * URL and driver through setLSUrl.
    */
   private boolean isJSR = false;
   /**
    * The LS fields below are read only by setLSUrl, and setLSInfo overwrites all five together.
    */
   private String lsDBName = "JSRLSDB";
   private String lsHostname = "";
   private String lsHostdomain = "";
   /**
    * With this default, setLSUrl's empty-port fallbacks never apply unless setLSInfo passes an
    * empty port.
    */
   private String lsListenPort = "1433";
   /**
    * The value carries its own double quotes, so they end up inside the generated URL around the
    * directory part.
    */
   private String lsDBPath = "\"C:\\ibm\\portalserver\\cloudscape\"";
   /**
    * Used only for the "CSP" database type in updateProps; setRMInfo replaces it.
    */
   private String rmDBPath = "\"C:\\ibm\\portalserver\\cloudscape\"";
   private String rmWkMgr = "wm/default";
   
  /**
    * Creates the instance and writes the initial configuration into the war file.
    *
    */
   private RMUpdateProperties(String warFile, String RMdbname, String RMdbuser, String RMdbpasswd, String RMdbtype,
                         String RMhostname, String RMhostdomain, String RMListnerport, String LSdbtype , 
                         String logConfigProperties , String servletNodeName , String servletAppName )
	   throws Exception 
   {
         // Construction runs init, so building the shared instance rewrites the archive as a side
         // effect.
         try {
              init(warFile, RMdbname, RMdbuser, RMdbpasswd, RMdbtype, RMhostname, RMhostdomain, RMListnerport, LSdbtype, logConfigProperties, servletNodeName, servletAppName );
         } catch (Exception e) {
        	 e.printStackTrace();
            System.out.println("Error in getting connection : " + e);
            throw e;
         }
   }

  /**
    * Factory method to obtain instance of this class.
    *
    */
  
   public static synchronized RMUpdateProperties updateInstance(String warFile, String RMdbname, String RMdbuser, String RMdbpasswd, String RMdbtype,
                                                 String RMhostname, String RMhostdomain, String RMListnerport, String LSdbtype, 
                                                 String logConfigProperties , String servletNodeName , String servletAppName  ) 
   	throws Exception
   {     
      // The method is synchronized, so concurrent first calls cannot build two instances.
      if (instance == null) {
         try {
            // If the constructor throws, instance stays null, so the next call tries again with
            // its own arguments.
            instance = new RMUpdateProperties(warFile, RMdbname, RMdbuser, RMdbpasswd, RMdbtype, RMhostname, RMhostdomain, RMListnerport, LSdbtype, logConfigProperties, servletNodeName, servletAppName  );

         } catch (Exception e) {
            System.out.println("Error in getting connection : " + e);
            throw e;
         }
      }

      return instance;
   }
   
   /**
    * Builds the RM properties and writes them into the war file.
    */
    public void init (String warFile, String RMdbname, String RMdbuser, String RMdbpasswd, String RMdbtype,
                           String RMhostname, String RMhostdomain, String RMListnerport, String LSdbtype, 
                           String logConfigProperties , String servletNodeName , String servletAppName   )
       	throws Exception
    {         
      // Each call starts from an empty object, discarding anything set through setPropObj or a
      // previous init.
      dbProps = new Properties();

      // Converting '/' first lets the suffix and trailing-separator checks below work on mixed
      // input; on a platform whose separator is '/' nothing changes.
      warFile = warFile.replace('/', File.separatorChar);

      // A path already ending in the archive name keeps its value; otherwise the name is appended,
      // adding a separator only when none ends the path. For example "C:/apps/" on Windows becomes
      // "C:\apps\icmrm.war".
      if (warFile.toLowerCase().endsWith(warName)) {
         warFile.substring(0, warFile.toLowerCase().indexOf(warName));
      } else if (warFile.charAt(warFile.length() - 1) == File.separatorChar) {
         // An empty path never gets here, because charAt(-1) above throws
         // StringIndexOutOfBoundsException.
         warFile += warName;
      } else {
         warFile = warFile + File.separatorChar + warName;
      }
      
      updateProps(RMdbname, RMdbuser, RMdbpasswd, RMdbtype, RMhostname, RMhostdomain, RMListnerport, LSdbtype,
          logConfigProperties, servletNodeName, servletAppName );
      
      // The two vectors are parallel: the entry name at index i pairs with the byte array at index
      // i, and updateJar removes matched pairs from both.
      Vector names = new Vector();
      Vector buffers = new Vector();
      names.add(propFileName);

      // storeToJar closes this stream, but closing a ByteArrayOutputStream has no effect, so
      // toByteArray still returns the written bytes.
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      this.storeToJar(bout);
      buffers.add(bout.toByteArray());
      
      this.updateJar(warFile, names, buffers);
    }

   /********************************************************************
    * Fill the properties object from the given RM and LS settings
    *******************************************************************/
    public void updateProps(String RMdbname, String RMdbuser, String RMdbpasswd, String RMdbtype,
                           String RMhostname, String RMhostdomain, String RMListenerport, String LSdbtype, 
                           String logConfigProperties , String servletNodeName , String servletAppName )
   {

       // The operating system name picks the driver class for the DB2-family types and is also
       // written later as RMVersion.
       String osName = System.getProperty("os.name");
       
	  // These checks are case-sensitive, unlike the branches below, so only the exact uppercase
	  // codes match; "UNKNOWN" is treated as "DB2", and any type no branch matches, such as
	  // lowercase "db2", falls to the final else.
	  if (RMdbtype.equals("DB2") || RMdbtype.equals("DB2_ZOS") ||
               RMdbtype.equals("DB2_ISERIES") || RMdbtype.equals("UNKNOWN"))
	  {
		 
	  	if ( RMdbtype.equals("DB2_ZOS") ) {
	  	    dbProps.setProperty("DBTYPE", "DB2_ZOS");	
	  	} else if ( RMdbtype.equals("DB2_ISERIES") ) {
	  	    dbProps.setProperty("DBTYPE", "DB2_ISERIES");
	  	} else {
        	dbProps.setProperty("DBTYPE", "DB2");
	  	}
	  	
	  	// The three platform cases differ only in driver class names; DBUrl is the same in each.
	  	if ("OS/400".equals(osName)) {
     	     dbProps.setProperty("LSJDBCDriver","com.ibm.db2.jdbc.app.DB2Driver");
             dbProps.setProperty("DBJDBCDriver","com.ibm.db2.jdbc.app.DB2Driver");
      	}
      	else if ("z/OS".equals(osName)) {
            dbProps.setProperty("LSJDBCDriver","com.ibm.db2.jcc.DB2Driver");
            dbProps.setProperty("DBJDBCDriver","com.ibm.db2.jcc.DB2Driver");
      	}
        else {
            dbProps.setProperty("LSJDBCDriver","COM.ibm.db2.jdbc.app.DB2Driver");
            dbProps.setProperty("DBJDBCDriver","COM.ibm.db2.jdbc.app.DB2Driver");
      	}
        // For example RMdbname "RMDB" gives "JDBC:DB2:RMDB", with no host or port.
        dbProps.setProperty("DBUrl", "JDBC:DB2:" + RMdbname);
      }
      else if (RMdbtype.equalsIgnoreCase("CSP") || RMdbtype.equalsIgnoreCase( "CLOUDSCAPE" ))
      {
        dbProps.setProperty("DBTYPE", "CSP");
        dbProps.setProperty("LSJDBCDriver","com.ibm.db2j.jdbc.DB2jDriver");
        dbProps.setProperty("DBJDBCDriver","com.ibm.db2j.jdbc.DB2jDriver");
        // The URL is the prefix, rmDBPath, the platform separator and the database name, so the
        // quotes of the default path sit inside it.
        dbProps.setProperty("DBUrl", "jdbc:db2j:" + rmDBPath + File.separator + RMdbname);
      }
      else if (RMdbtype.equalsIgnoreCase("SVR") || RMdbtype.equalsIgnoreCase("SQLSERVER"))
      {
         dbProps.setProperty("DBTYPE", "SVR");
         dbProps.setProperty("LSJDBCDriver","com.microsoft.jdbc.sqlserver.SQLServerDriver");
         dbProps.setProperty("DBJDBCDriver","com.microsoft.jdbc.sqlserver.SQLServerDriver");
         String msDBUrl = "jdbc:microsoft:sqlserver://" + RMhostname + "." + RMhostdomain + ":" + RMListenerport
                          + ";databaseName=" + RMdbname + ";SelectMethod=cursor";
         dbProps.setProperty("DBUrl", msDBUrl );
      }
      else
      {
        // Every type not matched above, including "ORACLE", is written as "ORACLE"; host "h",
        // domain "d", port "1521" and database "RMDB" give "jdbc:oracle:thin:@h.d:1521:RMDB".
        dbProps.setProperty("DBTYPE", "ORACLE");
        dbProps.setProperty("LSJDBCDriver", "oracle.jdbc.OracleDriver");
        dbProps.setProperty("DBJDBCDriver", "oracle.jdbc.OracleDriver");
        dbProps.setProperty("DBUrl", "jdbc:oracle:thin:@" + RMhostname + "." + RMhostdomain + ":" + RMListenerport + ":" + RMdbname );
      }

      // Properties.setProperty rejects null values with NullPointerException, so a null user or
      // password stops the method here with dbProps partly filled.
      dbProps.setProperty("DBUserid", RMdbuser);
      dbProps.setProperty("DBPassword", RMdbpasswd);
      dbProps.setProperty("RMVersion", osName);
      // Overwritten with "NOTOKEN" at the end of the method when isJSR is set.
      dbProps.setProperty("DBParms", "");
      dbProps.setProperty("RMLogLanguage", "en");
      dbProps.setProperty("RMLogCountry", "US");

      // Fixed defaults, written on every call whatever the arguments are.
      dbProps.setProperty("TSMFsInfo", "ICMRM_Objects");
      dbProps.setProperty("TSMFsLetterDrive", "C");
      dbProps.setProperty("DSMI_CONFIG", "C:\\TSM\\api\\DLL\\dsm.opt");
      dbProps.setProperty("DSMI_DIR", "");
      dbProps.setProperty("DSMI_LOG", "");
      dbProps.setProperty("TSMBufferSize", "131072");

      if (isJSR)
         dbProps.setProperty("RMWorkManager", rmWkMgr);

      // The LS type is only normalized for the two aliases; any other value, including "DB2" or
      // "UNKNOWN", is written exactly as given, with no mapping to "ORACLE" as for the RM type.
      if (LSdbtype.equalsIgnoreCase("CSP") || LSdbtype.equalsIgnoreCase( "CLOUDSCAPE" ))
         dbProps.setProperty("LSDBTYPE", "CSP");
      else if (LSdbtype.equalsIgnoreCase("SVR") || LSdbtype.equalsIgnoreCase("SQLSERVER"))
      		dbProps.setProperty("LSDBTYPE", "SVR");
      else
         dbProps.setProperty("LSDBTYPE", LSdbtype);
      
      // These three come from arguments, and a null value throws NullPointerException as for the
      // user id.
      dbProps.setProperty("logConfigProperties", logConfigProperties);
      dbProps.setProperty("servletNodeName", servletNodeName);
      dbProps.setProperty("servletAppName", servletAppName);

      // This block must stay last: setLSUrl overwrites the LSJDBCDriver set from the RM type with
      // the LS driver, and the DBParms value set above.
      if (isJSR) {
         dbProps.setProperty("DBParms", "NOTOKEN");
         setLSUrl(LSdbtype);
      }
   }


   /**
    * Writes dbProps straight to the file named by url, using the same header as storeToJar;
    * failures are printed, not thrown.
    */
   public void storeToFile() {

      FileOutputStream out = null;
      Timestamp ts = new Timestamp(System.currentTimeMillis());

      try {
         // If the file cannot be opened, out stays null and the store call below gets a null
         // stream.
         out = new FileOutputStream(url.getFile());
      } catch (FileNotFoundException fnfe) {
         System.out.println("ICMRM.properties not available for write " + fnfe);
      }

      
      // Same text as the header in storeToJar, so file and archive output only match if both
      // copies are changed together.
      StringBuffer header = new StringBuffer("");


      header.append("###############################################################################\n");
	  header.append("# @copyright(disclaimer)\n");
	  header.append("# Licensed Materials - Property of IBM\n");
	  header.append("# IBM DB2 Content Manager Enterprise Edition V8  (program number 5724-B19)\n");
	  header.append("# IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\n"); 
	  header.append("# (c ) Copyright IBM Corp. 1994,  2004. All Rights Reserved.\n");
	  header.append("# \n");
	  header.append("# US Government Users Restricted Rights\n");
	  header.append("# Use, duplication or disclosure restricted by GSA ADP Schedule\n"); 
	  header.append("# Contract with IBM Corp.\n");
	  header.append("# \n");
	  header.append("# DISCLAIMER OF WARRANTIES :\n");
	  header.append("# \n");
	  header.append("# Permission is granted to copy and modify this  Sample code, and to\n");
	  header.append("# distribute modified versions provided that both the copyright notice, \n");
	  header.append("# and this permission notice and warranty disclaimer appear in all copies\n");
	  header.append("# and modified versions.\n");
	  header.append("# \n");
	  header.append("# This software is provided \"AS IS.\"  IBM and its Suppliers and Licensors\n");
	  header.append("# expressly disclaim all warranties, whether  EXPRESS OR IMPLIED,INCLUDING\n");
	  header.append("# ANY IMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE\n");
	  header.append("# OR WARRANTY OF  NON-INFRINGEMENT.  IBM AND ITS SUPPLIERS AND  LICENSORS\n");
	  header.append("# SHALL NOT BE LIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE THAT RESULT FROM\n");
	  header.append("# USE OR DISTRIBUTION OF THE SOFTWARE OR THE COMBINATION OF THE SOFTWARE WITH\n");
	  header.append("# ANY OTHER CODE. IN NO EVENT WILL IBM OR ITS SUPPLIERS  AND LICENSORS BE LIABLE\n");
	  header.append("# FOR ANY LOST REVENUE, PROFIT OR DATA, OR FOR DIRECT, INDIRECT, SPECIAL, \n");
	  header.append("# CONSEQUENTIAL, INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER CAUSED AND REGARDLESS \n");
	  header.append("# OF THE THEORY OF LIABILITY, ARISING OUT OF THE USE OF OR INABILITY TO USE \n");
	  header.append("# SOFTWARE, EVEN IF IBM HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES.\n");
	  header.append("# \n");
	  header.append("# @endCopyright   \n");
	  header.append("###############################################################################\n");
	  header.append("# File Name   = ICMRM.properties\n");
	  header.append("# Description = Bootstrap information for ICMRM\n");
	  header.append("# Author      = Sam Porter\n");
	  header.append("# Create Date = 2002-02-07\n");
	  header.append("#\n");
	  header.append("#\n");
	  header.append("# Format of this property file:\n");
	  header.append("#   left hand side  - key   (do not translate)\n");
	  header.append("#   right hand side - value (do no  translate)\n");
	  header.append("#\n");
	  header.append("#\n");


      header.append("# Change History\n");
      // The timestamp is taken when the method starts, so each write records its own time.
      header.append("# Change Date = " + ts.toString() + "\n");
      header.append("#\n");
      header.append("###############################################################################\n");


      try {
         // Properties.store emits this text as comment lines followed by its own date comment, and
         // writes the keys in hash-table order rather than in the order they were set.
         dbProps.store(out, header.toString());
         out.flush();
         out.close();

      } catch (IOException ioe) {
         System.out.println("Error storing data " + ioe);
      }

   }

   public void storeToJar(OutputStream out) throws IOException {
      // Passes the shared dbProps, so the output reflects whatever updateProps, setLSUrl,
      // setPropObj or addServiceability last left there.
      storeToJar(out, dbProps);
   }

   /**
    * The stream is always closed on success, so callers must not write to it afterwards. A null
    * stream or null properties only prints a message; a write failure is thrown.
    */
   public void storeToJar(OutputStream out, Properties l_dbProps) throws IOException
   {
      // The timestamp is taken per call, so each stored copy records its own time.
      Timestamp ts = new Timestamp(System.currentTimeMillis());

      // Same text as the header in storeToFile; keep the two copies in step.
      StringBuffer header = new StringBuffer("");

      header.append("###############################################################################\n");
	  header.append("# @copyright(disclaimer)\n");
	  header.append("# Licensed Materials - Property of IBM\n");
	  header.append("# IBM DB2 Content Manager Enterprise Edition V8  (program number 5724-B19)\n");
	  header.append("# IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\n"); 
	  header.append("# (c ) Copyright IBM Corp. 1994,  2004. All Rights Reserved.\n");
	  header.append("# \n");
	  header.append("# US Government Users Restricted Rights\n");
	  header.append("# Use, duplication or disclosure restricted by GSA ADP Schedule\n"); 
	  header.append("# Contract with IBM Corp.\n");
	  header.append("# \n");
	  header.append("# DISCLAIMER OF WARRANTIES :\n");
	  header.append("# \n");
	  header.append("# Permission is granted to copy and modify this  Sample code, and to\n");
	  header.append("# distribute modified versions provided that both the copyright notice, \n");
	  header.append("# and this permission notice and warranty disclaimer appear in all copies\n");
	  header.append("# and modified versions.\n");
	  header.append("# \n");
	  header.append("# This software is provided \"AS IS.\"  IBM and its Suppliers and Licensors\n");
	  header.append("# expressly disclaim all warranties, whether  EXPRESS OR IMPLIED,INCLUDING\n");
	  header.append("# ANY IMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE\n");
	  header.append("# OR WARRANTY OF  NON-INFRINGEMENT.  IBM AND ITS SUPPLIERS AND  LICENSORS\n");
	  header.append("# SHALL NOT BE LIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE THAT RESULT FROM\n");
	  header.append("# USE OR DISTRIBUTION OF THE SOFTWARE OR THE COMBINATION OF THE SOFTWARE WITH\n");
	  header.append("# ANY OTHER CODE. IN NO EVENT WILL IBM OR ITS SUPPLIERS  AND LICENSORS BE LIABLE\n");
	  header.append("# FOR ANY LOST REVENUE, PROFIT OR DATA, OR FOR DIRECT, INDIRECT, SPECIAL, \n");
	  header.append("# CONSEQUENTIAL, INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER CAUSED AND REGARDLESS \n");
	  header.append("# OF THE THEORY OF LIABILITY, ARISING OUT OF THE USE OF OR INABILITY TO USE \n");
	  header.append("# SOFTWARE, EVEN IF IBM HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES.\n");
	  header.append("# \n");
	  header.append("# @endCopyright   \n");
	  header.append("###############################################################################\n");
	  header.append("# File Name   = ICMRM.properties\n");
	  header.append("# Description = Bootstrap information for ICMRM\n");
	  header.append("# Author      = Sam Porter\n");
	  header.append("# Create Date = 2002-02-07\n");
	  header.append("#\n");
	  header.append("#\n");
	  header.append("# Format of this property file:\n");
	  header.append("#   left hand side  - key   (do not translate)\n");
	  header.append("#   right hand side - value (do no  translate)\n");
	  header.append("#\n");
	  header.append("#\n");


      header.append("# Change History\n");
      header.append("# Change Date = " + ts.toString() + "\n");
      header.append("#\n");
      header.append("###############################################################################\n");


      try {
         if( l_dbProps == null || out == null )
         {
            System.out.println("Error storing data ");
         }
         else
         {         
	         // Properties.store with an OutputStream writes ISO 8859-1, escaping characters
	         // outside it as Unicode escapes.
	         l_dbProps.store(out, header.toString());
	         out.flush();
	         // updateICMRMProperties and addServiceability hand over a FileOutputStream and rely
	         // on this close to release the file.
	         out.close();
         }

      } catch (IOException ioe) {
         System.out.println("Error storing data " + ioe);
         throw ioe;
      }

   }


   /**
    * Rewrites the jar through a temporary file, replacing the named entries
    * and appending those that were not present yet.
    */
   public void updateJar(String warFile, Vector entryNames, Vector buffers)
      throws IOException {
      // The temporary file is the absolute archive path plus ".tmp", for example
      // "/d/icmrm.war.tmp", and FileOutputStream truncates any file already there.
      File jarFile = new File(warFile);
      File tempFile = new File(jarFile.getAbsolutePath() + ".tmp");

      JarFile aJarFile = null;
      JarOutputStream jos = null;
      ZipEntry entry = null;
      DataInputStream is = null;

      // When no archive exists, the loop is skipped and the new archive holds only the supplied
      // entries.
      if (jarFile.exists()) {
         aJarFile = new JarFile(jarFile);
         jos = new JarOutputStream(new FileOutputStream(tempFile));

         Enumeration e = aJarFile.entries();

         while (e.hasMoreElements()) {

            entry = (ZipEntry) e.nextElement();
            byte[] data;


            int index = 0;
            // A linear search; index ends equal to the vector size when no name matches.
            for (index = 0; index < entryNames.size(); index++) {
               if (((String) entryNames.elementAt(index)).equals(entry.getName()))
                  break;
            }

            // A matched entry is written under a new ZipEntry carrying only the name, so its other
            // header fields take their defaults, including a time set when it is written.
            if (index < entryNames.size()) {

               jos.putNextEntry(new ZipEntry(entry.getName()));
               jos.write(((byte[]) buffers.elementAt(index)));
               jos.flush();

               // Removing the pair means a later entry with the same name is copied unchanged, and
               // whatever remains after the loop is appended; the caller's vectors are emptied of
               // every matched pair.
               entryNames.remove(index);
               buffers.remove(index);
            } else {
               is = new DataInputStream(aJarFile.getInputStream(entry));

               // Unmatched entries are copied byte for byte. The original ZipEntry is reused, so
               // they keep their name, time and other header fields; its compressed size is
               // cleared, because deflating again may give another size than the archive's own.
               int length = (int) entry.getSize();
               // The size comes from the archive directory; an unknown size of -1 would make this
               // allocation throw NegativeArraySizeException.
               data = new byte[length];

               entry.setCompressedSize(-1);
               jos.putNextEntry(entry);

               // Zero-length entries, such as directories, get a header with no data.
               if (length > 0) {
                  is.readFully(data);
                  jos.write(data);
                  jos.flush();
               }

               is.close();
            }

            // Closes the entry from either branch before the next one starts.
            jos.closeEntry();
         }

         aJarFile.close();
      } else {
         jos = new JarOutputStream(new FileOutputStream(tempFile));
      }

      // Names never found in the archive are appended in vector order, each printed to standard
      // output first.
      for (int i = 0; i < entryNames.size(); i++) {

         System.out.println((String) entryNames.elementAt(i));

         jos.putNextEntry(new JarEntry((String) entryNames.elementAt(i)));
         jos.write(((byte[]) buffers.elementAt(i)));
         jos.flush();
         jos.closeEntry();
      }

      jos.close();

      // Between delete and rename the content exists only in the temporary file; if the rename
      // fails, that file stays with the new content and the exception is thrown.
      jarFile.delete();
      if (!tempFile.renameTo(jarFile))
         throw new IOException("could not rename tmp jarfile");
   }


   /**
    * Builds an instance without writing anything and outside the shared instance; dbProps stays
    * null until init, addServiceability or setPropObj sets it.
    */
   public RMUpdateProperties()
   {}


    /****************************************************
    *  Given fullyQualified filename for ICMRM.properties
    * existing file will be updated with the values in updProps
    * @return 0 on success; failures are thrown
    ***************************************************/
   public int updateICMRMProperties( Properties l_updProps , String l_pathToICMRMProp ) 
   	throws Exception
   {
    // rc is only returned as 0; every failure leaves through an exception instead.
    int rc = 1;

    InputStream fiStream = null;
    String key = null;
    String value = null;

    Properties icmrmProps = null;

    // A missing file throws FileNotFoundException here, before anything is changed.
    fiStream = new FileInputStream( l_pathToICMRMProp );
    if (fiStream == null) throw new Exception("Cannot open file : " + l_pathToICMRMProp);

    icmrmProps = new Properties();

    // The loaded file is kept in a local object, so the instance's dbProps is neither read nor
    // changed by this method.
    icmrmProps.load(fiStream);
    fiStream.close();

    // propertyNames also includes keys from the update set's defaults; each of them replaces the
    // same key from the file, and keys only in the file keep their values.
    Enumeration updatedKeys = l_updProps.propertyNames();
    while( updatedKeys.hasMoreElements() )
    {
        key = (String) updatedKeys.nextElement();
        value = l_updProps.getProperty(key);
        if(value != null)
          icmrmProps.setProperty(key,value);
    }

    // Opening the stream truncates the file, so from here its content exists only in icmrmProps
    // until storeToJar writes it back and closes the stream; comments from the old file are
    // replaced by the fixed header.
    FileOutputStream foStream = new FileOutputStream( l_pathToICMRMProp );
    storeToJar(foStream, icmrmProps );

    rc = 0;
    return rc;
   }
   /*************************************************************
    * Usage: addServiceability("<fully_qualified_ICMRM.properties>", "<logConfigProperties>", "<node name>", "<RM app server name>");
    * adds the serviceability values to the given ICMRM.properties file
    *************************************************************/
public int addServiceability(String fullPathToICMRMprop, String logConfigProperties, String wasNodeName , String rmAppSvrName ) 
	throws Exception
{
    int rc = 1;

    try
    {
        InputStream stream = null;
        stream = new FileInputStream( fullPathToICMRMprop );
        if (stream == null) throw new Exception("Cannot get stream from " + fullPathToICMRMprop);

        // Replaces the instance's dbProps with the file contents, so earlier state is lost and the
        // loaded values stay on the instance afterwards.
        dbProps = new Properties();
        dbProps.load(stream);
        stream.close(); 

        // A null argument throws NullPointerException here, before the file is reopened, so the
        // file stays unchanged.
        dbProps.setProperty("logConfigProperties", logConfigProperties);
        dbProps.setProperty("servletNodeName", wasNodeName);
        dbProps.setProperty("servletAppName", rmAppSvrName);

        // The file is truncated on open and rewritten in full, with the fixed header replacing its
        // old comments.
        FileOutputStream out = new FileOutputStream( fullPathToICMRMprop );
        storeToJar(out);
        rc = 0;
        return rc;
    }
    catch(Exception e)
    {
        // The exception is passed on unchanged, so callers see the same failure as without the try
        // block.
        throw e;
    }
}


    /**
     * Only affects how init builds the archive path; call it before init.
     */
    public void setJarFile(String jarFile) {
      warName = jarFile;
   }

    /**
     * The value is used as the entry name inside the archive, not as a file system path, by the
     * next init.
     */
    public void setPropFileName(String fullPathToICMRMproperties) {
      propFileName = fullPathToICMRMproperties;
   }

   /**
    * init replaces this object, so it only matters for calls that use dbProps without init, such
    * as storeToJar(out), storeToFile or setLSUrl.
    */
   public void setPropObj(Properties p) {
      dbProps = p;
   }

    /**
     * Read by updateProps, so it must be set before init to add the extra keys.
     */
    public void setJSR(boolean jsr) {
      isJSR = jsr;
   }

   /**
    * These values reach the output only through setLSUrl, which updateProps calls only when isJSR
    * is set, so both must be set before init.
    */
   public void setLSInfo(String dbName, String dbPath, String hostname, String hostDomain, String listenPort) {
      lsDBName = dbName;
      lsDBPath = dbPath;
      lsHostname = hostname;
      lsHostdomain = hostDomain;
      lsListenPort = listenPort;
   }

   /**
    * The path is used only for the "CSP" RM type, and the work manager is written only when isJSR
    * is set.
    */
   public void setRMInfo(String dbPath, String wkMgr) {
      rmDBPath = dbPath;
      rmWkMgr = wkMgr;
   }
   
   public void setLSUrl(String dbType) {
      // This local url hides the field of the same name inside the method.
      String url = "";
      String osName = System.getProperty("os.name");
      String driver = "";
      // These checks ignore case, unlike the RM type checks in updateProps.
      if (dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("DB2_ZOS") || dbType.equalsIgnoreCase("DB2_ISERIES") || 
            dbType.equalsIgnoreCase("UNKNOWN")){
      	if ("OS/400".equals(osName)) {
      	   url = "JDBC:DB2:" + lsDBName;
           driver = "com.ibm.db2.jdbc.app.DB2Driver";
      	}
        else if ("z/OS".equals(osName)) {
           url = "jdbc:db2://" + lsHostname + "." + lsHostdomain + ":" + lsListenPort + "/" + lsDBName;
           driver = "com.ibm.db2.jcc.DB2Driver";
      	}
        else {
           url = "JDBC:DB2:" + lsDBName;
           driver = "COM.ibm.db2.jdbc.app.DB2Driver";
      	}
      	
         
      } else if (dbType.equalsIgnoreCase("CSP") || dbType.equalsIgnoreCase( "CLOUDSCAPE" )) {
         url = "jdbc:db2j:" + lsDBPath + File.separator + lsDBName;
         driver = "com.ibm.db2j.jdbc.DB2jDriver";
         
      } else if (dbType.equalsIgnoreCase("SVR")  || dbType.equalsIgnoreCase("SQLSERVER")) {
         // The fallback port is stored back in the field, so later calls see "1433" as well.
         if (lsListenPort.equals(""))
            lsListenPort = "1433";
         String msDBUrl = "jdbc:microsoft:sqlserver://" + lsHostname + "." + lsHostdomain + ":" + lsListenPort 
                          + ";databaseName=" + lsDBName + ";SelectMethod=cursor";
         url = msDBUrl;
         driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
         
      } else if (dbType.equalsIgnoreCase("ORACLE")) {
         // The default lsListenPort is "1433", not empty, so without setLSInfo this branch keeps
         // 1433 rather than falling back to 1521.
         if (lsListenPort.equals(""))
            lsListenPort = "1521";
         url = "jdbc:oracle:thin:@" + lsHostname + "." + lsHostdomain + ":" + lsListenPort + ":" + lsDBName;
         driver = "oracle.jdbc.OracleDriver";
      }

      // For a type no branch matches, both values are empty strings, which replace the driver
      // written earlier by updateProps.
      dbProps.setProperty("LSUrl", url);
      dbProps.setProperty("LSJDBCDriver", driver);
   }


   public static void main(String args[]) {

       // Each value stays "UNKNOWN" unless enough arguments supply it; the first four arguments
       // are always passed straight through.
       String RMdbtype = "UNKNOWN";
       String RMhostname = "UNKNOWN";
       String RMhostdomain = "UNKNOWN";
       String RMListnerport = "UNKNOWN";
       String LSdbtype = "UNKNOWN";
       String logConfigProperties = "UNKNOWN";
       String servletNodeName = "UNKNOWN";
       String servletAppName = "UNKNOWN";
       boolean isEmbeddedRM = false;
       
       try {
       	
		  int numberOfArgs = args.length;
		  System.out.println( "numberOfArgs= " + numberOfArgs );
		  // With 4 to 12 arguments, any value not supplied stays "UNKNOWN". This includes the LS
		  // type, so with 8 arguments or fewer LSDBTYPE is written as "UNKNOWN".
		  if ( numberOfArgs < 4 ) { 
		  	// Fewer than four arguments only print usage and return without touching any file.
		  	System.out.println( "java RMUpdateProperties warFile, RMdbname, RMdbuser, RMdbpasswd, RMdbtype, RMhostname, RMhostdomain, RMListnerport" +
                "LSdbtype logConfigProperties servletNodeName servletAppName <isEmbeddedRM>" );
		  	return;	
		  }
		  
		  // Only the first letter chooses the type: "oracle" gives ORACLE, "sqlserver" gives SVR,
		  // "cloudscape" gives CSP, and anything else, including "DB2_ZOS", gives DB2. An empty
		  // argument makes substring throw, which the catch below prints.
		  if ( numberOfArgs >= 5 ) {
		  		RMdbtype = args[4];
		  		RMdbtype  = RMdbtype.toUpperCase(); 
		  		RMdbtype  = RMdbtype.substring(0,1);
		  		if ( RMdbtype.equals("O") )
		  			RMdbtype = "ORACLE";
		  		else if ( RMdbtype.equals("C") )
		  			RMdbtype = "CSP";
		  		else if ( RMdbtype.equals("S") )
		  			RMdbtype = "SVR";
		  		else 	
		  			RMdbtype = "DB2";
		  }
		  
		  if ( numberOfArgs >= 6 ) {
		  	 RMhostname = args[5];
		  }
		  
		  if ( numberOfArgs >= 7 ) {
		  	 RMhostdomain = args[6];
		  }
		  
		  if ( numberOfArgs >= 8 ) {
		  	 RMListnerport = args[7];
		  }
		  
		  // Passed as given; updateProps normalizes only the CSP and SVR aliases.
		  if ( numberOfArgs >= 9 ) {
		  	 LSdbtype = args[8];
		  }
		  
		  if ( numberOfArgs >= 10 ) {
		  	 logConfigProperties = args[9];
		  }
		  
		  if ( numberOfArgs >= 11 ) {
		  	 servletNodeName = args[10];
		  }
		  
		  if ( numberOfArgs >= 12 ) {
		  	 servletAppName = args[11];
		  }
		  
		  // Exactly 13 arguments build a separate instance whose entry is "ICMRM.properties" at
		  // the archive root instead of the default path; the thirteenth value itself is never
		  // read, and 14 or more arguments take the shared-instance path below.
		  if ( numberOfArgs == 13 ) {
		  	 System.out.println("test for embedded RM");
             
             RMUpdateProperties updateProperties = new  RMUpdateProperties ();
             updateProperties.setJarFile("icmrm.war");
		  	 updateProperties.setPropFileName("ICMRM.properties");             
             updateProperties.init(args[0], args[1], args[2], args[3], RMdbtype, RMhostname, RMhostdomain, RMListnerport, LSdbtype, logConfigProperties, servletNodeName, servletAppName );
		  	 return;	
		  }
		  
		 // Builds the shared instance, and construction writes the archive.
		 updateInstance( args[0], args[1], args[2], args[3], RMdbtype, RMhostname, RMhostdomain, RMListnerport, LSdbtype , logConfigProperties, servletNodeName, servletAppName );

       } catch (Exception ioe) {
         // Every failure is only printed, so main returns normally whatever happened.
         System.out.println("Exception encountered in main"
                            + ioe);
      }
   }

}
