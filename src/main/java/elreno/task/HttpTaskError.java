package elreno.task;

/**
 * A TaskError for an HTTP error status. The code is the status and the message is the response
 * body, which TaskError parses as a Fan360Error.
 */
public class HttpTaskError extends TaskError {

    private static final long serialVersionUID = 4118226305731585542L;

    public HttpTaskError() {
        super();
    }

    public HttpTaskError(int code) {
        super(code);
    }

    public HttpTaskError(int code, String detailMessage) {
        super(code, detailMessage);
    }

    public HttpTaskError(int code, Throwable throwable) {
        super(code, throwable);
    }

    public HttpTaskError(int code, String detailMessage, Throwable throwable) {
        super(code, detailMessage, throwable);
    }

    public HttpTaskError(String detailMessage) {
        super(detailMessage);
    }

    public HttpTaskError(Throwable throwable) {
        super(throwable);
    }
}
