/*
 * Renders DocType and Comment nodes as markup text, building the doctype from its name, public and
 * system identifiers and any non-empty internal subset.
 */
package unnamed;

/**
 * Writes nodes of the XML tree as XML text.
 */
public final class ToStringHelper {

    public String format(DocType docType) {
        StringBuffer out = new StringBuffer("<!DOCTYPE ").append(docType.name);
        if (docType.publicId != null)
            out.append(" PUBLIC \"").append(docType.publicId).append('"');
        if (docType.systemId != null)
            out.append(docType.publicId == null ? " SYSTEM " : " ").append('"').append(docType.systemId).append('"');
        if (docType.internalSubset != null && docType.internalSubset.length() > 0)
            out.append(" [").append(docType.internalSubset).append(']');
        return out.append('>').toString();
    }

    public String describe(Comment comment) {
        // The comment text is put between the delimiters as it stands.
        return "<!--" + comment.text + "-->";
    }
}
