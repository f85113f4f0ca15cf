/*
 * Shows one tab's leader lists for a single team or for the league. For each stat type in the
 * activity's STAT_TYPES it asks the leaders manager for that team's season or game leaders, then
 * gives the resulting list of lists to an adapter. The adapter's row view class depends on whether
 * the tab is a game tab, a season tab for the league, or a season tab for a team. setLeaderManager
 * has to be called before the view is created, and update() later reloads the same lists from the
 * manager.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.StatType;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.domain.TeamType;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.basketball.domain.BasketballLeadersStatsManager;

public class BasketballLeadersChildFragment extends BaseModuleFragment {

    /**
     * The SEASON key uses the same string as BasketballLeadersManagerFragment.SEASON, which
     * addLeaderTab writes into this fragment's arguments.
     */
    public static final String TEAM_ID = "teamId";
    public static final String SEASON = "season";

    private NewBaseLeadersAdapterTemp<BasketballLeader, ? extends BaseBasketballLeadersView<? extends BaseBasketballLeaderView>> mAdapter;
    private BasketballLeadersStatsManager mLeaderManager;

    private ListView mList;
    private String mTeamId;
    private boolean mSeason;
    Boolean mPregameForced = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_leaders_list, container, false);

        mList = (ListView) view.findViewById(R.id.list);

        afterViews();

        return view;
    }

    @Override
    public void parseArguments(Bundle args) {
        super.parseArguments(args);
        // The values are read only when at least one key is present; otherwise the team id stays
        // null and the season flag stays false.
        if (args != null && (args.containsKey(TEAM_ID) || args.containsKey(SEASON))) {
            mTeamId = args.getString(TEAM_ID);
            mSeason = args.getBoolean(SEASON);
        }


    }

    /**
     * Builds one inner list per stat type, in STAT_TYPES order. If the manager is missing or does
     * not know the team id, the adapter starts with an empty list.
     */
    private void afterViews() {
        List<List<BasketballLeader>> leaders = new ArrayList<>();
        if (mLeaderManager != null) {
            TeamType team = mLeaderManager.getTeamTypeForId(mTeamId);
            if (team != null) {
                for (StatType type : BasketballLeadersManagerActivity.STAT_TYPES) {
                    if (mSeason) {
                        leaders.add(mLeaderManager.getLeadersForSeasonStat(type, team));
                    } else {
                        leaders.add(mLeaderManager.getLeadersForGameStat(type, team));
                    }
                }
            }
        }

        // Game tabs use BasketballGameLeadersView. A season tab uses the league view when its team
        // id equals the event's league id alias and the season view otherwise. For example,
        // addLeaderTab uses the league id as the team id when it finds no team, so that tab gets
        // the league view.
        if (!mSeason) {
            mAdapter = new NewBaseLeadersAdapterTemp<>(getContext(), 0, leaders, BasketballGameLeadersView.class);
        } else {
            String mLeagueID ="";
            Event event = ElrenoProxy.getInstance().getEventManager().getStatsEvent();
            if (event.getAliasByType(AliasTypeCode.LEAGUE_ID) != null){
                mLeagueID = event.getAliasByType(AliasTypeCode.LEAGUE_ID).value;
            }
            if (mTeamId.equals(mLeagueID)) {
                mAdapter = new NewBaseLeadersAdapterTemp<>(getContext(), 0, leaders, BasketballLeagueLeadersView.class);
            } else {
                mAdapter = new NewBaseLeadersAdapterTemp<>(getContext(), 0, leaders, BasketballSeasonLeadersView.class);
            }
        }
        mList.setAdapter(mAdapter);
    }

    public String getInternalTag() {
        return mTeamId;
    }

    /**
     * Needs both the manager and the adapter built by afterViews. When the team id is unknown the
     * adapter is left unchanged.
     */
    public void update() {
        List<List<BasketballLeader>> leaders = new ArrayList<>();
        TeamType team = mLeaderManager.getTeamTypeForId(mTeamId);
        if (team != null) {
            for (StatType type : BasketballLeadersManagerActivity.STAT_TYPES) {
                if (mSeason) {
                    leaders.add(mLeaderManager.getLeadersForSeasonStat(type, team));
                } else {
                    leaders.add(mLeaderManager.getLeadersForGameStat(type, team));
                }
            }
            mAdapter.clear();
            mAdapter.addAll(leaders);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setLeaderManager(BasketballLeadersStatsManager manager) {
        mLeaderManager = manager;
    }
}
