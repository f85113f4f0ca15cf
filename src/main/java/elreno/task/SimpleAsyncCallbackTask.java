package elreno.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs another task on a background thread and reports it to a callback on the main thread. The
 * callback receives this wrapper, so callers can match it against the task they registered.
 *
 * @param <T> The type of the result.
 */
public class SimpleAsyncCallbackTask<T> implements Task<T> {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Task<T> mTask;
    private volatile boolean mCancelled;
    private Future<?> mFuture;

    public SimpleAsyncCallbackTask(Task<T> task) {
        mTask = task;
    }

    /**
     * Starts the task in the background. The callback may be null, and it is not called once the
     * task has been cancelled.
     */
    public void execute(final DefaultTaskCallback<T> callback) {
        mFuture = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                mTask.execute();
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && !mCancelled) {
                            callback.onFinish(SimpleAsyncCallbackTask.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the task on the calling thread.
     */
    @Override
    public void execute() {
        mTask.execute();
    }

    @Override
    public void cancel() {
        mCancelled = true;
        mTask.cancel();
        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }

    @Override
    public boolean isCancelled() {
        return mCancelled || mTask.isCancelled();
    }

    @Override
    public boolean hasResult() {
        return mTask.hasResult();
    }

    @Override
    public T getResult() {
        return mTask.getResult();
    }

    @Override
    public boolean hasErrors() {
        return mTask.hasErrors();
    }

    @Override
    public List<TaskError> getErrors() {
        return mTask.getErrors();
    }

    @Override
    public String getName() {
        return mTask.getName();
    }
}
