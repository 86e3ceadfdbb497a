/*
 * Tests the plugin that PluginFactory creates for ftp, through the Plugin interface, against one
 * FtpTestServer shared by the whole class. Each test gets a fresh passive connection before it
 * runs and releases it afterwards. The server's root folder is not cleared between tests, so each
 * test uses its own file names. The checks cover advanced settings, base and current directory,
 * streams, the chmod command, directory tests, nested creation, listing, single-file transfers and
 * the argument checks of the collection forms.
 */
package com.almenix.io;

import static com.almenix.io.PluginClientFtpTest.OLD;
import static com.almenix.io.PluginClientFtpTest.RECENT;
import static com.almenix.io.PluginClientFtpTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** FTPPlugin through the callers' API, against a real FTP server on a free port (passive only). */
public class FTPPluginTest {

    @ClassRule
    public static FtpTestServer server = new FtpTestServer(0);

    /**
     * Read when each test instance is built, by which time the class rule has started the server.
     */
    File root = server.root;
    Plugin ftp;

    /**
     * Builds the settings from the port the server really got, since it was started on port 0, and
     * from the passive value passed in.
     */
    static Plugin connect(String passive) throws Exception {
        // escaped tags in any case, as a caller stores them
        return PluginFactory.create("ftp", "127.0.0.1", "user", "pass",
            "&LT;PortNumber&GT;" + server.port() + "&lt;/portnumber&gt;&lt;passive&gt;"
            + passive + "&lt;/passive&gt;", "en", "US");
    }

    @Before
    public void connect() throws Exception {
        ftp = connect("TRUE");
    }

    @After
    public void release() {
        ftp.release();
    }

    @Test
    public void advSettingsGivePortAndPassive() throws Exception {
        new File(root, "adv/x").mkdirs();
        // The only entry in adv is the folder x.
        assertEquals(1, ftp.listFiles("adv").size());
        // only "true" gives passive; this server refuses the active data connection
        Plugin active = connect("yes");
        try {
            assertThrows(PluginException.class, () -> active.listFiles("adv"));
        } finally {
            active.release();
        }
    }

    @Test
    public void baseDirectory() throws Exception {
        // Setting a base directory that does not exist creates it on the server, as the next check
        // shows.
        ftp.setBaseDirectory("base/sub");
        assertTrue(new File(root, "base/sub").isDirectory());
        ftp.changeDirectory("/");
        // After a move to the root, gotoBaseDirectory goes back, and the path is reported as
        // absolute.
        ftp.gotoBaseDirectory();
        assertEquals("/base/sub", ftp.getCurrentDirectory());
    }

    @Test
    public void streams() throws Exception {
        try (OutputStream out = ftp.getOutputStream("o.txt")) {
            out.write("ab".getBytes());
        }
        // The second stream is opened with append set, so cd follows ab.
        try (OutputStream out = ftp.getOutputStream("o.txt", true)) {
            out.write("cd".getBytes());
        }
        assertEquals("abcd", Files.readString(new File(root, "o.txt").toPath()));
        assertThrows(PluginException.class, () -> ftp.getInputStream("none"));
        // closed unwritten: an empty file, and the next command gets its own reply
        ftp.getOutputStream("empty.txt").close();
        assertEquals(0, new File(root, "empty.txt").length());
        // A command run right after the empty stream still works: the root holds o.txt and so
        // counts as non-empty, and the current directory is still the root.
        assertTrue(ftp.isNonEmptyDirectory(new FileInfo("", "/", true)));
        assertEquals("/", ftp.getCurrentDirectory());
    }

