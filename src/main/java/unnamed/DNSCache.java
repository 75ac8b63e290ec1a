package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The records JmDNS has heard, chained by name (CacheNode).
 */
public final class DNSCache {
    private final Map heads = new HashMap();

    public synchronized void add(Lease rec) {
        CacheNode node = new CacheNode(rec);
        // The new record heads its name's chain, so the newest is found first. Duplicates are not
        // checked.
        node.next = (CacheNode) heads.get(rec.key);
        heads.put(rec.key, node);
    }

    public synchronized boolean remove(Lease rec) {
        CacheNode prev = null;
        for (CacheNode node = (CacheNode) heads.get(rec.key); node != null; prev = node, node = node.next) {
            // Matched by identity, not equals, so only that exact object is removed.
            if (node.value == rec) {
                // Removing the head moves the name to the next node, or drops the name once its
                // chain is empty.
                if (prev != null)
                    prev.next = node.next;
                else if (node.next != null)
                    heads.put(rec.key, node.next);
                else
                    heads.remove(rec.key);
                return true;
            }
        }
        return false;
    }

    /** The cached record equal to rec (same entry and data), or null. */
    public synchronized Lease get(Lease rec) {
        for (CacheNode node = (CacheNode) heads.get(rec.key); node != null; node = node.next) {
            if (node.value.equals(rec))
                return node.value;
        }
        return null;
    }

    public synchronized Lease getCachedRecord(String name, int type, int clazz) {
        // The name is looked up lower-cased, so records stored under a key with capitals are not
        // found here.
        for (CacheNode node = (CacheNode) heads.get(name.toLowerCase()); node != null; node = node.next) {
            if (node.value.type == type && node.value.clazz == clazz)
                return node.value;
        }
        return null;
    }

    /** The head CacheNode of every name, copied so the cache may change while they are read. */
    public synchronized Iterator entries() {
        return new ArrayList(heads.values()).iterator();
    }
}
