package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The one licence state: no key can be made, and every gate reads the same flag. */
public class LicenceTest {

	@BeforeEach
	void unlicensed() {
		// Both singletons are reset so each test starts unlicensed, with default options.
		AppContext.resetInstance();
		GlobalOptions.resetInstance();
	}

	/** A key laid out as the validator reads it, fingerprinted with the given salt. */
	static String makeKey(String nameEmail, int type, long expiry, String salt) throws Exception {
		// Key layout: the licence blob, one type byte, then the expiry timestamp bytes.
		byte[] head = new byte[LicenseValidator.licenseBlobLength + 1 + LicenseValidator.timestampLength];
		byte[] text = nameEmail.getBytes("UTF-8");
		// The name and email go at the start of the blob; the rest stays zero. Text longer than
		// the blob makes arraycopy throw.
		System.arraycopy(text, 0, head, 0, text.length);
		head[LicenseValidator.licenseBlobLength] = (byte) type;
		for (int i = 0; i < LicenseValidator.timestampLength; i++) {
			// The shift 8*(7-i) writes the long most significant byte first.
			head[LicenseValidator.licenseBlobLength + 1 + i] = (byte) (expiry >>> (8 * (7 - i)));
		}
		// Fingerprint: the MD5 hex of the head's hex text followed by the MD5 hex of the salt.
		String print = LicenseValidator.md5Hex(AppUtils.toHexString(head) + LicenseValidator.md5Hex(salt));
		// The key is the head in hex with the fingerprint appended.
		return AppUtils.toHexString(head) + print;
	}

	@Test
	void madeUpKeysAreRefused() throws Exception {
		assertFalse(LicenseValidator.validateLicense("0123456789abcdef"));
		// the salt has no value in the code: a key fingerprinted without one must not pass
		assertFalse(LicenseValidator.validateLicense(makeKey("Jane|jane@example.org", 1, Long.MAX_VALUE, null)));
		assertFalse(AppContext.getInstance().licensed);
	}

	@Test
	void keyGivenAtStartIsRefusedAndTitleStaysPlain() throws Exception {
		// A key set before options load must be refused during loading.
		AppContext.getInstance().licenseKey = makeKey("Jane|jane@example.org", 1, Long.MAX_VALUE, "");
		String title = AppContext.getInstance().appTitle;
		// The home points at a fresh empty folder so that loadOptions reads no saved options.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("dalrinex-lic").toString());
		GlobalOptions.getInstance().loadOptions();
		assertFalse(AppContext.getInstance().licensed);
		assertEquals(title, AppContext.getInstance().appTitle);
	}

	@Test
	void gatesFollowTheOneFlag() {
		GlobalOptions o = GlobalOptions.getInstance();
		o.concurrentNum = 5;
		o.obeyDownloadSpeedLimit = true;
		o.obeyUploadSpeedLimit = true;
		// While unlicensed, the getters ignore the stored values: concurrency reads 1 and both
		// limit flags read false.
		assertEquals(1, o.getConcurrentNum());
		assertFalse(o.isObeyDownloadSpeedLimit());
		assertFalse(o.isObeyUploadSpeedLimit());

		// the test sets the in-memory state itself, as a valid key would
		AppContext.getInstance().licensed = true;
		// Once the flag is set, the same stored values come through unchanged.
		assertEquals(5, o.getConcurrentNum());
		assertTrue(o.isObeyDownloadSpeedLimit());
		assertTrue(o.isObeyUploadSpeedLimit());
	}
}
