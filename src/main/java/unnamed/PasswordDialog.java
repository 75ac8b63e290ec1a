package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import resources.bundle.StringUtil;

/**
 * Modal password prompt. After it closes, password holds the text entered, or null when
 * cancelled. With the save option shown, result is OK_OPTION when the password is for this
 * session only and SAVE_OPTION when the user asked to save it with the site.
 */
public final class PasswordDialog extends JDialog {
    public static final int OK_OPTION = 0;
    public static final int SAVE_OPTION = 1;
    public static final int CANCEL_OPTION = 2;

    public String password = null;
    public boolean cancelled = false;
    public int result = CANCEL_OPTION;

    private JPasswordField passwordField = new JPasswordField(20);
    private JCheckBox saveBox = new JCheckBox(StringUtil.tran("Save password"));

    /**
     * @param title what the password is for (a text or a site URL)
     * @param offerSave shows the "Save password" option
     */
    public PasswordDialog(String title, boolean offerSave) {
        // Modal with no owner frame: setVisible(true) blocks until OK or cancel disposes the
        // dialog.
        super((java.awt.Frame) null, StringUtil.tran("Password"), true);
        JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        fields.add(new JLabel(StringUtil.tran(title)));
        fields.add(passwordField);
        if (offerSave) {
            fields.add(saveBox);
        }
        getContentPane().add(fields, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(StringUtil.tran("OK"));
        JButton cancelButton = new JButton(StringUtil.tran("Cancel"));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        ActionListener ok = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                password = new String(passwordField.getPassword());
                cancelled = false;
                // With the save box not shown, it can never be selected, so result is always
                // OK_OPTION.
                result = saveBox.isSelected() ? SAVE_OPTION : OK_OPTION;
                dispose();
            }
        };
        okButton.addActionListener(ok);
        // Pressing Enter in the field confirms, the same as the OK button.
        passwordField.addActionListener(ok);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        // Closing the window goes through cancel() in the listener above, so password, cancelled
        // and result are reset before dispose.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(null);
    }

    private void cancel() {
        // A cancel after an earlier OK must not leave that earlier password behind.
        password = null;
        cancelled = true;
        result = CANCEL_OPTION;
        dispose();
    }

    /**
     * Each showing starts with an empty field.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // The dialog can be shown again after dispose; the text typed the last time must not
            // reappear.
            passwordField.setText("");
        }
        super.setVisible(visible);
    }
}
