/*
 * Parses a path by asking an array of FileEntryParser instances in array order. The first one that
 * returns a non-null entry is remembered for later calls.
 */
package unnamed;

public final class FirstMatchResolver extends AbstractHandler {
  private final FileEntryParser[] resolvers;

  private FileEntryParser cachedResolver = null;

  public FirstMatchResolver(FileEntryParser[] items) {
    resolvers = items;
  }

  // once a resolver has matched, only that one is asked again
  public final FileEntry2 parse(String path) {
    FileEntryParser resolver;
    FileEntry2 item;
    // When a parser is cached and it returns null, the method returns null; the rest of the array
    // is not tried.
    if (cachedResolver != null) {
      item = cachedResolver.parse(path);
      if (item != null) {
        return item;
      }
    } else {
      for (int i = 0; i < resolvers.length; i++) {
        resolver = resolvers[i];
        item = resolver.parse(path);
        if (item != null) {
          cachedResolver = resolver;
          return item;
        }
      }
    }
    return null;
  }
}
