/*
 * Shows one team's side of a basketball shot chart in portrait. The list holds a team row and that
 * team's players, and tapping a row draws the chosen team's or player's made and missed shots on a
 * scaled court with a percentage and made/attempted count. A shared manager fragment, found by tag
 * on resume, supplies the teams, their stats, the home and away colors and the currently selected
 * id for each side. Work starts only once the manager reports both player and team stats loaded;
 * init then builds the list headers, restores the selection and requests per-player stats whose
 * last response fills the adapter. The quarter radio group narrows every count and chart to one
 * period, with all overtime periods grouped together.
 */
package elreno.module.stats.basketball.stats.shotchart;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrera.fan360.BasketballParticipantStatMetadata;
import com.melrera.fan360.BasketballParticipantStats;
import com.melrera.fan360.BasketballPlayerStats;
import com.melrera.fan360.EventPeriod;
import com.melrera.fan360.Player;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.domain.TeamType;
import elreno.manager.BaseNotificationManager;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.basketball.util.BasketballStatsUtil;
import elreno.module.stats.core.manager.PlayerStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;
import elreno.view.MenuHeaderViewFlipper;
import elreno.view.SimpleAssetImageView;
import elreno.view.SlidingHeaderListView;
import elreno.view.header.SimpleHeaderView;

/**
 * Listens to its own list for scrolls and row taps and to the period radio group. The side it
 * shows comes from the TEAM_TYPE argument.
 */
