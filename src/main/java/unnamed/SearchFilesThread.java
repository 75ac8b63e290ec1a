/*
 * Rebuilds the filtered folder and file lists of a model from its current array on a background
 * thread, then notifies listeners. It holds the lock on that array while it fills fresh vectors,
 * so it does not interleave with a FileListRefresher or a sort on the same array. The notification
 * is sent after the lock is released.
 */
package unnamed;

import java.util.Vector;

/**
 * Splits files into matching folders and files under the array lock, for the local model
 * (FileBrowserModel) or the remote one (RemoteFileModel); only the model of the constructor used
 * is set. Unlike refilter, it leaves totalSize unchanged.
 */
public final class SearchFilesThread extends Thread {    
    public FileBrowserModel browser;
    
    private RemoteFileModel model;
    
    public SearchFilesThread(final FileBrowserModel browser, int generation) {
        super("GetSearchFilesThread");
        this.browser = browser;
    }
    
    public SearchFilesThread(RemoteFileModel arg0, int id) {
        super("GetSearchFilesThread");
        model = arg0;
    }
    
    public final void run() {
        if (model != null) {
            runRemote();
            return;
        }
        synchronized (FileBrowserModel.getFiles(browser)) {
            // set cursor to indicate activity
            FileBrowserModel.getModel(browser).setCursor(AppContext.waitCursor);
            
            FileBrowserModel.setFileList(browser, new Vector());
            FileBrowserModel.setFolderList(browser, new Vector());
            
            for (int i = 0; i < FileBrowserModel.getFiles(browser).length; i++) {
                
                // Only names that the host's filter matches are kept, and each one goes to the
                // folder list or the file list according to isDirectory.
                if (FileBrowserModel.getModel(browser).matches(FileBrowserModel.getFiles(browser) [i].getName())) {
                    
                    if (FileBrowserModel.getFiles(browser) [i].isDirectory()) {
                        
                        FileBrowserModel.getFolderList(browser).add(FileBrowserModel.getFiles(browser) [i]);
                        
                    } else {
                        
                        FileBrowserModel.getFileList(browser).add( FileBrowserModel.getFiles(browser) [i]);
                    }
                }
            }
                        
            // The cursor is reset while the lock is still held, before listeners are told.
            FileBrowserModel.getModel(browser).setCursor(AppContext.defaultCursor);
        }
        
        // notify the contents change to listeners
        browser.notifyChanged();
    }

    /**
     * Filter of file list based on an include regex selection
     */
    private void runRemote() {
        // Same filtering for the remote model: its files array is the lock, its pane supplies the
        // filter and the cursor, and directories go to the dir list.
        synchronized (RemoteFileModel.getFiles(model)) {
            RemoteFileModel.getPane(model).setCursor(AppContext.waitCursor);
            RemoteFileModel.setFileList(model, new Vector());
            RemoteFileModel.setDirList(model, new Vector());

            for (int n = 0; n < RemoteFileModel.getFiles(model).length; n++) {
                if (RemoteFileModel.getPane(model).matches(
                        RemoteFileModel.getFiles(model)[n].getName())) {
                    if (RemoteFileModel.getFiles(model)[n].isDirectory()) {
                        RemoteFileModel.getDirList(model).add(
                                RemoteFileModel.getFiles(model)[n]);
                    } else {
                        RemoteFileModel.getFileList(model).add(
                                RemoteFileModel.getFiles(model)[n]);
                    }
                }
            }

            RemoteFileModel.getPane(model).setCursor(AppContext.defaultCursor);
        }

        // Listeners are notified outside the lock.
        model.notifyContentsChanged();
    }
}
