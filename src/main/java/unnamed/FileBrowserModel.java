/*
 * Backs the file browser's list view with the entries of one directory. The full listing sits in
 * files, while folderList and fileList hold only the entries whose names the host's filter
 * matches, with folders first. reloadDirectory starts a FileLoadThread, which posts a
 * FileListRefresher to the Swing event queue; the refresher swaps in the new array, sorts it,
 * calls refilter and fires a contents change. Each new load, sort or search worker is created
 * after its generation counter is bumped, and a refresher whose load generation is no longer
 * current does nothing. CRC creation, CRC checking, deletion, raw listing and visitor walks each
 * run on their own thread, and the worker classes reach private state through the static accessors
 * at the end.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Model/content of the file browser.
 */
public class FileBrowserModel extends AbstractListModel implements PropertyChangeListener {

    /**
     * Shared with the worker classes through getLog, so their debug and error output goes to this
     * class's log.
     */
    private static Log log = LogFactory.getLog(FileBrowserModel.class);

    /**
     * Host that supplies the current directory, the name filter used by refilter, the table read
     * by deleteSelected and the busy cursor; workers reach it through getModel.
     */
    private DirectorySearchHost model = null;

    /**
     * Full, unfiltered listing of the directory. It starts as an empty array so that getSize and
     * refilter work before the first load finishes. The array object is also the lock taken by
     * refreshers, the sort and search threads, and renameFile. Because setFiles replaces it, a
     * thread that starts after a swap locks the new array.
     */
    private FileEntry3 files[] = new FileEntry3[0];

    private FileLoadThread loadThread = null;

    private SortFilesThread sortThread = null;

    private SearchFilesThread searchThread = null;

    /**
     * Matching non-directory entries; they are shown after the folders and summed into totalSize.
     */
    private java.util.Vector fileList = new java.util.Vector();

    /**
     * Matching directories; they take the first indices of the list.
     */
    private java.util.Vector folderList = new java.util.Vector();

    /**
     * Byte total of the entries in fileList. Each refilter resets and recomputes it, while the
     * search thread leaves it untouched.
     */
    public long totalSize = 0;

    /**
     * Bumped by reloadDirectory and refreshFiles. A FileListRefresher compares it with the value
     * it was built with and skips its update when the two differ.
     */
    private int loadGeneration = 0;

    private int sortGeneration = 0;

    private int searchGeneration = 0;

    /**
     * Order used by startSort and by each FileListRefresher. The refresher casts it to
     * ColumnComparator, and when it is null the refresher neither sorts nor refilters.
     */
    public Comparator comparator = null;

    /**
     * Holds the refreshers posted by refreshFiles, which cancels and clears them before posting
     * the next one. cancelTasks casts every element to FileListRefresher, so only refreshers
     * belong here.
     */
    public Vector pendingTasks = new java.util.Vector(10);

    public FileBrowserModel(DirectorySearchHost searchHost, Comparator fileComparator) {
        super();

        model = searchHost;
        comparator = fileComparator;

        // Starts loading at once; if the host has no current directory yet, nothing loads until a
        // property change triggers reloadDirectory.
        reloadDirectory();
    }

    public void propertyChange(PropertyChangeEvent property) {
        String name = property.getPropertyName();

        // Any of these five events re-lists the directory from scratch, which also drops the
        // cached listing; other property names are ignored.
        if (name == "directoryChanged" || name == "fileViewChanged" || name == "fileFilterChanged"
                || name == "FileHidingChanged" || name == "fileSelectionChanged") {
            reloadDirectory();
        }
    }

    public final int getFolderCount() {
        return folderList.size();
    }

    public final int getFileCount() {
        return fileList.size();
    }

    /**
     * Interrupts the previous search worker and starts a fresh one that rebuilds the filtered
     * lists from the current array.
     */
    public final void startSearch() {

        if (searchThread != null) {
            searchThread.interrupt();
        }

        searchGeneration++;

        searchThread = new SearchFilesThread(this, searchGeneration);

        searchThread.start();
    }

