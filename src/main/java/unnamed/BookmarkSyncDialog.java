/*
 * Shows a modal dialog that does one of two jobs: it uploads the local bookmark file to a chosen
 * site and directory, or it queues a download of that file into a chosen bookmark category. The
 * constructor builds the widgets first, and then populateFields fills them from the choices saved
 * in BookmarkStore, falling back to the active remote tab when none are saved. The OK button runs
 * confirm, which checks the site and path, queues a transfer task on the shared scheduler, saves
 * the choices back to BookmarkStore and closes the dialog. queueTransfer repeats the download step
 * from those saved choices without any dialog, and both paths use the bookmark file that
 * getBookmarks loads lazily.
 */
package unnamed;

import static resources.bundle.StringUtil.tran;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BookmarkSyncDialog extends JDialog {

	private static Log log = LogFactory.getLog(BookmarkSyncDialog.class);
	
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JLabel messageLabel;

    private JLabel categoryLabel;
    private JTextField categoryField;
    private JButton categoryButton;
    
    private JLabel remoteSiteLabel;
    private JTextField remoteSiteField;
    private JButton remoteSiteButton;
    
    private JLabel remotePathLabel;
    private JTextField remotePathField;
    
    private JCheckBox autoRunBox;
    
    private JButton  inputUrlButton;
    private JButton okButton;
    private JButton cancelButton;
    
    /**
     * Owner frame for this dialog and for the SelectionDialog pickers it opens.
     */
    public JFrame parentFrame = null;
    
    /**
     * Name of the local bookmark file in the config directory, and also of the file written to or
     * read from the remote directory.
     */
    public static String bookmarkFileName = "SiteSync.xml";
    
    /**
     * The commit flag chooses both the title and the mode; the cancelAction field initializer has
     * already run by the time this body executes, so populateFields can bind it.
     */
    public BookmarkSyncDialog(JFrame parentFrame, boolean commit) {
        super(parentFrame, commit? 
                    tran("Commit Site Bookmarks") :
                    tran("Retreive Site Bookmarks"), true);
        
        // Must be set before populateFields, which reads it to pick the message text and to decide
        // whether the auto-run box is shown.
        this.commitMode = commit;
        this.parentFrame = parentFrame;
        
        // Widgets must exist before populateFields writes into them.
        initComponents();
        populateFields();
        // Overrides the size that pack gave the dialog at the end of initComponents.
        this.setSize(550, 200);
        AppUtils.centerDialogOn(parentFrame, this);
    }
    
    /**
     * site is the chosen SiteProfile and remoteSite is the chosen bookmark Category; confirm reads
     * both.
     */
    private boolean commitMode;
    private SiteProfile site;
    private Category remoteSite;
    
    /**
     * Shared by every dialog instance and by queueTransfer; on the first call getBookmarks loads
     * it from the config directory, and later calls return the same object.
     */
    private static FileEntry3 bookmarks = null;
    public static FileEntry3 getBookmarks() {
        
        if (bookmarks == null) {
            bookmarks = FileEntry3.fromFile(new File(AppPaths.getConfigDir(), bookmarkFileName));
        }
        return bookmarks;
    }
    
    /**
     * Precedence for each field is: saved BookmarkStore value first, then the "Site" category for
     * the category field, then the active remote tab for site and path.
     */
    public final void populateFields() {

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets cancelAction fire while focus is in any child of
        // the dialog.
        NamedAction.bind(this.getRootPane(), cancelAction, 
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        if (commitMode) {
            messageLabel.setText(tran("Please choose the site and directory to commit the bookmarks"));
            // Auto-run is stored only on retrieval (see confirm and saveAutoRun), so the box is
            // hidden in commit mode.
            autoRunBox.setVisible(false);
        } else {
            messageLabel.setText(tran("Please choose the site and directory to retrieve the bookmarks"));
            autoRunBox.setSelected(BookmarkStore.getStore().isAutoRun());
        }

        // If the saved id no longer matches a profile, site stays null and the site field stays
        // empty.
        String id = BookmarkStore.getStore().siteId;
        if (id != null) {
            site = (SiteProfile)AppContext.getInstance().siteProfiles.get(id);
            if (site != null) {
                remoteSiteField.setText(site.getDisplayName());
            }
        }
        
        id = BookmarkStore.getStore().categoryId;
        if (id != null) {
            remoteSite = (Category)AppContext.getInstance().bookmarkTable.get(id);
            if (remoteSite != null) {
                this.categoryField.setText(remoteSite.getName());
            }
        } else {
            // With no saved category id, the category named "Site" is the default; if that does
            // not exist either, remoteSite stays null.
            remoteSite = (Category)AppContext.getInstance().bookmarkTable.get("Site");
            if (remoteSite != null) {
                this.categoryField.setText(remoteSite.getName());
            }
        }

        String path = BookmarkStore.getStore().remotePath;
        if (path != null)
            remotePathField.setText(path);
        
        // The tab fallback runs only when there is no resolved site and the saved path is null or
        // empty; a saved path with an unknown site keeps the path and leaves the site blank.
        if (site == null && (path == null || path.equals(""))) {
            Object o = AppContext.getInstance().selectedSite;
            // When the selected view is a DirectorySearchHost, the other site view is used
            // instead, so a RemoteTab can still be found.
            if (o instanceof DirectorySearchHost) {
                o = AppContext.getInstance().getOtherSite();
            }
            if (o instanceof RemoteTab) {
    	        RemoteTab tab = (RemoteTab)o;
    	        FileEntry entry = (FileEntry)tab.currentDirectory;
    	        if (entry != null) {
    	            id = entry.getSite().getId();
    	            site = (SiteProfile)AppContext.getInstance().siteProfiles.get(id);
    	            if (site != null) {
    	                remoteSiteField.setText(site.getDisplayName());
    	            }
    	            // If getPath throws, the error is logged and path keeps its earlier null or
    	            // empty value.
    	            try {
    	                path = entry.getPath();
    	            } catch (Exception e) {
    	                log.error(e);
    	            }
    	            if (path != null)
    	                this.remotePathField.setText(path);
    	        }
            }
        }
        
        this.remotePathField.addMouseListener(new EditorFocusListener(remotePathField));
    }
    
    /**
     * Queues the same download as confirm's retrieval branch, but from saved settings only. It
     * returns without queuing when the saved site id is missing or unknown, or when the category
     * cannot be resolved. A null saved path falls back to the site's base path.
     */
    public static void queueTransfer() {

        String id = BookmarkStore.getStore().siteId;
        SiteProfile site = null;
        if (id != null) {
            site = (SiteProfile)AppContext.getInstance().siteProfiles.get(id);
        }
        if (site == null) return;
        
        id = BookmarkStore.getStore().categoryId;
        Category cat = null;
        if (id != null) {
            cat = (Category)AppContext.getInstance().bookmarkTable.get(id);
            if (cat == null) return;
        } else {
            cat = (Category)AppContext.getInstance().bookmarkTable.get("Site");
            if (cat == null) return;
        }
        
        String path = BookmarkStore.getStore().remotePath;
        if (path == null) {
            path = site.getBasePath();
        }
        FileEntry dir = FileEntry.forSite(site, path);
        FileEntry source = FileEntry.resolve(dir, bookmarkFileName);
        source.setType((short) 1);
        
        CategoryParams params = new CategoryParams();
        params.target = (FileEntry3)getBookmarks();
        params.source = source;
        params.category = "0";
        if (cat != null) {
            params.category = cat.getId();
        }
        // Same transfer and overwrite values as confirm's retrieval branch, so both paths queue
        // identical tasks.
        params.transferType = 5;
        params.overwriteMode = 5;
        
        // The task is appended before the scheduler is started, so the dispatcher finds it when it
        // wakes.
        AppContext.getInstance().scheduler.queue.appendItems(new TransferTask[] {params});
        
        // wake up the transfer dispatcher
        AppContext.getInstance().scheduler.start();
    }

    /**
     * Picks a bookmark Category through a SelectionDialog opened with true; if the dialog is
     * cancelled or nothing is selected, the current category is kept.
     */
    private void chooseRemoteSite() {
        SelectionDialog dialog = new SelectionDialog(parentFrame, null, true);
        dialog.setVisible(true);
        if (dialog.result != JOptionPane.OK_OPTION) {
            return;
        }
        Category category = dialog.panel.getSelectedCategory();
        if (category == null) return;
        remoteSite = category;
        categoryField.setText(category.getName());
    }

    /**
     * Picks a site node through a SelectionDialog opened with false. site is overwritten even when
     * the node's id has no profile, and in that case confirm then warns that no site is selected.
     */
    private void chooseCategory() {
        SelectionDialog dialog = new SelectionDialog(parentFrame, null, false);
        dialog.setVisible(true);
        if (dialog.result != JOptionPane.OK_OPTION) {
            return;
        }
        SiteNode node = dialog.panel.getSelectedSite();
        if (node == null) return;
        site = (SiteProfile)AppContext.getInstance().siteProfiles.get(node.getId());
        if (site != null) {
            remoteSiteField.setText(node.getDisplayName());
        }
    }

    /**
     * This is a field initializer, so it exists before the constructor calls populateFields to
     * bind it to the root pane.
     */
    public NamedAction cancelAction 
        = new NamedAction(tran("cancel"), null, null, null, "cancel") {
            @Override
            public final void actionPerformed(ActionEvent ev) {
                close();
            }
        };
        
    private void close() {
        dispose();
    }

    /**
     * Validates first, so nothing is queued or saved unless a site is set and the path is under
     * that site's base path.
     */
    private void confirm() {

        if (site == null) {
            JOptionPane.showMessageDialog(this, 
                            tran("Site has not been selected"), 
                            tran("Site Not Selected"), 
                            JOptionPane.WARNING_MESSAGE);
            return;
        }
        String s = remotePathField.getText().trim();
        // This is a plain string prefix test: with base "/home/u", "/home/u/bk" passes and
        // "/tmp/bk" shows a warning and keeps the dialog open.
        if (!s.startsWith(site.getBasePath())) {
            JOptionPane.showMessageDialog(this, tran("Path should start with") + " " + site.getBasePath(), tran("Path Not Correct"), 
                            JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        FileEntry dir;
        FileEntry source;
        if (commitMode) {

            // Writes the chosen category's bookmarks into the local bookmark file before the
            // upload task that reads that file is queued.
            BookmarkTransferDialog.doExport(BookmarkTransferDialog.dalriNexType[0], 
                    getBookmarks().getPath(),
                    remoteSite,
                    "UTF-8");
            
            dir = FileEntry.forSite(site, remotePathField.getText().trim());
            source = FileEntry.resolve(dir, bookmarkFileName);
            // In upload mode the local bookmark file is the source and the remote file is the
            // target; the retrieval branch reverses this.
            TransferTask task = new TransferTask();
            task.source = (FileEntry3)getBookmarks();
            task.target = source;
            task.transferType = 5;
            AppContext.getInstance().scheduler.queue.appendItems(new TransferTask[] {task});
            
            // wake up the transfer dispatcher
            AppContext.getInstance().scheduler.start();
        } else {
            
            dir = FileEntry.forSite(site, remotePathField.getText().trim());
            source = FileEntry.resolve(dir, bookmarkFileName);
            source.setType((short) 1);
            
            // In retrieval mode the remote file is the source and the local bookmark file is the
            // target; category "0" is sent when no category is chosen.
            CategoryParams params = new CategoryParams();
            params.target = (FileEntry3)getBookmarks();
            params.source = source;
            if (remoteSite == null) {
                params.category = "0";
            } else {
                params.category = remoteSite.getId();
            }
            params.transferType = 5;
            params.overwriteMode = 5;
            
            AppContext.getInstance().scheduler.queue.appendItems(new TransferTask[] {params});
            
            // wake up the transfer dispatcher
            AppContext.getInstance().scheduler.start();
        }
        
        // Choices are saved only after a task is queued. The path is stored trimmed, a missing
        // category is stored as "", and autoRun is written only in retrieval mode.
        BookmarkStore.getStore().siteId = site.getId();
        BookmarkStore.getStore().remotePath = remotePathField.getText().trim();
        BookmarkStore.getStore().categoryId = remoteSite == null ? "" : remoteSite.getId();
        if (!commitMode) {
            BookmarkStore.getStore().autoRun = autoRunBox.isSelected();
        }
        BookmarkStore.getStore().save();
        
        this.dispose();
    }
    
    /**
     * Runs on each click of the checkbox and saves at once, so pressing Cancel afterwards does not
     * undo the change.
     */
    private void saveAutoRun() {
        BookmarkStore.getStore().autoRun = autoRunBox.isSelected();
        BookmarkStore.getStore().save();
    }
    
    private void onInputUrl() {
        importFromUrl();
    }
    
    /**
     * Asks for an FTP URL, prefilled from the active tab's directory or else a template. A
     * matching existing profile is reused; otherwise a new profile is registered, added to the
     * quick category and saved. It then fills the site, path and category fields.
     */
    public final void importFromUrl() {
        final AppContext appContext = AppContext.getInstance();
        final RemoteTab tab = appContext.getActiveDirectory();
        String urlText = "ftp://user@hostname:port/";
        String initialPath = "/";
        FileEntry entry;
        // The assignment inside the condition captures the tab's directory only when the tab
        // exists.
        if (tab == null || (entry = (FileEntry)tab.currentDirectory) == null) {
            // no default
        } else {
            urlText = entry.getUrl(false, true);
            initialPath = entry.getPath();
        }
        
        urlText = (String)JOptionPane.showInputDialog(this, tran("Please input the bookmarks' share point (FTP URL) to import"),
                urlText);
        // A cancelled input dialog returns null and an empty entry is treated the same way; both
        // leave the dialog unchanged.
        if (urlText == null || urlText.equals("")) return;
        
        SiteProfile site = SiteProfile.createNew();
        try {
            site.parseUrl(urlText);
            // On a successful parse, the URL's own path replaces any path taken from the tab.
            initialPath = site.remotePath;
        } catch (MalformedURLException e) {
            JOptionPane.showMessageDialog(appContext.mainFrame, e.getMessage());
            return;
        }

        Collection siteList = appContext.siteProfiles.values();
        Iterator i = siteList.iterator();
        SiteProfile site0 = null;
        // site0 is reset to null after each non-match, so after the loop it is non-null only when
        // a profile matched.
        while (i.hasNext()) {
            site0 = (SiteProfile)i.next();
            if (site0.isSameAs(site, true)) {
                site = site0;
                break;
            }
            site0 = null;
        }
        
        // Unknown URL: the new profile is added to siteProfiles and to the quick category, and
        // bookmarks are saved before the dialog uses it.
        if (site0 == null) {
            SiteNode sNode = SiteNode.create();
            site.saveTo(sNode, true);
            appContext.siteProfiles.put(site.getId(), site);
            BookmarkManager.getInstance().getQuickCategory().addSite(sNode);
            
            BookmarkManager.getInstance().save(true);
        } else {
            site = site0;
        }
        
        this.site = site;
        remoteSiteField.setText(this.site.getDisplayName());

        // The URL's path is used when present; otherwise the site's base path is used, so the
        // prefix check in confirm passes.
        String path = initialPath;
        if (path == null || path.equals(""))
            path = this.site.getBasePath();
        remotePathField.setText(path);
        
        // remoteSite can still be null if no "Site" category exists, and the category field is
        // then left as it is.
        if (remoteSite == null) {
            remoteSite = (Category)AppContext.getInstance().bookmarkTable.get("Site");
        }
        if (remoteSite != null) {
            this.categoryField.setText(remoteSite.getName());
        }
    }
    
    /**
     * Lays out the message row, a three-row field grid and a button row. The button beside the
     * site field opens the site picker (chooseCategory), and the one beside the category field
     * opens the category picker (chooseRemoteSite).
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        messageLabel = new javax.swing.JLabel();
        fieldsPanel = new javax.swing.JPanel();
        remoteSiteLabel = new javax.swing.JLabel();
        remoteSiteField = new javax.swing.JTextField();
        remoteSiteButton = new javax.swing.JButton();
        remotePathLabel = new javax.swing.JLabel();
        remotePathField = new javax.swing.JTextField();
        categoryLabel = new javax.swing.JLabel();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        autoRunBox = new javax.swing.JCheckBox();
        inputUrlButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        messageLabel.setText("Label");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        getContentPane().add(messageLabel, gridBagConstraints);

        fieldsPanel.setLayout(new java.awt.GridBagLayout());

        // Label texts come from the strings bundle; ResourceBundle.getString throws
        // MissingResourceException for an absent key.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        remoteSiteLabel.setText(bundle.getString("Remote_Site"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(remoteSiteLabel, gridBagConstraints);

        remoteSiteField.setEditable(false);
        remoteSiteField.setMinimumSize(new java.awt.Dimension(200, 24));
        remoteSiteField.setPreferredSize(new java.awt.Dimension(200, 24));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(remoteSiteField, gridBagConstraints);

        remoteSiteButton.setText("...");
        remoteSiteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseCategoryAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(remoteSiteButton, gridBagConstraints);

        remotePathLabel.setText(bundle.getString("Remote_Path"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(remotePathLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(remotePathField, gridBagConstraints);

        categoryLabel.setText(bundle.getString("Category"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(categoryLabel, gridBagConstraints);

        categoryField.setEditable(false);
        // The blank text gives the field a width when pack runs; populateFields replaces it once a
        // category is found.
        categoryField.setText("                                                                                     ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(categoryField, gridBagConstraints);

        categoryButton.setText("...");
        categoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseRemoteSiteAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        fieldsPanel.add(categoryButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        getContentPane().add(fieldsPanel, gridBagConstraints);

        autoRunBox.setText(bundle.getString("Auto-run_on_start"));
        autoRunBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoRunAction(evt);
            }
        });

        buttonPanel.add(autoRunBox);

        inputUrlButton.setText(bundle.getString("Input_URL"));
        inputUrlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputUrlAction(evt);
            }
        });

        buttonPanel.add(inputUrlButton);

        okButton.setText(bundle.getString("ok"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okAction(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText(bundle.getString("cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelAction(evt);
            }
        });

        buttonPanel.add(cancelButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // pack sizes the dialog to its contents; the constructor then sets a fixed size.
        pack();
    }//GEN-END:initComponents

    private void chooseCategoryAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chooseCategoryAction
        chooseCategory();
    }//GEN-LAST:event_chooseCategoryAction

    private void chooseRemoteSiteAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chooseRemoteSiteAction
        chooseRemoteSite();
    }//GEN-LAST:event_chooseRemoteSiteAction

    /**
     * Saves auto-run as soon as it changes, apart from the OK path.
     */
    private void autoRunAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoRunAction
        saveAutoRun();
    }//GEN-LAST:event_autoRunAction

    private void inputUrlAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inputUrlAction
        onInputUrl();
    }//GEN-LAST:event_inputUrlAction

    private void cancelAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelAction
        close();
    }//GEN-LAST:event_cancelAction

    /**
     * OK delegates to confirm, which may keep the dialog open after showing a warning.
     */
    private void okAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okAction
        confirm();
    }//GEN-LAST:event_okAction


}
