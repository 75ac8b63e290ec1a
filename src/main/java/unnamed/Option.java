package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One command-line option: its short and long name, whether and how many values it takes, and the
 * values given for it on a parsed command line.
 */
public class Option implements Cloneable {
	/** number of values: no value at all */
	public static final int NO_VALUES = -1;
	/** number of values: any number */
	public static final int UNLIMITED_VALUES = -2;

	public String shortName;
	public String longName;
	public String description;
	public boolean required;
	public boolean optionalArg;
	/** number of values the option takes, or NO_VALUES / UNLIMITED_VALUES */
	public int fileType = NO_VALUES;
	/** value type */
	public Object target;
	/** value separator */
	public char marker;
	/** name of the value, shown in the usage text */
	public String comment;

	private List values = new ArrayList();

	public Option(String shortName, String longName, boolean hasArg, String description) {
		this.shortName = shortName;
		this.longName = longName;
		// hasArg gives exactly one value; without it the option takes no value at all.
		this.fileType = hasArg ? 1 : NO_VALUES;
		this.description = description;
	}

	public final boolean hasLongName() {
		return longName != null;
	}

	public final boolean hasArgument() {
		// A positive count or UNLIMITED_VALUES takes values; NO_VALUES, and also zero, take none.
		return fileType > 0 || fileType == UNLIMITED_VALUES;
	}

	public final boolean hasOptionalArgument() {
		return optionalArg;
	}

	/**
	 * Returns false when the option takes no (more) values, so the parser stops giving it values.
	 */
	public final boolean addValue(String value) {
		// A fixed count caps the values: with fileType 2, the third addValue returns false and the
		// value is not kept.
		if (!hasArgument() || (fileType > 0 && values.size() >= fileType)) {
			return false;
		}
		values.add(value);
		return true;
	}

	/** The values given, or null when none was. */
	public final String[] getValues() {
		// Null rather than an empty array, so callers test for "not given" with null.
		return values.isEmpty() ? null : (String[]) values.toArray(new String[values.size()]);
	}

	@Override
	public Object clone() {
		try {
			Option option = (Option) super.clone();
			// The copy gets its own value list, so values parsed into a clone leave this option
			// unchanged.
			option.values = new ArrayList(values);
			return option;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
