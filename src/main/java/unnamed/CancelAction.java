package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CancelAction extends NamedAction {
    /**
     * Dialog this action closes.
     */
    public final FindDialog dialog;

    public CancelAction(FindDialog dialog) {
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Ignores the event and cancels the owning dialog.
        FindDialog.onCancel(dialog, null);
    }
}
