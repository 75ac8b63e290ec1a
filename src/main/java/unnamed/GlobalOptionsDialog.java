/*
 * Shows a modal options dialog that edits the shared GlobalOptions instance and the
 * java.util.logging configuration file. Construction reads the log config, lays out seven tabs,
 * wires the listeners and then copies the current option values into the widgets through
 * loadOptions. Widget events go through small static on* handlers to private methods. Those
 * methods enable or disable controls, open choosers, or keep the sound table in step with its edit
 * fields. OK checks the speed limits, writes every widget back through saveOptions and persists
 * the options. It then rewrites the log config only when a logging value changed, and applies a
 * changed look and feel.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * JDialog supplies the modal window. ActionListener is implemented only so that OK and Cancel can
 * dispatch into actionPerformed; every other control uses an anonymous listener that calls a
 * static on* method. The proxy list, default proxy name, queue colour model and logging fields are
 * public state. The proxy table model, the renderers, saveOptions and applyAndClose all read or
 * write that state.
 */
public class GlobalOptionsDialog extends JDialog implements ActionListener {
   /**
    * Commons Logging logger used for sound playback, port range and address errors, locale and
    * look-and-feel lookups, and look-and-feel switches.
    */
   private static Log log = LogFactory.getLog(GlobalOptionsDialog.class);
   /**
    * Case-conversion choices for uploads. saveOptions stores the selected index plus one, so
    * Dont_convert becomes 1 and First_Letter_Uppercase becomes 4; loadOptions subtracts one again.
    * Like every label array here, these strings are translated once, when the class is
    * initialized.
    */
   public static final String[] uploadCaseOptions = new String[]{StringUtil.tran("Dont_convert"), StringUtil.tran("Lowercase"), StringUtil.tran("Uppercase"), StringUtil.tran("First_Letter_Uppercase")};
   /**
    * The same four labels and the same index-plus-one mapping as the upload array, kept as a
    * separate array for the download combo.
    */
   public static final String[] downloadCaseOptions = new String[]{StringUtil.tran("Dont_convert"), StringUtil.tran("Lowercase"), StringUtil.tran("Uppercase"), StringUtil.tran("First_Letter_Uppercase")};
   /**
    * Certificate check choices. Unlike most combos here, the raw index 0 to 2 is stored in
    * verifyServerCerts and is read back through getVerifyServerCerts.
    */
   public static final String[] verifyCertOptions = new String[]{StringUtil.tran("Allow All"), StringUtil.tran("Default"), StringUtil.tran("Strict")};
   public static final String[] proxyTabs = new String[]{StringUtil.tran("Proxy_Server_List"), StringUtil.tran("Status")};
   /**
    * Headers of the four sound table columns. Column 0 holds the event name from
    * GlobalOptions.triggerEventNames. Columns 1 to 3 map to soundTriggers rows 0 to 2 in both
    * loadOptions and saveOptions.
    */
   public static final String[] tableColumnNames = new String[]{StringUtil.tran("Event"), StringUtil.tran("Sound"), StringUtil.tran("Trigger_Command"), StringUtil.tran("Parameters")};
   /**
    * Item 0 is shown in the editable max-logins combo when the stored limit is Integer.MAX_VALUE
    * or not positive. The numeric items are read back as plain typed text.
    */
   public static final String[] maxLoginsOptions = new String[]{StringUtil.tran("Unlimited"), "1", "2", "3", "4"};
   /**
    * The selected index plus one is stored as a short in permissionInheritance, so the FXP entry
    * at index 2 is saved as 3.
    */
   public static final String[] permissionInheritanceOptions = new String[]{StringUtil.tran("No Inheritance"), StringUtil.tran("from Parent"), StringUtil.tran("from Source") + " (FXP)"};
   /**
    * Auto_Detect at index 0 is saved as transferMode 1, Binary as 2 and ASCII as 3; loadOptions
    * reverses the shift.
    */
   public static final String[] transferModeOptions = new String[]{StringUtil.tran("Auto_Detect"), StringUtil.tran("Binary"), StringUtil.tran("ASCII")};
   /**
    * PASV at index 0 is saved as connectionMode 1 and PORT as 2.
    */
   public static final String[] connectionModeOptions = new String[]{"PASV", "PORT"};
   /**
    * Anti-idle command choices. The selected index, 0 to 4, is stored unchanged as
    * antiIdleCommand, with Random last at index 4.
    */
   public static final String[] antiIdleCommands = new String[]{"NOOP", "PWD", "LIST", "CWD .", StringUtil.tran("Random")};
   /**
    * Drag-and-drop action. The raw index is stored, and loadOptions shows a stored value at or
    * past the item count as index 1.
    */
   public static final String[] dragDropOptions = new String[]{StringUtil.tran("Queue"), StringUtil.tran("Transfer")};
   /**
    * Remote double-click action. A stored value past the end of these three items is shown as
    * index 2.
    */
   public static final String[] remoteDoubleClickOptions = new String[]{StringUtil.tran("Queue"), StringUtil.tran("Transfer"), StringUtil.tran("nothing")};
   /**
    * Local double-click action. A stored value past the end of these four items falls back to
    * index 3.
    */
   public static final String[] localDoubleClickOptions = new String[]{StringUtil.tran("Queue"), StringUtil.tran("Transfer"), StringUtil.tran("nothing"), StringUtil.tran("Open")};
   /**
    * The order matters. Indexes 0 to 3 are saved as the SwingConstants values TOP 1, LEFT 2, RIGHT
    * 4 and BOTTOM 3, and the switch in loadOptions maps them back.
    */
   public static final String[] tabPositionOptions = new String[]{StringUtil.tran("Top"), StringUtil.tran("Left"), StringUtil.tran("Right"), StringUtil.tran("Bottom")};
   /**
    * java.util.logging level names. The chosen one is written unchanged as the .level property of
    * the log config.
    */
   public static final String[] logLevelNames = new String[]{"SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST"};
   /**
    * Holds one Color per queue thread; loadOptions adds 40. The list renders them with
    * ColorCellRenderer, and saveOptions writes them back by index.
    */
   public DefaultListModel colorListModel = new DefaultListModel();
   /**
    * Created in the constructor before initComponents, which installs it on the
    * concurrent-transfers spinner. The bounds are 1 to 40 when licensed and 1 to 1 otherwise.
    */
   public SpinnerNumberModel concurrentTransfersModel = null;
   /**
    * Built on this dialog; addListeners binds it to the tab pane through NamedAction.bind.
    */
   public CancelAction tabChangeListener = new CancelAction(this);
   /**
    * Starts with empty properties so that applyAndClose still has a config object to fill and
    * write when loadLogConfig cannot read the file.
    */
   public LogConfig logConfig = new LogConfig(new Properties());
   /**
    * Records whether the config's handlers entry mentioned FileHandler. applyAndClose compares the
    * checkbox against it to decide whether the handlers entry changed.
    */
   public boolean fileLoggingEnabled = true;
   /**
    * The raw handlers value as read. It is written back unchanged when the file logging checkbox
    * was not toggled, so any other handlers listed there survive.
    */
   public String fileHandlerClass = "java.util.logging.FileHandler";
   /**
    * Default FileHandler pattern, in which %h is the user home and %u a unique number, per
    * java.util.logging. loadLogConfig replaces it, and applyAndClose compares the edited field
    * with it.
    */
   public String logFilePattern = "%h/.dalrinex/log%u.txt";
   /**
    * Formatter class read from the config. There is no widget for it; applyAndClose writes it back
    * unchanged.
    */
   public String logFormatter = "java.util.logging.SimpleFormatter";
   /**
    * Level as read from the config. It is compared with the combo selection and used in place of a
    * null selection.
    */
   public String logLevel = "INFO";
   /**
    * Log file size limit in bytes, shown in the file size spinner. It stays 50000 unless the
    * config sets java.util.logging.FileHandler.limit.
    */
   public int logFileLimit = 50000;
   /**
    * Shared cache, filled by loadSystemLocalesAndLooks or lazily by loadOptions. The language
    * combo lists these locales in the same order, so a combo index is also an index into this
    * array.
    */
   public static Locale[] availableLocales = null;
   /**
    * Shared cache of installed looks. The look-and-feel combo lists them in array order, so its
    * selected index indexes this array in saveOptions.
    */
   public static UIManager.LookAndFeelInfo[] installedLookAndFeels = null;
   /**
    * Set by saveOptions only when the chosen look-and-feel class differs from the stored one.
    * applyAndClose then installs it and refreshes the main frame.
    */
   public boolean lookAndFeelChanged = false;
   /**
    * Working copy of the proxies, edited by the add, edit and delete buttons and shown through
    * ProxyTableModel. Only saveOptions copies it into options.proxies, so Cancel discards the
    * edits.
    */
   public List proxyList = new Vector();
   /**
    * Name of the default proxy, or null. The proxy renderer turns null into the name None before
    * comparing, and deleting the default proxy resets it to null.
    */
   public String defaultProxyName = null;
   private JButton soundBrowseButton;
   private JButton cancelButton;
   private JButton diffBrowseButton;
   private JButton diffHintButton;
   private JButton editorHintButton;
   private JButton editorBrowseButton;
   private JButton siteOverwriteRulesButton;
   private JButton helpButton;
   private JButton logFontsButton;
   private JButton commandBrowseButton;
   private JButton okButton;
   private JButton startupDirBrowseButton;
   private JButton logFileBrowseButton;
   private JButton triggerHintButton;
   private JButton playSoundButton;
   private JButton addProxyButton;
   private JButton deleteProxyButton;
   private JButton editProxyButton;
   private JButton makeDefaultButton;
   private JButton commandHintButton;
   private JButton tableFontsButton;
   private JButton triggerBrowseButton;
   private JCheckBox autoRefreshCheck;
   private JCheckBox checkUpdateCheck;
   private JCheckBox soundEventsCheck;
   private JCheckBox showTabsCheck;
   private JCheckBox fileLoggingCheck;
   private JCheckBox obeyDownloadLimitCheck;
   private JCheckBox obeyUploadLimitCheck;
   private JCheckBox antiIdleCheck;
   private JCheckBox showHiddenLocalCheck;
   private JCheckBox showHiddenRemoteCheck;
   private JCheckBox closeConnectionCheck;
   private JCheckBox supportTarGzCheck;
   private JCheckBox bundleMainWindowCheck;
   private JCheckBox commandTriggerCheck;
   private JCheckBox useBigIconsCheck;
   private JCheckBox useSystemIconsCheck;
   private JCheckBox verifyCrcCheck;
   private JComboBox antiIdleCommandCombo;
   private JComboBox connectionModeCombo;
   private JComboBox localDoubleClickCombo;
   private JComboBox remoteDoubleClickCombo;
   private JComboBox downloadCaseCombo;
   private JComboBox dragDropCombo;
   private JComboBox keymapCombo;
   private JComboBox languageCombo;
   private JComboBox logLevelCombo;
   private JComboBox lookAndFeelCombo;
   private JComboBox maxLoginsCombo;
   private JComboBox permissionInheritanceCombo;
   private JComboBox serverEncodingCombo;
   private JComboBox tabPositionCombo;
   private JComboBox transferModeCombo;
   private JComboBox uploadCaseCombo;
   private JComboBox verifyCertCombo;
   private JComboBox viewerEncodingCombo;
   private JLabel startupDirLabel;
   private JLabel activeModeIpLabel;
   private JLabel activeModePortLabel;
   private JLabel secondsLabel;
   private JLabel everyLabel;
   private JLabel ioBlockLabel;
   private JLabel downloadLabel;
   private JLabel uploadLabel;
   private JLabel commandColorLabel;
   private JLabel concurrentTransfersLabel;
   private JLabel connectRetryCountLabel;
   private JLabel connectRetryDelaysLabel;
   private JLabel connectTimeoutsLabel;
   private JLabel connectionModeLabel;
   private JLabel diffMergeLabel;
   private JLabel diffCommandLabel;
   private JLabel diffParamsLabel;
   private JLabel downloadSpeedUnitLabel;
   private JLabel editorCommandLabel;
   private JLabel editorF4Label;
   private JLabel editorParamsLabel;
   private JLabel emailAddressLabel;
   private JLabel errorLabel;
   private JLabel fileLabel;
   private JLabel infoLabel;
   private JLabel profileLabel;
   private JLabel lookAndFeelLabel;
   private JLabel leftReplyLabel;
   private JLabel localeLabel;
   private JLabel backgroundLabel;
   /**
    * Swatch labels carry a chosen colour in their background, which saveOptions reads as an RGB
    * int.
    */
   private JLabel backgroundSwatch;
   private JLabel commandSwatch;
   private JLabel errorSwatch;
   private JLabel logFileLabel;
   private JLabel infoSwatch;
   private JLabel leftReplySwatch;
   private JLabel logLevelLabel;
   private JLabel rightReplySwatch;
   private JLabel logsFontLabel;
   private JLabel maxLoginsLabel;
   private JLabel commandLabel;
   private JLabel parametersLabel;
   private JLabel localFileLabel;
   private JLabel onPaneLabel;
   private JLabel remoteFileLabel;
   private JLabel spacerLabel;
   private JLabel permissionInheritanceLabel;
   private JLabel queueRetryCountLabel;
   private JLabel rightReplyLabel;
   private JLabel serverEncodingLabel;
   private JLabel newShellCommandLabel;
   private JLabel fileSizeLabel;
   private JLabel soundLabel;
   private JLabel minsIdleLabel;
   private JLabel tabPositionLabel;
   private JLabel tablesFontLabel;
   private JLabel tableBackgroundLabel;
   private JLabel tableBackgroundSwatch;
   private JLabel linkArchivesLabel;
   private JLabel linkArchivesSwatch;
   private JLabel toolbarLabel;
   private JLabel transferModeLabel;
   private JLabel triggerCommandLabel;
   private JLabel triggerParamsLabel;
   private JLabel uploadSpeedUnitLabel;
   private JLabel verifyCertLabel;
   private JLabel viewerF3Label;
   private JLabel whenStartsLabel;
   /**
    * Shows colorListModel, one numbered cell per queue thread colour.
    */
   private JList queueColorsList;
   private JPanel eastButtonPanel;
   private JPanel helpButtonPanel;
   private JPanel togglesPanel;
   private JPanel antiIdlePanel;
   private JPanel behaviorPanel;
   private JPanel behaviorTopPanel;
   private JPanel bottomBarPanel;
   private JPanel connectionTabPanel;
   private JPanel connectionGridPanel;
   private JPanel connectionContentPanel;
   private JPanel displayTabPanel;
   private JPanel displayCenterPanel;
   private JPanel displayUpperPanel;
   private JPanel displayContentPanel;
   private JPanel doubleClickPanel;
   private JPanel dragDropPanel;
   private JPanel languagePanel;
   private JPanel caseConversionPanel;
   private JPanel fontsPanel;
   private JPanel displayWestPanel;
   private JPanel generalPanel;
   private JPanel generalTabPanel;
   private JPanel limitsPanel;
   private JPanel generalContentPanel;
   private JPanel keymapPanel;
   private JPanel logColorsPanel;
   private JPanel commandOptionsPanel;
   private JPanel operationTabPanel;
   private JPanel operationContentPanel;
   private JPanel hiddenFilesPanel;
   private JPanel proxyContainerPanel;
   private JPanel proxyButtonPanel;
   private JPanel proxyTablePanel;
   private JPanel queueColorsPanel;
   private JPanel soundTabPanel;
   private JPanel soundContentPanel;
   private JPanel soundParamsPanel;
   private JPanel soundTogglesPanel;
   private JPanel customizePanel;
   private JPanel tableColorsPanel;
   private JPanel colorsContainerPanel;
   private JPanel transferTabPanel;
   private JPanel transferOptionsPanel;
   private JPanel transferBottomPanel;
   private JPanel transferContentPanel;
   private JScrollPane queueColorsScroll;
   private JScrollPane proxyScroll;
   private JScrollPane soundTableScroll;
   private JSpinner antiIdleIntervalSpinner;
   private JSpinner ioBlockSpinner;
   private JSpinner concurrentTransfersSpinner;
   private JSpinner connectRetryCountSpinner;
   private JSpinner connectRetryDelaySpinner;
   private JSpinner connectTimeoutSpinner;
   private JSpinner downloadLimitSpinner;
   private JSpinner logFileLimitSpinner;
   private JSpinner queueRetryCountSpinner;
   private JSpinner closeIdleSpinner;
   private JSpinner uploadLimitSpinner;
   private JTabbedPane optionsTabs;
   /**
    * Table over proxyList; the first row is treated as fixed by the selection listener and by the
    * edit and delete methods.
    */
   private JTable proxyTable;
   /**
    * Four-column read-only table of trigger events. Its selected row is the target of the sound,
    * trigger command and parameter fields.
    */
   private JTable soundTable;
   private JTextField activeModeIpField;
   private JTextField activeModePortField;
   private JTextField diffCommandField;
   private JTextField diffParamsField;
   private JTextField startupDirField;
   private JTextField emailField;
   private JTextField editorCommandField;
   private JTextField editorParamsField;
   private JTextField logFileField;
   private JTextField commandField;
   private JTextField commandParamsField;
   private JTextField soundFileField;
   private JTextField triggerCommandField;
   private JTextField triggerParamsField;

