/*
 * Shows one team's players with their basketball stats in a sortable list. Arguments supply the
 * team, a season flag and an id. onCreate builds an empty adapter, onCreateView finds the list and
 * its header, and onActivityCreated connects them. Each call to update() fetches stats summaries
 * for the team, indexes them by player id, pairs every roster player with its summary and refills
 * the adapter in the order set by the header's current comparator. Sort changes from the header
 * reorder the adapter in place.
 */
package elreno.module.stats.basketball.lineup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.Player;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.service.ServiceCallback;

public class BasketballLineupChildFragment extends BaseModuleFragment implements BasketballLivePlayerStatsListHeaderView.OnSortChangedListener {
    public static final String FRAGMENT_ID = "fragmentId";
    public static final String TEAM_FULL = "teamFull";
    public static final String SEASON = "season";

    private String mFragmentId;
    private TeamFull mTeamFull;
    private Map<String, BasketballPlayerStatsSummary> mPlayerStatsMap;
    private boolean mSeason;
    private ListView mPlayerList;
    private BasketballLivePlayerStatsListHeaderView mPlayerStatsHeader;
    private BasketballPlayerAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private List<BasketballPlayerWithStats> mPlayerWithStatsList = new ArrayList<>();

    public String getFragmentId() {
        return mFragmentId;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        // Arguments are read only when at least one of the three keys is present. Any key that is
        // absent then falls back to the Bundle defaults: null for the id and team, and false for
        // the season flag.
        if (arguments != null && (arguments.containsKey(FRAGMENT_ID) || arguments.containsKey(TEAM_FULL) || arguments.containsKey(SEASON))) {
            mFragmentId = arguments.getString(FRAGMENT_ID);
            mTeamFull = arguments.getParcelable(TEAM_FULL);
            mSeason = arguments.getBoolean(SEASON);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Let the adapter notify its observers automatically whenever its contents change.
        mAdapter = new BasketballPlayerAdapter(getContext(), 0, new ArrayList<BasketballPlayerWithStats>());
        mAdapter.setNotifyOnChange(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_player_stats_list, container, false);

        mPlayerList = (ListView) view.findViewById(R.id.playerList);
        mPlayerStatsHeader = (BasketballLivePlayerStatsListHeaderView) view.findViewById(R.id.playerStatsHeader);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Progress stays visible until the success callback in update() hides it, so it remains on
        // screen until update() is called and succeeds.
        showProgress();
        mPlayerList.setAdapter(mAdapter);
        // A listener handed to setOnItemClickListener before the list existed was buffered. It is
        // applied here once and then cleared, so the field only holds early calls.
        if (mOnItemClickListener != null) {
            mPlayerList.setOnItemClickListener(mOnItemClickListener);
            mOnItemClickListener = null;
        }
        mPlayerStatsHeader.setSeason(mSeason);
        mPlayerStatsHeader.setOnSortChangedListener(this);
    }

    @Override
    public void onSortChanged(Comparator<BasketballPlayerWithStats> comparator) {
        if (mAdapter != null) {
            mAdapter.sort(comparator);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void update() {
        String eventId = null;
        // Season lists pass a null event id. Game lists pass the stat event id taken from the
        // event manager.
        if (!mSeason) {
            eventId = ElrenoProxy.getInstance().getEventManager().getStatsEvent().getStatEventId();
        }
        // mTeamFull must come from the arguments before this runs. The callback also reads
        // mPlayerStatsHeader, so the view must already be created.
        ServiceManager.getDefault().getPlayerService().getPlayerStatsSummaryList(mTeamFull.id, eventId, new ServiceCallback<List<BasketballPlayerStatsSummary>>() {
            @Override
            public void onSuccess(List<BasketballPlayerStatsSummary> playerStatsList) {
                // A fresh map replaces the previous one. If two summaries share a player id, the
                // later one wins.
                mPlayerStatsMap = new HashMap<String, BasketballPlayerStatsSummary>();
                for (BasketballPlayerStatsSummary playerStats : playerStatsList) {
                    mPlayerStatsMap.put(playerStats.playerId, playerStats);
                }

                // The adapter is cleared before it is rebuilt so entries are not duplicated.
                // Because notify-on-change is on, the list view refreshes after clear and after
                // addAll.
                mAdapter.clear();
                buildPlayerWithStatsList();
                // The backing list is sorted before addAll, so the adapter receives the players
                // already in the header's current order.
                Collections.sort(mPlayerWithStatsList, mPlayerStatsHeader.getCurrentComparator());
                mAdapter.addAll(mPlayerWithStatsList);
                hideProgress();
            }
        }, false, BasketballPlayerStatsSummary.class);
    }

    /**
     * If the list view already exists, the listener takes effect immediately. Otherwise it waits
     * in mOnItemClickListener for onActivityCreated.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (mPlayerList != null) {
            mPlayerList.setOnItemClickListener(listener);
        } else {
            mOnItemClickListener = listener;
        }
    }

    /**
     * Produces one entry per roster player, in roster order. A player with no summary gets null
     * stats, and summaries for players not on the roster are dropped. A null roster leaves the
     * list empty.
     */
    private void buildPlayerWithStatsList() {
        mPlayerWithStatsList.clear();
        if (mTeamFull.players != null) {
            for (Player player : mTeamFull.players) {
                BasketballPlayerStatsSummary playerStats = mPlayerStatsMap.get(player.id);
                BasketballPlayerWithStats playerWithStats = new BasketballPlayerWithStats(player, playerStats, mSeason);
                mPlayerWithStatsList.add(playerWithStats);
            }
        }
    }
}
