/*
 * Turns a player JSON string from the subclass into a Player, then asks the player service for
 * that player's stats in up to two requests. The first request uses the event id from getEventId()
 * and stores the result in mPlayerStats. The second passes no event id and stores the result in
 * mPlayerSeasonStats. getPlayerStats chooses between the two sets on each call, based on the
 * pregame state. forcePregameState only sets the flag, so any redraw comes from the service
 * callbacks calling update().
 */
package elreno.module.stats.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.Player;

import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.JacksonUtil;

/**
 * Base fragment for showing details about a player and their stats.
 * 
 * @param <PlayerStatsSummaryClass>
 *            any class extending {@link ParticipantStatsSummary}
 */
public abstract class BasePlayerStatsDetailFragment<PlayerStatsSummaryClass extends ParticipantStatsSummary> extends BaseModuleFragment implements StatsContextSwitcher {
    private Player mPlayer;
    private boolean mForcePregame;
    private PlayerStatsSummaryClass mPlayerStats;
    private PlayerStatsSummaryClass mPlayerSeasonStats;
    
    protected PlayerStatsSummaryClass getPlayerStats() {
        // When pregame but the season set has not arrived or was never requested, this falls back
        // to the event set, which itself is null until its request succeeds.
        return isPregame() && mPlayerSeasonStats != null ? mPlayerSeasonStats : mPlayerStats;
    }
    
    protected Player getPlayer() {
        return mPlayer;
    }
    
    protected abstract String getEventId();
    
    protected abstract String getPlayerJson();

    protected abstract Class<PlayerStatsSummaryClass> getPlayerStatsSummaryClass();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no player JSON, no request is made and getPlayer returns null.
        if(!TextUtils.isEmpty(getPlayerJson())) {
            mPlayer = JacksonUtil.fromJson(getPlayerJson(), Player.class);
            showProgress();
            ServiceManager.getDefault().getPlayerService().getPlayerStats(mPlayer.id, getEventId(), true, new ServiceCallback<PlayerStatsSummaryClass>() {
                // Set only by onSuccess, so onComplete redraws only when no result came back, such
                // as after an error.
                boolean hasResult = false;
                @Override
                public void onSuccess(PlayerStatsSummaryClass result) {
                    hasResult = true;
                    mPlayerStats = result;
                    // While pregame is forced the event stats are stored but not drawn; the season
                    // callback owns the redraw in that mode.
                    if(isValid() && !getPregameForced()) {
                        update();
                    }
                }

                @Override
                public boolean handleAnyError(TaskError e) {
                    if(isValid()) {
                        hideProgress(); 
                    }
                    return true;
                }
                
                @Override
                public void onComplete() {
                    if(!hasResult && isValid()) {
                        hideProgress();
                        update();
                    }
                }
            }, false, getPlayerStatsSummaryClass());
            
            // The season request is skipped when the screen is pregame only because the event id
            // is empty; it is made when an event exists or when pregame is already forced at
            // creation.
            if(!isPregame() || getPregameForced()) {
                ServiceManager.getDefault().getPlayerService().getPlayerStats(mPlayer.id, null, true, new ServiceCallback<PlayerStatsSummaryClass>() {
                    @Override
                    public void onSuccess(PlayerStatsSummaryClass result) {
                        mPlayerSeasonStats = result;
                        // Season stats redraw the view only while pregame is forced, because only
                        // then does getPlayerStats return them.
                        if(isValid() && getPregameForced()) {
                            update();
                        }

                    }
                }, false, getPlayerStatsSummaryClass());
                
                
                
            }
        }
    }
    
    @Override
    public void initializeContextNavigation() {}
    
    @Override
    public void forcePregameState(boolean set) {
        mForcePregame = set;
    }
    
    protected boolean isPregame() {
        // A forced pregame wins; otherwise pregame means the event id is null or empty.
        return mForcePregame ? true : TextUtils.isEmpty(getEventId());
    }
    
    @Override
    public boolean getPregameForced() {
        return mForcePregame;
    }
}
