/*
 * Subclass of HttpException with an optional message and no added state.
 */
package unnamed;

public final class SftpException2 extends HttpException {
    public SftpException2() {
    }

    public SftpException2(String msg) {
        super(msg);
    }
}
