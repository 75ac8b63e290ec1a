/*
 * Maps transfer status codes 1 to 5 to READY, FAILED, PARTIAL, COMPLETE and CANCELLED; any other
 * code returns null.
 */
package unnamed;

public final class TransferStatus
{
    public static String statusName(int statusCode)
    {
        switch (statusCode)
        {
            case 1:
                return ("READY");
            case 2:
                return ("FAILED");
            case 3:
                return ("PARTIAL");
            case 4:
                return ("COMPLETE");
            case 5:
                return ("CANCELLED");
        }
        return null;
    }
}
