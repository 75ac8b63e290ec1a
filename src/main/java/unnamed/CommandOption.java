package unnamed;

/**
 * An option registered in an OptionParser (also called OptionSpec there).
 */
public class CommandOption extends Option {
	public CommandOption(String shortName, String longName, boolean hasArg, String description) {
		super(shortName, longName, hasArg, description);
	}

	public CommandOption(String shortName, String description) {
		// A short-only flag, with no long name and no argument.
		this(shortName, null, false, description);
	}
}
