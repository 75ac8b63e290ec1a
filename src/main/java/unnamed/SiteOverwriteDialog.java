/*
 * Modal-capable dialog for editing overwrite rules, on a global tab and, when a site is given, a
 * site tab. Each tab has a RulesTableModel grid whose cells hold option strings, edited through
 * RuleCellEditor combo boxes, and a metadata combo. The constructor runs initComponents, which
 * builds the widgets and models, and then setupViews, which fills the metadata combos and either
 * loads the site or removes its tab. On OK, the table strings are compared with the stored
 * indices, and only the differing side is written back: the site in place, the global options also
 * persisted. Cancel just disposes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/** Overwrite rules dialog */
@SuppressWarnings("serial")
public class SiteOverwriteDialog extends JDialog
{
    static final Log logger = LogFactory.getLog(SiteOverwriteDialog.class);
    /**
     * Null means the dialog edits global rules only: the site tab is removed and OK skips the site
     * comparison.
     */
    public SiteProfile site
        = null;
    public static final String[] columnNames
        = {StringUtil.tran("Destination"), StringUtil.tran("Downloading"), StringUtil.tran("Uploading"),
           StringUtil.tran("Local to Local"), StringUtil.tran("Fxp Site to Site")};
    public static final String[] rowNames
        = {StringUtil.tran("Smaller"), StringUtil.tran("Same"), StringUtil.tran("Larger")};
    /**
     * Set to true only by onOk, when the site's rules differ and have been written back; nothing
     * resets it.
     */
    public boolean changed
        = false;
    /**
     * Shared by the cancel button and by key bindings on both tables.
     */
    public CancelAction cancelAction
        = new CancelAction(this);

    /**
     * Widens column 0 of siteTable by the gap between the given width and the table's preferred
     * width, and only when the table is narrower. Example: preferred width 300 and value 350 add
     * 50 to the first column; a value of 300 or less changes nothing.
     */
    private void fitFirstColumn(int $value)
    {
        TableColumn first = siteTable.getColumnModel().getColumn(0);
        int tableSize;
        if ((tableSize = siteTable.getPreferredSize().width) < $value)
            first.setPreferredWidth(first.getPreferredWidth()
                                    + ($value - tableSize));
    }

    /** Creates the dialog for the given site. */
    public SiteOverwriteDialog(Frame parent, boolean modal, SiteProfile site)
    {
        // initComponents must run before setupViews, which uses its components; the fixed size set
        // after it replaces the size that pack chose.
        super(parent, StringUtil.tran("Site Overwrite Rules"), modal);
        this.site = site;
        initComponents();
        setSize(450, 290);
        setupViews();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
	private void initComponents()
    {
        final JLabel globalMetadataLabel;
        final JLabel siteMetadataLabel;
        final ResourceBundle strs = ResourceBundle.getBundle("resources/bundle/strings");
        tabbedPane = new JTabbedPane();
        globalPanel = new JPanel();
        globalUseDefault = new JCheckBox();
        globalScrollPane = new JScrollPane();
        globalTable = new JTable();
        globalMetadataPanel = new JPanel();
        globalMetadataLabel = new JLabel();
        globalMetadataCombo = new JComboBox();
        sitePanel = new JPanel();
        overrideCheckBox = new JCheckBox();
        siteScrollPane = new JScrollPane();
        siteTable = new JTable();
        siteMetadataPanel = new JPanel();
        siteMetadataLabel = new JLabel();
        siteMetadataCombo = new JComboBox();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        globalPanel.setLayout(new BorderLayout());

        // The global tab's checkbox cannot be clicked; onOverrideToggled and loadSite keep it
        // matching overrideCheckBox.
        globalUseDefault.setSelected(true);
        globalUseDefault.setText(strs.getString("Use_Global_Setting"));
        globalUseDefault.setEnabled(false);
        globalUseDefault.setMargin(new java.awt.Insets(0, 0, 0, 0));
        globalPanel.add(globalUseDefault, BorderLayout.NORTH);

        globalScrollPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 3));
        globalScrollPane.setPreferredSize(new java.awt.Dimension(350, 150));
        globalTable.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        // Not site mode, so every rule column of the global grid is editable and filled from the
        // current global matrix.
        globalTable
            .setModel(new RulesTableModel(this, GlobalOptions.getInstance().fileExistsOptions,
                                          false));
        // Passing true keeps this editor's protocol at 1, while the site table passes false so
        // that its choices follow site.protocol.
        globalTable.setDefaultEditor(String.class, new RuleCellEditor(true));
        globalTable.getTableHeader().setReorderingAllowed(false);
        globalScrollPane.setViewportView(globalTable);
        globalPanel.add(globalScrollPane, BorderLayout.CENTER);

        globalMetadataPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        globalMetadataLabel.setText(strs.getString("Metadata"));
        globalMetadataPanel.add(globalMetadataLabel);

        globalMetadataPanel.add(globalMetadataCombo);

        globalPanel.add(globalMetadataPanel, BorderLayout.SOUTH);

        tabbedPane.addTab(strs.getString("Global"), globalPanel);

        sitePanel.setLayout(new BorderLayout());

        // Starts selected, but loadSite resets it from the site's useGlobalDefaults.
        overrideCheckBox.setSelected(true);
        overrideCheckBox.setText(strs.getString("Use_Global_Setting"));
        overrideCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        overrideCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent event)
            {
                handleOverrideToggle(SiteOverwriteDialog.this, event);
            }
        });
        sitePanel.add(overrideCheckBox, BorderLayout.NORTH);

        siteScrollPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 3));
        siteTable.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        // Without a site, the model still gets the global matrix, although setupViews then removes
        // this tab.
        siteTable.setModel(new RulesTableModel(this, (site != null
                                                      ? site.portTable
                                                      : GlobalOptions.getInstance()
                                                          .fileExistsOptions), true));
        siteTable.setDefaultEditor(String.class, new RuleCellEditor(false));
        siteTable.getTableHeader().setReorderingAllowed(false);
        siteScrollPane.setViewportView(siteTable);
        sitePanel.add(siteScrollPane, BorderLayout.CENTER);

        siteMetadataPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        siteMetadataLabel.setText(strs.getString("Metadata"));
        siteMetadataPanel.add(siteMetadataLabel);

        siteMetadataPanel.add(siteMetadataCombo);

        sitePanel.add(siteMetadataPanel, BorderLayout.PAGE_END);

        // The tab title ends with the site name, or with an empty name when there is no site.
        tabbedPane.addTab(strs.getString("Site") + ":" + (site != null
                                                          ? site.getSiteName() : ""), sitePanel);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        okButton.setText(strs.getString("ok"));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent event)
            {
                handleOk(SiteOverwriteDialog.this, event);
            }
        });

        buttonPanel.add(okButton);

        // Each click runs cancelAction and also this listener, and the listener disposes the
        // dialog.
        cancelButton.setAction(cancelAction);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent event)
            {
                handleCancel(SiteOverwriteDialog.this, event);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }

    public static void handleOk(SiteOverwriteDialog dialog, java.awt.event.ActionEvent event)
    {
        dialog.onOk();
    }

    public static void handleCancel(SiteOverwriteDialog dialog, java.awt.event.ActionEvent event)
    {
        dialog.onCancel();
    }

    /**
     * Finishes any edit in progress first, so that the chosen value is stored in cells before the
     * table is disabled. A selected box means the global defaults are used, so the site grid and
     * metadata combo are disabled.
     */
    private void onOverrideToggled()
    {
        if (siteTable.isEditing())
            siteTable.getCellEditor().stopCellEditing();
        globalUseDefault.setSelected(overrideCheckBox.isSelected());
        siteTable.setEnabled(!overrideCheckBox.isSelected());
        siteMetadataCombo.setEnabled(!overrideCheckBox.isSelected());
    }

    public static void handleOverrideToggle(SiteOverwriteDialog dialog, java.awt.event.ActionEvent event)
    {
        dialog.onOverrideToggled();
    }

    public static void handleColumnResize(SiteOverwriteDialog dialog,
                                          int value)
    {
        dialog.fitFirstColumn(value);
    }

    /**
     * Disposes without touching the site or the global options; edits stay only in the discarded
     * table models.
     */
    private void onCancel()
    {
        dispose();
    }

    /**
     * siteDiffers and globalDiffers each commit a pending cell edit before comparing. The global
     * matrix is only persisted through saveOptions when it changed. Without a site, only the
     * global side is checked.
     */
    private void onOk()
    {
        // check if site settings changed
        if (site != null && siteDiffers(site))
        {
            changed = true;
            saveSite(site);
        }
        if (globalDiffers())
        {
            saveGlobal();
            GlobalOptions.getInstance().saveOptions();
        }
        dispose();
    }

    /**
     * Sets the checkbox, enabled state and visible tab from useGlobalDefaults, so tab 0 is shown
     * when the global defaults apply and tab 1 otherwise. The grid's contents came from
     * site.portTable when the model was built, not from here.
     */
    public final void loadSite(SiteProfile site)
    {
        overrideCheckBox.setSelected(site.useGlobalDefaults);
        globalUseDefault.setSelected(site.useGlobalDefaults);
        siteTable.setEnabled(!site.useGlobalDefaults);
        siteMetadataCombo.setEnabled(!site.useGlobalDefaults);
        if (site.useGlobalDefaults)
            tabbedPane.setSelectedIndex(0);
        else
            tabbedPane.setSelectedIndex(1);
        // The global and the site's metadataRule index overwriteOptions, so they must stay inside
        // its range, or this throws.
        globalMetadataCombo.setSelectedItem(AppContext.overwriteOptions[GlobalOptions.getInstance()
                                                .metadataRule]);
        // setSelectedItem only has an effect if setupViews has already added that option to the
        // combo.
        siteMetadataCombo.setSelectedItem(AppContext.overwriteOptions[site.metadataRule]);
    }

    /**
     * Maps each cell string back to the first index in overwriteOptions with an equal string. A
     * cell that matches nothing stays 0 in the new array. Example: if cells[1][0] equals
     * overwriteOptions[2], then portTable[1][0] becomes 2. Column index 2 cannot be edited in the
     * site grid, so it still holds the strings loaded from site.portTable and is written back
     * unchanged.
     */
    public final void saveSite(SiteProfile site)
    {
        site.useGlobalDefaults = overrideCheckBox.isSelected();
        int[][] temp = new int[3][4];
        String[][] cells = ((RulesTableModel) siteTable.getModel()).cells;
        for (int i = 0; i < cells.length; i++)
            for (int j = 0; j < cells[0].length; j++)
                for (int k = 0; k < AppContext.overwriteOptions.length; k++)
                {
                    if (AppContext.overwriteOptions[k].equals(cells[i][j]))
                    {
                        temp[i][j] = k;
                        break;
                    }
                }
        site.portTable = temp;
        // If nothing matches, for example with no selection, metadataRule keeps its old value.
        String metaData = (String) siteMetadataCombo.getSelectedItem();
        for (int i = 0; i < AppContext.overwriteOptions.length; i++)
        {
            if (AppContext.overwriteOptions[i].equals(metaData))
            {
                site.metadataRule = i;
                break;
            }
        }
    }

    /**
     * Same string-to-index mapping as saveSite, but it replaces the global fileExistsOptions array
     * with a new one instead of changing the old one in place. Persisting is left to the caller.
     */
    public final void saveGlobal()
    {
        int[][] temp = new int[3][4];
        String[][] cells = ((RulesTableModel) globalTable.getModel()).cells;
        for (int i = 0; i < cells.length; i++)
            for (int j = 0; j < cells[0].length; j++)
                for (int k = 0; k < AppContext.overwriteOptions.length; k++)
                {
                    if (AppContext.overwriteOptions[k].equals(cells[i][j]))
                    {
                        temp[i][j] = k;
                        break;
                    }
                }
        // Takes effect right away for the site grid's locked column, which reads the global option
        // on every getValueAt.
        GlobalOptions.getInstance().fileExistsOptions = temp;

        // A null or unknown selection leaves the global metadataRule as it was.
        String metaData = (String) globalMetadataCombo.getSelectedItem();
        for (int i = 0; i < AppContext.overwriteOptions.length; i++)
        {
            if (AppContext.overwriteOptions[i].equals(metaData))
            {
                GlobalOptions.getInstance().metadataRule = i;
                break;
            }
        }
    }

    /**
     * Stops any edit first, so that the value in an open combo is counted. A flipped override
     * checkbox alone makes the site differ. Column index 2 is skipped because the site grid never
     * lets it change. If the metadata combo has no selection, equals(null) is false and the site
     * counts as changed.
     */
    public final boolean siteDiffers(SiteProfile site)
    {
        if (siteTable.isEditing())
            siteTable.getCellEditor().stopCellEditing();
        if (overrideCheckBox.isSelected() != site.useGlobalDefaults)
            return true;
        String[][] cells = ((RulesTableModel) siteTable.getModel()).cells;
        // check everywhere but on the Local to Local column
        for (int i = 0; i < cells.length; i++)
            for (int j = 0; j < cells[0].length; j++)
                if (j != 2)
                {
                    // A portTable entry outside overwriteOptions' range throws here instead of
                    // counting as a difference.
                    if (!cells[i][j].equals(AppContext.overwriteOptions[site.portTable[i][j]]))
                        return true;
                }
        if (!AppContext.overwriteOptions[site.metadataRule].equals(siteMetadataCombo
            .getSelectedItem()))
            return true;
        return false;
    }

    /**
     * Unlike siteDiffers, this checks all twelve cells, because every rule column of the global
     * grid is editable.
     */
    public final boolean globalDiffers()
    {
        if (globalTable.isEditing())
            globalTable.getCellEditor().stopCellEditing();
        String[][] cells = ((RulesTableModel) globalTable.getModel()).cells;
        for (int i = 0; i < cells.length; i++)
            for (int j = 0; j < cells[0].length; j++)
                if (!cells[i][j].equals(AppContext.overwriteOptions[GlobalOptions.getInstance().fileExistsOptions[i][j]]))
                    return true;
        // As with the site, an empty metadata selection makes this return true, so the global
        // options are saved again.
        if (!AppContext.overwriteOptions[GlobalOptions.getInstance().metadataRule]
            .equals(globalMetadataCombo.getSelectedItem()))
            return true;
        return false;
    }

    public final void setupViews()
    {
        final BevelBorder etch;
        // Lets the cancel action fire from either table; the meaning of the last argument lies in
        // NamedAction.
        NamedAction.bind(globalTable, cancelAction, 1);
        NamedAction.bind(siteTable, cancelAction, 1);

        etch = new BevelBorder(BevelBorder.LOWERED,
                               UIManager.getColor("ToolBar.highlight"),
                               UIManager.getColor("ToolBar.background"),
                               UIManager.getColor("ToolBar.darkShadow"),
                               UIManager.getColor("ToolBar.shadow"));

        globalScrollPane.setComponentOrientation(AppContext.getInstance().mainFrame
            .getComponentOrientation());
        globalScrollPane.getViewport()
            .setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        globalScrollPane.setBorder(etch);
        // Runs once: on its first resize the listener widens the first column to fit the viewport
        // and then removes itself, so later resizes leave column widths alone.
        globalScrollPane.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                JScrollPane vp = (JScrollPane) e.getComponent();
                handleColumnResize(SiteOverwriteDialog.this,
                                   vp.getViewport().getSize().width);
                vp.removeComponentListener(this);
            }
        });
        globalTable.setFont(GlobalOptions.getInstance().getTablesFont());
        siteTable.setFont(GlobalOptions.getInstance().getTablesFont());

        siteScrollPane.setComponentOrientation(AppContext.getInstance().mainFrame
            .getComponentOrientation());
        siteScrollPane.getViewport()
            .setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        siteScrollPane.setBorder(etch);
        siteScrollPane.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                JScrollPane vp = (JScrollPane) e.getComponent();
                handleColumnResize(SiteOverwriteDialog.this,
                                   vp.getViewport().getSize().width);
                vp.removeComponentListener(this);
            }
        });

        // Offers only options 0 to 4 that isAllowedAccess permits for these fixed arguments, so
        // overwriteOptions must have at least five entries. Both combos get the same list.
        for (int i = 0; i < 5; i++)
            if (AppContext.isAllowedAccess(0, 8, 0, i))
            {
                globalMetadataCombo.addItem(AppContext.overwriteOptions[i]);
                siteMetadataCombo.addItem(AppContext.overwriteOptions[i]);
            }
        // Must come after the combos are filled, or loadSite's setSelectedItem would find no
        // matching item.
        if (site != null)
            loadSite(site);
        else
            tabbedPane.remove(1);
    }

    /**
     * Cell editor holding one prebuilt combo box per rule cell, each listing only the options
     * allowed for its protocol, column and row. A new edit selects the cell's current string in
     * that cell's combo and returns the combo; the combo's selection becomes the new cell value.
     */
    final class RuleCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        public JComboBox[][] editors
            = new JComboBox[3][4];
        public JComboBox currentEditor
            = null;

        /**
         * The editor for the site table (siteMode false) takes its protocol from the site, while
         * the global editor stays at 1, as does a site editor with no site.
         */
        public RuleCellEditor(boolean siteMode)
        {
            int protocol = 1;
            if (!siteMode)
            {
                protocol = site == null
                    ? 1 : site.protocol;
            }

            for (int k = 0; k < editors.length; k++)
                for (int l = 0; l < editors[0].length; l++)
                {
                    JComboBox combo = new JComboBox();
                    combo.setFont(GlobalOptions.getInstance().getTablesFont());
                    combo.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
                    editors[k][l] = combo;

                    for (int m = 0; m < 5; m++)
                    {
                        // Arguments are the protocol, the column index l, the row index k and the
                        // option index m, so each cell can offer a different set of options.
                        if (AppContext.isAllowedAccess(protocol, l, k, m))
                            combo.addItem(AppContext.overwriteOptions[m]);
                    }
                }
        }

        public final Component getTableCellEditorComponent(JTable table,
                                                           Object value, boolean isSelected, int row, int column)
        {
            // Column 0 holds labels and is never edited, so rule column c maps to editors at c
            // minus one; with a string missing from the combo's list, setSelectedItem leaves the
            // previous selection.
            currentEditor = editors[row][column - 1];
            currentEditor.setSelectedItem((String) value);
            return currentEditor;
        }

        public final Object getCellEditorValue()
        {
            // Returns null until an edit has started.
            if (currentEditor != null)
                return currentEditor.getSelectedItem();
            return null;
        }
    }

    // private members
    private JButton cancelButton;
    private JButton okButton;
    private JCheckBox globalUseDefault;
    private JCheckBox overrideCheckBox;
    private JComboBox globalMetadataCombo;
    private JComboBox siteMetadataCombo;
    private JPanel buttonPanel;
    private JPanel globalPanel;
    private JPanel globalMetadataPanel;
    private JPanel sitePanel;
    private JPanel siteMetadataPanel;
    private JScrollPane globalScrollPane;
    private JScrollPane siteScrollPane;
    private JTabbedPane tabbedPane;
    /**
     * Backed by a non-site-mode RulesTableModel over the global fileExistsOptions.
     */
    private JTable globalTable;
    /**
     * Backed by a site-mode RulesTableModel; fitFirstColumn always resizes this table's first
     * column.
     */
    private JTable siteTable;
}
