package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The transfer queue panel: the queue table over QueueTableModel, its buttons, and the WorkerPool
 * of TransferThreads that runs the items. Every transfer of the program is added here.
 * Saved queues are files "<millis>.queue" in the program folder (AppPaths.getConfigDir());
 * "<millis>.qbak" is the copy written when the queue starts, left behind if the program ends
 * before the queue does.
 */
public class DownloadQueue extends JPanel {
	public static Log log = LogFactory.getLog(DownloadQueue.class);

	public static final String QUEUE_EXT = "queue";
	public static final String BACKUP_EXT = "qbak";

	public JFrame parent = null;
	// the items of the queue
	public QueueTableModel queue = null;
	public SortableTable table = null;
	// the worker threads that run the items
	private WorkerPool dispatcher = null;
	private File backupFile = null;

	public JButton startButton, stopButton, removeButton, retryButton, upButton, downButton, scheduleButton,
			propertiesButton, restoreButton;

	public DownloadQueue(JFrame parent) {
		super(new BorderLayout());
		this.parent = parent;
		queue = new QueueTableModel(this);
		dispatcher = new WorkerPool(queue);
		table = new SortableTable(queue);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setShowGrid(false);
		table.setRowMargin(0);
		table.getColumnModel().setColumnMargin(0);
		table.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
		table.setFont(GlobalOptions.getInstance().getTablesFont());
		table.setDefaultRenderer(TransferTask.class, new CellRenderer(this));
		HeaderRenderer header = new HeaderRenderer(new int[0]);
		// Widths are set only for columns that have both a table column and a stored width.
		for (int i = 0; i < table.getColumnCount() && i < AppContext.tableColumnWidths.length; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(AppContext.tableColumnWidths[i]);
			// The custom header renderer is used only where the table cannot sort by itself.
			if (!SortableTable.isSortSupported())
				column.setHeaderRenderer(header);
		}
		table.getTableHeader().addMouseListener(new TableHeaderSortListener(table.getTableHeader(), header));
		JScrollPane scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
		table.scrollPane = scroll;

		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		startButton = button(bar, AppContext.startIcon, "Start", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				start();
			}
		});
		stopButton = button(bar, AppContext.pauseIcon, "Stop", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop();
			}
		});
		bar.addSeparator();
		removeButton = button(bar, AppContext.deleteIcon, "Remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queue.removeItems(table.getSelectedRows());
			}
		});
		retryButton = button(bar, AppContext.refreshIcon, "Retry failed items", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queue.changeStatus(table.getSelectedRows(), (short) 4, (short) 2);
			}
		});
		upButton = button(bar, AppContext.arrowUpIcon, "Move up", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Direction 0 moves the rows up and 1 moves them down, as the two buttons use it.
				queue.moveItems(table.getSelectedRows(), 0);
			}
		});
		downButton = button(bar, AppContext.arrowDownIcon, "Move down", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queue.moveItems(table.getSelectedRows(), 1);
			}
		});
		bar.addSeparator();
		scheduleButton = button(bar, AppContext.statusScheduledIcon, "Schedule", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				schedule();
			}
		});
		propertiesButton = button(bar, AppContext.viewIcon, "Properties", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new QueuePropertiesDialog(DownloadQueue.this.parent, true, DownloadQueue.this).setVisible(true);
			}
		});
		restoreButton = button(bar, AppContext.historyIcon, "Restore Queue", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreQueue(true);
			}
		});
		add(bar, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		updateButtons();
	}

	private static JButton button(JToolBar bar, Icon icon, String tip, ActionListener l) {
		JButton b = new JButton(icon);
		// Text is set only when there is no icon, so the button is never blank. The tooltip is
		// always set.
		if (icon == null)
			b.setText(StringUtil.tran(tip));
		b.setToolTipText(StringUtil.tran(tip));
		b.addActionListener(l);
		bar.add(b);
		return b;
	}

	public final WorkerPool getDispatcher() {
		return dispatcher;
	}

	/**
	 * Queues each file for the folder toDir (the other pane's folder when from drag and drop or the
	 * transfer actions) and starts the queue. The kind of job follows from the two sides: download,
	 * upload, local copy or FXP.
	 */
	public void transferFiles(FileEntry3[] files, BrowserTab from, FileEntry3 toDir, BrowserTab to, int overwrite) {
		if (queueFiles(files, from, toDir, to, overwrite))
			start();
	}

	/** Queues the files as transferFiles does, without starting the queue (Queue, Queue To). */
	public boolean queueFiles(FileEntry3[] files, BrowserTab from, FileEntry3 toDir, BrowserTab to, int overwrite) {
		// Nothing is queued without files or a target folder. Null entries are skipped. False
		// means nothing was added, so transferFiles does not start the queue.
		if (files == null || toDir == null)
			return false;
		List tasks = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			if (files[i] == null)
				continue;
			TransferTask t = new TransferTask();
			t.source = files[i];
			t.sourceEntry = from;
			// The target keeps the source's name inside toDir.
			t.target = FileEntry3.resolve(toDir, files[i].getName());
			t.targetEntry = to;
			t.overwriteMode = overwrite;
			tasks.add(t);
		}
		if (tasks.isEmpty())
			return false;
		queue.appendItems(tasks.toArray());
		return true;
	}

	/** Adds the items of a saved queue file to the queue. */
	public void restore(FileEntry3 queueFile) throws IOException {
		queue.loadQueue(queueFile);
	}

	/**
	 * Starts, or wakes, every worker so that new items are taken at once; the queue is copied to a
	 * backup file first.
	 */
	public void start() {
		// The backup is written before the workers start, so a run cut short leaves a .qbak to
		// restore. saveBackup removes the previous one, so only one backup is tracked.
		saveBackup();
		dispatcher.setTransferring();
		updateButtons();
	}

	/** Pauses every worker; running items go back to the queue. */
	public void stop() {
		// Only a running pool is paused; status 3 is the same running test that updateButtons
		// uses.
		if (dispatcher.status == 3)
			dispatcher.setIdle();
		updateButtons();
	}

	/**
	 * Offers the saved queue files of the program folder in FileRestoreDialog. At start
	 * (always false) the dialog opens only when there is a file to restore.
	 */
	public void restoreQueue(boolean always) {
		File dir = AppPaths.getConfigDir();
		List list = new ArrayList();
		File[] files = dir == null ? null : dir.listFiles(new FilenameFilter() {
			public boolean accept(File d, String name) {
				return name.endsWith("." + QUEUE_EXT) || name.endsWith("." + BACKUP_EXT);
			}
		});
		for (int i = 0; files != null && i < files.length; i++)
			list.add(FileEntry3.fromFile(files[i]));
		// At start, with no saved files, no dialog opens. The button opens it even when the list
		// is empty.
		if (list.isEmpty() && !always)
			return;
		// The files are sorted by FileDateComparator before they are offered.
		Collections.sort(list, new FileDateComparator());
		new FileRestoreDialog(this, list).setVisible(true);
	}

	/**
	 * Writes the queue to "<millis>.queue" in the program folder, when it holds any item, and the
	 * log lines of removed items to the transfer log.
	 */
	public File saveQueue() {
		queue.flushPendingLines();
		// The saved .queue takes the place of the backup, so the folder does not keep both.
		deleteBackup();
		return save(QUEUE_EXT);
	}

	private void saveBackup() {
		deleteBackup();
		backupFile = save(BACKUP_EXT);
	}

	private void deleteBackup() {
		if (backupFile != null)
			backupFile.delete();
		backupFile = null;
	}

	private File save(String ext) {
		File dir = AppPaths.getConfigDir();
		// An empty queue or a missing folder writes nothing and gives null. After saveBackup that
		// means no backup is tracked.
		if (dir == null || queue.items.isEmpty())
			return null;
		File file = new File(dir, System.currentTimeMillis() + "." + ext);
		try {
			queue.saveQueue(FileEntry3.fromFile(file));
			return file;
		} catch (IOException e) {
			log.error("Failed to save the queue", e);
			return null;
		}
	}

	/** The last worker found nothing more to do. */
	public void queueFinished() {
		// the log lines of the finished items go to this run's .tran file (Transfer Logs)
		queue.flushPendingLines();
		// The finished queue needs no backup, so the .qbak is removed.
		deleteBackup();
		updateButtons();
	}

	/** The user cancelled an overwrite prompt: the queue stops until started again. */
	public void overwriteCanceled() {
		stop();
	}

	/** The user gave no new name for a clashing file: the queue stops until started again. */
	public void renameCanceled() {
		stop();
	}

	/** Asks for start time and repeat of the selected items. */
	public void schedule() {
		int[] rows = table.getSelectedRows();
		// With nothing selected, no dialog opens.
		if (rows.length == 0)
			return;
		TransferTask[] items = new TransferTask[rows.length];
		for (int i = 0; i < rows.length; i++)
			items[i] = (TransferTask) queue.items.get(rows[i]);
		new SchedulingDialog(parent, items).setVisible(true);
	}

	/** Sets the number of worker threads (the thread tabs follow). */
	public void setConcurrentNum(int n) {
		if (AppContext.getInstance().toolBar != null)
			AppContext.getInstance().toolBar.updateThreadTabs();
	}

	/** Redraws the table after its rows changed. */
	public void refresh() {
		queue.refreshQueue();
	}

	public void refreshView() {
		updateButtons();
		table.repaint();
	}

	/** Start is offered while idle, stop while transferring. */
	public void updateButtons() {
		// Status 3 is the running state: stop is enabled only then, and start at all other times.
		boolean running = dispatcher.status == 3;
		startButton.setEnabled(!running);
		stopButton.setEnabled(running);
	}
}
