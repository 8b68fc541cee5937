/*
 * Checks IHSManager's restart. Run as a program on a copied server tree, its log must show stop
 * before start, the success line must appear, and the state file must end as running. Built
 * in-process on a conf folder that has nothing beside it, restartIHS must return false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.cm.baseserv.LogService;

public class IHSManagerTest
{
    @Test
    public void restartStopsThenStartsTheHttpServer() throws Exception
    {
        File home = TestSupport.tempDir("testihs");
        TestSupport.copyDir(new File("../stubs/ihs").toPath(), home.toPath());
        File log = new File(home, "ihs.log");

        assertEquals(0, TestSupport.runJava(home, null, null, "IHSManager",
                                            new File(home, "conf").getPath(), log.getPath()));

        String text = new String(Files.readAllBytes(log.toPath()));
        int stop = text.indexOf("apachectl stop: httpd stopped");
        // stop must be found and start must come after it, so a start logged before stop fails
        // this check.
        assertTrue(text, stop >= 0 && text.indexOf("apachectl start: httpd running") > stop);
        assertTrue(text, text.contains("Restart IHS success with rc= 0"));
        assertEquals("running", new String(Files.readAllBytes(new File(home, "httpd.state").toPath())).trim());
    }

    @Test
    public void restartFailsWithoutApachectl() throws Exception
    {
        File home = TestSupport.tempDir("testihs");
        File conf = new File(home, "conf");
        conf.mkdirs();
        LogService log = new LogService(new File(home, "ihs.log").getPath());

        assertFalse(new IHSManager(conf.getPath(), log).restartIHS());
    }
}
