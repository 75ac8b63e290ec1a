/*
 * Runs FtpSession against an Apache FtpServer started once per class on a free loopback port, with
 * a JUnit temporary folder as its home, so tests can check results on disk under home. site resets
 * the active-mode port range in the shared GlobalOptions and builds a profile for that server.
 * open borrows a session at the root, attaches a SessionLog that collects the server's replies,
 * and connects. Tests return their sessions with closeSession; one test also starts a separate
 * proftpd process on a port of its own.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * FTP jobs through FtpSession as RemoteFileModel drives them, against Apache FtpServer on
 * 127.0.0.1 in this JVM.
 */
@Timeout(60)
class FtpSessionTest {
    static FtpServer server;
    static int port;
    @TempDir
    static File home;
    @TempDir
    File local;


    @BeforeAll
    static void startServer() throws Exception {
        // The port is chosen before the server starts so that site can point profiles at it.
        port = LoopbackFtp.freePort();
        server = LoopbackFtp.start(home, port);
    }

    @AfterAll
    static void stopServer() {
        // Null when start failed.
        if (server != null) server.stop();
    }

    static SiteProfile site(int protocol) {
        // the active-mode port range as the options file gives it at start (no range)
        GlobalOptions.getInstance().activeMode.setPortRange("");
        SiteProfile site = LoopbackFtp.site(port);
        site.protocol = protocol;
        site.maxConnections = 2; // Max Logins (the options, which give the default, are not loaded here)
        return site;
    }

    static FtpSession open(SiteProfile site, SessionLog log) throws Exception {
        // borrowSession can return null, so the test fails here rather than at a later call.
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
        assertNotNull(s);
        // Attached before connect so the login replies are logged as well.
        s.addListener(log);
        s.connect();
        return s;
    }

    static FileEntry find(FileEntry3[] list, String name) {
        // Returns null when no name matches; the cast expects the listed entries to be FileEntry
        // objects.
        for (FileEntry3 f : list) if (f.getName().equals(name)) return (FileEntry) f;
        return null;
    }

