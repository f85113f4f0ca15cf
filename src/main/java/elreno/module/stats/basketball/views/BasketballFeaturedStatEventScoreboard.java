/*
 * Renders a basketball scoreboard header that switches between a pregame layout and an in-game
 * layout, filled from team, participant and game-stats data. update() reads teams and game stats
 * from the injected managers and matches event participants to the left and right teams. It then
 * picks the layout by whether the game status is past PRE_GAME. Every team is bound through
 * teamLoaded, which caches the team and participant per side and refreshes logo, home/away label,
 * name, record and, once game stats exist, score and timeouts. Inflating a layout replaces all
 * child views, so each update path rebinds the cached teams afterwards.
 */
package elreno.module.stats.basketball.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.melrera.elreno.module.stats.basketball.R;

import java.util.HashMap;
import java.util.Map;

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

public class BasketballFeaturedStatEventScoreboard extends BaseScoreboardView<GameStats> {

    /**
     * Total timeouts drawn per team; setTimeouts draws this many minus the remaining count as used
     * icons.
     */
    private static final int NUM_TIMEOUTS = 3;

    // data management
    private TeamStatsManager mTeamManager;
    /**
     * Source of the event, per-side teams and game stats read by update(); both managers must be
     * set or update() returns without doing anything.
     */
    private GameStatsManager mGameManager;
    /**
     * Last stats accepted by updateGameStats; while null, teamLoaded draws no scores or timeouts.
     */
    private GameStats mGameStats;
    /**
     * Teams and participants keyed by side, overwritten on each teamLoaded and replayed after a
     * layout is inflated so the new views get filled.
     */
    private Map<TeamDirection, Team> mTeams = new HashMap<TeamDirection, Team>();
    private Map<TeamDirection, Participant> mParticipants  = new HashMap<TeamDirection, Participant>();
    /**
     * Season summaries keyed by team id, filled only by successful service callbacks so that later
     * binds skip the request.
     */
    private Map<String, BasketballTeamStatsSummary> mTeamSummaries = new HashMap<String, BasketballTeamStatsSummary>();

    public BasketballFeaturedStatEventScoreboard(Context context) {
        this(context, null);
    }

    public BasketballFeaturedStatEventScoreboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasketballFeaturedStatEventScoreboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Caches the team and participant for this side and binds every per-team view in the current
     * layout; views absent from that layout are skipped by the null checks in each setter. It
     * calls updateTeamGameStatsInternal rather than updateTeamGameStats, because the latter calls
     * teamLoaded again and the two would call each other without end.
     */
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

    private void loadTeamAPRanking(Team team, TeamDirection direction) {
    }

    /**
     * When detached nothing happens, and update() then stores false as the in-game flag, so the
     * next attached call inflates the header. Once inflated, the header is kept until the phase
     * changes, and the cached teams are rebound because the fresh views start empty.
     */
    @Override
    public void updateGameStats(GameStats stats) {
        if(isAttachedToWindow() && stats != null) {
            mGameStats = stats;
            if(!isInitializedInGame()) {
                LayoutInflater view = LayoutInflater.from(getContext());

                // Drops whichever header was shown, such as the pregame one, before inflating the
                // in-game header into this view.
                removeAllViews();

                view.inflate(R.layout.basketball_featured_stats_in_game_header, this);
            }
            updateTeamGameStats();
            setScoreboardTimePeriod(stats);

            setDownAndDistance(stats);
            // Rebinds each cached side even when fewer than two teams are stored, a case
            // updateTeamGameStats skips.
            for(TeamDirection key : mTeams.keySet()) {
                teamLoaded(mTeams.get(key), mParticipants.get(key), key);
            }
        }
    }

    private void setDownAndDistance(GameStats result) {
    }

    /**
     * Unlike updateGameStats this inflates even while detached, but setVsAtText then does nothing,
     * and update() passes false to setInitializedGameday in that case.
     */
    @Override
    public void updateGameday() {
        if(!isInitializedGameday()) {
            removeAllViews();
            LayoutInflater view = LayoutInflater.from(getContext());
            view.inflate(R.layout.basketball_featured_stats_pregame_header, this);
            // The vs/at label is written only when the header is inflated, from whichever
            // participants are cached at that moment.
            setVsAtText();
        }
        for(TeamDirection key : mTeams.keySet()) {
            teamLoaded(mTeams.get(key), mParticipants.get(key), key);
        }
    }

