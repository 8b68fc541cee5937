package com.ibm.cm.enhserv;

import com.ibm.cm.baseserv.LogService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Runs a command and waits for it. */
public class ProcessService
{
    private final LogService log;

    public ProcessService(LogService log)
    {
        this.log = log;
    }

    /** Runs the command (split on white space), logs its output and returns its exit code. */
    public int runCmd(String cmd) throws Exception
    {
        // No shell: the line is split on white space, so quotes are not honoured and no argument
        // can hold a space.
        Process process = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Output is drained even with no log, so a full pipe cannot block the child before
        // waitFor.
        while ((line = out.readLine()) != null) {
            if (log != null) {
                log.dbgmsg(line);
            }
        }
        out.close();
        return process.waitFor();
    }
}
