package unnamed;

/**
 * Reader of the entries of an archive (TrueZIP's InputArchive).
 */
public interface EntryReader extends de.schlichtherle.io.archive.spi.InputArchive
{
}
