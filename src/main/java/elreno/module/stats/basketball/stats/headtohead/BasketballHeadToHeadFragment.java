/*
 * Shows a side-by-side basketball comparison of two teams in compare bars. Before the game it uses
 * season averages under a teams header; during the game it uses per-event totals under a
 * scoreboard. Data arrives either as JSON strings in the argument bundle, which parseArguments
 * stores and translateFragmentArguments deserializes in onActivityCreated, or through the public
 * setters. Each setter stores its value, updates the views it owns, and calls init once hasAllData
 * reports a complete set. The setters write to views directly, so they assume onCreateView has
 * already run. Some setters also hand the two managers to the scoreboard, so those managers should
 * be set before the team, event and game stats setters.
 */
package elreno.module.stats.basketball.stats.headtohead;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.fan360.ParticipantType;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.domain.TeamDirection;
import elreno.domain.TeamType;
import elreno.module.stats.basketball.views.BasketballModuleFragment;
import elreno.module.stats.basketball.views.BasketballScoreboardView;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.util.ColorUtil;
import elreno.util.JacksonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

public class BasketballHeadToHeadFragment extends BasketballModuleFragment {

    /**
     * Bundle keys read by parseArguments. Each key holds a JSON string that
     * translateFragmentArguments turns into a team, stats summary, game stats or event object.
     */
    public static final String HOME_TEAM_JSON  = "mHomeTeamJson";
    public static final String AWAY_TEAM_JSON  = "mAwayTeamJson";
    public static final String HOME_TEAM_EVENT_STATS_JSON = "mHomeTeamEventStatsJson";
    public static final String AWAY_TEAM_EVENT_STATS_JSON = "awayTeamEventStatsJson";
    public static final String HOME_TEAM_SEASON_STATS_JSON = "homeTeamSeasonStatsJson";
    public static final String AWAY_TEAM_SEASON_STATS_JSON = "awayTeamSeasonStatsJson";
    public static final String GAME_STATS_JSON = "gameStatsJson";
    public static final String EVENT_JSON = "eventJson";

    //region UI Elements
    private BasketballScoreboardView mScoreboard;
    private BasketballStatsCompareView mStatSeasonPPG;
    private BasketballStatsCompareView mStatFGPercent;
    private BasketballStatsCompareView mStatRebounds;
    private BasketballStatsCompareView mStatAssists;
    private BasketballStatsCompareView mStatTurnovers;
    private BasketballStatsCompareView mStatSteals;
    private BasketballStatsCompareView mStatBlocks;
    private BasketballStatsCompareView mStat3PTPer;
    private BasketballStatsCompareView mStatFTPer;
    private ViewGroup mBarsLayout;
    private TextView mHomeTeamName;
    private TextView mAwayTeamName;
    private TextView mHomeTeamRecord;
    private TextView mAwayTeamRecord;
    private TextView mVsText;
    private View mTeamsHeader;
    //endregion

    //region Member Variables
    private int mTemporaryPadding;
    private String mHomeTeamEventStatsJson;
    private String mAwayTeamEventStatsJson;
    private String mHomeTeamSeasonStatsJson;
    private String mAwayTeamSeasonStatsJson;
    private String mHomeTeamJson;
    private String mAwayTeamJson;
    private String mGameStatsJson;
    private String mEventJson;
    /**
     * A boxed Boolean, so null means the mode is not known yet. hasAllData requires it to be
     * non-null, and clearState puts it back to null. No argument key sets it; only setPregame
     * does.
     */
    private Boolean mPregame;
    private BasketballTeamStatsSummary mHomeEventStats;
    private BasketballTeamStatsSummary mAwayEventStats;
    private BasketballTeamStatsSummary mHomeSeasonStats;
    private BasketballTeamStatsSummary mAwaySeasonStats;
    private TeamStatsManager mTeamManager;
    private GameStatsManager mGameManager;
    private GameStats mGameStats;
    private StatEvent mEvent;
    private Team mHomeTeam, mAwayTeam;
    //endregion