    @Test
    public void chmodMenuCommandTakesTheModeFromTheRights() throws Exception {
        File f = write(new File(root, "m.txt"), "m", 0);
        // chmod is the one command the plugin lists.
        assertEquals(List.of("chmod"), new ArrayList(ftp.getCommands()));
        FileInfo info = new FileInfo("", "m.txt", false);
        // Nine characters give rwx for owner, group and others; r-x-wxrw- is octal 536, and the
        // server's SITE CHMOD sets exactly those bits.
        info.setDescription("r-x-wxrw-");
        ftp.executeCommand("chmod", info, null);
        assertEquals("r-x-wxrw-",
                     PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
        // Eight characters are not a full set of rights, so the command fails.
        info.setDescription("r-x-wxrw");
        assertThrows(PluginException.class, () -> ftp.executeCommand("chmod", info, null));
    }

    @Test
    public void nonEmptyDirectoryConnectedAndReleased() throws Exception {
        write(new File(root, "full/f"), "f", 0);
        new File(root, "empty").mkdir();
        assertTrue(ftp.isNonEmptyDirectory(new FileInfo("", "full", true)));
        assertFalse(ftp.isNonEmptyDirectory(new FileInfo("", "empty", true)));
        // A plain file gives false even though its folder has content.
        assertFalse(ftp.isNonEmptyDirectory(new FileInfo("full", "f", false)));
        ftp.checkConnected();
        ftp.release();
        // Once released, the plugin reports that it is no longer connected.
        assertThrows(PluginException.class, () -> ftp.checkConnected());
    }

    @Test
    public void createNestedAbsolutePathsFromTheCommonPart() throws Exception {
        new File(root, "c/x/y").mkdirs();
        ftp.changeDirectory("/c/x/y");
        // With /c/x/y current, the new path needs only q and r under the shared /c/x.
        ftp.create(new FileInfo("", "/c/x/q/r", true));
        // "/c/xy" shares only "/c" with "/c/x/y": paths are compared by whole segments
        ftp.create(new FileInfo("", "/c/xy/z", true));
        assertTrue(new File(root, "c/x/q/r").isDirectory());
        assertTrue(new File(root, "c/xy/z").isDirectory());
        assertFalse(new File(root, "c/x/y/z").exists());
        // Creating paths elsewhere leaves the current directory where it was.
        assertEquals("/c/x/y", ftp.getCurrentDirectory());
    }

    @Test
    public void listPathWithSpaces() throws Exception {
        write(new File(root, "with space/f.txt"), "f", 0);
        Collection files = ftp.listFiles("with space");
        assertEquals("f.txt", ((FileInfo) files.iterator().next()).getFileName());
        assertEquals(1, files.size());
        // A missing folder fails, and the listings leave the current directory at the root.
        assertThrows(PluginException.class, () -> ftp.listFiles("no such space"));
        assertEquals("/", ftp.getCurrentDirectory());
    }

    @Test
    public void singleFileForms() throws Exception {
        String dir = server.tmp.newFolder().getPath();
        File local = write(new File(dir, "s.txt"), "local", 0);
        FileInfo localInfo = new FileInfo(dir, "s.txt", false);
        FileInfo remoteInfo = new FileInfo("", "s.txt", false);
        // With Date(0) as the limit, s.txt counts as changed and is uploaded.
        ftp.updateIncremental(localInfo, remoteInfo, new Date(0));
        assertEquals("local", Files.readString(new File(root, "s.txt").toPath()));
        // The remote file gets the OLD time, so the local s.txt is newer and updateModified
        // replaces it.
        write(new File(root, "m2.txt"), "remote", OLD);
        ftp.updateModified(localInfo, new FileInfo("", "m2.txt", false));
        assertEquals("local", Files.readString(new File(root, "m2.txt").toPath()));
        // Neither local target exists yet, so both downloads copy the remote s.txt.
        ftp.downloadIncremental(remoteInfo, new FileInfo(dir, "i.txt", false), new Date(0));
        ftp.downloadModified(remoteInfo, new FileInfo(dir, "m.txt", false));
        assertEquals("local", Files.readString(new File(dir, "i.txt").toPath()));
        assertEquals("local", Files.readString(new File(dir, "m.txt").toPath()));
        local.setLastModified(OLD);
        // The remote s.txt was written just now, so taking its time moves the local file past
        // RECENT.
        ftp.syncModificationTime(localInfo, remoteInfo);
        assertTrue(local.lastModified() > RECENT);
    }

    /**
     * Lets the loop below call each two-collection method through one type.
     */
    interface Pairwise {
        void run(Collection a, Collection b) throws PluginException;
    }

    @Test
    public void collectionFormsRejectNullAndDifferentSizes() throws Exception {
        Vector one = new Vector(List.of(new FileInfo("", "x", false)));
        Date ts = new Date(0);
        Pairwise[] forms = {
            (a, b) -> ftp.copy(a, b), (a, b) -> ftp.move(a, b), (a, b) -> ftp.get(a, b),
            (a, b) -> ftp.put(a, b), (a, b) -> ftp.sync(a, b),
            (a, b) -> ftp.syncModificationTime(a, b), (a, b) -> ftp.updateModified(a, b),
            (a, b) -> ftp.downloadModified(a, b), (a, b) -> ftp.updateIncremental(a, b, ts),
            (a, b) -> ftp.downloadIncremental(a, b, ts)};
        for (Pairwise form : forms) {
            // Each form must reject a size mismatch, a null target and a null source with
            // PluginException.
            assertThrows(PluginException.class, () -> form.run(one, new Vector()));
            assertThrows(PluginException.class, () -> form.run(one, null));
            assertThrows(PluginException.class, () -> form.run(null, one));
        }
        assertThrows(PluginException.class, () -> ftp.remove((Collection) null, true));
    }
}
