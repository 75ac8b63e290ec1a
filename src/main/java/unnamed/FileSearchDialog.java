/*
 * Provides a Swing dialog that searches one or more root folders or archives. The roots come from
 * a browser tab's selection or its current directory, and matches are listed in a table. They are
 * filtered by name pattern, contained text, date range, size and attributes. The constructor runs
 * buildLayout and then populate, because populate fills panels that buildLayout creates.
 * startSearch checks the form, turns it into a SearchOptions, and passes the roots, the shared
 * FileVisitor result list and this dialog as listener to the host's file model, remote or local.
 * The shared searching flag drives the Start/Stop label and the result buttons, and fileStarted
 * throws UserCanceledException once the flag is cleared; this is how Stop, cancel and close end a
 * running search.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Implements SearchListener so that the host's file model can report each visited file through
 * fileStarted. One instance is both the input form and the progress sink for the search it starts.
 */
public class FileSearchDialog extends JDialog implements SearchListener {
  
   /**
    * Logger for the date parse failures and path resolution errors that startSearch meets.
    */
   private static Log LOG = LogFactory.getLog(FileSearchDialog.class);
    
    /**
     * Holds value of property depthOptions.
     */
    public String[] depthOptions = {ResourceBundle.getBundle("resources/bundle/strings").getString("Unlimited"),"2","3","4"};
    
    /**
     * Holds value of property searching.
     */
    public boolean searching = false;
    
    /**
     * Holds value of property host.
     */
    public BrowserTab host = null;
    
    /**
     * Holds value of property results.
     */
    public ListModel results;
    
    /**
     * Holds value of property resultsTable.
     */
    public JTable resultsTable = null;
    
    /**
     * Holds value of property viewButton.
     */
    public JButton viewButton = null;
    
    public JButton editButton = null;
    public JButton openFolderButton = null;
   
    public JButton feedButton = null;
    
    public JCheckBox hiddenCheck = new JCheckBox() ;
    public JCheckBox readOnlyCheck = new JCheckBox();   
     
     /**
      * Holds value of property attributeField.
      */
    public JTextField attributeField = new JTextField();
    
    /**
     * Counts fileStarted calls made since the dialog was built. It is not reset between searches.
     */
    private int progressCounter = 0;    
    
    /**
     * Holds value of property viewAction.
     */
    public NamedAction viewAction = new NamedAction(StringUtil.tran("View"),null,StringUtil.tran("View the selected file"),null,"view" ){
        public final void actionPerformed(ActionEvent ae) {
            int row = 0;
            if ((row = resultsTable.getSelectedRow()) >=0) {
                FileEntry3 file = (FileEntry3)results.getElementAt(row);
                viewFile(file);
            } 
        }
    };
    
    /**
     * Holds value of property editAction.
     */
    public NamedAction editAction = new NamedAction(StringUtil.tran("Edit"),null,StringUtil.tran("Edit the selected file"),null,"edit"){
        public final void actionPerformed(ActionEvent ae) {
            int row = 0;
            if ((row = resultsTable.getSelectedRow()) >= 0) {
                FileEntry3 file = (FileEntry3)results.getElementAt(row);
                editFile(file);
            }
        }
    };
    
    /**
     * Creates a new instance of FileSearchDialog
     */
    public FileSearchDialog(BrowserTab host){
        super(AppContext.getInstance().mainFrame,ResourceBundle.getBundle("resources/bundle/strings").getString("Search_Files"));
        this.host = host;
        // The dialog is built only when the host has a current directory; otherwise it disposes
        // itself at once and none of the form components are created. setSize after buildLayout's
        // pack replaces the packed size with 650 by 550.
        if(host.getCurrentDirectory() != null){
            this.results = new FileVisitor();
            this.buildLayout();
            this.populate();
            this.setSize(650,550);
            AppUtils.centerDialogOn(AppContext.getInstance().mainFrame,this);
        } else {
            this.dispose();
        }
    }
    
