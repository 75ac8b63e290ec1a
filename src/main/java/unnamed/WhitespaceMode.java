/*
 * Four named constants for handling whitespace. The private constructor allows no further
 * instances, so values can be compared with ==, and toString returns each constant's label.
 */
package unnamed;

public final class WhitespaceMode {
	
	public static final WhitespaceMode PRESERVE = new WhitespaceMode("PRESERVE");
	
	public static final WhitespaceMode TRIM = new WhitespaceMode("TRIM");

	public static final WhitespaceMode NORMALIZE = new WhitespaceMode("NORMALIZE");
	
	public static final WhitespaceMode TRIM_FULL_WHITE = new WhitespaceMode("TRIM_FULL_WHITE");
	
	@Override
	public final String toString() {
		return this.label;
	}

	private final String label;

	private WhitespaceMode(final String label) {
		this.label=label;
	}
}
