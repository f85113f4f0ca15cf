/*
 * Draws a basketball scoreboard header that switches between a pregame layout and an in-game
 * layout. update() pulls the event, both teams and the game stats from the two managers. It
 * matches each team to an event participant by id and feeds each side through teamLoaded, which
 * fills the logo, home/away tag, abbreviation, season record, score and timeouts. updateGameStats
 * and updateGameday inflate their layout only while their state flag is unset, then replay
 * teamLoaded for every cached side so freshly inflated views get filled. Most drawing steps do
 * nothing while the view is detached, and onAttachedToWindow reruns update to catch up.
 */
package elreno.module.stats.basketball.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * A ScoreboardView that shows basketball-specific info (up to 3 timeouts remaining, etc.)
 */
public class BasketballScoreboardView extends BaseScoreboardView<GameStats> {

    /** Total number of timeouts a team can have */
    private static final int NUM_TIMEOUTS = 3;

    /**
     * Exists only after the in-game layout has been inflated, and is then stretched to the full
     * screen width.
     */
    private LinearLayout featureStatsGameLeaderView;
    /**
     * Latest stats accepted by updateGameStats; it stays null until stats arrive while attached,
     * and teamLoaded reads it to draw scores and timeouts.
     */
    private GameStats mGameStats;
    private TeamStatsManager mTeamManager;
    private GameStatsManager mGameManager;

    /**
     * Sides loaded so far, keyed by direction; a later teamLoaded for the same side replaces its
     * entry, and the layout methods iterate these maps to repaint after inflating.
     */
    private Map<TeamDirection, Team> mTeams = new HashMap<>();
    private Map<TeamDirection, Participant> mParticipants = new HashMap<>();
    /**
     * Season summaries keyed by team id, filled by the team service callback so later teamLoaded
     * calls can draw the record without another request.
     */
    private Map<String, BasketballTeamStatsSummary> mTeamSummaries = new HashMap<>();

    /**
     * Every constructor chains to the three-argument one, with null attributes and a default style
     * of 0.
     */
    public BasketballScoreboardView(Context context) {
        this(context, null);
    }

    public BasketballScoreboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasketballScoreboardView(Context context, AttributeSet attrs, int defStyle) {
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
    public void updateGameStats(GameStats stats) {
        // Stats that arrive while detached are not stored at all; update() from onAttachedToWindow
        // fetches them again from the game manager.
        if(isAttachedToWindow() && stats != null) {
            mGameStats = stats;
            // The in-game flag is only set by update() after this call returns, so the first
            // in-game update inflates and later ones reuse the views; removeAllViews first
            // discards the pregame header.
            if (!isInitializedInGame()) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                removeAllViews();
                inflater.inflate(R.layout.basketball_featured_stats_in_game_header, this);

                // force the featureStatsGameLeaderView LinearLayout to fit the device window's width. width is in pixels.
                featureStatsGameLeaderView = (LinearLayout) findViewById(R.id.featureStatsGameLeaderView);
                ViewGroup.LayoutParams l = featureStatsGameLeaderView.getLayoutParams();
                // Width comes straight from the display metrics, e.g. a 1080-pixel-wide screen
                // gives the leader row a width of 1080.
                l.width = getResources().getDisplayMetrics().widthPixels;
                featureStatsGameLeaderView.requestLayout();
            }
            updateTeamGameStats();
            setScoreboardTimePeriod(stats);
            setDownAndDistance(stats);

            // The layout may have just been rebuilt with empty team views, so every cached side is
            // drawn again.
            for (TeamDirection direction : mTeams.keySet()) {
                teamLoaded(mTeams.get(direction), mParticipants.get(direction), direction);
            }
        }
    }

