/*
 * Modal dialog holding a BookmarkPanel for choosing a site, or a category when categoryMode is
 * set. The constructor builds the buttons first. configureTable then binds the cancel action, sets
 * the panel source and places the panel, and the constructor finally fixes the size and centers
 * the dialog. OK checks that the panel has a selection for the current mode before setting result
 * to OK_OPTION and disposing. Cancel and the window close button dispose without touching result.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import resources.bundle.StringUtil;

public final class SelectionDialog extends JDialog
{
    /**
     * The panel supplies the selection checked on OK and, in category mode, the action shown on
     * the extra button.
     */
    public BookmarkPanel panel = new BookmarkPanel(BookmarkManager.getInstance(), null, true);
    
    // Set to JOptionPane.OK_OPTION once a valid selection is confirmed.
    public int result = 1;
    
    /**
     * Handed to the panel through NamedAction.bind in configureTable.
     */
    public CancelAction cancelAction = new CancelAction(this);
    
    private SiteProfile source;
    private boolean categoryMode;
    
    private JButton cancelButton;
    private JButton actionButton;
    private JButton okButton;
    
    private JPanel buttonPanel;
    private JPanel centerPanel;
    
    public SelectionDialog(JFrame owner, SiteProfile source, boolean categoryMode)
    {
        super(owner, (categoryMode) ? StringUtil.tran("Category Selection") : StringUtil.tran("Site Selection"), true);
        this.source = source;
        this.categoryMode = categoryMode;
        this.setLocation(owner.getLocation());
        this.initComponents();
        this.configureTable();
        // Set after initComponents has packed the dialog, so this fixed size replaces the packed
        // one.
        this.setSize(250, 350);
        AppUtils.centerDialog(this);
    }
    
    private void initComponents()
    {
        centerPanel = new JPanel();
        buttonPanel = new JPanel();
        actionButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        
        // Closing the window disposes it just like Cancel, leaving result unchanged.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        centerPanel.setLayout(new BorderLayout());
        
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        
        // actionButton is added first but only gets an action in category mode; otherwise
        // configureTable hides it.
        buttonPanel.add(actionButton);
        okButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("ok"));
        okButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent evt)
            {
                onOkClicked(SelectionDialog.this, evt);
            }
        });
        
        buttonPanel.add(okButton);
        
        cancelButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent evt)
            {
                onCancelClicked(SelectionDialog.this, evt);
            }
        });
        
        buttonPanel.add(cancelButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        pack();
    }
    
    private void close()
    {
        this.dispose();
    }
    
    private void confirm()
    {
        // A missing selection shows a warning and keeps the dialog open, so result only becomes
        // OK_OPTION once a site or category is chosen.
        if (!this.categoryMode)
        {
            if (panel.getSelectedSite() != null)
            {
                this.result = JOptionPane.OK_OPTION;
                this.dispose();
            }
            else
            {
                JOptionPane.showMessageDialog(this, "No site was selected, please select one site first.", "Selection error", JOptionPane.WARNING_MESSAGE);
            }
        }
        else
        {
            if (panel.getSelectedCategory() != null)
            {
                this.result = JOptionPane.OK_OPTION;
                this.dispose();
            }
            else
            {
                JOptionPane.showMessageDialog(this, "No category was selected, please select one category first.", "Selection error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
    
    private void configureTable()
    {
        NamedAction.bind(panel, cancelAction, 1);
        if (this.categoryMode)
            actionButton.setAction(panel.action);
        else
            actionButton.setVisible(false);
        // The panel receives the source profile before it is placed in the center panel.
        panel.setSource(source);
        centerPanel.add(panel, BorderLayout.CENTER);
    }
    
    /**
     * Static handlers take the dialog explicitly; the anonymous listeners pass
     * SelectionDialog.this.
     */
    public static void onOkClicked(SelectionDialog source, ActionEvent evt)
    {
        source.confirm();
        return;
    }
    
    public static void onCancelClicked(SelectionDialog source, ActionEvent evt)
    {
        source.close();
        return;
    }
}
