/*
 * Checks the embedded setup, either through the wrapper or by starting ConfigEmbeddedRM directly
 * in its JCRPACKAGE and WSADENV modes, against a product tree copied into a temporary root. params
 * builds the shared parameter set and write stores it as a parameter file. entry and load read
 * properties back from a jar entry or a file, so each test checks what a run wrote into the rm
 * folder, the war and the container jar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarFile;

import org.junit.Test;

/** The embedded RM: install through the wrapper, uninstall, and the WSADENV source mode. */
public class ConfigEmbeddedRMTest
{
    /**
     * Relative to the test working directory, while BIN points one level up.
     */
    private static final File PRODUCT = new File("stubs/product");

    private static final File BIN = new File("../bin");

    /**
     * The set has no PRODUCT_ID or STATUS_LOG; only the action and the root change between tests.
     */
    private static Properties params(File root, String action) throws Exception
    {
        Properties p = new Properties();
        p.setProperty("PRODUCT", "CMJ");
        p.setProperty("ICM_RM_APP_TYPE", "EMBEDDED");
        p.setProperty("ACTION", action);
        p.setProperty("IBMCMROOT", root.getPath());
        p.setProperty("ICM_RM_WAS_CONTEXTROOT_01", "/icmrm");
        p.setProperty("ICM_RM_DBNAME_01", "TESTRMDB");
        p.setProperty("ICM_RM_ADMINID_01", "testadmin");
        p.setProperty("ICM_RM_PASSWD_01", "testpw");
        p.setProperty("PASSWD_TYPE", "0");
        p.setProperty("ICM_RM_RDBMS_TYPE", "DB2");
        p.setProperty("ICM_RM_DBSVRHOST_01", "localhost");
        p.setProperty("ICM_LS_DBNAME_01", "TESTLSDB");
        p.setProperty("ICM_LS_RDBMS_TYPE", "DB2");
        return p;
    }

    private static File write(Properties p, File f) throws Exception
    {
        FileWriter w = new FileWriter(f);
        p.store(w, null);
        w.close();
        return f;
    }

    private static Properties load(InputStream in) throws Exception
    {
        Properties p = new Properties();
        p.load(in);
        // load closes the stream it was given, so callers can pass a new FileInputStream inline.
        in.close();
        return p;
    }

    private static Properties entry(File jar, String name) throws Exception
    {
        JarFile j = new JarFile(jar);
        try {
            // load reads the entry fully before finally closes the jar, which also ends the
            // entry's stream.
            return load(j.getInputStream(j.getEntry(name)));
        } finally {
            j.close();
        }
    }

    private static File product() throws Exception
    {
        // Every test works on a fresh copy, so installs and uninstalls never change the shared
        // product folder.
        File root = TestSupport.tempDir("TESTroot");
        TestSupport.copyDir(PRODUCT.toPath(), root.toPath());
        return root;
    }

    @Test
    public void installThroughWrapper() throws Exception
    {
        File root = product();
        File param = write(params(root, "INSTALL"), new File(root, "embedded.ini"));
        StringBuilder out = new StringBuilder();
        // The wrapper runs from bin with the copied root as its -e folder. Its printed output
        // becomes the message if the exit code is not 0.
        int rc = TestSupport.runJava(BIN, null, out, "CmcfgrmasWrapper", "-e", root.getPath(),
                                     "-c", param.getPath(), "-l", new File(root, "cfg.log").getPath());
        assertEquals(out.toString(), 0, rc);
        File rm = new File(root, "rm");
        // The properties are read from the icmrm.war archive in the rm folder, while the asserts
        // below check loose files in that same folder.
        Properties icmrm = entry(new File(rm, "icmrm.war"), "ICMRM.properties");
        assertEquals("JDBC:DB2:TESTRMDB", icmrm.getProperty("DBUrl"));
        assertEquals("testadmin", icmrm.getProperty("DBUserid"));
        assertEquals("JDBC:DB2:TESTLSDB", icmrm.getProperty("LSUrl"));
        Properties ctx = entry(new File(root, "lib/embeddedContainer.jar"),
                               "com/ibm/mm/icmrm/embedded/contextRoot.properties");
        // The context root /icmrm is mapped to the path of the rm folder under the copied root.
        assertEquals(rm.getPath(), ctx.getProperty("/icmrm"));
        assertTrue(new File(rm, "WEB-INF/web.xml").isFile());
        assertTrue(new File(rm, "ICMRM.properties").isFile());

        // a parameter file without the RM database is refused before anything is written
        Properties noDb = params(root, "INSTALL");
        noDb.remove("ICM_RM_DBNAME_01");
        // This run happens in the test's own JVM. noDb is a separate copy of the parameters, so
        // the file written for the wrapper run is not changed.
        assertEquals(1, new ConfigEmbeddedRM(noDb, null).handleEmbedded());
    }

