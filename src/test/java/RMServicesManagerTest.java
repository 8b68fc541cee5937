import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;

import com.ibm.cm.baseserv.LogService;

public class RMServicesManagerTest
{
    @Rule
    public TestSupport.SystemFiles systemFiles = new TestSupport.SystemFiles();

    private static String read(String path) throws Exception
    {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void installAddsServicesInittabAndRcFileRemoveDropsServices() throws Exception
    {
        File root = TestSupport.tempDir("t3cmroot");
        new File(root, "config").mkdirs();
        File rc = new File(root, "config/rc.cmrmproc");
        Files.write(rc.toPath(), "#!/bin/sh\necho starting the RM processes\n".getBytes());
        Properties p = new Properties();
        p.setProperty("IBMCMROOT", root.getPath());
        p.setProperty("ICM_RM_DBNAME", "T3Svs");
        p.setProperty("ICM_RM_RDBMS_TYPE", "ORACLE");
        p.setProperty("ICM_RM_WEBAPPNAME", "t3app");
        p.setProperty("ICM_RM_WAS_NODENAME", "t3node");
        p.setProperty("ICM_RM_SERVICEPORT", "17520");
        p.setProperty("ICM_RM_ADMINID", "t3admin");
        p.setProperty("ICM_RM_PASSWD", "t3pw");
        p.setProperty("ICM_RM_WAS_ACTION", "install");
        p.setProperty("UPDATETYPE", "BASE");
        p.setProperty("ICM_RM_AS_HOME", root.getPath());
        LogService log = new LogService(new File(root, "svs.log").getPath());

        assertEquals(0, new RMServicesManager(log, p, true).addAllServices());

        String services = read("/etc/services");
        String[] names = {"RMMigrator", "RMPurger", "RMReplicator", "RMStager", "RMAR"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(services, services.contains(names[i] + "_T3Svs\t\t" + (17520 + i) + "/tcp\t\t#Resource Manager "));
        }
        assertTrue(read("/etc/inittab").matches("(?s)(.*\n)?cmrm:[0-9]+:once:/etc/rc.cmrmproc > /dev/console 2>&1 .*"));
        assertEquals(read(rc.getPath()), read("/etc/rc.cmrmproc"));
        assertTrue(new File("/etc/rc.cmrmproc").canExecute());

        p.setProperty("ICM_RM_WAS_ACTION", "remove");
        assertEquals(0, new RMServicesManager(log, p, true).removeAllServices());
        assertFalse(read("/etc/services").contains("_T3Svs"));
    }
}
