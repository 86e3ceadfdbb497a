package com.almenix.io.plugins;

import com.almenix.io.AbstractPluginImpl;
import com.almenix.io.FileInfo;
import com.almenix.io.PluginException;
import com.almenix.net.ftp.FTPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * This maps storage-plugin operations onto a single FTP session. Every operation shares the
 * session's working directory, and an open transfer stream blocks all other commands until it is
 * closed.
 */
public class FTPPlugin
extends AbstractPluginImpl
{
    /**
     * FTPClient object
     */
    private FTPClient ftp;

    /**
     * The path separator character.
     */
    private char path_sep_char = '/';

    /**
     * The path separator String.
     */
    private String path_sep_string = "/";

    /**
     * The path replacements:
     */
    private static HashMap path_replacement = new HashMap();

    /**
     * Each separator maps to the other one. cleanFileName uses this map to find the foreign
     * separator it has to replace.
     */
    static
    {
        path_replacement.put(new Character('/'), new Character('\\'));
        path_replacement.put(new Character('\\'), new Character('/'));
    }

    /**
     * The base directory for this plugin.
     */
    private String baseDir = "";

	/**
	 * The home directory for this plugin.
	 */
	private String homeDir = "";

    /**
     * The port number to be used.
     */
    private int port = FTP.DEFAULT_PORT;

    /**
     * Is passive mode turned on or off?
     */
    private boolean passive = false;


    /**
     * advSettings may hold tags escaped as &lt; and &gt;. Example:
     * "&lt;portnumber&gt;2121&lt;/portnumber&gt;&lt;passive&gt;true&lt;/passive&gt;" selects port
     * 2121 in passive mode. A missing or unclosed tag keeps the default.
     */
    public FTPPlugin(Map props)
    throws PluginException
    {
        super(props);

        String advSettings = (String) props.get("advSettings");
        if (null != advSettings && !"".equalsIgnoreCase(advSettings)) {
            // Lowercasing makes the tag names and the passive value case-insensitive.
            advSettings = advSettings.toLowerCase();
            advSettings = advSettings.replaceAll("&lt;", "<");
            advSettings = advSettings.replaceAll("&gt;", ">");
            int start = advSettings.indexOf("<portnumber>");
            int end = -1;
            if (-1 != start) {
                // The closing tag is searched for only after the opening one.
                end = advSettings.indexOf("</portnumber>", start);
                if (-1 != end) {
                    String portNumber = advSettings.substring(start + "<portnumber>".length(), end);
                    // A value that is not a plain decimal integer, including one with surrounding
                    // spaces, throws NumberFormatException out of the constructor.
                    Integer port = new Integer(portNumber);
                    if (port != null) {
                        this.port = port.intValue();
                    }
                }
            }

            start = advSettings.indexOf("<passive>");
            end = -1;
            if (-1 != start) {
                end = advSettings.indexOf("</passive>", start);
                if (-1 != end) {
                    String passive = advSettings.substring(start + "<passive>".length(), end);
                    // Only "true" gives passive mode. Any other text, such as "yes" or "1", leaves
                    // it off.
                    Boolean pass = new Boolean(passive);
                    if (pass != null) {
                        this.passive = pass.booleanValue();
                    }
                }
            }
        }

        // If connecting or logging in fails after the socket opened, the session is closed before
        // the exception is passed on.
        try
        {
            ftp = new FTPClient();
            connect(uri, userName, password);
        }
        catch (PluginException e)
        {
            if (ftp.isConnected())
            {
                try
                {
                    // Logout and disconnect each have their own try, so disconnect still runs when
                    // logout fails. Their errors are dropped so that the original exception
                    // reaches the caller.
                    ftp.logout();
                }
                catch (IOException ignored) { }

                try
                {
                    ftp.disconnect();
                }
                catch (IOException ignored)
                { }
            }

            throw e;
        }
    }

    public FTPPlugin(String uri, String userName, String password, int portNumber, boolean passiv) throws PluginException
    {
        super(uri, userName, password);

        // Only a null user name or password is rejected; empty strings are passed on to login.
        if (this.uri == null || this.uri.length() == 0)
        {
            throw new PluginException("No ftp server provided in the properties");
        }

        if (userName == null)
        {
            throw new PluginException("No user name provided in the properties");
        }

        if (password == null)
        {
            throw new PluginException("No password provided in the properties");
        }

        // A port of 0 or less makes connect use the standard FTP port.
        port = portNumber;
        passive = passiv;

        try
        {
            ftp = new FTPClient();
            connect(uri, userName, password);
        }
        catch (PluginException e)
        {
            if (ftp.isConnected())
            {
                try
                {
                    ftp.logout();
                }
                catch (IOException ignored) { }

                try
                {
                    ftp.disconnect();
                }
                catch (IOException ignored)
                { }
            }

            throw e;
        }
    }

    /**
     * Connect to the given FTP server.
     * @param host is the host address of the server.
     * @param user is the user name.
     * @param pass is the password.
     * @throws PluginException if there was an error connecting the server
     *  or loging in the server.
     */
    private void connect(String host, String user, String pass) throws PluginException
    {
        try
        {
            if (host.toLowerCase().startsWith("ftp://"))
            {
                host = host.substring("ftp://".length());
            }

            // For port 21 or any value of 0 or less, the library's default port is used.
            if (port > 0 && port != FTP.DEFAULT_PORT)
            {
                ftp.connect(host, port);
            }
            else
            {
    	        ftp.connect(host);
            }
            // A socket can open while the server still answers with a refusal, so the greeting
            // reply code is checked.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
            {
                throw new PluginException("FTP server refused connection.");
            }

            if (!ftp.login(user, pass))
            {
                throw new PluginException("Login to the FTP server was not successful.");
            }
            // binary file type
            ftp.setFileType(FTP.BINARY_FILE_TYPE);

            // Passive mode is a client-side setting and applies to every later data connection. It
            // is set before any transfer.
            if (passive) {
                ftp.enterLocalPassiveMode();
            }

            // This has to come after login. The directory reported then is the login directory,
            // which is used to make relative base directories absolute.
            this.homeDir = getCurrentDirectory();
        }
        catch (IOException e)
        {
            throw new PluginException("Could not connect to the FTP server.");
        }
    }

    /**
     * Change the current working directory.
     * @param dir is the new working directory.
     * @throws PluginException if the operation failed.
     */
    public void changeDirectory(String dir) throws PluginException
    {
        log("::changeDirectory(" + dir + "):");

        // A null or empty dir leaves the working directory unchanged and is not an error.
        if (dir == null || dir.length() <= 0)
        {
            return;
        }

        try
        {
            // The server's reply text is added to the message to give the reason for a refusal.
            if (!ftp.changeWorkingDirectory(dir))
            {
                throw new PluginException("Could not change into working directory " + dir + "; " + ftp.getReplyString());
            }
        }
        catch (IOException e)
        {
            throw new PluginException("Error occured while changing into working directory " + dir);
        }
    }

    /**
     * Change the current working directory to parent.
     * @throws PluginException if the operation failed.
     */
    public void changeToParentDirectory() throws PluginException
    {
        log("::changeToParentDirectory():");

        try
        {
            if (!ftp.changeToParentDirectory())
            {
                throw new PluginException("Could not change to parent directory ");
            }
        }
        catch (IOException e)
        {
            throw new PluginException("Error occured while changing to parent directory ");
        }
    }

    /**
     * Change the current working directory.
     * @param dir is the new working directory.
     * @throws PluginException if the operation failed.
     */
    public void setBaseDirectory(String dir) throws PluginException
    {
        // A relative dir is resolved against the login directory, created if it is missing, and
        // entered. Example: home "/home/u" and dir "site" give "/home/u/site". baseDir keeps dir
        // as it was given, and gotoBaseDirectory resolves it again the same way.
        log("::setBaseDirectory(" + dir + "):");

        try
        {
            if (dir == null || dir.length() <= 0)
            {
                return;
            }
            String path = dir;

			// Make absolute if it is relative and we have a homeDir:
			if (dir.charAt(0) != path_sep_char && homeDir != null)
			{
				// The endsWith test avoids a doubled separator when home is "/", so "site" becomes
				// "/site".
				path = homeDir + (homeDir.endsWith(path_sep_string)?"":path_sep_string) + dir;
			}
            FileInfo file = new FileInfo("", path, true);
            create(file);
            // create moves back to the previous directory before it returns, so entering the new
            // path is a separate step.
            changeDirectory(path);
            // baseDir is only updated once creating and entering the directory have both
            // succeeded.
            baseDir = dir;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PluginException("Error occured while setting base directory " + dir, e);
        }
    }

    /**
     * Turns to the base directory
     * @throws PluginException if the operation failed.
     */
    public void gotoBaseDirectory() throws PluginException
    {
        log("::gotoBaseDirectory():");

        try
        {
            if (baseDir == null || baseDir.length() <= 0)
            {
                return;
            }

            // This resolves baseDir exactly as setBaseDirectory did.
            String path = baseDir;

			// Make absolute if it is relative and we have a homeDir:
			if (baseDir.charAt(0) != path_sep_char && homeDir != null)
			{
				path = homeDir + (homeDir.endsWith(path_sep_string)?"":path_sep_string) + baseDir;
			}

            changeDirectory(path);
        }
        catch (Exception e)
        {
            throw new PluginException("Error occured while going to base directory " + baseDir);
        }
    }

    /**
     * Get the current working directory.
     * @return the path of working directory.
     * @throws PluginException if the operation failed.
     */
    public String getCurrentDirectory() throws PluginException
    {
        String curDir = null;

        try
        {
            curDir = ftp.printWorkingDirectory();
            // A null result means the server gave no usable directory answer.
            if (curDir == null)
            {
                throw new PluginException("Could not get current working directory ");
            }
System.out.println(getClass() + ":: CurDir: " + curDir);

            return curDir;
        }
        catch (IOException e)
        {
            throw new PluginException("Error occured while getting current working directory");
        }
    }

    public void release()
    {
        // When there is no connection, nothing is done. Errors from logout and disconnect are
        // ignored.
        if (ftp.isConnected())
        {
            try
            {
                ftp.logout();
            }
            catch (IOException ignored) { }

            try
            {
                ftp.disconnect();
            }
            catch (IOException ignored)
            { }
        }
    }

    /**.
     * Retrives a named file from the server and returns the input
     * stream.  It can then be read from the input stream. It can then be
     * read from the returned stream.  It is the callers
     * responsibility to ensure that the input stream
     * is closed.
     * <p>
     * <strong>It is essential that all input streams from this
     * method are closed or error checking when retrieving
     * files becomes unreliable.</strong>
     * <p>
     * <strong>It is also essential that any operation to
     * this object is not done until
     * this stream is closed and one cannot be performed
     * with open streams except method calls to close those
     * streams.</strong>
     * @param fileName  The name of the file to retrive.
     * @throws PluginException if the operation failed.
     */
    public InputStream getInputStream(String fileName)
    throws PluginException
    {
        fileName = cleanFileName(fileName);

        InputStream in = null;

        try
        {
            in = ftp.retrieveFileStream(fileName);
            if (in == null)
                throw new PluginException("Could not retrieve input stream for " + fileName + "; " + ftp.getReplyString());
        }
        catch (IOException e)
        {
            throw new PluginException("Could not retrieve input stream for " + fileName);
        }

        // While this stream is open, the control connection is still waiting for the transfer's
        // final reply. No other command may be sent until close has run.
        InputStream filter = new FilterInputStream(in)
        {
            public void close()
            throws IOException
            {
                // The data connection is closed first. The server sends the transfer's final reply
                // only after that, and completePendingCommand waits for it.
                super.close();

                if (!ftp.completePendingCommand())
                    throw new IOException("Closing retrieved inputStream failed!");
            }
        };

        return filter;
    }

    /**
     * Opens a stream which can stores a named file on the sever and the output stream is returned.  It can then be
     * written to using the output stream.
     * <strong>It is essential that all input streams from this
     * method are closed or error checking when retrieving
     * files becomes unreliable.</strong>
     * <p>
     * <strong>It is also essential that any operation to
     * this object is not done until
     * the last output stream is closed and no operation can be performed
     * with open streams except method calls to close those
     * streams.</strong>
     * @param fileName  The name of the file to store.
     * @param append  true to append to the file instead of replacing it.
     */
    public OutputStream getOutputStream(String fileName, boolean append)
    throws PluginException
    {
        fileName = cleanFileName(fileName);
        OutputStream out = null;

        try
        {
            if (append) {
                out = ftp.appendFileStream(fileName);
            }
            else {
                out = ftp.storeFileStream(fileName);
            }
            if (out == null)
                throw new PluginException("Could not retrieve output stream for " + fileName + "; " + ftp.getReplyString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new PluginException("Could not retrieve output stream for " + fileName);
        }

        // This wrapper reads the server's final reply on close, also when nothing was written.
        // The flag records whether that reply is still to be read.
        OutputStream filter = new FilterOutputStream(out)
        {
            boolean completeCommand = true;

            // FilterOutputStream sends array writes through write(int) byte by byte, so this
            // overridden write(int) sets the flag as well.
            public void write(byte buf[], int offset, int len)
            throws IOException
            {
                super.write(buf, offset, len);
                completeCommand = true;
            }

            public void write(int b)
            throws IOException
            {
                super.write(b);
                completeCommand = true;
            }

            public void close()
            throws IOException
            {
                super.close();

                if (completeCommand)
                {
                    if (!ftp.completePendingCommand())
                        throw new IOException("Closing retrieved outputStream failed!");
                    // The flag is reset so that a second close does not wait for another reply.
                    completeCommand = false;
                }
            }
        };

        return filter;
    }

    /**
     * Opens a stream which can stores a named file on the sever and the output stream is returned.  It can then be
     * written to using the output stream.
     * <strong>It is essential that all input streams from this
     * method are closed or error checking when retrieving
     * files becomes unreliable.</strong>
     * <p>
     * <strong>It is also essential that any operation to
     * this object is not done until
     * the last output stream is closed and no operation can be performed
     * with open streams except method calls to close those
     * streams.</strong>
     * @param fileName  The name of the file to store.
     */
    public OutputStream getOutputStream(String fileName)
    throws PluginException
    {
        return getOutputStream(fileName, false);
    }

    /**
     * Get the data as a String from the file.
     * Caution: not all implementations of the Storage Adapter may be able to give
     * this data as a String. The used sign ends up as the used Java Character encoding.
     */
    public String getDataAsString(String fileName)
    throws PluginException
    {
        // The whole file is held in memory and decoded with the platform default charset. The
        // finally block always closes the streams and reads the transfer's final reply.
        String result = null;
        String remoteName = cleanFileName(fileName);

        InputStream in = null;
        ByteArrayOutputStream out = null;
        try
        {
            in = ftp.retrieveFileStream(remoteName);

            out = new ByteArrayOutputStream();

            int c;
            while ((c = in.read()) != -1)
                out.write(c);

            byte[] byteArray = out.toByteArray();
            result = new String(byteArray);
        }
        catch (Exception e)
        {
            throw new PluginException("Could not get inputstream for file " + fileName + "; " + e);
        }
        finally
        {
            // Each close is guarded on its own. A null or failing stream therefore never skips the
            // other close. A null input stream means no transfer was opened and its refusal was
            // already read, so the completion step is skipped then.
            try {in.close();}catch(Exception e){}
            try {out.close();}catch(Exception e){}

            try
            {
                // This must run after the data stream is closed, because it reads the transfer's
                // final reply. A failure thrown in the try is caught just below and rethrown with
                // the file name. Since this is inside finally, it replaces any exception from the
                // read above.
                if (in != null && !ftp.completePendingCommand())
                    throw new PluginException("Getting data as String failed!");
            }
            catch (Exception re)
            {
                throw new PluginException("Could not get inputstream for file " +
                                          fileName + "; " + re);
            }
        }

        return result;
    }

    /**
     * Get the data from the file and put as a regular File at the local location with the given name.
     * @throws PluginException if the operation failed.
     */
    public void getFile(String fileName)
    throws PluginException
    {
        // The server gets the cleaned name, while the local file is written under the name exactly
        // as given, relative to the process working directory.
        String remoteName = cleanFileName(fileName);

        OutputStream out = null;

        try
        {
            out = new FileOutputStream(fileName);

            if (!ftp.retrieveFile(remoteName, out))
                throw new PluginException("Getting data as File failed!");
        }
        catch (Exception e)
        {
            throw new PluginException("Could not get inputstream for file " + fileName + "; " + e);
        }
        finally
        {
            try {out.close();}catch(Exception e){}
        }
    }

    /**.
     * Put the data in the local storage to ther remote file.
     * @param fileName  The name of the file to store.
     * @throws PluginException if the operation failed.
     */
    public void putData(String fileName, byte[] bytes)
    throws PluginException
    {
        String remoteName = cleanFileName(fileName);

        ByteArrayInputStream in = null;

        try
        {
            in = new ByteArrayInputStream(bytes);

            // storeFile finishes the transfer itself. A false result carries the server's reply in
            // the message.
            if (!ftp.storeFile(remoteName, in))
            {
                throw new PluginException("Could not put bytes to file " + fileName + "; " + ftp.getReplyString());
            }
        }
        catch (Exception e)
        {
            throw new PluginException("Could not put bytes to file " + fileName + "; " + e);
        }
        finally
        {
            try {in.close();}catch(Exception e){}
        }
    }

    /**.
     * Put the data read from the inputstream to the remote file.
     * @param fileName     The name of the file to store.
     * @param in  The input stream containing the data to store.
     * @throws PluginException if the operation failed.
     */
    public void putData(String fileName, InputStream in)
    throws PluginException
    {
        String remoteName = cleanFileName(fileName);

        try
        {
            if (!ftp.storeFile(remoteName, in))
            {
                throw new PluginException("Could not put inputstream to file " + fileName + "; " + ftp.getReplyString());
            }
        }
        catch (Exception e)
        {
            throw new PluginException("Could not put inputstream to file " + fileName + "; " + e);
        }
        finally
        {
            // The caller's stream is always closed here, whether the upload succeeded or failed.
            try {in.close();}catch(Exception e){}
        }
    }

    /**
     * Get the specified file or directory to a local location.
     * @param from is the info of the remote file/directory.
     * @param to is the info of the local file/directory.
     * @throws PluginException if the operation fails.
     */
    public void get(FileInfo from, FileInfo to)
    throws PluginException
    {
        if (from.isDirectory())
        {
            String remoteDir = cleanFileName(from.getFileFullName());
            String localDir = cleanFileName(to.getFileFullName());

            try
            {
                Vector remoteFiles = (Vector) listFiles(remoteDir);

                File file = new File(localDir);
                // mkdir creates only the last path level, so the parent must already exist. An
                // existing directory is accepted because the result is ignored.
                file.mkdir();
                for (int i = 0; i < remoteFiles.size(); i++)
                {
                    FileInfo fileInfo = (FileInfo) remoteFiles.elementAt(i);
                    // Listed names that are not a single plain entry are skipped. This keeps every
                    // local file inside localDir.
                    if (!isPlainEntryName(fileInfo.getFileName()))
                    {
                        continue;
                    }
                    if (fileInfo.isDirectory())
                    {
                        get(
                          new FileInfo(remoteDir, fileInfo.getFileName(), true),
                          new FileInfo(localDir, fileInfo.getFileName(), true)
                        );
                    }
                    else
                    {
                        get(
                          new FileInfo(remoteDir, fileInfo.getFileName(), false),
                          new FileInfo(localDir, fileInfo.getFileName(), false)
                        );
                    }
                }

                return;
            }
            catch (Exception e)
            {
                throw new PluginException("Could not get directory " + from + " to " + to + "; " + e);
            }
        }
        else
        {
            String fileName = cleanFileName(from.getFileFullName());
            OutputStream out = null;

            try
            {
                // The local path is taken unchanged from `to`, without separator cleaning.
                out = new FileOutputStream(to.getFileFullName());

                // retrieveFile finishes the transfer itself, so no completePendingCommand is
                // needed here.
                if (!ftp.retrieveFile(fileName, out))
                    throw new PluginException("Getting data as File failed!");
            }
            catch (Exception e)
            {
                throw new PluginException("Could not get inputstream for file " + from + "; " + e);
            }
            finally
            {
                try {out.close();}catch(Exception e){}
            }
        }
    }

    /**
     * Put a local file to a remote location.
     * @param from is the info of the remote location.
     * @param to is the info of the local file.
     * @throws PluginException if the operation fails.
     */
    public void put(FileInfo from, FileInfo to)
    throws PluginException
    {
        // The roles are the reverse of the names: `to` is the local source that is read, and
        // `from` is the remote target that is written. A directory is handled when `to` is a
        // directory.
        if (to.isDirectory())
        {
            String localDir = cleanFileName(to.getFileFullName());
            String remoteDir = cleanFileName(from.getFileFullName());

            try
            {
                // The local source must exist before anything is created on the server.
                File file = new File(localDir);
                if (!file.exists())
                {
                    throw new PluginException("Could not put directory " + to + " to " + from + "; Source directory not found.");
                }

                // make sure we can save this directory on remote host:

                create(from);

                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    file = files[i];

                    if (file.isDirectory())
                    {
                        put(
                          new FileInfo(remoteDir, file.getName(), true),
                          new FileInfo(localDir, file.getName(), true)
                        );
                    }
                    else
                    {
                        // Each local file is stored under remoteDir with the same name, joined by '/'.
                        putData(remoteDir + path_sep_string + file.getName(), file);
                    }
                }

                return;
            }
            catch (Exception e)
            {
                throw new PluginException("Could not put directory " + to + " to " + from + "; " + e);
            }
        }
        else
        {
            String fileName = cleanFileName(from.getFileFullName());
            InputStream in = null;
            File file = null;

            try
            {
                file = new File(to.getFileFullName());
                in = new FileInputStream(file);
                if (!ftp.storeFile(fileName, in))
                {
                    throw new PluginException("Could not put File to file " + from + "; " + ftp.getReplyString());
                }
            }
            catch (Exception e)
            {
                throw new PluginException("Could not put File to file " + from + "; " + e);
            }
            finally
            {
                try {in.close();}catch(Exception e){}
            }
        }
    }

    /**
     * Make a copy of the specified file/directory at a remote location.
     * @param from is the remote info of the specified file/directory.
     * @param to is the remote info of the target file/directory.
     * @throws PluginException if the operation failed.
     */
    public void copy(FileInfo from, FileInfo to)
    throws PluginException
    {
        String fromFilename = cleanFileName(from.getFileFullName());
        String toFilename = cleanFileName(to.getFileFullName());

        // For a directory, the target is created and the contents are copied one level at a time.
        // For a file, the whole content is downloaded into memory and uploaded again.
        if (from.isDirectory())
        {
            // make a copy !
            // so... go through each Dir and each file and put them in the right
            // place

            try
            {
                Vector remoteFiles = (Vector) listFiles(fromFilename);

                // make sure we can save this directory on remote host:

                create(to);

                for (int i = 0; i < remoteFiles.size(); i++)
                {
                    FileInfo fileInfo = (FileInfo) remoteFiles.elementAt(i);
                    if (fileInfo.isDirectory())
                    {
                        copy(
                          new FileInfo(fromFilename, fileInfo.getFileName(), true),
                          new FileInfo(toFilename, fileInfo.getFileName(), true)
                        );
                    }
                    else
                    {
                        copy(
                          new FileInfo(fromFilename, fileInfo.getFileName(), false),
                          new FileInfo(toFilename, fileInfo.getFileName(), false)
                        );
                    }
                }

                return;
            }
            catch (Exception e)
            {
                throw new PluginException("Could not copy directory " + from + " to " + to + "; " + e);
            }
        }
        else
        {
            // make a copy !

            ByteArrayInputStream in = null;
            ByteArrayOutputStream data = new ByteArrayOutputStream();

            try
            {
                if (!ftp.retrieveFile(fromFilename, data))
                    throw new PluginException("Getting data as File failed!");
                byte[] dataBytes = data.toByteArray();
                in = new ByteArrayInputStream(dataBytes);
                putData(toFilename, in);
            }
            catch (Exception e)
            {
                throw new PluginException("Could not copy file " + from + " to "+ to + "; " + e);
            }
            finally
            {
                try {in.close();}catch(Exception e){}
            }
        }
    }

    /**
     * Move the specified file/directory to a remote location.
     * @param from is the remote info of the specified file/directory.
     * @param to is the remote info of the target file/directory.
     * @throws PluginException if the operation failed.
     */
    public void move(FileInfo from, FileInfo to)
    throws PluginException
    {
        String fromFilename = cleanFileName(from.getFileFullName());
        String toFilename = cleanFileName(to.getFileFullName());

            // Do a move !
        try
        {
            // Move is carried out as the server's rename, so it succeeds only where the server's
            // rename allows.
            if (!ftp.rename(fromFilename, toFilename))
                throw new PluginException("Could not move file/folder " + from + " to " + to + "; " + ftp.getReplyString());
        }
        catch (Exception e)
        {
            throw new PluginException("Could not move file " + from + " to " + to + "; " + e);
        }
    }

    /**
     * Rename the specified file/directory to a remote location.
     * @param from is the remote info of the specified file/directory.
     * @param to is the remote info of the target file/directory.
     * @throws PluginException if the operation failed.
     */
    public void rename(FileInfo from, FileInfo to)
    throws PluginException
    {
        String fromFilename = cleanFileName(from.getFileFullName());
        String toFilename = cleanFileName(to.getFileFullName());

            // Do a rename !
        try
        {
            // This is the same server rename that move uses.
            if (!ftp.rename(fromFilename, toFilename))
                throw new PluginException("Could not rename file/folder " + from + " to " + to + "; " + ftp.getReplyString());
        }
        catch (Exception e)
        {
            throw new PluginException("Could not rename file " + from + " to " + to + "; " + e);
        }
    }

    /**
     * Verify if the connection is still established.
     * @throws PluginException if the connection has disconnected.
     */
    public void checkConnected() throws PluginException
    {
        log("::checkConnected():");

        if (ftp == null)
        {
            throw new PluginException("Not initialised");
        }

        // isConnected reflects the socket only. It does not show whether the server will still
        // answer.
        if (!ftp.isConnected())
        {
            throw new PluginException("Not connected");
        }
    }

    /**
     * Determine the common part of two paths.
     * @param path1 is a full path.
     * @param path2 is a full path.
     * @return the common part of the two paths.
     */
    protected String getCommonPath(String path1, String path2)
    {
        // Both paths are split on '/' and whole segments are compared. Examples: "/a/b/c" and
        // "/a/b/d" give "/a/b", and paths with nothing in common give "/". The result always
        // starts with the separator, even for relative input, so "x/y" and "x/z" give "/x". Empty
        // tokens are skipped, so "//a" counts as "/a".
        StringTokenizer st1 = new StringTokenizer(path1, path_sep_string);
        StringTokenizer st2 = new StringTokenizer(path2, path_sep_string);

        StringBuffer buf = new StringBuffer(path_sep_string);
        while (st1.hasMoreTokens() && st2.hasMoreTokens())
        {
            String t1 = st1.nextToken();
            String t2 = st2.nextToken();

            if (t1 == null || t2 == null || t1.length() == 0 || t2.length() == 0 || !t1.equals(t2))
            {
                break;
            }

            buf.append(t1);
            buf.append(path_sep_char);
        }

        int length = buf.length();
        // The trailing separator added in the loop is dropped, unless the result is the root "/"
        // alone.
        if (length > 1 && buf.charAt(length - 1) == path_sep_char)
        {
            buf.setLength(length - 1);
        }

        return buf.toString();
    }

    /**
     * Create an absolute path.
     * @param newPath is the new path. The path must be an absolute path.
     * @param oldPath is the old path to be changed from. It can be any kind of path.
     * @throws PluginException if the creation fails.
     */
    protected void createAbsolute(String newPath, String oldPath) throws PluginException
    {
        log("::createAbsolute(" + newPath + ", " + oldPath + "):");

        // Example: newPath "/a/b/c/d" and oldPath "/a/b/x" give commonPath "/a/b". After changing
        // there, the remainder "/c/d" is created. The tokenizer skips the leading separator, so
        // "c" is made first and then "d". Segments are compared whole, so "/a/bc" against "/a/b"
        // only shares "/a".
        String commonPath = getCommonPath(newPath, oldPath);
        changeDirectory(commonPath);
        createRelative(newPath.substring(commonPath.length()));
    }

    /**
     * Create a relative path.
     * @param path is the path to be created from the current working directory.
     * @throws PluginException if the creation fails.
     */
    protected void createRelative(String path) throws PluginException
    {
        log("::createRelative(" + path + "):");

        try
        {
            // Leading, trailing and doubled separators produce no tokens, so "a//b/" creates only
            // "a" and "b".
            StringTokenizer st = new StringTokenizer(path, path_sep_string);
            String token = null;
            while (st.hasMoreTokens())
            {
                token = st.nextToken();
                // For each segment, enter it if it exists. Otherwise create it and then enter it.
                // && binds tighter than ||, so makeDirectory is only tried when the first change
                // fails. On success the session is left in the deepest directory, and the caller
                // has to move back.
                if (ftp.changeWorkingDirectory(token) ||
                    ftp.makeDirectory(token) && ftp.changeWorkingDirectory(token))
                {
                    continue;
                }

                // The failing segment comes first in the message, followed by the full path and
                // the server reply.
                throw new PluginException(token + "Could not make directory " + path + "; FTPReply: " + ftp.getReplyString());
            }
        }
        catch (IOException e)
        {
            System.err.println(getClass() + "::createRelative(): Exception caught while " +
                               "trying to create directory " +
                               path + ": " + e);
            e.printStackTrace();
            throw new PluginException("Could not create directory " + path + "; " + e);
        }
    }

    /**
     * Create a directory at a remote location.
     * @param file is the info of the directory to be created.
     * @throws PluginException if the creation fails.
     */
    public void create(FileInfo file)
    throws PluginException
    {
        log("::create(" + file + "):");

        String newPath = null;

        // Nothing is done for a null entry, a non-directory, or a name that is empty after
        // cleaning.
        if (file == null || !file.isDirectory())
        {
            return;
        }

        newPath = cleanFileName(file.getFileFullName());
        if (newPath == null || newPath.length() == 0)
        {
            return;
        }

        // If the working directory already lies inside newPath, the path exists and nothing is
        // created. Example: old "/a/b/c" and new "/a/b" return early because the character after
        // the prefix is '/'. Old "/a/bc" and new "/a/b" go on, because that character is 'c'.
        String oldPath = getCurrentDirectory();

        // if the current directory lies within newPath, newPath already exists
        if (oldPath.startsWith(newPath))
        {
            // it is equal
            if (oldPath.length() == newPath.length())
            {
                return;
            }
            // it could be a subdirectory with the same name plus a separator,otherwise, it is not
            else
            {
                if (oldPath.charAt(newPath.length()) == path_sep_char)
                {
                    return;
                }
            }
        }


        try
        {
            // A leading '/' means an absolute path. Any other path is created below the current
            // working directory.
            if (newPath.charAt(0) == path_sep_char)
            {
                createAbsolute(newPath, oldPath);
            }
            else
            {
                createRelative(newPath);
            }
        }
        finally
        {
            // Set current directory back to the old one
            try
            {
                // The working directory is restored whether creation succeeded or failed. A
                // failure here is only logged, so it never replaces the exception from the
                // creation itself.
                changeDirectory(oldPath);
            }
            catch (PluginException e)
            {
                log("::create(): Exception caught while trying to change back to directory " + oldPath + ": " + e);
            }
        }
    }

    /**
     * Verify if the specified file is a non-empty directory.
     * @param file is the info of the specified file.
     * @return true if the specified file is a non-empty directory.
     *  Otherwise, false.
     * @throws PluginException if the operation fails.
     */
    public boolean isNonEmptyDirectory(FileInfo file) throws PluginException
    {
        if (!file.isDirectory())
        {
            return false;
        }

        try
        {
        	String directoryToRemove = cleanFileName(file.getFileFullName());
            FTPFile[] files = ftp.listFiles(directoryToRemove);
            if (files == null)
            {
                return false;
            }
            for (int i = 0; i < files.length; i++)
            {
                // "." and ".." do not make a directory non-empty. A null listing counts as empty.
                if (!files[i].getName().equals(".") && !files[i].getName().equals(".."))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            throw new PluginException("Could not check whether " + file + " is non-empty directory; " + e);
        }
    }

    /**
     * Remove the specified file or directory at a location.
     * @param file is the specified file or directory.
     * @param isRecursive is true to delete non-empty directory.
     *  Otherwise, false.
     * @throws PluginException if the operation fails.
     */
    public void remove(FileInfo file, boolean isRecursive)
    throws PluginException
    {
        if (file.isDirectory())
        {
        	String directoryToRemove = cleanFileName(file.getFileFullName());

        	try
        	{
                if (isRecursive)
                {
                    // With isRecursive, files are deleted and subdirectories are removed depth
                    // first. Entries that are neither file nor directory are left in place.
                    FTPFile[] files = ftp.listFiles(directoryToRemove);
                    if (files != null)
                    {
                        for (int i = 0; i < files.length; i++)
                        {
                            if (files[i].getName().equals(".") || files[i].getName().equals(".."))
                            {
                                continue;
                            }

                        	FileInfo fileInfo = null;
                            if (files[i].isFile())
                            {
                            	String pathname = directoryToRemove + path_sep_char + files[i].getName();
            					if (!ftp.deleteFile(pathname))
            					{
            	                	throw new PluginException("Could not delete file " + pathname + "; " + ftp.getReplyString());
            					}
                            }
                            else if (files[i].isDirectory())
                            {
                            	fileInfo = new FileInfo(directoryToRemove, files[i].getName(), true);
                            	remove(fileInfo, isRecursive);
                            }
                        }
                    }
                }

    			// The directory itself is removed only after its contents are gone. Without
    			// isRecursive, the server decides whether a non-empty directory may be removed.
    			if (!ftp.removeDirectory(directoryToRemove))
    			{
    	        	throw new PluginException("Could not delete directory " + directoryToRemove + "; " + ftp.getReplyString());
    			}
        	}
        	catch (IOException e)
        	{
        		throw new PluginException("Could not delete directory " + directoryToRemove);
        	}
        }
        else
        {
            String fileToDelete = cleanFileName(file.getFileFullName());

        	try
        	{
    			if (!ftp.deleteFile(fileToDelete))
    			{
    	        	throw new PluginException("Could not delete file " + fileToDelete + "; " + ftp.getReplyString());
    			}
        	}
        	catch (IOException e)
        	{
        		throw new PluginException("Could not delete file " + fileToDelete);
        	}
        }
    }

    /**
     * Get the file informations about an array of files.
     * @param files is an array of files.
     * @return a collection of FileInfo, each element corresponding to a file.
     */
    protected Collection getFileInfos(FTPFile[] files)
	{
    	// A null or empty listing gives an empty collection, not null. The "." and ".." entries
    	// are never included.
    	if (files == null || files.length == 0)
    	{
    		return new Vector(0, 1);
    	}

        Vector v = new Vector(files.length, 1);
        for (int i = 0; i < files.length; i++)
        {
        	if (".".equals(files[i].getName()) || "..".equals(files[i].getName()))
        	{
        		continue;
        	}

        	FileInfo fileInfo = new FileInfo("", files[i].getName(), files[i].isDirectory());
	        fileInfo.setFileSize(files[i].getSize());
	        // FTP listings carry no creation time, so none is set.
	        fileInfo.setFileCreationTime(null);
	        fileInfo.setFileModificationTime(files[i].getTimestamp() == null ? null : files[i].getTimestamp().getTime());

	        String rights = "";
            int permissionType = 0;
            // The access groups are user, group and others, in that order. Each adds r, w and x,
            // or '-' where the permission is missing. The result is always nine characters, such
            // as "rwxr-x---", which is the form setProperties turns back into an octal mode.
            for (int j = 0; j < 3; j++)
            {
                permissionType = FTPFile.READ_PERMISSION;
                if (files[i].hasPermission(j, permissionType))
                {
                	rights += "r";
                }
                else
                {
                	rights += "-";
                }
                permissionType = FTPFile.WRITE_PERMISSION;
                if (files[i].hasPermission(j, permissionType))
                {
                	rights += "w";
                }
                else
                {
                	rights += "-";
                }
                permissionType = FTPFile.EXECUTE_PERMISSION;
                if (files[i].hasPermission(j, permissionType))
                {
                	rights += "x";
                }
                else
                {
                	rights += "-";
                }
            }
            fileInfo.setDescription(rights);
            // This marks the description as a permission string.
            fileInfo.setPropertiesType("rights");

            v.addElement(fileInfo);
        }

		return v;
	}

    /**
     * List the information of all the files/directories in the specified path.
     * @param path is the specified path.
     * @return the collection of the different elements, without "." and "..".
     * @throws PluginException if the operation failed.
     */
	public Collection listFiles(String path)
	throws PluginException
    {
		log("::listFiles(" + path + ")...");

        path = cleanFileName(path);

        try
        {
            FTPFile[] files = ftp.listFiles(path);
            log("::listFiles(): response code: " + ftp.getReplyCode());
            // The returned array alone does not show whether the server accepted the listing, so
            // the reply code is checked.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
            {
                throw new PluginException("Could not list files in directory " + path + ": " + ftp.getReplyString());
            }

            return getFileInfos(files);
        }
        catch (IOException e)
        {
            throw new PluginException("Could not list files in directory " + path);
        }
    }

    /**
     * List the information of all the files/directories the current path.
     * @return the collection of the different elements, without "." and "..".
     * @throws PluginException if the operation failed.
     */
    public Collection listFiles() throws PluginException
    {
        log("::listFiles():");

        try
        {
            FTPFile[] files = ftp.listFiles();
            return getFileInfos(files);
        }
        catch (IOException e)
        {
            throw new PluginException("Could not list files in current directory ");
        }
    }

    /**
     * Update a remote path with the files modified in a local path.
     * @param from is the info of a local path.
     * @param to is the info of a remote path.
     * @param lastUpdateDate is the last update date.
     * @throws PluginException if the operation failed.
     */
    public void updateIncremental(FileInfo from, FileInfo to, Date lastUpdateDate)
    throws PluginException
	{
        // `from` is local and `to` is remote. Only files whose local modification time is strictly
        // later than lastUpdateDate are uploaded, and directories are created remotely as they are
        // met.
        String localPath = cleanFileName(from.getFileFullName());
        String remotePath = cleanFileName(to.getFileFullName());

        try
        {
            File file = new File(localPath);
            if (!file.exists())
            {
                throw new PluginException("Could not update incremental " + from + " to " + to + "; Source directory not found.");
            }

            if (file.isDirectory())
            {
                // make sure we can save this directory on remote host:

                create(to);

                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {
					file = files[i];
					if (file.isDirectory())
                    {
						updateIncremental(
						  new FileInfo(localPath, file.getName(), true),
						  new FileInfo(remotePath, file.getName(), true),
						  lastUpdateDate
						);
					}
					else
					{
					    // Both sides are epoch milliseconds. A file modified exactly at
					    // lastUpdateDate is not uploaded.
					    if (file.lastModified() > lastUpdateDate.getTime())
					    {
                            putData(remotePath + path_sep_string + file.getName(), file);
					    }
					}
				}
            }
            else
            {
                if (file.lastModified() > lastUpdateDate.getTime())
                {
                    put(to, from);
                }
            }
        }
        catch (Exception e)
        {
            throw new PluginException("Could not update incremental " + from + " to " + to + "; " + e);
        }
    }

    /**
     * Download to a local path the files modified in a remote path.
     * @param from is the info of a remote path.
     * @param to is the info of a local path.
     * @param lastUpdateDate is the last update date.
     * @throws PluginException if the operation failed.
     */
    public void downloadIncremental(FileInfo from, FileInfo to, Date lastUpdateDate)
    throws PluginException
	{
        String remotePath = cleanFileName(from.getFileFullName());
        String localPath = cleanFileName(to.getFileFullName());

        try
        {
            // `from` is remote and `to` is local. Local directories are created one level at a
            // time.
            if (from.isDirectory())
            {
                Vector remoteFiles = (Vector) listFiles(remotePath);

                File file = new File(localPath);
                file.mkdir();
                for (int i = 0; i < remoteFiles.size(); i++)
                {
                    FileInfo ftpFile = (FileInfo) remoteFiles.elementAt(i);
                    if (!isPlainEntryName(ftpFile.getFileName()))
                    {
                        continue;
                    }
                    if (ftpFile.isDirectory())
                    {
                        downloadIncremental(
                          new FileInfo(remotePath, ftpFile.getFileName(), true),
                          new FileInfo(localPath, ftpFile.getFileName(), true),
                          lastUpdateDate
                        );
					}
					else
					{
					    if (ftpFile.getFileModificationTime().getTime() > lastUpdateDate.getTime())
					    {
                            get(
                              new FileInfo(remotePath, ftpFile.getFileName(), false),
                              new FileInfo(localPath, ftpFile.getFileName(), false)
                            );
                        }
                    }
                }
			}
			else
			{
			    Vector v = (Vector) listFiles(remotePath);
			    FileInfo ftpFile = (FileInfo) v.elementAt(0);

			    if (ftpFile.getFileModificationTime().getTime() > lastUpdateDate.getTime())
			    {
                    get(from, to);
                }
            }
        }
        catch (Exception e)
        {
            throw new PluginException("Could not download incremental " + from + " to " + to + "; " + e);
        }
    }

    /**
     * Update a remote path with the files of a local path that are
     * newer than the remote ones.
     * @param from is the info of a local path.
     * @param to is the info of a remote path.
     * @throws PluginException if the operation failed.
     */
    public void updateModified(FileInfo from, FileInfo to)
    throws PluginException
    {
        String localPath = cleanFileName(from.getFileFullName());
        String remotePath = cleanFileName(to.getFileFullName());

        try
        {
            File file = new File(localPath);
            if (!file.exists())
            {
                throw new PluginException("Could not update modified " + from + " to " + to + "; Source directory not found.");
            }

            // `from` is local and `to` is remote. A file is uploaded when no remote timestamp is
            // found or the local one is later.
            if (from.isDirectory())
            {
                            // make sure we can save this directory on remote host:

                            create(to);

                            File[] files = file.listFiles();
                            for (int i = 0; i < files.length; i++)
                            {
                                file = files[i];

                                if (file.isDirectory())
                                {
                                    updateModified(
                                        new FileInfo(localPath, file.getName(), true),
                                        new FileInfo(remotePath, file.getName(), true)
                                    );
                                }
                                else
                                {
                                    Date lastModified = null;
                                    Vector v = (Vector) listFiles(remotePath + path_sep_string + file.getName());
                                    if (v.size() > 0)
                                    {
                                        FileInfo ftpFile = (FileInfo) v.elementAt(0);
                                        if (ftpFile != null)
                                        {
                                            lastModified = ftpFile.getFileModificationTime();
                                        }
                                    }
                                    if (lastModified == null || file.lastModified() > lastModified.getTime())
                                    {
                                        putData(remotePath + path_sep_string + file.getName(), file);
                                    }
                                }
                            }
            }
            else
            {
                Date lastModified = null;
                Vector v = (Vector) listFiles(remotePath);
                if (v.size() > 0)
                {
                    FileInfo ftpFile = (FileInfo) v.elementAt(0);
                    if (ftpFile != null)
                    {
                        lastModified = ftpFile.getFileModificationTime();
                    }
                }
                if (lastModified == null || file.lastModified() > lastModified.getTime())
                {
                    put(to, from);
                }
            }
        }
        catch (Exception e)
        {
            throw new PluginException("Could not update modified " + from + " to " + to + "; " + e);
        }
    }

    /**
     * Download to a local path the files of a remote path that are
     * newer than the local ones.
     * @param from is the info of a remote path.
     * @param to is the info of a local path.
     * @throws PluginException if the operation failed.
     */
    public void downloadModified(FileInfo from, FileInfo to)
    throws PluginException
    {
        String remotePath = cleanFileName(from.getFileFullName());
        String localPath = cleanFileName(to.getFileFullName());

        try
        {
            if (from.isDirectory())
            {
                Vector v = (Vector) listFiles(remotePath);
                File f = new File(localPath);
                f.mkdir();
                for (int i = 0; i < v.size(); i++)
                {
                    FileInfo ftpFile = (FileInfo) v.elementAt(i);
                    if (!isPlainEntryName(ftpFile.getFileName()))
                    {
                        continue;
                    }
                    if (!ftpFile.isDirectory())
                    {
                        long lastModified = 0;
                        File[] files = f.listFiles();
                        for (int j = 0; j < files.length; j++)
                        {
                            File localFile = files[j];
                            if (ftpFile.getFileName().equals(localFile.getName()))
                            {
                                lastModified = localFile.lastModified();
                            }
                        }
                        if (lastModified == 0 || ftpFile.getFileModificationTime().getTime() > lastModified)
                        {
                            get(
                            	new FileInfo(remotePath, ftpFile.getFileName(), false),
                            	new FileInfo(localPath, ftpFile.getFileName(), false)
                            );
                        }
                    }
                    else
                    {
                        downloadModified(
                            new FileInfo(remotePath, ftpFile.getFileName(), true),
                            new FileInfo(localPath, ftpFile.getFileName(), true)
                        );
                    }
                }
            }
            else
            {
                Vector v = (Vector) listFiles(remotePath);
                FileInfo ftpFile = (FileInfo) v.elementAt(0);

                long lastModified = 0;
                File f = new File(localPath);
                if (f.exists())
                {
                    lastModified = f.lastModified();
                }
                if (lastModified == 0 || ftpFile.getFileModificationTime().getTime() > lastModified)
                {
                    get(from, to);
                }
            }
        }
        catch (Exception e)
        {
            throw new PluginException("Could not download modified " + from + " to " + to + "; " + e);
        }
    }

    /**
     * Syncronize two paths with modification time.
     * @param localFileInfo is the info of the local path.
     * @param remoteFileInfo is the info of the remote path.
     * @throws PluginException if the operation failed.
     */
    public void syncModificationTime(FileInfo localFileInfo, FileInfo remoteFileInfo)
    throws PluginException
    {
        String remotePath = cleanFileName(remoteFileInfo.getFileFullName());
        String localPath = cleanFileName(localFileInfo.getFileFullName());

        try
        {
            Vector v = (Vector) listFiles(remotePath);
            File file = new File(localPath);
            if (localFileInfo.isDirectory())
            {
                file.mkdir();
                for (int i = 0; i < v.size(); i++)
                {
                    FileInfo ftpFile = (FileInfo) v.elementAt(i);
                    if (!isPlainEntryName(ftpFile.getFileName()))
                    {
                        continue;
                    }
                    if (!ftpFile.isDirectory())
                    {
                        long lastModified = 0;
                        File[] files = file.listFiles();
                        for (int j = 0; j < files.length; j++)
                        {
                            File localFile = files[j];
                            if (ftpFile.getFileName().equals(localFile.getName()))
                            {
                                lastModified = localFile.lastModified();
                                if (ftpFile.getFileModificationTime().getTime() > lastModified)
                                {
                                    localFile.setLastModified(ftpFile.getFileModificationTime().getTime());
                                }
                                else
                                {
                                    Calendar calendar = Calendar.getInstance();
                                    Date date = new Date(lastModified);
                                    calendar.setTime(date);
                                    ftpFile.setFileModificationTime(calendar.getTime());
                                }
                            }
                        }
                    }
                    else
                    {
                        long lastModified = new File(file, ftpFile.getFileName()).lastModified();
                        if (ftpFile.getFileModificationTime().getTime() > lastModified)
                        {
                            new File(file, ftpFile.getFileName()).setLastModified(ftpFile.getFileModificationTime().getTime());
                        }
                        else
                        {
                            Calendar calendar = Calendar.getInstance();
                            Date date = new Date(lastModified);
                            calendar.setTime(date);
                            ftpFile.setFileModificationTime(calendar.getTime());
                        }
                        syncModificationTime(
                          new FileInfo(localPath, ftpFile.getFileName(), true),
                          new FileInfo(remotePath, ftpFile.getFileName(), true)
                        );
                    }
                }
            }
            else
            {
                long lastModified = 0;
                FileInfo ftpFile = (FileInfo) v.elementAt(0);
                if (ftpFile.getFileName().equals(file.getName()))
                {
                    lastModified = file.lastModified();
                    if (ftpFile.getFileModificationTime().getTime() > lastModified)
                    {
                        file.setLastModified(ftpFile.getFileModificationTime().getTime());
                    }
                    else
                    {
                        Calendar calendar = Calendar.getInstance();
                        Date date = new Date(lastModified);
                        calendar.setTime(date);
                        ftpFile.setFileModificationTime(calendar.getTime());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PluginException("Could not sync modification time: " + localFileInfo + " and " + remoteFileInfo + "; " + e);
        }
    }

	/**
	 * Change the mode of a remote path.
	 * @param info is the remote path.
	 * @param mode is the new mode.
	 * @throws PluginException if the operation fails.
	 */
	public void chmod(
		FileInfo info,
		String mode)
    throws PluginException
	{
		log("::chmod(" + info + ", " + mode + "):");

		String pathname = cleanFileName(info.getFileFullName());

		try
		{
			// The mode is sent as given, for example "644", in a SITE CHMOD command.
			if (!ftp.sendSiteCommand("chmod " + mode + " " + pathname))
			{
				throw new PluginException("Could not change mode " + mode + " to " + pathname + "; " + ftp.getReplyString());
			}
		}
		catch (Exception e)
		{
			throw new PluginException("Could not change mode " + mode + " to " + pathname + "; " + e);
		}
	}

    /** Get the file commands of this specific plugin.
     */
    public Collection getCommands()
    throws PluginException
    {
        Vector commands = new Vector(0, 1);

        ResourceBundle bundle = null;

        try
        {
            // The bundle is named after this class. A missing bundle or a null locale gives an
            // empty command list, not an error.
            bundle = ResourceBundle.getBundle("com.almenix.io.plugins.FTPPlugin", locale);
        }
        catch (NullPointerException e)
        {
            log("::getCommands(): Failed to get resource boundle for locale \"" + locale + "\": " + e.toString());
            return commands;
        }
        catch (MissingResourceException e)
        {
            log("::getCommands(): Failed to get resource boundle for locale \"" + locale + "\": " + e.toString());
            return commands;
        }

        String menuCommandsStrings = bundle.getString("menuCommandsStrings");
        // Command names are separated by commas. Empty entries between commas are dropped by the
        // tokenizer.
        StringTokenizer menuCommandsStringsTokens = new StringTokenizer(menuCommandsStrings, ",");
        while (menuCommandsStringsTokens.hasMoreTokens())
        {
            commands.addElement(menuCommandsStringsTokens.nextToken());
        }

        return commands;
    }

    /** Execute special functionality for this plugin depending on the file command.
     *  @param commandString is the menucommand that has been chosen by the user.
	 *  @param info information about the file or directory on this host for this specific plugtin.
     */
    public void executeCommand(String commandString, FileInfo info, String message)
    throws PluginException
    {
        Vector commandsStrings = new Vector(0, 1);
        Vector commandsMethods = new Vector(0, 1);

        // Here a missing bundle or key is not caught and reaches the caller.
        ResourceBundle bundle = ResourceBundle.getBundle("com.almenix.io.plugins.FTPPlugin", locale);

        String menuCommandsStrings = bundle.getString("menuCommandsStrings");
        StringTokenizer menuCommandsStringsTokens = new StringTokenizer(menuCommandsStrings, ",");
        while (menuCommandsStringsTokens.hasMoreTokens())
        {
            commandsStrings.addElement(menuCommandsStringsTokens.nextToken());
        }

        String menuCommandsMethods = bundle.getString("menuCommandsMethods");
        StringTokenizer menuCommandsMethodsTokens = new StringTokenizer(menuCommandsMethods, ",");
        while (menuCommandsMethodsTokens.hasMoreTokens())
        {
            commandsMethods.addElement(menuCommandsMethodsTokens.nextToken());
        }

        // The command names and method names are paired by position. If the two lists differ in
        // length, nothing is run and no error is raised.
        if (commandsMethods.size() != commandsStrings.size())
        {
            return;
        }


        for (int i = 0; i < commandsStrings.size(); i++)
        {
            String sCommandString = (String) commandsStrings.elementAt(i);
            String sCommandMethod = (String) commandsMethods.elementAt(i);
            // The first name that matches, ignoring case, ends the loop. Only the method "chmod"
            // has an action; any other match returns without doing anything.
            if (sCommandString.equalsIgnoreCase(commandString))
            {
                    // This is it!

                    if (sCommandMethod.equalsIgnoreCase("chmod"))
                    {
                        // build the octal mode from the rights in the description
                        String d = info.getDescription();
                        String chmod = "";
                        // A description shorter than nine characters cannot supply three digits.
                        // Characters after the ninth are ignored.
                        if (d.length() < 9)
                        {
                            String pathname = cleanFileName(info.getFileFullName());
                            throw new PluginException("Could not change mode to " + pathname + "; Rights not ok: " + d);
                        }
                        // Each group of three characters becomes one octal digit, with 4 for the
                        // first, 2 for the second and 1 for the third. Any character other than
                        // '-' counts as set, so only the position matters. Example: "rwxr-x---"
                        // gives "750".
                        int user = 0;
                        if (d.charAt(0) != '-') {
                            user += 4;
                        }
                        if (d.charAt(1) != '-') {
                            user += 2;
                        }
                        if (d.charAt(2) != '-') {
                            user += 1;
                        }
                        chmod += new Integer(user).toString();
                        int group = 0;
                        if (d.charAt(3) != '-') {
                            group += 4;
                        }
                        if (d.charAt(4) != '-') {
                            group += 2;
                        }
                        if (d.charAt(5) != '-') {
                            group += 1;
                        }
                        chmod += new Integer(group).toString();
                        int others = 0;
                        if (d.charAt(6) != '-') {
                            others += 4;
                        }
                        if (d.charAt(7) != '-') {
                            others += 2;
                        }
                        if (d.charAt(8) != '-') {
                            others += 1;
                        }
                        chmod += new Integer(others).toString();

                        chmod(info, chmod);
                    }

					return;
            }
        }
    }

    /** Set the properties for a host file.
     *  @param fileInfo a FileInfo object, containing all the properties in the description fields, with a kind indication...
	 */
    public void setProperties(FileInfo fileInfo)
	throws PluginException {
		String d = fileInfo.getDescription();
		String chmod = "";
		// This uses the same derivation as executeCommand. For example, "rw-r--r--" gives "644". A
		// description shorter than nine characters falls through to the exception.
		if (d.length() >= 9) {
			int user = 0;
			if (d.charAt(0) != '-') {
				user += 4;
			}
			if (d.charAt(1) != '-') {
				user += 2;
			}
			if (d.charAt(2) != '-') {
				user += 1;
			}
			chmod += new Integer(user).toString();
			int group = 0;
			if (d.charAt(3) != '-') {
				group += 4;
			}
			if (d.charAt(4) != '-') {
				group += 2;
			}
			if (d.charAt(5) != '-') {
				group += 1;
			}
			chmod += new Integer(group).toString();
			int others = 0;
			if (d.charAt(6) != '-') {
				others += 4;
			}
			if (d.charAt(7) != '-') {
				others += 2;
			}
			if (d.charAt(8) != '-') {
				others += 1;
			}
			chmod += new Integer(others).toString();

			chmod(fileInfo, chmod);
			return;
    	}

		// Some error
        String pathname = cleanFileName(fileInfo.getFileFullName());
		throw new PluginException("Could not change mode to " + pathname + "; Rights not ok: " + d);
    }

    /**.
     * Put the file read from the filesystem to the remote file.
     * @param fileName     The name of the file to store.
     * @param file The file to store.
     * @throws PluginException if the operation failed.
     */
    protected void putData(String fileName, File file)
    throws PluginException
    {
        // This is the upload helper for local files in recursive and incremental puts. The file
        // stream is always closed afterwards.
        String remoteName = cleanFileName(fileName);

        InputStream in = null;

        try
        {
            in = new FileInputStream(file);
            if (!ftp.storeFile(remoteName, in))
            {
                throw new PluginException("Could not put File to file " + fileName + "; " + ftp.getReplyString());
            }
        }
        catch (Exception e)
        {
            throw new PluginException("Could not put File to file " + fileName + "; " + e);
        }
        finally
        {
            try {in.close();}catch(Exception e){}
        }
    }

    /**
     * Clean the specified file name to be compliant with the operating system.
     * @param fileName is the original file name.
     * @return the clean file name.
     * @throws PluginException if the file name is null.
     */
    private String cleanFileName(String fileName) throws PluginException
    {
        if (fileName == null)
        {
            throw new PluginException("Illegal file name (null)");
        }

        // The map yields '\\' for '/', so every backslash becomes a forward slash. Only one
        // trailing separator is removed afterwards. Examples: "a\\b\\" becomes "a/b", "a//"
        // becomes "a/", "/" becomes "" and "" stays "".
        fileName = fileName.replace(((Character) path_replacement.get(new Character(path_sep_char))).charValue(), path_sep_char);

        // remove the trailing path_sep_char
        if (fileName.length() > 0 && fileName.charAt(fileName.length() - 1) == path_sep_char)
        {
            fileName = fileName.substring(0, fileName.length() - 1);
        }

        return fileName;
    }

    /**
     * Check that a name listed by the server denotes a single entry of the listed directory.
     * @param name is the listed name.
     * @return true if the name has no path separators and is neither "." nor "..".
     */
    private boolean isPlainEntryName(String name)
    {
        // The listed name is joined onto local and remote paths in recursive walks. This check
        // keeps each joined name exactly one level below its parent, so names such as "..", "a/b"
        // or "a\\b" are never followed.
        return name != null && name.length() > 0
            && !".".equals(name) && !"..".equals(name)
            && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Prints a message to the log.
     * @param message is the message to be printed in the log.
     */
    protected void log(String message)
    {
        // Messages go to standard output, prefixed with the class.
        System.out.println(getClass() + message);
    }
}
