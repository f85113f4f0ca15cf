/*
 * Shows a side-by-side stat comparison of a home and an away basketball team: season averages
 * before the game, or game totals once it is not pregame, plus a scoreboard for the event. Data
 * comes either as JSON strings in the fragment arguments, which parseArguments copies and
 * onActivityCreated decodes through the setters, or through direct setter calls. Each setter
 * stores its value and calls init once hasAllData reports a complete set, so init can run more
 * than once as pieces arrive. Setters also write to views found in onCreateView, so they must be
 * called after the view exists.
 */
package elreno.module.stats.basketball.stats.historical;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.stats.basketball.stats.headtohead.BasketballStatsCompareView;
import elreno.module.stats.basketball.views.BasketballModuleFragment;
import elreno.module.stats.basketball.views.BasketballPlayByPlayScoreboard;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.util.ColorUtil;
import elreno.util.JacksonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

public class BasketballHistoricalHeadToHeadFragment extends BasketballModuleFragment {
  /**
   * Log tag; the constants below are the Bundle keys read in parseArguments, each holding a JSON
   * string.
   */
  public static final String TAG = "Basketball Historical h2h";

  public static final String HOME_TEAM_JSON = "mHomeTeamJson";
  public static final String AWAY_TEAM_JSON = "mAwayTeamJson";
  public static final String HOME_TEAM_EVENT_STATS_JSON = "mHomeTeamEventStatsJson";
  public static final String AWAY_TEAM_EVENT_STATS_JSON = "mAwayTeamEventStatsJson";
  public static final String HOME_TEAM_SEASON_STATS_JSON = "mHomeTeamSeasonStatsJson";
  public static final String AWAY_TEAM_SEASON_STATS_JSON = "mAwayTeamSeasonStatsJson";
  public static final String GAME_STATS_JSON = "mGameStatsJson";
  public static final String EVENT_JSON = "mEventJson";

  /**
   * Boxed so that null means "not known yet"; hasAllData stays false until setPregame supplies a
   * value, so nothing is drawn before then.
   */
  private Boolean mPregame;
  private StatEvent mEvent;
  private Team mHomeTeam;
  private Team mAwayTeam;
  private GameStats mGameStats;
  private String mHomeTeamJson;
  private String mAwayTeamJson;
  private String mHomeTeamEventStatsJson;
  private String mAwayTeamEventStatsJson;
  private String mHomeTeamSeasonStatsJson;
  private String mAwayTeamSeasonStatsJson;
  private String mGameStatsJson;
  private String mEventJson;
  private BasketballTeamStatsSummary mHomeEventStats;
  private BasketballTeamStatsSummary mAwayEventStats;
  private BasketballTeamStatsSummary mHomeSeasonStats;
  private BasketballTeamStatsSummary mAwaySeasonStats;
  private GameStatsManager mGameManager;
  private TeamStatsManager mTeamManager;
  /**
   * Top padding of the bars layout saved while it is zeroed for pregame; 0 means nothing has been
   * saved.
   */
  private int mTemporaryPadding;

  private BasketballStatsCompareView mStatSeasonPPG, mStatFGPercent, mStatRebounds, mStatAssists, mStatSteals,
      mStatBlocks, mStatTurnovers, mStat3PTPer, mStatFTPer;
  private BasketballPlayByPlayScoreboard mScoreboard;
  private ViewGroup mBarsLayout;
  private TextView mHomeTeamName, mAwayTeamName, mHomeTeamRecord, mAwayTeamRecord;
  private View mVsText;

