/*
 * Lists one directory on a background thread and hands the result to the Swing event queue as a
 * FileListRefresher carrying the load generation the thread was started with. Ordinary folders are
 * listed through the file chooser's FileSystemView, converting each File to a FileEntry3, with
 * listChildren as the fallback. An interrupt before posting ends the run, and one after posting
 * cancels the queued refresher.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * Loads the entries of a directory in the background and posts them to the
 * model, tagged with the load generation it was started for.
 */
public final class FileLoadThread extends Thread {

    public FileEntry3 directory = null;

    public int generation;

    public Vector pendingRunnables = new java.util.Vector(10);

    public final FileBrowserModel browser;
    
    public FileLoadThread(final FileBrowserModel browser, FileEntry3 dir, int dirsLoaded) {
        super("Basic L&F File Loading Thread");
        this.browser = browser;
        this.directory = dir;
        this.generation = dirsLoaded;
        // Runs one step below the creating thread's priority, but never below MIN_PRIORITY.
        setPriority(getPriority() - 1 >= Thread.MIN_PRIORITY ? getPriority() - 1
                : Thread.MIN_PRIORITY);
    }
    
    private void postRunnable(Runnable r) {
        pendingRunnables.addElement(r);
        SwingUtilities.invokeLater(r);
    }
    
    public final void run() {
        FileBrowserModel.getModel(browser).setCursor(AppContext.waitCursor);
        
        NumberParser.startTimer();
        
        FileEntry3[] searchFiles = null;
        
        // entries inside archives are listed by the entry itself, not
        // through the file system view
        if (!directory.inArchive) {
            
            FileSystemView fsv = AppContext.getInstance().getFileChooser()
                    .getFileSystemView();
            
            try {
                // Hidden files are left out unless the global option to show them is set.
                File files2[] = fsv.getFiles(directory.toFile(),
                        !GlobalOptions.getInstance().showLocalHiddenFiles);
                
                // check for interruption
                if (isInterrupted())
                    return;
                
                searchFiles = new FileEntry3[files2.length];
                
                for (int i = 0; i < files2.length; i++) {
                    // convert java.io.File to FileEntry3
                    searchFiles[i] = FileEntry3.fromFile(files2[i]);
                }
            } catch (Exception ex) {
                // fallback for files not available through the java.io
                searchFiles = directory.listChildren();
            }
            
        } else {
            searchFiles = directory.listChildren();
        }
        
        FileBrowserModel.getLog().debug("File list and Filex creation time: " + NumberParser.elapsedTime());
        
        // check for interruption
        if (isInterrupted())
            return;
        
        // Arrays compare by reference, so a newly built array always differs from the current one.
        // Only a null listing skips the refresher, and in that case the busy cursor is reset here
        // instead.
        if (!(searchFiles == null || FileBrowserModel.getFiles(browser) 
                .equals(searchFiles))) {
            
            FileListRefresher refresher = new FileListRefresher(browser, searchFiles, 0,
                    FileBrowserModel.getFiles(browser) ,
                    0, generation, true);
            
            postRunnable(refresher);
            
        } else {
            FileBrowserModel.getModel(browser).setCursor(AppContext.defaultCursor);
        }
        
        if (isInterrupted()) {
            // The refresher may still be queued; cancelling it makes it return without touching
            // the model.
            cancelPending(pendingRunnables);
        }
    }

    private static void cancelPending(Vector pending) {
        for (int i = 0; i < pending.size(); i++) {
            ((FileListRefresher) pending.elementAt(i)).cancel();
        }
    }
        
}
