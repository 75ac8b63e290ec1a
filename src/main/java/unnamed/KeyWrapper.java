/*
 * Wraps a key fingerprint so that equality and hashing follow the wrapped fingerprint, and two
 * wrappers of equal fingerprints count as the same key.
 */
package unnamed;

public final class KeyWrapper extends AbstractKey {
  private KeyFingerprint delegate;

  public KeyWrapper(KeyFingerprint delegate) {
    this.delegate = delegate;
  }

  @Override
  public final boolean equals(Object other) {
    return other instanceof KeyWrapper && this.delegate.equals(((KeyWrapper) other).delegate);
  }

  @Override
  public final int hashCode() {
    return this.delegate.hashCode();
  }
}
