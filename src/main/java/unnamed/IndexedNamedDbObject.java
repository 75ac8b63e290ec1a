/*
 * A NamedDbObject built from a basis node and a name, with no state of its own.
 */
package unnamed;

public final class IndexedNamedDbObject extends NamedDbObject {
    public IndexedNamedDbObject(CacheException basisNode, String name, int indexedKey) {
        super(basisNode, name);
    }
}
