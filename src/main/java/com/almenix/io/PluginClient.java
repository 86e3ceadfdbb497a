/*
 * Runs an interactive command shell over a remote file store reached by ftp or webdav. main checks
 * for six arguments, puts the connection settings in a map for PluginFactory.create, enters the
 * remote folder, then reads commands from standard input until a quit word or end of input. Two
 * loops, one per protocol, share one pattern: the first word picks a handler and the remaining
 * words go on a Stack, so handlers pop arguments in reverse of typed order. Handlers build strings
 * or FileInfo objects and call the Plugin; several join names to a local working directory that
 * lcd changes. A failed command is reported and the prompt returns, while a failure during setup
 * releases the client and ends the process with status 1.
 */
package com.almenix.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static code, main and two help printers. The shell's whole state lives in main's
 * locals: the client, the local working directory and the last line read.
 */
public final class PluginClient {

    /**
     * Printed to standard error in two cases: the argument count is not six, or the protocol word
     * is neither of the two accepted values. Both cases then exit with status 1.
     */
    public static final String USAGE =
        "Usage: PluginClient <protocol> <hostname> <username> <password> <remote folder> <local folder>";

    /** Main method */
    public static final void main(String[] args) {
        // Starts at 0 and is set to 1 only in the setup failure handler at the end of main, which
        // also exits by itself.
        int exitCode = 0;
        // Goes up by one for each positional argument read below, so the order of the reads fixes
        // the command line: protocol, host, user, password, remote folder, local folder.
        int argIndex = 0;
        // Stays null until PluginFactory.create returns, so the failure handler and the finally
        // block can tell whether there is a client to release.
        Plugin client = null;
        // Declared outside both loops so that the per-command error handlers can print the raw
        // line that failed, for example "Error executing command: getf a b".
        String line = null;


        // The count is checked before any element of args is read, so the six reads below never go
        // past the end of the array.
        if (args.length != 6) {

            System.err.println(USAGE);
            System.exit(1);
        }

        String protocol = args[argIndex++];

        // The test is case-sensitive: "FTP" or "WebDAV" are rejected here, and the same two exact
        // strings later choose which command loop runs.
        if (!"ftp".equals(protocol) && !"webdav".equals(protocol)) {

            System.err.println(USAGE);
            System.err.println("<protocol> must be ftp or webdav");
            System.exit(1);
        }

        String server = args[argIndex++];
        String userId = args[argIndex++];
        String password = args[argIndex++];
        String remoteFolder = args[argIndex++];
        String localFolder = args[argIndex++];

        try {
            // The local working directory starts as the given local folder. lcd replaces
            // it, and lpwd, lls and every command that builds a local absolute path read it.
            File local = new File(localFolder);

            // The connection settings reach PluginFactory.create as one map keyed by name. The
            // port is always 21 and passive is always true, whichever protocol was chosen; they
            // go in advSettings, where FTPPlugin reads them.
            HashMap conn = new HashMap();
            // The protocol string goes into the map unchanged, so the factory receives exactly
            // "ftp" or "webdav".
            conn.put("protocol", protocol);
            conn.put("server", server);
            conn.put("userid", userId);
            conn.put("password", password);
            conn.put("advSettings", "<portnumber>21</portnumber><passive>true</passive>");

            // An exception from creating the client skips the rest of the try block and reaches
            // the outer handler, which prints "Could not connect to server." and exits with 1.
            client = PluginFactory.create(conn);

            // Printed as soon as create returns and before the remote folder is entered, so a bad
            // remote folder still fails in changeDirectory below, after this line has been
            // printed.
            System.out.println("Connected to " + server + ".");
            // The remote folder from the command line is passed exactly as typed, with no trailing
            // slash, unlike the argument of cd in the ftp loop.
            client.changeDirectory(remoteFolder);

            // One reader over standard input serves every prompt of the session; the process ends
            // through System.exit without closing it.
            BufferedReader reader = new BufferedReader(
                                            new InputStreamReader(System.in));

            line = null;

            // Only one of the two loops runs in a process, since the protocol was already limited
            // to these two values. Both loops read and split lines the same way but accept
            // different command words and build paths differently.
            if ("ftp".equals(protocol)) {

                // The labelled loop ends only on a quit word or at end of input. Control then
                // passes to the finally block, which releases the client, and on to the final exit
                // with status 0.
                loop: while (true) {
                    try {
                        // print rather than println keeps the cursor on the prompt line, so the
                        // typed command appears right after "PC > ".
                        System.out.print("PC > ");
                        // readLine returns null at end of input, for example when piped commands
                        // run out, and that ends the session the same way a quit word does.
                        line = reader.readLine();
                        if (line == null) {
                            break loop;
                        }
                        // Trimming and skipping empty lines also guarantee that nextToken below
                        // finds a token: a non-empty trimmed line starts with a character above
                        // space, and the tokenizer's default delimiters are all at or below space.
                        line = line.trim();
                        if (line.length() <= 0) {
                            continue;
                        }

                        //parse command
                        StringTokenizer st = new StringTokenizer(line);
                        // Every comparison below uses equalsIgnoreCase, so "LS", "Ls" and "ls"
                        // select the same handler. A word that matches no branch falls through the
                        // whole chain and nothing is printed.
                        String cmd = st.nextToken();

                        //push parameters
                        Stack stack = new Stack();
                        while (st.hasMoreTokens()) {
                            stack.push(st.nextToken());
                        }

                        //quit/exit/bye/q
                        if (cmd.equalsIgnoreCase("exit") == true
                            || cmd.equalsIgnoreCase("quit") == true
                            || cmd.equalsIgnoreCase("q") == true
                            || cmd.equalsIgnoreCase("bye") == true) {

                            // A labelled break leaves the while loop itself, not only this if
                            // chain, and skips the rest of the loop body.
                            break loop;

                        } else if (cmd.equalsIgnoreCase("help") == true
                                   || cmd.equalsIgnoreCase("h") == true
                                   || cmd.equalsIgnoreCase("?") == true) {

                            // Prints the fixed ftp help text and returns to the prompt without
                            // touching the connection.
                            printFTPUsage();

                        } else if (cmd.equalsIgnoreCase("list") == true
                                   || cmd.equalsIgnoreCase("ls") == true
                                   || cmd.equalsIgnoreCase("nlst") == true) {

                            Vector files = null;

                            // With no argument the current remote directory is listed; with one
                            // argument that path plus a trailing slash, so "ls docs" asks for
                            // "docs/". The result is cast to Vector for the indexed loop below.
                            if (stack.size() == 0) {

                                files = (Vector)client.listFiles();
                            } else if (stack.size() == 1) {

                                files = (Vector)client.listFiles
                                        ((String) stack.pop()
                                         + "/");
                            }

                            // The table is laid out by printing spaces in loops rather than with a
                            // format string: Nr padded to 5, Name padded to 20, Size right-aligned
                            // in 10 and followed by a space, then a space, Description cut and
                            // padded to 20, a space and Modified.
                            int idx = 0;
                            StringBuffer buf = new StringBuffer();

                            idx = 0;
                            buf.append("Nr");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            // The bound 5 - buf.length() gives 3 spaces after "Nr", so names start
                            // in the sixth column. When the bound is zero or less the loop prints
                            // nothing.
                            while (idx < (5 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Name");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            // "Name" has 4 characters, so 16 spaces follow it and the Size column
                            // starts at character 26 of the line.
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Size");
                            idx = 0;
                            // The spaces go before "Size", so the header is right-aligned in a
                            // field of 10, like the numbers under it: 6 spaces, then "Size".
                            while (idx < (10 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }
                            System.out.print(buf.toString()
                                             + " ");

                            buf = new StringBuffer();
                            buf.append("Description");
                            idx = buf.length();
                            // "Description" has 11 characters, so the cut to 20 never applies to
                            // the header. It is written the same way as the row code so header and
                            // rows line up.
                            if (idx > 20) {
                                buf = new StringBuffer
                                      (buf.toString().substring(0, 20));
                            }
                            System.out.print(" "
                                             + buf.toString());

                            idx = 0;
                            // Pads the header's Description field to 20: 9 spaces after its 11
                            // characters.
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Modified");
                            idx = buf.length();
                            System.out.print(" "
                                             + buf.toString());

                            System.out.println();

                            FileInfo ft = null;
                            // Rows are numbered from 0 in the order the Vector holds them; nothing
                            // here sorts the entries.
                            for (int i = 0; i < files.size(); i++) {
                                ft = (FileInfo) files.elementAt(i);
                                idx = 0;

                                buf = new StringBuffer();
                                buf.append(i);
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                // For row 12 the number uses 2 characters and 3 spaces follow;
                                // from row 10000 on the number fills the field and no space is
                                // printed.
                                while (idx < (5 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                buf.append(ft.getFileName());
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                // A name with 20 or more characters gets no padding and is not
                                // cut, so the columns after it shift right on that row; "a.txt"
                                // gets 15 spaces.
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                idx = 0;
                                buf = new StringBuffer();
                                buf.append(ft.getFileSize());
                                // Size is right-aligned: a value of 1234 has 4 characters, so 6
                                // spaces come first. A value with 10 or more characters gets no
                                // padding.
                                while (idx < (10 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                System.out.print(buf.toString()
                                                 + " ");

                                buf = new StringBuffer();
                                buf.append(ft.getDescription());
                                idx = buf.length();
                                // A description longer than 20 characters is replaced by its first
                                // 20, so the padding below sees at most 20 and the column stays 20
                                // wide.
                                if (idx > 20) {
                                    buf = new StringBuffer
                                          (buf.toString().substring(0, 20));
                                }
                                System.out.print(" "
                                                 + buf.toString());

                                idx = 0;
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                // The modification time is appended in its string form and printed
                                // uncut, since it is the last column of the row.
                                buf.append(ft.getFileModificationTime());
                                idx = buf.length();
                                System.out.print(" "
                                                 + buf.toString());

                                System.out.println();
                            }                                                                                 
                        } else if (cmd.equalsIgnoreCase("cd") == true
                                   || cmd.equalsIgnoreCase("cwd") == true
                                   || cmd.equalsIgnoreCase("cdup") == true) {

                            // With no argument the handler moves to the parent directory, so "cd",
                            // "cwd" and "cdup" alone all behave the same way.
                            if (stack.size() == 0) {
                                try {
                                    client.changeToParentDirectory();

                                } catch (Exception e) {
                                    // The rethrow hands the exception on unchanged to the
                                    // per-command handlers at the end of the loop body, which
                                    // report it and return to the prompt.
                                    throw e;
                                }
                            } else if (stack.size() == 1) {
                                try {
                                    // One argument is sent with a trailing slash: "cd docs" asks
                                    // for "docs/". A second argument makes neither branch run, and
                                    // nothing happens.
                                    client.changeDirectory
                                           ((String) stack.pop()
                                            + "/");
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        } else if (cmd.equalsIgnoreCase("pwd") == true
                                   || cmd.equalsIgnoreCase("pwc") == true) {

                            // Prints what the plugin reports as the current remote directory; no
                            // local state is read.
                            System.out.println(client.getCurrentDirectory());

                        } else if (cmd.equalsIgnoreCase("mkd") == true
                                   || cmd.equalsIgnoreCase("md") == true) {

                            // Without a name only the message is printed and no remote call is
                            // made.
                            if (stack.size() == 0) {
                                System.out.println
                                        ("parameter for command mkd required");
                            } else if (stack.size() == 1) {

                                // The new directory name gets a trailing slash and the third
                                // constructor argument true, as in the other directory handlers;
                                // the first constructor argument is the empty string everywhere in
                                // this file.
                                FileInfo created =
                                new FileInfo("",
                                             (String) stack.pop() + "/",
                                             true);

                                client.create(created);
                            }

                        } else if (cmd.equalsIgnoreCase("rmd") == true
                                   || cmd.equalsIgnoreCase("rd") == true) {

                            if (stack.size() == 0) {
                                System.out.println
                                        ("parameter for command rmd required");
                            } else if (stack.size() == 1) {
                                FileInfo removed =
                                new FileInfo("",
                                             (String) stack.pop() + "/",
                                             true);
                                // The second argument of remove is true here and in the ftp
                                // deletef handler, and false in the webdav delete handler.
                                client.remove(removed, true);

                            }

                        } else if (cmd.equalsIgnoreCase("lpwd") == true) {
                            // getCanonicalPath resolves "." and ".." segments, so after "lcd .."
                            // this prints the real parent directory even though local itself still
                            // holds the ".." segment.
                            System.out.println(local.getCanonicalPath());

                        } else if (cmd.equalsIgnoreCase("lcd") == true) {
                            // With no argument lcd goes up one level. At a filesystem root
                            // getParentFile returns null, so the warning is printed and local
                            // stays unchanged.
                            if (stack.size() == 0) {

                                // the start directory "." has no parent of its own
                                File parent = local.getCanonicalFile().getParentFile();
                                if (parent != null && parent.isDirectory()) {
                                    // local is reassigned only once the parent is known to be a
                                    // directory, so local names a directory that existed when it
                                    // was set.
                                    local = parent;
                                } else {
                                    System.err.println
                                            ("Warning: Not found the path");
                                }

                            } else if (stack.size() == 1) {

                                String toChangeLocal = (String) stack.pop();
                                File fileLocal = null;
                                // A leading slash or backslash marks a path to use as given;
                                // anything else is joined to the canonical current directory, so
                                // with local at /w, "lcd sub" gives /w/sub.
                                if (toChangeLocal.startsWith("/")
                                    || toChangeLocal.startsWith("\\")) {

                                    fileLocal = new File(toChangeLocal);

                                } else {
                                    fileLocal = new File
                                                (local.getCanonicalPath(),
                                                 toChangeLocal);
                                }

                                // The change takes effect only when the target is an existing
                                // directory; a file or a missing path prints the warning and
                                // leaves local unchanged.
                                if (fileLocal.isDirectory()) {
                                    local = fileLocal;
                                } else {
                                    System.err.println
                                            ("Warning: Not found the path");
                                }
                            }

                        } else if (cmd.equalsIgnoreCase("lls") == true
                                   || cmd.equalsIgnoreCase("ldir") == true) {

                            String subPath = null;

                            // With no argument the message is printed and subPath stays null, so
                            // the listing below falls back to local itself.
                            if (stack.size() == 0) {
                                System.out.println
                                        ("parameter for command lls required");
                            }


                            else if (stack.size() == 1) {
                                // The argument is read relative to local, not resolved from the
                                // root: with local at /w, "lls sub" lists /w/sub/.
                                subPath = (String) stack.pop() + "/";
                            }

                            File dir = null;
                            if (subPath != null) {
                                dir = new File(local, subPath);
                            } else {
                                dir = local;
                            }

                            // A missing path prints the warning, and continue jumps straight to
                            // the next prompt before any header is printed.
                            if (!dir.exists()) {
                                System.err.println
                                        ("Warning: Not found the path");
                                continue;
                            }

                            // The header and rows use the same column widths as the remote
                            // listing, so local and remote tables line up the same way.
                            int idx = 0;
                            StringBuffer buf = new StringBuffer();

                            idx = 0;
                            buf.append("Nr");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            while (idx < (5 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Name");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Size");
                            idx = 0;
                            while (idx < (10 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }
                            System.out.print(buf.toString()
                                             + " ");

                            buf = new StringBuffer();
                            buf.append("Description");
                            idx = buf.length();
                            if (idx > 20) {
                                buf = new StringBuffer
                                      (buf.toString().substring(0, 20));
                            }
                            System.out.print(" "
                                             + buf.toString());

                            idx = 0;
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Modified");
                            idx = buf.length();
                            System.out.print(" "
                                             + buf.toString());

                            System.out.println();

                            // listFiles gives no guaranteed order and nothing here sorts the
                            // result, so an entry's Nr can differ from one run to the next.
                            File fs[] = dir.listFiles();
                            File fileLocal = null;
                            for (int i = 0; i < fs.length; i++) {

                                fileLocal = fs[i];

                                idx = 0;

                                buf = new StringBuffer();
                                buf.append(i);
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                while (idx < (5 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                buf.append(fileLocal.getName());
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                idx = 0;
                                buf = new StringBuffer();
                                // File.length is the size in bytes for a regular file; File does
                                // not define the value for a directory.
                                buf.append(fileLocal.length());
                                while (idx < (10 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                System.out.print(buf.toString()
                                                 + " ");

                                buf = new StringBuffer();
                                // Local entries carry no description, so this column shows
                                // "folder" or "file". Both are shorter than 20 characters, so the
                                // cut below never applies.
                                if (fileLocal.isDirectory()) {

                                    buf.append("folder");

                                } else {

                                    buf.append("file");
                                }
                                idx = buf.length();
                                if (idx > 20) {
                                    buf = new StringBuffer
                                          (buf.toString().substring(0, 20));
                                }

                                System.out.print(" "
                                                 + buf.toString());

                                idx = 0;
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                // lastModified counts milliseconds since the epoch and
                                // Date.toString renders that in the default time zone; when the
                                // time cannot be read it is 0 and prints as the epoch.
                                buf.append(new Date(fileLocal.lastModified()));
                                idx = buf.length();
                                System.out.print(" "
                                                 + buf.toString());

                                System.out.println();
                            }

                        } else if (cmd.equalsIgnoreCase("getis") == true
                                   || cmd.equalsIgnoreCase("retris") ==
                                           true) {
                            InputStream in = null;
                            // getis and retris take exactly one remote name, passed without a
                            // trailing slash.
                            if (stack.size() == 0) {

                                System.out.println
                                        ("parameter for command get/retr required");

                            } else if (stack.size() == 1) {
                                String fileName1 = null;


                                fileName1 = (String) stack.pop();

                                // The label is printed before the request, so it appears even when
                                // getInputStream fails.
                                System.out.println("File content as inputstream: ");
                                try {
                                    in = client.getInputStream
                                         (fileName1);
                                    int c;

                                    // Reads one byte at a time until read returns -1 at end of
                                    // stream. Each byte becomes one char between 0 and 255, so the
                                    // content is shown byte by byte rather than decoded in a
                                    // charset.
                                    while ((c = in.read()) != -1) {
                                        System.out.print
                                                ((char) c);

                                    }
                                    // The stream is closed once everything has been read, and an
                                    // empty line then ends the output.
                                    in.close();
                                    System.out.println();

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("gets") == true
                                   || cmd.equalsIgnoreCase("retrs") ==
                                           true) {


                            if (stack.size() == 0) {

                                System.out.println
                                        ("parameter for command get/retr required");

                            } else if (stack.size() == 1) {
                                String fileName1 = null;


                                fileName1 = (String) stack.pop();

                                System.out.println("File content as string: ");
                                try {
                                    // Same remote name handling as getis: the name goes to the
                                    // plugin unchanged, without a slash.
                                    String content =
                                            client.getDataAsString(fileName1);
                                    System.out.println(content);
                                } catch (Exception e) {
                                    throw e;
                                }
                            }

                        } else if (cmd.equalsIgnoreCase("getf") == true
                                   || cmd.equalsIgnoreCase("retrf") == true) {


                            if (stack.size() == 0) {

                                System.out.println
                                        ("parameter for command get/retr required");

                            } else if (stack.size() == 1) {
                                String fileName1 = null;


                                // The one-argument form sends only the remote name, with a
                                // trailing slash, to getFile; no path from local is added.
                                fileName1 = (String) stack.pop() + "/";

                                System.out.println("File content as file: ");
                                try {
                                    client.getFile(fileName1);
                                } catch (Exception e) {
                                    throw e;                                    
                                }

                            } else if (stack.size() == 2) {
                                String targetName = null;


                                // With two arguments, targetName is the second token and sourceName
                                // the first, each with a trailing slash. "getf r.txt l.txt" calls
                                // get with "r.txt/" first and "l.txt/" second, so the first typed
                                // name is always the first FileInfo.
                                targetName = (String) stack.pop() + "/";
                                String sourceName = null;

                                sourceName = (String) stack.pop() + "/";

                                System.out.println("File content as file: ");
                                try {
                                    client.get(new FileInfo
                                               ("", sourceName, false),
                                               new FileInfo
                                               ("", targetName, false));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("storis") == true
                                   || cmd.equalsIgnoreCase("putis") ==
                                           true) {


                            // storis needs a file name and one content token: "putis notes hello"
                            // stores the five bytes of "hello". One argument prints the message;
                            // three or more do nothing.
                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String content = null;
                                String fileName = null;

                                // The content is the last token, so it cannot hold spaces; the
                                // file name is the first token with a slash added.
                                content = (String) stack.pop();

                                fileName = (String) stack.pop() + "/";

                                try {
                                    // getBytes uses the JVM's default charset, so for non-ASCII
                                    // text the bytes sent depend on how the JVM was started.
                                    byte[] buf = content.getBytes();
                                    ByteArrayInputStream bais =
                                    new ByteArrayInputStream(buf);

                                    // This is the stream form of putData; storb below sends the
                                    // same bytes through the byte-array form.
                                    client.putData
                                            (fileName, bais);
                                    // ByteArrayInputStream.close does nothing, so skipping it when
                                    // putData throws leaves no resource open.
                                    bais.close();
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("storb") == true
                                   || cmd.equalsIgnoreCase("putb") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String content = null;
                                String fileName = null;

                                content = (String) stack.pop();

                                fileName = (String) stack.pop() + "/";

                                try {

                                    byte[] buf = content.getBytes();

                                    // Sends the raw bytes of the single content token; as with
                                    // storis, the name carries a trailing slash.
                                    client.putData(fileName, buf);

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("stors") == true
                                   || cmd.equalsIgnoreCase("puts") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String fileName = null;
                                String fileName2 = null;

                                // "stors a b" gives fileName "b" and fileName2 "a/", so put
                                // receives the first typed name, with its slash, as its first
                                // FileInfo.
                                fileName = (String) stack.pop();

                                fileName2 = (String) stack.pop() + "/";

                                try {
                                    client.put(new FileInfo
                                               ("", fileName2, false),
                                               new FileInfo
                                               ("", fileName, false));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("storf") == true
                                   || cmd.equalsIgnoreCase("putf") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                // "putf a b" gives toPath "b" without a slash and fromPath2 "a/"
                                // with one; put gets them in typed order.
                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop() + "/";

                                try {
                                    client.put(new FileInfo("", fromPath2,
                                            false), new FileInfo("", toPath,
                                                                 false));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }


                        } else if (cmd.equalsIgnoreCase("renf") == true
                                   || cmd.equalsIgnoreCase("chnf") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command ren required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                // renf sends both names without trailing slashes and with the
                                // third constructor argument false.
                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                try {

                                    // rename receives the old name first and the new name second,
                                    // in the order they were typed.
                                    client.rename(new FileInfo("", fromPath2,
                                            false), new FileInfo("", toPath,
                                                                 false));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("movef") == true
                                   || cmd.equalsIgnoreCase("mvf") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command move required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                try {

                                    // Same layout as renf, but through move: "movef a b" calls
                                    // move with "a" first and "b" second.
                                    client.move(new FileInfo("", fromPath2,
                                            false), new FileInfo("", toPath,
                                                                 false));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("copyf") == true
                                   || cmd.equalsIgnoreCase("cpf") == true) {

                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command copy required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                // Unlike renf and movef, copyf adds a trailing slash to both
                                // names: "copyf a b" calls copy with "a/" and "b/".
                                toPath = (String) stack.pop() + "/";

                                fromPath2 = (String) stack.pop() + "/";

                                try {

                                    client.copy(new FileInfo("", fromPath2,
                                            false), new FileInfo("", toPath,
                                                                 false));

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("deletef") == true
                                   || cmd.equalsIgnoreCase("delf") == true
                                   || cmd.equalsIgnoreCase("rmf") == true
                                   || cmd.equalsIgnoreCase("delef") == true) {


                            if (stack.size() <= 0) {

                                System.out.println
                                        ("parameter for command del required");

                            } else if (stack.size() == 1) {
                                String fromPath = null;

                                // The single name gets a trailing slash even though the
                                // constructor's third argument is false here.
                                fromPath = (String) stack.pop() + "/";

                                try {

                                    client.remove(new FileInfo("", fromPath,
                                            false), true);

                                } catch (Exception e) {
                                    throw e;
                                }

                            }


                        } else if (cmd.equalsIgnoreCase("rend") == true
                                   || cmd.equalsIgnoreCase("chnd") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command ren required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                try {

                                    // rend matches renf except that both FileInfo objects take
                                    // true as their third argument.
                                    client.rename(new FileInfo("", fromPath2,
                                            true), new FileInfo("", toPath,
                                                                true));

                                } catch (Exception e) {
                                    throw e;
                                }

                            }


                        } else if (cmd.equalsIgnoreCase("moved") == true
                                   || cmd.equalsIgnoreCase("mvd") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command move required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                try {

                                    // moved matches movef except that both FileInfo objects take
                                    // true as their third argument.
                                    client.move(new FileInfo("", fromPath2,
                                            true), new FileInfo("", toPath,
                                                                true));


                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("copyd") == true
                                   || cmd.equalsIgnoreCase("cpd") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command copy required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                // As with copyf, both names get a trailing slash; here the third
                                // constructor argument is true.
                                toPath = (String) stack.pop() + "/";

                                fromPath2 = (String) stack.pop() + "/";

                                try {

                                    client.copy(new FileInfo("", fromPath2,
                                            true), new FileInfo("", toPath,
                                                                true));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("putd") == true
                                   || cmd.equalsIgnoreCase("stord") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command move required");

                            } else if (stack.size() == 2) {
                                String desUrl = null;
                                String sourceUrl = null;

                                // With local at /w, "putd docs backup" gives desUrl "backup/" and
                                // sourceUrl "/w/docs/". getAbsolutePath keeps any ".." segment
                                // left by lcd, so "/w/../docs/" can appear here.
                                desUrl = (String) stack.pop() + "/";

                                sourceUrl = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";

                                try {
                                    // put receives the remote destination, built from the second
                                    // token, first and the local source second; in putf the first
                                    // FileInfo comes from the first typed token.
                                    client.put(new FileInfo("", desUrl,
                                            true), new FileInfo("", sourceUrl,
                                            true));


                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("getd") == true
                                   || cmd.equalsIgnoreCase("retrd") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command copy required");

                            } else if (stack.size() == 2) {
                                String desUrl = null;
                                String sourceUrl = null;

                                // "getd docs copy" calls get with "docs/" first and "copy/"
                                // second; neither path is joined to local.
                                desUrl = (String) stack.pop() + "/";

                                sourceUrl = (String) stack.pop() + "/";

                                try {

                                    client.get(new FileInfo("", sourceUrl,
                                            true), new FileInfo("", desUrl,
                                            true));

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("putinc") == true
                                   || cmd.equalsIgnoreCase("storinc") ==
                                           true) {
                            // putinc needs exactly three tokens: local folder, remote folder and a
                            // number of minutes.
                            if (stack.size() <= 2) {

                                System.out.println
                                        ("parameter for command putinc required");

                            } else if (stack.size() == 3) {
                                String url = null;
                                String localName = null;
                                // The minutes come last and are popped first. new Integer throws
                                // NumberFormatException for text such as "10m", and the
                                // per-command handler reports it.
                                String minutesToken = (String) stack.pop();
                                int minutes = new Integer(minutesToken).intValue();


                                Calendar cal = Calendar.getInstance();
                                // Subtracting gives the cutoff time: at 12:00 with 30 minutes, cal
                                // becomes 11:30. Calendar carries across midnight and month ends,
                                // and a negative count gives a time in the future.
                                cal.add(Calendar.MINUTE, -minutes);

                                // Echoes the cutoff before the transfer starts; in the ftp loop
                                // putinc is the only handler that prints its parameter.
                                System.out.println("\t parameter cal: "
                                                   +
                                                   cal.getTime().toString());

                                url = (String) stack.pop() + "/";

                                // With local at /w, "putinc docs site 30" gives url "site/" and
                                // localName "/w/docs/".
                                localName = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";
                                try {

                                    // The local folder is passed first, the remote folder second
                                    // and the cutoff third.
                                    client.updateIncremental(new FileInfo
                                            ("", localName, true),
                                            new FileInfo("", url, true),
                                            cal.getTime());

                                } catch (Exception e) {
                                    throw e;
                                }

                            }


                        } else if (cmd.equalsIgnoreCase("getinc") == true
                                   || cmd.equalsIgnoreCase("retinc") ==
                                           true) {



                            if (stack.size() <= 2) {

                                System.out.println
                                        ("parameter for command getinc required");

                            } else if (stack.size() == 3) {
                                String url = null;
                                String localName = null;
                                String minutesToken = (String) stack.pop();
                                int minutes = new Integer(minutesToken).intValue();


                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MINUTE, -minutes);

                                // Neither path is joined to local here. "getinc a b 5" calls
                                // downloadIncremental with "a/", "b/" and a time five minutes ago,
                                // so the first typed token comes first.
                                url = (String) stack.pop() + "/";
                                localName = (String) stack.pop() + "/";
                                try {
                                    client.downloadIncremental(new FileInfo
                                            ("", localName, true), new FileInfo
                                            ("", url, true),
                                            cal.getTime());
                                } catch (Exception e) {
                                    throw e;
                                }

                            }


                        } else if (cmd.equalsIgnoreCase("putmod") == true
                                   || cmd.equalsIgnoreCase("stormod") ==
                                           true) {

                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command putmod required");

                            } else if (stack.size() == 2) {
                                String url = null;
                                String localName = null;

                                // With local at /w, "putmod docs site" gives url "site/" and
                                // localName "/w/docs/"; updateModified takes no cutoff time.
                                url = (String) stack.pop() + "/";

                                localName = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";
                                try {
                                    client.updateModified
                                            (new FileInfo("", localName, true),
                                             new FileInfo("", url, true));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("getmod") == true
                                   || cmd.equalsIgnoreCase("retmod") ==
                                           true) {

                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command getmod required");

                            } else if (stack.size() == 2) {
                                String url = null;

                                // "getmod a b" gives url "b/" and localName "a/"; downloadModified
                                // receives "a/" first, and neither path is joined to local.
                                url = (String) stack.pop() + "/";
                                String localName = (String) stack.pop() + "/";
                                try {
                                    client.downloadModified
                                            (new FileInfo("", localName, true),
                                             new FileInfo("", url, true));
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("putsel") == true
                                   || cmd.equalsIgnoreCase("storsel") ==
                                           true) {


                            // putsel needs exactly four tokens, read as two pairs of local name
                            // and remote name. With more than four neither branch runs and nothing
                            // happens.
                            if (stack.size() <= 3) {

                                System.out.println
                                        ("parameter for command putsel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String firstTarget = null;
                                String secondSource = null;
                                String firstSource = null;

                                // For tokens a b c d with local at /w, the pops give secondTarget
                                // "d/", secondSource "/w/c/", firstTarget "b/" and firstSource
                                // "/w/a/". The vectors become [/w/c/, /w/a/] and [d/, b/], so
                                // index i pairs entries from the same typed pair, last pair first.
                                secondTarget = (String) stack.pop() + "/";

                                secondSource = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";

                                try {

                                    // Vector(0, 1) starts with no capacity and grows one slot at a
                                    // time; it holds exactly two entries here.
                                    Vector sourceFiles = new Vector(0, 1);
                                    sourceFiles.addElement(new FileInfo("", secondSource, false));
                                    sourceFiles.addElement(new FileInfo("", firstSource, false));

                                    Vector targetFiles = new Vector(0, 1);
                                    targetFiles.addElement(new FileInfo("", secondTarget, false));
                                    targetFiles.addElement(new FileInfo("", firstTarget, false));

                                    // The Vector form of put gets entries whose third argument is
                                    // false; the webdav putsel handler builds them with true.
                                    client.put(sourceFiles, targetFiles);

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("getsel") == true
                                   || cmd.equalsIgnoreCase("retsel") ==
                                           true) {

                            if (stack.size() <= 3) {

                                System.out.println
                                        ("parameter for command getsel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String secondSource = null;
                                String firstTarget = null;
                                String firstSource = null;

                                // For tokens a b c d the pops give secondTarget d/, secondSource c/,
                                // firstTarget b/ and firstSource a/. Sources are therefore [c/, a/]
                                // and targets [d/, b/]. As in putsel, element i of each vector
                                // comes from the same typed pair, last pair first. No path here is
                                // made absolute against local.
                                secondTarget = (String) stack.pop() + "/";

                                secondSource = (String) stack.pop() + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = (String) stack.pop() + "/";

                                try {

                                    // As in putsel, element 0 of both vectors comes from the last
                                    // typed pair and element 1 from the first.
                                    Vector sourceFiles = new Vector(0, 1);
                                    sourceFiles.addElement(new FileInfo("", secondSource, false));
                                    sourceFiles.addElement(new FileInfo("", firstSource, false));

                                    Vector targetFiles = new Vector(0, 1);
                                    targetFiles.addElement(new FileInfo("", secondTarget, false));
                                    targetFiles.addElement(new FileInfo("", firstTarget, false));

                                    // The Vector form of get receives sources first and targets
                                    // second, matched by index.
                                    client.get(sourceFiles, targetFiles);

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("syncsel") == true) {

                            if (stack.size() <= 3) {

                                System.out.println
                                        ("parameter for command syncsel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String secondSource = null;
                                String firstTarget = null;
                                String firstSource = null;

                                // For tokens a b c d, sources are [local/c/, local/a/] and targets
                                // [d/, b/]. The first and third tokens are made absolute against
                                // local.
                                secondTarget = (String) stack.pop() + "/";
                                secondSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";

                                try {
                                    // The entries use true as their third argument, unlike the ftp
                                    // putsel and getsel handlers.
                                    Vector targetFiles = new Vector(0, 1);
                                    targetFiles.addElement(new FileInfo("", secondTarget, true));
                                    targetFiles.addElement(new FileInfo("", firstTarget, true));

                                    Vector sourceFiles = new Vector(0, 1);
                                    sourceFiles.addElement(new FileInfo("", secondSource, true));
                                    sourceFiles.addElement(new FileInfo("", firstSource, true));

                                    // sync receives the local vector first and the remote vector
                                    // second.
                                    client.sync(sourceFiles, targetFiles);

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("synctimeall")
                                   == true) {

                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command synctimeall required");

                            } else if (stack.size() == 2) {
                                String desUrl = null;
                                String sourceUrl = null;

                                // "synctimeall r l" with local at /w gives desUrl "/w/l/"; only
                                // the second token is joined to local here.
                                desUrl = local.getAbsolutePath() + "/"
                                         +
                                         (String) stack.pop()
                                         + "/";

                                // The first token becomes sourceUrl "r/", taken as a remote path
                                // without joining local.
                                sourceUrl = (String) stack.pop() + "/";

                                try {
                                    FileInfo sourceFile = new FileInfo("", sourceUrl,
                                            true);

                                    FileInfo desFile = new FileInfo("", desUrl, true);

                                    // The local FileInfo goes first: for "synctimeall r l" the
                                    // call receives "/w/l/" and then "r/".
                                    client.syncModificationTime(desFile, sourceFile);

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("synctimesel")
                                   == true) {

                            if (stack.size() <= 3) {

                                System.out.println
                                        ("parameter for command synctimesel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String secondSource = null;
                                String firstTarget = null;
                                String firstSource = null;

                                secondTarget = (String) stack.pop() + "/";
                                // Same token layout as syncsel: for a b c d, sources are
                                // [local/c/, local/a/] and targets [d/, b/].
                                secondSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";

                                try {
                                    // The targets come from the second and fourth tokens, the
                                    // sources from the first and third joined to local.
                                    Vector targetFiles = new Vector(0, 1);
                                    targetFiles.addElement(new FileInfo("", secondTarget, true));
                                    targetFiles.addElement(new FileInfo("", firstTarget, true));

                                    Vector sourceFiles = new Vector(0, 1);
                                    sourceFiles.addElement(new FileInfo("", secondSource, true));
                                    sourceFiles.addElement(new FileInfo("", firstSource, true));

                                    // The Vector form of syncModificationTime gets the local
                                    // vector first, as sync does in syncsel.
                                    client.syncModificationTime(sourceFiles, targetFiles);
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("syncall") == true) {

                            if (stack.size() <= 1) {

                                System.out.println
                                        ("parameter for command syncall required");

                            } else if (stack.size() == 2) {
                                String targetUrl = null;
                                String sourceUrl = null;

                                // "syncall docs site" with local at /w gives targetUrl "site/" and
                                // sourceUrl "/w/docs/"; sync then gets the local folder first.
                                targetUrl = (String) stack.pop() + "/";

                                sourceUrl = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";

                                try {

                                    client.sync(new FileInfo("", sourceUrl,
                                            true), new FileInfo("", targetUrl,
                                            true));

                                } catch (Exception e) {
                                    throw e;
                                }

                            }
                        } else if (cmd.equalsIgnoreCase("chmod") == true) {

                            // With no token only the message is printed; two or more tokens make
                            // neither branch run.
                            if (stack.size() < 1) {

                                System.out.println
                                        ("parameter for command chmod required");

                            } else if (stack.size() == 1) {
                                String targetUrl = null;
                                targetUrl = (String) stack.pop() + "/";

                                try {

                                    // The permission text is a constant, so every chmod sends
                                    // rwxr-xr-x; the only argument picks the path, which gets a
                                    // trailing slash.
                                    FileInfo fi = new FileInfo("", targetUrl, false);
                                    fi.setDescription("rwxr-xr-x");

                                    client.setProperties(fi);

                                } catch (Exception e) {
                                    throw e;
                                }
                            }

                        }
                    } catch (PluginException pe) {
                        // Both handlers print the raw line and a stack trace to standard error and
                        // then return to the prompt, so one failed command does not end the
                        // session. The catch-and-rethrow blocks in the handlers above all end up
                        // here.
                        System.err.println("Error executing command: "+ line);
                        pe.printStackTrace();
                    } catch(Exception e) {
                        System.err.println("Error executing command: "+ line);
                        e.printStackTrace();
                    }
                }

            } else if ("webdav".equals(protocol)) {

                // Same read, trim, split and dispatch pattern as the ftp loop, with its own
                // command words. Most paths here are passed as typed, with no trailing slash and
                // not joined to local.
                loop: while (true) {
                    try {
                        System.out.print("PC > ");
                        line = reader.readLine();
                        if (line == null) {
                            break loop;
                        }
                        line = line.trim();
                        if (line.length() <= 0) {
                            continue;
                        }

                        //parse command
                        StringTokenizer st = new StringTokenizer(line);
                        String cmd = st.nextToken();

                        //push parameters
                        Stack stack = new Stack();
                        while (st.hasMoreTokens()) {
                            stack.push(st.nextToken());
                        }

                        //quit/exit/bye/q
                        if (cmd.equalsIgnoreCase("exit") == true
                            || cmd.equalsIgnoreCase("quit") == true
                            || cmd.equalsIgnoreCase("q") == true
                            || cmd.equalsIgnoreCase("bye") == true) {

                            break loop;

                        } else if (cmd.equalsIgnoreCase("help") == true
                                   ||
                                   cmd.equalsIgnoreCase("h") == true
                                   ||
                                   cmd.equalsIgnoreCase("?") == true) {

                            // Prints the fixed webdav help text and returns to the prompt.
                            printWebDavUsage();

                        } else if (cmd.equalsIgnoreCase("list") == true
                                   || cmd.equalsIgnoreCase("ls") == true
                                   || cmd.equalsIgnoreCase("dir") == true) {

                            Vector files = null;

                            if (stack.size() == 0) {

                                files = (Vector)client.listFiles
                                                          ();

                            } else if (stack.size() == 1) {

                                // Unlike ftp ls, the argument is passed as typed, with no slash
                                // added.
                                files = (Vector)client.listFiles(
                                                          (String) stack.pop());

                            }

                            // Column widths and padding follow the ftp table exactly, so both
                            // protocols print the same layout.
                            int idx = 0;
                            StringBuffer buf = new StringBuffer();

                            idx = 0;
                            buf.append("Nr");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            while (idx < (5 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Name");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Size");
                            idx = 0;
                            while (idx < (10 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }
                            System.out.print(buf.toString()
                                             + " ");

                            buf = new StringBuffer();
                            buf.append("Description");
                            idx = buf.length();
                            if (idx > 20) {
                                buf = new StringBuffer
                                      (buf.toString().substring(0, 20));
                            }
                            System.out.print(" "
                                             + buf.toString());

                            idx = 0;
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Modified");
                            idx = buf.length();
                            System.out.print(" "
                                             + buf.toString());

                            System.out.println();

                            FileInfo ft = null;
                            for (int i = 0; i < files.size(); i++) {
                                ft = (FileInfo) files.elementAt(i);
                                idx = 0;

                                buf = new StringBuffer();
                                buf.append(i);
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                while (idx < (5 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                buf.append(ft.getFileName());
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                idx = 0;
                                buf = new StringBuffer();
                                buf.append(ft.getFileSize());
                                while (idx < (10 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                System.out.print(buf.toString()
                                                 + " ");

                                buf = new StringBuffer();
                                // The Description column shows the entry's description, its
                                // lock state, cut to 20 characters.
                                buf.append(ft.getDescription());
                                idx = buf.length();
                                System.out.print(" "
                                                 + (idx > 20 ?
                                                         buf.toString()
                                                         .substring(0, 20) :
                                                         buf.toString()));

                                // buf still holds the full description here, not the cut text. For
                                // a 25-character description the bound is negative, so no padding
                                // is printed and the column stays 20 wide, the same as in the ftp
                                // table.
                                idx = 0;
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                buf.append(ft.getFileModificationTime());
                                idx = buf.length();
                                System.out.print(" "
                                                 + buf.toString());

                                System.out.println();
                            }


                        } else if (cmd.equalsIgnoreCase("cd") == true
                                   || cmd.equalsIgnoreCase("cc") == true) {

                            // Here the aliases are "cd" and "cc"; with no argument both go to the
                            // parent directory.
                            if (stack.size() == 0) {
                                try {
                                    client.changeToParentDirectory();
                                } catch (Exception e) {
                                    throw e;
                                }


                            } else if (stack.size() == 1) {

                                try {
                                    // The only webdav handler besides storb, stors, putd and the
                                    // selection and sync handlers that adds a trailing slash: "cd
                                    // docs" asks for "docs/".
                                    client.changeDirectory
                                                            ((String) stack.pop()
                                     + "/");
                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("pwd") == true
                                   || cmd.equalsIgnoreCase("pwc") ==
                                           true) {

                            System.out.println(client.getCurrentDirectory());

                        } else if (cmd.equalsIgnoreCase("mkcol") == true
                                   || cmd.equalsIgnoreCase("mkd") == true
                                   || cmd.equalsIgnoreCase("mkdir") == true) {

                            // mkcol, mkd and mkdir pass the name as typed, without the trailing
                            // slash the ftp mkd adds.
                            if (stack.size() == 0) {
                                System.out.println
                                        (
                                                "parameter for command mkcol required");
                            } else if (stack.size() == 1) {

                                FileInfo created =
                                new FileInfo("",
                                             (String) stack.pop(),
                                             true);
                                client.create(created);

                            }
                        } else if (cmd.equalsIgnoreCase("delete") == true
                                   || cmd.equalsIgnoreCase("rm") == true
                                   || cmd.equalsIgnoreCase("del") ==
                                           true) {

                            if (stack.size() == 0) {
                                System.out.println
                                        (
                                                "parameter for command rmd required");
                            } else if (stack.size() == 1) {

                                FileInfo removed =
                                new FileInfo("",
                                             (String) stack.pop(),
                                             true);
                                // The same shape as ftp rmd, but the name has no slash and remove
                                // gets false as its second argument.
                                client.remove(removed, false);

                            }

                        } else if (cmd.equalsIgnoreCase("lpwd") == true) {
                            System.out.println(local.getCanonicalPath());

                        } else if (cmd.equalsIgnoreCase("lcd") == true) {
                            // Same as ftp lcd: with no argument it goes up one level and stops
                            // with a warning at a filesystem root.
                            if (stack.size() == 0) {

                                // the start directory "." has no parent of its own
                                File parent = local.getCanonicalFile().getParentFile();
                                if (parent != null && parent.isDirectory()) {
                                    local = parent;
                                } else {
                                    System.err.println
                                            ("Warning: Not found the path");

                                }

                            } else if (stack.size() == 1) {

                                String toChangeLocal = (String) stack.pop();
                                File fileLocal = null;
                                // Same rule as the ftp loop: a leading slash or backslash means
                                // the path is used as given, anything else is joined to the
                                // canonical local directory.
                                if (toChangeLocal.startsWith("/")
                                    || toChangeLocal.startsWith("\\")) {

                                    fileLocal = new File(toChangeLocal);

                                } else {
                                    fileLocal = new File
                                                (local.getCanonicalPath(),
                                                 toChangeLocal);
                                }

                                if (fileLocal.isDirectory()) {
                                    local = fileLocal;
                                } else {
                                    System.err.println
                                            ("Warning: Not found the path");
                                }
                            }

                        } else if (cmd.equalsIgnoreCase("lls") == true
                                   || cmd.equalsIgnoreCase("ldir") ==
                                           true) {

                            String subPath = null;

                            if (stack.size() == 0) {
                                System.out.println
                                        (
                                                "parameter for command lls required");
                            }

                            else if (stack.size() == 1) {
                                // The argument is joined to local with a trailing slash, as in the
                                // ftp lls.
                                subPath = (String) stack.pop() + "/";
                            }

                            File dir = null;
                            if (subPath != null) {
                                dir = new File(local, subPath);
                            } else {
                                dir = local;
                            }

                            if (!dir.exists()) {
                                System.err.println
                                        ("Warning: Not found the path");
                                continue;
                            }

                            int idx = 0;
                            StringBuffer buf = new StringBuffer();

                            idx = 0;
                            buf.append("Nr");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            while (idx < (5 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Name");
                            idx = buf.length();
                            System.out.print(buf);

                            idx = 0;
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Size");
                            idx = 0;
                            while (idx < (10 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }
                            System.out.print(buf.toString()
                                             + " ");

                            buf = new StringBuffer();
                            buf.append("Description");
                            idx = buf.length();
                            if (idx > 20) {
                                buf = new StringBuffer
                                      (buf.toString().substring(0, 20));
                            }
                            System.out.print(" "
                                             + buf.toString());

                            idx = 0;
                            while (idx < (20 - buf.length())) {
                                System.out.print(" ");
                                idx++;
                            }

                            buf = new StringBuffer();
                            buf.append("Modified");
                            idx = buf.length();
                            System.out.print(" "
                                             + buf.toString());

                            System.out.println();

                            // As in the ftp loop, entries come in the order listFiles returns and
                            // are numbered from 0.
                            File fs[] = dir.listFiles();
                            File fileLocal = null;
                            for (int i = 0; i < fs.length; i++) {

                                fileLocal = fs[i];

                                idx = 0;

                                buf = new StringBuffer();
                                buf.append(i);
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                while (idx < (5 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                buf.append(fileLocal.getName());
                                idx = buf.length();
                                System.out.print(buf);

                                idx = 0;
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                idx = 0;
                                buf = new StringBuffer();
                                buf.append(fileLocal.length());
                                while (idx < (10 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                System.out.print(buf.toString()
                                                 + " ");

                                buf = new StringBuffer();
                                if (fileLocal.isDirectory()) {
                                    buf.append("folder");
                                } else {
                                    buf.append("file");
                                }
                                idx = buf.length();
                                if (idx > 20) {
                                    buf = new StringBuffer
                                          (buf.toString().substring(0, 20));
                                }

                                System.out.print(" "
                                                 + buf.toString());

                                idx = 0;
                                while (idx < (20 - buf.length())) {
                                    System.out.print(" ");
                                    idx++;
                                }

                                buf = new StringBuffer();
                                buf.append(new Date(fileLocal.lastModified()));
                                idx = buf.length();
                                System.out.print(" "
                                                 + buf.toString());

                                System.out.println();
                            }

                        } else if (cmd.equalsIgnoreCase("getis") == true
                                   || cmd.equalsIgnoreCase("retris") ==
                                           true) {
                            // Same as the ftp getis: one remote name, sent as typed.
                            InputStream in = null;
                            if (stack.size() == 0) {

                                System.out.println
                                        (
                                                "parameter for command get/retr required");

                            } else if (stack.size() == 1) {
                                String fileName1 = null;
                                fileName1 = (String) stack.pop();

                                System.out.println(
                                        "File content as inputstream: ");
                                try {
                                    in = client.getInputStream(fileName1);

                                    int c;
                                    // Each byte read is printed as one char between 0 and 255
                                    // until read returns -1.
                                    while ((c = in.read()) != -1) {
                                        System.out.print((char) c);
                                    }
                                    in.close();
                                    System.out.println();
                                } catch (Exception e) {
                                    throw e;
                                }
                            }

                        } else if (cmd.equalsIgnoreCase("gets") == true
                                   || cmd.equalsIgnoreCase("retrs") ==
                                           true) {


                            if (stack.size() == 0) {

                                System.out.println
                                        (
                                                "parameter for command get/retr required");

                            } else if (stack.size() == 1) {
                                String fileName1 = null;
                                fileName1 = (String) stack.pop();

                                System.out.println("File content as string: ");
                                try {
                                    String content =
                                            client.getDataAsString
                                            (fileName1);
                                    System.out.println(content);
                                } catch (Exception e) {
                                    throw e;
                                }
                            }

                        } else if (cmd.equalsIgnoreCase("getf") == true
                                   || cmd.equalsIgnoreCase("retrf") ==
                                           true) {


                            if (stack.size() == 0) {

                                System.out.println
                                        (
                                                "parameter for command get/retr required");

                            } else if (stack.size() == 1) {
                                String fileName1 = null;
                                fileName1 = (String) stack.pop();

                                System.out.println("File content as file: ");
                                try {
                                    // Unlike the ftp getf, the single name is passed to getFile as
                                    // typed, with no trailing slash.
                                    client.getFile(fileName1);
                                } catch (Exception e) {
                                    throw e;
                                }

                            } else if (stack.size() == 2) {
                                String targetName = null;
                                targetName = (String) stack.pop();
                                String sourceName = null;

                                sourceName = (String) stack.pop();

                                System.out.println("File content as file: ");
                                try {


                                    // "getf a b" calls get with "a" first and "b" second, both
                                    // without slashes.
                                    client.get(new FileInfo("", sourceName,
                                            false), new FileInfo("", targetName,
                                            false));

                                } catch (Exception e) {
                                    throw e;
                                }

                            }

                        } else if (cmd.equalsIgnoreCase("storis") == true
                                   || cmd.equalsIgnoreCase("putis") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String content = null;
                                String fileName = null;

                                content = (String) stack.pop();

                                fileName = (String) stack.pop();

                                // No inner try here: a failure in putData goes straight to the
                                // per-command handler. The file name has no trailing slash, unlike
                                // storb below.
                                byte[] buf = content.getBytes();
                                ByteArrayInputStream bais =
                                new ByteArrayInputStream(buf);

                                client.putData(fileName, bais);
                                bais.close();

                            }

                        } else if (cmd.equalsIgnoreCase("storb") == true
                                   || cmd.equalsIgnoreCase("putb") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String content = null;
                                String fileName = null;

                                content = (String) stack.pop();

                                // storb adds a trailing slash to the name before passing the
                                // bytes.
                                fileName = (String) stack.pop() + "/";


                                byte[] buf = content.getBytes();

                                client.putData(fileName, buf);

                            }

                        } else if (cmd.equalsIgnoreCase("stors") == true
                                   || cmd.equalsIgnoreCase("puts") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String fileName = null;
                                String fileName2 = null;

                                fileName = (String) stack.pop();

                                // "stors a b" gives put "a/" first and "b" second, the same layout
                                // as in the ftp loop.
                                fileName2 = (String) stack.pop() + "/";

                                client.put(new FileInfo("", fileName2, false),
                                           new FileInfo("", fileName, false));

                            }

                        } else if (cmd.equalsIgnoreCase("storf") == true
                                   || cmd.equalsIgnoreCase("putf") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command stor/put required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                // Unlike the ftp putf, neither name gets a slash: "putf a b" calls
                                // put with "a" and "b".
                                client.put(new FileInfo("", fromPath2, false),
                                           new FileInfo("", toPath, false));

                            }


                        } else if (cmd.equalsIgnoreCase("renf") == true
                                   || cmd.equalsIgnoreCase("chnf") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command ren required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                // rename gets the old name first and the new one second, both
                                // without slashes and with false as the third argument.
                                client.rename(new FileInfo("", fromPath2,
                                        false), new FileInfo("", toPath, false));

                            }

                        } else if (cmd.equalsIgnoreCase("movef") == true
                                   || cmd.equalsIgnoreCase("mvf") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command move required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                // move gets the typed names in order, without slashes.
                                client.move(new FileInfo("", fromPath2, false),
                                            new FileInfo("", toPath, false));

                            }

                        } else if (cmd.equalsIgnoreCase("copyf") == true
                                   || cmd.equalsIgnoreCase("cpf") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                        "parameter for command copy required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                // Unlike the ftp copyf, neither name gets a trailing slash here.
                                client.copy(new FileInfo("", fromPath2, false),
                                            new FileInfo("", toPath, false));

                            }

                        } else if (cmd.equalsIgnoreCase("deletef") == true
                                   || cmd.equalsIgnoreCase("delf") == true
                                   || cmd.equalsIgnoreCase("rmf") == true
                                   || cmd.equalsIgnoreCase("delef") ==
                                           true) {


                            if (stack.size() <= 0) {

                                System.out.println(
                                        "parameter for command del required");

                            } else if (stack.size() == 1) {
                                String fromPath = null;

                                fromPath = (String) stack.pop();

                                // The name is sent as typed, and remove gets true as its second
                                // argument, as in the ftp deletef.
                                client.remove(new FileInfo("", fromPath, false),
                                              true);

                            }


                        } else if (cmd.equalsIgnoreCase("rend") == true
                                   || cmd.equalsIgnoreCase("chnd") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                        "parameter for command ren required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();

                                // Same as renf except that both FileInfo objects take true as
                                // their third argument.
                                client.rename(new FileInfo("", fromPath2, true),
                                            new FileInfo("", toPath, true));
                                

                            }


                        } else if (cmd.equalsIgnoreCase("moved") == true
                                   || cmd.equalsIgnoreCase("mvd") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command move required");

                            } else if (stack.size() == 2) {
                                String toPath = null;
                                String fromPath2 = null;

                                toPath = (String) stack.pop();

                                fromPath2 = (String) stack.pop();
                                

                                // Same as movef except that both FileInfo objects take true as
                                // their third argument.
                                client.move(new FileInfo("", fromPath2, true),
                                            new FileInfo("", toPath, true));

                                
                            }

                        } else if (cmd.equalsIgnoreCase("copyd") == true
                                   || cmd.equalsIgnoreCase("cpd") == true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command copy required");

                            } else if (stack.size() == 2) {
                                String url = null;
                                String localName = null;

                                url = (String) stack.pop();

                                localName = (String) stack.pop();

                                // Despite the variable names, neither path is joined to local:
                                // "copyd a b" calls copy with "a" first and "b" second.
                                client.copy(new FileInfo("", localName, true),
                                            new FileInfo("", url, true));

                                
                            }

                        } else if (cmd.equalsIgnoreCase("putd") == true
                                   || cmd.equalsIgnoreCase("stord") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println(
                                        "parameter for command move required");

                            } else if (stack.size() == 2) {
                                String desUrl = null;
                                String sourceUrl = null;

                                // "putd docs backup" calls put with "backup/" first and "docs"
                                // second; the source is not joined to local as it is in the ftp
                                // putd.
                                desUrl = (String) stack.pop() + "/";

                                sourceUrl = (String) stack.pop();


                                client.put(new FileInfo("", desUrl, true),
                                           new FileInfo("", sourceUrl, true));

                                               

                            }

                        } else if (cmd.equalsIgnoreCase("getd") == true
                                   || cmd.equalsIgnoreCase("retrd") ==
                                           true) {


                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command copy required");

                            } else if (stack.size() == 2) {
                                String desUrl = null;
                                String sourceUrl = null;

                                desUrl = (String) stack.pop();

                                sourceUrl = (String) stack.pop();

                                // get gets the first typed token first, both as typed and without
                                // slashes.
                                client.get(new FileInfo("", sourceUrl, true),
                                           new FileInfo("", desUrl, true));
                                

                            }

                        } else if (cmd.equalsIgnoreCase("putinc") == true
                                   || cmd.equalsIgnoreCase("storinc") ==
                                           true) {

                            if (stack.size() <= 2) {

                                System.out.println(
                                        "parameter for command putinc required");

                            } else if (stack.size() == 3) {
                                String url = null;
                                String localName = null;
                                String minutesToken = (String) stack.pop();
                                // As in the ftp loop, a non-numeric minutes token throws
                                // NumberFormatException, which the per-command handler reports.
                                int minutes = new Integer(minutesToken).intValue();

                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MINUTE, -minutes);

                                url = (String) stack.pop();

                                localName = (String) stack.pop();
                                
                                // The local folder from the first token goes first and the remote
                                // folder from the second token goes second; neither is joined to
                                // local and the cutoff is not printed.
                                client.updateIncremental(new FileInfo("", localName, true),
                                                         new FileInfo("", url, true), cal.getTime());
                               
                               

                            }

                        } else if (cmd.equalsIgnoreCase("getinc") == true
                                   || cmd.equalsIgnoreCase("retinc") ==
                                           true) {


                            if (stack.size() <= 2) {

                                System.out.println(
                                        "parameter for command getinc required");

                            } else if (stack.size() == 3) {
                                String url = null;
                                String localName = null;

                                String minutesToken = (String) stack.pop();
                                int minutes = new Integer(minutesToken).intValue();

                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MINUTE, -minutes);                                
                               

                                // After the minutes, the second token is popped into localName and
                                // the first into url.
                                localName = (String) stack.pop();

                                url = (String) stack.pop();

                                
                                // "getinc a b 5" calls downloadIncremental with "a" first, "b"
                                // second and a time five minutes ago, so, as in the ftp loop, the
                                // first typed token comes first.
                                client.downloadIncremental(new FileInfo("", url, true),
                                                           new FileInfo("", localName, true), cal.getTime());

                                

                            }

                        } else if (cmd.equalsIgnoreCase("putmod") == true
                                   || cmd.equalsIgnoreCase("stormod") ==
                                           true) {

                            if (stack.size() <= 1) {

                                System.out.println(
                                        "parameter for command putmod required");

                            } else if (stack.size() == 2) {
                                String url = null;
                                String localName = null;

                                url = (String) stack.pop();

                                localName = (String) stack.pop();
                                
                                // updateModified gets the first token first, as typed; the ftp
                                // putmod joins it to local instead.
                                client.updateModified
                                            (new FileInfo("", localName, true),
                                             new FileInfo("", url, true));

                                

                            }

                        } else if (cmd.equalsIgnoreCase("getmod") == true
                                   || cmd.equalsIgnoreCase("retmod") ==
                                           true) {

                            if (stack.size() <= 1) {

                                System.out.println(
                                        "parameter for command getmod required");

                            } else if (stack.size() == 2) {
                                String url = null;

                                url = (String) stack.pop();

                                String localName = (String) stack.pop();

                                // downloadModified gets the first typed token first, both without
                                // slashes.
                                client.downloadModified
                                            (new FileInfo("", localName, true),
                                             new FileInfo("", url, true));

                                

                            }

                        } else if (cmd.equalsIgnoreCase("putsel") == true
                                   || cmd.equalsIgnoreCase("storsel") ==
                                           true) {


                            if (stack.size() <= 3) {

                                System.out.println(
                                        "parameter for command putsel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String firstTarget = null;
                                String secondSource = null;
                                String firstSource = null;

                                // Same token layout as the ftp putsel: for a b c d with local at
                                // /w the sources are [/w/c/, /w/a/] and the targets [d/, b/].
                                secondTarget = (String) stack.pop() + "/";

                                secondSource = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";


                                // These entries use true as their third argument, where the ftp
                                // putsel uses false.
                                Vector sourceFiles = new Vector(0, 1);
                                sourceFiles.addElement(new FileInfo("", secondSource, true));
                                sourceFiles.addElement(new FileInfo("", firstSource, true));

                                Vector targetFiles = new Vector(0, 1);
                                targetFiles.addElement(new FileInfo("", secondTarget, true));
                                targetFiles.addElement(new FileInfo("", firstTarget, true));

                                client.put(sourceFiles, targetFiles);
                                

                            }

                        } else if (cmd.equalsIgnoreCase("getsel") == true
                                   || cmd.equalsIgnoreCase("retsel") ==
                                           true) {

                            if (stack.size() <= 3) {

                                System.out.println(
                                        "parameter for command getsel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String secondSource = null;
                                String firstTarget = null;
                                String firstSource = null;

                                // For a b c d the sources are [c/, a/] and the targets [d/, b/],
                                // none joined to local.
                                secondTarget = (String) stack.pop() + "/";

                                secondSource = (String) stack.pop() + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = (String) stack.pop() + "/";



                                Vector sourceFiles = new Vector(0, 1);
                                sourceFiles.addElement(new FileInfo("", secondSource, true));
                                sourceFiles.addElement(new FileInfo("", firstSource, true));

                                Vector targetFiles = new Vector(0, 1);
                                targetFiles.addElement(new FileInfo("", secondTarget, true));
                                targetFiles.addElement(new FileInfo("", firstTarget, true));

                                client.get(sourceFiles, targetFiles);

                                

                            }

                        } else if (cmd.equalsIgnoreCase("synctimeall")
                                   == true) {

                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command synctimeall required");

                            } else if (stack.size() == 2) {
                                String desUrl = null;
                                String sourceUrl = null;

                                // "synctimeall a b" gives desUrl "b" and sourceUrl "a", both as
                                // typed; unlike the ftp handler, neither is joined to local.
                                desUrl = (String) stack.pop();

                                sourceUrl = (String) stack.pop();

                                FileInfo sourceFile = new FileInfo("", sourceUrl, true);
                                // Both FileInfo objects get the current time as their modification
                                // time before the call.
                                sourceFile.setFileModificationTime(new Date());

                                FileInfo desFile = new FileInfo("", desUrl, true);
                                desFile.setFileModificationTime(new Date());

                                // The first typed token's FileInfo goes first; the ftp synctimeall
                                // puts its local path first.
                                client.syncModificationTime(sourceFile, desFile);

                            }

                        } else if (cmd.equalsIgnoreCase("syncall") == true) {

                            if (stack.size() <= 1) {

                                System.out.println
                                        (
                                                "parameter for command syncall required");

                            } else if (stack.size() == 2) {
                                String targetUrl = null;
                                String sourceUrl = null;

                                targetUrl = (String) stack.pop() + "/";

                                // Same as the ftp syncall: "syncall docs site" with local at /w
                                // syncs "/w/docs/" with "site/".
                                sourceUrl = local.getAbsolutePath() + "/"
                                            +
                                            (String) stack.pop()
                                            + "/";

                                client.sync(new FileInfo("", sourceUrl, true),
                                            new FileInfo("", targetUrl, true));

                            }

                        } else if (cmd.equalsIgnoreCase("synctimesel")
                                   == true) {

                            if (stack.size() <= 3) {

                                System.out.println
                                        (
                                                "parameter for command synctimesel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String secondSource = null;
                                String firstTarget = null;
                                String firstSource = null;

                                secondTarget = (String) stack.pop() + "/";

                                // Same token layout as the ftp synctimesel: for a b c d, sources
                                // [local/c/, local/a/] and targets [d/, b/].
                                secondSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";


                                // Both targets get the current time as their modification time
                                // before the call; the sources keep whatever FileInfo starts them
                                // with.
                                Vector targetFiles = new Vector(0, 1);
                                targetFiles.addElement(new FileInfo("", secondTarget, true));
                                targetFiles.addElement(new FileInfo("", firstTarget, true));
                                ((FileInfo) targetFiles.elementAt(0)).setFileModificationTime(new Date());
                                ((FileInfo) targetFiles.elementAt(1)).setFileModificationTime(new Date());

                                Vector sourceFiles = new Vector(0, 1);
                                sourceFiles.addElement(new FileInfo("", secondSource, true));
                                sourceFiles.addElement(new FileInfo("", firstSource, true));

                                // The local vector goes first and the target vector second.
                                client.syncModificationTime(sourceFiles, targetFiles);
                                
                            }

                        } else if (cmd.equalsIgnoreCase("syncsel")
                                   == true) {

                            if (stack.size() <= 3) {

                                System.out.println
                                        (
                                                "parameter for command syncsel required");

                            } else if (stack.size() == 4) {
                                String secondTarget = null;
                                String secondSource = null;
                                String firstTarget = null;
                                String firstSource = null;

                                // Same layout as the ftp syncsel: for a b c d with local at /w,
                                // sources [/w/c/, /w/a/] and targets [d/, b/].
                                secondTarget = (String) stack.pop() + "/";

                                secondSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";
                                firstTarget = (String) stack.pop() + "/";
                                firstSource = local.getAbsolutePath() + "/"
                                             +
                                             (String) stack.pop()
                                             + "/";


                                Vector targetFiles = new Vector(0, 1);
                                targetFiles.addElement(new FileInfo("", secondTarget, true));
                                targetFiles.addElement(new FileInfo("", firstTarget, true));

                                Vector sourceFiles = new Vector(0, 1);
                                sourceFiles.addElement(new FileInfo("", secondSource, true));
                                sourceFiles.addElement(new FileInfo("", firstSource, true));

                                client.sync(sourceFiles, targetFiles);
                                
                            }

                        } else if (cmd.equalsIgnoreCase("lock") == true) {

                            if (stack.size() < 1) {

                                System.out.println
                                        (
                                                "parameter for command lock required");

                            } else if (stack.size() == 1) {
                                String fileName = null;

                                fileName = (String) stack.pop();

                                // Sends the command name "lock", the typed name as a FileInfo with
                                // false as its third argument, and an empty third argument.
                                client.executeCommand("lock", 
                                    new FileInfo("", fileName, false), "");

                            }

                        } else if (cmd.equalsIgnoreCase("unlock") ==
                                           true) {

                            if (stack.size() < 1) {

                                System.out.println
                                        (
                                                "parameter for command ren required");

                            } else if (stack.size() == 1) {
                                String fileName = null;

                                fileName = (String) stack.pop();

                                // Same call shape as lock, with the command name "unlock".
                                client.executeCommand("unlock", 
                                    new FileInfo("", fileName, false), "");

                            }

                        } else if (cmd.equalsIgnoreCase("locks") == true) {

                            // locks needs exactly one path; with none the message is printed.
                            if (stack.size() < 1) {

                                System.out.println
                                        (
                                                "parameter for command ren required");

                            } else if (stack.size() == 1) {
                                String fileName = null;

                                fileName = (String) stack.pop() + "/";

                                // Lists the path with a trailing slash and prints one line per
                                // entry, name, a space and description, with no table padding.
                                Vector files = (Vector) client.listFiles(fileName);
                                for (int i = 0; i < files.size(); i++) {
                                    FileInfo ft = (FileInfo) files.elementAt(i);
                                    System.out.println(ft.getFileName() + " "
                                                       + ft.getDescription());
                                }

                            }

                        }
                    } catch (PluginException pe) {
                        System.err.println("Error executing command: "+ line);
                        pe.printStackTrace();
                    } catch(Exception e) {
                        System.err.println("Error executing command: "+ line);
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            // Exceptions reach this handler only from the setup steps before the loops, such as
            // creating the client or entering the remote folder, since each loop body catches its
            // own.
            exitCode = 1;
            try {

                // The release is done here because System.exit below does not return, so the
                // finally block never runs on this path.
                if (client != null) {

                    client.release();
                }
            } catch (Throwable t) {

            }

            // The message is the same whichever setup step failed; the stack trace after it shows
            // which one.
            System.err.println("Could not connect to server.");
            e.printStackTrace();
            System.exit(1);
        } finally {
            // Runs after a quit word or end of input. Errors from release are swallowed so that
            // the exit status stays 0.
            try {

                if (client != null) {
                    client.release();
                }
            } catch (Throwable t) {

            }
        }

        // Exit
        System.exit(exitCode != 0 ? 1 : 0);
    }  // main(String[])
    
    /**
     * Prints a fixed block of text to standard output and reads no state. It is not built from the
     * dispatch chain in main, which alone decides which words the webdav loop accepts.
     */
    private static void printWebDavUsage() {
        
        System.out.println("Webdav commands:");

        System.out.println("  options {http_URL|path}       "
                           +"Print available http methods");
        System.out.println("  open [http_URL]               "
                           +"Connect to specified URL");
        System.out.println("  close                         "
                           +"Close current connection");
        System.out.println("  exit                          Exit Slide");
        System.out.println("  help                          "
                           +"Print this help message");
        System.out.println("  lpwd                          "
                           +"Print local working directory");
        System.out.println("  lcd [path]                    "
                           +"Change local working directory");
        System.out.println("  lls [-lF] [path]              "
                           +"List contents of local directory");
        System.out.println("  pwc                           "
                           +"Print working collection");
        System.out.println("  cc [path]                     "
                           +"Change working collection");
        System.out.println("  ls [-lF] [path]               "
                           +"List contents of collection");
        System.out.println("  url                           Print working URL");
        System.out.println("  status                        "
                           +"Print latest http status message");
        System.out.println("  get path [file]               "
                           +"Get a resource to a file");
        System.out.println("  put {URL|file} [path]         "
                           +"Put a given file or URL to path");
        System.out.println("  mkcol path ...                "
                           +"Make new collections");
        System.out.println("  delete path ...               Delete resources");
        System.out.println("  copy source destination       "
                           +"Copy resource from source "
                           +"to destination path");
        System.out.println("  move source destination       "
                           +"Move resource from source "
                           +"to destination path");
        System.out.println("  lock path                     "
                           +"Lock specified resource");
        System.out.println("  unlock path                   "
                           +"Unlock specified resource");
        System.out.println("  locks [<path>]                "
                           +"Displays locks on specified resource");
        System.out.println("  propget path property ...     "
                           +"Print value of specified property");
        System.out.println("  propgetall [<path>]           "
                           +"Print value of all properties");
        System.out.println("  propput path property value   "
                           +"Set property with given value");
        System.out.println("  set URLencode {on|off}        "
                           +"Set URL encoding flag, default: on");
        System.out.println("  set debug {on|off}            "
                           +"Set debug level, default: off");
        System.out.println("  acl [<path>]                  "
                           +"Displays the ACL of path");
        System.out.println("  principalcol [<path>]         "
                           +"Displays the principal collection set of path");
        System.out.println("  grant  [<namespace>] <permission> "
                           +"[on <path>] to <principal>");
        System.out.println("  deny   [<namespace>] <permission> "
                           +"[on <path>] to <principal>");
        System.out.println("  revoke [<namespace>] <permission> "
                           +"[on <path>] from <principal>");

        // The string contains "\n" followed by a space, so the alias list prints over three lines,
        // the later two indented by one space.
        System.out.println("Aliases: help=?, open=connect, ls=dir, pwc=pwd, "
                           +"cc=cd, lls=ldir, copy=cp,\n move=mv, delete=del=rm, "
                           +"mkcol=mkdir, propget=propfind, propput=proppatch,\n "
                           +"exit=quit=bye");
        // The embedded "\n" and tabs split this note into two printed lines.
        System.out.println("Comment : Once executed, the debug mode will be "
                           +"active.\n"
                           + "\t\tBecause it's not triggered by methods yet.");
        
        
    }
    /**
     * Prints a fixed list of ftp protocol verbs with their argument grammar, one verb per line,
     * and reads no state; the ftp loop's own command words are decided by the dispatch chain in
     * main.
     */
    private static void printFTPUsage() {
        
            System.out.println("FTP commands:");
            System.out.println("  USER <SP> <username> <CRLF>");
            System.out.println("  PASS <SP> <password> <CRLF>");
            System.out.println("  ACCT <SP> <account-information> <CRLF>");
            System.out.println("  CWD  <SP> <pathname> <CRLF>");
            System.out.println("  CDUP <CRLF>");
            System.out.println("  SMNT <SP> <pathname> <CRLF>");
            System.out.println("  QUIT <CRLF>");
            System.out.println("  REIN <CRLF>");
            System.out.println("  PORT <SP> <host-port> <CRLF>");
            System.out.println("  PASV <CRLF>");
            System.out.println("  TYPE <SP> <type-code> <CRLF>");
            System.out.println("  STRU <SP> <structure-code> <CRLF>");
            System.out.println("  MODE <SP> <mode-code> <CRLF>");
            System.out.println("  RETR <SP> <pathname> <CRLF>");
            System.out.println("  STOR <SP> <pathname> <CRLF>");
            System.out.println("  STOU <CRLF>");
            System.out.println("  APPE <SP> <pathname> <CRLF>");
            // The ALLO entry spans two printed lines, the second holding the optional argument as
            // an indented continuation.
            System.out.println("  ALLO <SP> <decimal-integer>");
            System.out.println("      [<SP> R <SP> <decimal-integer>] <CRLF>");
            System.out.println("  REST <SP> <marker> <CRLF>");
            System.out.println("  RNFR <SP> <pathname> <CRLF>");
            System.out.println("  RNTO <SP> <pathname> <CRLF>");
            System.out.println("  ABOR <CRLF>");
            System.out.println("  DELE <SP> <pathname> <CRLF>");
            System.out.println("  RMD  <SP> <pathname> <CRLF>");
            System.out.println("  MKD  <SP> <pathname> <CRLF>");
            System.out.println("  PWD  <CRLF>");
            System.out.println("  LIST [<SP> <pathname>] <CRLF>");
            System.out.println("  NLST [<SP> <pathname>] <CRLF>");
            System.out.println("  SITE <SP> <string> <CRLF>");
            System.out.println("  SYST <CRLF>");
            System.out.println("  STAT [<SP> <pathname>] <CRLF>");
            System.out.println("  HELP [<SP> <string>] <CRLF>");
            System.out.println("  NOOP <CRLF>");

    }
}
