package unnamed;

/**
 * The name of one SSH algorithm (cipher, compression, key exchange, key pair or MAC).
 */
public final class Algorithm {
	public final String name;

	private Algorithm(String name) {
		this.name = name;
	}

	/**
	 * Every call makes a new instance and equals is not overridden, so two Algorithms with the
	 * same name are not equal.
	 */
	public static Algorithm fromName(String name) {
		return new Algorithm(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
