/*
 * Loads a silent run's key=value parameter file once, at construction, and getProp returns that
 * same Properties object each time, so a change one caller makes is seen by every later caller.
 */
package com.ibm.cm.enhserv;

import com.ibm.cm.baseserv.LogService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/** The key=value parameter file of a silent run. */
public class ParamService
{
    private final Properties prop = new Properties();

    public ParamService(String paramFile, LogService log) throws Exception
    {
        InputStream in = new FileInputStream(paramFile);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
        // The log may be null; the parameter count is then not written.
        if (log != null) {
            log.dbgmsg("ParamService: " + prop.size() + " parameters read from " + paramFile);
        }
    }

    public Properties getProp()
    {
        return prop;
    }
}
