package rs.core;

/**
 * An error a task finishes with: an id for the code, a message for the user and optional details
 * for the log. A cause, when known, is kept as the exception's cause.
 */
public class RsError extends Exception {
    private final String id;
    /**
     * Not final, because setDetails may fill it in after construction.
     */
    private String details;

    public RsError(String message) {
        // The id is "error" when none is given.
        this("error", message, null);
    }

    public RsError(String id, String message) {
        this(id, message, null);
    }

    public RsError(String id, String message, String details) {
        super(message);
        this.id = id;
        this.details = details;
    }

    public RsError(Throwable cause, String message) {
        this("error", cause, message);
    }

    /**
     * details stays null here; it can be set later with setDetails.
     */
    public RsError(String id, Throwable cause, String message) {
        super(message, cause);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    public String toString() {
        // details and cause are appended only when they are present.
        String s = "RsError, id=" + id + ", message=" + getMessage();
        if (details != null) {
            s += ", details=" + details;
        }
        if (getCause() != null) {
            s += ", cause=" + getCause();
        }
        return s;
    }
}
