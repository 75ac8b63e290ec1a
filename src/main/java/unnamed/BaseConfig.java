package unnamed;

import java.io.Serializable;

/**
 * Common utility operations for complex configuration objects.
 *
 */
public abstract class BaseConfig implements Cloneable, Serializable {
  /**
   * Location of this object.
   */
  public Node2 dn;

  /**
   * Default constructor.
   */
  public BaseConfig() {
    dn = null;
  }

  /**
   * Create a field-by-field copy of this object.
   * @return new instance of the object with the location cleared.
   */
  public Object clone() {
    try {
      BaseConfig retValue;
      // The copy is shallow, so fields other than dn share references with this object.
      retValue = (BaseConfig) super.clone();
      // The location is cleared so a copy is never taken for the original's location.
      retValue.dn = null;
      return retValue;

    } catch (CloneNotSupportedException ex) {
      // Unreachable while this class implements Cloneable; null is returned instead of
      // propagating.
      return null;
    }
  }

  /**
   * Compare two objects.
   * @param other object to compare.
   * @return true when other is this same instance and false otherwise.
   */
  public final boolean equals(final Object other) {
    // Equality is identity only, so two configs with the same fields are never equal.
    if (other != this) {
      return false;
    }

    return true;
  }

  /**
   * Hash function.
   * @return hash value for the object.
   */
  public final int hashCode() {
    // Kept consistent with identity equality.
    return super.hashCode();
  }

  /**
   * Set the location of this object.
   * @param dn location.
   * @return modified object. Same instance.
   */
  public final BaseConfig setDn(final Node2 dn) {
    this.dn = dn;
    return this;
  }
}
