/*
 * Modal dialog that lets the user pick a date with a spinner and exposes the choice in a public
 * field after it closes. The constructor builds the components, replaces the placeholder label
 * with the caller's text and fixes the size. OK copies the spinner value into selectedDate and
 * disposes the dialog. Cancel or closing the window disposes it without setting the field, so it
 * stays null.
 */
package unnamed;

import resources.bundle.StringUtil;

public final class DateChooserDialog extends javax.swing.JDialog 
{
    /** Creates new form DateChooserDialog */
    public DateChooserDialog(java.awt.Frame parent, String label)
    {
        // The true argument makes the dialog modal; the title comes from StringUtil.tran.
        super(parent, StringUtil.tran("Choose the date"), true);
        labelText = label;
        initComponents();
        // Must run after initComponents, which creates dateLabel and sets its placeholder text
        // "Date"; calling it earlier would dereference a null label.
        updateLabel();
        // Runs after the pack() inside initComponents, so this fixed size replaces the packed
        // size.
        setSize(300, 130);
    }
    
    private void updateLabel() 
    {
        dateLabel.setText(labelText);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        centerPanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        dateSpinner = new javax.swing.JSpinner();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Button captions are looked up by key in this bundle; a missing key makes getString throw
        // MissingResourceException.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("resources/bundle/strings");
        okButton.setText(bundle.getString("ok"));
        okButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                handleOk(DateChooserDialog.this, evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText(bundle.getString("cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                handleCancel(DateChooserDialog.this, evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        centerPanel.setLayout(new java.awt.GridBagLayout());

        dateLabel.setText("Date");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        centerPanel.add(dateLabel, gridBagConstraints1);

        // The no-argument SpinnerDateModel starts at the current date and time and has no lower or
        // upper bound.
        dateSpinner.setModel(new javax.swing.SpinnerDateModel());
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        centerPanel.add(dateSpinner, gridBagConstraints);

        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
    
    private void confirm()
    {
    	// The cast holds because the spinner's model is a SpinnerDateModel, whose values are
    	// Dates.
    	selectedDate = (java.util.Date) dateSpinner.getValue();
        dispose();
    }
    
    private void cancel()
    {
        dispose();
    }
    
   	/** The text shown beside the date spinner */
   	private String labelText = null;
    
    /** Selected date
    @note May be null if user cancelled the dialog */

    public java.util.Date selectedDate = null;
    
    
/**
 * Called by the OK listener; it ignores the event and only forwards to the dialog's confirm.
 */
public static  void handleOk(DateChooserDialog dateChooserDialog, java.awt.event.ActionEvent evt)            
{                                          
    dateChooserDialog.confirm();
}                                         

public static  void handleCancel(DateChooserDialog dateChooserDialog, java.awt.event.ActionEvent evt)            
{                                          
    dateChooserDialog.cancel();
}                                         
    
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JSpinner dateSpinner;
    
}
