/*
 * Modal settings dialog that edits the ident server options held in the GlobalOptions singleton:
 * an enable switch, a user ID, a system string and a port. The constructor builds the widgets and
 * then copies the stored options into them, so initComponents must run before loadSettings. The
 * checkbox and buttons forward through static handlers to instance methods. OK compares every
 * field with its stored value and, only when one differs, writes and saves all four and then
 * rebuilds the shared static server. The public static updateIdentServer can also be called
 * without a dialog to apply the stored options.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import resources.bundle.StringUtil;

public final class IdentServerDialog extends JDialog {
    /**
     * Shared by all dialogs and replaced or cleared only in updateIdentServer, which stops the old
     * instance before dropping the reference.
     */
    public static IdentServer indentServer = null;

    public IdentServerDialog(JFrame parent) {
        // The third argument makes the dialog modal.
        super(parent, StringUtil.tran("Ident Server"), true);
        initComponents();
        loadSettings();
        // This fixed size replaces the packed size from initComponents, and it is set before
        // centering so the position uses the final dimensions.
        setSize(350, 200);
        AppUtils.centerDialogOn(parent, this);
    }

    private void loadSettings() {
        enableCheckBox.setSelected(GlobalOptions.getInstance().identServerEnable);
        userIdField.setText(GlobalOptions.getInstance().identServerUserId);
        systemField.setText(GlobalOptions.getInstance().identServerSystem);
        // Boxed as Integer to match the SpinnerNumberModel's values, which save casts back to
        // Integer.
        portSpinner.setValue(Integer.valueOf(GlobalOptions.getInstance().identServerPort));
        // setSelected does not fire the checkbox's action listener, so editability must be synced
        // here by hand.
        updateFieldStates();
    }

    private void initComponents() {
        formPanel = new JPanel();
        enableCheckBox = new JCheckBox();
        userIdLabel = new JLabel();
        systemLabel = new JLabel();
        portLabel = new JLabel();
        userIdField = new JTextField();
        systemField = new JTextField();
        portSpinner = new JSpinner();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing the window frame acts like Cancel: the dialog is disposed without saving.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        formPanel.setLayout(new GridBagLayout());
        // Labels are read from this bundle directly, while the title goes through StringUtil.tran;
        // a missing key throws MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        enableCheckBox.setText(bundle.getString("Enable_Ident_Server"));
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableActionPerformed(IdentServerDialog.this, evt);
            }
        });
        // Three-column grid: the checkbox spans row 0, labels fill row 1 and each input sits in
        // row 2 below its label.
        GridBagConstraints gridConstraints = new GridBagConstraints();

        gridConstraints.gridwidth = 3;
        // 2 is GridBagConstraints.HORIZONTAL, stretching the checkbox across all three columns.
        gridConstraints.fill = 2;
        gridConstraints.insets = new Insets(3, 3, 3, 3);
        formPanel.add(enableCheckBox, gridConstraints);

        userIdLabel.setText(bundle.getString("User_ID"));
        // A fresh constraints object per component keeps the checkbox's span and fill from
        // carrying over to later cells.
        gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 1;
        gridConstraints.insets = new Insets(3, 3, 3, 3);
        formPanel.add(userIdLabel, gridConstraints);

        systemLabel.setText(bundle.getString("System"));
        gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = 1;
        gridConstraints.gridy = 1;
        gridConstraints.insets = new Insets(3, 3, 3, 3);
        formPanel.add(systemLabel, gridConstraints);

        portLabel.setText(bundle.getString("Port"));
        gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = 2;
        gridConstraints.gridy = 1;
        gridConstraints.insets = new Insets(3, 3, 3, 3);
        formPanel.add(portLabel, gridConstraints);

        userIdField.setPreferredSize(new Dimension(100, 28));
        gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 2;
        gridConstraints.insets = new Insets(3, 3, 3, 3);
        formPanel.add(userIdField, gridConstraints);

        systemField.setPreferredSize(new Dimension(80, 28));
        gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = 1;
        gridConstraints.gridy = 2;
        gridConstraints.insets = new Insets(3, 3, 3, 3);
        formPanel.add(systemField, gridConstraints);

        // Starts at 113 with range 1 to 65535 and step 1; loadSettings then replaces 113 with the
        // stored port.
        portSpinner.setModel(new SpinnerNumberModel(113, 1, 65535, 1));
        portSpinner.setPreferredSize(new Dimension(70, 28));
        gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = 2;
        gridConstraints.gridy = 2;
        gridConstraints.insets = new Insets(3, 3, 3, 3);
        formPanel.add(portSpinner, gridConstraints);

        getContentPane().add(formPanel, "Center");

        okButton.setText(bundle.getString("ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okActionPerformed(IdentServerDialog.this, evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText(bundle.getString("cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(IdentServerDialog.this, evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, "South");
        // pack gives the components a layout pass; the constructor then overrides the size.
        pack();
    }

    private void onEnableChanged() {
        updateFieldStates();
    }

    // Stores the settings and restarts the ident server only when something changed.
    private void save() {
        boolean changed = false;

        if (GlobalOptions.getInstance().identServerEnable != enableCheckBox.isSelected()) {
            changed = true;
        }
        // String equals is case and whitespace sensitive, so adding a trailing space counts as a
        // change.
        if (!userIdField.getText().equals(GlobalOptions.getInstance().identServerUserId)) {
            changed = true;
        }
        if (!systemField.getText().equals(GlobalOptions.getInstance().identServerSystem)) {
            changed = true;
        }
        if (((Integer) portSpinner.getValue()).intValue() != GlobalOptions.getInstance().identServerPort) {
            changed = true;
        }
        // For example, changing only the port from 113 to 1113 sets changed, so all four values
        // are written and the server rebuilt; pressing OK with nothing edited just disposes.
        if (changed) {
            GlobalOptions.getInstance().identServerEnable = enableCheckBox.isSelected();
            GlobalOptions.getInstance().identServerUserId = userIdField.getText();
            GlobalOptions.getInstance().identServerSystem = systemField.getText();
            GlobalOptions.getInstance().identServerPort = ((Integer) portSpinner.getValue()).intValue();
            // The fields are written first because updateIdentServer reads its settings from
            // GlobalOptions, not from the widgets.
            GlobalOptions.getInstance().saveOptions();
            updateIdentServer();
        }
        // Runs whether or not anything changed.
        dispose();
    }

    private void cancel() {
        dispose();
    }

    /**
     * Disabling leaves the inputs' values in place, so a disabled server's user ID, system and
     * port are still compared and saved on OK.
     */
    private void updateFieldStates() {
        if (enableCheckBox.isSelected()) {
            // Text fields become read-only rather than disabled, while the spinner is disabled.
            userIdField.setEditable(true);
            systemField.setEditable(true);
            portSpinner.setEnabled(true);
        } else {
            userIdField.setEditable(false);
            systemField.setEditable(false);
            portSpinner.setEnabled(false);
        }
    }

    private JButton cancelButton;
    private JButton okButton;
    private JCheckBox enableCheckBox;
    private JLabel userIdLabel;
    private JLabel systemLabel;
    private JLabel portLabel;
    private JPanel buttonPanel;
    private JPanel formPanel;
    private JSpinner portSpinner;
    private JTextField systemField;
    private JTextField userIdField;

    // Stops any running ident server and starts a new one if it is enabled.
    public static void updateIdentServer() {
        // Null when no server is held, as on the first call or after the option was turned off.
        if (indentServer != null) {
            indentServer.stop();
            indentServer = null;
        }
        if (GlobalOptions.getInstance().identServerEnable) {
            // When the option is off, the reference stays null.
            indentServer = new IdentServer(GlobalOptions.getInstance().identServerUserId,
                    GlobalOptions.getInstance().identServerPort,
                    GlobalOptions.getInstance().identServerSystem);
        }
    }

    /**
     * These static bridges let the anonymous listeners reach the private instance methods through
     * the dialog argument.
     */
    public static void enableActionPerformed(IdentServerDialog dialog, ActionEvent evt) {
        dialog.onEnableChanged();
    }

    public static void okActionPerformed(IdentServerDialog dialog, ActionEvent evt) {
        dialog.save();
    }

    public static void cancelActionPerformed(IdentServerDialog dialog, ActionEvent evt) {
        dialog.cancel();
    }
}
