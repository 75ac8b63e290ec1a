package unnamed;

/**
 * A node of the XML tree that holds other nodes: the document or an element.
 */
public interface Node2 {
}
