package unnamed;

/**
 * Supplies a password when one is asked for (a new password for a change request); null when the
 * user gives none.
 */
public interface PasswordSource {
	/**
	 * Called whenever a password is needed; null means none was given.
	 */
	String getPassword();
}
