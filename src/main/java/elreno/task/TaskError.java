/*
 * Wraps a failure as a checked exception that carries an integer code and, when the message text
 * parses as JSON, a Fan360Error decoded from it. Decoding problems are swallowed, which leaves the
 * decoded error null. Constructors without a code leave the code at 0.
 */
package elreno.task;

import com.melrera.fan360.error.Fan360Error;

import elreno.util.JacksonUtil;

public class TaskError extends Exception {

	private static final long serialVersionUID = -3567679230985421134L;
	private Fan360Error mError;
	private int mCode;

	public TaskError() {
		super();
	}
	
	public TaskError(int code) {
		super();
		mCode = code;
	}

	public TaskError(int code, String detailMessage) {
		super(detailMessage);
		mCode = code;
		createFan360Error(detailMessage);
	}

	public TaskError(int code, Throwable throwable) {
		super(throwable);
		mCode = code;
		createFan360Error(throwable);
	}

	public TaskError(int code, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		mCode = code;
		// The cause's message is decoded, not detailMessage, so the decoded error may not match
		// getMessage().
		createFan360Error(throwable);
	}
	
	public TaskError(String detailMessage) {
		super(detailMessage);
		createFan360Error(detailMessage);
	}

	public TaskError(Throwable throwable) {
		super(throwable);
		createFan360Error(throwable);
	}

	public int getCode() {
		return mCode;
	}

	public Fan360Error getFan360Error() {
		return mError;
	}

	private void createFan360Error(String detailMessage) {
		try {
			mError = JacksonUtil.fromJson(detailMessage, Fan360Error.class);
		} catch (Exception e) {}
	}

	/**
	 * A null throwable throws inside the try, so it is caught and leaves mError null.
	 */
	private void createFan360Error(Throwable throwable) {
		try {
			mError = JacksonUtil.fromJson(throwable.getMessage(), Fan360Error.class);
		} catch (Exception e) {}
	}
}
