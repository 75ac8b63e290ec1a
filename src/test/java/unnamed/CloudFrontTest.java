/*
 * Tests CloudFront distribution handling end to end. A jclouds transient blob store behind s3proxy
 * is the S3 site, and CloudFrontStub answers the CloudFront calls. The stub's endpoint reaches the
 * program through a system property set before any test runs. Each test builds a profile with
 * site, borrows and connects a session with open, and hands it back with closeSession.
 * Distributions stay in the one shared stub across tests, so tests pick theirs out by id with find
 * rather than by list position. The last test checks EntryTableModel filtering without any server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * CloudFront distributions through FtpSession, with the calls DistributionListDialog and
 * DistributionDialog make, on an S3 site (s3proxy, transient store) whose CloudFront endpoint
 * setting points at the in-memory stand-in CloudFrontStub; all on 127.0.0.1.
 */
@Timeout(120)
class CloudFrontTest {
    /**
     * Started once in startServers and shared by every test; stopServers checks each for null
     * because setup can fail partway.
     */
    static S3Proxy proxy;
    static BlobStoreContext context;
    static CloudFrontStub cloudFront;

    @BeforeAll
    static void startServers() throws Exception {
        // In-memory jclouds store whose contents go away when the context is closed in
        // stopServers.
        context = ContextBuilder.newBuilder("transient").credentials("identity", "credential").build(BlobStoreContext.class);
        // Port 0 lets the system choose a free port, read back through getPort in site. The
        // access/secret pair is the one the proxy accepts, which refusalsReachTheCaller uses by
        // sending a different secret.
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        proxy.start();
        // start can return before the server is listening, so this polls up to 1000 times at 10
        // ms, about ten seconds, and then carries on either way.
        for (int i = 0; i < 1000 && !"STARTED".equals(proxy.getState()); i++) Thread.sleep(10);
        // The bucket every distribution in these tests names as its origin.
        context.getBlobStore().createContainerInLocation(null, "media");
        // Same key pair as the proxy, so requests signed with the site's password pass here, and a
        // wrong password fails with SignatureDoesNotMatch.
        cloudFront = new CloudFrontStub("access", "secret");
        // Set only once the stub runs and its endpoint is known; sessions opened afterwards send
        // their CloudFront requests there.
        System.setProperty("dalrinex.cloudfront.endpoint", cloudFront.endpoint());
    }

    @AfterAll
    static void stopServers() throws Exception {
        // Cleared before the stub stops so nothing later in this JVM is pointed at a stopped
        // endpoint.
        System.clearProperty("dalrinex.cloudfront.endpoint");
        if (cloudFront != null) cloudFront.stop();
        if (proxy != null) proxy.stop();
        if (context != null) context.close();
    }

    /**
     * Builds a fresh profile for the local proxy, with secret as the password and the access key
     * as the user name.
     */
    static SiteProfile site(String secret) {
        SiteProfile site = SiteProfile.createNew();
        site.setHostName("127.0.0.1");
        // Only valid after startServers, since the proxy's port is known once it has started.
        site.setPort(proxy.getPort());
        site.anonymous = false;
        site.setName("access");
        site.setPassword(secret);
        site.protocol = 8;
        site.siteFlags = 3;
        site.maxConnections = 2;
        return site;
    }

    /**
     * Borrows a session for the site root and connects it; the caller must return it with
     * FtpSession.closeSession.
     */
    static FtpSession open(SiteProfile site) throws Exception {
        FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
        s.connect();
        assertTrue(s.connected);
        return s;
    }

    /**
     * Linear search by id that returns null when nothing matches.
     */
    static CloudFrontDistribution find(CloudFrontDistribution[] list, String id) {
        for (CloudFrontDistribution d : list) if (d.getId().equals(id)) return d;
        return null;
    }

