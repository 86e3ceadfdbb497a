package com.almenix.net.ftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileListParser;

/**
 * Mediator class, which tries to find a parser for FTP file-list
 * entries dynamically
 */
public class AdaptiveFTPFileListParser implements FTPFileListParser {

    /**
     * Instance of underlying parser, which we finally found. Once an
     * matching parser for a given server is found, the parser will
     * be reused for consequtive requests
     */
    private FTPFileListParser parser = null;


    /**
     * List of parsers which we try to do the job for us.
     * Order in this list available is of importance.
     */
    static final String[] FILELISTPARSERS = new String[] {
        "org.apache.commons.net.ftp.DefaultFTPFileListParser",
        "org.apache.commons.net.ftp.parser.NTFTPEntryParser",
        "org.apache.commons.net.ftp.parser.EnterpriseUnixFTPEntryParser",
        "org.apache.commons.net.ftp.parser.UnixFTPEntryParser",
        "org.apache.commons.net.ftp.parser.VMSFTPEntryParser",
        "org.apache.commons.net.ftp.parser.OS2FTPEntryParser",
    };


    /**
     * Minimal value which defines all valid timestamps
     */
    static final long MIN_VALID_TIMESTAMP_MILLIS = 0L;


    /**
     * Tries to find a proper parser to digest the list of files in the
     * current working directory.
     * The not so elegant way to do so is ... try and error, but we
     * can afford to do so.
     * @param listStream input stream with current ftp directory listing
     */
    public FTPFile[] parseFileList(InputStream listStream) throws IOException {

        FTPFile[] files = null;

        // when there is an algorithm for the given server then there
        // is no sense to parse the file list downcast through all
        // parsers every time
        if (parser != null) {
            // Once a parser is cached, the stream goes straight to it with no buffering and no
            // success check. Whatever it returns is passed back as is.
            files = parser.parseFileList(listStream);
            return files;
        }

        // hm, there is no algorithm for the given server und the inbound
        // file list socket is probably not mark()able => so we have to
        // parse the data by ourselves
        int bytesRead = -1;
        byte buffer[] = new byte[255];
        // available() is only a size hint and may be 0. The output buffer grows as needed.
        ByteArrayOutputStream tmpByteArrayOutputStream = new ByteArrayOutputStream(listStream.available());

        // The whole listing is read into memory because each candidate needs its own copy of the
        // same bytes. A read of 0 bytes adds nothing.
        while ( (bytesRead = listStream.read(buffer)) != -1)
            if (bytesRead > 0)
                tmpByteArrayOutputStream.write(buffer, 0, bytesRead);

        // close down the file-list stream
        listStream.close();

        // An empty listing returns null without trying any parser and caches none, so the next
        // call probes again.
        if (tmpByteArrayOutputStream.size() > 0) {

            for (int i=0; i < FILELISTPARSERS.length; i++) {

                try {
                    // Candidates are created by reflection in FILELISTPARSERS order, and the first
                    // one accepted wins, so earlier entries take precedence. A class that cannot
                    // be loaded or is not an FTPFileListParser throws, and the next one is tried.
                    FTPFileListParser candidate = (FTPFileListParser) Class.forName(FILELISTPARSERS[i]).newInstance();
                    System.out.println("AdaptiveFTPFileListParser: Trying parser: " + candidate + " ...");

                    // Each candidate gets a fresh stream over the buffered bytes, so one
                    // candidate's reads never affect the next.
                    files = candidate.parseFileList(new ByteArrayInputStream(tmpByteArrayOutputStream.toByteArray()));
                    if (false != isSuccessfullyParsedFileList(files)) {

                        // OK, looks like we have successfully parsed the file list.
                        System.out.println("AdaptiveFTPFileListParser: Found parser: " + candidate + " .");

                        // OK, keep an instance of that parser. Use it later.
                        parser = candidate;
                        // The cached parser serves every later call until releaseParser() clears
                        // it.
                        return files;
                    }

                } catch (Exception exception) {
                    // this parser has failed, try the next one
                    System.out.println("AdaptiveFTPFileListParser: Exception caught while trying parser " + FILELISTPARSERS[i] + ".");
                    exception.toString();
                    exception.printStackTrace();
                }
            }

            // one time fallback: All registered parsers have failed, nothing
            // really matches ...
            System.out.println("AdaptiveFTPFileListParser: Can't parse file list.");

        } else {
            // stream was emtpy ...
            return null;
        }

        // If every candidate failed, the parser stays null and the next listing probes all of them
        // again.
        return null;
    }


    /**
     * This method terminates the file-list parsing cycle,
     * it is not bound what happens next - a new file-list request,
     * a disconnect or anythings else ...
     */
    public void releaseParser() {
        // fine, the ftp dirlisting coomand has been finished successfully -
        // means we may release the parser
        parser = null;
    }


    /**
     * Loose test for file list parsing. May be extended according to to
     * next requirements.
     */
    protected boolean isSuccessfullyParsedFileList(FTPFile[] fileList) {
        boolean result = true;

        // A null or empty result is rejected, so a directory with no entries can never select a
        // parser.
        if (fileList == null || fileList.length <= 0)
            result = false;
        else {

            if (result) {
                System.out.println("MIN_VALID_TIMESTAMP_MILLIS: " + MIN_VALID_TIMESTAMP_MILLIS);

                // sanity check #1
                int i=0;

                try {
                    // Every entry needs a non-empty name and a timestamp strictly after 0 ms. One
                    // bad entry rejects the whole list, though the loop still visits the rest.
                    for (i=0; i < fileList.length; i++) {
                        String name = fileList[i].getName();
                        if (name != null && name.length() >= 1) {

                            Calendar calendar = fileList[i].getTimestamp();
                            if (calendar == null || calendar.getTimeInMillis() <= MIN_VALID_TIMESTAMP_MILLIS)
                                result = false;
                        } else
                            result = false;
                    }
                } catch (Exception ex) {
                    // A null entry or a throwing getter counts as a rejection rather than escaping
                    // to the caller's candidate loop.
                    System.out.println(this.getClass()
                                           + "::isSuccessfullyParsedFileList(): "
                                           + "exception due to malformed file entry: "
                                           + ex.toString()
                                           );
                    result = false;
                }

            }
        }

        return result;
    }

} // end class AdaptiveFTPFileListParser
