import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

public class RMUpdateSSLTest
{
    /** java RMUpdateSSL <home>/conf/httpd.conf, with the key tool stand-in. */
    private static String[] command(File home)
    {
        return new String[] {
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            TestSupport.CP + File.pathSeparator + new File("stubs/gsk7/classes").getAbsolutePath(),
            "-Dicmrm.cert.CN=rm.test.example", "-Dicmrm.cert.password=testsecret",
            "-Dicmrm.cert.logfile=" + new File(home, "ssl.log"), "RMUpdateSSL",
            new File(home, "conf/httpd.conf").getPath()};
    }

    @Test
    public void createsKeyDatabaseAndSslVirtualHostOnce() throws Exception
    {
        File home = TestSupport.tempDir("testssl");
        TestSupport.copyDir(new File("../stubs/ihs").toPath(), home.toPath());
        File conf = new File(home, "conf");
        File httpd = new File(conf, "httpd.conf");
        byte[] original = Files.readAllBytes(httpd.toPath());
        String[] cmd = command(home);

        StringBuilder out = new StringBuilder();
        assertEquals(out.toString(), 0, TestSupport.runCmd(home, null, out, cmd));

        for (String f : new String[] {"key.kdb", "key.rdb", "key.crl", "key.sth"}) {
            assertTrue(f, new File(conf, f).isFile());
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        String stashed = new String(Files.readAllBytes(new File(conf, "key.sth").toPath()), "UTF-8");
        FileInputStream in = new FileInputStream(new File(conf, "key.kdb"));
        ks.load(in, stashed.toCharArray());
        in.close();
        X509Certificate cert = (X509Certificate) ks.getCertificate("icmrm");
        assertTrue(cert.getSubjectX500Principal().getName().startsWith("CN=rm.test.example,"));

        String text = new String(Files.readAllBytes(httpd.toPath()));
        assertTrue(text, text.contains("Listen 443\n<VirtualHost localhost:443>\n"));
        assertTrue(text, text.contains("SSLEnable\n"));
        assertTrue(text, text.contains("Keyfile \"" + conf.getPath() + File.separator + "key.kdb\"\n"));
        assertTrue(Arrays.equals(original, Files.readAllBytes(new File(conf, "httpd.conf.000").toPath())));

        // a second run finds the key files and stops with 1005 (a Unix exit status keeps its low 8 bits)
        assertEquals(1005 & 0xff, TestSupport.runCmd(home, null, null, cmd));
        assertFalse(new File(conf, "httpd.conf.001").exists());
    }

    @Test
    public void unwritableConfigurationIsAFailure() throws Exception
    {
        File home = TestSupport.tempDir("testssl");
        TestSupport.copyDir(new File("../stubs/ihs").toPath(), home.toPath());
        String httpd = new File(home, "conf/httpd.conf").getPath();
        // the immutable attribute keeps even root from writing or renaming httpd.conf
        Assume.assumeTrue(TestSupport.runCmd(home, null, null, "chattr", "+i", httpd) == 0);
        try {
            // 1002 (its low 8 bits): the new configuration could not be written
            assertEquals(1002 & 0xff, TestSupport.runCmd(home, null, null, command(home)));
        } finally {
            TestSupport.runCmd(home, null, null, "chattr", "-i", httpd);
        }
    }
}
