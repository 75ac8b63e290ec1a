package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Properties of the remote pane's selection: what the pane knows of the entries, and the values
 * the remote pane's model changes. The permissions of the first entry (the Unix mode on FTP and
 * SFTP, the access table on S3) are applied to all with RemoteFileModel.changePermissions, an S3
 * object's metadata with updateMetadata, a bucket's access logging with setBucketLogging. Only what
 * the user changed is applied.
 */
public final class PropertiesDialog extends JDialog {
	private static final Log log = LogFactory.getLog(PropertiesDialog.class);

	private final RemoteTab tab;
	private final List files;

	// the current values, read before the dialog is built; null where the site has none
	private TableDataSource permission = null;
	private Map metadata = null;
	private String bucket = null;
	private String[] buckets = null;
	private BucketLoggingStatus logging = null;

	public JTextField modeField = null;
	public JTable aclTable = null;
	public JCheckBox subfoldersBox = new JCheckBox(StringUtil.tran("Apply to subfolders"));
	public DefaultTableModel metadataModel = null;
	private JTable metadataTable = null;
	public AccessLogPanel logPanel = null;
	public JButton okButton = new JButton(StringUtil.tran("OK"));
	public JButton cancelButton = new JButton(StringUtil.tran("Cancel"));
	private boolean aclChanged = false;
	private boolean metadataChanged = false;

	/**
	 * The entries are copied into a list; the array is also passed on to build for the description
	 * text.
	 */
	private PropertiesDialog(RemoteTab tab, FileEntry3[] entries) {
		super(JOptionPane.getFrameForComponent(tab), StringUtil.tran("Properties"), true);
		this.tab = tab;
		this.files = new ArrayList(Arrays.asList(entries));
	}

