/*
 * Drives PluginClient in a child JVM the way a user would, typing commands on its stdin and
 * checking its output and the files it leaves on both sides. run starts the process, writes all
 * input and closes stdin, reads the output and checks the exit status; session adds the standard
 * ftp arguments with the test's remote and local folders. lines, paths and has parse the output
 * once the PC > prompts are removed, and write, contents and failedThenPwd set up and check files.
 * The FtpTestServer class rule listens on the fixed port 21, and folders makes a remote and a
 * local folder named after each test before it runs.
 */
package com.almenix.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/**
 * PluginClient run as a user runs it, a separate java process with the commands on stdin, against
 * a real FTP server on 127.0.0.1:21 that refuses active mode. Each test has its own remote folder
 * (the session starts there) and its own local folder (also the process's working directory).
 */
public class PluginClientFtpTest {

    @ClassRule
    public static FtpTestServer ftp = new FtpTestServer(21);
    @Rule
    public TestName name = new TestName();

    /**
     * Files set to OLD must end up past RECENT once a command copies a newer time onto them.
     */
    static final long OLD = 946684800000L;    // 2000-01-01
    static final long RECENT = 1577836800000L; // 2020-01-01
    File remote;
    File local;

    @Before
    public void folders() throws Exception {
        // The remote folder sits in the server root, so the session's start path is / followed by
        // the test name.
        remote = new File(ftp.root, name.getMethodName());
        remote.mkdir();
        // The local folder comes from the rule's TemporaryFolder and is deleted along with it.
        local = ftp.tmp.newFolder(name.getMethodName());
    }

