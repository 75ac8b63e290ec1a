package unnamed;

/**
 * The scheme a storage service is reached with by default.
 */
public final class ProtocolType {

	public static final ProtocolType HTTP = new ProtocolType(false);
	public static final ProtocolType HTTPS = new ProtocolType(true);

	public final boolean secure;

	/**
	 * The constructor is private, so HTTP and HTTPS are the only instances and compare by
	 * reference.
	 */
	private ProtocolType(boolean secure) {
		this.secure = secure;
	}
}
