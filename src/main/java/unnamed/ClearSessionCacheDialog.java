/*
 * Modal dialog where the user picks which caches to clear with four check boxes, applied when OK
 * is pressed. applyAndClose clears the directory listing cache itself and passes the other three
 * choices to the static clearCaches. clearCaches works through the site profiles, then the local
 * system info, then the archives. Cancel and the window's close button both just dispose the
 * dialog, so nothing is cleared.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Dialog to allow partial or full clearing of the session caches.
 */
public class ClearSessionCacheDialog extends JDialog {
	/**
	 * Shared by all instances; clearCaches logs archive unmount failures here.
	 */
	private static Log log = LogFactory.getLog(ClearSessionCacheDialog.class);
	private JButton cancelButton;
	private JButton okButton;
	private JCheckBox cachedDirectoriesBox;
	private JCheckBox overwriteRulesBox;
	private JCheckBox passwordsBox;
	private JCheckBox unmountArchivesBox;
	private JPanel buttonPanel;
	private JPanel optionsPanel;
	
	/**
	 * The title is translated through StringUtil, and the true argument makes the dialog modal.
	 * setSize runs after the pack in initComponents, so the fixed 250 by 200 size replaces the
	 * packed size before the dialog is centered on its parent.
	 */
	public ClearSessionCacheDialog(JFrame parent) {
		super(parent, StringUtil.tran("Clear Session Cache"), true);
		
		initComponents();
		setSize(250, 200);
		AppUtils.centerDialogOn(parent,this);
	}
	
	private void initComponents() {
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		optionsPanel = new JPanel();
		cachedDirectoriesBox = new JCheckBox();
		passwordsBox = new JCheckBox();
		overwriteRulesBox = new JCheckBox();
		unmountArchivesBox = new JCheckBox();

		// Closing the window disposes the dialog without running applyAndClose, just like Cancel.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	
		okButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("ok"));
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				handleOk(ClearSessionCacheDialog.this, e);
			}
		});
		buttonPanel.add(okButton);

		cancelButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				handleCancel(ClearSessionCacheDialog.this, e);
			}
		});
		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		optionsPanel.setLayout(new GridBagLayout());
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));

		// The first three options start checked and unmounting archives starts unchecked. So OK
		// with no changes clears directories, passwords and overwrite rules but leaves archives
		// mounted.
		cachedDirectoriesBox.setSelected(true);
		cachedDirectoriesBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Cached_directories"));
		cachedDirectoriesBox.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		cachedDirectoriesBox.setMargin(new Insets(0,0,0,0));
		// gridx and gridy stay relative here, so this first box lands in row 0, above the boxes
		// placed in rows 1 to 3.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		optionsPanel.add(cachedDirectoriesBox, gridBagConstraints1);

		passwordsBox.setSelected(true);
		passwordsBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Cached_session_passwords"));
		passwordsBox.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		passwordsBox.setMargin(new Insets(0,0,0,0));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		optionsPanel.add(passwordsBox, gridBagConstraints2);

		overwriteRulesBox.setSelected(true);
		overwriteRulesBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Session_file_overwrite_rules"));
		overwriteRulesBox.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		overwriteRulesBox.setMargin(new Insets(0,0,0,0));
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
		optionsPanel.add(overwriteRulesBox, gridBagConstraints3);

		unmountArchivesBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Unmount_Archive_Files"));
		unmountArchivesBox.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		unmountArchivesBox.setMargin(new Insets(0,0,0,0));
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 3;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
		optionsPanel.add(unmountArchivesBox, gridBagConstraints5);

		getContentPane().add(optionsPanel, BorderLayout.CENTER);
		pack();
	}
	
	private void closeDialog() {
		this.dispose();
	}
	
	/**
	 * Actually clears the application caches.
	 * 
	 * @param passwords True to clear cached session passwords
	 * @param overwriteRules True to clear session file overwrite rules
	 * @param archives True to unmount archive files
	 */
	public static void clearCaches(boolean passwords, boolean overwriteRules, boolean archives) {
		// Clear per-profile passwords and overwrite rules
		SiteProfile profile = null;
		// Every profile is cast to FtpSite below, so a profile of any other type stops the
		// loop with a ClassCastException. Any profiles after it are then left uncleared, and the
		// system-wide rules below are never reached.
		for (Enumeration en = ((AppContext.getInstance()).siteProfiles.elements()); en.hasMoreElements();) {
			profile = (SiteProfile)en.nextElement();
			// Only the defaultPassword field is blanked; the rest of the profile's data is kept.
			if (passwords) {
				((FtpSite) profile).defaultPassword = "";
			}
			if (overwriteRules) {				
				// Overwrite handling is reset in two steps: the stored rules are cleared, then
				// overwriteMode is set back to 0.
				profile.clearOverwriteRules();
				((FtpSite) profile).overwriteMode = 0;
			}
		}
		
		// Clear the local system's overwrite rules
		if (overwriteRules) {
			// The local system gets the same two-step reset, once, after the profile loop ends.
			SystemInfo.getInstance().clearOverwriteRules();
			((FtpSite) SystemInfo.getInstance()).overwriteMode = 0;
		}
		
		// Unmount archives
		if (archives) {
			// A CacheException from unmounting is shown as an error through an item panel created
			// with no reporter, then logged. It is not rethrown, so the dialog still closes
			// afterwards.
			try {
				ArchiveFile.unmountAll();
			} catch (CacheException e) {
				(AppContext.getInstance()).createItemPanel((ErrorReporter)null).error(e.getMessage());
				log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * The directory cache is cleared here rather than in clearCaches, so calling clearCaches alone
	 * leaves it untouched. All caches are cleared before the dialog is disposed.
	 */
	private void applyAndClose() {
		if (cachedDirectoriesBox.isSelected()) {
			FileListCache.getInstance().clearAll();
		}		
		clearCaches(passwordsBox.isSelected(), overwriteRulesBox.isSelected(), unmountArchivesBox.isSelected());		
		closeDialog();
	}
	
	/**
	 * OK button event handler
	 */
	public static void handleOk(final ClearSessionCacheDialog dialog, ActionEvent e) {
		dialog.applyAndClose();
	}
	
	/**
	 * Cancel button event handler.
	 */
	public static void handleCancel(final ClearSessionCacheDialog dialog, ActionEvent e) {
		dialog.closeDialog();
	}
}
