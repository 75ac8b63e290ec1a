/*
 * Posted on the Swing event queue, it installs one listing in a FileBrowserModel, sorts it,
 * refilters it and notifies listeners.
 */
package unnamed;

import java.util.Arrays;

/**
 * Update the file list in EventQueue thread.
 */
public final class FileListRefresher implements Runnable {

  private FileEntry3 files[];

  private boolean active;

  private int generation;

  private boolean sortFiles;
  
  public final FileBrowserModel browser;
  
  public FileListRefresher(final FileBrowserModel browser, FileEntry3[] newValue,
                           int newValuesLo, FileEntry3[] oldValue,
                           int oldValuesLo, int generation, boolean sort) {
    this.browser = browser;
    
    active = true;
    this.sortFiles = true;
    this.files = newValue;
    this.generation = generation;
    this.sortFiles = sort;
  }
  
  public synchronized final void cancel() {
    active = false;
  }
  
  public synchronized final void run() {
    // The refresher is stale when a newer load or refreshFiles has bumped the model's load
    // generation, or when it was cancelled; either way it leaves the model alone.
    if (FileBrowserModel.getLoadGeneration(browser) != generation || !active) {
      return;
    }
    
    // Locks the array being replaced, the same lock the sort and search threads take, so they do
    // not run against half-updated lists.
    synchronized (FileBrowserModel.getFiles(browser)) {
      // set new files to be refreshed
      FileBrowserModel.setFiles(browser, files);
      
      final ColumnComparator sorter = (ColumnComparator) browser.comparator;
      
        // set cursor to indicate activity
      FileBrowserModel.getModel(browser).setCursor(AppContext.waitCursor);

      // Without a comparator the filtered lists are not rebuilt.
      if (FileBrowserModel.getFiles(browser) != null && sorter != null) {
        if (sortFiles) {
          Arrays.sort(FileBrowserModel.getFiles(browser), sorter);
        }

        browser.refilter();
      }

      // reset the cursor to default
      FileBrowserModel.getModel(browser).setCursor(AppContext.defaultCursor);  

      // finally notify the change to listeners
      browser.notifyChanged();
    }
  }


}
