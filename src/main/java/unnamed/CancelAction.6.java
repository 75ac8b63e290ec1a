package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action event to cancel the input dialog
 */
public final class CancelAction extends NamedAction {
  /**
   * Dialog closed by this action.
   */
  public final InputDialog dialog;

  public CancelAction(InputDialog dialog) {
    super(StringUtil.tran("cancel"), null, null, null, "cancel");
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // Uses the same path as the Cancel button, so inputResult is cleared the same way.
    InputDialog.onCancel(this.dialog, null);
  }
}
