package elreno.task;

/**
 * Waits for a number of remote loads. Each onSuccess counts one down and onCountdownComplete runs
 * when the count reaches zero. An error is passed to onError once and is not counted, so the
 * countdown then never completes.
 */
public abstract class RemoteCountdownTaskCallback {

    private int mCounter;
    private boolean mErrorReported;

    /**
     * Starts at zero; the loads this is handed to set or increment the count.
     */
    public RemoteCountdownTaskCallback() {
        this(0);
    }

    public RemoteCountdownTaskCallback(int counter) {
        mCounter = counter;
    }

    public void setCounter(int counter) {
        mCounter = counter;
    }

    public void incrementCounter() {
        mCounter++;
    }

    /**
     * Counts one load as done; the result is not used.
     */
    public void onSuccess(Object result) {
        mCounter--;
        if (mCounter == 0) {
            onCountdownComplete();
        }
    }

    public void handleError(TaskError error) {
        if (!mErrorReported) {
            mErrorReported = true;
            onError(error);
        }
    }

    protected abstract void onCountdownComplete();

    protected void onError(TaskError error) {
        // Default does nothing.
    }
}
