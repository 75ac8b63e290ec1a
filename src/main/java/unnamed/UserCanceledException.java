package unnamed;

import resources.bundle.StringUtil;

/**
 *  This exception indicates that the user canceled an action.
*/
public final class UserCanceledException extends FtpException {
    public UserCanceledException(String msg) {
        super(msg);
    }
    public UserCanceledException() {
        // The fixed default text is passed through StringUtil.tran.
        super(StringUtil.tran("User Canceled"));
    }
}
