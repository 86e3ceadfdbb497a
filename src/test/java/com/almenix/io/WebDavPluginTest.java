/*
 * Drives a WebDAV plugin obtained from PluginFactory against the class-rule DAV server. The tests
 * check base-directory handling, command dispatch with lock state read back from listings, and how
 * relative and absolute names resolve against the working collection. Each test seeds files
 * straight under DAV.root on disk, connects, checks the plugin's view of them, and releases the
 * plugin.
 */
package com.almenix.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

/** WebDavPlugin through PluginFactory, as callers use it, against a real Apache mod_dav server. */
public class WebDavPluginTest {
    @ClassRule
    public static final DavServer DAV = new DavServer();

    /**
     * The server is opened first, so the factory is always handed the URL of a running server.
     */
    private static Plugin connect() throws Exception {
        DAV.open();
        return PluginFactory.create("webdav", DAV.url(), "user", "pass", "", "en", "US");
    }

    /**
     * Scans a fresh listing of dir for the entry with exactly this name and fails the test if none
     * matches, so each lookup reflects the server's state at that moment.
     */
    private static FileInfo entry(Plugin p, String dir, String name) throws Exception {
        for (Object o : p.listFiles(dir))
            if (((FileInfo) o).getFileName().equals(name))
                return (FileInfo) o;
        throw new AssertionError(name + " not listed in " + dir);
    }

    @Test
    public void baseDirectoryCommandsAndLockStateInTheListing() throws Exception { // L3
        Files.writeString(Files.createDirectories(DAV.root.resolve("l3")).resolve("f.txt"), "f");
        Plugin p = connect();
        // A relative base directory is created on the server two levels deep, as the isDirectory
        // check on disk confirms.
        p.setBaseDirectory("l3/b1/b2");
        assertTrue(Files.isDirectory(DAV.root.resolve("l3/b1/b2")));
        // Moving away first proves gotoBaseDirectory returns to the base rather than staying put.
        // Server paths carry the /dav/ prefix, while disk paths under DAV.root do not.
        p.changeDirectory("/dav/l3/");
        p.gotoBaseDirectory();
        assertEquals("/dav/l3/b1/b2/", p.getCurrentDirectory());
        assertThrows(PluginException.class, () -> p.getOutputStream("x"));

        // The commands are listed in lower case, yet LOCK is passed in upper case below, so
        // command names are matched without regard to case.
        assertEquals(List.of("lock", "unlock", "checkout", "checkin"), new ArrayList<Object>(p.getCommands()));
        FileInfo f = new FileInfo("/dav/l3", "f.txt", false);
        // Lock state is read back from a new listing: the entry's description becomes locked, then
        // unlocked.
        p.executeCommand("LOCK", f, "");
        assertEquals("locked", entry(p, "/dav/l3", "f.txt").getDescription());
        p.executeCommand("unlock", f, "");
        assertEquals("unlocked", entry(p, "/dav/l3", "f.txt").getDescription());
        // An unknown command name returns quietly instead of throwing.
        p.executeCommand("nosuch", f, "");
        // Apache has no versioning: the server's refusal shows that CHECKOUT and CHECKIN were sent.
        for (String c : List.of("checkout", "checkin"))
            assertTrue(assertThrows(PluginException.class, () -> p.executeCommand(c, f, "")).getMessage().contains(c));
        p.release();
    }

    @Test
    public void namesResolveAgainstTheWorkingCollection() throws Exception {
        // Seeds a tree holding an empty collection b and a two-byte file whose name contains a
        // space.
        Files.createDirectories(DAV.root.resolve("cu/a/b"));
        Files.writeString(DAV.root.resolve("cu/a/my file.txt"), "xy");
        Plugin p = connect();
        // Dot segments and doubled slashes collapse, so cu/./a//b resolves under the current
        // collection to /dav/cu/a/b/.
        p.changeDirectory("cu/./a//b");
        assertEquals("/dav/cu/a/b/", p.getCurrentDirectory());
        // Two steps up from /dav/cu/a/b/ lead to /dav/cu/.
        p.changeToParentDirectory();
        p.changeToParentDirectory();
        assertEquals("/dav/cu/", p.getCurrentDirectory());
        // An absolute path containing .. lands on /dav/cu/a/. A failed change to a missing name
        // leaves that directory unchanged, as the assertion after it shows.
        p.changeDirectory("/dav/cu/a/b/../");
        assertThrows(PluginException.class, () -> p.changeDirectory("nosuch"));
        assertEquals("/dav/cu/a/", p.getCurrentDirectory());

        // . and .. are listed relative to the working collection. The full name keeps its space
        // unescaped, and the size is the two bytes written.
        FileInfo f = entry(p, ".", "my file.txt");
        assertEquals("/dav/cu/a/my file.txt", f.getFileFullName());
        assertEquals(2, f.getFileSize());
        assertTrue(f.isFile() && entry(p, "..", "a").isDirectory());
        assertEquals("xy", p.getDataAsString(f.getFileFullName()));
        p.release();
    }
}
