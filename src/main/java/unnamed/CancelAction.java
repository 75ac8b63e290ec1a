/*
 * Sends a cancel request to the one owner dialog that was given to its constructor. Each
 * constructor labels the action with the translated "cancel" text and stores its dialog in a
 * separate field. actionPerformed checks those fields in a fixed order and calls the cancel
 * handler of the first non-null owner. It passes a null event to that handler. If every field is
 * null, the action does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Cancels the dialog that owns it. There is one constructor per owner dialog; only the owner
 * field of the constructor used is set.
 */
public final class CancelAction extends NamedAction {
    /**
     * The public owner fields can be reassigned after construction, and actionPerformed reads them
     * again on every event.
     */
    public FindDialog dialog;

    /**
     * Unlike the other owner fields, this one is private, so only the FilterSettingsDialog
     * constructor can set it.
     */
    private FilterSettingsDialog filterDialog;

    public SiteOverwriteDialog overwriteDialog;

    public GlobalOptionsDialog outer;

    public SelectionDialog selectionDialog;

    public InputDialog inputDialog;

    public CancelAction(FindDialog dialog) {
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
        this.dialog = dialog;
    }

    /**
     * Closes the filter settings dialog.
     */
    public CancelAction(final FilterSettingsDialog dialog) {
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
        this.filterDialog = dialog;
    }

    public CancelAction(SiteOverwriteDialog x) {
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
        overwriteDialog = x;
    }

    public CancelAction(final GlobalOptionsDialog dialog) {
        super(StringUtil.tran("cancel"), null, (String) null, null, "cancel");
        this.outer = dialog;
    }

    public CancelAction(SelectionDialog dialog) {
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
        this.selectionDialog = dialog;
    }

    /**
     * Action event to cancel the input dialog
     */
    public CancelAction(InputDialog dialog) {
        super(StringUtil.tran("cancel"), null, null, null, "cancel");
        this.inputDialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The order of these tests matters. If more than one owner field were set, only the first
        // non-null one here would be cancelled.
        if (dialog != null) {
            FindDialog.onCancel(dialog, null);
        } else if (filterDialog != null) {
            FilterSettingsDialog.handleCancel(filterDialog, null);
        } else if (overwriteDialog != null) {
            SiteOverwriteDialog.handleCancel(overwriteDialog, null);
        } else if (outer != null) {
            // GlobalOptionsDialog is cancelled through an instance method, while the other owners
            // go through static handlers that take the dialog as an argument.
            this.outer.cancel();
        } else if (selectionDialog != null) {
            SelectionDialog.onCancelClicked(selectionDialog, null);
        } else if (inputDialog != null) {
            InputDialog.onCancel(this.inputDialog, null);
        }
    }
}
