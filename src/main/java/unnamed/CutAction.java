/*
 * Bookmark menu action that, when fired, asks its bookmark panel to cut the selected node; the
 * label and tooltip go through StringUtil translation.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action event to handle the bookmarks cut procedure
 */
public final class CutAction extends NamedAction {
  public final BookmarkPanel bookmarkPanel;

  public CutAction(BookmarkPanel bookmarkPanel) {
    super(StringUtil.tran("Cut"), null, StringUtil.tran("Cut selected node"), new Integer(85), "bookmark_cut_node");
    this.bookmarkPanel = bookmarkPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.bookmarkPanel.cutNode();
  }
}
