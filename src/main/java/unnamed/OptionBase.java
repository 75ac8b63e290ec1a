package unnamed;

/**
 * Base of the mode options (ModeOption).
 */
public abstract class OptionBase {
}
