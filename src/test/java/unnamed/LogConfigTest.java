/*
 * Tests LogConfig's typed reads over a Properties object, which fall back to a default when a key
 * is absent or its value cannot be parsed, and a save-and-reload round trip through an in-memory
 * byte stream.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Typed reading of the options, file-association and logging files: what an absent or bad value
 * gives, and what is saved.
 */
class LogConfigTest {

	@Test
	void valuesAreReadThroughWithDefaultsForAbsentOrBadOnes() {
		Properties stored = new Properties();
		stored.setProperty("view.queuePanel", "F");
		stored.setProperty("agreeEula", "yes");
		stored.setProperty("general.connect.timeout", "45");
		stored.setProperty("connection.proxy.p1.type", "x");
		LogConfig config = new LogConfig(stored);
		assertFalse(config.getBoolean("view.queuePanel", true));
		assertTrue(config.getBoolean("agreeEula", true));
		assertEquals(45, config.getInt("general.connect.timeout", 30));
		assertEquals(30, config.getInt("general.connect.retryDelay", 30));
		// "x" is not a number, so the default 7 comes back instead of an exception.
		assertEquals(7, config.getInt("connection.proxy.p1.type", 7));
		// without a default an unreadable number throws, so the caller can drop the entry
		assertThrows(NumberFormatException.class, () -> config.getInt("connection.proxy.p1.type"));
		// An absent key with no default also throws NumberFormatException, the same as a bad
		// value.
		assertThrows(NumberFormatException.class, () -> config.getInt("connection.proxy.p2.type"));
		assertEquals("", config.getString("registerCode", ""));
		// The value is set after the config was built and is still seen, so reads go to the same
		// Properties object, not a snapshot.
		stored.setProperty("registerCode", "later");
		assertEquals("later", config.getString("registerCode", ""));
	}

	@Test
	void whatIsSetIsSavedAndReadBack() throws Exception {
		LogConfig config = new LogConfig(new Properties());
		config.setProperty(".level", "INFO");
		config.setProperty("java.util.logging.FileHandler.limit", "50000");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.save(out, "comment");
		// The bytes from save are parsed by the stream constructor, and getIntProperty turns the
		// saved "50000" back into an int.
		LogConfig read = new LogConfig(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("INFO", read.getProperty(".level", "ALL"));
		assertEquals(50000, read.getIntProperty("java.util.logging.FileHandler.limit", 1));
	}
}
