package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A group of mutually exclusive options.
 * only one from a group of options can be selected.
 */

public final class OptionGroup
{
	/**
	 * hash map containing the options in a group.
	 * the key of the map are option keys,
	 * the values of the map are Option objects.
	 */
	private HashMap options = new HashMap();

	/**
	 * the key of the selected option.
	 */
	private String selectedOption;

	/**
	 * whether the group is "required".
	 */
	public boolean required;

	/**
	 * get the keys of all the options from this group, useful for search.
	 *
	 * @return the collection of Option keys
	 */
	public final Collection getOptionKeys() {
		// This is a live view of the map's keys, so later changes to the map show through it.
		return options.keySet();
	}

	/**
	 * get all the options from this group.
	 * 
	 * @return all the Options in this group
	 */
	private Collection getOptions() {
		return options.values();
	}

	/**
	 * select the option given.
	 *
	 * @param option the option to be selected
	 * @throws OptionException if another option of this group is already selected
	 */
	public final void select(Option option) throws OptionException {
		// Selecting the option that is already selected is allowed. Only a different shortName
		// throws. A null option throws NullPointerException.
		if ((selectedOption != null) && (!selectedOption.equals(option.shortName))) {
			throw new OptionException("an option from this group has already been selected: '" + selectedOption + "'");
		}

		this.selectedOption = option.shortName;
	}

	/**
	 * returns the stringified version of this OptionGroup.
	 */
	@Override
	public final String toString() {
		StringBuffer bfs = new StringBuffer();
		// Options appear in HashMap order, not in the order they were added. Example: "[-a desc,
		// -b desc]".
		Iterator i = getOptions().iterator();
		bfs.append("[");
		while (i.hasNext()) {
            Option option = (Option) i.next();
			bfs.append("-");
			bfs.append(option.shortName);
			bfs.append(" ");
			bfs.append(option.description);
			if (i.hasNext()) {
				bfs.append(", ");
			}
		}
		bfs.append("]");
		return bfs.toString();
	}
}
