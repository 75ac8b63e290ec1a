/*
 * Lays out a password-change dialog as a column of rows: an icon, some explanatory text, then
 * password fields for the old password, a new one and its confirmation. The dialog is sized 240 by
 * 320 and centred on the owner frame. Callers read the three public fields afterwards, since no
 * comparison of them happens in this code.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

public final class ChangePasswordDialog extends BaseDialog {
    public JPasswordField oldPassword;
    public JPasswordField newPassword;
    public JPasswordField confirmPassword;

    public ChangePasswordDialog(Frame frame) {
        super(frame, StringUtil.tran("Change the Key Store Password") + ".", null);
        addRow(new JLabel(ImageLoader.installIcon("sslpassword.gif")));
        addRow(new JLabel(StringUtil.tran("This screen allows you to enter")));
        addRow(new JLabel(StringUtil.tran("a new key store password")));
        addRow(new JLabel(" "));
        addRow(new JLabel(StringUtil.tran("Enter the old Password")));
        addRow(oldPassword = new JPasswordField());
        addRow(new JLabel(StringUtil.tran("The new Password") + ":"));
        addRow(newPassword = new JPasswordField());
        addRow(new JLabel(StringUtil.tran("Confirm the new Password") + ":"));
        addRow(confirmPassword = new JPasswordField());
        setSize(240, 320);
        AppUtils.centerDialogOn(frame, this);
    }

    public ChangePasswordDialog(Frame frame, String title, String[] messages, boolean flag) {
        super(frame, title, null);
        addRow(new JLabel(ImageLoader.installIcon("sslpassword.gif")));
        // Each message string becomes its own label row, in the given order.
        for (int i = 0; i < messages.length; i++) {
            addRow(new JLabel(messages[i]));
        }
        addRow(new JLabel(" "));
        if (flag) {
            addRow(new JLabel(StringUtil.tran("Enter the old Password")));
            addRow(oldPassword = new JPasswordField());
        } else {
            // Without the flag the old password is not asked for. The field is filled from the
            // bookmark manager's master password but never added to the layout, so callers can
            // still read oldPassword the same way.
            oldPassword = new JPasswordField(BookmarkManager.getInstance().masterPassword);
        }
        addRow(new JLabel(StringUtil.tran("The new Password") + ":"));
        addRow(newPassword = new JPasswordField());
        addRow(new JLabel(StringUtil.tran("Confirm the new Password") + ":"));
        addRow(confirmPassword = new JPasswordField());
        setSize(240, 320);
        AppUtils.centerDialogOn(frame, this);
    }
}
