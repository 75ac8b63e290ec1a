package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Named close action for the restore dialog. It is installed on the dialog's root pane by
 * updateView.
 */
public final class CloseAction extends NamedAction
{
	public final FileRestoreDialog dialog;
	
	public CloseAction(FileRestoreDialog dialog)
	{
		super(StringUtil.tran("Close"), null, null, null, "close");
		this.dialog = dialog;
	}
	/**
	 * Closes through the same handler as the Close button, so both paths dispose the dialog.
	 */
	public final void actionPerformed(ActionEvent ae)
    {
		FileRestoreDialog.handleClose(dialog, ae);
    }
}
