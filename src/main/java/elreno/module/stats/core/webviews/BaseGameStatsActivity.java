/*
 * Tracks the stats for the current game and works out whether to show live or season stats. While
 * resumed with an event, it registers a one-shot listener on its own GameStatsManager, initialises
 * the manager with the event and asks it to update. The first load calls onGameStatsLoaded, which
 * removes the listener. Pausing removes it if it is still pending.
 */
package elreno.module.stats.core.webviews;

import com.melrera.fan360.GameStats;

import elreno.manager.BaseNotificationManager;
import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.util.StatsUtil;

public abstract class BaseGameStatsActivity extends BaseStatsActivity {

    protected enum StatsMode { LIVE, SEASON }

    /**
     * One manager per activity instance, bound to the GameStats type; subclasses reach it through
     * getGameStatsManager.
     */
    private GameStatsManager mGameStatsManager = new GameStatsManager(GameStats.class);
    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mOnLoadedListener;

    protected GameStatsManager getGameStatsManager() {
        return mGameStatsManager;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an event no listener is added and no update runs, so onGameStatsLoaded is not
        // called during this resume.
        if (getEvent() != null) {
            mOnLoadedListener = new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
                @Override
                public void onLoaded(GameStatsManager manager) {
                    onGameStatsLoaded();
                }
            };
            // A new listener is created on each resume; the one from the previous resume was
            // removed in onPause or after its first load.
            mGameStatsManager.addOnLoadedListener(mOnLoadedListener);
            mGameStatsManager.init(getEvent());
            mGameStatsManager.update();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mOnLoadedListener != null) {
            mGameStatsManager.removeOnLoadedListener(mOnLoadedListener);
        }
    }

    /**
     * Subclasses that override this should call super, or the listener stays attached and fires on
     * every later load.
     */
    protected void onGameStatsLoaded() {
        mGameStatsManager.removeOnLoadedListener(mOnLoadedListener);
        mOnLoadedListener = null;
    }

    protected StatsMode getStatsMode() {
        GameStats gameStats = getGameStatsManager().getGameStats();
        // LIVE when StatsUtil.inGame reports true for the manager's current stats, otherwise
        // SEASON.
        return (StatsUtil.inGame(gameStats)) ? StatsMode.LIVE : StatsMode.SEASON;
    }
}
