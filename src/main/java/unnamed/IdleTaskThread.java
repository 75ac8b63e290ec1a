/*
 * Runs a single low-priority daemon thread that wakes every 500 ms and walks a shared list of
 * DeferredTask wrappers. It runs each task whose delay has passed since its last run. The tasks
 * cover cache clearing, icon loading and flushing, idle session disconnects, state saving,
 * maintenance and garbage collection. getInstance creates the thread lazily, registers all tasks
 * before starting it, and the loop keeps going while AppContext.confirmOnExit is true.
 */
package unnamed;

import java.util.Vector;

public final class IdleTaskThread extends Thread {
    private Vector tasks;

    private static IdleTaskThread instance;

    private Runnable cacheCleanTask = new Runnable() {
        public final void run() {
            GlobalOptions.getInstance().getSslInterface().clearCache();
        }
    };

    private DeferredTask cacheCleanScheduler;

    private Runnable flushTask = new Runnable() {
        public final void run() {
            final FileIconProvider provider = AppContext.getInstance().getLocalFileView();

            if (provider != null) {
                provider.loadResourceIcons();
            }
        }
    };

    private DeferredTask flushScheduler;

    private Runnable logFlushTask = new Runnable() {
        public final void run() {
            final FileIconProvider provider = AppContext.getInstance().getLocalFileView();

            if (provider != null) {
                provider.flushDeferredIcons();
            }
        }
    };

    private DeferredTask logFlushScheduler;

    private Runnable releaseLocksTask = new Runnable() {
        public final void run() {
            FtpSession.disconnectIdleSessions();
        }
    };

    private DeferredTask releaseLocksScheduler;

    private Runnable pruneTask = new Runnable() {
        public final void run() {
            AppUtils.releaseFinishedSounds();
        }
    };

    private DeferredTask pruneScheduler;

    private Runnable saveStateTask = new Runnable() {
        public final void run() {
            MainFrame.saveState();
        }
    };

    private DeferredTask saveStateScheduler;

    private Runnable periodicMaintenanceTask = new Runnable() {
        public final void run() {
            IdentServerDialog.updateIdentServer();

            // Runs on about 20% of the passes in which this task fires, and only when update
            // checks are enabled.
            if (GlobalOptions.getInstance().checkUpdate) {
                if (Math.random() > 0.8) {
                    MainFrame.checkForUpdate(false);
                }
            }

            if (BookmarkStore.getInstance().hasPendingChanges()) {
                BookmarkSyncDialog.queueTransfer();
            }

            // brings the local panes up to date once the program is up
            AppUtils.refreshViews();

            GlobalOptionsDialog.loadSystemLocalesAndLooks();

            FileIconProvider provider;

            if ((provider = AppContext.getInstance().getLocalFileView()) != null) {
                provider.loadPendingIcons();
            }

            // The config directory is created if missing; any failure is ignored so the idle loop
            // keeps running.
            if (SystemLauncher.isWindowsExplorer()) {
                try {
                    FileEntry3 entry = FileEntry3.fromFile(AppPaths.getConfigDir());

                    if (!entry.exists()) {
                        entry.makeDirectories();
                    }
                } catch (Exception e) {}
            }
        }
    };

    private DeferredTask periodicMaintenanceScheduler;

    private Runnable sessionCheckTask = new Runnable() {
        public final void run() {
            if (AppContext.getInstance().crossTab != null) {
                AppContext.getInstance().crossTab.update();

                // Tab value 2 clears the list's entries; any other value resets its size to 0 and
                // refreshes it.
                if (AppContext.getInstance().crossTab.tabAction.tab == 2) {
                    AppContext.getInstance().crossTab.fileList.setEntries((Vector) null);
                } else {
                    AppContext.getInstance().crossTab.fileList.setSize(0L);
                    AppContext.getInstance().crossTab.fileList.refresh();
                }
            }
        }
    };

    private DeferredTask sessionCheckScheduler;

