package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action that closes its SelectionDialog through the same path as the Cancel button.
 */
public final class CancelAction extends NamedAction
{
    public final SelectionDialog dialog;
    
    public CancelAction(SelectionDialog dialog)
    {
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
        this.dialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // The event is not used by the close path, so null is passed.
        SelectionDialog.onCancelClicked(dialog, null);
        return;
    }
}
