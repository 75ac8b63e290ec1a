/*
 * Shows, for a download queue, how many files and folders there are and how many bytes remain,
 * grouped by each task's description. The constructor builds the OK button first and then the
 * table, whose model starts a thread that only posts refresh to the event thread. Refresh walks
 * the queue's items under a lock on queue.queue, tallying each task into a per-description 3x3
 * matrix and into overall totals, then sorts the descriptions and fires a data change. Rows come
 * in blocks of four, a header then Queue, Failed and Selected, and the span model and renderer
 * make each header a centered full-width title.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class QueuePropertiesDialog extends JDialog {

    private static Log log = LogFactory.getLog(QueuePropertiesDialog.class);

    /**
     * Column i of the table reads matrix column i-1 in getValueAt, so Files maps to file counts,
     * Folders to folder counts and Size to remaining bytes; reordering these names needs the same
     * change there.
     */
    public static final String[] columnNames =
        { StringUtil.tran("Types"),
                StringUtil.tran("Files"),
                StringUtil.tran("Folders"),
                StringUtil.tran("Size") };

    /**
     * Indexed in parallel with columnNames by the width loop in initTable, so both arrays must
     * keep the same length.
     */
    public static final int[] columnWidths = { 100, 30, 30, 30 };

    public DownloadQueue queue = null;

    private JTable table = null;

    public CloseAction closeAction = new CloseAction(this);

    private JButton okButton;

    public QueuePropertiesDialog(Frame f, boolean modal, DownloadQueue queue) {
        super(f, StringUtil.tran("Queue Properties"), modal);
        this.queue = queue;
        // initButtons must run first: it creates okButton, which requestFocus below and the table
        // renderer's header background both read.
        initButtons();
        initTable();
        okButton.requestFocus();
        // Applied last because pack ran before the table was added, so the packed size would fit
        // only the button.
        this.setSize(350, 280);
    }

    private void initButtons() {
        okButton = new JButton();
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The bundle is looked up by base name; a missing bundle or "ok" key throws
        // MissingResourceException from here.
        ResourceBundle labels = ResourceBundle
                .getBundle("resources/bundle/strings");
        okButton.setText(labels.getString("ok"));
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                onOkAction(QueuePropertiesDialog.this, e);
            }
        });

        // The table's scroll pane takes CENTER later, leaving the button along the bottom edge.
        getContentPane().add(okButton, BorderLayout.SOUTH);
        pack();
    }

    private void close() {
        dispose();
    }

    private void initTable() {
        // Anonymous model that keeps its own counters instead of the default data vector; every
        // accessor below is overridden to read them.
        DefaultTableModel model = new DefaultTableModel() {

            public String[] rowLabels = { StringUtil.tran("Queue"),
                    StringUtil.tran("Failed"), StringUtil.tran("Selected") };

            // one matrix per key (description)
            public Hashtable matrices = new Hashtable();

            // Sorted copy of the matrix keys; block index c in getValueAt picks keys.get(c).
            public List keys = new ArrayList();

            // the totals over all keys
            public long[][] totals = new long[3][3];

            // fills the model in the background
            {
                Thread t;
                Runnable refresher;
                // refresh runs once, posted to the event thread, so the table stays empty until it
                // fires a data change.
                t = new Thread(refresher = new Runnable() {
                    // The worker thread ends right after posting, so all reads of the queue and
                    // all model changes happen on the event thread.
                    public final void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                refresh();
                            }
                        });
                    }
                });
                t.start();
            }

            // Zeroes every cell row by row, using each row's own length.
            private void clearMatrix(long[][] matrix) {
                for (int i = 0; i < matrix.length; i++) {
                    for (int j = 0; j < matrix[i].length; j++) {
                        matrix[i][j] = 0;
                    }
                }
            }

            public final void refresh() {
                // Counts are added onto the existing matrices and totals, which are not reset
                // here, so they describe one pass only while refresh runs once, as the initializer
                // arranges.
                List transfers = queue.queue.items;
                // The lock on queue.queue covers both the queue pass and the selection pass.
                synchronized (queue.queue) {

                    // First pass: tasks that are null or have no description are skipped and
                    // appear in no row, not even the totals.
                    for (int i = 0; i < transfers.size(); i++) {
                        TransferTask task = (TransferTask) transfers.get(i);
                        if (task == null) {
                            continue;
                        }
                        String key = task.getDescription();
                        if (key == null) {
                            continue;
                        }
                        // Matrix rows are 0 queued, 1 failed, 2 selected; columns are 0 file
                        // count, 1 folder count, 2 remaining bytes; a matrix is created the first
                        // time its key is seen.
                        long[][] matrix = (long[][]) matrices.get(key);
                        if (matrix == null) {
                            matrix = new long[3][3];
                            clearMatrix(matrix);
                            matrices.put(key, matrix);
                        }
                        // status 4 is counted in the "Failed" row
                        if (task.status == 4) {
                            // Directories add only to the folder count and contribute no bytes.
                            if (task.source.isDirectory()) {
                                totals[1][1] += 1;
                                matrix[1][1] += 1;
                            } else {
                                // Remaining bytes are size minus bytes already transferred, e.g. a
                                // 1000-byte file with 250 done adds 750 to the Failed size.
                                long bytes = task.source.getSize()
                                           - task.transferredBytes;
                                totals[1][0] += 1;
                                totals[1][2] += bytes;
                                matrix[1][0] += 1;
                                matrix[1][2] += bytes;
                            }
                        } else {
                            // Every status other than 4 lands in the Queue row.
                            if (task.source.isDirectory()) {
                                totals[0][1] += 1;
                                matrix[0][1] += 1;
                            } else {
                                long bytes = task.source.getSize()
                                           - task.transferredBytes;
                                totals[0][0] += 1;
                                totals[0][2] += bytes;
                                matrix[0][0] += 1;
                                matrix[0][2] += bytes;
                            }
                        }
                    }
                    // Second pass: each selected row of the queue's table is used directly as an
                    // index into items, and a selected task is counted in Selected in addition to
                    // its Queue or Failed row.
                    int selectedRows[] = queue.table.getSelectedRows();
                    for (int i = 0; i < selectedRows.length; i++) {
                        // Stops at the first out-of-range index; selected rows come in ascending
                        // order, so every later one would be out of range too.
                        if (selectedRows[i] >= transfers.size()) {
                            getLog().error(
                                    "selected row bigger than the queue size");
                            break;
                        }
                        TransferTask task = (TransferTask) transfers
                                .get(selectedRows[i]);
                        if (task == null) {
                            continue;
                        }
                        String key = task.getDescription();
                        if (key == null) {
                            continue;
                        }
                        long[][] matrix = (long[][]) matrices.get(key);
                        if (matrix == null) {
                            matrix = new long[3][3];
                            clearMatrix(matrix);
                            matrices.put(key, matrix);
                        }
                        // Selected tasks are tallied regardless of status, directories as folders
                        // and files with their remaining bytes.
                        if (task.source.isDirectory()) {
                            totals[2][1] += 1;
                            matrix[2][1] += 1;
                        } else {
                            long bytes = task.source.getSize()
                                       - task.transferredBytes;
                            totals[2][0] += 1;
                            totals[2][2] += bytes;
                            matrix[2][0] += 1;
                            matrix[2][2] += bytes;
                        }
                    }
                }
                // Keys are Strings from getDescription, so the sort is plain alphabetical order.
                Set newKeys = matrices.keySet();
                keys.clear();
                keys.addAll(newKeys);
                Collections.sort(keys);
                // Makes the table re-read the row count and every cell after the counters change.
                fireTableDataChanged();
            }

            public final int getRowCount() {
                // Also guards against keys still being null if called before the field
                // initializers have run.
                if (keys == null || keys.size() == 0) {
                    return 0;
                } else if (keys.size() <= 1) {
                    // With one description only the totals block is shown, labelled "All" rather
                    // than with that description.
                    return 4; // only one type..
                }
                // An "All" block plus one block per description, e.g. 3 descriptions give 4 * 4 =
                // 16 rows.
                return 4 * (keys.size() + 1);
            }

            public final int getColumnCount() {
                return 4;
            }

            public final String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            public final Class getColumnClass(int column) {
                return String.class;
            }

            public final boolean isCellEditable(int rowIndex, int columnIndex) {
                return false; // allow nothing
            }

            public final Object getValueAt(int row, int column) {
                // r is the position in the block (0 header, 1 Queue, 2 Failed, 3 Selected) and c
                // the block index minus one, so -1 means the totals block; e.g. row 9 gives r 1
                // and c 1, the Queue row of keys.get(1).
                int r = row % 4;
                int c = row / 4 - 1;
                if (column == 0) {
                    // return type name
                    if (r == 0) {
                        if (c < 0) {
                            return StringUtil.tran("All");
                        }
                        return keys.get(c);
                    } else {
                        return rowLabels[r - 1];
                    }
                } else {
                    // Header rows are blank outside column 0, since the span model stretches
                    // column 0 over the whole row.
                    if (r == 0) {
                        return "";
                    }
                    long matrix[][] = totals;
                    if (c >= 0) {
                        matrix = (long[][]) matrices.get(keys.get(c));
                    }
                    // A zero matrix is used when a key has no entry, so the cell shows 0 instead
                    // of throwing.
                    if (matrix == null) {
                        getLog().error("Item Property Matrix not found!");
                        matrix = new long[3][3];
                    }
                    // Only the Size column is formatted as a byte size; the count columns are
                    // plain numbers.
                    if (column == 3) {
                        return AppUtils
                                .formatByteSize(matrix[r - 1][column - 1]);
                    }
                    return String.valueOf(matrix[r - 1][column - 1]);
                }
            }
        };
        table = new ResizableTable(new TableSizeModel() {
            // Each block's header row spans four columns starting at column 0; other rows span one
            // cell at their own column.
            public final int getSpanCount(int row) {
                return (row % 4 == 0) ? 4 : 1;
            }

            public final int getSpanStart(int row, int col) {
                return (row % 4 == 0) ? 0 : col;
            }

        }, model);
        JScrollPane scrollPane = new JScrollPane(table);
        NamedAction.bind(table, closeAction, 1);
        NamedAction.bind(this.getRootPane(), closeAction, 1);

        // The viewport gets the same color as the table, so the area below the last row matches
        // it.
        scrollPane.getViewport().setBackground(
                GlobalOptions.getInstance().getTableBackgroundColor());

        table.setBackground(GlobalOptions.getInstance()
                .getTableBackgroundColor());
        TableColumnModel colModel = table.getColumnModel();
        colModel.setColumnMargin(0);
        // Columns are fetched by index in model order; this relies on getColumnCount returning as
        // many columns as columnNames has entries.
        TableColumn[] tableColumns = new TableColumn[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            tableColumns[i] = colModel.getColumn(i);
            tableColumns[i].setPreferredWidth(columnWidths[i]);
        }
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            public final Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                // Every value from getValueAt is a String, so the casts hold.
                super.setText(((String) value));
                super.setToolTipText((String) value);
                // Header rows are centered and take the OK button's background to stand out as
                // titles; data rows are right-aligned.
                int r = row % 4;
                if (r == 0) {
                    super.setHorizontalAlignment(SwingConstants.CENTER);
                } else {
                    super.setHorizontalAlignment(SwingConstants.TRAILING);
                }

                if (!isSelected) {
                    setForeground(table.getForeground());
                    if (r == 0) {
                        setBackground(okButton.getBackground());
                    } else {
                        setBackground(table.getBackground());
                    }
                } else {
                    if (r == 0) {
                        setForeground(table.getForeground());
                        setBackground(okButton.getBackground());
                    } else {
                        setForeground(table.getSelectionForeground());
                        setBackground(table.getSelectionBackground());
                    }
                }
                return super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
            }

        };

        // getColumnClass returns String.class for every column, so this registers the same
        // renderer for one class each time.
        for (int i = 0; i < columnNames.length; i++) {
            table.setDefaultRenderer(model.getColumnClass(i), renderer);
        }

        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Static hook used by the OK button's listener to dispose the given dialog.
     */
    public final static void onOkAction(QueuePropertiesDialog mqpd, ActionEvent e) {

        mqpd.close();
    };

    public static final Log getLog() {

        return log;

    }

    /**
     * Exposes the private OK button of the given dialog.
     */
    public final static JButton getOkButton(QueuePropertiesDialog mqpd) {

        return mqpd.okButton;

    }

}
