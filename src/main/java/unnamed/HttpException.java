package unnamed;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * Signals that an HTTP exception has occurred.
 */
public class HttpException extends IOException {
    /**
     * The status code of this exception, 200 unless set otherwise.
     */
    private int statusCode = 200;

    /* The original exception where this exception came from */
    private final Throwable cause;

    /**
     * Creates a new HttpException with a null detail message.
     */
    public HttpException() {
        super();
        cause = null;
    }

    /**
     * Creates a new HttpException with the specified detail message.
     * @param message the exception detail message
     */
    public HttpException(final String message) {
        super(message);
        cause = null;
    }

    /**
     * Constructor with a pointer to the original exception
     */
    public HttpException(final String message, final Throwable cause) {
        // The cause is kept in a field as well, so getCause returns it even if the reflective
        // chaining below fails.
        super(message);
        this.cause = cause;

        // Any failure of the reflective initCause call is swallowed. This includes a null cause
        // rejected as the exception itself.
        try {
            final Class[] paramsClasses = new Class[1];
            paramsClasses[0] = Throwable.class;
            final Method initCause = Throwable.class.getMethod("initCause",
                    paramsClasses);

            // Chain the cause if the runtime supports it
            initCause.invoke(this, cause);
        }
        catch (Exception e) {
            // Ignore any exceptions - the cause is then not chained
        }
    }

    /**
     * Get the exception that caused this exception to be thrown originally.
     */
    @Override
    public Throwable getCause() {
        // Returns the stored field, not the chained cause.
        return cause;
    }

    /***************************[ Stack tracing methods ]*******************************/

    @Override
    public void printStackTrace() {
        // Same output as the PrintStream overload, sent to System.err.
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(final PrintStream pw) {
        try {
            /* see if getStackTrace() exists */
            final Class[] paramsClasses = new Class[0];
            // When getStackTrace exists, the standard trace prints the chained cause itself, so
            // nothing is added here.
            getClass().getMethod("getStackTrace", paramsClasses);

            // if the lookup fails, we won't get here:
            super.printStackTrace(pw);
        }
        catch (Exception e) {
            /* the lookup failed, so print the cause ourselves if there is one */
            super.printStackTrace(pw);
            // Fallback: prints the cause by hand after the trace, once, and only if one was given.
            if (cause != null) {
                pw.print("Caused by: ");
                cause.printStackTrace(pw);
            }
        }
    }

    @Override
    public void printStackTrace(final PrintWriter printWriter) {
        try {
            /* see if getStackTrace() exists */
            final Class[] paramsClasses = new Class[0];
            getClass().getMethod("getStackTrace", paramsClasses);

            // if the lookup fails, we won't get here:
            super.printStackTrace(printWriter);
        }
        catch (Exception e) {
            /* the lookup failed, so print the cause ourselves if there is one */
            super.printStackTrace(printWriter);
            // Same fallback as the PrintStream overload.
            if (cause != null) {
                printWriter.print("Caused by: ");
                cause.printStackTrace(printWriter);
            }
        }
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
