package com.almenix.io;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Apache FtpServer on 127.0.0.1 for the tests: user "user", password "pass", rooted at a folder
 * with write permission. Active data connections are refused, so every transfer of a session
 * that is not passive fails. The server has no SITE CHMOD of its own; the one added here sets the
 * mode on the served file. As a class rule it serves root, a folder in tmp, for one test class.
 */
final class FtpTestServer extends ExternalResource {

    final TemporaryFolder tmp = new TemporaryFolder();
    File root;
    private final int port;
    private FtpServer server;

    /** @param port the port, or 0 for a free one */
    FtpTestServer(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws Throwable {
        tmp.create();
        root = tmp.newFolder("server");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setActiveEnabled(false);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("SITE_CHMOD", (session, context, request) -> {
            session.resetState();
            String[] arg = request.getArgument().split(" ", 3); // CHMOD <octal mode> <path>
            File file = (File) session.getFileSystemView().getFile(arg[2]).getPhysicalFile();
            Set<PosixFilePermission> mode = EnumSet.noneOf(PosixFilePermission.class);
            for (PosixFilePermission p : PosixFilePermission.values()) {
                if ((Integer.parseInt(arg[1], 8) >> (8 - p.ordinal()) & 1) != 0) {
                    mode.add(p);
                }
            }
            Files.setPosixFilePermissions(file.toPath(), mode);
            session.write(new DefaultFtpReply(200, "SITE CHMOD command successful."));
        });
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setCommandFactory(commands.createCommandFactory());
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("pass");
        user.setHomeDirectory(root.getPath());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
        tmp.delete();
    }

    int port() {
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }
}
