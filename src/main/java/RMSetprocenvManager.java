/*
 * Maintains a shell or batch script under <root>/config that holds environment variables for one
 * or more Resource Managers, and keeps its assignments in the in-memory Properties cache
 * propEnvCache. Both constructors derive the script path from the operating system and an install
 * root and load the cache. The file-based constructor throws when the file is missing; the
 * properties-based one skips the load. addRM, removeRM and addRMPath rewrite the script by
 * building a .tmp copy, handing it to rmUtil.copyFiles and then reloading the cache through
 * refreshEnvCache and read. getRMPath and getRMDBName only consult the cache and map an
 * application name to an RM name through <rm>_rmappname keys, so addRM must have run for an
 * application before addRMPath or these lookups can find it.
 */
import com.ibm.cm.baseserv.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Writes, reads, adds and removes entries of the setprocenv file for each
 * Resource Manager.
 */
public class RMSetprocenvManager
{
    /**
     * LogService passed to every rmUtil.print call; both constructors set it before anything is
     * logged.
     */
    private LogService log;
    /**
     * Helper through which every log line, the existence check in removeRM, the temp-file copy and
     * the in-place update in addRMPath are routed; each constructor creates a fresh one.
     */
    private RMCommonUtils rmUtil;
    /**
     * Component name handed to rmUtil.setCID and prefixed to the file-based constructor's trace
     * message.
     */
    private final String CID = "RMSetprocenvManager";

    /**
     * Only the properties constructor sets this. When true, addRM and removeRM pass the suffix
     * "01" to RMCommonVars, otherwise "". The file-based constructor leaves it false.
     */
    private boolean isSilentMode;

    /**
     * Variable name to value pairs parsed from the script by read. refreshEnvCache replaces the
     * whole object after every rewrite. It stays empty when the properties constructor finds no
     * file yet.
     */
    private java.util.Properties propEnvCache = new java.util.Properties();

    /**
     * Built as <root><sep>config<sep>setprocenv.bat on Windows or setprocenv.sh elsewhere. The
     * working copy used by every rewrite is this path plus ".tmp".
     */
    private String setprocenvFilePath;

    // ibmcmroot
    private String ibmCMRoot = "";

    /**
     * Read once. isWindows, isWindowsOS and isOS400 test only its prefix, so it fixes the script
     * syntax for the object's whole lifetime.
     */
    private final String osname = System.getProperty("os.name");

    /**
     * Joins root, "config" and the file name when the script path is built.
     */
    private final String filesep = System.getProperty("file.separator");

    /**
     * Ends every generated line. removeRM splits lines only on '\n', which terminates both "\n"
     * and "\r\n" lines.
     */
    private final String linesep = System.getProperty("line.separator");

    // File name
    private static final String SETPROCENV_UNIX = "setprocenv.sh";

    /**
     * Chosen whenever os.name starts with "Windows"; every other platform, OS/400 included, gets
     * the .sh name.
     */
    private static final String SETPROCENV_WIN = "setprocenv.bat";

    // Default value
    private static final String DEFAULT = "default";

    // Init, max javaheap, sleeptime and waittime value
    private static final String INITJAVAHEAP = "initjavaheap";

    /**
     * Together with initjavaheap, sleeptime and waittime, this name is written only once, when
     * createNewSetprocenvFile builds a new file, with the values 128m, 256m, 5 and 180 in that
     * order.
     */
    private static final String MAXJAVAHEAP = "maxjavaheap";

    private static final String SLEEPTIME = "sleeptime";

    private static final String WAITTIME = "waittime";

    // CMRM LOG info value
    private static final String CMRM_LOG_DIR = "CMRM_LOG_DIR";

    /**
     * Written with the value cmrmproc.log; its companion CMRM_LOG_DIR gets %TMP% on Windows and
     * /tmp elsewhere.
     */
    private static final String CMRM_LOG_FILE = "CMRM_LOG_FILE";

    // IBM Content Manager root variable
    private static final String IBMCMROOT = "IBMCMROOT";

    // Resource Manager variables
    private static final String RMNAME = "rmname";

    /**
     * Each per-RM name is the RM name joined to one of these suffixes with '_'; for RM name rmdb
     * this one becomes rmdb_dbtype.
     */
    private static final String DBTYPE = "dbtype";

    private static final String DBNAME = "dbname";

    /**
     * getRMName searches for keys ending in "_rmappname" to map an application name back to its RM
     * name, so every RM block must carry this line.
     */
    private static final String RMAPPNAME = "rmappname";

    /**
     * addRM does not write this suffix. Only addRMPath adds or updates <rm>_rmappdir, and
     * getRMPath reads it back.
     */
    private static final String RMAPPDIR = "rmappdir";

    private static final String NODENAME = "nodename";
    
    /**
     * Its value is copied directly from rmVars.getWashome() in addRM.
     */
    private static final String WAS_HOME = "was_home";

    /**
     * This name and the four after it are written per RM as references to the default_ variables
     * through getDefaultValue. Each RM therefore picks up whatever default_ values the file holds
     * when the script runs.
     */
    private static final String DB2HOME = "db2home";

    private static final String DB2_JDBC_ABSPATH = "db2_jdbc_abspath";

    private static final String DB2_JDBC_LICENSE_ABSPATH = "db2_jdbc_license_abspath";

    private static final String ORAHOME = "orahome";

    private static final String ORA_JDBC_ABSPATH = "ora_jdbc_abspath";

    /**
     * Creates the manager for the setprocenv file under the given
     * IBMCMROOT directory and loads its variables.
     *  
     */
    public RMSetprocenvManager(String ibmcmroot_in, LogService log)
    throws FileNotFoundException
    {
        this.log = log;
        // Each instance gets its own helper tagged with CID; unlike the other constructor, silent
        // mode is not set on it here.
        rmUtil = new RMCommonUtils();
        rmUtil.setCID(CID);
        rmUtil.print(log, CID + " constructor (String, LogService)", "trac");

        // Example: ibmcmroot_in "/opt/cm" on Linux gives /opt/cm/config/setprocenv.sh.
        // String.valueOf turns a null root into the text "null".
        if (isWindows())
        {
            setprocenvFilePath = new StringBuffer(String.valueOf(ibmcmroot_in)).append(
                    filesep).append("config").append(filesep).append(
                            SETPROCENV_WIN).toString();
        }
        else
        {
            setprocenvFilePath = new StringBuffer(String.valueOf(ibmcmroot_in)).append(
                    filesep).append("config").append(filesep).append(
                            SETPROCENV_UNIX).toString();
        }

        try
        {
            // This constructor fails if the file does not exist. Unlike the other constructor it
            // does not set isSilentMode.
            refreshEnvCache();
        }
        catch (FileNotFoundException ex)
        {
            // Rethrown unchanged, so a caller gets no object when the script is missing.
            throw ex;
        }
    }

