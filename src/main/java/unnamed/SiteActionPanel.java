package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import resources.bundle.StringUtil;

/**
 * Panel holding a bookmark tree and Connect, Bonjour, New and Edit buttons on behalf of a
 * RemoteTab. Connect, from the button or a double-click in the tree, builds a fresh SiteProfile
 * from the selected bookmark and asks the owner tab to connect to its remote path. Edit opens the
 * site manager on such a profile, and New either adds an untitled profile there or, with nothing
 * selected, makes the owner tab the current site. A left press on Bonjour rebuilds and shows a
 * popup menu below the button. Each action does nothing when owner is null.
 */
public final class SiteActionPanel extends JPanel {
   /**
    * When null, connect, edit and new all return without doing anything.
    */
   public RemoteTab owner = null;
   public JPopupMenu popupMenu = null;
   /**
    * Built at field initialization, so it exists before the constructor runs; addListeners places
    * it in the center.
    */
   public BookmarkPanel tree = new BookmarkPanel(BookmarkManager.getInstance(), null, true);
   private JButton bonjourButton;
   private JButton connectButton;
   private JButton editButton;
   private JPanel buttonPanel;
   private JButton newButton;

   public SiteActionPanel(RemoteTab owner) {
      this.owner = owner;
      // buildLayout must come first because addListeners attaches a listener to the Bonjour button
      // it creates.
      this.buildLayout();
      this.addListeners();
   }

   private void addListeners() {
      this.add(this.tree, "Center");
      // Created here, before any press on the Bonjour button can call rebuildPopupMenu.
      this.popupMenu = new JPopupMenu();
      this.tree.bookmarkTree.addMouseListener(new SiteActionPanel.TreeDoubleClickListener());
      // A mouse listener rather than an action listener, so the popup opens on the press itself.
      this.bonjourButton.addMouseListener(new SiteActionPanel.BonjourPressListener());
   }

   private void buildLayout() {
      this.buttonPanel = new JPanel();
      this.connectButton = new JButton();
      this.bonjourButton = new JButton();
      this.newButton = new JButton();
      this.editButton = new JButton();
      this.setLayout(new BorderLayout());
      ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
      this.connectButton.setText(bundle.getString("Connect"));
      this.connectButton.addActionListener(new SiteActionPanel.ConnectListener());
      this.buttonPanel.add(this.connectButton);
      this.bonjourButton.setText(bundle.getString("Bonjour"));
      this.buttonPanel.add(this.bonjourButton);
      this.newButton.setText(StringUtil.tran("New") + "...");
      this.newButton.addActionListener(new SiteActionPanel.NewListener());
      this.buttonPanel.add(this.newButton);
      this.editButton.setText(StringUtil.tran("Edit") + "...");
      this.editButton.addActionListener(new SiteActionPanel.EditListener());
      this.buttonPanel.add(this.editButton);
      this.add(this.buttonPanel, "South");
   }

   private void connectSelected() {
      if (this.owner != null) {
         SiteNode node;
         if ((node = this.tree.getSelectedSite()) != null) {
            SiteProfile profile;
            (profile = SiteProfile.createNew()).loadFrom(node);
            FileEntry entry = FileEntry.forSite(profile, profile.remotePath);
            this.owner.connectTo(entry, false);
         }
      }

   }

   private void editSelected() {
      if (this.owner != null) {
         SiteNode node;
         if ((node = this.tree.getSelectedSite()) != null) {
            SiteProfile profile;
            (profile = SiteProfile.createNew()).loadFrom(node);
            SiteManagerDialog dialog;
            (dialog = new SiteManagerDialog(AppContext.getInstance().mainFrame)).siteBrowser.setSite(profile);
            dialog.siteListPanel.setLoadOnOpen(true);
            dialog.setVisible(true);
         }
      }

   }

   public final void rebuildPopupMenu() {
      // Clearing first keeps repeated presses from stacking menus; a new SiteMenu is built for the
      // owner each time.
      this.popupMenu.removeAll();
      this.popupMenu.add(new SiteMenu(this.owner));
   }

   private void createNewSite() {
      if (this.owner != null) {
         SiteNode node;
         // With no bookmark selected, no dialog opens: the owner tab becomes the selected site and
         // the main frame is refreshed.
         if ((node = this.tree.getSelectedSite()) == null) {
            AppContext.getInstance().setSelectedSite(this.owner);
            AppContext.getInstance();
            MainFrame.refreshAll();
         } else {
            SiteProfile profile;
            (profile = SiteProfile.createNew()).loadFrom(node);
            SiteManagerDialog dialog;
            (dialog = new SiteManagerDialog(AppContext.getInstance().mainFrame)).siteBrowser.setSite(profile);
            dialog.siteListPanel.setLoadOnOpen(true);
            SiteProfile newProfile;
            (newProfile = SiteProfile.createNew()).siteName = StringUtil.tran("Untitled");
            dialog.siteBrowser.addSite(newProfile);
            dialog.setVisible(true);
            dialog.siteBrowser.setSite(newProfile);
         }
      }

   }

   public static void handleConnect(SiteActionPanel panel, ActionEvent event) {
      panel.connectSelected();
   }

   public static void handleNew(SiteActionPanel panel, ActionEvent event) {
      panel.createNewSite();
   }

   public static void handleEdit(SiteActionPanel panel, ActionEvent event) {
      panel.editSelected();
   }

   /**
    * Lets the inner press listener read the private button's height when positioning the popup.
    */
   public static JButton getBonjourButton(SiteActionPanel panel) {
      return panel.bonjourButton;
   }

   private class TreeDoubleClickListener implements MouseListener {
      public final void mouseClicked(MouseEvent event) {
         // Only a count of exactly 2 connects, so a third quick click reports 3 and does not
         // connect again.
         if (event.getClickCount() == 2) {
            SiteActionPanel.handleConnect(SiteActionPanel.this, null);
         }

      }

      public final void mousePressed(MouseEvent event) {
      }

      public final void mouseReleased(MouseEvent event) {
      }

      public final void mouseEntered(MouseEvent event) {
      }

      public final void mouseExited(MouseEvent event) {
      }
   }

   private class BonjourPressListener extends MouseAdapter {
      @Override
      public final void mousePressed(MouseEvent event) {
         this.showPopup(event);
      }

      @Override
      public final void mouseReleased(MouseEvent event) {
      }

      private void showPopup(MouseEvent event) {
         // Button 1 is the left button; the popup is placed at x 0 and y equal to the button's
         // height, just below its left edge.
         if (event.getButton() == 1) {
            SiteActionPanel.this.rebuildPopupMenu();
            SiteActionPanel.this.popupMenu.show(event.getComponent(), 0, SiteActionPanel.getBonjourButton(SiteActionPanel.this).getHeight());
         }

      }
   }

   private class ConnectListener implements ActionListener {
      public final void actionPerformed(ActionEvent event) {
         SiteActionPanel.handleConnect(SiteActionPanel.this, event);
      }
   }

   private class NewListener implements ActionListener {
      public final void actionPerformed(ActionEvent event) {
         SiteActionPanel.handleNew(SiteActionPanel.this, event);
      }
   }

   private class EditListener implements ActionListener {
      public final void actionPerformed(ActionEvent event) {
         SiteActionPanel.handleEdit(SiteActionPanel.this, event);
      }
   }
}
