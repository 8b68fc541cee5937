/*
 * Deploys or removes the RM web application on a WAS 5 server by preparing its archives and
 * running a platform shell script. The Properties constructor stores the input set and the silent
 * flag. configFrPropObj then reads the inputs into fields, picks install or uninstall, runs that
 * path and maps the script's exit code through retCodeTable. Install copies icmrm.war and
 * icmrm.ear to the output folder, edits the copies, and passes every setting to icmrmcfg5 through
 * execCommand as quoted positional arguments. In silent mode, ports that execCommand reads from
 * the script output are then written to the LS database.
 */
import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;
import com.ibm.cm.dbutil.DUIntlMsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Configure and deploy RM on WAS 5.0.x.
 *
 */
public class WAS50DeployRM 
{

  private final String Ccopyright = "Licensed Materials - Property of Acme\n" +
                                "Acme DB2 Content Manager Enterprise Edition V8 (program number 5724-B19)\n" +
                                "Acme DB2 Content Manager Express Edition V8 (program number 5724-F73)\n" +
                                "(c ) Copyright Acme Corp. 1994, 2004.  All Rights Reserved.\n" +
                                "US Government Users Restricted Rights -\n" +
                                "Use, duplication or disclosure restricted by GSA ADP Schedule\n" +
                                "Contract with Acme Corporation\n";
 
  /**
   * The settings below are filled from dbProps by readInputFrPropObj and
   * readInstallInputFrPropObj, and both execute methods then read them. Each starts as an empty
   * string, so a path that runs before they are read sees empty values rather than null.
   */
  private String WASHome = "";
  private String EarWarDir = "";
  private String EarWarOutDir = "";
  private String JACLFilePath = "";
  private String OraJDBCFilePath = ""; // path where jdbc file is placed for Oracle
  private String OracleHomeDir = ""; // path where Oracle runs
  private String DB2JDBCFilePath = ""; // path where jdbc file is placed for DB2
  private String WASnodename = "";
  private String RMAppSvrName = "";
  private String RMEntAppName = "";
  private String RMContextRoot = "";
  private String WASADMuserName = "";
  private String WASADMpassword = "";
  private String RMDBName = "";
  private String RMDBUserName = "";
  private String RMDBPassword = "";
  private String RMDBType = "";
  private String RMHostName = "";
  private String RMDBDomain = "";
  private String RMDBListenPort = "";
  private String IBMCMWorkingDirectory = "";
  
  /**
   * Set by getVersion to whether the last product file it probed exists. It is false when none of
   * the four candidate files is found.
   */
  private boolean WAS5prodfileExists = false;
  /**
   * Taken from the os.name system property in the Properties constructor. execCommand, GetEmptyVal
   * and both execute methods test it against Windows (as a prefix), AIX, SunOS, Linux and OS/400
   * to choose the shell, the script name and the quoting.
   */
  private String osName = null;

  
  private DUIntlMsg intlMsg;
 
  /**
   * Written by execCommand while it drains process output. It is reset to an empty string before
   * the error stream is read, and that loop ends when it reads null, so after a run the field ends
   * as null rather than holding the last output line.
   */
  private String lastLine;
  /**
   * Target folder for the deployed application, passed to the script as the install directory
   * argument. readInstallInputFrPropObj computes it from WASHome and RMAppSvrName, and
   * executeInstall computes it again the same way before use.
   */
  private String InstallDir = "";
  /**
   * Read from ICM_RM_WAS_ACTION. configFrPropObj compares it, ignoring case, with install and
   * uninstall, and any other value runs neither path.
   */
  private String WASAction = "";
  private FileOutputStream out = null;
  /**
   * The input settings given to the Properties constructor, and the source of every setting this
   * class reads. Reads go either through rmutil.getPropValue, which is declared to throw
   * MissingRMParamException, or through getProperty, which yields null or a default instead.
   */
  private Properties dbProps = null;
  /**
   * Placeholder written in place of each unused script argument during uninstall. GetEmptyVal sets
   * it per platform; while it is still empty, each slot adds only a space, and the shell would
   * then collapse those slots instead of keeping them as arguments.
   */
  private String emptyVal = "";

  // LDAP variables
  private String RMLdapEnabled = "N";
  /**
   * LDAP settings that updateLdap writes into the war copy and that executeInstall passes as the
   * last sixteen script arguments, after RMLdapEnabled. readInstallInputFrPropObj fills them,
   * using fixed defaults when RMLdapEnabled is N.
   */
  private String ldapInitialContextFactory = "";
  private String ldapServerType = "";
  private String ldapProviderUrl = "";
  private String ldapReferral = "";
  private String ldapSecurityAuthentication = "";
  private String ldapSecurityPrincipal = "";
  private String ldapSecurityCredentials = "";
  private String ldapRootDn = "";
  private String ldapSearchScope = "";
  private String ldapAuthenticationAttribute = "";
  private String ldapSecurityProtocol = "";
  private String ldapPort = "";
  private String ldapDescAttr = "";
  private String ldapMaxRecords = "";
  private String ldapServerTimeout = "";
  
  // Library Server related
  private RMCommonUtils rmutil = new RMCommonUtils();
  /**
   * Ports taken by execCommand from the first and second output lines that hold STRING_HOST_ALIAS.
   * updateSvrPortsInLSDB writes them to the LS tables, so they only carry values after the install
   * command has run on this instance.
   */
  private String AppSvrHTTPPort = "";
  private String AppSvrHTTPSPort = "";
  /**
   * Filled from the ICM_LS_*_01 keys inside updateSvrPortsInLSDB. The password is then replaced by
   * the result of rmutil.decodePw before the updates use it.
   */
  private String LSDBName = "";
  private String LSDBUserName = "";
  private String LSDBPassword = "";
  private String product = "";
  private String RMAppSvrEd = "";
  
  // LogService instance
  private LogService log;
  
  // Silent mode flag
  private boolean isSilent = false;
  
  /**
   * Separators taken from OSService. The log folder and config file paths are joined with FS,
   * while the archive and install paths use File.separator.
   */
  private final String FS = OSService.FS;
  private final String PS = OSService.PS;
  private final String LS = OSService.LS; //Line Separator
  private final String CID = "WAS50DeployRM"; //Class ID
  /**
   * Maps a script exit code, written as a decimal string, to the code that configFrPropObj
   * returns. populateRetCodeTable fills it.
   */
  private Hashtable retCodeTable = new Hashtable(); //Maps old to new ret codes
  private final String SPACE = " ";
  private final String IBMCMCONFIG = "ibmcmconfig.properties";
  /**
   * Marks the script output lines that carry a host alias port. execCommand takes the text after
   * the first "*:" on such a line as the port number.
   */
  private static final String STRING_HOST_ALIAS = "addHostAlias: adding alias: *:" ;

  
  /**
   *<p> To fix the characters output by wsadmin on os/400.
   * Translate out all the upper case chars with hi bits on. 
   * If they are more than 25% of chars ostensibly from an OS/400 string
   * then translate. 
   */  
  public static String fixLine(String line ) {
    if (line != null) {
      int len = line.length();
      char[] eChars = new char[len];
      line.getChars( 0, len, eChars, 0);
      int ebcdicCount=0;
      // Counts the chars whose codes run from 129 to 249. A line whose chars are all at or below
      // 128 counts zero and is returned unchanged.
      for (int i=0; i<len; i++) if (eChars[i]> 128 && eChars[i] <=249) ebcdicCount++;
      // Translation needs more than a quarter of the chars to fall in that range, using integer
      // division. For a 10-char line, 10/4 is 2, so 3 such chars trigger translation and 2 do not;
      // an empty line never does.
      if (ebcdicCount > len/4) {
        char[] newChars = new char[len];
        // Every char below 256 is replaced by its EtoChar entry, so the whole line is translated,
        // not only the chars that were counted.
        for (int i=0; i<len; i++) if (eChars[i]<256) newChars[i] = EtoChar[eChars[i]];
        line = new String(newChars);
      }
    }
    return line; 
  }    
 