    /**
     * Rebuilds both filtered lists and totalSize in one pass over files without notifying
     * listeners; its callers hold the lock on files and call notifyChanged afterwards. Example: a
     * folder docs, a.txt of 10 bytes and b.log of 5 bytes, with a filter that matches all three,
     * give folderList [docs], fileList [a.txt, b.log] and totalSize 15.
     */
    public final void refilter() {

        // The timer only feeds the debug line at the end of the method.
        NumberParser.startTimer();

        fileList = new Vector();
        folderList = new Vector();

        totalSize = 0;

        for (int i = 0; i < files.length; i++) {

            if (model.matches((files[i]).getName())) {

                if ((files[i]).isDirectory()) {

                    folderList.add(files[i]);

                } else {

                    totalSize += files[i].getSize();
                    fileList.add(files[i]);
                }
            }
        }

        log.debug("Search time: " + NumberParser.elapsedTime());
    }

    /**
     * Does nothing while the host has no directory. Otherwise any running load is interrupted and
     * the generation is bumped before the new thread starts, so results from the old thread are
     * dropped. Synchronized: a worker's refresh at the end of the queue and one on the Swing thread
     * could otherwise start the same load thread twice, which killed the worker.
     */
    public final synchronized void reloadDirectory() {

        final FileEntry3 dir = model.currentDirectory;

        if (dir == null) {
            return;
        }

        // Cancel the running load
        if (loadThread != null) {
            loadThread.interrupt();
        }

        loadGeneration++;

        // Cancel any old cached file listing
        FileListCache.getInstance().invalidate(dir.getDisplayPath());

        loadThread = new FileLoadThread(this, dir, loadGeneration);

        loadThread.start();
    }

    /**
     * Holds the lock on the current files array during the rename, so no refresher, sort or search
     * thread swaps or reorders it meanwhile. A true result only means the rename succeeded: the
     * reload it triggers runs on another thread, so the list updates later. A failed rename or a
     * user cancel returns false.
     */
    public final boolean renameFile(final FileEntry3 sourceFile, final FileEntry3 destFile) {

        synchronized (files) {

            try {
                if (sourceFile.renameTo(destFile)) {

                    reloadDirectory();

                    return true;
                } else {
                    return false;
                }

            } catch (UserCanceledException ex) {

                return false;
            }
        }
    }

    /**
     * Fires one change that covers every index; for an empty list the range is 0 to -1.
     */
    public final void notifyChanged() {
        // notify the content update to the registered listeners
        fireContentsChanged(this, 0, getSize() - 1);
    }

    /**
     * Counts only the entries that passed the filter, not the full files array.
     */
    public int getSize() {
        // also the folder count will be counted
        if (files == null) {
            return 0;
        } else {
            return fileList.size() + folderList.size();
        }
    }

    /**
     * Folders take indices 0 to folderCount-1 and files follow them. Example: with 2 folders and 3
     * files, index 1 gives folderList[1], index 3 gives fileList[1] and a negative index gives
     * null; an index of 5 or more makes Vector.get throw.
     */
    public Object getElementAt(int index) {
        if (index >= folderList.size()) {
            return fileList.get(index - folderList.size());
        } else if (index >= 0) {
            return folderList.get(index);
        } else {
            return null;
        }
    }

