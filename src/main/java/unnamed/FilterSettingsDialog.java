/*
 * Builds a modal dialog that edits lists held by the FileAssociations instance, in one of two
 * modes fixed at construction. Mode 0 shows five tabs (ASCII extensions, priority extensions,
 * skipped extensions, skipped file patterns, skipped directory patterns), and mode 1 shows one tab
 * of extra allowed hostnames. The constructor must call initComponents before populateTabs,
 * because populateTabs adds panels to the tabbed pane that initComponents creates. OK copies each
 * panel's list back, saves the properties and disposes, while Cancel only disposes. Any other mode
 * gives a dialog with no tabs, whose OK neither saves nor closes.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Settings for ASCII mode extensions, transfer priorities, skip lists and allowed hostnames.
 */
public class FilterSettingsDialog extends JDialog {
	static {
		LogFactory.getLog(FilterSettingsDialog.class);
	}

	private FilterPanel asciiPanel = null;
	private FilterPanel priorityPanel = null;
	private FilterPanel skipExtensionPanel = null;
	private FilterPanel skipDirectoryPanel = null;
	private FilterPanel skipFilePanel = null;
	private FilterPanel hostnamePanel = null;
	/**
	 * 0 selects the transfer filter tabs and 1 the hostname tab; it is set before initComponents
	 * and populateTabs run.
	 */
	private int mode = 0;
	/**
	 * Built together with the dialog so that populateTabs can bind it to the root pane.
	 */
	public CancelAction cancelAction = new CancelAction(this); // to have default cancel action

	private void populateTabs() {
		if (mode == 0) {
			// Called before any getInstance in either mode; applySettings later writes to the
			// instance whose lists filled the panels here.
			FileAssociations.createInstance();
			asciiPanel = new FilterPanel(FileAssociations.getInstance()
					.getAsciiList(), null, StringUtil
					.tran("In auto mode all files"));
			priorityPanel = new FilterPanel(FileAssociations.getInstance()
					.getPriorityList(), null, StringUtil
					.tran("Transfer the files with higher priority"));
			skipExtensionPanel = new FilterPanel(FileAssociations.getInstance()
					.getSkipList(), null, StringUtil
					.tran("Skip the files in transfer when"));
			// The two pattern tabs pass a "Pattern in RegEx" label as the second argument, while
			// the extension tabs pass null.
			skipFilePanel = new FilterPanel(FileAssociations.getInstance()
					.getSfpList(), StringUtil.tran("Pattern in RegEx"),
					StringUtil.tran("Skip the files with pattern"));
			skipDirectoryPanel = new FilterPanel(FileAssociations.getInstance()
					.getSdpList(), StringUtil.tran("Pattern in RegEx"), StringUtil
					.tran("Skip the directories with pattern"));
			tabbedPane.add("ASCII", asciiPanel);
			tabbedPane.add(StringUtil.tran("Priority by Extension"),
					priorityPanel);
			tabbedPane.add(StringUtil.tran("Skip by Extension"),
					skipExtensionPanel);
			tabbedPane.add(StringUtil.tran("Skip by Files"), skipFilePanel);
			tabbedPane.add(StringUtil.tran("Skip by Directories"),
					skipDirectoryPanel);
		} else if (mode == 1) {
			FileAssociations.createInstance();
			List hostnames = FileAssociations.getInstance().getAllowedHosts();
			hostnamePanel = new FilterPanel(hostnames, StringUtil.tran("Hostname"), StringUtil
					.tran("You can specify which hostnames are allowed to access when they do not match their server certification's CN"));
			tabbedPane.add(StringUtil.tran("Extra Allowed Hostnames"),
					hostnamePanel);
		}
		// Runs in every mode and binds with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the action
		// responds while any component inside the dialog has focus.
		NamedAction.bind(getRootPane(),cancelAction, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
	}

	/**
	 * Creates new form JDialog
	 */
	public FilterSettingsDialog(JFrame parent,int mode) {
		super(parent, StringUtil.tran("Filters"), true);
		this.mode = mode;
		initComponents();
		populateTabs();
		// Centering comes last, after pack in initComponents has sized the dialog.
		AppUtils.centerDialogOn(parent, this);
	}

	private void initComponents() {
		tabbedPane = new JTabbedPane();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		helpButton = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// The tab area's preferred size drives pack, which runs before any tab is added.
		tabbedPane.setPreferredSize(new Dimension(450, 300));
		getContentPane().add(tabbedPane, "Center");

		okButton.setText(ResourceBundle.getBundle("resources/bundle/strings")
				.getString("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleOk(FilterSettingsDialog.this, evt);
			}
		});

		buttonPanel.add(okButton);

		cancelButton.setText(ResourceBundle.getBundle(
				"resources/bundle/strings").getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleCancel(FilterSettingsDialog.this, evt);
			}
		});

		buttonPanel.add(cancelButton);

		helpButton.setText(ResourceBundle.getBundle("resources/bundle/strings")
				.getString("help"));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleHelp(FilterSettingsDialog.this, evt);
			}
		});

		buttonPanel.add(helpButton);

		getContentPane().add(buttonPanel, "South");

		pack();
	}

	private void showHelp() {
		if (mode == 0) {
			// The anchor follows the selected tab: index 0 gives #2_7_1 and the fifth tab gives
			// #2_7_5. With no tab selected the index is -1, which gives #2_7_0.
			String helpPage = AppContext.manualUrl + "#2_7_"
					+ (tabbedPane.getSelectedIndex() + 1);
			AppUtils.openUrl(helpPage);
		} else if (mode == 1) {
			String helpPage = AppContext.manualUrl + "#2_13";
			AppUtils.openUrl(helpPage);
		}
	}

	private void closeDialog() {
		dispose();
	}

	/**
	 * All lists are written before a single saveProperties, and only then does the dialog close.
	 */
	private void applySettings() {
		if (mode == 0) {
			FileAssociations.getInstance().setAsciiList(asciiPanel.getList());
			FileAssociations.getInstance().setPriorityList(
					priorityPanel.getList());
			FileAssociations.getInstance().setSkipList(
					skipExtensionPanel.getList());
			FileAssociations.getInstance().setSfpList(skipFilePanel.getList());
			FileAssociations.getInstance().setSdpList(
					skipDirectoryPanel.getList());
			FileAssociations.getInstance().saveProperties();
			dispose();
		} else if (mode == 1) {
			FileAssociations.getInstance().setAllowedHosts(
					hostnamePanel.getList());
			FileAssociations.getInstance().saveProperties();
			dispose();
		}
	}

	/**
	 * The button listeners go through these static handlers, which ignore the event and call the
	 * matching instance method.
	 */
	public static void handleOk(FilterSettingsDialog fsd, ActionEvent evt) {
		fsd.applySettings();
	}

	public static void handleCancel(FilterSettingsDialog fsd, ActionEvent evt) {
		fsd.closeDialog();
	}

	public static void handleHelp(FilterSettingsDialog fsd, ActionEvent evt) {
		fsd.showHelp();
	}

	private JButton helpButton;
	private JButton cancelButton;
	private JButton okButton;
	private JPanel buttonPanel;
	private JTabbedPane tabbedPane;
}
