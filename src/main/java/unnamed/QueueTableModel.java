/*
 * Presents a synchronized list of TransferTask items as a Swing table, where each row is one item
 * and every cell returns the whole item. Mutating methods lock the model and either fire row-level
 * events or, after bulk moves and loads, schedule a full refresh on the Swing thread through
 * RefreshTask. Sorting runs on its own thread through SortTask, which locks the list itself. The
 * same list lock is what getRowCount and getValueAt take. Rows taken out of the list go to
 * itemCache, and deleted rows also queue a log line that flushPendingLines appends to a report
 * file. Each item's cancelled flag serves as a selection mark: it is set before rows are reordered
 * and read back by restoreSelection afterwards.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueTableModel extends DefaultTableModel {

    public static Log log = LogFactory.getLog(QueueTableModel.class);

    /**
     * Cap used by rebuildDisplay: the scan stops once this many items with a status other than 4
     * have been counted.
     */
    public static int maxDisplayItems = 15000;
    /**
     * Minimum gap between two updateSpeed runs. It is also the elapsed time assumed for the very
     * first speed sample.
     */
    public static long updateIntervalMs = 1000L;
    public static long bufferSize = 4096L;

    /**
     * The table rows. The list is synchronized so that getRowCount, getValueAt and SortTask can
     * lock it directly, while the mutators here lock the model instead.
     */
    public List items = Collections.synchronizedList(new ArrayList<TransferTask>());
    public long lastUpdateTime = 0L;
    /**
     * Incremented each time a refresh is scheduled, and handed to the new RefreshTask.
     */
    private long revision = 0L;
    public DownloadQueue panel = null;
    public Comparator sortComparator = null;
    /**
     * Incremented on every startSort call and handed to the new SortTask.
     */
    private long sortGeneration = 0L;
    public Thread sortThread = null;
    /**
     * Running sum of every amount passed to addTransferred.
     */
    private long accumulatedTime = 0L;
    /**
     * Bytes counted since the last speed sample. updateSpeed reads this value and then resets it
     * to zero.
     */
    public long bytesSinceUpdate;
    /**
     * Time of the previous speed sample, in milliseconds; zero until the first sample is taken.
     */
    public long lastSampleTime = 0L;
    /**
     * Exponential moving average of the speed, in which each new sample carries a weight of 0.02.
     */
    private double averageSpeed = 0.0;
    /**
     * Bytes left to transfer across the counted items, recomputed from zero by every
     * rebuildDisplay.
     */
    private long totalRemaining = 0L;
    private long activeCount = 0L;
    /**
     * Stays -1 until getStartTime first runs, then keeps that time. Because the report file is
     * named after it, every flush in one run appends to the same file.
     */
    private long startTime = -1L;
    /**
     * Log strings of deleted rows, waiting for flushPendingLines to write them out.
     */
    private List pendingLines = Collections.synchronizedList(new ArrayList<String>());
    public TaskTableModel itemCache = new TaskTableModel();
    /**
     * Orders SortKey entries by row index, with nulls first. Indices come from list positions, so
     * they are never negative and the subtraction cannot overflow.
     */
    public Comparator indexComparator = new Comparator() {
        public final int compare(Object obj, Object obj1) {
            if (obj == null && obj1 != null) {
                return -1;
            }
            if (obj != null && obj1 == null) {
                return 1;
            }
            if (obj == null && obj1 == null) {
                return 0;
            }
            SortKey sortkey = (SortKey) obj;
            SortKey sortkey1 = (SortKey) obj1;
            return sortkey.index - sortkey1.index;
        }

    };
    /**
     * The most recently scheduled refresh, kept so that cancelRefresh can switch it off before the
     * Swing thread runs it.
     */
    public RefreshTask refreshTask = null;

    /**
     * The panel may be null when the no-argument constructor is used; every use of panel below
     * checks for null first.
     */
    public QueueTableModel(DownloadQueue panel) {
        this.panel = panel;
    }

    public QueueTableModel() {
    }

    public final synchronized ArchiveTask createTask(List list, Integer integer) {
        return itemCache.createTask(list, integer);
    }

    public final synchronized boolean hasActiveDependency(Integer integer) {
        return itemCache.hasActiveDependency(integer);
    }

    /**
     * Does not insert a row. It hands the item to itemCache.releaseTask, so callers remove the
     * item from items before calling this.
     */
    public final synchronized void addItem(TransferTask tranitem) {
        itemCache.releaseTask(tranitem);
    }

    public final synchronized void addDependency(Integer integer, Integer integer1) {
        itemCache.addDependency(integer, integer1);
    }

    /**
     * Not synchronized. The first call fixes the time, and every later call returns that same
     * value.
     */
    public final long getStartTime() {
        if (startTime < 0L) startTime = System.currentTimeMillis();
        return startTime;
    }

    /**
     * Returns a copy, so the caller can iterate over it while removals keep appending to
     * pendingLines.
     */
    public final synchronized List copyPendingLines() {
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(pendingLines);
        return arraylist;
    }

    /**
     * Removes every item for which tryLock(false) succeeds and releases it to itemCache. The i--
     * step keeps the index on the element that slid into the freed slot; without it, that element
     * would be skipped. One full data-changed event follows the loop.
     */
    public final synchronized void removeFinished() {
        for (int i = 0; i < items.size(); i++) {
            TransferTask tranitem = (TransferTask) items.get(i);
            if (!tranitem.tryLock(false)) continue;
            items.remove(i);
            itemCache.releaseTask(tranitem);
            i--;
        }

        fireTableDataChanged();
    }

    /**
     * Appends the pending lines to "<startTime>.tran" in the reports directory, for example
     * "12345.tran". The list is cleared only after a successful flush. If the directory is null,
     * or if opening or writing fails, the lines stay queued for a later call, and the exceptions
     * are swallowed.
     */
    public final synchronized void flushPendingLines() {
        if (pendingLines.size() > 0) {
            BufferedWriter bufferedwriter = null;
            File file;
            if ((file = AppPaths.getReportsDir()) != null) {
                try {
                    // Uses the platform line separator here, unlike writeItem, which always ends
                    // records with "\n".
                    String s = System.getProperty("line.separator");
                    String s1 = String.valueOf(getStartTime());
                    String s2 = s1 + ".tran";
                    File file1 = new File(file, s2);
                    bufferedwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file1, true), "UTF-8"));
                    for (int i = 0; i < pendingLines.size(); i++) {
                        bufferedwriter.write((String) pendingLines.get(i));
                        bufferedwriter.write(s);
                    }

                    bufferedwriter.flush();
                    pendingLines.clear();
                } catch (FileNotFoundException filenotfoundexception) {
                } catch (IOException ioexception) {
                } finally {
                    if (bufferedwriter != null)
                        try {
                            bufferedwriter.close();
                        } catch (IOException ioexception1) { }
                }
            }
        }
    }

    // Tab-separated: status, type, source site, source path, size, transferred, target site, target path, options
    public static void writeItem(TransferTask tranitem, Writer writer) throws IOException {
        // Type is written as 0 unless the source is a FileEntry. When the source is null, the
        // placeholders -1, a space, 0 and 0 keep all nine fields in place. A lone space stands in
        // for an empty path because StringTokenizer merges adjacent tabs, which would shift every
        // later field on load.
        String s = "" + tranitem.status;
        s = s + "\t";
        FileEntry3 fileentry3 = tranitem.source;
        int i = 0;
        if (fileentry3 instanceof FileEntry) i = ((FileEntry) fileentry3).getType();
        s = s + i;
        s = s + "\t";
        if (fileentry3 == null) {
            s = s + "-1";
            s = s + "\t";
            s = s + " ";
            s = s + "\t";
            s = s + "0";
            s = s + "\t";
            s = s + "0";
            s = s + "\t";
        } else {
            // Site code: -1 means no site, -2 means a special entry, and any other value is the
            // site id. loadQueue reads "0" and "-2" as local paths and looks up any other code as
            // a site profile.
            if (fileentry3.getSite() == null)
                s = s + "-1";
            else if (fileentry3.special)
                s = s + "-2";
            else
                s = s + fileentry3.getSite().getId();
            s = s + "\t";
            s = s + fileentry3.getPath();
            s = s + "\t";
            s = s + fileentry3.getSize();
            s = s + "\t";
            s = s + tranitem.transferredBytes;
            s = s + "\t";
        }
        if (tranitem.target == null)
            s = s + "-1";
        else if (tranitem.target.special)
            s = s + "-2";
        else
            s = s + tranitem.target.getSite().getId();
        s = s + "\t";
        if (tranitem.target == null)
            s = s + " ";
        else
            s = s + tranitem.target.getPath();
        s = s + "\t";
        s = s + tranitem.toOptionString();
        // BufferedReader.readLine in loadQueue accepts this "\n" terminator on every platform.
        writer.write(s + "\n");
    }

    public final synchronized void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            TransferTask tranitem = (TransferTask) items.get(i);
            // Closes the stream held by each current row; the rows themselves stay in the list.
            tranitem.closeStream();
        }
    }

    /**
     * Writes itemCache's tasks before the rows. That way, when the file is loaded, each task
     * record is registered before the rows that refer to it by taskId. The writer is closed in
     * finally even when a write fails.
     */
    public final synchronized void saveQueue(FileEntry3 fileentry3) throws FileNotFoundException, IOException {
        BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(fileentry3.openOutput(), "UTF-8"));
        try {
            Iterator iterator = itemCache.tasks.values().iterator();
            do {
                TransferTask tranitem;
                if (!iterator.hasNext()) break;
                tranitem = (TransferTask) iterator.next();
                writeItem(tranitem, bufferedwriter);
            } while (true);
            for (int i = 0; i < items.size(); i++) {
                TransferTask tranitem1 = (TransferTask) items.get(i);
                writeItem(tranitem1, bufferedwriter);
            }

            bufferedwriter.flush();
            log.debug("Queue saved");
        } finally {
            bufferedwriter.close();
        }
    }

    /**
     * Marks the selected rows first, so the refresh scheduled at the end can reselect them. Loaded
     * rows are appended to the existing items rather than replacing them. If the file cannot be
     * opened, the error is logged and nothing changes.
     */
    public final synchronized void loadQueue(FileEntry3 fileentry3) throws FileNotFoundException, IOException {
        clearMarks();
        markSelectedRows();
        itemCache.idRemap.clear();
        FileEntry fileentry;
        SiteProfile siteprofile;
        FileEntry3 fileentry3_1 = null;
        BufferedReader bufferedreader = null;
        try {
            bufferedreader = new BufferedReader(new InputStreamReader(fileentry3.openInput(), "UTF-8"));
        } catch (FileNotFoundException filenotfoundexception) {
            log.error(filenotfoundexception);
            return;
        }
        try {
            String s;
            while ((s = bufferedreader.readLine()) != null) {
                StringTokenizer stringtokenizer = new StringTokenizer(s, "\t");
                fileentry3_1 = null;
                short word0 = 0;
                short word1 = 0;
                long l = 0L;
                try {
                    String s2 = stringtokenizer.nextToken();
                    // Normalises the saved status: 1 becomes 2, 2 and 4 are kept, and anything
                    // else becomes 4. For example, a record saved with status 3 loads as 4, and a
                    // value that cannot be parsed falls back to 4.
                    int status = NumberParser.parseInt(s2, 4);
                    switch (status) {
                        case 1:
                            status = 2;
                            break;

                        case 2:
                        case 4:
                            break;

                        default:
                            status = 4;
                            break;
                    }
                    word0 = (short) status;
                    s2 = stringtokenizer.nextToken();
                    // A type outside the range 0..3 is read as 0.
                    int i = NumberParser.parseInt(s2, 0);
                    if (i < 0 || i > 3)
                        word1 = 0;
                    else
                        word1 = (short) i;
                    s2 = stringtokenizer.nextToken();
                    String s3 = stringtokenizer.nextToken();
                    // Decodes the site code written by writeItem: "0" is a plain path, "-2" is a
                    // LocalFileNode, and any other code is resolved through the site profile.
                    if (s2.equals("0"))
                        fileentry3_1 = FileEntry3.fromPath(s3);
                    else if (s2.equals("-2"))
                        fileentry3_1 = LocalFileNode.fromPath(s3);
                    else {
                        fileentry = FileEntry.forSite(siteprofile = AppContext.getInstance().getSiteProfile(s2), s3);
                        // A source whose resolved profile id is "-1" forces status 4.
                        if (siteprofile.getId().equals("-1"))
                            word0 = 4;
                        fileentry.setType(word1);
                        fileentry3_1 = fileentry;
                    }
                    s2 = stringtokenizer.nextToken();
                    // Size falls back to -1 when it cannot be parsed, and is applied only to
                    // FileEntry sources.
                    l = NumberParser.parseLong(s2, -1L);
                    if (fileentry3_1 instanceof FileEntry) ((FileEntry) fileentry3_1).setSize(l);
                    s2 = stringtokenizer.nextToken();
                    // Transferred bytes fall back to 0 when they cannot be parsed.
                    l = NumberParser.parseLong(s2, 0L);
                    FileEntry3 fileentry3_2 = null;
                    boolean flag = false;
                    s2 = stringtokenizer.nextToken();
                    String s4 = stringtokenizer.nextToken();
                    if (s2.equals("0"))
                        fileentry3_2 = FileEntry3.fromPath(s4);
                    else if (s2.equals("-2"))
                        fileentry3_2 = LocalFileNode.fromPath(s4);
                    else {
                        fileentry3_2 = FileEntry.forSite(siteprofile = AppContext.getInstance().getSiteProfile(s2), s4);
                        // Records that the target resolved to profile id "-1". Further down, this
                        // forces status 4 unless the item is a delete or has transfer type 7, 9 or
                        // 10.
                        if (siteprofile.getId().equals("-1")) flag = true;
                    }
                    String s5 = null;
                    // The options field is optional, so a record with only the first eight fields
                    // still loads.
                    if (stringtokenizer.hasMoreTokens()) {
                        s2 = stringtokenizer.nextToken();
                        s5 = s2;
                    }
                    TransferTask tranitem = TransferTask.create(word0, fileentry3_1, fileentry3_2, l, s5);
                    // Archive tasks go to itemCache only and never become table rows.
                    if (tranitem instanceof ArchiveTask) {
                        itemCache.registerTask((ArchiveTask) tranitem);
                        continue;
                    }
                    // The taskId is first mapped through idRemap. If no task is registered under
                    // it, a placeholder ArchiveTask is created. Each referring row then increments
                    // the task's value, so the value ends up as that task's row count from this
                    // file.
                    if (tranitem.taskId != null) {
                        Integer integer = (Integer) itemCache.idRemap.get(tranitem.taskId);
                        if (integer != null) tranitem.taskId = integer;
                        ArchiveTask task = (ArchiveTask) itemCache.tasks.get(tranitem.taskId);
                        if (task == null) {
                            task = new ArchiveTask();
                            task.taskId = tranitem.taskId;
                            itemCache.registerTask(task);
                            System.out.println("Task item cannot be found");
                        }
                        task.value++;
                    }
                    if (flag && !tranitem.isDelete() && tranitem.transferType != 7 && tranitem.transferType != 9 &&
                            tranitem.transferType != 10)
                        tranitem.status = 4;
                    items.add(tranitem);
                } catch (NoSuchElementException nosuchelementexception) {
                    log.error("item token numbers are not correct!");
                }
            }
        } finally {
            // Runs even when reading fails, so rows added so far still get a refresh and a
            // selection restore.
            bufferedreader.close();
            cancelRefresh();
            scheduleRefresh(new RefreshTask(this, ++revision));
        }
    }

    public final synchronized void clear() {
        // Empties only the rows; itemCache and pendingLines are left untouched.
        items.clear();
        fireTableDataChanged();
    }

    /**
     * Redraws the whole table later on the Swing thread, after items were added, replaced or
     * removed; a refresh still pending is dropped.
     */
    public final void refreshQueue() {
        cancelRefresh();
        scheduleRefresh(new RefreshTask(this, ++revision));
    }

    public final synchronized void addItems(List list) {
        items.addAll(list);
        // Fires for the appended block only. For example, with 10 existing rows and 3 new ones,
        // rows 10 to 12 are reported.
        fireTableRowsInserted(items.size() - list.size(), items.size() - 1);
    }

    public final synchronized void prependItems(Object aobj[]) {
        // Walks the array backwards while inserting at position 0, so the new rows keep their
        // array order at the top.
        for (int i = aobj.length - 1; i >= 0; i--) {
            TransferTask tranitem = (TransferTask) aobj[i];
            items.add(0, tranitem);
        }

        fireTableRowsInserted(0, aobj.length - 1);
    }

    /**
     * Appends the rows so that those whose source name matches ExtensionSet.FOURTH come first,
     * followed by the rest, each group in array order. Trace [A match, B, C match, D] on the
     * back-to-front walk: D gives [D], C gives [C,D], B gives [C,B,D], A gives [A,C,B,D]. Null
     * entries are appended with the non-matching group.
     */
    public final synchronized void appendItems(Object aobj[]) {
        int i = 0;
        int j = items.size();
        for (int k = aobj.length - 1; k >= 0; k--) {
            TransferTask tranitem;
            if ((tranitem = (TransferTask) aobj[k]) != null && tranitem.source != null &&
                    ExtensionSet.FOURTH.containsExtension(tranitem.source.getName())) {
                items.add(j, tranitem);
                i++;
            } else {
                items.add(j + i, tranitem);
            }
        }

        fireTableRowsInserted(items.size() - aobj.length, items.size() - 1);
    }

    /**
     * Inserts after the row that is identical to tranitem, using the same two-group order as
     * appendItems. Null entries, and entries with a null source, are skipped. If tranitem is not
     * in the list, nothing changes.
     */
    public final synchronized void insertItemsAfter(TransferTask tranitem, Object aobj[]) {
        for (int i = 0; i < items.size(); i++)
            if (tranitem == (TransferTask) items.get(i)) {
                int j = 0;
                for (int k = aobj.length - 1; k >= 0; k--) {
                    TransferTask tranitem1 = (TransferTask) aobj[k];
                    if (tranitem1 == null || tranitem1.source == null) continue;
                    // For a cached symlink on a site whose profile has showHidden set, the source
                    // is replaced by the entry that FileEntry.resolve returns for its parent and
                    // trimmed path, before the extension test.
                    if (tranitem1.source.cachedLink && tranitem1.source.isSymlink())
                    {
                        FileEntry fileentry;
                        SiteProfile siteprofile;
                        if ((siteprofile = (SiteProfile) (fileentry = (FileEntry) tranitem1.source).getSite()) != null &&
                                siteprofile.showHidden)
                        {
                            FileEntry fileentry1;
                            if ((fileentry1 = (FileEntry) fileentry.getParentFile()) != null) tranitem1.source =
                                    FileEntry.resolve(fileentry1, fileentry.getTrimmedPath());
                        }
                    }
                    if (ExtensionSet.FOURTH.containsExtension(tranitem1.source.getName())) {
                        items.add(i + 1, tranitem1);
                        j++;
                    } else {
                        items.add(i + 1 + j, tranitem1);
                    }
                }

                fireTableRowsInserted(i + 1, i + aobj.length);
                return;
            }

    }

    /**
     * Removes the row identical to tranitem and fires its deletion, then inserts the replacements
     * at the same index. The replacements are grouped as in insertItemsAfter. If tranitem is not
     * found, nothing changes.
     */
    public final synchronized void replaceItemWith(TransferTask tranitem, Object aobj[]) {
        for (int i = 0; i < items.size(); i++)
            if (tranitem == (TransferTask) items.get(i)) {
                items.remove(i);
                fireTableRowsDeleted(i, i);
                int j = 0;
                for (int k = aobj.length - 1; k >= 0; k--) {
                    TransferTask tranitem1 = (TransferTask) aobj[k];
                    if (tranitem1 == null || tranitem1.source == null) continue;
                    if (tranitem1.source.cachedLink && tranitem1.source.isSymlink())
                    {
                        FileEntry fileentry;
                        SiteProfile siteprofile;
                        if ((siteprofile = (SiteProfile) (fileentry = (FileEntry) tranitem1.source).getSite()) != null &&
                                siteprofile.showHidden)
                        {
                            FileEntry fileentry1;
                            if ((fileentry1 = (FileEntry) fileentry.getParentFile()) != null) tranitem1.source =
                                    FileEntry.resolve(fileentry1, fileentry.getTrimmedPath());
                        }
                    }
                    if (ExtensionSet.FOURTH.containsExtension(tranitem1.source.getName())) {
                        items.add(i, tranitem1);
                        j++;
                    } else {
                        items.add(i + j, tranitem1);
                    }
                }

                fireTableRowsInserted(i, (i + aobj.length) - 1);
                return;
            }

    }

    /**
     * Moves the rows listed in ai, which the loops expect in ascending order. Mode 0 moves them up
     * one row, 1 down one row, 2 to the top and 3 to the bottom; any other mode moves nothing. The
     * moved rows are marked first so the scheduled refresh reselects them.
     */
    public final synchronized void moveItems(int ai[], int i) {
        if (ai.length <= 0) return;
        clearMarks();
        int j;
        for (j = 0; j < ai.length; j++) {
            TransferTask tranitem = (TransferTask) items.get(ai[j]);
            if (tranitem != null) tranitem.cancelled = true;
        }

        switch (i) {
            case 0:
                // A row already inside the leading block stays put. For example, ai=[0,3] leaves
                // row 0 and moves row 3 to index 2, while ai=[0,1] moves nothing.
                for (j = 0; j < ai.length; j++)
                    if (ai[j] != j) {
                        TransferTask tranitem1 = (TransferTask) items.remove(ai[j]);
                        items.add(ai[j] - 1, tranitem1);
                    }

                break;

            case 1:
                // Walks from the last index, leaving rows already in the trailing block. With 5
                // rows and ai=[2,3], row 3 moves to 4 and then row 2 moves to 3, while ai=[3,4]
                // moves nothing.
                for (j = ai.length - 1; j >= 0; j--)
                    if (ai[j] != (items.size() - (ai.length - j))) {
                        TransferTask tranitem2 = (TransferTask) items.remove(ai[j]);
                        items.add(ai[j] + 1, tranitem2);
                    }

                break;

            case 2:
                TransferTask atranitem[] = new TransferTask[ai.length];
                // Removes from the highest index first so lower indices stay valid, then inserts
                // at 0 from the back to keep the original relative order.
                for (j = ai.length - 1; j >= 0; j--)
                    atranitem[j] = (TransferTask) (TransferTask) items.remove(ai[j]);

                for (j = atranitem.length - 1; j >= 0; j--)
                    items.add(0, atranitem[j]);

                break;

            case 3:
                TransferTask atranitem1[] = new TransferTask[ai.length];
                for (j = ai.length - 1; j >= 0; j--)
                    atranitem1[j] = (TransferTask) items.remove(ai[j]);

                for (j = 0; j < atranitem1.length; j++)
                    items.add(atranitem1[j]);

                break;
        }
        cancelRefresh();
        scheduleRefresh(new RefreshTask(this, ++revision));
    }

    /**
     * Sets status word1 on each listed row whose status equals word0, but only if the row can be
     * locked; the lock is released afterwards. Going from 4 to 2 also resets the attempt count.
     * Locked rows that still hold word0 lead to a single error dialog at the end. Every listed row
     * is also marked.
     */
    public final synchronized void changeStatus(int ai[], short word0, short word1) {
        boolean flag = false;
        for (int i = 0; i < ai.length && i < items.size(); i++) {
            TransferTask tranitem = (TransferTask) items.get(ai[i]);
            tranitem.cancelled = true;
            if (tranitem.tryLock(false)) {
                if (tranitem.status == word0) {
                    tranitem.status = word1;
                    if (word1 == 2 && word0 == 4) tranitem.resetAttempts();
                    fireTableRowsUpdated(ai[i], ai[i]);
                }
                tranitem.unlock();
                continue;
            }
            if (tranitem.status == word0) flag = true;
        }

        if (flag) AppContext.getInstance()
                .createItemPanel((ErrorReporter) null)
                .error("Failed to change status of some selected items, which are locked.");
    }

    /**
     * Applies the same status change to every row. It marks no rows and resets no attempt counts.
     */
    public final synchronized void changeStatusAll(short word0, short word1) {
        boolean flag = false;
        int i = 0;
        do {
            if (i >= items.size()) break;
            TransferTask tranitem = (TransferTask) items.get(i);
            if (tranitem.tryLock(false)) {
                if (tranitem.status == word0) {
                    tranitem.status = word1;
                    fireTableRowsUpdated(i, i);
                }
                tranitem.unlock();
            } else if (tranitem.status == word0) {
                flag = true;
            }
            i++;
        } while (true);
        if (flag) AppContext.getInstance()
                .createItemPanel((ErrorReporter) null)
                .error("Failed to change status of some selected items, which are locked.");
    }

    /**
     * Finds the row by identity, releases it to itemCache and queues its log string for
     * flushPendingLines. If the item is not in the list, an error dialog is shown and a warning is
     * logged.
     */
    public final synchronized void removeItem(TransferTask tranitem) {
        boolean flag = false;
        for (int i = 0; i < items.size(); i++) {
            if (tranitem != (TransferTask) items.get(i))
                continue;
            items.remove(i);
            addItem(tranitem);
            pendingLines.add(tranitem.toLogString());
            fireTableRowsDeleted(i, i);
            flag = true;
            break;
        }

        if (!flag) {
            String s1 = tranitem.toLogString();
            AppContext.getInstance()
                    .createItemPanel((ErrorReporter) null)
                    .error("Failed to delete the queue item: " + s1);
            log.warn("Failed to deleted the queue item: " + s1);
        }
    }

    /**
     * Rows that have the status but cannot be locked are left in place. The j-- step revisits the
     * slot that the next row slid into.
     */
    public final synchronized void removeItemsWithStatus(int i) {
        for (int j = 0; j < items.size(); j++) {
            TransferTask tranitem = (TransferTask) items.get(j);
            if (tranitem.status != i) continue;
            if (tranitem.tryLock(false)) {
                items.remove(j);
                addItem(tranitem);
                fireTableRowsDeleted(j, j);
                j--;
                tranitem.unlock();
            }
        }

    }

    /**
     * Walks ai from the end so that earlier indices stay valid. With ai=[2,5], row 5 goes before
     * row 2; the other way round, old row 5 would already be at index 4. Rows that cannot be
     * locked stay, and together they produce one error dialog.
     */
    public final synchronized void removeItems(int ai[]) {
        if (ai.length <= 0) return;
        boolean flag = false;
        for (int i = ai.length - 1; i >= 0; i--) {
            TransferTask tranitem = (TransferTask) items.get(ai[i]);
            if (tranitem.tryLock(false)) {
                addItem(tranitem);
                items.remove(ai[i]);
                fireTableRowsDeleted(ai[i], ai[i]);
                tranitem.unlock();
                continue;
            }
            flag = true;
        }

        if (flag) AppContext.getInstance()
                .createItemPanel((ErrorReporter) null)
                .error("Failed to delete the selected item(s) because of locking.");
    }

    /**
     * Marks the selected rows, installs a comparator for the given column, updates the header
     * indicator and starts a background sort. The marks let the post-sort refresh reselect the
     * same items.
     */
    public final synchronized void sortBy(final int sortColumn, final boolean sortAscending) {
        clearMarks();
        markSelectedRows();
        sortComparator = new Comparator() {

            public int column;
            public boolean ascending;
            public Collator collator;

            // Null items sort last; non-null pairs are compared by column.
            public final int compare(Object obj, Object obj1) {
                if (obj == null) {
                    if (obj1 == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                if (obj1 == null) return -1;
                return compareBy((TransferTask) obj, (TransferTask) obj1, column);
            }

            // Columns map as follows: 0 status, 1 operation type, 2 source path (collator), 3
            // source size, 4 progress, 9 target path (plain String order), 10 description
            // (collator). Any other column returns 0, and since Collections.sort is stable, the
            // current order is kept.
            private int compareBy(TransferTask tranitem, TransferTask tranitem1, int i) {
                switch (i) {
                    case 0:
                        // Negated, so an ascending sort puts higher status values first. For
                        // statuses 2 and 4, compareInts gives -1, which becomes 1, so 4 sorts
                        // ahead of 2.
                        int j1 = -compareInts(tranitem.status, tranitem1.status);
                        if (ascending)
                            return j1;
                        else
                            return -j1;

                    case 1:
                        int k1 = compareInts(tranitem.getOperationType(), tranitem1.getOperationType());
                        if (ascending)
                            return k1;
                        else
                            return -k1;

                    case 10:
                        int l1 = collator.compare(tranitem.getDescription(), tranitem1.getDescription());
                        if (ascending)
                            return l1;
                        else
                            return -l1;

                    case 2:
                        int i2 = collator.compare(tranitem.source.getPath(), tranitem1.source.getPath());
                        if (ascending)
                            return i2;
                        else
                            return -i2;

                    case 3:
                        int j2 = compareLongs(tranitem.source.getSize(), tranitem1.source.getSize());
                        if (ascending)
                            return j2;
                        else
                            return -j2;

                    case 4:
                        int k2 = compareDoubles(tranitem.getProgress(), tranitem1.getProgress());
                        if (ascending)
                            return k2;
                        else
                            return -k2;

                    case 9:
                        int l2 = tranitem.target.getPath().compareTo(tranitem1.target.getPath());
                        if (ascending)
                            return l2;
                        else
                            return -l2;
                }
                return 0;
            }

            private int compareInts(int i, int j) {
                if (i > j) return 1;
                if (i == j)
                    return 0;
                else
                    return -1;
            }

            private int compareLongs(long l, long l1) {
                if (l > l1) return 1;
                if (l == l1)
                    return 0;
                else
                    return -1;
            }

            private int compareDoubles(double d, double d1) {
                if (d > d1) return 1;
                if (d == d1)
                    return 0;
                else
                    return -1;
            }

            {
                // Copies the final method arguments into the comparator's fields; the collator
                // follows the default locale.
                this.column = 0;
                this.ascending = true;
                this.collator = Collator.getInstance();
                this.column = sortColumn;
                this.ascending = sortAscending;
            }
        };
        if (panel != null && SortableTable.isSortSupported()) panel.table.setSortIndicator(sortColumn, sortAscending);
        startSort();
    }

    /**
     * Marks the rows the table currently has selected. Selected indices at or beyond the item
     * count are ignored.
     */
    public final synchronized void markSelectedRows() {
        if (panel != null) {
            int ai[] = panel.table.getSelectedRows();
            for (int i = 0; i < ai.length; i++)
                if (ai[i] < items.size()) {
                    TransferTask tranitem = (TransferTask) items.get(ai[i]);
                    if (tranitem != null) tranitem.cancelled = true;
                }

        }
    }

    /**
     * Not synchronized. It interrupts any earlier sort thread and starts a new one with the
     * current sortComparator.
     */
    public final void startSort() {
        if (sortThread != null) sortThread.interrupt();
        sortGeneration++;
        sortThread = new Thread(new SortTask(this, sortComparator, sortGeneration));
        sortThread.start();
    }

    public final synchronized void clearMarks() {
        TransferTask tranitem;
        // The update clause of the loop clears the flag after each next(), so every item ends up
        // unmarked.
        for (Iterator iterator = items.iterator(); iterator.hasNext(); tranitem.cancelled = false)
            tranitem = (TransferTask) iterator.next();

    }

    /**
     * Adds one selection interval for each run of consecutive marked rows. For example, marks on
     * rows 2, 3 and 5 add [2,3] and [5,5]. The existing selection is added to, not cleared. The
     * check after the loop covers a run that reaches the last row.
     */
    public final synchronized void restoreSelection() {
        int i = -1;
        int j = 0;
        for (int k = 0; k < items.size(); k++) {
            TransferTask tranitem = (TransferTask) items.get(k);
            if (tranitem != null) {
                if (tranitem.cancelled) {
                    if (i >= 0)
                        j++;
                    else {
                        i = k;
                        j = 0;
                    }
                } else if (i >= 0 && panel != null) {
                    panel.table.addRowSelectionInterval(i, i + j);
                    i = -1;
                }
            }
        }

        if (i >= 0 && panel != null) panel.table.addRowSelectionInterval(i, i + j);
    }

    /**
     * Fires a row update for each row from the one at the top-left of the visible area to the one
     * at its bottom edge (top plus height minus one). If either point misses a row, no rows are
     * updated, but refreshView still runs.
     */
    public final void refreshVisibleRows() {
        if (panel != null) {
            JTable jtable = panel.table;
            Rectangle rectangle = jtable.getVisibleRect();
            Point point = rectangle.getLocation();
            int i = jtable.rowAtPoint(point);
            if (i >= 0) {
                point.setLocation(point.getX(), point.getY() + rectangle.getHeight() - 1.0D);
                int j = jtable.rowAtPoint(point);
                if (j >= 0) {
                    for (int k = i; k <= j && k < items.size(); k++) {
                        Object obj = items.get(k);
                        fireTableRowsUpdated(k, k);
                    }

                }
            }
            panel.refreshView();
        }
    }

    /**
     * Recomputes the totals and the per-thread labels. Each locked row with threadId of -1 or more
     * gets a SortKey labelled "description; status text". Each row whose status is not 4 counts as
     * active. When secureOptions is null and the size is known, the row also adds its size minus
     * transferred bytes to the remaining total, e.g. 1000 - 250 = 750.
     */
    public final synchronized void rebuildDisplay() {
        TransferTask tranitem;
        totalRemaining = 0L;
        activeCount = 0L;
        Vector vector = new Vector();
        int j = 0;
        for (; j < items.size() && activeCount < (long) maxDisplayItems; j++) {
            tranitem = (TransferTask) items.get(j);
            int l = 4;
            if (tranitem.locked) {
                short word0;
                if ((word0 = tranitem.threadId) >= -1) {
                    SortKey sortkey = new SortKey();
                    sortkey.index = j;
                    sortkey.label = tranitem.getDescription() + "; " + tranitem.getStatusText();
                    sortkey.threadId = word0;
                    vector.add(sortkey);
                }
            }
            if ((l = tranitem.status) != 4)
                if (tranitem.secureOptions != null) {
                    activeCount++;
                } else {
                    activeCount++;
                    long l1;
                    if ((l1 = tranitem.getSize()) >= 0L) totalRemaining += l1 - tranitem.transferredBytes;
                }
        }

        // The keys are already gathered in row order, and this sort keeps them ordered by row
        // index for fillDisplay.
        Collections.sort(vector, indexComparator);
        fillDisplay(vector);
    }

    public final void fillDisplay(Vector vector) {
        // Clears the tooltips of tabs 1 to concurrentNum, then sets the tooltip of tab threadId+1
        // for each key, so threadId -1 lands on tab 0. The same vector, which may be null, goes to
        // the status panel.
        for (int i = 0; i < GlobalOptions.getInstance().getConcurrentNum(); i++)
            AppContext.getInstance().toolBar.setTabTooltip(i + 1, "");


        if (vector != null)
            for (int j = 0; j < vector.size(); j++) {
                SortKey sortkey = (SortKey) vector.get(j);
                AppContext.getInstance().toolBar.setTabTooltip(sortkey.threadId + 1, sortkey.label);
            }

        AppContext.getInstance().statusPanel.setRows(vector);
        addTransferred(0L);
    }

    /**
     * Runs at most once per updateIntervalMs. Speed is bytesSinceUpdate divided by the elapsed
     * milliseconds, times 1000. For example, 500000 bytes over 1000 ms gives 500000 B/s, which
     * moves an average of 0 to 10000. If the clock goes backwards, the sample counts as 0.
     */
    public final synchronized void updateSpeed() {
        long l;
        if ((l = System.currentTimeMillis()) - lastUpdateTime > updateIntervalMs) {
            lastUpdateTime = l;
            refreshVisibleRows();
            rebuildDisplay();
            long l1 = lastSampleTime;
            if (l1 <= 0L) l1 = l - updateIntervalMs;
            lastSampleTime = l;
            double d = 0.0D;
            long l2 = bytesSinceUpdate;
            long l3;
            if ((l3 = l - l1) >= 0L) d = ((double) l2 / (double) l3) * 1000D;
            averageSpeed = averageSpeed * 0.98D + 0.02D * d;
            AppContext.getInstance().queuePanel.byteCount = totalRemaining;
            AppContext.getInstance().queuePanel.itemCount = activeCount;
            AppContext.getInstance();
            items.size();
            AppContext.getInstance().queuePanel.bytesPerSecond = d;
            AppContext.getInstance().queuePanel.averageRate = averageSpeed;
            // The byte count is passed on before it is reset below, so no bytes are lost between
            // samples.
            AppContext.getInstance().queuePanel.addBytes(bytesSinceUpdate);
            AppContext.getInstance().queuePanel.updateDisplay();
            bytesSinceUpdate = 0L;
        }
    }

    @Override
    public int getRowCount() {
        if (items == null)
            return 0;
        // Locks the list itself, which is the lock SortTask holds while sorting, so the count
        // never comes from a list that is halfway through a sort.
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public int getColumnCount() {
        return AppContext.queueColumnNames.length;
    }

    @Override
    public String getColumnName(int i) {
        return AppContext.queueColumnNames[i];
    }

    @Override
    public Class getColumnClass(int i) {
        // Every column reports TransferTask because getValueAt returns the whole item; the
        // renderers pick out the field for each column.
        return unnamed.TransferTask.class;
    }

    @Override
    public boolean isCellEditable(int i, int j) {
        return false;
    }

    @Override
    public Object getValueAt(int i, int j) {
        if (items != null) {
            synchronized (items) {
                // An out-of-range row is logged and returns null instead of throwing. The column
                // index is ignored.
                if (i >= items.size()) {
                    log.error("The rowIndex is outrange in getValueAt, rowIndex = " + i);
                    return null;
                }
                TransferTask tranitem;
                return tranitem = (TransferTask) items.get(i);
            }
        } else {
            return null;
        }
    }

    /**
     * Adds the amount to accumulatedTime and also to the bytes counted for the next speed sample.
     */
    public final void addTransferred(long l) {
        accumulatedTime += l;
        addBytes(l);
    }

    public final void addBytes(long l) {
        bytesSinceUpdate += l;
    }

    public final void scheduleRefresh(Runnable runnable) {
        // The runnable must be a RefreshTask, or the cast throws. It is stored before being
        // posted, so a later cancelRefresh can reach it.
        refreshTask = (RefreshTask) runnable;
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Only the most recently scheduled refresh can be cancelled.
     */
    public final void cancelRefresh() {
        if (refreshTask != null)
            refreshTask.cancel();
    }
}
