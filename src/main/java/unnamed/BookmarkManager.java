/*
 * Keeps the site bookmark collection as a Swing tree model: a BookmarkDocument whose top-level
 * categories hold nested categories and site nodes, mirrored into DefaultMutableTreeNode objects
 * whose user objects are the document, categories or site nodes. Loading reads the sites file as
 * UTF-8 XML, falls back to the backup or to a freshly built default document, normalizes the
 * "Quick" and "Site" ids and settles the master key from the stored shadow. initTree then rebuilds
 * the tree, and reload registers the categories and sites it visits in the shared bookmarkTable
 * and siteProfiles tables of AppContext. Saving copies the default sites file to the backup when
 * it is newer, sorts, writes and may rebuild the tree. Imports load a second manager, bring its
 * passwords under this manager's key and merge by id; createInstance must run before getInstance.
 */
package unnamed;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.text.Collator;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * BookmarkManager is used to hold and display the bookmark manager tree and
 * its underlying data struction, three kinds of node are maintained here:
 * 1. Bookmark document;
 * 2. Category;
 * 3. Site node.<br><br>
 *
 * The three kinds of node will be used as the user object in DefaultTreeNode.
 */
public class BookmarkManager extends DefaultTreeModel {
    private static Log log = LogFactory.getLog(BookmarkManager.class);
    /**
     * Uses the default locale; addCategory and addSite compare names with it to find the sorted
     * insertion index of a new entry.
     */
    public static Collator collator = Collator.getInstance();
    /**
     * Passed to Collections.sort by sortCategories and sortSites, which run on every save through
     * sortAllCategories.
     */
    public static CollatorComparator categoryComparator = new CollatorComparator();
    public static SiteComparator siteComparator = new SiteComparator();

    /**
     * Resolved against the config directory by defaultSitesFile; not final, but getSitesFile
     * caches its first result, so a later change does not reach an existing manager.
     */
    public static String SITES_FILE_NAME = "sites.xml";
    /**
     * Read only on the first call to getBackupFile, whose result is then cached in backupFile.
     */
    public static String BACKUP_FILE_NAME = "sites.xml.bak";
    /**
     * Built once at class load from the translated strings, so a later language change does not
     * alter these titles.
     */
    public final static String SITES_TITLE = "DalriNex " + StringUtil.tran("Sites");
    public final static String QUICK_HISTORY_TITLE = StringUtil.tran("Quick_History");
    public final static String SITES_NAME = StringUtil.tran("Sites");

    /**
     * Backs both the tree and all file I/O; loadBookmarks and initializeBookmarks replace the
     * whole object, so code holding an earlier reference keeps the old document.
     */
    public BookmarkDocument bookmarks = null;
    /**
     * Left null to mean the default file; load sets it to the importing file before calling
     * loadBookmarks, so that manager reads and saves there instead.
     */
    public FileEntry3 sitesFile = null;
    public FileEntry3 backupFile = null;
    /**
     * Plain key that site passwords are currently encrypted with; its hashed and sampled form is
     * the document shadow, and it is set by loadBookmarks when a candidate matches the shadow, and
     * by changeMasterKey.
     */
    public String masterPassword = null;

    /**
     * Shared manager set by createInstance; load creates separate managers that are never stored
     * here.
     */
    private static BookmarkManager instance = null;

    /**
     * Builds a new entry on each call; save uses this default location for its backup check and
     * copy, even when sitesFile points elsewhere.
     */
    public static FileEntry3 defaultSitesFile() {
        return FileEntry3.fromFile(new File(AppPaths.getConfigDir(), SITES_FILE_NAME));
    }

    /**
     * Lazily falls back to the default file, so a manager with no explicit file reads and writes
     * the config-directory file.
     */
    public final FileEntry3 getSitesFile() {
        if (sitesFile == null) {
            sitesFile = defaultSitesFile();
        }

        return sitesFile;
    }

    /**
     * Created once and cached; it is the copy source when the user chooses recovery in
     * loadBookmarks and the copy target in save.
     */
    public final FileEntry3 getBackupFile() {
        if (backupFile == null) {
            backupFile = FileEntry3.fromFile(new File(AppPaths.getConfigDir(),
                        BACKUP_FILE_NAME));
        }

        return backupFile;
    }

    /**
     * Loads a bookmarks file and merges it with the current data set.
     *
     * @return the number of sites imported.
     */
    public final int importBookmarks(Category defaultCategory, FileEntry3 importingSiteFile) {
        // A null import file imports nothing and returns 0 without touching the document.
        if (importingSiteFile == null) {
            return 0;
        }
        // load yields null only when loadBookmarks reports failure, which in the shown code
        // happens when the user cancels the master-key dialog for that file.
        BookmarkManager importingBM = load(importingSiteFile);

        if (importingBM == null) {
            AppContext.getInstance().createItemPanel((ErrorReporter) null).info("Failed to import from file " +
                    importingSiteFile.getName() + ".");

            return 0;
        }

        // Keys are brought together before merging so every merged site password decrypts with
        // this.masterPassword; for example, if this manager uses the default key and the imported
        // file uses the decoded register code, this manager is first switched to the register
        // code, and the check below then finds both keys equal.
        if (this.masterPassword.equals(GlobalOptions.getInstance().defaultMasterKey)) {
            //join master password
            if (!importingBM.masterPassword.equals(GlobalOptions.getInstance().defaultMasterKey)) {
                if (!changeMasterKey(GlobalOptions.getInstance().defaultMasterKey,
                            GlobalOptions.getInstance().getDecodedRegisterCode())) {
                    return 0; //failed to change master password for bookmarks
                }
            }
        }

        // Remaining mismatch: the imported manager's passwords are re-encrypted to this manager's
        // key in memory; only this manager's document is later saved.
        if (!this.masterPassword.equals(importingBM.masterPassword)) {
            if (!importingBM.changeMasterKey(importingBM.masterPassword,
                        this.masterPassword)) {
                return 0;
            }
        }

        // importCategories already saves with a tree rebuild; initTree runs again here before the
        // count is returned.
        int importedNo = importCategories(defaultCategory, importingBM.bookmarks);
        initTree();

        return importedNo;
    }

