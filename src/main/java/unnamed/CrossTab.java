package unnamed;

import java.util.Vector;

/**
 * A listing shown outside the two panes, which the idle thread's session check brings up to date
 * once a second (AppContext.crossTab). Nothing in the program opens one, so that field stays null
 * and the check passes it by.
 */
public class CrossTab {
	/** What the tab shows: 2 is a listing whose entries are dropped when its session is checked. */
	public TabAction tabAction = new TabAction();

	public FileList fileList = new FileList();

	/** Brings the listing's totals up to date. */
	public void update() {
		fileList.refresh();
	}

	public static class TabAction {
		public int tab;
	}

	/** The entries of the listing and their total size. */
	public static class FileList {
		public Vector entries = new Vector();
		public long size;

		public void setEntries(Vector entries) {
			// A null list becomes an empty one, so refresh can always iterate it.
			this.entries = entries == null ? new Vector() : entries;
		}

		public void setSize(long size) {
			this.size = size;
		}

		/** Recounts the total size from the entries. */
		public void refresh() {
			long total = 0;
			for (Object o : entries) {
				// Entries of other types add nothing to the total, and an empty list gives 0.
				if (o instanceof FileEntry3) {
					total += ((FileEntry3) o).getSize();
				}
			}
			size = total;
		}
	}
}