    @Test
    void folderFileAndCommandJobs() throws Exception {
        SessionLog log = new SessionLog();
        SiteProfile site = site(1);
        FtpSession s = open(site, log);
        // The log lines go into the failure message to show what the server replied.
        assertTrue(s.connected, log.lines.toString());
        assertEquals("/", s.getCurrentDirectory());

        FileEntry dir = FileEntry.forSite(site, "/work");
        // makeDirectory reports success as a boolean, and the folder is also checked on the
        // server's disk.
        assertTrue(s.makeDirectory(dir, null));
        assertTrue(new File(home, "work").isDirectory());
        assertTrue(s.changeDirectory("/work"));
        assertEquals("/work", s.getCurrentDirectory());

        // A fixed seed gives the same 200000 bytes on every run, so the comparisons below are
        // repeatable.
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        File up = new File(local, "up.bin");
        Files.write(up.toPath(), data);
        // false sends without append, unlike the resume test.
        s.upload(FileEntry3.fromFile(up), "/work/a.bin", false);
        assertArrayEquals(data, Files.readAllBytes(new File(home, "work/a.bin").toPath()));
        assertEquals(data.length, s.getFileSize("/work/a.bin"));

        FileEntry3[] list = s.listFiles(dir, false, false);
        FileEntry a = find(list, "a.bin");
        assertNotNull(a, Arrays.toString(list));
        assertTrue(a.isFile());
        assertEquals(data.length, a.getSize());
        // The response for the folder contains the uploaded file's name.
        assertTrue(s.getResponse("/work").contains("a.bin"));

        File down = new File(local, "down.bin");
        s.download(down.getPath(), "/work/a.bin");
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));

        s.rename("/work/a.bin", "/work/b.bin");
        assertTrue(new File(home, "work/b.bin").isFile());
        assertFalse(new File(home, "work/a.bin").exists());

        // The SYST reply, code 215, reaches the listener's log.
        s.sendCommand("SYST");
        assertTrue(log.has("215"), log.lines.toString());
        // The error reply to an unknown command is raised as FtpException.
        assertThrows(FtpException.class, () -> s.sendCommand("NOSUCHCOMMAND"));

        // Deletion takes a listed entry, so the folder is listed again after the rename to get one
        // for b.bin.
        s.deleteFile(find(s.listFiles(dir, false, false), "b.bin"));
        assertFalse(new File(home, "work/b.bin").exists());
        assertTrue(s.changeDirectory("/"));
        // The folder is deleted through the same call once it is empty, from a listing of its
        // parent.
        s.deleteFile(find(s.listFiles(FileEntry.forSite(site, "/"), false, false), "work"));
        assertFalse(new File(home, "work").exists());
        FtpSession.closeSession(s);
        // closeSession disconnects as well as returning the session.
        assertFalse(s.connected);
    }

    /** Cancelling the user name prompt of a site saved without one stops a download as cancelled. */
    @Test
    void aCancelledUserNamePromptStopsTheDownloadAsCancelled() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        SiteProfile site = site(1);
        // An empty user name makes connecting ask for one.
        site.setName("");
        // The session is not connected yet; the download triggers login, and with it the prompt.
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
        // The prompt is modal and blocks the test thread inside download, so a second thread waits
        // for it and clicks Cancel, using the button text from the current look and feel.
        Thread canceller = new Thread(() -> {
            try {
                // The opener is empty because download opens the prompt; the helper only waits for
                // it to show.
                JDialog prompt = OptionsDialogTest.opened(JDialog.class, () -> {
                });
                SwingUtilities.invokeAndWait(() -> OptionsDialogTest.button(prompt, UIManager.getString("OptionPane.cancelButtonText")).doClick());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        canceller.start();
        // join comes after the assertion so the canceller has finished before the session is
        // closed.
        assertThrows(UserCanceledException.class, () -> s.download(new File(local, "a.bin").getPath(), "/a.bin"));
        canceller.join();
        FtpSession.closeSession(s);
    }

    @Test
    void interruptedTransfersResume() throws Exception {
        SessionLog log = new SessionLog();
        FtpSession s = open(site(1), log);
        byte[] data = new byte[100000];
        new Random(2).nextBytes(data);
        File up = new File(local, "r.bin");
        Files.write(up.toPath(), data);
        // The server already holds the first 30000 bytes, so the appending upload below must add
        // the rest for the file to match.
        Files.write(new File(home, "r.bin").toPath(), Arrays.copyOf(data, 30000));
        // as TransferThread resumes: enable resume unless already on, then send with append
        if (!s.isSecureMode()) assertTrue(s.checkConnection());
        // true appends to what the server already has.
        s.upload(FileEntry3.fromFile(up), "/r.bin", true);
        assertArrayEquals(data, Files.readAllBytes(new File(home, "r.bin").toPath()));

        File down = new File(local, "part.bin");
        // A local partial file of 45000 bytes; the download must continue from there and end equal
        // to the full data.
        Files.write(down.toPath(), Arrays.copyOf(data, 45000));
        assertTrue(s.checkConnection());
        s.download(down.getPath(), "/r.bin");
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));
        FtpSession.closeSession(s);
    }

    @Test
    void keepAliveChangesNothingAndIdleSessionsClose() throws Exception {
        new File(home, "keep").mkdir();
        FtpSession s = open(site(1), new SessionLog());
        // Released before the keep-alive task runs, as a pooled idle session would be.
        s.unlock();
        GlobalOptions.getInstance().antiIdleCommand = 3; // CWD .
        // Both keep-alive commands leave the server's folders as they were and the session
        // connected.
        s.runTask();
        GlobalOptions.getInstance().antiIdleCommand = 0; // NOOP
        s.runTask();
        assertTrue(new File(home, "keep").isDirectory());
        assertTrue(s.connected);
        FtpSession.closeSession(s);
        assertFalse(s.connected);
    }

    @Test
    void maxLoginsBoundsTheSessionsOfASite() throws Exception {
        // With maxConnections at 1, only one session can exist for the site.
        SiteProfile site = site(1);
        site.maxConnections = 1;
        FileEntry root = FileEntry.forSite(site, "/");
        FtpSession first = FtpSession.getSession(root, null);
        assertNotNull(first);
        // While the first session is borrowed, getSession gives null rather than a second session.
        assertNull(FtpSession.getSession(root, null));
        first.unlock();
        // After unlock, the same session object is handed out again.
        assertSame(first, FtpSession.getSession(root, null));
    }

    @Test
    void secureProtocolsAreRefusedWithoutALicence() throws Exception {
        // With no licence, connect on protocol 4 does not throw: the session stays unconnected and
        // an ERROR line is logged.
        AppContext.getInstance().licensed = false;
        SessionLog log = new SessionLog();
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site(4), "/"), null);
        s.addListener(log);
        s.connect();
        assertFalse(s.connected);
        assertTrue(log.has("ERROR"), log.lines.toString());
    }

    /**
     * SITE CHMOD and XMD5 are missing from Apache FtpServer: Debian's proftpd (proftpd-core,
     * proftpd-mod-crypto), run as root so that it can keep the user in its home (DefaultRoot).
     */
    @Test
    void chmodAndServerChecksumsOnProftpd(@TempDir File dir) throws Exception {
        // A port and folder of its own; the process is destroyed in finally even when an assertion
        // fails.
        int pport = LoopbackFtp.freePort();
        Process proftpd = LoopbackFtp.proftpd(dir, pport);
        try {
            SiteProfile site = site(1);
            site.setPort(pport);
            FtpSession s = open(site, new SessionLog());
            assertTrue(s.connected);
            File up = new File(local, "c.txt");
            Files.write(up.toPath(), "hello".getBytes());
            s.upload(FileEntry3.fromFile(up), "/c.txt", false);
            FileEntry root = FileEntry.forSite(site, "/");
            FileEntry c = find(s.listFiles(root, false, false), "c.txt");
            // Permissions are given as a listing-style string and checked in a fresh listing.
            s.setPermissions(c, new ChannelHandler("-rwx------"));
            assertEquals("-rwx------", find(s.listFiles(root, false, false), "c.txt").getPermissions());
            // The local MD5 of the same five bytes, as 32 hex digits with leading zeros kept,
            // compared with the server's answer ignoring case.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("hello".getBytes())));
            assertTrue(md5.equalsIgnoreCase(s.getChecksum("MD5", c)), s.getChecksum("MD5", c));

            // A folder made with mode 750 is listed as drwxr-x---.
            assertTrue(s.makeDirectory(FileEntry.forSite(site, "/sub"), new ResourceRef("750")));
            assertEquals("drwxr-x---", find(s.listFiles(root, false, false), "sub").getPermissions());
            FtpSession.closeSession(s);
        } finally {
            proftpd.destroy();
            // Waits for the process to end before the temporary folder is removed.
            proftpd.waitFor();
        }
    }

    /** A folder's type asked with CWD leaves the session there: a file listed at the root is then deleted at the root. */
    @Test
    void probingAFolderTypeDeletesTheListedFileNotOneInThatFolder() throws Exception {
        SiteProfile site = site(1);
        FtpSession s = open(site, new SessionLog());
        // The session starts at the root, which the delete below depends on.
        assertEquals("/", s.getCurrentDirectory());
        new File(home, "probe").mkdir();
        Files.write(new File(home, "probe/x.txt").toPath(), "in".getBytes());
        Files.write(new File(home, "x.txt").toPath(), "top".getBytes());
        FileEntry probe = FileEntry.forSite(site, "/probe");
        // Binding the session makes isDirectory ask the server.
        probe.session = s;
        assertTrue(probe.isDirectory()); // type unknown: asked through getFileType
        // x.txt exists both at the root and in probe, and only the root copy may be removed.
        s.deleteFile(find(s.listFiles(FileEntry.forSite(site, "/"), false, false), "x.txt"));
        assertFalse(new File(home, "x.txt").exists());
        assertTrue(new File(home, "probe/x.txt").exists());
        FtpSession.closeSession(s);
    }
}
