package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Looks up elements in a DOM tree by namespace and local name.
 */
public final class DomUtil {

	/** The elements below the node with this name in this namespace, or null. */
	public static NodeList findElements(Node node, String localName, String namespace) {
		if (node instanceof Element) {
			return ((Element) node).getElementsByTagNameNS(namespace, localName);
		}
		if (node instanceof Document) {
			return ((Document) node).getElementsByTagNameNS(namespace, localName);
		}
		// Any other node, null included, gives null rather than an empty list.
		return null;
	}
}