  /**
   * Executes the comand in execCmd and logs its output and errors.
   * @param Command command to be executed
   * @return Return code
   */
  public int execCommand (String Command) {
    String line = "";
    String execCmd = Command;
    Process process = null;
    // Stays 1 when the process cannot be started or waitFor throws, because the catch below
    // swallows the exception. A launch failure is therefore reported with the same code as a
    // script failure.
    int rc = 1;
    
    // debug mode variable
    final String DEBUG_TAG = "dbgmsg"; 
  
    try {
      // The command string goes whole to a shell as its /C or -c argument. The shell, not Java,
      // splits it into words and honours the quotes that the callers add around each value.
      String[] cmd = new String[3];
      if (osName.startsWith("Windows")) {
        cmd[0] = "cmd.exe";
        cmd[1] = "/C";
        cmd[2] = execCmd;
      }
      else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux")) {
        cmd[0] = "/usr/bin/ksh"; 
        cmd[1] = "-c";      
        cmd[2] = execCmd;
      } 
      else if (osName.equals("OS/400")) {
        cmd[0] = "/usr/bin/qsh";
        cmd[1] = "-c";
        cmd[2] = execCmd;
      }
      else {
        // On any other system the message is printed and the JVM exits with status 0, whatever
        // isSilent says.
        intlMsg.print("displayUnsupported", SPACE);
        System.exit(0);
      }
      
      // Standard error joins standard output, so a child that writes much to either never blocks.
      process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      
      BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
    
      try { 
        BufferedReader dip = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Counts host alias lines: 1 before the first such line, 2 after it and 3 after the
        // second. Later alias lines are still logged but change neither port.
        int iter = 1;
        
        // The loop reads the joined output to its end; the error stream is then already at its
        // end. lastLine holds the previous line, and each new line is logged as it arrives.
        while (line != null) {
          if (osName.equals("OS/400")) {
            line = fixLine( line );
          }
          lastLine = line; 
          line = dip.readLine();
          if  (line != null) {
            // On OS/400 each line passes through fixLine before it is logged or searched for the
            // alias marker, so the port is read from translated text. Every output line is logged
            // at the dbgmsg level as it arrives.
            if (osName.equals("OS/400")) {
              line = fixLine( line );
            }
            rmutil.print(log, line, DEBUG_TAG);
            
            if (line.indexOf(STRING_HOST_ALIAS)!=-1) {               
              if (iter==1) {                
                // For the line 'addHostAlias: adding alias: *:9080', the text after the first "*:"
                // is 9080; trimmed, it becomes AppSvrHTTPPort. The next such line fills
                // AppSvrHTTPSPort the same way.
                AppSvrHTTPPort = line.substring(line.indexOf("*:")+2, line.length()).trim();
                iter++;
              } else {
                if (iter==2) {    	    	
                  AppSvrHTTPSPort = line.substring(line.indexOf("*:")+2, line.length()).trim();
                  iter++;
                }
              }              
              rmutil.print(log, new StringBuffer("WAS50DeployRM.execCommand(), iter= ").append(iter).append(", AppSvrHTTPPort= ").append(AppSvrHTTPPort).append(", AppSvrHTTPSPort= ").append(AppSvrHTTPSPort).toString(), DEBUG_TAG);
            }            
          }          
        }
        
        // Starts at an empty string so that the loop body runs once before the first read. That
        // first pass logs an empty line.
        lastLine = "";
        while (lastLine != null) {
          rmutil.print(log, lastLine, DEBUG_TAG);
          lastLine = error.readLine();
          if (osName.equals("OS/400")) {
            lastLine = fixLine( lastLine );
          }          
        }
      
        error.close();
        dip.close();
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    
      // Waits for the child process only after its output has been drained.
      rc = process.waitFor();
      
      process.destroy();
          
    }
    catch(Exception t) {
      t.printStackTrace();
    }
    
    rmutil.print(log, new StringBuffer("execCommand(): rc= ").append(rc).toString(), DEBUG_TAG);
    return rc;
  }
 
  
  /**
   * Creates an instance with the no-argument constructor and does nothing else. A deployment runs
   * only through the Properties constructor followed by configFrPropObj.
   */
  public static void main(String[] args) throws Exception {
 
    new WAS50DeployRM();
  } 
  
  /**
   * Executes appropriate command for install RM
   *
   * @return Return code
   */
  public int executeInstall() {
    rmutil.print(log, "executeInstall()", "trac");
    // Return codes: 0 on success, or when silent mode finds the application already deployed; 2
    // for InvalidRMParamException; 3 for MissingRMParamException; 1 for other failures. Otherwise
    // the method returns the script's own exit code.
    int rc = 1;
 
    // On OS/400 the install folder sits under the profile of the RM server. WASHome
    // '/a/ProdData/b' with RMAppSvrName 'rm1' gives '/a/UserData/b/profiles/rm1/installedApps',
    // where the offset 8 skips the word ProdData. Without that word, InstallDir keeps its earlier
    // value.
    if (osName.equals("OS/400")) {
	    int prodDataIndex  = WASHome.indexOf("ProdData");
	    if (prodDataIndex >= 0) {
	    	InstallDir = new StringBuffer(WASHome.substring(0, prodDataIndex)).append("UserData").append(WASHome.substring(prodDataIndex+8)).append(File.separator).append("profiles").append(File.separator).append(RMAppSvrName).append(File.separator).append("installedApps").toString();
	    }
	}
	else {
		// Elsewhere the folder is simply WASHome plus installedApps; '/opt/was' gives
		// '/opt/was/installedApps'.
		InstallDir = new StringBuffer(WASHome).append(File.separator).append("installedApps").toString();
	}
	
    StringBuffer commandToRun = new StringBuffer("");
    StringBuffer commandToPrint = new StringBuffer("");
    
    try {
      // Only silent mode runs the prerequisite checks and existence tests here. checkInstallPreq
      // returns false for a low version or the server1 name, which gives code 1, and throws for a
      // missing path, which gives code 2.
      if (isSilent) { // for silent installer
        if (!checkInstallPreq()) {
         return rc;
        }
        // An existing server only logs a warning, and that test is skipped on OS/400. An existing
        // application ends the install with 0 before anything is copied or changed.
        if (!osName.equals("OS/400") && rmutil.isServerExist(log, WASHome, RMAppSvrName, WASADMuserName, WASADMpassword)) {
          rmutil.print(log, new StringBuffer("WARN : RM Application Server: ").append(RMAppSvrName).append(" already exist.").toString(), "logmsg");
        }
        if (rmutil.isEntAppExist(log, dbProps, WASHome, WASnodename, RMEntAppName, WASADMuserName, WASADMpassword)) {
          rmutil.print(log, new StringBuffer("WARN : RM Application: ").append(RMEntAppName).append(" already exist.").append(" Skip the deployment.").toString(), "logmsg");
          return rc=0;
        }      	      	
      }
 
      // The admin server must be up before the script runs. If rmutil cannot start it, the install
      // stops with 1 and no files are copied.
      if (!rmutil.startWASAdminServer(log, WASHome, RMAppSvrName, WASADMuserName, WASADMpassword)) {
        return rc;
      }
      
      // Both archives are copied into EarWarOutDir and only the copies are edited, so the
      // originals in EarWarDir stay unchanged and the same input folder can be used again.
      String tempEarPath = new StringBuffer(EarWarOutDir).append(File.separator).append("icmrm.ear").toString();
      String tempWarPath = new StringBuffer(EarWarOutDir).append(File.separator).append("icmrm.war").toString();
      // copyWarFile throws instead of returning false, so a missing or unreadable source archive
      // ends the install in the generic catch with code 1.
      if (!copyWarFile(new StringBuffer(EarWarDir).append(File.separator).append("icmrm.war").toString(), tempWarPath)) {
        return rc;
      }
      if (!copyWarFile(new StringBuffer(EarWarDir).append(File.separator).append("icmrm.ear").toString(), tempEarPath)) {
        return rc;
      }
      // The edits run in a fixed order on the copies: the context root in the ear, then the
      // database settings, log folder and LDAP settings in the war. Each step throws on failure,
      // so no later step runs after an earlier one fails.
      if (!updateContext(tempEarPath, RMContextRoot)) {
        return rc;
      }
      if (!updateProperties(tempWarPath, RMDBName, RMDBUserName, RMDBPassword, RMDBType, RMHostName, RMDBDomain, RMDBListenPort)) {
        return rc;
      }
      // The log folder is IBMCMWorkingDirectory/log/rm/node/application. A working folder 'work',
      // node 'node1' and application 'icmrm' give work/log/rm/node1/icmrm.
      if (!updateLogging(tempWarPath,new StringBuffer(IBMCMWorkingDirectory).append(FS).append("log").append(FS).append("rm").append(FS).append(WASnodename).append(FS).append(RMEntAppName).toString())) {
        return rc;
      }
      if (!updateLdap(tempWarPath, RMLdapEnabled, ldapInitialContextFactory, ldapServerType, ldapProviderUrl, ldapReferral, 
                       ldapSecurityAuthentication, ldapSecurityPrincipal, ldapSecurityCredentials, ldapRootDn, 
                       ldapSearchScope, ldapAuthenticationAttribute, ldapSecurityProtocol,
                       ldapPort, ldapDescAttr, ldapMaxRecords, ldapServerTimeout)) {
        return rc;
      }         
    } catch (MissingRMParamException e) {
      // The exception is logged with an empty level tag, followed by its stack trace; the same 3
      // and 2 codes are used by executeUninstall and configFrPropObj.
      rmutil.print(log, new StringBuffer("executeInstall(): MissingRMParamException: ").append(e.getMessage()).toString(), "");      
      rmutil.print(log, rmutil.getStackTrace(e), "");
      return 3;
    } catch (InvalidRMParamException e) {
      rmutil.print(log, new StringBuffer("executeInstall(): InvalidRMParamException: ").append(e.getMessage()).toString(), "");
      rmutil.print(log, rmutil.getStackTrace(e), "");
      return 2;
    } catch (Exception e) {
      rmutil.print(log, e.getMessage(), "");
      rmutil.print(log, rmutil.getStackTrace(e), "");
      return rc;
    } 
    
    rmutil.print(log, "WAS50DeployRM.executeInstall(): icmrmcfg5.bat.....", "");
    // Windows cmd gets double quotes and ksh or qsh get single quotes. Either way, each value,
    // even one containing spaces, reaches the script as one argument.
    String quote = "\"";
    if (osName.startsWith("Windows")) {
      commandToRun.append("icmrmcfg5.bat");
      commandToPrint.append("icmrmcfg5.bat");
      quote = "\""; //Double quote for Windows
    }
    else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux") || osName.equals("OS/400")) {
      commandToRun.append("icmrmcfg5.sh");
      commandToPrint.append("icmrmcfg5.sh");
      quote = "'"; //Single quote for platforms other than Windows
    }
    else {
      // An unsupported system exits the JVM only outside silent mode. In silent mode the install
      // returns 1, by which point the archive copies have already been edited.
      intlMsg.print("displayUnsupported", SPACE);
      if (!isSilent) System.exit(0);
      return rc;
    }
    
