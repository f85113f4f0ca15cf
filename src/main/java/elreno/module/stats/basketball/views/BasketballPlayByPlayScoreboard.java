/*
 * Fills a basketball scoreboard header from team, participant and game-stats data, and switches
 * between a pregame layout and an in-game layout. update() asks the game manager for the LEFT and
 * RIGHT teams, matches each to an event participant by team id and passes both through teamLoaded.
 * It then calls updateGameday when there are no stats or the status is PRE_GAME, and
 * updateGameStats otherwise. Teams and participants are cached by direction, so after a layout is
 * re-inflated each side can be repainted by replaying teamLoaded. Team records are cached by team
 * id, and most view writes are skipped while the view is not attached to a window.
 */
package elreno.module.stats.basketball.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.EventStatus;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.fan360.ParticipantType;
import com.melrera.fan360.SportType;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamStatus;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.HashMap;
import java.util.Map;

import elreno.ElrenoProxy;
import elreno.domain.TeamDirection;
import elreno.domain.TeamType;
import elreno.manager.ServiceManager;
import elreno.module.stats.basketball.util.BasketballUtils;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.module.stats.core.views.BaseScoreboardView;
import elreno.service.ServiceCallback;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;

/**
 * Composite View for the scoreboard header when viewing the play-by-play timeline. Includes team logos,
 * team names, team scores, timeouts, game time, game period and the team records
 */
@SuppressWarnings("MagicNumber")
public class BasketballPlayByPlayScoreboard extends BaseScoreboardView<GameStats> {

    /**
     * Set through setTeamStatsManager; update() does nothing until both this and mGameManager are
     * non-null.
     */
    private TeamStatsManager mTeamManager;
    private GameStatsManager mGameManager;
    /**
     * Last non-null stats passed to updateGameStats; score and timeout rendering waits until this
     * is set.
     */
    private GameStats mGameStats;
    /**
     * Filled by teamLoaded and replayed after every inflation so the new child views get team
     * data; score rendering needs at least two entries here.
     */
    private Map<TeamDirection, Team> mTeams = new HashMap<TeamDirection, Team>();
    private Map<TeamDirection, Participant> mParticipants = new HashMap<TeamDirection, Participant>();
    /**
     * Keyed by team id and filled only from the getTeamStats callback, so a stored summary is
     * reused without another service call.
     */
    private Map<String, BasketballTeamStatsSummary> mTeamSummaries = new HashMap<String, BasketballTeamStatsSummary>();
    /**
     * Total timeout slots drawn per team; used slots are this minus the remaining count.
     */
    private static final int NUM_TIMEOUTS = 6;

    public BasketballPlayByPlayScoreboard(Context context) {
        this(context, null);
    }

    public BasketballPlayByPlayScoreboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasketballPlayByPlayScoreboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void teamLoaded(Team team, Participant participant, TeamDirection direction) {
        mTeams.put(direction, team);
        mParticipants.put(direction, participant);

        loadTeamLogo(direction, team);
        setHomeAwayValue(direction, participant);
        setTeamName(direction, team);
        loadTeamRecord(team, direction);
        loadTeamAPRanking(team, direction);

        updateTeamGameStatsInternal();
    }

