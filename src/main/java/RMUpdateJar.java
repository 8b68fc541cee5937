import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * @(#)class RMUpdateJar
 * This program writes a properties file into a jar file.
 */

public class RMUpdateJar {
    /**
     * properties to be written into the jar file
     */
    private Properties rmProp = null;
    private RMCommonUtils rmutil = null;
    private final String CID = "RMUpdateJar";
    private String jarFullPath = "";
    private String propFileFullPath = "";
    private StringBuffer header = null;
    
    /**
     * RMUpdateJar() 
     * Construct a RMUpdateJar to load the prop file in jar.
     */
    public RMUpdateJar() {
        rmProp = new Properties();
        rmutil = new RMCommonUtils();
        rmutil.setCID(CID);
        header = new StringBuffer("");
    }
    
    /**
     * Method setJarFullPath
     * set the full file name of the jar file to be updated.
     */
    public void setJarFullPath(String jarFilePath) {
        jarFullPath = jarFilePath;
    }
    
    /**
     * Method setPropFullPath
     * set the entry name of the properties file inside the jar file.
     */
    public void setPropFullPath(String propFilePath) {
        propFileFullPath = propFilePath;
    }
    
  
	
	/**
	 * Method setPropObj
	 * set in a prop whole object as one go.
	 */
	public void setPropObj(Properties p) {
	    // The given object replaces the held one, so later setPropObjValue calls change the
	    // caller's object.
	    rmProp=p;
	}
	
	/**
	 * Method setPropObjValue
	 * set in a prop object value that passed in.
	 */
	public void setPropObjValue(String key, String value) {
	    rmProp.setProperty(key,value);
	}
	
	
	    
    /**
     * Method config()
     * save the properties into the jar file.
     * @return int - 0 when the jar file was updated.
     */
    public int config() throws Exception{
        int rc = 1;
        Vector n = new Vector();
        Vector b = new Vector();
        // A single entry name, paired by index 0 with the byte buffer added below.
        n.add(propFileFullPath);
        
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
	        // write the properties to a byte array
	        writePropToOutputStream(header,bout);
	        // write changes out to jar
	        bout.flush();
	        bout.close();
	        b.add(bout.toByteArray());
	        updateJar(jarFullPath, n, b);
	        // Every failure is rethrown, so a normal return always carries 0.
	        rc = 0;
        }
    catch (Exception e) {
	    throw(e);
	}
	return rc;
    } // end of config()
   
    
    /**
    * Method writePropToOutputStream()
    * write properties with a header to an output stream
    * throws the exception when writing fails
    */    
    public void writePropToOutputStream(StringBuffer headerBuffer, OutputStream out) throws Exception
    {
        try {
            // store writes the header as a comment, then a date comment, then key=value lines in
            // ISO-8859-1 with special characters escaped.
            rmProp.store(out, headerBuffer.toString());
        }
        catch (IOException ioe) {
            System.out.println("Error writing data to OutputStream "+ ioe );
            throw ioe;
        }
    }
    
    
    /** 
    * Method updateJar
    * update a Jar file with the given file contents
    * replacing entries with the same name
    * warFile - full name of the jarfile to update
    * entryNames - names of the entries in the jar file.
    * buffers   -   buffers holding the entries bytes
    **/
    public void updateJar(String warFile, Vector entryNames, Vector buffers)
    throws IOException{
        File jarFile = new File(warFile);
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
                // When no name matches, k ends equal to the list size, which marks the entry for a
                // plain copy.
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
                    // Removing the matched pair keeps names and buffers aligned by index. Only
                    // names absent from the archive stay for the trailing loop.
                    entryNames.remove(k);
                    buffers.remove(k);
                } else {
                    // not in the update list put in the old bytes
                    DataInputStream is = new DataInputStream(aJarFile.getInputStream(entry));
                    // The size comes from the archive directory. An unknown size of -1 makes the
                    // allocation fail.
                    int length = (int)entry.getSize();
                    byte[] b = new byte[length];
                    // Deflating again may give another compressed size than the archive's own.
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

        System.out.println("entryNames.size()= "+ entryNames.size());
        // write out the remaining entries
        for (int i = 0;i<entryNames.size();i++) {
            System.out.println((String)entryNames.elementAt(i));
            jos.putNextEntry(new JarEntry((String)entryNames.elementAt(i)));
            jos.write((byte[])buffers.elementAt(i));
            jos.flush();
            jos.closeEntry();
        }
        jos.close();
        // The old archive is removed only after the temporary copy is closed. The rename then puts
        // the copy in its place.
        jarFile.delete();  // delete the old jar file.
        if (!tempFile.renameTo(jarFile)) {
            throw new IOException("could not rename tmp jarfile");
        }
    } // end of updateJar

    /**
     * @param args
     */
	public static void main(String[] args) {
		String rmContextRoot="/rmContextRoot1";
		String dirContainWEF_INF="";
		String ibmcmroot="\"C:\\Program Files\\IBM\\db2cmv8\"";
		String jarFilePath="";
		
		try {
		    
		    int numberOfArgs = args.length;
		    System.out.println("numberOfArgs= "+numberOfArgs);
		    // The only argument is the product root, which may contain spaces and so is quoted on
		    // the command line.
		    if(numberOfArgs < 1) {
			    System.out.println("java RMUpdateJar IBMCMROOT");
			    System.out.println("Example : java RMUpdateJar "+ibmcmroot);
			    return;
			}
		    
		    ibmcmroot = args[0];
		    // A root of "C:\cm" gives "C:\cm\lib\embeddedContainer.jar".
		    jarFilePath = ibmcmroot+File.separator+"lib"+File.separator+"embeddedContainer.jar";
	        dirContainWEF_INF = ibmcmroot+File.separator+"rm";
		    System.out.println("jarFilePath= "+jarFilePath);
		    System.out.println("dirContainWEF_INF= "+dirContainWEF_INF);
			
			RMUpdateJar updateProperties = new RMUpdateJar();
			updateProperties.setJarFullPath(jarFilePath);
			updateProperties.setPropFullPath("contextRoot.properties");
			// The context root is the key and the directory is the value, e.g. "/rmContextRoot1"
			// maps to "C:\cm\rm", with the colon and backslashes escaped in the file.
			updateProperties.setPropObjValue(rmContextRoot,dirContainWEF_INF);			

			int rc = updateProperties.config();
			System.out.println("rc= "+rc);

		} catch(Exception ioe) {
		    System.out.println("Exception encountered in main: " + ioe);
		}

	}
}/* end of RMUpdateJar.java*/
