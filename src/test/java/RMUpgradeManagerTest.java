import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

/**
 * Fixpack and upgrade of a deployed RM application: Cmcfgrmas started as cmcfgrmasWrapper.sh starts
 * it, with UPDATETYPE FIXPACK or UPGRADE. The application testapp (database TESTDB, ports 47500-47504)
 * is deployed once by the interactive install into copies of the stand-ins; each test works on a
 * copy of that deployment.
 */
public class RMUpgradeManagerTest
{
    @ClassRule
    public static TestSupport.SystemFiles deployFiles = new TestSupport.SystemFiles();

    @Rule
    public TestSupport.SystemFiles systemFiles = new TestSupport.SystemFiles();

    private static final String LEVELS = new File("stubs/levels").getAbsolutePath();
    private static final String PKG = "WEB-INF/classes/com/ibm/mm/icmrm/";

    private static File deployed;
    private File tmp;
    private File war;

    @BeforeClass
    public static void deploy() throws Exception
    {
        deployed = TestSupport.tempDir("testdep");
        TestSupport.standIns(deployed, new File(deployed, "work"));
        String config = deployed + "/root/config";
        StringBuilder out = new StringBuilder();
        TestSupport.runJava(deployed, String.join("\n", "1", deployed + "/was", "node01", "", "", "testsrv",
                            "testapp", "", config, deployed + "/out", config + "/icmrm.jacl", "1", "TESTDB", "",
                            "secret", config + "/icmrm.jacl", "localhost", "47500", "1") + "\n",
                            out, "ConfigureRM", "-IBMCMROOT", deployed + "/root");
        assertTrue(out.toString(), new File(deployed, "was/installedApps/node01/testapp.ear").isDirectory());
    }

    @Before
    public void copyDeployment() throws Exception
    {
        tmp = TestSupport.tempDir("testrm");
        TestSupport.copyDir(deployed.toPath(), tmp.toPath());
        TestSupport.workingDirectory(new File(tmp, "root"), new File(tmp, "cmwork"));
        war = new File(tmp, "was/installedApps/node01/testapp.ear/icmrm.war");
    }

    /**
     * Writes the parameter file of the update of testapp from cur to next (each "<product>
     * VER.REL.CSD.FIX") and runs Cmcfgrmas on it; returns its exit code.
     */
    private int update(String action, String type, String cur, String next) throws Exception
    {
        String[] c = cur.split("[ .]");
        String[] n = next.split("[ .]");
        String params = "ACTION=" + action + "\nUPDATETYPE=" + type + "\nCURPRODUCT=" + c[0] + "\nCURVER=" + c[1]
            + "\nCURREL=" + c[2] + "\nCURCSD=" + c[3] + "\nCURFIX=" + c[4] + "\nPRODUCT=" + n[0] + "\nNEXTVER=" + n[1]
            + "\nNEXTREL=" + n[2] + "\nNEXTCSD=" + n[3] + "\nNEXTFIX=" + n[4] + "\nPRODUCT_ID=1\nSTATUS_LOG=" + tmp
            + "/status.log\nIBMCMROOT=" + tmp + "/root\nICM_RM_AS_HOME=" + tmp + "/was\nICM_RM_AS_EDITION=BASE"
            + "\nCMADMUSER=root\nCMADMGRP=root\nRMDB_ENABLED=Y\nICM_RM_RDBMS_TYPE=DB2\nICM_RM_APPCOUNT=1"
            + "\nICM_RM_WAS_NODENAME_01=node01\nICM_RM_WAS_SERVERNAME_01=testsrv\nICM_RM_WEBAPPNAME_01=testapp"
            + "\nICM_RM_WAS_ACTION_01=install\nICM_RM_DBNAME_01=TESTDB\nICM_RM_ADMINID_01=RMADMIN"
            + "\nICM_RM_PASSWD_01=secret\nPASSWD_TYPE=0\nICM_FP_BACKUPDIR=" + tmp + "/fp\n";
        File file = new File(tmp, "update.params");
        Files.write(file.toPath(), params.getBytes());
        return TestSupport.runJava(tmp, null, new StringBuilder(), "Cmcfgrmas", "1", tmp.getPath(), file.getPath(),
                                   tmp + "/cmcfgrmas.log", "install");
    }

