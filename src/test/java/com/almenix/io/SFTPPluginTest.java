/*
 * Exercises SFTPPlugin, obtained from PluginFactory, against an embedded Apache SSHD server that
 * uses password login and a fresh virtual root for each test. The server starts once per class,
 * and its generated host key is written to a known_hosts file under a separate home folder. Each
 * test points user.home there before connecting, so the plugin accepts the key. Tests set up files
 * directly on disk on both sides with chosen modification times, call the plugin, and then inspect
 * the disk; rem and loc build the remote and local FileInfo handles. A subclassed SFTP subsystem
 * copies the raw mode of each permissions-only attribute block into the shared mode field.
 */
package com.almenix.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.*;

import com.almenix.io.plugins.SFTPPlugin;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.*;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/** SFTPPlugin through PluginFactory against an embedded SFTP server on 127.0.0.1:22. */
public class SFTPPluginTest {
    /**
     * Epoch milliseconds. Only their order matters, and the incremental test uses their midpoint
     * as its cutoff.
     */
    static final long OLD = 1_000_000_000_000L, NEW = 1_600_000_000_000L;
    /**
     * Shared by the server and the tests. connect() repoints its default home at each test's new
     * remote folder, which the SFTP session then sees as /.
     */
    static final VirtualFileSystemFactory FS = new VirtualFileSystemFactory();
    static SshServer server;
    /** The JVM's user.home, and the one the tests give the plugin: its .ssh/known_hosts holds the server's key. */
    static String userHome, home;
    /** Mode bits of the last chmod, as they came over the wire (the server keeps only rwx). */
    static volatile int mode;

    /**
     * Lives for the whole class and holds the host key file and the home folder, so the key and
     * known_hosts stay valid for every test.
     */
    @ClassRule public static TemporaryFolder keys = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Path root;
    File local;
    Plugin p;

