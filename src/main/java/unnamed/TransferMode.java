/*
 * Two fixed transfer modes, ASCII (1) and binary (2), along with the one-letter codes A and I.
 */
package unnamed;

public final class TransferMode {
    /**
     * The default 2 is always overwritten by the private constructor.
     */
    public int mode = 2;
    public static TransferMode asciiMode = new TransferMode(1);
    public static TransferMode binaryMode = new TransferMode(2);
    public static String ASCII_CODE = "A";
    public static String IMAGE_CODE = "I";

    private TransferMode(int mode) {
        this.mode = mode;
    }

    /**
     * Any value other than 1 reports BINARY.
     */
    public final String modeName() {
        return mode == 1 ? "ASCII" : "BINARY";
    }
}
