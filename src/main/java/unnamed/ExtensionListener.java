package unnamed;

/**
 * Listener a viewer (ExtensionView) takes through addListener. The viewers keep their listeners
 * but send them nothing so far; the type has no methods until a caller needs one.
 */
public interface ExtensionListener {
}
