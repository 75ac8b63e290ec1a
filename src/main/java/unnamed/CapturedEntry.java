/*
 * Root node under the given container; the option argument is ignored.
 */
package unnamed;

public final class CapturedEntry extends RootNode {
    public CapturedEntry(CacheException parentContainer, String name, int option) {
        super(parentContainer, name);
    }
}
