package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * S3 jobs through FtpSession as the remote pane drives them, and through the pane's popup items
 * (under a display), against s3proxy (transient store) on 127.0.0.1 in this JVM.
 */
@Timeout(120)
class S3Test {
    static S3Proxy proxy;
    static BlobStoreContext context;
    static int port;
    static CloudFrontStub cloudFront;
    @TempDir
    File local;


    @BeforeAll
    static void startServer() throws Exception {
        context = ContextBuilder.newBuilder("transient").credentials("identity", "credential").build(BlobStoreContext.class);
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        proxy.start();
        for (int i = 0; i < 1000 && !"STARTED".equals(proxy.getState()); i++) Thread.sleep(10);
        port = proxy.getPort();
        // every S3 connect also lists CloudFront distributions: point them at this machine
        cloudFront = new CloudFrontStub("access", "secret");
        System.setProperty("dalrinex.cloudfront.endpoint", cloudFront.endpoint());
    }

    @AfterAll
    static void stopServer() throws Exception {
        System.clearProperty("dalrinex.cloudfront.endpoint");
        if (cloudFront != null) cloudFront.stop();
        if (proxy != null) proxy.stop();
        if (context != null) context.close();
    }

    static SiteProfile site(int protocol, int port) {
        SiteProfile site = SiteProfile.createNew();
        site.setHostName("127.0.0.1");
        site.setPort(port);
        site.anonymous = false;
        site.setName("access");
        site.setPassword("secret");
        site.protocol = protocol;
        site.siteFlags = 3; // "No to All": never ask about missing folder placeholders
        site.maxConnections = 2; // GlobalOptions are not loaded here
        return site;
    }

    static FtpSession open(SiteProfile site, SessionLog log) throws Exception {
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
        assertNotNull(s);
        s.addListener(log);
        s.connect();
        return s;
    }

    static FileEntry find(FileEntry3[] list, String name) {
        for (FileEntry3 f : list) if (f.getName().equals(name)) return (FileEntry) f;
        return null;
    }

    static int count(FileEntry3[] list, String name) {
        int n = 0;
        for (FileEntry3 f : list) if (f.getName().equals(name)) n++;
        return n;
    }

