package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jcraft.jsch.JSch;

/**
 * The SSH key exchange algorithms the SSH library proposes, in order.
 */
public final class KeyExchangeCatalog {
	public static List getNames() {
		// A new, modifiable list on each call, so callers may add, remove or reorder names without
		// touching the library's setting.
		return new ArrayList(Arrays.asList(JSch.getConfig("kex").split(",")));
	}

	public static String getDefault() {
		// The name the library lists first for key exchange.
		return (String) getNames().get(0);
	}
}
