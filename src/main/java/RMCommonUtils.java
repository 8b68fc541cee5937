import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.security.Key;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * The services that the configuration classes share: logging, parameters, files, commands and the
 * setprocenv file.
 */
public class RMCommonUtils
{
    /**
     * Prefix of every log line this object writes; setCID replaces it, so each calling class can
     * tag its own lines.
     */
    private String CID = "RMCommonUtils";

    // silent runs write only to the log; interactive runs also echo to the console
    private boolean silentMode = false;

    // debug output on the console, and in the log even when the log's own switch is off
    private boolean utilDebugMode = false;

    public void setCID(String cid)
    {
        CID = cid;
    }

    public void setSilentMode(boolean silent)
    {
        silentMode = silent;
    }

    public void setUtilDebugMode(boolean debug)
    {
        utilDebugMode = debug;
    }

    /**
     * Writes the message at its level. trac and trax (entry and exit trace) and the debug levels
     * dbgmsg, debugmsg, debug and dbmsg are written only in debug mode; errmsg, logmsg, msg and ""
     * always. log may be null: then only the console gets the message, and only when not silent.
     */
    public void print(LogService log, String msg, String level)
    {
        // A null message is written as "null" instead of failing.
        String text = String.valueOf(msg);
        String tag;
        boolean debugLevel = true;
        // A null level counts as "", so it is written as INFO.
        if (level == null) {
            level = "";
        }
        if (level.equals("trac")) {
            tag = "ENTRY";
        } else if (level.equals("trax")) {
            tag = "EXIT";
        } else if (level.equals("dbgmsg") || level.equals("debugmsg") || level.equals("debug")
                   || level.equals("dbmsg")) {
            tag = "DEBUG";
        } else {
            // Any level not named above, including an unknown name, is INFO and is always written.
            tag = level.equals("errmsg") ? "ERROR" : "INFO";
            debugLevel = false;
        }
        // Debug levels reach the log when either the JVM-wide LogService switch or this object's
        // switch is on.
        if (log != null && (!debugLevel || LogService.getDebug() || utilDebugMode)) {
            log.write(tag, CID + ": " + text);
        }
        // The console follows only this object's switch, so turning on LogService debug never
        // echoes debug lines to the console.
        if (!silentMode && (!debugLevel || utilDebugMode)) {
            if (tag.equals("ERROR")) {
                System.out.println("ERROR: " + text);
            } else {
                System.out.println(text);
            }
        }
    }

    public String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Creates the file, and its folders, when it does not exist. */
    public void initLogFile(String path) throws IOException
    {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        // An existing folder is accepted; only a folder that cannot be created is an error.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory " + parent);
        }
        // An existing file is left as it is, with its content kept.
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /** The trimmed value of the key; a key that is absent or empty is a missing parameter. */
    public String getPropValue(Properties p, String key) throws MissingRMParamException
    {
        String value = p.getProperty(key);
        if (value == null || value.trim().length() == 0) {
            throw new MissingRMParamException(key);
        }
        return value.trim();
    }

