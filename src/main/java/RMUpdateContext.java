import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * an instance of this class is provided as the data struture used
 * to contain and manage the Resource Manager context roots in the EAR
 * deployement descriptor, then update the deployment descriptor 
 */

public class RMUpdateContext
{ 
	private static final String Ccopyright =  
	    "Licensed Materials - Property of IBM\n"
	  + "IBM DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n"
	  + "IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\n"
	  + "(c ) Copyright IBM Corp. 1994, 2004.  All Rights Reserved.\n"
	  + "US Government Users Restricted Rights -\n"
	  + "Use, duplication or disclosure restricted by GSA ADP Schedule\n"
	  + "Contract with IBM Corporation\n";
    /**
     * Variable - instance, for the new RMUpdateContext 
     */
  private static RMUpdateContext instance = null;
    /**
     * Variable - dbProps, for DB Properties
     */
    private Properties dbProps = null;

    FileOutputStream out = null;
    URL url = null;
 	
    /** 
     * private ---> don't want it anyone can build ibjects of this, only this class.
     */
    private RMUpdateContext(String earFile,  String rmContext) throws Exception
    {
      try {
        init (earFile, rmContext);
      }
      catch( Exception e) {
		    e.printStackTrace();
		    System.out.println("Error in getting connection : "+e );
		    throw e;
      }
    }
  
    
    /**
     * Create the single instance, which updates the context root in the EAR file.
      */
    public static synchronized RMUpdateContext updateInstance(String earFile, String rmContext ) throws Exception
    {
      // Only the first call performs the update. Later calls return the existing instance and
      // ignore their arguments.
      if( instance == null)
	    {
	      try {
		      instance = new RMUpdateContext(earFile, rmContext);
	      }
	      catch( Exception e) {
		      System.out.println("Error in getting connection : "+e );
		      throw e;
	      }
	    }
      return instance;
    }

    private void init(String earFile, String rmContext) throws Exception
    {
      String earName = "icmrm.ear";
      earFile = earFile.replace('/', File.separatorChar); 
      if (earFile.toLowerCase().endsWith(earName)) {
        earFile.substring(0, earFile.toLowerCase().indexOf(earName));
      }
      else {
        // The archive name is appended to a directory path, e.g. "/opt/rm" becomes
        // "/opt/rm/icmrm.ear". An empty path throws here.
        if (earFile.charAt(earFile.length()-1)==File.separatorChar) {
          earFile += earName;
        }
        else {
          earFile += File.separatorChar + earName;
        }
      }
      
      // The context root must begin with a slash, e.g. "icmrm" becomes "/icmrm". An empty string
      // throws here.
      if ('/' != rmContext.charAt(0)) {
        rmContext = "/"+rmContext;
      }
      
      String name = "META-INF/application.xml";
      JarFile jarFile = new JarFile(earFile);
      ZipEntry mapEntry = jarFile.getEntry(name);
      DataInputStream in = new DataInputStream(jarFile.getInputStream(mapEntry));
      // The whole descriptor is read into one buffer sized from the entry header.
      byte[] buffer = new byte[(int) mapEntry.getSize()];
      int i = 0;
      
      String cRoot="<context-root>";
      String ecRoot="</context-root>";
      String f="";
      String s1 = "";
      
      if (in == null) {
        System.out.println("earFile " + earFile + " not found");
      }
      else {
        in.readFully (buffer);
        in.close();
        jarFile.close(); 
      }

      // trim drops leading and trailing whitespace, so the rewritten descriptor is stored without
      // them.
      s1=new String (buffer,"UTF-8").trim();
      // Only the first context-root element is rewritten. The text between its tags is replaced by
      // the new root, e.g. "<context-root>/old</context-root>" with "/rm" gives
      // "<context-root>/rm</context-root>".
      int i1=s1.indexOf(cRoot);
      int i2=s1.indexOf(ecRoot);
         
      f=s1.substring(0,i1)+cRoot+rmContext+s1.substring(i2);
      Vector names = new Vector();
      names.add(name);
      Vector buffers = new Vector();
      buffers.add(f.getBytes("UTF-8"));
      updateJar(earFile, names, buffers);
    }
 
  
    public void storeToFile(String app) throws IOException
    {
      try {
        /*create the directory META-INF*/
        File f = new File("META-INF");
        f.mkdirs();
        
        /*create the file  META-INF/application.xml*/
        f= new File("META-INF"+File.separator+ "application.xml");
        f.createNewFile();
        out = new FileOutputStream(f);
        out.write(app.getBytes("UTF-8"));
        out.flush();
        out.close(); 
      } // end try
      catch( IOException ioe ) {
        ioe.printStackTrace();
        System.out.println("Error storing data "+ ioe );
        throw ioe;
      } // error writing out application.xml.
    } // end of storeToFile();


