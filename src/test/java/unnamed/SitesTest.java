package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sites: saved in sites.xml and read back, URLs of each protocol, the master password, and the
 * site given on the command line. Runs in a temporary program folder.
 */
class SitesTest {
	/** State of the running session, not saved with the site. */
	private static final List<String> SESSION_FIELDS = Arrays.asList("pretAnnounced", "lastUsed", "sortOrder",
			"siteFlags", "encodedNotes", "encodedProxyNotes", "mountedBuckets", "overwriteMode",
			"defaultPassword", "permissions");

	@TempDir
	Path home;
	String userHome;
	BookmarkManager manager;


	@BeforeEach
	void freshProgramFolder() throws Exception {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		ProgramHome.forgetResolvedHome();
		manager = ProgramHome.firstSites();
	}

	@AfterEach
	void restoreHome() throws Exception {
		System.setProperty("user.home", userHome);
		ProgramHome.forgetResolvedHome();
	}

	private static SiteProfile fullSite() throws Exception {
		SiteProfile site = SiteProfile.createNew();
		site.parseUrl("sftp://bob:pa%40ss@files.example.org:2222/home/bob");
		site.siteName = "Bob's <files> & more";
		site.notes = "line one\nline two";
		site.colour = new Color(10, 20, 30);
		site.createdTime = 1234567L;
		site.timeoutSeconds = 3;
		site.serverKey = "/keys/id_rsa";
		site.localPath = "/tmp/local";
		site.authMode = "WINDOWS";
		site.encoding = "ISO-8859-1";
		site.retryCount = 2;
		site.transferMode = 3;
		site.proxyType = 2;
		site.proxyNotes = "SITE UMASK 022\nSITE IDLE 60";
		site.useFirewall = true;
		site.allowResume = false;
		site.maxConnections = 4;
		site.statusInterval = 7;
		site.pollInterval = 9;
		site.idleTimeout = 2;
		site.bufferSize = 3;
		site.showHidden = true;
		site.permissionMode = 3;
		site.useCompression = true;
		site.useTlsProxy = true;
		site.preserveTimes = true;
		site.useProxyAuth = true;
		site.useGlobalDefaults = false;
		site.portTable = new int[][] { { 1, 2, 3, 4 }, { 2, 2, 2, 2 }, { 3, 1, 0, 4 } };
		site.metadataRule = 2;
		return site;
	}

	private SiteNode addToSiteCategory(SiteProfile site) {
		SiteNode node = SiteNode.create();
		site.saveTo(node, true);
		manager.getSiteCategory().addSite(node);
		AppContext.getInstance().siteProfiles.put(site.getKey(), site);
		return node;
	}

	private static SiteNode findNode(BookmarkManager bm, String id) {
		SiteNode node = bm.findSiteById(id);
		assertNotNull(node, "site " + id + " not in sites.xml");
		return node;
	}

	@Test
	void aSiteSavedInSitesXmlComesBackWithEveryField() throws Exception {
		SiteProfile site = fullSite();
		addToSiteCategory(site);
		assertTrue(manager.save(false));
		File sitesFile = new File(AppPaths.getConfigDir(), "sites.xml");
		assertTrue(sitesFile.isFile());

		// the next start reads sites.xml again
		BookmarkManager next = BookmarkManager.createInstance();
		assertTrue(next.loadBookmarks());
		SiteProfile back = SiteProfile.fromRecord(findNode(next, site.getKey()));

		for (Class<?> c = SiteProfile.class; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || SESSION_FIELDS.contains(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				Object want = f.get(site), got = f.get(back);
				if (want instanceof int[][]) {
					assertArrayEquals((int[][]) want, (int[][]) got, f.getName());
				} else {
					assertEquals(want, got, f.getName());
				}
			}
		}
		// the Quick and Site categories are there, and the first start's samples
		assertNotNull(next.getQuickCategory());
		assertEquals(1, next.getSiteCategory().getSubCategories().size());
	}

