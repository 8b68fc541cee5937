package com.ibm.cm.baseserv;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A string, or the whole text of a file when fromFile is set. */
public class StringService
{
    private final String source;

    private final boolean fromFile;

    public StringService(String fileName, boolean fromFile, LogService log)
    {
        this.source = fileName;
        this.fromFile = fromFile;
    }

    /** The file is read here, so that the caller can check first that it exists. */
    public String getString() throws IOException
    {
        if (!fromFile) {
            // Returned as given, null included.
            return source;
        }
        // Decoded with the platform default charset.
        return new String(Files.readAllBytes(Paths.get(source)));
    }
}
