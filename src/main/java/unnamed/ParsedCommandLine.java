/*
 * Collects parsed options keyed by short name, plus the leftover arguments, and answers lookups by
 * either short or long option name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Iterator;
import java.util.List;

/**
 * What CommandLineParser found: the options (a repeated option keeps its last occurrence) and the
 * remaining arguments.
 */
public final class ParsedCommandLine implements ParsedArguments {
	private Map options = new LinkedHashMap();
	private List arguments = new ArrayList();

	public final void addArgument(String argument) {
		arguments.add(argument);
	}

	public final void addOption(CommandOption option) {
		// Keyed by short name, so a repeated option replaces the earlier one yet keeps its first
		// insertion position.
		options.put(option.shortName, option);
	}

	/**
	 * A short-name key wins; only when none matches are the options scanned for an equal long
	 * name.
	 */
	private Option find(String name) {
		Option option = (Option) options.get(name);
		for (Iterator it = options.values().iterator(); option == null && it.hasNext();) {
			Option candidate = (Option) it.next();
			if (name.equals(candidate.longName))
				option = candidate;
		}
		return option;
	}

	@Override
	public final boolean has(String name) {
		return find(name) != null;
	}

	@Override
	public final String getValue(String name) {
		String[] values = getValues(name);
		// Option.getValues returns null rather than an empty array, so a non-null result always
		// has a first element.
		return values == null ? null : values[0];
	}

	@Override
	public final String[] getValues(String name) {
		Option option = find(name);
		return option == null ? null : option.getValues();
	}
}