    /**
     * Fills the form from the host's state, in this order: search roots from the table selection,
     * the results table and its buttons, remote or local attribute controls, history lists,
     * listeners and defaults. Runs once from the constructor, after buildLayout.
     */
    public final void populate() {
        FileEntry3[] files;
        String paths = "";
        int[] rows;
        int i = 0;
        // Remote tabs search by permission strings instead of read-only and hidden flags, so the
        // rights of the selection are gathered only for them.
        boolean remote = host instanceof RemoteTab;
        String rights = "";
        
        // Column 0 of the host's table holds the FileEntry3 of each row, and the selected rows are
        // copied out before they are filtered.
        rows = host.fileTable.getSelectedRows();
        files = new FileEntry3[rows.length];
        for (i = 0; i < rows.length; i++) {
            files[i] = (FileEntry3)host.fileTable.getValueAt(rows[i],0);
        } 
        for(i=0; i<files.length;i++) {
            if (files[i] != null) {
                // Only folders and archives become search roots. Selected entries of other
                // kinds are skipped, and roots are joined with ";", for example "x.zip;y.txt".
                if (files[i].isDirectory() || LocalFileNode.isArchive(files[i].getAbsolutePath())) {
                    if (!paths.trim().equals("")) {
                        paths += ";";
                    } 
                    paths += files[i].getPath();
                }
                // For remote tabs, the permissions of the first selected entry that has any become
                // the default attribute regex; later entries do not replace them.
                if ( remote && (rights.equals("")) && files[i].getPermissions() != null )  {
                    rights = files[i].getPermissions();
                }
            }
        } 
        
        // When no folder or archive was selected, the current directory becomes the only root, and
        // its permissions fill rights if nothing was found so far.
        if (paths.trim().equals("")) {
            paths += host.getCurrentDirectory().getPath();
            if(remote && (rights.equals("")) && host.getCurrentDirectory().getPermissions() != null )   {
                rights = host.getCurrentDirectory().getPermissions();
            }
        } 
        
        // Creates the table inside resultsScroll. It must exist before NamedAction.bind is called
        // below.
        this.createResultsTable();
        
        this.viewButton = new JButton(viewAction);
        this.editButton = new JButton(editAction);
        this.openFolderButton = new JButton(new NamedAction(StringUtil.tran("Open Containing Folder"),null,null,null, "open_folder"){
            public final void actionPerformed(ActionEvent ae){
                openContainingFolder();
            }
        });
        
        this.feedButton = new JButton(new NamedAction(StringUtil.tran("Feed to Pane"),null,StringUtil.tran("Feed the result to the current pane"),null, "feed_to_pane"){
            public final void actionPerformed(ActionEvent ae){
                feedResults();
            }
        });
        
        GridBagConstraints gridBagConstraints = null;
        
        // Remote tabs turn off the local folder browser, content search and archive search, and
        // give the attribute row a permission regex field with a label.
        if(remote){
            this.browseButton.setEnabled(false);
            attributeField.setPreferredSize(new Dimension(100,20));
            // When no permissions were found, the field starts with -rw-rw-rw-.
            if(rights == null || rights.equals("")){
                rights = "-rw-rw-rw-";
            }
            attributeField.setText(rights);
            
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            // Cell 1,2 of the advanced grid sits right of attributesCheck at 0,2. The local branch
            // puts its check boxes in the same cells, so only one set is ever shown.
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            advancedPanel.add(attributeField, gridBagConstraints);
            
            JLabel jLabel = new JLabel();
            jLabel.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("in_RegEx"));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            advancedPanel.add(jLabel, gridBagConstraints);
            
            this.containsTextCheck.setEnabled(false);
            this.archivesCheck.setEnabled(false);
        } else {
            // Local tabs already inside an archive start with archive search ticked, but only when
            // licensed. This keeps the rule of toggleArchives that unlicensed users can't leave it
            // ticked.
            if (AppContext.getInstance().licensed && this.host.getCurrentDirectory().inArchive) {
                this.archivesCheck.setSelected(true);
            }
            readOnlyCheck.setText(StringUtil.tran("Read Only"));
            
            readOnlyCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            readOnlyCheck.setMargin(new Insets(0, 0, 0, 0));
            
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            advancedPanel.add(readOnlyCheck, gridBagConstraints);
            
            hiddenCheck.setText(StringUtil.tran("Hidden"));
            
            hiddenCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            hiddenCheck.setMargin(new Insets(0, 0, 0, 0));   
            
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            advancedPanel.add(hiddenCheck, gridBagConstraints);
        }
        
        this.buttonPanel.add(viewButton);
        this.buttonPanel.add(editButton);
        this.buttonPanel.add(openFolderButton);
        this.buttonPanel.add(feedButton);
        
        // Brings the dependent controls in line with their check boxes. Every filter box except
        // perhaps archivesCheck starts unticked, so their fields start disabled or read-only.
        this.updateContentControls();
        this.updateDateControls();
        this.updateSizeControls();
        this.updateAttributeControls();
        
        // Attaches viewAction and editAction to the results table through NamedAction.bind, in
        // addition to their buttons.
        NamedAction.bind(resultsTable,viewAction);
        NamedAction.bind(resultsTable,editAction);
        
        List searchPaths = BookmarkStore.getInstance().searchPaths;
        String item;
        // Each history list is added from its end backwards, so the last stored entry is listed
        // first. For example, stored [a, b, c] shows c, b, a in the combo.
        for(i=searchPaths.size()-1;i>=0;i--){
            item = (String)searchPaths.get(i); 
            this.searchPathCombo.addItem(item);
        }
        
        List txtStrings = BookmarkStore.getInstance().containsTexts;
        for(i=txtStrings.size()-1;i>=0;i--){
            item = (String)txtStrings.get(i);
            this.containsTextCombo.addItem(item);
        }
        
        List patterns = BookmarkStore.getInstance().searchPatterns;
        for(i=patterns.size()-1;i>=0;i--){
            item = (String)patterns.get(i);
            searchPatternCombo.addItem(item);
        }
        
        // Enter in the pattern editor calls startSearch, which starts a search or, if one is
        // running, stops it. The check runs in keyReleased, so it fires when the key comes up.
        searchPatternCombo.getEditor().getEditorComponent().addKeyListener(new KeyAdapter(){
            @Override
            public final void keyReleased(final KeyEvent e){
                if(e.getKeyCode() == KeyEvent.VK_ENTER){
                    startSearch();
                }
            }
        });
        