    /**
     * On a new thread, writes a CRC listing into folderEntry, which is the output target rather
     * than a directory. The listing has two comment header lines, then one "name CRC" line per
     * non-directory entry of entryList, in list order. A ProgressDialog shows each entry and its
     * result. The directory is reloaded at the end whether or not writing succeeded, so the new
     * file appears in the list.
     */
    public final void createCrcFile(final FileEntry3 folderEntry, final List entryList) {
        Thread thread;

        thread = new Thread() {
            public FileEntry3 folder = null;

            public List entries = null;

            {
                folder = folderEntry;
                entries = entryList;
            }

            public final void run() {
                Checksum calculator = null;

                calculator = new Crc32Checksum();

                // The verifier sets the same format and compares case-insensitively, so files
                // written here can be checked by verifyCrcFiles.
                calculator.setFormat("hexup");

                String endOfLine = System.getProperty("line.separator");

                FileEntry3 nextEntry = null;

                BufferedOutputStream output = null;

                ProgressDialog errorDialog = null;

                try {
                    // create the CRC file generation dialog
                    errorDialog = new ProgressDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Create CRC Checksums"), StringUtil.tran("Generating CRC for"));

                    errorDialog.setDetailsVisible(true, true);

                    errorDialog.setVisible(true);

                    OutputStream dataOut = folder.openOutput();

                    output = new BufferedOutputStream(dataOut);

                    // The view encoding is used both for writing here and for reading in
                    // verifyCrcFiles.
                    String charset = GlobalOptions.getInstance().viewEncoding;

                    output.write(("; Generated by " + AppContext.getInstance().productName + " " + AppContext.getInstance().version + endOfLine).getBytes(charset));

                    output.write(("; (Compatible: Total Commander 7)" + endOfLine).getBytes(charset));

                    for (int i = 0; i < entries.size(); i++) {

                        nextEntry = (FileEntry3) (entries.get(i));

                        // Skips folders and the output file itself, which would otherwise be
                        // hashed while it is being written.
                        if (nextEntry.isDirectory() || nextEntry.equals(folder)) {
                            continue;
                        }

                        // attach the progress dialog to the entry
                        nextEntry.listener = errorDialog;

                        errorDialog.addMessage(nextEntry.getName());

                        calculator.calculate(nextEntry, true);

                        String crc = calculator.getDigestString();

                        String fileName = nextEntry.getName();

                        String line = fileName + " " + crc;

                        // Every line except the one for the list's last index gets a separator, so
                        // the file does not end with one. Example: with three files, the lines for
                        // indices 0 and 1 end in a separator and the line for index 2 does not.
                        if (i < entries.size() - 1) {
                            line += endOfLine;
                        }

                        output.write(line.getBytes(charset));

                        errorDialog.addMessage(StringUtil.tran("ok") + " " + nextEntry.getName());
                    }

                    // processing is finished...
                    errorDialog.dispose();

                } catch (IOException ex) {

                    // On failure the dialog is finished rather than disposed, which leaves its
                    // messages readable; the partly written file is still closed in the finally
                    // block.
                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ex.getMessage());

                    // something went wrong while creating the file
                    if (nextEntry != null) {
                        errorDialog.addMessage(StringUtil.tran("Error") + " " + nextEntry.getName());
                    }

                    errorDialog.finish();

                } catch (UserCanceledException ex) {

                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ex.getMessage());

                    errorDialog.finish();

                } finally {

                    // Closing flushes the buffered bytes; a failure to close is ignored.
                    if (output != null) {

                        try {
                            // flush the stream and close it
                            output.close();

                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                }

                // reload the files as a CRC file is added
                reloadDirectory();
            }
        };

        thread.start();
    }

