package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action event to copy the current bookmark's URL to the clipboard
 */
public final class CopyUrlAction extends NamedAction {
  /**
   * Panel whose copyUrl() this action calls.
   */
  public final BookmarkPanel bookmarkPanel;

  public CopyUrlAction(BookmarkPanel bookmarkPanel) {
    // 89 is the mnemonic key code for Y; the last argument is the action's id.
    super(StringUtil.tran("Copy URL"), null, StringUtil.tran("Copy the bookmark URL to the clipboard"), new Integer(89), "bookmark_copy_url_to_clipboard");
    this.bookmarkPanel = bookmarkPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.bookmarkPanel.copyUrl();
  }
}
