package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

@SuppressWarnings("serial")
public final class CancelAction extends NamedAction
{
    /**
     * The dialog that this action closes.
     */
    public final SiteOverwriteDialog dialog;

    public CancelAction(SiteOverwriteDialog x)
    {
        dialog = x;
        // A Java version that allows statements before super is needed to compile this.
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
    }

    public final void actionPerformed(ActionEvent e)
    {
        // Passes a null event; handleCancel ignores it.
        SiteOverwriteDialog.handleCancel(dialog, null);
    }
}
