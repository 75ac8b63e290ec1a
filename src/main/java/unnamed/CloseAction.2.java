package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action that closes the dialog the same way as the OK button.
 */
public final class CloseAction extends NamedAction {

    public final QueuePropertiesDialog dialog;

    public CloseAction(QueuePropertiesDialog d) {
        super(StringUtil.tran("Close"), null, null, null, "close");
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        QueuePropertiesDialog.onOkAction(this.dialog, e);
    }

}
