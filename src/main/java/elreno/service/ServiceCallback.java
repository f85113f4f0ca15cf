/*
 * Routes task outcomes to service callers. onFinish runs the inherited handling and then the
 * onComplete hook. onErrors sends each HTTP error to a handler for its status code and falls back
 * to handleAnyError. Each handler defers to an optional ErrorHandler and returns false when there
 * is none, so subclasses override the protected methods to react.
 */
package elreno.service;

import java.util.List;

import elreno.task.DefaultTaskCallback;
import elreno.task.HttpTaskError;
import elreno.task.Task;
import elreno.task.TaskError;

public class ServiceCallback<T> extends DefaultTaskCallback<T> {

	public static interface ErrorHandler {
		public boolean handleFileNotFoundError(TaskError error);
		public boolean handleUnauthorizedError(TaskError error);
		public boolean handleBadRequestError(TaskError error);
		public boolean handleAnyError(TaskError error);
		public boolean handleConflictError(TaskError error);
	}

	private ErrorHandler mErrorHandler;

	/**
	 * With no ErrorHandler, every handler method returns false unless a subclass overrides it.
	 */
	public ServiceCallback() {
		super();
	}

	public ServiceCallback(ErrorHandler errorHandler) {
		mErrorHandler = errorHandler;
	}

	@Override
	public void onFinish(Task<T> task) {
		// onComplete runs only after the inherited finish handling has been done.
		super.onFinish(task);
		onComplete();
	}

	@Override
	public void onErrors(List<TaskError> errors) {
		for (TaskError error : errors) {
			boolean handled = false;
			// Only HttpTaskError codes are routed, and other error types go straight to
			// handleAnyError. For example, a 404 whose handler returns false, or a 500 that
			// matches no case, also reaches handleAnyError.
			if (error instanceof HttpTaskError) {
				switch (error.getCode()) {
					case 401:
						handled = handleUnauthorizedError(error);
						break;
					case 404:
						handled = handleFileNotFoundError(error);
						break;
					case 400:
						handled = handleBadRequestError(error);
						break;
					case 409:
						handled = handleConflictError(error);
						break;
					default:
						break;
				}
			}
			if (!handled) {
				handleAnyError(error);
			}
		}
	}

	protected void onComplete() {
		// Default does nothing.
	}

	protected boolean handleBadRequestError(TaskError error) {
		return mErrorHandler != null ? mErrorHandler.handleBadRequestError(error) : false;
	}

	protected boolean handleConflictError(TaskError error) {
		return mErrorHandler != null ? mErrorHandler.handleConflictError(error) : false;
	}

	protected boolean handleUnauthorizedError(TaskError error) {
		return mErrorHandler != null ? mErrorHandler.handleUnauthorizedError(error) : false;
	}

	protected boolean handleFileNotFoundError(TaskError error) {
		return mErrorHandler != null ? mErrorHandler.handleFileNotFoundError(error) : false;
	}

	public boolean handleAnyError(TaskError error) {
		return mErrorHandler != null ? mErrorHandler.handleAnyError(error) : false;
	}
}
