package com.ibm.cm.enhserv;

import com.ibm.cm.baseserv.LogService;
import com.ibm.cm.baseserv.OSService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Predicate;

/** Entries of the system's services file and, on Unix, of /etc/inittab. */
public class SystemService
{
    private static final String INITTAB = "/etc/inittab";

    private final LogService log;

    public SystemService(LogService log)
    {
        this.log = log;
    }

    /** /etc/services on Unix, system32\drivers\etc\services on Windows. */
    public String getServfile()
    {
        if (OSService.isWindows()) {
            String root = System.getenv("SystemRoot");
            // Without SystemRoot in the environment, C:\Windows is taken as the system folder.
            return (root == null ? "C:\\Windows" : root) + "\\system32\\drivers\\etc\\services";
        }
        return "/etc/services";
    }

    /** Appends the line (which brings its own line end) to the services file. */
    public void addService(String name, String line) throws IOException
    {
        // The line is written as given. Without its own line end, the next appended entry lands on
        // the same line.
        append(getServfile(), line);
        debug("added service " + name);
    }

    /** Removes every entry whose first token is name. */
    public void delService(final String name, final boolean ignoreCase) throws IOException
    {
        removeLines(getServfile(), "service", new Predicate<String>() {
            public boolean test(String line)
            {
                // Only the first word is compared, so a port or comment later in the line never
                // matches. A blank line has no first word and is kept for any non-empty name.
                StringTokenizer st = new StringTokenizer(line, " \t");
                String first = st.hasMoreTokens() ? st.nextToken() : "";
                return ignoreCase ? first.equalsIgnoreCase(name) : first.equals(name);
            }
        });
    }

    /** Adds the inittab line, replacing an entry with the same id. */
    public void addInittab(String id, String line) throws IOException
    {
        // Removing first keeps one entry for each id. Adding the same id twice leaves only the
        // second line.
        delInittab(id);
        append(INITTAB, line);
        debug("added inittab entry " + id);
    }

    /** Removes the inittab entry with that id. */
    public void delInittab(final String id) throws IOException
    {
        removeLines(INITTAB, "inittab", new Predicate<String>() {
            public boolean test(String line)
            {
                // The colon is required, so the id "cm" does not remove a "cmrm:" line.
                return line.startsWith(id + ":");
            }
        });
    }

    private void append(String path, String text) throws IOException
    {
        FileWriter writer = new FileWriter(path, true);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /** Rewrites the file (when it exists) without the lines that match. */
    private void removeLines(String path, String kind, Predicate<String> match) throws IOException
    {
        File file = new File(path);
        // A missing file is not created here. append does create it, since FileWriter makes the
        // file.
        if (!file.exists()) {
            return;
        }
        List<String> kept = new ArrayList<String>();
        // The whole file is read, as UTF-8, before it is truncated, so bytes that are not valid
        // UTF-8 throw with the file untouched.
        for (String line : Files.readAllLines(file.toPath())) {
            if (match.test(line)) {
                debug("removed " + kind + " line: " + line);
            } else {
                kept.add(line);
            }
        }
        // Opening without append truncates the file. Every kept line, the last one too, is written
        // with OSService.LS.
        FileWriter writer = new FileWriter(file);
        try {
            for (String line : kept) {
                writer.write(line + OSService.LS);
            }
        } finally {
            writer.close();
        }
    }

    private void debug(String msg)
    {
        if (log != null) {
            log.dbgmsg("SystemService: " + msg);
        }
    }
}
