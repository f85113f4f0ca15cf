/*
 * Shared base for managers that fetch several kinds of stats for one event, each kind keyed by an
 * enum value E. init records which keys to load, picks a refresh interval from the event's timing
 * and starts the first loadData. Each fetch ends in setData, which marks its key as attempted,
 * stores the result (null counts as an error) and notifies listeners once every requested key has
 * been attempted. Callbacks from getDefaultServiceCallback feed results into setData, and
 * resetLoaded clears the attempted marks so the next notification waits for a fresh set of
 * results.
 */
package elreno.module.stats.core.manager;

import com.melrera.fan360.StatEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.manager.BaseNotificationManager;
import elreno.service.ServiceCallback;
import elreno.task.Task;
import elreno.util.EventUtil;

public abstract class BaseStatManager<T extends BaseNotificationManager<T>, E extends Enum<?>> extends BaseNotificationManager<T> {

    protected static final int PREGAME_REFRESH_TIME = 60000;
    protected static final int IN_GAME_REFRESH_TIME = 30000;
    protected static final int AFTER_GAME_REFRESH_TIME = -1;

    protected StatEvent mStatEvent;
    /**
     * Results per key; a key may map to null after a failed fetch.
     */
    protected Map<E, Object> mStatsObjectMap = new HashMap<E, Object>();
    /**
     * Keys requested in init, each mapped to true; its key set is what isLoaded and hasAllData
     * walk.
     */
    protected Map<E, Boolean> mStatsToLoadMap = new HashMap<E, Boolean>();
    /**
     * Keys whose fetch has finished, whether or not it succeeded.
     */
    protected Map<E, Boolean> mStatsLoadedMap = new HashMap<E, Boolean>();
    private int mCurrentRefreshTime;
    protected boolean mHasErrors;

    @Override
    public int getRefreshTime() {
        return mCurrentRefreshTime;
    }

    protected void init(StatEvent event, List<E> statsToLoad) {
        // The key list is checked and recorded before the event, so a null event still leaves the
        // keys in mStatsToLoadMap when its exception is thrown.
        if (statsToLoad == null || statsToLoad.isEmpty()) {
            throw new IllegalArgumentException("Must load at least one type of stats!");
        }

        for (E statKey : statsToLoad) {
            mStatsToLoadMap.put(statKey, true);
        }

        if (event == null) {
            throw new IllegalArgumentException("Must send an event as context for Stats manager!");
        }

        this.mStatEvent = event;

        // The in-game check runs first, so an event that passes both checks gets 30000 rather than
        // -1; events passing neither get 60000.
        if (EventUtil.isCurrent(mStatEvent)) {
            mCurrentRefreshTime = IN_GAME_REFRESH_TIME;
        } else if (EventUtil.isCurrentOrPastEvent(mStatEvent)) {
            mCurrentRefreshTime = AFTER_GAME_REFRESH_TIME;
        } else {
            mCurrentRefreshTime = PREGAME_REFRESH_TIME;
        }

        // Runs last, after mStatEvent and the refresh time are set, so loadData can read them.
        loadData();
    }

    /**
     * child classes should do all of there actual fetching in loadData
     */
    protected abstract void loadData();

    /**
     * Marks each listed key that was requested as finished with no data, which sets mHasErrors;
     * unrequested keys are skipped. Each setData call may fire the loaded notification.
     */
    protected void setErrors(List<E> stats) {
        for (E statKey : stats) {
            if (mStatsToLoadMap.containsKey(statKey)) {
                setData(statKey, null);
            }
        }
    }

    /**
     * False for keys not requested in init, letting loadData skip kinds nobody asked for.
     */
    protected boolean shouldLoadStatByKey(E statKey) {
        boolean shouldLoad = false;
        if (mStatsToLoadMap != null) {
            Boolean bool = mStatsToLoadMap.get(statKey);
            if (bool != null) {
                shouldLoad = bool;
            }
        }
        return shouldLoad;
    }

    /**
     * this method checks if all of the toLoad objects have been attempted to load.
     * although teh objects themselves might be null, this will return true because
     * this boolean only checks if we have tried to set all of them
     *
     * @return true if your manager has set all of the stats you want it to load
     */
    public boolean isLoaded() {
        // With keys A and B requested and only A set, B's missing entry makes this false. An empty
        // request map would give true, but init rejects empty lists.
        boolean isLoaded = true;
        for (E statKey : mStatsToLoadMap.keySet()) {
            Boolean bool = mStatsLoadedMap.get(statKey);
            if (bool == null || !bool) {
                isLoaded = false;
                break;
            }
        }
        return isLoaded;
    }

    /**
     * Unlike isLoaded, a key whose fetch failed and was stored as null makes this false.
     */
    public boolean hasAllData() {
        boolean hasAllData = true;
        for (E statKey : mStatsToLoadMap.keySet()) {
            Object data = mStatsObjectMap.get(statKey);
            if (data == null) {
                hasAllData = false;
                break;
            }
        }
        return hasAllData;
    }

    /**
     * create a generic callback that stores its result under the given key
     */
    protected <S> ServiceCallback<S> getDefaultServiceCallback(Class<S> returnType, final E key) {
        // onSuccess only holds the result in data; onComplete stores it, so if onSuccess has not
        // run by then, null is stored and the key counts as an error.
        return new ServiceCallback<S>() {

            S data = null;

            public void onComplete() {
                setData(key, data);
            }

            @Override
            public void onFinish(Task<S> task) {
                BaseStatManager.this.taskComplete(task);
                super.onFinish(task);
            }

            @Override
            public void onSuccess(S result) {
                data = result;
            }
        };
    }

    protected void notifyLoadedIfAllData() {
        if (isLoaded()) {
            notifyLoaded();
        }
    }

    public void update() {
        loadData();
    }

    protected void resetLoaded() {
        mStatsLoadedMap = new HashMap<E, Boolean>();
    }

    @SuppressWarnings("unchecked")
    protected <S, T> Map<S, T> getDataMapByKey(E key, Class<S> keyType, Class<T> valueType) {
        // Unchecked: callers must name the types the stored map really holds, or the mismatch
        // surfaces as a ClassCastException only when entries are read.
        return (Map<S, T>) mStatsObjectMap.get(key);
    };

    /**
     * This class only ever sets mHasErrors, so one failed fetch keeps hasErrors true from then on.
     */
    protected void setData(E key, Object data) {
        if (data == null) {
            mHasErrors = true;
        }
        // Marked before notifyLoadedIfAllData so this key already counts toward isLoaded.
        mStatsLoadedMap.put(key, true);
        mStatsObjectMap.put(key, data);
        notifyLoadedIfAllData();
    }

    public boolean hasErrors() {
        return mHasErrors;
    }
};