    //rmdbnames
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMDBName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMDBName).append(quote).toString());
    //rmdbuser
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMDBUserName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMDBUserName).append(quote).toString());
    //rmdbpassword
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMDBPassword).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append("********").append(quote).toString());
    //rmdbtype
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMDBType).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMDBType).append(quote).toString());
    //rmhostname
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMHostName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMHostName).append(quote).toString());
    //rmdbdomain
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMDBDomain).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMDBDomain).append(quote).toString());
    //rmdblistenport
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMDBListenPort).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMDBListenPort).append(quote).toString());
    //rmearwardir
    commandToRun.append(new StringBuffer(" ").append(quote).append(EarWarDir).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(EarWarDir).append(quote).toString());
    //jaclfileloc
    commandToRun.append(new StringBuffer(" ").append(quote).append(JACLFilePath).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(JACLFilePath).append(quote).toString()); 
    //icmrm
    commandToRun.append(" install");  
    commandToPrint.append(" install");        
    //wshome
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASHome).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(WASHome).append(quote).toString());
    //wsadminid
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASADMuserName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(WASADMuserName).append(quote).toString());
    //wsadmpwd
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASADMpassword).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append("********").append(quote).toString());
    //wsnodename
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASnodename).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(WASnodename).append(quote).toString());
    //rmappsvrnamenotmin1
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMAppSvrName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMAppSvrName).append(quote).toString());
    //rmentappname
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMEntAppName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMEntAppName).append(quote).toString());    
    //rmcontextroot
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMContextRoot).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMContextRoot).append(quote).toString());
    //install directory for warfile (jacl parm installdir)
    commandToRun.append(new StringBuffer(" ").append(quote).append(InstallDir).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(InstallDir).append(quote).toString());
    //DB2 jdbc file path
    commandToRun.append(new StringBuffer(" ").append(quote).append(DB2JDBCFilePath).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(DB2JDBCFilePath).append(quote).toString());
    //Oracle jdbc path
    commandToRun.append(new StringBuffer(" ").append(quote).append(OraJDBCFilePath).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(OraJDBCFilePath).append(quote).toString());
    //oracle home  path
    commandToRun.append(new StringBuffer(" ").append(quote).append(OracleHomeDir).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(OracleHomeDir).append(quote).toString());
    
     //RM Output distributed Temp file path.  
    commandToRun.append(new StringBuffer(" ").append(quote).append(EarWarOutDir).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(EarWarOutDir).append(quote).toString());

    // LDAP parms
	commandToRun.append(new StringBuffer(" ").append(quote).append(RMLdapEnabled).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(RMLdapEnabled).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapInitialContextFactory).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapInitialContextFactory).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapServerType).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapServerType).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapProviderUrl).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapProviderUrl).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapReferral).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapReferral).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapSecurityAuthentication).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapSecurityAuthentication).append(quote).toString());
    commandToRun.append(new StringBuffer(" ").append(quote).append(ldapSecurityPrincipal).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapSecurityPrincipal).append(quote).toString());
    commandToRun.append(new StringBuffer(" ").append(quote).append(ldapSecurityCredentials).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append("********").append(quote).toString());
    commandToRun.append(new StringBuffer(" ").append(quote).append(ldapRootDn).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapRootDn).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapSearchScope).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapSearchScope).append(quote).toString());	
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapAuthenticationAttribute).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapAuthenticationAttribute).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapSecurityProtocol).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapSecurityProtocol).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapPort).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapPort).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapDescAttr).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapDescAttr).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapMaxRecords).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapMaxRecords).append(quote).toString());
	commandToRun.append(new StringBuffer(" ").append(quote).append(ldapServerTimeout).append(quote).toString());
	commandToPrint.append(new StringBuffer(" ").append(quote).append(ldapServerTimeout).append(quote).toString());      
	
	rmutil.print(log, "WAS50DeployRM.executeInstall(): execCommand().....", "");
	// Only the masked copy of the command is logged; commandToRun itself goes straight to
	// execCommand.
	rmutil.print(log, commandToPrint.toString(), "dbgmsg");
	
	//Execute command and return command status.
	rc = execCommand(commandToRun.toString());
	rmutil.print(log, new StringBuffer("WAS50DeployRM.executeInstall(): wsadmin rc= ").append(rc).toString(), "dbgmsg");   
      
      
    // delete the temporary icmrm.war and icmrm.ear files
    try {
      // Waits five seconds before each delete. If the sleep or a delete throws, the remaining
      // delete is skipped and a message naming EarWarOutDir is printed instead.
      Thread.currentThread().sleep(5000);
      rmutil.deleteFile(new StringBuffer(EarWarOutDir).append(File.separator).append("icmrm.war").toString());
      Thread.currentThread().sleep(5000);
      rmutil.deleteFile(new StringBuffer(EarWarOutDir).append(File.separator).append("icmrm.ear").toString());
    }
    catch(Exception ex) {
      Object[] outdir = new Object[1];
      outdir[0] = EarWarOutDir;      
      System.out.println(intlMsg.getMessage("displayPasswdWarn", outdir));
    }
    
    System.out.println("\n");      
        
    // update RM port information into LS DB
      if (isSilent && useWasSSL() && isLSInstalled()) {
        // Runs only in silent mode, when both SSL IHS flags are N and LSDB_ENABLED is Y. A failure
        // here only logs a warning and leaves rc as the script returned it.
        if (updateSvrPortsInLSDB(log)) {
          rmutil.print(log, "Successfully updated RM port information in LS database", "trax");
	    }		
        else {	       
  	      rmutil.print(log, "WARN: Cannot update RM port in LS database. Please update RM port in LS using SysAdmin Client after installation.", "logmsg");
  	    }	
  	  }
  
    // Silent mode ends by starting the RM server for the CME or CMX products. The result of that
    // start is not folded into rc.
    if (isSilent) {
      startRMServerForCME();
    }
    
	rmutil.print(log, new StringBuffer("WAS50DeployRM.executeInstall(): rc= ").append(rc).toString(), "dbgmsg");            
    return rc;
  } //method

  /**
   * Executes appropriate command for uninstall RM
   *
   * @return Return code
   */
  public int executeUninstall(){
    // Uses the same return codes as executeInstall, except that 0 is returned early when silent
    // mode finds no deployed application.
    int rc = 1;
  
    StringBuffer commandToRun = new StringBuffer("");
    StringBuffer commandToPrint = new StringBuffer("");
    
    try {
      if (isSilent) { // for silent installer
        if (!checkUninstallPreq()) {
          return rc;
        }
        if (!rmutil.isEntAppExist(log, dbProps, WASHome, WASnodename, RMEntAppName, WASADMuserName, WASADMpassword)) {
          rmutil.print(log, new StringBuffer("RM Application: ").append(RMEntAppName).append(" do NOT exist").toString(), "logmsg");
          return rc=0;
        }
      }
        
      if (!rmutil.startWASAdminServer(log, WASHome, RMAppSvrName, WASADMuserName, WASADMpassword)) {
        return rc;
      }
      
      // The RM server is stopped before the script runs. A server that cannot be stopped, or whose
      // state stopServer does not recognise, ends the uninstall with 1.
      if (!stopServer(RMAppSvrName)) {
        return rc;
      }
    }
    catch (MissingRMParamException e) {
      rmutil.print(log, new StringBuffer("executeUninstall(): MissingRMParamException: ").append(e.getMessage()).toString(), "");      
      rmutil.print(log, rmutil.getStackTrace(e), "");
      return 3;
    }
    catch (InvalidRMParamException e) {
      rmutil.print(log, new StringBuffer("executeUninstall(): InvalidRMParamException: ").append(e.getMessage()).toString(), "");
      rmutil.print(log, rmutil.getStackTrace(e), "");
      return 2;
    }
    catch (Exception e) {
      rmutil.print(log, e.getMessage(), "");
      rmutil.print(log, rmutil.getStackTrace(e), "");      
      return rc;
    }
    
    // An empty admin password is replaced by the word empty before it is quoted, so the script
    // receives a non-empty value in that slot. The field itself is changed, so later uses on this
    // instance also see 'empty'.
    if (WASADMpassword.equals("")) {
	  rmutil.print(log, "WASADMpassword is empty", "");
	  WASADMpassword = "empty";
    }
    
    String quote = "\"";
    if (osName.startsWith("Windows")) {
      commandToRun.append("icmrmcfg5.bat");
      commandToPrint.append("icmrmcfg5.bat");
      quote = "\""; //Double quote for Windows
    } 
    else if (osName.equals("AIX") || osName.equals("SunOS") || osName.equals("Linux") || osName.equals("OS/400")) {
      commandToRun.append("icmrmcfg5.sh");
      commandToPrint.append("icmrmcfg5.sh");
      quote = "'"; //Single quote for other platforms
    }
    else {
      intlMsg.print("displayUnsupported", SPACE);
      if (!isSilent) System.exit(0);
      return rc;
    }
    //rmdbnames
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //rmdbuser
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //rmdbpassword
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //rmdbtype
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //rmhostname
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //rmdbdomain
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //rmdblistenport
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //rmearwardir
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //jaclfileloc
    commandToRun.append(new StringBuffer(" ").append(quote).append(JACLFilePath).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(JACLFilePath).append(quote).toString());
    
    //icmrm
    commandToRun.append(" uninstall");  
    commandToPrint.append(" uninstall");       
  
    //wshome
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASHome).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(WASHome).append(quote).toString());
    //wsadminid
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASADMuserName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(WASADMuserName).append(quote).toString());
    //wsadmpwd
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASADMpassword).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append("********").append(quote).toString());
    //wsnodename
    commandToRun.append(new StringBuffer(" ").append(quote).append(WASnodename).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(WASnodename).append(quote).toString());
    //rmappsvrnamenotmin1
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMAppSvrName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMAppSvrName).append(quote).toString());
    //rmentappname
    commandToRun.append(new StringBuffer(" ").append(quote).append(RMEntAppName).append(quote).toString());
    commandToPrint.append(new StringBuffer(" ").append(quote).append(RMEntAppName).append(quote).toString());    
    //rmcontextroot
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //install directory for warfile
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //DB2 jdbc file path
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //Oracle jdbc path
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    //oracle home  path
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());

    //LDAP parms - ALWAYS EMPTY on uninstall
	commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());	
	commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
	commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());    
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToRun.append(new StringBuffer(" ").append(emptyVal).toString());
    commandToPrint.append(new StringBuffer(" ").append(emptyVal).toString());

    // The command is logged before it runs. The masked copy differs from commandToRun only in the
    // admin password slot.
    rmutil.print(log, commandToPrint.toString(), "dbgmsg");
  
    //Execute command and return command status.
    rc = execCommand(commandToRun.toString());

    return rc;
  } //end of executeUninstall()

  /**
   * Get the value for a 'SearchTag' string from a xml file.
   * @param fileName XML file to search
   * @param parentTag Top-most level of the file
   * @param targetTag Lower level 'tag' whose value is to be returned
   * @return Search result
   * @throws Exception
   */
  protected String search(String fileName, String parentTag, String targetTag) throws Exception{
    String line = "";
    File file = new File(fileName);
    // A missing file gives an empty string, not an exception.
    if(file.exists()){
      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);
      boolean pTagFound = false;
      parentTag = new StringBuffer("<").append(parentTag).append(">").toString();
      targetTag = new StringBuffer("<").append(targetTag).append(">").toString();
      // Returns the text between the first '>' and the last '<' of the first line holding the
      // target tag, so '  <version>5.0.2</version>' gives 5.0.2. The tag and its value must sit on
      // one line. If no line matches, the loop ends with line set to null, and null is returned.
      while((line = br.readLine()) != null){
        if (line.indexOf(targetTag) > 0){
          int spos = line.indexOf(">")+1;
          int epos = line.lastIndexOf("<");
          line = line.substring(spos, epos);
          break;
        }
      }
      br.close();
      fr.close();
    }
    else{
      return "";
    }
    return line;
  } //end of search()

  /**
   * Gets version of the WAS product for the given WASHome.
   * @param WASDir WASHome
   * @return Version of the WAS product
   */
  public String getVersion(String WASDir){
    String xmlFile = "";

    // A trailing separator is added once so that the probe paths below join cleanly; '/opt/was'
    // becomes '/opt/was/'.
    if(!WASDir.endsWith(File.separator)){
      WASDir = new StringBuffer(WASDir).append(File.separator).toString();
    }
    // Product files are tried in a fixed order under properties/version: BASE, ND, Express, then
    // WAS. The first one that exists is parsed, and the later ones are not looked at.
    xmlFile = new String(new StringBuffer(WASDir).append("properties").append(File.separator).append("version").append(File.separator).append("BASE.product").toString());
    this.WAS5prodfileExists = rmutil.fileFunc(xmlFile);
    if (!WAS5prodfileExists) {
      xmlFile = new String(new StringBuffer(WASDir).append("properties").append(File.separator).append("version").append(File.separator).append("ND.product").toString());
      this.WAS5prodfileExists = rmutil.fileFunc(xmlFile);
      if (!WAS5prodfileExists) {
      	// for express edition
	      xmlFile = new String(new StringBuffer(WASDir).append("properties").append(File.separator).append("version").append(File.separator).append("Express.product").toString());
        this.WAS5prodfileExists = rmutil.fileFunc(xmlFile);
        if (!WAS5prodfileExists) {
          // fall back to WAS.product
          xmlFile = new String(new StringBuffer(WASDir).append("properties").append(File.separator).append("version").append(File.separator).append("WAS.product").toString());
          this.WAS5prodfileExists = rmutil.fileFunc(xmlFile);
		  if (!WAS5prodfileExists) {
		    return "";
		  }  
        }
      }
    }	
    try{
      // search receives an empty parent tag and matches only on the version tag. A null result
      // makes the equals call throw; the catch prints the error and the method returns an empty
      // string.
      String version = search(xmlFile, "", "version");
      if ( version.equals("") ) {
        return "";
      }
      return version;
    }
    catch(Exception e){
      System.err.println(new StringBuffer("Error=").append(e.toString()).toString());
    }
    return "";
  } //end of getVersion()
  
  /**
   * Set the value of emptyVal according to the platform
   */
  public void GetEmptyVal(){
  	
    // The placeholder is two double-quote chars on Windows and the quoted word empty on the
    // Unix-like systems, so each slot survives as an argument when the shell splits the command.
    // An unsupported system exits the JVM here.
    if (osName.startsWith("Windows")) {
      emptyVal = "\"\"";
    }	
    else if (osName.equals("AIX")) {
      emptyVal = "'empty'";
    }
    else if (osName.equals("SunOS") || osName.equals("Linux") || osName.equals("OS/400")) {        
      emptyVal = "'empty'";
    }    
    else {
      intlMsg.print("displayUnsupported", SPACE);
      System.exit(0);
    }     
  } // end of GetEmptyVal()
  /**
   * Leaves log, osName, intlMsg and dbProps null, so only main uses it. Every other method here
   * expects the Properties constructor to have run first.
   */
  public WAS50DeployRM(){
  }

  /**
   * Stores the inputs and gives rmutil the same silent flag and class id before any other call.
   * log must not be null, since getDebug is called on it here.
   */
  public WAS50DeployRM(Properties p, LogService logObject, boolean silentMode){
    this.log = logObject;
    this.populateRetCodeTable();
    this.isSilent = silentMode;
    rmutil.setSilentMode(silentMode);
    rmutil.setCID(CID);    
    this.dbProps = p; 
    this.osName = System.getProperty("os.name");
    this.intlMsg = new DUIntlMsg();
    if (log.getDebug()) {
      rmutil.setUtilDebugMode(true);
    }

    rmutil.print(this.log, "WAS50DeployRM ctor: from Properties object", "dbgmsg");
  }

