/*
 * Edits one SiteProfile in a Swing form whose four pages of labelled rows hold every setting.
 * showSite copies a profile into the controls, turning out-of-range stored numbers into the first
 * combo entry, and storeSite copies the controls back, trimming text and parsing numbers with
 * fallbacks. differsFrom runs a copy of a profile through storeSite and compares the serialized
 * records. The pages appear either as tabs or stacked in a vertical scroll pane. current holds the
 * profile shown last, and addNotify shows it again when loadOnOpen is set.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Scrollable;

import resources.bundle.StringUtil;

/**
 * The site form of the site manager: one tab per group of settings (General, Connection,
 * Transfer, Commands). Combo indexes give the saved values through the *_VALUES tables.
 */
public final class SitePropertiesPanel extends JPanel {
    /** Protocol names; the index is the protocol number less one. */
    public static final String[] PROTOCOL_NAMES = {"FTP", "FTPS/Implicit", "FTPS/SSL", "FTPS/TLS", "SFTP/SSH", "WebDav", "WebDav/HTTPS", "S3", "S3/HTTPS"};
    /**
     * serverTypeBox is editable, so text typed beyond these three names is saved as typed; a null
     * or empty stored authMode shows as "AUTO".
     */
    private static final String[] SERVER_TYPES = {"AUTO", "UNIX", "WINDOWS"};
    private static final String[] ENCODINGS = {"", "UTF-8", "ISO-8859-1", "windows-1252", "Shift_JIS", "EUC-KR", "GB2312", "Big5"};
    /**
     * Maps a transferModeBox index to the stored transferMode: index 1 (Binary) stores 2, and
     * showSite finds 2 at index 1 again; a stored value missing from the table, such as 1, shows
     * as index 0.
     */
    private static final int[] TRANSFER_VALUES = {0, 2, 3};
    /**
     * Maps permissionBox indexes the same way: index 2 (from Source) stores 3, and a stored 3
     * reads back as index 2.
     */
    private static final int[] PERMISSION_VALUES = {0, 2, 3};

    public JFrame owner;
    /**
     * Profile last passed to showSite, or null. differsFrom compares keys against it and addNotify
     * shows it again.
     */
    public SiteProfile current = null;
    /**
     * Kept in step by setTabsVisible; when false, getSelectedTab reports 0 and setSelectedTab does
     * nothing.
     */
    public boolean tabsVisible = true;
    public boolean loadOnOpen = false;

    public JTabbedPane tabs = new JTabbedPane();
    /**
     * Filled in the constructor, index for index with pageTitles; setTabsVisible moves these same
     * panels between the tab pane and the stacked view.
     */
    public JPanel[] pages = new JPanel[4];
    public String[] pageTitles = {StringUtil.tran("General"), StringUtil.tran("Connection"), StringUtil.tran("Transfer"), StringUtil.tran("Commands")};

    public JTextField nameField = new JTextField();
    /**
     * The selected index is the protocol number less one, as in PROTOCOL_NAMES.
     */
    public JComboBox protocolBox = new JComboBox(PROTOCOL_NAMES);
    public JTextField hostField = new JTextField();
    public JTextField portField = new JTextField(5);
    public JCheckBox anonymousBox = new JCheckBox(StringUtil.tran("Anonymous"));
    public JTextField userField = new JTextField();
    public JPasswordField passwordField = new JPasswordField();
    public JTextField keyFileField = new JTextField();
    public JTextField remotePathField = new JTextField();
    public JTextField localPathField = new JTextField();
    public JTextArea notesArea = new JTextArea(4, 20);

    public JComboBox serverTypeBox = new JComboBox(SERVER_TYPES);
    public JComboBox encodingBox = new JComboBox(ENCODINGS);
    /**
     * Its index, 0 to 2, is stored directly in the profile's retryCount field.
     */
    public JComboBox dataModeBox = new JComboBox(new String[] {StringUtil.tran("Default"), StringUtil.tran("Passive"), StringUtil.tran("Active")});
    public JComboBox transferModeBox = new JComboBox(new String[] {StringUtil.tran("Default"), StringUtil.tran("Binary"), StringUtil.tran("ASCII")});
    /**
     * Its index, 0 to 2, is stored directly in the profile's proxyType field.
     */
    public JComboBox lineEndingBox = new JComboBox(new String[] {StringUtil.tran("Default"), "LF", "CRLF"});
    /**
     * These three fields are parsed with a fallback of 0 and stored in maxConnections,
     * statusInterval and pollInterval.
     */
    public JTextField maxLoginsField = new JTextField(4);
    public JTextField connectTriesField = new JTextField(4);
    public JTextField retryDelayField = new JTextField(4);
    public JCheckBox resumeBox = new JCheckBox(StringUtil.tran("Resume"));
    public JCheckBox firewallBox = new JCheckBox(StringUtil.tran("Use the server address for passive connections"));
    public JCheckBox hiddenBox = new JCheckBox(StringUtil.tran("Show_hidden_files_in_the_remote_browser"));