    private void setVsAtText() {
        if(isAttachedToWindow()) {
            TextView vsAt = (TextView) findViewById(R.id.scorboardVsAtText);
            if(vsAt != null) {
                vsAt.setText(StatsUtil.getVsAtText(mParticipants.values()));
            }
        }
    }

    /**
     * Reads the side's role from participant metadata: the first OTHER entry whose value names a
     * TeamType constant wins, and values that fail to parse are passed over by the empty catch.
     * With no participant or no parsable entry the label is hidden; HOME and VISITOR show the home
     * and away strings.
     */
    private void setHomeAwayValue(TeamDirection direction, Participant participant) {
        if(isAttachedToWindow() && direction != null) {
            TextView view = null;
            switch(direction) {
                case LEFT:
                    view = (TextView)findViewById(R.id.leftTeamHomeAwayText);
                    break;
                case RIGHT:
                    view = (TextView)findViewById(R.id.rightTeamHomeAwayText);
                    break;
            }

            TeamType type = null;
            if(participant != null && participant.metadata != null && !participant.metadata.isEmpty()) {
                for(ParticipantMetadata meta : participant.metadata) {
                    if(meta.dataType == ParticipantMetadataType.OTHER) {
                        try {
                            type = TeamType.valueOf(meta.dataValue);
                            break;
                        } catch (Exception e) {

                        }
                    }
                }
            }

            if(view != null && (participant == null || type == null)) {
                view.setVisibility(View.GONE);
            } else if(view != null) {
                view.setVisibility(View.VISIBLE);
                switch(type) {
                    case HOME:
                        view.setText(R.string.card_event_home);
                        break;
                    case VISITOR:
                        view.setText(R.string.card_event_away);
                        break;
                }
            }
        }
    }

    /**
     * Maps the game's home/away statuses onto the screen sides by team id: if
     * homeTeamStatus.teamId equals the left team's id, left gets home and right gets away,
     * otherwise the reverse. For example, a home id "A" with left team "B" puts the away score and
     * timeouts on the left. Needs stats and at least two cached teams.
     */
    private void updateTeamGameStatsInternal() {
        if(mGameStats != null && mTeams.size() >= 2) {
            Team leftTeam = mTeams.get(TeamDirection.LEFT);
            if(leftTeam != null && mGameStats.homeTeamStatus != null) {
                TeamStatus leftStatus = null;
                TeamStatus rightStatus = null;
                if(mGameStats.homeTeamStatus.teamId.equals(leftTeam.id)) {
                    leftStatus = mGameStats.homeTeamStatus;
                    rightStatus = mGameStats.awayTeamStatus;
                } else {
                    rightStatus = mGameStats.homeTeamStatus;
                    leftStatus = mGameStats.awayTeamStatus;
                }
                setScore(TeamDirection.LEFT, leftStatus.score);
                setScore(TeamDirection.RIGHT, rightStatus.score);
                setTimeouts(TeamDirection.LEFT, leftStatus.timeoutsRemaining);
                setTimeouts(TeamDirection.RIGHT, rightStatus.timeoutsRemaining);
            }
        }
    }

    /**
     * Refreshes scores and timeouts, then rebinds every cached side; it is called only from
     * updateGameStats, never from teamLoaded, which keeps the two from looping.
     */
    private void updateTeamGameStats() {
        if(mGameStats != null && mTeams.size() >= 2) {
            updateTeamGameStatsInternal();

            for(TeamDirection direction : mTeams.keySet()) {
                teamLoaded(mTeams.get(direction), mParticipants.get(direction),direction);
            }
        }
    }

    /**
     * The asset id is stored as the view's tag so that repeated binds with the same id do not
     * reload the image; a missing team or empty asset id hides the logo.
     */
    private void loadTeamLogo(TeamDirection direction, Team team) {
        if(isAttachedToWindow() && direction != null) {
            SimpleAssetImageView image = null;
            switch(direction) {
                case LEFT:
                    image = (SimpleAssetImageView)findViewById(R.id.leftTeamLogo);
                    break;
                case RIGHT:
                    image = (SimpleAssetImageView)findViewById(R.id.rightTeamLogo);
                    break;
            }
            if(image != null && (team == null || TextUtils.isEmpty(team.primaryAssetId))) {
                image.setVisibility(View.GONE);
            } else if(image != null && (image.getTag() == null || !image.getTag().equals(team.primaryAssetId))){
                image.setVisibility(View.VISIBLE);
                image.setRetainImage(true);
                image.loadAsset(team.primaryAssetId, false);
                image.setTag(team.primaryAssetId);
            }
        }
    }

