import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;

public class ValidateRMServicesPortTest
{
    @Rule
    public TestSupport.SystemFiles systemFiles = new TestSupport.SystemFiles();

    private String run(String... args) throws Exception
    {
        File dir = TestSupport.tempDir("testport");
        StringBuilder out = new StringBuilder();
        String[] cmd = new String[args.length + 2];
        cmd[0] = "ValidateRMServicesPort";
        System.arraycopy(args, 0, cmd, 1, args.length);
        cmd[cmd.length - 1] = new File(dir, "port.log").getPath();
        TestSupport.runJava(dir, null, out, cmd);
        return out.toString();
    }

    @Test
    public void busyPortGivesNextBlockAndMigratorEntryMarksDatabaseUsed() throws Exception
    {
        FileWriter services = new FileWriter("/etc/services", true);
        services.write("RMMigrator_TESTVAL\t\t17560/tcp\t\t#Resource Manager RMMigrator\n");
        services.close();
        String out;
        ServerSocket held = new ServerSocket(17552);
        try {
            out = run("17550", "testval", "DB2");
        } finally {
            held.close();
        }
        assertTrue(out, out.contains("Port: 17550 can be used? false"));
        assertTrue(out, out.contains("Port that can be use= 17555"));
        assertTrue(out, out.contains("Database Name: testval used by another application? true"));

        out = run("17570", "TESTFREE", "DB2");
        assertTrue(out, out.contains("Port: 17570 can be used? true"));
        assertTrue(out, out.contains("Database Name: TESTFREE used by another application? false"));
    }

    @Test
    public void portBelow1024IsRejected() throws Exception
    {
        String out = run("1023", "TESTVAL", "DB2");
        assertTrue(out, out.contains("Exception: startingPort: 1023 is out of range."));
        assertFalse(out, out.contains("can be used?"));
    }
}