    @Test
    void createListEditDisableAndDelete() throws Exception {
        SiteProfile site = site("secret");
        FtpSession s = open(site);

        // New (DistributionDialog, mode 1)
        CloudFrontDistribution web = s.createDistribution(false, true, "media", new String[] { "cdn.example.test" }, "web",
                new BucketLocation("media.s3.amazonaws.com", "cf/"), null, false, null, null);
        // A streaming distribution with no CNAMEs and no logging location, but with origin access
        // identity OAI1, which is read back after the edit below.
        CloudFrontDistribution video = s.createDistribution(true, true, "media", new String[0], "video", null, "OAI1", false, null, null);
        // The first argument chose the kind: false gave a download distribution and true a
        // streaming one.
        assertFalse(web.isStreaming());
        assertTrue(video.isStreaming());
        assertEquals("media", web.originBucket);
        assertTrue(web.enabled);

        // List (DistributionListDialog); the icon caches of the site are filled by bucket name
        CloudFrontDistribution listed = find(s.listDistributions(false, null), web.getId());
        // The comment and CNAMEs given at creation come back through the list call.
        assertNotNull(listed);
        assertEquals("web", listed.comment);
        assertEquals(Arrays.asList("cdn.example.test"), Arrays.asList(listed.cnames));
        // Streaming distributions are listed by passing true, so video is looked for in that list.
        assertNotNull(find(s.listDistributions(true, null), video.getId()));
        // FileIconProvider: encodedNotes → download icon, encodedProxyNotes → streaming icon
        assertFalse(((CloudFrontDistribution) site.encodedNotes.get("media")).isStreaming());
        assertTrue(((CloudFrontDistribution) site.encodedProxyNotes.get("media")).isStreaming());
        // With a path, only distributions whose origin bucket is the path's first segment are
        // kept: /media/dir matches the one download distribution on media, and /other matches
        // none.
        assertEquals(1, s.listDistributions(false, FileEntry.forSite(site, "/media/dir")).length);
        assertEquals(0, s.listDistributions(false, FileEntry.forSite(site, "/other")).length);

        // Edit (DistributionDialog, mode 2)
        DistributionConfig config = s.getDistributionConfig(false, web.getId());
        assertEquals("media.s3.amazonaws.com", config.loggingBucket);
        assertEquals("cf/", config.loggingPrefix);
        config.cnames = new String[] { "a.example.test", "b.example.test" };
        config.comment = "changed";
        // Several fields change in one update, and setting loggingBucket to null drops the logging
        // setting.
        config.enabled = false;
        config.loggingBucket = null;
        // Given as a bare id; the read-back shows it expanded to the
        // origin-access-identity/cloudfront/ form.
        config.originAccessIdentity = "OAI2";
        s.updateDistribution(web.getId(), config);
        DistributionConfig again = s.getDistributionConfig(false, web.getId());
        assertEquals("changed", again.comment);
        assertFalse(again.enabled);
        assertEquals(2, again.cnames.length);
        assertNull(again.loggingBucket);
        assertEquals("origin-access-identity/cloudfront/OAI2", again.originAccessIdentity);
        // The origin was not edited and is still there, so the update keeps the fields it did not
        // touch.
        assertEquals("media.s3.amazonaws.com", again.origin);
        // Editing web leaves the streaming distribution's identity as created.
        assertEquals("origin-access-identity/cloudfront/OAI1", s.getDistributionConfig(true, video.getId()).originAccessIdentity);

        // Delete: the enabled streaming distribution is disabled first, the disabled one goes at once
        cloudFront.requests.clear();
        // The request log was cleared just before, so only these two deletions are checked. video
        // is still enabled, so a config with enabled off must be sent before the DELETE.
        s.disableDistribution(video);
        // web was disabled by the edit above. A freshly listed copy carries that state, so no
        // config PUT is expected for it.
        s.disableDistribution(find(s.listDistributions(false, null), web.getId()));
        assertFalse(cloudFront.dists.containsKey(video.getId()));
        assertFalse(cloudFront.dists.containsKey(web.getId()));
        // The stub records each request as method and path, with the API version as the first path
        // segment.
        String path = "/" + CloudFrontService.VERSION + "/streaming-distribution/" + video.getId();
        List<String> requests = new ArrayList<String>(cloudFront.requests);
        assertTrue(requests.indexOf("PUT " + path + "/config") >= 0, requests.toString());
        // indexOf finds the first occurrence of each line; the disabling PUT must come before the
        // DELETE.
        assertTrue(requests.indexOf("PUT " + path + "/config") < requests.indexOf("DELETE " + path), requests.toString());
        assertFalse(requests.contains("PUT /" + CloudFrontService.VERSION + "/distribution/" + web.getId() + "/config"), requests.toString());
        FtpSession.closeSession(s);
    }

