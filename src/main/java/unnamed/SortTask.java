/*
 * Sorts the model's items off the Swing thread while holding the list's own lock, so getRowCount
 * and getValueAt wait for the sort to finish. It then posts a full table refresh and a selection
 * restore to the Swing thread, the same steps RefreshTask performs.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.SwingUtilities;

public final class SortTask implements Runnable {

    private boolean active;
    private Comparator comparator;
    public final QueueTableModel owner;

    public SortTask(QueueTableModel owner, Comparator comparator, long l) {
        this.owner = owner;
        active = true;
        this.comparator = null;
        this.comparator = comparator;
    }

    public final void run() {
        if (owner.items == null) return;
        if (!active) return;
        synchronized (owner.items) {
            Collections.sort(owner.items, comparator);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                owner.fireTableDataChanged();
                owner.restoreSelection();
            }
        });
    }
}
