/*
 * Selection listener for the bookmarks tree that updates the panel's options panel from the
 * selected node. It remembers the last accepted path, and if the previous node is of kind 2 it
 * restores that selection instead of moving on. A site node with an id enables the options panel
 * and shows that site. Any other selection disables the panel.
 */
package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Listens for a selection (mouse click) on the bookmarks tree
 */
public final class TreeSelectionHandler implements TreeSelectionListener {
  /**
   * Last selection this handler accepted; compared against on the next change, and restored when
   * its node is of kind 2.
   */
  public TreePath previousPath;
  /**
   * Set just before the handler changes the selection itself, so that the one resulting event is
   * skipped rather than handled.
   */
  public boolean ignoreNextChange;
  public final BookmarkPanel bookmarkPanel;

  public TreeSelectionHandler(BookmarkPanel bookmarkPanel) {
    this.bookmarkPanel = bookmarkPanel;
    this.previousPath = null;
    this.ignoreNextChange = false;
  }

  public final void valueChanged(TreeSelectionEvent event) {
    if(this.ignoreNextChange) {
      this.ignoreNextChange = false;
    }
    else {
      BookmarkPanel.getLogger().debug("Selection changed. Previous path: " + this.previousPath);
      if(this.previousPath != null) {
        DefaultMutableTreeNode previousNode = (DefaultMutableTreeNode)this.previousPath.getLastPathComponent();
        int kind = this.bookmarkPanel.nodeKind(previousNode);
        // keep the previous selection and ignore the change this causes
        if(kind == 2) {
          // The flag must be set before setSelectionPath, because the tree reports the change to
          // listeners during that call.
          this.ignoreNextChange = true;
          this.bookmarkPanel.bookmarkTree.setSelectionPath(this.previousPath);
          return;
        }
      }

      // Recorded before the new node is examined, so even a selection that ends up disabling the
      // panel becomes the path checked next time.
      this.previousPath = this.bookmarkPanel.bookmarkTree.getSelectionPath();
      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)this.bookmarkPanel.bookmarkTree.getLastSelectedPathComponent();
      // With nothing selected, the options panel keeps its current state.
      if(selectedNode != null) {
        Object userObject = selectedNode.getUserObject();
        SiteProfile site;
        if(userObject != null && userObject instanceof SiteNode) {
          SiteNode ftpSite = (SiteNode)userObject;
          // A site node without an id cannot be looked up, so the panel is disabled and the error
          // logged.
          if(ftpSite.getSiteId() != null) {
            site = AppContext.getInstance().getSiteProfile(ftpSite.getSiteId());
            this.bookmarkPanel.optionsPanel.setEnabled(true);
            this.bookmarkPanel.optionsPanel.showSite(site);
          }
          else {
            BookmarkPanel.getLogger().error("Site id is null!");
            this.bookmarkPanel.optionsPanel.setEnabled(false);
          }
        }
        else if(userObject instanceof Category) {
          this.bookmarkPanel.optionsPanel.setEnabled(false);
        }
        else {
          this.bookmarkPanel.optionsPanel.setEnabled(false);
        }

      }
    }
  }
}