    @Test
    void refusalsReachTheCaller() throws Exception {
        SiteProfile site = site("secret");
        FtpSession s = open(site);
        // For an unknown id, the error code in the stub's reply reaches the caller inside the
        // FtpException message.
        FtpException e = assertThrows(FtpException.class, () -> s.getDistributionConfig(false, "NOPE"));
        assertTrue(e.getMessage().contains("NoSuchDistribution"), e.getMessage());
        // a path naming no bucket selects the site's own, and an S3 site names none
        assertThrows(FtpException.class, () -> s.listDistributions(false, FileEntry.forSite(site, "/")));
        FtpSession.closeSession(s);

        // A second session with the wrong password, whose signed request is rejected with the
        // signature error in the message.
        FtpSession wrong = open(site("not-the-secret"));
        e = assertThrows(FtpException.class, () -> wrong.listDistributions(false, null));
        assertTrue(e.getMessage().contains("SignatureDoesNotMatch"), e.getMessage());
        FtpSession.closeSession(wrong);
    }

    /** The list dialog filters by the query field's text once a key is let go, the typed letter included. */
    @Test
    void aLetterTypedInTheQueryFieldFiltersTheList() throws Exception {
        // The dialog has to be built, so the test is skipped when there is no display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        SiteProfile site = site("secret");
        FtpSession s = open(site);
        // Creates a distribution of its own so the list has rows, and removes it at the end
        // through disableDistribution.
        CloudFrontDistribution typed = s.createDistribution(false, true, "media", new String[0], "typed", null, null, false, null, null);
        FtpSession.closeSession(s);
        DistributionListDialog[] dialog = new DistributionListDialog[1];
        // Built on the event thread for the /media/ path, so its query field starts with the text
        // media.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new DistributionListDialog(null, FileEntry.forSite(site, "/media/"), null));
        EntryTableModel model = DistributionListDialog.getModel(dialog[0]);
        // The list fills in the background, so this waits up to 200 times 50 ms for the first
        // rows.
        for (int i = 0; i < 200 && model.getRowCount() == 0; i++) Thread.sleep(50);
        assertTrue(model.getRowCount() > 0);
        JTextField query = DistributionListDialog.getQueryField(dialog[0]);
        // One event object serves for both press and release; the listeners are called directly
        // rather than through the event queue.
        KeyEvent key = new KeyEvent(query, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_X, 'x');
        SwingUtilities.invokeAndWait(() -> { // a key goes down, its letter is typed, the key comes up
            for (KeyListener l : query.getKeyListeners()) l.keyPressed(key);
            // Inserts at the caret as typing would, between press and release, so the release
            // handler sees the new text.
            query.replaceSelection("x");
            for (KeyListener l : query.getKeyListeners()) l.keyReleased(key);
        });
        assertEquals("mediax", query.getText());
        // No bucket is called mediax, so filtering on release leaves the table empty.
        assertEquals(0, model.getRowCount());
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        // A new session removes the distribution made for this test; it is enabled, so it is
        // disabled first.
        s = open(site);
        s.disableDistribution(typed);
        FtpSession.closeSession(s);
    }

    @Test
    void listFiltersByBucketTypeAndStatus() {
        // Runs without any server, with the model filled directly.
        EntryTableModel model = new EntryTableModel();
        // Set before addEntries, which already applies it: D2's origin is other, so two of the
        // three rows remain.
        model.nameFilter = "media";
        model.addEntries(Arrays.asList(
                new CloudFrontDistribution("D1", "Deployed", new Date(), "d1.test", "media.s3.amazonaws.com", new String[0], "", true),
                new TarFileEntry("S1", "Deployed", new Date(), "s1.test", "media.s3.amazonaws.com", new String[0], "", false),
                new CloudFrontDistribution("D2", "Deployed", new Date(), "d2.test", "other.s3.amazonaws.com", new String[0], "", true)));
        assertEquals(2, model.getRowCount());
        // Of the two media entries, only S1 passes this setting, and the name filter still
        // applies.
        model.visibilityFilter = 1; // streaming
        model.applyFilters();
        // Column 0 of getValueAt returns the entry itself, so it can be cast and its id read.
        assertEquals("S1", ((CloudFrontDistribution) model.getValueAt(0, 0)).getId());
        assertEquals(1, model.getRowCount());
        model.visibilityFilter = 0;
        // With the name filter emptied, D2 comes back, and the enabled filter leaves D1 and D2,
        // both built with true as the last argument.
        model.directoryFilter = 1; // enabled
        model.nameFilter = "";
        model.applyFilters();
        assertEquals(2, model.getRowCount());
        assertTrue(((CloudFrontDistribution) model.getValueAt(1, 0)).enabled);
    }
}
