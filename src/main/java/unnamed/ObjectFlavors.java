/*
 * A JTree over a BookmarkManager model that supports autoscrolling during drag-and-drop. The drag
 * machinery asks getAutoscrollInsets for the edge band and calls autoscroll while the cursor stays
 * there; autoscroll then moves the enclosing scroll pane's bars one unit toward that edge. The
 * constructor gives the tree to a transfer handler and a tree listener, and sets a shared bookmark
 * data flavor.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.Autoscroll;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public final class ObjectFlavors
    extends JTree
    implements Autoscroll
{
    /**
     * Static, so it is reassigned by every constructor call; it stays null if the MIME type cannot
     * be turned into a flavor.
     */
    public static DataFlavor bookmarkFlavor = null;

    public static final Insets DEFAULT_INSETS = new Insets(8, 8, 8, 8);

    public Insets autoscrollMargin = DEFAULT_INSETS;
    public BookmarkPanel bookmarks = null;
    public TreePath dropPath = null;

    public ObjectFlavors(final BookmarkManager model, final BookmarkPanel bookmarks)
    {
        super(model);
        this.bookmarks = bookmarks;

        try
        {
            bookmarkFlavor = new DataFlavor("application/x-dalrinex-bookmark");
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        // Neither object is kept by this class; each receives the tree when it is constructed.
        new BookmarkTransferHandler(this);

        new BookmarkTreeListener(this);
    }

    @Override
    public final Insets getAutoscrollInsets()
    {
        Rectangle r = getVisibleRect();
        Dimension size = getSize();
        // Insets are measured from the component's full bounds, so the band lies margin pixels
        // inside the visible rectangle. For example, visible y=100, height=200, tree height 1000
        // and margin 8 give top 108 and bottom 1000-100-200+8 = 708.
        Insets i = new Insets(r.y + autoscrollMargin.top, r.x + autoscrollMargin.left, size.height - r.y - r.height + autoscrollMargin.bottom, size.width - r.x - r.width + autoscrollMargin.right);
        return i;
    }

    public final void autoscroll(Point cursorLocation)
    {
        final JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if(scroller != null)
        {
            final JScrollBar hBar = scroller.getHorizontalScrollBar();
            final JScrollBar vBar = scroller.getVerticalScrollBar();

            final Rectangle r = getVisibleRect();
            // Each edge is checked separately, so a cursor in a corner scrolls both bars in one
            // call.
            if(cursorLocation.x <= r.x + autoscrollMargin.left)
            {
                hBar.setValue(hBar.getValue() - hBar.getUnitIncrement(-1));
            }

            if(cursorLocation.y <= r.y + autoscrollMargin.top)
            {
                vBar.setValue(vBar.getValue() - vBar.getUnitIncrement(-1));
            }

            if(cursorLocation.x >= r.x + r.width - autoscrollMargin.right)
            {
                hBar.setValue(hBar.getValue() + hBar.getUnitIncrement(1));
            }

            if(cursorLocation.y >= r.y + r.height - autoscrollMargin.bottom)
            {
                vBar.setValue(vBar.getValue() + vBar.getUnitIncrement(1));
            }
        }
    }
}
