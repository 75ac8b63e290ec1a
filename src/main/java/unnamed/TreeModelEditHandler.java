/*
 * Tree model listener for the bookmarks tree that acts only on node edits. When an edited node
 * holds a site, it looks up that site's profile and shows it in the panel's options panel. Insert,
 * remove and structure events are ignored.
 */
package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Handles tree modifications (node edits)
 */
public final class TreeModelEditHandler implements TreeModelListener {
  public final BookmarkPanel bookmarkPanel;

  public TreeModelEditHandler(BookmarkPanel bookmarkPanel) {
    this.bookmarkPanel = bookmarkPanel;
  }

  public final void treeNodesChanged(TreeModelEvent event) {
    TreePath treePath = event.getTreePath();
    DefaultMutableTreeNode changedNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
    BookmarkPanel.getLogger().debug("Old value:" + changedNode.getUserObject());

    // when the event names no child, the path's last node itself changed
    try {
      // When the event names child indices, the edited node is the first listed child of the
      // path's last node rather than that node itself.
      changedNode = (DefaultMutableTreeNode)changedNode.getChildAt(event.getChildIndices()[0]);
    }
    catch(NullPointerException ignored) {
    }

    Object obj;
    // Only site nodes trigger a refresh; edits to other nodes only log the old and new values.
    if((obj = changedNode.getUserObject()) != null && obj instanceof SiteNode) {
      SiteNode ftpSite = (SiteNode)obj;
      // The profile is looked up by the site's id in the context's siteProfiles map, so an id with
      // no entry gives null.
      SiteProfile profile = (SiteProfile)AppContext.getInstance().siteProfiles.get(ftpSite.getSiteId());
      // Both the profile and the options panel must exist; otherwise the error is only logged and
      // nothing is shown.
      if(profile != null && this.bookmarkPanel.optionsPanel != null) {
        this.bookmarkPanel.optionsPanel.showSite(profile);
      }
      else {
        BookmarkPanel.getLogger().error("ftp site is null, or options panel is null");
      }
    }

    BookmarkPanel.getLogger().debug("The user has finished editing the node.");
    BookmarkPanel.getLogger().debug("New value: " + changedNode.getUserObject());
  }

  public final void treeNodesInserted(TreeModelEvent event) {
  }

  public final void treeNodesRemoved(TreeModelEvent event) {
  }

  public final void treeStructureChanged(TreeModelEvent event) {
  }
}
