/*
 * Node whose getLevel always returns -2; its constructor passes both arguments straight to the
 * superclass.
 */
package unnamed;

public class RootNode extends CacheException {
    public RootNode(CacheException tree, String rootNode) {
        super(tree, rootNode);
    }

    public final int getLevel() {
        return -2;
    }
}
