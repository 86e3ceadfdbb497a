/*
 * JUnit rule that starts an apache2 WebDAV server for a test and removes it afterwards. before
 * makes a temp folder, picks a free port, writes the password file and httpd.conf into it, opens
 * the permissions, starts apache in its own process group and waits until the port accepts
 * connections. Tests reach the server through url() and put files under root, calling open() again
 * after writing so that the server's user can use them. after stops the process and deletes the
 * whole folder.
 */
package com.almenix.io;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

/** Debian's apache2 with mod_dav_fs, a DavLockDB and basic auth (user/pass), /dav/ served from root. */
final class DavServer extends ExternalResource {
    /**
     * dir holds the config, logs, lock database and password file; root is the folder served under
     * /dav/.
     */
    Path dir, root;
    int port;
    private Process httpd;

    String url() {
        return "http://127.0.0.1:" + port + "/dav/";
    }

    /** Opens everything under the served folder to the user apache runs as (nobody when root). */
    Path open() throws Exception {
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) s::iterator)
                Files.setPosixFilePermissions(p, PosixFilePermissions.fromString("rwxrwxrwx"));
        }
        return root;
    }

    @Override
    protected void before() throws Throwable {
        dir = Files.createTempDirectory("dav");
        root = Files.createDirectories(dir.resolve("root/dav"));
        // Port 0 lets the system pick a free port; the socket is closed again before apache binds
        // that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        byte[] sha = MessageDigest.getInstance("SHA-1").digest("pass".getBytes());
        // {SHA} followed by the base64 SHA-1 digest is the htpasswd form apache accepts for the
        // password pass.
        Files.writeString(dir.resolve("htpasswd"), "user:{SHA}" + Base64.getEncoder().encodeToString(sha) + "\n");
        StringBuilder conf = new StringBuilder();
        for (String m : "mpm_prefork authn_core authz_core auth_basic authn_file authz_user dav dav_fs".split(" "))
            conf.append("LoadModule " + m + "_module /usr/lib/apache2/modules/mod_" + m + ".so\n");
        // %1$s is dir and %2$d is the port, so every path in the config stays inside the temp
        // folder.
        conf.append("""
            ServerRoot %1$s
            ServerName 127.0.0.1
            Listen 127.0.0.1:%2$d
            PidFile %1$s/httpd.pid
            ErrorLog %1$s/error.log
            User nobody
            Group nogroup
            DavLockDB %1$s/lockdb
            DocumentRoot %1$s/root
            <Directory %1$s/root/dav>
              Dav On
              AuthType Basic
              AuthName dav
              AuthUserFile %1$s/htpasswd
              Require valid-user
            </Directory>
            """.formatted(dir, port));
        Files.writeString(dir.resolve("httpd.conf"), conf);
        open();
        // In the foreground apache stops by signalling its whole process group: setsid gives it its own.
        httpd = new ProcessBuilder("setsid", "/usr/sbin/apache2", "-f", dir + "/httpd.conf", "-DFOREGROUND")
            .redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
        // Polls every 100 ms, about ten seconds in all, and gives up early with the log when the
        // process has died.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i > 100 || !httpd.isAlive())
                    throw new IllegalStateException("apache2 did not start: " + Files.readString(dir.resolve("out.log")));
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        try {
            httpd.destroy();
            httpd.waitFor(20, TimeUnit.SECONDS);
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse order puts each entry before the folder that contains it, so every
                // folder is already empty when it is deleted.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        } catch (Exception e) {
            // after cannot throw checked exceptions, so any failure is wrapped.
            throw new IllegalStateException(e);
        }
    }
}
