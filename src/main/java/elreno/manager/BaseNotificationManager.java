package elreno.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elreno.ElrenoProxy;
import elreno.task.Task;

/**
 * Base notification manager.
 *
 * @param <T> Generic argument
 */
public abstract class BaseNotificationManager<T extends BaseNotificationManager<T>> {

    // time is 5 min = 60s * 5 * 1000ms
    private static final int REFRESH_TIME = 60 * 5 * 1000;
    /**
     * Holds the tasks subclasses pass to registerTask. Each scheduled refresh cancels and clears
     * them before starting a new update().
     */
    private List<Task<?>> mRunningTasks = new ArrayList<Task<?>>();

    private boolean mUpdating;

    public interface OnLoadedListener<T> {
        void onLoaded(T manager);
    }

    private List<OnLoadedListener<T>> mListeners;
    private Handler mHandler;

    protected void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    /**
     * The updating flag is cleared even when no listeners are registered.
     */
    public void notifyLoaded() {
        mUpdating = false;

        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }

        // The raw cast is needed because this is typed as the base class. It relies on T being the
        // subclass itself, as in CommunicationsManager.
        for (OnLoadedListener<T> val : mListeners) {
            ((OnLoadedListener) val).onLoaded(this);
        }
    }

    /**
     * Any class that get's data can start it's fetch method and add a listener of interest to
     * get notifications back.
     *
     * @param list The listener.
     */
    public void addOnLoadedListener(OnLoadedListener<T> list) {

        if (mListeners == null) {
            // Copy-on-write, so a listener can remove itself inside onLoaded, as
            // CommunicationsManager.init does, while the loop is running.
            mListeners = new CopyOnWriteArrayList<OnLoadedListener<T>>();
        }

        mListeners.add(list);
    }

    /**
     * Remove's a listener, will need to cast when using.
     *
     * @param list The listener.
     */
    public boolean removeOnLoadedListener(OnLoadedListener<T> list) {

        if (mListeners == null || mListeners.isEmpty()) {
            return false;
        }

        return mListeners.remove(list);
    }

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            for (Task<?> task : mRunningTasks) {
                task.cancel();
            }
            mRunningTasks.clear();

            update();
            if (mHandler == null) {
                mHandler = new Handler();
            }

            // Rescheduling stops once the activity is not visible, or when getRefreshTime()
            // returns -1. Otherwise the next run is posted after one more interval.
            if (!ElrenoProxy.getInstance().isActivityVisible()) {
                stopRecurringFetch();
            } else if (getRefreshTime() == -1) {
                stopRecurringFetch();
            } else {
                mHandler.postDelayed(mUpdateRunnable, getRefreshTime());
            }
        }

    };

    public abstract void update();

    private boolean mRecurring;

    public void startRecurringFetch() {
        mRecurring = true;

        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The first fetch happens only after one full refresh interval, not right away. A refresh
        // time of -1 means no refresh at all.
        if (getRefreshTime() != -1) {
            mHandler.postDelayed(mUpdateRunnable, getRefreshTime());
        }
    }

    public void stopRecurringFetch() {
        mRecurring = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateRunnable);
        }
        // The handler is dropped, so the next start creates a new one on the calling thread.
        mHandler = null;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public int getRefreshTime() {
        return REFRESH_TIME;
    }

    protected void registerTask(Task<?> task) {
        mRunningTasks.add(task);
    }

    protected void taskComplete(Task<?> task) {
        mRunningTasks.remove(task);
    }

    /**
     * Unlike the scheduled refresh, this does not clear the list of tasks.
     */
    public void cancel() {
        for (Task<?> task : mRunningTasks) {
            task.cancel();
        }
    }
}
