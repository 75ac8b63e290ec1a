package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Reads an XML stream into the XmlDocument tree: the JDK parser builds a DOM, DomTreeBuilder
 * copies it.
 */
public final class XmlReader {

    private final Log log;

    /** Validate against the document's DTD. */
    public boolean longFormat = false;

    /** Drop whitespace between elements where a DTD says the content is elements only. */
    public boolean camelCase = false;

    /**
     * @param owner name of the class that reads, under which parse problems are logged
     */
    public XmlReader(String owner) {
        log = LogFactory.getLog(owner);
    }

    public XmlDocument parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(longFormat);
            factory.setIgnoringElementContentWhitespace(camelCase);
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            XmlNode root = new DomTreeBuilder().buildTree(factory.newDocumentBuilder().parse(in).getDocumentElement());
            return (XmlDocument) root.dn;
        } catch (SAXException e) {
            log.warn("XML not readable: " + e.getMessage());
            throw e;
        } finally {
            in.close();
        }
    }
}
