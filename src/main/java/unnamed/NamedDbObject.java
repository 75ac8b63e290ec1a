/*
 * DbObject subtype that passes its basis node and name straight to DbObject.
 */
package unnamed;

public class NamedDbObject extends DbObject {
    public NamedDbObject(CacheException basisNode, String name) {
        super(basisNode, name);
    }
}
