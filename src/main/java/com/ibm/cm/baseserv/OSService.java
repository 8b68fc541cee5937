package com.ibm.cm.baseserv;

import java.io.File;

/** Separators and the platform tests of the running JVM. */
public class OSService
{
    public static final String FS = File.separator;

    public static final String PS = File.pathSeparator;

    /**
     * Read once when the class loads.
     */
    public static final String LS = System.getProperty("line.separator");

    private static final String OS_NAME = System.getProperty("os.name");

    public static boolean isWindows()
    {
        // os.name values such as "Windows 10" all start with "Windows".
        return OS_NAME.startsWith("Windows");
    }

    /** Every platform the tool supports other than Windows: AIX, SunOS, Linux and OS/400. */
    public static boolean isUnix()
    {
        return !isWindows();
    }

    public static boolean isAIX()
    {
        // An exact match, unlike isWindows.
        return OS_NAME.equals("AIX");
    }

    public static boolean isLinux()
    {
        return OS_NAME.equals("Linux");
    }
}
