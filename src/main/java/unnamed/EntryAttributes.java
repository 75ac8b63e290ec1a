package unnamed;

/**
 * Data that the archive layer keeps beside an archive writer (TrueZIP's OutputArchiveMetaData).
 */
public class EntryAttributes
{
}
