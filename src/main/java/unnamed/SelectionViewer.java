package unnamed;

/**
 * Shows the one file selected in the current pane (AppContext.browserPanel).
 */
public interface SelectionViewer {
    /**
     * Receives the single selected entry to display.
     */
    void showEntry(FileEntry3 entry);
}
