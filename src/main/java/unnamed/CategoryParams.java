/*
 * Adds a category option, read from the "cat" key, to the inherited transfer options and writes it
 * back as "cat=value" after the parent's options.
 */
package unnamed;

import java.util.Hashtable;

public final class CategoryParams extends TransferTask {
	public String category = null;

	@Override
	public final void applyOptions(Hashtable hashtable) {
		super.applyOptions(hashtable);
		if (hashtable.containsKey("cat"))
			this.category = NumberParser.parseString((String) hashtable.get("cat"), "0");
	}

	@Override
	public final String toOptionString() {
		String s = "" + super.toOptionString();
		if (this.category != null) {
			// A comma goes in only when the parent produced options, so an empty parent string
			// gives just "cat=value".
			if (s.length() > 0)
				s = s + ",";
			s = s + "cat=" + this.category;
		}
		return s;
	}
}
