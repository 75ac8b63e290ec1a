package unnamed;

import java.util.Vector;

import javax.swing.AbstractListModel;

public final class FileVisitor extends AbstractListModel {

//	list of entries
	public Vector messages = new Vector();

//	message adder
	public final void addMessage(FileEntry3 message) {
		messages.add(message);
		int size = messages.size();
		// Change events cover the last two rows. With 1 entry the range is 0..0; with 5 entries it
		// is 3..4.
		int index0 = size-2<0?0:size-2;
		int index1 = size-1;
		fireContentsChanged(this, index0, index1);
	}

//	message clearer
	public final void clearMessages() {
		messages.clear();
		// Fires for row 0 even when the list was already empty.
		fireContentsChanged(this, 0, 0);
	}

//	returns the total message count
	public final int getSize() {
		return messages.size();
	}

//	returns the entry at the index
	public final Object getElementAt(int index) {
		return messages.get(index);
	}

//	return messages as an array
	public final FileEntry3[] getMessagesArray() {
		// Returns a snapshot sized to the current count.
		FileEntry3[] list = new FileEntry3[messages.size()];
		messages.toArray(list);
		return list;
	}
} // FileVisitor