public class BasketballShotChartPortraitChildFragment extends BaseModuleFragment implements
        AbsListView.OnScrollListener,
        RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {
    /**
     * Bundle key under which a serialized TeamType is passed in the fragment arguments.
     */
    public static final String TEAM_TYPE = "teamType";

    /**
     * Selects the left (HOME) or right (VISITOR) team of the manager fragment. It stays null until
     * parseArguments finds the key.
     */
    private TeamType mTeamType;
    /**
     * Buffers for per-player stats, made once and then cleared on each load. After a load the
     * manager holds these same objects, so clearing them also empties what the manager sees until
     * new responses arrive.
     */
    List<BasketballPlayerStats> tempPlayersStatsList;
    Map<String, BasketballPlayerStats> tempPlayersStatsMap;

    public TeamType getTeamType() {
        return mTeamType;
    }

    // Views
    private ViewGroup mLayout;
    private View mOvertime;
    private View mShotChartHeader;

    private RadioGroup mTimePeriod;
    private TextView mTeamShotsMadePercentage;
    private TextView mTeamShotsMadeAttempts;
    private RadioButton mEntireGame;
    private BasketballShotChart mScaledShotChart;
    private SlidingHeaderListView mList;
    private MenuHeaderViewFlipper mFlipper;
    private BasketballShotChartManagerFragment mShotChartManagerFragment;

    private TextView mCurrentPlayerTeam;
    private TextView mCurrentAttempts;
    private TextView mCurrentPercent;
    private SimpleAssetImageView mCurrentPlayerImage;

    private BasketballShotChartPlayerAdapter mAdapter;
    /**
     * Set only at the end of a successful init. onResume clears it, and setCurrentThing reads it
     * to force a reselect.
     */
    protected boolean mInitialized;
    /**
     * Period used by filterShots. Null means the whole game, and OVERTIME stands for every
     * overtime period.
     */
    private EventPeriod mCurrentPeriod;

    /**
     * Before init has succeeded, each load retries init. After that, fresh player stats redraw the
     * chart only when the selected id for this side is not the team's id, meaning a player is
     * shown.
     */
    private BaseNotificationManager.OnLoadedListener<PlayerStatsManager> mPlayerStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<PlayerStatsManager>() {
        @Override
        public void onLoaded(PlayerStatsManager manager) {
            if (!mInitialized) {
                init();
            } else {
                String teamId = null;
                if (getTeam() != null) {
                    teamId = getTeam().id;
                }
                if (!teamId.equals(getCurrentThingId())) {
                    updateMap();
                }
            }
        }
    };

    /**
     * Mirror of the player listener: fresh team stats redraw the chart only while this side's team
     * itself is selected.
     */
    private BaseNotificationManager.OnLoadedListener<TeamStatsManager> mTeamStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<TeamStatsManager>() {
        @Override
        public void onLoaded(TeamStatsManager manager) {
            if (!mInitialized) {
                init();
            } else {
                String teamId = null;
                if (getTeam() != null) {
                    teamId = getTeam().id;
                }
                if (teamId.equals(getCurrentThingId())) {
                    updateMap();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shot chart header is inflated inside the layout here and is moved into the list
        // later by initHeaders.
        View view = inflater.inflate(R.layout.basketball_shot_chart_portait_child, container, false);
        mOvertime = view.findViewById(R.id.overtime);
        mShotChartHeader = view.findViewById(R.id.shotChartHeader);
        mLayout = (ViewGroup) view.findViewById(R.id.layout);
        mTimePeriod = (RadioGroup) view.findViewById(R.id.timePeriod);
        mEntireGame = (RadioButton) view.findViewById(R.id.entireGame);
        mCurrentPlayerTeam = (TextView) view.findViewById(R.id.currentPlayerTeam);
        mCurrentAttempts = (TextView) view.findViewById(R.id.currentAttempts);
        mCurrentPercent = (TextView) view.findViewById(R.id.currentPercent);
        mList = (SlidingHeaderListView) view.findViewById(R.id.list);
        mScaledShotChart = (BasketballShotChart) view.findViewById(R.id.scaledShotChart);
        mCurrentPlayerImage = (SimpleAssetImageView) view.findViewById(R.id.currentPlayerImage);

        // The fragment handles list taps, list scroll states and period changes itself.
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(this);
        mTimePeriod.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void parseArguments(Bundle args) {
        super.parseArguments(args);

        // Arguments without the key leave mTeamType unchanged.
        if (args != null && args.containsKey(TEAM_TYPE)) {
            mTeamType = (TeamType)args.getSerializable(TEAM_TYPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume so that init restores the current selection again instead of
        // only refreshing the map. Headers are built only while the list has none.
        mInitialized = false;
        // The manager is looked up in this fragment's own FragmentManager first, then in the
        // parent fragment's manager.
        mShotChartManagerFragment = (BasketballShotChartManagerFragment) getFragmentManager().findFragmentByTag("BasketballShotChartManager");
        if (mShotChartManagerFragment == null) {
            // This throws if the fragment has no parent fragment.
            mShotChartManagerFragment = (BasketballShotChartManagerFragment) getParentFragment().getFragmentManager().findFragmentByTag("BasketballShotChartManager");
        }
        if (mShotChartManagerFragment == null) {
            showStatusError(R.string.status_msg_generic_error);
        } else {
            // Zeroes the manager's shared counter so progress is hidden again after the next
            // adapter builds.
            mShotChartManagerFragment.count = 0;
            // init is tried once here in case both stats are already loaded; otherwise the
            // listeners added next retry it on each load.
            init();
            mShotChartManagerFragment.addPlayerLoadedListener(mPlayerStatsLoadedListener);
            mShotChartManagerFragment.addTeamLoadedListener(mTeamStatsLoadedListener);
        }
    }

    @Override
    public void onPause() {
        // Removes exactly the listeners onResume added, so callbacks stop while paused.
        super.onPause();
        if (mShotChartManagerFragment != null) {
            mShotChartManagerFragment.removePlayerLoadedListener(mPlayerStatsLoadedListener);
            mShotChartManagerFragment.removeTeamLoadedListener(mTeamStatsLoadedListener);
        }
    }

    /**
     * Requests stats for every player of both teams, one service call each, and fills the shared
     * buffers. Once all calls have finished, it hands the buffers to the manager and rebuilds this
     * side's adapter.
     */
    private void loadPlayerStats() {

        if (tempPlayersStatsMap == null) {
            tempPlayersStatsList = new ArrayList<>();
            tempPlayersStatsMap = new HashMap<>();
        } else {
            tempPlayersStatsList.clear();
            tempPlayersStatsMap.clear();
        }

        TeamFull leftTeam = mShotChartManagerFragment.getLeftTeamFull();
        TeamFull rightTeam = mShotChartManagerFragment.getRightTeamFull();

        // If either team has no player list, nothing is requested and the adapter is not rebuilt
        // by this load.
        if (leftTeam.players == null || rightTeam.players == null) {
            return;
        }

        // Both teams are requested even though this side shows one, because the buffers are
        // published as the manager's full map.
        ArrayList<Player> players = new ArrayList<>();
        players.addAll(leftTeam.players);
        players.addAll(rightTeam.players);

        // Both the success and the error callback count down, so the adapter is built once, after
        // the last response, whatever mix of results arrives. With no players, no callback runs,
        // so the adapter is built here at once.
        if (players.isEmpty()) {
            mShotChartManagerFragment.playersStatsMap = tempPlayersStatsMap;
            mShotChartManagerFragment.playersStatsList = tempPlayersStatsList;
            initAdapter();
            return;
        }
        // Starts at the number of requests. For example, with 24 players the adapter is built by
        // whichever callback, success or error, brings it from 1 to 0.
        final AtomicInteger count = new AtomicInteger(players.size());
        for (Player player : players) {
            // Each request uses the current stats event id from the proxy's event manager.
            ServiceManager.getDefault().getPlayerService().getPlayerStats(player.id, ElrenoProxy.getInstance().
                    getEventManager()
                    .getStatsEvent()
                    .getStatEventId(), false, new ServiceCallback<BasketballPlayerStats>() {
                @Override
                public void onSuccess(BasketballPlayerStats basketballPlayerStats) {
                    // Stats are stored under the playerId they report. A repeated id replaces the
                    // map entry but adds a second list entry.
                    tempPlayersStatsList.add(basketballPlayerStats);
                    tempPlayersStatsMap.put(basketballPlayerStats.playerId, basketballPlayerStats);
                    if (count.decrementAndGet() == 0) {
                        mShotChartManagerFragment.playersStatsMap = tempPlayersStatsMap;
                        mShotChartManagerFragment.playersStatsList = tempPlayersStatsList;
                        initAdapter();
                    }
                }

                @Override
                public boolean handleAnyError(TaskError taskError) {
                    // A failed player still counts toward completion, so one error does not block
                    // the list; that player keeps whatever stats it already had.
                    if (count.decrementAndGet() == 0) {
                        mShotChartManagerFragment.playersStatsMap = tempPlayersStatsMap;
                        mShotChartManagerFragment.playersStatsList = tempPlayersStatsList;
                        initAdapter();
                    }
                    // Returning true reports the error as handled here.
                    return true;
                }
            }, false, BasketballPlayerStats.class);
        }
    }


    /**
     * Maps HOME to the manager's left team and VISITOR to the right. It returns null without a
     * manager or for any other TeamType.
     */
    private TeamFull getTeam() {
        if (mShotChartManagerFragment != null) {
            switch (mTeamType) {
                case HOME:
                    return mShotChartManagerFragment.getLeftTeamFull();
                case VISITOR:
                    return mShotChartManagerFragment.getRightTeamFull();
            }
        }
        return null;
    }

    /**
     * Selected id for this side, which is either the team's id or a player's id. It returns null
     * without a manager or for any other TeamType.
     */
    private String getCurrentThingId() {
        if (mShotChartManagerFragment != null) {
            switch (mTeamType) {
                case HOME:
                    return mShotChartManagerFragment.getLeftTeamThingId();
                case VISITOR:
                    return mShotChartManagerFragment.getRightTeamThingId();
            }
        }
        return null;
    }

    /**
     * Builds the three list headers in a fixed order: shot chart header, handle flipper, team row.
     * onItemClick relies on the header count to skip them. init calls this only while the list has
     * no headers, so the headers are not added twice.
     */
    private void initHeaders() {
        // Take the shot chart header out of its parent layout and add it to the list as a header view
        mLayout.removeView(mShotChartHeader);
        // Rebuilds the header's width and height as AbsListView.LayoutParams, the params type a
        // ListView child uses, after it leaves its old layout.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(mShotChartHeader.getLayoutParams().width, mShotChartHeader.getLayoutParams().height);
        mShotChartHeader.setLayoutParams(params);
        mList.addHeaderView(mShotChartHeader);

        // HANDLE
        mFlipper = (MenuHeaderViewFlipper) LayoutInflater.from(getContext()).inflate(R.layout.stats_core_handle, mList, false);
        SimpleHeaderView handleHeader = (SimpleHeaderView) mFlipper.findViewById(R.id.handleHeader);
        handleHeader.setFirstHeader(getString(R.string.stats_core_team_detail_active_header));
        TextView handleText = (TextView) mFlipper.findViewById(R.id.handleText);
        handleText.setText(R.string.stats_core_team_detail_active_header);
        mList.addHeaderView(mFlipper);

        // getTeam must be non-null here, since the team row reads the team's asset and name.
        initTeamListEntry(getTeam());
    }

    /**
     * Replaces the adapter with this side's players. Where the merged map has an entry for a
     * player's id, that player gets those stats, and the players are then ordered by the
     * shots-attempted comparator.
     */
    private void initAdapter() {
        // Skipped when the fragment has no context, such as after detaching while responses were
        // in flight.
        if (getContext() != null) {
            mAdapter = new BasketballShotChartPlayerAdapter(getContext(), 0);
            List<BasketballPlayerWithStats> players = mShotChartManagerFragment.getPlayerWithStatsList(mTeamType);
            // An empty or unset map leaves the players' stats as the manager returned them.
            if (mShotChartManagerFragment.playersStatsMap != null && mShotChartManagerFragment.playersStatsMap.size() > 0) {
                for (BasketballPlayerWithStats basketballPlayerWithStats : players) {
                    BasketballPlayerStats playerStats = mShotChartManagerFragment.playersStatsMap.get(basketballPlayerWithStats.getPlayer().id);
                    if (playerStats != null) {
                        basketballPlayerWithStats.setPlayerStats(playerStats);
                    }
                }
            }
            Collections.sort(players, BasketballStatsUtil.getShotsAttemptedComparator());
            mAdapter.addAll(players);
            mList.setAdapter(mAdapter);

            // Progress hides only when the manager's counter reaches exactly 2. This fragment adds
            // one per adapter build, and onResume resets the counter to zero.
            mShotChartManagerFragment.count++;
            if (mShotChartManagerFragment.count == 2) {
                hideProgress();
            }
        }
    }

    /**
     * Adds the team row as the third list header. The team's picture also becomes the current
     * image until a selection replaces it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initTeamListEntry(TeamFull team) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.basketball_shot_chart_team_row, mList, false);
        // The avatar placeholder shows until the asset loads or when it has none.
        mCurrentPlayerImage.setDefaultImage(R.drawable.profile_avatar);
        mCurrentPlayerImage.loadAsset(team.primaryAssetId);
        ((SimpleAssetImageView) view.findViewById(R.id.teamImage)).loadAsset(team.primaryAssetId);
        ((TextView) view.findViewById(R.id.teamName)).setText(LocalizedStringUtil.getString(team.name));
        mTeamShotsMadePercentage = (TextView) view.findViewById(R.id.teamShotsMadePercentage);
        mTeamShotsMadeAttempts = (TextView) view.findViewById(R.id.teamShotsMadeAttempts);
        // The percentage views are assigned just above, so updateTeamMap can write into them.
        updateTeamMap();
        view.setBackgroundResource(R.drawable.list_view_background_zebra);
        // Tapping the team row collapses the list and handle, then selects the whole team.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.close();
                mFlipper.close();
                setCurrentTeam();
            }
        });
        mList.addHeaderView(view);
    }

    /**
     * Does nothing until the manager has both player and team stats. Otherwise it builds headers
     * once, reapplies this side's selection, shows the chart header and starts the per-player
     * requests.
     */
    private void init() {
        if (mShotChartManagerFragment.hasPlayerStatsLoaded() && mShotChartManagerFragment.hasTeamStatsLoaded()) {
            if (mList.getHeaderViewsCount() == 0) {
                initHeaders();
            }

            // Runs before mInitialized is set, so setCurrentThing always applies the stored id
            // here, even when it matches the current one.
            setCurrentThing(getCurrentThingId());
            mShotChartHeader.setVisibility(View.VISIBLE);
            loadPlayerStats();
            mInitialized = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * While the list is closed, a touch scroll opens the handle and any other scroll state closes
     * it. While the list is open, nothing changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mList.isClosed()) {
            mFlipper.open();
        } else if (mList.isClosed()) {
            mFlipper.close();
        }
    }

    /**
     * Records the player's id as this side's selection in the manager, then shows the player's
     * name and picture and redraws the chart. The period group stays as the caller left it.
     */
    private void setCurrentPlayer(Player player) {
        switch (mTeamType) {
            case HOME:
                mShotChartManagerFragment.setCurrentLeftTeamThing(player.id);
                break;
            case VISITOR:
                mShotChartManagerFragment.setCurrentRightTeamThing(player.id);
                break;
        }

        mCurrentPlayerTeam.setText(StatsUtil.getFormattedName(player));
        mCurrentPlayerImage.loadAsset(player.getAssetId());
        updateMap();
    }

    /**
     * Scans this side's team roster; if an id appears twice, the last match wins.
     */
    private void setCurrentPlayer(String playerId) {
        Player foundPlayer = null;
        for (Player player : getTeam().players) {
            if (player.id.equals(playerId)) {
                foundPlayer = player;
            }
        }
        // An id that belongs to neither the team nor its roster is treated as an error and stops
        // the call.
        if (foundPlayer == null) {
            throw new IllegalStateException("This player doesn't exist in this team... ???");
        }
        setCurrentPlayer(foundPlayer);
    }

    /**
     * Selects the whole team for this side. This is the only path that shows the period group
     * again after a player tap hid it.
     */
    private void setCurrentTeam() {
        mTimePeriod.setVisibility(View.VISIBLE);
        switch (mTeamType) {
            case HOME:
                mShotChartManagerFragment.setCurrentLeftTeamThing(getTeam().id);
                break;
            case VISITOR:
                mShotChartManagerFragment.setCurrentRightTeamThing(getTeam().id);
                break;
        }

        mCurrentPlayerTeam.setText(LocalizedStringUtil.getString(getTeam().shortName));
        mCurrentPlayerImage.loadAsset(getTeam().primaryAssetId);
        updateMap();
    }

    /**
     * Fills the team row's percentage and made/attempted text for the whole team, regardless of
     * which player is selected.
     */
    private void updateTeamMap() {
        // Looks up the team's own stats and uses the current period filter. When called from init
        // the period is still null, so the whole game is counted.
        BasketballParticipantStats participantStat = mShotChartManagerFragment.getStats(getTeam().id);
        if (participantStat != null) {

            List<BasketballParticipantStatMetadata> shotsMade = filterShots(participantStat.shotsMade);
            List<BasketballParticipantStatMetadata> shotsMissed = filterShots(participantStat.shotsMissed);

            BasketballParticipantStats participantStat1 = new BasketballParticipantStats();
            participantStat1.shotsMade = shotsMade;
            participantStat1.shotsMissed = shotsMissed;

            // For example, 12 made and 18 missed gives 12/30 = 0.4, so the row shows 40% and
            // 12/30. With no shots, 0f/0f is NaN and Math.round(NaN) returns 0, so it shows 0%.
            float numerator = participantStat1.shotsMade.size();
            float denominator = numerator + participantStat1.shotsMissed.size();
            float shotPercent = numerator / denominator;
            int shotPer = Math.round(shotPercent * 100);
            int numMade = participantStat1.shotsMade.size();
            // Despite its name, this holds made plus missed, the attempt count.
            int numMissed = numMade + participantStat1.shotsMissed.size();

            // The row views can be null only if this runs before initTeamListEntry assigns them.
            if (mTeamShotsMadePercentage != null && mTeamShotsMadeAttempts != null) {
                mTeamShotsMadePercentage.setText(shotPer + "%");
                mTeamShotsMadeAttempts.setText(numMade + "/" + numMissed);
            }
        } else {
            // With no team stats, the row shows zero without checking the views for null.
            mTeamShotsMadePercentage.setText("0%");
            mTeamShotsMadeAttempts.setText("0/0");
        }
    }

    /**
     * Redraws the chart and the current percentage and attempt texts for this side's selected id,
     * filtered by the current period. It first looks the id up as a participant, then in the
     * per-player map.
     */
    private void updateMap() {
        // The selected id is read from the manager rather than from a field here, so selections
        // made in the manager are honored.
        BasketballParticipantStats participantStat = mShotChartManagerFragment.getStats(mTeamType == TeamType.HOME ? mShotChartManagerFragment.getLeftTeamThingId() : mShotChartManagerFragment.getRightTeamThingId());
        if (participantStat != null) {

            // The overtime button follows the unfiltered made shots, so it stays available while
            // another period is chosen.
            showOTquarter(participantStat.shotsMade);

            List<BasketballParticipantStatMetadata> shotsMade = filterShots(participantStat.shotsMade);
            List<BasketballParticipantStatMetadata> shotsMissed = filterShots(participantStat.shotsMissed);

            BasketballParticipantStats participantStat1 = new BasketballParticipantStats();
            participantStat1.shotsMade = shotsMade;
            participantStat1.shotsMissed = shotsMissed;

            float numerator = participantStat1.shotsMade.size();
            float denominator = numerator + participantStat1.shotsMissed.size();
            float shotPercent = numerator / denominator;
            int shotPer = Math.round(shotPercent * 100);
            mCurrentPercent.setText(shotPer + "%");

            int numMade = participantStat1.shotsMade.size();
            int numMissed = numMade + participantStat1.shotsMissed.size();
            mCurrentAttempts.setText(numMade + "/" + numMissed);

            // Filtered lists go into a new stats object so the manager's own lists are never
            // narrowed. The chart is colored by side, home or away.
            mScaledShotChart.update(participantStat1, mTeamType == TeamType.HOME ? mShotChartManagerFragment.getHomeColor() : mShotChartManagerFragment.getAwayColor());
        } else {
            // Per-player stats from loadPlayerStats serve as a fallback when the manager has no
            // participant entry for the id.
            BasketballPlayerStats basketballPlayerStats = mShotChartManagerFragment.playersStatsMap.get(mTeamType == TeamType.HOME ? mShotChartManagerFragment.getLeftTeamThingId() : mShotChartManagerFragment.getRightTeamThingId());
            if (basketballPlayerStats != null) {

                List<BasketballParticipantStatMetadata> shotsMade = filterShots(basketballPlayerStats.shotsMade);
                List<BasketballParticipantStatMetadata> shotsMissed = filterShots(basketballPlayerStats.shotsMissed);

                BasketballPlayerStats basketballPlayerStats1 = new BasketballPlayerStats();
                basketballPlayerStats1.shotsMade = shotsMade;
                basketballPlayerStats1.shotsMissed = shotsMissed;

                // For example, 7 made and 4 missed in the chosen period gives 7/11, about 0.636,
                // so the texts read 64% and 7/11.
                float numerator = basketballPlayerStats1.shotsMade.size();
                float denominator = numerator + basketballPlayerStats1.shotsMissed.size();
                float shotPercent = numerator / denominator;
                int shotPer = Math.round(shotPercent * 100);
                mCurrentPercent.setText(shotPer + "%");

                int numMade = basketballPlayerStats1.shotsMade.size();
                int numMissed = numMade + basketballPlayerStats1.shotsMissed.size();
                mCurrentAttempts.setText(numMade + "/" + numMissed);

                mScaledShotChart.update(basketballPlayerStats1, mTeamType == TeamType.HOME ? mShotChartManagerFragment.getHomeColor() : mShotChartManagerFragment.getAwayColor());
            } else {
                mCurrentPercent.setText("0%");
                mCurrentAttempts.setText("0/0");
            }
        }
    }

    /**
     * Applies a selection id. It is ignored when null, and also when already initialized and equal
     * to the manager's current id. An id equal to the team's id selects the team; any other id is
     * looked up as a player.
     */
    public void setCurrentThing(String thingId) {
        if (thingId != null && (!mInitialized || !thingId.equals(mShotChartManagerFragment.getCurrentThingId()))) {
            if (thingId.equals(getTeam().id)) {
                setCurrentTeam();
            } else {
                setCurrentPlayer(thingId);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        // Taps on the handle and other header rows do nothing.
        if (view == mFlipper || position < mList.getHeaderViewsCount()) {
            return;
        }

        // A player view always starts on the whole game. Checking the radio button fires
        // onCheckedChanged only when it was not already checked.
        mCurrentPeriod = null;
        mEntireGame.setChecked(true);
        // INVISIBLE rather than GONE keeps the group's space, so the layout doesn't shift when a
        // player is picked.
        mTimePeriod.setVisibility(View.INVISIBLE);
        BasketballPlayerWithStats player = mAdapter.getItem(position - mList.getHeaderViewsCount()); // AdapterView position is based on ListView position, so remove header count
        setCurrentPlayer(player.getPlayer());
        mList.close();
        mFlipper.close();
    }

    /**
     * Maps the checked button to a period and redraws. An unknown id keeps the previous period but
     * still redraws.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.firstQuarter) {
            mCurrentPeriod = EventPeriod.FIRST_QUARTER;
        } else if (checkedId == R.id.secondQuarter) {
            mCurrentPeriod = EventPeriod.SECOND_QUARTER;
        } else if (checkedId == R.id.thirdQuarter) {
            mCurrentPeriod = EventPeriod.THIRD_QUARTER;
        } else if (checkedId == R.id.fourthQuarter) {
            mCurrentPeriod = EventPeriod.FOURTH_QUARTER;
        } else if (checkedId == R.id.entireGame) {
            mCurrentPeriod = null;
        } else if (checkedId == R.id.overtime) {
            mCurrentPeriod = EventPeriod.OVERTIME;
        }

        updateMap();
    }

    /**
     * Returns a new list holding the shots of the current period. A null period keeps all shots,
     * OVERTIME keeps any overtime period, and other periods need an exact match. Null or empty
     * input gives an empty list.
     */
    List<BasketballParticipantStatMetadata> filterShots(List<BasketballParticipantStatMetadata> shots) {
        List<BasketballParticipantStatMetadata> shotsOut = new ArrayList<>();
        if (shots != null && !shots.isEmpty()) {
            for (BasketballParticipantStatMetadata shot : shots) {
                if (mCurrentPeriod != null) {
                    if (mCurrentPeriod == EventPeriod.OVERTIME) {
                        switch (shot.eventPeriod) {
                            case OT1:
                            case OT2:
                            case OT3:
                            case OT4:
                            case OT5:
                            case OT6:
                            case OT7:
                            case OT8:
                            case OT9:
                            case OT10:
                            case OVERTIME:
                                shotsOut.add(shot);
                                break;
                        }
                    } else if (shot.eventPeriod == mCurrentPeriod) {
                        shotsOut.add(shot);
                    }
                } else {
                    shotsOut.add(shot);
                }
            }
        }
        return shotsOut;
    }

    /**
     * Shows the overtime button as soon as any made shot falls in an overtime period. Missed shots
     * are not checked, and with no such made shot the button is hidden.
     */
    private void showOTquarter(List<BasketballParticipantStatMetadata> shotsMade) {
        for (BasketballParticipantStatMetadata shotMade : shotsMade) {
            switch (shotMade.eventPeriod) {
                case OT1:
                case OT2:
                case OT3:
                case OT4:
                case OT5:
                case OT6:
                case OT7:
                case OT8:
                case OT9:
                case OT10:
                case OVERTIME: {
                    mOvertime.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        // Reached only when no made shot matched an overtime period, including when the list is
        // empty.
        mOvertime.setVisibility(View.GONE);
    }
}
