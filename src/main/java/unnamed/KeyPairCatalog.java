package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jcraft.jsch.JSch;

/**
 * The SSH host key (key pair) algorithms the SSH library proposes, in order.
 */
public final class KeyPairCatalog {
	public static List getNames() {
		// A new, modifiable list on each call; the library's setting is left as it is.
		return new ArrayList(Arrays.asList(JSch.getConfig("server_host_key").split(",")));
	}

	public static String getDefault() {
		// The host key algorithm the library lists first.
		return (String) getNames().get(0);
	}
}
