package unnamed;

/**
 * One record of the JmDNS cache, chained to the other records of the same name.
 */
public final class CacheNode {
    public final Lease value;
    /**
     * Not final, so the chain can be relinked after construction.
     */
    public CacheNode next;

    public CacheNode(Lease value) {
        this.value = value;
    }
}
