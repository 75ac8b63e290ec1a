package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ArchiveTask extends TransferTask {
	public int value;

	public List todValues = new Vector<Object>();

	public FileEntry3[] entries;

	@Override
	public final void applyOptions(final Hashtable options) {
		super.applyOptions(options);
		if (options.containsKey("tod")) {
			final String tod = (String) options.get("tod");
			final StringTokenizer tokens = new StringTokenizer(tod, ";");
			while (tokens.hasMoreTokens()) {
				final String value = tokens.nextToken();
				final int timeVal = NumberParser.parseInt(value, -1);
				if (timeVal >= 0) {
					final Integer val = new Integer(timeVal);
					if (!this.todValues.contains(val)) {
						this.todValues.add(val);
					} else {
						System.out.println("Already contained the value");
					}
				}
			}
		}
	}

	@Override
	public final String toOptionString() {
		String options = "" + super.toOptionString();
		if (options.length() > 0) {
			options += ",";
		}
		options += "to=T";
		if (this.todValues.size() > 0) {
			if (options.length() > 0) {
				options += ",";
			}
			options += "tod=";
			for (int i = 0; i < this.todValues.size(); ++i) {
				options += this.todValues.get(i);
				if (i < this.todValues.size() - 1) {
					options += ";";
				}
			}
		}
		return options;
	}
}