    /**
     * A CRC file verification.
     */
    public final void verifyCrcFiles(final List fileList) {
        Thread verifyThread;

        verifyThread = new Thread() {
            public List files = null;

            {
                files = fileList;
            }

            public final void run() {
                FileEntry3 crcEntry = null;

                Checksum calculator = null;

                calculator = new Crc32Checksum();

                calculator.setFormat("hexup");

                ProgressDialog errorDialog = null;

                // create a status update dialog
                errorDialog = new ProgressDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Verify CRC Checksums"), StringUtil.tran("Verifying CRC for"));

                errorDialog.setDetailsVisible(true, true);

                errorDialog.setVisible(true);

                for (int i = 0; i < files.size(); i++) {

                    LineNumberReader reader = null;

                    try {
                        crcEntry = (FileEntry3) (files.get(i));

                        // the names listed in a CRC file are resolved against its directory
                        FileEntry3 directory = crcEntry.getParent();

                        // Without a parent folder the listed names cannot be resolved, so this CRC
                        // file is reported and skipped.
                        if (directory == null) {
                            AppContext.getInstance().createItemPanel((ErrorReporter) null).error("Cannot find the parent dir for " + crcEntry.getDisplayPath());

                            continue;
                        }

                        // A CRC file that cannot be opened is skipped silently, and the next one
                        // is checked.
                        try {
                            // open the CRC file
                            reader = new LineNumberReader(new InputStreamReader(crcEntry.openInput(), GlobalOptions.getInstance().viewEncoding));

                        } catch (FileNotFoundException e) {
                            // can be ignored for crc file check
                            continue;
                        }

                        FileEntry3 fileEntry = null;

                        // lines counts only the listed files that exist and were hashed, so the ok
                        // figure is out of the existing files; missing files are counted apart.
                        // Example summary: ok 3/4, Error 2 (CRC Error 1, IO Error 0, File Not
                        // Exist Error 1).
                        int lines = 0;

                        int ok = 0;

                        int ioError = 0;

                        int crcError = 0;

                        int fileNotExistError = 0;

                        String line = null;

                        while ((line = reader.readLine()) != null) {

                            line = line.trim();

                            // skip the rest of loop if this is comment line
                            if (line.startsWith(";")) {
                                continue;
                            }

                            try {
                                // skip the line if the split index is not correct
                                int index = line.lastIndexOf(' ');
                                // A line with no space, including an empty one where lastIndexOf
                                // gives -1, has no CRC part and is skipped.
                                if (index <= 0) {
                                    continue;
                                }

                                // get the filename and the CRC
                                String fileName = line.substring(0, index);
                                String crc = line.substring(index + 1);

                                fileEntry = FileEntry3.resolve(directory, fileName);

                                // A name that does not resolve, or that resolves to a missing
                                // file, counts as a missing-file error and is not hashed.
                                if ((fileEntry == null) || (!fileEntry.exists())) {
                                    fileNotExistError++;

                                } else {

                                    lines++;

                                    // set progress monitor for progress status update
                                    fileEntry.listener = errorDialog;

                                    // calculate CRC - this can take a while
                                    calculator.calculate(fileEntry, true);

                                    if (calculator.getDigestString().equalsIgnoreCase(crc)) {
                                        ok++;

                                        errorDialog.addMessage(StringUtil.tran("ok") + " " + fileEntry.getName());

                                    } else {
                                        crcError++;

                                        errorDialog.addMessage(StringUtil.tran("Error") + " " + fileEntry.getName());
                                    }
                                }

                            } catch (IOException ex) {
                                // A read error on one listed file is counted, and the loop moves
                                // on to the next line.
                                ioError++;

                                if (fileEntry != null) {
                                    errorDialog.addMessage(StringUtil.tran("Error") + " " + fileEntry.getName());
                                }

                            } catch (UserCanceledException ex) {
                                AppContext.getInstance().createItemPanel((ErrorReporter) null).error(StringUtil.tran("User canceled"));

                                // Cancelling stops reading this CRC file only; its summary is
                                // still written, and the outer loop goes on to the next CRC file.
                                break;
                            }
                        }

                        errorDialog.addMessage(" ");

                        String status = StringUtil.tran("ok") + " " + ok + "/" + lines + ", " + StringUtil.tran("Error") + " "
                                + (ioError + fileNotExistError + crcError) + " (" + StringUtil.tran("CRC Error") + " " + crcError + ", "
                                + StringUtil.tran("IO Error") + " " + ioError + ", "
                                + StringUtil.tran("File Not Exist Error") + " " + fileNotExistError + ")";

                        errorDialog.addMessage(status);

                        if (ioError + fileNotExistError + crcError > 0) {
                            errorDialog.finish();

                        } else {
                            errorDialog.finish();
                        }

                    } catch (IOException ioe) {

                        // An error while opening or reading the CRC file itself ends up here, and
                        // that file gets no summary line.
                        AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ioe.getMessage());

                        FileBrowserModel.getLog().error(ioe.getMessage());

                    } finally {

                        // The reader is closed for each CRC file, including ones ended by an error
                        // or a cancel.
                        if (reader != null) {

                            try {
                                reader.close();

                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
        };

        verifyThread.start();
    }

    /**
     * Walks the given entries, and the children of folders, with the visitor.
     */
    public final void processFiles(final FileSearchDialog searchDialog, final FileEntry3 files[], final FileVisitor fileVisitor, final SearchOptions searchOptions) {
        Thread thread;

        thread = new Thread() {
            public FileEntry3 entries[] = null;

            public SearchOptions options = null;

            public FileVisitor visitor = null;

            public FileSearchDialog dialog = null;

            {
                // entries to process
                entries = files;
                // store search options
                options = searchOptions;
                // set the working file visitor
                visitor = fileVisitor;
                // search dialog for status updates
                dialog = searchDialog;
            }

            public final void run() {

                try {
                    // check the selected entry and add the children if there are containers
                    for (int i = 0; i < entries.length; i++) {

                        entries[i].listener = dialog;

                        if (entries[i].isDirectory()) {

                            FileEntry3 children[] = entries[i].listChildren();

                            // walk the children
                            for (int j = 0; j < children.length; j++) {

                                children[j].listener = dialog;

                                // walk the entry
                                children[j].walk(visitor, 0, options);
                            }

                        } else {

                            entries[i].walk(visitor, 0, options);
                        }
                    }

                } catch (UserCanceledException ex) {

                    log.info(ex.getMessage());

                    AppContext.getInstance().createItemPanel((ErrorReporter) null).warn(ex.getMessage());

                } catch (PatternSyntaxException ex) {

                    log.warn(ex.getMessage());

                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ex.getMessage());

                } finally {

                    // close search dialog
                    dialog.cancelSearch();
                }
            }
        };

        thread.start();
    }

    /**
     * Delete the selected items of the file list.
     */
    public final void deleteSelected() {
        Runnable task;

        task = new Runnable() {
            public final void run() {
                FileEntry3 entry = null;

                // column model index of file name(s)
                int columnIndex = 0;

                int yesNoOption = 0;

                int rows[] = model.fileTable.getSelectedRows();

                if (rows.length == 0) {
                    // no selection made
                    getLog().error("No file was selected for deletion.");

                    return;
                }

                List deleteEntries = new Vector(rows.length);

                for (int i = 0; i < rows.length; i++) {

                    // Column 0 of the table model holds the entry; rows whose value is null are
                    // left out.
                    entry = (FileEntry3) model.fileTable.getModel().getValueAt(rows[i], columnIndex);

                    if (entry != null) {
                        deleteEntries.add(entry);
                    }
                }

                String removeMessage = "";

                // At most three names go into the prompt, and any further ones are replaced by a
                // single ellipsis line; a lone entry is named directly instead.
                for (int i = 0; i < deleteEntries.size() && i < 3; i++) {
                    removeMessage += "\n   " + ((FileEntry3) deleteEntries.get(i)).getName();
                }

                if (deleteEntries.size() > 3) {
                    removeMessage += "\n   ...";
                }

                // All the selected rows held null, so no prompt is shown.
                if (deleteEntries.size() == 0) {
                    // no file(s) selected
                    return;
                }

                yesNoOption = JOptionPane.showConfirmDialog(null, StringUtil.tran("Do you really want to PERMANENTLY delete")
                        + " " + (deleteEntries.size() == 1 ? ((FileEntry3) deleteEntries.get(0)).getName() + "?" : StringUtil.tran("these") + " " + deleteEntries.size() + " " + StringUtil.tran("file(s)/folder(s)") + "?" + removeMessage)
                        + "\n" + StringUtil.tran("Deleted files CANNOT be recovered") + "!", StringUtil.tran("Confirm"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (yesNoOption == JOptionPane.YES_OPTION) {
                    ProgressDialog progressDialog = null;

                    // shows if an archive file has been deleted - i.e. free archive handle
                    boolean archiveFileChanged = false;

                    progressDialog = new ProgressDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Delete"), StringUtil.tran("Deleting"));

                    progressDialog.setVisible(true);

                    for (int i = 0; i < deleteEntries.size(); i++) {

                        entry = (FileEntry3) (deleteEntries.get(i));

                        entry.listener = progressDialog;

                        try {
                            // Recorded before deleting, so the handles are released even if this
                            // delete fails.
                            if (entry.inArchive) {
                                archiveFileChanged = true;
                            }

                            if (!entry.delete()) {

                                // A failed delete of an archive may come from an open handle, so
                                // the handle is released and the delete retried once; the error is
                                // shown only if the retry also fails.
                                if (LocalFileNode.isArchive(entry.getAbsolutePath())) {

                                    try {
                                        // release the handle - to be safe
                                        ArchiveFile.releaseHandle();

                                    } catch (CacheException cex) {

                                        getLog().error(cex.getMessage());

                                        AppContext.getInstance().createItemPanel((ErrorReporter) null).error(cex.getMessage());
                                    }

                                    // try to delete the file again
                                    if (entry.delete()) {

                                        // continue loop...
                                        continue;
                                    }
                                }

                                JOptionPane.showMessageDialog(null, StringUtil.tran("Failed to delete") + " " + entry.getName(), StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);

                                // After a failure, the later entries are left untouched.
                                break;
                            }

                        } catch (UserCanceledException ex) {

                            getLog().error(ex);

                            AppContext.getInstance().createItemPanel((ErrorReporter) null).warn(ex.getMessage());

                            break;
                        }
                    }

                    if (archiveFileChanged) {
                        try {
                            // release all archive file handles
                            ArchiveFile.releaseAll();

                        } catch (CacheException ex) {
                            getLog().error(ex);
                        }
                    }

                    // The list is reloaded even if deletion stopped early, so the removed entries
                    // disappear.
                    progressDialog.dispose();

                    // refresh file list
                    reloadDirectory();
                }
            }
        };

        Thread thread = new Thread(task);

        thread.start();
    }

    /**
     * The display of raw directory content.
     */
    public final void showRawContent() {
        final FileEntry3 dir = model.currentDirectory;

        if (dir == null) {
            return;
        }

        // lists the raw names of a directory in the error logger window
        class RawContentTask {
            public final void display(FileEntry3 dir) {

                model.setCursor(AppContext.waitCursor);

                try {
                    String children[] = dir.listNames();

                    // With no names it returns at once, and the finally block still restores the
                    // default cursor.
                    if (children == null) {
                        return;
                    }

                    StringBuffer text = new StringBuffer();

                    String endOfLine = System.getProperty("line.separator");

                    text.append("Raw Directory Content for \"" + dir.toString() + "\"");
                    text.append(endOfLine);

                    for (int i = 0; i < children.length; i++) {
                        text.append(children[i]);
                        text.append(endOfLine);
                    }

                    // use error logger component to display the raw output to the user
                    AppContext.getInstance().createItemPanel((ErrorReporter) null).warn(text.toString());

                } catch (Exception e1) {
                    // Any failure while listing is shown as an error instead of ending the thread.
                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(e1.getMessage());
                } finally {
                    model.setCursor(AppContext.defaultCursor);
                }
            }
        }

        final RawContentTask rawContentTask = new RawContentTask();

        Thread thread = new Thread() {
            public RawContentTask task = null;

            public FileEntry3 entry = null;

            public FileEntry3 otherEntry = null;

            {
                task = rawContentTask;

                entry = dir;

                otherEntry = null;
            }

            public final void run() {

                task.display(entry);
            }
        };

        thread.start();
    }

    /**
     * Installs a listing supplied by the caller. Bumping loadGeneration first makes any refresher
     * already queued by a FileLoadThread a no-op, and earlier refreshFiles tasks are cancelled as
     * well. With canCopy the array is copied first, so later changes to the caller's array do not
     * reach the model. sort chooses whether the refresher sorts before refiltering.
     */
    public final void refreshFiles(FileEntry3 newFiles[], boolean canCopy, boolean sort) {
        loadGeneration++;

        // Cancel outstanding runnable operations
        cancelTasks(pendingTasks);
        pendingTasks.removeAllElements();

        // Post the refresh, on a copy of the entries if asked for
        if (canCopy) {
            FileEntry3 copy[] = new FileEntry3[newFiles.length];
            System.arraycopy(newFiles, 0, copy, 0, newFiles.length);

            postTask(new FileListRefresher(this, copy, 0, files, 0, loadGeneration, sort));
        } else {
            postTask(new FileListRefresher(this, newFiles, 0, files, 0, loadGeneration, sort));
        }
    }

    /**
     * The task is recorded before it is queued so that cancelTasks can still reach it before it
     * runs. The vector is emptied on each refresh once its tasks are cancelled.
     */
    public final void postTask(Runnable r) {
        pendingTasks.addElement(r);
        SwingUtilities.invokeLater(r);
    }

    /**
     * Marks each queued refresher inactive; any that already ran are unaffected, and one still in
     * the queue returns as soon as it runs.
     */
    public static void cancelTasks(Vector tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            ((FileListRefresher) tasks.elementAt(i)).cancel();
        }
    }

    /**
     * Interrupts the previous sort worker and starts a new one with the current comparator; the
     * worker sorts the array in place, refilters and notifies listeners.
     */
    public final void startSort() {

        if (sortThread != null) {
            sortThread.interrupt();
        }

        sortGeneration++;

        sortThread = new SortFilesThread(this, comparator, sortGeneration);

        sortThread.start();
    }

    /**
     * Static accessors used by the worker classes; each setter returns the value it stored.
     */
    public static DirectorySearchHost getModel(FileBrowserModel instance) {
        return instance.model;
    }

    public static Log getLog() {
        return log;
    }

    public static FileEntry3[] getFiles(FileBrowserModel instance) {
        return instance.files;
    }

    public static Vector setFileList(FileBrowserModel instance, Vector value) {
        return instance.fileList = value;
    }

    public static Vector setFolderList(FileBrowserModel instance, Vector value) {
        return instance.folderList = value;
    }

    public static Vector getFolderList(FileBrowserModel instance) {
        return instance.folderList;
    }

    public static Vector getFileList(FileBrowserModel instance) {
        return instance.fileList;
    }

    public static int getLoadGeneration(FileBrowserModel instance) {
        return instance.loadGeneration;
    }

    /**
     * Replaces the array that serves as the lock, so threads already waiting on the old array
     * still lock that one.
     */
    public static FileEntry3[] setFiles(FileBrowserModel instance, FileEntry3[] value) {
        return instance.files = value;
    }
}