        // Setting the editor after the history items are added makes the computed roots the first
        // text shown, not a history entry.
        searchPathCombo.getEditor().setItem(paths);
        
        // The date-after field defaults to today in the global date format. dateBeforeField starts
        // empty, which startSearch treats as no bound.
        this.dateAfterField.setText(GlobalOptions.getInstance().getDateFormat().format(new java.util.Date(System.currentTimeMillis())));
        
        this.attributeField.addMouseListener(new EditorFocusListener(this.attributeField));
        this.searchPatternCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(this.searchPatternCombo.getEditor().getEditorComponent()));
        this.searchPathCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(this.searchPathCombo.getEditor().getEditorComponent()));
        this.containsTextCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(this.containsTextCombo.getEditor().getEditorComponent()));
        
        searchPatternCombo.requestFocus();
    }
    
    /**
     * Clears the flag so that the next fileStarted callback throws UserCanceledException, then
     * refreshes the buttons and the status.
     */
    public final void cancelSearch() {
        searching = false;
        updateControls();
    }
    
    /**
     * Builds a JTable over a ListTableModel that wraps results and host, styles it from
     * GlobalOptions and places it in resultsScroll. Selection is limited to one row, and
     * viewAction, editAction and openContainingFolder rely on that through getSelectedRow.
     */
    public final void createResultsTable() {
        ListTableModel model = new ListTableModel(results,host);
        JTable table = new JTable(model);
        this.resultsTable = table;
        
        TableColumn[] columns = new TableColumn[AppContext.columnWidths.length];
        
        TableColumnModel columnModel = table.getColumnModel();
    
        columnModel.setColumnMargin(0);
        
        // AppContext.columnWidths.length must not exceed the model's column count, or getColumn throws.
        for(int i=0;i<AppContext.columnWidths.length;i++) {
            columns[i] = columnModel.getColumn(i);
            columns[i].setPreferredWidth(AppContext.columnWidths[i]);
        }   
            
        table.setFont(GlobalOptions.getInstance().getTablesFont());
        Font f = table.getFont();
        // The row height is the font size with a floor of 17, plus 2. A 12-point font gives 19 and
        // a 20-point font gives 22.
        table.setRowHeight(Math.max(f.getSize(),17)+2);
        table.setRowMargin(0);
        columnModel.setColumnMargin(0);
        table.setComponentOrientation(AppContext.getInstance().mainFrame.getComponentOrientation());
        // AUTO_RESIZE_OFF keeps the preferred widths set above, so a table wider than the viewport
        // scrolls sideways.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF );
        table.setShowGrid(false);
        
        table.getTableHeader().setReorderingAllowed(false);
        
        FileTableCellRenderer renderer = new FileTableCellRenderer(this.host,false);
        
        // setDefaultRenderer is keyed by column class, so this registers the one renderer for each
        // class used by the first columnWidths.length columns; repeated classes just register it
        // again.
        for(int i=0;i<AppContext.columnWidths.length;i++) {
            table.setDefaultRenderer(table.getModel().getColumnClass(i),renderer);
        }
         
        // Makes the table the view of the scroll pane. resultsScroll must already exist from
        // buildLayout.
        resultsScroll.getViewport().add(table);
        resultsScroll.getViewport().setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        
        ListSelectionModel rowSM = new DefaultListSelectionModel();
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(rowSM);
        
        // Shows the match count and the path of the selected match only when no search is running
        // and the selection has settled. While a search runs, fileStarted writes the status label
        // instead.
        rowSM.addListSelectionListener(new ListSelectionListener(){
            public final void valueChanged(ListSelectionEvent e){   
                if(!searching && !e.getValueIsAdjusting()){
                    FileEntry3 file = null;
                    int row = 0;
                    if ((row = resultsTable.getSelectedRow()) >=0) {
                        file = (FileEntry3)results.getElementAt(row);
                        statusLabel.setText("[" + results.getSize() + " file(s) found"  +"] " +file.getPath());
                    }
                }
            }
        });
    }    
    
    /**
     * Creates every form component and lays out two regions. The center holds the results scroll,
     * the row of result buttons and the status label. The top holds the General and Advanced tabs,
     * with Start, Close and Help in a column to their right. It ends with pack, whose size the
     * constructor then replaces.
     */
    private void buildLayout() {
        this.mainPanel = new JPanel();
        this.resultsScroll = new JScrollPane();
        this.statusPanel = new JPanel();
        this.statusLabel = new JLabel();
        this.buttonPanel = new JPanel();
        this.tabPanel = new JPanel();
        this.tabbedPane = new JTabbedPane();
        this.generalPanel = new JPanel();
        this.searchForLabel = new JLabel();
        this.searchPatternCombo = new JComboBox();
        this.searchInLabel = new JLabel();
        this.searchPathCombo = new JComboBox();
        this.regexCheck = new JCheckBox();
        this.browseButton = new JButton();
        this.caseSensitiveCheck = new JCheckBox();
        this.separatorLabel = new JLabel();
        this.containsTextCheck = new JCheckBox();
        this.containsTextCombo = new JComboBox();
        this.contentCaseCheck = new JCheckBox();
        this.contentRegexCheck = new JCheckBox();
        this.notContainsCheck = new JCheckBox();
        this.depthPanel = new JPanel();
        this.depthLabel = new JLabel();
        // The combo is built from depthOptions, so entry 0 is the unlimited label that startSearch
        // checks for.
        this.depthCombo = new JComboBox(depthOptions);
        this.archivesPanel = new JPanel();
        this.archivesCheck = new JCheckBox();
        this.archiveIconLabel = new JLabel();
        this.advancedPanel = new JPanel();
        this.dateCheck = new JCheckBox();
        this.dateBeforeField = new JTextField();
        this.andLabel = new JLabel();
        this.dateAfterField = new JTextField();
        this.sizeCheck = new JCheckBox();
        this.sizeOperator = new JComboBox();
        this.sizeSpinner = new JSpinner();
        this.sizeUnits = new JComboBox();
        this.attributesCheck = new JCheckBox();
        this.actionPanel = new JPanel();
        this.startButton = new JButton();
        this.closeButton = new JButton();
        this.helpButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        mainPanel.setLayout(new BorderLayout());

        mainPanel.add(resultsScroll, BorderLayout.CENTER);

        statusPanel.setLayout(new BorderLayout());

        statusLabel.setText(" ");
        statusLabel.setBorder(BorderFactory.createEtchedBorder());
        statusPanel.add(statusLabel, BorderLayout.SOUTH);

        statusPanel.add(buttonPanel, BorderLayout.CENTER);

        mainPanel.add(statusPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        tabPanel.setLayout(new BorderLayout());

        generalPanel.setLayout(new GridBagLayout());

        ResourceBundle lb = ResourceBundle.getBundle("resources/bundle/strings");  
        
        searchForLabel.setText(lb.getString("Search_For"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(searchForLabel, gridBagConstraints);

        // Pattern and path combos are editable, and startSearch reads their editor text rather
        // than the selected item, so typed text counts even if it was never committed.
        searchPatternCombo.setEditable(true);
        searchPatternCombo.setPreferredSize(new Dimension(290, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(searchPatternCombo, gridBagConstraints);

        searchInLabel.setText(lb.getString("Search_In"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(searchInLabel, gridBagConstraints);

        searchPathCombo.setEditable(true);
        searchPathCombo.setPreferredSize(new Dimension(290, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(searchPathCombo, gridBagConstraints);

        regexCheck.setText(lb.getString("RegEx"));
        
        regexCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        regexCheck.setMargin(new Insets(0, 0, 0, 0));
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(regexCheck, gridBagConstraints);

        // The browse button sits in column 3 of row 1, beside the path combo, and fills the path
        // through browseForDirectory.
        browseButton.setText("...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseForDirectory();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        generalPanel.add(browseButton, gridBagConstraints);

         caseSensitiveCheck.setText(lb.getString("Case_Sensitive"));
         
         caseSensitiveCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         caseSensitiveCheck.setMargin(new Insets(0, 0, 0, 0));
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 2;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(caseSensitiveCheck, gridBagConstraints);
         
         // An empty label with a raised bevel, spanning four columns in row 4, draws the divider
         // between the name options and the content options.
         separatorLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 4;
         gridBagConstraints.gridwidth = 4;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         generalPanel.add(separatorLabel, gridBagConstraints);
         
         containsTextCheck.setText(lb.getString("Find_Text"));
         
        containsTextCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        containsTextCheck.setMargin(new Insets(0, 0, 0, 0));
         
         // Ticking or clearing the content box enables or disables the text, case, regex and
         // not-containing controls.
         containsTextCheck.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 updateContentControls();
             }
         });
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 5;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(containsTextCheck, gridBagConstraints);
         
         containsTextCombo.setEditable(true);
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 5;
         gridBagConstraints.gridwidth = 3;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(containsTextCombo, gridBagConstraints);
         
         contentCaseCheck.setText(lb.getString("Case_Sensitive"));
         
         contentCaseCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         contentCaseCheck.setMargin(new Insets(0, 0, 0, 0));
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 6;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(contentCaseCheck, gridBagConstraints);
         
         contentRegexCheck.setText(lb.getString("RegEx"));
         
         contentRegexCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         contentRegexCheck.setMargin(new Insets(0, 0, 0, 0));
         
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 2;
         gridBagConstraints.gridy = 6;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(contentRegexCheck, gridBagConstraints);
         
         notContainsCheck.setText(lb.getString("Find_files_NOT_having_the_text"));
         
         notContainsCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         notContainsCheck.setMargin(new Insets(0, 0, 0, 0));
         
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 7;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(notContainsCheck, gridBagConstraints);
         
         
         depthPanel.setLayout(new BorderLayout());
         
         depthLabel.setText(lb.getString("Depth"));
         depthPanel.add(depthLabel, BorderLayout.WEST);
         
         // Editable, so any number can be typed. startSearch rejects text that is not a number
         // with an error dialog.
         depthCombo.setEditable(true);
         
         depthPanel.add(depthCombo, BorderLayout.CENTER);
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 2;
         gridBagConstraints.gridy = 3;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(depthPanel, gridBagConstraints);
         
         archivesPanel.setLayout(new BorderLayout());
         
         archivesCheck.setText(lb.getString("Search_Archives"));
         
         archivesCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         archivesCheck.setMargin(new Insets(0, 0, 0, 0));
         
         
         // Sends every click through the license check in toggleArchives.
         archivesCheck.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 toggleArchives();
             }
         });
         
         archivesPanel.add(archivesCheck, BorderLayout.WEST);
         
         archiveIconLabel.setIcon(AppContext.archiveIcon);
         archivesPanel.add(archiveIconLabel, BorderLayout.CENTER);
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 3;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         generalPanel.add(archivesPanel, gridBagConstraints);
         
         tabbedPane.addTab(lb.getString("General"), generalPanel);
         
         advancedPanel.setLayout(new GridBagLayout());
         
         dateCheck.setText(lb.getString("Date_between"));
         
         dateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         dateCheck.setMargin(new Insets(0, 0, 0, 0));
         
         
         dateCheck.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 updateDateControls();
             }
         });
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(dateCheck, gridBagConstraints);
         
         dateBeforeField.setPreferredSize(new Dimension(100, 20));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(dateBeforeField, gridBagConstraints);
         
         andLabel.setText(lb.getString("and"));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(andLabel, gridBagConstraints);
         
         dateAfterField.setPreferredSize(new Dimension(100, 20));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(dateAfterField, gridBagConstraints);
         
         sizeCheck.setText(lb.getString("File_size"));
         
        sizeCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sizeCheck.setMargin(new Insets(0, 0, 0, 0));
         
         sizeCheck.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 updateSizeControls();
             }
         });
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(sizeCheck, gridBagConstraints);
         
         // The index order =, >, < is what startSearch stores as sizeOperator, so reordering these
         // entries changes what a search means.
         sizeOperator.setModel(new DefaultComboBoxModel(new String[] { "=", ">", "<" }));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(sizeOperator, gridBagConstraints);
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 2;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.gridwidth = 2;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(sizeSpinner, gridBagConstraints);
         
         // The index order bytes, Kbytes, Mbytes matches the unit factors in the size switch of
         // startSearch.
         sizeUnits.setModel(new DefaultComboBoxModel(new String[] { "bytes", "Kbytes", "Mbytes" }));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 4;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(sizeUnits, gridBagConstraints);
         
         attributesCheck.setText(lb.getString("Attributes"));
         
        attributesCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        attributesCheck.setMargin(new Insets(0, 0, 0, 0));
         
         attributesCheck.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 updateAttributeControls();
             }
         });
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 2;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         advancedPanel.add(attributesCheck, gridBagConstraints);
         
         tabbedPane.addTab(lb.getString("Advanced"), advancedPanel);
         
         tabPanel.add(tabbedPane, BorderLayout.CENTER);
         
         actionPanel.setLayout(new GridBagLayout());
         
         startButton.setText(lb.getString("Start"));
         // The same button serves as Start and Stop: updateControls changes its label, and
         // startSearch checks searching to decide which to do.
         startButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 startSearch();
             }
         });
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         actionPanel.add(startButton, gridBagConstraints);
         
         closeButton.setText(lb.getString("Close"));
         closeButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 closeDialog();
             }
         });
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         actionPanel.add(closeButton, gridBagConstraints);
         
         helpButton.setText(lb.getString("help"));
         helpButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 openHelpPage();
             }
         });
         
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 2;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         actionPanel.add(helpButton, gridBagConstraints);
         
         tabPanel.add(actionPanel, BorderLayout.EAST);
         
         getContentPane().add(tabPanel, BorderLayout.NORTH);
         
         pack();
    }
    
     /**
      * Unlicensed users who tick archive search see the license dialog, and the box is cleared
      * again. Clearing the box, or any change while licensed, passes through.
      */
     private void toggleArchives() {
         if(!AppContext.getInstance().licensed && archivesCheck.isSelected()){
             AppContext.getInstance().showLicenseDialog();
             archivesCheck.setSelected(false);
         }
     }

     /**
      * Opens the manual at the anchor fragment appended for this dialog.
      */
     private static void openHelpPage() {
         String url = AppContext.manualUrl + "#2_8";
         AppUtils.openUrl(url);
     }
    
    /**
     * Attribute controls follow attributesCheck: the local check boxes are enabled and the remote
     * field is editable only while it is ticked. Both sets exist on every tab, but populate adds
     * only one of them to the form.
     */
    private void updateAttributeControls() {
        this.readOnlyCheck.setEnabled(this.attributesCheck.isSelected());
        this.hiddenCheck.setEnabled(this.attributesCheck.isSelected());
        this.attributeField.setEditable(this.attributesCheck.isSelected());
    }
    
    private void updateSizeControls() {
        this.sizeOperator.setEnabled(this.sizeCheck.isSelected());
        this.sizeUnits.setEnabled(this.sizeCheck.isSelected());
        this.sizeSpinner.setEnabled(this.sizeCheck.isSelected());
    }
    
    /**
     * Uses setEditable, so the date fields keep their text and look but refuse typing while the
     * box is clear.
     */
    private void updateDateControls() {
        this.dateBeforeField.setEditable(this.dateCheck.isSelected());
        this.dateAfterField.setEditable(this.dateCheck.isSelected());
    }
    
    private void updateContentControls() {
        this.containsTextCombo.setEnabled(this.containsTextCheck.isSelected());
        this.contentRegexCheck.setEnabled(this.containsTextCheck.isSelected());
        this.contentCaseCheck.setEnabled(this.containsTextCheck.isSelected());
        this.notContainsCheck.setEnabled(this.containsTextCheck.isSelected());
    }
    
    /**
     * Directory-only chooser with hidden files shown. Approving replaces the whole path text,
     * including any roots joined with ";", with one absolute path.
     */
    private void browseForDirectory(){
        JFileChooser chooser = new JFileChooser();
        chooser.setFileHidingEnabled(false);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            this.searchPathCombo.getEditor().setItem(chooser.getSelectedFile().getAbsolutePath());
        }
    }
    
    /**
     * Clears searching before dispose, so a running search throws UserCanceledException at its
     * next fileStarted callback.
     */
    private void closeDialog(){
        this.searching = false;
        this.dispose();
    }
    
    /**
     * Works as a toggle: while a search runs, it only stops it. Otherwise it reads the form into
     * SearchOptions and returns early, without starting, on an empty path or pattern, a bad depth,
     * an invalid regex, empty content text or an unparsable date. Only after all checks does it
     * set searching, record history and hand the roots to the host's file model.
     */
    private void startSearch(){
        if(this.searching){
            this.searching = false;
            this.updateControls();
            return;
        }
        
        String paths = (String)searchPathCombo.getEditor().getItem();
        
        // A blank root list or an empty pattern returns silently, with no message.
        if(paths.trim().equals("")) return;
        
        String pattern = (String)searchPatternCombo.getEditor().getItem();
        
        String token;
        
        if(pattern.equals("")) return;
        
        Vector elements = new Vector();
       
        // StringTokenizer skips empty pieces and the test below drops blank ones, but kept tokens
        // are not trimmed. "/a; ;/b" gives "/a" and "/b", while "/a; /b" gives "/a" and " /b" with
        // its leading space.
        for (java.util.StringTokenizer st = new java.util.StringTokenizer(paths,";");st.hasMoreTokens();) {
            token = st.nextToken();
            if (!token.trim().equals("")) {
                elements.add(token);
            }
        }
        
        SearchOptions options = new SearchOptions();
        
        if(this.host instanceof RemoteTab){
            options.remote = true;
        } else {
            options.remote = false;
        }
        
        options.caseSensitive = this.caseSensitiveCheck.isSelected();
        
        Object selected = this.depthCombo.getSelectedItem();
        // The unlimited choice keeps Integer.MAX_VALUE as the depth.
        int depth = Integer.MAX_VALUE;
        // Any other entry is parsed as a number: typed "3" gives 3, while "x" shows the
        // NumberFormatException message, moves focus back to the combo and stops.
        if(!selected.equals(depthOptions[0])){
            try {
                depth = Integer.parseInt(selected.toString());
            } catch (NumberFormatException nfe){
                JOptionPane.showMessageDialog(this,nfe.getMessage(),"Search Depth Error",JOptionPane.ERROR_MESSAGE);
                this.depthCombo.requestFocus();
                return;
            }
        }
        
        options.maxDepth = depth;
        options.namePattern = pattern;
        options.regex = regexCheck.isSelected();
        // In regex mode the pattern is compiled only to check its syntax; options keep the string,
        // not the compiled Pattern.
        if(options.regex){
            try {
                java.util.regex.Pattern.compile(pattern);
            } catch (java.util.regex.PatternSyntaxException pse){
                JOptionPane.showMessageDialog(this,pse.getMessage(),"Regular Expression Pattern Error",JOptionPane.ERROR_MESSAGE);
                this.searchPatternCombo.requestFocus();
                return;
            }
        } else {
            // In wildcard mode "*.*" is rewritten to "*", and the rewritten form is what is saved
            // to history below.
            if(options.namePattern.equals("*.*")) options.namePattern = "*";
        } 
        
        options.archives = this.archivesCheck.isSelected();
        
        options.containsText = this.containsTextCheck.isSelected();
        
        if(options.containsText){
            String containsTextStr = (String)this.containsTextCombo.getEditor().getItem();
            
            // Empty content text with the content box ticked moves focus to the combo and returns,
            // without a message.
            if(containsTextStr.equals("")){
                this.containsTextCombo.requestFocus();
                return;
            }
            
            options.text = containsTextStr;
            options.textCaseSensitive = this.contentCaseCheck.isSelected();
            options.textRegex = this.contentRegexCheck.isSelected();
            // Content regex is checked the same way as the name pattern, with focus sent back to
            // the content combo on a syntax error.
            if(options.textRegex){
                try {
                    java.util.regex.Pattern.compile(containsTextStr);
                } catch (java.util.regex.PatternSyntaxException pse){
                    JOptionPane.showMessageDialog(this,pse.getMessage(),"Regular Expression Pattern Error",JOptionPane.ERROR_MESSAGE);
                    this.containsTextCombo.requestFocus();
                    return;
                }
            }
            options.textNotContaining = this.notContainsCheck.isSelected();
        }
        
        options.dateFilter = this.dateCheck.isSelected();
        // Each date bound is optional, and an empty field leaves it null. A parse failure is
        // logged and reported through an item panel, and no search starts.
        if(options.dateFilter){
            java.util.Date after = null;
            java.util.Date before = null;
            
            if(!dateAfterField.getText().equals("")){
                try {
                    after = GlobalOptions.getInstance().getDateFormat().parse(dateAfterField.getText());
                } catch (java.text.ParseException pe){
                    LOG.error(pe);
                    AppContext.getInstance().createItemPanel(null).error(pe.getMessage()); 
                    return;
                }
            }
            
            if(!dateBeforeField.getText().equals("")){
                try {
                    before = GlobalOptions.getInstance().getDateFormat().parse(dateBeforeField.getText());
                } catch (java.text.ParseException pe){
                    LOG.error(pe);    
                    AppContext.getInstance().createItemPanel(null).error(pe.getMessage());
                    return;
                }
            }
            
            options.dateBefore = before;
            options.dateAfter = after;
        }
        
        options.sizeFilter = this.sizeCheck.isSelected();
        
        if(options.sizeFilter){
            // The spinner value is multiplied by the factor of the unit chosen in sizeUnits. 5
            // with Kbytes (index 1) gives 5 × 1024 = 5120 bytes, and 2 with Mbytes gives 2 ×
            // 1048576 = 2097152. The product is computed in long.
            Integer val = (Integer)this.sizeSpinner.getValue();
            long size = 1L;
            
            switch(this.sizeUnits.getSelectedIndex()){
                case 0:
                    size = 1L;
                    break;
                case 1:
                    size = 1024L;
                    break;
                case 2:
                    size = 1024L * 1024L;
            }
            
            options.sizeBytes = val.longValue() * size;
            
            // Operator index 0, 1 or 2 stands for =, > or <, in the order of the sizeOperator
            // model.
            options.sizeOperator = this.sizeOperator.getSelectedIndex();
        }
        
        options.attributesFilter = this.attributesCheck.isSelected();
        
        // Remote searches take the field as a regex over the permission text, checked here. Local
        // searches pass the read-only and hidden box states instead.
        if(options.attributesFilter){
            if(options.remote){
                options.attributeRegex = this.attributeField.getText();
                try {
                    java.util.regex.Pattern.compile(this.attributeField.getText());
                } catch (java.util.regex.PatternSyntaxException pse){
                    JOptionPane.showMessageDialog(this,pse.getMessage(),ResourceBundle.getBundle("resources/bundle/strings").getString("Regular_Expression_Pattern_Error"),JOptionPane.ERROR_MESSAGE);
                    this.attributeField.requestFocus();
                    return;
                }
            } else {
                options.readOnly = this.readOnlyCheck.isSelected();
                options.hidden = this.hiddenCheck.isSelected();
            }
        }
        
        // From here on the search is committed. The flag is set before history is saved and before
        // the file model is called, so fileStarted sees true from the first file.
        this.searching = true;
        this.updateControls();
        
        // Each value goes to its combo and to BookmarkStore, whose lists populate reads when a
        // dialog is next built.
        AppUtils.addRecentItem(searchPathCombo,paths);
        
        BookmarkStore.getInstance().addSearchPath(paths);
        
        AppUtils.addRecentItem(searchPatternCombo,options.namePattern);
        
        BookmarkStore.getInstance().addSearchPattern(options.namePattern);
        
        AppUtils.addRecentItem(containsTextCombo,options.text);
        
        BookmarkStore.getInstance().addContainsText(options.text);
        
        FileEntry3[] files;;
        FileEntry3 parent;
        
        // Remote roots are resolved against the tab's current directory and passed to
        // transferFiles, with this dialog as listener and results as the collector.
        if(options.remote){
            RemoteTab tab = (RemoteTab)this.host;
            parent = ((FileEntry)tab.currentDirectory);
            files = new FileEntry3[elements.size()];
            for(int i=0; i<files.length; i++){
                files[i] = FileEntry.resolve((FileEntry)parent,(String)elements.get(i));
            }
            tab.fileModel.transferFiles(this,files,(FileVisitor)this.results,options);
        } else {
            // Local roots are resolved against the current directory and made canonical. When
            // unlicensed, any root inside an archive shows the license dialog, resets the controls
            // and stops the search before the file model is called.
            DirectorySearchHost dirHost = (DirectorySearchHost)this.host;
            parent = (FileEntry3)dirHost.currentDirectory;
            files = new FileEntry3[elements.size()];
            for(int i=0; i<files.length; i++){
                try {
                    files[i] = FileEntry3.resolve(parent,(String)elements.get(i));
                    files[i] = FileEntry3.fromPath(files[i].getCanonicalPath());
                } catch (IOException ioe) {
                    LOG.error(ioe.getMessage());
                }
                
                if (files[i].inArchive && !AppContext.getInstance().licensed) {
                    AppContext.getInstance().showLicenseDialog();
                    this.searching = false;
                    this.updateControls();
                    return;
                }
            }
            dirHost.fileModel.processFiles(this,files,(FileVisitor)this.results,options);
        }
    }
    
    /**
     * Mirrors searching: the start button reads Stop while a search runs, and the four result
     * buttons are disabled. Starting clears the previous matches from results before the new
     * search fills it. The status shows the current match count in either state.
     */
    public final void updateControls() {
        if (searching) {
            startButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Stop"));
            ((FileVisitor)results).clearMessages();
        } else {
            startButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Start"));
        }
        
        this.viewButton.setEnabled(!this.searching);
        this.editButton.setEnabled(!this.searching);
        this.feedButton.setEnabled(!this.searching);
        this.openFolderButton.setEnabled(!this.searching);
        
        statusLabel.setText("["+ results.getSize() +" "+ ResourceBundle.getBundle("resources/bundle/strings").getString("files_found") +"]");
    }
    
    /**
     * Called for each file the search visits. When searching is false it throws
     * UserCanceledException; this is how stop, cancel and close reach a running search.
     */
    public final void fileStarted(FileEntry3 file) throws UserCanceledException {
        if(!searching) {
            throw new UserCanceledException("File Search Aborted");
        }
        
        // Any int modulo 1 is 0, so the status label is updated for every visited file.
        if((progressCounter++)%1 == 0){
            statusLabel.setText(results.getSize()+ " "+StringUtil.tran("files found")+"."+" "+StringUtil.tran("Searching")+" "+file.getPath());
        }
    }
    
    public final void fileSkipped(FileEntry3 file) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Hands the entry to the host tab, which opens it.
     */
    public final void viewFile(FileEntry3 file){
        this.host.view(file);
    }
    
    public final void editFile(FileEntry3 file){
        this.host.edit(file);
    }
    
    /**
     * Replaces the host pane's listing with the matches and then closes the dialog. Nothing
     * happens while a search runs or when there are no matches. Remote tabs get setFiles with
     * their current directory; local tabs set feedRequested before calling refreshFiles.
     */
    public final void feedResults(){
        if(this.searching){
            return;
        }
        
        FileEntry3[] files = ((FileVisitor)this.results).getMessagesArray();
        
        if(files.length == 0){
            return;
        }
        
        if(this.host instanceof RemoteTab){
            RemoteTab tab = (RemoteTab)this.host;
            tab.fileModel.setFiles(files,(FileEntry)this.host.getCurrentDirectory(),false,false);
        } else {
            DirectorySearchHost dirHost = (DirectorySearchHost)this.host;
            dirHost.feedRequested = true;
            FileBrowserModel model = dirHost.fileModel;
            this.host.getCurrentDirectory();
            model.refreshFiles(files,false,false);
        }
        this.closeDialog();
    }
    
    /**
     * Opens the folder holding the selected match in the host tab, or the match itself when it has
     * no parent. Nothing happens when no row is selected.
     */
    public final void openContainingFolder() {
        int row = 0;
        
        if ((row = resultsTable.getSelectedRow()) >= 0) {
            FileEntry3 file = (FileEntry3)results.getElementAt(row);
            FileEntry3 parent = file.getParentFile();
            if(parent == null) parent = file;
            if (parent == null) return; 
            if(this.host instanceof RemoteTab){
                RemoteTab remoteTab = (RemoteTab)this.host;
                remoteTab.openContainingFolder((FileEntry)parent);
                return;
            }
            DirectorySearchHost localTab = (DirectorySearchHost)this.host;
            localTab.openContainingFolder(parent);
        }
    }
    
    /**
     * The components below are created in buildLayout and used by populate, startSearch and the
     * update methods, so they are null until buildLayout has run.
     */
    private JButton browseButton;
    private JButton closeButton;
    private JButton helpButton;
    private JButton startButton;
    private JCheckBox attributesCheck;
    private JCheckBox caseSensitiveCheck;
    private JCheckBox dateCheck;
    private JCheckBox sizeCheck;
    private JCheckBox regexCheck;
    private JCheckBox archivesCheck;
    private JCheckBox containsTextCheck;
    private JCheckBox contentCaseCheck;
    private JCheckBox notContainsCheck;
    private JCheckBox contentRegexCheck;
    private JComboBox sizeOperator;
    private JComboBox sizeUnits;
    private JComboBox depthCombo;
    private JComboBox searchPatternCombo;
    private JComboBox searchPathCombo;
    private JComboBox containsTextCombo;
    private JLabel andLabel;
    private JLabel archiveIconLabel;
    private JLabel depthLabel;
    private JLabel searchForLabel;
    private JLabel searchInLabel;
    private JLabel separatorLabel;
    private JLabel statusLabel;
    private JPanel advancedPanel;
    private JPanel statusPanel;
    private JPanel buttonPanel;
    private JPanel actionPanel;
    private JPanel generalPanel;
    private JPanel mainPanel;
    private JPanel archivesPanel;
    private JPanel depthPanel;
    private JPanel tabPanel;
    private JScrollPane resultsScroll;
    private JSpinner sizeSpinner;
    private JTabbedPane tabbedPane;
    private JTextField dateAfterField;
    private JTextField dateBeforeField;
    
}
