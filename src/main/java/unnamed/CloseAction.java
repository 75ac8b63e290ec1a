package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

/**
 * Closes the dialog that owns it. There is one constructor per owner dialog; only the owner
 * field of the constructor used is set.
 */
public final class CloseAction extends NamedAction {
	public SiteManagerDialog dialog;

	public QueuePropertiesDialog queueDialog;

	public FileRestoreDialog restoreDialog;

	/**
	 * The dialog box that is being closed.
	 */
	public AboutDialog aboutDialog;

	/**
	 * Close action; mnemonic E. It is also registered as an accelerator on the center panel.
	 */
	public CloseAction(SiteManagerDialog dialog) {
		super(	StringUtil.tran("Close"), 
				null, 
				StringUtil.tran("Close the bookmark manager"),
				new Integer(KeyEvent.VK_E),
				"close");
		this.dialog = dialog;
	}

	/**
	 * Action that closes the dialog the same way as the OK button.
	 */
	public CloseAction(QueuePropertiesDialog d) {
		super(StringUtil.tran("Close"), null, null, null, "close");
		queueDialog = d;
	}

	/**
	 * Named close action for the restore dialog. It is installed on the dialog's root pane by
	 * updateView.
	 */
	public CloseAction(FileRestoreDialog dialog) {
		super(StringUtil.tran("Close"), null, null, null, "close");
		this.restoreDialog = dialog;
	}

	/**
	 * Creates a CloseAction object with the given dialog box.
	 *
	 * @param diag AboutDialog The dialog box that is being closed.
	 */
	public CloseAction(AboutDialog diag) {
		// The label comes from StringUtil.tran. The dialog is stored for actionPerformed.
		super(StringUtil.tran("Close"), null, null, null, "close");
		this.aboutDialog = diag;
	} // constructor

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (dialog != null) {
			dialog.close();
		} else if (queueDialog != null) {
			QueuePropertiesDialog.onOkAction(this.queueDialog, e);
		} else if (restoreDialog != null) {
			// Closes through the same handler as the Close button, so both paths dispose the dialog.
			FileRestoreDialog.handleClose(restoreDialog, e);
		} else if (aboutDialog != null) {
			// Delegates to handleOk so the key binding and the OK button close the dialog the same
			// way.
			AboutDialog.handleOk(this.aboutDialog, e);
		}
	}
}
