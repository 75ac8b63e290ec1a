/*
 * Empty final marker class with no members, state or behavior.
 */
package unnamed;

public final class ArchiveMarker {}