    /**
     * 
     * Creates the manager from the installation properties; loads the
     * setprocenv file if it already exists.
     *  
     */
    public RMSetprocenvManager(LogService logObject, Properties prop,
            boolean silentModeFlag) throws InvalidRMParamException,
            MissingRMParamException
    {
        log = logObject;
        rmUtil = new RMCommonUtils();
        rmUtil.setCID(CID);
        // Silent mode goes both to rmUtil and to isSilentMode; the latter later picks the "01"
        // suffix for addRM and removeRM.
        rmUtil.setSilentMode(silentModeFlag);
        rmUtil.print(log, "constructor", "trac");

        isSilentMode = silentModeFlag;

        // print key/values
        rmUtil.print(log, "----- printing keys ------", "dbgmsg");
        // The console banner is echoed only outside silent mode; the log receives the banner in
        // both modes.
        if (!silentModeFlag)
            System.out.println("DEBUG: ----- printing keys ------");
        java.util.Enumeration installKeys = prop.keys();
        String currentVar = null;
        String currentVal = null;
        while (installKeys.hasMoreElements())
        {
            currentVar = (String) installKeys.nextElement();
            currentVal = prop.getProperty(currentVar);
            // Only keys beginning with ICM_RM are logged; every other key in prop is passed over
            // without output.
            if (currentVar.startsWith("ICM_RM"))
            {
            	// Because the key already begins with ICM_RM, PASSWD can never sit at index 0, so
            	// indexOf > 0 catches every key that contains it. For example, ICM_RM_DB_PASSWD is
            	// logged as ********.
            	if (currentVar.indexOf("PASSWD") > 0)
            		rmUtil.print(log, "key " + currentVar + "=********", "dbgmsg");
            	else
            		rmUtil.print(log, "key " + currentVar + "=" + currentVal,
                            "dbgmsg");
            }
        }
        if (!silentModeFlag)
            System.out.println("DEBUG: ---- done printing keys -----");
        rmUtil.print(log, "---- done printing keys -----", "dbgmsg");

        // The suffix must match the one used in the installer's property names: "01" in silent
        // mode, "" otherwise. Any exception RMCommonVars throws here leaves the constructor, so no
        // object is built.
        RMCommonVars rmVars = null;
        if (isSilentMode)
            rmVars = new RMCommonVars(rmUtil, prop, "01");
        else
            rmVars = new RMCommonVars(rmUtil, prop, "");

        rmUtil.print(log, "done getting RMCommonVars", "trac");
        ibmCMRoot = rmVars.getIbmCmRoot();

        // Same path rule as the file-based constructor, but the root comes from RMCommonVars
        // instead of an argument.
        if (isWindows())
        {
            setprocenvFilePath = new StringBuffer(String.valueOf(rmVars.getIbmCmRoot()))
                    .append(filesep).append("config").append(filesep).append(
                            SETPROCENV_WIN).toString();
        }
        else
        {
            setprocenvFilePath = new StringBuffer(String.valueOf(rmVars.getIbmCmRoot()))
                    .append(filesep).append("config").append(filesep).append(
                            SETPROCENV_UNIX).toString();
        }

        File setprocenvFile = null;
        try
        {
            setprocenvFile = new File(setprocenvFilePath);
            // The file may not exist yet before the first addRM. In that case propEnvCache stays
            // empty until addRM creates the file and reloads it.
            if (setprocenvFile.exists())
            {
                refreshEnvCache();
            }
        }
        catch (FileNotFoundException ex)
        {
            // refreshEnvCache is only reached when the file exists, so this catch covers the file
            // disappearing between the check and the read. The trace is printed and the object is
            // still built with an empty cache.
            ex.printStackTrace();
        }

    }

    // -------------------------------------------------------------------------------
    /**
     * This method updates the setprocenv file for RM Application.
     * 
     * @args Properties prop - properties object containing the parameters to be
     *       written to the setprocenv file.
     * @returns non-zero value if there is an error and 0 for no error.
     *  
     */
    public int addRM(Properties prop) throws MissingRMParamException
    {
        // Delegates with the suffix fixed by the constructor: "01" in silent mode, "" otherwise.
        if (isSilentMode)
            return addRM(prop, "01");
        else
            return addRM(prop, "");
    }

