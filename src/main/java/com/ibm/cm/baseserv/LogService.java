package com.ibm.cm.baseserv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log file. Each line is appended with a time stamp and its level; the file is opened for each
 * line, so several LogService objects on the same file can write in turn. The debug switch is one
 * for the whole JVM.
 */
public class LogService
{
    /**
     * Static: setDebug, setDeepDebug, setDebugOn and setDebugOff all change this one switch for
     * every instance.
     */
    private static boolean debug = false;

    private final String path;

    /**
     * SimpleDateFormat is not thread safe; write is synchronized, so one instance formats one line
     * at a time.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

    public LogService(String path) throws Exception
    {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        // A mkdirs failure is not reported here; it surfaces when the FileWriter below fails.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        // opening for append creates the file and fails early when it cannot be written
        new FileWriter(file, true).close();
        this.path = path;
    }

    public static void setDebugOn()
    {
        debug = true;
    }

    public static void setDebugOff()
    {
        debug = false;
    }

    public static void setDebug(boolean on)
    {
        debug = on;
    }

    public static void setDeepDebug(boolean on)
    {
        debug = on;
    }

    public static boolean getDebug()
    {
        return debug;
    }

    /** Writes the message only when debug is on. */
    public void dbgmsg(String msg)
    {
        if (debug) {
            write("DEBUG", msg);
        }
    }

    /** Appends one line: time stamp, level, message. */
    public synchronized void write(String level, String msg)
    {
        try {
            // Open and close for each line. A failure goes to stderr, the line is lost and the
            // caller goes on.
            FileWriter writer = new FileWriter(path, true);
            writer.write(dateFormat.format(new Date()) + " " + level + " " + msg + OSService.LS);
            writer.close();
        } catch (IOException e) {
            System.err.println("Cannot write to log " + path + ": " + e.getMessage());
        }
    }
}
