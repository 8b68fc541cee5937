/*
 * Builds small jar-format archives in a fresh temporary folder, runs each updater program on them
 * in a child JVM, and reads the entries back. Each test checks both the rewritten entry and that
 * the other entries are left unchanged. zip writes name and text pairs; entry and props read an
 * entry as UTF-8 text or as properties. run starts a program with the folder as its working
 * directory and returns what it printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;

/** The programs that rewrite entries of the RM archives (ear, war, jar), started as a user starts them. */
public class RMArchiveUpdatersTest
{
    private static final String PROPS = "WEB-INF/classes/com/ibm/mm/icmrm/ICMRM.properties";

    /**
     * The seven logging files that RMUpdateLogging rewrites. The partial case shows that a war
     * missing any of them is not changed.
     */
    private static final String[] LOGGING = {"icmrm_asyncr_logging.xml", "icmrm_logging.xml",
        "icmrm_migrator_logging.xml", "icmrm_purger_logging.xml", "icmrm_replicator_logging.xml",
        "icmrm_stager_logging.xml", "icmrm_validator_logging.xml"};

    /**
     * Holds a relative ../../ path and a CONSOLE reference, the two parts the logging update
     * rewrites.
     */
    private static final String LOG_XML = "<log4j:configuration>\n"
        + "<appender name=\"FILE\"><param name=\"File\" value=\"../../icmrm.log\"/></appender>\n"
        + "<appender name=\"ASYNC\" class=\"org.apache.log4j.AsyncAppender\"><appender-ref ref=\"CONSOLE\"/></appender>\n"
        + "</log4j:configuration>";

    private File dir;

    @Before
    public void setUp() throws Exception
    {
        dir = TestSupport.tempDir("testarch");
    }

