/*
 * Holds the bit that SftpClient.connect tests to request preserved file times.
 */
package unnamed;

public final class SftpFlags {
   public static int FLAG_PRESERVE_TIMES = 1;
}
