/*
 * Fills a MessageList with fixed upper-case phrases that report a missing file or path.
 */
package unnamed;

public final class NotFoundMessages extends MessageList {
    public NotFoundMessages() {
        add("NOT FOUND");
        add("NO SUCH FILE");
        add("CANNOT FIND THE FILE");
        add("FAILED TO OPEN FILE");
        add("COULD NOT GET FILE");
        add("DOES NOT EXIST");
    }
}
