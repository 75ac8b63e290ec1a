package unnamed;

import java.io.File;

/**
 * resolver for File objects.
 */
public interface FileResolver {
  /**
   * Resolve a file isolated without reference to a parent folder.
   * @param file File to be resolved.
   * @return File object
   */
  public ArchiveFile resolve(File file);

  /**
   * Resolve a file with a parent file and a child file name.
   * @param parent Parent file
   * @param name Child file name
   * @return File object
   */
  public ArchiveFile resolve(File parent, String name);
}
