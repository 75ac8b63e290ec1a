/*
 * Builds a toolbar for opening a remote connection from typed connection fields or from a separate
 * URL box, and records each quick connection in the bookmarks' Quick history. The constructor
 * creates the actions, then initComponents builds the widgets, which initListeners needs. Widget
 * events reach private helpers through the static handle* methods: Enter in a connection field
 * calls connect, a key release in the host field may split a pasted URL into the other fields, and
 * a protocol change adjusts port and editability. connect turns the fields into a new SiteProfile
 * and starts it in the active remote tab.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * 快速连接工具栏，允许输入主机和端口、用户和密码，并按选择的协议连接。并有历史选择。
 */
public class QuickConnectBar extends JToolBar {
    private static Log log = LogFactory.getLog(QuickConnectBar.class);

    public QuickConnectBar() {
        new ConnectAction(this);
        quickConnectAction = new QuickConnectAction(this);
        historyAction = new HistoryAction(this);
        // Starts empty so the first key release in the host field compares against length 0; a
        // single typed character then differs by 1 and is not parsed.
        lastHostText = "";
        // initComponents must run before initListeners, because initListeners works on the buttons
        // and fields it creates, and those buttons take the actions built just above.
        initComponents();
        initListeners();
    }

    public final void initListeners() {
        AppUtils.flattenButton(connectButton);
        historyButton.addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent evt) {
                showPopup(evt);
            }

            public final void mouseReleased(MouseEvent evt) {
            }

