/*
 * A modal form that creates or edits a CloudFront distribution through a borrowed FtpSession. In
 * edit mode the constructor locks the delivery and bucket fields and keeps OK off while loadConfig
 * fetches the current config on a worker thread. showConfig then fills the form on the event
 * thread and enables OK. save reads the form on the event thread and runs the create or update
 * call on another worker thread, closing the dialog on success. fail logs any error and shows it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Creates a CloudFront distribution (mode 1) or edits one (mode 2): delivery method and origin
 * bucket (new only), CNAMEs, comment, enabled, origin access identity and access logging.
 */
public final class DistributionDialog extends JDialog {
	private static final Log log = LogFactory.getLog(DistributionDialog.class);

	public static final int NEW = 1;
	public static final int EDIT = 2;

	private final DistributionListDialog listDialog;
	private final int mode;
	/**
	 * Read only in EDIT mode, for its bucket, streaming flag and id; the NEW path never uses it.
	 */
	private final CloudFrontDistribution entry;
	private final FileEntry session;
	private final BrowserTab browserTab;
	/** The config being edited, once it is loaded (mode 2). */
	private DistributionConfig config = null;

	public JComboBox deliveryCombo = new JComboBox(new String[] { StringUtil.tran("Download"), StringUtil.tran("Streaming") });
	public JComboBox bucketCombo = new JComboBox();
	public JTextField cnamesField = new JTextField(30);
	public JTextField commentField = new JTextField(30);
	public JCheckBox enabledBox = new JCheckBox(StringUtil.tran("Enabled"), true);
	public JTextField identityField = new JTextField(30);
	public AccessLogPanel logPanel;
	public JButton okButton = new JButton(StringUtil.tran("OK"));
	public JButton cancelButton = new JButton(StringUtil.tran("Cancel"));

	/**
	 * @param bucketOrId the bucket preset for a new distribution, or the id of the one edited
	 */
	public DistributionDialog(DistributionListDialog parent, int mode, CloudFrontDistribution entry, FileEntry session,
			BrowserTab browserTab, String[] buckets, String bucketOrId) {
		// The final true makes the dialog modal.
		super(parent, mode == NEW ? StringUtil.tran("New Distribution") : StringUtil.tran("Edit Distribution"), true);
		this.listDialog = parent;
		this.mode = mode;
		this.entry = entry;
		this.session = session;
		this.browserTab = browserTab;

		// at the site's root the path names no bucket ("/")
		String bucket = mode == NEW ? ("/".equals(bucketOrId) ? null : bucketOrId) : entry.originBucket;
		// In edit mode the preset is the distribution's origin bucket, because bucketOrId then
		// carries the id.
		for (int i = 0; buckets != null && i < buckets.length; i++)
			bucketCombo.addItem(buckets[i]);
		// Editable so that a bucket missing from the list can be typed, and so that a preset not
		// among the items can still be selected.
		bucketCombo.setEditable(true);
		if (bucket != null)
			bucketCombo.setSelectedItem(bucket);
		logPanel = new AccessLogPanel(StringUtil.tran("Access Logging"), buckets, bucket);
		// packed with the logging controls shown, so there is room when they are switched on
		logPanel.setTarget(new BucketLocation(bucket, "logs/"));

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		addRow(form, 0, StringUtil.tran("Delivery Method"), deliveryCombo);
		addRow(form, 1, StringUtil.tran("Original Bucket"), bucketCombo);
		addRow(form, 2, StringUtil.tran("CNAMEs"), cnamesField);
		addRow(form, 3, StringUtil.tran("Comments"), commentField);
		addRow(form, 4, "", enabledBox);
		addRow(form, 5, StringUtil.tran("Origin Access Identity"), identityField);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 6;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		form.add(logPanel, c);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(okButton);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// OK stays off until showConfig supplies a config, because save writes the form into that
		// config.
		if (mode == EDIT) {
			deliveryCombo.setSelectedIndex(entry.isStreaming() ? 1 : 0);
			deliveryCombo.setEnabled(false);
			bucketCombo.setEnabled(false);
			okButton.setEnabled(false);
			loadConfig(bucketOrId);
		}
		pack();
		// Once packed, logging starts off; in edit mode showConfig later sets it from the loaded
		// config.
		logPanel.setTarget(null);
	}

