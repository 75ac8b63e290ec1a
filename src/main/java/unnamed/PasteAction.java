/*
 * Bookmark menu action that, when fired, asks its bookmark panel to paste the node; the label and
 * tooltip are translated through StringUtil.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action event to handle the bookmarks paste procedure
 */
public final class PasteAction extends NamedAction {
  public final BookmarkPanel bookmarkPanel;

  public PasteAction(BookmarkPanel bookmarkPanel) {
    super(StringUtil.tran("Paste"), null, StringUtil.tran("Paste the node"), new Integer(80), "bookmark_paste_node");
    this.bookmarkPanel = bookmarkPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.bookmarkPanel.pasteNode();
  }
}
