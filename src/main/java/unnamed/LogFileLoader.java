package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Background scan of the report directory. It sorts the files newest first by name, deletes those
 * beyond GlobalOptions.historyNumber, and inserts the rest as tree nodes under parentNode.
 */
public final class LogFileLoader extends Thread {
  public File directory = null;

  public FilenameFilter filter = null;

  public DefaultMutableTreeNode parentNode = null;

  public final LogViewDialog owner;

  public LogFileLoader(
      LogViewDialog owner, 
      DefaultMutableTreeNode parent, 
      File directory,
      FilenameFilter filter) {

    super();
    this.owner = owner;
    this.directory = directory;
    this.filter = filter;
    this.parentNode = parent;
  }

  @Override
  public final void run() {

    if( parentNode == null ) {
      return;
    }
    if( directory == null ) {
      return;
    }
    if( filter == null ) {
      return;
    }

    /*
     * check that the directory exists
     */
    File[] files = directory.listFiles(filter);
    // listFiles returns null when the directory is missing or cannot be read. Both that case and
    // an empty result leave the tree unchanged.
    if( files == null || files.length <= 0 ) {
      return;
    }

    /*
     * sort the file names with String Comparator
     */
    Arrays.sort(files, LogViewDialog.getFileComparator(this.owner));

    /*
     * clean up the LOG directory, deleting files > historyNumber
     */
    if( files.length > GlobalOptions.getInstance().historyNumber ) {
      // Files are already sorted newest first, so those at index historyNumber and beyond are the
      // oldest; they are deleted from disk.
      for( int i = GlobalOptions.getInstance().historyNumber; i < files.length; i++ ) {
        files[i].delete();
      }
    }

    int insertPos = 0;
    if( parentNode == LogViewDialog.getTransferNode(this.owner) ) {
      // Index 0 under the transfer node holds the current session node that refreshLogList
      // inserts.
      insertPos += 1; // insert after the current session
    }

    /*
     * now add all session files. the current session
     * stays on top, the other records are added down the list
     */
    // Because of the session-file skip, fewer than historyNumber nodes may be added, but the
    // session file still counts toward the limit.
    for( int i = 0; i < files.length
                    && i < GlobalOptions.getInstance().historyNumber; i++ ) {
      /*
       * check if the file is the current session file
       */
      if( files[i].getName().equals( LogViewDialog.getSessionFile(this.owner).getName() ) ) {
        // same name
        continue;
      } else {
        final DefaultMutableTreeNode next = new DefaultMutableTreeNode(files[i]);
        final int position = insertPos++;
        // The files are read in this worker thread; the tree nodes are inserted on the Swing
        // event thread, in the same order.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            LogViewDialog.getTreeModel(owner).insertNodeInto(next, parentNode, position);
            TreePath nextPath = new TreePath(next.getPath());
            LogViewDialog.getLogTree(owner).scrollPathToVisible(nextPath);
          }
        });
      }
    }
  }
}
