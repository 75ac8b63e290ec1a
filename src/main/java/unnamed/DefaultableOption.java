package unnamed;

/**
 * An option that can be set to its default.
 */
public interface DefaultableOption {
	void setDefaultMode();
}
