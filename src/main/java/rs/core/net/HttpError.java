package rs.core.net;

import rs.core.RsError;

/**
 * An HTTP reply that is not a success: the status code, a message for the user and the server's
 * status text as details.
 */
public class HttpError extends RsError {
    private final int code;

    public HttpError(int code, String message, String details) {
        // The id is always "httpError"; getCode tells the statuses apart.
        super("httpError", message, details);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return super.toString() + ", code=" + code;
    }
}
