/*
 * Builds a modal dialog with a header logo, labels for the title and version, a slogan and a home
 * page link, a read-only styled text pane in a scroll pane, and OK, System Information and Buy
 * buttons. The constructor must call initComponents before populateInfo, because populateInfo
 * writes into the labels, text pane and buy button that initComponents creates and lays out.
 * populateInfo first fills the text pane with license details and a credits footer. The System
 * Information button replaces that text with runtime details through showSystemInfo. Each button
 * listener goes through a static handle method that receives the dialog as an argument.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

/**
 * The About/Version dialog box.
 */
public final class AboutDialog extends JDialog {
    /**
     * Field initializers run after super(...) but before the constructor body, so this action
     * already exists when populateInfo binds it to the root pane.
     */
    private CloseAction closeAction = new CloseAction(this);

    private JButton buyButton;
    private JButton okButton;
    private JButton systemInfoButton;

    private JLabel architectLabel;
    private JLabel homeLabel;
    private JLabel versionLabel;
    private JLabel sloganLabel;
    private JLabel iconLabel;

    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JPanel infoPanel;
    private JPanel headerPanel;

    private JScrollPane scrollPane;
    private JTextPane infoPane;

    /**
     * Creates an AboutDialog object with the specified owner.
     *
     * @param owner Frame
     */
    public AboutDialog(JFrame owner) {
        // The true flag makes the dialog modal, so showing it blocks input to the owner frame
        // until it is closed; the title comes from the shared application context.
        super(owner, AppContext.getInstance().appTitle, true);
        initComponents();
        this.populateInfo();
        // Applied after initComponents has packed the dialog, so this fixed size overrides the
        // packed size; since resizing is turned off, this is the size the user sees.
        this.setSize(438, 500);
        // Centering runs last so it uses the final size set just above.
        AppUtils.centerDialogOn(owner, this);
    } // constructor

