/*
 * A modal dialog collects a list of remote file lines, a local destination folder and a site, then
 * queues every listed file for download into that folder through the application scheduler. The
 * constructor builds the widgets, then loadSelection fills in the site from the open remote tab
 * and the path from the open local directory view. The browse and site buttons overwrite the path
 * field and the site field. OK validates both, turns each non-blank line into a FileEntry on the
 * chosen site and hands the array to transferFiles before disposing. Cancel only disposes.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatchDownloadDialog extends JDialog {
   private static Log log = LogFactory.getLog(BatchDownloadDialog.class);
   /**
    * Parent frame, reused as the owner of the site selection dialog opened by chooseSite.
    */
   public JFrame owner = null;
   /**
    * Stays null until loadSelection finds the tab's site in the profile table or chooseSite picks
    * one; while null, OK shows a warning and keeps the dialog open.
    */
   private SiteProfile site = null;
   /**
    * Only used to prefill the path field; submitDownloads reads the field's text, so edits and
    * browse results win over this value.
    */
   private String downloadPath = null;
   /**
    * Created on the first browse and reused afterwards, so later browses reopen in the last
    * folder; its starting folder is whatever the path field held at that first click.
    */
   private JFileChooser fileChooser = null;
   private JButton cancelButton;
   private JButton browseButton;
   private JButton okButton;
   private JButton siteButton;
   private JLabel destinationLabel;
   private JLabel filesLabel;
   private JLabel siteLabel;
   private JPanel buttonPanel;
   private JPanel mainPanel;
   private JScrollPane scrollPane;
   private JTextArea urlArea;
   private JTextField pathField;
   private JTextField siteField;

   public BatchDownloadDialog(JFrame owner) {
      super(owner, ResourceBundle.getBundle("resources/bundle/strings").getString("Add_Batch_Download"), true);
      this.owner = owner;
      // buildLayout must run first because loadSelection adds a listener to the text area and
      // writes into the site and path fields it creates; setSize then replaces the packed size
      // with a fixed 350 by 400.
      this.buildLayout();
      this.loadSelection();
      this.setSize(350, 400);
      AppUtils.centerDialogOn(owner, this);
   }

   public final void loadSelection() {
      this.urlArea.addMouseListener(new EditorFocusListener(this.urlArea));
      ErrorReporter client;
      // If the focused pane is a local directory view, the remote tab is the other pane, so that
      // one is used for the site.
      if ((client = AppContext.getInstance().selectedSite) instanceof DirectorySearchHost) {
         client = AppContext.getInstance().getOtherSite();
      }

      FileEntry entry;
      // The site is found by its key in the site table. An unknown key leaves the site unset, and OK will
      // then warn.
      if (client instanceof RemoteTab && (entry = (FileEntry)((RemoteTab)client).currentDirectory) != null) {
         String siteName = entry.getSite().getSiteKey();
         this.site = (SiteProfile)AppContext.getInstance().siteProfiles.get(siteName);
         if (this.site != null) {
            this.siteField.setText(this.site.getDisplayName());
         }
      }

      ErrorReporter localClient;
      // Mirror of the site lookup: when a remote tab is focused, the local directory view is taken
      // from the other pane.
      if ((localClient = AppContext.getInstance().selectedSite) instanceof RemoteTab) {
         localClient = AppContext.getInstance().getOtherSite();
      }

      if (localClient instanceof DirectorySearchHost) {
         FileEntry3 currentEntry = ((DirectorySearchHost)localClient).currentDirectory;

         // Any exception here, including a null current directory, is logged and leaves
         // downloadPath null so the fallbacks below apply.
         try {
            this.downloadPath = currentEntry.getPath();
         } catch (Exception e) {
            log.error(e);
         }

         // Fallback order: the local pane's current folder, then the global default download path,
         // then the file system's default directory from the shared chooser.
         if (this.downloadPath == null) {
            this.downloadPath = GlobalOptions.getInstance().defaultDownloadPath;
            if (this.downloadPath == null) {
               this.downloadPath = AppContext.getInstance().getFileChooser().getFileSystemView().getDefaultDirectory().getPath();
            }
         }

         if (this.downloadPath != null) {
            this.pathField.setText(this.downloadPath);
         }
      }

   }

   private void buildLayout() {
      this.buttonPanel = new JPanel();
      this.okButton = new JButton();
      this.cancelButton = new JButton();
      this.mainPanel = new JPanel();
      this.filesLabel = new JLabel();
      this.scrollPane = new JScrollPane();
      this.urlArea = new JTextArea();
      this.destinationLabel = new JLabel();
      this.pathField = new JTextField();
      this.browseButton = new JButton();
      this.siteLabel = new JLabel();
      this.siteField = new JTextField();
      this.siteButton = new JButton();
      // 2 is WindowConstants.DISPOSE_ON_CLOSE, so the window close box disposes the dialog just
      // like Cancel.
      this.setDefaultCloseOperation(2);
      this.okButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("ok"));
      this.okButton.addActionListener(new BatchDownloadDialog.OkListener());
      this.buttonPanel.add(this.okButton);
      this.cancelButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("cancel"));
      this.cancelButton.addActionListener(new BatchDownloadDialog.CancelListener());
      this.buttonPanel.add(this.cancelButton);
      this.getContentPane().add(this.buttonPanel, "South");
      this.mainPanel.setLayout(new GridBagLayout());
      this.filesLabel.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("FTP_Files_on_this_site"));
      GridBagConstraints constraints;
      (constraints = new GridBagConstraints()).gridx = 0;
      constraints.gridy = 1;
      constraints.gridwidth = 3;
      // 17 is GridBagConstraints.WEST and fill 2 below is HORIZONTAL; labels sit left-aligned and
      // the text area and path field stretch across their cells.
      constraints.anchor = 17;
      constraints.insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.filesLabel, constraints);
      this.scrollPane.setPreferredSize(new Dimension(164, 150));
      this.urlArea.setColumns(20);
      this.urlArea.setRows(5);
      this.scrollPane.setViewportView(this.urlArea);
      (constraints = new GridBagConstraints()).gridx = 0;
      constraints.gridy = 2;
      constraints.gridwidth = 3;
      constraints.fill = 2;
      constraints.insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.scrollPane, constraints);
      this.destinationLabel.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Destination_Path"));
      (constraints = new GridBagConstraints()).gridx = 0;
      constraints.gridy = 3;
      constraints.gridwidth = 3;
      constraints.anchor = 17;
      constraints.insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.destinationLabel, constraints);
      this.pathField.setPreferredSize(new Dimension(150, 22));
      (constraints = new GridBagConstraints()).gridx = 0;
      constraints.gridy = 4;
      constraints.gridwidth = 2;
      constraints.fill = 2;
      constraints.insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.pathField, constraints);
      this.browseButton.setText("....");
      this.browseButton.addActionListener(new BatchDownloadDialog.BrowseListener());
      (constraints = new GridBagConstraints()).gridx = 2;
      constraints.gridy = 4;
      constraints.insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.browseButton, constraints);
      this.siteLabel.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Site"));
      (constraints = new GridBagConstraints()).anchor = 17;
      constraints.insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.siteLabel, constraints);
      this.siteField.setEditable(false);
      this.siteField.setPreferredSize(new Dimension(130, 22));
      (constraints = new GridBagConstraints()).fill = 2;
      constraints.insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.siteField, constraints);
      this.siteButton.setText("...");
      this.siteButton.addActionListener(new BatchDownloadDialog.SiteListener());
      (constraints = new GridBagConstraints()).insets = new Insets(3, 3, 3, 3);
      this.mainPanel.add(this.siteButton, constraints);
      this.getContentPane().add(this.mainPanel, "Center");
      this.pack();
   }

   private void browseDirectory() {
      if (this.fileChooser == null) {
         // Directory mode is set by the 1 below (DIRECTORIES_ONLY), so only folders can be chosen
         // and hidden folders are shown.
         this.fileChooser = new JFileChooser(this.pathField.getText());
         this.fileChooser.setFileHidingEnabled(false);
         this.fileChooser.setFileSelectionMode(1);
         this.fileChooser.setMultiSelectionEnabled(false);
      }

      int result;
      // 0 is APPROVE_OPTION; cancelling the chooser leaves the path field as it was.
      if ((result = this.fileChooser.showSaveDialog(this)) == 0) {
         File selectedFile = this.fileChooser.getSelectedFile();

         try {
            this.pathField.setText(selectedFile.getCanonicalPath());
         } catch (IOException e) {
            // If the canonical path cannot be resolved the absolute path is used, so an accepted
            // choice always updates the field.
            this.pathField.setText(selectedFile.getAbsolutePath());
         }
      }

   }

   private void chooseSite() {
      SelectionDialog dialog;
      (dialog = new SelectionDialog(this.owner, this.site, false)).setVisible(true);
      // Only a result of 0 with a selected node changes the site; the profile is fetched by the
      // node's id, not copied from the node.
      if (dialog.result == 0) {
         SiteNode node;
         if ((node = dialog.panel.getSelectedSite()) != null) {
            this.site = AppContext.getInstance().getSiteProfile(node.getId());
            this.siteField.setText(this.site.getDisplayName());
         }

      }
   }

   private void closeDialog() {
      this.dispose();
   }

   private void submitDownloads() {
      // The site is checked before the path, so with both missing only the site warning appears.
      if (this.site == null) {
         JOptionPane.showMessageDialog(this, "The site is not selected", "Warn", 2);
      } else if (this.pathField.getText().trim().equals("")) {
         JOptionPane.showMessageDialog(this, "The download path is not selected", "Warn", 2);
      } else {
         String text = this.urlArea.getText();
         StringTokenizer tokenizer = new StringTokenizer(text, "\n");
         ArrayList entries = new ArrayList();

         while(tokenizer.hasMoreTokens()) {
            FileEntry entry = null;
            String line;
            // Trimming also drops a trailing carriage return, so text pasted with CRLF line
            // endings splits into the same lines; blank lines are skipped.
            if ((line = tokenizer.nextToken().trim()).equals("")) {
               continue;
            }

            int schemeIndex;
            // A line without "//" is taken as a path on the chosen site as written.
            if ((schemeIndex = line.indexOf("//")) < 0) {
               entry = FileEntry.forSite(this.site, line);
            } else {
               SiteProfile profile = new SiteProfile();

               try {
                  profile.parseUrl(line);
                  // Only the remote path from the parsed URL is kept; the host in the URL is
                  // ignored and the file is always fetched from the chosen site.
                  entry = FileEntry.forSite(this.site, profile.remotePath);
               } catch (MalformedURLException e) {
                  log.error(e);
                  int pathIndex;
                  if ((pathIndex = line.indexOf("/", schemeIndex + 2)) >= 0) {
                     String path = line.substring(pathIndex);
                     entry = FileEntry.forSite(this.site, path);
                  } else {
                     log.error("cannot find the proper files");
                  }
               }
            }

            if (entry != null) {
               entries.add(entry);
            }
         }

         // With no usable lines this array is empty and is still passed to transferFiles.
         FileEntry[] entryArray = new FileEntry[entries.size()];

         for(int i = 0; i < entries.size(); ++i) {
            entryArray[i] = (FileEntry)entries.get(i);
         }

         // The destination comes from the path field text at the moment OK is pressed; the dialog
         // closes only after the transfer is queued.
         AppContext.getInstance().scheduler.transferFiles(entryArray, null, FileEntry3.fromFile(new File(this.pathField.getText())), null, 0);
         this.dispose();
      }
   }

   /**
    * The static handlers below are the entry points the button listeners call; each forwards to
    * the matching private action on the given dialog.
    */
   public static void handleOk(BatchDownloadDialog dialog, ActionEvent event) {
      dialog.submitDownloads();
   }

   public static void handleCancel(BatchDownloadDialog dialog, ActionEvent event) {
      dialog.closeDialog();
   }

   public static void handleBrowse(BatchDownloadDialog dialog, ActionEvent event) {
      dialog.browseDirectory();
   }

   public static void handleSite(BatchDownloadDialog dialog, ActionEvent event) {
      dialog.chooseSite();
   }

   /**
    * Each button listener forwards its event to the static handler with the enclosing dialog
    * instance.
    */
   private class OkListener implements ActionListener {
      public final void actionPerformed(ActionEvent event) {
         BatchDownloadDialog.handleOk(BatchDownloadDialog.this, event);
      }
   }

   private class CancelListener implements ActionListener {
      public final void actionPerformed(ActionEvent event) {
         BatchDownloadDialog.handleCancel(BatchDownloadDialog.this, event);
      }
   }

   private class BrowseListener implements ActionListener {
      public final void actionPerformed(ActionEvent event) {
         BatchDownloadDialog.handleBrowse(BatchDownloadDialog.this, event);
      }
   }

   private class SiteListener implements ActionListener {
      public final void actionPerformed(ActionEvent event) {
         BatchDownloadDialog.handleSite(BatchDownloadDialog.this, event);
      }
   }
}
