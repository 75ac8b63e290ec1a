package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action that closes the About dialog box.
 */
public final class CloseAction extends NamedAction {
    /**
     * The dialog box that is being closed.
     */
    public final AboutDialog dialog;

    /**
     * Creates a CloseAction object with the given dialog box.
     *
     * @param diag AboutDialog The dialog box that is being closed.
     */
    public CloseAction(AboutDialog diag) {
        // The label comes from StringUtil.tran. The dialog is stored for actionPerformed.
        super(StringUtil.tran("Close"), null, null, null, "close");
        this.dialog = diag;
    } // constructor

    /**
     * Closes the dialog box without further processing.
     *
     * @param e ActionEvent Ignored.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Delegates to handleOk so the key binding and the OK button close the dialog the same
        // way.
        AboutDialog.handleOk(this.dialog, e);
    } // actionPerformed()
} // CloseAction
