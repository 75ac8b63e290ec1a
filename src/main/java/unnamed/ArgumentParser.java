package unnamed;

/**
 * Parses a command line against the registered options.
 */
public interface ArgumentParser {
	/**
	 * Problems with the arguments surface as MessageException2.
	 */
	ParsedArguments parse(OptionParser parser, String[] arguments) throws MessageException2;
}
