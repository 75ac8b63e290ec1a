package unnamed;

import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * AccessLogPanel represents the server access logging settings. It can
 * operate in unspecified mode meaning that logging is not yet enabled, but the
 * UI has a combo to select from available buckets and a text field for target prefix value.
 * User can then enable/disable logging. To programmatically disable access logging,
 * setTarget/getTarget should be used.
 *
 */
public final class AccessLogPanel extends JPanel {
  private javax.swing.JCheckBox enableLoggingBox;
  private javax.swing.JComboBox bucketCombo;
  private javax.swing.JLabel logToLabel;
  private javax.swing.JLabel prefixLabel;
  private javax.swing.JTextField prefixField;
  public String defaultBucket = null;

  /**
   * Creates the panel with the given caption and bucket choices.
   */
  public AccessLogPanel(final String caption, final String[] buckets, final String defaultBucket) {
    // Components must exist before the caption and bucket items are applied below.
    initComponents();
    enableLoggingBox.setText(caption);
    this.defaultBucket = defaultBucket;
    // A null bucket array leaves the combo empty, so reads fall back to defaultBucket.
    if (buckets != null) {
      for (int i = 0; i < buckets.length; i++) {
        bucketCombo.addItem(buckets[i]);
      }
    }
  }

  /**
   * Returns new target location. The target domain will be taken from the
   * selected bucket.
   */
  public final BucketLocation getTarget() {
    // An unchecked box means no target, which is how logging is turned off through this method.
    if (enableLoggingBox.isSelected()) {
      String bucketName = (String) bucketCombo.getSelectedItem();
      // An empty or unselected combo falls back to defaultBucket, which may itself be null.
      if (bucketName == null) {
        bucketName = defaultBucket;
      }
      if (bucketName != null) {
        // The bucket name becomes a host name, e.g. "mylogs" gives "mylogs.s3.amazonaws.com"; a
        // null name stays null.
        bucketName = bucketName + ".s3.amazonaws.com";
      }

      // A blank or whitespace-only prefix is rejected: the field is marked and an unchecked
      // exception reaches the caller.
      if (prefixField.getText().trim().equals("")) {
        prefixField.setBackground(AppContext.highlightColor);
        throw new RuntimeException("Prefix is empty");
      }

      BucketLocation result = null;
      // The stored prefix is trimmed, so " logs/ " becomes "logs/".
      result = new BucketLocation(bucketName, prefixField.getText().trim());
      return result;
    } else {
      return null;
    }
  }

  /**
   * Sets logging target. When target is null, logging is unselected and
   * the default bucket and prefix are shown.
   */
  public final void setTarget(final BucketLocation target) {
    // A target selects logging and shows its bucket and path; null restores the defaults with
    // "logs/" as the prefix.
    if (target != null) {
      enableLoggingBox.setSelected(true);
      bucketCombo.setSelectedItem(target.getBucketName());
      prefixField.setText(target.path);
    } else {
      enableLoggingBox.setSelected(false);
      bucketCombo.setSelectedItem(defaultBucket);
      prefixField.setText("logs/");
    }
    // Visibility follows the checkbox state just set, so both branches end consistent.
    setControlsVisible(enableLoggingBox.isSelected());
  }

  /**
   * Returns new logging config as entered in this control.
   * @return logging configuration object based on the current settings in this control.
   * If some settings are not set, best possible value may be provided.
   */
  public final BucketLoggingStatus getLoggingConfig() {
    // Unlike getTarget, the bucket name is passed without a host suffix.
    if (enableLoggingBox.isSelected()) {
      String bucketName = (String) bucketCombo.getSelectedItem();
      if (bucketName == null) {
        bucketName = defaultBucket;
      }

      if (prefixField.getText().trim().equals("")) {
        prefixField.setBackground(AppContext.highlightColor);
        throw new RuntimeException("Prefix is empty");
      }

      return new BucketLoggingStatus(bucketName, prefixField.getText().trim());
    } else {
      // An unchecked box yields a status built with no arguments rather than null.
      return new BucketLoggingStatus();
    }
  }

  /**
   * Sets the logging config settings. Null value resets logging to unspecified status.
   */
  public final void setLoggingConfig(final BucketLoggingStatus config) {
    // Missing bucket or prefix in the config fall back to defaultBucket and "logs/" individually.
    if (config != null) {
      if (config.isLoggingEnabled()) {
        enableLoggingBox.setSelected(true);
        setControlsVisible(true);
      } else {
        enableLoggingBox.setSelected(false);
        // Controls are hidden here and in the null branch, and shown again when logging is enabled.
        setControlsVisible(false);
      }

      if (config.targetBucketName != null) {
        bucketCombo.setSelectedItem(config.targetBucketName);
      } else {
        bucketCombo.setSelectedItem(defaultBucket);
      }

      if (config.logfilePrefix != null) {
        prefixField.setText(config.logfilePrefix);
      } else {
        prefixField.setText("logs/");
      }
    } else {
      enableLoggingBox.setSelected(false);
      bucketCombo.setSelectedItem(defaultBucket);
      prefixField.setText("logs/");
      setControlsVisible(false);
    }
  }

  /**
   * Labels are hidden together with their fields so no orphan captions remain.
   */
  private void setControlsVisible(final boolean value) {
    bucketCombo.setVisible(value);
    prefixField.setVisible(value);
    logToLabel.setVisible(value);
    prefixLabel.setVisible(value);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {
    enableLoggingBox = new javax.swing.JCheckBox();
    logToLabel = new javax.swing.JLabel();
    bucketCombo = new javax.swing.JComboBox();
    prefixLabel = new javax.swing.JLabel();
    prefixField = new javax.swing.JTextField();

    setLayout(new java.awt.GridBagLayout());

    enableLoggingBox.setText("Access Loggging");
    // Toggling the box shows or hides the bucket and prefix controls.
    enableLoggingBox.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(final java.awt.event.ActionEvent evt) {
        onCheckToggled(AccessLogPanel.this, evt);
      }

    });

    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints1.insets = new java.awt.Insets(2, 3, 6, 3);
    add(enableLoggingBox, gridBagConstraints1);

    // Label texts come from this bundle; a missing bundle or key throws at construction.
    ResourceBundle rb = ResourceBundle.getBundle("resources/bundle/strings");

    logToLabel.setText(rb.getString("Log_to"));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
    add(logToLabel, gridBagConstraints1);

    bucketCombo.setPreferredSize(new java.awt.Dimension(300, 22));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
    add(bucketCombo, gridBagConstraints1);

    prefixLabel.setText(rb.getString("Prefix"));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
    add(prefixLabel, gridBagConstraints1);

    prefixField.setMaximumSize(new java.awt.Dimension(200, 28));
    prefixField.setPreferredSize(new java.awt.Dimension(11, 22));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
    add(prefixField, gridBagConstraints1);

  }
  
  private void refreshEnabled() {
    boolean value = enableLoggingBox.isSelected();
    setControlsVisible(value);
  }

  public static void onCheckToggled(AccessLogPanel panel, final java.awt.event.ActionEvent evt) {
    panel.refreshEnabled();
  }
}
