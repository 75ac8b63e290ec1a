package unnamed;

/**
 * Told how many bytes of the current transfer have moved.
 */
public interface LockScope {

    /**
     * The count covers the current transfer only, not earlier ones.
     */
    void onProgress(long bytes);
}