    /**
     * Runs only for basketball events and teams with an id. A cached summary is bound at once;
     * otherwise a team-stats request is sent, and its result is cached and bound only if the view
     * is still attached. Since the cache is filled in the callback, each bind made before it
     * returns sends its own request.
     */
    private void loadTeamRecord(final Team team, final TeamDirection direction) {
        if(getEvent() != null && getEvent().sport != null && getEvent().sport == SportType.BASKETBALL && team != null && !TextUtils.isEmpty(team.id)) {
            BasketballTeamStatsSummary summary = mTeamSummaries.get(team.id);

            if(summary == null) {
                ServiceManager.getDefault().getTeamService().getTeamStats(team.id, null, true, new ServiceCallback<BasketballTeamStatsSummary>() {
                    @Override
                    public void onSuccess(BasketballTeamStatsSummary result) {
                        if(isAttachedToWindow()) {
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

    /**
     * Hides whichever of the time or period text is empty. When either equals the localized
     * half-time or final string, ignoring case, the other view is hidden so that word stands
     * alone; for example, a period equal to the final string hides the clock.
     */
    private void setScoreboardTimePeriod(GameStats result) {
        if(isAttachedToWindow()) {
            TextView period = (TextView) findViewById(R.id.scoreboardPeriod);
            TextView time = (TextView) findViewById(R.id.scoreboardTime);
            String gameTime = BasketballUtils.getFormattedTime(result);
            String gamePeriod = BasketballUtils.getFormattedGameStatus(result);
            if(time != null && period != null) {
                if(TextUtils.isEmpty(gameTime)) {
                    time.setVisibility(View.GONE);
                } else {
                    time.setVisibility(View.VISIBLE);
                    time.setText(gameTime.trim());
                }
                if(TextUtils.isEmpty(gamePeriod)) {
                    period.setVisibility(View.GONE);
                } else {
                    period.setVisibility(View.VISIBLE);
                    period.setText(gamePeriod.trim());
                }

                if(!TextUtils.isEmpty(gameTime) && (gameTime.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_half_time_long)) || gameTime.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_final_time)))) {
                    period.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(gamePeriod) && (gamePeriod.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_half_time_long)) || gamePeriod.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_final_time)))) {
                    time.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setTeamName(TeamDirection direction, Team team) {
        if(isAttachedToWindow() && direction != null) {
            TextView view = null;
            switch(direction) {
                case LEFT:
                    view = (TextView)findViewById(R.id.leftTeamName);
                    break;
                case RIGHT:
                    view = (TextView)findViewById(R.id.rightTeamName);
                    break;
            }
            if(view != null && team == null) {
                view.setVisibility(View.GONE);
            } else if(view != null) {
                view.setVisibility(View.VISIBLE);
                view.setText(StatsUtil.getTeamAbbreviation(team));
            }
        }
    }

    private void setTeamRecord(TeamDirection direction, BasketballTeamStatsSummary summary) {
        if(isAttachedToWindow() && direction != null) {
            TextView view = null;
            switch(direction) {
                case LEFT:
                    view = (TextView)findViewById(R.id.leftTeamRecord);
                    break;
                case RIGHT:
                    view = (TextView)findViewById(R.id.rightTeamRecord);
                    break;
            }
            if(view != null && summary == null) {
                view.setVisibility(View.GONE);
            } else if(view != null){
                view.setVisibility(View.VISIBLE);
                view.setText(BasketballUtils.getFormattedRecord(summary));
            }
        }
    }

    /**
     * A null score is shown as 0, so a team with no score yet reads 0 rather than blank.
     */
    private void setScore(TeamDirection direction, Integer score) {
        if(isAttachedToWindow() && direction != null) {
            if(score == null) {
                score = 0;
            }
            TextView view = null;
            switch(direction) {
                case LEFT:
                    view = (TextView)findViewById(R.id.leftTeamScore);
                    break;
                case RIGHT:
                    view = (TextView)findViewById(R.id.rightTeamScore);
                    break;
            }
            if(view != null) {
                view.setText(String.valueOf(score));
            }
        }
    }

    /**
     * Rebuilds the side's timeout row: NUM_TIMEOUTS minus the remaining count as used icons, then
     * the remaining count as available icons. With 1 remaining this draws 2 used then 1 available.
     * A null count leaves the row empty, and more than NUM_TIMEOUTS remaining draws no used icons
     * because the first loop runs zero times.
     */
    private void setTimeouts(TeamDirection direction, Integer totalTimeouts) {
        if(isAttachedToWindow() && direction != null) {
            LinearLayout layout = null;
            switch(direction) {
                case LEFT:
                    layout = (LinearLayout)findViewById(R.id.leftTeamTimeouts);
                    break;
                case RIGHT:
                    layout = (LinearLayout)findViewById(R.id.rightTeamTimeouts);
                    break;
            }
            if(layout != null) {
                // Clearing first keeps icons from piling up, since this runs on every teamLoaded.
                layout.removeAllViews();
                if(totalTimeouts != null) {
                    int timeouts = NUM_TIMEOUTS - totalTimeouts;
                    for(int i = 0; i < timeouts; i++) {
                        ImageView img = new ImageView(getContext());
                        int padding = getResources().getDimensionPixelOffset(R.dimen.basketball_timeout_padding);
                        img.setPadding(padding, padding, padding, padding);
                        img.setImageResource(R.drawable.stats_core_timeouts_used);
                        layout.addView(img);
                    }
                    for(int i = 0; i < totalTimeouts; i++) {
                        ImageView img = new ImageView(getContext());
                        int padding = getResources().getDimensionPixelOffset(R.dimen.basketball_timeout_padding);
                        img.setPadding(padding, padding, padding, padding);
                        img.setImageResource(R.drawable.stats_core_timeouts);
                        layout.addView(img);
                    }
                }
            }
        }
    }

    public void setTeamStatsManager(TeamStatsManager manager) {
        this.mTeamManager = manager;
    }

    public void setGameStatsManager(GameStatsManager manager) {
        this.mGameManager = manager;
    }

    /**
     * Returns at once until both managers are set, and takes the event from the game manager only
     * if none is set yet; the event's participant list is then iterated without a null check.
     * Participants of type TEAM are matched to the left and right teams by detail id, and each
     * present team is bound before the layout choice, which binds again after inflating.
     */
    public void update() {
        if(mTeamManager == null || mGameManager == null) {
            return;
        }
        if(getEvent() == null) {
            setEvent(mGameManager.getStatEvent());
        }

        Participant left = null;
        Participant right = null;

        Team leftTeam = mGameManager.getTeamForDirection(TeamDirection.LEFT);
        Team rightTeam = mGameManager.getTeamForDirection(TeamDirection.RIGHT);

        for(Participant participant : getEvent().participants) {
            if(!TextUtils.isEmpty(participant.detailId) && participant.detailType != null && participant.detailType == ParticipantType.TEAM) {
                if(leftTeam != null && participant.detailId.equals(leftTeam.id)) {
                    left = participant;
                } else if(rightTeam != null && participant.detailId.equals(rightTeam.id)) {
                    right = participant;
                }
            }
        }

        if(leftTeam != null) {
            teamLoaded(leftTeam, left, TeamDirection.LEFT);
        }
        if(rightTeam != null) {
            teamLoaded(rightTeam, right, TeamDirection.RIGHT);
        }

        // Any status other than PRE_GAME counts as in game. The current phase's flag is set true
        // only when attached, and the other flag is cleared, so a later change of phase inflates
        // that phase's header.
        if(mGameManager.getGameStats() != null && mGameManager.getGameStats().status != EventStatus.PRE_GAME) {
            updateGameStats(mGameManager.getGameStats());
            setInitializedGameday(false);
            setInitializedInGame(isAttachedToWindow());
        } else {
            updateGameday();
            setInitializedGameday(isAttachedToWindow());
            setInitializedInGame(false);
        }
    }
}