    @BeforeClass
    public static void start() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(22);
        // The key pair is generated into the class folder; the same key is read back below for
        // known_hosts.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(keys.getRoot().toPath().resolve("host")));
        // Only u with password p is accepted; the release test depends on password x failing here.
        server.setPasswordAuthenticator((u, pw, s) -> "u".equals(u) && "p".equals(pw));
        server.setFileSystemFactory(FS);
        // Every SFTP session gets this subsystem, which inspects each incoming attribute block
        // before normal parsing.
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory() {
            public Command createSubsystem(ChannelSession c) {
                return new SftpSubsystem(c, this) {
                    protected Map<String, Object> readAttrs(Buffer b) throws IOException {
                        // Save the read position so the inspection leaves the buffer as the parent
                        // parser expects.
                        int at = b.rpos();
                        if (b.getInt() == 4) { // permissions alone: a chmod
                            mode = b.getInt();
                        }
                        // Rewind the buffer. Without this, super.readAttrs would start after the
                        // flags and parse the wrong fields.
                        b.rpos(at);
                        return super.readAttrs(b);
                    }
                };
            }
        }));
        server.start();
        // Saved so that stop() can restore the real home after the tests have swapped it.
        userHome = System.getProperty("user.home");
        // newFolder creates home/.ssh and returns .ssh, so its parent is the folder the tests
        // install as user.home.
        home = keys.newFolder("home", ".ssh").getParent();
        Files.write(Paths.get(home, ".ssh/known_hosts"), ("127.0.0.1 " + PublicKeyEntry.toString(
            server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n").getBytes());
    }

    @AfterClass
    public static void stop() throws IOException {
        server.stop(true);
        System.setProperty("user.home", userHome);
    }

    @Before
    public void connect() throws Exception {
        // A fresh remote root for each test, made the SFTP home before connecting so the new
        // session sees it as /.
        root = tmp.newFolder("remote").toPath();
        local = tmp.newFolder("local");
        FS.setDefaultHomeDir(root);
        // This must come before create: the plugin connects during creation and looks for
        // known_hosts under user.home.
        System.setProperty("user.home", home);
        p = PluginFactory.create("sftp", "127.0.0.1", "u", "p", "", "en", "US");
    }

    @After
    public void release() {
        p.release();
    }

    Path r(String s) { return root.resolve(s); }
    Path l(String s) { return local.toPath().resolve(s); }
    /**
     * An empty path leaves the name to resolve against the remote working directory, as the
     * relative-path test shows; loc anchors names in the local folder instead.
     */
    FileInfo rem(String n, boolean dir) { return new FileInfo("", n, dir); }
    FileInfo loc(String n, boolean dir) { return new FileInfo(local.getPath(), n, dir); }

    /**
     * Builds one half of the pairs for the collection forms: one non-directory FileInfo per name,
     * all sharing path, in the given order.
     */
    static List files(String path, String... names) {
        List v = new ArrayList();
        for (String n : names) {
            v.add(new FileInfo(path, n, false));
        }
        return v;
    }

    /**
     * The time is set last so that the write itself cannot overwrite it.
     */
    static void write(Path f, String s, long time) throws IOException {
        Files.createDirectories(f.getParent());
        Files.write(f, s.getBytes());
        Files.setLastModifiedTime(f, FileTime.fromMillis(time));
    }

    /** dir/lnew.txt is newer on the local side, dir/rnew.txt on the remote side. */
    void pair(String dir) throws IOException {
        write(l(dir + "/lnew.txt"), "local", NEW);
        write(r(dir + "/lnew.txt"), "remote", OLD);
        write(l(dir + "/rnew.txt"), "local", OLD);
        write(r(dir + "/rnew.txt"), "remote", NEW);
    }

    static String read(Path f) throws IOException { return new String(Files.readAllBytes(f)); }
    /**
     * Sorted direct entries as a string such as [a, b], so assertions do not depend on listing
     * order.
     */
    static String names(Path d) { return new TreeSet<>(Arrays.asList(d.toFile().list())).toString(); }

    @Test
    public void createAndRemoveFilesAndNestedFolders() throws Exception {
        // Creating x/y in one call also creates x, as the checks on x below show.
        p.create(rem("x/y", true));
        p.create(rem("x/y/f.txt", false));
        p.create(rem("e", true));
        assertEquals(0, Files.size(r("x/y/f.txt")));
        assertTrue(p.isNonEmptyDirectory(rem("x", true)));
        assertFalse(p.isNonEmptyDirectory(rem("e", true)));
        // A non-recursive remove of a non-empty folder must fail and leave its contents in place.
        assertThrows(PluginException.class, () -> p.remove(rem("x", true), false));
        assertTrue(Files.exists(r("x/y/f.txt")));
        p.remove(rem("x", true), true);
        p.remove(rem("e", true), false);
        assertEquals("[]", names(root));
    }

    @Test
    public void removeDeepTakesALinkNotTheFolderItPointsTo() throws Exception {
        write(r("keep/k.txt"), "k", NEW);
        Files.createDirectories(r("t"));
        // The relative link t/link points at ../keep. Removing t recursively must delete the link
        // without descending into keep.
        Files.createSymbolicLink(r("t/link"), Paths.get("../keep"));
        p.remove(rem("t", true), true);
        assertEquals("[keep]", names(root));
        assertEquals("k", read(r("keep/k.txt")));
    }

    @Test
    public void copyMoveAndRenameFilesAndTrees() throws Exception {
        write(r("c/a.txt"), "a", NEW);
        write(r("c/sub/b.txt"), "b", NEW);
        // The tree c, including sub, is copied to c2. Then one file is copied, one is renamed
        // inside the copy, and the copy is moved into c as moved.
        p.copy(rem("c", true), rem("c2", true));
        p.copy(rem("c/a.txt", false), rem("a2.txt", false));
        p.rename(rem("c2/a.txt", false), rem("c2/z.txt", false));
        p.move(rem("c2", true), rem("c/moved", true));
        // The root keeps only c and a2.txt because c2 was moved away; inside moved, a.txt became
        // z.txt and sub came along.
        assertEquals("[a2.txt, c]", names(root));
        assertEquals("[a.txt, moved, sub]", names(r("c")));
        assertEquals("[sub, z.txt]", names(r("c/moved")));
        assertEquals("a", read(r("c/moved/z.txt")));
        assertEquals("b", read(r("c/moved/sub/b.txt")));
        assertEquals("a", read(r("a2.txt")));
    }

    @Test
    public void baseAndWorkingDirectoriesAndListings() throws Exception {
        // The base is resolved from the root and becomes the working directory, reported with a
        // leading slash; the files created below land in base/sub.
        p.setBaseDirectory("base/sub");
        assertEquals("/base/sub", p.getCurrentDirectory());
        p.create(rem("f.txt", false));
        p.create(rem("d", true));
        p.changeToParentDirectory();
        assertEquals("/base", p.getCurrentDirectory());
        // Going to / and then back to the base shows that the base is remembered separately from
        // the working directory.
        p.changeDirectory("/");
        p.gotoBaseDirectory();
        assertEquals("/base/sub", p.getCurrentDirectory());
        Map types = new TreeMap();
        for (Object o : p.listFiles()) {
            types.put(((FileInfo) o).getFileName(), ((FileInfo) o).getType());
        }
        // The listing gives type 1 for the directory and 2 for the file; TreeMap sorts the keys so
        // the string is stable.
        assertEquals("{d=1, f.txt=2}", types.toString());
        assertTrue(Files.isDirectory(r("base/sub/d")) && Files.isRegularFile(r("base/sub/f.txt")));
        assertThrows(PluginException.class, () -> p.changeDirectory("f.txt"));
    }

    @Test
    public void streamsAndPutData() throws Exception {
        write(r("SFTPPluginTest.got"), "abc", NEW);
        try (InputStream in = p.getInputStream("SFTPPluginTest.got")) {
            assertEquals("abc", new String(in.readAllBytes()));
        }
        // With the root as working directory, the relative and absolute names reach the same file.
        assertEquals("abc", p.getDataAsString("/SFTPPluginTest.got"));
        File got = new File("SFTPPluginTest.got"); // getFile writes into the working folder
        try {
            p.getFile("SFTPPluginTest.got");
            assertEquals("abc", read(got.toPath()));
        } finally {
            got.delete();
        }
        try (OutputStream o = p.getOutputStream("o.txt")) {
            o.write("12".getBytes());
        }
        // Passing true appends, so 12 followed by 34 gives 1234.
        try (OutputStream o = p.getOutputStream("o.txt", true)) {
            o.write("34".getBytes());
        }
        assertEquals("1234", read(r("o.txt")));
        p.putData("d.txt", "hello".getBytes());
        // putData replaces the file rather than appending: hello followed by hi leaves only hi.
        p.putData("d.txt", "hi".getBytes());
        assertEquals("hi", read(r("d.txt")));
    }

    @Test
    public void putAndGetTrees() throws Exception {
        write(l("t/a.txt"), "a", NEW);
        write(l("t/sub/b.txt"), "b", NEW);
        p.put(rem("t", true), loc("t", true));
        assertEquals("a", read(r("t/a.txt")));
        assertEquals("b", read(r("t/sub/b.txt")));
        p.get(rem("t", true), loc("back", true));
        assertEquals("a", read(l("back/a.txt")));
        assertEquals("b", read(l("back/sub/b.txt")));
    }

    @Test
    public void incrementalTransfersTakeWhatChangedAfterTheTime() throws Exception {
        // The cutoff is 1_300_000_000_000, so old.txt at OLD is before it and new.txt at NEW is
        // after it.
        Date ts = new Date((OLD + NEW) / 2);
        write(l("u/old.txt"), "o", OLD);
        write(l("u/sub/new.txt"), "n", NEW);
        p.updateIncremental(loc("u", true), rem("u", true), ts);
        // Only the newer file is transferred; sub is created to hold it, and old.txt stays behind.
        // The download below behaves the same way.
        assertEquals("[sub]", names(r("u")));
        assertEquals("n", read(r("u/sub/new.txt")));
        write(r("d/old.txt"), "o", OLD);
        write(r("d/sub/new.txt"), "n", NEW);
        p.downloadIncremental(rem("d", true), loc("d", true), ts);
        assertEquals("[sub]", names(l("d")));
        assertEquals("n", read(l("d/sub/new.txt")));
    }

    @Test
    public void modifiedTransfersTakeOnlyNewerFiles() throws Exception {
        pair("m");
        write(l("m/lonly.txt"), "local", OLD);
        write(r("m/ronly.txt"), "remote", OLD);
        // Uploads only where the local copy is newer or missing: rnew.txt keeps the remote text,
        // lnew.txt gets the local one, and lonly.txt is copied despite its old time.
        p.updateModified(loc("m", true), rem("m", true));
        assertEquals("remote", read(r("m/rnew.txt")));
        assertEquals("local", read(r("m/lnew.txt")));
        assertEquals("local", read(r("m/lonly.txt")));
        pair("g");
        write(r("g/ronly.txt"), "remote", OLD);
        // The download mirrors this: remote-only ronly.txt is fetched, and lnew.txt keeps its
        // newer local text.
        p.downloadModified(rem("g", true), loc("g", true));
        assertEquals("remote", read(l("g/rnew.txt")));
        assertEquals("local", read(l("g/lnew.txt")));
        assertEquals("remote", read(l("g/ronly.txt")));
    }

    @Test
    public void syncKeepsTheNewerSideOfEachFile() throws Exception {
        pair("s");
        // Each file takes the text of its newer side, so both copies of each name end up equal.
        p.sync(loc("s", true), rem("s", true));
        assertEquals("local local", read(l("s/lnew.txt")) + " " + read(r("s/lnew.txt")));
        assertEquals("remote remote", read(l("s/rnew.txt")) + " " + read(r("s/rnew.txt")));
    }

    @Test
    public void syncModificationTimeGivesTheNewerTimeToTheOtherSide() throws Exception {
        pair("y");
        // Only times change: the older side of each pair receives NEW.
        p.syncModificationTime(loc("y", true), rem("y", true));
        assertEquals(NEW, l("y/rnew.txt").toFile().lastModified());
        assertEquals(NEW, Files.getLastModifiedTime(r("y/lnew.txt")).toMillis());
    }

    @Test
    public void setPropertiesGivesAListedFileTheRightsOfItsDescription() throws Exception {
        write(r("pd/p.txt"), "p", NEW);
        // A FileInfo from a real listing, whose description is then replaced with a ten-character
        // rights string that starts with the type character.
        FileInfo f = (FileInfo) p.listFiles("pd").iterator().next();
        f.setDescription("-rwxr-x---");
        // The mode sent is 0100000 for a regular file plus rwx r-x --- read as 7, 5, 0, which
        // gives 0100750.
        p.setProperties(f);
        assertEquals(0100750, mode); // a regular file; no setuid, setgid or other type bits
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(r("pd/p.txt"))));
    }

    @Test
    public void shortRightsStringsMapCharacterByCharacter() throws Exception {
        Files.createDirectories(r("q"));
        FileInfo d = rem("q", true);
        d.setDescription("rwx");
        // A three-character string sets only the owner bits: rwx is 0700, and the directory type
        // 040000 makes it 040700.
        p.setProperties(d);
        assertEquals(040700, mode);
        p.create(rem("q.txt", false));
        FileInfo f = rem("q.txt", false);
        f.setDescription("rw-rw-r-x");
        // Nine characters map one to one onto owner, group and other: rw- rw- r-x is 6, 6, 5,
        // which gives 0100665.
        p.setProperties(f);
        assertEquals(0100665, mode);
        assertEquals("rw-rw-r-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(r("q.txt"))));
    }

    @Test
    public void relativePathsResolveAgainstTheWorkingDirectory() throws Exception {
        Files.createDirectories(r("w"));
        p.create(rem("top.txt", false));
        // After cd w, a bare name lands in w, while a leading slash still points at the root.
        p.changeDirectory("w");
        p.create(rem("in.txt", false));
        p.create(rem("/abs.txt", false));
        assertEquals("[abs.txt, top.txt, w]", names(root));
        assertEquals("[in.txt]", names(r("w")));
    }

    @Test
    public void releaseEndsTheConnectionAndAWrongPasswordOrUnknownHostKeyIsRefused() throws Exception {
        // Passes while the session is open and throws once release has run.
        p.checkConnected();
        p.release();
        assertThrows(PluginException.class, p::checkConnected);
        PluginException e = assertThrows(PluginException.class, () -> p.create(rem("late.txt", false)));
        assertTrue(e.getMessage(), e.getMessage().contains("closed"));
        // Password x fails the authenticator set up in start().
        assertThrows(PluginException.class, () -> PluginFactory.create("sftp", "127.0.0.1", "u", "x", "", "en", "US"));
        System.setProperty("user.home", tmp.getRoot().getPath()); // no .ssh/known_hosts here
        // Built directly, without the factory; with no known host entry, the server's key is
        // rejected while connecting.
        e = assertThrows(PluginException.class, () -> new SFTPPlugin("127.0.0.1", "u", "p"));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Could not connect to SFTP server reject HostKey"));
    }

    @Test
    public void collectionFormsHandleEachPair() throws Exception {
        write(l("a.txt"), "a", NEW);
        write(l("b.txt"), "b", NEW);
        // The lists pair up by position: a.txt goes to ra.txt and b.txt to rb.txt, and the same
        // holds for each later call.
        p.put(files(local.getPath(), "a.txt", "b.txt"), files("", "ra.txt", "rb.txt"));
        p.copy(files("", "ra.txt", "rb.txt"), files("", "ca.txt", "cb.txt"));
        p.move(files("", "ca.txt", "cb.txt"), files("", "ma.txt", "mb.txt"));
        p.get(files("", "ma.txt", "mb.txt"), files(local.getPath(), "ga.txt", "gb.txt"));
        // The r* files are removed and the c* files were moved to m*, so the root keeps only
        // ma.txt and mb.txt.
        p.remove(files("", "ra.txt", "rb.txt"), false);
        assertEquals("[ma.txt, mb.txt]", names(root));
        assertEquals("a", read(r("ma.txt")));
        assertEquals("b", read(l("gb.txt")));
    }

    @Test
    public void collectionFormsRefuseListsOfDifferentSizes() throws Exception {
        write(l("a"), "a", OLD);
        write(l("b"), "b", OLD);
        // The remote copies are newer, so any download or sync that ran before the size check
        // would change local a.
        write(r("a"), "a", NEW);
        write(r("b"), "b", NEW);
        // Each source list has two entries and each target list one, so every call below must
        // throw.
        List remotes = new ArrayList(p.listFiles("/")), two = files(local.getPath(), "a", "b");
        List x = files("", "x"), lx = files(local.getPath(), "x");
        ThrowingRunnable[] calls = {
            () -> p.copy(remotes, x), () -> p.move(remotes, x), () -> p.put(two, x), () -> p.get(remotes, lx),
            () -> p.downloadIncremental(remotes, lx, new Date(0)), () -> p.downloadModified(remotes, lx),
            () -> p.updateIncremental(two, x, new Date(0)), () -> p.updateModified(two, x),
            () -> p.sync(two, x), () -> p.syncModificationTime(two, files("", "a"))};
        for (ThrowingRunnable c : calls) {
            assertThrows(PluginException.class, c);
        }
        // Neither side changed: the names are the same and local a is still at OLD.
        assertEquals("[a, b]", names(root));
        assertEquals("[a, b]", names(local.toPath()));
        assertEquals(OLD, l("a").toFile().lastModified());
    }
}
