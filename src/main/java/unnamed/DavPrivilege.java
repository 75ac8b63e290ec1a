package unnamed;

public final class DavPrivilege {
  /**
   * namespace, e.g. "DAV:"
   */
  public String namespace;
  /*
   * all,
   * read, write, read-acl, write-acl
   */
  public String name;
  public String qualifier;

  static {
    // These instances are not stored anywhere; only constructing them takes effect.
    new DavPrivilege("DAV:", "all", null);
    new DavPrivilege("DAV:", "read", null);
    new DavPrivilege("DAV:", "write", null);
    new DavPrivilege("DAV:", "read-acl", null);
    new DavPrivilege("DAV:", "write-acl", null);
  }

  /**
   * default constructor
   * @param namespace      namespace string e.g. DAV:
   * @param name       name for the privilege
   * @param qualifier       qualifier (can be null)
   */
  public DavPrivilege(String namespace, String name, String qualifier) {
    this.namespace = namespace;
    this.name = name;
    this.qualifier = qualifier;
  }

  /**
   * equals is overridden without hashCode, so equal privileges can still land in different hash
   * buckets.
   */
  public final boolean equals(Object obj) {
    // The instanceof test already rejects null, so the explicit null check only short-circuits.
    if (obj == null || !(obj instanceof DavPrivilege)) return false;

    if (this == obj) return true;

    DavPrivilege dp = (DavPrivilege) obj;

    // A null namespace or name on this object throws NullPointerException. Qualifiers match only
    // when both are null or both are equal strings.
    if (this.namespace.equals(dp.namespace) && this.name.equals(dp.name)) {
      if (this.qualifier == null) {
        if (dp.qualifier == null) {
          return true;
        }
      }
      else {
        //this.qualifier != null
        if (dp.qualifier != null) {
          return this.qualifier.equals(dp.qualifier);
        }
      }
    }
    return false;
  }
}
