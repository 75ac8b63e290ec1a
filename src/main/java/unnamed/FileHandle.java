package unnamed;

/**
 * An unsigned 32-bit value of the SSH and SFTP wire format (request ids, counts, flags, uid/gid,
 * permissions and times), held in a long.
 */
public final class FileHandle extends Number implements Comparable {
	public static final long MAX_VALUE = 0xFFFFFFFFL;

	private final long value;

	public FileHandle(long value) {
		// Negative values and anything above 2^32 - 1 are refused, so every instance holds a value
		// the wire format can carry.
		if (value < 0 || value > MAX_VALUE) {
			throw new NumberFormatException("Not an unsigned 32-bit value: " + value);
		}
		this.value = value;
	}

	@Override
	public final int intValue() {
		// Values above Integer.MAX_VALUE wrap to negative: 0xFFFFFFFF gives -1.
		return (int) value;
	}

	@Override
	public final long longValue() {
		return value;
	}

	@Override
	public final float floatValue() {
		return value;
	}

	@Override
	public final double doubleValue() {
		return value;
	}

	public final int compareTo(Object o) {
		long other = ((FileHandle) o).value;
		// Compares the longs directly, so the result follows unsigned order.
		return value < other ? -1 : (value == other ? 0 : 1);
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof FileHandle && ((FileHandle) obj).value == value;
	}

	@Override
	public final int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public final String toString() {
		return String.valueOf(value);
	}
}