    /**
     * Each case box gets its own five-name array; the upload index goes to idleTimeout and the
     * download index to bufferSize.
     */
    public JComboBox uploadCaseBox = new JComboBox(caseNames());
    public JComboBox downloadCaseBox = new JComboBox(caseNames());
    public JComboBox permissionBox = new JComboBox(new String[] {StringUtil.tran("No Inheritance"), StringUtil.tran("from Parent"), StringUtil.tran("from Source") + " (FXP)"});
    /**
     * These four boxes are stored in useCompression, useTlsProxy, preserveTimes and useProxyAuth,
     * in that order.
     */
    public JCheckBox byNameBox = new JCheckBox(StringUtil.tran("Transfer by file name from its folder"));
    public JCheckBox skipFilterBox = new JCheckBox(StringUtil.tran("Skip the files in transfer when") + " " + StringUtil.tran("Filters"));
    public JCheckBox gzipBox = new JCheckBox(StringUtil.tran("GZip compressed uploads (S3)"));
    public JCheckBox reducedRedundancyBox = new JCheckBox(StringUtil.tran("Reduced redundancy storage (S3)"));

    public JTextArea commandsArea = new JTextArea(8, 20);

    /**
     * Every control that setEnabled switches, including both browse buttons, which have no field
     * of their own; a control added to a page but not listed here stays enabled when the panel is
     * disabled.
     */
    private JComponent[] fields;

