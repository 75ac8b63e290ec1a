/*
 * An option that checks mode values. setDefaultMode only validates 2 and stores nothing.
 */
package unnamed;

public class ModeOption extends OptionBase implements DefaultableOption {
	// only modes 0, 1 and 2 are accepted
	public final void validateMode(int mode) {
		if (!(mode == 0 || mode == 1 ||
				mode == 2)) {
			throw new IllegalArgumentException();
		}
	}

	public final void setDefaultMode() {
		validateMode(2);
	}
}
