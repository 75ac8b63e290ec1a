package unnamed;

/**
 * A codec that turns one byte array into another and reports its format as a KeyFingerprint.
 */
public abstract class PayloadCodec
{

  /**
   * Returns the descriptor of this codec.
   *
   * @return codec descriptor
   */
  public abstract KeyFingerprint getFormat();

  /**
   * Transforms the given data.
   *
   * @param data byte array
   * @return transformed data
   * @throws InvalidSignatureException if the data cannot be transformed
   */
  public abstract byte[] transform(byte[] data)
    throws InvalidSignatureException;

} // End of class PayloadCodec
