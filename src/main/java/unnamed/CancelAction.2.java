package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Closes the filter settings dialog.
 */
public final class CancelAction extends NamedAction {

	private final FilterSettingsDialog dialog;

	public CancelAction(final FilterSettingsDialog dialog) {
		// The last argument is the name used to bind this action to a key in the dialog's root
		// pane.
		super(StringUtil.tran("cancel"), null, null, null, "cancel");
		this.dialog = dialog;
	}

	public final void actionPerformed(final ActionEvent evt) {
		// The event is not passed on; handleCancel ignores it.
		FilterSettingsDialog.handleCancel(dialog, null);
	}
}
