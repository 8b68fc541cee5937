/*
 * Regenerates log4j XML configuration files for one resource manager web application. It copies
 * each packaged logging XML out of the WAR archive, and the log4j DTD out of the log4j jar, into a
 * per-node, per-application config directory. It then rewrites every copied XML so appender File
 * params point into a matching log directory, CONSOLE appender refs become WRAP, and the root
 * priority becomes DEBUG. performServiceabilityUpdate fixes the order: build the name vectors,
 * fill the path fields from the properties, extract, rewrite, then create the directories and, on
 * Unix, set permissions and ownership. The fields are shared state written by
 * readLoggingConfigProps and read by the later steps, so those steps only work after it has run.
 */
import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RMUpdateServiceabilityLogging
{
	//Declare the instance variables
    private String    cmRoot                 = "";
    /**
     * cmadmUser and cmadmGrp are only read on non-Windows systems, so on Windows they stay "" when
     * passed to the ownership calls.
     */
    private String    cmadmUser              = "";
    private String    cmadmGrp              = "";
    private String    cmWorkDir              = "";
    private String    tempOutDir             = "";
    private String    rmNodeName             = "";
    private String    rmAppName              = "";
    private String    rmAppSvrHome           = "";
    /**
     * Target of extraction and rewriting, built as <cmWorkDir>/cmgmt/rm/<node>/<app>.
     */
    private String    rmXMLLogCfgFileDir     = "";
    /**
     * Directory the rewritten File params point to, built as <cmWorkDir>/log/rm/<node>/<app>.
     */
    private String    rmLogFileDir           = "";
    /**
     * A file system path, not a URL string; it is turned into a URL through File.toURL before
     * being used as a class loader root.
     */
    private String    absSrcJarURL           = "";
    /**
     * Keeps its previous value, "" on a new instance, when the RMSetprocenvManager lookup throws.
     */
    private String  absSrcLog4jURL           = "";
    /**
     * Entry names to extract; position k pairs with position k of logFileNameVect.
     */
    private Vector    xmlLogVect             = null;
    private Vector    logFileNameVect        = null;

	/**
	 * Copies every entry of xmlLogVect into rmXMLLogCfgFileDir, so xmlLogVect and the path fields
	 * must already be set. It either returns true after all entries are copied or throws
	 * IOException at the first failure, leaving earlier copies in place.
	 */
	public boolean extractFileFromJavaArchive(LogService logger, Properties svcProp) throws IOException {
	 		for (int k=0; k<xmlLogVect.size(); k++) {
	 			String line = "", packagedPathFileName = "", packagedFileName = "", rmXMLLogCfgPathFileName = "";
	 			ClassLoader classLoader = null;
	 			packagedPathFileName = (String)xmlLogVect.elementAt(k);
	 			// Strips any directory part: "org/apache/log4j/xml/log4j.dtd" gives "log4j.dtd",
	 			// and "icmrm_logging.xml" has no slash, so lastIndexOf gives -1, +1 gives 0, and
	 			// the whole name is kept.
	 			packagedFileName = packagedPathFileName.substring(packagedPathFileName.lastIndexOf("/")+1,packagedPathFileName.length());
	 			
	 			// Always joined with "/", whatever separator the surrounding paths use.
	 			rmXMLLogCfgPathFileName = (new StringBuffer(String.valueOf(rmXMLLogCfgFileDir)).append("/").append(packagedFileName)).toString();

	 			File rmXMLLogCfgFileDirObj = new File(rmXMLLogCfgFileDir);
	 			// Checked on every pass; after the first entry creates the directory, later passes
	 			// only log that it exists.
	 			if ((rmXMLLogCfgFileDirObj.exists())  && (rmXMLLogCfgFileDirObj.isDirectory())) {
	 				rmutil.print(logger, (new StringBuffer("Directory ").append(rmXMLLogCfgFileDir).append(" already exists")).toString(), "dbgmsg");
	 			} else {
	 				// mkdirs also creates missing parents; a false result aborts the whole
	 				// extraction.
	 				boolean tempDirCreated = rmXMLLogCfgFileDirObj.mkdirs();
	 				if (tempDirCreated == false) {
	 					throw new IOException((new StringBuffer("Create directory ").append(rmXMLLogCfgFileDir).append(" failed")).toString());
	 				}
	 				rmutil.print(logger, (new StringBuffer("Directory ").append(rmXMLLogCfgFileDir).append(" created successfully")).toString(), "dbgmsg");
	 			}
	 			File xmlTemplate = new File(rmXMLLogCfgPathFileName);
	 			//If the file already exists then delete it and create a new one.
	 			if (xmlTemplate.exists()) {
	 				boolean fileDeleted = xmlTemplate.delete();
	 				if (fileDeleted == false)
	 					throw new IOException((new StringBuffer("Cannot delete existing file ").append(rmXMLLogCfgPathFileName)).toString());
	 			}
	 			// Leaves an empty file in place before the copy, so a failure while copying leaves
	 			// an empty or partial file.
	 			boolean fileCreated = xmlTemplate.createNewFile();
	 			if (fileCreated == false)
	 				throw new IOException((new StringBuffer("Cannot create file ").append(rmXMLLogCfgPathFileName)).toString());
	 			rmutil.print(logger, (new StringBuffer("File ").append(rmXMLLogCfgPathFileName).append(" created successfully")).toString() , "dbgmsg");
	 			rmutil.print(logger, (new StringBuffer("packagedFileName ").append(packagedFileName)).toString() , "dbgmsg");
	 			rmutil.print(logger, (new StringBuffer("extTempPathFileName ").append(rmXMLLogCfgPathFileName)).toString() , "dbgmsg");
	 			
	 			// Only the DTD comes from the log4j jar; all other entries resolve against the WAR
	 			// root.
	 			if (packagedFileName.equalsIgnoreCase("log4j.dtd") ) {
	 				// Create a new URLClassLoader
	 				classLoader = new URLClassLoader(new URL[] {(new File(absSrcLog4jURL)).toURL()});
	 			} else {
	 				classLoader = new URLClassLoader(new URL[] {(new File(absSrcJarURL)).toURL()});
	 			}
	 			
	 			// getResource returns null when the entry is absent, which fails the extraction.
	 			URL url = classLoader.getResource(packagedPathFileName);
	 			if (url == null)
	 				throw new IOException((new StringBuffer("Cannot find ").append(packagedPathFileName)).toString());
	 			// Both streams open before the try, so the finally block can close them even if
	 			// copying fails.
	 			InputStream input = url.openStream();
	 			FileOutputStream out = new FileOutputStream(rmXMLLogCfgPathFileName);
	 			PrintWriter pw = new PrintWriter(out);
	 			try {
	 				// Reads with the platform default charset, and println writes the platform
	 				// line separator, so line endings in the copy follow the local system.
	 				BufferedReader buf = new BufferedReader(new InputStreamReader(input));
	 				// line starts as "" only so the loop runs; it stops when readLine returns null
	 				// at end of stream.
	 				while (line != null) {
	 					line = buf.readLine();
	 					if (line != null) {
	 						pw.println(line);
	 					}
	 				}
	 				pw.flush();
	 				buf.close();      
	 		    }
	 		    catch(Exception ex) {
					throw new IOException((new StringBuffer("Error occurred while writing to file ").append(rmXMLLogCfgPathFileName).append(ex.getMessage())).toString());
	 		    }
	 		    finally {
	 		    	// The writer is closed first so its buffer reaches the file stream before that
	 		    	// stream is closed.
	 		    	pw.close();            
	 		        out.close();
	 		        input.close();
	 		        ((URLClassLoader) classLoader).close();
	 		    }
	 		}
	 		return true;
	 	 }
	//Returns the entry names of the logging XML files and of the log4j DTD that are extracted from the archives.
	public Vector getXMLLoggingPathFileNameVect() {
		// Order matters: indexes 0 to 6 pair with getLogFileNameVect, and the DTD at index 7 has
		// no partner, which is safe because updateXMLLoggingConfigFile skips it before reading
		// logFileNameVect.
		Vector xmlLogVect = new Vector();
		xmlLogVect.add("icmrm_logging.xml");
		xmlLogVect.add("icmrm_migrator_logging.xml");
		xmlLogVect.add("icmrm_purger_logging.xml");
		xmlLogVect.add("icmrm_stager_logging.xml");
		xmlLogVect.add("icmrm_replicator_logging.xml");
		xmlLogVect.add("icmrm_asyncr_logging.xml");
		xmlLogVect.add("icmrm_validator_logging.xml");
		xmlLogVect.add("org/apache/log4j/xml/log4j.dtd");
		return xmlLogVect;	
	 }
	
	/**
	 * Log file names matched by index to the XML files, for example index 1,
	 * icmrm_migrator_logging.xml, gets icmrm.migrator.logfile.
	 */
	public Vector getLogFileNameVect() {
		Vector logFileNameVect = new Vector();
		logFileNameVect.add("icmrm.logfile");
		logFileNameVect.add("icmrm.migrator.logfile");
		logFileNameVect.add("icmrm.purger.logfile");
		logFileNameVect.add("icmrm.stager.logfile");
		logFileNameVect.add("icmrm.replicator.logfile");
		logFileNameVect.add("icmrm.asyncr.logfile");
		logFileNameVect.add("icmrm.validator.logfile");
		return logFileNameVect;
	}
	
	 /**
	  * One-element vector holding the same DTD entry name that ends getXMLLoggingPathFileNameVect.
	  */
	 public Vector getXMLLoggingDtdPathFileNameVect() {
		Vector xmlLogDtdVect = new Vector();
		xmlLogDtdVect.add("org/apache/log4j/xml/log4j.dtd");
		return xmlLogDtdVect;	
	 }
    
    /**
     * Returns 0 when all steps finish and 146 when any of them fails; each failure is logged as an
     * error and the steps after it do not run.
     */
    public int performServiceabilityUpdate(LogService logger, Properties svcProp) {
    	xmlLogVect     = getXMLLoggingPathFileNameVect();
    	logFileNameVect  = getLogFileNameVect();
    	if (xmlLogVect == null || logFileNameVect == null) {
    		rmutil.print(logger, "Either xmlLogVect or logFileNameVect is null. Terminating ...", "errmsg");
			return (146);
    	}
    	try {
    		// Must run first: it fills every path field that extraction, rewriting and directory
    		// creation read.
    		readLoggingConfigProps(logger, svcProp);
    	} catch (IOException ioex) {
    		rmutil.print(logger,(new StringBuffer ("Failed to execute readLoggingConfigProps(logger, svcProp) ").append(ioex.getMessage())).toString(), "errmsg");
    		return (146);
    	}
    	
        try {
			extractFileFromJavaArchive(logger, svcProp);
		} catch (IOException ioex) {
			rmutil.print(logger,(new StringBuffer ("Failed to execute extractFileFromJavaArchive(logger, svcProp) ").append(ioex.getMessage())).toString(), "errmsg");
			return (146);
		}
        try {
			// Runs only after a full extraction, because it parses the files that extraction just
			// wrote.
			updateXMLLoggingConfigFile(logger);
		} catch (Exception ex) {
			rmutil.print(logger,(new StringBuffer ("Failed to execute updateXMLLoggingConfigFile(logger) ").append(ex.getMessage())).toString(), "errmsg");
			return (146);
		}
        try {
        boolean success = rmutil.mkDirs(rmLogFileDir);
        
        rmutil.print(logger,(new StringBuffer ("Create directory: " ).append(rmLogFileDir).append(" success? ").append(success)).toString(), "logmsg");
        // Permissions and ownership go on <cmWorkDir>/log/rm, two levels above rmLogFileDir, built
        // with OSService.FS rather than "/".
        String rmLogDir = cmWorkDir + OSService.FS +"log" + OSService.FS + "rm";
        String rmCmgmtDir = cmWorkDir + OSService.FS +"cmgmt" + OSService.FS + "rm";
        // Skipped on Windows and when mkDirs reports failure.
        if (success && OSService.isUnix()){
            // A failed permission or ownership change only logs a warning and does not change the
            // return value.
            if (rmutil.setUnixPerm(rmLogDir,777, logger)!= 0) {
        		rmutil.print(logger,(new StringBuffer ("WARN : Please change the permission of " ).append(rmLogDir).append(" to ").append(777).append(" after installation !!!")).toString(), "errmsg");
            }
            if (rmutil.setUnixOwnerAndGroup(rmLogDir,cmadmUser,cmadmGrp, logger)!= 0) {
            	success = true;
        		rmutil.print(logger,(new StringBuffer ("WARN : Please set " ).append(rmLogDir).append(" owner to ").append(cmadmUser).append(" and group to ").append(cmadmGrp).append(" after installation !!!")).toString(), "errmsg");
            }
        }
        success = rmutil.mkDirs(rmXMLLogCfgFileDir);
        
        rmutil.print(logger,(new StringBuffer ("Create directory: " ).append(rmXMLLogCfgFileDir).append(" success? ").append(success)).toString(), "logmsg");
        if (success && OSService.isUnix()){
            // The config parent <cmWorkDir>/cmgmt/rm gets 775, while the log parent gets 777.
            if (rmutil.setUnixPerm(rmCmgmtDir,775, logger)!= 0) {
        		rmutil.print(logger,(new StringBuffer ("WARN : Please change the permission of " ).append(rmCmgmtDir).append(" to ").append(775).append(" after installation !!!")).toString(), "errmsg");
            }
            if (rmutil.setUnixOwnerAndGroup(rmCmgmtDir,cmadmUser,cmadmGrp, logger)!= 0) {
            	success = true;
        		rmutil.print(logger,(new StringBuffer ("WARN : Please set " ).append(rmCmgmtDir).append(" owner to ").append(cmadmUser).append(" and group to ").append(cmadmGrp).append(" after installation !!!")).toString(), "errmsg");
            }
        }
        // Reached even when permission or ownership warnings were logged.
        return (0);
        } catch (Exception e) {
        	rmutil.print(logger,(new StringBuffer ("Create directory: " ).append(rmLogFileDir).append(" FAIL: ").append(e.getMessage())).toString(), "errmsg");
    		return (146);
        }
    }
    
    /**
     * Builds a DOM with the default factory settings, apart from validation; the rewrite passes
     * false. Any failure is rethrown as a plain Exception whose message is the file name followed
     * by the cause's message.
     */
    public Document parseXmlFile(String filename, boolean validating) throws Exception {
		// Create a builder factory
    	try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);

			// Create the builder and parse the file
			Document doc = factory.newDocumentBuilder().parse(new File(filename));
			return doc;
    	}
    	catch (Exception e) {
    		throw new Exception((new StringBuffer("A parsing error occurred while parsing ").append(filename).append(e.getMessage())).toString());
    	}
	}
    
    /**
     * Missing properties come back null; String.valueOf turns a null into the text "null" inside
     * the derived paths, and the null check only runs after those paths are built and logged.
     */
    public void readLoggingConfigProps(LogService logger, Properties svcProp) throws IOException {
    	cmRoot = svcProp.getProperty("IBMCMROOT");
    	// Owner and group are only needed on Unix, where they are used for the chown-style calls.
    	if (!(OSService.isWindows())) {
	    	cmadmUser = svcProp.getProperty("CMADMUSER");
	    	cmadmGrp = svcProp.getProperty("CMADMGRP");
    	}
    	cmWorkDir = svcProp.getProperty("IBMCMWorkingDirectory");
    	tempOutDir = svcProp.getProperty("ICM_RM_OUTPUT_PATH");
        rmAppSvrHome    = svcProp.getProperty("ICM_RM_AS_HOME");
        rmNodeName      = svcProp.getProperty("ICM_RM_WAS_NODENAME");
        rmAppName       = svcProp.getProperty("ICM_RM_WEBAPPNAME");
        // Example: working directory C:\cm83\db2cmv8, node samplenode and app samplenoderm1 give
        // C:\cm83\db2cmv8/cmgmt/rm/samplenode/samplenoderm1.
        rmXMLLogCfgFileDir = (new StringBuffer(String.valueOf(cmWorkDir)).append("/cmgmt/rm/")).append(rmNodeName).append("/").append(rmAppName).toString();
        rmLogFileDir    = (new StringBuffer(String.valueOf(cmWorkDir)).append("/log/rm/")).append(rmNodeName).append("/").append(rmAppName).toString();
        // Example: root C:\cm83\db2cmv8 gives C:\cm83\db2cmv8/config/icmrm.war.
        absSrcJarURL    = (new StringBuffer(String.valueOf(cmRoot)).append("/config/")).append("icmrm.war").toString();
		try{
    		// A failure here is only logged, so the method continues and absSrcLog4jURL is left
    		// unchanged.
    		RMSetprocenvManager setprocenvMgr = new RMSetprocenvManager(cmRoot, logger);
    		// Points at the log4j jar inside the exploded icmrm.war under the application's RM
    		// path.
    		absSrcLog4jURL  = (new StringBuffer(String.valueOf(setprocenvMgr.getRMPath(rmAppName)))).append("/icmrm.war/WEB-INF/lib/log4j-1.2.8.jar").toString();
    	}catch(Exception e){
    		rmutil.print(logger,(new StringBuffer ("RMUpdateServiceabilityLogging : readLoggingConfigProps(logger, svcProp): " ).append(e.getMessage())).toString(), "errmsg");
    	}
    	rmutil.print(logger,(new StringBuffer ("cmRoot " ).append(cmRoot)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("cmWorkDir " ).append(cmWorkDir)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("tempOutDir " ).append(tempOutDir)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("rmAppSvrHome " ).append(rmAppSvrHome)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("rmNodeName " ).append(rmNodeName)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("rmAppName " ).append(rmAppName)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("rmXMLLogCfgFileDir " ).append(rmXMLLogCfgFileDir)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("rmLogFileDir " ).append(rmLogFileDir)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("absSrcJarURL " ).append(absSrcJarURL)).toString(), "dbgmsg");
    	rmutil.print(logger,(new StringBuffer ("absSrcLog4jURL " ).append(absSrcLog4jURL)).toString(), "dbgmsg");
    	// Validation runs after the debug dump, so the logged values show which property was
    	// missing.
    	if (cmRoot == null || cmWorkDir == null || tempOutDir == null || rmNodeName == null || rmAppSvrHome == null) 
			throw new IOException("RMUpdateServiceabilityLogging : readLoggingConfigProps(logger, svcProp) : One or more parameters passed has a NULL value");
    }
    
    /**
     * Overwrites the target file. Any failure is rethrown as IOException naming the file, and the
     * stream is closed in finally whether or not serialization succeeded.
     */
    public void writeDocumentToXMLFile(Document doc, String tgtAbsPathFileName) throws IOException {
    	FileOutputStream fileOut = null;
    	try {
    		fileOut = new FileOutputStream(tgtAbsPathFileName);
    		convertDOMToStream(doc, fileOut);
    	} catch(Exception ex) {
			throw new IOException((new StringBuffer("RMUpdateServiceabilityLogging : writeDocumentToXMLFile(doc, tgtAbsPathFileName) : Error occurred while writing document to file ").append(tgtAbsPathFileName).append(ex.getMessage())).toString());
    	} finally {
    		if (fileOut != null) {
    			fileOut.close();
    		}
    	}
    }
    
    /**
     * Serializes the whole document with XMLSerializer. It does not close outStream; the caller
     * owns it.
     */
    public void convertDOMToStream(Document document, OutputStream outStream) throws Exception
    {
    	if (document == null) {
    		throw new Exception("RMUpdateServiceabilityLogging : convertDOMToStream(doc, outStream) : The Document object is null. Terminating..");
    	}
    	if (outStream == null) {
    		throw new Exception("RMUpdateServiceabilityLogging : convertDOMToStream(doc, outStream) : The OutputStream object is null. Terminating..");
    	}
        // The format is derived from the document, and preserving space keeps whitespace text
        // nodes, so the original indentation survives the rewrite.
        OutputFormat    outputFormat    = new OutputFormat(document);
        outputFormat.setPreserveSpace(true);
        XMLSerializer serializer = new XMLSerializer(outStream, outputFormat);
        try {
        	serializer.serialize(document);
        } catch (Exception e) {
        	throw new Exception((new StringBuffer("RMUpdateServiceabilityLogging : convertDOMToStream(doc, outStream) : Problem occurred while serializing the XML doc").append(e.getMessage())).toString());
        }
    }
    
	/**
	 * Serializes any node through an identity Transformer into a string; a null node or any
	 * transform failure becomes an Exception carrying the cause's message.
	 */
	public String convertDOMToString(Node domObj) throws Exception {
		StringWriter sw = null;
		if (domObj == null) {
			throw new Exception ("RMUpdateServiceabilityLogging : convertDOMToString(domObj) : The Node object passed as parameter is null. Terminating..");
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			sw = new StringWriter();
			t.transform(new DOMSource(domObj), new StreamResult(sw));
		} catch (Exception e) {
			throw new Exception((new StringBuffer("RMUpdateServiceabilityLogging : convertDOMToString(domObj) : ").append(e.getMessage())).toString());
		}
		return sw.toString();
	}
	
	/**
	 * Rewrites each extracted XML in place, using loop index k both for the XML name and for its
	 * log file name in logFileNameVect. It needs the earlier extraction and the fields set by
	 * readLoggingConfigProps.
	 */
	public void updateXMLLoggingConfigFile(LogService logger) throws Exception {
		for (int k=0; k<xmlLogVect.size(); k++) {        //iterates over the log4j.dtd as well
			String packagedPathFileName = "";
			String packagedFileName = "";
			StringBuffer XMLAbsPathFileName = null;
			packagedPathFileName = (String)xmlLogVect.elementAt(k);
			// Same name derivation as extraction, so the parsed path is exactly the file that was
			// copied.
			packagedFileName = packagedPathFileName.substring(packagedPathFileName.lastIndexOf("/")+1,packagedPathFileName.length());
			Document doc = null;
			if (!(packagedFileName.equalsIgnoreCase("log4j.dtd"))) {   //handles the xml files only
				try {
					XMLAbsPathFileName = new StringBuffer();
					XMLAbsPathFileName.append(rmXMLLogCfgFileDir);
					XMLAbsPathFileName.append("/");
					XMLAbsPathFileName.append(packagedFileName);
					rmutil.print(logger, (new StringBuffer("Begin updating ").append(XMLAbsPathFileName.toString())).toString(), "dbgmsg");
					doc = parseXmlFile(XMLAbsPathFileName.toString(), false);         //Later used to write to file
				} catch (Exception ex) {
					// Only the message survives the rethrow; the exception type and stack are
					// lost.
					throw new Exception(ex.getMessage());
				}
				// Get a list of all appender elements in the document.
		        NodeList appenderElements = doc.getElementsByTagName("appender");
		        appenderElements.getLength();
		        // Process each appender.
		        for (int s = 0; s < appenderElements.getLength(); s++) {
		        	rmutil.print(logger,(new StringBuffer("Performing update for appender : ").append(s)).toString(), "dbgmsg");
		        	Node tgtAppenderNode = appenderElements.item(s);
		        	Element appenderChildElement = (Element)tgtAppenderNode;
		        	
		        	// Also a descendant search, so param elements nested deeper inside the
		        	// appender are included.
		        	NodeList paramChildOfAppender = appenderChildElement.getElementsByTagName("param");
		        	int numAppenderChildren = paramChildOfAppender.getLength();
		        	
		        	for (int i = 0; i < numAppenderChildren; i++) {
		        		Node paramChildNode = paramChildOfAppender.item(i);
		        		Element paramElement = (Element) paramChildNode;
		        		String valueOfName = paramElement.getAttribute("name");
		        		// Exact, case-sensitive match; params with any other name keep their
		        		// values.
		        		if (valueOfName.equals("File")) {
		        			String valueOfValue =  paramElement.getAttribute("value");
		        			rmutil.print(logger,(new StringBuffer("Initial value of Attribute File = ").append(valueOfValue)).toString(), "dbgmsg");
		        			StringBuffer rmXMLLogCfgPathFileName = new StringBuffer();
		        			rmXMLLogCfgPathFileName.append(rmXMLLogCfgFileDir);
		        			rmXMLLogCfgPathFileName.append("/");
		        			rmXMLLogCfgPathFileName.append((String)logFileNameVect.elementAt(k));
		        			// Example: rmLogFileDir
		        			// C:\cm83\db2cmv8/log/rm/samplenode/samplenoderm1 with index 0 gives
		        			// .../samplenoderm1/icmrm.logfile.
		        			String rmXMLLogCfgAbsPathFileName = (new StringBuffer(String.valueOf(rmLogFileDir)).append("/").append((String)logFileNameVect.elementAt(k))).toString();
		        			// Backslashes become forward slashes, so the example above is stored
		        			// as C:/cm83/db2cmv8/log/rm/samplenode/samplenoderm1/icmrm.logfile.
		        			paramElement.setAttribute("value", replacePattern(rmXMLLogCfgAbsPathFileName, "\\", "/"));
		        			String updatedValue = paramElement.getAttribute("value");
		        			rmutil.print(logger,(new StringBuffer("Updated ").append(valueOfName).append(" with value ").append(updatedValue)).toString(), "dbgmsg");
		        		}       // end of inner if
		        	}           // end of for: numAppenderChildren       	
		        	
		        	
		        	NodeList apprefChildOfAppender = appenderChildElement.getElementsByTagName("appender-ref");
		        	int numAppenderRefChildren = apprefChildOfAppender.getLength();
		        	
		        	for (int i = 0; i < numAppenderRefChildren; i++) {
		        		Node apprefChildNode = apprefChildOfAppender.item(i);
		        		Element apprefElement = (Element) apprefChildNode;
		        		String valueOfRef = apprefElement.getAttribute("ref");
		        		// Only refs exactly equal to CONSOLE are redirected to WRAP; other refs
		        		// stay as they are.
		        		if (valueOfRef.equals("CONSOLE")) {
		        			rmutil.print(logger,(new StringBuffer("Initial value of Attribute ref = ").append(valueOfRef)).toString(), "dbgmsg");
		        			apprefElement.setAttribute("ref", "WRAP");
		        			String updatedRefValue = apprefElement.getAttribute("ref");
		        			rmutil.print(logger,(new StringBuffer("Updated Attribute ref ").append(valueOfRef).append(" with ").append(updatedRefValue)).toString(), "dbgmsg");
		        		}       // end of inner if
		        	}           // end of for: numAppenderRefChildren       	
		        }	
	  	        // Get a list of all root elements in the document.
		        NodeList rootElements = doc.getElementsByTagName("root");
		        rootElements.getLength();
		        	 //Get the first (only) one
		        Node tgtRootNode = rootElements.item(0);
		        Element rootChildElement = (Element)tgtRootNode;
		        	
		        	
		        NodeList priorityChildOfRoot = rootChildElement.getElementsByTagName("priority");
		        NodeList appendrefChildOfRoot = rootChildElement.getElementsByTagName("appender-ref");
		        priorityChildOfRoot.getLength();	        	
		        appendrefChildOfRoot.getLength();	        	
		        
		        Element priorityElement = (Element) priorityChildOfRoot.item(0);
		    	priorityElement.getAttribute("value");
		    	// The root level is forced to DEBUG whatever it was before.
		    	priorityElement.setAttribute("value", "DEBUG");
		        	
		        Element appendrefElement = (Element) appendrefChildOfRoot.item(0);
		        appendrefElement.getAttribute("ref");
		        try {
		        	// Writes back over the file it parsed, so the extracted copy is replaced by
		        	// the rewritten one.
		        	writeDocumentToXMLFile(doc, XMLAbsPathFileName.toString());
		        } catch (Exception ex) {
		        	throw new Exception(ex.getLocalizedMessage());
				}
		        rmutil.print(logger, (new StringBuffer ("Finished updating ").append(XMLAbsPathFileName.toString())).toString(), "dbgmsg");
			}	//end of outer if
		}	//end of outer most for loop
	}		//end of method 
	
	/**
	 * Replaces each occurrence of a one-character pattern, since the scan moves on by one
	 * character past each match. The loop ends when indexOf returns -1 and charAt(-1) throws.
	 * Trace: "C:\cm83\x" yields "C:/" and "cm83/", then the text after the last backslash, "x",
	 * for a result of "C:/cm83/x".
	 */
	public String replacePattern(String origStr, String origPattern, String newPattern) {
		StringBuffer sbuf = new StringBuffer();
		// With no match, index1 is -1, the loop throws at once, and the tail step below appends
		// the whole string, since lastIndexOf -1 plus 1 is 0.
		int begin = 0, index1 = origStr.indexOf(origPattern);
		try {
			// Runs until indexOf returns -1 and charAt throws
			while (origStr.charAt(index1) != -1) {
				sbuf.append((new StringBuffer((origStr.substring(begin, index1))).append(newPattern)).toString());
				begin = index1+1;
				index1 = origStr.indexOf(origPattern, begin);
			}
		} catch (StringIndexOutOfBoundsException e) {};
		// The tail is the text after the last match, taken from the original string rather than
		// from begin.
		sbuf.append(origStr.substring(origStr.lastIndexOf(origPattern)+1, origStr.length()));
		// trim also removes leading and trailing whitespace from the result.
		return sbuf.toString().trim();
	}	
	
	/**
	 * Shared helper used by every step for logging, directory creation and Unix permission calls;
	 * it is created with each instance, so it is ready before any method runs.
	 */
	private RMCommonUtils rmutil = new RMCommonUtils();
	
	  /**
	   * Runs the whole update with a fixed set of Windows-style paths and a null logger; CMADMUSER
	   * and CMADMGRP are not set, and the returned status code is ignored.
	   */
	  public static void main(String[] args)
	  {
		  LogService logger = null;
		  Properties svcProp = new Properties();
		  svcProp.setProperty("IBMCMROOT", "C:\\cm83\\db2cmv8");
		  svcProp.setProperty("IBMCMWorkingDirectory", "C:\\cm83\\db2cmv8");
		  svcProp.setProperty("ICM_RM_OUTPUT_PATH", "C:\\Temp");
		  svcProp.setProperty("ICM_RM_AS_HOME", "C:\\WebSphere\\AppServer");
		  svcProp.setProperty("ICM_RM_WAS_NODENAME", "samplenode");
		  svcProp.setProperty("ICM_RM_WEBAPPNAME", "samplenoderm1");

		  RMUpdateServiceabilityLogging updateSvcLog = new RMUpdateServiceabilityLogging();
		  updateSvcLog.performServiceabilityUpdate(logger, svcProp);
	  }
}
