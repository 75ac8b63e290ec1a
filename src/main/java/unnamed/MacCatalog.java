package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jcraft.jsch.JSch;

/**
 * The SSH MAC algorithms the SSH library proposes, in order.
 */
public final class MacCatalog {
	public static List getNames() {
		// Only the server-to-client list is read; the client-to-server setting is not consulted.
		return new ArrayList(Arrays.asList(JSch.getConfig("mac.s2c").split(",")));
	}

	public static String getDefault() {
		return (String) getNames().get(0);
	}
}
