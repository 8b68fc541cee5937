/*
 * Runs the silent configuration end to end, in processes started from the bin folder. Each test
 * first writes a parameter file with params. It then starts either the wrapper class or Cmcfgrmas
 * directly, and checks the files the run left behind: in the temporary application server, HTTP
 * server and product root, in the system services and inittab files, and the keys in the status
 * log. setUp builds a fresh temporary tree before every test. Most assertions pass the run log as
 * their message, so a wrong exit code shows what the run wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The silent path: CmcfgrmasWrapper started from bin/ with a parameter file, which runs
 * ./cmcfgrmasWrapper.sh, which runs Cmcfgrmas; against copies of the application server, HTTP
 * server and product root stand-ins.
 */
public class CmcfgrmasTest
{
    @Rule
    public TestSupport.SystemFiles systemFiles = new TestSupport.SystemFiles();

    /**
     * Resolved against the working directory of the test run. The child runs therefore use a
     * different base than paths such as stubs/db2 below.
     */
    private static final File BIN = new File("../bin");

    private File tmp;
    private File was;
    private File ihs;
    private File root;
    private File work;
    /**
     * These are only path names at this point; the runs create the files. read returns empty text
     * while a file is still missing.
     */
    private File status;
    private File log;

    @Before
    public void setUp() throws Exception
    {
        tmp = TestSupport.tempDir("TESTrm");
        was = new File(tmp, "was");
        ihs = new File(tmp, "ihs");
        root = new File(tmp, "root");
        work = new File(tmp, "work");
        status = new File(tmp, "status.log");
        log = new File(tmp, "cmcfgrmas.log");
        TestSupport.standIns(tmp, work);
        // The runs change httpd.conf and httpd.state, so they get a copy for each test rather than
        // the shared tree.
        TestSupport.copyDir(Paths.get("../stubs/ihs"), ihs.toPath());
    }