	/** Reads the current values of the first entry in the background, then shows the dialog. */
	public static void open(final RemoteTab tab, final FileEntry3[] entries) {
		// Built now but left empty; it is filled and shown only after load has finished.
		final PropertiesDialog dialog = new PropertiesDialog(tab, entries);
		// The wait cursor stays until the background load ends, whether or not the load succeeded.
		tab.setCursor(AppContext.waitCursor);
		RemoteFileModel.runInThread(new Runnable() {
			public void run() {
				try {
					dialog.load();
				} finally {
					// This runs in finally, so the dialog still opens, with fewer controls, when
					// load fails or gets no session; the Swing work goes back to the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tab.setCursor(AppContext.defaultCursor);
							dialog.build(entries);
							dialog.setVisible(true);
						}
					});
				}
			}
		});
	}

	private void load() {
		// Only the first entry is read; the values shown are applied to every selected entry.
		FileEntry first = (FileEntry) files.get(0);
		SiteProfile site = (SiteProfile) first.getSite();
		String path = first.getPath();
		// With no session, every value stays null and the dialog shows only the description.
		FtpSession session = FtpSession.borrowSession(first, tab);
		if (session == null)
			return;
		try {
			try {
				// A failure leaves permission null, so the permission controls are left out
				// instead of the dialog failing.
				permission = session.getPermission(first);
			} catch (Exception e) {
				log.warn(e);
			}
			// FTP gives the mode of folders only; a file's comes from its listing
			if (permission == null && site.protocol <= 5 && first.getPermissions() != null)
				permission = new ChannelHandler(first.getPermissions());
			// A bucket is a folder directly under the root: "/photos" gives the bucket "photos";
			// "/" and "/a/b" give none.
			if (site.isS3() && first.isDirectory() && path.lastIndexOf('/') == 0 && path.length() > 1) {
				bucket = path.substring(1);
				try {
					buckets = session.getBucketNames(true);
					// If either call fails, logging stays null and the logging panel is left out.
					logging = session.getBucketLogging(bucket);
				} catch (Exception e) {
					log.warn(e);
				}
			} else if (site.isS3()) {
				// what is entered for several entries or a folder's objects is added to theirs
				metadata = files.size() > 1 || first.isDirectory() ? new HashMap() : new MetadataStore().load(session, first);
			}
		} finally {
			// Released in finally, so a failed read does not leave the session held when the model
			// needs it.
			session.setOwnerPanel(null);
			session.unlock();
		}
	}

	private void build(FileEntry3[] entries) {
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JTextArea text = new JTextArea(BrowserTab.propertiesText(entries));
		text.setEditable(false);
		text.setOpaque(false);
		// Each add returns the next free row; the controls stack one per row, in the order they
		// are added.
		int row = add(form, 0, text);

		if (permission != null) {
			row = add(form, row, new JLabel(StringUtil.tran("Permissions"), AppContext.chmodIcon, JLabel.LEFT));
			// An access table is edited in a table; any other permission is shown as a mode
			// string.
			if (permission instanceof AccessControlEditor) {
				aclTable = new JTable(((AccessControlEditor) permission).getTableModel());
				aclTable.getModel().addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						// Any edit marks the table as changed; apply sends the table only then, or
						// when subfolders is ticked.
						aclChanged = true;
					}
				});
				row = add(form, row, scroll(aclTable));
			} else {
				modeField = new JTextField(permission.getDescription(), 10);
				row = add(form, row, modeField);
			}
			// The subfolders box is added once if any selected entry is a folder.
			for (int i = 0; i < files.size(); i++)
				if (((FileEntry3) files.get(i)).isDirectory()) {
					row = add(form, row, subfoldersBox);
					break;
				}
		}

		if (metadata != null) {
			row = add(form, row, new JLabel(StringUtil.tran("Metadata")));
			metadataModel = new DefaultTableModel(new Object[] { StringUtil.tran("Name"), StringUtil.tran("Value") }, 0);
			// The rows are shown sorted by name through a TreeMap, with each value shown as text.
			for (Iterator i = new TreeMap(metadata).entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				metadataModel.addRow(new Object[] { e.getKey(), String.valueOf(e.getValue()) });
			}
			metadataModel.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					metadataChanged = true;
				}
			});
			// Kept in a field so that apply can end an edit still in progress.
			final JTable table = metadataTable = new JTable(metadataModel);
			JButton addButton = new JButton(StringUtil.tran("Add"));
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// New rows start empty; apply drops any row whose name is blank.
					metadataModel.addRow(new Object[] { "", "" });
					table.changeSelection(metadataModel.getRowCount() - 1, 0, false, false);
					table.editCellAt(metadataModel.getRowCount() - 1, 0);
					table.requestFocusInWindow();
				}
			});
			JButton removeButton = new JButton(StringUtil.tran("Remove"));
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The edit is cancelled first so it cannot write into a row that is being
					// removed.
					if (table.isEditing())
						table.getCellEditor().cancelCellEditing();
					int[] rows = table.getSelectedRows();
					// Removal runs from the last index down, so each removal does not shift the
					// indices still to come.
					for (int i = rows.length - 1; i >= 0; i--)
						metadataModel.removeRow(rows[i]);
				}
			});
			JPanel box = new JPanel(new BorderLayout());
			box.add(scroll(table), BorderLayout.CENTER);
			JPanel buttons = new JPanel();
			buttons.add(addButton);
			buttons.add(removeButton);
			box.add(buttons, BorderLayout.SOUTH);
			row = add(form, row, box);
		}

		if (logging != null) {
			logPanel = new AccessLogPanel(StringUtil.tran("Access Logging"), buckets, bucket);
			// laid out with the target controls shown, so there is room when they are switched on
			logPanel.setTarget(new BucketLocation(bucket, "logs/"));
			row = add(form, row, logPanel);
		}

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(okButton);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// This is set after pack, so the size already allows for the target controls even if this
		// state hides them.
		if (logPanel != null)
			logPanel.setLoggingConfig(logging);
		setLocationRelativeTo(getParent());
	}

	/**
	 * Places c on the given row at full width and returns row + 1 for the next call.
	 */
	private static int add(JPanel form, int row, JComponent c) {
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = row;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.anchor = GridBagConstraints.WEST;
		g.weightx = 1;
		g.insets = new Insets(3, 3, 3, 3);
		form.add(c, g);
		return row + 1;
	}

	private static JScrollPane scroll(JTable table) {
		JScrollPane pane = new JScrollPane(table);
		// Room for about five rows plus the header: with 16-pixel rows, 16 * 5 + 26 = 106 pixels
		// high.
		pane.setPreferredSize(new Dimension(460, table.getRowHeight() * 5 + 26));
		return pane;
	}

	/** Closes the dialog and applies what was changed, one model job after the other. */
	public void apply() {
		TableDataSource newPermission = null;
		if (modeField != null) {
			String mode = modeField.getText().trim();
			// Accepts octal such as 755 or 0644, or symbolic such as rwxr-xr-x or drwxr-sr-x;
			// anything else marks the field and keeps the dialog open.
			if (!mode.matches("[0-7]{3,4}|[-dl]?([-r][-w][-xsStT]){3}")) {
				modeField.setBackground(AppContext.highlightColor);
				return;
			}
			newPermission = new ChannelHandler(mode);
			// An unchanged mode is not sent unless it must also go to the subfolders.
			if (newPermission.getDescription().equals(permission.getDescription()) && !subfoldersBox.isSelected())
				newPermission = null;
		} else if (aclTable != null && (aclChanged || subfoldersBox.isSelected())) {
			// The edited table object itself is applied, because its model holds the edits.
			newPermission = permission;
		}
		Map newMetadata = null;
		// a value still being typed counts
		if (metadataTable != null && metadataTable.isEditing())
			metadataTable.getCellEditor().stopCellEditing();
		// Blank names are dropped; where a name is repeated, the later row wins.
		if (metadataModel != null && metadataChanged) {
			newMetadata = new HashMap();
			for (int i = 0; i < metadataModel.getRowCount(); i++) {
				String name = String.valueOf(metadataModel.getValueAt(i, 0)).trim();
				if (name.length() > 0)
					newMetadata.put(name, String.valueOf(metadataModel.getValueAt(i, 1)));
			}
		}
		BucketLoggingStatus newLogging = null;
		if (logPanel != null) {
			try {
				newLogging = logPanel.getLoggingConfig();
			} catch (RuntimeException e) {
				// the panel has marked its empty prefix field
				return;
			}
			// Logging counts as changed only when the target bucket or the prefix differs;
			// "b/logs/" against "b/logs/" sends nothing.
			if ((newLogging.targetBucketName + "/" + newLogging.logfilePrefix).equals(logging.targetBucketName + "/" + logging.logfilePrefix))
				newLogging = null;
		}
		// Closed only once every input has passed; an invalid field above returns with the dialog
		// still open.
		dispose();

		final TableDataSource permissions = newPermission;
		final Map metadataMap = newMetadata;
		final BucketLoggingStatus status = newLogging;
		// Read after dispose; the check box still holds its state.
		final boolean recursive = subfoldersBox.isSelected();
		// the metadata shown for one object is all it keeps; what is entered for several is added
		final boolean replace = files.size() == 1 && !((FileEntry3) files.get(0)).isDirectory();
		final RemoteFileModel model = tab.fileModel;
		// Off the event thread, since each await blocks until its job and that job's reload have
		// finished.
		RemoteFileModel.runInThread(new Runnable() {
			public void run() {
				// first: S3 writes metadata by copying the object, which gives it a private access table
				if (metadataMap != null)
					await(new Runnable() {
						public void run() {
							model.updateMetadata(files, metadataMap, new MetadataStore(), replace, recursive);
						}
					});
				if (permissions != null)
					await(new Runnable() {
						public void run() {
							model.changePermissions(files, permissions, recursive);
						}
					});
				// Logging is set last and not awaited, since no job follows it.
				if (status != null)
					model.setBucketLogging(bucket, status, false);
			}
		});
	}

	/**
	 * Starts a job of the model and waits for it and for the reload that it starts at its end: the
	 * model's session takes one job at a time and refuses the next while it is held. The job's
	 * thread is the first that is started in a thread group of its own.
	 */
	private static void await(final Runnable job) {
		// A new group for each job, so the threads found in it are only those this job started.
		final ThreadGroup group = new ThreadGroup("properties");
		final Thread[] started = new Thread[1];
		Thread starter = new Thread(group, new Runnable() {
			public void run() {
				job.run();
				// Slack over activeCount, which is only an estimate; enumerate drops any threads
				// that do not fit.
				Thread[] threads = new Thread[group.activeCount() + 8];
				int n = group.enumerate(threads);
				// The lowest thread id other than the starter's is taken as the job's own thread,
				// being the earliest created.
				for (int i = 0; i < n; i++)
					if (threads[i] != Thread.currentThread() && (started[0] == null || threads[i].getId() < started[0].getId()))
						started[0] = threads[i];
			}
		});
		try {
			starter.start();
			// The starter must finish before its result is read; started[0] is only set by then.
			starter.join();
			if (started[0] != null)
				started[0].join();
			Thread[] threads = new Thread[group.activeCount() + 8];
			int n = group.enumerate(threads);
			// After the job's thread, this waits for the reload threads it left in the group.
			for (int i = 0; i < n; i++)
				if (threads[i] instanceof FileLoadingThread)
					threads[i].join();
		} catch (InterruptedException e) {
			// An interrupt ends the waiting and is only logged; the caller then goes on to the
			// next job.
			log.debug(e);
		}
	}
}
