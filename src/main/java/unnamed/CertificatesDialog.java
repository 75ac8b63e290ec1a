/*
 * Shows the certificates of one key store, picked by the client flag, in a read-only table and
 * lets the user view, import or remove them through the SslInterface from the global options. The
 * aliases list runs in step with the table rows, so a selected row index maps straight to the
 * alias of its store entry; loadEntries rebuilds both together and runs again after a removal and
 * after a completed import. When no SslInterface is available the table stays empty and import
 * does nothing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Options > Trusted Servers and CAs (the cacerts store) and Options > Client Certificates (the
 * clientcerts store): list, view, import and remove the certificates of one store.
 */
public final class CertificatesDialog extends JDialog
{
	private static Log log = LogFactory.getLog(CertificatesDialog.class);

	/**
	 * Fixed at construction; chooses the key store, the kind of entry listed and the import
	 * format.
	 */
	private final boolean client;
	private final List aliases = new ArrayList();
	private DefaultTableModel model;
	private JTable table;

	/**
	 * @param client true for the client certificates, false for the trusted servers and CAs
	 */
	public CertificatesDialog(JFrame parent, boolean client)
	{
		super(parent, client ? StringUtil.tran("Client_Certificates") : StringUtil.tran("Trusted Servers and CAs"), true);
		this.client = client;
		initComponents();
		loadEntries();
		setSize(600, 350);
		AppUtils.centerDialogOn(parent, this);
	}

	private void initComponents()
	{
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		model = new DefaultTableModel(new String[] { StringUtil.tran("Subject"), StringUtil.tran("Issuer"),
				StringUtil.tran("Valid until") }, 0)
		{
			// Cells are read-only so the table only selects rows; changes go through the buttons.
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(580, 250));
		getContentPane().add(scroll, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(button(StringUtil.tran("View"), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				view();
			}
		}));
		buttonPanel.add(button(StringUtil.tran("Import"), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseAndImport();
			}
		}));
		buttonPanel.add(button(StringUtil.tran("Remove"), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				remove();
			}
		}));
		buttonPanel.add(button(StringUtil.tran("Close"), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		}));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	private static JButton button(String text, ActionListener listener)
	{
		JButton b = new JButton(text);
		b.addActionListener(listener);
		return b;
	}

	private static SslInterface ssl()
	{
		return GlobalOptions.getInstance().getSslInterface();
	}

	private KeyStore store()
	{
		SslInterface ssl = ssl();
		if (ssl == null)
			return null;
		// Client certificates live in the key store with their private keys, the others in the
		// trust store.
		return client ? ssl.getKeyStore() : ssl.getTrustStore();
	}

	/**
	 * Fills the table from the store: trusted certificates, or the client keys with their
	 * certificates.
	 */
	void loadEntries()
	{
		// Both are cleared before the store check so a missing store leaves an empty table, not
		// stale rows.
		model.setRowCount(0);
		aliases.clear();
		KeyStore store = store();
		if (store == null)
			return;
		try
		{
			List names = Collections.list(store.aliases());
			// Sorting the aliases gives a stable alphabetical row order between reloads.
			Collections.sort(names);
			for (Iterator i = names.iterator(); i.hasNext();)
			{
				String alias = (String) i.next();
				// The client view lists only key entries and the trusted view only certificate
				// entries; entries whose certificate is not X.509 are skipped too, so aliases can
				// hold fewer names than the store.
				if (client ? !store.isKeyEntry(alias) : !store.isCertificateEntry(alias))
					continue;
				Certificate cert = store.getCertificate(alias);
				if (!(cert instanceof X509Certificate))
					continue;
				X509Certificate x = (X509Certificate) cert;
				aliases.add(alias);
				model.addRow(new Object[] { x.getSubjectX500Principal().getName(), x.getIssuerX500Principal().getName(),
						DateFormat.getDateInstance().format(x.getNotAfter()) });
			}
		}
		catch (Exception e)
		{
			// A store error stops the listing, keeping the rows added before it.
			log.error(e);
		}
	}

	int getEntryCount()
	{
		return aliases.size();
	}

	private String selectedAlias()
	{
		int row = table.getSelectedRow();
		// No row sorter is installed, so the selected view row is also the index into aliases.
		return row < 0 ? null : (String) aliases.get(row);
	}

	private void view()
	{
		String alias = selectedAlias();
		if (alias == null)
			return;
		try
		{
			// The certificate is read again from the store at view time, not cached with the row.
			JTextArea area = new JTextArea(SslInterface.describe((X509Certificate) store().getCertificate(alias)), 12, 60);
			area.setEditable(false);
			JOptionPane.showMessageDialog(this, new JScrollPane(area), StringUtil.tran("Certificate"), JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
			log.error(e);
		}
	}

	private void remove()
	{
		String alias = selectedAlias();
		if (alias == null)
			return;
		if (JOptionPane.showConfirmDialog(this, StringUtil.tran("Remove the selected certificate?"), getTitle(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try
		{
			ssl().removeEntry(client, alias);
		}
		catch (Exception e)
		{
			// A failed removal is reported, but the table is still reloaded below to show the
			// store's actual state.
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		loadEntries();
	}

	private void chooseAndImport()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(client ? StringUtil.tran("Import a PKCS#12 key file") : StringUtil.tran("Import a certificate file"));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// Only PKCS#12 imports need a password; cancelling its prompt aborts the import before any
		// file is read.
		char[] password = null;
		if (client)
		{
			JPasswordField field = new JPasswordField(20);
			if (JOptionPane.showConfirmDialog(this, field, StringUtil.tran("Password"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			password = field.getPassword();
		}
		try
		{
			importFrom(chooser.getSelectedFile(), password);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, StringUtil.tran("Import failed") + ": "
					+ (e.getMessage() != null ? e.getMessage() : e.toString()), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Imports a file into the store: for trusted servers the X.509 certificates of a DER or PEM
	 * file, for client certificates the keys of a PKCS#12 file opened with its password.
	 */
	void importFrom(File file, char[] password) throws Exception
	{
		SslInterface ssl = ssl();
		if (ssl == null)
			return;
		if (client)
		{
			ssl.importClientCertificates(file, password);
		}
		else
		{
			// The stream is closed in finally so it is released even when parsing or trusting a
			// certificate throws.
			InputStream in = new FileInputStream(file);
			try
			{
				// generateCertificates reads every certificate in the file, DER or PEM, and each
				// is trusted one by one; a failure partway skips the reload below and reaches the
				// caller.
				for (Iterator i = CertificateFactory.getInstance("X.509").generateCertificates(in).iterator(); i.hasNext();)
					ssl.trustCertificate((X509Certificate) i.next());
			}
			finally
			{
				in.close();
			}
		}
		loadEntries();
	}
}
