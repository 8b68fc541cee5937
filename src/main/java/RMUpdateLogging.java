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

public class RMUpdateLogging {

	private static final String Ccopyright = 
		"Licensed Materials - Property of Acme\n"+
		"Acme DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n" +
		"Acme DB2 Content Manager Express Edition V8 (program number 5724-F73)\n" +
		"(c ) Copyright Acme 1994, 2004.  All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n"+
		"Use, duplication or disclosure restricted by GSA ADP Schedule\n" +
		"Contract with Acme\n" ;

	private static RMUpdateLogging instance;
	private Properties dbProps;

	URL url = null;	
	private int wasVersion = 5;

	/**
	 * Rewrites the logging XML files inside the war so that "../../" points to rmLogging and the
	 * AsyncAppender references WRAP instead of CONSOLE, then writes the war back through
	 * updateJar.
	 */
	public void update(String warFile, String rmLogging) throws Exception {

		// JAR will always have icmrm.war as the name
		String warName = "icmrm.war";
		// xml files inside icmrm.war for which updates are needed
		String[] names = { "icmrm_asyncr_logging.xml", "icmrm_logging.xml",
				"icmrm_migrator_logging.xml", "icmrm_purger_logging.xml",
				"icmrm_replicator_logging.xml", "icmrm_stager_logging.xml",
				"icmrm_validator_logging.xml" };

		String logDirectoryPattern = "../../";
		String appenderToWorkOn = "AsyncAppender";
		String appenderRef_orig = "CONSOLE";
		String appenderRef_new = "WRAP";

		// for WAS 4
		if (wasVersion ==4){
			// With version 4 only icmrm_logging.xml is rewritten; any other version processes all
			// seven files.
			names = new String[1];
			names[0] = new String("icmrm_logging.xml");
		}		
		warFile = warFile.replace('/', File.separatorChar);
		// When the path already ends in icmrm.war it is used unchanged, because the substring
		// result is not assigned. Otherwise the name is appended, and an empty warFile throws at
		// charAt.
		if (warFile.toLowerCase().endsWith(warName)){
			warFile.substring(0, warFile.toLowerCase()
					.indexOf(warName));
		} else{
			if (warFile.charAt(warFile.length()-1)== File.separatorChar){
				warFile = warFile + warName;
			} else{
				warFile = warFile + File.separatorChar + warName;
			}
		}
		// Forward slashes only, with a trailing one, so a replacement of "../../" stays a
		// directory prefix. For example, "C:\logs" becomes "C:/logs/". An empty rmLogging throws
		// here.
		rmLogging = rmLogging.replace('\\', '/');
		if (rmLogging.charAt(rmLogging.length()-1)!= '/'){
            rmLogging = rmLogging + "/";
		}
		JarFile jarFile = new JarFile(warFile);		
		Vector buffers = new Vector();
		Vector entryNames = new Vector();

		for (int i = 0; i < names.length; i++) {
			
			// A name missing from the war gives a null entry, and getSize then throws. An entry
			// with unknown size (-1) fails the array allocation.
			ZipEntry zipEntry = jarFile.getEntry(names[i]);
			
			long entrySize = zipEntry.getSize();
			byte[] buffer = new byte[(int)entrySize];

			// Names and buffers are added in step, so index i in both vectors refers to the same
			// file, as updateJar expects.
			entryNames.add(names[i]);

			DataInputStream dataIn = new DataInputStream(jarFile
					.getInputStream(zipEntry));
			int readCount = 0;
			if (dataIn == null) {
				System.out.println("warFile " + warFile + " not found");
			} else {
				dataIn.readFully(buffer);
				dataIn.close();
			}		
			// Getting content of xml file
			String result ="";	
			// The XML is decoded as UTF-8 and trimmed, so leading and trailing whitespace is not
			// written back.
			String content = new String(buffer, "UTF-8").trim();

			// Finding pattern and replace				
		    int index = 0;
		    int nextIndex = 0;
		    // Replaces every occurrence, left to right, without overlap. For example,
		    // "a../../b../../c" with rmLogging "/x/" gives "a/x/b/x/c".
		    while ( (index = content.indexOf(logDirectoryPattern, nextIndex)) != -1 )
		    {      
		        result = result + content.substring(nextIndex, index) + rmLogging;
		        nextIndex = index + logDirectoryPattern.length();
		    }
		    result = result + content.substring(nextIndex);      
			
		    // In AsyncAppender section set value of appenderRef to WRAP		    	
		    content = result;		    
		    int appenderNamePos = 0;
		    int appenderRefIndexBegin = 0;
		    int appenderRefIndexEnd = 0;
		    // Only the first AsyncAppender is handled, and only the first CONSOLE after it is
		    // replaced. If no CONSOLE follows (as after an earlier run), the text stays as it is.
		    appenderNamePos = content.indexOf(appenderToWorkOn);
		    // if contains appender name then get and replace in the string the following
		    if (appenderNamePos != -1){
		    	// Search for appenderRef_orig string from position of appenderNamePos
		    	appenderRefIndexBegin = content.indexOf(appenderRef_orig, appenderNamePos);
		    	appenderRefIndexEnd = appenderRefIndexBegin + appenderRef_orig.length();
		    	if (appenderRefIndexBegin != -1)
		    		result = content.substring(0,appenderRefIndexBegin) + appenderRef_new + content.substring(appenderRefIndexEnd);
		    }
		    
		    byte[] newbuffer = result.getBytes("UTF-8");
			buffers.add(newbuffer);
	
		}
				
		jarFile.close();
		updateJar(warFile, entryNames, buffers);
		return;
	}
	
