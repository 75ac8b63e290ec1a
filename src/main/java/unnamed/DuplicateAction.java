/*
 * Bookmark menu action that, when fired, asks its bookmark panel to duplicate the selected node;
 * the label and tooltip are translated, and the rest passes to NamedAction.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action event to handle the bookmarks duplicate procedure
 */
public final class DuplicateAction extends NamedAction {
  public final BookmarkPanel bookmarkPanel;

  public DuplicateAction(BookmarkPanel bookmarkPanel) {
    super(StringUtil.tran("Duplicate"), null, StringUtil.tran("Duplicate selected node"), new Integer(67), "bookmark_deplicate_node");
    this.bookmarkPanel = bookmarkPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.bookmarkPanel.duplicateNode();
  }
}