    @Override
    public void parseArguments(Bundle args) {
        super.parseArguments(args);
        // Fields are copied only when at least one known key is present, so a bundle without any
        // of them keeps earlier values. Bundle.getString returns null for a missing key, so every
        // absent key clears its field.
        if(args!=null &&(args.containsKey(HOME_TEAM_JSON) || args.containsKey(AWAY_TEAM_JSON) ||
                         args.containsKey(HOME_TEAM_EVENT_STATS_JSON) || args.containsKey(AWAY_TEAM_EVENT_STATS_JSON) ||
                         args.containsKey(HOME_TEAM_SEASON_STATS_JSON) || args.containsKey(AWAY_TEAM_SEASON_STATS_JSON) ||
                         args.containsKey(GAME_STATS_JSON) || args.containsKey(EVENT_JSON))) {
            this.mHomeTeamJson = args.getString(HOME_TEAM_JSON);
            this.mAwayTeamJson = args.getString(AWAY_TEAM_JSON);
            this.mHomeTeamEventStatsJson = args.getString(HOME_TEAM_EVENT_STATS_JSON);
            this.mAwayTeamEventStatsJson = args.getString(AWAY_TEAM_EVENT_STATS_JSON);
            this.mHomeTeamSeasonStatsJson = args.getString(HOME_TEAM_SEASON_STATS_JSON);
            this.mAwayTeamSeasonStatsJson = args.getString(AWAY_TEAM_SEASON_STATS_JSON);
            this.mGameStatsJson = args.getString(GAME_STATS_JSON);
            this.mEventJson = args.getString(EVENT_JSON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_head_to_head_fragment, container, false);

        mScoreboard  = (BasketballScoreboardView) view.findViewById(R.id.scoreboard);

        mStatSeasonPPG = (BasketballStatsCompareView) view.findViewById(R.id.statSeasonPPG);
        mStatFGPercent = (BasketballStatsCompareView) view.findViewById(R.id.statFGPercent);
        mStatRebounds  = (BasketballStatsCompareView) view.findViewById(R.id.statRebounds);
        mStatAssists   = (BasketballStatsCompareView) view.findViewById(R.id.statAssists);
        mStatSteals    = (BasketballStatsCompareView) view.findViewById(R.id.statSteals);
        mStatBlocks    = (BasketballStatsCompareView) view.findViewById(R.id.statBlocks);
        mStatTurnovers = (BasketballStatsCompareView) view.findViewById(R.id.statTurnovers);
        mStat3PTPer    = (BasketballStatsCompareView) view.findViewById(R.id.stat3PTPer);
        mStatFTPer     = (BasketballStatsCompareView) view.findViewById(R.id.statFTPer);

        mBarsLayout = (ViewGroup) view.findViewById(R.id.barsLayout);

        mHomeTeamName   = (TextView) view.findViewById(R.id.homeTeamName);
        mAwayTeamName   = (TextView) view.findViewById(R.id.awayTeamName);
        mHomeTeamRecord = (TextView) view.findViewById(R.id.homeTeamRecord);
        mAwayTeamRecord = (TextView) view.findViewById(R.id.awayTeamRecord);
        mVsText = (TextView) view.findViewById(R.id.vsAtText);
        mTeamsHeader = view.findViewById(R.id.teamsHeader);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        translateFragmentArguments();
        // The setters called by translateFragmentArguments already run init when the data becomes
        // complete. This check therefore calls it again in that case, and only if setPregame ran
        // before this point, since the arguments never carry the pregame flag.
        if(hasAllData()) {
            init();
        }
    }

    /**
     * Reset the stats state of the fragment and clear the compare bars
     */
    public void clearState() {
        // Only the stats and the pregame flag are reset; the teams, game stats and event stay. A
        // later refill needs only fresh stats and a new setPregame call before init runs again.
        mAwayEventStats = null;
        mAwaySeasonStats = null;
        mHomeEventStats = null;
        mHomeSeasonStats = null;
        mPregame = null;
        // Only direct children of the bars layout that are compare views get cleared. The
        // scoreboard and header texts keep their values.
        for(int i = 0; i < mBarsLayout.getChildCount(); i++) {
            View child = mBarsLayout.getChildAt(i);
            if(child instanceof BasketballStatsCompareView) {
                ((BasketballStatsCompareView)child).clear();
            }
        }
    }

    public boolean hasAllData() {
        // The teams, both season summaries and the pregame flag are always required. When pregame
        // is false, both event summaries, the game stats and the event are also required. For
        // example, pregame true with both event summaries null still returns true.
        return mHomeTeam != null && mAwayTeam != null &&
               mHomeSeasonStats != null && mAwaySeasonStats != null &&
                mPregame != null && (mPregame || (mHomeEventStats!=null && mAwayEventStats != null && mGameStats!= null && mEvent != null)) ;
    }

    public void init() {
        mVsText.setVisibility(View.VISIBLE);

        BasketballTeamStatsSummary home;
        BasketballTeamStatsSummary away;

        // The away color passes the home color in its exclusion list, so the home color must be
        // computed first. Light gray is excluded for both teams.
        int HOME_COLOR = ColorUtil.getBestColor(mHomeTeam, mAwayTeam, getResources().getColor(R.color.default_left_color),
                new Integer[]{Color.LTGRAY});
        int AWAY_COLOR = ColorUtil.getBestColor(mAwayTeam, null, getResources().getColor(R.color.default_right_color),
                new Integer[]{Color.LTGRAY, HOME_COLOR});

        // Every compare child gets both colors and is made visible. This also brings back the PPG
        // bar after the in-game branch hid it with GONE.
        for(int i = 0; i < mBarsLayout.getChildCount(); i++) {
            View child = mBarsLayout.getChildAt(i);
            if(child instanceof BasketballStatsCompareView) {
                ((BasketballStatsCompareView)child).setLeftColor(HOME_COLOR);
                ((BasketballStatsCompareView)child).setRightColor(AWAY_COLOR);
                child.setVisibility(View.VISIBLE);
            }
        }

        // The pregame layout is used when the flag is true or either event summary is missing. A
        // missing summary with pregame false falls to the exception below. hasAllData prevents
        // that when init is reached through a setter, but init is public.
        if((mHomeEventStats == null || mAwayEventStats == null) || mPregame) {
            if(mPregame && mHomeSeasonStats != null && mAwaySeasonStats != null) {
                // Pregame: compare season averages
                if(mBarsLayout.getPaddingTop() != 0 && mTemporaryPadding == 0) {
                    // The first nonzero top padding is saved once, before the pregame layout
                    // zeroes it, so the in-game branch can restore it later. The zero check on
                    // mTemporaryPadding keeps later calls from overwriting it with 0.
                    mTemporaryPadding = mBarsLayout.getPaddingTop();
                }
                // With the scoreboard gone and the teams header shown, the bars sit with no top
                // padding.
                mBarsLayout.setPadding(mBarsLayout.getPaddingLeft(),
                        0,
                        mBarsLayout.getPaddingRight(),
                        mBarsLayout.getPaddingBottom());
                mScoreboard.setVisibility(View.GONE);
                mTeamsHeader.setVisibility(View.VISIBLE);
                home = mHomeSeasonStats;
                away = mAwaySeasonStats;
                // Season averages fill the counting stats, and points per game is shown only in
                // this mode.
                mStatSeasonPPG.setLeftValue(home.pointsAverage);
                mStatSeasonPPG.setRightValue(away.pointsAverage);
                mStatRebounds.setLeftValue(home.reboundsAverage);
                mStatRebounds.setRightValue(away.reboundsAverage);
                mStatAssists.setLeftValue(home.assistsAverage);
                mStatAssists.setRightValue(away.assistsAverage);
                mStatSteals.setLeftValue(home.stealsAverage);
                mStatSteals.setRightValue(away.stealsAverage);
                mStatBlocks.setLeftValue(home.blocksAverage);
                mStatBlocks.setRightValue(away.blocksAverage);
                mStatTurnovers.setLeftValue(home.turnoversAverage);
                mStatTurnovers.setRightValue(away.turnoversAverage);

                // The event may be missing before the game, so it is taken from the game manager,
                // which must be non-null here. setEvent calls init itself when hasAllData holds,
                // so this re-enters init once with the event set; the outer call then continues
                // from here.
                if(mEvent == null) {
                    StatEvent statEvent = mGameManager.getStatEvent();
                    if(statEvent != null) {
                        setEvent(statEvent);
                    }
                }
                if(mEvent != null) {
                    TeamType teamType = null;
                    Participant participant = null;
                    // The participant is the TEAM-type entry whose detailId equals the id of the
                    // team on the left. The loop does not stop at a match, so with duplicates the
                    // last matching entry wins.
                    Team left = mGameManager.getTeamForDirection(TeamDirection.LEFT);
                    for(Participant p : mEvent.participants) {
                        if(!TextUtils.isEmpty(p.detailId) && p.detailType != null && p.detailType == ParticipantType.TEAM) {
                            if(left != null && p.detailId.equals(left.id)) {
                                participant = p;
                            }
                        }
                    }
                    if(participant != null && participant.metadata != null && !participant.metadata.isEmpty()) {
                        for(ParticipantMetadata metadata : participant.metadata) {
                            // The first OTHER metadata value that names a TeamType constant
                            // decides the team type. valueOf throws on an unknown or null name,
                            // and that exception is swallowed so the loop tries the next entry.
                            if(metadata.dataType == ParticipantMetadataType.OTHER) {
                                try {
                                    teamType = TeamType.valueOf(metadata.dataValue);
                                    break;
                                } catch (Exception ignored) { }
                            }
                        }
                    }
                    if(teamType != null) {
                        // HOME shows "VS" and VISITOR shows "AT". Any other type, or no type
                        // found, leaves the current text unchanged.
                        switch (teamType) {
                            case HOME:
                                mVsText.setText("VS");
                                break;
                            case VISITOR:
                                mVsText.setText("AT");
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
            else {
                // Reached when event stats are missing while pregame is false, or when pregame is
                // true but a season summary is null.
                throw new IllegalStateException("Invalid stats passed in?");
            }
        } else {
            // Restores the padding saved in the pregame branch. It only acts when the padding is
            // currently zero and a value was saved earlier.
            if(mBarsLayout.getPaddingTop() == 0 && mTemporaryPadding != 0) {
                mBarsLayout.setPadding(mBarsLayout.getPaddingLeft(), mTemporaryPadding, mBarsLayout.getPaddingRight(), mBarsLayout.getPaddingBottom());
            }
            // Points per game has no in-game counterpart here, so its bar is hidden. The color
            // loop at the top of the next init shows it again.
            mStatSeasonPPG.setVisibility(View.GONE);
            mTeamsHeader.setVisibility(View.GONE);
            mScoreboard.setVisibility(View.VISIBLE);
            home = mHomeEventStats;
            away = mAwayEventStats;
            // The in-game view compares event totals rather than the averages used before the
            // game.
            mStatRebounds.setLeftValue(home.reboundsTotal);
            mStatRebounds.setRightValue(away.reboundsTotal);
            mStatAssists.setLeftValue(home.assistsTotal);
            mStatAssists.setRightValue(away.assistsTotal);
            mStatSteals.setLeftValue(home.stealsTotal);
            mStatSteals.setRightValue(away.stealsTotal);
            mStatBlocks.setLeftValue(home.blocksTotal);
            mStatBlocks.setRightValue(away.blocksTotal);
            mStatTurnovers.setLeftValue(home.turnoversTotal);
            mStatTurnovers.setRightValue(away.turnoversTotal);
        }

        // This is the same for both pregame and regular season
        mStatFGPercent.setLeftValueWithPercent(home.fieldGoalPercentage);
        // Shooting percentages come from whichever summaries the branch chose, season or event,
        // and go through the percent setters for both sides.
        mStatFGPercent.setRightValueWithPercent(away.fieldGoalPercentage);
        mStat3PTPer.setLeftValueWithPercent(home.threePointPercentage);
        mStat3PTPer.setRightValueWithPercent(away.threePointPercentage);
        mStatFTPer.setLeftValueWithPercent(home.freeThrowPercentage);
        mStatFTPer.setRightValueWithPercent(away.freeThrowPercentage);
    }

    //Setters
    public void setAwayEventStats(BasketballTeamStatsSummary stats) {
        mAwayEventStats = stats;
        if(hasAllData()) {
            init();
        }
    }

    /**
     * The record text is written after init and whenever the summary is non-null, even when the
     * data is still incomplete and init did not run.
     */
    public void setAwaySeasonStats(BasketballTeamStatsSummary stats) {
        mAwaySeasonStats = stats;
        if(hasAllData()) {
            init();
        }
        if (stats != null) {
            mAwayTeamRecord.setText(StatsUtil.getFormattedRecord(stats.wins, stats.losses));
        }
    }

    /**
     * The scoreboard is refreshed with whatever managers are set at this moment, so
     * setTeamStatsManager and setGameStatsManager should come first.
     */
    public void setAwayTeam(Team team) {
        mAwayTeam = team;
        mScoreboard.setTeamStatsManager(mTeamManager);
        mScoreboard.setGameStatsManager(mGameManager);
        mScoreboard.update();
        if(team != null) {
            mAwayTeamName.setText(StatsUtil.getTeamAbbreviation(team));
        }
        if(hasAllData()) {
            init();
        }
    }

    public void setEvent(StatEvent statEvent) {
        this.mEvent = statEvent;
        // The scoreboard is refreshed only once both the event and the game stats are present;
        // setGameStats mirrors this check from the other side.
        if(mGameStats!= null) {
            mScoreboard.setTeamStatsManager(mTeamManager);
            mScoreboard.setGameStatsManager(mGameManager);
            mScoreboard.update();
        }
        if(hasAllData()) {
            init();
        }
    }

    public void setGameStats(GameStats gameStats) {
        this.mGameStats = gameStats;
        if(mEvent != null) {
            mScoreboard.setTeamStatsManager(mTeamManager);
            mScoreboard.setGameStatsManager(mGameManager);
            mScoreboard.update();
        }
        if(hasAllData()) {
            init();
        }
    }

    public void setHomeEventStats(BasketballTeamStatsSummary stats) {
        mHomeEventStats = stats;
        if(hasAllData()) {
            init();
        }
    }

    public void setHomeSeasonStats(BasketballTeamStatsSummary stats) {
        mHomeSeasonStats = stats;
        if(hasAllData()) {
            init();
        }
        if (stats != null) {
            mHomeTeamRecord.setText(StatsUtil.getFormattedRecord(stats.wins, stats.losses));
        }
    }

    public void setHomeTeam(Team team) {
        mHomeTeam = team;
        mScoreboard.setTeamStatsManager(mTeamManager);
        mScoreboard.setGameStatsManager(mGameManager);
        mScoreboard.update();
        if(team != null) {
            mHomeTeamName.setText(StatsUtil.getTeamAbbreviation(team));
        }
        if(hasAllData()) {
            init();
        }
    }

    /**
     * The flag alone can complete the data set. For example, once the teams and season stats are
     * set, calling this with true runs init in pregame mode.
     */
    public void setPregame(boolean pregame) {
        this.mPregame = pregame;
        if(hasAllData()) {
            init();
        }
    }

    /**
     * Storing a manager never triggers init or a scoreboard refresh. The new manager takes effect
     * on the next team, event or game stats setter call.
     */
    public void setGameStatsManager(GameStatsManager manager) {
        this.mGameManager = manager;
    }

    public void setTeamStatsManager(TeamStatsManager manager) {
        this.mTeamManager = manager;
    }

    /**
     * Parse the JSON string arguments passed to the fragment
     */
    private void translateFragmentArguments() {
        // Values are applied in this order, and each setter may run init as soon as the set is
        // complete. Empty or null strings are skipped, so their fields keep any value already set.
        if (!TextUtils.isEmpty(mHomeTeamJson)) {
            setHomeTeam(JacksonUtil.<Team>fromJson(mHomeTeamJson, Team.class));
        }
        if (!TextUtils.isEmpty(mAwayTeamJson)) {
            setAwayTeam(JacksonUtil.<Team>fromJson(mAwayTeamJson, Team.class));
        }
        if(!TextUtils.isEmpty(mHomeTeamEventStatsJson)){
            setHomeEventStats(JacksonUtil.fromJson(mHomeTeamEventStatsJson, BasketballTeamStatsSummary.class));
        }
        if(!TextUtils.isEmpty(mAwayTeamEventStatsJson)) {
            setAwayEventStats(JacksonUtil.fromJson(mAwayTeamEventStatsJson, BasketballTeamStatsSummary.class));
        }
        if(!TextUtils.isEmpty(mHomeTeamSeasonStatsJson)){
            setHomeSeasonStats(JacksonUtil.fromJson(mHomeTeamSeasonStatsJson, BasketballTeamStatsSummary.class));
        }
        if(!TextUtils.isEmpty(mAwayTeamSeasonStatsJson)) {
            setAwaySeasonStats(JacksonUtil.fromJson(mAwayTeamSeasonStatsJson, BasketballTeamStatsSummary.class));
        }
        if(!TextUtils.isEmpty(mGameStatsJson)) {
            setGameStats(JacksonUtil.fromJson(mGameStatsJson, GameStats.class));
        }
        if(!TextUtils.isEmpty(mEventJson)) {
            setEvent(JacksonUtil.fromJson(mEventJson, StatEvent.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title is set on every resume, not only on first creation.
        updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_headtohead));
    }
}
