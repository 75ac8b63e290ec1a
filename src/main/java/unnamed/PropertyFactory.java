package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.webdav.lib.properties.LockDiscoveryProperty;
import org.apache.webdav.lib.properties.ResourceTypeProperty;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the WebDAV requests whose body is XML, and the factory of the properties read from a
 * multistatus response.
 */
public abstract class PropertyFactory extends HttpMethod {

	/** A property of a response: its element, name and text. */
	public static class ElementProperty implements NamedItem {
		public NamedEntries response;
		public Element element;

		public ElementProperty(NamedEntries response, Element element) {
			this.response = response;
			this.element = element;
		}

		public String getName() {
			// Without namespace awareness getLocalName is null, so the qualified name, such as
			// D:getetag, is used instead.
			return element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
		}

		public String getValue() {
			return text(element);
		}

		public String getDescription() {
			return getValue();
		}
	}

	private boolean used = false;

	public PropertyFactory() {
	}

	public PropertyFactory(String path) {
		super(path);
	}

	/** The property object for one child element of a DAV:prop. */
	public static NamedItem create(NamedEntries response, Element element) {
		String name = element.getLocalName();
		// Only DAV: resourcetype and lockdiscovery get typed objects; every other element, in any
		// namespace, gets a generic property.
		if ("DAV:".equals(element.getNamespaceURI())) {
			if ("resourcetype".equals(name)) {
				return new ResourceTypeProperty(response, element);
			}
			if ("lockdiscovery".equals(name)) {
				return new LockDiscoveryProperty(response, element);
			}
		}
		return new ElementProperty(response, element);
	}

	/** The text inside an element, trimmed. */
	public static String text(Node node) {
		String s = node.getTextContent();
		// getTextContent gives null for a document node, and that becomes "".
		return s == null ? "" : s.trim();
	}

	/** The direct child elements of a node with the given DAV: name. */
	public static Element child(Node parent, String localName) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			// Only the first matching child is returned; the same name in another namespace is
			// skipped.
			if (n instanceof Element && localName.equals(n.getLocalName()) && "DAV:".equals(n.getNamespaceURI())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Escapes text for an XML body. */
	public static String escape(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				// Text that is already escaped is escaped again: "&lt;" becomes "&amp;lt;".
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	/** A request can be sent once; its parameters are fixed after that. */
	public final void checkNotUsed() {
		if (used) {
			throw new IllegalStateException("Method has already been used");
		}
	}

	public void invalidateBody() {
	}

	public String getRequestBody() {
		return "";
	}

	@Override
	public Content getRequestContent() {
		String body = getRequestBody();
		// An empty body means the request is sent with no content.
		if (body == null || body.length() == 0) {
			return null;
		}
		try {
			// The JVM always supports UTF-8, so this catch is not reached in practice.
			return new ByteContent(body.getBytes("UTF-8"), "text/xml; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	public void prepareRequest(CommandContext state, ConnectionInfo connection) throws IOException {
		// From here on, checkNotUsed throws; subclasses call this first, as PropFindMethod does.
		used = true;
	}
}
