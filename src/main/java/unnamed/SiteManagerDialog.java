/*
 * Modal site manager window with a bookmark tree on the left, site properties in the centre and a
 * bottom button strip driven by actions. The constructor builds components, then layout, then
 * loads the selection, each step using what the previous one created. Connect and Close both
 * compare the edited properties with the stored profile and ask whether to save; cancelling that
 * prompt returns with the dialog still open.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The dialog for the site manager. 
 */
public class SiteManagerDialog extends JDialog {

    private static Log log =  LogFactory.getLog(SiteManagerDialog.class);
	public JFrame ownerFrame = null;
    
    private JButton disconnectButton, closeButton, connectButton, browseButton;
    private JButton helpButton, saveButton, exitButton;
    private JPanel actionPanel, westPanel, eastPanel, centerPanel;
    public SitePropertiesPanel siteListPanel;
    public BookmarkPanel siteBrowser;
    
    /**
     * These field initializers run before the constructor body and hand this to each action; the
     * actions call back into close, connect and showHelp.
     */
    public CloseAction closeAction = new CloseAction(this);
    public ConnectAction connectAction = new ConnectAction(this);
    public HelpAction helpAction = new HelpAction(this);
    
	public SiteManagerDialog(JFrame ownerFrame) {
		super(ownerFrame, StringUtil.tran("Site Manager"),
                            true // modal
        );
		this.ownerFrame = ownerFrame;
		// createComponents has to run first because buildLayout reads siteBrowser's actions, and
		// loadSite has to follow buildLayout because it adds into centerPanel created there.
		createComponents();
		buildLayout();
		loadSite();
		// Replaces the size that pack chose in buildLayout; the 800 width matches the 300 and 500
		// preferred widths of the two side-by-side panels.
		setSize(800, 490);
		
        AppUtils.centerDialog(this);
	}

