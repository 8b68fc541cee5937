import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;
import com.ibm.cm.baseserv.StringService;
import com.ibm.cm.enhserv.SystemService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.util.StringTokenizer;

public class ValidateRMServicesPort {
  private static final String CID = "VaildateRMServicesPort";
  
  private RMCommonUtils rmutil = null;
  
  // default log service.
  private LogService log = null; 
  
  // store the avaliable port
  private int avaliablePort = -1; 
  
  /**
   * Default constructor.   
   * @param logger log service.
   * @param rmutil rm uility.
   */   
  public ValidateRMServicesPort(LogService logger,RMCommonUtils rmutil) {
    this.rmutil=rmutil;
    if (logger != null) {
      log = logger;
    }
    rmutil.setCID(CID);
    rmutil.print(log, "Constructor", "trax");
  }

 /**
  * this method is use to verify if the specific port is available.
  * @param startingPort int 
  * @return  boolean    
  * @exception InvalidRMParamException
  * @exception Exception
  */
  public boolean validatePort(int startingPort) 
                          throws InvalidRMParamException,Exception {
    rmutil.print(log, "validatePort", "trac");
    boolean success=false;
    int iPort = startingPort;
    int iRetPort = 0;
   
    try {
      rmutil.print(log,"startingPort= "+startingPort,"dbgmsg");
    	
          /*
           * checking if the default starting port is in the valid range 
           * boundaries for the OS.
           */
      if (iPort > 65531 || iPort < 1024) {
        String msg = "startingPort: "+iPort+" is out of range.";
        rmutil.print(log, msg, "dbgmsg");
        throw new InvalidRMParamException(msg);
      }		
            
          /*
           * checking if the port is active and in the /etc/services file.
           * if not, then increment by 5 and try again.
           */
      while (iPort <= 65531) {
        iRetPort = checkActivePort(iPort);
        if ((iRetPort == iPort) && checkServicesFile(iRetPort))
          break;
        iPort += 5;
        rmutil.print(log, "Ports are active, next starting port is "+iPort, "dbgmsg");
      } 
    
      // After the loop, iRetPort equals iPort only if the loop stopped on a good block. If it ran
      // past 65531, iPort has moved on by five and this test fails.
      if ((iRetPort == iPort) && ((iRetPort >= 1024) && (iRetPort <= 65531))) {
        rmutil.print(log,"VaildateRMServicesPort.validatePort(): Open services "
                     +"port = "+Integer.toString(iRetPort), "logmsg");
        avaliablePort = iPort;
        // The method returns true only when the requested block itself was free. If a later block
        // was found, it is still recorded in avaliablePort, but the result is false.
        if(startingPort==iPort)
          success=true;
      } else {
        rmutil.print(log,"VaildateRMServicesPort.validatePort(): No set"
                     +" of five open ports found starting at port "
                     +startingPort, "errmsg");
        rmutil.print(log,"VaildateRMServicesPort.validatePort(): Port specified"
                     +" must be between 1024 and 65531. Searched up to port "
                     +Integer.toString(iRetPort), "errmsg");
        // A value of 0 marks a search that found nothing, while -1 means no search has run yet.
        // getAvaliablePort relies on this difference.
        avaliablePort = 0;  
      }
      return success;
    }
    catch (Exception e) {
      rmutil.print(log, "VaildateRMServicesPort.validatePort(): Exception: "
                   +e.getMessage(), "errmsg");
      throw e;
    }
  } // end of validatePort method.
 
