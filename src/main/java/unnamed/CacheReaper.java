/*
 * Drops expired records from the shared JmDNS cache on a fixed timer. start() registers this task
 * on jmDNS.timer, and each run() holds the jmDNS monitor. It copies every cached value under the
 * cache lock, then checks the copies against one timestamp. It passes each expired lease to
 * jmDNS.expire and then removes it from the cache.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * Periodically remove expired records from the cache.
 */
public final class CacheReaper extends TimerTask {
    private CacheReaper(JmDNS jmDNS) {
        this.jmDNS = jmDNS;
    }

    public final void start() {
        // Timer delays are in milliseconds: the first run comes 10 s after start() and then every
        // 10 s.
        jmDNS.timer.schedule(this, 10000L, 10000L);
    }

    /**
     * @see java.util.TimerTask#run()
     */
    public final void run() {
        // Nothing is reaped once the state is DNSState.f.
        synchronized (jmDNS) {
            if (jmDNS.state == DNSState.f)
                return;
            jmDNS.logger.finest("run() JmDNS reaping cache");

            // Remove expired answers from the cache
            List list;
            // Values are copied into a private list so that expire and remove run after the cache
            // iteration has finished.
            list = new ArrayList();
            synchronized (jmDNS.cache) {
                for (Iterator i = jmDNS.cache.entries(); i.hasNext();) {
                    // Each entry is the head of a chain linked through next, so every node's value
                    // is collected, not only the head's.
                    for (CacheNode cacheNode = (CacheNode) i.next(); cacheNode != null; cacheNode = cacheNode.next) {
                        list.add(cacheNode.value);
                    }

                }

            }
            // A single timestamp serves every check and the expire call, so all leases in one pass
            // are judged at the same instant.
            long now = System.currentTimeMillis();
            for (Iterator i = list.iterator(); i.hasNext();) {
                Lease c = (Lease) i.next();
                if (c.isExpiredAt(now)) {
                    // Record expired ..
                    jmDNS.expire(now, c);
                    jmDNS.cache.remove(c);
                }
            }

        }
    }

    private final JmDNS jmDNS;
}