    @Override
    public void updateGameStats(GameStats result) {
        // A null result is ignored, so the previous mGameStats and scoreboard stay on screen.
        if (isAttachedToWindow() && result != null) {
            mGameStats = result;

            // The in-game layout is inflated once, until update() clears the flag; removeAllViews
            // first drops the pregame children so the two layouts never sit side by side.
            if (!isInitializedInGame()) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                removeAllViews();
                inflater.inflate(R.layout.basketball_featured_stats_in_game_header_playbyplay, this);
            }

            // This replays teamLoaded only when two teams are cached, so the loop below also
            // covers the case of a single team.
            updateTeamGameStats();
            setScoreboardTimePeriod(result);
            setDownAndDistance(result);
            setScoreBoardBackgroundImage();

            for (TeamDirection direction : mTeams.keySet()) {
                teamLoaded(mTeams.get(direction), mParticipants.get(direction), direction);
            }
        }
    }

    private void setScoreBoardBackgroundImage() {
        if (isAttachedToWindow()) {
            // The background asset comes from the event manager's stats event, not from the
            // GameStats passed in.
            Event mEvent = ElrenoProxy.getInstance().getEventManager().getStatsEvent();
            SimpleAssetImageView simpleAssetImageView = (SimpleAssetImageView) findViewById(R.id.teamImage);
            // A bundled loading image is shown until loadAsset delivers the event asset.
            simpleAssetImageView.setImageResource(R.drawable.brand_livevideo_loading_screen);
            simpleAssetImageView.setRetainImage(true);
            simpleAssetImageView.setDefaultImage(R.drawable.brand_placeholder_image);
            int width = simpleAssetImageView.getWidth();
            // The height is set to a 16:9 ratio of the current width, for example 320 px wide
            // gives (320 / 16) * 9 = 180 px; before layout getWidth() returns 0, giving 0.
            int newHeight = (int) ((width / 16f) * 9);
            simpleAssetImageView.setDesiredHeight(newHeight);
            simpleAssetImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            simpleAssetImageView.loadAsset(mEvent.getPrimaryAssetId());
            simpleAssetImageView.setTag(mEvent.getPrimaryAssetId());
        }
    }

    @Override
    public void updateGameday() {
        // Unlike updateGameStats, this inflates without an attachment check; update() stores the
        // attach state as the flag, so a detached inflation is redone on the next call.
        if (!isInitializedGameday()) {
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.basketball_featured_stats_pregame_header, this);
            setVsAtText();
        }

        for (TeamDirection direction : mTeams.keySet()) {
            teamLoaded(mTeams.get(direction), mParticipants.get(direction), direction);
        }
    }

    private void setVsAtText() {
        if (isAttachedToWindow()) {
            TextView versus = (TextView) findViewById(R.id.scorboardVsAtText);
            if (versus != null) {
                // The label is built from every cached participant, which may be fewer than two
                // when a team has not been loaded yet.
                versus.setText(StatsUtil.getVsAtText(mParticipants.values()));
            }
        }
    }

    /**
     * Maps home/away status to screen sides by comparing the home team id with the LEFT team's id.
     * For example, home id "A" with left team "A" puts home on the left; any other left id puts
     * away on the left.
     */
    private void updateTeamGameStatsInternal() {
        if (mGameStats != null && mTeams.size() >= 2) {
            Team leftTeam = mTeams.get(TeamDirection.LEFT);
            if (leftTeam == null || mGameStats.homeTeamStatus == null) {
                return;
            }

            TeamStatus leftTeamStatus;
            TeamStatus rightTeamStatus;
            if (mGameStats.homeTeamStatus.teamId.equals(leftTeam.id)) {
                leftTeamStatus = mGameStats.homeTeamStatus;
                rightTeamStatus = mGameStats.awayTeamStatus;
            } else {
                rightTeamStatus = mGameStats.homeTeamStatus;
                leftTeamStatus = mGameStats.awayTeamStatus;
            }

            TeamDirection possessionDirection = null;

            if (leftTeamStatus.hasPossession) {
                possessionDirection = TeamDirection.LEFT;
            } else if (rightTeamStatus.hasPossession) {
                possessionDirection = TeamDirection.RIGHT;
            }

            // The scores and timeouts drawn for each side come from the status chosen above, not
            // from direction-specific fields.
            setScore(TeamDirection.LEFT, leftTeamStatus.score);
            setScore(TeamDirection.RIGHT, rightTeamStatus.score);
            setTimeouts(TeamDirection.LEFT, leftTeamStatus.timeoutsRemaining);
            setTimeouts(TeamDirection.RIGHT, rightTeamStatus.timeoutsRemaining);
        }
    }

    /**
     * The guards match the internal method, so the per-team replay below runs only once both sides
     * are known.
     */
    private void updateTeamGameStats() {
        if (mGameStats != null && mTeams.size() >= 2) {
            updateTeamGameStatsInternal();

            for (TeamDirection direction : mTeams.keySet()) {
                teamLoaded(mTeams.get(direction), mParticipants.get(direction), direction);
            }
        }
    }

    private void loadTeamAPRanking(Team team, TeamDirection direction) {
        //TODO: Not supported at this time
    }

    /**
     * Logo views are looked up by direction; a direction with no matching case leaves teamLogo
     * null and nothing changes.
     */
    private void loadTeamLogo(TeamDirection direction, final Team team) {
        if (isAttachedToWindow() && direction != null) {
            SimpleAssetImageView teamLogo = null;
            switch (direction) {
                case LEFT:
                    teamLogo = (SimpleAssetImageView) findViewById(R.id.leftTeamLogo);
                    break;
                case RIGHT:
                    teamLogo = (SimpleAssetImageView) findViewById(R.id.rightTeamLogo);
                    break;
                default:
                    break;
            }

            // A missing team or an empty asset id hides the logo instead of showing a stale one.
            if (teamLogo != null && (team == null || TextUtils.isEmpty(team.primaryAssetId))) {
                teamLogo.setVisibility(GONE);
            } else if (teamLogo != null && (teamLogo.getTag() == null || !teamLogo.getTag().equals(team.primaryAssetId))) {
                teamLogo.setVisibility(VISIBLE);
                teamLogo.setRetainImage(true);
                teamLogo.loadAsset(team.primaryAssetId, false);
                teamLogo.setTag(team.primaryAssetId);
            }
        }
    }

    /**
     * Records are fetched only for basketball events and for teams with a non-empty id; otherwise
     * the record view is left as it is.
     */
    private void loadTeamRecord(final Team team, final TeamDirection direction) {
        if (getEvent() != null && getEvent().sport != null && getEvent().sport == SportType.BASKETBALL &&
                team != null && !TextUtils.isEmpty(team.id)) {
            BasketballTeamStatsSummary summary = mTeamSummaries.get(team.id);
            // No cached summary yet, so the team service is asked asynchronously; the cache and
            // view are updated only in onSuccess.
            if (summary == null) {
                ServiceManager.getDefault().getTeamService().getTeamStats(team.id, null, true, new ServiceCallback<BasketballTeamStatsSummary>() {
                    @Override
                    public void onSuccess(BasketballTeamStatsSummary result) {
                        // The callback can arrive after the view is detached, so the result is
                        // then neither stored nor drawn.
                        if (isAttachedToWindow()) {
                            mTeamSummaries.put(team.id, result);
                            setTeamRecord(direction, result);
                        }
                    }
                }, false, BasketballTeamStatsSummary.class);
            } else {
                setTeamRecord(direction, summary);
            }
        }
    }

    private void setDownAndDistance(GameStats result) {

    }

    /**
     * The label shows home or away based on participant metadata, not on which side the team is
     * drawn.
     */
    private void setHomeAwayValue(TeamDirection direction, Participant participant) {
        if (isAttachedToWindow() && direction != null) {
            TextView homeAway = null;
            switch (direction) {
                case LEFT:
                    homeAway = (TextView) findViewById(R.id.leftTeamHomeAwayText);
                    break;
                case RIGHT:
                    homeAway = (TextView) findViewById(R.id.rightTeamHomeAwayText);
                    break;
                default:
                    break;
            }

            //noinspection ConstantConditions
            TeamType type = null;
            if (participant != null && participant.metadata != null && !participant.metadata.isEmpty()) {
                // Takes the first OTHER entry whose value is a TeamType constant name; valueOf
                // throws on any other value, which is caught, and the scan moves on to the next
                // entry.
                for (ParticipantMetadata metadata : participant.metadata) {
                    if (metadata.dataType == ParticipantMetadataType.OTHER) {
                        try {
                            type = TeamType.valueOf(metadata.dataValue);
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // No participant or no parsable type hides the label.
            if (homeAway != null && (participant == null || type == null)) {
                homeAway.setVisibility(GONE);
            } else if (homeAway != null) {
                homeAway.setVisibility(VISIBLE);
                // Only HOME and VISITOR set text; any other TeamType leaves the view visible with
                // its previous text.
                switch (type) {
                    case HOME:
                        homeAway.setText(R.string.card_event_home);
                        break;
                    case VISITOR:
                        homeAway.setText(R.string.card_event_away);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Time and period text come from BasketballUtils; each view is hidden when its text is empty
     * and otherwise shown trimmed.
     */
    private void setScoreboardTimePeriod(GameStats gameStats) {
        if (isAttachedToWindow()) {
            TextView timePeriod = (TextView) findViewById(R.id.scoreboardPeriod);
            TextView time = (TextView) findViewById(R.id.scoreboardTime);

            String timeText = BasketballUtils.getFormattedTime(gameStats);
            String periodText = BasketballUtils.getFormattedGameStatus(gameStats);
            if (time != null && timePeriod != null) {
                if (TextUtils.isEmpty(timeText)) {
                    time.setVisibility(GONE);
                } else {
                    time.setVisibility(VISIBLE);
                    time.setText(timeText.trim());
                }

                if (TextUtils.isEmpty(periodText)) {
                    timePeriod.setVisibility(GONE);
                } else {
                    timePeriod.setVisibility(VISIBLE);
                    timePeriod.setText(periodText.trim());
                }

                // When the time text already reads as the half-time or final label (ignoring
                // case), the period view is hidden so the status appears only once.
                if (!TextUtils.isEmpty(timeText) && (timeText.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_half_time_long)) || timeText.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_final_time)))) {
                    timePeriod.setVisibility(GONE);
                }

                // Likewise, a period text of half-time or final hides the clock view.
                if (!TextUtils.isEmpty(periodText) && (periodText.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_half_time_long)) || periodText.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_final_time)))) {
                    time.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Shows StatsUtil's abbreviation, not the full team name, and hides the view when there is no
     * team.
     */
    private void setTeamName(TeamDirection direction, Team team) {
        if (isAttachedToWindow() && direction != null) {
            TextView teamName = null;
            switch (direction) {
                case LEFT:
                    teamName = (TextView) findViewById(R.id.leftTeamName);
                    break;
                case RIGHT:
                    teamName = (TextView) findViewById(R.id.rightTeamName);
                    break;
                default:
                    break;
            }

            if (teamName != null && team == null) {
                teamName.setVisibility(GONE);
            } else if (teamName != null) {
                teamName.setVisibility(VISIBLE);
                teamName.setText(StatsUtil.getTeamAbbreviation(team));
            }
        }
    }

    /**
     * A null summary hides the record view; otherwise BasketballUtils formats the record text.
     */
    private void setTeamRecord(TeamDirection direction, BasketballTeamStatsSummary teamStats) {
        if (isAttachedToWindow() && direction != null) {
            TextView record = null;
            switch (direction) {
                case LEFT:
                    record = (TextView) findViewById(R.id.leftTeamRecord);
                    break;
                case RIGHT:
                    record = (TextView) findViewById(R.id.rightTeamRecord);
                    break;
                default:
                    break;
            }

            if (record != null && teamStats == null) {
                record.setVisibility(GONE);
            } else if (record != null) {
                record.setVisibility(VISIBLE);
                record.setText(BasketballUtils.getFormattedRecord(teamStats));
            }
        }
    }

    private void setScore(TeamDirection direction, Integer score) {
        if (isAttachedToWindow() && direction != null) {
            // A missing score is shown as "0" rather than left blank.
            if (score == null) {
                score = 0;
            }

            TextView teamScore = null;
            switch (direction) {
                case LEFT:
                    teamScore = (TextView) findViewById(R.id.leftTeamScore);
                    break;
                case RIGHT:
                    teamScore = (TextView) findViewById(R.id.rightTeamScore);
                    break;
                default:
                    break;
            }

            if (teamScore != null) {
                teamScore.setText(String.valueOf(score));
            }
        }
    }

    private void setTimeouts(TeamDirection direction, Integer timeOuts) {
        if (isAttachedToWindow() && direction != null) {
            LinearLayout timeouts = null;
            switch (direction) {
                case LEFT:
                    timeouts = (LinearLayout) findViewById(R.id.leftTeamTimeouts);
                    break;
                case RIGHT:
                    timeouts = (LinearLayout) findViewById(R.id.rightTeamTimeouts);
                    break;
                default:
                    break;
            }

            // Old icons are removed first so repeated updates redraw the row instead of appending
            // to it.
            if (timeouts != null) {
                timeouts.removeAllViews();
                // A null remaining count leaves the row empty.
                if (timeOuts != null) {
                    // For example, 2 remaining gives 6 - 2 = 4 used icons followed by 2 remaining
                    // icons; with more than 6 remaining the first loop is skipped and only
                    // remaining icons are drawn.
                    int numTimeouts = NUM_TIMEOUTS - timeOuts;
                    for (int i = 0; i < numTimeouts; i++) {
                        ImageView timeout = new ImageView(getContext());
                        int border = getResources().getDimensionPixelOffset(R.dimen.default_image_border);
                        timeout.setPadding(border, border, border, border);
                        timeout.setImageResource(R.drawable.stats_core_timeouts_used);
                        timeouts.addView(timeout);
                    }
                    for (int i = 0; i < timeOuts; i++) {
                        ImageView timeout = new ImageView(getContext());
                        int border = getResources().getDimensionPixelOffset(R.dimen.default_image_border);
                        timeout.setPadding(border, border, border, border);
                        timeout.setImageResource(R.drawable.stats_core_timeouts);
                        timeouts.addView(timeout);
                    }
                }
            }
        }
    }

    /**
     * Needed, together with the game manager, before update() does anything.
     */
    public void setTeamStatsManager(TeamStatsManager manager) {
        mTeamManager = manager;
    }

    public void setGameStatsManager(GameStatsManager manager) {
        mGameManager = manager;
    }

    /**
     * The entry point that refreshes the whole header; it can be called repeatedly, since
     * inflation is guarded by the initialized flags.
     */
    public void update() {
        if (mTeamManager != null && mGameManager != null) {
            if (getEvent() == null) {
                // The event is taken from the game manager only when none is set yet; later calls
                // keep the existing event.
                setEvent(mGameManager.getStatEvent());
            }

            Participant homeParticipant = null;
            Participant awayParticipant = null;

            // The LEFT team is handled as home and the RIGHT team as away throughout this method.
            Team homeTeam = mGameManager.getTeamForDirection(TeamDirection.LEFT);
            Team awayTeam = mGameManager.getTeamForDirection(TeamDirection.RIGHT);

            // Find the participants for the teams
            for (Participant participant : getEvent().participants) {
                // Only TEAM participants with a detail id are matched; a participant that matches
                // the home team is not also checked against the away team.
                if (!TextUtils.isEmpty(participant.detailId) && participant.detailType != null) {
                    if (participant.detailType == ParticipantType.TEAM) {
                        if (homeTeam != null && participant.detailId.equals(homeTeam.id)) {
                            homeParticipant = participant;
                        } else if (awayTeam != null && participant.detailId.equals(awayTeam.id)) {
                            awayParticipant = participant;
                        }
                    }
                }
            }

            // Load teams
            if (homeTeam != null) {
                // The participant may still be null here, which hides the home/away label for that
                // side.
                teamLoaded(homeTeam, homeParticipant, TeamDirection.LEFT);
            }

            if (awayTeam != null) {
                teamLoaded(awayTeam, awayParticipant, TeamDirection.RIGHT);
            }

            // Check game status
            if (mGameManager.getGameStats() == null || mGameManager.getGameStats().status == EventStatus.PRE_GAME) {
                // Load game day header
                updateGameday();
                // Storing the attach state means a detached call leaves the flag false, so the
                // pregame layout is inflated again later; clearing the in-game flag makes a later
                // switch re-inflate that layout.
                setInitializedGameday(isAttachedToWindow());
                setInitializedInGame(false);
            } else {
                // updateGameStats does nothing while the view is detached, so the flags below are
                // changed only when it was attached.
                updateGameStats(mGameManager.getGameStats());
                if (isAttachedToWindow()) {
                    setInitializedGameday(false);
                    setInitializedInGame(true);
                }
            }
        }
    }

}