            private void showPopup(MouseEvent evt) {
                // Only the left button opens the popup. The menu is rebuilt on every press so it
                // reflects the currently selected tab, and it appears below the pressed component,
                // offset by connectButton's height.
                if (evt.getButton() == MouseEvent.BUTTON1) {
                    rebuildMenu();
                    popupMenu.show(evt.getComponent(), 0, connectButton.getHeight());
                }
            }
        });
        AppUtils.flattenButton(historyButton);
        hostField.addMouseListener(new EditorFocusListener(hostField));
        userField.addMouseListener(new EditorFocusListener(userField));
        portField.addMouseListener(new EditorFocusListener(portField));
        passwordField.addMouseListener(new EditorFocusListener(passwordField));
        urlField.setFont(GlobalOptions.getInstance().getTablesFont());
        urlField.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyPressed(KeyEvent evt) {
                // Enter in the URL box opens its contents instead of connecting; the connection
                // fields route Enter to connect through handleKeyPressed.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    openQuickUrl();
                }
            }
        });
        urlField.addMouseListener(new EditorFocusListener(urlField));
        AppUtils.flattenButton(quickButton);
        // Initial split gives 600 pixels to the connection side; getDividerLocation and
        // setDividerLocation let callers save and restore it.
        splitPane.setDividerLocation(600);
    }

    /**
     * Fills only the URL box from the site; the connection fields stay untouched, and a null site
     * does nothing.
     */
    public final void showSite(FileEntry3 aSite) {
        if (aSite == null) {
            return;
        }
        urlField.setText(aSite.getUrl(false, true));
    }

    public final int getDividerLocation() {
        return splitPane.getDividerLocation();
    }

    public final void setDividerLocation(int loc) {
        splitPane.setDividerLocation(loc);
    }

    /**
     * Builds a SiteProfile from the fields and connects it in the active remote tab. Every early
     * return (no tab even after trying to open one, blank host, bad URL, non-integer port) happens
     * before the bookmarks are touched.
     */
    public final void connect() {
        AppContext.getInstance();
        RemoteTab remoteTab = AppContext.getActiveDirectory();
        // With no active remote directory, asks the main panel to open a site, passing the
        // selected site's primary flag, then looks again; if there is still none, the connect is
        // abandoned.
        if (remoteTab == null) {
            ErrorReporter currTab = AppContext.getInstance().selectedSite;
            AppContext.getInstance().mainPanel.openSite(true, currTab != null && currTab.isPrimary(), null,
                                    null, false);
            AppContext.getInstance();
            remoteTab = AppContext.getActiveDirectory();
            if (remoteTab == null) {
                return;
            }
        }

        String remHost = hostField.getText();
        if (remHost == null || remHost.trim().equals("")) {
            return;
        }

        SiteProfile quickSite = SiteProfile.createNew();

        try {
            // The trimmed host text may be a whole URL. A parse failure is shown in the tab's item
            // panel when one is returned, and is always logged.
            quickSite.parseUrl(remHost.trim());
        } catch (MalformedURLException e) {
            TextPaneLogger out = AppContext.getInstance().createItemPanel(remoteTab);
            if (out != null) {
                out.error(e.getMessage());
            }
            log.error(e);
            return;
        }

        // Combo indexes are zero-based while protocol numbers start at 1, so index 0 becomes
        // protocol 1; with no selection (-1), protocol 1 is used as well.
        if (protocolBox.getSelectedIndex() >= 0) {
            quickSite.protocol = protocolBox.getSelectedIndex() + 1;
        } else {
            quickSite.protocol = 1;
        }
        quickSite.siteName = quickSite.getHost();

        // A blank user leaves whatever user and anonymous setting the new profile already had; a
        // non-blank one also turns anonymous off.
        String username = userField.getText().trim();
        if (!username.equals("")) {
            quickSite.setUser(username);
            quickSite.anonymous = false;
        }

        // The password is trimmed, so leading or trailing spaces typed here are dropped; blank
        // text sets no password.
        String password = new String(passwordField.getPassword()).trim();
        if (!password.equals("")) {
            quickSite.setPassword(password);
        }

        String portStr = portField.getText();
        // A port that isn't an integer, for example empty text or "2a1", is only logged, and the
        // connect stops without telling the user.
        int port = 0;
        try {
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException nfe) {
            log.error(nfe);
            return;
        }

        quickSite.setPort(port);
        // The path comes from the last URL split by loadHostFromField, or is empty if none was
        // parsed.
        quickSite.remotePath = remotePath;
        // the site joins the Quick history of the bookmarks
        if (BookmarkManager.getInstance().addSiteToQuick(quickSite) >= 0)
            BookmarkManager.getInstance().save(false);
        // Connecting starts only after the Quick history entry was offered and, on a non-negative
        // result, saved.
        BrowserTab.connect(remoteTab, quickSite);
    }

    /**
     * Refreshes the selected tab when it is a RemoteTab, then refills the popup with the main
     * panel's menu item, a separator, and that tab's history entries.
     */
    public final void rebuildMenu() {
        ErrorReporter currTab = AppContext.getInstance().selectedSite;
        if (currTab instanceof RemoteTab) {
            RemoteTab rt = (RemoteTab) currTab;
            rt.refresh();
        }

        popupMenu.removeAll();
        popupMenu.add(AppContext.getInstance().mainPanel.menuItem);
        popupMenu.addSeparator();
        ((BrowserTab) currTab).fillHistoryMenu(popupMenu, (JMenu) null);
    }

    public final void refreshQuickAction() {
        quickConnectAction.setEnabled(quickConnectAction.isEnabled());
    }

    public QuickConnectAction quickConnectAction;

    public HistoryAction historyAction;

    /**
     * Host text as of the last key release or parse; loadHostFromField measures length changes
     * against it.
     */
    public String lastHostText;

    /**
     * The split pane's left side holds the protocol box and Host label (west), the host field
     * (center), and the user, password, port, connect and history controls (east). The right side
     * holds the URL box with its open button.
     */
    private void initComponents() {
        splitPane = new JSplitPane();
        topPanel = new JPanel();
        hostField = new JTextField();
        hostPanel = new JPanel();
        hostLabel = new JLabel();
        protocolBox = new JComboBox<String>(SitePropertiesPanel.PROTOCOL_NAMES);
        fieldsPanel = new JPanel();
        userLabel = new JLabel();
        userField = new JTextField();
        passLabel = new JLabel();
        passwordField = new JPasswordField();
        portLabel = new JLabel();
        portField = new JTextField();
        connectButton = new JButton();
        historyButton = new JButton();
        buttonPanel = new JPanel();
        quickButton = new JButton();
        urlField = new JTextField();
        splitPane.setBorder(null);
        topPanel.setLayout(new BorderLayout());
        hostField.setPreferredSize(new Dimension(200, 22));
        // The host field reacts both to presses (Enter connects) and to releases (possible URL
        // split); the other fields react only to presses.
        hostField.addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent evt) {
                handleKeyPressed(QuickConnectBar.this, evt);
            }

            public final void keyReleased(KeyEvent evt) {
                handleKeyReleased(QuickConnectBar.this, evt);
            }
        });
        topPanel.add(hostField, BorderLayout.CENTER);
        hostPanel.setLayout(new GridBagLayout());
        // Label texts come from the strings bundle; a missing key makes getString throw while the
        // bar is being built.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        hostLabel.setText(bundle.getString("Host"));
        hostLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        hostPanel.add(hostLabel, gridBagConstraints);
        protocolBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                handleProtocolChange(QuickConnectBar.this, evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        hostPanel.add(protocolBox, gridBagConstraints);
        topPanel.add(hostPanel, BorderLayout.WEST);
        fieldsPanel.setLayout(new GridBagLayout());
        userLabel.setText(bundle.getString("User"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        fieldsPanel.add(userLabel, gridBagConstraints);
        userField.setPreferredSize(new Dimension(70, 22));
        userField.addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent evt) {
                handleKeyPressed(QuickConnectBar.this, evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        fieldsPanel.add(userField, gridBagConstraints);
        passLabel.setText(bundle.getString("Pass"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        fieldsPanel.add(passLabel, gridBagConstraints);
        passwordField.setPreferredSize(new Dimension(70, 22));
        passwordField.addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent evt) {
                handleKeyPressed(QuickConnectBar.this, evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        fieldsPanel.add(passwordField, gridBagConstraints);
        portLabel.setText(bundle.getString("Port"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        fieldsPanel.add(portLabel, gridBagConstraints);
        // Port starts at 21 and has an IntegerFieldVerifier, yet connect still parses it itself
        // and stops on bad text.
        portField.setText("21");
        portField.setInputVerifier(new IntegerFieldVerifier(true));
        portField.setPreferredSize(new Dimension(40, 22));
        portField.addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent evt) {
                handleKeyPressed(QuickConnectBar.this, evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        fieldsPanel.add(portField, gridBagConstraints);
        // The connect button fires quickConnectAction, whose actionPerformed calls connect on this
        // bar.
        connectButton.setAction(quickConnectAction);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        fieldsPanel.add(connectButton, gridBagConstraints);
        historyButton.setAction(historyAction);
        gridBagConstraints = new GridBagConstraints();
        fieldsPanel.add(historyButton, gridBagConstraints);
        topPanel.add(fieldsPanel, BorderLayout.EAST);
        splitPane.setLeftComponent(topPanel);
        buttonPanel.setLayout(new BorderLayout());
        quickButton.setIcon(AppContext.openUrlIcon);
        quickButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                handleQuickConnect(QuickConnectBar.this, evt);
            }
        });
        buttonPanel.add(quickButton, BorderLayout.EAST);
        urlField.setPreferredSize(new Dimension(80, 22));
        buttonPanel.add(urlField, BorderLayout.CENTER);
        splitPane.setRightComponent(buttonPanel);
        add(splitPane);
    }

    /**
     * Runs on every protocol change. Without a license, choosing any protocol but the first shows
     * the license dialog, but the change still goes through.
     */
    private void updateProtocolFields() {
        int loc;
        if (!AppContext.getInstance().licensed) {
            if (protocolBox.getSelectedIndex() > 0) {
                AppContext.getInstance().showLicenseDialog();
            }
        }

        int port;
        String portStr = portField.getText();
        // Unparsable port text falls back to 21 before asking SiteProfile for a default, so "abc"
        // is passed on as 21; a non-positive result leaves the field as it was.
        port = NumberParser.parseInt(portStr, 21);

        loc = SiteProfile.getDefaultPort(protocolBox.getSelectedIndex() + 1, port);
        if (loc > 0) {
            portField.setText(String.valueOf(loc));
        }
        int sel = protocolBox.getSelectedIndex() + 1;
        // Protocol numbers 8 and 9 pin the host to s3.amazonaws.com and the port to 80 or 443 and
        // lock both fields. If the user is empty, a hint explains that the key pair goes into the
        // user and password fields; any other protocol unlocks the fields.
        if (sel == 8 || sel == 9) {
            hostField.setText("s3.amazonaws.com");
            portField.setText(sel == 8 ? "80" : "443");
            hostField.setEditable(false);
            portField.setEditable(false);
            if (userField.getText().equals("")) {
                String hint = StringUtil.tran("User Name") + ": " + "Access Key ID" + "\n";
                hint = hint + StringUtil.tran("Password") + ": " + "Secret Access Key";
                JOptionPane.showMessageDialog(this, hint, StringUtil.tran("Hint"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            hostField.setEditable(true);
            portField.setEditable(true);
        }
    }

    /**
     * Blank or whitespace-only URL text is ignored.
     */
    private void openQuickUrl() {
        String url = urlField.getText().trim();
        if (!url.equals("")) {
            AppUtils.openUrl(url);
        }
    }

    private JButton historyButton;

    private JButton connectButton;

    private JButton quickButton;

    private JComboBox protocolBox;

    private JLabel hostLabel;

    private JLabel passLabel;

    private JLabel portLabel;

    private JLabel userLabel;

    private JPanel hostPanel;

    private JPanel topPanel;

    private JPanel fieldsPanel;

    private JPanel buttonPanel;

    private JPasswordField passwordField;

    private JSplitPane splitPane;

    private JTextField hostField;

    private JTextField portField;

    private JTextField urlField;

    private JTextField userField;

    /**
     * Splits URL-like host text into the other fields. Parsing runs only when the length changes
     * by more than 3 since the last release. Ordinary typing, one character per release, never
     * triggers it, while a paste from 0 to 20 characters does.
     */
    private void loadHostFromField() {
        String hostText = hostField.getText();

        // Null or blank text only resets the baseline.
        if (lastHostText == null || hostText == null || hostText.trim().equals("")) {
            lastHostText = hostText;
            return;
        }

        // 只在文本长度变化超过 3 个字符时才解析
        if (Math.abs(lastHostText.length() - hostText.length()) <= 3) {
            lastHostText = hostText;
            return;
        }

        SiteProfile profile = new SiteProfile();

        // The path is cleared before parsing, so after a failed parse connect uses an empty path.
        remotePath = "";
        try {
            profile.parseUrl(hostText);
        } catch (MalformedURLException e) {
            lastHostText = hostText;
            return;
        }
        // Only a named user other than "anonymous" overwrites the user and password fields.
        if (!profile.getUser().equals("anonymous") && !profile.getUser().equals("")) {
            userField.setText(profile.getUser());
            passwordField.setText(profile.getPassword());
        }
        hostField.setText(profile.getHost());
        if (profile.getPort() > 0) {
            portField.setText(String.valueOf(profile.getPort()));
        }
        remotePath = profile.remotePath;
        // The baseline becomes the shortened host text, so the next keystroke is compared against
        // it rather than against the pasted URL.
        lastHostText = hostField.getText();
        // Setting the protocol last can fire the combo's action listener and run
        // updateProtocolFields, which may replace the port just filled in.
        protocolBox.setSelectedIndex(profile.protocol - 1);
    }

    private void handleEnterKey(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            connect();
        }
    }

    /**
     * Path part of the last parsed host URL, written by loadHostFromField and read by connect.
     */
    private String remotePath = "";
    /**
     * Refilled by rebuildMenu each time the history button is pressed with the left button.
     */
    public JPopupMenu popupMenu = new JPopupMenu();

    /**
     * These static handlers give the anonymous listeners a route to the private helpers; only
     * handleKeyPressed uses its event.
     */
    public static void handleQuickConnect(QuickConnectBar aQuickConnectBar, ActionEvent evt) {
        aQuickConnectBar.openQuickUrl();
    }


    public static void handleKeyPressed(QuickConnectBar aQuickConnectBar, KeyEvent evt) {
        aQuickConnectBar.handleEnterKey(evt);
    }


    public static void handleKeyReleased(QuickConnectBar aQuickConnectBar, KeyEvent evt) {
        aQuickConnectBar.loadHostFromField();
    }


    public static void handleProtocolChange(QuickConnectBar aQuickConnectBar, ActionEvent evt) {
        aQuickConnectBar.updateProtocolFields();
    }

    /**
     * Static accessors hand the host field and connect button to callers that hold a bar.
     */
    public static JTextField getHostField(QuickConnectBar aQuickConnectBar) {
        return aQuickConnectBar.hostField;
    }

    public static JButton getConnectButton(QuickConnectBar aQuickConnectBar) {
        return aQuickConnectBar.connectButton;
    }
}
