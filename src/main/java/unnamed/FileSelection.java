package unnamed;

/**
 * Pairs a source node with its destination for copy or move operations.
 */
public final class FileSelection
{
    // source and destination nodes
    public FileEntry3 source;
    public FileEntry3 destination;

    // file info
    public Association info;

    // selection state
    public boolean selected = false;

    public FileSelection()
    {
    }
}
