package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts the model's files on a lower-priority thread while holding the lock on the current array,
 * then refilters and notifies listeners.
 */
public final class SortFilesThread extends Thread {
    public Comparator comparator = null;
    public final FileBrowserModel browser;
    
    public SortFilesThread(final FileBrowserModel browser, Comparator comparator, int generation) {
        super("SortFilesThread");
        this.browser = browser;
        new Vector(10);
        this.comparator = comparator;
        setPriority(getPriority() - 1 >= Thread.MIN_PRIORITY ? getPriority() - 1
                : Thread.MIN_PRIORITY);
    }
    
    public final void run() {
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
}
