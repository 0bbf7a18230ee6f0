package prinedor.tv.com.prinedor.Exception;

/**
 * The server refused the request's uid/sid session.
 */
public class SessionErrException extends Exception {
    public SessionErrException(String message) {
        super(message);
    }
}