   /**
    * Fills both static caches ahead of time. loadOptions fills either one itself if it is still
    * null, so calling this first is optional. Either way, the combos and saveOptions index the
    * same arrays.
    */
   public static void loadSystemLocalesAndLooks() {
      installedLookAndFeels = UIManager.getInstalledLookAndFeels();
      availableLocales = Locale.getAvailableLocales();
   }

   /**
    * The call order matters. loadLogConfig must run first, because the final loadOptions call
    * inside addListeners copies the logging fields into the widgets. The spinner model must exist
    * before initComponents installs it, and addListeners needs the components that initComponents
    * creates. The fixed 700 by 450 size replaces the size that pack computed.
    */
   public GlobalOptionsDialog(JFrame parent) {
      super(parent, StringUtil.tran("Global Options"), true);
      this.loadLogConfig();
      // The start value is the current concurrent transfer count, the minimum is 1 and the step is
      // 1. The license flag decides whether the maximum is 40 or 1.
      this.concurrentTransfersModel = new SpinnerNumberModel(GlobalOptions.getInstance().getConcurrentNum(), 1, AppContext.getInstance().licensed ? 40 : 1, 1);
      this.initComponents();
      this.addListeners();
      this.setSize(700, 450);
      AppUtils.centerDialogOn(parent, this);
   }

   /**
    * Same construction sequence as the frame constructor, for a dialog used as the parent.
    */
   public GlobalOptionsDialog(JDialog parent) {
      super(parent, StringUtil.tran("Global Options"), true);
      this.loadLogConfig();
      this.concurrentTransfersModel = new SpinnerNumberModel(GlobalOptions.getInstance().getConcurrentNum(), 1, AppContext.getInstance().licensed ? 40 : 1, 1);
      this.initComponents();
      this.addListeners();
      this.setSize(700, 450);
      AppUtils.centerDialogOn(parent, this);
   }

   /**
    * Indexes follow the addTab order in initComponents: 0 General, 1 Connection, 2 Transfer, 3
    * Operation, 4 Sound_Trigger, 5 Behavior, 6 Display.
    */
   public final void selectTab(int tabIndex) {
      this.optionsTabs.setSelectedIndex(tabIndex);
   }

