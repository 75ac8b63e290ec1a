package unnamed;

/**
 * The file panes' shared parts (AppContext.browserPanel): the viewer, if any, that shows the one
 * file selected in the current pane (SelectionListener).
 */
public final class BrowserPanel {
    /**
     * Null while no viewer follows the selection.
     */
    public SelectionViewer selectionViewer = null;
}
