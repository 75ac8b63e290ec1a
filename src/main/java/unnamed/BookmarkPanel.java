/*
 * Shows the BookmarkManager's tree, whose user objects are Category or SiteNode, in an
 * ObjectFlavors tree with single selection. Each edit updates the Category lists and the tree
 * model together and then calls changed(), which raises autoConnect and refreshTree. persist
 * writes through model.save and clears autoConnect. Site data is looked up in AppContext's
 * siteProfiles. The root and its direct children cannot be deleted, cut, renamed or moved.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The category and site tree of the site manager, of a remote tab's site panel and of the
 * selection dialog. With an options panel (the site manager) a selected site is shown in it and
 * the tree can be edited; without one (selectOnly) the tree only selects.
 */
public final class BookmarkPanel extends JPanel {
    private static Log log = LogFactory.getLog(BookmarkPanel.class);

    public BookmarkManager model;
    public SitePropertiesPanel optionsPanel;
    public ObjectFlavors bookmarkTree;
    /**
     * Only decides whether the popup menu is built; the selection listener depends on optionsPanel
     * instead.
     */
    public boolean selectOnly;

    /** Tree changes not yet saved to the sites file. */
    public boolean autoConnect = false;
    /** The tree was changed here: the shared tree is built again when the manager closes. */
    public boolean refreshTree = false;

    /** The node cut, waiting for Paste. */
    public DefaultMutableTreeNode cutBuffer = null;

    /**
     * Registered only when both an options panel and a model exist. removeNotify takes it off the
     * model again.
     */
    public TreeModelEditHandler editHandler = null;

    /** New Site, New Category, Delete, Save; action is the New Category of the selection dialog. */
    public NamedAction exitAction = new PanelAction(this, 1);
    public NamedAction saveAction = new PanelAction(this, 2);
    public NamedAction browseAction = new PanelAction(this, 3);
    public NamedAction disconnectAction = new PanelAction(this, 4);
    /**
     * The same object as saveAction, so it runs kind 2, New Category.
     */
    public NamedAction action = saveAction;

    public JPopupMenu popupMenu = new JPopupMenu();

    public BookmarkPanel(BookmarkManager model, SitePropertiesPanel optionsPanel, boolean selectOnly) {
        this.model = model;
        this.optionsPanel = optionsPanel;
        this.selectOnly = selectOnly;
        setLayout(new BorderLayout());
        // Builds the nodes before the rows are counted and expanded below.
        if (model != null && model.getRoot() == null)
            model.initTree();
        bookmarkTree = new ObjectFlavors(model, this);
        bookmarkTree.setCellRenderer(new BookmarkCellRenderer(this));
        bookmarkTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        bookmarkTree.setShowsRootHandles(true);
        // getRowCount is read on each pass, and it grows as rows open, so rows revealed by earlier
        // expansions are expanded too and the whole tree ends up open.
        for (int i = 0; i < bookmarkTree.getRowCount(); i++)
            bookmarkTree.expandRow(i);
        add(new JScrollPane(bookmarkTree), BorderLayout.CENTER);

        if (optionsPanel != null && model != null) {
            // The form stays disabled until the selection listener acts on a selected site.
            optionsPanel.setEnabled(false);
            bookmarkTree.addTreeSelectionListener(new TreeSelectionHandler(this));
            editHandler = new TreeModelEditHandler(this);
            model.addTreeModelListener(editHandler);
        }
        if (!selectOnly) {
            popupMenu.add(new CutAction(this));
            popupMenu.add(new PasteAction(this));
            popupMenu.add(new DuplicateAction(this));
            popupMenu.add(new RenameAction(this));
            popupMenu.addSeparator();
            popupMenu.add(new CopyUrlAction(this));
            popupMenu.add(new CopyPasswordAction(this));
            JMenu colors = new JMenu(StringUtil.tran("Color"));
            // Seven colour entries, plus a null entry that applyColor stores to clear the site's
            // colour.
            Color[] c = { Color.red, Color.orange, Color.yellow, Color.green, Color.blue, Color.magenta, Color.gray };
            for (int i = 0; i < c.length; i++)
                colors.add(new ColorAction(this, c[i]));
            colors.add(new ColorAction(this, null));
            popupMenu.add(colors);
            popupMenu.addSeparator();
            popupMenu.add(browseAction);
            bookmarkTree.addMouseListener(new PopupTriggerListener(this, popupMenu));
        }
    }

