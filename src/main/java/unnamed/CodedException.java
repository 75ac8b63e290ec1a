/*
 * Exception that carries a numeric status code, exposed both as a public field and through the
 * status-code getter and setter.
 */
package unnamed;

public final class CodedException extends HttpException
{
    public CodedException()
    {
        super();
    }

    public CodedException(int code, String err)
    {
        super(err);
        message = err;
        this.code = code;
    }

    public CodedException(String err)
    {
        super(err);
        message = err;
        // When no code is given, the status code is 0.
        this.code = 0;
    }

    @Override
    public final int getStatusCode()
    {
        return this.code;
    }

    @Override
    public final void setStatusCode(int s)
    {
        this.code = s;
    }

    public int code;
    public String message;
}