    private void buildLayout() {

        eastPanel = new JPanel();
        westPanel = new JPanel();
        exitButton = new JButton();
        saveButton = new JButton();
        browseButton = new JButton();
        actionPanel = new JPanel();
        helpButton = new JButton();
        disconnectButton = new JButton();
        connectButton = new JButton();
        closeButton = new JButton();
        centerPanel = new JPanel();
    
        // The window is not disposed by the frame; windowClosing runs close(), which prompts for
        // unsaved changes and disposes the dialog unless the prompt is cancelled.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent evt) {
                SiteManagerDialog.onWindowClosing(SiteManagerDialog.this, evt);
            }
        });
    
        eastPanel.setLayout(new BorderLayout());
    
        exitButton.setAction(siteBrowser.exitAction);
        westPanel.add(exitButton);
    
        saveButton.setAction(siteBrowser.saveAction);
        westPanel.add(saveButton);
    
        browseButton.setAction(siteBrowser.browseAction);
        westPanel.add(browseButton);
    
        eastPanel.add(westPanel, BorderLayout.WEST);
    
        helpButton.setAction(helpAction);
        actionPanel.add(helpButton);
    
        disconnectButton.setAction(siteBrowser.disconnectAction);
        actionPanel.add(disconnectButton);
    
        connectButton.setAction(connectAction);
        actionPanel.add(connectButton);
    
        closeButton.setAction(closeAction);
        actionPanel.add(closeButton);
    
        eastPanel.add(actionPanel, BorderLayout.EAST);
    
        getContentPane().add(eastPanel, BorderLayout.SOUTH);
    
        centerPanel.setLayout(new BorderLayout());
    
        getContentPane().add(centerPanel, BorderLayout.CENTER);
    
        pack();
    
    }

    private void closeWindow() {

        close();
    
    }

    /**
     * Static bridge called by the window listener, so the close box goes through the same save
     * prompt as the Close button.
     */
    public static void onWindowClosing(SiteManagerDialog siteManagerDialog, WindowEvent evt) {
        siteManagerDialog.closeWindow();
    }

	public final void showHelp() {
		String helpUrl = null;
		// With tabs shown, the anchor gets the 1-based tab number, so selected tab index 0 gives
		// manualUrl + "#2_5_1"; with tabs hidden it is "#2_5".
		if(siteListPanel.isTabsVisible())
			helpUrl = AppContext.manualUrl + "#2_5_" + (siteListPanel.getSelectedTab() + 1);
		else
			helpUrl = AppContext.manualUrl + "#2_5";

		AppUtils.openUrl(helpUrl);
	}

	public final void connect() {
		SiteNode site = siteBrowser.getSelectedSite();
		if (site != null) {
			String siteId = site.getSiteId();
			if (siteId == null) {
                log.error("Ftp site id is null!");
                return;
            }

            SiteProfile exSite = AppContext.getInstance().getSiteProfile(siteId);
			boolean modified = siteListPanel.differsFrom(exSite);
            if(modified) {
                // Yes copies the panel into the stored profile, writes it to the node and persists
                // the tree; Cancel leaves the dialog open; No, or closing the prompt (which
                // returns neither value), connects with the profile as stored.
                int i = JOptionPane.showConfirmDialog(this,
                                                    StringUtil.tran("Do you want to save the changes for the site?"),
                                                    StringUtil.tran("Confirm Saving"),
                                                    JOptionPane.YES_NO_CANCEL_OPTION);
                if(i == JOptionPane.YES_OPTION) {
                    siteListPanel.storeSite(exSite);
                    exSite.saveTo(site, true);
                    siteBrowser.persist(true);
                }
                else if(i == JOptionPane.CANCEL_OPTION) return;
            }

			RemoteTab chainOwner = AppContext.getActiveDirectory();
			// With no active remote tab, a new one is opened through the main panel, as primary
			// when the currently selected site reports isPrimary; if none appears, the method
			// returns without disposing.
			if(chainOwner == null) {
				ErrorReporter sourceChain = AppContext.getInstance().selectedSite;
				AppContext.getInstance().mainPanel.openSite(true, sourceChain != null && sourceChain.isPrimary(), null, null, false);
                chainOwner = AppContext.getActiveDirectory();
                if(chainOwner == null)
                    return;
			}
            
            FileEntry entry = FileEntry.forSite(exSite, exSite.remotePath); 
			chainOwner.connectTo(entry, false);
		}

		// Also reached when no site is selected, in which case nothing connects but the dialog
		// still closes; with autoConnect set, the panel's disconnect action runs first with a null
		// event.
		if(siteBrowser.autoConnect)
			siteBrowser.disconnectAction.actionPerformed(null);

		this.dispose();
	}
	
	public final void close() {
		SiteNode site = siteBrowser.getSelectedSite();
		if (site != null) {
			String siteId = site.getSiteId();
			if (siteId == null) {
                log.error("Ftp site id is null!");
                return;
            }

            SiteProfile exSite = AppContext.getInstance().getSiteProfile(siteId);
            boolean modified = siteListPanel.differsFrom(exSite);
            if(modified) {
                int i = JOptionPane.showConfirmDialog(this,
                                                    StringUtil.tran("Do you want to save the changes for the site?"),
                                                    StringUtil.tran("Confirm Saving"),
                                                    JOptionPane.YES_NO_CANCEL_OPTION);
                // Yes persists the bookmark panel; in this path the properties panel is not copied
                // into the profile. Cancel keeps the dialog open.
                if(i == JOptionPane.YES_OPTION) {
                    siteBrowser.persist(true);
                }
                else if(i == JOptionPane.CANCEL_OPTION) return;
            }
		}

		// After the prompt, autoConnect makes the panel apply its selection, and refreshTree
		// rebuilds the shared bookmark tree before disposing.
		if(siteBrowser.autoConnect)
			siteBrowser.applySelection();

		if(siteBrowser.refreshTree)
			BookmarkManager.getInstance().initTree();

		this.dispose();
	}
	

	public final void createComponents() {
		siteListPanel = new SitePropertiesPanel(ownerFrame);
		siteListPanel.setPreferredSize(new Dimension(500, 420));

		siteBrowser = new BookmarkPanel(BookmarkManager.getInstance(), siteListPanel, false);
		siteBrowser.setPreferredSize(new Dimension(300, 420));

	}

	public final void loadSite() {
		connectAction.setEnabled(connectAction.isEnabled());
		centerPanel.add(siteBrowser, BorderLayout.WEST);
        ErrorReporter errorReporter = AppContext.getInstance().selectedSite;
        if(errorReporter  == null || errorReporter instanceof DirectorySearchHost)
            errorReporter = AppContext.getInstance().getOtherSite();
		centerPanel.add(siteListPanel, BorderLayout.CENTER);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the close binding respond while focus is
		// anywhere inside centerPanel, including both side panels.
		NamedAction.bind(centerPanel, closeAction, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		boolean preSelect = false;
		// Only a RemoteTab with a current directory preselects its site in the tree and shows the
		// property tabs; in every other case the tabs stay hidden, which also changes the help
		// anchor.
		if(errorReporter != null && errorReporter instanceof RemoteTab) {
			FileEntry entry = (FileEntry) ((RemoteTab) errorReporter).currentDirectory;
			if (entry != null) {
                SiteProfile siteProfile = (SiteProfile) entry.getSite();
                siteBrowser.selectSite(siteProfile);
                preSelect = true;
            }
		}

		siteListPanel.setTabsVisible(preSelect);
	}  
}
