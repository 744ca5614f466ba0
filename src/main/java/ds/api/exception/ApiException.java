package ds.api.exception;

/**
 * A failed exchange with the server that is not an error the server reported in the message
 * (protocol failure, refused login).
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
