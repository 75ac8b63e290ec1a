package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The access control list of a bucket or an object: its owner and a set of GrantAndPermission.
 */
public class AccessControlList {

	public OwnerInfo owner = null;
	public Set grants = new HashSet();

	public AccessControlList() {
	}

	/** Adds every GrantAndPermission of the set. */
	public final void addGrants(Set grants) {
		// A grant equal to one already held is kept once, since grants is a set.
		this.grants.addAll(grants);
	}
}
