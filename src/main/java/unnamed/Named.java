package unnamed;

/**
 * An archive driver: the codec that reads and writes one archive format.
 */
public interface Named
{
}
