/*
 * Writes a set of LDAP connection settings into a properties entry inside a web archive. The
 * caller, usually main, passes the archive path and every setting to updateProps, which fills the
 * shared dbProps table and resolves the archive file name. storeToJar then serializes that table
 * with a long comment header into memory. updateJar rewrites the archive through a temporary file,
 * swapping in those bytes for the entry of the same name and copying every other entry unchanged.
 * Errors are printed to standard output rather than passed back from updateProps or storeToJar.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class RMUpdateLdapProperties
{
	private static final String Ccopyright = 
      "Licensed Materials - Property of IBM\n"
      + "IBM DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n"
      + "IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\n"
      + "(c ) Copyright IBM Corp. 1994, 2004.  All Rights Reserved.\n"
      + "US Government Users Restricted Rights -\n"
      + "Use, duplication or disclosure restricted by GSA ADP Schedule\n"
      + "Contract with IBM Corporation\n";
    
    private RMUpdateLdapProperties instance;
    
    /**
     * Variable - dbProps, for DB Properties
     */
    private Properties dbProps = null;

    FileOutputStream out = null;
	URL url=null;
	
    public RMUpdateLdapProperties()
    {
		dbProps = new Properties();
    }


    /**
     * Each argument is stored under a fixed key, unchanged apart from cmCommon. The result is
     * written to the entry WEB-INF/classes/com/ibm/mm/icmrm/cmbcmenv.properties of the resolved
     * archive.
     */
    public void updateProps(String warFile,String cmCommon, String ctxFactory, String serverType, String theUrl, String referral, String securityAuth, String securityPrincipal, String securityCred, String rootDn, String searchScope, String authAtrr, String securityProtocol, String port, String descAttr, String maxRecords, String timeout)
    {
        System.out.println("updateProps");
        
        String propFileName = "WEB-INF/classes/com/ibm/mm/icmrm/cmbcmenv.properties";
        String warName = "icmrm.war";
        
        warFile = warFile.replace('/', File.separatorChar); 
        // A path that ends in the war name, in any case, is used as it stands. Any other path is
        // taken as a directory and the war name is appended, with a separator added only when one
        // is missing. For example, /tmp/rm becomes /tmp/rm/icmrm.war, and so does /tmp/rm/.
        if (warFile.toLowerCase().endsWith(warName)) {
            warFile.substring(0, warFile.toLowerCase().indexOf(warName));
        }
        else {
            if (warFile.charAt(warFile.length()-1)==File.separatorChar) {
                warFile += warName;
            }
            else {
                warFile += File.separatorChar + warName;
            }
        }
        
        // Only "Y", in either case, is turned into "enabled"; every other value, such as
        // "disabled", is stored unchanged.
        if (cmCommon.equalsIgnoreCase("Y")) {
        	cmCommon="enabled";
        }
        
           
        dbProps.setProperty("CMCOMMON_LDAP",cmCommon);
        dbProps.setProperty("LDAP_INITIAL_CONTEXT_FACTORY",ctxFactory);
        dbProps.setProperty("LDAP_SERVER_TYPE",serverType);
        dbProps.setProperty("LDAP_PROVIDER_URL",theUrl);
        dbProps.setProperty("LDAP_REFERRAL",referral);
        dbProps.setProperty("LDAP_SECURITY_AUTHENTICATION",securityAuth);
        dbProps.setProperty("LDAP_SECURITY_PRINCIPAL",securityPrincipal);
        dbProps.setProperty("LDAP_SECURITY_CREDENTIALS",securityCred);
        dbProps.setProperty("LDAP_ROOT_DN",rootDn);
        dbProps.setProperty("LDAP_SEARCH_SCOPE",searchScope);
        dbProps.setProperty("LDAP_AUTHENTICATION_ATTRIBUTE",authAtrr);
        dbProps.setProperty("LDAP_SECURITY_PROTOCOL",securityProtocol);
        dbProps.setProperty("LDAP_PORT",port);
        dbProps.setProperty("LDAP_DESC_ATTR",descAttr);
        dbProps.setProperty("LDAP_MAX_RECORDS",maxRecords);
        dbProps.setProperty("LDAP_SERVER_TIMEOUT",timeout);
        // The SSL password and keyring keys are always written, always with empty values.
        dbProps.setProperty("LDAP_IBM_SSL_PASSWORD","");
        dbProps.setProperty("LDAP_IBM_SSL_KEYRING","");
        
        Vector n = new Vector();
        Vector b = new Vector();
        n.add(propFileName);

        // The properties are serialized in memory so they can be handed to updateJar as the one
        // replacement buffer paired with propFileName.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        storeToJar(bout);
        b.add(bout.toByteArray());
        
        try {
            // An IOException from the rewrite is printed and not rethrown, so updateProps returns
            // normally even when the archive was not replaced.
            updateJar(warFile,n,b);
    	}
    	catch( IOException e ) {
    		e.printStackTrace();
    		System.out.println("Error writing warfile "+ e );
    	}
    }
    
    public void storeToJar(OutputStream out )
    {
        System.out.println("storeToFile");
    
        // Each store stamps the current time into the header's change-date line.
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        StringBuffer header = new StringBuffer("");
    
        header.append("###############################################################################\r\n");
        header.append("# @copyright(disclaimer)\r\n");
        header.append("# Licensed Materials - Property of IBM\r\n");
        header.append("# IBM DB2 Content Manager Enterprise Edition V8  (program number 5724-B19)\r\n");
        header.append("# IBM DB2 Content Manager Express Edition V8 (program number 5724-F73)\r\n");
        header.append("# (c ) Copyright IBM Corp. 1994,  2004. All Rights Reserved.\r\n");
        header.append("# \r\n");
        header.append("# US Government Users Restricted Rights\r\n");    
        header.append("# Use, duplication or disclosure restricted by GSA ADP Schedule\r\n");    		
        header.append("# Contract with IBM Corp.\r\n");
        header.append("# \r\n");
        header.append("# DISCLAIMER OF WARRANTIES :\r\n");
        header.append("# \r\n");
        header.append("# Permission is granted to copy and modify this  Sample code, and to\r\n");
        header.append("# distribute modified versions provided that both the copyright notice, \r\n");
        header.append("# and this permission notice and warranty disclaimer appear in all copies\r\n");
        header.append("# and modified versions.\r\n");
        header.append("# \r\n");
        header.append("# This software is provided \"AS IS.\"  IBM and its Suppliers and Licensors\r\n");
        header.append("# expressly disclaim all warranties, whether  EXPRESS OR IMPLIED,INCLUDING\r\n");
        header.append("# ANY IMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE\r\n");
        header.append("# OR WARRANTY OF  NON-INFRINGEMENT.  IBM AND ITS SUPPLIERS AND  LICENSORS\r\n"); 
        header.append("# SHALL NOT BE LIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE THAT RESULT FROM\r\n");         
        header.append("# USE OR DISTRIBUTION OF THE SOFTWARE OR THE COMBINATION OF THE SOFTWARE WITH\r\n");         
        header.append("# ANY OTHER CODE. IN NO EVENT WILL IBM OR ITS SUPPLIERS  AND LICENSORS BE LIABLE\r\n");           
        header.append("# FOR ANY LOST REVENUE, PROFIT OR DATA, OR FOR DIRECT, INDIRECT, SPECIAL, \r\n");           
        header.append("# CONSEQUENTIAL, INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER CAUSED AND REGARDLESS \r\n");
        header.append("# OF THE THEORY OF LIABILITY, ARISING OUT OF THE USE OF OR INABILITY TO USE \r\n");
        header.append("# SOFTWARE, EVEN IF IBM HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES.\r\n");
        header.append("# \r\n");
        header.append("# @endCopyright   \r\n");
        header.append("###############################################################################\r\n");
        header.append("# File Name   = cmbcmenv.properties\r\n");
        header.append("# Description = Bootstrap information for the Ldap server\r\n");
        header.append("# Author      = Alex Sample\r\n");
        header.append("# Create Date = 08/16/2001\r\n");
        header.append("#\r\n");
        header.append("#\r\n");
        header.append("# Format of this property file:\r\n");
        header.append("#   left hand side  - key   (do not translate)\r\n");
        header.append("#   right hand side - value (do no  translate)\r\n");
        header.append("#\r\n");
        header.append("#\r\n");
        header.append("# Change History\r\n");
        header.append("# Change Date = "+ts.toString()+"\r\n");
        header.append("#\r\n");
        header.append("###############################################################################\r\n");

        try {
            // Properties.store writes the header as comment lines, then a date comment, then each
            // key=value pair in ISO 8859-1 with special characters escaped. Header lines that
            // already begin with # are kept as they are.
            dbProps.store(out, header.toString());
            out.flush();
            // Closing a ByteArrayOutputStream has no effect, so updateProps can still read the
            // bytes with toByteArray afterwards.
            out.close();
        }
        catch( IOException ioe ) {
            // On failure the caller receives whatever bytes were written before the error.
            System.out.println("Error storing data "+ ioe );
        }
    } // end of storeToJar();

    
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
        // The new archive is built beside the old one, under the old absolute path with .tmp
        // added. The old file is only touched once the new one is complete.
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
                // This is a linear search of the pending names. k ends equal to the size when no
                // name matches the current entry.
                for (k=0;k<entryNames.size();k++) {
                    if (((String)entryNames.elementAt(k)).equals(entry.getName())) 
                        break;
                }
                // When a matching name is found, a fresh entry carrying only that name is written.
                // Its size, time and method are then set by the output stream rather than copied
                // from the old entry.
                if (k < entryNames.size()) {
                    // put in the entries with the new bytes.
                    ZipEntry tempEntry = new ZipEntry(entry.getName());
                    jos.putNextEntry(tempEntry);
                    jos.write((byte[])buffers.elementAt(k));
                    jos.flush();
                    // The name and its buffer are removed at the same index, which keeps the two
                    // vectors aligned. Each replaced name therefore drops out of the append loop
                    // below. This changes the caller's vectors.
                    entryNames.remove(k);
                    buffers.remove(k);
                } else {
                    // not in the update list put in the old bytes
                    DataInputStream is = new DataInputStream(aJarFile.getInputStream(entry));
                    // For an unmatched entry, the whole uncompressed entry is read into one array
                    // of its recorded size.
                    int length = (int)entry.getSize();
                    byte[] b = new byte[length];
                    // Deflating again may give another compressed size than the archive's own.
                    entry.setCompressedSize(-1);
					// The old entry object is reused, so its name, time and method carry over to
					// the copied bytes.
					jos.putNextEntry(entry);
                    if (length > 0) {
                        is.readFully(b);
                        jos.write(b);
                        jos.flush();
                    }
                    is.close();		
                }
                // The entry is closed on both branches, so each entry written ends before the next
                // putNextEntry.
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
        // The old archive is deleted before the rename, because File.renameTo may fail on some
        // platforms when the target exists.
        jarFile.delete();  // delete the old jar file.
        if (!tempFile.renameTo(jarFile)) {
            throw new IOException("could not rename tmp jarfile");
        }
    }

	public static void main(String[] args)
    {
		System.out.println("is "+args.length );
		// With no arguments, main prints an example command line and stops.
		if (args.length==0) {		
			System.out.println("java RMUpdateLdapProperties  \"/tmp/icmrm.war\" \"cmbcmenv.properties\"  \"disabled\"  \"com.sun.jndi.ldap.LdapCtxFactory\" \"STANDARD_LDAP\"  \"ldap://ldaphost.example\"  \"ignore\" \"none\"  \"cn=root\"  \"password\"  \"o=IBM c=US\"  \"SUBTREE_SCOPE\" \"cn\"  \"\" \"389\"  \"DN\"  \"5000\"  \"15\"");
			return;
		}

        try {
            RMUpdateLdapProperties rulp = new RMUpdateLdapProperties();
            // args[1] (the properties file name) is not used
            rulp.updateProps(args[0],args[2],args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11], args[12], args[13], args[14], args[15], args[16], args[17]);
        }
        catch(Exception ioe) {
            System.out.println("Exception encountered in main" + ioe);
        }
    }
}
