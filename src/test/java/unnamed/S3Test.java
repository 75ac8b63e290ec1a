/*
 * Runs S3 work end to end against an s3proxy started once on a free local port over jclouds'
 * in-memory "transient" store, plus a CloudFront stub whose address is handed over in a system
 * property. Some tests drive FtpSession directly (listing, upload, download, ACLs, signed URLs,
 * metadata). Others open the remote pane and click its Properties dialog or popup items, then wait
 * for the proxy or a logging stub to reflect the change. All tests share the one store through the
 * static fields, and each creates differently named buckets in it. The site, open, find, fetch and
 * popup helpers keep each test to the steps it checks.
 */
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
    /**
     * Set once in startServer and shared by every test, so buckets made by one test are still in
     * the store for the tests that run after it.
     */
    static S3Proxy proxy;
    static BlobStoreContext context;
    static int port;
    static CloudFrontStub cloudFront;
    /**
     * JUnit gives each test method a fresh temporary directory here for the local side of uploads
     * and downloads.
     */
    @TempDir
    File local;


    @BeforeAll
    static void startServer() throws Exception {
        // The identity and credential belong only to the in-memory store; clients reach the proxy
        // with the access/secret pair set on the next line.
        context = ContextBuilder.newBuilder("transient").credentials("identity", "credential").build(BlobStoreContext.class);
        // Port 0 lets the proxy bind any free port. Requests must be signed with access/secret
        // under V2 or V4, the pair that site() puts in every profile and that CloudFrontStub
        // checks.
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        proxy.start();
        // Polls up to 1000 times at 10 ms, about ten seconds, so that getPort reads the port
        // actually bound rather than the 0 asked for.
        for (int i = 0; i < 1000 && !"STARTED".equals(proxy.getState()); i++) Thread.sleep(10);
        port = proxy.getPort();
        // every S3 connect also lists CloudFront distributions: point them at this machine
        cloudFront = new CloudFrontStub("access", "secret");
        System.setProperty("dalrinex.cloudfront.endpoint", cloudFront.endpoint());
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Undoes startServer in reverse order; the null checks let this run even when startup
        // failed part way.
        System.clearProperty("dalrinex.cloudfront.endpoint");
        if (cloudFront != null) cloudFront.stop();
        if (proxy != null) proxy.stop();
        if (context != null) context.close();
    }

    /**
     * The user and password are the proxy's access/secret pair. Callers pass the protocol code and
     * the port of either the proxy or a stub placed in front of it.
     */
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
        // borrowSession can give null, which the assert turns into a plain test failure.
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
        assertNotNull(s);
        // The listener is added before connect so the log also holds the connect exchange, which
        // assertion messages print on failure.
        s.addListener(log);
        s.connect();
        return s;
    }

    static FileEntry find(FileEntry3[] list, String name) {
        // Gives the first entry whose name matches exactly, or null when none does.
        for (FileEntry3 f : list) if (f.getName().equals(name)) return (FileEntry) f;
        return null;
    }

    static int count(FileEntry3[] list, String name) {
        int n = 0;
        // Counts duplicates, which is how the tests see a bucket listed both as the account's own
        // and as mounted.
        for (FileEntry3 f : list) if (f.getName().equals(name)) n++;
        return n;
    }

    /**
     * A bare GET with no signing, used to prove an object is public or a signed URL works. The
     * status goes out through status[0].
     */
    static byte[] fetch(String url, int[] status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        status[0] = c.getResponseCode();
        // For codes of 400 and up the body is read from the error stream, because getInputStream
        // would throw instead of returning the 403 the tests expect.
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

        // A folder made directly under the root must show up in the root listing as a directory,
        // i.e. as a bucket.
        assertTrue(s.makeDirectory(FileEntry.forSite(site, "/jobs"), null), log.lines.toString());
        FileEntry bucket = find(s.listFiles(root, false, false), "jobs");
        assertNotNull(bucket, log.lines.toString());
        assertTrue(bucket.isDirectory());
        assertTrue(s.makeDirectory(FileEntry.forSite(site, "/jobs/dir"), null));
        assertTrue(s.changeDirectory("/jobs/dir"));

        // A seeded Random gives the same 150000 bytes on every run.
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
        // down.bin now holds the first 40000 bytes, so the second download must fetch only the
        // remaining 110000 and end byte-identical.
        assertTrue(s.checkConnection());
        s.download(down.getPath(), "/jobs/dir/a.bin");
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));

        // gzip and reduced redundancy options of the site
        site.preserveTimes = true;
        site.useProxyAuth = true;
        s.upload(FileEntry3.fromFile(up), "/jobs/dir/z.bin", false);
        // Both flags are cleared right after z.bin's upload so that only that object is stored
        // with them.
        site.preserveTimes = false;
        site.useProxyAuth = false;
        S3Object z = s.getInfo("/jobs/dir/z.bin");
        assertEquals("gzip", z.contentEncoding);
        // The stored object is gzip-encoded, yet its download compares equal to the raw data, so
        // download must undo the encoding.
        assertTrue(z.getContentLength() > 0);
        File unz = new File(local, "unz.bin");
        s.download(unz.getPath(), "/jobs/dir/z.bin");
        assertArrayEquals(data, Files.readAllBytes(unz.toPath()));

        s.rename("/jobs/dir/a.bin", "/jobs/dir/b.bin");
        FileEntry3[] list = s.listFiles(dir, false, false);
        assertNull(find(list, "a.bin"));
        assertNotNull(find(list, "b.bin"));

        // A second session is the destination of the server-to-server transfer; the copy is then
        // read back through the first session.
        FtpSession s2 = open(site, new SessionLog());
        s.transfer("/jobs/dir/b.bin", s2, "/jobs/c.bin", false, 0);
        File copy = new File(local, "copy.bin");
        s.download(copy.getPath(), "/jobs/c.bin");
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        FtpSession.closeSession(s2);

        // a folder that only its placeholder object stands for exists
        FileEntry folder = FileEntry.forSite(site, "/jobs/dir");
        // Binds the entry to the live session so exists() and isDirectory() query the proxy.
        folder.session = s;
        assertTrue(folder.exists());
        assertTrue(folder.isDirectory());

        // Objects go first, then the emptied folder, then the bucket, each step checked by an
        // empty or name-free listing.
        s.deleteFile(find(s.listFiles(dir, false, false), "b.bin"));
        s.deleteFile(find(s.listFiles(dir, false, false), "z.bin"));
        assertEquals(0, s.listFiles(dir, false, false).length);
        s.deleteFile(find(s.listFiles(FileEntry.forSite(site, "/jobs"), false, false), "c.bin"));
        s.deleteFile(find(s.listFiles(FileEntry.forSite(site, "/jobs"), false, false), "dir"));
        assertEquals(0, s.listFiles(FileEntry.forSite(site, "/jobs"), false, false).length);
        // Leaves /jobs/dir, the working directory since the upload steps, before the bucket itself
        // is deleted.
        s.changeDirectory("/");
        s.deleteFile(find(s.listFiles(root, false, false), "jobs"));
        assertNull(find(s.listFiles(root, false, false), "jobs"));
        FtpSession.closeSession(s);
    }

    @Test
    void mountedBucketsAreListedBesideOwnOnes() throws Exception {
        context.getBlobStore().createContainerInLocation(null, "other");
        SiteProfile site = site(8, port);
        // The listing must follow the site's settings map directly: putting and removing the entry
        // changes the count without reconnecting.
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

        // Ticks public read. After setPermissions, the unsigned fetch below must return the bytes,
        // and a fresh getPermission must show the tick.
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
        // Rebuilds a task from the option string alone, so the grants and the ticked public row
        // must survive serialising the editor held in transport.
        TransferTask restored = TransferTask.create((short) 0, p, p, 0, task.toOptionString());
        AccessControlEditor queued = (AccessControlEditor) ((ExtendedTransferTask) restored).transport;
        assertEquals(again.getGrants(), queued.getGrants());
        assertEquals(Boolean.TRUE, queued.getTableModel().getValueAt(2, 2), "the public row stays public");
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
        // The expiry is in epoch seconds: 300 ahead gives 200, while 300 in the past gives 403
        // from the proxy.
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
        // updateMetadata works through the session bound to the entry; a fresh MetadataStore then
        // reads colour back from the service.
        f.session = s;
        assertTrue(f.updateMetadata(meta, new MetadataStore(), true, false));
        assertEquals("red", new MetadataStore().load(s, f).get("colour"));
        FtpSession.closeSession(s);
    }

    /** Properties on a bucket switches its access logging on and off (the logging requests go to the stand-in). */
    @Test
    void bucketLoggingThroughThePropertiesDialog() throws Exception {
        ProgramHome.start();
        context.getBlobStore().createContainerInLocation(null, "logged");
        context.getBlobStore().createContainerInLocation(null, "target");
        // The logging stub forwards to the proxy but answers the ?logging requests itself,
        // recording each bucket's stored XML in stored and each request line in requests.
        S3LoggingStub stub = new S3LoggingStub("http://127.0.0.1:" + port);
        RemoteTab tab = null;
        try {
            tab = RemoteTabTest.connect(site(8, stub.getPort()), "/");
            PropertiesDialog d = RemoteTabTest.properties(tab, "logged");
            assertFalse(d.logPanel.getLoggingConfig().isLoggingEnabled());
            LocalTabTest.run(() -> {
                d.logPanel.setLoggingConfig(new BucketLoggingStatus("target", "access/"));
                d.okButton.doClick();
            });
            // The OK click returns before the request is sent, so the test polls until the stub
            // has stored the new config.
            LocalTabTest.waitFor(() -> stub.stored.containsKey("logged"));
            assertTrue(stub.requests.toString().contains("PUT /logged/?logging AWS access:"), stub.requests.toString());
            String xml = stub.stored.get("logged");
            assertTrue(xml.contains("<TargetBucket>target</TargetBucket><TargetPrefix>access/</TargetPrefix>"), xml);

            PropertiesDialog again = RemoteTabTest.properties(tab, "logged");
            BucketLoggingStatus shown = again.logPanel.getLoggingConfig();
            assertEquals("target", shown.targetBucketName);
            assertEquals("access/", shown.logfilePrefix);
            LocalTabTest.run(() -> {
                // A null config switches logging off, which the stub's stored XML shows by losing
                // its LoggingEnabled element.
                again.logPanel.setLoggingConfig(null);
                again.okButton.doClick();
            });
            LocalTabTest.waitFor(() -> !stub.stored.get("logged").contains("LoggingEnabled"));

            // a status that carries grants for the log files sends them along
            BucketLoggingStatus granted = new BucketLoggingStatus("target", "access/");
            granted.addGrant(new GrantAndPermission(GroupGrantee.LOG_DELIVERY, Permission.fromString("READ")));
            FtpSession s = open(site(8, stub.getPort()), new SessionLog());
            s.setBucketLogging("logged", granted, false);
            assertTrue(stub.stored.get("logged").contains(GroupGrantee.LOG_DELIVERY.uri), stub.stored.get("logged"));
            FtpSession.closeSession(s);
        } finally {
            stub.stop();
            if (tab != null)
                SwingUtilities.getWindowAncestor(tab).dispose();
        }
    }

    /** Properties (Alt+Enter) in the remote pane changes an object's access table and metadata in one go. */
    @Test
    void accessTableAndMetadataThroughThePropertiesDialog() throws Exception {
        ProgramHome.start();
        context.getBlobStore().createContainerInLocation(null, "props");
        // Creates the object straight in the store with two user metadata entries, so the dialog
        // shows exactly these.
        context.getBlobStore().putBlob("props", context.getBlobStore().blobBuilder("p.txt").payload("shown").userMetadata(Map.of("kept", "1", "gone", "2")).build());
        RemoteTab tab = RemoteTabTest.connect(site(8, port), "/props");

        PropertiesDialog d = RemoteTabTest.properties(tab, "p.txt");
        TableModel acl = d.aclTable.getModel();
        assertEquals(Boolean.FALSE, acl.getValueAt(2, 2)); // public: no read
        // the object's metadata as the service gives it, in name order
        assertEquals("[[Content-Type, application/unknown], [gone, 2], [kept, 1]]", d.metadataModel.getDataVector().toString());
        LocalTabTest.run(() -> {
            acl.setValueAt(Boolean.TRUE, 2, 2);
            // Row 1 is [gone, 2]: Content-Type is row 0 and kept is row 2 in the list just
            // checked.
            d.metadataModel.removeRow(1);
            d.metadataModel.addRow(new Object[] { "colour", "red" });
            d.okButton.doClick();
        });
        int[] status = new int[1];
        // Waits until the object answers an unsigned GET with 200, i.e. the public-read tick has
        // reached the proxy.
        LocalTabTest.waitFor(() -> fetch("http://127.0.0.1:" + port + "/props/p.txt", status) != null && status[0] == 200);
        LocalTabTest.waitFor(() -> context.getBlobStore().blobMetadata("props", "p.txt").getUserMetadata().containsKey("colour"));
        // The final user metadata is exactly kept and colour: gone was removed, and Content-Type
        // is not part of user metadata.
        assertEquals(Map.of("kept", "1", "colour", "red"), context.getBlobStore().blobMetadata("props", "p.txt").getUserMetadata());

        // what the dialog shows now
        PropertiesDialog again = RemoteTabTest.properties(tab, "p.txt");
        assertEquals(Boolean.TRUE, again.aclTable.getModel().getValueAt(2, 2));
        assertEquals("[[Content-Type, application/unknown], [colour, red], [kept, 1]]", again.metadataModel.getDataVector().toString());
        LocalTabTest.run(() -> {
            again.dispose();
            SwingUtilities.getWindowAncestor(tab).dispose();
        });
    }

    /** An access table that the service refuses: the pane says so as its model does, and nothing changes. */
    @Test
    void refusedAccessTableIsReported() throws Exception {
        ProgramHome.start();
        context.getBlobStore().createContainerInLocation(null, "refused");
        context.getBlobStore().putBlob("refused", context.getBlobStore().blobBuilder("r.txt").payload("r").build());
        RemoteTab tab = RemoteTabTest.connect(site(8, port), "/refused");
        PropertiesDialog d = RemoteTabTest.properties(tab, "r.txt");
        LocalTabTest.run(() -> {
            // The proxy rejects this grant, so after OK the pane must raise an error dialog and
            // leave the table as it was.
            d.aclTable.getModel().setValueAt(Boolean.TRUE, 1, 3); // authenticated users: write
            d.okButton.doClick();
        });
        LocalTabTest.waitFor(() -> RemoteTabTest.message("Error") != null);
        assertEquals("Failed to CHMOD: r.txt", RemoteTabTest.message("Error").getMessage());
        // Dismisses the error so the next Properties dialog can open.
        LocalTabTest.run(() -> LocalTabTest.find(RemoteTabTest.message("Error"), "OK").doClick());
        PropertiesDialog again = RemoteTabTest.properties(tab, "r.txt");
        // Reopening reads the ACL from the service again, which still lacks the refused write
        // grant.
        assertEquals(Boolean.FALSE, again.aclTable.getModel().getValueAt(1, 3));
        LocalTabTest.run(() -> {
            again.dispose();
            SwingUtilities.getWindowAncestor(tab).dispose();
        });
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

    /** Runs the pane's popup item on the row; the question it asks (when answer is given) gets the answer. */
    static void popupItem(RemoteTab tab, String name, String label, String answer) throws Exception {
        // The answering thread is started before the click so it is already waiting when the
        // prompt appears; join gives it up to ten seconds.
        Thread answered = answer == null ? null : SearchTest.answer("OptionPane.okButtonText", answer);
        RemoteTabTest.click(tab, name, label);
        if (answered != null)
            answered.join(10000);
    }

    static String clipboardAfter(String before) throws Exception {
        java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
        // Waits for the text to differ from before, so each caller passes the previous clipboard
        // value and expects a different one.
        LocalTabTest.waitFor(() -> !before.equals(clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor)));
        return (String) clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor);
    }

    @Test
    void objectPopupCopiesWebTorrentAndSignedUrls() throws Exception {
        ProgramHome.start();
        org.jclouds.blobstore.BlobStore store = context.getBlobStore();
        store.createContainerInLocation(null, "urls");
        store.putBlob("urls", store.blobBuilder("u.txt").payload("url bytes").build());
        RemoteTab tab = RemoteTabTest.connect(site(8, port), "/urls");
        // Path-style URL of the object on the proxy; the torrent and signed URLs must both start
        // from it.
        String web = "http://127.0.0.1:" + port + "/urls/u.txt";
        popupItem(tab, "u.txt", "Copy Web URL", null);
        assertEquals(web, clipboardAfter(""));
        popupItem(tab, "u.txt", "Copy Torrent URL", null);
        assertEquals(web + "?torrent", clipboardAfter(web));
        // The prompt is answered "1", and the copied URL must then fetch the object with status
        // 200.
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
        // The site is saved into the bookmark tree and registered in AppContext, so mounting can
        // write the bucket into a site list that a fresh manager can load.
        site.saveTo(node, true);
        manager.getSiteCategory().addSite(node);
        AppContext.getInstance().siteProfiles.put(site.getKey(), site);
        context.getBlobStore().createContainerInLocation(null, "external");
        RemoteTab tab = RemoteTabTest.connect(site, "/");

        popupItem(tab, "external", "Mount External Bucket...", "external");
        // one service account here, so the bucket is listed as the account's own and as mounted
        LocalTabTest.waitFor(() -> java.util.Collections.frequency(names(tab), "external") == 2);
        // A new BookmarkManager reads the saved list again, proving that the mount was written out
        // and not only held in memory.
        BookmarkManager next = BookmarkManager.createInstance(); // the next start reads the site list again
        assertTrue(next.loadBookmarks());
        assertTrue(SiteProfile.fromRecord(next.findSiteById(site.getKey())).loadSettings().containsKey("external"));

        popupItem(tab, "external", "Unmount", null);
        LocalTabTest.waitFor(() -> java.util.Collections.frequency(names(tab), "external") == 1);
        next = BookmarkManager.createInstance();
        assertTrue(next.loadBookmarks());
        // After unmount the reloaded site has no settings entries left.
        assertTrue(SiteProfile.fromRecord(next.findSiteById(site.getKey())).loadSettings().isEmpty());
    }

    @Test
    void httpsS3IsRefusedWithoutLicence() throws Exception {
        // With the licence flag off, connecting with protocol 9 must end unconnected, whether
        // connect returns or throws UserCanceledException.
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