	public void storeToFile( String name, String app ){
		   FileOutputStream out = null;
		   try
		   {	  
		      File file = new File( name );		  
		      file.createNewFile();		      
		      out = new FileOutputStream( file );
		      out.write( app.getBytes("UTF-8") );
		      out.flush();
		      out.close();
		      }
		   catch(IOException ioe){
				   ioe.printStackTrace();
				   System.out.println("Error storing data " + ioe);
		   }
			
	}
	
	/**
	 * Copies the war into "<war>.tmp", substitutes the listed entries, appends names not found,
	 * then swaps the temp file in. The entryNames and buffers vectors are emptied of matched items
	 * as a side effect.
	 */
	public void updateJar(String warFile, Vector entryNames, Vector buffers)
	throws IOException {
		int length;
		File jarFile = new File(warFile);
		File tempFile = new File(jarFile.getAbsolutePath() + ".tmp");
		JarOutputStream output;

		// jarFile may not exist if user creates
		// it when installing a new package
		// then we have no entries to copy
		if (jarFile.exists()) {
			JarFile input = new JarFile(jarFile);
			output = new JarOutputStream(new FileOutputStream(
					tempFile));
			for (Enumeration e = input.entries(); e.hasMoreElements();) {

				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				int i = 0;
				// Linear search of the remaining names. When i reaches size, the entry is copied
				// unchanged.
				while ((i < entryNames.size()) &&
					((String)entryNames.elementAt(i)).equals(zipEntry.getName()) == false)
					i++;
				if (i >= entryNames.size())
				{
					DataInputStream dataIn = new DataInputStream(input
						.getInputStream(zipEntry));
					// The copy depends on the stored size. An entry whose size is unknown (-1)
					// makes the array allocation throw.
					length = (int) zipEntry.getSize();
					byte[] buf = new byte[length];
					// Deflating again may give another compressed size than the archive's own.
					zipEntry.setCompressedSize(-1);
					output.putNextEntry(zipEntry);
					if (length > 0) {
						dataIn.readFully(buf);
						output.write(buf);
						output.flush();
					}
					dataIn.close();
				} else // already in jar
				{
					// A fresh entry, so the old size and CRC do not conflict with the new content.
					ZipEntry newEntry = new ZipEntry(zipEntry.getName());
					output.putNextEntry(newEntry);
					output.write((byte[]) buffers.elementAt(i));
					output.flush();

					// Removing the match leaves only names not present in the war for the append
					// loop below.
					entryNames.remove(i);
					buffers.remove(i);
				}
				output.closeEntry();
			}
			input.close();
		} else {
			output = new JarOutputStream(new FileOutputStream(tempFile));
		}

		// add any files to the jar that are not already in jar
		// i.e currently names has entries not in original jar
		byte[] buffer;
		for (int i = 0; i < entryNames.size(); i++) {			
			System.out.println((String)entryNames.elementAt(i));			
			JarEntry jarEntry = new JarEntry((String)entryNames.elementAt(i));
			output.putNextEntry(jarEntry);
			buffer = (byte[]) buffers.elementAt(i);
			output.write(buffer);
			output.flush();
			output.closeEntry();
		}

		output.close();
		// The original is deleted before the rename. If the rename fails, only the .tmp file
		// remains.
		jarFile.delete();

		if (!tempFile.renameTo(jarFile)) {

			throw new IOException("could not rename tmp jarfile");
		}
	}
	protected void setWasVersion( int v ){wasVersion=v;}
	protected int getWasVersion(){return wasVersion;}
	
	public static void main(String[] args) {
		RMUpdateLogging rm = new RMUpdateLogging();		
		String rmLogging, version, warFile;
		try {			
			int numberOfArgs = args.length;
						
			if (numberOfArgs < 2){
				System.out.println("java RMUpdateLogging warFile rmLogging");				
			    return;
			}
			
			// Always true here, because fewer than two arguments returned above. The optional
			// third argument sets the version and must parse as an integer.
			if (numberOfArgs >= 1){
				warFile = args[0];
				rmLogging = args[1];				
				if (numberOfArgs > 2){
					version = args[2];
					rm.setWasVersion(Integer.valueOf(version).intValue());					
				}				
				rm.update(warFile, rmLogging);				
			}					
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Exception encountered in main " + ex);
			System.exit(1);
		}
	}	
}
