package unnamed;

/**
 * One row of the access control table: a grantee and its five flags (full control, read, write,
 * read ACP, write ACP).
 */
public class AclEntry {

	public Principal principal;
	/**
	 * Indexes 0 to 4 follow the order in the class comment; every flag starts false.
	 */
	public boolean[] permitted = new boolean[5];

	public AclEntry(Principal principal) {
		this.principal = principal;
	}
}
