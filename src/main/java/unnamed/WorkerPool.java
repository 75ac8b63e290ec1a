package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pool of TransferThreads: numbered workers, retired workers still finishing, and two lazily
 * created helpers (the idle worker with index -1 and the transfer worker with index -2).
 */
public class WorkerPool {
    // get instance of log
    public static Log LOG = LogFactory.getLog(WorkerPool.class);

    // the worker status
    public int status;

    // the table model that owns the queue
    public QueueTableModel owner;

    // the single worker to process idle task
    public TransferThread idleWorker;

    /**
     * Created on the first getTransferWorker call; it writes to the message pane.
     */
    public TransferThread transferWorker;

    // the worker pool
    public List workers;

    // the list of worker been retired
    public List retiredWorkers;

    /**
     * Starts in status 2 (idle). Neither helper thread exists until it is first asked for.
     */
    public WorkerPool(QueueTableModel owner) {
        // idle status
        this.status = 2;
        this.owner = owner;

        // to create the lazy initial!
        this.idleWorker = null;
        this.transferWorker = null;

        // Synchronized lists make each single call atomic. Loops over them are only consistent
        // under this pool's lock.
        this.workers = Collections.synchronizedList(new ArrayList());
        this.retiredWorkers = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Sets the new status; when going idle and no worker is busy any more,
     * runs the actions for a finished queue.
     */
    public final void setStatus(final int newStatus) {
        // Status 1 is a request to go idle. It becomes 2 only when every worker has status 2 and
        // the idle worker is not at 3; otherwise it stays 1.
        if (newStatus == 1) {
            status = 1;

            int idleWorkers = 0;

            // Counts idle workers from the front and stops at the first busy one, so reaching size
            // means all are idle. An empty list counts as all idle.
            while (idleWorkers < workers.size() &&
                    (((TransferThread) workers.get(idleWorkers)).status ==
                    2))
                idleWorkers++;

            // May create and start the idle worker.
            if ((idleWorkers >= workers.size()) &&
                    (getIdleWorker().status != 3)) {
                status = 2;

                if (AppContext.getInstance().queuePanel != null) {
                    AppContext.getInstance().queuePanel.updateDisplay();
                }

                if (GlobalOptions.getInstance().autoRefreshDir) {
                    AppUtils.refreshViews();
                }

                // Play the sound!
                if (GlobalOptions.getInstance().soundEnable &&
                        !GlobalOptions.getInstance().soundTriggers[0][1].trim().equals("")) {
                    AppUtils.playSound(GlobalOptions.getInstance().soundTriggers[0][1]);
                }
				
				// Process the trigger
				if(GlobalOptions.getInstance().triggerEnable) {
					String program = GlobalOptions.getInstance().soundTriggers[1][1].trim();
					
					if(!program.equals("")) {
                        String workingDir = GlobalOptions.getInstance().soundTriggers[2][1].trim();
						// Runs only once the whole queue has finished; a blank program is skipped.
						AppUtils.runProcess(program, workingDir, null, null);	
					}	
				}
            }
        } else if (newStatus == 3) {
            status = 3;
        } else
            LOG.error("Unknown new status");

        // Runs for every call, including an unknown status that leaves status unchanged.
        owner.refreshVisibleRows();
    }

    /**
     * the Get idle worker method. For get the idle worker.
     *
     * @return the idle worker
     */
    public final TransferThread getIdleWorker() {
        // Created and started on first use with no panel, then reused.
        if (idleWorker == null) {
            /* create the worker. And it will not display */
            idleWorker = new TransferThread(this, false,
                    owner, null, (short) -1);
            idleWorker.start();
        }

        return idleWorker;
    }

    public final TransferThread getTransferWorker() {
        if (transferWorker == null) {
            transferWorker = new TransferThread(this, false,
                    owner, AppContext.getInstance().messagePane, (short) -2);
            transferWorker.start();
        }

        return transferWorker;
    }

    /**
     * the Remove retired workers method. For remove the retired workers.
     */
    public final void removeRetiredWorkers() {
        int i;
        TransferThread thread;

        i = 0;

        // A worker is dropped once its status reaches 2. The i-- keeps i in place after a removal
        // so the next entry is not skipped.
        while (i < retiredWorkers.size()) {
            thread = (TransferThread) retiredWorkers.get(i);

            if (thread.status == 2) {
                retiredWorkers.remove(i);
                i--;
            }

            i++;
        }
    }

    /**
     * the Set thread count method. For adjust the worker's count.
     *
     * @param iThreadCount           the wanted number of workers
     * @param informationPanels      the panels of the workers; entry i + 1 belongs to worker i
     */

    public final synchronized void setThreadCount(final int iThreadCount,
                                                  final List informationPanels) {
        int i, iIndex;
        TransferThread worker;

        // New worker i gets informationPanels entry i + 1, so the list needs at least iThreadCount
        // + 1 entries. Only worker 0 may show the animation.
        if (workers.size() < iThreadCount) {
            i = workers.size();

            // add the work thread
            while (i < iThreadCount) {
                // only the first thread display animatedGIF
                worker = new TransferThread(this,
                        ((i == 0) ? GlobalOptions.getInstance().toBundle : false),
                        owner, (JTextPane) informationPanels.get(i + 1),
                        (short) i);
                workers.add(worker);
                worker.start();

                // if we are in a working status, directly start!
                if (status == 3) {
                    worker.resumeTransfer();
                }

                i++;
            }
        } else if (workers.size() == iThreadCount) {
            LOG.debug(
                    "Same thread number, do not change current working threads.");
        } else {
            // stop the work thread
            iIndex = iThreadCount;

            // Shrinking from 5 to 2 retires indices 2, 3 and 4, each removed while iIndex stays at
            // 2. Retired workers are aborted without a full stop and stay until
            // removeRetiredWorkers finds them at status 2.
            while (iIndex < workers.size()) {
                worker = (TransferThread) workers.get(iIndex);

                // not kill the thread, but will retire it!
                worker.transferAbort(false, false);

                // add this thread to the queue
                retiredWorkers.add(workers.remove(iIndex));

                // the index stays the same, as the removal shifted the list
                iIndex--;
                iIndex++;
            }
        }
    }

    /**
     * do the setIdle job.
     */
    public final synchronized void setIdle() {
        // Pauses current, retired and helper workers before asking for status 1. Retired cleanup
        // runs even if the pool was already idle.
        int i;
        TransferThread worker;

        i = 0;
        while (i < workers.size()) {
            worker = (TransferThread) workers.get(i);

            worker.pause();

            i++;
        }

        i = 0;
        while (i < retiredWorkers.size()) {
            worker = (TransferThread) retiredWorkers.get(i);
            worker.pause();

            i++;
        }

        getIdleWorker().pause();

        getTransferWorker().pause();

        if (status == 2) {
            LOG.error("The status has already been idle!");
        } else {
            setStatus(1);
        }

        // okay remove the retired workers
        removeRetiredWorkers();
    }

    /**
     * the Stop workers method. For stop all workers in the pool.
     *
     * @param closeSocketDirectly whether the sockets are closed directly
     */

    public final synchronized void stopWorkers(boolean closeSocketDirectly) {
        // Unlike retiring, this aborts every worker with true. It then asks for idle without
        // checking the current status.
        int i;
        TransferThread worker;

        i = 0;

        while (i < workers.size()) {
            worker = (TransferThread) workers.get(i);

            worker.transferAbort(true, closeSocketDirectly);
            i++;
        }

        i = 0;

        while (i < retiredWorkers.size()) {
            worker = (TransferThread) retiredWorkers.get(i);

            worker.transferAbort(true, closeSocketDirectly);
            i++;
        }

        getIdleWorker().transferAbort(true, closeSocketDirectly);

        getTransferWorker().transferAbort(true, closeSocketDirectly);

        ClearSessionCacheDialog.clearCaches(false, true, false);

        setStatus(1);
        removeRetiredWorkers();
    }

    public final synchronized void stopWorker(int index, boolean closeSocketDirectly) {
        TransferThread worker;
        // An out-of-range index is ignored. The aborted worker stays in the workers list.
        if (index < 0 || index >= workers.size()) {
            return;
        }
        worker = (TransferThread) workers.get(index);
        worker.transferAbort(false, closeSocketDirectly);
    }

    /**
     * Counts only numbered workers, not the idle and transfer helpers.
     */
    public final int getThreadCount() {
        return workers.size();
    }

    /**
     * the ToString method. For convert the object to String.
     *
     * @return the String represent this object
     */
    @Override
    public synchronized String toString() {
        StringBuffer statusInfo = new StringBuffer();
        String newLine = System.getProperty("line.separator");

        // show the whole thread information
        statusInfo.append(workers.size() + 2 + " " + "Thread Workers:");
        statusInfo.append(newLine);

        // first show the idle worker
        statusInfo.append(getIdleWorker().toString());
        statusInfo.append(newLine);

        statusInfo.append(getTransferWorker().toString());
        statusInfo.append(newLine);
        // then the working thread
        for (int i = 0; i < workers.size(); i++) {
            statusInfo.append(((TransferThread) workers.get(i)).toString());
            statusInfo.append(newLine);
        }

        AppContext.getInstance();
        // The task cache is listed only in nightly builds.
        if (AppContext.nightlyBuild) {
            statusInfo.append("Tasks:");
            statusInfo.append(newLine);

            statusInfo.append(AppContext.getInstance().scheduler.queue.itemCache.
                    toString());
        }

        return statusInfo.toString();
    }

    /** do the setTransferring job. */
    public final synchronized void setTransferring() {
        if (AppContext.getInstance().toolBar != null) {
            AppContext.getInstance().toolBar.updateButtons();
        }

        int i;
        TransferThread worker;

        i = 0;

        // Only current workers and the helpers are resumed; retired workers stay paused.
        while (i < workers.size()) {
            worker = (TransferThread) workers.get(i);

            worker.resumeTransfer();

            i++;
        }

        getIdleWorker().resumeTransfer();

        getTransferWorker().resumeTransfer();

        if (status == 3) {
            LOG.error("The status has already been transferring!");
        }

        // Set to 3 even when already transferring; that case is only logged.
        setStatus(3);
    }

}
