/*
 * Drives the interactive ConfigureRM in a child JVM by feeding its prompts, one answer per line,
 * on standard input. It then checks the printed text, the application deployed into the copied
 * server, the product config and the system services and inittab files. configure is the only way
 * a test starts the program. install fixes the order of answers for an install with a new server,
 * and a test that gives fewer answers depends on the program stopping when input ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The interactive program ConfigureRM, driven through its console as a user answers it, against a
 * copy of the application server stand-in (stubs/was) and of the product root the build makes.
 */
public class ConfigureRMTest
{
    @Rule
    public TestSupport.SystemFiles systemFiles = new TestSupport.SystemFiles();

    private File tmp;
    private File was;
    private File root;
    private File work;

    @Before
    public void setUp() throws Exception
    {
        tmp = TestSupport.tempDir("testrm");
        was = new File(tmp, "was");
        root = new File(tmp, "root");
        work = new File(tmp, "work");
        TestSupport.standIns(tmp, work);
    }

    /** Runs ConfigureRM with the answers, one a line; returns what it printed. */
    private String configure(String... answers) throws Exception
    {
        StringBuilder out = new StringBuilder();
        // The trailing line end makes the last answer a complete line; answers that are empty
        // strings send a bare line end.
        TestSupport.runJava(tmp, String.join("\n", answers) + "\n", out,
                            "ConfigureRM", "-IBMCMROOT", root.getPath());
        return out.toString();
    }

    /**
     * Installs the application with a new server of node01 and DB2 database db; washome and server
     * are the answers (lines) to their prompts.
     */
    private String install(String washome, String server, String app, String db, String port)
        throws Exception
    {
        String config = root + "/config";
        // The answers follow the order of the program's prompts, so adding or moving a prompt
        // means changing this list.
        return configure("1", washome, "node01", "", "", server, app, "", config, tmp + "/out",
                         config + "/icmrm.jacl", "1", db, "", "secret", config + "/icmrm.jacl",
                         "localhost", port, "1");
    }

    private String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void installDeploysAndConfiguresTheApplication() throws Exception
    {
        // Both the server home and the server name are given two lines. The first line of each is
        // refused and the second is used, which is what the two asserts below check.
        String out = install(tmp + "/nowas\n" + was, "server1\ntestsrv", "testapp", "TESTINST", "27500");
        assertTrue(out, out.contains("The directory " + tmp + "/nowas does not exist."));
        assertTrue(out, out.contains("Invalid input: server1"));

        File app = new File(was, "installedApps/node01/testapp.ear");
        assertTrue(out, read(new File(app, "META-INF/application.xml"))
                   .contains("<context-root>/testapp</context-root>"));
        Properties icmrm = new Properties();
        icmrm.load(new FileInputStream(
            new File(app, "icmrm.war/WEB-INF/classes/com/ibm/mm/icmrm/ICMRM.properties")));
        assertEquals("JDBC:DB2:TESTINST", icmrm.getProperty("DBUrl"));
        assertEquals("testapp", icmrm.getProperty("servletAppName"));
        String logging = read(new File(app, "icmrm.war/icmrm_logging.xml"));
        // The log path in the logging file points under the work folder, not under the installed
        // application.
        assertTrue(logging, logging.contains(work + "/log/rm/node01/testapp/icmrm.logfile"));
        assertTrue(read(new File(was, "state/servers")).contains("testsrv"));

        String procenv = read(new File(root, "config/setprocenv.sh"));
        assertTrue(procenv, procenv.contains("TESTINST_rmappname=testapp"));
        assertTrue(procenv, procenv.contains("TESTINST_rmappdir=" + app));
        String services = read(new File("/etc/services"));
        String[] names = {"RMMigrator", "RMPurger", "RMReplicator", "RMStager", "RMAR"};
        for (int i = 0; i < names.length; i++) {
            // The five services take consecutive ports from 27500 through 27504.
            assertTrue(services, services.contains(names[i] + "_TESTINST\t\t" + (27500 + i) + "/tcp"));
        }
        assertTrue(read(new File("/etc/inittab")).contains("cmrm:"));
        assertTrue(new File("/etc/rc.cmrmproc").isFile());
        assertTrue(new File(work, "log/rm/node01/testapp").isDirectory());
        assertEquals(7, new File(work, "cmgmt/rm/node01/testapp").list().length);
    }

    @Test
    public void uninstallStopsTheServerAndRemovesTheApplication() throws Exception
    {
        install(was.getPath(), "testsrv2", "testun", "TESTUNIN", "27510");
        StringBuilder started = new StringBuilder();
        // The server is started first, so the uninstall has a running server to stop.
        assertEquals(0, TestSupport.runCmd(tmp, null, started, was + "/bin/startServer.sh", "testsrv2"));

        // The uninstall answers come in a different order from the install ones: the application
        // name comes before the server name.
        String out = configure("2", was.getPath(), "node01", "", "", "testun", "testsrv2",
                               root + "/config/icmrm.jacl", "1", "TESTUNIN", tmp + "/out", "1");
        assertTrue(out, out.contains("Undeploy RM SUCCESS"));
        assertFalse(new File(was, "installedApps/node01/testun.ear").exists());
        assertFalse(read(new File(was, "state/servers")).contains("testsrv2"));
        assertFalse(read(new File(was, "state/running")).contains("testsrv2"));
        assertFalse(read(new File(root, "config/setprocenv.sh")).contains("TESTUNIN_"));
        assertFalse(read(new File("/etc/services")).contains("_TESTUNIN"));
    }

    @Test
    public void portBlockNextToARefusedOneIsAccepted() throws Exception
    {
        String config = root + "/config";
        String out;
        // Port 27554 is held, so the block 27550 to 27554 (the port and the four after it) is
        // refused. 27546 + 4 = 27550 stays below the held port, so that block is accepted.
        ServerSocket held = new ServerSocket(27554);
        try {
            // 27550-27554 is refused; 27546-27550 overlaps it but is free (the input then ends)
            out = configure("1", was.getPath(), "node01", "", "", "testsrv3", "testport", "", config,
                            tmp + "/out", config + "/icmrm.jacl", "1", "TESTPORT", "", "secret",
                            config + "/icmrm.jacl", "localhost", "27550", "27546");
        } finally {
            // Closing in finally frees the port even if configure throws.
            held.close();
        }
        assertTrue(out, out.contains("Port 27550 or one of the four after it is in use."));
        // The check must not appear for the second port at all, not only pass after it.
        assertFalse(out, out.contains("Port 27546 or"));
        assertTrue(out, out.contains("services port: 27546"));
    }
}
