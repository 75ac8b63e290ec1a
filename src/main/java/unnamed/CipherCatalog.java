package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jcraft.jsch.JSch;

/**
 * The SSH ciphers: the SSH library's own proposal, then the older ones this program has always
 * offered. With Cipher Settings' SSH choice switched on, only the chosen ones are proposed.
 */
public final class CipherCatalog {
	private static final String OLDER = "aes128-cbc,aes256-cbc,arcfour,arcfour128,arcfour256";

	public static List getAllSuites() {
		// The library's comma-separated list comes first, so the default is its first cipher; a
		// name in both lists appears twice.
		List names = new ArrayList(Arrays.asList((JSch.getConfig("cipher.s2c") + "," + OLDER).split(",")));
		return names;
	}

	/** The ciphers proposed to the server, in order. */
	public static List getNames() {
		GlobalOptions options = GlobalOptions.getInstance();
		// An empty choice falls back to the full list.
		if (options.sshEnabled && !options.sshCiphers.isEmpty()) {
			return new ArrayList(options.sshCiphers);
		}
		return getAllSuites();
	}

	public static String getDefault() {
		return (String) getAllSuites().get(0);
	}
}
