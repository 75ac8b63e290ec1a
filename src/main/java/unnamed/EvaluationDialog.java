/*
 * Shows a modal trial reminder: a fixed-size dialog with a scaled logo on the left, a read-only
 * styled message in the centre, and Continue and Purchase buttons at the bottom. The constructor
 * builds the widgets in initComponents, then populateMessage fills in the text and relabels the
 * Continue button, so the two must run in that order. Continue and the window's close button both
 * dispose the dialog, while Purchase only opens the purchase page and leaves the dialog open.
 */
package unnamed;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import resources.bundle.StringUtil;

public final class EvaluationDialog extends javax.swing.JDialog {

    /**
     * Creates new form EvaluationDialog
     *
     * @param parent JFrame
     */
    public EvaluationDialog(JFrame parent) {
        // Modal, so showing the dialog blocks the caller until it is disposed.
        super(parent, StringUtil.tran("Evaluation Reminder"), true);

        new NamedAction(StringUtil.tran("Close"), null, null, null, "close") {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                handleContinue(EvaluationDialog.this, evt);
            }
        };

        // populateMessage uses iconLabel, messageText and the buttons, which stay null until
        // initComponents creates them.
        initComponents();
        populateMessage();
        // Replaces the size chosen by pack in initComponents; centring comes after this so it
        // works from the final 400 by 350 size.
        setSize(400, 350);
        AppUtils.centerDialog(this);
    }

    private void populateMessage() {
        // set the dialog icon
        ImageIcon tmpIcon;
        if ((tmpIcon = (ImageIcon) AppContext.logoBigIcon) != null) {
            // The label size is set first because the scaled image takes its width and height from
            // the label, which gives a 64 by 64 icon whatever the layout chose.
            iconLabel.setSize(64, 64);
            iconLabel.setIcon(new ImageIcon(tmpIcon.getImage()
                    .getScaledInstance(iconLabel.getWidth(),
                            iconLabel.getHeight(), Image.SCALE_SMOOTH)));
        }

        StyledDocument sDoc = (StyledDocument) messageText.getDocument();
        Style sStyle;
        // Two named styles are registered: a plain 12-point one and a bold 14-point one, both
        // black on the dialog's background.
        sStyle = sDoc.addStyle("normalStyle", null);
        StyleConstants.setItalic(sStyle, false);
        StyleConstants.setBold(sStyle, false);
        StyleConstants.setFontFamily(sStyle, GlobalOptions.getInstance().logFontName);
        StyleConstants.setFontSize(sStyle, 12);
        StyleConstants.setBackground(sStyle, getBackground());
        StyleConstants.setForeground(sStyle, Color.BLACK);

        sStyle = sDoc.addStyle("boldStyle", null);
        StyleConstants.setItalic(sStyle, false);
        StyleConstants.setBold(sStyle, true);
        StyleConstants.setFontFamily(sStyle, GlobalOptions.getInstance().logFontName);
        StyleConstants.setFontSize(sStyle, 14);
        StyleConstants.setBackground(sStyle, getBackground());
        StyleConstants.setForeground(sStyle, Color.BLACK);

        DateFormat dateFormat = GlobalOptions.getInstance()
                .getDateTimeFormat();

        // The pane and viewport take the panel colour, so the message looks like part of the
        // dialog rather than an input field.
        messageText.setBackground(mainPanel.getBackground());
        scrollPane.getViewport().setBackground(mainPanel.getBackground());

        String message = "";
        Date expiryDate = new Date(AppContext.getInstance().startTime);
        // Milliseconds from now until the date shown; zero or negative once that moment has
        // passed.
        long timeLeft = expiryDate.getTime() - System.currentTimeMillis();
        message += StringUtil.tran("You can freely evaluate the DalriNex Pro features until");
        message += " ";
        message += dateFormat.format(expiryDate);
        // Two line breaks leave a blank line between the bold date line and the paragraph that
        // follows.
        message += "\n";
        message += "\n";

        if (timeLeft > 0) {
            // Whole days come from integer division by 86,400,000 ms, so 3.5 days left shows as 3;
            // with no time left the button keeps the bundle text set in initComponents.
            continueButton.setText(StringUtil.tran("Continue Trial") + " (" + (timeLeft / (1000 * 3600 * 24)) + " " +
                    StringUtil.tran("day(s) left") + ")");
        }

        try {
            // sStyle still holds boldStyle here, so the date line is bold; it then switches to
            // normalStyle for the explanation.
            sDoc.insertString(sDoc.getLength(), message, sStyle);
            sStyle = sDoc.getStyle("normalStyle");

            message = StringUtil.tran("Click 'Purchase Now' to buy now your DalriNex Pro license or 'Continue Trial' to continue the evaluation. After the free evaluation period, you can continue to use the free, but feature-limited DalriNex Foundation version.");

            sDoc.insertString(sDoc.getLength(), message, sStyle);
        } catch (BadLocationException ex) {
            System.out.println(ex.getMessage());
        }

        // Gives Purchase the initial focus rather than Continue.
        purchaseButton.requestFocus();
    }

    /**
     * Lays out the icon panel to the west, the scrolling text in the centre inside padded empty
     * borders, and the button row to the south.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        iconPanel = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();
        contentPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        messageText = new javax.swing.JTextPane();
        buttonPanel = new javax.swing.JPanel();
        continueButton = new javax.swing.JButton();
        purchaseButton = new javax.swing.JButton();

        // Closing the window disposes the dialog, the same effect as the Continue button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        mainPanel.setBorder(

        javax.swing.BorderFactory.createEmptyBorder(10, 10, 10,
                10));
        mainPanel.setLayout(new java.awt.BorderLayout());

        iconLabel.setPreferredSize(new java.awt.Dimension(64, 64));
        iconPanel.add(iconLabel);

        mainPanel.add(iconPanel, java.awt.BorderLayout.WEST);

        contentPanel.setBorder(

        javax.swing.BorderFactory.createEmptyBorder(5, 5, 5,
                5));
        contentPanel.setLayout(new java.awt.BorderLayout());

        scrollPane.setBorder(null);

        messageText.setBorder(null);
        messageText.setEditable(false);

        scrollPane.setViewportView(messageText);

        contentPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        mainPanel.add(contentPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // Button labels are looked up in this bundle by key; a missing key throws
        // MissingResourceException.
        java.util.ResourceBundle bundle =
                java.util.ResourceBundle.getBundle("resources/bundle/strings");

        // populateMessage replaces this label with one that shows the days left while the trial is
        // still running.
        continueButton.setText(bundle.getString("Continue_Trial"));
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                handleContinue(EvaluationDialog.this, evt);
            }
        });

        buttonPanel.add(continueButton);

        purchaseButton.setText(bundle.getString("Purchase_Now"));
        purchaseButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                handlePurchase(EvaluationDialog.this, evt);
            }
        });

        buttonPanel.add(purchaseButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    private static void openPurchasePage() {
        AppUtils.openUrl(AppContext.purchaseUrl);
    }

    private void closeDialog() {
        dispose();
    }

    /**
     * Static entry point that takes the dialog explicitly; the event is not used.
     */
    public static void handleContinue(EvaluationDialog eDialog, ActionEvent evt) {
        eDialog.closeDialog();
    }

    /**
     * Opens the purchase page without closing the dialog, so the user still comes back here to
     * continue.
     */
    public static void handlePurchase(EvaluationDialog eDialog, ActionEvent evt) {
        openPurchasePage();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton continueButton;
    private javax.swing.JButton purchaseButton;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JPanel iconPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextPane messageText;
    // End of variables declaration//GEN-END:variables

}