    private Runnable gcTask = new Runnable() {
        public final void run() {
            MemoryUtil.collectGarbage();
        }
    };

    private DeferredTask gcScheduler;

    private IdleTaskThread() {
        super("idle");

        this.tasks = new Vector();

        // With a delay of Long.MAX_VALUE, the elapsed time can never exceed the delay, so once
        // such a task has run it is never run again.
        this.cacheCleanScheduler = new DeferredTask(this.cacheCleanTask, 9223372036854775807L, false);
        this.flushScheduler = new DeferredTask(this.flushTask, 9223372036854775807L, false);
        this.logFlushScheduler = new DeferredTask(this.logFlushTask, 9223372036854775807L, false);
        // Checked every 500 ms, a 1000 ms delay fires at about 1500 ms intervals. After a run at
        // t, the checks at t+500 and t+1000 are skipped because the elapsed time is not greater
        // than the delay, and the check at t+1500 runs it.
        this.releaseLocksScheduler = new DeferredTask(this.releaseLocksTask, 1000L, false);
        this.pruneScheduler = new DeferredTask(this.pruneTask, 3000L, false);
        // 300000 ms is five minutes between state saves.
        this.saveStateScheduler = new DeferredTask(this.saveStateTask, 300000L, false);
        this.periodicMaintenanceScheduler = new DeferredTask(this.periodicMaintenanceTask, 9223372036854775807L, false);
        this.sessionCheckScheduler = new DeferredTask(this.sessionCheckTask, 1000L, false);
        this.gcScheduler = new DeferredTask(this.gcTask, 3000L, false);
    }

    public static synchronized IdleTaskThread getInstance() {
        if (instance == null) {
            startIdleThread();
        }

        return instance;
    }

    /**
     * Tasks are added before start() so the first pass already sees them. Priority 1 is
     * Thread.MIN_PRIORITY, and as a daemon the thread does not keep the JVM alive.
     */
    private static synchronized void startIdleThread() {
        if (instance == null) {
            instance = new IdleTaskThread();
            instance.scheduleTasks();
            instance.setPriority(1);
            instance.setDaemon(true);
            instance.start();
        }
    }

    private synchronized void scheduleTasks() {
        this.addTask(this.releaseLocksScheduler);
        this.addTask(this.flushScheduler);
        this.addTask(this.cacheCleanScheduler);
        this.addTask(this.pruneScheduler);
        this.addTask(this.saveStateScheduler);
        this.addTask(this.periodicMaintenanceScheduler);
        this.addTask(this.sessionCheckScheduler);
        this.addTask(this.gcScheduler);
        this.addTask(FileListCache.getCleaner());
        this.addTask(this.logFlushScheduler);
    }

    /**
     * Returning null past the end is what ends the inner loop in run(). Fetching by index under
     * the lock means a task added during a pass is still reached.
     */
    private synchronized DeferredTask getTask(int offset) {
        DeferredTask task;

        if ((offset >= 0) && (offset < this.tasks.size())) {
            task = (DeferredTask) tasks.get(offset);
        } else {
            task = null;
        }

        return task;
    }

    private synchronized void addTask(DeferredTask deferredTask) {
        tasks.add(deferredTask);
    }

    @Override
    public final void run() {
        // The loop ends once confirmOnExit turns false.
        while (AppContext.getInstance().confirmOnExit) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {}

            int taskIdx = 0;
            long currentTime = System.currentTimeMillis();
            DeferredTask task;

            while ((task = this.getTask(taskIdx++)) != null) {
                // A delay of 0 disables a task. Time is taken once per pass and stored before
                // run(), so each interval is measured from when the task started.
                if ((task.delay == 0L) || ((task.lastRunTime >= 0L) && ((currentTime - task.lastRunTime) <= task.delay))) {
                    continue;
                }

                task.lastRunTime = currentTime;
                task.run();
            }
        }
    }
}