    static byte[] fetch(String url, int[] status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        status[0] = c.getResponseCode();
        InputStream in = status[0] < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            in.close();
        }
        return out.toByteArray();
    }

    @Test
    void bucketsFoldersAndObjects() throws Exception {
        SessionLog log = new SessionLog();
        SiteProfile site = site(8, port);
        FtpSession s = open(site, log);
        assertTrue(s.connected, log.lines.toString());
        FileEntry root = FileEntry.forSite(site, "/");

        assertTrue(s.makeDirectory(FileEntry.forSite(site, "/jobs"), null), log.lines.toString());
        FileEntry bucket = find(s.listFiles(root, false, false), "jobs");
        assertNotNull(bucket, log.lines.toString());
        assertTrue(bucket.isDirectory());
        assertTrue(s.makeDirectory(FileEntry.forSite(site, "/jobs/dir"), null));
        assertTrue(s.changeDirectory("/jobs/dir"));

        byte[] data = new byte[150000];
        new Random(1).nextBytes(data);
        File up = new File(local, "up.bin");
        Files.write(up.toPath(), data);
        s.upload(FileEntry3.fromFile(up), "/jobs/dir/a.bin", false);
        FileEntry dir = FileEntry.forSite(site, "/jobs/dir");
        FileEntry a = find(s.listFiles(dir, false, false), "a.bin");
        assertNotNull(a, log.lines.toString());
        assertTrue(a.isFile());
        assertEquals(data.length, a.getSize());
        assertEquals(data.length, s.getFileSize("/jobs/dir/a.bin"));

        File down = new File(local, "down.bin");
        s.download(down.getPath(), "/jobs/dir/a.bin");
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));
        // resume: the rest is appended to the part already there
        Files.write(down.toPath(), Arrays.copyOf(data, 40000));
        assertTrue(s.checkConnection());
        s.download(down.getPath(), "/jobs/dir/a.bin");
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));

        // gzip and reduced redundancy options of the site
        site.preserveTimes = true;
        site.useProxyAuth = true;
        s.upload(FileEntry3.fromFile(up), "/jobs/dir/z.bin", false);
        site.preserveTimes = false;
        site.useProxyAuth = false;
        S3Object z = s.getInfo("/jobs/dir/z.bin");
        assertEquals("gzip", z.contentEncoding);
        assertTrue(z.getContentLength() > 0);
        File unz = new File(local, "unz.bin");
        s.download(unz.getPath(), "/jobs/dir/z.bin");
        assertArrayEquals(data, Files.readAllBytes(unz.toPath()));

        s.rename("/jobs/dir/a.bin", "/jobs/dir/b.bin");
        FileEntry3[] list = s.listFiles(dir, false, false);
        assertNull(find(list, "a.bin"));
        assertNotNull(find(list, "b.bin"));

        FtpSession s2 = open(site, new SessionLog());
        s.transfer("/jobs/dir/b.bin", s2, "/jobs/c.bin", false, 0);
        File copy = new File(local, "copy.bin");
        s.download(copy.getPath(), "/jobs/c.bin");
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        FtpSession.closeSession(s2);

        // a folder that only its placeholder object stands for exists
        FileEntry folder = FileEntry.forSite(site, "/jobs/dir");
        folder.session = s;
        assertTrue(folder.exists());
        assertTrue(folder.isDirectory());

        s.deleteFile(find(s.listFiles(dir, false, false), "b.bin"));
        s.deleteFile(find(s.listFiles(dir, false, false), "z.bin"));
        assertEquals(0, s.listFiles(dir, false, false).length);
        s.deleteFile(find(s.listFiles(FileEntry.forSite(site, "/jobs"), false, false), "c.bin"));
        s.deleteFile(find(s.listFiles(FileEntry.forSite(site, "/jobs"), false, false), "dir"));
        assertEquals(0, s.listFiles(FileEntry.forSite(site, "/jobs"), false, false).length);
        s.changeDirectory("/");
        s.deleteFile(find(s.listFiles(root, false, false), "jobs"));
        assertNull(find(s.listFiles(root, false, false), "jobs"));
        FtpSession.closeSession(s);
    }

    @Test
    void mountedBucketsAreListedBesideOwnOnes() throws Exception {
        context.getBlobStore().createContainerInLocation(null, "other");
        SiteProfile site = site(8, port);
        site.loadSettings().put("other", new S3Bucket("other"));
        FtpSession s = open(site, new SessionLog());
        // one service account here, so the bucket is both the account's own and mounted
        assertEquals(2, count(s.listFiles(FileEntry.forSite(site, "/"), false, false), "other"));
        site.loadSettings().remove("other");
        assertEquals(1, count(s.listFiles(FileEntry.forSite(site, "/"), false, false), "other"));
        FtpSession.closeSession(s);
    }

    @Test
    void aclTableReadChangedAndQueued() throws Exception {
        SessionLog log = new SessionLog();
        SiteProfile site = site(8, port);
        FtpSession s = open(site, log);
        assertTrue(s.makeDirectory(FileEntry.forSite(site, "/acl"), null));
        File up = new File(local, "p.txt");
        Files.write(up.toPath(), "public".getBytes());
        s.upload(FileEntry3.fromFile(up), "/acl/p.txt", false);
        FileEntry p = find(s.listFiles(FileEntry.forSite(site, "/acl"), false, false), "p.txt");

        AccessControlEditor acl = (AccessControlEditor) s.getPermission(p);
        assertNotNull(acl, log.lines.toString());
        TableModel table = acl.getTableModel();
        assertEquals(Boolean.TRUE, table.getValueAt(0, 1)); // owner: full control
        assertEquals(Boolean.FALSE, table.getValueAt(2, 2)); // public: no read
        assertEquals(4, table.getRowCount(), "owner grant joins the owner row");

        table.setValueAt(Boolean.TRUE, 2, 2);
        s.setPermissions(p, acl);
        int[] status = new int[1];
        assertArrayEquals("public".getBytes(), fetch("http://127.0.0.1:" + port + "/acl/p.txt", status));
        AccessControlEditor again = (AccessControlEditor) s.getPermission(p);
        assertEquals(Boolean.TRUE, again.getTableModel().getValueAt(2, 2));

        // queued: the change survives the queue's option string
        ExtendedTransferTask task = new ExtendedTransferTask();
        task.transferType = 7;
        task.transport = again;
        TransferTask restored = TransferTask.create((short) 0, p, p, 0, task.toOptionString());
        AccessControlEditor queued = (AccessControlEditor) ((ExtendedTransferTask) restored).transport;
        assertEquals(again.getGrants(), queued.getGrants());
        FtpSession.closeSession(s);
    }

    @Test
    void signedUrlGivesTheObjectAndMetadataIsReplaced() throws Exception {
        SiteProfile site = site(8, port);
        FtpSession s = open(site, new SessionLog());
        assertTrue(s.makeDirectory(FileEntry.forSite(site, "/sig"), null));
        File up = new File(local, "s.txt");
        Files.write(up.toPath(), "signed bytes".getBytes());
        s.upload(FileEntry3.fromFile(up), "/sig/s.txt", false);
        FileEntry f = find(s.listFiles(FileEntry.forSite(site, "/sig"), false, false), "s.txt");

        int[] status = new int[1];
        String url = S3FileProtocol.buildSignedUrl(f, System.currentTimeMillis() / 1000 + 300);
        assertTrue(url.startsWith("http://127.0.0.1:" + port + "/sig/s.txt?"), url);
        assertArrayEquals("signed bytes".getBytes(), fetch(url, status));
        assertEquals(200, status[0]);
        fetch(S3FileProtocol.buildSignedUrl(f, System.currentTimeMillis() / 1000 - 300), status);
        assertEquals(403, status[0]);
        fetch(S3FileProtocol.buildUrl(f), status);
        assertEquals(403, status[0], "private object, unsigned URL");

        Map meta = new HashMap();
        meta.put("colour", "red");
        f.session = s;
        assertTrue(f.updateMetadata(meta, new MetadataStore(), true, false));
        assertEquals("red", new MetadataStore().load(s, f).get("colour"));
        FtpSession.closeSession(s);
    }

    @Test
    void bucketLoggingRequests() throws Exception {
        S3LoggingStub stub = new S3LoggingStub();
        try {
            SiteProfile site = site(8, stub.getPort());
            FtpSession s = open(site, new SessionLog());
            assertFalse(s.getBucketLogging("logs").isLoggingEnabled());

            AccessLogPanel panel = new AccessLogPanel("Logging", new String[] { "logs", "target" }, "logs");
            panel.setLoggingConfig(new BucketLoggingStatus("target", "access/"));
            s.setBucketLogging("logs", panel.getLoggingConfig(), false);
            assertTrue(stub.requests.toString().contains("PUT /logs/?logging AWS access:"), stub.requests.toString());
            String xml = stub.stored.get("logs");
            assertTrue(xml.contains("<TargetBucket>target</TargetBucket>"), xml);
            assertTrue(xml.contains("<TargetPrefix>access/</TargetPrefix>"), xml);

            BucketLoggingStatus status = s.getBucketLogging("logs");
            assertEquals("target", status.targetBucketName);
            assertEquals("access/", status.logfilePrefix);
            s.setBucketLogging("logs", new BucketLoggingStatus(), false);
            assertFalse(s.getBucketLogging("logs").isLoggingEnabled());
            FtpSession.closeSession(s);
        } finally {
            stub.stop();
        }
    }

    /** A remote pane of a main window connected to the site at the path, with its listing shown. */
    static RemoteTab connectedTab(SiteProfile site, String path) throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        RemoteTab tab = LocalTabTest.call(() -> {
            javax.swing.JFrame frame = new javax.swing.JFrame();
            AppContext.getInstance().mainFrame = frame;
            AppContext.getInstance().statusPane = new javax.swing.JTextPane(); // the log pane of the main window
            RemoteTab t = new RemoteTab(false);
            frame.add(t);
            frame.setSize(600, 400);
            frame.setVisible(true);
            return t;
        });
        tab.connectTo(FileEntry.forSite(site, path), false);
        LocalTabTest.waitFor(() -> tab.isReady() && tab.getCurrentDirectory().getPath().equals(path) && tab.fileTable.getRowCount() > 1);
        return tab;
    }

    /** The names in the pane's rows, null for the ".." row. */
    static java.util.List<String> names(RemoteTab tab) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int r = 0; r < tab.fileTable.getRowCount(); r++) {
            Object v = tab.fileTable.getValueAt(r, 0);
            names.add(v instanceof FileEntry3 ? ((FileEntry3) v).getName() : null);
        }
        return names;
    }

    /** Selects the row and runs the pane's popup item with the label; a question it asks gets the answer. */
    static void popupItem(RemoteTab tab, String name, String label, String answer) throws Exception {
        javax.swing.Action action = LocalTabTest.call(() -> {
            int r = names(tab).indexOf(name);
            tab.fileTable.setRowSelectionInterval(r, r);
            tab.refreshMenuState();
            for (java.awt.Component c : tab.contextMenu.getComponents())
                if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getText().equals(label))
                    return ((javax.swing.JMenuItem) c).getAction();
            return null;
        });
        assertNotNull(action, label + " offered on " + name);
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        if (answer == null) return;
        javax.swing.JOptionPane pane = null;
        for (int i = 0; i < 200 && pane == null; i++, Thread.sleep(50))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                    pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
        assertNotNull(pane, label + " asks");
        javax.swing.JOptionPane asked = pane;
        LocalTabTest.run(() -> {
            asked.setInputValue(answer);
            asked.setValue(javax.swing.JOptionPane.OK_OPTION);
        });
    }

    static String clipboardAfter(String before) throws Exception {
        java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
        LocalTabTest.waitFor(() -> !before.equals(clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor)));
        return (String) clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor);
    }

    @Test
    void objectPopupCopiesWebTorrentAndSignedUrls() throws Exception {
        ProgramHome.start();
        org.jclouds.blobstore.BlobStore store = context.getBlobStore();
        store.createContainerInLocation(null, "urls");
        store.putBlob("urls", store.blobBuilder("u.txt").payload("url bytes").build());
        RemoteTab tab = connectedTab(site(8, port), "/urls");
        String web = "http://127.0.0.1:" + port + "/urls/u.txt";
        popupItem(tab, "u.txt", "Copy Web URL", null);
        assertEquals(web, clipboardAfter(""));
        popupItem(tab, "u.txt", "Copy Torrent URL", null);
        assertEquals(web + "?torrent", clipboardAfter(web));
        popupItem(tab, "u.txt", "Copy Signed URL...", "1");
        String signed = clipboardAfter(web + "?torrent");
        assertTrue(signed.startsWith(web + "?"), signed);
        int[] status = new int[1];
        assertArrayEquals("url bytes".getBytes(), fetch(signed, status));
        assertEquals(200, status[0]);
    }

    @Test
    void mountedBucketIsKeptInTheSiteListUntilUnmounted() throws Exception {
        ProgramHome.start();
        BookmarkManager manager = ProgramHome.firstSites();
        SiteProfile site = site(8, port);
        SiteNode node = SiteNode.create();
        site.saveTo(node, true);
        manager.getSiteCategory().addSite(node);
        AppContext.getInstance().siteProfiles.put(site.getKey(), site);
        context.getBlobStore().createContainerInLocation(null, "external");
        RemoteTab tab = connectedTab(site, "/");

        popupItem(tab, "external", "Mount External Bucket...", "external");
        // one service account here, so the bucket is listed as the account's own and as mounted
        LocalTabTest.waitFor(() -> java.util.Collections.frequency(names(tab), "external") == 2);
        BookmarkManager next = BookmarkManager.createInstance(); // the next start reads the site list again
        assertTrue(next.loadBookmarks());
        assertTrue(SiteProfile.fromRecord(next.findSiteById(site.getKey())).loadSettings().containsKey("external"));

        popupItem(tab, "external", "Unmount", null);
        LocalTabTest.waitFor(() -> java.util.Collections.frequency(names(tab), "external") == 1);
        next = BookmarkManager.createInstance();
        assertTrue(next.loadBookmarks());
        assertTrue(SiteProfile.fromRecord(next.findSiteById(site.getKey())).loadSettings().isEmpty());
    }

    @Test
    void httpsS3IsRefusedWithoutLicence() throws Exception {
        AppContext.getInstance().licensed = false;
        SessionLog log = new SessionLog();
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site(9, port), "/"), null);
        s.addListener(log);
        try {
            s.connect();
        } catch (UserCanceledException e) {
            // refused
        }
        assertFalse(s.connected);
        FtpSession.closeSession(s);
    }
}
