package unnamed;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.TooManyListenersException;

import javax.swing.tree.TreePath;

/**
 * Follows a drag over the bookmark tree: keeps the path under the cursor in the tree's dropPath
 * and opens a closed category the cursor is over, so a site can be dropped into its
 * sub-categories.
 */
public final class BookmarkTreeListener implements DropTargetListener {
    /**
     * The tree whose dropPath this listener keeps and whose categories it opens during a drag.
     */
    public final ObjectFlavors tree;

    public BookmarkTreeListener(ObjectFlavors tree) {
        this.tree = tree;
        try {
            // A tree without a drop target gets no listener, so its drags are never followed.
            if (tree.getDropTarget() != null)
                tree.getDropTarget().addDropTargetListener(this);
        } catch (TooManyListenersException e) {
            BookmarkPanel.getLogger().error(e);
        }
    }

    public void dragEnter(DropTargetDragEvent e) {
        dragOver(e);
    }

    public void dragOver(DropTargetDragEvent e) {
        TreePath path = tree.getClosestPathForLocation(e.getLocation().x, e.getLocation().y);
        // dragOver fires again and again over the same row, so a category opens only when the
        // cursor reaches a new row; one the user closes while hovering stays closed.
        if (path != null && !path.equals(tree.dropPath) && tree.isCollapsed(path))
            tree.expandPath(path);
        tree.dropPath = path;
    }

    public void dropActionChanged(DropTargetDragEvent e) {
    }

    public void dragExit(DropTargetEvent e) {
        // A drag that leaves or ends keeps no drop path behind.
        tree.dropPath = null;
    }

    public void drop(DropTargetDropEvent e) {
        tree.dropPath = null;
    }
}