/**
* load the input values into member variables
* run install or uninstall
 */
 public int configFrPropObj(){
    rmutil.print(log, "configFrPropObj()", "trac");
    // rc holds the raw script code and mappedrc the code this method returns. mappedrc stays 1
    // when the action is neither install nor uninstall.
    int rc = 1;
    int mappedrc = 1;
    populateRetCodeTable();
    // emptyVal must be set before executeUninstall builds its command. On an unsupported system
    // this call already exits the JVM.
    this.GetEmptyVal();
    
    try{
		 // A setting found missing while the inputs are read returns 3 here. The execute methods
		 // catch their own exceptions and return codes instead of throwing.
		 readInputFrPropObj();
		 if (WASAction.equalsIgnoreCase("install")) {
		   rmutil.print(log, "WAS50DeployRM.configFrPropObj(): install", "dbgmsg");
		   readInstallInputFrPropObj();
	       rc = executeInstall();
	       rmutil.print(log, new StringBuffer("WAS50DeployRM.configFrPropObj(), after executeInstall(), rc= ").append(rc).toString(), "dbgmsg");
	       // The script's code is mapped through retCodeTable. A code that is not in the table
	       // is returned unchanged.
	       mappedrc = getRetCodeValueFromTable(String.valueOf(rc));
		 }
		 else if (WASAction.equalsIgnoreCase("uninstall")) {
		   rmutil.print(log, "WAS50DeployRM.configFrPropObj(): uninstall", "dbgmsg");
		 	 rc = executeUninstall();
	       mappedrc = getRetCodeValueFromTable(String.valueOf(rc));		 	
		 }
    }catch (MissingRMParamException e){
    	 rmutil.print(log, new StringBuffer("MissingRMParamException: ").append(e.getMessage()).toString(), "");
    	 rmutil.print(log, rmutil.getStackTrace(e), "");
    	 return 3;
    }

	rmutil.print(log, new StringBuffer("configFrPropObj() rc = ").append(mappedrc).toString(), "dbgmsg");
	return mappedrc;
  }// end of configFrPropObj()
  
  /**
  * read in all the input values into member variables
  * @exception MissingRMParamException
  */
  public void readInputFrPropObj() throws MissingRMParamException{
    rmutil.print(log, "WAS50DeployRM.readInputFrPropObj()", "dbgmsg");
	// Each getPropValue call can stop the read at the first missing key with
	// MissingRMParamException, which leaves the later fields unchanged.
	WASHome = rmutil.getPropValue(dbProps,"ICM_RM_AS_HOME");
	WASnodename= rmutil.getPropValue(dbProps,"ICM_RM_WAS_NODENAME");
	RMAppSvrName= rmutil.getPropValue(dbProps,"ICM_RM_WAS_SERVERNAME");
	RMEntAppName= rmutil.getPropValue(dbProps,"ICM_RM_WEBAPPNAME");
	JACLFilePath= rmutil.getPropValue(dbProps,"ICM_RM_JACL_PATH");
	WASAction= rmutil.getPropValue(dbProps,"ICM_RM_WAS_ACTION");	
    RMDBName = rmutil.getPropValue(dbProps,"ICM_RM_DBNAME");	
    // Admin id and password are read with getProperty rather than getPropValue. A missing key
    // therefore does not raise MissingRMParamException: the id is then null, the password "".
    WASADMuserName = dbProps.getProperty("ICM_RM_WAS_ADMINID");
    WASADMpassword = dbProps.getProperty("ICM_RM_WAS_PASSWD", "");    
  }// end of readInputFrPropObj()
       
  /**
  * read in all the install input values into member variables
  * @exception MissingRMParamException
  */
  public void readInstallInputFrPropObj() throws MissingRMParamException{
    rmutil.print(log, "WAS50DeployRM.readInstallInputFrPropObj()", "dbgmsg");
   	RMContextRoot = rmutil.getPropValue(dbProps,"ICM_RM_WAS_CONTEXTROOT");
   	// Same OS/400 rule as in executeInstall, which recomputes the value before use; here WASHome
   	// and RMAppSvrName come from readInputFrPropObj, which must run first.
   	if (osName.equals("OS/400")) {
	    int prodDataIndex  = WASHome.indexOf("ProdData");
	    if (prodDataIndex >= 0) {
	    	InstallDir = new StringBuffer(WASHome.substring(0, prodDataIndex)).append("UserData").append(WASHome.substring(prodDataIndex+8)).append(File.separator).append("profiles").append(File.separator).append(RMAppSvrName).append(File.separator).append("installedApps").toString();
	    }
	}
	else {
		InstallDir = new StringBuffer(WASHome).append(File.separator).append("installedApps").toString();
	} 
   	EarWarDir = rmutil.getPropValue(dbProps,"ICM_RM_INPUT_PATH");
   	EarWarOutDir = rmutil.getPropValue(dbProps,"ICM_RM_OUTPUT_PATH");
    RMDBUserName = rmutil.getPropValue(dbProps,"ICM_RM_ADMINID");
    RMDBPassword = rmutil.getPropValue(dbProps,"ICM_RM_PASSWD");
    RMDBType = rmutil.getPropValue(dbProps,"ICM_RM_RDBMS_TYPE");
    RMHostName = rmutil.getPropValue(dbProps,"ICM_RM_DBSVRHOST");
	// The domain and listener port use getProperty, so they can be null. A null is passed as null
	// to updateProperties and appended as the text null in the script command.
	RMDBDomain =  dbProps.getProperty("ICM_RM_DBDOMAIN");
	RMDBListenPort =  dbProps.getProperty("ICM_RM_ORACLE_PORT");
	
    // Only the exact upper-case value ORACLE selects the Oracle paths, and it also requires
    // ICM_ORACLE_HOME. Any other value, including lower-case oracle, takes ICM_RM_JDBC_PATH as the
    // DB2 path.
    if (RMDBType.equals("ORACLE")) {
      OraJDBCFilePath = rmutil.getPropValue(dbProps,"ICM_RM_JDBC_PATH");
      OracleHomeDir = rmutil.getPropValue(dbProps,"ICM_ORACLE_HOME");
    } else {
      DB2JDBCFilePath = rmutil.getPropValue(dbProps,"ICM_RM_JDBC_PATH");
    }

    RMLdapEnabled = rmutil.getPropValue(dbProps,"ICM_RM_LDAP_ENABLED");

	IBMCMWorkingDirectory = rmutil.getPropValue(dbProps,"IBMCMWorkingDirectory");

	// With N, the LDAP settings get fixed defaults so that updateLdap and the script still receive
	// a full set. With Y, they are read from the ICM_LDAP_* keys, and every missing key except the
	// server type can raise MissingRMParamException.
	if (RMLdapEnabled.equalsIgnoreCase("N")) {
		RMLdapEnabled = new String(RMLdapEnabled);
		ldapInitialContextFactory = new String("com.sun.jndi.ldap.LdapCtxFactory");
		ldapServerType = new String("STANDARD_LDAP");
		ldapProviderUrl = new String("ldap\\://ldaphost.example");
		ldapReferral = new String("ignore");
		ldapSecurityAuthentication = new String("none");
		ldapSecurityPrincipal = new String("cn=root");
		ldapSecurityCredentials = new String("password");		
		ldapRootDn = new String("o=Acme,c=US"); 
		ldapSearchScope = new String("SUBTREE_SCOPE");		
		ldapAuthenticationAttribute = new String("cn");
		ldapSecurityProtocol = new String("");
		ldapPort = new String("389");
		ldapDescAttr = new String("DN");
		ldapMaxRecords = new String("5000");	
		ldapServerTimeout = new String("15");		
	} else if (RMLdapEnabled.equalsIgnoreCase("Y")) {
		RMLdapEnabled = new String(RMLdapEnabled);
		ldapInitialContextFactory = new String("com.sun.jndi.ldap.LdapCtxFactory");
		ldapServerType = dbProps.getProperty("ICM_LDAP_SERVER_TYPE");
		ldapProviderUrl = rmutil.getPropValue(dbProps,"ICM_LDAP_URL");
		ldapReferral = rmutil.getPropValue(dbProps,"ICM_LDAP_REFERRAL");
		ldapSecurityAuthentication = new String("none");
		ldapSecurityPrincipal = rmutil.getPropValue(dbProps,"ICM_LDAP_ADMINID");
		ldapSecurityCredentials = rmutil.getPropValue(dbProps,"ICM_LDAP_ADMINPASSWD");		
		ldapRootDn = rmutil.getPropValue(dbProps,"ICM_LDAP_ROOT_DN");
		ldapSearchScope = rmutil.getPropValue(dbProps,"ICM_LDAP_SEARCH_SCOPE");
		ldapAuthenticationAttribute = rmutil.getPropValue(dbProps,"ICM_LDAP_AUTH_ATTRIBUTE");
		ldapSecurityProtocol = new String("");
		ldapPort = rmutil.getPropValue(dbProps,"ICM_LDAP_PORT");
		ldapDescAttr = new String("DN");
		ldapMaxRecords = new String("5000");	
		ldapServerTimeout = new String("15");				
		}
  }// end of readInstallInputFrPropObj()
      
	/**
	* checks the install prerequisites
	* @exception InvalidRMParamException
	*/
	public boolean checkInstallPreq() throws Exception,InvalidRMParamException, MissingRMParamException{   		
     //WASHome exist
     if (rmutil.dirFunc(WASHome) == false) {
     	// A missing WASHome, JACL file, archive, output folder or JDBC file throws
     	// InvalidRMParamException naming that path. A low version or the server1 name returns
     	// false instead.
     	rmutil.print(log, new StringBuffer("invalid - WASHome : ").append(WASHome).toString(), "errmsg");
     	throw new InvalidRMParamException(WASHome);
     }

     //WASVersion >= 5.0.0
     if (getVersion(WASHome).trim().compareTo("5.0.0") < 0) {
     	// getVersion runs a second time here only to log the value it found.
     	rmutil.print(log, new StringBuffer("invalid - version : ").append(getVersion(WASHome).trim()).toString(), "errmsg");
     	return false;
     }

	 //AppSvrName  can not be 'server1'
	 if (RMAppSvrName.equalsIgnoreCase("server1")) {
	 	rmutil.print(log, new StringBuffer("invalid - server cannot be server1 - RMAppSvrName: ").append(RMAppSvrName).toString() , "errmsg");
	 	return false;
	 }

     //JACLFilePath path
     if (rmutil.fileFunc(JACLFilePath) == false) {
     	rmutil.print(log, new StringBuffer("invalid - JACLFilePath: ").append(JACLFilePath).toString() , "errmsg");
     	throw new InvalidRMParamException(JACLFilePath);
     }

     //is node name given valid ?
     if (!osName.equals("OS/400")) {
      // The node check is skipped on OS/400; elsewhere a missing installedApps/node folder only
      // logs a warning and does not fail the check.
      String nodePath = new StringBuffer(WASHome).append(FS).append("installedApps").append(FS).append(WASnodename).toString();
      if (rmutil.dirFunc(nodePath) == false) {
       rmutil.print(log, new StringBuffer("Warning: nodename not valid (if WAS5.x) :").append(WASnodename).append("(").append(nodePath).append(" does NOT exist)").toString(), "logmsg");
      }
     }

     //war/ear file input path
     String warabspath = new StringBuffer(EarWarDir).append(File.separator).append("icmrm.war").toString();
     String earabspath = new StringBuffer(EarWarDir).append(File.separator).append("icmrm.ear").toString();

     if (rmutil.fileFunc(warabspath) == false) {
     	throw new InvalidRMParamException(warabspath);
     }    
     
     if (rmutil.fileFunc(earabspath) == false) {     	
     	throw new InvalidRMParamException(earabspath);
     }
     
     //war/ear file output path
     if (rmutil.dirFunc(EarWarOutDir) == false) {     	
     	throw new InvalidRMParamException(EarWarOutDir);
     }    

     //is JDBCPath ok ?
     rmutil.print(log, new StringBuffer("checkInstallPreq(): RMDBType= ").append(RMDBType).toString(), "dbgmsg");
     // Uses the same RMDBType test as readInstallInputFrPropObj, so the path checked is the one
     // that was actually filled.
     if (RMDBType.equals("ORACLE")) {
       if (rmutil.fileFunc(OraJDBCFilePath) == false) {
       	throw new InvalidRMParamException(OraJDBCFilePath);
       }    
     } else {
       if (rmutil.fileFunc(DB2JDBCFilePath) == false) {
       	throw new InvalidRMParamException(DB2JDBCFilePath);
       }
     }
     
     return true;          
	}
	
	/**
	* checks the uninstall prerequisites
	* @exception InvalidRMParamException
	*/
	public boolean checkUninstallPreq() throws Exception,InvalidRMParamException,MissingRMParamException{
	  //WASHome exist
	  if (rmutil.dirFunc(WASHome) == false) {
	    // Runs only the first four install checks, since the archive, output and JDBC paths are
	    // not needed to uninstall.
	    rmutil.print(log, new StringBuffer("invalid - WASHome : ").append(WASHome).toString(), "errmsg");
	    throw new InvalidRMParamException(WASHome);
	  }

	  //WASVersion >= 5.0.0
	  if (getVersion(WASHome).trim().compareTo("5.0.0") < 0) {
	    rmutil.print(log, new StringBuffer("invalid - version : ").append(getVersion(WASHome).trim()).toString(), "errmsg");
	    return false;
	  }

	  //AppSvrName  can not be 'server1'
	  if (RMAppSvrName.equalsIgnoreCase("server1")) {
	    rmutil.print(log, new StringBuffer("invalid - server cannot be server1 - RMAppSvrName: ").append(RMAppSvrName).toString() , "errmsg");
	    return false;
	  }

	  //JACLFilePath path
	  if (rmutil.fileFunc(JACLFilePath) == false) {
	    throw new InvalidRMParamException(JACLFilePath);
	  }
	  return true;
	}
	
	/**
	* copy war/ear file
	*/
	public boolean copyWarFile(String src, String target) throws Exception {
		
		// Any earlier file at target is deleted first. Each entry of src is then written to a new
		// archive at target under its own JarEntry, byte for byte through a 1024-byte buffer. The
		// method returns true; failures come out as exceptions.
		if (rmutil.fileFunc(target)) {
			rmutil.deleteFile(target);	
		}			
		
    	File jarFile = new File(src);
    	JarFile jar = new JarFile(jarFile);
    	JarOutputStream tempJar = new JarOutputStream(new FileOutputStream(target));
    	byte[] buffer = new byte[1024];
    	int bytesRead;

    	for (Enumeration entries = jar.entries(); entries.hasMoreElements();) {
     		JarEntry entry = (JarEntry) entries.nextElement();
      		InputStream entryStream = jar.getInputStream(entry);
      		tempJar.putNextEntry(entry);
    
     		while ((bytesRead = entryStream.read(buffer)) != -1) {
			tempJar.write(buffer, 0, bytesRead);
      		}

      		entryStream.close();
    	}
    	jar.close();
    	tempJar.close();
    	return true;
    } // copyWarFile

    /**
     * update RM ear context
     */
    public boolean updateContext(String earFile, String rmContext) throws Exception {   
    	
    	try {    		
    		rmutil.print(log, new StringBuffer("updateContext():earFile= ").append(earFile).append(", rmContext= ").append(rmContext).toString(), "");
    		// RMUpdateContext changes the ear copy in place. A failure is logged and rethrown, and
    		// executeInstall turns it into return code 1.
    		RMUpdateContext.updateInstance(earFile, rmContext);	
    	}
    	catch (Exception e) {
    		rmutil.print(log, new StringBuffer("updateContext()").append(e.getMessage()).toString(), "");
    		throw e;
    	}
    	return true;
    } // updateContext()
    
    /**
     * update RM properties within rm.war
     */
  
          
    public boolean updateProperties(String warFile, String RMdbname, String RMdbuser, String RMdbpasswd, String RMdbtype,
  					String RMhostname, String RMhostdomain, String RMListnerport) throws MissingRMParamException,InvalidRMParamException,Exception {

		try {

			// The LS database type and IBMCMROOT are read here. A missing key raises
			// MissingRMParamException, which is logged, rethrown and becomes code 3 in
			// executeInstall.
			String LSdbtype = rmutil.getPropValue(dbProps,"ICM_LS_RDBMS_TYPE");
					
			//file name should be ibmcmconfig.properties in !IBMCMROOT!\cmgmt
			//eg !IBMCMROOT!\cmgmt\ibmcmconfig.properties"
			String ibmcmroot = rmutil.getPropValue(dbProps,"IBMCMROOT");
			// The path is IBMCMROOT/cmgmt/ibmcmconfig.properties. If that file is absent, the
			// install stops with InvalidRMParamException and code 2.
			String logConfigProperties = new StringBuffer(ibmcmroot).append(FS).append("cmgmt").append(FS).append(IBMCMCONFIG).toString();
			rmutil.print(log, new StringBuffer("WAS50DeployRM.updateProperties(): logConfigProperties= ").append(logConfigProperties).toString(), "dbgmsg");
			if (!rmutil.fileFunc(logConfigProperties)) {
				throw new InvalidRMParamException(new StringBuffer(logConfigProperties).append(" not exist").toString());
			}
					
			rmutil.print(log, new StringBuffer("updateProperties(): warFile= ").append(warFile).append("\n\t RMdbname= ").append(RMdbname).append("\n\t RMdbuser= ").append(RMdbuser)
					.append("\n\t RMdbpasswd= ").append("********").append("\n\t RMdbtype= ").append(RMdbtype).append("\n\t RMhostname= ")
					.append(RMhostname).append("\n\t RMhostdomain= ").append(RMhostdomain).append("\n\t RMListnerport= ").append(RMListnerport)
					.append("\n\t LSdbtype= ").append(LSdbtype).append("\n\t logConfigProperties= ").append(logConfigProperties)
					.append("\n\t WASnodename= ").append(WASnodename).append("\n\t RMEntAppName= ").append(RMEntAppName).toString(), "dbgmsg");
			
	    	// Besides the database settings, the call takes WASnodename and RMEntAppName from
	    	// fields, which readInputFrPropObj must already have filled.
	    	RMUpdateProperties.updateInstance(warFile, RMdbname, RMdbuser, RMdbpasswd, RMdbtype, 
	    														RMhostname, RMhostdomain, RMListnerport, LSdbtype, logConfigProperties, WASnodename, RMEntAppName);

		} catch (Exception e) {
			rmutil.print(log, new StringBuffer("updateProperties()").append(e.getMessage()).toString(), "");
			rmutil.print(log, rmutil.getStackTrace(e), "");
			throw e;
		}

		return true;
		
    } // updateProperties()

    /**
     * update RM logging
     */
    public boolean updateLogging(String warFile, String rmLogging) throws Exception {
 
		try {
			rmutil.print(log, new StringBuffer("updateLogging(): warFile= ").append(warFile).append(", rmLogging= ").append(rmLogging).toString(), "");
			// A new RMUpdateLogging writes the log folder into the war copy. Failures are logged
			// with their stack trace and rethrown.
			RMUpdateLogging rm = new RMUpdateLogging();		
			rm.update(warFile, rmLogging);
    	}
    	catch (Exception e) {
    		rmutil.print(log, new StringBuffer("updateLogging()").append(e.getMessage()).toString(), "");
    		rmutil.print(log, rmutil.getStackTrace(e), "");
    		throw e;
    	}
    	
    	return true;
    } // updateLogging()

	/**
     * update RM ummconfig.xml LDAP
     */

    public boolean updateLdap(String warFile, String cmCommon, String ctxFactory, String serverType, String theUrl, String referral, String securityAuth,
   					String securityPrincipal, String securityCred, String rootDn, String searchScope, String authAtrr, String securityProtocol,
   					String port, String descAttr, String maxRecords, String timeout)
    			throws Exception {
    			
		try {
			rmutil.print(log, new StringBuffer("updateLdap(): warFile= ").append(warFile).append(", cmCommon= ").append(cmCommon).append(", ctxFactory= ")
							.append(ctxFactory).append(", serverType= ").append(serverType).append(", theUrl= ").append(theUrl)
							.append(", referral= ").append(referral).append(", securityAuth= ").append(securityAuth)
							.append(", securityPrincipal= ").append(securityPrincipal).append(", securityCred= ").append("********")
							.append(", rootDn= ").append(rootDn).append(", searchScope= ").append(searchScope)
							.append(", authAtrr= ").append(authAtrr).append(", securityProtocol= ").append(securityProtocol)
							.append(", port= ").append(port).append(", descAttr= ").append(descAttr)
							.append(", maxRecords= ").append(maxRecords).append(", timeout= ").append(timeout).toString(), "");
							
    		// cmCommon carries RMLdapEnabled. All seventeen arguments go to
    		// RMUpdateLdapProperties.updateProps in their declared order, and the credential is
    		// masked only in the log line above.
    		RMUpdateLdapProperties ldap = new RMUpdateLdapProperties();    		
    		ldap.updateProps(warFile, cmCommon, ctxFactory, serverType, theUrl, referral, securityAuth, securityPrincipal, securityCred, rootDn, searchScope,
    								  authAtrr, securityProtocol, port, descAttr, maxRecords, timeout);				    								  	      					
    	} catch (Exception e) {
    		rmutil.print(log, new StringBuffer("updateLdap():").append(e.getMessage()).toString(), "");
    		rmutil.print(log, rmutil.getStackTrace(e), "");
    		throw e;
    	}
    	rmutil.print(log, "updateLdap(): SUCCESS", "dbgmsg");
    	return true;
    } // updateLdap()
    
    /**
     * update port information for RM Admin login in LS
     */
    public boolean updateSvrPortsInLSDB(LogService log) { 	    	
      Connection lCon = null;
      rmutil.print(log, "Updating RM App Server port information in LS table", "dbgmsg");
      // escape single quotes so the context root stays inside the SQL literal
      String contextRoot = RMContextRoot.replace("'", "''");
      // Type 1 rows get the HTTP port and type 6 rows the HTTPS port, limited to rows whose
      // ACCESSDATA contains the context root. With root icmrm and port 9080, the first statement
      // ends PORT=9080 WHERE RMACCESSTYPE=1 AND ACCESSDATA like '%icmrm%'. A root written it's is
      // sent as it''s.
      String updSql1 = new StringBuffer("UPDATE ICMSTRMACCESSTYPES set PORT=").append(AppSvrHTTPPort.trim()).append(" WHERE RMACCESSTYPE=1 AND ACCESSDATA like '%").append(contextRoot).append("%'").toString();
      String updSql2 = new StringBuffer("UPDATE ICMSTRMACCESSTYPES set PORT=").append(AppSvrHTTPSPort.trim()).append(" WHERE RMACCESSTYPE=6 AND ACCESSDATA like '%").append(contextRoot).append("%'").toString();
      boolean success = false;

      try {
        // A null connection only logs a warning and returns false, and any exception also returns
        // false. The finally block closes the connection in every case.
        lCon = rmutil.connectToLSDB(log, dbProps);
        if (lCon != null) {
          LSDBName = dbProps.getProperty("ICM_LS_DBNAME_01");
          LSDBUserName = dbProps.getProperty("ICM_LS_ADMINID_01");
          LSDBPassword = dbProps.getProperty("ICM_LS_PASSWD_01");
          // decodePw receives the stored password and the ICM_LS_PASSWD key, and its result
          // replaces the field before both updates use it.
          LSDBPassword = rmutil.decodePw(dbProps, "ICM_LS_PASSWD", LSDBPassword, log);	

          rmutil.print(log, new StringBuffer("Running \"").append(updSql1).append("\"").append(" on ").append(LSDBName).append(" using user ").append(LSDBUserName).append(" password ********").toString(), "dbgmsg");
		  // The two updates run one after the other. If the first fails, the second is not tried
		  // and the method returns false.
		  if (!rmutil.executeUpdate(log, lCon, updSql1, LSDBName, LSDBUserName, LSDBPassword)) {      	
		    return false;
          }

          rmutil.print(log, new StringBuffer("Running \"").append(updSql2).append("\"").append(" on ").append(LSDBName).append(" using user ").append(LSDBUserName).append(" password ********").toString(), "trax");
          if (!rmutil.executeUpdate(log, lCon, updSql2, LSDBName, LSDBUserName, LSDBPassword)) {      	
            return false;
          }          
	      success = true;
	    } 
        else {
          rmutil.print(log, "WARN: Cannot connect to LS database. Please update RM port in LS using SysAdmin Client after installation.", "logmsg");
        }
      } catch (Exception ex) {
    	rmutil.print(log, ex.getMessage(), "errmsg");
    	rmutil.print(log, rmutil.getStackTrace(ex), "");
    	return false;
      } finally {
        try { if (lCon != null) lCon.close(); } catch (Exception e) { }
      }
      
      return success;      
    } 
    
   /**
    * Populate return code hash table with old and new codes
    *
    */ 
    public void populateRetCodeTable(){
    	// Every code maps to itself except 105, which becomes 142. Calling this again only puts
    	// the same pairs back, so the table keeps one entry per key.
    	retCodeTable.put("0","0");
    	retCodeTable.put("1","1");
    	retCodeTable.put("2","2");
    	retCodeTable.put("3","3");
    	retCodeTable.put("11","11");
    	retCodeTable.put("12","12");
    	retCodeTable.put("13","13");
    	retCodeTable.put("14","14");
    	retCodeTable.put("15","15");
    	retCodeTable.put("41","41");
    	retCodeTable.put("45","45");
    	retCodeTable.put("46","46");
    	retCodeTable.put("100","100");
    	retCodeTable.put("101","101");
    	retCodeTable.put("103","103");
    	retCodeTable.put("140","140");
    	retCodeTable.put("141","141");
    	retCodeTable.put("105","142");
    	retCodeTable.put("143","143");
    	retCodeTable.put("144","144");
    	retCodeTable.put("145","145");    		
    }
    
   /**
    * Get return code and convert to new code
    *
    */ 
    public int getRetCodeValueFromTable(String key){
    	// A key missing from the table is returned as it is.
    	Object value = retCodeTable.get(key);
    	// Key 105 gives 142, key 0 gives 0, and key 7, which is not in the table, gives 7.
    	return Integer.parseInt(value == null ? key : value.toString());
    }
    
   /**
    * Check if secure port is used for App Server
    *
    * @return boolean
    */ 
    public boolean useWasSSL(){    	
      boolean useWASsecurePort = false;
      try {      	
        // True only when ICM_RM_SSL_IHS_ENABLED and ICM_RM_SSL_IHS_CONFIG are both N, in either
        // case. A Y in either one, or a missing key, gives false.
        if ( (rmutil.getPropValue(dbProps, "ICM_RM_SSL_IHS_ENABLED").equalsIgnoreCase("N")) &&
             (rmutil.getPropValue(dbProps, "ICM_RM_SSL_IHS_CONFIG").equalsIgnoreCase("N")) ) {
          useWASsecurePort = true;
        }
      }
      catch ( MissingRMParamException e ) {
      	rmutil.print(log, new StringBuffer("WAS50DeployRM.useWasSSL() exception: ").append(e.getMessage()).toString(), "errmsg");
      	rmutil.print(log, rmutil.getStackTrace(e), "");
      }      
      rmutil.print(log, new StringBuffer("WAS50DeployRM.useWasSSL? ").append(useWASsecurePort).toString(), "logmsg");
      return useWASsecurePort;
    }
        
   /**
    * Check if Library Server is installed
    *
    * @return boolean
    */     
    public boolean isLSInstalled(){      
      boolean exist = false;
      try {
      	// True only when LSDB_ENABLED equals Y, ignoring case. A missing key or any other
      	// exception is logged and gives false.
      	if ( (rmutil.getPropValue(dbProps, "LSDB_ENABLED").equalsIgnoreCase("Y")) ) {
      	  exist = true;
      	} 
      } 
      catch(Exception e) {
        rmutil.print(log, new StringBuffer("WAS50DeployRM.isLSInstalled() Exception: ").append(e.getMessage()).toString(), "logmsg");
        rmutil.print(log, rmutil.getStackTrace(e), "");
      }
      rmutil.print(log, new StringBuffer("WAS50DeployRM.isLSInstalled()? ").append(exist).toString(), "dbgmsg");
      return exist;
    }
    
   /**
    * Stop the specified server if its state is started
    *
    * @return boolean
    */     
	public boolean stopServer(String serverName) {
      rmutil.print(log, new StringBuffer("WAS50DeployRM.stopServer for ").append(serverName).toString(), "dbgmsg");
      boolean success = false;
	  try {
	    // The outcome depends on the state: started is true only if rmutil manages to stop the
	    // server, stopped is true at once, and unexist hands over to stopServerJACL. Any other
	    // state, or an exception, gives false.
	    String svrstate = rmutil.getState(log, WASHome, serverName, WASADMuserName, WASADMpassword);
  	    if ( svrstate.equalsIgnoreCase("started") ) {
  	      if (rmutil.stopServer(log, WASHome, serverName, WASADMuserName, WASADMpassword)) {
 		    success = true;
          }	
        }
        else if ( svrstate.equalsIgnoreCase("stopped") ) {
          success = true;
        }
        else if ( svrstate.equalsIgnoreCase("unexist") ) {
          success = rmutil.stopServerJACL(log, dbProps, WASnodename, serverName, RMEntAppName);          
        }
	  } catch (Exception ex) {
  		rmutil.print(log, ex.getMessage(), "errmsg");
	  	rmutil.print(log, rmutil.getStackTrace(ex), "logmsg");
	  }
       
      rmutil.print(log, new StringBuffer("WAS50DeployRM.stopServer for ").append(serverName).append("? ").append(success).toString(), "dbgmsg");
      return success;
	} // stopServer()
  
  /**
   *  Start RM server if silent installer is run with CME
   *
   * @return boolean
   */
  public boolean startRMServerForCME() {
    boolean success = false;
    try {
      // Only the CMX and CME products start the server; for any other product the method returns
      // true without starting anything. A missing PRODUCT key is logged and gives false.
      String product = rmutil.getPropValue(dbProps, "PRODUCT");
      rmutil.print(log, new StringBuffer("WAS50DeployRM.startRMServerForCME(): product is ").append(product).toString(), "dbgmsg");
      if ( product.equalsIgnoreCase("CMX") || product.equalsIgnoreCase("CME") ) {      	 
        rmutil.print(log, new StringBuffer("WAS50DeployRM.startRMServerForCME() for ").append(RMAppSvrName).append("....").toString(), "logmsg");
        if (rmutil.startServer(log, WASHome, RMAppSvrName, WASADMuserName, WASADMpassword)) {
          rmutil.print(log, new StringBuffer("WAS50DeployRM.startRMServerForCME() for ").append(RMAppSvrName).append(" SUCCESS").toString(), "logmsg");
          success = true;
        }
        else {
          rmutil.print(log, new StringBuffer("WAS50DeployRM.startRMServerForCME() for ").append(RMAppSvrName).append(" FAIL. Please check RM log for details").toString(), "logmsg");
        }      	
      }
      else {
        success = true;
      }         	
    }
    catch (Exception e) {
      rmutil.print(log, new StringBuffer("WAS50DeployRM.startRMServerForCME(): Exception: ").append(e.getMessage()).toString(), "logmsg");
      rmutil.print(log, rmutil.getStackTrace(e), "logmsg");
    }
    
    return success;
  } // startRMServerForCME()
 
  /**
   * Holds one entry per char code from 0 to 255 and is read by fixLine. The static block sets
   * entries 1 to 255, and entry 0 keeps the default char zero.
   */
  public static char[] EtoChar = new char[256];
  static {
    EtoChar[1] = 1;
    EtoChar[2] = 2;
    EtoChar[3] = 3;
    EtoChar[4] = 32;
    EtoChar[5] = 9;
    EtoChar[6] = 32;
    EtoChar[7] = 127;
    EtoChar[8] = 32;
    EtoChar[9] = 32;
    EtoChar[10] = 32;
    EtoChar[11] = 11;
    EtoChar[12] = 12;
    EtoChar[13] = 13;
    EtoChar[14] = 14;
    EtoChar[15] = 15;
    EtoChar[16] = 16;
    EtoChar[17] = 17;
    EtoChar[18] = 18;
    EtoChar[19] = 19;
    EtoChar[20] = 32;
    EtoChar[21] = 10;
    EtoChar[22] = 8;
    EtoChar[23] = 32;
    EtoChar[24] = 24;
    EtoChar[25] = 25;
    EtoChar[26] = 32;
    EtoChar[27] = 32;
    EtoChar[28] = 32;
    EtoChar[29] = 29;
    EtoChar[30] = 30;
    EtoChar[31] = 31;
    EtoChar[32] = 32;
    EtoChar[33] = 32;
    EtoChar[34] = 28;
    EtoChar[35] = 32;
    EtoChar[36] = 32;
    EtoChar[37] = 10;
    EtoChar[38] = 23;
    EtoChar[39] = 27;
    EtoChar[40] = 32;
    EtoChar[41] = 32;
    EtoChar[42] = 32;
    EtoChar[43] = 32;
    EtoChar[44] = 32;
    EtoChar[45] = 5;
    EtoChar[46] = 6;
    EtoChar[47] = 7;
    EtoChar[48] = 32;
    EtoChar[49] = 32;
    EtoChar[50] = 22;
    EtoChar[51] = 32;
    EtoChar[52] = 32;
    EtoChar[53] = 32;
    EtoChar[54] = 32;
    EtoChar[55] = 4;
    EtoChar[56] = 32;
    EtoChar[57] = 32;
    EtoChar[58] = 32;
    EtoChar[59] = 32;
    EtoChar[60] = 20;
    EtoChar[61] = 21;
    EtoChar[62] = 32;
    EtoChar[63] = 26;
    EtoChar[64] = 32;
    EtoChar[65] = 32;
    EtoChar[66] = 131;
    EtoChar[67] = 132;
    EtoChar[68] = 133;
    EtoChar[69] = 160;
    EtoChar[70] = 198;
    EtoChar[71] = 134;
    EtoChar[72] = 135;
    EtoChar[73] = 164;
    EtoChar[74] = 189;
    EtoChar[75] = 46;
    EtoChar[76] = 60;
    EtoChar[77] = 40;
    EtoChar[78] = 43;
    EtoChar[79] = 124;
    EtoChar[80] = 38;
    EtoChar[81] = 130;
    EtoChar[82] = 136;
    EtoChar[83] = 137;
    EtoChar[84] = 138;
    EtoChar[85] = 161;
    EtoChar[86] = 140;
    EtoChar[87] = 139;
    EtoChar[88] = 141;
    EtoChar[89] = 225;
    EtoChar[90] = 33;
    EtoChar[91] = 36;
    EtoChar[92] = 42;
    EtoChar[93] = 41;
    EtoChar[94] = 59;
    EtoChar[95] = 170;
    EtoChar[96] = 45;
    EtoChar[97] = 47;
    EtoChar[98] = 182;
    EtoChar[99] = 142;
    EtoChar[100] = 183;
    EtoChar[101] = 181;
    EtoChar[102] = 199;
    EtoChar[103] = 143;
    EtoChar[104] = 128;
    EtoChar[105] = 165;
    EtoChar[106] = 221;
    EtoChar[107] = 44;
    EtoChar[108] = 37;
    EtoChar[109] = 95;
    EtoChar[110] = 62;
    EtoChar[111] = 63;
    EtoChar[112] = 155;
    EtoChar[113] = 144;
    EtoChar[114] = 210;
    EtoChar[115] = 211;
    EtoChar[116] = 212;
    EtoChar[117] = 214;
    EtoChar[118] = 215;
    EtoChar[119] = 216;
    EtoChar[120] = 222;
    EtoChar[121] = 96;
    EtoChar[122] = 58;
    EtoChar[123] = 35;
    EtoChar[124] = 64;
    EtoChar[125] = 39;
    EtoChar[126] = 61;
    EtoChar[127] = 34;
    EtoChar[128] = 157;
    EtoChar[129] = 97;
    EtoChar[130] = 98;
    EtoChar[131] = 99;
    EtoChar[132] = 100;
    EtoChar[133] = 101;
    EtoChar[134] = 102;
    EtoChar[135] = 103;
    EtoChar[136] = 104;
    EtoChar[137] = 105;
    EtoChar[138] = 174;
    EtoChar[139] = 175;
    EtoChar[140] = 208;
    EtoChar[141] = 236;
    EtoChar[142] = 231;
    EtoChar[143] = 241;
    EtoChar[144] = 248;
    EtoChar[145] = 106;
    EtoChar[146] = 107;
    EtoChar[147] = 108;
    EtoChar[148] = 109;
    EtoChar[149] = 110;
    EtoChar[150] = 111;
    EtoChar[151] = 112;
    EtoChar[152] = 113;
    EtoChar[153] = 114;
    EtoChar[154] = 166;
    EtoChar[155] = 167;
    EtoChar[156] = 145;
    EtoChar[157] = 247;
    EtoChar[158] = 146;
    EtoChar[159] = 207;
    EtoChar[160] = 230;
    EtoChar[161] = 126;
    EtoChar[162] = 115;
    EtoChar[163] = 116;
    EtoChar[164] = 117;
    EtoChar[165] = 118;
    EtoChar[166] = 119;
    EtoChar[167] = 120;
    EtoChar[168] = 121;
    EtoChar[169] = 122;
    EtoChar[170] = 173;
    EtoChar[171] = 168;
    EtoChar[172] = 209;
    EtoChar[173] = 237;
    EtoChar[174] = 232;
    EtoChar[175] = 169;
    EtoChar[176] = 94;
    EtoChar[177] = 156;
    EtoChar[178] = 190;
    EtoChar[179] = 250;
    EtoChar[180] = 184;
    EtoChar[181] = 21;
    EtoChar[182] = 20;
    EtoChar[183] = 172;
    EtoChar[184] = 171;
    EtoChar[185] = 243;
    EtoChar[186] = 91;
    EtoChar[187] = 93;
    EtoChar[188] = 238;
    EtoChar[189] = 249;
    EtoChar[190] = 239;
    EtoChar[191] = 158;
    EtoChar[192] = 123;
    EtoChar[193] = 65;
    EtoChar[194] = 66;
    EtoChar[195] = 67;
    EtoChar[196] = 68;
    EtoChar[197] = 69;
    EtoChar[198] = 70;
    EtoChar[199] = 71;
    EtoChar[200] = 72;
    EtoChar[201] = 73;
    EtoChar[202] = 240;
    EtoChar[203] = 147;
    EtoChar[204] = 148;
    EtoChar[205] = 149;
    EtoChar[206] = 162;
    EtoChar[207] = 228;
    EtoChar[208] = 125;
    EtoChar[209] = 74;
    EtoChar[210] = 75;
    EtoChar[211] = 76;
    EtoChar[212] = 77;
    EtoChar[213] = 78;
    EtoChar[214] = 79;
    EtoChar[215] = 80;
    EtoChar[216] = 81;
    EtoChar[217] = 82;
    EtoChar[218] = 251;
    EtoChar[219] = 150;
    EtoChar[220] = 129;
    EtoChar[221] = 151;
    EtoChar[222] = 163;
    EtoChar[223] = 152;
    EtoChar[224] = 92;
    EtoChar[225] = 246;
    EtoChar[226] = 83;
    EtoChar[227] = 84;
    EtoChar[228] = 85;
    EtoChar[229] = 86;
    EtoChar[230] = 87;
    EtoChar[231] = 88;
    EtoChar[232] = 89;
    EtoChar[233] = 90;
    EtoChar[234] = 252;
    EtoChar[235] = 226;
    EtoChar[236] = 153;
    EtoChar[237] = 227;
    EtoChar[238] = 224;
    EtoChar[239] = 229;
    EtoChar[240] = 48;
    EtoChar[241] = 49;
    EtoChar[242] = 50;
    EtoChar[243] = 51;
    EtoChar[244] = 52;
    EtoChar[245] = 53;
    EtoChar[246] = 54;
    EtoChar[247] = 55;
    EtoChar[248] = 56;
    EtoChar[249] = 57;
    EtoChar[250] = 253;
    EtoChar[251] = 234;
    EtoChar[252] = 154;
    EtoChar[253] = 235;
    EtoChar[254] = 233;
    EtoChar[255] = 255;
  }
 }// end of class WAS50DeployRM
