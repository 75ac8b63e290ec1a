package unnamed;

/**
 * Base of the data entries (TextPair).
 */
public class DataEntry {
}
