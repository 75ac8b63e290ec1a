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
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if(value instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      Object userObject = node.getUserObject();
      if(userObject instanceof Category) {
        // Compared by identity, so only the exact configured category instances get the special
        // titles.
        if(userObject == AppConfig.getInstance().getQuickCategory()) {
          this.setText(AppConfig.QUICK_HISTORY_TITLE);
          this.setIcon(AppContext.quickIcon);
        }
        else if(userObject == AppConfig.getInstance().getSiteCategory()) {
          return super.getTreeCellRendererComponent(tree, AppConfig.SITES_NAME, sel, expanded, leaf, row, hasFocus);
        }
        else {
          return super.getTreeCellRendererComponent(tree, ((Category)userObject).getName(), sel, expanded, leaf, row, hasFocus);
        }
      }
      else if(userObject instanceof SiteNode) {
        this.setText(((SiteNode)userObject).getDisplayName());
        // The icon is chosen from the site profile looked up by id, which may be null.
        this.setIcon(AppContext.getInstance().getIconProvider().getIconFor(AppContext.getInstance().findSiteById(((SiteNode)userObject).getSiteId())));
      }
      else if(userObject instanceof BookmarkDocument) {
        return super.getTreeCellRendererComponent(tree, AppConfig.SITES_TITLE, sel, expanded, leaf, row, hasFocus);
      }
    }

    return this;
  }
}
