/*
 * Writes diagnostic text to System.err; setDebugToFile swaps that stream for a file, so logs
 * written after that call go to the file.
 */
package com.almenix.nfx.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

public class Debug
{

    private static final boolean LOG = true;

    public static void setDebugToFile(String sFile)
    {
        // If the file can't be opened, the error is dropped and System.err keeps its earlier
        // target.
        try
        {
            FileOutputStream fos = new FileOutputStream(sFile);
            // Autoflush writes out each line at once.
            System.setErr(new PrintStream(fos, true));
        }
        catch (Throwable t)
        {
        }

    }

    public static void log(String message)
    {
        if (LOG)
        {
            System.err.println(message);
        }
    }

    public static void log(String pre, Throwable jt)
    {
        if (LOG)
        {
            log(pre);
            log(jt.toString());
            log(jt.getMessage());
            // printStackTrace also writes to System.err, so the trace follows any redirect.
            jt.printStackTrace();
        }
    }

    public static void logProperties(String name, Properties props)
    {

        if (LOG)

        {

            log("PROPERTIES: " + name + " Start");

            // propertyNames also includes keys that come from the defaults.
            for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
            {

                String sKey = (String) e.nextElement();

                log("KEY:[" + sKey + "] VALUE:[" + props.getProperty(sKey) + "]");

            }

            log("PROPERTIES: " + name + " End");

        }

    }

}
