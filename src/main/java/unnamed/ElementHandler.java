package unnamed;

/**
 * A SAX handler of one element of the bookmarks document (bookmarks, category, site). While a
 * document is parsed, the handler that is current receives the events; a nested handler hands
 * control back to its parent when its own element ends.
 */
public interface ElementHandler {
    /**
     * A nested handler is current only while its own element is open; when that element ends,
     * control goes back to getParentHandler.
     */
    void startElement(String namespaceURI, String localName, String qualifiedName,
                      org.xml.sax.Attributes atts) throws org.xml.sax.SAXException;

    void endElement(String namespaceURI, String localName, String qualifiedName)
            throws org.xml.sax.SAXException;

    /**
     * SAX may split one element's text over several calls, and only ch[start] up to start + length
     * is valid.
     */
    void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException;

    ElementHandler getParentHandler();

    void setCurrentHandler(ElementHandler handler);
}
