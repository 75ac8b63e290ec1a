/*
 * Runs on the Swing thread to fire a full data change on its model and reselect marked rows,
 * unless cancel was called before it ran.
 */
package unnamed;

public final class RefreshTask implements Runnable {

    private boolean active;
    public final QueueTableModel owner;

    public RefreshTask(QueueTableModel owner, long l) {
        this.owner = owner;
        active = true;
    }

    public final void cancel() {
        active = false;
    }

    public final void run() {
        if (!active) return;
        owner.fireTableDataChanged();
        owner.restoreSelection();
    }
}
