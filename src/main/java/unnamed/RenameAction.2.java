package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action event to handle the bookmarks rename procedure
 */
public final class RenameAction extends NamedAction {
  /**
   * Panel whose renameNode() this action calls.
   */
  public final BookmarkPanel bookmarkPanel;

  public RenameAction(BookmarkPanel bookmarkPanel) {
    // 82 is the mnemonic key code for R; the last argument is the action's id.
    super(StringUtil.tran("Rename"), null, StringUtil.tran("Rename selected node"), new Integer(82), "bookmark_rename_node");
    this.bookmarkPanel = bookmarkPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.bookmarkPanel.renameNode();
  }
}
