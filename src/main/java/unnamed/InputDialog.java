/*
 * Modal input dialog that asks for a name and a choice from a given list, and leaves the answer in
 * public fields for the caller to read after it closes. The constructor builds the widgets, fills
 * in the label texts, then sizes and centers the dialog; the caller still has to make it visible.
 * OK, Enter in the name field and Cancel reach confirm or cancel through static forwarders. Only
 * confirm sets results: inputResult stays null unless a non-blank name was confirmed.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import resources.bundle.StringUtil;

public final class InputDialog extends JDialog {
  private JButton cancelButton;
  private JLabel choiceLabel;
  private JLabel nameLabel;
  private JLabel hintLabel;
  private JPanel buttonPanel;
  private JButton helpButton;
  private JButton okButton;
  private JPanel fieldPanel;
  private JTextField nameField;
  private JComboBox choiceCombo;
  private String nameText;
  private String choiceText;
  private String[] choices;
  private String helpUrl;
  private CancelAction cancelAction;
  /**
   * Null after the dialog closes unless the user confirmed a non-blank name; callers use null to
   * mean cancelled.
   */
  public String inputResult;
  /**
   * Set together with inputResult, so it is meaningful only when inputResult is not null.
   */
  public String selectedChoice;

  /**
   * The final true makes the dialog modal, so showing it blocks the caller until it is disposed.
   */
  public InputDialog(Frame frame, String nameText, String choiceText, String[] choices) {
    super(frame, StringUtil.tran("Input"), true);
    this.nameText = null;
    this.choiceText = null;
    this.choices = null;
    this.helpUrl = null;
    this.cancelAction = new CancelAction(this);
    this.inputResult = null;
    this.selectedChoice = null;
    this.nameText = nameText;
    this.choiceText = choiceText;
    this.choices = choices;
    // initComponents must run first, because initValues writes into labels and buttons that
    // initComponents creates.
    this.initComponents();
    this.initValues();
    // Setting a fixed size after the pack in initComponents replaces the packed size.
    this.setSize(330, 220);
    AppUtils.centerDialogOn(frame, this);
  }

  private void initValues() {
    this.nameLabel.setText(this.nameText);
    this.choiceLabel.setText(this.choiceText);
    // The hint row and the help button start hidden; showHint is the only shown way to reveal the
    // hint.
    this.hintLabel.setVisible(false);
    this.helpButton.setVisible(false);
    // Binds the cancel action to the root pane so it also works by keyboard, not only through the
    // Cancel button.
    NamedAction.bind(this.getRootPane(), this.cancelAction, 1);
  }

  /**
   * Meant to be called before the dialog is shown, for example to explain what a valid name looks
   * like.
   */
  public final void showHint(String hint) {
    this.hintLabel.setText(hint);
    this.hintLabel.setVisible(true);
  }

  private void initComponents() {
    this.buttonPanel = new JPanel();
    this.okButton = new JButton();
    this.cancelButton = new JButton();
    this.helpButton = new JButton();
    this.fieldPanel = new JPanel();
    this.nameLabel = new JLabel();
    this.nameField = new JTextField();
    this.choiceLabel = new JLabel();
    this.choiceCombo = new JComboBox();
    this.hintLabel = new JLabel();
    this.setDefaultCloseOperation(2);
    // Button captions come from the strings resource bundle, while the dialog title comes from
    // StringUtil.
    ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
    this.okButton.setText(bundle.getString("ok"));
    this.okButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        InputDialog.onOk(InputDialog.this, e);
      }
    });
    this.buttonPanel.add(this.okButton);
    this.cancelButton.setText(bundle.getString("cancel"));
    this.cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        InputDialog.onCancel(InputDialog.this, e);
      }
    });
    this.buttonPanel.add(this.cancelButton);
    this.helpButton.setText(bundle.getString("help"));
    this.helpButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        InputDialog.onHelp(InputDialog.this, e);
      }
    });
    this.buttonPanel.add(this.helpButton);
    this.getContentPane().add(this.buttonPanel, "South");
    this.fieldPanel.setLayout(new GridBagLayout());
    this.nameLabel.setText("Name");
    GridBagConstraints constraints;
    (constraints = new GridBagConstraints()).anchor = 13;
    constraints.insets = new Insets(3, 3, 3, 3);
    this.fieldPanel.add(this.nameLabel, constraints);
    this.nameField.setPreferredSize(new Dimension(150, 22));
    this.nameField.addKeyListener(new KeyAdapter() {
      @Override
      public final void keyPressed(KeyEvent e) {
        InputDialog.onKey(InputDialog.this, e);
      }
    });
    (constraints = new GridBagConstraints()).fill = 2;
    constraints.insets = new Insets(3, 3, 3, 3);
    this.fieldPanel.add(this.nameField, constraints);
    this.choiceLabel.setText("Choice");
    (constraints = new GridBagConstraints()).gridx = 0;
    constraints.gridy = 1;
    constraints.anchor = 13;
    constraints.insets = new Insets(3, 3, 3, 3);
    this.fieldPanel.add(this.choiceLabel, constraints);
    // The combo lists the constructor's choices array in order, and its first entry starts
    // selected.
    this.choiceCombo.setModel(new DefaultComboBoxModel(this.choices));
    (constraints = new GridBagConstraints()).gridx = 1;
    constraints.gridy = 1;
    constraints.fill = 2;
    constraints.insets = new Insets(3, 3, 3, 3);
    this.fieldPanel.add(this.choiceCombo, constraints);
    this.hintLabel.setText("Hint");
    (constraints = new GridBagConstraints()).gridx = 0;
    constraints.gridy = 2;
    constraints.gridwidth = 2;
    constraints.fill = 2;
    constraints.insets = new Insets(3, 3, 3, 3);
    this.fieldPanel.add(this.hintLabel, constraints);
    this.getContentPane().add(this.fieldPanel, "Center");
    this.pack();
  }

  /**
   * Clears inputResult before disposing, so a cancel always reports no input.
   */
  private void cancel() {
    this.inputResult = null;
    this.dispose();
  }

  /**
   * A blank name leaves the dialog open and the fields unchanged: "  " trims to "" and nothing
   * happens. The stored text is untrimmed, so " a " is kept as " a ".
   */
  private void confirm() {
    if(!this.nameField.getText().trim().equals("")) {
      this.inputResult = this.nameField.getText();
      this.selectedChoice = this.choiceCombo.getSelectedItem().toString();
      this.dispose();
    }
  }

  private void showHelp() {
    AppUtils.openUrl(this.helpUrl);
  }

  private void processKey(KeyEvent e) {
    // Enter confirms the dialog
    if(e.getKeyCode() == 10) {
      this.confirm();
    }

  }

  /**
   * Static forwarders let the anonymous listeners in initComponents call the private handlers.
   */
  public static void onOk(InputDialog dialog, ActionEvent e) {
    dialog.confirm();
  }

  public static void onCancel(InputDialog dialog, ActionEvent e) {
    dialog.cancel();
  }

  public static void onHelp(InputDialog dialog, ActionEvent e) {
    dialog.showHelp();
  }

  public static void onKey(InputDialog dialog, KeyEvent e) {
    dialog.processKey(e);
  }
}