    /**
     * Creates the components and sets the needed flags.
     */
    private void initComponents() {
        infoPanel = new JPanel();
        versionLabel = new JLabel();
        architectLabel = new JLabel();
        sloganLabel = new JLabel();
        homeLabel = new JLabel();
        headerPanel = new JPanel();
        iconLabel = new JLabel();
        contentPanel = new JPanel();
        scrollPane = new JScrollPane();
        infoPane = new JTextPane();
        buttonPanel = new JPanel();
        okButton = new JButton();
        systemInfoButton = new JButton();
        buyButton = new JButton();
        // Closing from the window frame disposes the dialog, the same result as the OK button
        // reaching close.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setResizable(false);
        infoPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        versionLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        // Placeholder text; populateInfo replaces it with the title and version from the
        // application context.
        versionLabel.setText("AcmeClient version 1.00 beta");
        versionLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        infoPanel.add(versionLabel);
        // populateInfo hides this label immediately after construction.
        architectLabel.setText("Architect: ");
        architectLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        infoPanel.add(architectLabel);
        sloganLabel.setFont(new java.awt.Font("Dialog", Font.ITALIC, 12));
        // The bundle is looked up by its resource path and reused below for the slogan and all
        // three button captions; getString throws MissingResourceException for an absent key,
        // which makes the constructor fail.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        sloganLabel.setText(bundle.getString("FTP_cross_the_world"));
        sloganLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        infoPanel.add(sloganLabel);
        homeLabel.setText("Home: ");
        homeLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        infoPanel.add(homeLabel);
        // The labels take CENTER, the header with the logo takes NORTH, and the text pane with the
        // buttons takes SOUTH.
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(iconLabel, BorderLayout.CENTER);
        getContentPane().add(headerPanel, BorderLayout.NORTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        contentPanel.setLayout(new BorderLayout());
        // The scroll pane's preferred size sets the text area's size in the packed layout. Setting
        // the text pane's preferred size to null lets it size from its own content, so long text
        // scrolls instead of being cut off.
        scrollPane.setPreferredSize(new java.awt.Dimension(200, 150));
        infoPane.setEditable(false);
        infoPane.setPreferredSize(null);
        scrollPane.setViewportView(infoPane);
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        okButton.setText(bundle.getString("ok"));
        // Each listener passes the enclosing dialog to a static handler instead of calling
        // instance methods directly.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleOk(AboutDialog.this, e);
            } // actionPerformed()
        });
        buttonPanel.add(okButton);
        systemInfoButton.setText(bundle.getString("System_Information"));
        systemInfoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleSystemInfo(AboutDialog.this, e);
            } // actionPerformed()
        });
        buttonPanel.add(systemInfoButton);
        buyButton.setText(bundle.getString("Buy"));
        buyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleBuy(AboutDialog.this, e);
            } // actionPerformed()
        });
        buttonPanel.add(buyButton);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPanel, BorderLayout.SOUTH);
        // pack computes an initial size from the preferred sizes; the constructor then replaces it
        // with a fixed size.
        this.pack();
    } // initComponents()


    private void close() {
        this.dispose();
    } // close()


    /**
     * Clears the pane, then appends each field at the document's current end, so the text order
     * follows the order of the insert calls. Bold is used for field names and normal text for
     * values, both in the log font from global options and over the dialog's background.
     */
    private void showSystemInfo() {
        infoPane.setText("");
        StyledDocument doc = (StyledDocument) infoPane.getDocument();
        Style normalStyle = doc.addStyle("normalStyle", null);
        StyleConstants.setItalic(normalStyle, false);
        StyleConstants.setBold(normalStyle, false);
        StyleConstants.setFontFamily(normalStyle, GlobalOptions.getInstance().logFontName);
        StyleConstants.setFontSize(normalStyle, GlobalOptions.getInstance().logFontSize);
        StyleConstants.setBackground(normalStyle, this.getBackground());
        StyleConstants.setForeground(normalStyle, Color.BLACK);
        Style boldStyle = doc.addStyle("boldStyle", null);
        StyleConstants.setItalic(boldStyle, false);
        StyleConstants.setBold(boldStyle, true);
        StyleConstants.setFontFamily(boldStyle, GlobalOptions.getInstance().logFontName);
        StyleConstants.setFontSize(boldStyle, GlobalOptions.getInstance().logFontSize);
        StyleConstants.setBackground(boldStyle, this.getBackground());
        StyleConstants.setForeground(boldStyle, Color.BLACK);
        GlobalOptions.getInstance().getDateTimeFormat();
        try {
            // Every insert uses doc.getLength() as its offset, so text is always appended; an
            // offset outside 0..length would throw BadLocationException.
            doc.insertString(doc.getLength(), "Prodcut Version: ", boldStyle);
            doc.insertString(doc.getLength(), AppContext.getInstance().appTitle + " " + AppContext.getInstance().version,
                    normalStyle);
            doc.insertString(doc.getLength(), "\n", normalStyle);

            doc.insertString(doc.getLength(), "Java: ", boldStyle);
            String sysValue = System.getProperty("java.version");
            String jvmName = System.getProperty("java.vm.name");
            if (sysValue == null)
                sysValue = "Unknown";
            // Produces a line such as "Java: 17.0.2; OpenJDK 64-Bit Server VM", with the version
            // and VM name joined by a semicolon.
            doc.insertString(doc.getLength(), sysValue + "; " + jvmName, normalStyle);
            // The vendor is read here but written only after the newline and its bold caption
            // below.
            sysValue = System.getProperty("java.vm.vendor");
            doc.insertString(doc.getLength(), "\n", normalStyle);

            doc.insertString(doc.getLength(), "Java Vendor: ", boldStyle);
            doc.insertString(doc.getLength(), sysValue, normalStyle);
            doc.insertString(doc.getLength(), "\n", normalStyle);

            doc.insertString(doc.getLength(), "Operating System: ", boldStyle);
            sysValue = System.getProperty("os.name");
            if (sysValue == null) {
                sysValue = "Unknwon";
            } // if
            // Builds one line such as "Linux version 5.15 running on amd64; UTF-8; en_US" from the
            // OS name, version, architecture, file.encoding and default locale.
            sysValue += " version " + System.getProperty("os.version");
            sysValue += " running on " + System.getProperty("os.arch");
            sysValue += "; " + System.getProperty("file.encoding");
            sysValue += "; " + Locale.getDefault().toString();
            doc.insertString(doc.getLength(), sysValue, normalStyle);
            doc.insertString(doc.getLength(), "\n", normalStyle);

            doc.insertString(doc.getLength(), "ACMECLIENT_CONFIG_HOME: ", boldStyle);
            // The configuration directory's absolute path is the last entry, so no newline follows
            // it.
            sysValue = "" + AppPaths.getConfigDir().getAbsolutePath();
            doc.insertString(doc.getLength(), sysValue, normalStyle);

        }
        catch (BadLocationException be) {
            // A failed insert prints the stack trace and leaves the pane holding whatever was
            // appended before the failure.
            be.printStackTrace();
        } // try catch
    } // showSystemInfo()


    /**
     * Static because it needs no dialog state; the address comes from the application context.
     */
    private static void openBuyPage() {
        AppUtils.openUrl(AppContext.purchaseUrl);
    }

    /**
     * Sets the contents of all the fields of the dialog box.
     */
    private void populateInfo() {
        // Binding with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the close action's key binding fire
        // while any component inside the dialog has focus.
        NamedAction.bind(getRootPane(), closeAction, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        architectLabel.setVisible(false);
        versionLabel.setText(AppContext.getInstance().appTitle + " " + AppContext.getInstance().version);
        // Shows the localized Homepage caption followed by the page constant from ImageLoader; the
        // click listener opens a separate address taken from the application context.
        homeLabel.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Homepage") + ": " + ImageLoader.HOME_PAGE);
        homeLabel.addMouseListener(new ClickableLinkListener(homeLabel, 1, AppContext.indexUrl));
        // style of info pane
        infoPane.setBackground(this.getBackground());
        StyledDocument doc = (StyledDocument) infoPane.getDocument();
        Style normalStyle = doc.addStyle("normalStyle", null);
        StyleConstants.setItalic(normalStyle, false);
        StyleConstants.setBold(normalStyle, false);
        StyleConstants.setFontFamily(normalStyle, GlobalOptions.getInstance().logFontName);
        StyleConstants.setFontSize(normalStyle, GlobalOptions.getInstance().logFontSize);
        StyleConstants.setBackground(normalStyle, this.getBackground());
        StyleConstants.setForeground(normalStyle, Color.BLACK);
        Style boldStyle = doc.addStyle("boldStyle", null);
        StyleConstants.setItalic(boldStyle, false);
        StyleConstants.setBold(boldStyle, true);
        StyleConstants.setFontFamily(boldStyle, GlobalOptions.getInstance().logFontName);
        StyleConstants.setFontSize(boldStyle, GlobalOptions.getInstance().logFontSize);
        StyleConstants.setBackground(boldStyle, this.getBackground());
        StyleConstants.setForeground(boldStyle, Color.BLACK);
        // Used only to print the evaluation expiry date.
        DateFormat dateFormat = GlobalOptions.getInstance().getDateTimeFormat();
        try {
            // When unlicensed, the pane holds a single thank-you line. When licensed, messageCount
            // chooses the text: 0 gives a single-user or evaluation license, 1 gives multi-user, 2
            // gives a site license, and any other value prints only the closing thank-you. The
            // shared footer follows in every case.
            if (!AppContext.getInstance().licensed) {
                // setText replaces any earlier content, so the document holds only this translated
                // line before the footer is appended.
                infoPane.setText(StringUtil.tran("Thanks for using this product"));
            } // if
            else {
                infoPane.setText("");
                if (AppContext.getInstance().messageCount == 0) {
                    // A startTime equal to Long.MAX_VALUE marks a registered single-user license
                    // with no expiry, and the Buy button is hidden. Any smaller value is treated
                    // as an evaluation whose expiry date is printed below; for example, startTime
                    // 0 formats as the epoch instant.
                    if (AppContext.getInstance().startTime == Long.MAX_VALUE) {
                        doc.insertString(doc.getLength(), StringUtil.tran("Registered License Single User") + "\n", boldStyle);
                        buyButton.setVisible(false);
                    } else {
                        doc.insertString(doc.getLength(), StringUtil.tran("Evaluation License") + "\n", boldStyle);
                    } // if () else
                    // The name and email lines print the context's lastDirectory and lastFile
                    // values.
                    doc.insertString(doc.getLength(), StringUtil.tran("Name") + ": " + AppContext.getInstance().lastDirectory + "\n", boldStyle);
                    doc.insertString(doc.getLength(), StringUtil.tran("Email") + ": " + AppContext.getInstance().lastFile + "\n", boldStyle);
                    if (AppContext.getInstance().startTime < Long.MAX_VALUE) {
                        doc.insertString(doc.getLength(), StringUtil.tran("Valid until") + ": " + dateFormat.format(new Date(AppContext.getInstance().startTime)) + "\n", boldStyle);
                    } // if
                } // if
                else if (AppContext.getInstance().messageCount == 1 || AppContext.getInstance().messageCount == 2) {
                    // Multi-user and site licenses both hide the Buy button.
                    buyButton.setVisible(false);
                    if (AppContext.getInstance().messageCount == 2) {
                        doc.insertString(doc.getLength(), StringUtil.tran("Registered License Site License") + "\n", boldStyle);
                        doc.insertString(doc.getLength(), StringUtil.tran("Organization") + ": " + AppContext.getInstance().lastDirectory + "\n", boldStyle);
                        doc.insertString(doc.getLength(), StringUtil.tran("Email") + ": " + AppContext.getInstance().lastFile + "\n", boldStyle);
                    } // if
                    else {
                        doc.insertString(doc.getLength(), StringUtil.tran("Registered_License_Multi_User") + "\n", boldStyle);
                        doc.insertString(doc.getLength(), StringUtil.tran("Organization") + ": " + AppContext.getInstance().lastDirectory + "\n", boldStyle);
                        doc.insertString(doc.getLength(), StringUtil.tran("Email") + ": " + AppContext.getInstance().lastFile + "\n", boldStyle);
                        // In the multi-user case startTime is printed as the user count rather
                        // than formatted as a date.
                        doc.insertString(doc.getLength(), StringUtil.tran("Number of User") + ": " + AppContext.getInstance().startTime + "\n", boldStyle);
                    } // if
                } // if () else
                doc.insertString(doc.getLength(), StringUtil.tran("Thank you for support of this product") + ".", boldStyle);
            } // if () else
            // The footer is appended for every license state, after the branch above.
            doc.insertString(doc.getLength(), "\n\nCopyright 2005-2010 Acme Labs.", boldStyle);
            doc.insertString(doc.getLength(), "\n\n" + StringUtil.tran("Our Special Thanks to") + ":", normalStyle);
            doc.insertString(doc.getLength(), "\nJordan Ellis", normalStyle);
            doc.insertString(doc.getLength(), "\nSam Porter", normalStyle);
            doc.insertString(doc.getLength(), "\nAlex Morgan", normalStyle);
            doc.insertString(doc.getLength(), "\nRiley Quinn Avery Lane", normalStyle);
            doc.insertString(doc.getLength(), "\n\n", normalStyle);
            doc.insertString(doc.getLength(), "-------------------\n", normalStyle);
            doc.insertString(doc.getLength(), "This product includes softwares developed by:\n", boldStyle);
            doc.insertString(doc.getLength(), "Apache Software Foundation (http://www.apache.org/) in Apache License Version 2.0\n", normalStyle);
            doc.insertString(doc.getLength(), "Computer Associates (http://www.ca.com/) in Computer Associates Open Source Software License\n", normalStyle);
            doc.insertString(doc.getLength(), "SSHTools (http://www.sshtools.com/) in Apache Style License\n", normalStyle);
            doc.insertString(doc.getLength(), "JetS3t (https://jets3t.dev.java.net/) in Apache License Version 2.0\n", normalStyle);
            doc.insertString(doc.getLength(), "JmDNS (http://jmdns.sourceforge.net/) in Apache License Version 2.0\n", normalStyle);
            doc.insertString(doc.getLength(), "TrueZIP (https://truezip.dev.java.net/) in Apache License Version 2.0\n", normalStyle);
            doc.insertString(doc.getLength(), "Resource Monitor Library by Sun Microsystems\n", normalStyle);
            // goto the very top
            infoPane.setCaretPosition(0);
            // Set inside the try block, so a BadLocationException from any insert above skips it
            // and the header shows no logo.
            this.iconLabel.setIcon(AppContext.logoPaneIcon);
        }
        catch (BadLocationException be) {
            ;
        } // try catch
    } // populateInfo()


    /**
     * Handles the event of clicking the OK button. It simply closes the dialog
     * box without further processing.
     *
     * @param diag  AboutDialog A reference to the dialog box that is closing
     * @param event ActionEvent
     */
    public static void handleOk(AboutDialog diag, ActionEvent event) {
        diag.close();
    } // handleOk()


    /**
     * Handles the event of clicking the System Information button. It shows
     * the system information in the info pane.
     *
     * @param diag  AboutDialog A reference to the dialog box
     * @param event ActionEvent
     */
    public static void handleSystemInfo(AboutDialog diag, ActionEvent event) {
        diag.showSystemInfo();
    } // handleSystemInfo()


    /**
     * Handles the event of clicking the Buy button. It opens the purchase page.
     *
     * @param diag  AboutDialog A reference to the dialog box
     * @param event ActionEvent
     */
    public static void handleBuy(AboutDialog diag, ActionEvent event) {
        // Neither argument is used; the page opens while the dialog stays open.
        openBuyPage();
    } // handleBuy()


} // AboutDialog