   /**
    * Wires the selection handling for the sound and proxy tables and installs the proxy cell
    * renderer. It also hooks OK, Cancel and help and attaches mouse listeners to the free-text
    * fields. Finally it loads the current options into every widget. It touches components that
    * initComponents creates, so it must run after it.
    */
   public final void addListeners() {
      // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so getMinSelectionIndex in the listener is
      // the single selected row.
      this.soundTable.setSelectionMode(0);
      ListSelectionModel lsm = this.soundTable.getSelectionModel();
      lsm.addListSelectionListener(new ListSelectionListener() {
         public final void valueChanged(ListSelectionEvent e) {
            // Intermediate events fire while the user drags across rows; only the settled
            // selection copies values into the fields.
            if (e.getValueIsAdjusting()) {
               return;
            }

            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if (lsm.isSelectionEmpty()) {
               return;
            }

            int selectedRow;
            // Copies the selected row's sound, trigger command and parameters (columns 1 to 3)
            // into the edit fields. Their key listeners later write edits back to the same row, so
            // field and row stay in step.
            if ((selectedRow = lsm.getMinSelectionIndex()) >= 0) {
               GlobalOptionsDialog.getSoundFileField(GlobalOptionsDialog.this).setText((String)GlobalOptionsDialog.getSoundTable(GlobalOptionsDialog.this).getValueAt(selectedRow, 1));
               GlobalOptionsDialog.getTriggerCommandField(GlobalOptionsDialog.this).setText((String)GlobalOptionsDialog.getSoundTable(GlobalOptionsDialog.this).getValueAt(selectedRow, 2));
               GlobalOptionsDialog.getTriggerParamsField(GlobalOptionsDialog.this).setText((String)GlobalOptionsDialog.getSoundTable(GlobalOptionsDialog.this).getValueAt(selectedRow, 3));
            }

         }
      });
      // The viewport paints the area below the last row, so it gets the table background colour as
      // well.
      this.soundTableScroll.getViewport().setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
      DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
         public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The selection colour is used for a selected row and the configured table background
            // otherwise. The method never calls the superclass, so it sets the background itself.
            if (isSelected) {
               this.setBackground(table.getSelectionBackground());
            } else {
               this.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
            }

            if (value != null && value instanceof ProxySettings) {
               ProxySettings ps = (ProxySettings)value;
               boolean isDefault = false;
               // A null default is stored back as None. The None entry therefore shows as default
               // until another proxy is made default.
               if (GlobalOptionsDialog.this.defaultProxyName == null) {
                  GlobalOptionsDialog.this.defaultProxyName = "None";
               }

               if (GlobalOptionsDialog.this.defaultProxyName.equals(ps.proxyName)) {
                  isDefault = true;
               }

               if (column == 0) {
                  if ("None".equals(ps.proxyName)) {
                     this.setText(StringUtil.tran("None_No_Proxy_Needed"));
                  } else {
                     // Name, host and port are concatenated as they are, so an empty host shows as
                     // proxy1 (:3128).
                     this.setText(ps.proxyName + " (" + ps.proxyHost + ":" + ps.proxyPort + ")");
                  }
               } else if (column == 1 && isDefault) {
                  this.setText("(" + StringUtil.tran("Default") + ")");
               } else {
                  this.setText("");
               }
            }

            return this;
         }
      };
      // Renderers are looked up by column class, so this one is registered for the class that each
      // model column reports.
      int i = 0;

      for(int x = this.proxyTable.getColumnCount(); i < x; ++i) {
         this.proxyTable.setDefaultRenderer(this.proxyTable.getModel().getColumnClass(i), render);
      }

      // Single selection here too, so the listener's minimum index is the chosen row.
      this.proxyTable.setSelectionMode(0);
      ListSelectionModel lsmx;
      (lsmx = this.proxyTable.getSelectionModel()).addListSelectionListener(new ListSelectionListener() {
         public final void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
               return;
            }

            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            int selectedRow;
            // Row 0 cannot be edited or deleted, so both buttons are disabled on it, and any later
            // row enables them. A cleared selection gives -1 and leaves the buttons unchanged.
            if ((selectedRow = lsm.getMinSelectionIndex()) == 0) {
               GlobalOptionsDialog.getEditProxyButton(GlobalOptionsDialog.this).setEnabled(false);
               GlobalOptionsDialog.getDeleteProxyButton(GlobalOptionsDialog.this).setEnabled(false);
            } else if (selectedRow > 0) {
               GlobalOptionsDialog.getEditProxyButton(GlobalOptionsDialog.this).setEnabled(true);
               GlobalOptionsDialog.getDeleteProxyButton(GlobalOptionsDialog.this).setEnabled(true);
            }

         }
      });
      // Same background treatment as the sound table's viewport, so the empty area under the proxy
      // rows matches the rows.
      this.proxyScroll.getViewport().setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
      this.helpButton.addActionListener(this);
      // OK and Cancel reach actionPerformed, which tells them apart by event source.
      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
      // Each free-text field gets its own EditorFocusListener, built on that same field and added
      // as a mouse listener.
      this.emailField.addMouseListener(new EditorFocusListener(this.emailField));
      this.logFileField.addMouseListener(new EditorFocusListener(this.logFileField));
      this.startupDirField.addMouseListener(new EditorFocusListener(this.startupDirField));
      this.commandField.addMouseListener(new EditorFocusListener(this.commandField));
      this.commandParamsField.addMouseListener(new EditorFocusListener(this.commandParamsField));
      this.editorCommandField.addMouseListener(new EditorFocusListener(this.editorCommandField));
      this.editorParamsField.addMouseListener(new EditorFocusListener(this.editorParamsField));
      this.soundFileField.addMouseListener(new EditorFocusListener(this.soundFileField));
      this.triggerCommandField.addMouseListener(new EditorFocusListener(this.triggerCommandField));
      this.triggerParamsField.addMouseListener(new EditorFocusListener(this.triggerParamsField));
      NamedAction.bind(this.optionsTabs, this.tabChangeListener, 1);
      // Runs last so that every widget, table and combo exists before values are pushed into them.
      this.loadOptions(GlobalOptions.getInstance());
   }

   /**
    * Creates every widget, then builds the seven tabs in order, mostly with GridBagLayout grids.
    * In the constraints, anchor 13 is GridBagConstraints.EAST for right-aligned labels, anchor 17
    * is WEST and fill 2 is HORIZONTAL. Labels come from the resources/bundle/strings bundle or
    * StringUtil.tran; a missing bundle key makes getString throw MissingResourceException.
    * Checkbox and combo defaults set here are later overwritten by loadOptions.
    */
   private void initComponents() {
      this.optionsTabs = new JTabbedPane();
      this.generalTabPanel = new JPanel();
      this.generalContentPanel = new JPanel();
      this.generalPanel = new JPanel();
      this.emailField = new JTextField();
      this.emailAddressLabel = new JLabel();
      this.logFileField = new JTextField();
      this.logFileLabel = new JLabel();
      this.logFileBrowseButton = new JButton();
      this.logLevelLabel = new JLabel();
      this.fileLoggingCheck = new JCheckBox();
      this.fileSizeLabel = new JLabel();
      this.logLevelCombo = new JComboBox();
      this.logFileLimitSpinner = new JSpinner();
      this.showTabsCheck = new JCheckBox();
      this.whenStartsLabel = new JLabel();
      this.startupDirField = new JTextField();
      this.startupDirLabel = new JLabel();
      this.startupDirBrowseButton = new JButton();
      this.checkUpdateCheck = new JCheckBox();
      this.limitsPanel = new JPanel();
      this.connectTimeoutSpinner = new JSpinner();
      this.connectRetryDelaySpinner = new JSpinner();
      this.connectRetryCountSpinner = new JSpinner();
      this.concurrentTransfersSpinner = new JSpinner();
      this.connectTimeoutsLabel = new JLabel();
      this.connectRetryDelaysLabel = new JLabel();
      this.connectRetryCountLabel = new JLabel();
      this.concurrentTransfersLabel = new JLabel();
      this.connectionTabPanel = new JPanel();
      this.connectionContentPanel = new JPanel();
      this.connectionGridPanel = new JPanel();
      this.connectionModeLabel = new JLabel();
      this.connectionModeCombo = new JComboBox();
      this.serverEncodingLabel = new JLabel();
      // The charset name set is computed once per process and kept in AppContext.sessionSet.
      // availableCharsets returns a sorted map, so the names come out in sorted order.
      if (AppContext.sessionSet == null) {
         AppContext.sessionSet = Charset.availableCharsets().keySet();
      }

      // Copies the names into an array of the same size. Both encoding combos are built from this
      // one array and so list the same names in the same order.
      Iterator charsetIterator = AppContext.sessionSet.iterator();
      String[] encodings = new String[AppContext.sessionSet.size()];
      int i = 0;

      while(charsetIterator.hasNext()) {
         String csName = (String)charsetIterator.next();
         encodings[i++] = csName;
      }

      this.serverEncodingCombo = new JComboBox();
      this.maxLoginsLabel = new JLabel();
      this.maxLoginsCombo = new JComboBox();
      this.activeModePortField = new JTextField();
      this.activeModeIpField = new JTextField();
      this.activeModePortLabel = new JLabel();
      this.activeModeIpLabel = new JLabel();
      this.verifyCertLabel = new JLabel();
      this.verifyCertCombo = new JComboBox();
      this.proxyContainerPanel = new JPanel();
      this.proxyButtonPanel = new JPanel();
      this.makeDefaultButton = new JButton();
      this.spacerLabel = new JLabel();
      this.addProxyButton = new JButton();
      this.editProxyButton = new JButton();
      this.deleteProxyButton = new JButton();
      this.proxyTablePanel = new JPanel();
      this.proxyScroll = new JScrollPane();
      this.proxyTable = new JTable();
      this.antiIdlePanel = new JPanel();
      this.antiIdleCheck = new JCheckBox();
      this.antiIdleCommandCombo = new JComboBox();
      this.everyLabel = new JLabel();
      this.antiIdleIntervalSpinner = new JSpinner();
      this.secondsLabel = new JLabel();
      this.closeConnectionCheck = new JCheckBox();
      this.closeIdleSpinner = new JSpinner();
      this.minsIdleLabel = new JLabel();
      this.transferTabPanel = new JPanel();
      this.transferContentPanel = new JPanel();
      this.transferOptionsPanel = new JPanel();
      this.obeyDownloadLimitCheck = new JCheckBox();
      this.downloadLimitSpinner = new JSpinner();
      this.downloadSpeedUnitLabel = new JLabel();
      this.obeyUploadLimitCheck = new JCheckBox();
      this.uploadLimitSpinner = new JSpinner();
      this.uploadSpeedUnitLabel = new JLabel();
      this.queueRetryCountLabel = new JLabel();
      this.queueRetryCountSpinner = new JSpinner();
      this.transferModeLabel = new JLabel();
      this.transferModeCombo = new JComboBox();
      this.siteOverwriteRulesButton = new JButton();
      this.permissionInheritanceLabel = new JLabel();
      this.permissionInheritanceCombo = new JComboBox();
      this.ioBlockLabel = new JLabel();
      this.ioBlockSpinner = new JSpinner();
      this.transferBottomPanel = new JPanel();
      this.togglesPanel = new JPanel();
      this.bundleMainWindowCheck = new JCheckBox();
      this.autoRefreshCheck = new JCheckBox();
      this.verifyCrcCheck = new JCheckBox();
      this.caseConversionPanel = new JPanel();
      this.uploadCaseCombo = new JComboBox();
      this.uploadLabel = new JLabel();
      this.downloadLabel = new JLabel();
      this.downloadCaseCombo = new JComboBox();
      this.operationTabPanel = new JPanel();
      this.operationContentPanel = new JPanel();
      this.commandOptionsPanel = new JPanel();
      this.commandLabel = new JLabel();
      this.commandField = new JTextField();
      this.parametersLabel = new JLabel();
      this.commandParamsField = new JTextField();
      this.commandHintButton = new JButton();
      this.editorCommandLabel = new JLabel();
      this.editorCommandField = new JTextField();
      this.editorBrowseButton = new JButton();
      this.editorParamsLabel = new JLabel();
      this.editorParamsField = new JTextField();
      this.editorHintButton = new JButton();
      this.newShellCommandLabel = new JLabel();
      this.editorF4Label = new JLabel();
      this.commandBrowseButton = new JButton();
      this.diffMergeLabel = new JLabel();
      this.diffCommandLabel = new JLabel();
      this.diffParamsLabel = new JLabel();
      this.diffCommandField = new JTextField();
      this.diffParamsField = new JTextField();
      this.diffBrowseButton = new JButton();
      this.diffHintButton = new JButton();
      this.hiddenFilesPanel = new JPanel();
      this.showHiddenLocalCheck = new JCheckBox();
      this.showHiddenRemoteCheck = new JCheckBox();
      this.soundTabPanel = new JPanel();
      this.soundContentPanel = new JPanel();
      this.soundTableScroll = new JScrollPane();
      this.soundTable = new JTable();
      this.soundTogglesPanel = new JPanel();
      this.soundEventsCheck = new JCheckBox();
      this.commandTriggerCheck = new JCheckBox();
      this.soundParamsPanel = new JPanel();
      this.soundLabel = new JLabel();
      this.soundFileField = new JTextField();
      this.soundBrowseButton = new JButton();
      this.playSoundButton = new JButton();
      this.triggerCommandLabel = new JLabel();
      this.triggerParamsLabel = new JLabel();
      this.triggerCommandField = new JTextField();
      this.triggerParamsField = new JTextField();
      this.triggerBrowseButton = new JButton();
      this.triggerHintButton = new JButton();
      this.behaviorPanel = new JPanel();
      this.doubleClickPanel = new JPanel();
      this.remoteFileLabel = new JLabel();
      this.localFileLabel = new JLabel();
      this.remoteDoubleClickCombo = new JComboBox();
      this.localDoubleClickCombo = new JComboBox();
      this.supportTarGzCheck = new JCheckBox();
      this.behaviorTopPanel = new JPanel();
      this.keymapPanel = new JPanel();
      this.profileLabel = new JLabel();
      this.keymapCombo = new JComboBox();
      this.dragDropPanel = new JPanel();
      this.onPaneLabel = new JLabel();
      this.dragDropCombo = new JComboBox();
      this.displayTabPanel = new JPanel();
      this.displayCenterPanel = new JPanel();
      this.displayUpperPanel = new JPanel();
      this.displayWestPanel = new JPanel();
      this.customizePanel = new JPanel();
      this.tabPositionCombo = new JComboBox();
      this.tabPositionLabel = new JLabel();
      this.useBigIconsCheck = new JCheckBox();
      this.toolbarLabel = new JLabel();
      this.fileLabel = new JLabel();
      this.useSystemIconsCheck = new JCheckBox();
      this.fontsPanel = new JPanel();
      this.tablesFontLabel = new JLabel();
      this.tableFontsButton = new JButton();
      this.logsFontLabel = new JLabel();
      this.logFontsButton = new JButton();
      this.queueColorsPanel = new JPanel();
      this.queueColorsScroll = new JScrollPane();
      this.queueColorsList = new JList(this.colorListModel);
      this.displayContentPanel = new JPanel();
      this.languagePanel = new JPanel();
      this.lookAndFeelLabel = new JLabel();
      this.lookAndFeelCombo = new JComboBox();
      this.languageCombo = new JComboBox();
      this.localeLabel = new JLabel();
      this.viewerF3Label = new JLabel();
      this.viewerEncodingCombo = new JComboBox(encodings);
      this.colorsContainerPanel = new JPanel();
      this.tableColorsPanel = new JPanel();
      this.tableBackgroundLabel = new JLabel();
      this.linkArchivesLabel = new JLabel();
      this.tableBackgroundSwatch = new JLabel();
      this.linkArchivesSwatch = new JLabel();
      this.logColorsPanel = new JPanel();
      this.commandColorLabel = new JLabel();
      this.leftReplyLabel = new JLabel();
      this.infoLabel = new JLabel();
      this.errorLabel = new JLabel();
      this.rightReplyLabel = new JLabel();
      this.backgroundLabel = new JLabel();
      this.commandSwatch = new JLabel();
      this.leftReplySwatch = new JLabel();
      this.rightReplySwatch = new JLabel();
      this.infoSwatch = new JLabel();
      this.errorSwatch = new JLabel();
      this.backgroundSwatch = new JLabel();
      this.bottomBarPanel = new JPanel();
      this.eastButtonPanel = new JPanel();
      this.okButton = new JButton();
      this.cancelButton = new JButton();
      this.helpButtonPanel = new JPanel();
      this.helpButton = new JButton();
      // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window drops it like Cancel. Tab
      // layout policy 1 is JTabbedPane.SCROLL_TAB_LAYOUT, which keeps all seven tabs in one
      // scrolling row.
      this.setDefaultCloseOperation(2);
      this.optionsTabs.setTabLayoutPolicy(1);
      this.optionsTabs.setPreferredSize(new Dimension(480, 300));
      this.generalTabPanel.setLayout(new BorderLayout());
      this.generalContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.generalContentPanel.setLayout(new BorderLayout());
      // One bundle lookup serves all bundle-based labels below.
      ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
      this.generalPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("General")));
      this.generalPanel.setLayout(new GridBagLayout());
      // General grid rows: 0 holds the startup checkboxes, 1 the startup directory, 2 the email, 3
      // the log file, 4 the file logging toggle, and 5 the level and size. Column 0 holds the
      // right-aligned labels and column 3 the browse buttons.
      this.emailField.setPreferredSize(new Dimension(150, 20));
      GridBagConstraints gridBagConstraints;
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.emailField, gridBagConstraints);
      this.emailAddressLabel.setText(bundle.getString("Email_Address"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      this.generalPanel.add(this.emailAddressLabel, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.logFileField, gridBagConstraints);
      this.logFileLabel.setText(bundle.getString("Log_File"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = 13;
      this.generalPanel.add(this.logFileLabel, gridBagConstraints);
      // Every browse button in the dialog calls onBrowse; browseFile tells them apart by event
      // source.
      this.logFileBrowseButton.setText("...");
      this.logFileBrowseButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onBrowse(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = 17;
      this.generalPanel.add(this.logFileBrowseButton, gridBagConstraints);
      this.logLevelLabel.setText(bundle.getString("Log_Level"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = 13;
      this.generalPanel.add(this.logLevelLabel, gridBagConstraints);
      // The logging controls are filled from the fields loadLogConfig set, not from GlobalOptions.
      // applyAndClose writes them to the log config file.
      this.fileLoggingCheck.setText(StringUtil.tran("Enable File Logging") + " (" + StringUtil.tran("Requires Restart") + ")");
      this.fileLoggingCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.fileLoggingCheck, gridBagConstraints);
      // 11 is SwingConstants.TRAILING, which aligns the size label against the spinner to its
      // right.
      this.fileSizeLabel.setHorizontalAlignment(11);
      this.fileSizeLabel.setText(bundle.getString("file_Size_bytes"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = 13;
      this.generalPanel.add(this.fileSizeLabel, gridBagConstraints);
      // The items are the plain level names, so the selected item can be written directly as the
      // .level property.
      this.logLevelCombo.setModel(new DefaultComboBoxModel(logLevelNames));
      this.logLevelCombo.setPreferredSize(new Dimension(80, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.logLevelCombo, gridBagConstraints);
      this.logFileLimitSpinner.setPreferredSize(new Dimension(80, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.logFileLimitSpinner, gridBagConstraints);
      // true is only the widget default; loadOptions replaces it with options.loadTabs, as it does
      // for the other preset checkboxes.
      this.showTabsCheck.setSelected(true);
      this.showTabsCheck.setText(bundle.getString("Show_Tabs_from_Last_Time"));
      this.showTabsCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.showTabsCheck, gridBagConstraints);
      this.whenStartsLabel.setText(bundle.getString("When_Starts"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = 13;
      this.generalPanel.add(this.whenStartsLabel, gridBagConstraints);
      this.startupDirField.setPreferredSize(new Dimension(150, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.startupDirField, gridBagConstraints);
      this.startupDirLabel.setText(bundle.getString("Startup_Directory"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      this.generalPanel.add(this.startupDirLabel, gridBagConstraints);
      this.startupDirBrowseButton.setText("...");
      this.startupDirBrowseButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onBrowse(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 17;
      this.generalPanel.add(this.startupDirBrowseButton, gridBagConstraints);
      this.checkUpdateCheck.setText(bundle.getString("Check_Update"));
      this.checkUpdateCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.generalPanel.add(this.checkUpdateCheck, gridBagConstraints);
      this.generalContentPanel.add(this.generalPanel, "Center");
      // Limits grid: the connect timeout and retry delay are in row 0, the retry count and
      // concurrent transfers in row 1. Labels sit in even columns and spinners in odd ones.
      // Spinners without an explicit model keep JSpinner's default integer model, which
      // saveOptions relies on when it casts their values to Integer.
      this.limitsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Limits")));
      this.limitsPanel.setLayout(new GridBagLayout());
      this.connectTimeoutSpinner.setPreferredSize(new Dimension(60, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.limitsPanel.add(this.connectTimeoutSpinner, gridBagConstraints);
      this.connectRetryDelaySpinner.setPreferredSize(new Dimension(60, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.limitsPanel.add(this.connectRetryDelaySpinner, gridBagConstraints);
      this.connectRetryCountSpinner.setPreferredSize(new Dimension(60, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.limitsPanel.add(this.connectRetryCountSpinner, gridBagConstraints);
      // Installs the model built in the constructor, so this spinner alone carries the
      // license-dependent maximum.
      this.concurrentTransfersSpinner.setModel(this.concurrentTransfersModel);
      this.concurrentTransfersSpinner.setPreferredSize(new Dimension(60, 20));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.limitsPanel.add(this.concurrentTransfersSpinner, gridBagConstraints);
      this.connectTimeoutsLabel.setText(bundle.getString("Connect_Timeouts"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = 13;
      this.limitsPanel.add(this.connectTimeoutsLabel, gridBagConstraints);
      this.connectRetryDelaysLabel.setText(bundle.getString("Connect_Retry_Delays"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = 13;
      this.limitsPanel.add(this.connectRetryDelaysLabel, gridBagConstraints);
      this.connectRetryCountLabel.setText(bundle.getString("Connect_Retry_Count"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      this.limitsPanel.add(this.connectRetryCountLabel, gridBagConstraints);
      // The [PRO] tag is only text; the license limit comes from the spinner model's maximum.
      this.concurrentTransfersLabel.setText("[PRO] " + StringUtil.tran("Concurrent Transfers"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      this.limitsPanel.add(this.concurrentTransfersLabel, gridBagConstraints);
      this.generalContentPanel.add(this.limitsPanel, "South");
      this.generalTabPanel.add(this.generalContentPanel, "North");
      this.optionsTabs.addTab(bundle.getString("General"), this.generalTabPanel);
      this.connectionTabPanel.setLayout(new BorderLayout());
      this.connectionContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.connectionContentPanel.setLayout(new BorderLayout());
      this.connectionGridPanel.setLayout(new GridBagLayout());
      this.connectionModeLabel.setText(bundle.getString("Connection_Mode"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 13;
      this.connectionGridPanel.add(this.connectionModeLabel, gridBagConstraints);
      // Item order defines the stored connectionMode code (index plus one).
      this.connectionModeCombo.setModel(new DefaultComboBoxModel(connectionModeOptions));
      this.connectionModeCombo.setPreferredSize(new Dimension(100, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.connectionGridPanel.add(this.connectionModeCombo, gridBagConstraints);
      this.serverEncodingLabel.setText(bundle.getString("Server_Encoding"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 13;
      this.connectionGridPanel.add(this.serverEncodingLabel, gridBagConstraints);
      // UTF-8 is preselected as a starting value; loadOptions then selects
      // options.commandEncoding.
      this.serverEncodingCombo.setModel(new DefaultComboBoxModel(encodings));
      this.serverEncodingCombo.setSelectedItem("UTF-8");
      this.serverEncodingCombo.setPreferredSize(new Dimension(150, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.connectionGridPanel.add(this.serverEncodingCombo, gridBagConstraints);
      this.maxLoginsLabel.setText(bundle.getString("Max_Logins_Per_Site"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      this.connectionGridPanel.add(this.maxLoginsLabel, gridBagConstraints);
      // Editable so that a count other than the listed ones can be typed. saveOptions reads the
      // editor text, not the selected item.
      this.maxLoginsCombo.setEditable(true);
      this.maxLoginsCombo.setModel(new DefaultComboBoxModel(maxLoginsOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      this.connectionGridPanel.add(this.maxLoginsCombo, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      this.connectionGridPanel.add(this.activeModePortField, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      this.connectionGridPanel.add(this.activeModeIpField, gridBagConstraints);
      this.activeModePortLabel.setText(bundle.getString("Active_Mode_Port_Range"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      this.connectionGridPanel.add(this.activeModePortLabel, gridBagConstraints);
      this.activeModeIpLabel.setText(bundle.getString("Active_Mode_IP_Address"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      this.connectionGridPanel.add(this.activeModeIpLabel, gridBagConstraints);
      this.verifyCertLabel.setText(bundle.getString("Verify_Server_Certificates"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      this.connectionGridPanel.add(this.verifyCertLabel, gridBagConstraints);
      this.verifyCertCombo.setModel(new DefaultComboBoxModel(verifyCertOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.connectionGridPanel.add(this.verifyCertCombo, gridBagConstraints);
      this.connectionContentPanel.add(this.connectionGridPanel, "North");
      this.proxyContainerPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.proxyContainerPanel.setLayout(new BorderLayout());
      // The proxy buttons sit in a FlowLayout, the default for JPanel. The blank spacer label
      // pushes Make Default away from Add, Edit and Delete.
      this.makeDefaultButton.setText(bundle.getString("Make_Default"));
      this.makeDefaultButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onMakeDefault(GlobalOptionsDialog.this, event);
         }
      });
      this.proxyButtonPanel.add(this.makeDefaultButton);
      this.spacerLabel.setText("                              ");
      this.proxyButtonPanel.add(this.spacerLabel);
      this.addProxyButton.setIcon(AppContext.addIcon);
      this.addProxyButton.setText(bundle.getString("Add"));
      this.addProxyButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onAddProxy(GlobalOptionsDialog.this, event);
         }
      });
      this.proxyButtonPanel.add(this.addProxyButton);
      this.editProxyButton.setText(bundle.getString("Edit"));
      // Edit and Delete start disabled. The proxy table's selection listener enables them once a
      // row after the first is chosen.
      this.editProxyButton.setEnabled(false);
      this.editProxyButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onEditProxy(GlobalOptionsDialog.this, event);
         }
      });
      this.proxyButtonPanel.add(this.editProxyButton);
      this.deleteProxyButton.setText(bundle.getString("Delete"));
      this.deleteProxyButton.setEnabled(false);
      this.deleteProxyButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onDeleteProxy(GlobalOptionsDialog.this, event);
         }
      });
      this.proxyButtonPanel.add(this.deleteProxyButton);
      this.proxyContainerPanel.add(this.proxyButtonPanel, "South");
      this.proxyTablePanel.setLayout(new BorderLayout());
      this.proxyScroll.setPreferredSize(new Dimension(100, 100));
      // The model is built on this dialog and the shared proxyList. The add, edit and delete
      // methods change the list and then call updateUI so that the table redraws.
      this.proxyTable.setModel(new ProxyTableModel(this, this.proxyList));
      this.proxyScroll.setViewportView(this.proxyTable);
      this.proxyTablePanel.add(this.proxyScroll, "Center");
      this.proxyContainerPanel.add(this.proxyTablePanel, "Center");
      this.connectionContentPanel.add(this.proxyContainerPanel, "South");
      this.antiIdlePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Anti_Idle")));
      this.antiIdlePanel.setLayout(new GridBagLayout());
      // Both idle checkboxes start ticked, so their dependent controls start enabled. loadOptions
      // disables the controls when the stored flag is off.
      this.antiIdleCheck.setSelected(true);
      this.antiIdleCheck.setText(bundle.getString("Send_Anti_Idle"));
      this.antiIdleCheck.setMargin(new Insets(0, 0, 0, 0));
      // Toggling enables or disables the anti-idle command combo and the interval spinner
      // together.
      this.antiIdleCheck.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onAntiIdleToggled(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.antiIdlePanel.add(this.antiIdleCheck, gridBagConstraints);
      this.antiIdleCommandCombo.setModel(new DefaultComboBoxModel(antiIdleCommands));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.antiIdlePanel.add(this.antiIdleCommandCombo, gridBagConstraints);
      this.everyLabel.setText(bundle.getString("every"));
      this.antiIdlePanel.add(this.everyLabel, new GridBagConstraints());
      this.antiIdleIntervalSpinner.setPreferredSize(new Dimension(70, 22));
      this.antiIdlePanel.add(this.antiIdleIntervalSpinner, new GridBagConstraints());
      this.secondsLabel.setText("sec(s)");
      this.antiIdlePanel.add(this.secondsLabel, new GridBagConstraints());
      this.closeConnectionCheck.setSelected(true);
      this.closeConnectionCheck.setText(bundle.getString("Close_Connection_after"));
      this.closeConnectionCheck.setMargin(new Insets(0, 0, 0, 0));
      this.closeConnectionCheck.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            // Toggling enables or disables the idle-minutes spinner.
            GlobalOptionsDialog.onCloseIdleToggled(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.antiIdlePanel.add(this.closeConnectionCheck, gridBagConstraints);
      this.closeIdleSpinner.setPreferredSize(new Dimension(70, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.antiIdlePanel.add(this.closeIdleSpinner, gridBagConstraints);
      this.minsIdleLabel.setText(bundle.getString("mins_Idle"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      this.antiIdlePanel.add(this.minsIdleLabel, gridBagConstraints);
      this.connectionContentPanel.add(this.antiIdlePanel, "Center");
      this.connectionTabPanel.add(this.connectionContentPanel, "North");
      this.optionsTabs.addTab(bundle.getString("Connection"), this.connectionTabPanel);
      this.transferTabPanel.setLayout(new BorderLayout());
      this.transferContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.transferContentPanel.setLayout(new BorderLayout());
      this.transferOptionsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Options")));
      this.transferOptionsPanel.setLayout(new GridBagLayout());
      // The [PRO] checkboxes are checked at click time. The speed limit boxes go through
      // updateSpeedLimits and the CRC box through verifyCrcToggled, and both untick the box on an
      // unlicensed install.
      this.obeyDownloadLimitCheck.setText("[PRO] " + StringUtil.tran("Obey download speed limit"));
      this.obeyDownloadLimitCheck.setMargin(new Insets(0, 0, 0, 0));
      this.obeyDownloadLimitCheck.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onSpeedLimitToggled(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.ipady = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(1, 1, 1, 1);
      this.transferOptionsPanel.add(this.obeyDownloadLimitCheck, gridBagConstraints);
      this.downloadLimitSpinner.addChangeListener(new ChangeListener() {
         public final void stateChanged(ChangeEvent event) {
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.transferOptionsPanel.add(this.downloadLimitSpinner, gridBagConstraints);
      this.downloadSpeedUnitLabel.setText(bundle.getString("KB_per_second_per_thread"));
      this.downloadSpeedUnitLabel.setMinimumSize(new Dimension(20, 14));
      this.downloadSpeedUnitLabel.setPreferredSize(new Dimension(30, 14));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 3;
      // ipadx 200 adds 200 pixels to the unit label's minimum width, which keeps column 3 wide
      // enough for the longer combos that share it.
      gridBagConstraints.ipadx = 200;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.transferOptionsPanel.add(this.downloadSpeedUnitLabel, gridBagConstraints);
      this.obeyUploadLimitCheck.setText("[PRO] " + StringUtil.tran("Obey upload speed limit"));
      this.obeyUploadLimitCheck.setMargin(new Insets(0, 0, 0, 0));
      this.obeyUploadLimitCheck.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onSpeedLimitToggled(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.ipady = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(1, 1, 1, 1);
      this.transferOptionsPanel.add(this.obeyUploadLimitCheck, gridBagConstraints);
      this.uploadLimitSpinner.addChangeListener(new ChangeListener() {
         public final void stateChanged(ChangeEvent event) {
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.transferOptionsPanel.add(this.uploadLimitSpinner, gridBagConstraints);
      this.uploadSpeedUnitLabel.setText(bundle.getString("KB_per_second_per_thread"));
      this.uploadSpeedUnitLabel.setMinimumSize(new Dimension(20, 14));
      this.uploadSpeedUnitLabel.setPreferredSize(new Dimension(30, 14));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.ipadx = 200;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.transferOptionsPanel.add(this.uploadSpeedUnitLabel, gridBagConstraints);
      this.queueRetryCountLabel.setText(bundle.getString("Queue_Item_Retry_Count"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.ipady = 2;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(1, 1, 1, 1);
      this.transferOptionsPanel.add(this.queueRetryCountLabel, gridBagConstraints);
      this.queueRetryCountSpinner.setPreferredSize(new Dimension(60, 28));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.transferOptionsPanel.add(this.queueRetryCountSpinner, gridBagConstraints);
      this.transferModeLabel.setText(bundle.getString("Transfer_Mode"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(1, 1, 1, 1);
      this.transferOptionsPanel.add(this.transferModeLabel, gridBagConstraints);
      this.transferModeCombo.setModel(new DefaultComboBoxModel(transferModeOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.transferOptionsPanel.add(this.transferModeCombo, gridBagConstraints);
      this.siteOverwriteRulesButton.setText(bundle.getString("Site_Overwrite_Rules"));
      this.siteOverwriteRulesButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onOverwriteRules(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 4;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      // The overwrite rules button spans all four columns of row 0; the other transfer options
      // start at row 1.
      this.transferOptionsPanel.add(this.siteOverwriteRulesButton, gridBagConstraints);
      this.permissionInheritanceLabel.setText(bundle.getString("Permission_Inheritance"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(1, 1, 1, 1);
      this.transferOptionsPanel.add(this.permissionInheritanceLabel, gridBagConstraints);
      this.permissionInheritanceCombo.setModel(new DefaultComboBoxModel(permissionInheritanceOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.transferOptionsPanel.add(this.permissionInheritanceCombo, gridBagConstraints);
      // The label warns that a new block size takes effect only after a restart.
      this.ioBlockLabel.setText(StringUtil.tran("IO Block (KB)") + " (" + StringUtil.tran("Requires Restart") + ")");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      this.transferOptionsPanel.add(this.ioBlockLabel, gridBagConstraints);
      // Block size in KB: starts at 64, minimum 1, no maximum, step 1. saveOptions multiplies by
      // 1024, so 64 is stored as 65536 bytes. applyAndClose compares the KB value with each
      // enabled speed limit.
      this.ioBlockSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(64), Integer.valueOf(1), null, Integer.valueOf(1)));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.transferOptionsPanel.add(this.ioBlockSpinner, gridBagConstraints);
      this.transferContentPanel.add(this.transferOptionsPanel, "Center");
      this.transferBottomPanel.setLayout(new BorderLayout());
      this.togglesPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Toggles")));
      this.togglesPanel.setLayout(new GridBagLayout());
      // These preset states are overwritten by loadOptions from toBundle and autoRefreshDir.
      this.bundleMainWindowCheck.setSelected(true);
      this.bundleMainWindowCheck.setText(bundle.getString("Bundle_main_window"));
      this.bundleMainWindowCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.togglesPanel.add(this.bundleMainWindowCheck, gridBagConstraints);
      this.autoRefreshCheck.setSelected(true);
      this.autoRefreshCheck.setText(bundle.getString("Auto_Refresh_Directory_Content"));
      this.autoRefreshCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.togglesPanel.add(this.autoRefreshCheck, gridBagConstraints);
      this.verifyCrcCheck.setText("[PRO] " + StringUtil.tran("Verify CRC Checksums"));
      this.verifyCrcCheck.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onVerifyCrcToggled(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.togglesPanel.add(this.verifyCrcCheck, gridBagConstraints);
      this.transferBottomPanel.add(this.togglesPanel, "Center");
      this.caseConversionPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Name_Case_Conversion")));
      this.caseConversionPanel.setLayout(new GridBagLayout());
      // The item order is the stored code minus one for both case combos.
      this.uploadCaseCombo.setModel(new DefaultComboBoxModel(uploadCaseOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.caseConversionPanel.add(this.uploadCaseCombo, gridBagConstraints);
      this.uploadLabel.setText(bundle.getString("Upload"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = 13;
      this.caseConversionPanel.add(this.uploadLabel, gridBagConstraints);
      this.downloadLabel.setText(bundle.getString("Download"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      this.caseConversionPanel.add(this.downloadLabel, gridBagConstraints);
      this.downloadCaseCombo.setModel(new DefaultComboBoxModel(downloadCaseOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.caseConversionPanel.add(this.downloadCaseCombo, gridBagConstraints);
      this.transferBottomPanel.add(this.caseConversionPanel, "West");
      this.transferContentPanel.add(this.transferBottomPanel, "South");
      this.transferTabPanel.add(this.transferContentPanel, "North");
      this.optionsTabs.addTab(bundle.getString("Transfer"), this.transferTabPanel);
      this.operationTabPanel.setLayout(new BorderLayout());
      this.operationContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.operationContentPanel.setLayout(new BorderLayout());
      this.commandOptionsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Command_Options")));
      this.commandOptionsPanel.setLayout(new GridBagLayout());
      // Command options grid: row 0 is the shell heading, rows 1 and 2 the shell command and
      // parameters, row 3 the F4 editor heading, rows 4 and 5 the editor command and parameters,
      // row 6 the diff heading, and rows 7 and 8 the diff command and parameters. Column 2 holds
      // the browse and hint buttons.
      this.commandLabel.setText(bundle.getString("Command"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      this.commandOptionsPanel.add(this.commandLabel, gridBagConstraints);
      this.commandField.setMinimumSize(new Dimension(200, 20));
      this.commandField.setPreferredSize(new Dimension(300, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.commandOptionsPanel.add(this.commandField, gridBagConstraints);
      this.parametersLabel.setText(bundle.getString("Parameters"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      this.commandOptionsPanel.add(this.parametersLabel, gridBagConstraints);
      this.commandParamsField.setMinimumSize(new Dimension(200, 20));
      this.commandParamsField.setPreferredSize(new Dimension(300, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.commandOptionsPanel.add(this.commandParamsField, gridBagConstraints);
      // The three hint buttons share onHint; showCommandHint picks the help page from the button
      // that was clicked.
      this.commandHintButton.setText(bundle.getString("Hint"));
      this.commandHintButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onHint(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      this.commandOptionsPanel.add(this.commandHintButton, gridBagConstraints);
      this.editorCommandLabel.setText(bundle.getString("Command"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.anchor = 13;
      this.commandOptionsPanel.add(this.editorCommandLabel, gridBagConstraints);
      this.editorCommandField.setMinimumSize(new Dimension(200, 20));
      this.editorCommandField.setPreferredSize(new Dimension(300, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.commandOptionsPanel.add(this.editorCommandField, gridBagConstraints);
      this.editorBrowseButton.setText("...");
      this.editorBrowseButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onBrowse(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = 2;
      this.commandOptionsPanel.add(this.editorBrowseButton, gridBagConstraints);
      this.editorParamsLabel.setText(bundle.getString("Parameters"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = 13;
      this.commandOptionsPanel.add(this.editorParamsLabel, gridBagConstraints);
      this.editorParamsField.setMinimumSize(new Dimension(200, 20));
      this.editorParamsField.setPreferredSize(new Dimension(300, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.commandOptionsPanel.add(this.editorParamsField, gridBagConstraints);
      this.editorHintButton.setText(bundle.getString("Hint"));
      this.editorHintButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onHint(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = 2;
      this.commandOptionsPanel.add(this.editorHintButton, gridBagConstraints);
      this.newShellCommandLabel.setHorizontalAlignment(0);
      this.newShellCommandLabel.setText(bundle.getString("New_Shell_Command"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = 2;
      this.commandOptionsPanel.add(this.newShellCommandLabel, gridBagConstraints);
      this.editorF4Label.setHorizontalAlignment(0);
      this.editorF4Label.setText(bundle.getString("Editor_F4_Command"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = 2;
      this.commandOptionsPanel.add(this.editorF4Label, gridBagConstraints);
      this.commandBrowseButton.setText("...");
      this.commandBrowseButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onBrowse(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      this.commandOptionsPanel.add(this.commandBrowseButton, gridBagConstraints);
      this.diffMergeLabel.setHorizontalAlignment(0);
      this.diffMergeLabel.setText(StringUtil.tran("Diff") + " & " + StringUtil.tran("Merge"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = 2;
      this.commandOptionsPanel.add(this.diffMergeLabel, gridBagConstraints);
      this.diffCommandLabel.setText(bundle.getString("Command"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 7;
      this.commandOptionsPanel.add(this.diffCommandLabel, gridBagConstraints);
      this.diffParamsLabel.setText(bundle.getString("Parameters"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 8;
      this.commandOptionsPanel.add(this.diffParamsLabel, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 7;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.commandOptionsPanel.add(this.diffCommandField, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 8;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.commandOptionsPanel.add(this.diffParamsField, gridBagConstraints);
      this.diffBrowseButton.setText("...");
      this.diffBrowseButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onBrowse(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 7;
      this.commandOptionsPanel.add(this.diffBrowseButton, gridBagConstraints);
      this.diffHintButton.setText(bundle.getString("Hint"));
      this.diffHintButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onHint(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 8;
      this.commandOptionsPanel.add(this.diffHintButton, gridBagConstraints);
      this.operationContentPanel.add(this.commandOptionsPanel, "Center");
      // Both hidden-file checkboxes are read straight into showLocalHiddenFiles and
      // showRemoteHiddenFiles.
      this.hiddenFilesPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Hidden_Files")));
      this.hiddenFilesPanel.setLayout(new GridBagLayout());
      this.showHiddenLocalCheck.setText(bundle.getString("Show_hidden_files_in_the_local_browser"));
      this.showHiddenLocalCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.hiddenFilesPanel.add(this.showHiddenLocalCheck, gridBagConstraints);
      this.showHiddenRemoteCheck.setText(bundle.getString("Show_hidden_files_in_the_remote_browser"));
      this.showHiddenRemoteCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.hiddenFilesPanel.add(this.showHiddenRemoteCheck, gridBagConstraints);
      this.operationContentPanel.add(this.hiddenFilesPanel, "North");
      this.operationTabPanel.add(this.operationContentPanel, "North");
      this.optionsTabs.addTab(bundle.getString("Operation"), this.operationTabPanel);
      this.soundTabPanel.setLayout(new BorderLayout());
      this.soundContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.soundContentPanel.setLayout(new BorderLayout());
      // Preferred height 100 keeps the event table short so that the parameter fields below stay
      // visible.
      this.soundTableScroll.setPreferredSize(new Dimension(300, 100));
      this.soundTable.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
      // A four-column model where every column is String and no cell is editable. Cells change
      // only through setValueAt calls from the sound fields, and loadOptions appends the rows.
      this.soundTable.setModel(new DefaultTableModel(new Object[0][], tableColumnNames) {
         public final Class getColumnClass(int columnIndex) {
            return String.class;
         }

         public final boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
         }
      });
      // A click makes the sound edit fields editable or locked, depending on whether a row is now
      // selected.
      this.soundTable.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onSoundTableClicked(GlobalOptionsDialog.this, event);
         }
      });
      this.soundTableScroll.setViewportView(this.soundTable);
      this.soundContentPanel.add(this.soundTableScroll, "Center");
      this.soundTogglesPanel.setLayout(new GridBagLayout());
      this.soundEventsCheck.setText(bundle.getString("Enable_sound_events"));
      this.soundEventsCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      // ipadx 58 widens both toggle cells so the two checkboxes sit apart on one line.
      gridBagConstraints.ipadx = 58;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundTogglesPanel.add(this.soundEventsCheck, gridBagConstraints);
      this.commandTriggerCheck.setText(bundle.getString("Enalbe_Command_Trigger"));
      this.commandTriggerCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.ipadx = 58;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundTogglesPanel.add(this.commandTriggerCheck, gridBagConstraints);
      this.soundContentPanel.add(this.soundTogglesPanel, "North");
      this.soundParamsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Parameters")));
      this.soundParamsPanel.setLayout(new GridBagLayout());
      this.soundLabel.setText(bundle.getString("Sound"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 13;
      this.soundParamsPanel.add(this.soundLabel, gridBagConstraints);
      this.soundFileField.setMinimumSize(new Dimension(100, 24));
      this.soundFileField.setPreferredSize(new Dimension(200, 24));
      // Every released key copies the whole field text into the Sound column of the selected row,
      // so the table stays current without a separate commit step.
      this.soundFileField.addKeyListener(new KeyAdapter() {
         public final void keyReleased(KeyEvent event) {
            GlobalOptionsDialog.onSoundFileKey(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundParamsPanel.add(this.soundFileField, gridBagConstraints);
      this.soundBrowseButton.setText("...");
      this.soundBrowseButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onBrowse(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundParamsPanel.add(this.soundBrowseButton, gridBagConstraints);
      this.playSoundButton.setText(bundle.getString("Play"));
      this.playSoundButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            // Play uses the sound field's text, so a file can be tried before or without a row
            // being selected.
            GlobalOptionsDialog.onPlaySound(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundParamsPanel.add(this.playSoundButton, gridBagConstraints);
      this.triggerCommandLabel.setText(bundle.getString("Trigger_Command"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      this.soundParamsPanel.add(this.triggerCommandLabel, gridBagConstraints);
      this.triggerParamsLabel.setText(bundle.getString("Trigger_Parameters"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      this.soundParamsPanel.add(this.triggerParamsLabel, gridBagConstraints);
      // Same per-key copy as the sound field, into the Trigger_Command column.
      this.triggerCommandField.addKeyListener(new KeyAdapter() {
         public final void keyReleased(KeyEvent event) {
            GlobalOptionsDialog.onTriggerCommandKey(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundParamsPanel.add(this.triggerCommandField, gridBagConstraints);
      // Same per-key copy, into the Parameters column.
      this.triggerParamsField.addKeyListener(new KeyAdapter() {
         public final void keyReleased(KeyEvent event) {
            GlobalOptionsDialog.onTriggerParamsKey(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundParamsPanel.add(this.triggerParamsField, gridBagConstraints);
      this.triggerBrowseButton.setText("...");
      this.triggerBrowseButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onBrowse(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundParamsPanel.add(this.triggerBrowseButton, gridBagConstraints);
      this.triggerHintButton.setText(bundle.getString("Hint"));
      this.triggerHintButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onHint(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(2, 2, 2, 2);
      this.soundParamsPanel.add(this.triggerHintButton, gridBagConstraints);
      this.soundContentPanel.add(this.soundParamsPanel, "South");
      this.soundTabPanel.add(this.soundContentPanel, "North");
      this.optionsTabs.addTab(bundle.getString("Sound_Trigger"), this.soundTabPanel);
      this.behaviorPanel.setLayout(new BorderLayout());
      this.doubleClickPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Double_Click_Enter_Pressed")));
      this.doubleClickPanel.setLayout(new GridBagLayout());
      this.remoteFileLabel.setText(bundle.getString("File_On_Remote_Pane"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(6, 6, 6, 6);
      this.doubleClickPanel.add(this.remoteFileLabel, gridBagConstraints);
      this.localFileLabel.setText(bundle.getString("File_On_Local_Pane"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(6, 6, 6, 6);
      this.doubleClickPanel.add(this.localFileLabel, gridBagConstraints);
      // Index order defines the stored doubleClickRemote value, and the local combo below works
      // the same way.
      this.remoteDoubleClickCombo.setModel(new DefaultComboBoxModel(remoteDoubleClickOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(6, 6, 6, 6);
      this.doubleClickPanel.add(this.remoteDoubleClickCombo, gridBagConstraints);
      this.localDoubleClickCombo.setModel(new DefaultComboBoxModel(localDoubleClickOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(6, 6, 6, 6);
      this.doubleClickPanel.add(this.localDoubleClickCombo, gridBagConstraints);
      this.supportTarGzCheck.setText(bundle.getString("Support_targz_archives_with_degraded_performance"));
      this.supportTarGzCheck.setMargin(new Insets(0, 0, 0, 0));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.insets = new Insets(6, 6, 6, 6);
      this.doubleClickPanel.add(this.supportTarGzCheck, gridBagConstraints);
      this.behaviorPanel.add(this.doubleClickPanel, "Center");
      this.behaviorTopPanel.setLayout(new BorderLayout());
      this.keymapPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Keymaps")));
      // The keymap profile is saved but only applied after a restart, as the label says.
      this.profileLabel.setText(StringUtil.tran("Profile") + " (" + StringUtil.tran("Requires Restart") + ")");
      this.keymapPanel.add(this.profileLabel);
      // Profile names come from Keymaps.profileNames. saveOptions stores the selected item's text,
      // and loadOptions selects by that same text.
      this.keymapCombo.setModel(new DefaultComboBoxModel(Keymaps.profileNames));
      this.keymapPanel.add(this.keymapCombo);
      this.behaviorTopPanel.add(this.keymapPanel, "Center");
      this.dragDropPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Drag_Drop")));
      this.onPaneLabel.setText(bundle.getString("On_Pane"));
      this.dragDropPanel.add(this.onPaneLabel);
      this.dragDropCombo.setModel(new DefaultComboBoxModel(dragDropOptions));
      this.dragDropPanel.add(this.dragDropCombo);
      this.behaviorTopPanel.add(this.dragDropPanel, "West");
      this.behaviorPanel.add(this.behaviorTopPanel, "North");
      this.optionsTabs.addTab(bundle.getString("Behavior"), this.behaviorPanel);
      this.displayTabPanel.setLayout(new BorderLayout());
      this.displayCenterPanel.setLayout(new BorderLayout());
      this.displayUpperPanel.setLayout(new BorderLayout());
      this.displayWestPanel.setLayout(new BorderLayout());
      this.customizePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Customize")));
      this.customizePanel.setLayout(new GridBagLayout());
      // The item order Top, Left, Right, Bottom is the one that both tab-placement switches
      // expect.
      this.tabPositionCombo.setModel(new DefaultComboBoxModel(tabPositionOptions));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.customizePanel.add(this.tabPositionCombo, gridBagConstraints);
      this.tabPositionLabel.setText(bundle.getString("Tab_Position"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.customizePanel.add(this.tabPositionLabel, gridBagConstraints);
      this.useBigIconsCheck.setText(bundle.getString("Use_Big_Icons"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.customizePanel.add(this.useBigIconsCheck, gridBagConstraints);
      this.toolbarLabel.setText(bundle.getString("Toolbar"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.customizePanel.add(this.toolbarLabel, gridBagConstraints);
      this.fileLabel.setText(bundle.getString("File"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.customizePanel.add(this.fileLabel, gridBagConstraints);
      this.useSystemIconsCheck.setText(bundle.getString("Use_System_Icons"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.customizePanel.add(this.useSystemIconsCheck, gridBagConstraints);
      this.displayWestPanel.add(this.customizePanel, "Center");
      this.fontsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Fonts")));
      this.fontsPanel.setLayout(new GridBagLayout());
      this.tablesFontLabel.setText(bundle.getString("Tables"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(4, 5, 4, 5);
      this.fontsPanel.add(this.tablesFontLabel, gridBagConstraints);
      this.tableFontsButton.setText(bundle.getString("Fonts"));
      // Both font buttons call onFontButton. chooseFont stores the chosen font on the button
      // itself, and saveOptions later reads each button's font.
      this.tableFontsButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onFontButton(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(4, 5, 4, 5);
      this.fontsPanel.add(this.tableFontsButton, gridBagConstraints);
      this.logsFontLabel.setText(bundle.getString("Logs"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(4, 5, 4, 5);
      this.fontsPanel.add(this.logsFontLabel, gridBagConstraints);
      this.logFontsButton.setText(bundle.getString("Fonts"));
      this.logFontsButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onFontButton(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(4, 5, 4, 5);
      this.fontsPanel.add(this.logFontsButton, gridBagConstraints);
      this.displayWestPanel.add(this.fontsPanel, "East");
      this.displayUpperPanel.add(this.displayWestPanel, "West");
      this.queueColorsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Queue_Thread_Colors")));
      // Fixed preferred size so the 40-entry colour list scrolls instead of stretching the tab.
      this.queueColorsPanel.setPreferredSize(new Dimension(200, 130));
      this.queueColorsPanel.setLayout(new BorderLayout());
      this.queueColorsScroll.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.queueColorsScroll.setPreferredSize(new Dimension(200, 100));
      this.queueColorsList.setSelectionMode(0);
      // ColorCellRenderer paints each entry as a numbered cell in its own colour.
      this.queueColorsList.setCellRenderer(new ColorCellRenderer());
      // A click opens the colour chooser for the selected entry; with nothing selected the click
      // does nothing.
      this.queueColorsList.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onQueueColorClicked(GlobalOptionsDialog.this, event);
         }
      });
      this.queueColorsScroll.setViewportView(this.queueColorsList);
      this.queueColorsPanel.add(this.queueColorsScroll, "Center");
      this.displayUpperPanel.add(this.queueColorsPanel, "Center");
      this.displayCenterPanel.add(this.displayUpperPanel, "North");
      this.displayTabPanel.add(this.displayCenterPanel, "Center");
      this.displayContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      this.displayContentPanel.setLayout(new BorderLayout());
      // The locale and look-and-feel combos are filled later by loadOptions, which lists locales
      // and installed looks in the order of the static caches.
      this.languagePanel.setBorder(BorderFactory.createTitledBorder(StringUtil.tran("Languages_Skins") + " (" + StringUtil.tran("Requires Restart") + ")"));
      this.languagePanel.setLayout(new GridBagLayout());
      this.lookAndFeelLabel.setText(bundle.getString("Look_Feel"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.languagePanel.add(this.lookAndFeelLabel, gridBagConstraints);
      this.lookAndFeelCombo.setPreferredSize(new Dimension(150, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = 2;
      gridBagConstraints.anchor = 17;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.languagePanel.add(this.lookAndFeelCombo, gridBagConstraints);
      this.languageCombo.setPreferredSize(new Dimension(150, 22));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.languagePanel.add(this.languageCombo, gridBagConstraints);
      this.localeLabel.setText(bundle.getString("Locale"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.languagePanel.add(this.localeLabel, gridBagConstraints);
      this.viewerF3Label.setText(bundle.getString("Viewer_F3_Option"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.languagePanel.add(this.viewerF3Label, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = 2;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      // This combo was built from the same encodings array as the server encoding combo, so it
      // lists the same names in the same order.
      this.languagePanel.add(this.viewerEncodingCombo, gridBagConstraints);
      this.displayContentPanel.add(this.languagePanel, "North");
      this.colorsContainerPanel.setLayout(new BorderLayout());
      this.tableColorsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Table_Color")));
      this.tableColorsPanel.setLayout(new GridBagLayout());
      this.tableBackgroundLabel.setText(bundle.getString("Background"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.tableColorsPanel.add(this.tableBackgroundLabel, gridBagConstraints);
      this.linkArchivesLabel.setText(bundle.getString("Link_Archives"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.tableColorsPanel.add(this.linkArchivesLabel, gridBagConstraints);
      // Swatches are opaque so that their background colour shows. A click opens chooseLabelColor,
      // and saveOptions reads each swatch's background RGB; the other seven swatches below work
      // the same way.
      this.tableBackgroundSwatch.setOpaque(true);
      this.tableBackgroundSwatch.setPreferredSize(new Dimension(30, 15));
      this.tableBackgroundSwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.tableColorsPanel.add(this.tableBackgroundSwatch, gridBagConstraints);
      this.linkArchivesSwatch.setOpaque(true);
      this.linkArchivesSwatch.setPreferredSize(new Dimension(30, 15));
      this.linkArchivesSwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.tableColorsPanel.add(this.linkArchivesSwatch, gridBagConstraints);
      this.colorsContainerPanel.add(this.tableColorsPanel, "West");
      // Log colour grid: command, left reply and right reply across row 0, then info, error and
      // background across row 1, each label followed by its swatch.
      this.logColorsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Log_Text_Color")));
      this.logColorsPanel.setLayout(new GridBagLayout());
      this.commandColorLabel.setText(bundle.getString("Command"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.ipadx = 4;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.commandColorLabel, gridBagConstraints);
      this.leftReplyLabel.setText(bundle.getString("Left_Reply"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.leftReplyLabel, gridBagConstraints);
      this.infoLabel.setText(bundle.getString("Info"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.infoLabel, gridBagConstraints);
      this.errorLabel.setText(bundle.getString("Error"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.errorLabel, gridBagConstraints);
      this.rightReplyLabel.setText(bundle.getString("Right_Reply"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.rightReplyLabel, gridBagConstraints);
      this.backgroundLabel.setText(bundle.getString("Background"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.backgroundLabel, gridBagConstraints);
      this.commandSwatch.setOpaque(true);
      this.commandSwatch.setPreferredSize(new Dimension(30, 15));
      this.commandSwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.commandSwatch, gridBagConstraints);
      this.leftReplySwatch.setOpaque(true);
      this.leftReplySwatch.setPreferredSize(new Dimension(30, 15));
      this.leftReplySwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.leftReplySwatch, gridBagConstraints);
      this.rightReplySwatch.setOpaque(true);
      this.rightReplySwatch.setPreferredSize(new Dimension(30, 15));
      this.rightReplySwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 5;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.rightReplySwatch, gridBagConstraints);
      this.infoSwatch.setOpaque(true);
      this.infoSwatch.setPreferredSize(new Dimension(30, 15));
      this.infoSwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.infoSwatch, gridBagConstraints);
      this.errorSwatch.setOpaque(true);
      this.errorSwatch.setPreferredSize(new Dimension(30, 15));
      this.errorSwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.errorSwatch, gridBagConstraints);
      this.backgroundSwatch.setOpaque(true);
      this.backgroundSwatch.setPreferredSize(new Dimension(30, 15));
      this.backgroundSwatch.addMouseListener(new MouseAdapter() {
         public final void mouseClicked(MouseEvent event) {
            GlobalOptionsDialog.onColorLabelClicked(GlobalOptionsDialog.this, event);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 5;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(3, 3, 3, 3);
      this.logColorsPanel.add(this.backgroundSwatch, gridBagConstraints);
      this.colorsContainerPanel.add(this.logColorsPanel, "Center");
      this.displayContentPanel.add(this.colorsContainerPanel, "South");
      this.displayTabPanel.add(this.displayContentPanel, "North");
      this.optionsTabs.addTab(bundle.getString("Display"), this.displayTabPanel);
      this.getContentPane().add(this.optionsTabs, "Center");
      this.bottomBarPanel.setLayout(new BorderLayout());
      // OK and Cancel get their listener in addListeners, which routes both through
      // actionPerformed.
      this.okButton.setText(bundle.getString("ok"));
      this.eastButtonPanel.add(this.okButton);
      this.cancelButton.setText(bundle.getString("cancel"));
      this.eastButtonPanel.add(this.cancelButton);
      this.bottomBarPanel.add(this.eastButtonPanel, "East");
      this.helpButton.setText(bundle.getString("help"));
      // The help button's listener opens the manual at the page for the currently selected tab.
      this.helpButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event) {
            GlobalOptionsDialog.onHelp(GlobalOptionsDialog.this, event);
         }
      });
      this.helpButtonPanel.add(this.helpButton);
      this.bottomBarPanel.add(this.helpButtonPanel, "West");
      this.getContentPane().add(this.bottomBarPanel, "South");
      // pack computes a preferred size, which the constructor then replaces with its fixed size.
      this.pack();
   }

   /**
    * Removes the selected proxy from proxyList unless the selected row is 0, the cell is null or
    * the entry is named None. Deleting the default proxy clears defaultProxyName, so the renderer
    * shows None as the default again. updateUI makes the table redraw from the shared list.
    */
   private void deleteProxy() {
      int selectedRow;
      ProxySettings selected;
      if ((selectedRow = this.proxyTable.getSelectedRow()) > 0 && (selected = (ProxySettings)this.proxyTable.getValueAt(selectedRow, 0)) != null && !selected.proxyName.equals("None")) {
         // List.remove(Object) drops the first element for which equals returns true.
         this.proxyList.remove(selected);
         if (selected.proxyName.equals(this.defaultProxyName)) {
            this.defaultProxyName = null;
         }

         this.proxyTable.updateUI();
      }
   }

   /**
    * Opens a ProxyServerDialog on the selected proxy and, if it reports saved, puts the edited
    * copy into proxyList at the same index. The search compares references, starts at index 1
    * because row 0 is not editable, and returns at the first match.
    */
   private void editProxy() {
      int selectedRow;
      if ((selectedRow = this.proxyTable.getSelectedRow()) > 0) {
         ProxySettings selected = (ProxySettings)this.proxyTable.getValueAt(selectedRow, 0);
         ProxyServerDialog editDialog = new ProxyServerDialog(this, true, this.proxyList, selected);
         editDialog.setVisible(true);
         if (editDialog.saved) {
            for(int i = 1; i < this.proxyList.size(); ++i) {
               if ((ProxySettings)this.proxyList.get(i) == selected) {
                  this.proxyList.remove(i);
                  this.proxyList.add(i, editDialog.proxy);
                  this.proxyTable.updateUI();
                  return;
               }
            }
         }
      }
   }

   /**
    * Any selected row, including row 0, can become the default. Only the name is stored, so the
    * renderer marks the default by comparing names.
    */
   private void makeDefaultProxy() {
      int selectedRow;
      if ((selectedRow = this.proxyTable.getSelectedRow()) >= 0) {
         this.defaultProxyName = ((ProxySettings)this.proxyTable.getValueAt(selectedRow, 0)).proxyName;
         this.proxyTable.updateUI();
      }
   }

   /**
    * Opens ProxyServerDialog with no proxy to edit. If the dialog reports saved, the new entry is
    * appended to the end of proxyList and the table redraws.
    */
   private void addProxy() {
      ProxyServerDialog editDialog = new ProxyServerDialog(this, true, this.proxyList, null);
      editDialog.setVisible(true);
      if (editDialog.saved) {
         ProxySettings added = editDialog.proxy;
         this.proxyList.add(added);
         this.proxyTable.updateUI();
      }
   }

   /**
    * Static because it uses only the main frame from AppContext. The rules dialog is centred on
    * that frame rather than on this dialog.
    */
   private static void showOverwriteRules() {
      SiteOverwriteDialog rulesDialog = new SiteOverwriteDialog(AppContext.getInstance().mainFrame, true, null);
      AppUtils.centerDialogOn(AppContext.getInstance().mainFrame, rulesDialog);
      rulesDialog.setVisible(true);
   }

   /**
    * Called after a click on the sound table. The fields are editable only while a row is
    * selected, because their edits go to that row.
    */
   private void updateSoundFieldsEnabled() {
      if (this.soundTable.getSelectedRow() >= 0) {
         this.setSoundFieldsEditable(true);
         return;
      }

      this.setSoundFieldsEditable(false);
   }

   /**
    * Locks or unlocks the sound field, the trigger command and parameter fields and the two browse
    * buttons together. The play and hint buttons are not changed here.
    */
   public final void setSoundFieldsEditable(boolean editable) {
      this.soundFileField.setEditable(editable);
      this.soundBrowseButton.setEnabled(editable);
      this.triggerCommandField.setEditable(editable);
      this.triggerBrowseButton.setEnabled(editable);
      this.triggerParamsField.setEditable(editable);
   }

   /**
    * Enables the idle-minutes spinner only while the close-connection checkbox is ticked.
    */
   private void updateCloseIdleEnabled() {
      if (this.closeConnectionCheck.isSelected()) {
         this.closeIdleSpinner.setEnabled(true);
         return;
      }

      this.closeIdleSpinner.setEnabled(false);
   }

   /**
    * The command combo and the interval spinner follow the anti-idle checkbox together.
    */
   private void updateAntiIdleEnabled() {
      if (this.antiIdleCheck.isSelected()) {
         this.antiIdleCommandCombo.setEnabled(true);
         this.antiIdleIntervalSpinner.setEnabled(true);
         return;
      }

      this.antiIdleCommandCombo.setEnabled(false);
      this.antiIdleIntervalSpinner.setEnabled(false);
   }

   /**
    * Builds the manual anchor from the selected tab: #2_6_ followed by the one-based tab number.
    * The Display tab at index 6, for example, opens #2_6_7.
    */
   private void showHelp() {
      AppUtils.openUrl(AppContext.manualUrl + "#2_6_" + String.valueOf(this.optionsTabs.getSelectedIndex() + 1));
   }

   /**
    * Shared by both speed-limit checkboxes. On an unlicensed install, ticking either box shows the
    * license dialog and unticks it again, while unticking always goes through. Each spinner's
    * enabled state is then set from its own checkbox, so both are refreshed whichever box was
    * clicked.
    */
   private void updateSpeedLimits(ActionEvent event) {
      // speed limits are a PRO feature
      if (!AppContext.getInstance().licensed && ((JCheckBox)event.getSource()).isSelected()) {
         AppContext.getInstance().showLicenseDialog();
         ((JCheckBox)event.getSource()).setSelected(false);
         return;
      }

      if (this.obeyDownloadLimitCheck.isSelected()) {
         this.downloadLimitSpinner.setEnabled(true);
      } else {
         this.downloadLimitSpinner.setEnabled(false);
      }

      if (this.obeyUploadLimitCheck.isSelected()) {
         this.uploadLimitSpinner.setEnabled(true);
         return;
      }

      this.uploadLimitSpinner.setEnabled(false);
   }

   /**
    * Writes the parameters field into column 3 of the selected row. With no selection
    * getSelectedRow returns -1 and nothing is written.
    */
   private void updateTriggerParams() {
      if (this.soundTable.getSelectedRow() >= 0) {
         this.soundTable.setValueAt(this.triggerParamsField.getText(), this.soundTable.getSelectedRow(), 3);
      }
   }

   /**
    * Writes the trigger command field into column 2 of the selected row, under the same
    * no-selection rule.
    */
   private void updateTriggerCommand() {
      if (this.soundTable.getSelectedRow() >= 0) {
         this.soundTable.setValueAt(this.triggerCommandField.getText(), this.soundTable.getSelectedRow(), 2);
      }
   }

   /**
    * Needs a selected entry. The chooser starts at that entry's current colour, and a null result,
    * which JColorChooser returns on cancel, leaves the entry unchanged.
    */
   private void chooseQueueColor() {
      int selectedIndex;
      Color color;
      if ((selectedIndex = this.queueColorsList.getSelectedIndex()) >= 0 && (color = JColorChooser.showDialog(this, "Choose color", (Color)this.colorListModel.getElementAt(selectedIndex))) != null) {
         this.colorListModel.setElementAt(color, selectedIndex);
      }
   }

   /**
    * Every source other than the diff hint button, which means the command, editor and trigger
    * hint buttons, gets page argument 1.
    */
   private void showCommandHint(ActionEvent event) {
      // the diff hint has its own page, all other hint buttons share one
      if (event.getSource() == this.diffHintButton) {
         AppContext.getInstance().showParametersHelp(2);
         return;
      }

      AppContext.getInstance().showParametersHelp(1);
   }

   /**
    * Static because the clicked button both seeds the chooser and stores the result. The system
    * font family list is loaded into FontChooserDialog's static fields on each call, and three
    * generic names are used if that fails. After the chooser closes, its bold and italic
    * attributes are combined into an AWT style.
    */
   private static void chooseFont(ActionEvent event) {
      JButton source = (JButton)event.getSource();
      Font font = source.getFont();

      try {
         GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
         FontChooserDialog.fontNames = environment.getAvailableFontFamilyNames();
      } catch (Exception e) {
         AppContext.getInstance().createItemPanel((ErrorReporter)null).error("Font Chooser Error: Failed to load the System font list. Default font list loaded.");
         FontChooserDialog.fontNames = new String[]{"monospace", "serif", "sans-serif"};
      }

      // The size list is reset on every call, so the chooser always offers these sizes whatever
      // was set before.
      FontChooserDialog.fontSizes = new String[]{"8", "9", "10", "11", "12", "13", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
      FontChooserDialog fontChooser = new FontChooserDialog(AppContext.getInstance().mainFrame);
      // Only family and size are passed in, so the chooser starts without the button's current
      // bold or italic style.
      SimpleAttributeSet initial = new SimpleAttributeSet();
      StyleConstants.setFontFamily(initial, font.getName());
      StyleConstants.setFontSize(initial, font.getSize());
      fontChooser.setAttributes(initial);
      fontChooser.setVisible(true);
      AttributeSet chosen = fontChooser.getAttributes();
      String fontFamily = StyleConstants.getFontFamily(chosen);
      int fontSize = StyleConstants.getFontSize(chosen);
      boolean bold = StyleConstants.isBold(chosen);
      boolean italic = StyleConstants.isItalic(chosen);
      int style;
      // The results are java.awt.Font style constants: 0 PLAIN, 1 BOLD, 2 ITALIC and 3 for BOLD |
      // ITALIC. A bold italic choice therefore gives 3.
      if (bold & italic) {
         style = 3;
      } else if (bold) {
         style = 1;
      } else if (italic) {
         style = 2;
      } else {
         style = 0;
      }

      source.setFont(new Font(fontFamily, style, fontSize));
   }

   /**
    * Runs on every click. On an unlicensed install it unticks the box and shows the license dialog
    * without checking which way the box was toggled.
    */
   private void verifyCrcToggled() {
      if (!AppContext.getInstance().licensed) {
         this.verifyCrcCheck.setSelected(false);
         AppContext.getInstance().showLicenseDialog();
      }
   }

   /**
    * Used by all eight colour swatches. Background and foreground are both set to the chosen
    * colour, and saveOptions reads only the background. On cancel the chooser returns null and the
    * old colour stays.
    */
   private void chooseLabelColor(MouseEvent event) {
      JLabel source = (JLabel)event.getSource();
      Color color;
      if ((color = JColorChooser.showDialog(this, StringUtil.tran("Choose color"), source.getBackground())) != null) {
         source.setBackground(color);
         source.setForeground(color);
      }
   }

   /**
    * Plays the file named in the sound field rather than the selected row's value. Empty or
    * whitespace-only text is ignored, and only the untrimmed text is passed on.
    */
   private void playSound() {
      String soundFile;
      if (!(soundFile = this.soundFileField.getText()).trim().equals("")) {
         log.info("Play sound: " + soundFile);
         AppUtils.playSound(soundFile);
      }
   }

   /**
    * Writes the sound field into column 1 of the selected row, or does nothing when no row is
    * selected.
    */
   private void updateSoundFile() {
      if (this.soundTable.getSelectedRow() >= 0) {
         this.soundTable.setValueAt(this.soundFileField.getText(), this.soundTable.getSelectedRow(), 1);
      }
   }

   /**
    * One chooser serves all seven browse buttons and is set up per source. The startup button
    * picks directories only (mode 1), the log and sound buttons pick files only (mode 0) with an
    * extension filter, and the remaining buttons keep the chooser defaults. showOpenDialog returns
    * 0, APPROVE_OPTION, when a file is chosen; on cancel no field changes.
    */
   private void browseFile(ActionEvent event) {
      JFileChooser chooser = new JFileChooser();
      // Hidden files stay visible in the chooser, and only one file can be picked.
      chooser.setFileHidingEnabled(false);
      chooser.setMultiSelectionEnabled(false);
      ExtensionFileFilter filter = new ExtensionFileFilter();
      if (event.getSource() == this.startupDirBrowseButton) {
         chooser.setFileSelectionMode(1);
         if (chooser.showOpenDialog(this) == 0) {
            this.startupDirField.setText(chooser.getSelectedFile().getAbsolutePath());
            return;
         }
      } else if (event.getSource() == this.logFileBrowseButton) {
         chooser.setFileSelectionMode(0);
         // The filter shows .txt files, but a file of any name can still be typed in.
         filter.addExtension("txt");
         filter.setDescription("Log Files");
         chooser.setFileFilter(filter);
         if (chooser.showOpenDialog(this) == 0) {
            this.logFileField.setText(chooser.getSelectedFile().getAbsolutePath());
            return;
         }
      } else if (event.getSource() == this.soundBrowseButton) {
         // Both .wav and .au files pass the filter under one description.
         filter.addExtension("wav");
         filter.addExtension("au");
         filter.setDescription("Wav Audio");
         chooser.setFileFilter(filter);
         chooser.setFileSelectionMode(0);
         if (chooser.showOpenDialog(this) == 0) {
            this.soundFileField.setText(chooser.getSelectedFile().getAbsolutePath());
            // Setting text from code fires no key event, so the table row is updated here
            // directly; the trigger branch does the same.
            this.updateSoundFile();
            return;
         }
      } else if (event.getSource() == this.editorBrowseButton) {
         if (SystemLauncher.isMacOs()) {
            chooser.setSelectedFile(new File("/Applications/iTunes.app"));
         }

         if (chooser.showOpenDialog(this) == 0) {
            this.editorCommandField.setText(chooser.getSelectedFile().getAbsolutePath());
            return;
         }
      } else if (event.getSource() == this.triggerBrowseButton) {
         if (chooser.showOpenDialog(this) == 0) {
            this.triggerCommandField.setText(chooser.getSelectedFile().getAbsolutePath());
            this.updateTriggerCommand();
            return;
         }
      } else if (event.getSource() == this.commandBrowseButton) {
         if (SystemLauncher.isMacOs()) {
            chooser.setSelectedFile(new File("/Applications/iTunes.app"));
         }

         if (chooser.showOpenDialog(this) == 0) {
            this.commandField.setText(chooser.getSelectedFile().getAbsolutePath());
            return;
         }
      } else if (event.getSource() == this.diffBrowseButton) {
         if (SystemLauncher.isMacOs()) {
            chooser.setSelectedFile(new File("/Applications/iTunes.app"));
         }

         if (chooser.showOpenDialog(this) == 0) {
            this.diffCommandField.setText(chooser.getSelectedFile().getAbsolutePath());
         }
      }
   }

   /**
    * Copies every widget into the given options object, turning combo indexes into stored codes
    * and some values into other units. It also acts at once: a changed concurrent count goes to
    * the scheduler, the main panel's tab position is set, and fonts are reset. It does not persist
    * anything; applyAndClose calls GlobalOptions.saveOptions afterwards.
    */
   public final void saveOptions(GlobalOptions options) {
      options.checkUpdate = this.checkUpdateCheck.isSelected();
      options.loadTabs = this.showTabsCheck.isSelected();
      options.email = this.emailField.getText();
      options.defaultDownloadPath = this.startupDirField.getText();
      options.connectTimeout = (Integer)this.connectTimeoutSpinner.getValue();
      options.retryCount = (Integer)this.connectRetryCountSpinner.getValue();
      options.retryDelay = (Integer)this.connectRetryDelaySpinner.getValue();
      // Only a changed concurrent count is pushed to the scheduler, and the queue panel is
      // refreshed if one exists. Pressing OK with the same count skips both calls.
      if (options.getConcurrentNum() != ((Integer)this.concurrentTransfersSpinner.getValue()).intValue()) {
         options.concurrentNum = (Integer)this.concurrentTransfersSpinner.getValue();
         AppContext.getInstance().scheduler.setConcurrentNum(((Integer)this.concurrentTransfersSpinner.getValue()).intValue());
         if (AppContext.getInstance().queuePanel != null) {
            AppContext.getInstance().queuePanel.refresh();
         }
      }

      // Index plus one: PASV becomes 1 and PORT 2.
      options.connectionMode = this.connectionModeCombo.getSelectedIndex() + 1;
      // Reads the editor text, so a typed number counts. 0 is passed as the second argument, and
      // loadOptions shows any value that is not positive as Unlimited.
      options.maxLoginsPerSite = NumberParser.parseInt(this.maxLoginsCombo.getEditor().getItem().toString(), 0);
      options.verifyServerCerts = this.verifyCertCombo.getSelectedIndex();
      // options.proxies is cleared and refilled from the working list, so deletions made in the
      // dialog are carried over.
      options.proxies.clear();
      options.proxies.addAll(this.proxyList);
      options.defaultProxy = this.defaultProxyName;
      options.activePortRange = this.activeModePortField.getText();
      // A null range text sets the port range to 0. Otherwise setPortRange parses it, and a
      // rejected range is logged and reported to the item panel when one exists. The raw text
      // stays saved in activePortRange either way.
      if (options.activePortRange == null) {
         options.activeMode.setPortRange("0");
      } else {
         try {
            options.activeMode.setPortRange(options.activePortRange);
         } catch (Exception e) {
            log.error("Active Mode Port Range is wrong");
            if (AppContext.getInstance().createItemPanel((ErrorReporter)null) != null) {
               AppContext.getInstance().createItemPanel((ErrorReporter)null).error("Active Mode Port Range is wrong");
            }
         }
      }

      options.activeExternalAddress = this.activeModeIpField.getText();
      // A null or blank address clears activeMode.address. Otherwise InetAddress.getByName
      // resolves it, and for a host name this can mean a DNS lookup on the calling thread. An
      // unknown host clears the address and reports the message.
      if (options.activeExternalAddress != null && !options.activeExternalAddress.trim().equals("")) {
         try {
            options.activeMode.address = InetAddress.getByName(options.activeExternalAddress);
         } catch (UnknownHostException e) {
            options.activeMode.address = null;
            log.error(e.getMessage());
            if (AppContext.getInstance().createItemPanel((ErrorReporter)null) != null) {
               AppContext.getInstance().createItemPanel((ErrorReporter)null).error(e.getMessage());
            }
         }
      } else {
         options.activeMode.address = null;
      }

      options.antiIdleIsSend = this.antiIdleCheck.isSelected();
      // The raw index is saved, matching the order of antiIdleCommands.
      options.antiIdleCommand = this.antiIdleCommandCombo.getSelectedIndex();
      options.antiIdleInterval = (Integer)this.antiIdleIntervalSpinner.getValue();
      options.antiIdleStop = this.closeConnectionCheck.isSelected();
      options.antiIdleStopInterval = (Integer)this.closeIdleSpinner.getValue();
      options.transferMode = this.transferModeCombo.getSelectedIndex() + 1;
      // Index plus one, narrowed to short: No Inheritance becomes 1.
      options.permissionInheritance = (short)(this.permissionInheritanceCombo.getSelectedIndex() + 1);
      options.toBundle = this.bundleMainWindowCheck.isSelected();
      options.verifyChecksum = this.verifyCrcCheck.isSelected();
      options.autoRefreshDir = this.autoRefreshCheck.isSelected();
      // The spinner is in KB: 64 KB is stored as 65536 bytes, and loadOptions divides by 1024
      // again.
      options.blockSize = ((Integer)this.ioBlockSpinner.getValue()).intValue() * 1024;
      options.obeyDownloadSpeedLimit = this.obeyDownloadLimitCheck.isSelected();
      options.downloadSpeedLimit = (Integer)this.downloadLimitSpinner.getValue();
      options.obeyUploadSpeedLimit = this.obeyUploadLimitCheck.isSelected();
      options.uploadSpeedLimit = (Integer)this.uploadLimitSpinner.getValue();
      // Index plus one for both directions: Lowercase at index 1 becomes 2.
      options.uploadCaseConversion = this.uploadCaseCombo.getSelectedIndex() + 1;
      options.downloadCaseConversion = this.downloadCaseCombo.getSelectedIndex() + 1;
      options.queueItemRetryCount = (Integer)this.queueRetryCountSpinner.getValue();
      options.showLocalHiddenFiles = this.showHiddenLocalCheck.isSelected();
      options.showRemoteHiddenFiles = this.showHiddenRemoteCheck.isSelected();
      options.f4Editor = this.editorCommandField.getText();
      options.f4EditorParameter = this.editorParamsField.getText();
      options.shellCommand = this.commandField.getText();
      options.shellParameters = this.commandParamsField.getText();
      options.diffmergeCommand = this.diffCommandField.getText();
      options.diffmergeParameter = this.diffParamsField.getText();
      options.soundEnable = this.soundEventsCheck.isSelected();
      options.triggerEnable = this.commandTriggerCheck.isSelected();

      // Rows are read by index. This relies on loadOptions having added one table row per trigger
      // in the same order. Columns 1 to 3 go to soundTriggers rows 0 to 2.
      for(int i = 0; i < options.soundTriggers[0].length; ++i) {
         options.soundTriggers[0][i] = (String)this.soundTable.getModel().getValueAt(i, 1);
         options.soundTriggers[1][i] = (String)this.soundTable.getModel().getValueAt(i, 2);
         options.soundTriggers[2][i] = (String)this.soundTable.getModel().getValueAt(i, 3);
      }

      options.dragPane = this.dragDropCombo.getSelectedIndex();
      // The keymap profile is stored by its text, not by index.
      options.keymapProfile = this.keymapCombo.getSelectedItem().toString();
      options.doubleClickLocal = this.localDoubleClickCombo.getSelectedIndex();
      options.doubleClickRemote = this.remoteDoubleClickCombo.getSelectedIndex();
      options.doubleClickTarSupport = this.supportTarGzCheck.isSelected();
      // The combo index doubles as an index into availableLocales. That holds because loadOptions
      // added one item per locale in array order.
      Locale locale = availableLocales[this.languageCombo.getSelectedIndex()];
      options.localeLanguage = locale.getLanguage();
      options.localeCountry = locale.getCountry();
      UIManager.LookAndFeelInfo info = installedLookAndFeels[this.lookAndFeelCombo.getSelectedIndex()];
      // Only a class name different from the stored one sets lookAndFeelChanged; otherwise
      // applyAndClose leaves the UI alone.
      if (!options.lookAndFeelClassName.equals(info.getClassName())) {
         this.lookAndFeelChanged = true;
         options.lookAndFeelClassName = info.getClassName();
      }

      options.commandEncoding = (String)this.serverEncodingCombo.getSelectedItem();
      options.viewEncoding = (String)this.viewerEncodingCombo.getSelectedItem();
      // getRGB includes the alpha byte. loadOptions rebuilds each colour with new Color(int),
      // which treats the value as opaque, so opaque colours come back the same.
      options.logCommandColor = this.commandSwatch.getBackground().getRGB();
      options.logLeftReplyColor = this.leftReplySwatch.getBackground().getRGB();
      options.logRightReplyColor = this.rightReplySwatch.getBackground().getRGB();
      options.logInfoColor = this.infoSwatch.getBackground().getRGB();
      options.logErrorColor = this.errorSwatch.getBackground().getRGB();
      options.logBackgroundColor = this.backgroundSwatch.getBackground().getRGB();
      options.tableBackgroundColor = this.tableBackgroundSwatch.getBackground().getRGB();
      options.linkAndArchiveColor = this.linkArchivesSwatch.getBackground().getRGB();

      // Always writes 40 thread colours. Any index missing from the list model gets
      // GlobalOptions.defaultThreadColorRgb for that index.
      for(int i = 0; i < 40; ++i) {
         Color color;
         if (i < this.colorListModel.size()) {
            color = (Color)this.colorListModel.getElementAt(i);
         } else {
            color = new Color(GlobalOptions.defaultThreadColorRgb(i));
         }

         options.setThreadColor(i, color.getRGB());
      }

      // Fonts are taken from the buttons, where chooseFont left the last choice or loadOptions the
      // stored font.
      Font tableFont = this.tableFontsButton.getFont();
      options.tablesFontName = tableFont.getName();
      options.tablesFontStyle = tableFont.getStyle();
      options.tablesFontSize = tableFont.getSize();
      Font logFont = this.logFontsButton.getFont();
      options.logFontName = logFont.getName();
      options.logFontStyle = logFont.getStyle();
      options.logFontSize = logFont.getSize();
      // Maps Top, Left, Right and Bottom to the SwingConstants values 1, 2, 4 and 3. No selection
      // (-1) falls through to TOP.
      switch(this.tabPositionCombo.getSelectedIndex()) {
      case 0:
         options.tabPlacement = 1;
         break;
      case 1:
         options.tabPlacement = 2;
         break;
      case 2:
         options.tabPlacement = 4;
         break;
      case 3:
         options.tabPlacement = 3;
         break;
      default:
         options.tabPlacement = 1;
      }

      // The new tab position is applied to the main panel straight away, before the options are
      // persisted.
      AppContext.getInstance().mainPanel.setTabPosition(options.tabPlacement);
      options.toolbarBigIcon = this.useBigIconsCheck.isSelected();
      options.fileSystemIcon = this.useSystemIconsCheck.isSelected();
      // resetFonts runs after the font name, style and size fields above have been set.
      options.resetFonts();
   }

   /**
    * Copies the options object and the logging fields into the widgets. Besides setting values, it
    * appends the sound table rows, the locale and look-and-feel combo items and the 40 queue
    * colours, so those widgets get their content here. Enabled states are only switched off:
    * controls start enabled from initComponents and are disabled when their checkbox is off.
    */
   public final void loadOptions(GlobalOptions options) {
      this.showTabsCheck.setSelected(options.loadTabs);
      this.checkUpdateCheck.setSelected(options.checkUpdate);
      this.emailField.setText(options.email);
      this.startupDirField.setText(options.defaultDownloadPath);
      // The logging widgets come from the fields loadLogConfig filled, not from options.
      this.fileLoggingCheck.setSelected(this.fileLoggingEnabled);
      this.logFileField.setText(this.logFilePattern);
      this.logLevelCombo.setSelectedItem(this.logLevel);
      this.logFileLimitSpinner.setValue(Integer.valueOf(this.logFileLimit));
      this.connectTimeoutSpinner.setValue(Integer.valueOf(options.connectTimeout));
      this.connectRetryCountSpinner.setValue(Integer.valueOf(options.getRetryCount()));
      this.connectRetryDelaySpinner.setValue(Integer.valueOf(options.getRetryDelay()));
      this.concurrentTransfersSpinner.setValue(Integer.valueOf(options.getConcurrentNum()));
      // Stored codes start at 1, so 1 selects index 0. The same shift applies to transfer mode,
      // permission inheritance and case conversion below.
      this.connectionModeCombo.setSelectedIndex(options.connectionMode - 1);
      // MAX_VALUE or a value of 0 or less shows as the first item, Unlimited; 3, for example,
      // shows as the text 3.
      if (options.maxLoginsPerSite != Integer.MAX_VALUE && options.maxLoginsPerSite > 0) {
         this.maxLoginsCombo.getEditor().setItem(String.valueOf(options.maxLoginsPerSite));
      } else {
         this.maxLoginsCombo.getEditor().setItem(maxLoginsOptions[0]);
      }

      this.verifyCertCombo.setSelectedIndex(options.getVerifyServerCerts());
      this.activeModeIpField.setText(options.activeExternalAddress);
      this.activeModePortField.setText(options.activePortRange);
      // The working list is replaced by the stored proxies, and its edits reach options only
      // through saveOptions.
      this.proxyList.clear();
      this.proxyList.addAll(options.proxies);
      this.defaultProxyName = options.getDefaultProxyName();
      this.antiIdleCheck.setSelected(options.antiIdleIsSend);
      // The stored index selects the command directly, matching how saveOptions writes it.
      this.antiIdleCommandCombo.setSelectedIndex(options.antiIdleCommand);
      this.antiIdleIntervalSpinner.setValue(Integer.valueOf(options.antiIdleInterval));
      // Only the off state needs handling, because the combo and spinner start enabled.
      if (!options.antiIdleIsSend) {
         this.antiIdleCommandCombo.setEnabled(false);
         this.antiIdleIntervalSpinner.setEnabled(false);
      }

      this.closeConnectionCheck.setSelected(options.antiIdleStop);
      this.closeIdleSpinner.setValue(Integer.valueOf(options.antiIdleStopInterval));
      // The idle-minutes spinner is likewise disabled only when the stored flag is off.
      if (!options.antiIdleStop) {
         this.closeIdleSpinner.setEnabled(false);
      }

      this.transferModeCombo.setSelectedIndex(options.transferMode - 1);
      this.permissionInheritanceCombo.setSelectedIndex(options.permissionInheritance - 1);
      this.bundleMainWindowCheck.setSelected(options.toBundle);
      this.verifyCrcCheck.setSelected(options.verifyChecksum);
      this.autoRefreshCheck.setSelected(options.autoRefreshDir);
      // Bytes to KB: 65536 shows as 64. Integer division drops any remainder, so 65600 also shows
      // as 64.
      this.ioBlockSpinner.setValue(Integer.valueOf(options.getBlockSize() / 1024));
      this.obeyDownloadLimitCheck.setSelected(options.isObeyDownloadSpeedLimit());
      this.downloadLimitSpinner.setValue(Integer.valueOf(options.downloadSpeedLimit));
      this.obeyUploadLimitCheck.setSelected(options.isObeyUploadSpeedLimit());
      this.uploadLimitSpinner.setValue(Integer.valueOf(options.uploadSpeedLimit));
      // The checkboxes were set just above, so each spinner's enabled state follows its loaded
      // checkbox.
      if (!this.obeyUploadLimitCheck.isSelected()) {
         this.uploadLimitSpinner.setEnabled(false);
      }

      if (!this.obeyDownloadLimitCheck.isSelected()) {
         this.downloadLimitSpinner.setEnabled(false);
      }

      this.uploadCaseCombo.setSelectedIndex(options.uploadCaseConversion - 1);
      this.downloadCaseCombo.setSelectedIndex(options.downloadCaseConversion - 1);
      this.queueRetryCountSpinner.setValue(Integer.valueOf(options.getQueueItemRetryCount()));
      this.showHiddenLocalCheck.setSelected(options.showLocalHiddenFiles);
      this.showHiddenRemoteCheck.setSelected(options.showRemoteHiddenFiles);
      this.editorCommandField.setText(options.f4Editor);
      this.editorParamsField.setText(options.f4EditorParameter);
      this.commandField.setText(options.shellCommand);
      this.commandParamsField.setText(options.shellParameters);
      this.diffCommandField.setText(options.diffmergeCommand);
      this.diffParamsField.setText(options.diffmergeParameter);
      this.soundEventsCheck.setSelected(options.soundEnable);
      this.commandTriggerCheck.setSelected(options.triggerEnable);

      // One row per trigger event: the event name from GlobalOptions.triggerEventNames, then the
      // sound file, trigger command and parameters from soundTriggers rows 0, 1 and 2.
      for(int i = 0; i < options.soundTriggers[0].length; ++i) {
         ((DefaultTableModel)this.soundTable.getModel()).addRow(new String[]{GlobalOptions.triggerEventNames[i], options.soundTriggers[0][i], options.soundTriggers[1][i], options.soundTriggers[2][i]});
      }

      // No row is selected yet, so the sound fields stay locked until a row is clicked.
      this.setSoundFieldsEditable(false);
      // A stored index past the end of the combo falls back to a fixed item instead of failing.
      // For the local double-click combo, for example, a stored 5 shows index 3.
      if (options.dragPane < this.dragDropCombo.getItemCount()) {
         this.dragDropCombo.setSelectedIndex(options.dragPane);
      } else {
         this.dragDropCombo.setSelectedIndex(1);
      }

      // Selecting by text leaves the combo's previous selection in place when the stored profile
      // name is not in the list.
      this.keymapCombo.setSelectedItem(options.keymapProfile);
      if (options.doubleClickLocal < this.localDoubleClickCombo.getItemCount()) {
         this.localDoubleClickCombo.setSelectedIndex(options.doubleClickLocal);
      } else {
         this.localDoubleClickCombo.setSelectedIndex(3);
      }

      if (options.doubleClickRemote < this.remoteDoubleClickCombo.getItemCount()) {
         this.remoteDoubleClickCombo.setSelectedIndex(options.doubleClickRemote);
      } else {
         this.remoteDoubleClickCombo.setSelectedIndex(2);
      }

      this.supportTarGzCheck.setSelected(options.doubleClickTarSupport);
      // Selection order: the saved locale, else the JVM default locale, else nothing is selected
      // and an error is logged.
      Locale savedLocale = new Locale(options.localeLanguage, options.localeCountry);
      Locale defaultLocale = Locale.getDefault();
      // The cache is filled here if loadSystemLocalesAndLooks was not called first.
      if (availableLocales == null) {
         availableLocales = Locale.getAvailableLocales();
      }

      // Each item is the display language, followed by a comma and the display country when the
      // locale has one. The item index equals the locale's index in the array.
      for(int i = 0; i < availableLocales.length; ++i) {
         String displayLanguage = availableLocales[i].getDisplayLanguage();
         if (!availableLocales[i].getDisplayCountry().trim().equals("")) {
            displayLanguage = displayLanguage + ", " + availableLocales[i].getDisplayCountry();
         }

         this.languageCombo.addItem(displayLanguage);
      }

      int defaultLocaleIndex = -1;
      int savedLocaleIndex = -1;

      for(int i = 0; i < availableLocales.length; ++i) {
         if (availableLocales[i].equals(savedLocale)) {
            savedLocaleIndex = i;
         }

         if (availableLocales[i].equals(defaultLocale)) {
            defaultLocaleIndex = i;
         }
      }

      if (savedLocaleIndex >= 0) {
         this.languageCombo.setSelectedIndex(savedLocaleIndex);
      } else if (defaultLocaleIndex >= 0) {
         this.languageCombo.setSelectedIndex(defaultLocaleIndex);
      } else {
         log.error("Locale not found!");
      }

      // Same pattern for looks: the saved class name, else the system look and feel, else an error
      // is logged.
      int savedLookIndex = -1;
      int systemLookIndex = -1;
      if (installedLookAndFeels == null) {
         installedLookAndFeels = UIManager.getInstalledLookAndFeels();
      }

      // Items are added in array order, so a combo index is also an index into
      // installedLookAndFeels.
      for(int i = 0; i < installedLookAndFeels.length; ++i) {
         this.lookAndFeelCombo.addItem(installedLookAndFeels[i].getName());
      }

      for(int i = 0; i < installedLookAndFeels.length; ++i) {
         if (installedLookAndFeels[i].getClassName().equals(options.lookAndFeelClassName)) {
            savedLookIndex = i;
         }

         if (installedLookAndFeels[i].getClassName().equals(UIManager.getSystemLookAndFeelClassName())) {
            systemLookIndex = i;
         }
      }

      if (savedLookIndex >= 0) {
         this.lookAndFeelCombo.setSelectedIndex(savedLookIndex);
      } else if (systemLookIndex >= 0) {
         this.lookAndFeelCombo.setSelectedIndex(systemLookIndex);
      } else {
         log.error("Look and Feel not found!");
      }

      // Selecting by name has no effect when the stored encoding is not among the listed charsets.
      this.serverEncodingCombo.setSelectedItem(options.commandEncoding);
      this.viewerEncodingCombo.setSelectedItem(options.viewEncoding);
      // Both colours are set on every swatch so that it shows as a solid block. The table
      // background swatch is set opaque again, as in initComponents.
      this.commandSwatch.setBackground(new Color(options.logCommandColor));
      this.commandSwatch.setForeground(new Color(options.logCommandColor));
      this.leftReplySwatch.setBackground(new Color(options.logLeftReplyColor));
      this.leftReplySwatch.setForeground(new Color(options.logLeftReplyColor));
      this.rightReplySwatch.setBackground(new Color(options.logRightReplyColor));
      this.rightReplySwatch.setForeground(new Color(options.logRightReplyColor));
      this.infoSwatch.setBackground(new Color(options.logInfoColor));
      this.infoSwatch.setForeground(new Color(options.logInfoColor));
      this.errorSwatch.setBackground(new Color(options.logErrorColor));
      this.errorSwatch.setForeground(new Color(options.logErrorColor));
      this.backgroundSwatch.setBackground(new Color(options.logBackgroundColor));
      this.backgroundSwatch.setForeground(new Color(options.logBackgroundColor));
      this.tableBackgroundSwatch.setBackground(new Color(options.tableBackgroundColor));
      this.tableBackgroundSwatch.setForeground(new Color(options.tableBackgroundColor));
      this.tableBackgroundSwatch.setOpaque(true);
      this.linkArchivesSwatch.setBackground(new Color(options.linkAndArchiveColor));
      this.linkArchivesSwatch.setForeground(new Color(options.linkAndArchiveColor));

      // Appends 40 Color values from getThreadColor; the renderer and chooseQueueColor cast each
      // element back to Color.
      for(int i = 0; i < 40; ++i) {
         this.colorListModel.addElement(options.getThreadColor(i));
      }

      // Each button's font carries the stored font until chooseFont replaces it.
      this.tableFontsButton.setFont(options.getTablesFont());
      this.logFontsButton.setFont(options.getLogFont());
      // Inverse of the mapping in saveOptions: 1 TOP selects index 0, 2 LEFT index 1, 3 BOTTOM
      // index 3 and 4 RIGHT index 2. Any other value shows Top.
      switch(options.tabPlacement) {
      case 1:
         this.tabPositionCombo.setSelectedIndex(0);
         break;
      case 2:
         this.tabPositionCombo.setSelectedIndex(1);
         break;
      case 3:
         this.tabPositionCombo.setSelectedIndex(3);
         break;
      case 4:
         this.tabPositionCombo.setSelectedIndex(2);
         break;
      default:
         this.tabPositionCombo.setSelectedIndex(0);
      }

      this.useBigIconsCheck.setSelected(options.toolbarBigIcon);
      this.useSystemIconsCheck.setSelected(options.fileSystemIcon);
   }

   /**
    * This runs before the components are built. If loading fails, a message is shown and the field
    * defaults declared above stay in effect, so the General tab still has values to show and OK
    * writes them to an empty config.
    */
   public final void loadLogConfig() {
      FileInputStream stream = null;

      try {
         // AppPaths.getLoggingConfigFile names the file. A missing file makes FileInputStream
         // throw FileNotFoundException, which the catch below handles.
         stream = new FileInputStream(AppPaths.getLoggingConfigFile());
         this.logConfig = new LogConfig(stream);
         // Defaults to FileHandler when the handlers key is absent, so a config without it counts
         // as file logging enabled.
         this.fileHandlerClass = this.logConfig.getProperty("handlers", "java.util.logging.FileHandler");
         // File logging counts as on when the handlers value mentions FileHandler anywhere, so a
         // list naming several handlers still qualifies.
         if (this.fileHandlerClass.indexOf("java.util.logging.FileHandler") >= 0) {
            this.fileLoggingEnabled = true;
         } else {
            this.fileLoggingEnabled = false;
         }

         this.logFilePattern = this.logConfig.getProperty("java.util.logging.FileHandler.pattern", "%h/.dalrinex/log%u.txt");
         this.logLevel = this.logConfig.getProperty(".level", "INFO");
         // Read as an int with 50000 as the default; this becomes the starting value of the size
         // spinner.
         this.logFileLimit = this.logConfig.getIntProperty("java.util.logging.FileHandler.limit", 50000);
         this.logConfig.getIntProperty("java.util.logging.FileHandler.count", 5);
         this.logFormatter = this.logConfig.getProperty("java.util.logging.FileHandler.formatter", "java.util.logging.SimpleFormatter");
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, "Cannot load log config file.");
      } finally {
         // The stream is closed in both the success and the failure case.
         if (stream != null) {
            FileUtil.closeQuietly(stream);
         }
      }
   }

   /**
    * Closes the dialog without touching GlobalOptions, the scheduler or the log config, so every
    * edit made in the dialog is dropped.
    */
   public final void cancel() {
      this.dispose();
   }

   /**
    * Checks the input, saves, closes, then updates the logging config and the look and feel. The
    * check compares each enabled speed limit with the IO block size, both in KB. A download limit
    * of 32 with a block of 64 switches to the Transfer tab (index 2), shows a warning and returns
    * without saving, leaving the dialog open.
    */
   public final void applyAndClose() {
      if (this.obeyDownloadLimitCheck.isSelected() && ((Integer)this.downloadLimitSpinner.getValue()).intValue() < ((Integer)this.ioBlockSpinner.getValue()).intValue() || this.obeyUploadLimitCheck.isSelected() && ((Integer)this.uploadLimitSpinner.getValue()).intValue() < ((Integer)this.ioBlockSpinner.getValue()).intValue()) {
         this.optionsTabs.setSelectedIndex(2);
         // Message type 1 is JOptionPane.INFORMATION_MESSAGE.
         JOptionPane.showMessageDialog(this, StringUtil.tran("Speed limit should be bigger than IO Block to take effect."), StringUtil.tran("Warning"), 1);
         return;
      }

      // Widgets are written into the shared options instance first, and only then is that instance
      // persisted.
      this.saveOptions(GlobalOptions.getInstance());
      GlobalOptions.getInstance().saveOptions();
      // dispose closes the window, but the rest of this method still runs. The log config and
      // look-and-feel steps therefore happen after the dialog has gone.
      this.dispose();
      boolean logConfigChanged = false;
      // Only an actual toggle of the checkbox rewrites handlers, to FileHandler or to empty.
      // Otherwise the handlers value read from the file is kept as it was.
      if (this.fileLoggingCheck.isSelected() != this.fileLoggingEnabled) {
         logConfigChanged = true;
         if (this.fileLoggingCheck.isSelected()) {
            this.logConfig.setProperty("handlers", "java.util.logging.FileHandler");
         } else {
            this.logConfig.setProperty("handlers", "");
         }
      } else {
         this.logConfig.setProperty("handlers", this.fileHandlerClass);
      }

      // A null selected level falls back to the level read from the config, so it neither counts
      // as a change nor writes a null.
      Object selectedLevel = this.logLevelCombo.getSelectedItem();
      if (!this.logFilePattern.equals(this.logFileField.getText())) {
         logConfigChanged = true;
      }

      if (!this.logLevel.equals(selectedLevel == null ? this.logLevel : selectedLevel.toString())) {
         logConfigChanged = true;
      }

      // The spinner value is compared as an int with the limit read from the config; 50000 against
      // 60000, for example, marks a change.
      if (this.logFileLimit != ((Integer)this.logFileLimitSpinner.getValue()).intValue()) {
         logConfigChanged = true;
      }

      // Every FileHandler property is set each time, but the file is written only when one of the
      // compared values differs. The count is always written as 5 and the formatter as read.
      this.logConfig.setProperty("java.util.logging.FileHandler.pattern", this.logFileField.getText());
      this.logConfig.setProperty(".level", selectedLevel == null ? this.logLevel : selectedLevel.toString());
      this.logConfig.setProperty("java.util.logging.FileHandler.limit", this.logFileLimitSpinner.getValue().toString());
      this.logConfig.setProperty("java.util.logging.FileHandler.count", String.valueOf(5));
      this.logConfig.setProperty("java.util.logging.FileHandler.formatter", this.logFormatter);
      if (logConfigChanged) {
         try {
            // A RuntimeException from writeConfig is turned into a message dialog instead of
            // propagating.
            FileUtil.writeConfig(this.logConfig, AppPaths.getLoggingConfigFile(), "DalriNex Log Configuration, see JDK1.4 logger properties for help");
         } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, "Cannot save log config file.");
         }
      }

      // The look and feel is installed, and the main frame's component tree is refreshed and
      // repacked straight away. Failures are only logged.
      if (this.lookAndFeelChanged) {
         try {
            log.info("Change to LAF: " + GlobalOptions.getInstance().lookAndFeelClassName);
            UIManager.setLookAndFeel(GlobalOptions.getInstance().lookAndFeelClassName);
            SwingUtilities.updateComponentTreeUI(AppContext.getInstance().mainFrame);
            AppContext.getInstance().mainFrame.pack();
         } catch (Exception e) {
            log.error(e);
         }
      }
   }

   /**
    * Dispatches by source: Cancel discards, OK applies, and any other source reaching this
    * listener does nothing.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == this.cancelButton) {
         this.cancel();
         return;
      }

      if (e.getSource() == this.okButton) {
         this.applyAndClose();
      }
   }

   /**
    * These static accessors let the anonymous listeners in addListeners reach private widgets
    * through the dialog passed to them.
    */
   public static JTable getSoundTable(GlobalOptionsDialog dialog) {
      return dialog.soundTable;
   }

   public static JTextField getSoundFileField(GlobalOptionsDialog dialog) {
      return dialog.soundFileField;
   }

   public static JTextField getTriggerCommandField(GlobalOptionsDialog dialog) {
      return dialog.triggerCommandField;
   }

   public static JTextField getTriggerParamsField(GlobalOptionsDialog dialog) {
      return dialog.triggerParamsField;
   }

   public static JButton getEditProxyButton(GlobalOptionsDialog dialog) {
      return dialog.editProxyButton;
   }

   public static JButton getDeleteProxyButton(GlobalOptionsDialog dialog) {
      return dialog.deleteProxyButton;
   }

   /**
    * The static on* handlers are the targets of the anonymous listeners in initComponents. Each
    * forwards to one method of the given dialog and passes the event along only where that method
    * needs the source.
    */
   public static void onBrowse(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.browseFile(event);
   }

   public static void onMakeDefault(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.makeDefaultProxy();
   }

   public static void onAddProxy(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.addProxy();
   }

   public static void onEditProxy(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.editProxy();
   }

   public static void onDeleteProxy(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.deleteProxy();
   }

   public static void onAntiIdleToggled(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.updateAntiIdleEnabled();
   }

   public static void onCloseIdleToggled(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.updateCloseIdleEnabled();
   }

   public static void onSpeedLimitToggled(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.updateSpeedLimits(event);
   }

   public static void onOverwriteRules(GlobalOptionsDialog dialog, ActionEvent event) {
      showOverwriteRules();
   }

   public static void onVerifyCrcToggled(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.verifyCrcToggled();
   }

   public static void onHint(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.showCommandHint(event);
   }

   public static void onSoundTableClicked(GlobalOptionsDialog dialog, MouseEvent event) {
      dialog.updateSoundFieldsEnabled();
   }

   public static void onSoundFileKey(GlobalOptionsDialog dialog, KeyEvent event) {
      dialog.updateSoundFile();
   }

   public static void onPlaySound(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.playSound();
   }

   public static void onTriggerCommandKey(GlobalOptionsDialog dialog, KeyEvent event) {
      dialog.updateTriggerCommand();
   }

   public static void onTriggerParamsKey(GlobalOptionsDialog dialog, KeyEvent event) {
      dialog.updateTriggerParams();
   }

   /**
    * chooseFont is static and needs only the event source.
    */
   public static void onFontButton(GlobalOptionsDialog dialog, ActionEvent event) {
      chooseFont(event);
   }

   public static void onQueueColorClicked(GlobalOptionsDialog dialog, MouseEvent event) {
      dialog.chooseQueueColor();
   }

   public static void onColorLabelClicked(GlobalOptionsDialog dialog, MouseEvent event) {
      dialog.chooseLabelColor(event);
   }

   public static void onHelp(GlobalOptionsDialog dialog, ActionEvent event) {
      dialog.showHelp();
   }

   /**
    * One reusable opaque label paints every queue colour cell. It shows a centred one-based
    * number, for example 1 for index 0, on the colour itself. Its one-pixel border uses the list's
    * selection colour when the cell is selected and the list background otherwise, so only the
    * selected cell looks outlined.
    */
   final class ColorCellRenderer extends JLabel implements ListCellRenderer {
      public ColorCellRenderer() {
         this.setOpaque(true);
      }

      public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
         this.setHorizontalAlignment(0);
         this.setText(String.valueOf(index + 1));
         // The value must be a Color; loadOptions and chooseQueueColor put only Color objects into
         // the model.
         this.setBackground((Color)value);
         if (isSelected) {
            this.setBorder(BorderFactory.createLineBorder(list.getSelectionBackground(), 1));
         } else {
            this.setBorder(BorderFactory.createLineBorder(list.getBackground(), 1));
         }

         return this;
      }
   }
}
