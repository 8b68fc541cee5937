/*
 * Appends one line per status message to the status log file: the time as yyyy-MM-dd HH:mm:ss, the
 * product id in brackets, the message key, then the key's text from the resource bundle formatted
 * with up to two arguments. When a debug log is given, the same line is also sent to it after the
 * file is written.
 */
package com.ibm.cm.enhserv;

import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;

import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * The status log of a silent run: one line for each step, with the text of its key from the
 * StatusLogger message resource and its arguments.
 */
public class StatusLogger
{
    /**
     * Loaded once, when the class is initialized. A key that the bundle lacks makes getString
     * throw MissingResourceException, so write fails before it opens the file.
     */
    private static final ResourceBundle MESSAGES =
        ResourceBundle.getBundle("com.ibm.cm.enhserv.StatusLogger");

    private final int productId;

    private final String statusLogFile;

    private final LogService log;

    public StatusLogger(int productId, String statusLogFile, LogService log)
    {
        this.productId = productId;
        this.statusLogFile = statusLogFile;
        this.log = log;
    }

    public void addStartMsg(String key) throws IOException
    {
        write(key, null);
    }

    public void addEndMsg(String key) throws IOException
    {
        write(key, null);
    }

    public void addMessage(String key, String arg) throws IOException
    {
        write(key, new Object[] {arg});
    }

    public void addMessage(String key, String arg1, String arg2) throws IOException
    {
        write(key, new Object[] {arg1, arg2});
    }

    private void write(String key, Object[] args) throws IOException
    {
        // The start and end messages pass null arguments, so any {0} placeholder in their text
        // stays in the line as written.
        String text = MessageFormat.format(MESSAGES.getString(key), args);
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
            + " [" + productId + "] " + key + ": " + text;
        // Passing true opens the file in append mode, so lines from earlier steps are kept.
        // Because the file is opened and closed for each message, every line is on disk before the
        // next step runs.
        FileWriter writer = new FileWriter(statusLogFile, true);
        try {
            writer.write(line + OSService.LS);
        } finally {
            writer.close();
        }
        if (log != null) {
            log.dbgmsg("status: " + line);
        }
    }
}
