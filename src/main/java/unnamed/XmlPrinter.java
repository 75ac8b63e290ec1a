/*
 * Pretty-prints XML to standard output, but only while printEnabled is true. A string is parsed
 * with the DocumentBuilder built in the constructor, and the DOM is then walked recursively from
 * the document element. printNode dispatches by node type, elements print their tag, attributes
 * and children one level deeper, and text, comments and CDATA go through printWrapped, which wraps
 * words near 80 columns. Padding is cut from an 80-space literal, so indent times indentWidth must
 * not exceed 80, or substring throws.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlPrinter
{
    // spaces per indent level
    private int indentWidth = 3;

    public boolean printEnabled = false;

    private DocumentBuilderFactory documentBuilderFactory = null;
    private DocumentBuilder documentBuilder = null;

    public XmlPrinter()
    {
        try
        {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // If the factory rejects a feature, the exception is ignored and the builder is still
            // created; features after the rejected one are not applied.
            try
            {
                // keep external entities and DTDs out of parsed input
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch(ParserConfigurationException e)
            {
            }
            // If this fails, documentBuilder stays null.
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        catch(ParserConfigurationException e)
        {
        }
    }

    public final void print(Document document)
    {
        if(printEnabled)
        {
            // Starts at the root element at depth 0, so nodes outside it, such as a doctype, are
            // not printed.
            printNode(document.getDocumentElement(), 0);
        }
    }

    public final void print(String xmlString)
    {
        if(printEnabled)
        {
            Document document;
            try
            {
                // Parse and read failures are swallowed, so malformed input prints nothing instead
                // of throwing.
                document = this.documentBuilder.parse(new InputSource(new StringReader(xmlString)));
                print(document);
            }
            catch(SAXException sxe)
            {
                // Error generated during parsing
            }
            catch(IOException ioe)
            {
                // I/O error
            }
        }
    }

    private void printNode(Node node, int indent)
    {
        // Only CDATA, comment, element and text nodes produce output; every other type falls
        // through silently.
        switch(node.getNodeType())
        {
            case Node.CDATA_SECTION_NODE:
                printCData(node, indent);
                break;
            case Node.COMMENT_NODE:
                printComment(node, indent);
                break;
            case Node.DOCUMENT_NODE:
                break;
            case Node.DOCUMENT_TYPE_NODE:
                break;
            case Node.ELEMENT_NODE:
                printElement(node, indent);
                break;
            case Node.ENTITY_NODE:
                break;
            case Node.ENTITY_REFERENCE_NODE:
                break;
            case Node.NOTATION_NODE:
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                break;
            case Node.TEXT_NODE:
                printText(node, indent);
                break;
        }
    }

    private void printCData(Node node, int indent)
    {
        System.out.print("                                                                                ".substring(0, indent * indentWidth));
        System.out.println("<![CDATA[");
        printWrapped(node.getNodeValue(), indent + 1);
        System.out.print("                                                                                ".substring(0, indent * indentWidth));
        System.out.println("]]>");
    }

    private void printText(Node node, int indent)
    {
        // Text goes one level deeper than the indent passed in, which is already one level deeper
        // than its parent element, so element text sits two levels in.
        printWrapped(node.getNodeValue(), indent + 1);
    }

    private void printComment(Node node, int indent)
    {
        System.out.print("                                                                                ".substring(0, indent * indentWidth));
        System.out.println("<!-- ");
        printWrapped(node.getNodeValue(), indent + 1);
        System.out.print("                                                                                ".substring(0, indent * indentWidth));
        System.out.println(" -->");
    }

    private void printElement(Node node, int indent)
    {
        final String rootNodeName = node.getNodeName();
        System.out.print("                                                                                ".substring(0, indent * indentWidth));
        System.out.print("<");
        System.out.print(rootNodeName);

        final NamedNodeMap attributes = node.getAttributes();
        for(int i = 0; ((attributes != null) && (i < attributes.getLength())); i++)
        {
            // With two or more attributes, each goes on its own line two levels deeper and a blank
            // line follows the opening tag; a single attribute stays inline after one space.
            if(attributes.getLength() > 1)
            {
                System.out.println();
                System.out.print("                                                                                ".substring(0, (2 + indent) * indentWidth));
            }
            else
            {
                System.out.print(" ");
            }

            final Node attribute = attributes.item(i);
            System.out.print(attribute.getNodeName());
            System.out.print("=\"");
            System.out.print(attribute.getNodeValue());
            System.out.print("\"");
        }

        System.out.println(">");
        if(attributes.getLength() > 1)
        {
            System.out.println();
        }

        // Children recurse one level deeper, and the closing tag returns to this element's indent.
        if(node.hasChildNodes())
        {
            final NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++)
            {
                printNode(nodeList.item(i), indent + 1);
            }
        }

        System.out.print("                                                                                ".substring(0, indent * indentWidth));
        System.out.print("</");
        System.out.print(rootNodeName);
        System.out.println(">");
    }

    private void printWrapped(String text, int indent)
    {
        // Newlines become spaces and StringTokenizer splits on whitespace, so whitespace-only text
        // yields no tokens and prints nothing, not even padding.
        StringTokenizer tok = new StringTokenizer(text.replace('\n', ' '));
        // len counts the columns used on the current line, starting at the padding width.
        int len = indent * indentWidth;
        if(tok.countTokens() > 0)
        {
            System.out.print("                                                                                ".substring(0, indent * indentWidth));
        }
        while(tok.hasMoreTokens())
        {
            String token = tok.nextToken();
            // A token stays on the line while the running width, counting each token plus its
            // trailing space, is under 80. For example, indent 2 with width 3 starts len at 6, and
            // a 5-letter word brings it to 12.
            if((len += token.length() + 1) < 80 && token.length() < (80 - indent * indentWidth))
            {
                // The last token ends the line instead of adding a trailing space.
                if(tok.countTokens() > 0)
                {
                    System.out.print(token);
                    System.out.print(" ");
                }
                else
                {
                    System.out.println(token);
                }
            }
            else
            {
                // A token that crosses the limit, or is too long by itself, still closes the
                // current line, so that line may run past 80 columns; the next line is padded
                // again and len resets.
                System.out.println(token);
                if(tok.countTokens() > 0)
                {
                    System.out.print("                                                                                ".substring(0, indent * indentWidth));
                }
                len = indent * indentWidth;
            }
        }
    }
}