    /** The ICMRM_VERSION of the deployed application. */
    private String level() throws Exception
    {
        return new GetRMClass(war + "/WEB-INF/classes", "com.ibm.mm.icmrm.ICMRMConstant", null)
            .getFieldValue("ICMRM_VERSION");
    }

    private Properties icmrm() throws Exception
    {
        Properties p = new Properties();
        p.load(new FileInputStream(new File(war, PKG + "ICMRM.properties")));
        return p;
    }

    private String read(String path) throws Exception
    {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    /** The newer package (8.3.0.100) as the product's icmrm.war, as a fixpack lays it down. */
    private void newerPackage() throws Exception
    {
        Files.copy(Paths.get(LEVELS, "8.3.0.100/icmrm.war"), Paths.get(tmp + "/root/config/icmrm.war"),
                   StandardCopyOption.REPLACE_EXISTING);
    }

    /** Makes the deployment look like an 8.2 one: the 8.2 package's level, settings and log4j.jar. */
    private void make82() throws Exception
    {
        Files.delete(new File(war, "WEB-INF/lib/log4j-1.2.8.jar").toPath());
        assertEquals(0, TestSupport.runCmd(war, null, null, "jar", "xf", LEVELS + "/8.2.0.000/icmrm.war",
                                           PKG + "ICMRMConstant.class", PKG + "ICMRM.properties",
                                           "WEB-INF/lib/log4j.jar"));
    }

    @Test
    public void fixpackLaysTheNewerPackageOnceAndRefusesALowerLevelOrServicePack() throws Exception
    {
        newerPackage();
        assertEquals(0, update("INSTALL", "FIXPACK", "CM 8.3.0.000", "CM 8.3.0.100"));
        File backup = new File(tmp, "fp/backup/testapp.jar");
        assertTrue(backup.isFile());
        assertEquals("8.3.0.100", level());
        assertEquals("JDBC:DB2:TESTDB", icmrm().getProperty("DBUrl"));

        assertTrue(backup.delete());
        assertEquals(0, update("INSTALL", "FIXPACK", "CM 8.3.0.000", "CM 8.3.0.100"));
        assertFalse(backup.exists());
        assertEquals(46, update("INSTALL", "FIXPACK", "CM 8.3.0.000", "CM 8.3.0.050"));
        // a fixpack of another service pack (CSD) is no fixpack of the deployed one
        assertEquals(46, update("INSTALL", "FIXPACK", "CM 8.3.0.100", "CM 8.3.1.100"));
    }

    @Test
    public void fixpackRollbackRestoresAFailedInstallAndRefusesAnotherServicePack() throws Exception
    {
        // the unpack of the newer package fails at its log4j jar, after its level class is laid
        File lib = new File(war, "WEB-INF/lib/log4j-1.2.8.jar");
        assertTrue(lib.delete() && lib.mkdir());
        newerPackage();
        assertEquals(45, update("INSTALL", "FIXPACK", "CM 8.3.0.000", "CM 8.3.0.100"));
        assertEquals("8.3.0.000", level());

        // deployed at 8.3.1.100: going back to 8.3.0.050 is no fixpack rollback
        Path cls = Paths.get(war + "/" + PKG + "ICMRMConstant.class");
        Files.write(cls, new String(Files.readAllBytes(cls), "ISO-8859-1").replace("8.3.0.000", "8.3.1.100")
                    .getBytes("ISO-8859-1"));
        assertEquals(149, update("UNINSTALL", "FIXPACK", "CM 8.3.1.100", "CM 8.3.0.050"));
        assertEquals("8.3.1.100", level());
    }

    @Test
    public void fixpackWithoutSetprocenvReportsTheMissingEntry() throws Exception
    {
        assertTrue(new File(tmp, "root/config/setprocenv.sh").delete());
        assertEquals(3, update("INSTALL", "FIXPACK", "CM 8.3.0.000", "CM 8.3.0.100"));
    }

    @Test
    public void procEnvUpdateRefusesOracleWithoutItsHome() throws Exception
    {
        Path procenv = Paths.get(tmp + "/root/config/setprocenv.sh");
        Files.write(procenv, "dbtype=db2\norahome=/u01/oracle\n".getBytes());
        Properties p = new Properties();
        p.load(new StringReader("IBMCMROOT=" + tmp + "/root\nICM_RM_AS_HOME=" + tmp + "/was\nICM_RM_RDBMS_TYPE=ORACLE"
                                + "\nICM_RM_DBNAME=TESTDB\nICM_RM_WEBAPPNAME=testapp\nICM_RM_WAS_NODENAME=node01"
                                + "\nICM_RM_JDBC_PATH=/u01/oracle/ojdbc.jar\n"));
        assertEquals(147, new RMUpdateProcEnv().performProcEnvUpdate(null, p));
        assertEquals("dbtype=db2\norahome=/u01/oracle\n", read(procenv.toString()));
    }

    @Test
    public void fixpackUninstallRestoresTheBackup() throws Exception
    {
        newerPackage();
        assertEquals(0, update("INSTALL", "FIXPACK", "CM 8.3.0.000", "CM 8.3.0.100"));
        assertEquals(0, update("UNINSTALL", "FIXPACK", "CM 8.3.0.100", "CM 8.3.0.000"));
        assertEquals("8.3.0.000", level());
        assertEquals("JDBC:DB2:TESTDB", icmrm().getProperty("DBUrl"));
    }

    @Test
    public void upgradeFromCM82() throws Exception
    {
        make82();
        String procenv = tmp + "/root/config/setprocenv.sh";
        Files.write(Paths.get(procenv), read(procenv).replaceAll("TESTDB_was_home=.*\n", "").getBytes());
        Files.write(Paths.get("/etc/inittab"), new byte[0]);

        assertEquals(0, update("INSTALL", "UPGRADE", "CM 8.2.0.000", "CM 8.3.0.000"));
        assertTrue(read(procenv).contains("TESTDB_was_home=" + tmp + "/was\n"));
        assertEquals("8.3.0.000", level());
        assertFalse(new File(war, "WEB-INF/lib/log4j.jar").exists());
        Properties p = icmrm();
        assertEquals(tmp + "/root/cmgmt/ibmcmconfig.properties", p.getProperty("logConfigProperties"));
        assertEquals("node01", p.getProperty("servletNodeName"));
        assertEquals("testapp", p.getProperty("servletAppName"));
        File cmgmt = new File(tmp, "cmwork/cmgmt/rm/node01/testapp");
        assertEquals(8, cmgmt.list().length);
        assertTrue(new File(cmgmt, "log4j.dtd").isFile());
        assertTrue(read("/etc/inittab").startsWith("cmrm:345:once:/etc/rc.cmrmproc"));
    }

    @Test
    public void upgradeFailsWhenThePackageLacksALoggingFile() throws Exception
    {
        make82();
        try (FileSystem pkg = FileSystems.newFileSystem(Paths.get(tmp + "/root/config/icmrm.war"), (ClassLoader) null)) {
            Files.delete(pkg.getPath("icmrm_validator_logging.xml"));
        }
        assertEquals(146, update("INSTALL", "UPGRADE", "CM 8.2.0.000", "CM 8.3.0.000"));
    }

    @Test
    public void upgradeFromCME82WritesTheDatabaseUrl() throws Exception
    {
        make82();
        assertEquals(0, update("INSTALL", "UPGRADE", "CME 8.2.0.000", "CME 8.3.0.000"));
        assertEquals("8.3.0.000", level());
        assertEquals("JDBC:DB2:TESTDB", icmrm().getProperty("DBUrl"));
    }

    @Test
    public void upgradeFromCME83AddsTheOtherServices() throws Exception
    {
        String services = read("/etc/services");
        Files.write(Paths.get("/etc/services"),
                    services.replaceAll("(RMPurger|RMReplicator|RMStager)_TESTDB.*\n", "").getBytes());
        assertFalse(read("/etc/services").contains("RMStager_TESTDB"));

        assertEquals(0, update("INSTALL", "UPGRADE", "CME 8.3.0.000", "CM 8.3.0.000"));
        services = read("/etc/services");
        assertTrue(services, services.contains("RMPurger_TESTDB\t\t47501/tcp"));
        assertTrue(services, services.contains("RMReplicator_TESTDB\t\t47502/tcp"));
        assertTrue(services, services.contains("RMStager_TESTDB\t\t47503/tcp"));
    }
}