    public static Log getLogger() {
        return log;
    }

    @Override
    public void removeNotify() {
        // Takes the listener off the model, so the model stops calling a panel that is no longer
        // shown.
        if (editHandler != null)
            model.removeTreeModelListener(editHandler);
        editHandler = null;
        super.removeNotify();
    }

    // ------------------------------------------------------------------ selection

    public final DefaultMutableTreeNode getSelectedNode() {
        // Null when nothing is selected; the two getters below then return null too.
        return (DefaultMutableTreeNode) bookmarkTree.getLastSelectedPathComponent();
    }

    public final SiteNode getSelectedSite() {
        DefaultMutableTreeNode node = getSelectedNode();
        return (node != null && node.getUserObject() instanceof SiteNode) ? (SiteNode) node.getUserObject() : null;
    }

    public final Category getSelectedCategory() {
        DefaultMutableTreeNode node = getSelectedNode();
        return (node != null && node.getUserObject() instanceof Category) ? (Category) node.getUserObject() : null;
    }

    /** The category node of a node: itself, or the category holding a site. */
    public final DefaultMutableTreeNode categoryNodeOf(DefaultMutableTreeNode node) {
        // A site node is replaced by its parent; any node whose user object is not a Category then
        // yields null.
        if (node != null && node.getUserObject() instanceof SiteNode)
            node = (DefaultMutableTreeNode) node.getParent();
        return (node != null && node.getUserObject() instanceof Category) ? node : null;
    }

