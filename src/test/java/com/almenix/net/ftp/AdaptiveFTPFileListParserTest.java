/*
 * Checks that the adaptive FTP list parser settles on the first format that reads a listing and
 * keeps that choice for later listings until releaseParser clears it. Each parse result is reduced
 * to a short string for comparison.
 */
package com.almenix.net.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;

public class AdaptiveFTPFileListParserTest {

    static final String UNIX = "-rw-r--r--   1 user group        5 Jan 02  2003 a.txt\r\n"
        + "drwxr-xr-x   1 user group        0 Jan 02  2003 d\r\n";
    static final String NT = "01-02-03  10:20AM       <DIR>          some dir\r\n"
        + "01-02-03  10:21AM                  123 f.txt\r\n";

    /**
     * Renders each entry as its name, a slash for directories, then its size, each ending in a
     * semicolon. A null array from the parser is passed through as null.
     */
    static String names(AdaptiveFTPFileListParser parser, String listing) throws IOException {
        FTPFile[] files = parser.parseFileList(new ByteArrayInputStream(listing.getBytes()));
        if (files == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (FTPFile f : files) {
            b.append(f.getName()).append(f.isDirectory() ? "/ " : " ").append(f.getSize()).append(';');
        }
        return b.toString();
    }

    @Test
    public void firstFittingParserIsChosenAndKeptUntilReleased() throws Exception {
        AdaptiveFTPFileListParser parser = new AdaptiveFTPFileListParser();
        // An empty listing yields null, and the NT listing that follows is still read in full.
        assertNull(names(parser, ""));
        assertEquals("some dir/ 0;f.txt 123;", names(parser, NT));
        // the NT parser is kept and reads no Unix line
        assertEquals("", names(parser, UNIX));
        // After release the next listing chooses again, this time Unix, and that choice in turn
        // reads no NT line.
        parser.releaseParser();
        assertEquals("a.txt 5;d/ 0;", names(parser, UNIX));
        assertEquals("", names(parser, NT));
    }
}
