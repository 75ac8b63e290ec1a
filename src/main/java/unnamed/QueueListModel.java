package unnamed;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The saved queue files shown by FileRestoreDialog, one FileEntry3 an entry.
 */
public class QueueListModel extends AbstractListModel {
	public List entries;

	public QueueListModel(List entries) {
		this.entries = entries;
	}

	public int getSize() {
		return entries.size();
	}

	public Object getElementAt(int index) {
		return getFile(index).getName();
	}

	public FileEntry3 getFile(int index) {
		return (FileEntry3) entries.get(index);
	}

	/** Deletes the queue file and drops it from the list; an index outside the list does nothing. */
	public void remove(int index) {
		if (index < 0 || index >= entries.size())
			return;
		// A canceled delete returns early and leaves the entry in the list.
		try {
			getFile(index).delete();
		} catch (UserCanceledException e) {
			return;
		}
		// No list event is fired here; fireContentsChanged is public so the caller can fire one.
		entries.remove(index);
	}

	public void fireContentsChanged(Object source, int index0, int index1) {
		super.fireContentsChanged(source, index0, index1);
	}
}
