package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts the model's files on a lower-priority thread while holding the lock on the current array,
 * then refilters (rebuilds the lists) and notifies listeners, for the local model
 * (FileBrowserModel) or the remote one (RemoteFileModel); only the model of the constructor used
 * is set.
 */
public final class SortFilesThread extends Thread {
    public Comparator comparator = null;
    public FileBrowserModel browser;
    private RemoteFileModel model;
    
    public SortFilesThread(final FileBrowserModel browser, Comparator comparator, int generation) {
        super("SortFilesThread");
        this.browser = browser;
        new Vector(10);
        this.comparator = comparator;
        setPriority(getPriority() - 1 >= Thread.MIN_PRIORITY ? getPriority() - 1
                : Thread.MIN_PRIORITY);
    }
    
    public SortFilesThread(RemoteFileModel arg0, Comparator arg1, int arg2) {
        super("SortFilesThread");
        model = arg0;
        Vector tasks = new Vector(10);
        comparator = arg1;
        setPriority((getPriority() - 1) >= Thread.MIN_PRIORITY ? getPriority() - 1
                : Thread.MIN_PRIORITY);
    }
    
    public final void run() {
        if (model != null) {
            runRemote();
            return;
        }
        synchronized (FileBrowserModel.getFiles(browser)) {
            // set cursor to indicate activity
            FileBrowserModel.getModel(browser)
                    .setCursor(AppContext.waitCursor);
            if (FileBrowserModel.getFiles(browser)!= null && this.comparator!= null)
                Arrays.sort(FileBrowserModel.getFiles(browser),
                        this.comparator);
            // An interrupt after the sort returns before the refilter, and in that case the wait
            // cursor stays set.
            if (isInterrupted())
                return;
            browser.refilter();
            FileBrowserModel
                    .getModel(browser)
                    .setCursor(AppContext.defaultCursor);
        }
        
        // notify the contents change to listeners
        browser.notifyChanged();
    }

    /**
     * Sorts the cached files with the comparator and rebuilds the lists unless interrupted.
     */
    @SuppressWarnings("unchecked")
    private void runRemote() {
        // Holding the array lock keeps it from being replaced while it is sorted in place.
        synchronized (RemoteFileModel.getFiles(model)) {
            RemoteFileModel.getPane(model).setCursor(AppContext.waitCursor);
            if (RemoteFileModel.getFiles(model) != null
                    && comparator != null) {
                Arrays.sort(RemoteFileModel.getFiles(model), comparator);
            }

            // An interrupted sort leaves the array sorted but the lists unchanged.
            if (isInterrupted()) {
                RemoteFileModel.getPane(model).setCursor(AppContext.defaultCursor);
                return;
            }

            model.rebuildFileLists();
            RemoteFileModel.getPane(model).setCursor(AppContext.defaultCursor);
        }

        model.notifyContentsChanged();
    }
}
