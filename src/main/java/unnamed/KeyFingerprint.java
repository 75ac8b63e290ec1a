package unnamed;

import java.security.NoSuchAlgorithmException;

/**
 * A key that can compute an MD5 fingerprint of itself.
 */
public abstract class KeyFingerprint {

   /**
    * Returns the algorithm used for the key.
    * 
    * @return The algorithm name.
    */
   public abstract String getAlgorithm();

   /**
    * Returns the key size.
    * 
    * @return The key size in bits.
    */
   public abstract int getKeySize();

   /**
    * Returns the binary encoded key.
    * 
    * @return The encoded key bytes.
    */
   public abstract byte[] getEncoded();

   /**
    * Computes a fingerprint via MD5 for the key. Can be used for comparing keys.
    * 
    * @return The fingerprint, or <code>null</code> if MD5 is not available.
    */
   public final String fingerprint()
   {
      try
      {
         Digest md5 = new Digest("MD5");
         md5.update(getEncoded());
         byte[] md5Bytes = md5.digest();
         int keysize = this.getKeySize();
         // A key size that is not a multiple of 8 has its remainder added once; for example 1023
         // gives 1030.
         String fp = String.valueOf(((keysize % 8) != 0) ? keysize + (keysize % 8) : keysize);
         for (int i=0; i<md5Bytes.length; i++) {
            // Bytes are written in hex without a leading zero, so 0x0a shows as "a".
            fp += (i == 0 ? ":" : "") + " " + Integer.toHexString(md5Bytes[i] & 0xff);
         }
         return fp;
      } catch (NoSuchAlgorithmException e) {
         return null;
      }
   }

   /**
    * Verifies a signature against the key.
    * 
    * @param verify Bytes to compare to the signature.
    * @param signature The signature bytes.
    * @return <code>true</code> if the signature could be verified.
    * @throws InvalidSignatureException Thrown if the signature cannot be used.
    */
   public abstract boolean verify(byte[] verify, byte[] signature) throws InvalidSignatureException;
   
   /** @see java.lang.Object#equals(java.lang.Object) */
   public boolean equals(Object obj)
   {
      if (obj instanceof KeyFingerprint) {
         // Throws NullPointerException if this fingerprint is null, that is, when MD5 is not
         // available.
         if (this.fingerprint().compareTo(((KeyFingerprint)obj).fingerprint()) == 0)
            return true;
         else
            return false;
      } else
         return false;
   }

   /** @see java.lang.Object#hashCode() */
   public int hashCode()
   {
      // Matches equals by hashing the same fingerprint string, and likewise throws when it is
      // null.
      return this.fingerprint().hashCode();
   }
}
