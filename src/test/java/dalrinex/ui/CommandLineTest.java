/*
 * Checks the command line from options to values. parse registers the options and splits argv with
 * OptionArgumentSplitter, and the tests read the result through has, getValue and getValues. One
 * test passes every quick-connect, proxy and view option, one passes an unknown option, and one
 * captures the usage text that launchJavaws prints to System.out.
 */
package dalrinex.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import unnamed.FileUtil;
import unnamed.OptionArgumentSplitter;
import unnamed.ParsedArguments;
import unnamed.UnrecognizedOptionException;

/**
 * main()'s command line: the options MainFrameWindow registers, parsed by the parser main() uses,
 * read back under the names main() reads them by (each value then goes to its ConnectionConfig field).
 */
class CommandLineTest {

	private static ParsedArguments parse(String... argv) throws Exception {
		// Runs before every parse, so no test relies on another test having registered the options
		// first.
		MainFrameWindow.initCommandLineOptions();
		return new OptionArgumentSplitter().parse(MainFrameWindow.commandLineOptions, argv);
	}

	@Test
	void quickConnectProxyAndViewOptionsReachTheNamesMainReads() throws Exception {
		// Single and double dashes are both accepted here (-host, --port), and -load takes both
		// trailing file names.
		ParsedArguments p = parse("-n", "-host", "127.0.0.1", "--port", "2121", "-user", "anonymous", "-pass", "x@y",
				"-remotePath", "/pub", "-protocol", "FTPS/TLS", "-account", "acct", "-passive", "false",
				"-proxyHost", "127.0.0.1", "-proxyPort", "8888", "-proxyType", "SOCK5", "-proxyUser", "pu",
				"-proxyPass", "pp", "-proxyDomain", "dom", "-layoutMode", "mini", "-showMenu", "false",
				"-showToolbar", "true", "-key", "ABCD", "-load", "a.xml", "b.xml");
		// -n is read back under its long name no_restore.
		assertTrue(p.has("no_restore"));
		assertFalse(p.has("h"));
		String[][] expected = { { "host", "127.0.0.1" }, { "port", "2121" }, { "user", "anonymous" },
				{ "pass", "x@y" }, { "remotePath", "/pub" }, { "protocol", "FTPS/TLS" }, { "account", "acct" },
				{ "passive", "false" }, { "proxyHost", "127.0.0.1" }, { "proxyPort", "8888" },
				{ "proxyType", "SOCK5" }, { "proxyUser", "pu" }, { "proxyPass", "pp" }, { "proxyDomain", "dom" },
				{ "layoutMode", "mini" }, { "showMenu", "false" }, { "showToolbar", "true" }, { "key", "ABCD" } };
		for (String[] e : expected) {
			assertTrue(p.has(e[0]), e[0]);
			assertEquals(e[1], p.getValue(e[0]), e[0]);
		}
		// The two values of load, a.xml and b.xml, come back joined by one space.
		assertEquals("a.xml b.xml", FileUtil.toSingleValue(p.getValues("load")));
	}

	@Test
	void anUnknownOptionFailsTheWholeCommandLine() {
		// A single unknown option among valid ones makes the whole parse throw instead of skipping
		// it.
		assertThrows(UnrecognizedOptionException.class,
				() -> parse("-host", "127.0.0.1", "-bogus", "-port", "21"));
	}

	@Test
	void helpPrintsEveryOption() throws Exception {
		assertTrue(parse("-h").has("h"));
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is replaced by a UTF-8 buffer so the printed usage can be read back; the
		// finally restores it even if launchJavaws throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			MainFrameWindow.launchJavaws();
		} finally {
			System.setOut(out);
		}
		String usage = buffer.toString("UTF-8");
		assertTrue(usage.startsWith("usage: javaws"), usage);
		// Options with both names must appear as short,long, and -host must appear with its
		// argument name.
		for (String name : new String[] { "-n,--no_restore", "-h,--help", "-load", "-key", "-host <host>", "-port",
				"-user", "-pass", "-remotePath", "-protocol", "-account", "-passive", "-proxyHost", "-proxyPort",
				"-proxyType", "-proxyUser", "-proxyPass", "-proxyDomain", "-layoutMode", "-showMenu", "-showToolbar",
				"-jnlp_client", "-jnlp_server" })
			assertTrue(usage.contains(name), name);
		assertTrue(usage.contains("Show command line options"));
	}
}
