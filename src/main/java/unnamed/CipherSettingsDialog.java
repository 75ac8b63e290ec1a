/*
 * Shows a dialog with two tabs, TLS/SSL and SSH, each holding a CipherSuitePanel built from
 * GlobalOptions. The constructor builds the empty tabs first, then loadCipherSuites fills them, so
 * both panel fields are set before any button can fire. OK copies each panel's customize flag and
 * enabledSuites list back into GlobalOptions, persists them and closes. Cancel and the window's
 * close button only dispose, leaving GlobalOptions untouched.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import resources.bundle.StringUtil;

public final class CipherSettingsDialog extends JDialog
{
    public CipherSuitePanel tlsPanel = null;
    public CipherSuitePanel sshPanel = null;
    private JButton cancelButton;
    private JButton okButton;
    private JPanel buttonPanel;
    private JPanel sshTab;
    private JPanel tlsTab;
    private JTabbedPane tabbedPane;

    public CipherSettingsDialog(Frame parent, boolean modal)
    {
        super(parent, StringUtil.tran("Cipher Settings"), modal);
        initComponents();
        loadCipherSuites();
        // Runs after the pack() in initComponents, so this fixed 650x400 size replaces the packed
        // size.
        setSize(650, 400);
        // Centers over the application's main frame, not over the parent passed in.
        AppUtils.centerDialogOn(AppContext.getInstance().mainFrame, this);
    }

    private void initComponents()
    {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        tabbedPane = new JTabbedPane();
        tlsTab = new JPanel();
        sshTab = new JPanel();

        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window behaves like Cancel and
        // nothing is saved.
        setDefaultCloseOperation(2);

        okButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("ok"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onOkClicked(CipherSettingsDialog.this, evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onCancelClicked(CipherSettingsDialog.this, evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        tlsTab.setLayout(new BorderLayout());
        tabbedPane.addTab("TLS/SSL", tlsTab);

        sshTab.setLayout(new BorderLayout());
        tabbedPane.addTab("SSH", sshTab);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        pack();
    }

    /**
     * Cancel changes and close the dialog
     */
    private void cancel()
    {
        this.dispose();        
    }

    /**
     * Saves the changes
     */
    private void save()
    {
        // tlsPanel and sshPanel are assigned by loadCipherSuites during construction, so they are
        // set by the time OK can be clicked.
        GlobalOptions.getInstance().sslTlsEnabled = tlsPanel.customize;
        GlobalOptions.getInstance().sslTlsCiphers = tlsPanel.enabledSuites;

        GlobalOptions.getInstance().sshEnabled = sshPanel.customize;
        GlobalOptions.getInstance().sshCiphers = sshPanel.enabledSuites;

        // Persists only after all four fields are assigned, so the stored options hold both tabs'
        // choices together.
        GlobalOptions.getInstance().saveOptions();

        this.dispose();
    }

    private void loadCipherSuites()
    {
        // The first list given to the panel holds every suite the SSL interface reports as
        // supported; the second is a copy of the stored sslTlsCiphers selection.
        String[] tlsCiphers = GlobalOptions.getInstance().getSslInterface().getSupportedCipherSuites();
        List tlsEnabledList = new ArrayList<String>(tlsCiphers.length);
        List tlsDisabledList = new ArrayList<String>();

        for (int iter = 0; iter < tlsCiphers.length; iter++)
        {
            tlsEnabledList.add(tlsCiphers[iter]);
        }

        tlsDisabledList.addAll(GlobalOptions.getInstance().sslTlsCiphers);

        tlsPanel = new CipherSuitePanel(tlsEnabledList,
                tlsDisabledList,
                GlobalOptions.getInstance().sslTlsEnabled,
                StringUtil.tran("Config cipher suites for FTPS_Implicit_FTPS_SSL_FTPS_TLS_and_WebDav_HTTPS"));
        tlsTab.add(tlsPanel, BorderLayout.NORTH);

        // For SSH the full list comes from CipherCatalog rather than a live interface, and the
        // stored sshCiphers selection is copied into a new list, so the panel is not handed the
        // GlobalOptions list object itself.
        List sshEnabledList = CipherCatalog.getAllSuites();
        List sshDisabledList = new ArrayList<String>();
        sshDisabledList.addAll(GlobalOptions.getInstance().sshCiphers);

        sshPanel = new CipherSuitePanel(sshEnabledList,
                sshDisabledList,
                GlobalOptions.getInstance().sshEnabled,
                StringUtil.tran("Config_cipher_suites_for_SFTP_SSH"));
        sshTab.add(sshPanel, BorderLayout.NORTH);
    }

    /**
     * Static entry points used by the button listeners; each forwards to the private save or
     * cancel of the given dialog.
     */
    public static void onOkClicked(CipherSettingsDialog dialog, ActionEvent evt)
    {
        dialog.save();        
    }

    public static void onCancelClicked(CipherSettingsDialog dialog, ActionEvent evt)
    {
        dialog.cancel();
    }
}
