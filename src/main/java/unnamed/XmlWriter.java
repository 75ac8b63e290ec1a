/*
 * Serializes a DOM node to the writer given at construction, using a Transformer with no
 * stylesheet. The XML declaration is left out, and the output is indented only when indent is set.
 */
package unnamed;

import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node as XML text.
 */
public final class XmlWriter {

	private final Writer writer;
	private final boolean indent;

	public XmlWriter(Writer writer, boolean indent) {
		this.writer = writer;
		this.indent = indent;
	}

	public void write(Node node) {
		try {
			// A new factory and transformer are made for each write call.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			t.transform(new DOMSource(node), new StreamResult(writer));
		} catch (Exception e) {
			// Every failure, whether from building the transformer or from writing, is rethrown
			// unchecked with its message only; the caught exception is not attached as the cause.
			throw new IllegalStateException(e.getMessage());
		}
	}
}
