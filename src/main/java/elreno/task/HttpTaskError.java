package elreno.task;

/**
 * A TaskError for an HTTP error status. The code is the status and the message is the response
 * body, which TaskError parses as a Fan360Error.
 */
public class HttpTaskError extends TaskError {

    private static final long serialVersionUID = 4118226305731585542L;

    public HttpTaskError(int code, String detailMessage) {
        super(code, detailMessage);
    }
}
