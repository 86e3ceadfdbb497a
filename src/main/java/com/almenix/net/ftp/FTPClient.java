package com.almenix.net.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Customized FTPClient implementation which uses
 * the Apache Jakarta functionality ...
 * but in a soft way ...
 */
public class FTPClient extends org.apache.commons.net.ftp.FTPClient {

    /**
     * Instance of parser used to parse client data.
     * Instantiated in listFiles() when parser==null,
     * released in disconnect()
     */
    private AdaptiveFTPFileListParser parser;


    /**
     * @see org.apache.commons.net.ftp.FTPClient
     */
    public FTPClient() {
        // Created lazily by the first listing call.
        this.parser = null;

    } // end constructor public FTPClient()


    /**
     * @see org.apache.commons.net.ftp.FTPClient#listFiles()
     */
    @Override
    public FTPFile[] listFiles() throws IOException {

        if (this.parser == null)
            this.parser = new AdaptiveFTPFileListParser();

        // The same adaptive instance is reused, so the format detected on the first listing
        // carries over to later listings on this client.
        return super.listFiles(this.parser);

    } // end public FTPFile[] listFiles()


    /**
     * @see org.apache.commons.net.ftp.FTPClient#listFiles(String)
     */
    @Override
    public FTPFile[] listFiles(String pathname) throws IOException {
        // A path containing a space is listed by changing into it and listing the working
        // directory. The previous directory is restored only when the listing returns normally.
        FTPFile[] files;
        String defaultDirectory;

        // paths containing spaces are listed by changing into them:
        // we first ask for the present working directory, then navigate to the
        // path of question
        if (pathname.indexOf(" ") != -1) {

            // save default path
            defaultDirectory = this.printWorkingDirectory();

            // navigate to the path in question; a path that cannot be entered lists nothing
            if (!this.changeWorkingDirectory(pathname))
                return new FTPFile[0];

            // retrieve filelist of directory in question
            files = this.listFiles();

            // return to the default directory which was there when
            // we came
            this.changeWorkingDirectory(defaultDirectory);
        } else {
            if (this.parser == null)
                this.parser = new AdaptiveFTPFileListParser();

            files = super.listFiles(this.parser, pathname);
        }

        return files;

    } // end public FTPFile[] listFiles(String pathname)


    /**
     * Catches the disconnect-event, releases the parser and
     * calls appropriate super()::disconnect()
     */
    @Override
    public void disconnect() throws IOException {

        // This clears only the detected format, so the first listing after a reconnect probes
        // again. The adaptive instance itself is kept.
        if (this.parser != null)
            this.parser.releaseParser();

        super.disconnect();

    } // end public void disconnect()

} // end class FTPClient