    /**
     * Has two modes: with a target category the imported top-level categories are copied beneath
     * it, without one they are merged into local top-level categories of the same id.
     */
    private int importCategories(Category defaultCategory,
        BookmarkDocument bd) {
        int importedNo = 0;
        // Progress goes to the item panel when AppContext supplies one, otherwise to standard
        // output.
        if (defaultCategory != null) {
            String msg = "Process the bookmarks import to category " +
                defaultCategory.getName() + ".";

            if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
                AppContext.getInstance().createItemPanel((ErrorReporter) null).info(msg);
            } else {
                System.out.println(msg);
            }

            List _catList = bd.getCategories();

            // A single imported top-level category is unwrapped: for example a file holding only
            // "Site" has its subcategories and sites placed straight under defaultCategory with no
            // extra level.
            if (_catList.size() == 1) {
                Category impCategory = (Category) _catList.get(0);
                importedNo += mergeCategory(defaultCategory, impCategory, true);
            } else {
                Iterator iter = _catList.iterator();

                while (iter.hasNext()) {
                    Category impCategory = (Category) iter.next();
                    Category newCategory = Category.create();

                    newCategory.setName(impCategory.getName());

                    // A blank id is replaced with the current time in milliseconds so the table
                    // lookups below have a key to test.
                    if ((impCategory.getId() == null) ||
                            impCategory.getId().equals("")) {
                        impCategory.setId(String.valueOf(
                                System.currentTimeMillis()));
                    }

                    // The id is already known somewhere in the tree, so a subcategory of the
                    // target with the same id is reused and renamed to the imported name rather
                    // than duplicated.
                    if (AppContext.getInstance().bookmarkTable.get(impCategory.getId()) != null) {
                        List categories = defaultCategory.getSubCategories();
                        Iterator iterator = categories.iterator();
                        boolean gotDuplicated = false;

                        while (iterator.hasNext()) {
                            Category _cat = (Category) iterator.next();

                            if (!_cat.getId().equals(impCategory.getId())) {
                                continue;
                            }

                            _cat.setName(impCategory.getName());
                            newCategory = _cat;
                            gotDuplicated = true;

                            log.debug("Update category " +
                                newCategory.getName() + " to category " +
                                defaultCategory.getName());

                            break;
                        }

                        // No direct match: the candidate id becomes the imported id plus "1", for
                        // example "1700" becomes "17001", and a sibling already holding that id is
                        // reused, so importing the same file again lands in the same category.
                        if (!gotDuplicated) {
                            newCategory.setId(impCategory.getId() + "1");

                            Iterator _iter = categories.iterator();

                            while (_iter.hasNext()) {
                                Category _cat = (Category) _iter.next();

                                if (_cat.getId().equals(newCategory.getId())) {
                                    gotDuplicated = true;
                                    _cat.setName(newCategory.getName());
                                    newCategory = _cat;

                                    break;
                                }
                            }

                            // Otherwise a free id is searched upward from the current time; the
                            // first retry replaces the "1"-suffixed id with now+1, then now+2, and
                            // so on until bookmarkTable has no entry for it.
                            if (!gotDuplicated) {
                                long l = System.currentTimeMillis();
                                while (AppContext.getInstance().bookmarkTable.get(newCategory.getId()) != null) {
                                    l++;
                                    newCategory.setId(l + "");
                                }
                                AppContext.getInstance().bookmarkTable.put(newCategory.getId(),
                                    newCategory);
                                defaultCategory.addSubCategory(newCategory);

                                log.debug("Added category " +
                                    newCategory.getName() + " to category " +
                                    defaultCategory.getName());
                            }
                        }

                        // Recurses into the imported subtree with whichever category was chosen,
                        // reused or new, as the destination.
                        importedNo += mergeCategory(newCategory, impCategory, true);
                    } else {
                        newCategory.setId(impCategory.getId());
                        AppContext.getInstance().bookmarkTable.put(newCategory.getId(),
                            newCategory);
                        defaultCategory.addSubCategory(newCategory);

                        log.debug("Added category " + newCategory.getName() +
                            " to category " + defaultCategory.getName());

                        importedNo += mergeCategory(newCategory, impCategory, true);
                    }
                }
            }
        } else {
            // Local top-level categories are paired with imported ones by equal id, and each pair
            // is merged imported-into-local; imported top-level categories with no matching id are
            // not merged.
            List defaultCatList = bd.getCategories();
            Iterator iter0 = bookmarks.getCategories().iterator();

            Category impCat0, impCat1;
            Iterator iter1;

            while (iter0.hasNext()) {
                impCat0 = (Category) iter0.next();
                iter1 = defaultCatList.iterator();

                while (iter1.hasNext()) {
                    impCat1 = (Category) iter1.next();

                    if (impCat0.getId().equals(impCat1.getId())) {
                        importedNo += mergeCategoryInto(impCat1, impCat0);
                    }
                }
            }

            // Every site node is rewritten from its registered profile, including local paths, so
            // nodes reflect profiles that mergeCategoryInto may have updated with loadFrom.
            List allSites = getAllSites();
            Iterator iter = allSites.iterator();

            while (iter.hasNext()) {
                SiteNode sn = (SiteNode) iter.next();
                SiteProfile sp = AppContext.getInstance().getSiteProfile(sn.getKey());

                sp.saveTo(sn, true);
            }
        }

        // Writes the document, sorts it, refreshes the backup if due and rebuilds the tree.
        save(true);

