package unnamed;

import java.awt.datatransfer.Transferable;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drag and drop of sites and categories inside the bookmark tree: a drop moves the dragged node
 * into the category under the cursor (the category of the site under it). Trees that only select
 * (a remote tab's site panel, the selection dialog) do not drag.
 */
public final class BookmarkTransferHandler extends TransferHandler {
    public final ObjectFlavors tree;

    public BookmarkTransferHandler(ObjectFlavors tree) {
        this.tree = tree;
        tree.setTransferHandler(this);
        // Dragging is on only when the tree has bookmarks and is not select-only.
        tree.setDragEnabled(tree.bookmarks != null && !tree.bookmarks.selectOnly);
        tree.setDropMode(DropMode.ON);
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only MOVE is offered; bookmarks are never copied by dragging.
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        TreePath path = tree.getSelectionPath();
        // With no selection nothing is dragged.
        if (path == null)
            return null;
        return new ObjectTransferable(path.getLastPathComponent());
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (!support.isDrop() || !support.isDataFlavorSupported(ObjectFlavors.bookmarkFlavor))
            return false;
        // The isDrop check and DropMode.ON make this a JTree.DropLocation.
        TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
        // The target must resolve to a category, either itself or a site's category.
        return path != null && tree.bookmarks.categoryNodeOf((DefaultMutableTreeNode) path.getLastPathComponent()) != null;
    }

    @Override
    public boolean importData(TransferSupport support) {
        // The check is repeated because importData is also reached by paste, which is refused
        // here.
        if (!canImport(support))
            return false;
        DefaultMutableTreeNode node;
        try {
            node = (DefaultMutableTreeNode) support.getTransferable().getTransferData(ObjectFlavors.bookmarkFlavor);
        } catch (Exception e) {
            BookmarkPanel.getLogger().error(e);
            return false;
        }
        TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
        return tree.bookmarks.moveNode(node, (DefaultMutableTreeNode) path.getLastPathComponent());
    }
}
