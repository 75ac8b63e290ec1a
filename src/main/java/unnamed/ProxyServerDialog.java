/*
 * Edits or creates one proxy entry: given an existing ProxySettings the form is prefilled,
 * otherwise it starts blank. The caller also passes the list of existing proxies so save can
 * reject a name already in use. On OK, save checks host, type and name, highlights every failing
 * field with AppContext.highlightColor and keeps the dialog open. When all checks pass it builds a
 * new ProxySettings, stores it in proxy, sets saved to true and disposes. The caller reads proxy
 * and saved once the dialog closes; Cancel or closing the window leaves saved false and proxy as
 * passed in.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import resources.bundle.StringUtil;

public final class ProxyServerDialog extends JDialog
{
    public unnamed.ProxySettings proxy = null;
    /**
     * The combo box's background, captured in populateFields before any highlighting, so save can
     * undo the type highlight.
     */
    private Color defaultBackground = null;

    /**
     * TRUE if changes were made and saved, otherwise FALSE.
     */
    public boolean saved = false;
    /**
     * Existing proxies, each cast to ProxySettings during the duplicate-name check; it must be
     * non-null whenever save reaches that check.
     */
    public List proxyList = null;
    private JButton cancelButton;
    private JButton okButton;
    private JComboBox typeCombo;
    private JLabel domainLabel;
    private JLabel hostLabel;
    private JLabel nameLabel;
    private JLabel passwordLabel;
    private JLabel portLabel;
    private JLabel typeLabel;
    private JLabel userLabel;
    private JPanel buttonPanel;
    private JPanel formPanel;
    private JPasswordField passwordField;
    private JTextField domainField;
    private JTextField hostField;
    private JTextField nameField;
    private JTextField portField;
    private JTextField userField;

    public ProxyServerDialog(Dialog parent, boolean modal, List proxyList, unnamed.ProxySettings proxy)
    {
        super(parent,
                ResourceBundle.getBundle("resources/bundle/strings").getString("Add_Proxy_Server"),
                modal);
        this.proxy = proxy;
        this.proxyList = proxyList;

        // Init components
        initComponents();
        // Must follow initComponents, because it reads the combo background and fills the fields
        // created there.
        populateFields();

        AppUtils.centerDialog(this);
    }

    private void populateFields()
    {
        // Read before any validation has recolored the combo, so this is its normal color.
        defaultBackground = typeCombo.getBackground();
        if (proxy != null)
        {
            // Type 1 maps to combo index 0, the blank entry that save never accepts, so such a
            // proxy is not offered for editing and the dialog disposes itself; the constructor
            // still goes on to center it.
            if (proxy.proxyType == 1)
            {
                this.dispose();
                return;
            }

            // Stored types are the combo index plus one, for example type 4 selects index 3, "SOCK
            // 5".
            typeCombo.setSelectedIndex(proxy.proxyType - 1);
            nameField.setText(proxy.proxyName);
            hostField.setText(proxy.proxyHost);
            portField.setText(String.valueOf(proxy.proxyPort));
            if (proxy.password != null)
            {
                userField.setText(proxy.password);
            }
            if (proxy.username != null)
            {
                passwordField.setText(proxy.username);
            }
            if (proxy.realm != null)
            {
                domainField.setText(proxy.realm);
            }

            // These listeners are attached only when an existing proxy is being edited, not for a
            // new one.
            nameField.addMouseListener(new EditorFocusListener(nameField));
            hostField.addMouseListener(new EditorFocusListener(hostField));
            portField.addMouseListener(new EditorFocusListener(portField));
            userField.addMouseListener(new EditorFocusListener(userField));
            passwordField.addMouseListener(new EditorFocusListener(passwordField));
        }
    }

    private void initComponents()
    {
        formPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        typeLabel = new JLabel();
        typeCombo = new JComboBox<String>();
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portField = new JTextField();
        userLabel = new JLabel();
        userField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        domainLabel = new JLabel();
        domainField = new JTextField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes like Cancel, so saved stays false.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        formPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // Four-column grid: labels sit in column 0, the port and password labels in column 2; the
        // name, type and domain fields span columns 1 to 3, while host/port and user/password
        // share a row.
        formPanel.setLayout(new GridBagLayout());

        ResourceBundle msg = ResourceBundle.getBundle("resources/bundle/strings");

        nameLabel.setText(msg.getString("Name"));
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        // The bottom inset of 13 instead of 3 sets the name row apart from the rest of the form.
        gbc.insets = new Insets(3, 3, 13, 3);
        formPanel.add(nameLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 13, 3);
        formPanel.add(nameField, gbc);

        typeLabel.setText(msg.getString("Type"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(typeLabel, gbc);

        // Index 0 is an empty entry, so a new proxy starts with no type chosen; save rejects index
        // 0 and stores the index plus one.
        typeCombo.setModel(new DefaultComboBoxModel<String>(new String[]
                {"", "HTTP", "SOCK 4", "SOCK 5", "FTP OPEN", "FTP SITE"}));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(typeCombo, gbc);

        hostLabel.setText(msg.getString("Host"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(hostLabel, gbc);

        // The fields that share a row with another field all get the same preferred 100x28 size.
        hostField.setPreferredSize(new Dimension(100, 28));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(hostField, gbc);

        portLabel.setText(msg.getString("Port"));
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(portLabel, gbc);

        portField.setPreferredSize(new Dimension(100, 28));
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(portField, gbc);

        userLabel.setText(msg.getString("User"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(userLabel, gbc);

        userField.setPreferredSize(new Dimension(100, 28));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(userField, gbc);

        passwordLabel.setText(msg.getString("Password"));
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(passwordLabel, gbc);

        passwordField.setPreferredSize(new Dimension(100, 28));
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(passwordField, gbc);

        domainLabel.setText(msg.getString("Domain"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(domainLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 3, 3);
        formPanel.add(domainField, gbc);

        getContentPane().add(formPanel, BorderLayout.CENTER);

        okButton.setText(msg.getString("ok"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onOkClicked(ProxyServerDialog.this, evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText(msg.getString("cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onCancelClicked(ProxyServerDialog.this, evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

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
        // A text field's current background serves as the normal color for clearing earlier
        // highlights on the host and name fields; the combo uses defaultBackground instead, since
        // its normal color can differ.
        Color color = userField.getBackground();
        boolean errors = false;

        // Reset colors
        hostField.setBackground(color);
        nameField.setBackground(color);
        typeCombo.setBackground(defaultBackground);

        String name = nameField.getText().trim();
        String host = hostField.getText().trim();
        // 21 is passed as the default to NumberParser.parseInt for the port text; the port gets no
        // other check.
        int port = NumberParser.parseInt(portField.getText(), 21);
        String username = userField.getText().trim();
        String password = String.valueOf(passwordField.getPassword()).trim();
        String realm = domainField.getText().trim();

        // Validate host
        if (host.equals(""))
        {
            // All three checks run even after one fails, so several fields can be highlighted in a
            // single attempt.
            hostField.setBackground(AppContext.highlightColor);
            hostField.requestFocus();
            errors = true;
        }

        // Validate type
        if (typeCombo.getSelectedIndex() <= 0)
        {
            // The blank entry at index 0 counts as no type, so a type is required.
            typeCombo.setBackground(AppContext.highlightColor);
            errors = true;
        }

        // Validate name
        if (name.equals(""))
        {
            nameField.setBackground(AppContext.highlightColor);
            errors = true;
        } else
        // Check for duplicated name
        {
            String current = nameField.getText().trim();
            // The duplicate check is skipped when editing and the name is unchanged, so an entry
            // never clashes with itself; for a new or renamed proxy every list entry is compared.
            if (proxy == null || (proxy != null && !current.equals(proxy.proxyName)))
            {
                for (int iter = 0; iter < proxyList.size(); iter++)
                {
                    unnamed.ProxySettings s = (unnamed.ProxySettings) (proxyList.get(iter));
                    // The comparison is exact and case-sensitive against the trimmed name; the
                    // break stops at the first match, so only one warning appears.
                    if (current.equals(s.proxyName))
                    {
                        JOptionPane.showMessageDialog(ProxyServerDialog.this,
                                                      StringUtil.tran("The name already exists in the proxy list"),
                                                      StringUtil.tran("Error"),JOptionPane.WARNING_MESSAGE);
                        nameField.setBackground(AppContext.highlightColor);
                        // If the host was also empty, focus ends here on the name field, since
                        // this request comes after the host's.
                        nameField.requestFocus();
                        errors = true;
                        break;
                    }
                }
            }
        }

        // If any error found don't continue
        if (errors)
        {
            // The dialog stays open with saved still false, so the user can correct the
            // highlighted fields and press OK again.
            return;
        }

        // A new object replaces the reference instead of changing the one passed to the
        // constructor, so that original object keeps its old values.
        proxy = new unnamed.ProxySettings();
        proxy.proxyName = name;
        // Index 1 ("HTTP") becomes type 2, up to index 5 ("FTP SITE") as type 6.
        proxy.proxyType = typeCombo.getSelectedIndex() + 1;
        proxy.proxyHost = host;
        proxy.proxyPort = port;
        if (username.equals(""))
        {
            proxy.notes = null;
        } else
        {
            proxy.notes = username;
        }
        if (password.equals(""))
        {
            proxy.username = null;
        } else
        {
            proxy.username = password;
        }
        if (realm.equals(""))
        {
            proxy.realm = null;
        } else
        {
            proxy.realm = realm;
        }
        proxy.password = userField.getText();

        // saved becomes true only on this path, after every check has passed.
        saved = true;
        this.dispose();
    }

    /**
     * Static entry points used by the button listeners; each forwards to the private save or
     * cancel of the given dialog.
     */
    public static void onOkClicked(ProxyServerDialog dialog, ActionEvent evt)
    {
        dialog.save();
    }

    public static void onCancelClicked(ProxyServerDialog dialog, ActionEvent evt)
    {
        dialog.cancel();
    }

}