    @Test
    public void uninstallRemovesRmFolder() throws Exception
    {
        File root = product();
        File param = write(params(root, "UNINSTALL"), new File(root, "embedded.ini"));
        StringBuilder out = new StringBuilder();
        // Started from the root folder. The exit code is ignored, and success is seen only through
        // the "rc= " text printed by the program.
        TestSupport.runJava(root, null, out, "ConfigEmbeddedRM", "-c", param.getPath(),
                            "-bootjcr2", "JCRPACKAGE", "-d", "0", "-l", new File(root, "cfg.log").getPath());
        assertTrue(out.toString(), out.toString().contains("rc= 0"));
        assertFalse(new File(root, "rm").exists());
        // The uninstall removes rm but keeps the container jar.
        assertTrue(new File(root, "lib/embeddedContainer.jar").isFile());
    }

    /** Runs the WSADENV mode in dir, which it creates, with an install parameter file in ws. */
    private static String wsadenv(File ws, File dir) throws Exception
    {
        // dir becomes the working directory of the run. As the two failure cases show, that
        // directory decides whether the icmrm folder is found.
        dir.mkdirs();
        File param = write(params(ws, "INSTALL"), new File(ws, "embedded.ini"));
        StringBuilder out = new StringBuilder();
        TestSupport.runJava(dir, null, out, "ConfigEmbeddedRM", "-c", param.getPath(),
                            "-bootjcr2", "WSADENV", "-d", "0", "-l", new File(ws, "cfg.log").getPath());
        return out.toString();
    }

    @Test
    public void wsadenvWritesSourceFolder() throws Exception
    {
        // The canonical path resolves any links in the temporary path, so the string that the run
        // writes into contextRoot.properties can be compared exactly.
        File ws = TestSupport.tempDir("TESTws").getCanonicalFile();
        File icmrm = new File(ws, "icmrm/bin/com/ibm/mm/icmrm");
        // Creating the embedded folder also creates icmrm, so both properties files have a folder
        // to go into.
        new File(icmrm, "embedded").mkdirs();
        String out = wsadenv(ws, new File(ws, "dbutil"));
        assertTrue(out, out.contains("rc= 0"));
        Properties props = load(new FileInputStream(new File(icmrm, "ICMRM.properties")));
        assertEquals("JDBC:DB2:TESTRMDB", props.getProperty("DBUrl"));
        assertEquals("testpw", props.getProperty("DBPassword"));
        Properties ctx = load(new FileInputStream(new File(icmrm, "embedded/contextRoot.properties")));
        // The context root maps to the icmrm folder in the workspace, not to a folder under bin.
        assertEquals(new File(ws, "icmrm").getPath(), ctx.getProperty("/icmrm"));
    }

    @Test
    public void wsadenvFailureGivesRc1() throws Exception
    {
        File ws = TestSupport.tempDir("TESTws").getCanonicalFile();
        // the icmrm folders are missing, so ICMRM.properties cannot be written
        String out = wsadenv(ws, new File(ws, "dbutil"));
        assertTrue(out, out.contains("rc= 1"));
        // started outside a dbutil folder (none on the class path), the icmrm folder is not found
        new File(ws, "icmrm/bin/com/ibm/mm/icmrm/embedded").mkdirs();
        out = wsadenv(ws, new File(ws, "other"));
        assertTrue(out, out.contains("rc= 1"));
    }
}