	@Test
	void urlsOfEveryProtocolParseAndBuildBack() throws Exception {
		String[] schemes = { "ftp", "ftps", "ftpssl", "ftpes", "sftp", "http", "https", "s3", "s3s" };
		int[] ports = { 21, 990, 21, 21, 22, 80, 443, 80, 443 };
		for (int p = 1; p <= 9; p++) {
			String url = schemes[p - 1] + "://j%40doe:p%3Aw@host.example:4321";
			SiteProfile site = new SiteProfile();
			site.parseUrl(url + "/a%20dir/sub");
			assertEquals(p, site.protocol, url);
			assertEquals("j@doe", site.getName());
			assertEquals("p:w", site.getPassword());
			assertEquals("host.example", site.getHost());
			assertEquals(4321, site.getPort());
			assertEquals("/a dir/sub", site.remotePath);
			assertEquals(url, site.buildUrl(true, true));
			assertEquals(schemes[p - 1] + "://host.example:4321", site.buildUrl(false, false));

			// no user: anonymous; no port: the protocol's default, left out of the URL again
			SiteProfile plain = new SiteProfile();
			plain.parseUrl(schemes[p - 1] + "://host.example");
			assertTrue(plain.anonymous);
			assertEquals(ports[p - 1], plain.getPort());
			assertEquals(schemes[p - 1] + "://host.example", plain.buildUrl(true, true));
			assertEquals(p == 8 || p == 9, plain.isS3());
		}
		SiteProfile bare = new SiteProfile();
		bare.protocol = 5;
		bare.parseUrl("me@box:2200");
		assertEquals(5, bare.protocol);
		assertEquals("me", bare.getName());
		assertEquals(2200, bare.getPort());

		assertThrows(MalformedURLException.class, () -> new SiteProfile().parseUrl("gopher://host"));
		assertThrows(MalformedURLException.class, () -> new SiteProfile().parseUrl("ftp://host:abc/"));
		assertThrows(MalformedURLException.class, () -> new SiteProfile().parseUrl("ftp:///path"));
	}

	@Test
	void protocolNamesAndDefaultPorts() {
		String[] names = { "FTP", "FTPS/Implicit", "FTPS/SSL", "FTPS/TLS", "SFTP/SSH", "WebDav", "WebDav/HTTPS", "S3",
				"S3/HTTPS" };
		for (int p = 1; p <= 9; p++) {
			SiteProfile site = new SiteProfile();
			site.setProtocolName(names[p - 1].toLowerCase());
			assertEquals(p, site.protocol);
		}
		SiteProfile site = new SiteProfile();
		site.setProtocolName("telnet");
		assertEquals(1, site.protocol);
		// a default port follows the protocol, a port of the user's own stays
		assertEquals(22, SiteProfile.getDefaultPort(5, 21));
		assertEquals(990, SiteProfile.getDefaultPort(2, 0));
		assertEquals(0, SiteProfile.getDefaultPort(5, 2222));
	}

	@Test
	void theMasterPasswordEncryptsChangesAndRefusesAWrongKey() throws Exception {
		SiteProfile site = SiteProfile.createNew();
		site.parseUrl("ftp://alice:TopSecret1@ftp.example.org");
		addToSiteCategory(site);
		manager.save(false);
		String sitesXml = new String(Files.readAllBytes(new File(AppPaths.getConfigDir(), "sites.xml").toPath()),
				StandardCharsets.UTF_8);
		assertFalse(sitesXml.contains("TopSecret1"));

		// Set Master Password: every site password is encrypted again under the new key
		String old = manager.masterPassword;
		String before = findNode(manager, site.getKey()).getPassword();
		assertTrue(manager.changeMasterKey(old, "correct horse"));
		String stored = findNode(manager, site.getKey()).getPassword();
		assertNotEquals(before, stored);
		assertEquals(LicenseValidator.sampleChars(LicenseValidator.sha1Hex("correct horse")),
				manager.bookmarks.getShadow());
		assertEquals("TopSecret1", CipherFactory.forKey("correct horse").decrypt(stored));
		assertThrows(FtpSite.SiteException.class, () -> CipherFactory.forKey(old).decrypt(stored));
		assertEquals("TopSecret1", SiteProfile.fromRecord(findNode(manager, site.getKey())).getPassword());

		// a wrong old key is refused and changes nothing
		assertFalse(manager.changeMasterKey("wrong horse", "other"));
		assertEquals(stored, findNode(manager, site.getKey()).getPassword());
		assertThrows(FtpSite.SiteException.class, () -> CipherFactory.forKey("wrong horse").decrypt(stored));

		// Clear Master Password goes back to the default key; the site still opens
		assertTrue(manager.changeMasterKey("correct horse", GlobalOptions.getInstance().getDecodedRegisterCode()));
		manager.save(false);
		BookmarkManager next = BookmarkManager.createInstance();
		assertTrue(next.loadBookmarks());
		assertEquals("TopSecret1", SiteProfile.fromRecord(findNode(next, site.getKey())).getPassword());
	}

