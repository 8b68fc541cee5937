import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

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
        File root = TestSupport.tempDir("testcmroot");
        new File(root, "config").mkdirs();
        File rc = new File(root, "config/rc.cmrmproc");
        Files.write(rc.toPath(), "#!/bin/sh\necho starting the RM processes\n".getBytes());
        String log = new File(root, "svs.log").getPath();
        StringBuilder out = new StringBuilder();

        // the program's own start, on its test RM RMTestSvs with migrator port 8000
        assertEquals(out.toString(), 0, TestSupport.runJava(root, null, out, "RMServicesManager", root.getPath(), "install", log));

        String services = read("/etc/services");
        String[] names = {"RMMigrator", "RMPurger", "RMReplicator", "RMStager", "RMAR"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(services, services.contains(names[i] + "_RMTestSvs\t\t" + (8000 + i) + "/tcp\t\t#Resource Manager "));
        }
        assertTrue(read("/etc/inittab").matches("(?s)(.*\n)?cmrm:[0-9]+:once:/etc/rc.cmrmproc > /dev/console 2>&1 .*"));
        assertEquals(read(rc.getPath()), read("/etc/rc.cmrmproc"));
        assertTrue(new File("/etc/rc.cmrmproc").canExecute());

        assertEquals(out.toString(), 0, TestSupport.runJava(root, null, out, "RMServicesManager", root.getPath(), "remove", log));
        assertFalse(read("/etc/services").contains("_RMTestSvs"));
    }
}
