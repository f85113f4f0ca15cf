/*
 * Shows one basketball player's bio and stat rows, using season averages before a game and game
 * totals once it has started. onCreateView inflates the layout and caches each row view in fields,
 * so update() can only run after it. update() picks the mode with isPregame(), relabels the shared
 * last row and toggles the efficiency block through the layout helpers, then fills every row from
 * getPlayerStats(), or writes placeholders through the reset helpers when no stats exist. Both
 * modes reuse the same views, so each pass rewrites headers, values and visibility instead of
 * relying on earlier state.
 */
package elreno.module.stats.basketball.players;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.stats.core.views.BasePlayerBioView;
import elreno.util.StatsUtil;
import elreno.view.header.TripleHeaderView;
import elreno.view.header.TripleSplitHeaderView;

/**
 * Fragment to display Basketball Player Detail Statistics
 */
public class BasketballPlayerStatsDetailFragment extends
    BaseBasketballPlayerStatsDetailFragment {

    private TripleHeaderView mPlayerMinutesPointsAssists;
    private TripleHeaderView mPlayerStealsBlocksTurnovers;
    private TripleHeaderView mPlayerReboundsTriple;
    /**
     * Value2 and value3 of this row hold double-double and triple-double counts before a game and
     * fastbreak and points-in-paint totals during one; the layout helpers swap the headers to
     * match.
     */
    private TripleHeaderView mPlayerFoulsDoublesTriples;
    /**
     * In each split row, value1 holds a percentage and value2 and value3 hold made and attempted
     * counts.
     */
    private TripleSplitHeaderView mPlayerFGTriple;
    private TripleSplitHeaderView mPlayer3PTTriple;
    private TripleSplitHeaderView mPlayerFTTriple;
    private BasePlayerBioView mPlayerBio;
    private TextView mPlayerEfficiencyValue;
    /**
     * Container of the efficiency block; only its visibility changes, while mPlayerEfficiencyValue
     * receives the text.
     */
    private View mPlayerEfficiency;

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = pInflater.inflate(R.layout.basketball_player_detail, pContainer, false);

        // Each cast assumes the layout's id is bound to that view type; a mismatch throws
        // ClassCastException here.
        mPlayerMinutesPointsAssists = (TripleHeaderView) view.findViewById(R.id.playerMinutesPointsAssists);
        mPlayerStealsBlocksTurnovers = (TripleHeaderView) view.findViewById(R.id.playerStealsBlocksTurnovers);
        mPlayerReboundsTriple = (TripleHeaderView) view.findViewById(R.id.playerReboundsTriple);
        mPlayerFoulsDoublesTriples = (TripleHeaderView) view.findViewById(R.id.playerFoulsDoublesTriples);
        mPlayerFGTriple = (TripleSplitHeaderView) view.findViewById(R.id.playerFGTriple);
        mPlayer3PTTriple = (TripleSplitHeaderView) view.findViewById(R.id.player3PTTriple);
        mPlayerFTTriple = (TripleSplitHeaderView) view.findViewById(R.id.playerFTTriple);
        mPlayerBio = (BasePlayerBioView) view.findViewById(R.id.playerBio);
        mPlayerEfficiencyValue = (TextView) view.findViewById(R.id.playerEfficiencyValue);
        mPlayerEfficiency = view.findViewById(R.id.playerEfficiency);
        return view;
    }

    @Override
    public void update() {
        // When isValid() fails nothing runs, not even hideProgress(), so any progress indicator
        // stays up.
        if (isValid()) {

            // With neither player nor stats, the error status is shown but the method goes on: the
            // bio is skipped and the stats-null branch below still resets the rows and hides
            // progress.
            if (getPlayer() == null && getPlayerStats() == null) {
                showStatusError(R.string.status_msg_generic_error);
            }

            // The bio is set independently of the stats, so a player with no stats still gets a
            // bio.
            if (getPlayer() != null) {
                mPlayerBio.setPlayer(getPlayer());
            }

            if (getPlayerStats() != null) {

                BasketballPlayerStatsSummary stats = getPlayerStats();

                if (isPregame()) {

                    // Runs before the values so the efficiency block is first made visible and can
                    // then be hidden again by the rating check below.
                    updatePregameLayout();

                    // setup and shared game columns
                    mPlayerMinutesPointsAssists.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.minutesPlayed));
                    mPlayerMinutesPointsAssists.setValue2(StatsUtil.formatDoubleToSingleDecimal(stats.pointsAverage));
                    mPlayerMinutesPointsAssists.setValue3(StatsUtil.formatDoubleToSingleDecimal(stats.assistsAverage));
                    mPlayerFGTriple.setValue2(StatsUtil.formatDoubleToSingleDecimal(stats.fieldGoalsMadeAverage));
                    mPlayerFGTriple.setValue3(StatsUtil.formatDoubleToSingleDecimal(stats.fieldGoalsAttemptedAverage));

                    mPlayerStealsBlocksTurnovers.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.stealsAverage));
                    mPlayerStealsBlocksTurnovers.setValue2(StatsUtil.formatDoubleToSingleDecimal(stats.blocksAverage));
                    mPlayerStealsBlocksTurnovers.setValue3(StatsUtil.formatDoubleToSingleDecimal(stats.turnoversAverage));

                    mPlayer3PTTriple.setValue2(StatsUtil.formatDoubleToSingleDecimal(stats.threePointsMadeAverage));
                    mPlayer3PTTriple.setValue3(StatsUtil.formatDoubleToSingleDecimal(stats.threePointsAttemptedAverage));

                    mPlayerReboundsTriple.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.reboundsAverage));
                    mPlayerReboundsTriple.setValue2(StatsUtil.formatDoubleToSingleDecimal(stats.defensiveReboundAverage));
                    mPlayerReboundsTriple.setValue3(StatsUtil.formatDoubleToSingleDecimal(stats.offensiveReboundAverage));

                    mPlayerFTTriple.setValue2(StatsUtil.formatDoubleToSingleDecimal(stats.freeThrowsMadeAverage));
                    mPlayerFTTriple.setValue3(StatsUtil.formatDoubleToSingleDecimal(stats.freeThrowsAttemptedAverage));

                    mPlayerFoulsDoublesTriples.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.foulsAverage));
                    // Double-double and triple-double counts are integer totals, so they use
                    // formatIntegerObject even among the pregame averages.
                    mPlayerFoulsDoublesTriples.setValue2(StatsUtil.formatIntegerObject(stats.doubleDoubleTotal));
                    mPlayerFoulsDoublesTriples.setValue3(StatsUtil.formatIntegerObject(stats.tripleDoubleTotal));

                    // The rating is shown only when present and the player has minutes; for
                    // example a rating with minutesPlayed 0 still hides the whole block.
                    if (stats.efficiencyRating != null && stats.minutesPlayed > 0) {
                        mPlayerEfficiencyValue.setText(StatsUtil.formatDoubleToSingleDecimal(stats.efficiencyRating));
                    } else {
                        mPlayerEfficiency.setVisibility(View.GONE);
                    }


                } else {
                    // Game mode hides efficiency and relabels the last row before integer totals
                    // are written.
                    updateGameLayout();

                    // setup and shared game columns
                    mPlayerMinutesPointsAssists.setValue2(StatsUtil.formatIntegerObject(stats.pointsTotal));
                    mPlayerMinutesPointsAssists.setValue3(StatsUtil.formatIntegerObject(stats.assistsTotal));
                    mPlayerFGTriple.setValue2(StatsUtil.formatIntegerObject(stats.fieldGoalsMadeTotal));
                    mPlayerFGTriple.setValue3(StatsUtil.formatIntegerObject(stats.fieldGoalsAttemptedTotal));

                    mPlayerStealsBlocksTurnovers.setValue1(StatsUtil.formatIntegerObject(stats.stealsTotal));
                    mPlayerStealsBlocksTurnovers.setValue2(StatsUtil.formatIntegerObject(stats.blocksTotal));
                    mPlayerStealsBlocksTurnovers.setValue3(StatsUtil.formatIntegerObject(stats.turnoversTotal));

                    mPlayer3PTTriple.setValue2(StatsUtil.formatIntegerObject(stats.threePointsMadeTotal));
                    mPlayer3PTTriple.setValue3(StatsUtil.formatIntegerObject(stats.threePointsAttemptedTotal));

                    mPlayerReboundsTriple.setValue1(StatsUtil.formatIntegerObject(stats.reboundsTotal));
                    mPlayerReboundsTriple.setValue2(StatsUtil.formatIntegerObject(stats.defensiveReboundsTotal));
                    mPlayerReboundsTriple.setValue3(StatsUtil.formatIntegerObject(stats.offensiveReboundsTotal));

                    mPlayerFTTriple.setValue2(StatsUtil.formatIntegerObject(stats.freeThrowsMadeTotal));
                    mPlayerFTTriple.setValue3(StatsUtil.formatIntegerObject(stats.freeThrowsAttemptedTotal));

                    mPlayerFoulsDoublesTriples.setValue1(StatsUtil.formatIntegerObject(stats.foulsTotal));
                    // Same row as the double-double and triple-double counts in pregame, now
                    // filled with fastbreak points and points in the paint.
                    mPlayerFoulsDoublesTriples.setValue2(StatsUtil.formatIntegerObject(stats.fastbreakPointsTotal));
                    mPlayerFoulsDoublesTriples.setValue3(StatsUtil.formatIntegerObject(stats.pointsInPaintTotal));
                }

                // shared stats for both
                mPlayerMinutesPointsAssists.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.minutesPlayed));

                // Percentages fill value1 of each split row in both modes with the same
                // single-decimal format.
                mPlayerFGTriple.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.fieldGoalPercentage));
                mPlayer3PTTriple.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.threePointPercentage));
                mPlayerFTTriple.setValue1(StatsUtil.formatDoubleToSingleDecimal(stats.freeThrowPercentage));

            } else {
                // Without stats the rows still get the mode's headers and placeholders, so values
                // from an earlier update do not linger.
                if (isPregame()) {
                    updatePregameLayout();
                    resetPregameState();
                } else {
                    updateGameLayout();
                    resetGameState();
                }
            }

            // Reached on every valid update, the error case included.
            hideProgress();
        }
    }

    private void updateGameLayout() {
        mPlayerEfficiency.setVisibility(View.GONE);
        mPlayerFoulsDoublesTriples.setSecondHeader(getString(R.string.stats_basketball_fastbreak_points));
        mPlayerFoulsDoublesTriples.setThirdHeader(getString(R.string.stats_basketball_points_in_paint));
    }

    /**
     * Shows efficiency unconditionally; update() and resetPregameState() hide it again afterwards
     * when there is no rating to show.
     */
    private void updatePregameLayout() {
        mPlayerEfficiency.setVisibility(View.VISIBLE);
        mPlayerFoulsDoublesTriples.setSecondHeader(getString(R.string.stats_basketball_double_double));
        mPlayerFoulsDoublesTriples.setThirdHeader(getString(R.string.stats_basketball_triple_double));
    }

    /**
     * Gives the base class the concrete summary type, matching the BasketballPlayerStatsSummary
     * that update() reads from getPlayerStats().
     */
    @Override
    protected Class<BasketballPlayerStatsSummary> getPlayerStatsSummaryClass() {
        return BasketballPlayerStatsSummary.class;
    }

    /**
     * Game-mode placeholders: "0" for counts, "0.0" for minutes and "N/A" for the three
     * percentages, mirroring the integer and decimal formats update() writes in this mode.
     */
    private void resetGameState() {
        final String NULL_NUM = String.valueOf(0);
        final String NULL_DBL = String.valueOf(0.0);
        final String NULL_SINGLE_DEC = "N/A";

        // Minutes keep a decimal placeholder even here because minutesPlayed is always written
        // with the decimal formatter.
        mPlayerMinutesPointsAssists.setValue1(NULL_DBL);
        mPlayerMinutesPointsAssists.setValue2(NULL_NUM);
        mPlayerMinutesPointsAssists.setValue3(NULL_NUM);

        mPlayerFGTriple.setValue1(NULL_SINGLE_DEC);
        mPlayerFGTriple.setValue2(NULL_NUM);
        mPlayerFGTriple.setValue3(NULL_NUM);

        mPlayerStealsBlocksTurnovers.setValue1(NULL_NUM);
        mPlayerStealsBlocksTurnovers.setValue2(NULL_NUM);
        mPlayerStealsBlocksTurnovers.setValue3(NULL_NUM);

        mPlayer3PTTriple.setValue1(NULL_SINGLE_DEC);
        mPlayer3PTTriple.setValue2(NULL_NUM);
        mPlayer3PTTriple.setValue3(NULL_NUM);

        mPlayerReboundsTriple.setValue1(NULL_NUM);
        mPlayerReboundsTriple.setValue2(NULL_NUM);
        mPlayerReboundsTriple.setValue3(NULL_NUM);

        mPlayerFTTriple.setValue1(NULL_SINGLE_DEC);
        mPlayerFTTriple.setValue2(NULL_NUM);
        mPlayerFTTriple.setValue3(NULL_NUM);

        mPlayerFoulsDoublesTriples.setValue1(NULL_NUM);
        mPlayerFoulsDoublesTriples.setValue2(NULL_NUM);
        mPlayerFoulsDoublesTriples.setValue3(NULL_NUM);
    }

    /**
     * Pregame placeholders: "0.0" for every average, "0" for the double-double and triple-double
     * counts and "N/A" for percentages.
     */
    private void resetPregameState() {
        final String NULL_NUM = String.valueOf(0);
        final String NULL_DBL = String.valueOf(0.0);
        final String NULL_SINGLE_DEC = "N/A";

        mPlayerMinutesPointsAssists.setValue1(NULL_DBL);
        mPlayerMinutesPointsAssists.setValue2(NULL_DBL);
        mPlayerMinutesPointsAssists.setValue3(NULL_DBL);

        mPlayerFGTriple.setValue1(NULL_SINGLE_DEC);
        mPlayerFGTriple.setValue2(NULL_DBL);
        mPlayerFGTriple.setValue3(NULL_DBL);

        mPlayerStealsBlocksTurnovers.setValue1(NULL_DBL);
        mPlayerStealsBlocksTurnovers.setValue2(NULL_DBL);
        mPlayerStealsBlocksTurnovers.setValue3(NULL_DBL);

        mPlayer3PTTriple.setValue1(NULL_SINGLE_DEC);
        mPlayer3PTTriple.setValue2(NULL_DBL);
        mPlayer3PTTriple.setValue3(NULL_DBL);

        mPlayerReboundsTriple.setValue1(NULL_DBL);
        mPlayerReboundsTriple.setValue2(NULL_DBL);
        mPlayerReboundsTriple.setValue3(NULL_DBL);

        mPlayerFTTriple.setValue1(NULL_SINGLE_DEC);
        mPlayerFTTriple.setValue2(NULL_DBL);
        mPlayerFTTriple.setValue3(NULL_DBL);

        mPlayerFoulsDoublesTriples.setValue1(NULL_DBL);
        mPlayerFoulsDoublesTriples.setValue2(NULL_NUM);
        mPlayerFoulsDoublesTriples.setValue3(NULL_NUM);

        // Must come after updatePregameLayout(), which made the block visible; with no stats there
        // is no rating to show.
        mPlayerEfficiency.setVisibility(View.GONE);
    }

}
