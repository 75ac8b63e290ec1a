package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jcraft.jsch.JSch;

/**
 * The SSH compression algorithms the SSH library proposes, in order.
 */
public final class CompressionCatalog {
	public static List getNames() {
		// A fresh modifiable copy of the comma-separated config list. Its first entry is the
		// default.
		return new ArrayList(Arrays.asList(JSch.getConfig("compression.s2c").split(",")));
	}

	public static String getDefault() {
		return (String) getNames().get(0);
	}
}
