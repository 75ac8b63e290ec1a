package unnamed;

import java.util.Date;

/**
 * A bucket: its name, creation date and owner, and its access control list once it has been
 * loaded. Mounted buckets of other accounts are kept as these in the site's settings.
 */
public class S3Bucket {

	/** The default location constraint: none, the service's standard region. */
	public static final String DEFAULT_LOCATION = null;

	public String name = null;
	public Date creationDate = null;
	public OwnerInfo owner = null;
	public AccessControlList acl = null;
	/** Whether the access control list has been fetched. */
	public boolean loaded = false;

	public S3Bucket(String name) {
		this.name = name;
	}

	public final Date getCreationDate() {
		return creationDate;
	}

	public final OwnerInfo getOwner() {
		return owner;
	}

	/**
	 * Setting the list also marks it fetched, even when the list is null, so callers can tell a
	 * fetched result from one never asked for.
	 */
	public final void setAcl(AccessControlList acl) {
		this.acl = acl;
		this.loaded = true;
	}

	@Override
	public String toString() {
		return name;
	}
}
