package unnamed;

/**
 * Base of the extension classes (EmptyExtension).
 */
public class BaseExtension {
}