	private static void addRow(JPanel form, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(3, 3, 3, 3);
		form.add(new JLabel(label), c);
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 3, 3, 3);
		form.add(field, c);
	}

	/** Reads the distribution's config in the background and shows it. */
	private void loadConfig(final String id) {
		new Thread() {
			public void run() {
				// Without a session the thread ends quietly, and in edit mode OK stays disabled.
				FtpSession ftpSession = FtpSession.borrowSession(session, browserTab);
				if (ftpSession == null)
					return;
				try {
					final DistributionConfig loaded = ftpSession.getDistributionConfig(entry.isStreaming(), id);
					// Swing components are changed only on the event thread, so the loaded config
					// is handed over with invokeLater.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showConfig(loaded);
						}
					});
				} catch (Exception e) {
					fail(e);
				} finally {
					// Runs after success and failure alike, releasing the session in this order.
					ftpSession.setOwnerPanel(null);
					ftpSession.unlock();
				}
			}
		}.start();
	}

	/** Fills the form from a config. */
	public void showConfig(DistributionConfig loaded) {
		config = loaded;
		cnamesField.setText(join(loaded.cnames));
		commentField.setText(loaded.comment == null ? "" : loaded.comment);
		enabledBox.setSelected(loaded.enabled);
		identityField.setText(loaded.originAccessIdentity == null ? "" : loaded.originAccessIdentity);
		logPanel.setTarget(loaded.loggingBucket == null ? null : new BucketLocation(loaded.loggingBucket, loaded.loggingPrefix));
		okButton.setEnabled(true);
	}

	/** Creates or updates the distribution from the form, then closes the dialog. */
	public void save() {
		final BucketLocation logging;
		try {
			logging = logPanel.getTarget();
		} catch (RuntimeException e) {
			// the panel has marked its empty prefix field
			return;
		}
		// A cleared selection counts as "", which only new mode refuses; edit mode never sends the
		// bucket.
		final String bucket = bucketCombo.getSelectedItem() == null ? "" : bucketCombo.getSelectedItem().toString().trim();
		if (mode == NEW && bucket.equals("")) {
			JOptionPane.showMessageDialog(this, StringUtil.tran("Please choose a bucket"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		final String[] cnames = split(cnamesField.getText());
		final String comment = commentField.getText().trim();
		final boolean enabled = enabledBox.isSelected();
		// A blank identity becomes null.
		final String identity = identityField.getText().trim().equals("") ? null : identityField.getText().trim();
		// Index 1 is "Streaming", following the order in which the combo was filled.
		final boolean streaming = deliveryCombo.getSelectedIndex() == 1;
		// Kept off while the request runs so a second click cannot send it again; fail turns it
		// back on.
		okButton.setEnabled(false);
		new Thread() {
			public void run() {
				FtpSession ftpSession = FtpSession.borrowSession(session, browserTab);
				if (ftpSession == null)
					return;
				try {
					if (mode == NEW) {
						final CloudFrontDistribution created = ftpSession.createDistribution(streaming, enabled, bucket, cnames, comment,
								logging, identity, false, null, null);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// A null result adds no row, but the dialog still closes.
								if (created != null)
									listDialog.model.addEntry(created);
								dispose();
							}
						});
					} else {
						// The form is written into the loaded config in place, so fields the form
						// does not show, such as origin, callerReference and trustedSigners, go
						// back unchanged.
						config.cnames = cnames;
						config.comment = comment;
						config.enabled = enabled;
						config.originAccessIdentity = identity;
						// The panel's host and path become the logging bucket and prefix; no
						// target clears both.
						config.loggingBucket = logging == null ? null : logging.host;
						config.loggingPrefix = logging == null ? null : logging.path;
						ftpSession.updateDistribution(entry.getId(), config);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								dispose();
								// The list is reloaded so that it shows the updated distribution.
								DistributionListDialog.onRefreshClicked(listDialog, null);
							}
						});
					}
				} catch (Exception e) {
					fail(e);
				} finally {
					ftpSession.setOwnerPanel(null);
					ftpSession.unlock();
				}
			}
		}.start();
	}

	private void fail(final Exception e) {
		log.error(e.getMessage());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// In edit mode a failed load leaves config null, so OK stays disabled; a failed
				// update, or any failure in new mode, turns it back on.
				okButton.setEnabled(config != null || mode == NEW);
				JOptionPane.showMessageDialog(DistributionDialog.this, StringUtil.tran("Error") + ": " + e.getMessage(), getTitle(),
						JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/** The names in a text separated by commas or spaces. */
	static String[] split(String text) {
		List names = new ArrayList();
		// Commas, spaces and tabs all separate, and runs of them produce no empty names: "a.com,
		// b.com" gives two names, and "" gives none.
		for (StringTokenizer t = new StringTokenizer(text, ", \t"); t.hasMoreTokens();)
			names.add(t.nextToken());
		return (String[]) names.toArray(new String[names.size()]);
	}

	private static String join(String[] names) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; names != null && i < names.length; i++)
			b.append(i > 0 ? ", " : "").append(names[i]);
		return b.toString();
	}
}
