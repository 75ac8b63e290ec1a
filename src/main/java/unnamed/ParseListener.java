package unnamed;

/**
 * Marks the data nodes of the bookmarks document that read themselves from SAX events.
 */
public interface ParseListener {
}