  @Override
  public void parseArguments(Bundle args) {
    super.parseArguments(args);

    // If any one key is present, all eight fields are overwritten, and keys that are absent become
    // null because Bundle.getString returns null for them. Without any key the fields keep their
    // earlier values.
    if (args != null) {
      if (args.containsKey(HOME_TEAM_JSON) || args.containsKey(AWAY_TEAM_JSON) ||
          args.containsKey(HOME_TEAM_EVENT_STATS_JSON) || args.containsKey(AWAY_TEAM_EVENT_STATS_JSON) ||
          args.containsKey(HOME_TEAM_SEASON_STATS_JSON) || args.containsKey(AWAY_TEAM_SEASON_STATS_JSON) ||
          args.containsKey(GAME_STATS_JSON) || args.containsKey (EVENT_JSON)) {
        mHomeTeamJson = args.getString(HOME_TEAM_JSON);
        mAwayTeamJson = args.getString(AWAY_TEAM_JSON);
        mHomeTeamEventStatsJson = args.getString(HOME_TEAM_EVENT_STATS_JSON);
        mAwayTeamEventStatsJson = args.getString(AWAY_TEAM_EVENT_STATS_JSON);
        mHomeTeamSeasonStatsJson = args.getString(HOME_TEAM_SEASON_STATS_JSON);
        mAwayTeamSeasonStatsJson = args.getString(AWAY_TEAM_SEASON_STATS_JSON);
        mGameStatsJson = args.getString(GAME_STATS_JSON);
        mEventJson = args.getString(EVENT_JSON);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only looks up child views; nothing is filled in here, because the data may not have arrived
    // yet.
    View view = inflater.inflate(R.layout.basketball_historical_head_to_head_fragment, container, false);

    mScoreboard = (BasketballPlayByPlayScoreboard) view.findViewById(R.id.scoreboard);
    mStatSeasonPPG = (BasketballStatsCompareView) view.findViewById(R.id.statSeasonPPG);
    mStatFGPercent = (BasketballStatsCompareView) view.findViewById(R.id.statFGPercent);
    mStatRebounds = (BasketballStatsCompareView) view.findViewById(R.id.statRebounds);
    mStatAssists = (BasketballStatsCompareView) view.findViewById(R.id.statAssists);
    mStatSteals = (BasketballStatsCompareView) view.findViewById(R.id.statSteals);
    mStatBlocks = (BasketballStatsCompareView) view.findViewById(R.id.statBlocks);
    mStatTurnovers = (BasketballStatsCompareView) view.findViewById(R.id.statTurnovers);
    mStat3PTPer = (BasketballStatsCompareView) view.findViewById(R.id.stat3PTPer);
    mStatFTPer = (BasketballStatsCompareView) view.findViewById(R.id.statFTPer);

    mBarsLayout = (ViewGroup) view.findViewById(R.id.barsLayout);

    mHomeTeamName = (TextView) view.findViewById(R.id.homeTeamName);
    mAwayTeamName = (TextView) view.findViewById(R.id.awayTeamName);
    mHomeTeamRecord = (TextView) view.findViewById(R.id.homeTeamRecord);
    mAwayTeamRecord = (TextView) view.findViewById(R.id.awayTeamRecord);
    mVsText = view.findViewById(R.id.vsText);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after the arguments are turned into objects, so an event supplied only through the
    // arguments also makes the scoreboard visible.
    translateFragmentArguments();
    // Called after the arguments are decoded so that an event read from JSON is already set when
    // the scoreboard visibility is decided; init then runs afterwards, so in pregame its hiding of
    // the scoreboard wins.
    update();

    if (hasAllData()) {
      init();
    }
  }

  /**
   * Drops the stats and the pregame flag but keeps the teams, game stats and event, so hasAllData
   * is false until stats and a flag are supplied again. Needs onCreateView to have run, since it
   * walks mBarsLayout.
   */
  public void clearState() {
    mAwayEventStats = null;
    mAwaySeasonStats = null;
    mHomeEventStats = null;
    mHomeSeasonStats = null;
    mPregame = null;

    for (int i = 0; i < mBarsLayout.getChildCount(); i++) {
      View view = mBarsLayout.getChildAt(i);

      if (view instanceof BasketballStatsCompareView) {
        ((BasketballStatsCompareView)view).clear();
      }
    }
  }

  /**
   * Pregame needs only both teams and both season summaries, for example home, away and two season
   * stats with mPregame true. Otherwise event stats for both sides, game stats and the event are
   * also required, and season stats are needed in both cases.
   */
  public boolean hasAllData() {
    return (mHomeTeam != null && mAwayTeam != null && mHomeSeasonStats != null && mAwaySeasonStats != null &&
        mPregame != null && (mPregame || (mHomeEventStats != null && mAwayEventStats != null &&
            mGameStats != null && mEvent != null)));
  }

  /**
   * Callers check hasAllData first; the branch below chooses event totals when not pregame, or
   * season averages when pregame, and the throw is reached only if neither pair is present.
   */
  public void init() {
    mVsText.setVisibility(View.VISIBLE);

    final int homeColor =
        ColorUtil.getBestColor(mHomeTeam, mAwayTeam, getResources().getColor(R.color.default_left_color), Color.LTGRAY);
    // The away colour is computed second because the chosen home colour is passed into its call.
    final int awayColor = ColorUtil.getBestColor(mAwayTeam, null, getResources().getColor(R.color.default_right_color),
        Color.LTGRAY,
        homeColor);

    // Every compare view in the bars layout is coloured and made visible, including the season PPG
    // row, which the game branch then hides again.
    for (int i = 0; i < mBarsLayout.getChildCount(); i++) {
      View view = mBarsLayout.getChildAt(i);

      if (view instanceof BasketballStatsCompareView) {
        ((BasketballStatsCompareView)view).setLeftColor(homeColor);
        ((BasketballStatsCompareView)view).setRightColor(awayColor);
        view.setVisibility(View.VISIBLE);
      }
    }

    BasketballTeamStatsSummary home;
    BasketballTeamStatsSummary away;
    if (mHomeEventStats != null && mAwayEventStats != null && !mPregame) {
      // Restores the top padding saved by an earlier pregame pass, for example back to 16 after it
      // was zeroed; mTemporaryPadding is not reset, so it is not captured again later.
      if (mBarsLayout.getPaddingTop() == 0 && mTemporaryPadding != 0) {
        mBarsLayout.setPadding(mBarsLayout.getPaddingLeft(), mTemporaryPadding,
            mBarsLayout.getPaddingRight(), mBarsLayout.getPaddingBottom());
      }

      mStatSeasonPPG.setVisibility(View.GONE);
      home = mHomeEventStats;
      away = mAwayEventStats;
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
    } else if (mPregame && mHomeSeasonStats != null && mAwaySeasonStats != null) {
      // Saves the original top padding only the first time, so a second pregame pass, which sees
      // padding already 0, does not overwrite the saved value.
      if (mBarsLayout.getPaddingTop() != 0 && mTemporaryPadding == 0) {
        mTemporaryPadding = mBarsLayout.getPaddingTop();
      }

      mBarsLayout.setPadding(mBarsLayout.getPaddingLeft(), 0,
          mBarsLayout.getPaddingRight(), mBarsLayout.getPaddingBottom());

      // The scoreboard is hidden in pregame even if update() showed it for a known event.
      mScoreboard.setVisibility(View.GONE);
      home = mHomeSeasonStats;
      away = mAwaySeasonStats;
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
    } else {
      // Reached when init is called without a complete set of stats for the current mode.
      throw new IllegalStateException("Invalid stats passed in?");
    }

    // Shooting percentages come from whichever summary the branch chose: game totals or season
    // figures.
    mStatFGPercent.setLeftValueWithPercent(home.fieldGoalPercentage);
    mStatFGPercent.setRightValueWithPercent(away.fieldGoalPercentage);
    mStat3PTPer.setLeftValueWithPercent(home.threePointPercentage);
    mStat3PTPer.setRightValueWithPercent(away.threePointPercentage);
    mStatFTPer.setLeftValueWithPercent(home.freeThrowPercentage);
    mStatFTPer.setRightValueWithPercent(away.freeThrowPercentage);
  }

  public void setAwayEventStats(BasketballTeamStatsSummary stats) {
    mAwayEventStats = stats;
    if (hasAllData()) {
      init();
    }
  }

  public void setAwaySeasonStats(BasketballTeamStatsSummary stats) {
    mAwaySeasonStats = stats;
    if (hasAllData()) {
      init();
    }
    // The win-loss record is written even when the rest of the data is incomplete; null stats
    // clear the text.
    mAwayTeamRecord.setText(stats != null ? StatsUtil.getFormattedRecord(stats.wins, stats.losses) : "");
  }

  public void setAwayTeam(Team team) {
    mAwayTeam = team;
    mAwayTeamName.setText(StatsUtil.getTeamAbbreviation(team));
    if (hasAllData()) {
      init();
    }
  }

  /**
   * Stores the event but does not refresh the scoreboard; only update() shows and refreshes it.
   */
  public void setEvent(StatEvent event) {
    mEvent = event;
    if (mGameStats != null) {

    }
    if (hasAllData()) {
      init();
    }
  }

  public void setGameStats(GameStats gameStats) {
    mGameStats = gameStats;
    if (mEvent != null) {

    }

    if (hasAllData()) {
      init();
    }
  }

  public void setHomeEventStats(BasketballTeamStatsSummary stats) {
    mHomeEventStats = stats;
    if (hasAllData()) {
      init();
    }
  }

  public void setHomeSeasonStats(BasketballTeamStatsSummary stats) {
    mHomeSeasonStats = stats;
    if (hasAllData()) {
      init();
    }
    // Same as the away side: the record text follows the latest season stats, blank for null.
    mHomeTeamRecord.setText(stats != null ? StatsUtil.getFormattedRecord(stats.wins, stats.losses) : "");
  }

  public void setHomeTeam(Team team) {
    mHomeTeam = team;
    // The abbreviation is shown at once, before the comparison can be drawn.
    mHomeTeamName.setText(StatsUtil.getTeamAbbreviation(team));
    if (hasAllData()) {
      init();
    }
  }

  /**
   * Not read from the arguments, so it must be set by the caller before the bars can ever be
   * drawn.
   */
  public void setPregame(boolean pregame) {
    mPregame = pregame;
    if (hasAllData()) {
      init();
    }
  }

  /**
   * Decodes each stored JSON string in a fixed order: teams, event stats, season stats, game
   * stats, then event. Null or empty strings are skipped, so values set earlier through setters
   * are kept. Each setter may call init as soon as its piece completes the set.
   */
  private void translateFragmentArguments() {
    if (!TextUtils.isEmpty(mHomeTeamJson)) {
      setHomeTeam(JacksonUtil.fromJson(mHomeTeamJson, Team.class));
    }

    if (!TextUtils.isEmpty(mAwayTeamJson)) {
      setAwayTeam(JacksonUtil.fromJson(mAwayTeamJson, Team.class));
    }

    if (!TextUtils.isEmpty(mHomeTeamEventStatsJson)) {
      setHomeEventStats(JacksonUtil.fromJson(mHomeTeamEventStatsJson, BasketballTeamStatsSummary.class));
    }

    if (!TextUtils.isEmpty(mAwayTeamEventStatsJson)) {
      setAwayEventStats(JacksonUtil.fromJson(mAwayTeamEventStatsJson, BasketballTeamStatsSummary.class));
    }

    if (!TextUtils.isEmpty(mHomeTeamSeasonStatsJson)) {
      setHomeSeasonStats(JacksonUtil.fromJson(mHomeTeamSeasonStatsJson, BasketballTeamStatsSummary.class));
    }

    if (!TextUtils.isEmpty(mAwayTeamSeasonStatsJson)) {
      setAwaySeasonStats(JacksonUtil.fromJson(mAwayTeamSeasonStatsJson, BasketballTeamStatsSummary.class));
    }

    if (!TextUtils.isEmpty(mGameStatsJson)) {
      setGameStats(JacksonUtil.fromJson(mGameStatsJson, GameStats.class));
    }

    if (!TextUtils.isEmpty(mEventJson)) {
      setEvent(JacksonUtil.fromJson(mEventJson, StatEvent.class));
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Sets the action bar title each time the fragment resumes.
    updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_game_recap));
  }

  /**
   * Stored only; update() hands it to the scoreboard, so set it before update runs.
   */
  public void setGameStatsManager(GameStatsManager manager) {
    mGameManager = manager;
  }

  public void setTeamStatsManager(TeamStatsManager manager) {
    mTeamManager = manager;
  }

  /**
   * Does nothing without an event; otherwise it shows the scoreboard, passes it the current
   * managers (null if none have been set) and asks it to refresh.
   */
  public void update() {
    if (mEvent != null) {
      mScoreboard.setVisibility(View.VISIBLE);

      mScoreboard.setTeamStatsManager(mTeamManager);
      mScoreboard.setGameStatsManager(mGameManager);

      mScoreboard.update();
    }
  }
}