 /**
  * Checks the services file for any of the five ports starting at the
  * specified port.
  * @param iPort first port of the range to check the file for.
  * @return Returns true if no port of the range is in the services file and
  * false if one of them is in the services file.
  */
  // method checkServicesFile()
  public boolean checkServicesFile(int iPort) throws Exception{
      RandomAccessFile fServices = null;
      String sFileLocation = null;
      String sLine = null;
      int iValue = 0;
    	
      try {
        /*
         * open the /etc/services file and search for port range.
         */
        SystemService sysSvs = new SystemService(log);
        sFileLocation = sysSvs.getServfile();
          
        rmutil.print(log, "sFileLocation= "+sFileLocation, "dbgmsg");
        fServices = new RandomAccessFile(sFileLocation, "r");
        fServices.seek(0);
        sLine = fServices.readLine();
        while (sLine != null) {
          StringTokenizer tokenizer = new StringTokenizer(sLine," \t\n\r");
          while (tokenizer.hasMoreTokens()) {
            String sToken = tokenizer.nextToken();
            // Services entries take the form "name port/protocol", so only a token that starts
            // with a digit and contains '/' is read as a port number.
            if (sToken.indexOf('/') != -1 && Character.isDigit(sToken.charAt(0))) {
            	try
            	{
            		iValue = Integer.parseInt(sToken.substring(0, sToken.indexOf('/')));
                // A match on any of the five ports iPort..iPort+4 rules out the whole block.
                if (iValue >= iPort && iValue <= iPort + 4) {
                  rmutil.print(log, "checkServicesFile(): Port range being checked is"
                               +" not available. Port already in use= "+iValue
                               +","+" Starting Port= "+iPort, "dbgmsg");
                  return false;
                }
              }
            	catch(NumberFormatException nfe)
            	{
            		rmutil.print(log,"checkServicesFile(), "+nfe.getMessage(), "dbgmsg");
            		rmutil.print(log, "checkServicesFile(), Services port not an "
            				+ "integer: "+iValue, "dbgmsg");
            	}
            } // end if (sToken.indexOf( '/' ) != -1)
          } // end while(tokenizer.hasMoreTokens())
          sLine = fServices.readLine();
        } // end while(line != null)
      }
     catch (IOException ioe) {
       ioe.printStackTrace();
       rmutil.print(log, "checkServicesFile(): "+ioe, "errmsg");
       rmutil.print(log, "checkServicesFile():  Unable to fetch "
                    +"data from Services file", "dbgmsg");
       throw ioe;
     }
     catch (Exception e) {
       rmutil.print(log, "checkServicesFile(): Exception: "
                    +e.getMessage(),"errmsg");
       throw e;
     }
     finally { 
       if(fServices != null) {
         try {
           rmutil.print(log,"checkServicesFile(): start to close"
                        +" the fServices ", "dbgmsg");
           fServices.close();
           rmutil.print(log,"checkServicesFile(): finish closing"
                        +" the fServices ", "dbgmsg");
         } 
         catch (IOException ioe) {
           rmutil.print(log, "checkServicesFile(): IOException: "+ioe.getMessage(), "dbgmsg");
           throw ioe;
         } 
       } // end if(fServices != null)
     }// .end finally
    rmutil.print(log,"checkServicesFile(), Port range is available, "
                 +"starting port= "+iPort, "dbgmsg");		
    return true;
  }// end method checkServicesFile
  
  /**
   * checkActivePort
   * Checks if the five ports starting at the specified port number can be opened
   * @param iPort int
   * @return port int returned if all five ports can be opened and -1 is returned if one is in use
   */   
  public int checkActivePort(int iPort) {
    rmutil.print(log,"checkActivePort", "trac");
    ServerSocket sckt1 = null, sckt2 = null, sckt3 = null, sckt4 = null, sckt5 = null;
    try {
      // Each socket is bound in turn, and any one bind that fails marks the whole block as taken.
      // Sockets already opened before the failure are closed on the exception path.
      sckt1 = new ServerSocket(iPort);
      sckt2 = new ServerSocket(iPort + 1);
      sckt3 = new ServerSocket(iPort + 2);
      sckt4 = new ServerSocket(iPort + 3);
      sckt5 = new ServerSocket(iPort + 4);
      sckt1.close();
      sckt2.close();
      sckt3.close();
      sckt4.close();
      sckt5.close();
      rmutil.print(log,"checkActivePort= "+iPort+" is ACTIVE", "dbgmsg");
    } 
    catch (IOException e) {
      // A return of -1 can never equal a starting port that passed validation, so the caller's
      // equality test treats it as a failure.
      iPort = -1;
      rmutil.print(log,"checkActivePort= "+iPort+" is NOT ACTIVE", "dbgmsg");
      ServerSocket[] bound = {sckt1, sckt2, sckt3, sckt4, sckt5};
      for (int i = 0; i < bound.length; i++) {
        try { if (bound[i] != null) bound[i].close(); } catch (IOException x) { }
      }
    }
    return iPort;
  } //end checkActivePort()
  
  /*
   * @return int return the available port number. If no search has been run yet,
   * a search is started at port 7500. An Exception is thrown if an avaliable port
   * cannot be determined.
   */
  public int getAvaliablePort()  throws  Exception{
    // If no search has run yet, a search starts at 7500 and the method then calls itself again.
    // After validatePort, the field is either a port or 0, so the recursion goes at most one level
    // deep.
    if (avaliablePort ==-1) {
      validatePort(7500);
      return getAvaliablePort();
    } 
    else if (avaliablePort == 0) {
      String errmsg = "no avaliable port between 1024 and 65531";
      rmutil.print(log,"VaildateRMServicesPort.getAvaliablePort(): "+errmsg,"errmsg");
      throw new Exception(errmsg);
    } 
    else
      return avaliablePort;
  } // end method getAvaliablePort
  