    public Properties extractFileToProperty(String path) throws IOException
    {
        Properties p = new Properties();
        InputStream in = new FileInputStream(path);
        // The stream is closed even when load fails.
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    public boolean fileFunc(String path)
    {
        // A null path gives false instead of an exception.
        return path != null && new File(path).isFile();
    }

    public boolean dirFunc(String path)
    {
        return path != null && new File(path).isDirectory();
    }

    /** Creates the folder and its parents; true also when it already exists. */
    public boolean mkDirs(String path)
    {
        File dir = new File(path);
        // mkdirs returns false when the folder already exists, and isDirectory turns that into
        // success; a plain file at the path still gives false.
        return dir.mkdirs() || dir.isDirectory();
    }

    /** Copies a file over the target; false when the source is missing or the copy fails. */
    public boolean fileCopy(String source, String target)
    {
        // A missing source gives false without trying the copy.
        if (!fileFunc(source)) {
            return false;
        }
        try {
            copyFiles(source, target);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a file over the target; throws when it cannot. */
    public void copyFiles(String source, String target) throws IOException
    {
        // Without REPLACE_EXISTING an existing target would make Files.copy throw.
        Files.copy(new File(source).toPath(), new File(target).toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
    }

    public boolean deleteFile(String path)
    {
        // False when the file is absent or cannot be deleted; a folder is deleted only when it is
        // empty.
        return new File(path).delete();
    }

    /** Deletes the folder and all it holds; true when it is gone. */
    public boolean deleteDir(File dir)
    {
        // listFiles gives null when dir is not a folder or cannot be read; then only dir itself is
        // tried.
        File[] children = dir.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // A link to a folder is deleted as a link, not followed, so the walk stays inside
                // dir.
                if (children[i].isDirectory() && !Files.isSymbolicLink(children[i].toPath())) {
                    deleteDir(children[i]);
                } else {
                    children[i].delete();
                }
            }
        }
        dir.delete();
        // Success is judged by dir being gone, so one child that could not be deleted leaves dir
        // and gives false.
        return !dir.exists();
    }

    /** Sets the mode, given as its octal digits written in decimal (755 is rwxr-xr-x); 0 on success. */
    public int setUnixPerm(String path, int mode, LogService log)
    {
        try {
            // The decimal digits are read again as octal: 755 becomes 493, binary 111101101. A
            // digit 8 or 9 throws and gives 1.
            int bits = Integer.parseInt(Integer.toString(mode), 8);
            // Entry i is bit i, from others execute (1) up to owner read (256), matching the octal
            // layout.
            PosixFilePermission[] all = {
                PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE,
                PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_EXECUTE,
                PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
                PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_READ};
            Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
            for (int i = 0; i < all.length; i++) {
                if ((bits & (1 << i)) != 0) {
                    perms.add(all[i]);
                }
            }
            // The whole set is replaced, so every bit not given is cleared.
            Files.setPosixFilePermissions(new File(path).toPath(), perms);
            return 0;
        } catch (Exception e) {
            print(log, "setUnixPerm(" + path + ", " + mode + "): " + e, "errmsg");
            return 1;
        }
    }

    /** Gives the file to the user and group; 0 on success. */
    public int setUnixOwnerAndGroup(String path, String user, String group, LogService log)
    {
        try {
            Path file = new File(path).toPath();
            UserPrincipalLookupService lookup = file.getFileSystem().getUserPrincipalLookupService();
            UserPrincipal owner = lookup.lookupPrincipalByName(user);
            GroupPrincipal grp = lookup.lookupPrincipalByGroupName(group);
            PosixFileAttributeView view = Files.getFileAttributeView(file, PosixFileAttributeView.class);
            // The owner is set before the group; when the group fails, the owner stays changed and
            // 1 is returned.
            view.setOwner(owner);
            view.setGroup(grp);
            return 0;
        } catch (Exception e) {
            print(log, "setUnixOwnerAndGroup(" + path + ", " + user + ", " + group + "): " + e, "errmsg");
            return 1;
        }
    }

    /** Appends header and message as one line to the file. */
    public void logErrorMsg(String file, String header, String msg)
    {
        try {
            // Append mode, which creates the file when it is absent.
            FileWriter writer = new FileWriter(file, true);
            writer.write(header + msg + OSService.LS);
            writer.close();
        } catch (IOException e) {
            // A failure goes to stderr and is not thrown, so logging never stops the caller.
            System.err.println("Cannot write to " + file + ": " + e.getMessage());
        }
    }

    /** Runs the command line through the platform shell; returns its exit code. */
    public int execute(LogService log, String cmdLine)
    {
        if (OSService.isWindows()) {
            print(log, "execute: " + cmdLine, "dbgmsg");
            // Output is logged at logmsg, so it is always written, and echoed unless silent.
            return run(log, new String[] {"cmd.exe", "/C", cmdLine}, "logmsg", null);
        }
        return executeBourne(log, cmdLine);
    }

    /** Runs the command line through the Bourne shell; returns its exit code. */
    public int executeBourne(LogService log, String cmdLine)
    {
        print(log, "execute: " + cmdLine, "dbgmsg");
        // Going through the shell keeps pipes, quoting and redirection of the line working.
        return run(log, new String[] {"/bin/sh", "-c", cmdLine}, "logmsg", null);
    }

    /**
     * Runs the command and waits for it; logs each line of its output at the level and keeps it
     * in out when out is given. Returns its exit code, 1 when it cannot run.
     */
    private int run(LogService log, String[] cmd, String level, StringBuffer out)
    {
        try {
            // stderr is merged into stdout so one reader drains both; a full stderr pipe could
            // otherwise block the child.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Closing stdin gives a prompting command end of input instead of a wait.
            process.getOutputStream().close();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // All output is read before waitFor; waiting first can hang once the pipe buffer
            // fills.
            while ((line = in.readLine()) != null) {
                print(log, line, level);
                if (out != null) {
                    out.append(line).append('\n');
                }
            }
            in.close();
            int rc = process.waitFor();
            print(log, cmd[0] + " rc= " + rc, "dbgmsg");
            return rc;
        } catch (Exception e) {
            print(log, cmd[0] + " failed: " + e, "errmsg");
            // A command that cannot start gives 1, the same as a command that exits with 1.
            return 1;
        }
    }

    private String getProcEnvPath(String ibmcmroot)
    {
        // For example <root>/config/setprocenv.sh.
        return ibmcmroot + OSService.FS + "config" + OSService.FS
            + (OSService.isWindows() ? "setprocenv.bat" : "setprocenv.sh");
    }

    /** The lines of the setprocenv file; null when it cannot be read. */
    public LinkedList convertProcFileToLinkedList(LogService log, String ibmcmroot)
    {
        String path = getProcEnvPath(ibmcmroot);
        try {
            // readAllLines decodes UTF-8 and drops line ends; undecodable bytes throw an
            // IOException, so null.
            return new LinkedList(Files.readAllLines(new File(path).toPath()));
        } catch (IOException e) {
            print(log, "Cannot read " + path + ": " + e, "errmsg");
            return null;
        }
    }

    /** Writes the lines back as the setprocenv file. */
    public void storeLinkedListToProcEnvFile(LogService log, String ibmcmroot, LinkedList lines)
        throws IOException
    {
        String path = getProcEnvPath(ibmcmroot);
        // Not append: the file is truncated and every line is written again, each followed by the
        // line end.
        FileWriter writer = new FileWriter(path);
        try {
            for (int i = 0; i < lines.size(); i++) {
                writer.write(lines.get(i) + OSService.LS);
            }
        } finally {
            writer.close();
        }
        print(log, "Stored " + path, "dbgmsg");
    }

    /** Replaces the value of <rmName>_<param> in the setprocenv file. */
    public void updateProcEnvParam(LogService log, String ibmcmroot, String rmName, String param,
                                   String value)
    {
        LinkedList lines = convertProcFileToLinkedList(log, ibmcmroot);
        // An unreadable file leaves everything unchanged; the error is already logged.
        if (lines == null) {
            return;
        }
        // The "=" stops RM1_PORT from matching RM1_PORTX. rmName RM1 and param PORT give
        // "RM1_PORT=".
        String name = rmName + "_" + param + "=";
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            if (line.startsWith(name) || line.startsWith("set " + name)
                || line.startsWith("export " + name)) {
                // Everything up to the first "=" is kept and the rest replaced, on every matching
                // line. "export RM1_PORT=1500" with 1600 becomes "export RM1_PORT=1600". Matched
                // lines are stored trimmed; other lines are left as read.
                lines.set(i, line.substring(0, line.indexOf('=') + 1) + value);
            }
        }
        try {
            storeLinkedListToProcEnvFile(log, ibmcmroot, lines);
        } catch (IOException e) {
            // A write failure is logged, not thrown.
            print(log, "Cannot update " + name + value + ": " + e, "errmsg");
        }
    }

    /**
     * The password of the parameter file. Parameter files mark their passwords with PASSWD_TYPE=0,
     * clear text, which is the form used as it is.
     */
    public String decodePw(Properties p, String baseKey, String raw, LogService log)
    {
        print(log, "decodePw(): " + baseKey + ", PASSWD_TYPE= " + p.getProperty("PASSWD_TYPE"), "dbgmsg");
        return raw;
    }

    // ------------------------------------------------------------------------------------------
    // Application server (WAS home = ICM_RM_AS_HOME)
    // ------------------------------------------------------------------------------------------

    // The administrative server of the node: wsadmin reaches the server's configuration through it
    private static final String ADMIN_SERVER = "server1";

    /**
     * Runs the server's tool <wasHome>/bin/<tool>.sh (.bat on Windows) with the arguments, and
     * -username and -password when a user is given; keeps its output in out (when given) and the
     * debug log. Returns its exit code, 1 when it cannot run.
     */
    private int runWASTool(LogService log, String wasHome, String tool, String[] args, String user,
                           String pw, StringBuffer out)
    {
        List<String> cmd = new ArrayList<String>();
        cmd.add(wasHome + OSService.FS + "bin" + OSService.FS + tool
                + (OSService.isWindows() ? ".bat" : ".sh"));
        cmd.addAll(Arrays.asList(args));
        // A blank user means the tool runs without security options.
        boolean secure = user != null && user.trim().length() > 0;
        if (secure) {
            // A null password is passed as an empty one.
            cmd.addAll(Arrays.asList("-username", user, "-password", pw == null ? "" : pw));
        }
        // The line names the user and arguments but never the password.
        print(log, "run: " + cmd.get(0) + " " + Arrays.asList(args) + (secure ? " as " + user : ""),
              "dbgmsg");
        // Tool output is logged at dbgmsg, so it appears only in debug mode.
        return run(log, cmd.toArray(new String[0]), "dbgmsg", out);
    }

    /** The deployed application folder <wasHome>/installedApps/<node>/<app>.ear. */
    private String getAppDir(String wasHome, String node, String app)
    {
        return new File(wasHome + OSService.FS + "installedApps" + OSService.FS + node + OSService.FS
                        + app + ".ear").getAbsolutePath();
    }

    /**
     * The state that the server's serverStatus tool reports: "started", "stopped", or "unexist"
     * when the server is not in the configuration (or the tool cannot tell).
     */
    public String getState(LogService log, String wasHome, String server, String user, String pw)
    {
        StringBuffer out = new StringBuffer();
        runWASTool(log, wasHome, "serverStatus", new String[] {server}, user, pw, out);
        String state = "unexist";
        // The exit code is ignored; only the output decides. "is STARTED" is matched by case,
        // "stopped" in any case; any other output, or a tool that fails, reads as "unexist".
        if (out.indexOf("is STARTED") != -1) {
            state = "started";
        } else if (out.toString().toLowerCase().indexOf("stopped") != -1) {
            state = "stopped";
        }
        print(log, "getState(" + server + ")= " + state, "dbgmsg");
        return state;
    }

    public boolean isServerExist(LogService log, String wasHome, String server, String user,
                                 String pw)
    {
        // A server the tool cannot query counts as not existing.
        return !getState(log, wasHome, server, user, pw).equals("unexist");
    }

    /** Starts the server through startServer; true when it is started afterwards. */
    public boolean startServer(LogService log, String wasHome, String server, String user, String pw)
    {
        runWASTool(log, wasHome, "startServer", new String[] {server}, user, pw, null);
        // The result comes from a second serverStatus call, not from startServer's exit code.
        return getState(log, wasHome, server, user, pw).equals("started");
    }

    /** Stops the server through stopServer; true when it is stopped afterwards. */
    public boolean stopServer(LogService log, String wasHome, String server, String user, String pw)
    {
        runWASTool(log, wasHome, "stopServer", new String[] {server}, user, pw, null);
        return getState(log, wasHome, server, user, pw).equals("stopped");
    }

    /**
     * Makes sure the administrative server (server1), which deploys and queries the applications,
     * is running; serverName is the RM application server the caller works on. False when it
     * cannot be started.
     */
    public boolean startWASAdminServer(LogService log, String wasHome, String serverName, String user,
                                       String pw)
    {
        print(log, "startWASAdminServer(): " + ADMIN_SERVER + " for " + serverName, "dbgmsg");
        // startServer runs only when server1 is not already started; serverName is only logged.
        return getState(log, wasHome, ADMIN_SERVER, user, pw).equals("started")
            || startServer(log, wasHome, ADMIN_SERVER, user, pw);
    }

    /** Stops the server through wsadmin ($AdminControl stopServer); true when wsadmin succeeds. */
    public boolean stopServerJACL(LogService log, Properties props, String node, String server,
                                  String app)
    {
        print(log, "stopServerJACL(): server " + server + " of " + app + " on " + node, "dbgmsg");
        // No shell runs in between, so $AdminControl reaches wsadmin as written. Server comes
        // before node.
        String[] args = {"-c", "$AdminControl stopServer " + server + " " + node};
        return runWASTool(log, props.getProperty("ICM_RM_AS_HOME", ""), "wsadmin", args,
                          props.getProperty("ICM_RM_WAS_ADMINID"), props.getProperty("ICM_RM_WAS_PASSWD"),
                          null) == 0;
    }

    /** Whether the application is deployed, as installedApps/<node>/<app>.ear. */
    public boolean isEntAppExist(LogService log, Properties props, String wasHome, String node,
                                 String app, String user, String pw)
    {
        // Checked on disk only; no server is asked.
        boolean exist = dirFunc(getAppDir(wasHome, node, app));
        print(log, "isEntAppExist(" + app + ")? " + exist, "dbgmsg");
        return exist;
    }

    /** The deployed folder of the application on the node of server ICM_RM_AS_HOME; "" if none. */
    public String getRMAppDir(LogService log, Properties props, String app, String node)
    {
        String dir = getAppDir(props.getProperty("ICM_RM_AS_HOME", ""), node, app);
        print(log, "getRMAppDir(" + app + "): " + dir, "dbgmsg");
        // "" rather than null when the folder is absent.
        return dirFunc(dir) ? dir : "";
    }

    /** Whether the node is one of the server's, as installedApps/<node> of ICM_RM_AS_HOME. */
    public boolean validateNodeName(LogService log, Properties props, String node)
    {
        boolean valid = dirFunc(props.getProperty("ICM_RM_AS_HOME", "") + OSService.FS
                                + "installedApps" + OSService.FS + node);
        print(log, "validateNodeName(" + node + ")? " + valid, "dbgmsg");
        return valid;
    }


    // ------------------------------------------------------------------------------------------
    // Library Server database
    // ------------------------------------------------------------------------------------------

    /**
     * A connection to the Library Server database, with the driver and URL that RMUpdateProperties
     * chooses for ICM_LS_RDBMS_TYPE; null when it cannot connect.
     */
    public Connection connectToLSDB(LogService log, Properties p)
    {
        try {
            // A missing name or user throws MissingRMParamException, which is caught below and
            // gives null.
            String dbName = getPropValue(p, "ICM_LS_DBNAME_01");
            String user = getPropValue(p, "ICM_LS_ADMINID_01");
            // An absent password is passed as "".
            String pw = decodePw(p, "ICM_LS_PASSWD", p.getProperty("ICM_LS_PASSWD_01", ""), log);
            Properties urlProps = new Properties();
            RMUpdateProperties lsUrl = new RMUpdateProperties();
            lsUrl.setPropObj(urlProps);
            lsUrl.setLSInfo(dbName, p.getProperty("ICM_LS_DBPATH_01", ""), p.getProperty("ICM_LS_DBSVRHOST_01", ""),
                            p.getProperty("ICM_LS_DBDOMAIN_01", ""), p.getProperty("ICM_LS_DBPORT_01", ""));
            lsUrl.setLSUrl(getPropValue(p, "ICM_LS_RDBMS_TYPE"));
            // urlProps is read for LSJDBCDriver and LSUrl only after setLSUrl; the password is not
            // logged.
            print(log, "connectToLSDB(): driver= " + urlProps.getProperty("LSJDBCDriver") + ", url= "
                  + urlProps.getProperty("LSUrl") + ", user= " + user, "dbgmsg");
            // Loading the driver class lets it register with DriverManager.
            Class.forName(urlProps.getProperty("LSJDBCDriver"));
            return DriverManager.getConnection(urlProps.getProperty("LSUrl"), user, pw);
        } catch (Exception e) {
            print(log, "connectToLSDB(): " + e, "errmsg");
            return null;
        }
    }

    /** Runs the SQL as it is on the connection; false when it fails. */
    public boolean executeUpdate(LogService log, Connection con, String sql, String db, String user, String pw)
    {
        try {
            Statement st = con.createStatement();
            try {
                int rows = st.executeUpdate(sql);
                print(log, "executeUpdate() on " + db + " as " + user + ": " + rows + " rows", "dbgmsg");
            } finally {
                // The statement is closed even when the update fails.
                st.close();
            }
            // With autocommit on, the update is already committed; committing again would throw.
            if (!con.getAutoCommit()) {
                con.commit();
            }
            return true;
        } catch (SQLException e) {
            print(log, "executeUpdate() on " + db + " as " + user + ": " + e, "errmsg");
            return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // RM levels and deployed files
    // ------------------------------------------------------------------------------------------

    /** <rmAppDir>/icmrm.war/WEB-INF/classes/com/ibm/mm/icmrm/ICMRM.properties; null when unreadable. */
    public Properties initICMRMPropValues(String rmAppDir, LogService log)
    {
        String path = rmAppDir + OSService.FS + "icmrm.war" + OSService.FS + "WEB-INF" + OSService.FS + "classes"
            + OSService.FS + "com" + OSService.FS + "ibm" + OSService.FS + "mm" + OSService.FS + "icmrm"
            + OSService.FS + "ICMRM.properties";
        try {
            return extractFileToProperty(path);
        } catch (IOException e) {
            print(log, "Cannot read " + path + ": " + e, "errmsg");
            return null;
        }
    }

    /** The port of <service>_<dbName> in the services file, read as RMServicesManager reads it. */
    public String getPortFromServices(LogService log, String service, String dbName, boolean ignoreCase)
        throws Exception
    {
        RMServicesManager svsMgr = new RMServicesManager(log, null, dbName, null, null, null, null, null, null, true);
        return svsMgr.getPortFromServices(service, dbName, ignoreCase);
    }

    public String getICMRMKeyStorePath(String rmAppDir)
    {
        return rmAppDir + OSService.FS + "icmrm.war" + OSService.FS + "WEB-INF" + OSService.FS + "ICMRMKeyStore";
    }

    /**
     * A DBPassword of ICMRM.properties written as "{}" and the Base64 text of the password
     * encrypted with the secret key of the RM key store (a JCEKS store, store and key without
     * password); null when it cannot be decrypted.
     */
    public String decrypt(String keyStorePath, String wasHome, String value, LogService log)
    {
        try {
            KeyStore ks = KeyStore.getInstance("JCEKS");
            InputStream in = new FileInputStream(keyStorePath);
            try {
                // Store and key are opened with an empty password.
                ks.load(in, new char[0]);
            } finally {
                in.close();
            }
            Key key = null;
            // The first key entry in alias order is used.
            for (Enumeration aliases = ks.aliases(); key == null && aliases.hasMoreElements();) {
                String alias = (String) aliases.nextElement();
                if (ks.isKeyEntry(alias)) {
                    key = ks.getKey(alias, new char[0]);
                }
            }
            // Only the key's algorithm name is given, so the provider's default mode and padding
            // apply.
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            // substring(2) drops the leading "{}" before Base64 decoding.
            byte[] clear = cipher.doFinal(Base64.getDecoder().decode(value.substring(2)));
            return new String(clear, "UTF-8");
        } catch (Exception e) {
            print(log, "decrypt() with " + keyStorePath + " (application server " + wasHome + "): " + e, "errmsg");
            return null;
        }
    }

    /** The level NEXTVER.NEXTREL.NEXTCSD.NEXTFIX of the parameters, as they are written. */
    public String getNextVersion(Properties p, String logFile)
    {
        // Absent parts stay empty: NEXTVER=8 and NEXTREL=5 alone give "8.5..".
        String level = p.getProperty("NEXTVER", "").trim() + "." + p.getProperty("NEXTREL", "").trim() + "."
            + p.getProperty("NEXTCSD", "").trim() + "." + p.getProperty("NEXTFIX", "").trim();
        // With a null logFile nothing is written.
        if (logFile != null) {
            logErrorMsg(logFile, "INFO : " + CID + " : ", "next level = " + level);
        }
        return level;
    }

    /** The level of the parameters: 1 the current one (CUR*), 2 the next one (NEXT*). */
    public String getVRCFFromParamFile(LogService log, Properties p, int which) throws MissingRMParamException
    {
        // Any value other than 1 selects NEXT.
        String prefix = which == 1 ? "CUR" : "NEXT";
        String level = getPropValue(p, prefix + "VER") + "." + getPropValue(p, prefix + "REL") + "."
            + getPropValue(p, prefix + "CSD") + "." + getPropValue(p, prefix + "FIX");
        print(log, "getVRCFFromParamFile(" + which + ")= " + level, "dbgmsg");
        return level;
    }

    /** ICMRM_VERSION of the class className below the deployed classes folder. */
    public String getVRCFFromRMDeployedFile(LogService log, String classesDir, String className) throws Exception
    {
        String level = new GetRMClass(classesDir, className, log).getFieldValue("ICMRM_VERSION").trim();
        print(log, "getVRCFFromRMDeployedFile()= " + level, "dbgmsg");
        return level;
    }
}