    public SitePropertiesPanel(JFrame owner) {
        this.owner = owner;
        setLayout(new BorderLayout());
        // Editable boxes return typed text from getSelectedItem, which is how storeSite saves a
        // server type or encoding missing from the lists.
        encodingBox.setEditable(true);
        serverTypeBox.setEditable(true);

        // The buttons are built before the pages so each can sit in its row and also be listed in
        // fields.
        JButton keyButton = browseButton(keyFileField, false);
        JButton localButton = browseButton(localPathField, true);
        // form takes alternating label and component entries; an empty label leaves the field
        // alone on its row.
        pages[0] = form(new Object[] {
            StringUtil.tran("Name"), nameField,
            StringUtil.tran("Protocol"), protocolBox,
            StringUtil.tran("Host"), hostField,
            StringUtil.tran("Port"), portField,
            "", anonymousBox,
            StringUtil.tran("User") + " / " + StringUtil.tran("Access Key"), userField,
            StringUtil.tran("Password") + " / " + StringUtil.tran("Secret Key"), passwordField,
            StringUtil.tran("Key File") + " (SFTP)", row(keyFileField, keyButton),
            StringUtil.tran("Remote Path"), remotePathField,
            StringUtil.tran("Local Path"), row(localPathField, localButton),
            StringUtil.tran("Notes"), new JScrollPane(notesArea)});
        pages[1] = form(new Object[] {
            StringUtil.tran("Server Type"), serverTypeBox,
            StringUtil.tran("Server Encoding"), encodingBox,
            StringUtil.tran("Data Mode"), dataModeBox,
            StringUtil.tran("Transfer_Mode"), transferModeBox,
            StringUtil.tran("Line Ending"), lineEndingBox,
            StringUtil.tran("Max Logins"), maxLoginsField,
            StringUtil.tran("Connect_Retry_Count"), connectTriesField,
            StringUtil.tran("Connect_Retry_Delays"), retryDelayField,
            "", resumeBox,
            "", firewallBox,
            "", hiddenBox});
        pages[2] = form(new Object[] {
            StringUtil.tran("Upload") + " " + StringUtil.tran("Name_Case_Conversion"), uploadCaseBox,
            StringUtil.tran("Download") + " " + StringUtil.tran("Name_Case_Conversion"), downloadCaseBox,
            StringUtil.tran("Permission_Inheritance"), permissionBox,
            "", byNameBox,
            "", skipFilterBox,
            "", gzipBox,
            "", reducedRedundancyBox});
        pages[3] = form(new Object[] {
            StringUtil.tran("Commands sent after login, one a line"), new JScrollPane(commandsArea)});

        fields = new JComponent[] {nameField, protocolBox, hostField, portField, anonymousBox, userField, passwordField,
            keyFileField, keyButton, remotePathField, localPathField, localButton, notesArea, serverTypeBox, encodingBox,
            dataModeBox, transferModeBox, lineEndingBox, maxLoginsField, connectTriesField, retryDelayField, resumeBox,
            firewallBox, hiddenBox, uploadCaseBox, downloadCaseBox, permissionBox, byNameBox, skipFilterBox, gzipBox,
            reducedRedundancyBox, commandsArea};

        // a new protocol brings its default port unless the user set a port of their own
        protocolBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Port text that does not parse counts as 0. The protocol number and that port go
                // to getDefaultPort, and the field changes only when it returns a positive port.
                int port = NumberParser.parseInt(portField.getText().trim(), 0);
                int def = SiteProfile.getDefaultPort(protocolBox.getSelectedIndex() + 1, port);
                if (def > 0)
                    portField.setText(String.valueOf(def));
            }
        });
        anonymousBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox's own enabled state is checked too, so user and password stay off
                // while the controls are disabled.
                userField.setEnabled(!anonymousBox.isSelected() && anonymousBox.isEnabled());
                passwordField.setEnabled(!anonymousBox.isSelected() && anonymousBox.isEnabled());
            }
        });
        // Must follow the filling of pages, since it adds them to the tab pane.
        setTabsVisible(true);
    }

    private static String[] caseNames() {
        return new String[] {StringUtil.tran("Default"), StringUtil.tran("Dont_convert"), StringUtil.tran("Lowercase"),
            StringUtil.tran("Uppercase"), StringUtil.tran("First_Letter_Uppercase")};
    }

    /**
     * The chooser opens at the field's current text, limited to folders when directories is true;
     * a cancelled dialog leaves the field unchanged.
     */
    private JButton browseButton(final JTextField field, final boolean directories) {
        JButton b = new JButton("...");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(field.getText());
                if (directories)
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(SitePropertiesPanel.this) == JFileChooser.APPROVE_OPTION)
                    field.setText(chooser.getSelectedFile().getPath());
            }
        });
        return b;
    }

    private static JPanel row(JComponent field, JComponent button) {
        // CENTER gives the field all spare width while the button at EAST keeps its preferred
        // size.
        JPanel p = new JPanel(new BorderLayout());
        p.add(field, BorderLayout.CENTER);
        p.add(button, BorderLayout.EAST);
        return p;
    }

    /** Label and field pairs, one a row; an empty label lets the field start the row. */
    private static JPanel form(Object[] pairs) {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        // Entries are read two at a time, so pair i lands on row i / 2; the pair at i = 4 goes to
        // row 2. An odd-length array throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            c.gridy = i / 2;
            c.gridx = 0;
            // The label column has weight 0, so any extra width goes to the field column.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            p.add(new JLabel((String) pairs[i]), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            p.add((Component) pairs[i + 1], c);
        }
        // The glue takes the row after the last pair and, with weighty 1, soaks up spare height so
        // the rows stay packed at the top.
        c.gridy++;
        c.weighty = 1;
        p.add(Box.createVerticalGlue(), c);
        return p;
    }

    // ------------------------------------------------------------------ tabs

    public final boolean isTabsVisible() {
        return tabsVisible;
    }

    /** With tabs, one page a tab; without, the pages one under the other in a scroll pane. */
    public final void setTabsVisible(boolean visible) {
        tabsVisible = visible;
        // Both containers are emptied first because a page can have only one parent and must leave
        // the tab pane before going into the stacked panel.
        removeAll();
        tabs.removeAll();
        if (visible) {
            for (int i = 0; i < pages.length; i++)
                tabs.addTab(pageTitles[i], pages[i]);
            add(tabs, BorderLayout.CENTER);
        } else {
            // Stacked pages get titled borders in place of tab titles, and WidthTrackingPanel
            // keeps them to the viewport width.
            JPanel all = new WidthTrackingPanel();
            all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
            for (int i = 0; i < pages.length; i++) {
                pages[i].setBorder(BorderFactory.createTitledBorder(pageTitles[i]));
                all.add(pages[i]);
            }
            add(new JScrollPane(all), BorderLayout.CENTER);
        }
        // Tabs already show the titles, so any border left from the stacked mode is cleared.
        if (visible)
            for (int i = 0; i < pages.length; i++)
                pages[i].setBorder(null);
        // Children changed after the panel may already be shown, so layout and painting are
        // requested again.
        revalidate();
        repaint();
    }

    public final int getSelectedTab() {
        return tabsVisible ? tabs.getSelectedIndex() : 0;
    }

    public final void setSelectedTab(int index) {
        // Indexes outside the tab count, or any index in stacked mode, are ignored.
        if (tabsVisible && index >= 0 && index < tabs.getTabCount())
            tabs.setSelectedIndex(index);
    }

    /** The site shown last is shown again when the panel opens. */
    public final void setLoadOnOpen(boolean load) {
        loadOnOpen = load;
    }

    @Override
    public void addNotify() {
        // The peer is created first; showing current afterwards replaces whatever the fields held,
        // unsaved edits included.
        super.addNotify();
        if (loadOnOpen && current != null)
            showSite(current);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < fields.length; i++)
            fields[i].setEnabled(enabled);
        // After everything is switched on, user and password follow the anonymous box again, so
        // enabling with Anonymous checked leaves them off.
        if (enabled) {
            userField.setEnabled(!anonymousBox.isSelected());
            passwordField.setEnabled(!anonymousBox.isSelected());
        }
    }

    // ------------------------------------------------------------------ the site

    private static int indexOf(int[] values, int value) {
        // Linear search returning the index of value, or 0 when absent: indexOf(TRANSFER_VALUES,
        // 3) gives 2, indexOf(TRANSFER_VALUES, 1) gives 0.
        for (int i = 0; i < values.length; i++)
            if (values[i] == value)
                return i;
        return 0;
    }

    private static int index(int value, int size) {
        // Passes a valid index through and turns any other into 0: index(2, 3) gives 2, index(7,
        // 3) and index(-1, 5) give 0.
        return value >= 0 && value < size ? value : 0;
    }

    public final void showSite(SiteProfile site) {
        // current is set even for null, after which differsFrom returns false while the fields
        // keep their old text.
        current = site;
        if (site == null)
            return;
        nameField.setText(site.siteName);
        // Protocols 1 to 9 map to indexes 0 to 8; any other number selects the first entry.
        protocolBox.setSelectedIndex(site.protocol >= 1 && site.protocol <= PROTOCOL_NAMES.length ? site.protocol - 1 : 0);
        hostField.setText(site.host);
        // Written after the protocol so the profile's port replaces anything the protocol listener
        // put in the field.
        portField.setText(String.valueOf(site.getPort()));
        anonymousBox.setSelected(site.anonymous);
        // An anonymous site shows empty user and password fields.
        userField.setText(site.anonymous ? "" : site.getName());
        passwordField.setText(site.anonymous ? "" : site.getPassword());
        // isEnabled keeps both fields off while the whole panel is disabled.
        userField.setEnabled(!site.anonymous && isEnabled());
        passwordField.setEnabled(!site.anonymous && isEnabled());
        keyFileField.setText(site.serverKey);
        remotePathField.setText(site.remotePath);
        localPathField.setText(site.localPath);
        notesArea.setText(site.notes);

        // An authMode missing from SERVER_TYPES still shows, because the box is editable.
        serverTypeBox.setSelectedItem(site.authMode == null || site.authMode.equals("") ? "AUTO" : site.authMode);
        encodingBox.setSelectedItem(site.encoding == null ? "" : site.encoding);
        dataModeBox.setSelectedIndex(index(site.retryCount, 3));
        transferModeBox.setSelectedIndex(indexOf(TRANSFER_VALUES, site.transferMode));
        lineEndingBox.setSelectedIndex(index(site.proxyType, 3));
        maxLoginsField.setText(String.valueOf(site.maxConnections));
        connectTriesField.setText(String.valueOf(site.statusInterval));
        retryDelayField.setText(String.valueOf(site.pollInterval));
        resumeBox.setSelected(site.allowResume);
        firewallBox.setSelected(site.useFirewall);
        hiddenBox.setSelected(site.showHidden);

        // Both case boxes hold five entries, so stored numbers 0 to 4 show and others fall back to
        // Default.
        uploadCaseBox.setSelectedIndex(index(site.idleTimeout, 5));
        downloadCaseBox.setSelectedIndex(index(site.bufferSize, 5));
        permissionBox.setSelectedIndex(indexOf(PERMISSION_VALUES, site.permissionMode));
        byNameBox.setSelected(site.useCompression);
        skipFilterBox.setSelected(site.useTlsProxy);
        gzipBox.setSelected(site.preserveTimes);
        reducedRedundancyBox.setSelected(site.useProxyAuth);

        commandsArea.setText(site.proxyNotes);
    }

    public final void storeSite(SiteProfile site) {
        if (site == null)
            return;
        site.siteName = nameField.getText().trim();
        site.protocol = protocolBox.getSelectedIndex() + 1;
        site.setHostName(hostField.getText().trim());
        // Port text that does not parse falls back to getDefaultPort for the chosen protocol with
        // a port of 0.
        site.setPort(NumberParser.parseInt(portField.getText().trim(), SiteProfile.getDefaultPort(site.protocol, 0)));
        site.anonymous = anonymousBox.isSelected();
        // With Anonymous checked, the site's user and password are left as they were rather than
        // cleared.
        if (!site.anonymous) {
            site.setUser(userField.getText().trim());
            // The password is taken untrimmed, unlike the other text fields.
            site.setPassword(new String(passwordField.getPassword()));
        }
        site.serverKey = keyFileField.getText().trim();
        site.remotePath = remotePathField.getText().trim();
        site.localPath = localPathField.getText().trim();
        site.notes = notesArea.getText();

        Object type = serverTypeBox.getSelectedItem();
        // A blank or missing server type is saved as "AUTO", the same value showSite selects for
        // it.
        site.authMode = type == null || type.toString().trim().equals("") ? "AUTO" : type.toString().trim();
        Object enc = encodingBox.getSelectedItem();
        site.encoding = enc == null ? "" : enc.toString().trim();
        site.retryCount = dataModeBox.getSelectedIndex();
        // Math.max keeps an index of -1, when nothing is selected, from indexing the table; it
        // then stores the first value.
        site.transferMode = TRANSFER_VALUES[Math.max(0, transferModeBox.getSelectedIndex())];
        site.proxyType = lineEndingBox.getSelectedIndex();
        // Text that does not parse is stored as 0.
        site.maxConnections = NumberParser.parseInt(maxLoginsField.getText().trim(), 0);
        site.statusInterval = NumberParser.parseInt(connectTriesField.getText().trim(), 0);
        site.pollInterval = NumberParser.parseInt(retryDelayField.getText().trim(), 0);
        site.allowResume = resumeBox.isSelected();
        site.useFirewall = firewallBox.isSelected();
        site.showHidden = hiddenBox.isSelected();

        site.idleTimeout = uploadCaseBox.getSelectedIndex();
        site.bufferSize = downloadCaseBox.getSelectedIndex();
        site.permissionMode = PERMISSION_VALUES[Math.max(0, permissionBox.getSelectedIndex())];
        site.useCompression = byNameBox.isSelected();
        site.useTlsProxy = skipFilterBox.isSelected();
        site.preserveTimes = gzipBox.isSelected();
        site.useProxyAuth = reducedRedundancyBox.isSelected();

        site.proxyNotes = commandsArea.getText();
    }

    /** Whether the form holds other values than the site it shows (no site shown: none). */
    public final boolean differsFrom(SiteProfile site) {
        // Only the profile currently shown is compared; a different key, or no site at all, counts
        // as unchanged.
        if (site == null || current == null || !site.getKey().equals(current.getKey()))
            return false;
        SiteNode before = SiteNode.create();
        // The site is copied through a record so storeSite writes into the copy, not into the
        // profile being checked.
        site.saveTo(before, true);
        SiteProfile edited = SiteProfile.fromRecord(before);
        // The copy gets the site's password so that the comparison below starts from it.
        edited.setPassword(site.getPassword());
        storeSite(edited);
        SiteNode after = SiteNode.create();
        edited.saveTo(after, true);
        // The passwords are compared directly, then removed from both records so the text
        // comparison covers only the other settings.
        if (!site.getPassword().equals(edited.getPassword()))
            return true;
        before.setPassword(null);
        after.setPassword(null);
        StringWriter x = new StringWriter(), y = new StringWriter();
        try {
            before.writeTo(x, "");
            after.writeTo(y, "");
        } catch (IOException e) {
            // A failed write counts as a change.
            return true;
        }
        return !x.toString().equals(y.toString());
    }

    /** Scrolls up and down only: the pages take the width of the view. */
    private static final class WidthTrackingPanel extends JPanel implements Scrollable {
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        /**
         * One unit step scrolls 16 pixels; a block step scrolls one visible height.
         */
        public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
            return 16;
        }

        public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
            return r.height;
        }

        /**
         * Tracking the viewport width stretches the pages across it and prevents a horizontal
         * scroll bar; the height is not tracked, so taller content scrolls vertically.
         */
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
