/*
 * A TaskError subtype for failures found while reading an HTTP service response; HttpServiceTask
 * raises it when the Content-Type header is missing but a body is expected. Each constructor
 * forwards its arguments unchanged to the matching TaskError constructor.
 */
package elreno.service.task;

import elreno.task.TaskError;

public class HttpServiceResponseError extends TaskError {

	private static final long serialVersionUID = 2505783548955364269L;

	public HttpServiceResponseError() {
		super();
	}

	public HttpServiceResponseError(int code) {
		super(code);
	}

	public HttpServiceResponseError(int code, String detailMessage) {
		super(code, detailMessage);
	}

	public HttpServiceResponseError(int code, Throwable throwable) {
		super(code, throwable);
	}

	public HttpServiceResponseError(int code, String detailMessage, Throwable throwable) {
		super(code, detailMessage, throwable);
	}

	public HttpServiceResponseError(String detailMessage) {
		super(detailMessage);
	}

	public HttpServiceResponseError(Throwable throwable) {
		super(throwable);
	}
}
