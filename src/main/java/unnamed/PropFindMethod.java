/*
 * Builds a PROPFIND request whose body names the wanted DAV: properties, or allprop when none were
 * given, and whose Depth header carries the depth. After the exchange, getResponses parses the
 * multistatus body once into Response entries and caches them, and getResponseProperties looks one
 * up by href. Parse failures go to messageSink when it is set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PROPFIND: asks for the named DAV: properties (or all) of a resource and, by depth, its members;
 * the 207 multistatus answer is read into one entry per href.
 */
public final class PropFindMethod extends PropertyFactory {

	/** One DAV:response of a multistatus: its href, status code and properties. */
	static final class Response extends DavProperty {
		/**
		 * getTitle and getSize hand out the href and the numeric status, so callers read them
		 * through those.
		 */
		private final String href;
		private final int status;

		Response(Node node, String href, int status) {
			super(node);
			this.href = href;
			this.status = status;
		}

		@Override
		public String getTitle() {
			return href;
		}

		@Override
		public int getSize() {
			return status;
		}
	}

	public MessageSink messageSink;
	private final int depth;
	/**
	 * Property local names, each written as an empty D: element; left empty, the body asks for
	 * allprop.
	 */
	private final Vector properties = new Vector();
	/**
	 * Null until the first getResponses call, then the cached parse result reused by later calls.
	 */
	private Vector responses;

	public PropFindMethod(String path, int depth) {
		super(path);
		this.depth = depth;
	}

	public PropFindMethod(String path, int depth, Enumeration props) {
		this(path, depth);
		while (props.hasMoreElements()) {
			properties.addElement(props.nextElement());
		}
	}

	@Override
	public String getMethodName() {
		return "PROPFIND";
	}

	@Override
	public String getRequestBody() {
		StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">");
		if (properties.isEmpty()) {
			b.append("<D:allprop/>");
		} else {
			b.append("<D:prop>");
			for (int i = 0; i < properties.size(); i++) {
				b.append("<D:").append(properties.elementAt(i)).append("/>");
			}
			b.append("</D:prop>");
		}
		return b.append("</D:propfind>").toString();
	}

	@Override
	public void prepareRequest(CommandContext state, ConnectionInfo connection) throws java.io.IOException {
		super.prepareRequest(state, connection);
		// Depth 0 or 1 is sent as its digits; Integer.MAX_VALUE stands for infinity.
		setRequestHeader("Depth", depth == Integer.MAX_VALUE ? "infinity" : String.valueOf(depth));
	}

	/** The responses of the multistatus (NamedEntries), empty when the body is not one. */
	public Enumeration getResponses() {
		if (responses == null) {
			responses = parse();
		}
		return responses.elements();
	}

	/** The properties of the response for the given href. */
	public Enumeration getResponseProperties(String href) {
		for (Enumeration e = getResponses(); e.hasMoreElements();) {
			Response r = (Response) e.nextElement();
			// Exact match against the href text as the server sent it; the first matching response
			// wins.
			if (r.getTitle().equals(href)) {
				return r.getEntries();
			}
		}
		return new Vector().elements();
	}

	private Vector parse() {
		Vector result = new Vector();
		// A missing or empty body gives an empty list without invoking the parser.
		if (responseBody == null || responseBody.length == 0) {
			return result;
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(responseBody));
			// Finds DAV: response elements at any depth, in document order.
			NodeList list = doc.getElementsByTagNameNS("DAV:", "response");
			for (int i = 0; i < list.getLength(); i++) {
				Element r = (Element) list.item(i);
				Element href = child(r, "href");
				Element status = child(r, "status");
				// A status directly under the response is preferred; otherwise a propstat child's
				// status is used.
				if (status == null) {
					Element propstat = child(r, "propstat");
					status = propstat == null ? null : child(propstat, "status");
				}
				result.addElement(new Response(r, href == null ? "" : text(href), statusCode(status)));
			}
		} catch (Exception e) {
			if (messageSink != null) {
				messageSink.error("PROPFIND: " + e.getMessage());
			}
		}
		return result;
	}

	// "HTTP/1.1 200 OK" gives 200; none or no number gives -1
	private static int statusCode(Element status) {
		if (status == null) {
			return -1;
		}
		// For example "HTTP/1.1 404 Not Found" splits so that the second part, 404, is the code.
		String[] parts = text(status).split(" ");
		try {
			return parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
