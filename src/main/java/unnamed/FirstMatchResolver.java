package unnamed;

public final class FirstMatchResolver extends AbstractHandler {
  private final ResourceLookup[] resolvers;

  private ResourceLookup cachedResolver = null;

  public FirstMatchResolver(ResourceLookup[] items) {
    resolvers = items;
  }

  // once a resolver has matched, only that one is asked again
  public final FileEntry2 lookup(String path) {
    ResourceLookup resolver;
    FileEntry2 item;
    if (cachedResolver != null) {
      item = cachedResolver.lookup(path);
      if (item != null) {
        return item;
      }
    } else {
      for (int i = 0; i < resolvers.length; i++) {
        resolver = resolvers[i];
        item = resolver.lookup(path);
        if (item != null) {
          cachedResolver = resolver;
          return item;
        }
      }
    }
    return null;
  }
}
