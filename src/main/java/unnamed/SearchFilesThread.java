package unnamed;

import java.util.Vector;

/**
 * Splits files into matching folders and files under the array lock. Unlike refilter, it leaves
 * totalSize unchanged.
 */
public final class SearchFilesThread extends Thread {    
    public final FileBrowserModel browser;
    
    public SearchFilesThread(final FileBrowserModel browser, int generation) {
        super("GetSearchFilesThread");
        this.browser = browser;
    }
    
    public final void run() {
        synchronized (FileBrowserModel.getFiles(browser)) {
            // set cursor to indicate activity
            FileBrowserModel.getModel(browser).setCursor(AppContext.waitCursor);
            
            FileBrowserModel.setFileList(browser, new Vector());
            FileBrowserModel.setFolderList(browser, new Vector());
            
            for (int i = 0; i < FileBrowserModel.getFiles(browser).length; i++) {
                
                if (FileBrowserModel.getModel(browser).matches(FileBrowserModel.getFiles(browser) [i].getName())) {
                    
                    if (FileBrowserModel.getFiles(browser) [i].isDirectory()) {
                        
                        FileBrowserModel.getFolderList(browser).add(FileBrowserModel.getFiles(browser) [i]);
                        
                    } else {
                        
                        FileBrowserModel.getFileList(browser).add( FileBrowserModel.getFiles(browser) [i]);
                    }
                }
            }
                        
            FileBrowserModel.getModel(browser).setCursor(AppContext.defaultCursor);
        }
        
        // notify the contents change to listeners
        browser.notifyChanged();
    }

}
