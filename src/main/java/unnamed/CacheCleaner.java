/*
 * Drops file listings older than thirty minutes from the shared FileListCache, using one lazily
 * created instance whose sweep Runnable is handed to the DeferredTask base. Each sweep runs only
 * if five minutes have passed since the stored last-run time, then locks the cache object while
 * walking its map.
 */
package unnamed;

import java.util.Iterator;

public final class CacheCleaner extends DeferredTask {

    private static CacheCleaner instance;

    private long lastRunTime = System.currentTimeMillis();

    private final Runnable sweep = new Runnable() {

        public final void run() {
            long now;
            /*
            Check if we should run this cleanup task at all via
            basic comparsion of required delay and the time when cache
            was last time checked for unused cache entries
             */
            if ((now = System.currentTimeMillis()) - getLastRunTime(CacheCleaner.this) > 5l * 60 * 1000l) {
                // Locks the same object whose synchronized methods read and write this map, so no
                // other cache call changes it mid-iteration.
                synchronized (FileListCache.getInstance()) {
                    for (Iterator i = FileListCache.getCacheMap(FileListCache.getInstance()).values().iterator(); i.hasNext(); ) {
                        CacheEntry entry;
                        // For example, an entry stamped at 0 is removed once now exceeds
                        // 1,800,000.
                        if ((entry = (CacheEntry) i.next()).timestamp + 30 * 60 * 1000 < now)
                            i.remove();
                    }
                }

                setLastRunTime(CacheCleaner.this, now);
            }
        }
    };

    private CacheCleaner() {
        delay = 5l * 60 * 1000l;
        super.task = sweep;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    synchronized private static CacheCleaner lazyInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }

        return instance;
    }

    public static CacheCleaner getInstance() {
        return lazyInstance();
    }

    public static long getLastRunTime(CacheCleaner instance) {
        return instance.lastRunTime;
    }

    public static long setLastRunTime(CacheCleaner instance, long modified) {
        instance.lastRunTime = modified;
        return modified;
    }

}