    /** Selects the site's node when the tree holds a site with its key. */
    public final void selectSite(SiteProfile site) {
        if (site == null || model == null)
            return;
        // Breadth first from the root, so the shallowest node with a matching key is selected.
        // With no match the selection stays as it was.
        Enumeration e = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof SiteNode && site.getKey().equals(((SiteNode) node.getUserObject()).getKey())) {
                TreePath path = new TreePath(node.getPath());
                bookmarkTree.setSelectionPath(path);
                bookmarkTree.scrollPathToVisible(path);
                return;
            }
        }
    }

    public final void setSite(SiteProfile site) {
        selectSite(site);
    }

    /** The selection dialog starts on its source site. */
    public final void setSource(SiteProfile site) {
        selectSite(site);
    }

    /**
     * 1 category, 3 site, 0 anything else; 2 for a site whose form has changes the user neither
     * saves nor drops (the selection stays on it).
     */
    public final int nodeKind(DefaultMutableTreeNode node) {
        // The profile is looked up by site id. Without a form, without a profile, or with an
        // unchanged form, the result is 3 at once. Otherwise the user is asked: Cancel or closing
        // the prompt gives 2; Yes stores the form, copies it into the node and saves the file; No
        // gives 3 without storing the form's changes.
        Object o = node.getUserObject();
        if (o instanceof Category)
            return 1;
        if (!(o instanceof SiteNode))
            return 0;
        SiteProfile profile = (SiteProfile) AppContext.getInstance().siteProfiles.get(((SiteNode) o).getSiteId());
        if (optionsPanel == null || profile == null || !optionsPanel.differsFrom(profile))
            return 3;
        int i = JOptionPane.showConfirmDialog(this, StringUtil.tran("Do you want to save the changes for the site?"),
                StringUtil.tran("Confirm Saving"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (i == JOptionPane.CANCEL_OPTION || i == JOptionPane.CLOSED_OPTION)
            return 2;
        if (i == JOptionPane.YES_OPTION) {
            optionsPanel.storeSite(profile);
            profile.saveTo((SiteNode) o, true);
            model.save(false);
        }
        return 3;
    }

    // ------------------------------------------------------------------ changes

    /** Saves the sites file; with storeForm the form goes into the selected site first. */
    public final void persist(boolean storeForm) {
        // The node is read before the form is stored, so nodeChanged repaints the node that was
        // edited.
        DefaultMutableTreeNode node = getSelectedNode();
        SiteNode sn = getSelectedSite();
        if (storeForm && optionsPanel != null && sn != null) {
            SiteProfile profile = (SiteProfile) AppContext.getInstance().siteProfiles.get(sn.getSiteId());
            if (profile != null) {
                optionsPanel.storeSite(profile);
                profile.saveTo(sn, true);
                model.nodeChanged(node);
            }
        }
        model.save(false);
        // Cleared only after the file is written.
        autoConnect = false;
    }

    /** Keeps the tree changes made here when the manager closes. */
    public final void applySelection() {
        persist(false);
    }

    private void changed() {
        // refreshTree is never reset here: once set, it stays set for the life of the panel.
        autoConnect = true;
        refreshTree = true;
    }

    /**
     * Falls back to the root child whose user object is the model's Sites category. If no such
     * child exists, the result is null and addSite and addCategory do nothing.
     */
    private DefaultMutableTreeNode targetCategoryNode() {
        DefaultMutableTreeNode cat = categoryNodeOf(getSelectedNode());
        if (cat == null) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
            for (int i = 0; i < root.getChildCount(); i++)
                if (((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject() == model.getSiteCategory())
                    cat = (DefaultMutableTreeNode) root.getChildAt(i);
        }
        return cat;
    }

    /** Adds a site to the selected category (the Sites category when none is selected). */
    public final void addSite(SiteProfile site) {
        DefaultMutableTreeNode cat = targetCategoryNode();
        // A negative result from the model means nothing was added: no selection change and no
        // change flags.
        if (cat == null || model.addSite(cat, site) < 0)
            return;
        selectPath(model.selectedPath);
        changed();
    }

    public final void addCategory() {
        DefaultMutableTreeNode cat = targetCategoryNode();
        if (cat == null)
            return;
        // Cancel returns null; blank names are ignored and the rest are trimmed.
        String name = JOptionPane.showInputDialog(this, StringUtil.tran("Category"), StringUtil.tran("New Category"));
        if (name == null || name.trim().equals(""))
            return;
        Category c = Category.create();
        c.setName(name.trim());
        // The id starts at the current milliseconds and counts up past ids that bookmarkTable
        // already holds: if "1000" is taken, "1001" is tried.
        long id = System.currentTimeMillis();
        while (AppContext.getInstance().bookmarkTable.get(String.valueOf(id)) != null)
            id++;
        c.setId(String.valueOf(id));
        if (model.addCategory(cat, c) < 0)
            return;
        selectPath(model.selectedPath);
        changed();
    }

    /**
     * Null paths are skipped, so a model that set no path leaves the selection alone.
     */
    private void selectPath(javax.swing.tree.TreeNode[] nodes) {
        if (nodes == null)
            return;
        TreePath path = new TreePath(nodes);
        bookmarkTree.setSelectionPath(path);
        bookmarkTree.scrollPathToVisible(path);
    }

    /**
     * True for the root and its direct children: in root > Sites > MySite, Sites is top-level and
     * MySite is not.
     */
    private static boolean isTopLevel(DefaultMutableTreeNode node) {
        return node.getParent() == null || node.getParent().getParent() == null;
    }

    public final void deleteNode() {
        DefaultMutableTreeNode node = getSelectedNode();
        // Only sites and categories below the top level can be deleted.
        if (node == null || isTopLevel(node) || !(node.getUserObject() instanceof SiteNode || node.getUserObject() instanceof Category))
            return;
        Object o = node.getUserObject();
        String name = o instanceof SiteNode ? ((SiteNode) o).getName() : ((Category) o).getName();
        if (JOptionPane.showConfirmDialog(this, StringUtil.tran("Delete") + " " + name + "?", StringUtil.tran("Delete"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        // The profile is removed only for sites, and a cut node that has been deleted is forgotten
        // so that Paste cannot move it.
        detach(node);
        if (node.getUserObject() instanceof SiteNode)
            AppContext.getInstance().siteProfiles.remove(((SiteNode) node.getUserObject()).getKey());
        if (cutBuffer == node)
            cutBuffer = null;
        changed();
    }

    /** Takes the node out of its category and out of the tree. */
    private void detach(DefaultMutableTreeNode node) {
        // The parent's user object must be a Category, or this cast throws ClassCastException.
        Category parent = (Category) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
        if (node.getUserObject() instanceof SiteNode)
            parent.removeSite((SiteNode) node.getUserObject());
        else
            parent.removeSubCategory((Category) node.getUserObject());
        // The category lists are updated before the model tells its listeners about the removal.
        model.removeNodeFromParent(node);
    }

    /**
     * Moves a site or a category (not a top category) into another category; a category neither
     * into itself nor into the Quick history. Returns whether it moved.
     */
    public final boolean moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode target) {
        // A site given as target stands for its category. A node already in the target category is
        // not moved.
        target = categoryNodeOf(target);
        if (node == null || target == null || isTopLevel(node) || node.getParent() == target)
            return false;
        Object o = node.getUserObject();
        Category targetCat = (Category) target.getUserObject();
        if (o instanceof Category) {
            // isNodeDescendant is also true when target equals node, which blocks moving a
            // category into itself or into its own subtree.
            if (node.isNodeDescendant(target) || targetCat == model.getQuickCategory())
                return false;
        } else if (!(o instanceof SiteNode)) {
            return false;
        }
        detach(node);
        int index;
        // The site goes before the first site whose name the collator ranks equal or higher. With
        // Alpha and Gamma present, Beta gets index 1. The Quick category always takes it at index
        // 0.
        if (o instanceof SiteNode) {
            List sites = targetCat.getSites();
            index = sites.size();
            if (targetCat == model.getQuickCategory())
                index = 0;
            else
                for (int i = 0; i < sites.size(); i++)
                    if (BookmarkManager.collator.compare(((SiteNode) o).getName(), ((SiteNode) sites.get(i)).getName()) <= 0) {
                        index = i;
                        break;
                    }
            sites.add(index, o);
            // Subcategories come before sites among the tree children, so the tree index is the
            // subcategory count plus the site index: with 2 subcategories, site index 1 becomes
            // tree index 3.
            index += targetCat.getSubCategories().size();
        } else {
            List cats = targetCat.getSubCategories();
            index = cats.size();
            // Categories are placed by the same collator rule, and their list index is already the
            // tree index.
            for (int i = 0; i < cats.size(); i++)
                if (BookmarkManager.collator.compare(((Category) o).getName(), ((Category) cats.get(i)).getName()) <= 0) {
                    index = i;
                    break;
                }
            cats.add(index, o);
        }
        model.insertNodeInto(node, target, index);
        selectPath(node.getPath());
        changed();
        return true;
    }

    /**
     * Only records the node; nothing moves until Paste.
     */
    public final void cutNode() {
        DefaultMutableTreeNode node = getSelectedNode();
        if (node != null && !isTopLevel(node))
            cutBuffer = node;
    }

    public final void pasteNode() {
        // A failed move keeps the cut node, so it can still be pasted somewhere else.
        if (cutBuffer != null && moveNode(cutBuffer, getSelectedNode()))
            cutBuffer = null;
    }

    /** A copy of the selected site, with a key of its own, in the same category. */
    public final void duplicateNode() {
        SiteNode sn = getSelectedSite();
        if (sn == null)
            return;
        // The copy gets a key of its own and a translated "Copy of" prefix. Because the site is
        // selected, addSite puts the copy in that site's category.
        SiteProfile copy = SiteProfile.fromRecord(sn);
        copy.regenerateKey();
        copy.siteName = StringUtil.tran("Copy of") + " " + copy.siteName;
        addSite(copy);
    }

    public final void renameNode() {
        DefaultMutableTreeNode node = getSelectedNode();
        if (node == null || isTopLevel(node))
            return;
        Object o = node.getUserObject();
        String old = o instanceof SiteNode ? ((SiteNode) o).getName() : o instanceof Category ? ((Category) o).getName() : null;
        if (old == null)
            return;
        // Prefilled with the old name; the dialog returns an Object, which is cast to String.
        String name = (String) JOptionPane.showInputDialog(this, StringUtil.tran("Name"), StringUtil.tran("Rename"),
                JOptionPane.PLAIN_MESSAGE, null, null, old);
        if (name == null || name.trim().equals(""))
            return;
        if (o instanceof SiteNode) {
            // The profile here is found by key, and both it and the node get the new name.
            SiteProfile profile = (SiteProfile) AppContext.getInstance().siteProfiles.get(((SiteNode) o).getKey());
            if (profile != null)
                profile.siteName = name.trim();
            ((SiteNode) o).setName(name.trim());
        } else {
            ((Category) o).setName(name.trim());
        }
        model.nodeChanged(node);
        changed();
    }

    public final void applyColor(Color color) {
        SiteNode sn = getSelectedSite();
        if (sn == null)
            return;
        // A null colour is stored as well, which clears the colour; the node is repainted.
        SiteProfile profile = (SiteProfile) AppContext.getInstance().siteProfiles.get(sn.getKey());
        if (profile == null)
            return;
        profile.colour = color;
        profile.saveTo(sn, true);
        model.nodeChanged(getSelectedNode());
        changed();
    }

    public final void copyUrl() {
        SiteNode sn = getSelectedSite();
        if (sn != null) {
            SiteProfile profile = SiteProfile.fromRecord(sn);
            // "/" is added only when a non-empty path lacks it: path "pub" and "/pub" both give
            // URL/pub, and a null or empty path gives the URL alone.
            String path = profile.remotePath == null ? "" : profile.remotePath;
            toClipboard(profile.buildUrl(false, true) + (path.startsWith("/") || path.equals("") ? path : "/" + path));
        }
    }

    public final void copyPasswordEncrypted() {
        SiteNode sn = getSelectedSite();
        // Copies the password exactly as the SiteNode holds it.
        if (sn != null && sn.getPassword() != null)
            toClipboard(sn.getPassword());
    }

    private static void toClipboard(String text) {
        // The selection serves as its own clipboard owner.
        StringSelection s = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
    }

    /** New Site (1), New Category (2), Delete (3), Save (4). */
    private static final class PanelAction extends NamedAction {
        /**
         * kind picks both the label and the icon key; any kind other than 1 to 3 acts as Save.
         */
        private final BookmarkPanel panel;
        private final int kind;

        PanelAction(BookmarkPanel panel, int kind) {
            super(kind == 1 ? StringUtil.tran("New Site") : kind == 2 ? StringUtil.tran("New Category")
                    : kind == 3 ? StringUtil.tran("Delete") : StringUtil.tran("Save"), null, null, null,
                    kind == 1 ? "bookmark_new_site" : kind == 2 ? "bookmark_new_category" : kind == 3 ? "bookmark_delete" : "bookmark_save");
            this.panel = panel;
            this.kind = kind;
        }

        public final void actionPerformed(ActionEvent e) {
            if (kind == 1) {
                // A fresh profile named with the translated "Untitled" goes into the selected or
                // default category.
                SiteProfile site = SiteProfile.createNew();
                site.siteName = StringUtil.tran("Untitled");
                panel.addSite(site);
            } else if (kind == 2) {
                panel.addCategory();
            } else if (kind == 3) {
                panel.deleteNode();
            } else {
                // Save stores the form into the selected site before writing the file.
                panel.persist(true);
            }
        }
    }
}
