/*
 * Shows a team's roster list under a sliding header, along with the team's stats summary.
 * onActivityCreated runs in a fixed order: show progress, build the header and list listeners,
 * take stats from argument JSON, then start network requests by team id. Stats are fetched only if
 * no JSON was supplied. The roster is always fetched when a team id exists, and setTeam sorts the
 * players by number and fills or refills a RosterListAdapter. Scroll state changes open or close
 * the header flipper while the list is closed.
 */
package elreno.module.stats.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.Player;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.core.R;

import java.util.ArrayList;
import java.util.List;

import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.task.TaskError;
import elreno.util.JacksonUtil;
import elreno.util.PlayerUtil;
import elreno.view.MenuHeaderViewFlipper;
import elreno.view.RosterListAdapter;
import elreno.view.SimpleAssetImageView;
import elreno.view.SlidingHeaderListView;
import elreno.view.header.SimpleHeaderView;

public abstract class BaseStatsTeamDetailFragment<TeamStatsSummaryClass extends ParticipantStatsSummary> extends BaseModuleFragment implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Argument keys read by parseArguments. Either one may be present alone.
     */
    public static final String TEAM_ID = "teamId";
    public static final String TEAM_STATS_JSON = "teamStatsJson";

    private String mTeamId;
    private List<Player> mPlayers;
    private TeamService mTeamService;
    private RosterListAdapter mAdapter;
    private MenuHeaderViewFlipper flipper;

    private TeamStatsSummaryClass mTeamStats;
    private String mTeamStatsJson;

    protected abstract SimpleAssetImageView getLoadingIcon();
    protected abstract SlidingHeaderListView getList();
    protected abstract void onPlayerClicked(AdapterView<?> parent, View view, int position, long flags);
    protected abstract Class<TeamStatsSummaryClass> getTeamStatsSummaryClass();
    protected abstract void initSlidingContent();
    protected abstract void updateViews();
    
    protected void addHeaderView(View view) {
        getList().addHeaderView(view);
    }
    
    protected TeamStatsSummaryClass getTeamStats() {
        return mTeamStats;
    }
    
    protected List<Player> getPlayers() {
        return mPlayers;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // If either key is present, both are read, and the missing one comes back null.
        if (arguments != null && (arguments.containsKey(TEAM_ID) || arguments.containsKey(TEAM_STATS_JSON))) {
            mTeamId = arguments.getString(TEAM_ID);
            mTeamStatsJson = arguments.getString(TEAM_STATS_JSON);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTeamService = ServiceManager.getDefault().getTeamService();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();

        // The header is added here, before setTeam sets an adapter; on older platform versions
        // ListView rejects header views added after its adapter.
        initListHeader();

        // A transparent selector hides the default pressed highlight on rows.
        getList().setSelector(new ColorDrawable(Color.TRANSPARENT));
        getList().setOnItemClickListener(this);
        getList().setOnScrollListener(this);

        // Stats passed as JSON are drawn at once and stop the stats request below from being made.
        if (!TextUtils.isEmpty(mTeamStatsJson)) {
            mTeamStats = JacksonUtil.fromJson(mTeamStatsJson, getTeamStatsSummaryClass());
            updateViews();
        }

        // Without a team id, nothing is fetched and the list is left with no adapter.
        if (!TextUtils.isEmpty(mTeamId)) {
            if (mTeamStats == null) {
                mTeamService.getTeamStats(mTeamId, null, true, new ServiceCallback<TeamStatsSummaryClass>() {
                    @Override
                    public void onSuccess(TeamStatsSummaryClass result) {
                        mTeamStats = result;
                        if (isValid()) {
                            updateViews();
                        }
                    }
                }, false, getTeamStatsSummaryClass());
            }

            mTeamService.getTeam(mTeamId, new ServiceCallback<TeamFull>() {
                @Override
                public void onSuccess(TeamFull team) {
                    // A null team is ignored, which keeps any earlier roster on screen.
                    if (isValid() && team != null) {
                        setTeam(team);
                    }
                }

                @Override
                public boolean handleAnyError(TaskError result) {
                    if (isValid()) {
                        // On a roster failure the list is disabled so player clicks stop.
                        getList().setEnabled(false);
                    }
                    return true;
                }
            });
        }

    }

    private void initListHeader() {
        // Subclass sliding content is set up before the roster handle is inflated and added as a
        // header.
        initSlidingContent();

        // The handle is inflated against the list without being attached; addHeaderView attaches
        // it below.
        flipper = (MenuHeaderViewFlipper) LayoutInflater.from(getContext()).inflate(R.layout.stats_core_handle, getList(), false);
        TextView handleText = (TextView) flipper.findViewById(R.id.handleText);
        handleText.setText(R.string.stats_core_team_detail_roster_header);
        SimpleHeaderView handleHeader = (SimpleHeaderView) flipper.findViewById(R.id.handleHeader);
        handleHeader.setFirstHeader(getString(R.string.stats_core_team_detail_roster_header));
        getList().addHeaderView(flipper);
    }

    protected void setTeam(TeamFull team) {
        // A team with no player list gets an empty list, so the sort and the adapter always
        // receive a non-null list.
        if (team.players == null) {
            mPlayers = new ArrayList<Player>();
        } else {
            mPlayers = team.players;
        }

        PlayerUtil.sortPlayersByNumber(mPlayers);

        // The first roster creates the adapter; later ones clear it and refill it with the new
        // players.
        if (mAdapter == null) {
            mAdapter = new RosterListAdapter(getContext(), R.layout.stats_core_player_row, mPlayers);
            getList().setAdapter(mAdapter);
        } else {
            mAdapter.clear();
            mAdapter.addAll(mPlayers);
        }

        getList().setOnItemClickListener(this);
    }

    /**
     * Progress is routed to the subclass's loading icon rather than to the base fragment's
     * indicator.
     */
    @Override
    public void showProgress() {
        getLoadingIcon().showProgress();
    }

    @Override
    public void hideProgress() {
        getLoadingIcon().hideProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long flags) {
        onPlayerClicked(parent, view, position, flags);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starting a touch scroll while the list is closed opens the flipper. Any other scroll
        // state change while the list is closed closes it. Nothing happens while the list is open.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && getList().isClosed()) {
            flipper.open();
        } else if (getList().isClosed()) {
            flipper.close();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