        return importedNo;
    }

    /**
     * Recursively copies impCategory's subcategories and sites under processed, resolving id and
     * key collisions as importCategories does; returns the number of imported sites, each counted
     * once whether it updated a node or was added.
     */
    public final int mergeCategory(Category processed, Category impCategory,
        boolean copyLocalPath) {
        int importedNo = 0;

        // Either side missing aborts this level with a count of 0 and the error logged.
        if ((processed == null) || (impCategory == null)) {
            log.error("processed cat is null!");

            return 0;
        }

        // Subcategories are handled before sites, each one being matched, renamed or created, then
        // filled by a recursive call.
        List surrogateCatList = impCategory.getSubCategories();
        Iterator iter1 = surrogateCatList.iterator();

        while (iter1.hasNext()) {
            Category sur = (Category) iter1.next();
            Category newCategory = Category.create();

            newCategory.setName(sur.getName());

            // Same blank-id rule as in importCategories: a time-based id is assigned so the lookup
            // has a key.
            if ((sur.getId() == null) || sur.getId().equals("")) {
                sur.setId(String.valueOf(System.currentTimeMillis()));
            }

            // Known id: a same-id child of processed is reused and renamed, otherwise the
            // "1"-suffixed id is tried among the children of processed.
            if (AppContext.getInstance().bookmarkTable.get(sur.getId()) != null) {
                List categories = processed.getSubCategories();
                Iterator iterator = categories.iterator();
                boolean gotDuplicated = false;

                while (iterator.hasNext()) {
                    Category _cat = (Category) iterator.next();

                    if (!_cat.getId().equals(sur.getId())) {
                        continue;
                    }

                    gotDuplicated = true;
                    _cat.setName(sur.getName());
                    newCategory = _cat;

                    log.debug("Updated category " + newCategory.getName() +
                        " to category " + processed.getName());

                    break;
                }

                if (!gotDuplicated) {
                    newCategory.setId(sur.getId() + "1");

                    Iterator _iter = categories.iterator();

                    while (_iter.hasNext()) {
                        Category _cat = (Category) _iter.next();

                        if (_cat.getId().equals(newCategory.getId())) {
                            gotDuplicated = true;
                            _cat.setName(newCategory.getName());
                            newCategory = _cat;

                            break;
                        }
                    }

                    // Still no match, so the id is advanced from the current millisecond until
                    // unused, then the category is registered and attached.
                    if (!gotDuplicated) {
                        long l = System.currentTimeMillis();
                        while (AppContext.getInstance().bookmarkTable.get(newCategory.getId()) != null) {
                            l++;
                            newCategory.setId(l + "");
                        }
                        AppContext.getInstance().bookmarkTable.put(newCategory.getId(),
                            newCategory);
                        processed.addSubCategory(newCategory);

                        log.debug("Added category " + newCategory.getName() +
                            " to category " + processed.getName());
                    }
                }
            } else {
                // Unknown id keeps the imported id unchanged.
                newCategory.setId(sur.getId());
                AppContext.getInstance().bookmarkTable.put(newCategory.getId(),
                    newCategory);
                processed.addSubCategory(newCategory);

                log.debug("Added category " + newCategory.getName() +
                    " to category " + processed.getName());
            }

            // Recurses into the chosen category, so nested levels follow the same collision rules.
            importedNo += mergeCategory(newCategory, sur, copyLocalPath);
        }

        List sites = impCategory.getSites();
        Iterator iter = sites.iterator();

        while (iter.hasNext()) {
            SiteNode siteNode = (SiteNode) iter.next();
            // A profile is built from the imported node; its key decides whether the site already
            // exists locally.
            SiteProfile site = SiteProfile.fromRecord(siteNode);

            // Key already known: a node in processed with the same key is overwritten from the
            // imported profile, local path included whatever copyLocalPath says.
            if (AppContext.getInstance().siteProfiles.get(site.getKey()) != null) {
                List siteList = processed.getSites();
                Iterator itr = siteList.iterator();
                boolean gotDuplicated = false;

                while (itr.hasNext()) {
                    SiteNode _sn = (SiteNode) itr.next();

                    if (_sn.getKey().equals(siteNode.getKey())) {
                        site.saveTo(_sn, true);
                        gotDuplicated = true;

                        log.debug("Updated site " + site.getName() +
                            " to category " + processed.getName());

                        break;
                    }
                }

                // Key known elsewhere but not under processed: the profile gets a fresh key so the
                // imported site becomes a separate entry, and the imported node object itself is
                // rewritten and attached to processed.
                if (!gotDuplicated) {
                    site.regenerateKey();
                    AppContext.getInstance().siteProfiles.put(site.getKey(), site);
                    site.saveTo(siteNode, copyLocalPath);
                    processed.addSite(siteNode);

                    log.debug("Added site " + site.getName() + " to category " +
                        processed.getName());
                }

                // Counted once, whether an existing node was updated or a re-keyed copy was added.
                importedNo += 1;
            } else {
                // Unknown key: the profile is registered under its own key and the imported node
                // is attached to processed as is.
                AppContext.getInstance().siteProfiles.put(site.getKey(), site);
                site.saveTo(siteNode, copyLocalPath);
                processed.addSite(siteNode);
                importedNo += 1;

                log.debug("Added site " + site.getName() + " to category " +
                    processed.getName());
            }
        }

        return importedNo;
    }

    /**
     * Matches subcategories by id through the global bookmarkTable, so an imported subcategory
     * whose id exists anywhere in the tree merges into that category wherever it sits; sites are
     * matched by key through siteProfiles. Returns only the count of newly added sites.
     */
    public static int mergeCategoryInto(Category imported,
        Category defaultCategory) {
        int importedNo = 0;
        Category newSur, catFoundById;
        SiteProfile site;
        SiteNode sn;

        Iterator iter = imported.getSubCategories().iterator();

        while (iter.hasNext()) {
            Category sur = (Category) iter.next();

            // Found by id: contents merge recursively into the found category and no new category
            // is made.
            if ((catFoundById = (Category) AppContext.getInstance().bookmarkTable.get(
                        sur.getId())) != null) {
                importedNo += mergeCategoryInto(sur, catFoundById);

                continue;
            }

            // Unknown id: a new category keeps the imported id, is registered and attached, then
            // filled recursively.
            newSur = Category.create();
            newSur.setName(sur.getName());
            newSur.setId(sur.getId());
            AppContext.getInstance().bookmarkTable.put(newSur.getId(), newSur);
            defaultCategory.addSubCategory(newSur);

            log.debug("Added category " + newSur.getName() +
                " to category " + defaultCategory.getName());
            importedNo += mergeCategoryInto(sur, newSur);
        }

        Iterator iter1 = imported.getSites().iterator();

        while (iter1.hasNext()) {
            sn = (SiteNode) iter1.next();
            site = (SiteProfile) AppContext.getInstance().siteProfiles.get(sn.getKey());

            // Unknown key: the imported node object is attached directly and a profile built from
            // it is registered; only this case increases the count.
            if (site == null) { // does not exist in the local host

                defaultCategory.addSite(sn);

                SiteProfile sp = SiteProfile.fromRecord(sn);
                AppContext.getInstance().siteProfiles.put(sp.getKey(), sp);
                importedNo++;
                log.debug("Added site " + sn.getName() + " to category " +
                    defaultCategory.getName());
            } else { //share the same site record id

                // Known key: the existing profile is refreshed from the imported node without
                // adding a node and without counting it; importCategories rewrites nodes from
                // profiles afterwards.
                site.loadFrom(sn);

                AppContext.getInstance().createItemPanel((ErrorReporter) null).info("Site " +
                    site.getName() +
                    " already exists and its content is updated.");
            }
        }

        return importedNo;
    }

    /**
     * Guarantees that top-level "Quick" and "Site" categories exist before the tree is built, so
     * reload, which shows only those two at the top level, always has them to show; the lookups
     * below report an error message when a category is missing before it is created here.
     */
    public final void initTree() {
        boolean change = false;

        Category quickCategory = getQuickCategory();

        if (quickCategory == null) {
            quickCategory = Category.create();
            quickCategory.setId("Quick");
            quickCategory.setName("Quick");
            bookmarks.addCategory(quickCategory);
            change = true;
        }

        Category siteCategory = getSiteCategory();

        if (siteCategory == null) {
            siteCategory = Category.create();
            siteCategory.setId("Site");
            siteCategory.setName("Site");
            bookmarks.addCategory(siteCategory);
            change = true;
        }

        if (change) {
            // save(false) is used because save(true) would call initTree again.
            save(false);
        }

        // Replaces the whole tree: a new root wraps the current document and the full hierarchy is
        // rebuilt from it.
        root = new DefaultMutableTreeNode(bookmarks);
        setRoot(root);
        reloadAll(root);
        initialized = true;
    }

    /**
     * Set by addCategory and addSite to the path of the node just inserted, for the caller to
     * select.
     */
    public TreeNode[] selectedPath = null;
    /**
     * Becomes true once initTree has built the tree.
     */
    public boolean initialized = false;

    /**
     * The tree starts with no root and an empty document; initTree must run to build nodes.
     */
    public BookmarkManager() {
        super(null);
        bookmarks = BookmarkDocument.newInstance();
    }

    /**
     * reload fills only the direct children of a node, so this recursion over the freshly created
     * children is what builds the deeper levels.
     */
    public final void reloadAll(TreeNode root) {
        reload(root);

        for (int i = 0; i < root.getChildCount(); i++) {
            if (!isLeaf(root)) {
                reloadAll(root.getChildAt(i));
            }
        }
    }

    /**
     * Depth-first search over every top-level category, using getSitesUnder's order; returns the
     * first node with the given key, or null when none matches.
     */
    public final SiteNode findSiteById(String id) {
        Iterator sites;
        Iterator iter = bookmarks.getCategories().iterator();

        while (iter.hasNext()) {
            sites = getSitesUnder((Category) iter.next()).iterator();

            while (sites.hasNext()) {
                SiteNode sn = (SiteNode) sites.next();

                if (sn.getKey().equals(id)) {
                    return sn;
                }
            }
        }

        return null;
    }

    /**
     * Collects sites from all top-level categories in document order, each subtree listing
     * descendant sites before the category's own sites.
     */
    public final List getAllSites() {
        List results = new Vector();
        Category cat;
        Iterator iter = bookmarks.getCategories().iterator();

        while (iter.hasNext()) {
            cat = (Category) iter.next();
            results.addAll(getSitesUnder(cat));
        }

        return results;
    }

    /**
     * Null in gives null out. Post-order: for example "Site" with subcategory Default holding A
     * and B and its own site C yields [A, B, C].
     */
    public final List getSitesUnder(Category cat) {
        if (cat == null) {
            return null;
        }

        Category child;
        List results = new Vector();
        Iterator iter = cat.getSubCategories().iterator();

        while (iter.hasNext()) {
            child = (Category) iter.next();
            results.addAll(getSitesUnder(child));
        }

        results.addAll(cat.getSites());

        return results;
    }

    /**
     * Only site nodes are leaves, so an empty category still appears as a folder; every node
     * passed in must be a DefaultMutableTreeNode.
     */
    @Override
    public boolean isLeaf(Object aNode) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) aNode;
        Object userObject = node.getUserObject();

        if (userObject instanceof SiteNode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds up the tree model.
     * Other model builders can be created to give view of your choice. In such case
     * this method should be modified.
     */
    @Override
    public void reload(TreeNode node) {
        // Rebuilds one level below node and registers what it finds: categories in bookmarkTable
        // and sites in siteProfiles.
        if (node == null) {
            return;
        }

        Category cat;
        BookmarkDocument bd;
        int i;

        // clear it
        DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode) node;
        // Children are cleared first so repeated reloads do not duplicate nodes.
        dmtNode.removeAllChildren();

        // get root object
        Object userObject = dmtNode.getUserObject();

        // add categories or bookmarks under the root objects
        if (userObject instanceof Category) {
            // Subcategories are added before sites; addSite relies on this order when it offsets
            // its insert position by the subcategory count.
            cat = (Category) userObject;

            List subCategories = cat.getSubCategories();
            Category subCat;

            for (i = 0; i < subCategories.size(); i++) {
                subCat = (Category) subCategories.get(i);

                DefaultMutableTreeNode catNode = new DefaultMutableTreeNode(subCat);
                dmtNode.add(catNode);

                // A non-blank id is always (re)put, so with duplicate ids the category visited
                // last is the one the table holds.
                if ((subCat.getId() != null) && !subCat.getId().equals("")) {
                    if (AppContext.getInstance().bookmarkTable.get(subCat.getId()) == null) {
                        AppContext.getInstance().bookmarkTable.put(subCat.getId(),
                            subCat);

                        log.debug("Put category " + subCat.getName() +
                            " in hashtable. id: " + subCat.getId());
                    } else {
                        AppContext.getInstance().bookmarkTable.put(subCat.getId(),
                            subCat);

                        log.debug("Duplicated category id. Update category " +
                            subCat.getName() + " in hashtable. id: " +
                            subCat.getId());
                    }
                } else {
                    // A blank name is set to "Category" and its blank id left as is and
                    // unregistered; a named category with a blank id gets the first free
                    // millisecond id, for example now+2 if now and now+1 are taken.
                    if ((subCat.getName() == null) || subCat.getName().equals("")) {
                        subCat.setName("Category");
                        log.error("Category name is null or empty!");
                    } else {
                        log.error("Category id is null!");

                        long longTime = System.currentTimeMillis();

                        while (AppContext.getInstance().bookmarkTable.get(String.valueOf(
                                    longTime)) != null) {
                            longTime++;
                        }

                        subCat.setId(String.valueOf(longTime));
                        AppContext.getInstance().bookmarkTable.put(subCat.getId(), subCat);
                        log.debug("Put category " + subCat.getName() +
                            " in hashtable, id: " + subCat.getId());
                    }
                }

                log.debug("Add category node " + subCat.getName());
            }

            List sites = cat.getSites();
            SiteNode siteNode;

            for (i = 0; i < sites.size(); i++) {
                siteNode = (SiteNode) sites.get(i);

                DefaultMutableTreeNode sNode = new DefaultMutableTreeNode(siteNode);
                dmtNode.add(sNode);

                // A profile is created only for keys not yet in the table, so profiles already
                // registered, possibly with edits, are not replaced.
                Hashtable siteTable = AppContext.getInstance().siteProfiles;

                if ((siteNode.getKey() != null) &&
                        !siteNode.getKey().equals("")) {
                    if (siteTable.get(siteNode.getKey()) == null) {
                        SiteProfile profile = SiteProfile.fromRecord(siteNode);
                        siteTable.put(profile.getKey(), profile);
                        log.debug("Put site " + siteNode.getName() +
                            " in siteTable, id = " + siteNode.getKey());
                    }
                } else {
                    // A blank key makes a profile with a regenerated key, registered under that
                    // key; the node itself is not rewritten here.
                    log.error("site id is null!");

                    if (siteNode.getName() == null) {
                        siteNode.setName("Empty Site");
                    }

                    SiteProfile profile = SiteProfile.fromRecord(siteNode);
                    profile.regenerateKey();
                    siteTable.put(profile.getKey(), profile);

                    log.debug("Put site " + siteNode.getName() +
                        " in siteTable, id = " + siteNode.getKey());
                }

                log.debug("Add site node " + siteNode.getName());
            }
        } else if (userObject instanceof BookmarkDocument) {
            // At the document root only categories with id "Quick" or "Site" and a non-blank name
            // become nodes, at most two, in document order; other top-level categories are not
            // shown.
            int catNum = 0;
            Category bmCat;
            bd = (BookmarkDocument) userObject;

            List bmCats = bd.getCategories();

            for (i = 0; (i < bmCats.size()) && (catNum < 2); i++) {
                bmCat = (Category) bmCats.get(i);

                if ((bmCat.getName() == null) ||
                        bmCat.getName().trim().equals("") ||
                        (!bmCat.getId().equals("Quick") &&
                            !bmCat.getId().equals("Site"))) {
                    continue;
                }

                if ((bmCat.getId() == null) || bmCat.getId().equals("")) {
                    log.error("Category id is null!");

                    long longTime = System.currentTimeMillis();

                    while (AppContext.getInstance().bookmarkTable.get(String.valueOf(
                                longTime)) != null) {
                        longTime++;
                    }

                    bmCat.setId(String.valueOf(longTime));
                    AppContext.getInstance().bookmarkTable.put(bmCat.getId(), bmCat);
                    log.debug("Put category " + bmCat.getName() +
                        "in hashtable, id: " + bmCat.getId());
                } else {
                    // Registered only when absent, unlike subcategories, which overwrite any
                    // existing entry.
                    if (AppContext.getInstance().bookmarkTable.get(bmCat.getId()) == null) {
                        AppContext.getInstance().bookmarkTable.put(bmCat.getId(),
                            bmCat);

                        log.debug("Put category " + bmCat.getName() +
                            " in hashtable. id: " + bmCat.getId());
                    }
                }

                catNum++;
                dmtNode.add(new DefaultMutableTreeNode(bmCat));

                log.debug("Add Category node " + bmCat.getName() +
                    " in bookmark, children cat num: " +
                    bmCat.getSubCategories().size());
            }
        }

        // The superclass reload notifies listeners that the structure under node changed.
        super.reload(node);
    }

    /**
     * Sorts every top-level category except "Quick", so Quick keeps the order in which addSite
     * inserted its entries.
     */
    public final void sortAllCategories() {
        BookmarkDocument bmdoc = bookmarks;
        List categories = bmdoc.getCategories();
        Iterator iter = categories.iterator();
        Category cat;
        Category rootCat;

        while (iter.hasNext()) {
            rootCat = (Category) iter.next();

            if (rootCat.getId().equals("Quick")) {
                continue;
            }

            cat = (Category) rootCat;
            sortCategory(cat);
        }
    }

    /**
     * Sorts the lists returned by the category in place, so the document order itself changes,
     * then recurses into each sorted subcategory.
     */
    public final void sortCategory(Category cat) {
        List subCategories = cat.getSubCategories();
        List sites = cat.getSites();
        sortCategories(subCategories);
        sortSites(sites);

        Iterator iter = subCategories.iterator();
        Category subCat;

        while (iter.hasNext()) {
            subCat = (Category) iter.next();
            sortCategory(subCat);
        }
    }

    public static void sortCategories(List categories) {
        Collections.sort(categories, categoryComparator);
    }

    public static void sortSites(List sites) {
        Collections.sort(sites, siteComparator);
    }

    /**
     * Builds a separate manager that is not stored as the shared instance; a null file gives an
     * empty document without reading anything.
     */
    public static BookmarkManager load(FileEntry3 f) {
        BookmarkManager bm = new BookmarkManager();

        if (f == null) {
            bm.bookmarks = BookmarkDocument.newInstance();
            return bm;
        }

        // Must be set before loadBookmarks, which reads through getSitesFile.
        bm.sitesFile = f;

        if (bm.loadBookmarks()) {
            return bm;
        } else { // failed to load the bookmarks files, and the backup file also failed
            return null;
        }
    }

    /**
     * Must be called first to create and initialize the manager instance.
     */
    public static BookmarkManager createInstance() {
        // Each call replaces the shared manager, so references from getInstance taken earlier keep
        // the previous one.
        instance = new BookmarkManager();

        return instance;
    }

    /**
     * Deep copy with new category and site objects; ids and names are kept, and sites are copied
     * by rebuilding each node from its profile with local paths.
     */
    public static Category copyCategory(Category cat) {
        return copyCategoryRecursive(cat, new Hashtable());
    }

    private static Category copyCategoryRecursive(Category cat, Hashtable map) {
        Category newCategory = Category.create();
        newCategory.setId(cat.getId());
        newCategory.setName(cat.getName());
        // The map holds only categories on the current recursion path, so a subcategory that is
        // its own ancestor is skipped instead of recursing forever.
        map.put(cat, cat);

        List sites = cat.getSites();
        Iterator iter = sites.iterator();

        while (iter.hasNext()) {
            SiteNode sn = (SiteNode) iter.next();
            SiteProfile sp = SiteProfile.fromRecord(sn);
            SiteNode nsn = SiteNode.create();

            sp.saveTo(nsn, true);
            newCategory.addSite(nsn);
        }

        Iterator iter1 = cat.getSubCategories().iterator();

        while (iter1.hasNext()) {
            Category successor = (Category) iter1.next();

            if (!map.containsKey(successor)) {
                newCategory.addSubCategory(copyCategoryRecursive(successor, map));
            }
        }

        // Removed on return so the same category can still be copied when reached again through a
        // different branch.
        map.remove(cat);

        return newCategory;
    }

    /**
     * Must be called later after createInstance(), to obtain the instance
     * wherever it is needed.
     */
    public static BookmarkManager getInstance() {
        return instance;
    }

    /**
     * Returns false only when the user cancels the master-key dialog; a read failure is recovered
     * from the backup or replaced by a default document and still counts as success.
     */
    public final boolean loadBookmarks() {
        boolean success = true;

        try {
            bookmarks = BookmarkDocument.parse(new InputStreamReader(
                        getSitesFile().openInput(), "UTF-8"), false);

            log.debug("Load bookmarks from file " + getSitesFile().getPath());
            success = true;
        } catch (IOException ex) {
            log.error("Failed to load bookmarks");
            log.trace(ex);

            // On first run no question is asked and the default document is built straight away.
            if (!GlobalOptions.getInstance().firstRun) {
                int answer = JOptionPane.showConfirmDialog(null,
                        "Failed to load sites, press Yes to recover the lastest backup, press No to reset the bookmarks.",
                        "Recover sites", JOptionPane.YES_NO_OPTION);

                // 0 is the Yes answer: the backup is copied over the sites file and parsed again;
                // on success the method returns at once, so the id reset and master-key steps
                // below do not run for a recovered file.
                if (answer == 0) {
                    if (NumberParser.copyFile(
                                getBackupFile(), getSitesFile())) {
                        try {
                            bookmarks = BookmarkDocument.parse(new InputStreamReader(
                                        getSitesFile().openInput(),
                                        "UTF-8"), false);

                            log.debug("Load bookmarks from file " +
                                getSitesFile().getPath());

                            return true;
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Reached after No, a closed dialog, a failed copy or reparse, or first run: a new
            // default document is built and saved.
            initializeBookmarks();
            success = true;
        }

        // Reset the ids of the top-level categories by their names
        boolean needUpdate = false;
        List _catList = bookmarks.getCategories();

        for (Iterator iter = _catList.iterator(); iter.hasNext();) {
            Category cat = (Category) iter.next();

            if (cat.getName().equals("Site") && !cat.getId().equals("Site")) {
                cat.setId("Site");
                needUpdate = true;
            }

            if (cat.getName().equals("Quick") && !cat.getId().equals("Quick")) {
                cat.setId("Quick");
                needUpdate = true;
            }
        }

        if (needUpdate) {
            save(false);
        }

        String shadow = bookmarks.getShadow();

        // No shadow means no key was ever set: stored passwords are encrypted with the default
        // cipher and the decoded register code becomes the key, then the document is saved.
        if ((shadow == null) || shadow.trim().equals("")) {
            if (changeMasterKey(null, GlobalOptions.getInstance().getDecodedRegisterCode())) {
                save(false);
            }
        } else {
            // Try to see if it is the predefined master password
            if (shadow.equals(LicenseValidator.sampleChars(
                            LicenseValidator.sha1Hex(
                                GlobalOptions.getInstance().defaultMasterKey)))) {
                this.masterPassword = GlobalOptions.getInstance().defaultMasterKey;
            } else if (shadow.equals(
                        LicenseValidator.sampleChars(
                            LicenseValidator.sha1Hex(
                                GlobalOptions.getInstance().getDecodedRegisterCode())))) {
                this.masterPassword = GlobalOptions.getInstance().getDecodedRegisterCode();
            } else {
                PasswordDialog _password = new PasswordDialog(
                        "Master key for site manager", false);

                // Keeps prompting until the entered key hashes to the shadow or the user cancels;
                // a null or wrong entry shows an error and reopens the dialog.
                while (!_password.cancelled) {
                    _password.setVisible(true);

                    String keyed = _password.password;

                    if (_password.cancelled) {
                        return false;
                    }

                    if ((keyed == null) ||
                            !shadow.equals(LicenseValidator.sampleChars(
                                    LicenseValidator.sha1Hex(keyed)))) {
                        AppUtils.showErrorIn((Frame) null,
                                "Incorrect password entered?",
                                (Exception) null);

                        continue;
                    }

                    this.masterPassword = keyed;

                    success = true;

                    break;
                }
            }
        }

        return success;
    }

    /**
     * Writes a copy of the document to another file without sorting, backing up, changing
     * sitesFile or touching the tree; copyLocalPath is passed to SiteProfile.saveTo for every
     * site. Returns false for a null file or a write error.
     */
    public final boolean saveBookmarks(FileEntry3 thefile, boolean copyLocalPath) {
        if (thefile == null) {
            return false;
        }

        // Version and shadow are carried over, so the written file is opened later with the same
        // master key.
        BookmarkDocument bd = new BookmarkDocument();
        bd.setVersion(bookmarks.getVersion());
        bd.setShadow(bookmarks.getShadow());

        List categoryList = bookmarks.getCategories();
        Category cate;
        Category newCate;

        for (int i = 0; i < categoryList.size(); i++) {
            cate = (Category) categoryList.get(i);

            newCate = new Category();
            newCate.setId(cate.getId());
            newCate.setName(cate.getName());
            bd.addCategory(newCate);

            // recursively copy all sites and categories
            copyCategoryInto(newCate, cate, copyLocalPath);
        }

        bd.setXmlEncoding("UTF-8");

        try {
            bd.write(new OutputStreamWriter(thefile.openOutput(), "UTF-8"));
            log.info("Bookmarks Saved successfully");

            return true;
        } catch (IOException ex) {
            log.warn("Bookmarks saved failed");

            return false;
        }
    }

    /**
     * Rebuilds each site node from its profile with the given copyLocalPath flag, then copies
     * subcategories recursively with their ids and names; sites go before subcategories in the
     * target.
     */
    private static void copyCategoryInto(Category target, Category source,
        boolean copyLocalPath) {
        Iterator iter = source.getSites().iterator();

        while (iter.hasNext()) {
            SiteNode nsn = SiteNode.create();
            SiteProfile.fromRecord((SiteNode) iter.next()).saveTo(nsn, copyLocalPath);
            target.addSite(nsn);
        }

        Iterator iter1 = source.getSubCategories().iterator();

        while (iter1.hasNext()) {
            Category sub = (Category) iter1.next();
            Category newSub = Category.create();
            newSub.setId(sub.getId());
            newSub.setName(sub.getName());
            target.addSubCategory(newSub);
            copyCategoryInto(newSub, sub, copyLocalPath);
        }
    }

    /**
     * Saves to getSitesFile; the backup is refreshed first from the default file when that file is
     * newer than the backup, and any error there is printed and ignored so the write still
     * happens.
     */
    public final boolean save(boolean initTree) { // Save to the default local file

        try {
            if (defaultSitesFile().lastModified() > getBackupFile().lastModified()) {
                if (NumberParser.copyFile(defaultSitesFile(),
                            getBackupFile())) {
                    log.debug(
                        "Site bookmarks backup sucessfully");
                } else {
                    log.warn(
                        "Site bookmarks backup failed");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sorting before the write makes the file and the in-memory lists share the same sorted
        // order.
        sortAllCategories();

        bookmarks.setXmlEncoding("UTF-8");

        // A write failure returns false before the tree is rebuilt or the saved message is shown.
        try {
            bookmarks.write(new OutputStreamWriter(getSitesFile().openOutput(),
                    "UTF-8"));
        } catch (IOException ex) { // Not likely

            log.warn("Bookmarks saved failed");
            return false;
        }

        log.debug("Bookmarks Saved successfully");

        if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
            AppContext.getInstance().createItemPanel((ErrorReporter) null).info("Bookmarks saved.");
        }

        // initTree calls save(false), so passing true here rebuilds the tree once without looping.
        if (initTree) {
            initTree();
        }

        return true;
    }

    /**
     * All the passwords encrypted with oldKey are re-encrypted with newKey.
     * If oldKey is null, the stored passwords are encrypted with the default
     * cipher.
     *
     * <p>Changing the password of bookmarks is to change the shadow, and of course
     * the existing passwords of sites must be re-encrypted.
     *
     * @return true if succeed, false otherwise.
     */
    public final boolean changeMasterKey(String oldKey, String newKey) {
        // Does not write the file; callers save afterwards.
        BookmarkDocument bm = bookmarks;

        // Three guards: a given old key needs an existing shadow, a null old key needs no shadow,
        // and a given old key must hash and sample to exactly the stored shadow; for example
        // loadBookmarks calls this with null only after finding the shadow empty.
        if ((oldKey != null) &&
                ((bm.getShadow() == null) ||
                    bm.getShadow().trim().equals(""))) {
            return false;
        } else if ((oldKey == null) && (bm.getShadow() != null) &&
                !bm.getShadow().trim().equals("")) {
            return false;
        } else if ((oldKey != null) &&
                !LicenseValidator.sampleChars(LicenseValidator.sha1Hex(
                        oldKey)).equals(bm.getShadow())) {
            return false;
        }

        // All top-level categories are re-encrypted recursively before the key and shadow change.
        Iterator iter = bm.getCategories().iterator();
        Category cat;

        while (iter.hasNext()) {
            cat = (Category) iter.next();
            reencryptSites(oldKey, newKey, cat);
        }

        // The new shadow is derived from the new key, so later loads recognise that key.
        masterPassword = newKey;
        bm.setShadow(LicenseValidator.sampleChars(LicenseValidator.sha1Hex(masterPassword)));

        return true;
    }

    /**
     * Subcategories are handled before the category's own sites; sites with a blank password are
     * skipped.
     */
    public final void reencryptSites(String oldKey, String newKey, Category cat) {
        Iterator iter = cat.getSubCategories().iterator();
        Category subCat;

        while (iter.hasNext()) {
            subCat = (Category) iter.next();
            reencryptSites(oldKey, newKey, subCat);
        }

        iter = cat.getSites().iterator();

        SiteNode sn;
        String temp;

        while (iter.hasNext()) {
            sn = (SiteNode) iter.next();

            if ((sn.getPassword() == null) ||
                    sn.getPassword().trim().equals("")) {
                continue;
            }

            temp = sn.getPassword();

            // With no old key the stored value is encrypted by the cipher for a null key; newKey
            // is not used in this branch.
            if (oldKey == null) {
                try {
                    sn.setPassword(CipherFactory.forKey(null).encrypt(temp));
                } catch (FtpSite.SiteException fse) {
                    System.out.println(fse.getMessage());
                    log.error(fse);
                }
            } else {
                // Decrypts with the old key then encrypts with the new one; on a cipher error the
                // site keeps its previous value and the loop continues with the next site.
                try {
                    temp = CipherFactory.forKey(oldKey).decrypt(temp);

                    sn.setPassword(CipherFactory.forKey(newKey).encrypt(temp));
                } catch (FtpSite.SiteException fse) {
                    System.out.println(fse.getMessage());
                    log.error(fse);
                }
            }
        }
    }

    /**
     * Inserts a category under a category node, keeping subcategories sorted; returns the index
     * used or -1 when the parent is not a category or is the top-level Quick category.
     */
    public final int addCategory(MutableTreeNode parent, Category child) {
        if (((DefaultMutableTreeNode) parent).getUserObject() instanceof Category) {
            Category parentCat = (Category) ((DefaultMutableTreeNode) parent).getUserObject();
            List children = parentCat.getSubCategories();
            int index = 0;

            if (parent.getParent().equals(getRoot()) &&
                    parentCat.getName().equals("Quick")) {
                log.error("Category cannot be added in Quick.");

                return -1;
            } else {
                String name = child.getName();
                Iterator childIterator = children.iterator();
                int i = 0;
                int size = children.size();

                // Stops at the first existing name that collates at or after the new one; for
                // example, with [Alpha, Gamma] the name Beta gets index 1, and a name after every
                // entry gets the list size.
                for (i = 0; i < size; i++) {
                    Category sn = (Category) childIterator.next();

                    if (collator.compare(name, sn.getName()) > 0) {
                        continue;
                    } else {
                        break;
                    }
                }

                index = i;
            }

            // The same index serves the list and the tree because reload places subcategories
            // before sites.
            children.add(index, child);
            AppContext.getInstance().bookmarkTable.put(child.getId(), child);

            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

            insertNodeInto(childNode, parent, index);

            // Builds the nodes for any content the new category already holds.
            reloadAll(childNode);
            selectedPath = childNode.getPath();

            return index;
        }

        log.error("Parent is not a category, cannot insert!");

        return -1;
    }

    /**
     * Finds the top-level tree node whose category is named "Quick" and adds the site there;
     * returns 0 on success and -1 when there is no root or no such node.
     */
    public final int addSiteToQuick(SiteProfile child) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();

        if (root == null) {
            return -1;
        }

        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);

            if (node.getUserObject() instanceof Category) {
                Category cat = (Category) node.getUserObject();

                if (cat == null) {
                    return -1;
                }

                if (cat.getName().equals("Quick")) {
                    addSite(node, child);

                    return 0;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the first top-level category whose id or name is "Site"; when none exists it reports
     * an error to the item panel or standard output and returns null.
     */
    public final Category getSiteCategory() {
        if (bookmarks != null) {
            List categories = bookmarks.getCategories();
            Iterator iter = categories.iterator();

            while (iter.hasNext()) {
                Category cat = (Category) iter.next();

                if (cat.getId().equals("Site")) {
                    return cat;
                } else if (cat.getName().equals("Site")) {
                    return cat;
                }
            }
        }

        String errorDesc = "Cannot find the category Site";

        if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
            AppContext.getInstance().createItemPanel((ErrorReporter) null).error(errorDesc);
        } else {
            System.out.println(errorDesc);
        }

        return null;
    }

    /**
     * Same lookup as getSiteCategory for "Quick"; initTree relies on the null result to create the
     * category.
     */
    public final Category getQuickCategory() {
        if (bookmarks != null) {
            List categories = bookmarks.getCategories();
            Iterator iter = categories.iterator();

            while (iter.hasNext()) {
                Category cat = (Category) iter.next();

                if (cat.getId().equals("Quick")) {
                    return cat;
                } else if (cat.getName().equals("Quick")) {
                    return cat;
                }
            }
        }

        String errorDesc = "Cannot find the category Quick";

        if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
            AppContext.getInstance().createItemPanel((ErrorReporter) null).error(errorDesc);
        } else {
            System.out.println(errorDesc);
        }

        return null;
    }

    /**
     * Converts the profile to a new node with local paths and inserts it; returns its index within
     * the category's site list, or -1 when the parent is not a category.
     */
    public final int addSite(MutableTreeNode parent, SiteProfile child) {
        if (((DefaultMutableTreeNode) parent).getUserObject() instanceof Category) {
            Category parentCat = (Category) ((DefaultMutableTreeNode) parent).getUserObject();
            List children = parentCat.getSites();
            Iterator childIterator = children.iterator();
            int index = 0;

            SiteNode sn = SiteNode.create();
            child.saveTo(sn, true);

            String name = sn.getName();

            // Quick History is always kept in a sequence order
            if (!parent.getParent().equals(getRoot()) ||
                    !parentCat.getName().equals("Quick")) {
                int size = children.size();

                for (index = 0; index < size; index++) {
                    SiteNode sn0 = (SiteNode) childIterator.next();

                    if (collator.compare(name, sn0.getName()) > 0) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            children.add(index, sn);

            DefaultMutableTreeNode node = new DefaultMutableTreeNode(sn);
            // The tree index is shifted past the subcategory nodes, which reload places before
            // sites; for example with two subcategories, site index 0 becomes tree index 2.
            insertNodeInto(node, parent, index + parentCat.getSubCategories().size());

            // The given profile object itself is registered under the node's key.
            AppContext.getInstance().siteProfiles.put(sn.getKey(), child);
            selectedPath = node.getPath();

            return index;
        }

        log.error("Parent is not a category, cannot insert!");

        return -1;
    }

    /**
     * Replaces the document; when the new one has no categories it builds Quick and Site with a
     * Default subcategory holding three sample anonymous FTP sites, then saves without rebuilding
     * the tree.
     */
    public final BookmarkDocument initializeBookmarks() {
        log.debug("Initialize the bookmarks");
        bookmarks = BookmarkDocument.newInstance();

        List cats = bookmarks.getCategories();

        if (cats.size() == 0) {
            // One timestamp seeds every id: Default takes now and the sites take now+4 to now+6,
            // so their keys differ from the category id.
            long now = System.currentTimeMillis();
            Category newCategory;

            newCategory = Category.create();
            newCategory.setName("Quick");
            newCategory.setId("Quick");
            AppContext.getInstance().bookmarkTable.put(newCategory.getId(), newCategory);
            cats.add(newCategory);

            newCategory = Category.create();
            newCategory.setName("Site");
            newCategory.setId("Site");
            AppContext.getInstance().bookmarkTable.put(newCategory.getId(), newCategory);
            cats.add(newCategory);

            Category subCategory = Category.create();
            subCategory.setName("Default");
            subCategory.setId(String.valueOf(now));
            AppContext.getInstance().bookmarkTable.put(subCategory.getId(), subCategory);
            newCategory.addSubCategory(subCategory);
            addDefaultSite(subCategory, "Firefox",
                "ftp://ftp.mozilla.org/pub/mozilla.org/firefox/", 21, true, null,
                null, null, 1, now + 4);

            addDefaultSite(subCategory, "Linux Kernel",
                "ftp://ftp.kernel.org", 21, true, null, null, null, 1, now + 5);

            addDefaultSite(subCategory, "Microsoft Windows",
                "ftp://ftp.microsoft.com", 21, true, null, null, null, 1,
                now + 6);

            bookmarks.setVersion("1");

            save(false);
        }

        return bookmarks;
    }

    /**
     * Builds a profile from the URL and fields, forces its key to the given id and attaches a new
     * node for it to the category; a malformed URL is logged and nothing is added.
     */
    public static void addDefaultSite(Category category, String name, String url, int port, boolean anonymous, String user, String password, String notes, int protocol, long id) {
        try {
            SiteProfile site = SiteProfile.createNew();
            site.parseUrl(url);
            site.siteName = name;
            site.setPort(port);
            ((FtpSite) site).key = String.valueOf(id);
            site.anonymous = anonymous;

            if (user != null) {
                site.setUser(user);
            }

            if (password != null) {
                site.setPassword(password);
            }

            site.notes = notes;
            site.protocol = protocol;

            SiteNode sn = SiteNode.create();
            site.saveTo(sn, true);

            // The profile is registered under the forced key, matching the key written into the
            // node above.
            AppContext.getInstance().siteProfiles.put(site.getKey(), site);
            category.addSite(sn);
        } catch (MalformedURLException ex) {
            log.error(ex);
        }
    }
}