    /** Runs PluginClient in dir and returns its output once it ended with the given status. */
    static String run(File dir, int status, String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            // FtpServer lists times in UTC; the client reads them in its own zone.
            "-Duser.timezone=UTC", "-cp", System.getProperty("java.class.path"),
            "com.almenix.io.PluginClient"));
        // args follow the class name as PluginClient's own arguments.
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // Kills the process after 60 seconds, so a hung session unblocks the read below and then
        // fails the status check.
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(p::destroyForcibly);
        // All commands are written at once and stdin is then closed, which the client sees as end
        // of input after it has read them.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes());
        }
        // A session that loops on the prompt would print without end: read a bounded amount.
        String out = new String(p.getInputStream().readNBytes(1 << 20));
        // The output serves as the assertion message, so a wrong status shows what the client
        // printed.
        assertEquals(out, status, p.waitFor());
        return out;
    }

    String session(String input) throws Exception {
        // The arguments are protocol, host, user, password, remote start folder and local start
        // folder; the process runs from local and must exit with 0.
        return run(local, 0, input, "ftp", "127.0.0.1", "user", "pass", "/" + remote.getName(),
                   local.getPath());
    }

    /** Output lines without the prompts. */
    static List<String> lines(String out) {
        // Removing the prompts first puts each command's output at the start of its line.
        return Arrays.asList(out.replace("PC > ", "").split("\n"));
    }

    /** The lines that start with '/': what pwd and lpwd print. */
    static List<String> paths(String out) {
        return lines(out).stream().filter(l -> l.startsWith("/")).collect(Collectors.toList());
    }

    static boolean has(String out, String regex) {
        // MULTILINE lets ^ match at each line start, which works because the prompts are removed
        // first.
        return Pattern.compile(regex, Pattern.MULTILINE).matcher(out.replace("PC > ", "")).find();
    }

    static File write(File f, String content, long time) throws Exception {
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        // A time of 0 keeps the time of the write, that is, just now.
        if (time != 0) {
            f.setLastModified(time);
        }
        return f;
    }

    /** Asserts that each command failed and that the pwd after them still ran. */
    void failedThenPwd(String out, String... commands) {
        for (String command : commands) {
            assertTrue(out, out.contains("Error executing command: " + command + "\n"));
        }
        // Exactly one path, the start folder, means the trailing pwd ran after the errors and that
        // they left the directory unchanged.
        assertEquals(List.of("/" + remote.getName()), paths(out));
    }

    /** Asserts the content of each named file in dir: name, content, name, content ... */
    static void contents(File dir, String... pairs) throws Exception {
        // Steps by two, so pairs needs an even count; the file name serves as the assertion
        // message.
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i], pairs[i + 1], Files.readString(new File(dir, pairs[i]).toPath()));
        }
    }

    @Test
    public void p0StartUsageRefusalFoldersAndEnd() throws Exception {
        // Two arguments are too few, so the run ends with status 1 and the usage text.
        assertTrue(run(local, 1, "", "ftp", "127.0.0.1").contains(PluginClient.USAGE));
        // The protocol name in upper case is refused with the usage text as well.
        assertTrue(run(local, 1, "", "FTP", "127.0.0.1", "user", "pass", "/", "/")
                   .contains(PluginClient.USAGE));
        // A wrong password ends the start with status 1.
        assertTrue(run(local, 1, "", "ftp", "127.0.0.1", "user", "bad", "/", "/")
                   .contains("Could not connect to server."));
        // Started elsewhere: the session still starts in the given remote and local folders.
        String dir = "/" + remote.getName();
        // Input after bye is never run: paths finds only two lines, from pwd and lpwd.
        String out = run(ftp.tmp.getRoot(), 0, "pwd\nlpwd\nbye\npwd\n", "ftp", "127.0.0.1", "user",
                         "pass", dir, local.getPath());
        assertTrue(out, out.contains("Connected to 127.0.0.1."));
        // lpwd prints the canonical local path, hence getCanonicalPath here and below.
        assertEquals(List.of(dir, local.getCanonicalPath()), paths(out));
        // End of input ends the session too.
        assertEquals(List.of(dir), paths(session("pwd\n")));
    }

    @Test
    public void p1LocalSide() throws Exception {
        write(new File(local, "sub/lf.txt"), "x", 0);
        File other = ftp.tmp.newFolder();
        // lcd with no argument goes back to the start folder, and lcd nowhere fails and leaves the
        // folder unchanged, as the four lpwd results show.
        String out = session("lcd sub\nlpwd\nlls .\nlcd\nlpwd\nlls sub\nlcd " + other
                             + "\nlpwd\nlcd nowhere\nlpwd\n");
        String l = local.getCanonicalPath();
        String o = other.getCanonicalPath();
        assertEquals(List.of(l + "/sub", l, o, o), paths(out));
        // Splitting with limit -1 counts every occurrence: lf.txt must appear once for each of the
        // two listings.
        assertEquals(out, 2, out.split("lf.txt", -1).length - 1);
    }

    @Test
    public void p2Help() throws Exception {
        String out = session("help\nh\n?\n");
        // help, h and ? are the same command, and each prints the heading once.
        assertEquals(out, 3, Collections.frequency(lines(out), "FTP commands:"));
    }

    @Test
    public void f1List() throws Exception {
        write(new File(remote, "a.txt"), "hello", 0);
        write(new File(remote, "d/in.txt"), "x", 0);
        String out = session("ls\nls d\n");
        // Listing lines start with one digit, then the name and, for files, the size: 1 byte for
        // in.txt and 5 for a.txt, which holds hello.
        assertTrue(out, has(out, "^0\\s+in\\.txt\\s+1\\s"));
        assertTrue(out, has(out, "^\\d\\s+a\\.txt\\s+5\\s"));
        assertTrue(out, has(out, "^\\d\\s+d\\s"));
    }

    @Test
    public void f2ChangeDirectory() throws Exception {
        new File(remote, "x/y").mkdirs();
        String d = "/" + remote.getName();
        // cd alone returns to the session's start folder, as the last pwd shows.
        String out = session("cd x\npwd\ncd y\npwd\ncdup\npwd\ncd\npwd\n");
        assertEquals(List.of(d + "/x", d + "/x/y", d + "/x", d), paths(out));
    }

    @Test
    public void f3MakeDirectories() throws Exception {
        // mkd creates each missing level, for relative and absolute paths alike.
        session("mkd one\nmkd a/b/c\nmkd /" + remote.getName() + "/x/y\n");
        assertTrue(new File(remote, "one").isDirectory());
        assertTrue(new File(remote, "a/b/c").isDirectory());
        assertTrue(new File(remote, "x/y").isDirectory());
    }

    @Test
    public void f4RemoveDirectoryTree() throws Exception {
        write(new File(remote, "t/u/v.txt"), "v", 0);
        write(new File(remote, "t/w.txt"), "w", 0);
        // rmd removes the folder together with its files and subfolders.
        session("rmd t\n");
        assertFalse(new File(remote, "t").exists());
    }

    @Test
    public void f5PrintRemoteFileAndMissingOne() throws Exception {
        write(new File(remote, "t.txt"), "hello-ftp", 0);
        // getis and gets each print the remote text once; the missing file makes both fail.
        String out = session("getis t.txt\ngets t.txt\ngetis none\ngets none\npwd\n");
        assertEquals(out, 2, Collections.frequency(lines(out), "hello-ftp"));
        failedThenPwd(out, "getis none", "gets none");
    }

    @Test
    public void f6DownloadFile() throws Exception {
        write(new File(remote, "r.txt"), "R", 0);
        // With one name, getf keeps that name locally; a second name sets the local file.
        session("getf r.txt\ngetf r.txt c.txt\n");
        contents(local, "r.txt", "R", "c.txt", "R");
    }

    @Test
    public void f7WriteTypedText() throws Exception {
        // The word after the remote name becomes the file's content.
        session("putis a.txt hello\nputb b.txt world\n");
        contents(remote, "a.txt", "hello", "b.txt", "world");
    }

    @Test
    public void f8UploadFile() throws Exception {
        write(new File(local, "l.txt"), "L", 0);
        // The remote name comes first, then the local file to upload.
        session("puts r1.txt l.txt\nputf r2.txt l.txt\n");
        contents(remote, "r1.txt", "L", "r2.txt", "L");
    }

    @Test
    public void f9Rename() throws Exception {
        write(new File(remote, "f.txt"), "f", 0);
        write(new File(remote, "d/x"), "x", 0);
        session("renf f.txt g.txt\nrend d e\n");
        contents(remote, "g.txt", "f", "e/x", "x");
        assertFalse(new File(remote, "f.txt").exists() || new File(remote, "d").exists());
    }

    @Test
    public void f10Move() throws Exception {
        write(new File(remote, "f.txt"), "f", 0);
        write(new File(remote, "d/x"), "x", 0);
        new File(remote, "into").mkdir();
        // Both targets are inside a folder that already exists.
        session("movef f.txt into/f.txt\nmoved d into/d\n");
        contents(remote, "into/f.txt", "f", "into/d/x", "x");
        assertFalse(new File(remote, "f.txt").exists() || new File(remote, "d").exists());
    }

    @Test
    public void f11RemoteCopyBinaryAndTree() throws Exception {
        // All 256 byte values, 0 to 255, so bin2 matches only if the copy keeps every byte
        // unchanged.
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(new File(remote, "bin").toPath(), bytes);
        write(new File(remote, "t/s/x.txt"), "x", 0);
        // The copy of a missing file fails without ending the session.
        String out = session("copyf bin bin2\ncopyd t t2\ncopyf none n2\npwd\n");
        assertArrayEquals(bytes, Files.readAllBytes(new File(remote, "bin2").toPath()));
        contents(remote, "t2/s/x.txt", "x");
        failedThenPwd(out, "copyf none n2");
    }

    @Test
    public void f12DeleteFile() throws Exception {
        write(new File(remote, "f.txt"), "f", 0);
        session("deletef f.txt\n");
        assertFalse(new File(remote, "f.txt").exists());
    }

    @Test
    public void f13Trees() throws Exception {
        write(new File(local, "up/s/a.txt"), "a", 0);
        write(new File(remote, "dn/s/b.txt"), "b", 0);
        // putd and getd copy whole trees, the subfolder s included.
        session("putd up up\ngetd dn dn\n");
        contents(remote, "up/s/a.txt", "a");
        contents(local, "dn/s/b.txt", "b");
    }

    @Test
    public void f14Incremental() throws Exception {
        write(new File(local, "i/new.txt"), "n", 0);
        write(new File(local, "i/s/sub.txt"), "s", 0);
        write(new File(local, "i/old.txt"), "o", OLD);
        write(new File(remote, "g/new.txt"), "N", 0);
        write(new File(remote, "g/s/sub.txt"), "S", 0);
        write(new File(remote, "g/old.txt"), "O", OLD);
        // The 60 limit separates files written just now, which are copied, from the OLD ones,
        // which are left out; subfolders are included.
        session("putinc i i 60\ngetinc g g 60\n");
        contents(remote, "i/new.txt", "n", "i/s/sub.txt", "s");
        assertFalse(new File(remote, "i/old.txt").exists());
        contents(local, "g/new.txt", "N", "g/s/sub.txt", "S");
        assertFalse(new File(local, "g/old.txt").exists());
    }

    @Test
    public void f15OnlyWhatIsNewer() throws Exception {
        write(new File(local, "m/a.txt"), "local old", OLD);
        write(new File(local, "m/b.txt"), "local new", 0);
        write(new File(remote, "m/a.txt"), "remote new", 0);
        write(new File(remote, "m/b.txt"), "remote old", OLD);
        write(new File(remote, "g/x.txt"), "remote new", 0);
        write(new File(remote, "g/y.txt"), "remote old", OLD);
        write(new File(local, "g/x.txt"), "local old", OLD);
        write(new File(local, "g/y.txt"), "local new", 0);
        // A file is copied only where the source side is newer: putmod replaces b.txt but not
        // a.txt, and getmod replaces x.txt but not y.txt.
        session("putmod m m\ngetmod g g\n");
        contents(remote, "m/a.txt", "remote new", "m/b.txt", "local new");
        contents(local, "g/x.txt", "remote new", "g/y.txt", "local new");
    }

    @Test
    public void f16SelectedPairs() throws Exception {
        write(new File(local, "1"), "one", 0);
        write(new File(local, "2"), "two", 0);
        write(new File(remote, "3"), "three", 0);
        write(new File(remote, "4"), "four", 0);
        // putsel takes local then remote names in pairs, and getsel takes remote then local.
        session("putsel 1 r1 2 r2\ngetsel 3 l3 4 l4\n");
        contents(remote, "r1", "one", "r2", "two");
        contents(local, "l3", "three", "l4", "four");
    }

    @Test
    public void f17TwoWaySync() throws Exception {
        // syncall: u is newer here, d newer there, o only there
        write(new File(local, "s/u"), "local new", 0);
        write(new File(remote, "s/u"), "remote old", OLD);
        write(new File(local, "s/d"), "local old", OLD);
        write(new File(remote, "s/d"), "remote new", 0);
        write(new File(remote, "s/o"), "remote only", 0);
        // syncsel pairs a-b and c-d, each with one newer file on either side, after lcd w
        File w = new File(local, "w");
        for (String[] pair : new String[][] {{"a", "b"}, {"c", "d"}}) {
            write(new File(w, pair[0] + "/up"), "up " + pair[0], 0);
            write(new File(remote, pair[1] + "/up"), "old", OLD);
            write(new File(w, pair[0] + "/down"), "old", OLD);
            write(new File(remote, pair[1] + "/down"), "down " + pair[1], 0);
        }
        // syncall works both ways and fetches o, which exists only remotely; syncsel pairs local a
        // with remote b and local c with remote d, relative to w after lcd.
        session("syncall s s\nlcd w\nsyncsel a b c d\n");
        contents(remote, "s/u", "local new");
        contents(local, "s/d", "remote new", "s/o", "remote only");
        for (String[] pair : new String[][] {{"a", "b"}, {"c", "d"}}) {
            contents(remote, pair[1] + "/up", "up " + pair[0]);
            contents(w, pair[0] + "/down", "down " + pair[1]);
        }
    }

    @Test
    public void f18ModificationTimes() throws Exception {
        write(new File(remote, "t/sub/f"), "f", 0);
        write(new File(remote, "t/f"), "f", 0);
        write(new File(remote, "b/f"), "f", 0);
        write(new File(remote, "d/f"), "f", 0);
        // t/sub is listed before it is created, so the folder's time is checked as well.
        File[] olds = {write(new File(local, "t/f"), "f", OLD), new File(local, "t/sub"),
            write(new File(local, "w/a/f"), "f", OLD), write(new File(local, "w/c/f"), "f", OLD)};
        new File(local, "t/sub").mkdir();
        new File(local, "t/sub").setLastModified(OLD);
        // Every listed local file and folder must take its remote counterpart's time, which is
        // later than RECENT.
        session("synctimeall t t\nlcd w\nsynctimesel a b c d\n");
        for (File f : olds) {
            assertTrue(f + " has the remote time", f.lastModified() > RECENT);
        }
    }

    @Test
    public void f19Chmod() throws Exception {
        File f = write(new File(remote, "x.txt"), "x", 0);
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-------"));
        // chmod with only a file name changes rw------- to rwxr-xr-x, octal 755.
        session("chmod x.txt\n");
        assertEquals("rwxr-xr-x",
                     PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
    }
}
