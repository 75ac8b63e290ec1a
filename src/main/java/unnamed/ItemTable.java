package unnamed;

import java.util.Hashtable;

/**
 * The members of a listed collection, by their name.
 */
public final class ItemTable extends Hashtable {

	/**
	 * A later resource with the same name replaces the earlier one.
	 */
	public void addEntry(WebdavResource resource) {
		put(resource.getResourceName(), resource);
	}

	public WebdavResource getEntry(String name) {
		return (WebdavResource) get(name);
	}
}