    private static void zip(File file, String... nameThenText) throws Exception
    {
        file.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        // Arguments come as name and text pairs. An odd count makes the text lookup at i + 1 go
        // past the end of the array.
        for (int i = 0; i < nameThenText.length; i += 2) {
            out.putNextEntry(new JarEntry(nameThenText[i]));
            // Written as UTF-8 to match the decoding in entry.
            out.write(nameThenText[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    /** The text of the entry, or null when the archive does not hold it. */
    private static String entry(File file, String name) throws Exception
    {
        ZipFile zip = new ZipFile(file);
        try {
            ZipEntry e = zip.getEntry(name);
            if (e == null) {
                return null;
            }
            InputStream in = zip.getInputStream(e);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read returns -1. Closing the ZipFile in finally also closes this stream.
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            zip.close();
        }
    }

    private static Properties props(File file, String name) throws Exception
    {
        Properties p = new Properties();
        // entry gives null for a missing entry, which StringReader rejects, so use props only for
        // entries expected to be present.
        p.load(new StringReader(entry(file, name)));
        return p;
    }

    private String run(String... args) throws Exception
    {
        StringBuilder out = new StringBuilder();
        // The exit code is ignored; tests check the printed text and the archive entries.
        TestSupport.runJava(dir, null, out, args);
        return out.toString();
    }

    @Test
    public void contextRootOfTheEar() throws Exception
    {
        File ear = new File(dir, "icmrm.ear");
        zip(ear, "META-INF/application.xml",
            "<application><module><web><web-uri>icmrm.war</web-uri><context-root>/icmrm</context-root></web></module></application>",
            "icmrm.war", "war bytes");

        // The root is given without a slash, and the assert below shows the program writes
        // /testroot.
        run("RMUpdateContext", ear.getPath(), "testroot");

        assertEquals("<application><module><web><web-uri>icmrm.war</web-uri><context-root>/testroot</context-root></web></module></application>",
                     entry(ear, "META-INF/application.xml"));
        // The other entry keeps its bytes after the ear is rewritten.
        assertEquals("war bytes", entry(ear, "icmrm.war"));
    }

    @Test
    public void icmrmPropertiesOfTheWarInBothForms() throws Exception
    {
        File war = new File(dir, "icmrm.war");
        zip(war, PROPS, "DBTYPE=UNSET\n", "index.html", "rm");

        // With eight arguments the type db2 is written in upper case, DBUrl is built from the
        // database name, and LSDBTYPE becomes UNKNOWN.
        run("RMUpdateProperties", war.getPath(), "TESTRMDB", "testuser", "testpw", "db2", "rmhost", "test.example", "50000");

        Properties p = props(war, PROPS);
        assertEquals("DB2", p.getProperty("DBTYPE"));
        assertEquals("JDBC:DB2:TESTRMDB", p.getProperty("DBUrl"));
        assertEquals("testuser", p.getProperty("DBUserid"));
        assertEquals("testpw", p.getProperty("DBPassword"));
        assertEquals("UNKNOWN", p.getProperty("LSDBTYPE"));
        assertEquals("rm", entry(war, "index.html"));

        // with 12 arguments the LS type and the serviceability values are written too
        run("RMUpdateProperties", war.getPath(), "TESTRMDB", "testuser", "testpw", "db2", "rmhost", "test.example", "50000",
            "ORACLE", "/test/log.cfg", "testnode", "testapp");
        p = props(war, PROPS);
        assertEquals("ORACLE", p.getProperty("LSDBTYPE"));
        assertEquals("/test/log.cfg", p.getProperty("logConfigProperties"));
        assertEquals("testnode", p.getProperty("servletNodeName"));
        assertEquals("testapp", p.getProperty("servletAppName"));

        // the 13-argument form (embedded RM) writes ICMRM.properties at the root of the war in the folder given
        run("RMUpdateProperties", dir.getPath(), "TESTRMDB", "testuser", "testpw", "oracle", "rmhost", "test.example", "1521",
            "DB2", "/test/log.cfg", "testnode", "testapp", "yes");

        p = props(war, "ICMRM.properties");
        assertEquals("ORACLE", p.getProperty("DBTYPE"));
        // For this database type the URL joins host and domain with a dot, then adds the port and
        // the database name: rmhost, test.example, 1521 and TESTRMDB give the value shown.
        assertEquals("jdbc:oracle:thin:@rmhost.test.example:1521:TESTRMDB", p.getProperty("DBUrl"));
        assertEquals("DB2", p.getProperty("LSDBTYPE"));
        assertEquals("/test/log.cfg", p.getProperty("logConfigProperties"));
        assertEquals("testnode", p.getProperty("servletNodeName"));
        assertEquals("testapp", p.getProperty("servletAppName"));
        // The WEB-INF entry written by the earlier run is left as it was.
        assertEquals("JDBC:DB2:TESTRMDB", props(war, PROPS).getProperty("DBUrl"));
    }

    @Test
    public void ldapPropertiesOfTheWar() throws Exception
    {
        File war = new File(dir, "icmrm.war");
        zip(war, "index.html", "rm");

        // "y" turns the shared LDAP setting on. The root DN "o=TEST c=US" is passed as one
        // argument even though it contains a space.
        run("RMUpdateLdapProperties", war.getPath(), "cmbcmenv.properties", "y", "com.sun.jndi.ldap.LdapCtxFactory",
            "STANDARD_LDAP", "ldap://ldap.test.example", "ignore", "simple", "cn=root", "testcred", "o=TEST c=US",
            "SUBTREE_SCOPE", "cn", "", "389", "DN", "5000", "15");

        // The entry name comes from the second argument, placed under
        // WEB-INF/classes/com/ibm/mm/icmrm.
        Properties p = props(war, "WEB-INF/classes/com/ibm/mm/icmrm/cmbcmenv.properties");
        assertEquals("enabled", p.getProperty("CMCOMMON_LDAP"));
        assertEquals("ldap://ldap.test.example", p.getProperty("LDAP_PROVIDER_URL"));
        assertEquals("o=TEST c=US", p.getProperty("LDAP_ROOT_DN"));
        assertEquals("389", p.getProperty("LDAP_PORT"));
        assertEquals("15", p.getProperty("LDAP_SERVER_TIMEOUT"));
        assertEquals("rm", entry(war, "index.html"));
    }

    @Test
    public void loggingFilesOfTheWarPointAtTheLogFolder() throws Exception
    {
        File war = new File(dir, "icmrm.war");
        String[] entries = new String[LOGGING.length * 2];
        for (int i = 0; i < LOGGING.length; i++) {
            entries[2 * i] = LOGGING[i];
            entries[2 * i + 1] = LOG_XML;
        }
        zip(war, entries);

        run("RMUpdateLogging", war.getPath(), "/test/logs");

        // The relative path is replaced by the folder plus a slash, and CONSOLE becomes WRAP. For
        // example, value="../../icmrm.log" becomes value="/test/logs/icmrm.log".
        String expected = LOG_XML.replace("../../", "/test/logs/").replace("\"CONSOLE\"", "\"WRAP\"");
        for (int i = 0; i < LOGGING.length; i++) {
            assertEquals(LOGGING[i], expected, entry(war, LOGGING[i]));
        }

        // a second run finds no CONSOLE reference left and keeps the files as they are
        String again = run("RMUpdateLogging", war.getPath(), "/test/logs");
        assertFalse(again, again.contains("Exception"));
        assertEquals(expected, entry(war, "icmrm_logging.xml"));

        // a war without one of the seven files is left as it was
        File partial = new File(dir, "partial/icmrm.war");
        zip(partial, "icmrm_logging.xml", LOG_XML);
        // The folder holding the war is passed, not the war itself. The run must print the
        // exception text and leave the one entry as it was.
        String out = run("RMUpdateLogging", partial.getParent(), "/test/logs");
        assertTrue(out, out.contains("Exception encountered in main"));
        assertEquals(LOG_XML, entry(partial, "icmrm_logging.xml"));
    }

    @Test
    public void contextRootPropertiesOfTheEmbeddedContainerJar() throws Exception
    {
        File jar = new File(dir, "lib/embeddedContainer.jar");
        zip(jar, "container.properties", "kept=yes\n");

        run("RMUpdateJar", dir.getPath());

        // The jar is found under lib in the given folder. /rmContextRoot1 maps to that folder
        // joined with rm.
        assertEquals(dir.getPath() + File.separator + "rm",
                     props(jar, "contextRoot.properties").getProperty("/rmContextRoot1"));
        // The jar's existing entry is kept with its exact bytes.
        assertEquals("kept=yes\n", entry(jar, "container.properties"));
    }
}
