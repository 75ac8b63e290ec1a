/*
 * Shows a modal dialog that collects lock settings (scope, expiration and owner) and publishes
 * them through public fields that the caller reads after the dialog closes. The fields start as
 * shared scope, an empty owner and Integer.MAX_VALUE seconds. Only OK overwrites them and sets
 * confirmed, so Cancel or closing the window leaves them unchanged and confirmed false. Before OK,
 * scope reads shared even though the exclusive button starts selected. The owner field is
 * prefilled from the given entry's description, and the chosen date becomes seconds from now.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import resources.bundle.StringUtil;

/** Panel to enter locking parameters */
public final class LockDialog extends JDialog {
  // when created, these fields will be initialized to default values
  public int expirationSeconds = Integer.MAX_VALUE;
  public String owner = "";
  /**
   * saveLock sets this to "exclusive" or "shared" from the radio selection.
   */
  public String scope = "shared";
  public boolean confirmed = false; // whether user clicked on ok or cancelled

  /** Creates new form LockDialog */
  public LockDialog(Frame parent, FileEntry file) {
    super(parent, StringUtil.tran("Lock"), true);
    initComponents();
    // A null entry, or an entry without a description, leaves the owner field empty.
    if (file != null && file.description != null) {
      // there is an old lock
      // prefill owner name from the previous lock
      ownerField.setText(file.description);
    }
    expirationSpinner.requestFocus();
    // This fixed size replaces the one that pack gave in initComponents.
    setSize(300, 200);
    // The cast requires parent to be a JFrame or null; any other Frame causes a
    // ClassCastException.
    AppUtils.centerDialogOn((JFrame) parent, this);
  }

  private void initComponents() {

    scopeGroup = new ButtonGroup();
    mainPanel = new JPanel();
    scopeLabel = new JLabel();
    exclusiveRadio = new JRadioButton();
    shareRadio = new JRadioButton();
    expirationLabel = new JLabel();
    ownerLabel = new JLabel();
    ownerField = new JTextField();
    expirationSpinner = new JSpinner();
    buttonPanel = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    mainPanel.setLayout(new GridBagLayout());

    ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
    scopeLabel.setText(bundle.getString("Scope"));
    // Row 0 holds the scope label and both radios. Rows 1 and 2 put the expiration and owner
    // labels in column 0, with their inputs spanning columns 1 and 2.
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.anchor = GridBagConstraints.EAST;
    gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(scopeLabel, gridBagConstraints1);

    // Both radios share one group, so only one can be selected at a time.
    scopeGroup.add(exclusiveRadio);
    exclusiveRadio.setSelected(true);
    exclusiveRadio.setText(bundle.getString("Exclusive"));
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(exclusiveRadio, gridBagConstraints2);

    scopeGroup.add(shareRadio);
    shareRadio.setText(bundle.getString("Share"));
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(shareRadio, gridBagConstraints3);

    expirationLabel.setText(bundle.getString("Expiration"));
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.anchor = GridBagConstraints.EAST;
    gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(expirationLabel, gridBagConstraints4);

    ownerLabel.setText(bundle.getString("Owner"));
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 2;
    gridBagConstraints5.anchor = GridBagConstraints.EAST;
    gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(ownerLabel, gridBagConstraints5);

    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 2;
    gridBagConstraints6.gridwidth = 2;
    gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(ownerField, gridBagConstraints6);

    expirationSpinner.setModel(new SpinnerDateModel());
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 1;
    gridBagConstraints7.gridy = 1;
    gridBagConstraints7.gridwidth = 2;
    gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(expirationSpinner, gridBagConstraints7);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    okButton.setText(bundle.getString("ok"));
    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        handleOk(LockDialog.this, evt);
      }
    });

    buttonPanel.add(okButton);

    cancelButton.setText(bundle.getString("cancel"));
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        handleCancel(LockDialog.this, evt);
      }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    pack();
  }

  private void saveLock() {
    if (exclusiveRadio.isSelected()) {
      scope = "exclusive";
    }
    else {
      scope = "shared";
    }
    owner = ownerField.getText();
    Date date = (Date) expirationSpinner.getValue();
    // Milliseconds from now to the chosen date, divided by 1000 and cut to int: a date 90 minutes
    // ahead gives 5400. An unchanged spinner, whose date model starts at the current time, gives
    // about 0 or a small negative number. Dates beyond the int range of seconds wrap when cast.
    expirationSeconds = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
    // Set only after every result field has been written.
    confirmed = true;
    dispose();
  }

  private void cancelLock() {
    // Leaves every result field at its prior value and confirmed false.
    dispose();
  }

  public static void handleOk(LockDialog dialog, ActionEvent event) {
    dialog.saveLock();
  }

  public static void handleCancel(LockDialog dialog, ActionEvent event) {
    dialog.cancelLock();
  }

  // BEGIN Variables declaration
  private ButtonGroup scopeGroup;
  private JButton cancelButton;
  private JButton okButton;
  private JLabel ownerLabel;
  private JLabel scopeLabel;
  private JLabel expirationLabel;
  private JPanel buttonPanel;
  private JPanel mainPanel;
  private JRadioButton exclusiveRadio;
  private JRadioButton shareRadio;
  private JSpinner expirationSpinner;
  private JTextField ownerField;
  // END Variables declaration
}