  /**
   * this method is use to check if the given RM database name is used by another application.
   * note that this method only checks services file.
   *   
   * @param rmdbName Resouce Manager DB name.
   * @param rmdbType Resource Manager DB type; the check ignores case for DB2.
   * @return boolean.
   * @exception Exception.
   */   
  public boolean isRMDBusedByAnotherRMApp(String rmdbName, String rmdbType) throws Exception {
    String etcServicesFile = null;
    SystemService sysSvs = new SystemService(log);
    etcServicesFile = sysSvs.getServfile();
    boolean used = false;
    boolean ignoreCase = false;
    // Only DB2 names are compared case-insensitively, because chkServiceInEtc lowercases both the
    // key and each line in the file.
    if (rmdbType.equalsIgnoreCase("DB2"))
      ignoreCase = true;
    // The database is treated as used when a service entry for its RMMigrator already exists under
    // this name.
    String key = "RMMigrator_"+rmdbName;
    rmutil.print(log,"isRMDBusedByAnotherRMApp(): key= "+key+", etcServicesFile= "+etcServicesFile,"dbgmsg");
    used = chkServiceInEtc(key,etcServicesFile,ignoreCase);
    rmutil.print(log,"isRMDBusedByAnotherRMApp(): rmdbName used? "+used,"dbgmsg");
    return used;
  }
  
  /**
   * This method is responsible for verify if the service key exists in /etc/services file.
   * 
   * @param name
   * @param servfile
   * @param ignoreCase
   * @return boolean, true if the entry exists in the /etc/services file, otherwise, false.
   * @throws Exception
   */
  public boolean chkServiceInEtc(String name, String servfile, boolean ignoreCase) throws Exception {
      
      boolean bfound = false;
      try {
          // The token is set here for looping purposes
          String token = "";

          StringService strserv = new StringService( servfile, true, log);

          // the services file must exist
          File services = new File( servfile );
          if( !services.exists() )
          {
              String errmsg = "The services file: " + servfile + " does not exist";
              rmutil.print(log,errmsg, "errmsg");
              throw new Exception(errmsg);
          }
          
          // IGNORE CASING
          if( ignoreCase ){
              name = name.toLowerCase();
          }
          
          // File exists, get StringService information
          String contents = strserv.getString();

          StringTokenizer toke = new StringTokenizer( contents, OSService.LS );

          StringTokenizer st = null;
          String svsNameInFile = null;

          while( toke.hasMoreTokens() && !bfound )
          {
              token = toke.nextToken();
              if(ignoreCase){
                  // Lines are trimmed only in the ignore-case path. In the case-sensitive path the
                  // space/tab tokenizer still drops leading whitespace.
                  token = token.trim().toLowerCase();
              }
              
              // tokenize again and check for the service name     
              st = new StringTokenizer( token, " \t" );
              // skip lines with less than 2 tokens
              if(st.countTokens() < 2){
                  continue;
              }
              
              svsNameInFile = st.nextToken().trim();
              if( svsNameInFile.equals( name ) )
              {
                  rmutil.print(log,token + " matches with " + name, "dbgmsg");
                  bfound = true;
              }              
          }      
          rmutil.print(log,"chkServiceInEtc(): "+name+" found? "+bfound,"dbgmsg");
      }
      catch (Exception e) {
        rmutil.print(log,"Exception in chkServiceInEtc method.","errmsg");
        throw e;
      }
      return bfound;
  }  
  
  /*
   * main method used for unit test.
   */
  public static void main(String[] args) throws Exception {
    
    if(args.length != 4)
    {
      System.out.println("syntax: java ValidateRMServicesPort port# rmdb rmdbtype absolute_log_path");
      System.exit(1);
    }
    else
    {
      try
      {
        LogService log = new LogService(args[3]);      	
        LogService.setDebug(true);
        RMCommonUtils rmutil= new RMCommonUtils();
        int port = Integer.parseInt(args[0]);
        String rmdbName = args[1];
        String rmdbtype = args[2];
        ValidateRMServicesPort v = new ValidateRMServicesPort(log,rmutil);
        boolean success = v.validatePort(port);
        System.out.println("Port: "+port+" can be used? "+success);
        if(!success){
          int openPort = v.getAvaliablePort();
          System.out.println("Port that can be use= "+openPort);
        }
        boolean used = v.isRMDBusedByAnotherRMApp(rmdbName,rmdbtype);
        System.out.println("Database Name: "+rmdbName+" used by another application? "+used);
      }
      catch(Exception e)      
      {
        System.out.println("Exception: "+e.getMessage());
      }
    }
  } // end of main.    
} // end of ValidateRMServicesPort.
