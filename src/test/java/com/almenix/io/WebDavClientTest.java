/*
 * Drives PluginClient's webdav command loop as a separate java process against the DAV rule's
 * server. It types commands on the process's standard input and reads its combined output. Each
 * test prepares files directly in the server folder, through DAV.root, and in a per-test local
 * folder. It then runs one or two sessions and checks the printed text, the paths collected by
 * pwds, and the files on both sides. Every session is its own process; only server-side state such
 * as locks carries over from one session to the next.
 */
package com.almenix.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PluginClient's webdav loop, run as a user runs it, against a real Apache mod_dav server. */
public class WebDavClientTest {
    /**
     * A single server for the whole class, shared by every session.
     */
    @ClassRule
    public static final DavServer DAV = new DavServer();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final FileTime OLD = FileTime.fromMillis(978307200000L); // 2001-01-01
    /**
     * All 256 byte values, so the binary transfers are checked for every possible byte.
     */
    private static final byte[] BIN = new byte[256];
    static {
        for (int i = 0; i < BIN.length; i++)
            BIN[i] = (byte) i;
    }

    /** A PluginClient process in /dav/REMOTE/ with the temp folder as local folder and working directory. */
    private String client(int exit, String password, String remote, String commands) throws Exception {
        DAV.open();
        Path local = tmp.getRoot().toPath();
        // Uses the same JVM and classpath as the test. Merging stderr lets error text show up in
        // the captured output.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("java.class.path"), "com.almenix.io.PluginClient", "webdav", DAV.url(), "user",
            password, "/dav/" + remote + "/", local.toString()).directory(local.toFile()).redirectErrorStream(true).start();
        // Closing stdin ends the input, so scripts that end without quit or bye still let the
        // session finish.
        try (OutputStream in = p.getOutputStream()) {
            in.write(commands.getBytes());
        }
        boolean ended = p.waitFor(60, TimeUnit.SECONDS); // these sessions print less than a pipe holds
        // A hung client is killed, so the test fails on the assertion below instead of hanging.
        if (!ended)
            p.destroyForcibly();
        assertTrue("the session did not end", ended);
        String out = new String(p.getInputStream().readAllBytes());
        // The output serves as the failure message, so a wrong exit code shows the whole session.
        assertEquals(out, exit, p.exitValue());
        return out;
    }

    private String run(String remote, String commands) throws Exception {
        return client(0, "pass", remote, commands);
    }

    private String ok(String remote, String commands) throws Exception {
        String out = run(remote, commands);
        // Any "Error" in the output fails the test, even when the files come out right.
        assertFalse(out, out.contains("Error"));
        return out;
    }

    private Path local(String name) {
        return tmp.getRoot().toPath().resolve(name);
    }

    private static Path remote(String name) {
        return DAV.root.resolve(name);
    }

    private static Path write(Path p, String content) throws Exception {
        Files.createDirectories(p.getParent());
        return Files.writeString(p, content);
    }

    private static String read(Path p) throws Exception {
        return Files.readString(p);
    }

    private static List<String> tree(Path dir) throws Exception {
        // Every entry below dir as a sorted relative path, with dir itself skipped; a nested path
        // follows its parent, as in a, a/b, full.
        try (Stream<Path> s = Files.walk(dir)) {
            return s.skip(1).map(p -> dir.relativize(p).toString()).sorted().collect(Collectors.toList());
        }
    }

    private static List<String> pwds(String out) {
        List<String> l = new ArrayList<>();
        // Collects, in order, each /dav/ path printed right after a prompt, so a failed cd shows
        // up as an unchanged path.
        for (Matcher m = Pattern.compile("PC > (/dav/\\S*)").matcher(out); m.find(); )
            l.add(m.group(1));
        return l;
    }

    /** Status of a PUT by another client without the lock token. */
    private static int put(String path) throws Exception {
        // Another client with the same credentials but no lock token writes one byte. 423 means
        // the lock held; 204 means the existing file was replaced.
        HttpURLConnection c = (HttpURLConnection) new URL(DAV.url() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes()));
        c.getOutputStream().write('x');
        return c.getResponseCode();
    }

    @Test
    public void startRefusedLocalCommandsAndHelp() throws Exception { // P0, P1, P2 in the webdav loop
        assertTrue(client(1, "wrong", "", "").contains("Could not connect to server."));
        write(local("ld/x.txt"), "x");
        String out = ok("", "help\nlpwd\nlcd ld\nlpwd\nlls\nlcd\nlpwd\nquit\n");
        String home = tmp.getRoot().getCanonicalPath();
        // lcd prints nothing, so the next prompt is followed directly by lpwd's answer, compared
        // here against the canonical temp path.
        assertTrue(out, out.contains("Webdav commands:") && out.contains("PC > PC > " + home + "/ld\n"));
        // lls shows x.txt with size 1 as a file; after a bare lcd, lpwd shows the temp folder
        // again.
        assertTrue(out, out.matches("(?s).*\\d +x\\.txt +1  file.*PC > PC > " + home + "\n.*"));
    }

    @Test
    public void lsShowsEverySubFolderAndCdPwdFollowTheWorkingCollection() throws Exception { // W1, W2
        write(remote("w1/a/in.txt"), "in");
        Files.createDirectories(remote("w1/b"));
        Files.createDirectories(remote("w1/c"));
        write(remote("w1/f.txt"), "hello");
        // The four expected paths come from pwd, pwd after the failed cd nosuch, pwc after a bare
        // cd, and pwd after cc.
        String out = run("w1", "ls\ndir a\ncd a\npwd\ncd nosuch\npwd\ncd\npwc\ncc /dav/w1/b\npwd\nbye\n");
        // Sizes are byte counts and 0 for collections: hello is 5 and in is 2. in.txt appears
        // because dir a lists a.
        for (String row : List.of("a +0  unlocked", "b +0  unlocked", "c +0  unlocked", "f.txt +5  unlocked", "in.txt +2  unlocked"))
            assertTrue(row + "\n" + out, Pattern.compile("(?m)^\\d+ +" + row).matcher(out).find());
        assertEquals(List.of("/dav/w1/a/", "/dav/w1/a/", "/dav/w1/", "/dav/w1/b/"), pwds(out));
    }

    @Test
    public void mkcolMakesNestedCollectionsAndDeleteOnlyEmptyOnes() throws Exception { // W3, W4
        write(remote("w3/full/x.txt"), "x");
        Files.createDirectories(remote("w3/gone"));
        // The mkcol through file x.txt fails, rm full is refused because full holds x.txt, and
        // gone and m are removed.
        String out = run("w3", "mkcol full/x.txt/y\nmkcol n1/n2/n3\nmkcol /dav/w3/a/b\nmkd m\nmkdir k\ndelete gone\nrm full\ndel m\npwd\n");
        assertEquals(List.of("a", "a/b", "full", "full/x.txt", "k", "n1", "n1/n2", "n1/n2/n3"), tree(remote("w3")));
        assertTrue(out, out.contains("Directory not empty") && out.contains("Could not create directory full/x.txt/y"));
        assertEquals(List.of("/dav/w3/"), pwds(out));
    }

    @Test
    public void getAndPutCommandsCarryBytesBothWays() throws Exception { // W5, W6, W7, W8
        write(remote("w5/t.txt"), "hello dav");
        Files.write(remote("w5/b.bin"), BIN);
        Files.write(local("up.bin"), BIN);
        // getis and gets print the file; getf saves b.bin under its own name or as copy.bin; putis
        // and putb send the literal word; puts and putf upload up.bin.
        String out = ok("w5", "getis t.txt\ngets t.txt\ngetf b.bin\ngetf b.bin copy.bin\n"
            + "putis pi.txt one\nputb pb.txt two\nputs ps.bin up.bin\nputf pf.bin up.bin\n");
        assertTrue(out, out.contains("inputstream: \nhello dav\n") && out.contains("string: \nhello dav\n"));
        assertArrayEquals(BIN, Files.readAllBytes(local("b.bin")));
        assertArrayEquals(BIN, Files.readAllBytes(local("copy.bin")));
        assertEquals("one", read(remote("w5/pi.txt")));
        assertEquals("two", read(remote("w5/pb.txt")));
        assertArrayEquals(BIN, Files.readAllBytes(remote("w5/ps.bin")));
        assertArrayEquals(BIN, Files.readAllBytes(remote("w5/pf.bin")));
    }

    @Test
    public void renameMoveCopyAndDeletefActOnTheServer() throws Exception { // W9, W10, W11, W12
        write(remote("w9/f.txt"), "f");
        // write creates the parent folders along with an empty file, which Files.write then fills
        // with BIN.
        Files.write(write(remote("w9/d/s/in.bin"), ""), BIN);
        // f.txt becomes r.txt, which is copied to c.txt and then deleted; d becomes rd and is
        // copied to cd; both copies move into mv.
        ok("w9", "renf f.txt r.txt\nrend d rd\ncopyf r.txt c.txt\ncopyd rd cd\nmkcol mv\n"
            + "movef c.txt mv/c.txt\nmoved cd mv/cd\ndeletef r.txt\n");
        assertEquals(List.of("mv", "mv/c.txt", "mv/cd", "mv/cd/s", "mv/cd/s/in.bin", "rd", "rd/s", "rd/s/in.bin"),
            tree(remote("w9")));
        assertEquals("f", read(remote("w9/mv/c.txt")));
        assertArrayEquals(BIN, Files.readAllBytes(remote("w9/mv/cd/s/in.bin")));
    }

    @Test
    public void treesGoUpAndDownWholeOrByTime() throws Exception { // W13, W14
        write(local("src/one.txt"), "1");
        write(local("src/sub/two.txt"), "2");
        Files.setLastModifiedTime(write(local("src/old.txt"), "o"), OLD);
        write(remote("w13/ri/new.txt"), "n");
        Files.setLastModifiedTime(write(remote("w13/ri/sub/old.txt"), "o"), OLD);
        // The window given by 60 includes the files just written but not OLD.
        ok("w13", "putd src up\ngetd up got\nputinc src inc 60\ngetinc ri gi 60\n");
        List<String> all = List.of("old.txt", "one.txt", "sub", "sub/two.txt");
        assertEquals(all, tree(remote("w13/up")));
        assertEquals(all, tree(local("got")));
        assertEquals("2", read(local("got/sub/two.txt")));
        // The incremental upload leaves old.txt behind; the download skips sub/old.txt and leaves
        // sub empty.
        assertEquals(List.of("one.txt", "sub", "sub/two.txt"), tree(remote("w13/inc")));
        assertEquals(List.of("new.txt", "sub"), tree(local("gi")));
    }

    @Test
    public void putmodAndGetmodCopyOnlyWhatIsNewer() throws Exception { // W15
        Files.setLastModifiedTime(write(local("pm/one.txt"), "local old"), OLD);
        write(local("pm/two.txt"), "local new");
        write(remote("w15/mod/one.txt"), "remote newer");
        write(remote("w15/gm/a.txt"), "remote a");
        Files.setLastModifiedTime(write(remote("w15/gm/b.txt"), "remote old"), OLD);
        write(local("lg/b.txt"), "local b");
        String out = ok("w15", "putmod pm mod\npwd\ngetmod gm lg\n");
        // one.txt is older locally, so the remote text stays; two.txt exists only locally and is
        // uploaded.
        assertEquals("remote newer", read(remote("w15/mod/one.txt")));
        assertEquals("local new", read(remote("w15/mod/two.txt")));
        // a.txt exists only on the server and is fetched; b.txt is older there, so the local text
        // stays.
        assertEquals("remote a", read(local("lg/a.txt")));
        assertEquals("local b", read(local("lg/b.txt")));
        assertEquals(List.of("/dav/w15/"), pwds(out));
    }

    @Test
    public void selectedPairsAndSyncGoBothWays() throws Exception { // W16, W17
        for (String n : List.of("s1/a", "s2/b", "y/up", "w/z1/u1", "w/z2/u2"))
            write(local(n + ".txt"), n);
        for (String n : List.of("r1/c", "r2/d", "sy/down", "ss1/d1", "ss2/d2"))
            write(remote("w16/" + n + ".txt"), n);
        // Arguments alternate between source and target. After lcd w, syncsel looks for z1 and z2
        // inside w.
        ok("w16", "putsel s1 p1 s2 p2\ngetsel r1 g1 r2 g2\nsyncall y sy\nlcd w\nsyncsel z1 ss1 z2 ss2\n");
        assertEquals("s1/a", read(remote("w16/p1/a.txt")));
        assertEquals("s2/b", read(remote("w16/p2/b.txt")));
        assertEquals("r1/c", read(local("g1/c.txt")));
        assertEquals("r2/d", read(local("g2/d.txt")));
        // Both sides end up with the union: up.txt from the local side and down.txt from the
        // server.
        assertEquals(List.of("down.txt", "up.txt"), tree(local("y")));
        assertEquals(List.of("down.txt", "up.txt"), tree(remote("w16/sy")));
        assertEquals(List.of("d1.txt", "u1.txt"), tree(local("w/z1")));
        assertEquals(List.of("d1.txt", "u1.txt"), tree(remote("w16/ss1")));
        assertEquals(List.of("d2.txt", "u2.txt"), tree(local("w/z2")));
        assertEquals(List.of("d2.txt", "u2.txt"), tree(remote("w16/ss2")));
    }

    @Test
    public void synctimeCommandsGiveLocalFilesTheServerTimes() throws Exception { // W18
        FileTime server = FileTime.fromMillis(1600000000000L);
        // synctimeall takes its local path as typed, synctimesel from the local directory (lcd w)
        for (String n : List.of("t1/f", "w/t2/g", "w/t3/h")) {
            Files.setLastModifiedTime(write(local(n), n), OLD);
            // Remote names drop w/ and add s: t1/f pairs with st1/f, and w/t2/g with st2/g. The
            // contents match, so only the times differ.
            Files.setLastModifiedTime(write(remote("w18/s" + n.replace("w/", "")), n), server);
        }
        ok("w18", "synctimeall t1 st1\nlcd w\nsynctimesel t2 st2 t3 st3\nexit\n");
        // Each local file, written with OLD, now carries the server's time.
        for (String n : List.of("t1/f", "w/t2/g", "w/t3/h"))
            assertEquals(n, server, Files.getLastModifiedTime(local(n)));
    }

    @Test
    public void lockAndUnlockShowInLocksAndOnTheServer() throws Exception { // W19, W20
        write(remote("w19/f.txt"), "f");
        write(remote("w19/g.txt"), "g");
        // locks . reports the state of each entry, and ls then marks f.txt as locked.
        String out = ok("w19", "lock f.txt\nlocks .\nls\n");
        assertTrue(out, out.contains("f.txt locked\n") && out.contains("g.txt unlocked\n"));
        assertTrue(out, Pattern.compile("(?m)^\\d+ +f.txt +1  locked").matcher(out).find());
        // The lock outlives the process that took it: a PUT without its token is refused with 423.
        assertEquals(423, put("w19/f.txt"));
        // A new session removes the lock, after which the same PUT succeeds with 204.
        out = ok("w19", "unlock f.txt\nlocks /dav/w19\n");
        assertTrue(out, out.contains("f.txt unlocked\n"));
        assertEquals(204, put("w19/f.txt"));
    }
}
