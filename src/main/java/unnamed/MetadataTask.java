package unnamed;

/**
 * A queue item that changes the metadata of remote objects (transfer type 9).
 */
public class MetadataTask extends TransferTask {
}