    // -------------------------------------------------------------------------------
    /**
     * This method updates the setprocenv file for RM Application.
     * 
     * @args Properties prop - properties object containing the parameters to be
     *       written to the setprocenv file.
     * @args rmSuffix - RM Suffix number for the system environment variables
     *       for silent mode.
     * @returns non-zero value if there is an error and 0 for no error.
     *  
     */
    public int addRM(Properties prop, String rmSuffix)
    throws MissingRMParamException
    {
        rmUtil.print(log, "addRM() ", "trac");

        // A MissingRMParamException from RMCommonVars escapes here, before any file is touched.
        RMCommonVars rmVars = new RMCommonVars(rmUtil, prop, rmSuffix);

        rmUtil.print(log, "instantiate rmVars", "dbgmsg");
        rmUtil.print(log, "addRM() with " + rmVars.toString(), "dbgmsg");

        File setprocenvFile = new File(setprocenvFilePath);
        // A missing script is first created with the header, the misc variables and the default_
        // block, all built from this same rmVars. The default_ values therefore come from
        // whichever RM is added first.
        if (!setprocenvFile.exists())
        {
            // create new file
            createNewSetprocenvFile(setprocenvFilePath, rmVars);
        }

        // Write-then-copy. The current script is copied into <path>.tmp, and the new block is
        // appended there. Only after that is the temp file copied over the script, which is left
        // as it was until the whole block is written.
        FileWriter writer = null;
        FileReader reader = null;
        StringBuffer fileContent = null;
        try
        {
            // create temp file
            String tempFilePath = new StringBuffer(String.valueOf(setprocenvFilePath)).append(
                    ".tmp").toString();
            File tempFile = new File(tempFilePath);

            // open input and output streams
            reader = new FileReader(setprocenvFile);
            writer = new FileWriter(tempFile);

            // copy contents from setprocenv.sh
            char[] buffer = new char[1024]; // characters
            int bytes_read = 0;
            // Verbatim copy in chunks of up to 1024 chars. read returns how many it actually
            // filled, so only that many are written each pass.
            while ((bytes_read = reader.read(buffer)) != -1)
                writer.write(buffer, 0, bytes_read); // write
            writer.flush();

            // close reader
            reader.close();

            // create content to write
            fileContent = new StringBuffer();
            // The block opens with a title comment, e.g. "# -------------------- Resource Manager
            // [rmdb] --------------------" on Unix. removeRM finds the block again by this exact
            // text, so both must use getComment and getRMTitle.
            fileContent
            .append(new StringBuffer(getComment(
                    getRMTitle(rmVars.getRmName()))).append(
                            linesep).toString());
            // Each set line is named <rmname>_<suffix>. For rmdb it becomes rmdb_rmname=rmdb on
            // Unix, export rmdb_rmname=rmdb on OS/400, and set rmdb_rmname=rmdb on Windows.
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            RMNAME).toString(), rmVars.getRmName())).append(
                                    linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            DBTYPE).toString(), rmVars.getDbType())).append(
                                    linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            DBNAME).toString(), rmVars.getDbName())).append(
                                    linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            RMAPPNAME).toString(), rmVars.getRmApp()))
                            .append(linesep).toString());
            // append RMAPPDIR later since we don't have it ...
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            NODENAME).toString(), rmVars.getNode()))
                            .append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            WAS_HOME).toString(), rmVars.getWashome())).append(linesep).toString());
            // From here on the database paths are not copied from rmVars; they point at the
            // default_ variables. For example, rmdb_db2home=$default_db2home on Unix or set
            // rmdb_db2home=%default_db2home% on Windows.
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_")
                            .append(DB2HOME).toString(),
                            getDefaultValue(DB2HOME))).append(linesep)
                            .toString());
            fileContent.append(new StringBuffer(
                    getSetVariableCmd(new StringBuffer(String.valueOf(rmVars.getRmName()))
                            .append("_").append(DB2_JDBC_ABSPATH).toString(),
                            getDefaultValue(DB2_JDBC_ABSPATH))).append(
                                    linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            DB2_JDBC_LICENSE_ABSPATH).toString(),
                            getDefaultValue(DB2_JDBC_LICENSE_ABSPATH)))
                            .append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    new StringBuffer(String.valueOf(rmVars.getRmName())).append("_").append(
                            ORAHOME).toString(), getDefaultValue(ORAHOME)))
                            .append(linesep).toString());
            fileContent.append(new StringBuffer(
                    getSetVariableCmd(new StringBuffer(String.valueOf(rmVars.getRmName()))
                            .append("_").append(ORA_JDBC_ABSPATH).toString(),
                            getDefaultValue(ORA_JDBC_ABSPATH))).append(
                                    linesep).toString());

            // In a shell script, plain assignments reach child processes only once exported. All
            // ten names of this RM go on one line that starts "export rmdb_rmname " and ends with
            // rmdb_ora_jdbc_abspath. read skips that line because it contains no '='.
            if (!isWindows())
            {
                // export all variables of this RM in one line
                fileContent.append(new StringBuffer(getExportVariableCmd(
                        new StringBuffer(String.valueOf(rmVars.getRmName())).append("_")
                                .append(RMNAME).toString())).append(' ')
                                .toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(DBTYPE).append(' ').toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(DBNAME).append(' ').toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(RMAPPNAME).append(' ')
                .toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(NODENAME).append(' ')
                .toString());
                fileContent
                .append(new StringBuffer(String.valueOf(rmVars.getRmName())).append(
                "_").append(WAS_HOME).append(' ')
                .toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(DB2HOME).append(' ')
                .toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(DB2_JDBC_ABSPATH).append(' ')
                .toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(DB2_JDBC_LICENSE_ABSPATH)
                .append(' ').toString());
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(ORAHOME).append(' ')
                .toString());
                // Only this last name is followed by linesep; every earlier name on the export
                // line ends with a single space.
                fileContent.append(new StringBuffer(String.valueOf(rmVars.getRmName()))
                .append("_").append(ORA_JDBC_ABSPATH).append(
                        linesep).toString());
            }

            // write to temp file
            writer.write(fileContent.toString());
            writer.flush();

            // Closed before the copy so the temp file is no longer held open by this writer while
            // rmUtil reads it.
            writer.close();

            // Any exception from the copy is reported as result 1, and the cache is not reloaded,
            // so propEnvCache still reflects the file as it was before this call.
            try
            {
                // copy temp file to old setprocenv.sh
                rmUtil.copyFiles(tempFilePath, setprocenvFilePath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 1;
            }

            // reload setprocenv env
            this.refreshEnvCache();

        }
        catch (FileNotFoundException filenotFoundEx)
        {
            // FileNotFoundException is caught ahead of the wider IOException; both print the trace
            // and report 1.
            filenotFoundEx.printStackTrace();
            return 1;
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
            return 1;
        }
        // 0 means the block was appended, copied back over the script and reloaded into
        // propEnvCache.
        return 0;
    }

    // -------------------------------------------------------------------------------
    /**
     * This method removes RM Application info from the setprocenv file.
     * 
     * @args Properties prop - properties object containing the RM info to be
     *       removed from the file
     * @returns non-zero value if there is an error and 0 for no error.
     *  
     */
    public int removeRM(Properties prop) throws MissingRMParamException
    {
        // Same suffix choice as addRM: "01" in silent mode, "" otherwise, so removal matches how
        // the RM was added.
        if (isSilentMode)
            return removeRM(prop, "01");
        else
            return removeRM(prop, "");
    }

    // -------------------------------------------------------------------------------
    /**
     * This method removes RM Application info from the setprocenv file.
     * 
     * @args Properties prop - properties object containing the RM info to be
     *       removed from the file
     * @args rmSuffix - RM Suffix number for the system environment variables
     *       for silent mode.
     * @returns non-zero value if there is an error and 0 for no error.
     *  
     */
    public int removeRM(Properties prop, String rmSuffix)
    throws MissingRMParamException
    {
        // Only the RM name from rmVars is used below, to build the three prefixes that mark this
        // RM's lines.
        RMCommonVars rmVars = new RMCommonVars(rmUtil, prop, rmSuffix);
        rmUtil.print(log, rmVars.toString(), "trac");

        // check if setprocenv exists
        if (!rmUtil.fileFunc(setprocenvFilePath))
        {
            rmUtil.print(log, setprocenvFilePath + " does not exist", "dbgmsg");
            // A missing script is treated as having nothing to remove and is reported as success.
            return 0;
        }

        File setprocenvFile = new File(setprocenvFilePath);

        FileWriter writer = null;
        FileReader reader = null;
        StringBuffer fileContent = null;
        try
        {
            // create temp file
            String tempFilePath = new StringBuffer(String.valueOf(setprocenvFilePath)).append(
                    ".tmp").toString();
            File tempFile = new File(tempFilePath);

            // open input and output streams
            reader = new FileReader(setprocenvFile);
            writer = new FileWriter(tempFile);

            // copy contents from setprocenv except the title, set and export
            // lines of this RM
            String line = "";
            // Characters are read one at a time into line until '\n' arrives, so each kept line is
            // written back with its original terminator. A "\r\n" ending stays intact because '\r'
            // is collected before '\n'.
            int byte_read = -1;
            char currentChar;
            while ((byte_read = reader.read()) != -1)
            {
                currentChar = (char) byte_read;
                line = new StringBuffer(line).append(currentChar)
                .toString();
                if (currentChar == '\n')
                {
                    // Three prefixes mark this RM's lines: the title comment, the set prefix from
                    // the one-argument getSetVariableCmd ("rmdb_" on Unix, "set rmdb_" on
                    // Windows), and "export rmdb_". On OS/400 the set lines begin with "export
                    // rmdb_", so the third test catches them. The rmappdir line from addRMPath
                    // matches too.
                    if (line.startsWith(getComment(getRMTitle(rmVars
                            .getRmName()))))
                    {
                        rmUtil.print(log, new StringBuffer(
                                "deleting the line : ").append(line)
                                .toString(), "trac");
                    }
                    else if (line.startsWith(getSetVariableCmd(new StringBuffer(
                            String.valueOf(rmVars.getRmName())).append("_").toString())))
                    {
                        rmUtil.print(log, new StringBuffer(
                                "deleting the line : ").append(line)
                                .toString(), "trac");
                    }
                    else if (line
                            .startsWith(getExportVariableCmd(new StringBuffer(
                                    String.valueOf(rmVars.getRmName())).append("_").toString())))
                    {
                        rmUtil.print(log, new StringBuffer(
                                "deleting the line : ").append(line)
                                .toString(), "trac");
                    }
                    else
                    {
                        // Every other line, including other RMs' blocks, the defaults and blank
                        // lines, is copied unchanged into the temp file.
                        writer.write(line);
                    }

                    // Reset so the next character starts a new line; a line only reaches the tests
                    // once its '\n' has been read.
                    line = "";
                }

            }
            writer.flush();

            // close the streams
            writer.close();
            reader.close();

            // As in addRM, a failed copy returns 1 and the cache is left unreloaded.
            try
            {
                // copy temp file to old setprocenv
                rmUtil.copyFiles(tempFilePath, setprocenvFilePath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 1;
            }

            // reload setprocenv env
            this.refreshEnvCache();
        }
        catch (FileNotFoundException filenotFoundEx)
        {
            filenotFoundEx.printStackTrace();
            return 1;
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
            return 1;
        }

        // 0 covers both a real removal and the case where the RM had no lines in the file.
        return 0;
    }

    // -------------------------------------------------------------------------------

    private boolean isWindows()
    {
        // Matches any os.name beginning with "Windows"; isWindowsOS repeats the same test for the
        // parsing code.
        return osname.startsWith("Windows");
    }

    private boolean isOS400()
    {
        // True for os.name beginning with "OS/400". That platform takes the Unix file name and
        // comment syntax, but every set line gets a leading export.
        return osname.startsWith("OS/400");
    }

    // -------------------------------------------------------------------------------
    private String getRMTitle(String rmName)
    {
        // Example: rmName rmdb gives "-------------------- Resource Manager [rmdb]
        // --------------------". addRM writes it as a comment and removeRM matches it as a line
        // prefix, so both depend on this exact text.
        return new StringBuffer(
        "-------------------- Resource Manager [").append(rmName)
        .append("] --------------------").toString();
    }

    // -------------------------------------------------------------------------------
    /**
     * createNewSetprocenvFile() - This method creates a new setprocenv.sh file
     * if it does not exist.
     * 
     * @args String setprocenvFilePath - specifies the path to the setprocenv.sh
     *       file.
     *  
     */
    private void createNewSetprocenvFile(String setprocenvFilePath,
            RMCommonVars rmVars)
    {
        // Called only by addRM when the script is missing. The parameter shadows the field of the
        // same name but carries the same path there.
        File setprocenvFile = new File(setprocenvFilePath);

        FileWriter writer = null;
        FileReader reader = null;
        StringBuffer fileContent = null;
        // Errors are logged as errmsg and not thrown. The caller only notices a failure when it
        // next tries to open the file.
        try
        {
            // create setprocenv.sh
            setprocenvFile.createNewFile();

            // open output stream
            writer = new FileWriter(setprocenvFile);

            // create contents which includes CMRM system variables and default
            // rm variables
            fileContent = new StringBuffer();

            // #!/bin/sh comes first on Unix so the file runs as a shell script; read treats it as
            // a comment because it starts with '#'.
            if (!isWindows())
            {
                // print heading and comment
                fileContent.append(new StringBuffer("#!/bin/sh").append(linesep)
                        .toString());
            }

            // copy rights
            fileContent.append(new StringBuffer(getCopyrightNotice()).append(
                    linesep).toString());

            // 1) IBMCMROOT
            fileContent.append(new StringBuffer(getComment(
                    "IBM DB2 Content Manager Install Directory")).append(
                            linesep).toString());
            // IBMCMROOT takes its value from the rmVars of the RM being added, not from the root
            // the script path was built from.
            fileContent.append(new StringBuffer(getSetVariableCmd(IBMCMROOT,
                    rmVars.getIbmCmRoot())).append(linesep).toString());
            // An empty line separates the install-root section from the misc variables.
            fileContent.append(linesep);

            // 2) CMRM cmrmworker variables: (initjavaheap, maxjavaheap,
            // sleeptime, waittime, CMRM_LOG_DIR, CMRM_LOG_FILE)
            fileContent.append(new StringBuffer(getComment("Misc. variables"))
                    .append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    INITJAVAHEAP, "128m")).append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(
                    MAXJAVAHEAP, "256m")).append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(SLEEPTIME,
                    "5")).append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(WAITTIME,
                    "180")).append(linesep).toString());

            // The batch interpreter is left to expand %TMP% when the script runs; Unix uses the
            // fixed /tmp.
            if (isWindows())
            {
                fileContent.append(new StringBuffer(getSetVariableCmd(
                        CMRM_LOG_DIR, "%TMP%")).append(linesep).toString());
            }
            else
            {
                fileContent.append(new StringBuffer(getSetVariableCmd(
                        CMRM_LOG_DIR, "/tmp")).append(linesep).toString());
            }

            fileContent.append(new StringBuffer(getSetVariableCmd(CMRM_LOG_FILE,
                    "cmrmproc.log")).append(linesep).toString());

            // No separator follows this export text directly: the one appended just after ends it
            // on Unix, while on Windows that same separator only adds a blank line.
            if (!isWindows())
            {
                fileContent
                .append("export IBMCMROOT initjavaheap maxjavaheap sleeptime waittime CMRM_LOG_DIR CMRM_LOG_FILE");
            }
            fileContent.append(linesep);

            // 3) Default Resource Manager: (default_rmname, default_db2home,
            // default_db2_jdbc_abspath, default_db2_jdbc_license_abspath,
            // default_orahome, default_ora_jdbc_abspath)
            fileContent
            .append(new StringBuffer(
                    getComment("Default Resource Manager variables"))
                    .append(linesep).toString());
            // The default_ block holds the first RM's own database values. Later RMs refer to them
            // through getDefaultValue instead of storing their own.
            fileContent.append(new StringBuffer(getSetVariableCmd(new StringBuffer(
                    DEFAULT).append("_").append(RMNAME).toString(), rmVars
                    .getRmName())).append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(new StringBuffer(
                    DEFAULT).append("_").append(DB2HOME).toString(), rmVars
                    .getDb2home())).append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(new StringBuffer(
                    DEFAULT).append("_").append(DB2_JDBC_ABSPATH).toString(),
                    rmVars.getDb2jdbc_path())).append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(new StringBuffer(
                    DEFAULT).append("_").append(DB2_JDBC_LICENSE_ABSPATH)
                    .toString(), rmVars.getDb2jdbclicense_path())).append(
                            linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(new StringBuffer(
                    DEFAULT).append("_").append(ORAHOME).toString(), rmVars
                    .getOrahome())).append(linesep).toString());
            fileContent.append(new StringBuffer(getSetVariableCmd(new StringBuffer(
                    DEFAULT).append("_").append(ORA_JDBC_ABSPATH).toString(),
                    rmVars.getOrajdbc_path())).append(linesep).toString());
            // This export list names exactly the six default_ variables written just above; a new
            // default_ variable would need adding in both places.
            if (!isWindows())
            {
                fileContent
                .append(new StringBuffer(
                        "export default_rmname default_db2home default_db2_jdbc_abspath default_db2_jdbc_license_abspath default_orahome default_ora_jdbc_abspath")
                        .append(linesep).toString());
            }
            // Two trailing separators leave blank lines, so the first RM block appended by addRM
            // starts apart from the defaults.
            fileContent.append(linesep);
            fileContent.append(linesep);

            // write
            writer.write(fileContent.toString());
            writer.flush();

        }
        catch (IOException iox)
        {
            rmUtil.print(log, new StringBuffer("Cannot create file: ").append(
                    setprocenvFilePath).toString(), "errmsg");
        }
        finally
        {
            // The close runs in finally on both the success and the error path. A close failure is
            // ignored because the method reports problems only through the log.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ioe)
                { /* ignore */
                }
            }
            fileContent = null;
        }
    }// end createNewSetprocenvFile

    // -------------------------------------------------------------------------------

    private String getDefaultValue(String variableName)
    {
        // Builds a reference to the default_ variable of the same name: %default_orahome% on
        // Windows, $default_orahome elsewhere. The script resolves it at run time, not this class.
        if (isWindows())
        {
            return new String(new StringBuffer("%").append(DEFAULT).append(
                    '_').append(variableName).append('%').toString());
        }
        else
        {
            return new String(new StringBuffer("$").append(DEFAULT).append('_')
                    .append(variableName).toString());
        }
    }

    // -------------------------------------------------------------------------------

    private String getSetVariableCmd(String variableName)
    {
        // One-argument form used by removeRM as a match prefix: "set name" on Windows, the bare
        // name elsewhere. Unlike the two-argument form it never adds export on OS/400.
        if (isWindows())
        {
            return new String(new StringBuffer("set ").append(variableName)
                    .toString());
        }
        else
        {
            return new String(variableName);
        }
    }

    // -------------------------------------------------------------------------------

    private String getSetVariableCmd(String variableName, String value)
    {
        // Formats a full assignment: "set a=b" on Windows, "export a=b" on OS/400 and "a=b" on
        // other systems. read accepts all three because it drops a leading word only when it
        // equals the platform prefix.
        if (isWindows())
        {
            return new String(new StringBuffer("set ").append(variableName)
                    .append("=").append(value).toString());
        }
        else
        {
            if ( isOS400() )
            {
        	return new String(new StringBuffer("export ").append(variableName)
                    .append("=").append(value).toString());
            }
            else
            {
            return new String(new StringBuffer(String.valueOf(variableName)).append("=").append(
                    value).toString());
        }
    }
    }

    // -------------------------------------------------------------------------------

    private String getExportVariableCmd(String variableName)
    {
        // Produces "export name" on every platform. addRM and addRMPath call it only off Windows,
        // while removeRM also uses it as a match prefix on Windows.
        return new String(new StringBuffer("export ").append(variableName)
                .toString());
    }

    // -------------------------------------------------------------------------------

    private String getComment(String message)
    {
        // Windows comments start with "::" and Unix comments with "#"; both forms are what
        // isComment skips, so titles never enter the cache.
        if (isWindows())
        {
            return new String(new StringBuffer("::# ").append(message).toString());
        }
        else
        {
            return new String(new StringBuffer("# ").append(message).toString());
        }
    }

    private String getCopyrightNotice()
    {
        // Picks the banner matching the platform's comment syntax so that read skips every banner
        // line.
        if (isWindows())
        {
            return getCopyrightNoticeWindows();
        }
        else
        {
            return getCopyrightNoticeUnix();
        }
    }

    /**
     * Sixteen fixed lines, each starting with "::" and ending with linesep. On Windows the file
     * begins with them because no shebang is written.
     */
    private String getCopyrightNoticeWindows()
    {
        StringBuffer copyright = new StringBuffer()
        .append(
                new StringBuffer(
                "::########################################################################")
                .append(linesep).toString())
                .append(
                        new StringBuffer(
                        "::# Licensed Materials - Property of IBM                                 #")
                        .append(linesep).toString())
                        .append(
                                new StringBuffer(
                                "::#                                                                      #")
                                .append(linesep).toString())
                                .append(
                                        new StringBuffer(
                                        "::# IBM Content Manager for Multiplatforms V8.2 (program number 5724-B19)#")
                                        .append(linesep).toString())
                                        .append(
                                                new StringBuffer(
                                                "::# (c) Copyright IBM Corp. 1994,2002,2003.                              #")
                                                .append(linesep).toString())
                                                .append(
                                                        new StringBuffer(
                                                        "::#                                                                      #")
                                                        .append(linesep).toString())
                                                        .append(
                                                                new StringBuffer(
                                                                "::# US Government Users Restricted Rights -                              #")
                                                                .append(linesep).toString())
                                                                .append(
                                                                        new StringBuffer(
                                                                        "::# Use, duplication or disclosure restricted by GSA ADP Schedule        #")
                                                                        .append(linesep).toString())
                                                                        .append(
                                                                                new StringBuffer(
                                                                                "::# Contract with IBM Corporation                                        #")
                                                                                .append(linesep).toString())
                                                                                .append(
                                                                                        new StringBuffer(
                                                                                        "::#                                                                      #")
                                                                                        .append(linesep).toString())
                                                                                        .append(
                                                                                                new StringBuffer(
                                                                                                "::#  Program name   : setprocenv.bat                                     #")
                                                                                                .append(linesep).toString())
                                                                                                .append(
                                                                                                        new StringBuffer(
                                                                                                        "::#                                                                      #")
                                                                                                        .append(linesep).toString())
                                                                                                        .append(
                                                                                                                new StringBuffer(
                                                                                                                "::#  Description    : This script is used as a central repository for    #")
                                                                                                                .append(linesep).toString())
                                                                                                                .append(
                                                                                                                        new StringBuffer(
                                                                                                                        "::#                   all the environment variables required for         #")
                                                                                                                        .append(linesep).toString())
                                                                                                                        .append(
                                                                                                                                new StringBuffer(
                                                                                                                                "::#                   RM utilities                                       #")
                                                                                                                                .append(linesep).toString())
                                                                                                                                .append(
                                                                                                                                        new StringBuffer(
                                                                                                                                        "::########################################################################")
                                                                                                                                        .append(linesep).toString());
        return copyright.toString();
    }

    private String getCopyrightNoticeUnix()
    {
        // Sixteen fixed lines, each starting with '#' and ending with linesep; on Unix they follow
        // the #!/bin/sh line.
        StringBuffer copyright = new StringBuffer()
        .append(
                new StringBuffer(
                "##############################################################################")
                .append(linesep).toString())
                .append(
                        new StringBuffer(
                        "# Licensed Materials - Property of IBM                                       #")
                        .append(linesep).toString())
                        .append(
                                new StringBuffer(
                                "#                                                                            #")
                                .append(linesep).toString())
                                .append(
                                        new StringBuffer(
                                        "# IBM Content Manager for Multiplatforms V8.2 (program number 5724-B19)      #")
                                        .append(linesep).toString())
                                        .append(
                                                new StringBuffer(
                                                "# (c) Copyright IBM Corp. 1994,2002,2003.                                    #")
                                                .append(linesep).toString())
                                                .append(
                                                        new StringBuffer(
                                                        "#                                                                            #")
                                                        .append(linesep).toString())
                                                        .append(
                                                                new StringBuffer(
                                                                "# US Government Users Restricted Rights -                                    #")
                                                                .append(linesep).toString())
                                                                .append(
                                                                        new StringBuffer(
                                                                        "# Use, duplication or disclosure restricted by GSA ADP Schedule              #")
                                                                        .append(linesep).toString())
                                                                        .append(
                                                                                new StringBuffer(
                                                                                "# Contract with IBM Corporation                                              #")
                                                                                .append(linesep).toString())
                                                                                .append(
                                                                                        new StringBuffer(
                                                                                        "#                                                                            #")
                                                                                        .append(linesep).toString())
                                                                                        .append(
                                                                                                new StringBuffer(
                                                                                                "#  Program name   : setprocenv.sh    (UNIX shell script)                     #")
                                                                                                .append(linesep).toString())
                                                                                                .append(
                                                                                                        new StringBuffer(
                                                                                                        "#                                                                            #")
                                                                                                        .append(linesep).toString())
                                                                                                        .append(
                                                                                                                new StringBuffer(
                                                                                                                "#  Description    : This script is used as a central repository for          #")
                                                                                                                .append(linesep).toString())
                                                                                                                .append(
                                                                                                                        new StringBuffer(
                                                                                                                        "#                   all the environment variables required for the           #")
                                                                                                                        .append(linesep).toString())
                                                                                                                        .append(
                                                                                                                                new StringBuffer(
                                                                                                                                "#                   run control script /etc/rc.cmrmproc                      #")
                                                                                                                                .append(linesep).toString())
                                                                                                                                .append(
                                                                                                                                        new StringBuffer(
                                                                                                                                        "##############################################################################")
                                                                                                                                        .append(linesep).toString());

        return copyright.toString();
    }

    // -------------------------------------------------------------------------------
    /**
     * This method appends the RMAppdir property to the setprocenv environment
     * variable under the rm_name_rmappdir variable.
     * 
     * @param rmAppDir --
     *            rm application directory to be stored
     * @param propsFromInstall --
     *            properties object to be passed to the RMCommonVars
     * @param suffix -- RM suffix passed to RMCommonVars
     * @throws MissingRMParamException
     */
    public void addRMPath(String rmAppDir, Properties propsFromInstall,
            String suffix) throws MissingRMParamException
    {
        // Resolves the RM name for the application from the cache. It then updates an existing
        // <rm>_rmappdir line through rmUtil or appends a new one via the temp-file copy, and
        // finally reloads the cache on both branches.
        RMCommonVars rmVars = null;
        String rmName = null;
        String rmApp = null;
        String ibmcmroot = null;
        boolean rmNameFound = false;
        try
        {
            // getRMName throws MissingRMParamException when no cached <x>_rmappname equals rmApp,
            // which is the case before addRM has run for this application. The exception is logged
            // and rethrown.
            rmVars = new RMCommonVars(rmUtil, propsFromInstall, suffix);
            // look up the rm name that belongs to the rm application in the
            // setprocenv file
            rmApp = rmVars.getRmApp();
            rmName = this.getRMName(rmApp);
            ibmcmroot = rmVars.getIbmCmRoot();
            
            if(isWindows()){
                //replace forward-slashes to backward in rmAppDir
                rmUtil.print(log, "replacing forward slashes to backward for rmAppDir..", "dbgmsg");
                rmUtil.print(log, "rmAppDir before replace:" + rmAppDir, "dbgmsg");
                // Example: "C:/cm/rmapp/lib" becomes "C:\cm\rmapp\lib" before it is stored or
                // compared.
                rmAppDir = rmAppDir.replace('/','\\');
                rmUtil.print(log, "rmAppDir after replace:" + rmAppDir, "dbgmsg");
            }            
        }
        catch (MissingRMParamException ex)
        {
            rmUtil.print(log, ex.getMessage(), "dbgmsg");
            throw ex;
        }

        // update rm_name_rmappdir if it exists, otherwise append it
        if (propEnvCache.containsKey(new StringBuffer(String.valueOf(rmName)).append("_").append(
                RMAPPDIR).toString()))
        {
            // An existing entry is changed through rmUtil.updateProcEnvParam, using the root from
            // rmVars, rather than being appended a second time.
            rmUtil.updateProcEnvParam(log, ibmcmroot, rmName, RMAPPDIR,
                    rmAppDir);
            rmUtil
            .print(
                    log,
                    "Updated rmappdir information in setprocenv for rmname="
                    + rmName, "dbgmsg");
        }
        else
        {
            // With no existing entry, appends "rmdb_rmappdir=<dir>" in the platform's set form
            // and, off Windows, "export rmdb_rmappdir". It uses the same
            // copy-to-.tmp-then-copy-back steps as addRM.
            File setprocenvFile = new File(setprocenvFilePath);

            FileWriter writer = null;
            FileReader reader = null;
            StringBuffer fileContent = null;
            try
            {
                // create temp file
                String tempFilePath = new StringBuffer(String.valueOf(setprocenvFilePath))
                .append(".tmp").toString();
                File tempFile = new File(tempFilePath);

                // open input and output streams
                reader = new FileReader(setprocenvFile);
                writer = new FileWriter(tempFile);

                // copy contents from setprocenv.sh
                char[] buffer = new char[1024]; // characters
                int bytes_read = 0;
                while ((bytes_read = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, bytes_read); // write
                }
                writer.flush();

                // close reader
                reader.close();

                // create content to write
                fileContent = new StringBuffer();
                fileContent.append(new StringBuffer(getSetVariableCmd(
                        new StringBuffer(String.valueOf(rmName)).append('_').append(RMAPPDIR)
                        .toString(), rmAppDir)).append(linesep)
                        .toString());
                if (!isWindows())
                {
                    fileContent
                    .append(new StringBuffer(
                            getExportVariableCmd(new StringBuffer(
                                    String.valueOf(rmName)).append('_').append(
                                            RMAPPDIR).toString()))
                                            .append(linesep).toString());
                }

                // write to temp file
                writer.write(fileContent.toString());
                writer.flush();

                writer.close();

                // Copy failures are rewrapped as IOException so the catch below logs them; nothing
                // is returned to or thrown at the caller.
                try
                {
                    // copy temp file to old setprocenv.sh
                    rmUtil.copyFiles(tempFilePath, setprocenvFilePath);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    throw new IOException(e.getMessage());
                }
            }
            catch (IOException iox)
            {
                // Logged as errmsg and swallowed; the method still goes on to the cache reload
                // below.
                rmUtil.print(log, new StringBuffer("Cannot create file: ")
                .append(setprocenvFilePath).toString(), "errmsg");
            }
            finally
            {
                // This close runs even after the explicit close above; closing a FileWriter that
                // is already closed has no effect.
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException ioe)
                    { /* ignore */
                    }
                }
                fileContent = null;
            }
        }
        try
        {
            // The cache is reloaded on both branches so getRMPath sees the new rmappdir. A missing
            // file at this point is logged, not thrown.
            this.refreshEnvCache();
        }
        catch (IOException iox)
        {
            rmUtil.print(log, new StringBuffer("Cannot create file: ").append(
                    setprocenvFilePath).toString(), "errmsg");
        }
    }

    /**
     * This method retrieves from setprocenv the rm application path
     * (rmappdir) of which the application jdbc files exist under given the rm
     * application name (rmappname).
     * 
     * @param rmAppName --
     *            used to look-up the corresponding rm name in setprocenv env
     * @return String -- value of the rm application jdbc library path;
     *         null if it is not set
     */
    public String getRMPath(String rmAppName) throws MissingRMParamException
    {
        String rmName = null;
        String rmAppDir = null;

        try
        {
            // Returns null when the RM is known but has no rmappdir entry, which is the state
            // right after addRM and before addRMPath.
            rmName = this.getRMName(rmAppName);
            rmAppDir = propEnvCache.getProperty(new StringBuffer(String.valueOf(rmName))
                    .append("_").append(RMAPPDIR).toString());
            return rmAppDir;
        }
        catch (MissingRMParamException ex)
        {
            // Rethrown unchanged; the exception message already names the script path and the
            // application name.
            throw ex;
        }
    }

    /**
     * This method returns the rm name stored in the setprocenv env. based on
     * the given rm application name as mapped to in setprocenv.
     * 
     * @param rmAppName --
     *            rm application name look-up
     * @return the rm name associated with the given rm app name.
     * @throws MissingRMParamException
     */
    private String getRMName(String rmAppName) throws MissingRMParamException
    {
        // Linear scan of every cached key. For example, key rmdb_rmappname with value icmrmapp and
        // rmAppName "icmrmapp" yields rmdb. The value comparison is exact and case-sensitive.
        Enumeration enumeration = propEnvCache.keys();
        String rmName = null;
        String currentEnvName = null;
        String currentEnvValue = null;
        boolean foundRmName = false;

        while (enumeration.hasMoreElements())
        {
            currentEnvName = (String) enumeration.nextElement();
            currentEnvValue = propEnvCache.getProperty(currentEnvName);

            if (currentEnvName.endsWith("_rmappname"))
            {
                // found a _rmappname variable, check for value.
                if (currentEnvValue.equals(rmAppName))
                {
                    foundRmName = true;
                    // lastIndexOf strips only the final "_rmappname". An RM name that itself
                    // contains that text keeps it in the returned prefix.
                    int endPosition = currentEnvName.lastIndexOf("_rmappname");

                    // the rm name is the part before the _rmappname suffix
                    rmName = currentEnvName.substring(0, endPosition);
                }
            }
        }

        if (!foundRmName)
        {
            // An empty cache, such as one left by the properties constructor when the file did not
            // exist, always ends here.
            throw new MissingRMParamException(
                    new StringBuffer(
                    "RM name not found in cache for setprocenv (").append(
                            this.setprocenvFilePath).append(
                                    ") for the rm application name given: ").append(
                                            rmAppName).toString());
        }

        return rmName;
    }

    /**
     * Retrieve the rm database name from setprocenv given a rm application
     * name using rm application name to find the rm name and use the rm name to
     * retrieve the database name.
     * 
     * @param rmAppName --
     *            rm application name to find rm name
     * @return rm database name associated with the given rm application name.
     * @throws MissingRMParamException
     */
    public String getRMDBName(String rmAppName) throws MissingRMParamException
    {
        String rmName = null;
        String rmDBName = null;

        try
        {
            // Reads <rm>_dbname, the value addRM copied from rmVars.getDbName(); null if that line
            // is absent from the file.
            rmName = this.getRMName(rmAppName);
            rmDBName = propEnvCache.getProperty(new StringBuffer(String.valueOf(rmName))
                    .append("_").append(DBNAME).toString());
            return rmDBName;
        }
        catch (MissingRMParamException ex)
        {
            throw ex;
        }

    }

    /**
     * Refresh the environment cache to make sure it's the latest settings from
     * setprocenv.
     * 
     * @throws FileNotFoundException
     */
    private void refreshEnvCache() throws FileNotFoundException
    {
        rmUtil.print(log, "RMSetprocenvManager refreshEnvCache() -- entering",
                "debug");
        try
        {
            rmUtil.print(log,
                    "RMSetprocenvManager refreshEnvCache() -- setprocenvFilePath="
                    + setprocenvFilePath, "debug");
            // The field is assigned only after read returns. On FileNotFoundException the previous
            // cache stays in place.
            propEnvCache = read(setprocenvFilePath);

            rmUtil.print(log,
                    "RMSetprocenvManager refreshEnvCache() -- print propEnvCache content:",
            "debug");
            Enumeration enumCache = propEnvCache.keys();
            String currKey = null;
            String currValue = null;
            // print out the keys and values.
            while (enumCache.hasMoreElements())
            {
                currKey = (String) enumCache.nextElement();
                if (currKey == null)
                {
                    rmUtil.print(log, "propEnvCache: key null", "debug");
                }
                currValue = propEnvCache.getProperty(currKey);
                rmUtil.print(log, "propEnvCache: key=" + currKey
                        + " \t value=" + currValue, "debug");
            }
        }
        catch (FileNotFoundException ex)
        {
            rmUtil.print(log,
                    "FileNotFoundException : setprocenvFilePath="
                    + setprocenvFilePath, "logmsg");
            // Each stack frame goes to the log at logmsg level rather than to standard error.
            StackTraceElement[] stack = ex.getStackTrace();
            for (int i = 0; i < stack.length; i++)
            {
                rmUtil.print(log, stack[i].toString(), "logmsg");
            }
            rmUtil
            .print(log,
                    "RMSetprocenvManager refreshEnvCache() -- exiting with Exception",
                    "debug");
            // Rethrown after logging. The file-based constructor relies on this to refuse a
            // missing script, and the write methods turn it into their own error handling.
            throw ex;
        }
        finally
        {
            rmUtil.print(log, "RMSetprocenvManager refreshEnvCache() -- exiting",
            "debug");
        }
    }

    /**
     * Public parser that returns name to value pairs from the script at filepath, using this
     * platform's syntax. It neither reads nor changes propEnvCache.
     */
    public Properties read(String filepath) throws FileNotFoundException
    {
        Properties propResults = new Properties();

        File file = new File(filepath);

        FileReader filereader = null;
        BufferedReader in = null;

        StringTokenizer equalToken = null;
        StringTokenizer whiteToken = null;

        String envPrefix = "";

        // Only a missing file is thrown. Any I/O error while reading is printed, and the pairs
        // parsed so far are returned.
        if (!file.exists())
        {
            throw new FileNotFoundException(filepath);
        }

        // Windows lines may start with set, other platforms' with export. The comparison ignores
        // case, so SET and Export also count.
        if (isWindowsOS())
        {
            envPrefix = "set";
        }
        else
        {
            // unix
            envPrefix = "export";
        }

        try
        {
            filereader = new FileReader(file);

            in = new BufferedReader(filereader);

            String line;
            boolean validName = false;
            while ((line = in.readLine()) != null)
            {
                // Lines are trimmed first, so indented comments and assignments are recognised
                // too.
                line = line.trim();
                // skip empty lines and comments
                if (line.length() == 0 || this.isComment(line))
                {
                    continue;
                }

                // Split on '='. For example, "set rmdb_dbname=RMDB" gives "set rmdb_dbname" and
                // "RMDB". StringTokenizer drops empty tokens, so a line like "x=" gives one token
                // and is skipped, as are export lines listing names without '='.
                equalToken = new StringTokenizer(line, "=");

                validName = false;

                if (equalToken.countTokens() >= 2)
                {
                    // key name
                    String name = equalToken.nextToken().trim();
                    // With two or more words, the first must be the platform prefix and the second
                    // becomes the name; on Unix "export rmdb_rmappdir" passes but "set
                    // rmdb_rmappdir" is skipped. A single word is the name itself.
                    whiteToken = new StringTokenizer(name, " \t"); // takes
                    // white
                    // spaces
                    if (whiteToken.countTokens() >= 2)
                    {
                        String ignore = whiteToken.nextToken().trim();
                        // check 'set' or 'export'
                        if (!ignore.equalsIgnoreCase(envPrefix))
                        {
                            continue;
                        }

                        name = whiteToken.nextToken().trim();
                        validName = true;
                    }
                    else if (whiteToken.countTokens() == 1)
                    {
                        name = whiteToken.nextToken().trim();
                        validName = true;
                    }
                    // key value
                    String value = equalToken.nextToken().trim();
                    // Later lines with the same name overwrite earlier ones, so the last
                    // assignment in the file wins.
                    if (validName)
                        propResults.setProperty(name, value);
                }
            }

            in.close();
            filereader.close();
            in = null;
            filereader = null;
            file = null;
        }
        catch (java.io.FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (java.io.IOException e)
        {
            e.printStackTrace();
        }

        // Empty when the file has no assignment lines in this platform's syntax, e.g. a script
        // written on the other platform family.
        return propResults;
    }

    private boolean isWindowsOS()
    {
        // Same prefix test as isWindows; the parsing code uses this copy.
        return osname.startsWith("Windows");
    }

    private boolean isComment(String line)
    {
        // On Windows, REM, rem and "::" start a comment, which covers the ::# banner and titles.
        // Elsewhere only '#' does, which also covers the #!/bin/sh line.
        if ((this.isWindowsOS() && (line.startsWith("REM")
                || line.startsWith("rem") || line.startsWith("::")))
                || (!isWindowsOS() && line.startsWith("#")))
        {
            // comment entry
            return true;
        }
        return false;
    }

}