	@Test
	void theCommandLineSiteOpensAtItsRemotePathAndReusesABookmark() throws Exception {
		ConnectionConfig gr = new ConnectionConfig();
		gr.serverName = "SFTP/SSH";
		gr.serverAddress = "127.0.0.1";
		gr.username = "carol";
		gr.password = "pw";
		gr.remotePath = "/srv/data";
		gr.charset = "ACCT42";
		gr.applyConfig();
		SiteProfile site = gr.connection;
		assertNotNull(site);
		assertEquals(5, site.protocol);
		assertEquals(22, site.getPort());
		assertEquals("carol", site.getName());
		assertEquals("/srv/data", site.remotePath);
		assertSame(site, AppContext.getInstance().getSiteProfile(site.getKey()));
		assertNotNull(BookmarkManager.getInstance().findSiteById(site.getKey()));
		// kept in the saved site list, so a queue saved at exit finds its site at the next start
		BookmarkManager next = BookmarkManager.createInstance();
		assertTrue(next.loadBookmarks());
		assertNotNull(findNode(next, site.getKey()));

		// the same site again is the bookmarked one
		ConnectionConfig again = new ConnectionConfig();
		again.serverName = "SFTP/SSH";
		again.serverAddress = "127.0.0.1";
		again.username = "carol";
		again.applyConfig();
		assertSame(site, again.connection);
	}

	@Test
	void searchHistoryAndSyncSettingsAreKeptForTheNextStart() {
		BookmarkStore.initialize();
		BookmarkStore store = BookmarkStore.getInstance();
		store.addSearchPath("/a");
		store.addSearchPath("/b");
		store.addSearchPath("/a");
		store.addSearchPattern("*.txt");
		store.addContainsText("");
		store.siteId = "42";
		store.autoRun = true;
		store.save();

		BookmarkStore.initialize();
		BookmarkStore next = BookmarkStore.getStore();
		assertEquals(Arrays.asList("/b", "/a"), next.searchPaths);
		assertEquals(Arrays.asList("*.txt"), next.searchPatterns);
		assertTrue(next.containsTexts.isEmpty());
		assertEquals("42", next.siteId);
		assertTrue(next.hasPendingChanges());
	}

	@Test
	void overwriteRulesComeFromTheSiteThenFromTheSessionChoice() {
		SiteProfile site = SiteProfile.createNew();
		site.useGlobalDefaults = false;
		site.portTable = new int[3][4];
		site.portTable[0][1] = 2;
		assertEquals(2, site.computeValue(0, 1));
		assertEquals(0, site.computeValue(1, 1));
		site.setPermission(1, (short) 1, 3);
		assertEquals(3, site.computeValue(1, 1));
		site.clearOverwriteRules();
		assertEquals(0, site.computeValue(1, 1));

		site.metadataRule = 0;
		site.overwriteMode = 1;
		assertEquals(1, site.getMetadataRule());
		site.metadataRule = 2;
		assertEquals(2, site.getMetadataRule());
	}

	@Test
	void anUnknownElementInACategoryKeepsLaterSitesThere() throws Exception {
		BookmarkDocument bd = BookmarkDocument.parse(new java.io.StringReader("<bookmarks><category name='Site' id='Site'>"
				+ "<category name='A' id='a'><note/><site id='1' name='x'/></category></category></bookmarks>"), false);
		Category a = (Category) ((Category) bd.getCategories().get(0)).getSubCategories().get(0);
		assertEquals(1, a.getSites().size());
	}
}
