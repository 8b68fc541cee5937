package com.ibm.cm.dbutil;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The console messages of the interactive tool, from the DUIntlMsg message resource. */
public class DUIntlMsg
{
    /**
     * The bundle is loaded when the object is created; a missing bundle makes the constructor
     * throw.
     */
    private final ResourceBundle messages = ResourceBundle.getBundle("com.ibm.cm.dbutil.DUIntlMsg");

    /** The text of the key with {0}, {1}... replaced by args; args may be null. */
    public String getMessage(String key, Object[] args)
    {
        String text;
        try {
            text = messages.getString(key);
        } catch (MissingResourceException e) {
            // A missing key prints the key itself instead of failing.
            return key;
        }
        // With args, MessageFormat treats single quotes as escapes, so the text needs '' for an
        // apostrophe; without args the text is used unchanged.
        return args == null ? text : MessageFormat.format(text, args);
    }

    public void println(String key)
    {
        System.out.println(getMessage(key, null));
    }

    /** A prompt: the text and the trailer, no line end, so the answer follows on the same line. */
    public void print(String key, String trailer)
    {
        System.out.print(getMessage(key, null) + trailer);
        System.out.flush();
    }

    /** A confirmation line: the label of the key and the value. */
    public void printmsgstr(String key, String value)
    {
        System.out.println(getMessage(key, new Object[] {value}));
    }
}
