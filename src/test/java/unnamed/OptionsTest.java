/*
 * Checks that GlobalOptions writes its options file in the program folder and reads it back after
 * the singleton is dropped. Each test starts from a file seeded by freshStart and from fresh
 * GlobalOptions and AppContext instances; a restart is modelled as resetInstance followed by
 * getInstance and loadOptions. A second pass reads the saved file with plain Properties to check
 * what is on disk, not what loadOptions makes of it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The options file in the program folder: what is saved comes back after a restart. */
public class OptionsTest {
	static File home;

	static {
		try {
			// Runs once, when the class is initialised and before any test method, so both
			// properties already point at the temporary folder when the program first asks for
			// them.
			home = Files.createTempDirectory("dalrinex-options").toFile();
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception; wrapping it makes the class
			// fail to load, so no test runs against the real home folder.
			throw new RuntimeException(e);
		}
		System.setProperty("user.home", home.getPath());
		System.setProperty("user.dir", home.getPath());
	}

	File optionsFile;

	@BeforeEach
	void freshStart() throws Exception {
		optionsFile = new File(AppPaths.getConfigDir(), "options.prop");
		// Seeds the Pro-only keys with on-values (T, and 6 connections) so the unlicensed test can
		// show that loading and saving force them back to F and 1.
		Properties p = new Properties();
		p.setProperty("general.defaultDownloadPath", home.getPath());
		p.setProperty("transfer.verifyChecksum", "T");
		p.setProperty("general.connect.concurrentNum", "6");
		try (FileOutputStream out = new FileOutputStream(optionsFile)) {
			p.store(out, null);
		}
		// Dropping both singletons here makes the next getInstance build new objects that read
		// this seeded file, not state left over from an earlier test.
		GlobalOptions.resetInstance();
		AppContext.resetInstance();
	}

	@Test
	void savedOptionsSurviveARestart() throws Exception {
		GlobalOptions o = GlobalOptions.getInstance();
		o.loadOptions();
		o.retryCount = 7;
		o.retryDelay = 9;
		o.maxLoginsPerSite = 3;
		o.antiIdleIsSend = false;
		o.antiIdleStopInterval = 12;
		o.blockSize = 4096;
		o.uploadSpeedLimit = 55;
		o.showLocalHiddenFiles = true;
		o.f4Editor = "vi";
		o.diffmergeCommand = "meld";
		o.soundTriggers[1][2] = "/sounds/done.wav";
		o.localeLanguage = "de";
		o.tabPlacement = 3;
		o.toolbarBigIcon = false;
		// A full ARGB value (alpha FF) is used, so the round trip must keep the top byte as well
		// as the RGB bits.
		o.setThreadColor(4, 0xFF123456);
		ProxySettings ps = new ProxySettings();
		ps.proxyType = 3;
		ps.proxyName = "office";
		ps.proxyHost = "127.0.0.1";
		ps.proxyPort = 3128;
		ps.password = "alice";
		ps.username = "secret";
		o.proxies.add(ps);
		o.defaultProxy = "office";
		o.saveOptions();

		// Drops the instance that did the saving, so every value checked below comes from the file
		// alone.
		GlobalOptions.resetInstance();
		GlobalOptions n = GlobalOptions.getInstance();
		n.loadOptions();
		assertEquals(7, n.getRetryCount());
		assertEquals(9, n.getRetryDelay());
		assertEquals(3, n.maxLoginsPerSite);
		assertFalse(n.antiIdleIsSend);
		assertEquals(12, n.antiIdleStopInterval);
		assertEquals(4096, n.getBlockSize());
		assertEquals(55, n.uploadSpeedLimit);
		assertTrue(n.showLocalHiddenFiles);
		assertEquals("vi", n.f4Editor);
		assertEquals("meld", n.diffmergeCommand);
		assertEquals("/sounds/done.wav", n.soundTriggers[1][2]);
		assertEquals("de", n.localeLanguage);
		assertEquals(3, n.tabPlacement);
		assertFalse(n.toolbarBigIcon);
		assertEquals(0xFF123456, n.getThreadColorRgb(4));
		ProxySettings back = n.getProxyByName("office");
		assertNotNull(back);
		assertEquals(3, back.proxyType);
		assertEquals("127.0.0.1", back.proxyHost);
		assertEquals(3128, back.proxyPort);
		assertEquals("alice", back.password);
		assertEquals("secret", back.username);
		assertEquals("office", n.getDefaultProxyName());
		// the proxy password is not stored in clear
		Properties raw = new Properties();
		// Reads the file directly, bypassing GlobalOptions, so the check sees the stored text
		// rather than the value loadOptions decodes.
		try (FileInputStream in = new FileInputStream(optionsFile)) {
			raw.load(in);
		}
		assertNotEquals("secret", raw.getProperty("connection.proxy.1.password"));
	}

	@Test
	void unlicensedSaveKeepsTheProOptionsOff() throws Exception {
		GlobalOptions o = GlobalOptions.getInstance();
		o.loadOptions();
		assertFalse(o.verifyChecksum, "checksum verification is a Pro option");
		assertEquals(1, o.getConcurrentNum());
		// Set to true in memory, yet the raw check below expects F on disk, because the save runs
		// without a licence.
		o.obeyDownloadSpeedLimit = true;
		o.saveOptions();
		Properties raw = new Properties();
		try (FileInputStream in = new FileInputStream(optionsFile)) {
			raw.load(in);
		}
		assertEquals("F", raw.getProperty("transfer.obey.downloadSpeedLimit"));
		assertEquals("F", raw.getProperty("transfer.verifyChecksum"));
		assertEquals("1", raw.getProperty("general.connect.concurrentNum"));
	}

	@Test
	void aRemovedProxyStaysRemovedAfterARestart() throws Exception {
		GlobalOptions o = GlobalOptions.getInstance();
		o.loadOptions();
		for (String name : new String[] {"office", "home"}) {
			ProxySettings ps = new ProxySettings();
			ps.proxyType = 3;
			ps.proxyName = name;
			ps.proxyHost = "127.0.0.1";
			o.proxies.add(ps);
		}
		o.saveOptions();
		// The second save must drop the entry the first save wrote for this proxy, or the reload
		// below would find it again.
		o.proxies.remove(o.getProxyByName("home"));
		o.saveOptions();

		GlobalOptions.resetInstance();
		GlobalOptions n = GlobalOptions.getInstance();
		n.loadOptions();
		assertNotNull(n.getProxyByName("office"));
		assertNull(n.getProxyByName("home"));
	}
}
