package unnamed;

/**
 * Provides information about the current visible size of the transfer
 * statistics view.
 */
public final class ViewSizeTracker implements Size2D {

    /**
     * Read once at construction and may be null. getHeight looks it up again while it is null.
     */
    public TransferStatsPanel view = AppContext.getInstance().queuePanel;
    public float capacity = 32768;

    /**
     * Returns capacity after doubling it until it covers the current height. It never shrinks.
     * Example: a height of 100000 goes 32768, 65536, 131072.
     */
    public final float getWidth() {
        // Double the capacity until it covers the visible size
        float visibleSize = getHeight();
        while (capacity < visibleSize) {
            capacity *= 2;
        }
        return capacity;
    }

    public final float getHeight() {
        // Look up the view if it is not known yet
        if (view == null) {
            view = AppContext.getInstance().queuePanel;
        }

        // Only a visible view with a non-negative value counts
        if (view != null) {
            // A hidden view or a negative rate reports 0.
            return
                    (view.isVisible() && view.bytesPerSecond >= 0 ?
                        (float)view.bytesPerSecond : 0);
        }
        else {
            return 0;
        }
    }
}
