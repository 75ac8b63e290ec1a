package unnamed;

/**
 * The options found on a parsed command line, looked up by their short or long name.
 */
public interface ParsedArguments {
	/**
	 * True when the option was given, whether found by its short or its long name.
	 */
	boolean has(String name);

	/** The first value of the option, or null. */
	String getValue(String name);

	/** The values of the option, or null. */
	String[] getValues(String name);
}
