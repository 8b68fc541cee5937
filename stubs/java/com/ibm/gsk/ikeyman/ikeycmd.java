// Stand-in for the HTTP server's key tool (not the real product): the JDK's key store does the work.
package com.ibm.gsk.ikeyman;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the command line of the HTTP server's key tool. It takes the two commands that
 * RMUpdateSSL runs:
 *
 *   -keydb -create -db <name>.kdb -pw <password> -type cms -expire <days> -stash
 *       creates the key database <name>.kdb (a PKCS12 key store written through the JDK's
 *       KeyStore), the request database <name>.rdb and the revocation list <name>.crl (empty key
 *       stores of the same kind and password) and, with -stash, the stash file <name>.sth, which
 *       holds the password that reopens them. The password lifetime (-expire) has no place in a
 *       PKCS12 store and is not kept.
 *   -cert -create -db <name>.kdb -pw <password> -size <bits> -expire <days> -X509Version 3
 *        -label <label> -default_cert yes -dn <distinguished name>
 *       adds to the key database, through the JDK's keytool, a self-signed X.509 v3 certificate
 *       with an RSA key of that size, valid for that many days, under the label. The key database
 *       holds no other certificate, so it is the default one.
 *
 * Exit code 0 on success; otherwise a message on standard error and a code other than 0.
 */
public class ikeycmd
{
    public static void main(String[] args)
    {
        int rc;
        try {
            rc = run(args);
        } catch (Exception e) {
            System.err.println("ikeycmd: " + e);
            rc = 1;
        }
        System.exit(rc);
    }

    static int run(String[] args) throws Exception
    {
        if (args.length < 2) {
            return usage();
        }
        Map<String, String> opts = new HashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("-stash")) {
                opts.put("-stash", "yes");
            } else if (i + 1 < args.length) {
                opts.put(args[i], args[++i]);
            } else {
                return usage();
            }
        }
        String db = opts.get("-db");
        String pw = opts.get("-pw");
        if (db == null || pw == null) {
            return usage();
        }
        if (args[0].equals("-keydb") && args[1].equals("-create")) {
            return createKeyDb(db, pw, opts);
        }
        if (args[0].equals("-cert") && args[1].equals("-create")) {
            return createCert(db, pw, opts);
        }
        return usage();
    }

    private static int createKeyDb(String db, String pw, Map<String, String> opts) throws Exception
    {
        String type = opts.get("-type");
        if (type != null && !type.equalsIgnoreCase("cms")) {
            System.err.println("ikeycmd: unsupported key database type " + type);
            return 1;
        }
        String base = db.toLowerCase().endsWith(".kdb") ? db.substring(0, db.length() - 4) : db;
        storeEmpty(db, pw);
        storeEmpty(base + ".rdb", pw);
        storeEmpty(base + ".crl", pw);
        if (opts.containsKey("-stash")) {
            OutputStream out = new FileOutputStream(base + ".sth");
            try {
                out.write(pw.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        System.out.println("ikeycmd: created key database " + db);
        return 0;
    }

    private static void storeEmpty(String file, String pw) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        OutputStream out = new FileOutputStream(file);
        try {
            ks.store(out, pw.toCharArray());
        } finally {
            out.close();
        }
    }

    private static int createCert(String db, String pw, Map<String, String> opts) throws Exception
    {
        String label = opts.get("-label");
        String dn = opts.get("-dn");
        String version = opts.get("-X509Version");
        if (label == null || dn == null) {
            return usage();
        }
        if (!new File(db).isFile()) {
            System.err.println("ikeycmd: key database not found: " + db);
            return 1;
        }
        if (version != null && !version.equals("3")) {
            System.err.println("ikeycmd: unsupported X.509 version " + version);
            return 1;
        }
        String home = System.getProperty("java.home");
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        List<String> cmd = new ArrayList<String>();
        cmd.add(home + File.separator + "bin" + File.separator + (windows ? "keytool.exe" : "keytool"));
        cmd.add("-genkeypair");
        cmd.add("-noprompt");
        cmd.add("-keystore");
        cmd.add(db);
        cmd.add("-storetype");
        cmd.add("PKCS12");
        cmd.add("-storepass:env");
        cmd.add("IKEYCMD_PW");
        cmd.add("-keypass:env");
        cmd.add("IKEYCMD_PW");
        cmd.add("-alias");
        cmd.add(label);
        cmd.add("-dname");
        cmd.add(dn);
        cmd.add("-keyalg");
        cmd.add("RSA");
        if (opts.containsKey("-size")) {
            cmd.add("-keysize");
            cmd.add(opts.get("-size"));
        }
        if (opts.containsKey("-expire")) {
            cmd.add("-validity");
            cmd.add(opts.get("-expire"));
        }
        ProcessBuilder pb = new ProcessBuilder(cmd).inheritIO();
        pb.environment().put("IKEYCMD_PW", pw);
        int rc = pb.start().waitFor();
        if (rc == 0) {
            System.out.println("ikeycmd: created certificate " + label + " (" + dn + ") in " + db);
        }
        return rc;
    }

    private static int usage()
    {
        System.err.println("usage: ikeycmd -keydb -create -db <file> -pw <password> -type cms"
                           + " [-expire <days>] [-stash]");
        System.err.println("       ikeycmd -cert -create -db <file> -pw <password> [-size <bits>]"
                           + " [-expire <days>] [-X509Version 3] -label <label>"
                           + " [-default_cert yes|no] -dn <dn>");
        return 2;
    }
}
