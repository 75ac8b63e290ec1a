package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The rules of the command-line parser that main() rests on: options built as MainFrameWindow builds
 * them (RequestBuilder, OptionParser.addOption) and parsed by OptionArgumentSplitter.
 */
class OptionParserTest {

	private static OptionParser options() {
		OptionParser options = new OptionParser();
		// Each option is known by a short and a long name.
		options.addOption("n", "no_restore", false, "Do not show queue restore dialog");
		options.addOption("h", "help", false, "Show command line options");
		// host takes one value. load takes values up to the next option, as the tests below show.
		options.addOption(RequestBuilder.withComment("host").withName("host").withLabel("FTP host name")
				.asDirectory().build("host"));
		options.addOption(RequestBuilder.withComment("queue_file").withName("load").withLabel("Load the queue file")
				.asSymlink().build("load"));
		return options;
	}

	private static ParsedArguments parse(String... argv) throws MessageException2 {
		// A fresh option set for each parse.
		return new OptionArgumentSplitter().parse(options(), argv);
	}

	@Test
	void optionsAreFoundByShortAndLongName() throws Exception {
		ParsedArguments p = parse("--no_restore", "--host", "h1");
		assertTrue(p.has("n"));
		assertTrue(p.has("no_restore"));
		assertEquals("h1", p.getValue("host"));
		assertFalse(p.has("help"));
		assertNull(p.getValue("load"));
	}

	@Test
	void valuesStopAtTheNextOptionAndALaterRepeatWins() throws Exception {
		ParsedArguments p = parse("-load", "a.xml", "b.xml", "-host", "h1", "-host", "h2");
		assertArrayEquals(new String[] { "a.xml", "b.xml" }, p.getValues("load"));
		// Repeating a one-value option keeps the last value.
		assertEquals("h2", p.getValue("host"));
		// a one-value option leaves the next word as a plain argument
		assertArrayEquals(new String[] { "h1" }, parse("-host", "h1", "extra").getValues("host"));
	}

	@Test
	void aMissingValueOrUnknownOptionIsAParseError() {
		// "-host" with no value after it throws PermissionValue.
		assertThrows(PermissionValue.class, () -> parse("-n", "-host"));
		assertThrows(UnrecognizedOptionException.class, () -> parse("-x"));
		// Long names must match whole; a longer word is not taken as a prefix match.
		assertThrows(UnrecognizedOptionException.class, () -> parse("--hostname", "h"));
	}

	@Test
	void anUnknownWordStartingWithAShortOptionIsSplit() throws Exception {
		// "-hostx" is not registered: it is read as "-h" followed by the argument "ostx"
		ParsedArguments p = parse("-hostx");
		assertTrue(p.has("h"));
		assertFalse(p.has("host"));
	}
}
