package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

/**
 * The strings and images the program asks for by name: a missing bundle key throws when its dialog
 * opens, a missing image leaves its button or splash empty.
 */
class ResourcesTest {

	/** The string literals the sources pass to the given call. */
	private static List<String> literals(String call) throws IOException {
		// Matches only a call whose single argument is a string literal; calls with a variable or
		// more than one argument are not collected. call is a regex fragment, hence the escaped
		// dot.
		Pattern p = Pattern.compile(call + "\\(\\s*\"([^\"]*)\"\\s*\\)");
		List<String> found = new ArrayList<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Looping over the stream's iterator lets the IOException from readAllBytes leave the
			// method, which a lambda passed to forEach could not.
			for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
				String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
				// getString calls are checked only in files that name this bundle, so getString on
				// other objects is not held to it.
				if (call.contains("getString") && !s.contains("resources/bundle/strings"))
					continue;
				Matcher m = p.matcher(s);
				while (m.find())
					found.add(f.getFileName() + ": " + m.group(1));
			}
		}
		return found;
	}

	@Test
	void everyBundleKeyTheCodeAsksForHasItsText() throws IOException {
		ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
		List<String> keys = literals("\\.getString");
		// A floor on the count, so a pattern that finds nothing cannot pass the loop below without
		// checking anything.
		assertTrue(keys.size() > 200);
		for (String k : keys)
			assertTrue(bundle.containsKey(k.substring(k.indexOf(": ") + 2)), k);
		assertEquals("Cancel", StringUtil.tran("cancel"));
		assertEquals("Parse command arguments...", StringUtil.tran("Parse command arguments..."));
		assertEquals("no such text here", StringUtil.tran("no such text here"));
		// keys that are no English text have a plain text of their own (the Transfer item, the cipher settings)
		assertEquals("Transfer", StringUtil.tran("TransferCopy"));
		assertFalse(StringUtil.tran("Config cipher suites for FTPS_Implicit_FTPS_SSL_FTPS_TLS_and_WebDav_HTTPS").contains("_"));
	}

	@Test
	void everyImageTheCodeLoadsShips() throws IOException {
		List<String> names = literals("ImageLoader\\.installIcon");
		assertTrue(names.size() > 70);
		for (String n : names)
			assertNotNull(ImageLoader.installIcon(n.substring(n.indexOf(": ") + 2)), n);
		ImageIcon splash = (ImageIcon) ImageLoader.installIcon("logo_pane.jpg");
		assertTrue(splash.getIconWidth() >= 200 && splash.getIconHeight() >= 100);
		assertNull(ImageLoader.installIcon("no-such-image.png"));
	}
}