    /** Update a jar file with the given file entries, replacing
     * entries with the same name.
     * @param warFile full name of the zipfile to update.
     * @param entryNames names of the entries in the jar file.
     * @param buffers buffers holding the entries bytes.
     **/
    public void updateJar(String warFile, Vector entryNames, Vector buffers) 
    throws IOException{
        // Replaces matching entries, copies all others unchanged, and appends names not yet in the
        // archive. The result is built in a temporary file and then renamed over the target.
        File jarFile = new File(warFile);
        // The temporary file sits beside the target, e.g. /opt/icmrm.ear becomes
        // /opt/icmrm.ear.tmp.
        File tempFile = new File(jarFile.getAbsolutePath() + ".tmp");
        JarOutputStream jos;
        int k;
        if (jarFile.exists()) {
            JarFile aJarFile = new JarFile(jarFile);
            jos = new JarOutputStream(new FileOutputStream(tempFile));
            Enumeration enumeration = aJarFile.entries();
            while (enumeration.hasMoreElements()) {
                // copy all entries except those we are updating.
                ZipEntry entry = (ZipEntry)enumeration.nextElement();
                // Linear search of the update list. When no name matches, k ends equal to the list
                // size, which the next test uses to tell a replaced entry from a copied one.
                for (k=0;k<entryNames.size();k++) {
                    if (((String)entryNames.elementAt(k)).equals(entry.getName())) 
                        break;
                }
                if (k < entryNames.size()) {
                    // put in the entries with the new bytes.
                    ZipEntry tempEntry = new ZipEntry(entry.getName());
                    jos.putNextEntry(tempEntry);
                    jos.write((byte[])buffers.elementAt(k));
                    jos.flush();
                    // Dropping the matched name and its buffer at the same index keeps the two
                    // vectors paired. It also leaves only names absent from the archive for the
                    // trailing loop. The caller's vectors are emptied of every matched item.
                    entryNames.remove(k);
                    buffers.remove(k);
                } else {
                    // not in the update list put in the old bytes
                    DataInputStream is = new DataInputStream(aJarFile.getInputStream(entry));
                    // The size comes from the archive directory. An unknown size is reported as
                    // -1, and the array allocation then fails.
                    int length = (int)entry.getSize();
                    byte[] b = new byte[length];
                    // The original entry is reused, so its size, time and method travel with the
                    // copied bytes. Its compressed size is cleared, because deflating again may
                    // give another size than the archive's own.
                    entry.setCompressedSize(-1);
                    jos.putNextEntry(entry);
                    if (length > 0) {
                        is.readFully(b);
                        jos.write(b);
                        jos.flush();
                    }
                    is.close();		
                }
                jos.closeEntry();
            }
            aJarFile.close();
        } else {
            // no previous jar file just create one.
            jos = new JarOutputStream(new FileOutputStream(tempFile));
        }
        
        // write out the remaining entries
        for (int i = 0;i<entryNames.size();i++) {
            System.out.println((String)entryNames.elementAt(i));
            jos.putNextEntry(new JarEntry((String)entryNames.elementAt(i)));
            jos.write((byte[])buffers.elementAt(i));
            jos.flush();
            jos.closeEntry();
        }
        jos.close();
        // The old archive is deleted only after the temporary copy is fully written and closed.
        // The rename then puts the copy in its place.
        jarFile.delete();  // delete the old jar file.
        if (!tempFile.renameTo(jarFile)) {
            throw new IOException("could not rename tmp jarfile");
        }
    }

    /**
     * @param args  java RMUpdateContext earFile rmContext
     */
	public static void main(String[] args)
    {
 
		try
		{
		    
		    int numberOfArgs = args.length;
	
	        // Both the archive path and the context root are required before anything is touched.
	        if(numberOfArgs < 2) {
		        System.out.println("java RMUpdateContext earFile rmContext");
		        return;
		    }
	
			
			if(numberOfArgs >= 1) {
			    String earFile = args[0];
			    String rmContext = args[1];
			    updateInstance(earFile, rmContext);
			}
		}
		catch(Exception ioe)
		{
		    System.out.println("Exception encountered in main" + ioe);
		}
	}
}