    /**
     * Writes the parameter file of a BASE install of the CM RM application testapp on server testsrv,
     * database db, services from port, both SSL flags N, no library server; then the changes
     * (key=value) over it.
     */
    private File params(String db, int port, String... changes) throws Exception
    {
        // The jar paths are made absolute here because the child runs start in bin, where a
        // relative path would resolve to another folder.
        List<String> lines = new ArrayList<String>(Arrays.asList(
            "PRODUCT=CM", "PRODUCT_ID=1", "STATUS_LOG=" + status, "ACTION=INSTALL", "UPDATETYPE=BASE",
            "IBMCMROOT=" + root, "ICM_RM_AS_HOME=" + was, "ICM_RM_AS_EDITION=BASE", "CMADMUSER=root",
            "CMADMGRP=root", "PASSWD_TYPE=0", "RMDB_ENABLED=Y", "ICM_RM_RDBMS_TYPE=DB2",
            "ICM_LS_RDBMS_TYPE=DB2", "ICM_RM_LDAP_ENABLED=N",
            "ICM_RM_JDBC_PATH=" + new File("stubs/db2/db2java.zip").getAbsolutePath(),
            "ICM_RM_WAS_ACTION_01=install", "ICM_RM_WAS_NODENAME_01=node01",
            "ICM_RM_WAS_SERVERNAME_01=testsrv", "ICM_RM_WEBAPPNAME_01=testapp",
            "ICM_RM_WAS_CONTEXTROOT_01=/testapp", "ICM_RM_DBNAME_01=" + db, "ICM_RM_ADMINID_01=rmadmin",
            "ICM_RM_PASSWD_01=secret", "ICM_RM_DBSVRHOST_01=localhost", "ICM_RM_SERVICEPORT_01=" + port,
            "ICM_RM_INPUT_PATH_01=" + root + "/config", "ICM_RM_OUTPUT_PATH_01=" + tmp + "/out",
            "ICM_RM_JACL_PATH_01=" + root + "/config/icmrm.jacl",
            "ICM_RM_SSL_IHS_ENABLED=N", "ICM_RM_SSL_IHS_CONFIG=N",
            "ICM_RM_SSL_GSK_PATH=" + new File("stubs/gsk7").getAbsolutePath(),
            "ICM_RM_SSL_HTTPDCONF=" + ihs + "/conf", "ICM_RM_SSL_COMMON_NAME=localhost",
            "ICM_RM_SSL_ORG=Example", "ICM_RM_SSL_ORG_UNIT=RM", "ICM_RM_SSL_LOCALITY=Town",
            "ICM_RM_SSL_STATE=ST", "ICM_RM_SSL_COUNTRY=US", "LSDB_ENABLED=N"));
        // The changes come after the defaults, so in the loop below a change replaces the default
        // value of the same key.
        lines.addAll(Arrays.asList(changes));
        Properties p = new Properties();
        for (String line : lines) {
            // Each line is split at its first '=' only, so a value may itself contain '='.
            // IBMCMROOT= gives an empty value. A line with no '=' at all makes substring throw,
            // because indexOf returns -1.
            p.setProperty(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
        // Every call creates a new file name in tmp, so two parameter files in one test do not
        // overwrite each other.
        File f = File.createTempFile("param", ".ini", tmp);
        FileWriter w = new FileWriter(f);
        p.store(w, null);
        w.close();
        return f;
    }

    /** java CmcfgrmasWrapper -d 0 -e <tmp> -c <param> -l <log> [more], from bin/. */
    private int wrapper(File param, String... more) throws Exception
    {
        List<String> args = new ArrayList<String>(Arrays.asList(
            "CmcfgrmasWrapper", "-d", "0", "-e", tmp.getPath(), "-c", param.getPath(), "-l", log.getPath()));
        args.addAll(Arrays.asList(more));
        StringBuilder out = new StringBuilder();
        // The collected output is not returned; tests look at the run log and the exit code
        // instead.
        return TestSupport.runJava(BIN, null, out, args.toArray(new String[0]));
    }

    /**
     * java Cmcfgrmas 0 <tmp> <param> <log> InstallAndConfig, as cmcfgrmasWrapper.sh starts it;
     * started through the command words before (env, timeout) when given.
     */
    private int cmcfgrmas(File param, String... before) throws Exception
    {
        // Putting the given words first runs the program through them, for example as env
        // PATH=/usr/bin:/bin java ... or as timeout 120 java ....
        List<String> cmd = new ArrayList<String>(Arrays.asList(before));
        // Uses the same JVM that runs the tests, found through java.home.
        cmd.addAll(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                 "-cp", TestSupport.CP, "Cmcfgrmas", "0", tmp.getPath(), param.getPath(),
                                 log.getPath(), "InstallAndConfig"));
        return TestSupport.runCmd(BIN, null, new StringBuilder(), cmd.toArray(new String[0]));
    }

    private String read(File f) throws Exception
    {
        // Returns empty text for a missing file, so contains checks and assertion messages still
        // work before a run has created it.
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /** The keys of the status log lines, in order. */
    private String statusKeys() throws Exception
    {
        // A line such as "... [1] CFG_RM_APP_START: text" is replaced by its key. The multiline
        // pattern matches lazily up to the first "] " that is followed by a word and a colon. trim
        // and the second replace then turn the line ends between keys into single spaces, giving
        // for example "CFG_RM_APP_START CFG_RM_APP_DEPLOY CFG_RM_APP_END".
        return read(status).replaceAll("(?m)^.*?\\] (\\w+):.*$", "$1").trim().replaceAll("\\s+", " ");
    }

    private File app()
    {
        return new File(was, "installedApps/node01/testapp.ear");
    }

    @Test
    public void installTaskDeploysThenConfigTaskConfiguresTheRest() throws Exception
    {
        // Both SSL flags are set to Y so that the later config run has SSL work to do.
        File param = params("TESTINST", 37500, "ICM_RM_SSL_IHS_ENABLED=Y", "ICM_RM_SSL_IHS_CONFIG=Y");
        // The install task alone must deploy and start the HTTP server. The checks that follow
        // show that it adds no key database, no services entries and no work folder.
        assertEquals(read(log), 0, wrapper(param, "-t", "install"));
        assertTrue(new File(app(), "icmrm.war/WEB-INF").isDirectory());
        assertEquals("running", read(new File(ihs, "httpd.state")).trim());
        assertTrue(read(new File(root, "config/setprocenv.sh")).contains("TESTINST_rmappdir=" + app()));
        assertFalse(new File(ihs, "conf/key.kdb").exists());
        assertFalse(read(new File("/etc/services")).contains("_TESTINST"));
        assertFalse(work.exists());
        assertEquals("CFG_RM_APP_START CFG_RM_APP_DEPLOY CFG_RM_APP_END", statusKeys());

        // The status log is appended to across runs, so it is deleted here so that only the config
        // run's keys are compared.
        Files.delete(status.toPath());
        assertEquals(read(log), 0, wrapper(param, "-t", "config"));
        assertEquals("CFG_RM_APP_START CFG_RM_SSL CFG_RM_APP_END", statusKeys());
        assertTrue(new File(ihs, "conf/key.kdb").isFile());
        assertTrue(read(new File(ihs, "conf/httpd.conf")).contains("Listen 443"));
        String services = read(new File("/etc/services"));
        String[] names = {"RMMigrator", "RMPurger", "RMReplicator", "RMStager", "RMAR"};
        for (int i = 0; i < names.length; i++) {
            // The ports are consecutive from the given base: RMMigrator gets 37500, RMPurger
            // 37501, and so on up to RMAR at 37504. Each entry is written as the name, two tabs,
            // then port/tcp.
            assertTrue(services, services.contains(names[i] + "_TESTINST\t\t" + (37500 + i) + "/tcp"));
        }
        assertTrue(read(new File("/etc/inittab")).contains("cmrm:"));
        assertTrue(new File("/etc/rc.cmrmproc").isFile());
        assertEquals(7, new File(work, "cmgmt/rm/node01/testapp").list().length);
    }

    /** The DB2 driver stand-in on the Library Server database TESTLSDB in the folder db. */
    private Connection lsdb(File db) throws Exception
    {
        // The driver zip is given only to this class loader. The driver class is therefore loaded
        // by name through it and connected to directly, without going through DriverManager.
        URLClassLoader jdbc = new URLClassLoader(new URL[] {new File("stubs/db2/db2java.zip").toURI().toURL()});
        Driver driver = (Driver) Class.forName("COM.ibm.db2.jdbc.app.DB2Driver", true, jdbc).newInstance();
        Properties user = new Properties();
        user.setProperty("user", "lsadmin");
        user.setProperty("password", "lspw");
        // The folder is set only for the duration of connect and is cleared in finally, so the
        // property does not stay set for later tests in the same JVM.
        System.setProperty("db2.stub.dir", db.getPath());
        try {
            return driver.connect("JDBC:DB2:TESTLSDB", user);
        } finally {
            System.clearProperty("db2.stub.dir");
        }
    }

    @Test
    public void installSetsTheServerPortsInTheLibraryServer() throws Exception
    {
        File db = new File(tmp, "db");
        Connection con = lsdb(db);
        con.createStatement().execute(
            "CREATE TABLE ICMSTRMACCESSTYPES (RMACCESSTYPE INT, PORT INT, ACCESSDATA VARCHAR(254))");
        // Two rows belong to testapp (access types 1 and 6) and one to another application. This
        // lets the test show that only the testapp rows change.
        con.createStatement().execute("INSERT INTO ICMSTRMACCESSTYPES VALUES (1, 80, 'http://h/testapp/x'),"
                                      + " (6, 443, 'https://h/testapp/x'), (1, 81, 'http://h/other/x')");
        con.close();

        File param = params("TESTLS", 37510, "LSDB_ENABLED=Y", "ICM_LS_DBNAME_01=TESTLSDB",
                            "ICM_LS_ADMINID_01=lsadmin", "ICM_LS_PASSWD_01=lspw");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Every JVM started with JAVA_TOOL_OPTIONS in its environment picks up that option. The
        // wrapper and the processes it starts therefore see the same database folder as lsdb.
        int rc = TestSupport.runCmd(BIN, null, new StringBuilder(), "env", "JAVA_TOOL_OPTIONS=-Ddb2.stub.dir=" + db,
                                    java, "-cp", TestSupport.CP, "CmcfgrmasWrapper", "-d", "0", "-e", tmp.getPath(),
                                    "-c", param.getPath(), "-l", log.getPath());
        assertEquals(read(log), 0, rc);

        con = lsdb(db);
        ResultSet rows = con.createStatement().executeQuery(
            "SELECT ACCESSDATA, PORT FROM ICMSTRMACCESSTYPES ORDER BY ACCESSDATA");
        StringBuilder ports = new StringBuilder();
        while (rows.next()) {
            ports.append(rows.getString(1)).append('=').append(rows.getInt(2)).append(' ');
        }
        con.close();
        // Rows come back sorted by ACCESSDATA. The testapp rows now hold 9080 and 9443, while the
        // other application keeps 81. The trailing space comes from the append loop.
        assertEquals("http://h/other/x=81 http://h/testapp/x=9080 https://h/testapp/x=9443 ", ports.toString());
    }

    @Test
    public void expressInstallAddsTheMigratorAndStartsTheServer() throws Exception
    {
        // PRODUCT=CME changes which services are written.
        assertEquals(read(log), 0, wrapper(params("TESTCME", 37520, "PRODUCT=CME")));
        String services = read(new File("/etc/services"));
        assertTrue(services, services.contains("RMMigrator_TESTCME\t\t37520/tcp"));
        // RMAR keeps its offset of four from the base port (37520 + 4), even though the services
        // between them are not written.
        assertTrue(services, services.contains("RMAR_TESTCME\t\t37524/tcp"));
        assertFalse(services, services.contains("RMPurger_TESTCME"));
        assertTrue(read(new File(was, "state/running")).contains("testsrv"));
    }

    @Test
    public void uninstallRemovesTheApplicationAndItsEntries() throws Exception
    {
        // The first install calls Cmcfgrmas directly, without the wrapper, so that there is
        // something for the uninstall to remove.
        assertEquals(read(log), 0, cmcfgrmas(params("TESTUNIN", 37530)));
        assertTrue(app().isDirectory());
        Files.delete(status.toPath());

        assertEquals(read(log), 0, wrapper(params("TESTUNIN", 37530, "ACTION=UNINSTALL",
                                                  "ICM_RM_WAS_ACTION_01=uninstall")));
        // The uninstall writes its own start and end keys around the undeploy key.
        assertEquals("UNCFG_RM_APP_START CFG_RM_APP_UNDEPLOY UNCFG_RM_APP_END", statusKeys());
        assertFalse(app().exists());
        assertFalse(read(new File(root, "config/setprocenv.sh")).contains("TESTUNIN_"));
        assertFalse(read(new File("/etc/services")).contains("_TESTUNIN"));

        // Both runs after the uninstall use fresh parameter files but the same database name and
        // ports. The test expects 0 for REINSTALL and 145 for an UNINSTALL with UPGRADE.
        assertEquals(0, cmcfgrmas(params("TESTUNIN", 37530, "ACTION=REINSTALL")));
        assertEquals(145, cmcfgrmas(params("TESTUNIN", 37530, "ACTION=UNINSTALL", "UPDATETYPE=UPGRADE")));
    }

    @Test
    public void deployReadsAllItsOutputAndFailsOnAnyCode() throws Exception
    {
        File param = params("TESTOUT", 37550);
        // without bin/ on PATH the shell does not find the deploy script (code 127)
        assertEquals(read(log), 142, cmcfgrmas(param, "env", "PATH=/usr/bin:/bin"));
        assertTrue(read(log), read(log).contains("Deploy RM FAIL - rc=127"));

        // wsadmin writes much to its error stream; timeout ends a run that would hang
        File wsadmin = new File(was, "bin/wsadmin.sh");
        // The new line is put after the first line of the script, so a leading interpreter line
        // stays first. head -c 300000 limits the endless output of yes to 300000 bytes.
        Files.write(wsadmin.toPath(),
                    read(wsadmin).replaceFirst("\n", "\nyes warning | head -c 300000 >&2\n").getBytes());
        // timeout ends the run if it blocks, so a hang fails this assertion with a non-zero code
        // instead of stopping the build.
        assertEquals(read(log), 0, cmcfgrmas(param, "timeout", "120"));
        assertTrue(new File(app(), "icmrm.war/WEB-INF").isDirectory());
    }

    @Test
    public void wrapperChecksTheParametersFirst() throws Exception
    {
        // Each case changes one parameter from the working set and expects a different exit code:
        // 2 for a missing parameter file, 3 for an empty IBMCMROOT, 142 or 140 for a missing root
        // depending on ACTION, and 144 for a missing key tool folder when SSL is on.
        assertEquals(2, wrapper(new File(tmp, "none.ini")));
        assertEquals(3, wrapper(params("TESTCHK", 37540, "IBMCMROOT=")));
        assertEquals(142, wrapper(params("TESTCHK", 37540, "IBMCMROOT=" + tmp + "/none")));
        assertEquals(140, wrapper(params("TESTCHK", 37540, "IBMCMROOT=" + tmp + "/none", "ACTION=UNINSTALL")));
        assertEquals(144, wrapper(params("TESTCHK", 37540, "ICM_RM_SSL_IHS_ENABLED=Y", "ICM_RM_SSL_IHS_CONFIG=Y",
                                         "ICM_RM_SSL_GSK_PATH=" + tmp + "/none")));
        // None of the refused runs may have deployed the application.
        assertFalse(app().exists());
    }
}
