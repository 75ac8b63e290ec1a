/*
 * Draws each bookmark tree row according to the node's user object: the quick category and site
 * nodes get their own text and icon, and other categories and the bookmark document are drawn as
 * plain strings. Every call first lets the default renderer set up colors and the default look.
 * The branches then either change the text and icon on this same component, or render again with a
 * string so that the default folder or leaf icon still applies.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a bookmark cell
 */
public final class BookmarkCellRenderer extends DefaultTreeCellRenderer {
  public BookmarkCellRenderer(BookmarkPanel bookmarkPanel) {
  }

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // This first call sets the selection colors, the default icon and the node's toString text;
    // any value the branches below don't handle keeps exactly this look.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if(value instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      Object userObject = node.getUserObject();
      if(userObject instanceof Category) {
        // Matched by identity against the manager's single quick category, so a different category
        // with the same name still takes the plain-name branch.
        if(userObject == BookmarkManager.getInstance().getQuickCategory()) {
          this.setText(BookmarkManager.QUICK_HISTORY_TITLE);
          this.setIcon(AppContext.bookmarksQuickIcon);
        }
        else if(userObject == BookmarkManager.getInstance().getSiteCategory()) {
          // Passing a string rather than the node keeps the default icon choice based on leaf and
          // expanded state, while replacing only the label text.
          return super.getTreeCellRendererComponent(tree, BookmarkManager.SITES_NAME, sel, expanded, leaf, row, hasFocus);
        }
        else {
          return super.getTreeCellRendererComponent(tree, ((Category)userObject).getName(), sel, expanded, leaf, row, hasFocus);
        }
      }
      else if(userObject instanceof SiteNode) {
        this.setText(((SiteNode)userObject).getDisplayName());
        this.setIcon(AppContext.getInstance().getLocalFileView().bookmarkIcon(AppContext.getInstance().getSiteProfile(((SiteNode)userObject).getSiteId())));
      }
      else if(userObject instanceof BookmarkDocument) {
        return super.getTreeCellRendererComponent(tree, BookmarkManager.SITES_TITLE, sel, expanded, leaf, row, hasFocus);
      }
    }

    return this;
  }
}