    @Override
    public void updateGameday() {
        // Inflation happens once per pregame phase; update() sets the flag afterwards, and
        // entering the in-game state clears it so a return to pregame re-inflates.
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

    /**
     * Called only when the pregame layout is first inflated, so the text reflects whichever
     * participants were cached at that moment.
     */
    private void setVsAtText() {
        if (isAttachedToWindow()) {
            final TextView vsAtText = (TextView) findViewById(R.id.scorboardVsAtText);
            if (vsAtText != null) {
                vsAtText.setText(StatsUtil.getVsAtText(mParticipants.values()));
            }
        }
    }

    private void updateTeamGameStatsInternal() {
        // Needs stats and both sides cached. Only the left team is used to decide orientation, and
        // the right side simply takes the other status.
        if(mGameStats != null && mTeams.size() >= 2) {
            final Team leftTeam = mTeams.get(TeamDirection.LEFT);
            if (leftTeam != null && mGameStats.homeTeamStatus != null) {
                TeamStatus leftStatus = null;
                TeamStatus rightStatus = null;
                // figure out if the team status associated with the left team is the home or away team status
                if (mGameStats.homeTeamStatus.teamId.equals(leftTeam.id)) {
                    leftStatus = mGameStats.homeTeamStatus;
                    rightStatus = mGameStats.awayTeamStatus;
                } else {
                    // the away and home team statuses are reversed from left/right
                    leftStatus = mGameStats.awayTeamStatus;
                    rightStatus = mGameStats.homeTeamStatus;
                }
                // A null score is shown as 0 by setScore, and null timeouts leave the timeout row
                // empty.
                setScore(TeamDirection.LEFT, leftStatus.score);
                setScore(TeamDirection.RIGHT, rightStatus.score);
                setTimeouts(TeamDirection.LEFT, leftStatus.timeoutsRemaining);
                setTimeouts(TeamDirection.RIGHT, rightStatus.timeoutsRemaining);
            }
        }
    }

    /**
     * Same guard as the internal version, followed by a replay of every cached side so the logo,
     * names and records are refreshed along with the scores.
     */
    private void updateTeamGameStats() {
       if(mGameStats != null && mTeams.size() >= 2) {
          updateTeamGameStatsInternal();

          for (TeamDirection direction : mTeams.keySet()) {
              teamLoaded(mTeams.get(direction), mParticipants.get(direction), direction);
          }
       }
    }

    /**
     * TODO: how to handle AP Poll?
     */
    private void loadTeamAPRanking(final Team team, final TeamDirection direction) {

    }

    /**
     * The view's tag holds the asset id last loaded, so the frequent repeat calls from teamLoaded
     * only start a new load when the id changes.
     */
    private void loadTeamLogo(TeamDirection direction, Team team) {
        if (isAttachedToWindow() && direction != null) {

            SimpleAssetImageView image = null;

            switch (direction) {
                case LEFT:
                    image = (SimpleAssetImageView) findViewById(R.id.leftTeamLogo);
                    break;
                case RIGHT:
                    image = (SimpleAssetImageView) findViewById(R.id.rightTeamLogo);
                    break;
                default:
                    break;
            }

            // With no team or an empty asset id, the logo slot is collapsed rather than left
            // showing an older team's image.
            if (image != null && (team == null || TextUtils.isEmpty(team.primaryAssetId))) {
                image.setVisibility(View.GONE);
            } else if (image != null &&
                    (image.getTag() == null || !image.getTag().equals(team.primaryAssetId))) {

                image.setVisibility(View.VISIBLE);
                image.setRetainImage(true);
                image.loadAsset(team.primaryAssetId, false);
                image.setTag(team.primaryAssetId);
            }
        }
    }

    /**
     * Records are loaded only for events whose sport is basketball; a summary already in the cache
     * is drawn immediately without a service call.
     */
    private void loadTeamRecord(final Team team, final TeamDirection direction) {
        if (getEvent() == null || getEvent().sport == null ||
                getEvent().sport != SportType.BASKETBALL) {
            return;
        }

        if (team != null && !TextUtils.isEmpty(team.id)) {
            BasketballTeamStatsSummary stats = mTeamSummaries.get(team.id);

            if (stats == null) {
                ServiceManager.getDefault().getTeamService().getTeamStats(team.id, null, true, new ServiceCallback<BasketballTeamStatsSummary>() {
                    @Override
                    public void onSuccess(final BasketballTeamStatsSummary result) {
                        // A response that lands while detached is discarded without caching, so
                        // the next teamLoaded issues the request again.
                        if (isAttachedToWindow()) {
                            mTeamSummaries.put(team.id, result);
                            setTeamRecord(direction, result);
                        }
                    }

                }, false, BasketballTeamStatsSummary.class);
            } else {
                setTeamRecord(direction, stats);
            }
        }
    }

    private void setDownAndDistance(GameStats result) {

    }

    /**
     * The home/away tag comes from participant metadata; the first OTHER entry whose value parses
     * as a TeamType wins.
     */
    private void setHomeAwayValue(TeamDirection direction, Participant participant) {
        if (isAttachedToWindow() && direction != null) {
            TextView homeAwayTextView = null;
            switch (direction) {
                case LEFT:
                    homeAwayTextView = (TextView) findViewById(R.id.leftTeamHomeAwayText);
                    break;
                case RIGHT:
                    homeAwayTextView = (TextView) findViewById(R.id.rightTeamHomeAwayText);
                    break;
                default:
                    break;
            }

            TeamType teamType = null;
            if (participant != null && participant.metadata != null && !participant.metadata.isEmpty()) {
                for (ParticipantMetadata metadata : participant.metadata) {
                    if (metadata.dataType == ParticipantMetadataType.OTHER) {
                        try {
                            // Enum.valueOf is case-sensitive and throws on unknown or null names,
                            // so "HOME" gives HOME while "home" is caught and the scan moves on to
                            // the next entry.
                            teamType = TeamType.valueOf(metadata.dataValue);
                            break;
                        } catch (Exception ignore) {
                            teamType = null;
                        }
                    }
                }
            }

            // The tag is hidden when there is no participant or no parsable type.
            if (homeAwayTextView != null && (participant == null || teamType == null)) {
                homeAwayTextView.setVisibility(View.GONE);
            } else if (homeAwayTextView != null) {
                homeAwayTextView.setVisibility(View.VISIBLE);

                switch (teamType) {
                    case HOME:
                        homeAwayTextView.setText(R.string.card_event_home);
                        break;
                    case VISITOR:
                        homeAwayTextView.setText(R.string.card_event_away);
                        break;
                }
            }
        }
    }

    /**
     * Both views exist only in the in-game layout, so in the pregame layout this method changes
     * nothing.
     */
    private void setScoreboardTimePeriod(GameStats result) {
        if (isAttachedToWindow()) {
            final TextView scoreboardPeriod = (TextView) findViewById(R.id.scoreboardPeriod);
            final TextView scoreboardTime = (TextView) findViewById(R.id.scoreboardTime);

            final String formattedTime = BasketballUtils.getFormattedTime(result);
            final String formattedPeriod = BasketballUtils.getFormattedGameStatus(result);

            if (scoreboardTime != null && scoreboardPeriod != null) {
                if (TextUtils.isEmpty(formattedTime)) {
                    scoreboardTime.setVisibility(View.GONE);
                } else {
                    scoreboardTime.setVisibility(View.VISIBLE);
                    scoreboardTime.setText(formattedTime.trim());
                }

                if (TextUtils.isEmpty(formattedPeriod)) {
                    scoreboardPeriod.setVisibility(View.GONE);
                } else {
                    scoreboardPeriod.setVisibility(View.VISIBLE);
                    scoreboardPeriod.setText(formattedPeriod.trim());
                }

                // if the formattedTime is of either 'Halftime' or 'Final' we don't display the period.
                if (!TextUtils.isEmpty(formattedTime) && (formattedTime.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_half_time_long))
                        || formattedTime.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_final_time)))) {

                    scoreboardPeriod.setVisibility(View.GONE);
                }
                // if the formattedPeriod is of either 'Halftime' or 'Final' we don't display the formattedTime.
                if (!TextUtils.isEmpty(formattedPeriod) && (formattedPeriod.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_half_time_long))
                        || formattedPeriod.equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.stats_final_time)))) {

                    scoreboardTime.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The name slot shows the abbreviation that StatsUtil derives from the team, or is collapsed
     * when the team is null.
     */
    private void setTeamName(TeamDirection direction, Team team) {
        if (isAttachedToWindow() && direction != null) {
            TextView teamNameTextView = null;

            switch (direction) {
                case LEFT:
                    teamNameTextView = (TextView) findViewById(R.id.leftTeamName);
                    break;
                case RIGHT:
                    teamNameTextView = (TextView) findViewById(R.id.rightTeamName);
                    break;
                default:
                    break;
            }

            if (teamNameTextView != null && team == null) {
                teamNameTextView.setVisibility(View.GONE);
            } else if (teamNameTextView != null) {
                teamNameTextView.setVisibility(View.VISIBLE);
                teamNameTextView.setText(StatsUtil.getTeamAbbreviation(team));
            }
        }
    }

    /**
     * A null summary collapses the record; otherwise BasketballUtils formats it.
     */
    private void setTeamRecord(final TeamDirection direction, final BasketballTeamStatsSummary stats) {
           if (isAttachedToWindow() && direction != null) {
               TextView teamRecord = null;
               switch (direction) {
                   case LEFT:
                       teamRecord = (TextView) findViewById(R.id.leftTeamRecord);
                       break;
                   case RIGHT:
                       teamRecord = (TextView) findViewById(R.id.rightTeamRecord);
                       break;
                   default:
                       break;
                }

               if (teamRecord != null && stats == null) {
                   teamRecord.setVisibility(GONE);
               } else if (teamRecord != null) {
                   teamRecord.setVisibility(VISIBLE);
                   teamRecord.setText(BasketballUtils.getFormattedRecord(stats));
               }
         }
    }

    /**
     * Null is drawn as 0, e.g. a team with no score yet shows "0".
     */
    private void setScore(final TeamDirection direction, Integer score) {
        if (isAttachedToWindow() && direction != null) {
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

    /**
     * Draws NUM_TIMEOUTS markers, used ones first and then remaining ones. For example, 1
     * remaining gives 2 used icons followed by 1 available icon.
     */
    private void setTimeouts(final TeamDirection direction, Integer timeoutsRemaining) {
        if (isAttachedToWindow() && direction != null) {


            LinearLayout timeoutsLayout = null;
            switch (direction) {
                case LEFT:
                    timeoutsLayout = (LinearLayout) findViewById(R.id.leftTeamTimeouts);
                    break;
                case RIGHT:
                    timeoutsLayout = (LinearLayout) findViewById(R.id.rightTeamTimeouts);
                    break;
                default:
                    break;
            }

            if(timeoutsLayout != null) {
                // Cleared on every call because this runs on each stats update; without it icons
                // would pile up. A null count leaves the row empty.
                timeoutsLayout.removeAllViews();
                if(timeoutsRemaining != null) {

                    // With more than three remaining this goes negative, the first loop is
                    // skipped, and only available icons are drawn.
                    final int num_used_timeouts = NUM_TIMEOUTS - timeoutsRemaining;

                    for(int i = 0; i < num_used_timeouts;i++) {
                        ImageView timeoutImage = new ImageView(getContext());
                        int padding = getResources().getDimensionPixelOffset(R.dimen.basketball_timeout_padding);
                        timeoutImage.setPadding(padding, padding, padding, padding);
                        timeoutImage.setImageResource(R.drawable.stats_core_timeouts_used);
                        timeoutsLayout.addView(timeoutImage);
                    }
                    for(int i = 0; i < timeoutsRemaining; i++) {
                        // create a new ImageView for every iteration as multiple views can't have the same parent.
                        ImageView timeoutImage = new ImageView(getContext());
                        int padding = getResources().getDimensionPixelOffset(R.dimen.basketball_timeout_padding);
                        timeoutImage.setPadding(padding, padding, padding, padding);
                        timeoutImage.setImageResource(R.drawable.stats_core_timeouts);
                        timeoutsLayout.addView(timeoutImage);
                    }
                }
            }
        }
    }

    /**
     * update() does nothing until both this and the game stats manager are set.
     */
    public void setTeamStatsManager(TeamStatsManager teamManager) {
        mTeamManager = teamManager;
    }

    public void setGameStatsManager(GameStatsManager gameStatsManager) {
        mGameManager = gameStatsManager;
    }

    /**
     * Stats that arrived before the view was attached were dropped, so they are drawn now.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    /**
     * Rebuilds the whole header from the managers. After the event is filled in here, its
     * participant list is iterated directly, so both must be non-null.
     */
    public void update() {

        if (mTeamManager != null && mGameManager != null) {
            if (getEvent() == null) {
                setEvent(mGameManager.getStatEvent());
            }

            Participant leftParticipant = null;
            Participant rightParticipant = null;
            final Team leftTeam = mGameManager.getTeamForDirection(TeamDirection.LEFT);
            final Team rightTeam = mGameManager.getTeamForDirection(TeamDirection.RIGHT);

            // A participant matches a side when it is a TEAM whose detailId equals that team's id.
            // Left is tested first, so a participant matching both ids goes to the left.
            for (Participant participant : getEvent().participants) {
                if (!TextUtils.isEmpty(participant.detailId) &&
                        participant.detailType != null && participant.detailType == ParticipantType.TEAM) {

                    if (leftTeam != null && participant.detailId.equals(leftTeam.id)) {
                        leftParticipant = participant;
                    }
                    else if (rightTeam != null && participant.detailId.equals(rightTeam.id)) {
                        rightParticipant = participant;
                    }
                }
            }

            if (leftTeam != null) {
                teamLoaded(leftTeam, leftParticipant, TeamDirection.LEFT);
            }
            if (rightTeam != null) {
                teamLoaded(rightTeam, rightParticipant, TeamDirection.RIGHT);
            }

            // Before the game starts show the pregame header, otherwise the in-game scoreboard
            if (mGameManager.getGameStats() != null &&
                    mGameManager.getGameStats().status != EventStatus.PRE_GAME) {
                updateGameStats(mGameManager.getGameStats());
                // Clearing the pregame flag means a later fall back to pregame inflates that
                // layout again.
                setInitializedGameday(false);
                // updateGameStats draws nothing while detached, so only an attached view counts
                // as showing the in-game header.
                setInitializedInGame(isAttachedToWindow());
            } else {
                updateGameday();
                // As in the in-game branch, the pregame flag is set only when attached, because
                // updateGameday's views are otherwise not drawn.
                setInitializedGameday(isAttachedToWindow());
                setInitializedInGame(false);
            }
        }
    }
}
