/*
 * Pairs a grantee with a permission for use in hash-based collections, where equality goes by the
 * grantee's label rather than the grantee object, plus the permission.
 */
package unnamed;

public final class GrantAndPermission {
  
  public Principal grantee = null;
  public Permission permission = null;
  
  public GrantAndPermission(Principal grantee, Permission permission) {
    this.grantee = grantee;
    this.permission = permission;
  }

  
  /**
   * Hashes the label and the permission's value joined by a colon.
   */
  public final int hashCode() {
    return (this.grantee.getLabel() + ":" + this.permission.value).hashCode();
  }
  
  public final boolean equals(Object grant) {
    if (grant instanceof GrantAndPermission && 
        this.grantee.getLabel().equals(((GrantAndPermission)grant).grantee.getLabel()) &&
        this.permission.equals(((GrantAndPermission)grant).permission)) {
      return true;
    } else {
      return false;
    }
  }

  public final String toString() {
    return "GrantAndPermission [grantee=" + this.grantee + ", permission=" + this.permission + "]";
  }

  
}
