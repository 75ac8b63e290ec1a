/*
 * A modal dialog that asks which product edition the user wants and records it in selectedOption
 * for the caller to read once setVisible returns. initComponents lays out a row of step labels,
 * three radio buttons in one group and a bottom bar, all with placeholder texts. applyTexts then
 * replaces most of those texts with translated strings, so it must run afterwards. The Next button
 * stores the choice and disposes the dialog, and the proxy button opens the global options on its
 * second tab.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import resources.bundle.StringUtil;

public final class ProductChooserDialog extends JDialog {

    private ButtonGroup buttonGroup;
    private JButton nextButton;
    private JButton proxyButton;
    private JLabel agreementLabel;
    private JLabel compareFeaturesLabel;
    private JLabel finishLabel;
    private JLabel promptLabel;
    private JLabel licenseLabel;
    private JLabel arrowLabel1;
    private JLabel arrowLabel2;
    private JPanel bottomPanel;
    private JPanel centerPanel;
    private JPanel topPanel;
    private JRadioButton freeEvaluationButton;
    private JRadioButton foundationButton;
    private JRadioButton purchasedButton;
    /**
     * Starts at 0, the same value as the preselected first option, so closing the window without
     * pressing Next leaves 0.
     */
    public int selectedOption = 0;

    public ProductChooserDialog(JFrame frame) {
        super(frame, StringUtil.tran("Choose product"), true);
        initComponents();
        // Runs after initComponents because it writes into the labels and buttons that method
        // creates; in the other order it would dereference null fields.
        applyTexts();
        // Set after pack in initComponents, so this fixed size overrides the packed size, and
        // centring comes last so it uses the final size.
        setSize(400, 350);
        AppUtils.centerDialog(this);
    }

    private void applyTexts() {
        agreementLabel.setText(StringUtil.tran("Agreement"));
        licenseLabel.setText(StringUtil.tran("License"));
        finishLabel.setText(StringUtil.tran("Finish"));
        // Replaces the bundle text set in initComponents with the translated word followed by "
        // >".
        nextButton.setText(StringUtil.tran("Next") + " >");
        promptLabel.setText(StringUtil.tran("Please choose the product for you") + ":");
        freeEvaluationButton.setText(StringUtil
                        .tran("I want a free evaluation of DalriNex Pro for 30 days."));
        purchasedButton.setText(StringUtil.tran("I have already purchased DalriNex Pro license."));
        foundationButton.setText(StringUtil.tran("I want to use DalriNex Foundation for free."));
        // Attaches a ClickableLinkListener built with AppContext.featuresUrl to the compare label;
        // the label's text itself comes from the bundle in initComponents.
        compareFeaturesLabel.addMouseListener(
                new ClickableLinkListener(compareFeaturesLabel, 1, AppContext.featuresUrl));
    }

    private void initComponents() {
        buttonGroup = new ButtonGroup();
        topPanel = new JPanel();
        agreementLabel = new JLabel();
        arrowLabel1 = new JLabel();
        licenseLabel = new JLabel();
        arrowLabel2 = new JLabel();
        finishLabel = new JLabel();
        bottomPanel = new JPanel();
        compareFeaturesLabel = new JLabel();
        proxyButton = new JButton();
        nextButton = new JButton();
        centerPanel = new JPanel();
        freeEvaluationButton = new JRadioButton();
        purchasedButton = new JRadioButton();
        promptLabel = new JLabel();
        foundationButton = new JRadioButton();
        // Closing the window disposes the dialog without running confirmChoice, so selectedOption
        // keeps its current value.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        topPanel.setBackground(Color.white);
        agreementLabel.setText("jLabel1");
        topPanel.add(agreementLabel);
        arrowLabel1.setText(">");
        topPanel.add(arrowLabel1);
        // Style 1 is Font.BOLD, so License is the only step label drawn bold.
        licenseLabel.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
        licenseLabel.setText("jLabel3");
        topPanel.add(licenseLabel);
        arrowLabel2.setText(">");
        topPanel.add(arrowLabel2);
        finishLabel.setText("jLabel5");
        topPanel.add(finishLabel);
        getContentPane().add(topPanel, BorderLayout.NORTH);
        compareFeaturesLabel.setForeground(Color.blue);
        // The compare, proxy and initial Next texts come from this bundle; only the Next text is
        // overwritten later by applyTexts.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        compareFeaturesLabel.setText(bundle.getString("Compare_Features"));
        bottomPanel.add(compareFeaturesLabel);
        proxyButton.setText(bundle.getString("Proxy_Settings"));
        // Both button listeners forward to the static handlers, which ignore the event and call
        // the dialog's private methods.
        proxyButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                onProxyClicked(ProductChooserDialog.this, evt);
            }
        });
        bottomPanel.add(proxyButton);
        nextButton.setText(bundle.getString("Next"));
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                onNextClicked(ProductChooserDialog.this, evt);
            }
        });
        bottomPanel.add(nextButton);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        centerPanel.setLayout(new GridBagLayout());
        buttonGroup.add(freeEvaluationButton);
        // Preselecting this button means the group always has one selection, since clicking a
        // radio button in a ButtonGroup cannot clear it.
        freeEvaluationButton.setSelected(true);
        freeEvaluationButton.setText("jRadioButton1");
        // Each radio button gets its own constraints in column 0, at rows 1, 2 and 3, with the
        // same west anchor and insets.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 3, 6, 3);
        centerPanel.add(freeEvaluationButton, gridBagConstraints);
        buttonGroup.add(purchasedButton);
        purchasedButton.setText("jRadioButton2");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(6, 3, 6, 3);
        centerPanel.add(purchasedButton, gridBagConstraints1);
        promptLabel.setText("jLabel1");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(6, 3, 6, 3);
        centerPanel.add(promptLabel, gridBagConstraints2);
        buttonGroup.add(foundationButton);
        foundationButton.setText("jRadioButton1");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.insets = new Insets(6, 3, 6, 3);
        centerPanel.add(foundationButton, gridBagConstraints3);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        pack();
    }

    public static void onProxyClicked(ProductChooserDialog dialog, ActionEvent event) {
        dialog.showProxySettings();
    }

    public static void onNextClicked(ProductChooserDialog dialog, ActionEvent event) {
        dialog.confirmChoice();
    }

    // 0 = free evaluation, 1 = already purchased, 2 = free foundation edition
    private void confirmChoice() {
        // The checks run in order, so the else branch gives 2 both for the third button and
        // whenever neither earlier button is selected.
        if (freeEvaluationButton.isSelected())
            selectedOption = 0;
        else if (purchasedButton.isSelected())
            selectedOption = 1;
        else
            selectedOption = 2;
        // Disposing ends the caller's modal setVisible call, after which the caller can read
        // selectedOption.
        dispose();
    }

    private void showProxySettings() {
        GlobalOptionsDialog dialog = new GlobalOptionsDialog(this);
        // Selects tab index 1, the second tab, before the options dialog is shown.
        dialog.selectTab(1);
        dialog.setVisible(true);
    }
}
