package unnamed;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import resources.bundle.StringUtil;

/**
 * The worker rows beside the queue: one line per running item, "[thread] status", filled from
 * QueueTableModel with SortKey rows.
 */
public final class WorderView extends JPanel {
	public JList list = new JList();

	public WorderView() {
		super(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public final void setRows(Vector rows) {
		Vector lines = new Vector();
		// Null rows clear the list.
		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				SortKey key = (SortKey) rows.get(i);
				// Thread ids start at 0 and are shown from 1, and a negative id is the main
				// thread. So id 0 shows "[1] label" and id -1 shows "[Main] label".
				lines.add("[" + (key.threadId < 0 ? StringUtil.tran("Main") : String.valueOf(key.threadId + 1)) + "] " + key.label);
			}
		}
		list.setListData(lines);
	}
}
