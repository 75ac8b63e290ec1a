package unnamed;

import java.awt.event.ActionEvent;

/**
 * Action event to copy the current bookmark's encrypted password to the clipboard
 */
public final class CopyPasswordAction extends NamedAction {
  /**
   * Panel whose copyPasswordEncrypted() this action calls.
   */
  public final BookmarkPanel bookmarkPanel;

  public CopyPasswordAction(BookmarkPanel bookmarkPanel) {
    // The label is not passed through tran, so it is not translated, and there is no mnemonic.
    super("Copy Password Encrypted", null, null, null, "bookmark_copy_password_encrypted_to_clipboard");
    this.bookmarkPanel = bookmarkPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.bookmarkPanel.copyPasswordEncrypted();
  }
}
