/*
 * Shows a basketball line score for the away and home teams, with one cell per quarter and per
 * overtime period plus a total, and at most five period columns visible at once. A caller passes a
 * GameStatsManager to setGameManager, which fills in the team abbreviations and stores the
 * GameStats; each later call to update reads that stored object and rewrites every cell of both
 * rows. Column visibility is worked out during the visitor pass of setTeamStatus, which runs after
 * the home pass and reuses the same scratch fields. When more than five periods have scores, the
 * toggle and a tap on any column switch between columns 1 to 5 and the latest five, using the
 * window saved in startColumn and endColumn.
 */
package elreno.module.stats.basketball.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrera.fan360.EventPeriod;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamStatus;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.domain.TeamType;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.util.LocalizedStringUtil;

public class BasketballBoxScoreView extends LinearLayout {

    private TextView awayTeamName;
    private TextView awayTeamFirstQuarterScore;
    private TextView awayTeamSecondQuarterScore;
    private TextView awayTeamThirdQuarterScore;
    private TextView awayTeamFourthQuarterScore;
    private TextView awayTeamOvertimeScore1;
    private TextView awayTeamOvertimeScore2;
    private TextView awayTeamOvertimeScore3;
    private TextView awayTeamOvertimeScore4;
    private TextView awayTeamOvertimeScore5;
    private TextView awayTeamOvertimeScore6;
    private TextView awayTeamTotalScore;

    private TextView homeTeamName;
    private TextView homeTeamFirstQuarterScore;
    private TextView homeTeamSecondQuarterScore;
    private TextView homeTeamThirdQuarterScore;
    private TextView homeTeamFourthQuarterScore;
    private TextView homeTeamOvertimeScore1;
    private TextView homeTeamOvertimeScore2;
    private TextView homeTeamOvertimeScore3;
    private TextView homeTeamOvertimeScore4;
    private TextView homeTeamOvertimeScore5;
    private TextView homeTeamOvertimeScore6;
    private TextView homeTeamTotalScore;

    /**
     * Containers that hideColumns and showColumns switch on and off; each one also forwards taps
     * to clickEvent.
     */
    private View firstScoreColumn;
    private View secondScoreColumn;
    private View thirdScoreColumn;
    private View fourthScoreColumn;
    private View overtimeColumn1;
    private View overtimeColumn2;
    private View overtimeColumn3;
    private View overtimeColumn4;
    private View overtimeColumn5;
    private View overtimeColumn6;
    /**
     * Shown in place of the toggle button when five or fewer periods are counted, and hidden when
     * the toggle appears.
     */
    private View toggleMargin;

    private ToggleButton toggleButton;

    /**
     * Stats last passed to setGameStats; update reads its fields each time, so later changes
     * inside the same object appear on the next update without another setGameStats call.
     */
    private GameStats mGameStats;
    /**
     * Set while the view is off the window; update does nothing in that state.
     */
    private boolean mDetached = false;
    /**
     * Scratch values filled by each setTeamStatus call and overwritten by the next one, so they
     * hold the visitor's scores once update finishes.
     */
    Integer first;
    Integer second;
    Integer third;
    Integer fourth;
    Integer overtime1 = null;
    Integer overtime2 = null;
    Integer overtime3 = null;
    Integer overtime4 = null;
    Integer overtime5 = null;
    Integer overtime6 = null;
    /**
     * Sum of the counted periods for the team being processed; set to null when that team has no
     * scores, so the total cell is left blank.
     */
    Integer total = 0;
    /**
     * Column window, end exclusive, computed by the visitor pass and restored by clickEvent.
     */
    Integer startColumn = 0;
    Integer endColumn = 0;

    /**
     * Direction of the next toggle: true means the next click shows the saved latest window, false
     * means it shows columns 1 to 5.
     */
    boolean isClicked = true;
    /**
     * False when five or fewer periods are counted, which makes clickEvent do nothing.
     */
    boolean isClickable = true;

    public BasketballBoxScoreView(Context context) {
        this(context, null);
    }

    public BasketballBoxScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the view stays invisible until update has stats, and every period
     * column as well as the toggle routes taps to clickEvent, so the whole score strip acts as one
     * switch.
     */
    public BasketballBoxScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.basketball_box_score_view, this);

        awayTeamName = (TextView) findViewById(R.id.awayTeamName);
        awayTeamFirstQuarterScore = (TextView) findViewById(R.id.awayTeamFirstQuarterScore);
        awayTeamSecondQuarterScore = (TextView) findViewById(R.id.awayTeamSecondQuarterScore);
        awayTeamThirdQuarterScore = (TextView) findViewById(R.id.awayTeamThirdQuarterScore);
        awayTeamFourthQuarterScore = (TextView) findViewById(R.id.awayTeamFourthQuarterScore);
        awayTeamOvertimeScore1 = (TextView) findViewById(R.id.awayTeamOvertimeScore1);
        awayTeamOvertimeScore2 = (TextView) findViewById(R.id.awayTeamOvertimeScore2);
        awayTeamOvertimeScore3 = (TextView) findViewById(R.id.awayTeamOvertimeScore3);
        awayTeamOvertimeScore4 = (TextView) findViewById(R.id.awayTeamOvertimeScore4);
        awayTeamOvertimeScore5 = (TextView) findViewById(R.id.awayTeamOvertimeScore5);
        awayTeamOvertimeScore6 = (TextView) findViewById(R.id.awayTeamOvertimeScore6);
        awayTeamTotalScore = (TextView) findViewById(R.id.awayTeamTotalScore);

        homeTeamName = (TextView) findViewById(R.id.homeTeamName);
        homeTeamFirstQuarterScore = (TextView) findViewById(R.id.homeTeamFirstQuarterScore);
        homeTeamSecondQuarterScore = (TextView) findViewById(R.id.homeTeamSecondQuarterScore);
        homeTeamThirdQuarterScore = (TextView) findViewById(R.id.homeTeamThirdQuarterScore);
        homeTeamFourthQuarterScore = (TextView) findViewById(R.id.homeTeamFourthQuarterScore);
        homeTeamOvertimeScore1 = (TextView) findViewById(R.id.homeTeamOvertimeScore1);
        homeTeamOvertimeScore2 = (TextView) findViewById(R.id.homeTeamOvertimeScore2);
        homeTeamOvertimeScore3 = (TextView) findViewById(R.id.homeTeamOvertimeScore3);
        homeTeamOvertimeScore4 = (TextView) findViewById(R.id.homeTeamOvertimeScore4);
        homeTeamOvertimeScore5 = (TextView) findViewById(R.id.homeTeamOvertimeScore5);
        homeTeamOvertimeScore6 = (TextView) findViewById(R.id.homeTeamOvertimeScore6);
        homeTeamTotalScore = (TextView) findViewById(R.id.homeTeamTotalScore);

        firstScoreColumn = findViewById(R.id.firstScoreColumn);
        secondScoreColumn = findViewById(R.id.secondScoreColumn);
        thirdScoreColumn = findViewById(R.id.thirdScoreColumn);
        fourthScoreColumn = findViewById(R.id.fourthScoreColumn);
        overtimeColumn1 = findViewById(R.id.overtimeColumn1);
        overtimeColumn2 = findViewById(R.id.overtimeColumn2);
        overtimeColumn3 = findViewById(R.id.overtimeColumn3);
        overtimeColumn4 = findViewById(R.id.overtimeColumn4);
        overtimeColumn5 = findViewById(R.id.overtimeColumn5);
        overtimeColumn6 = findViewById(R.id.overtimeColumn6);

        toggleMargin = findViewById(R.id.toggleMargin);

        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        setVisibility(View.INVISIBLE);

        firstScoreColumn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        secondScoreColumn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        thirdScoreColumn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        fourthScoreColumn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        overtimeColumn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        overtimeColumn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        overtimeColumn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        overtimeColumn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        overtimeColumn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });

        overtimeColumn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });
    }
    
    /**
     * Reads team identity from participant metadata, then stores the game stats; it does not
     * refresh the score cells, so update must be called afterwards for scores to appear.
     */
    public void setGameManager(GameStatsManager gameManager) {
        StatEvent statEvent = gameManager.getStatEvent();
        if (statEvent != null) {
            // Set team information
            if (statEvent.participants != null) {
                // A participant with no OTHER entry naming a team type leaves both name cells
                // unchanged; if two participants name the same side, the later one wins.
                for (Participant p : statEvent.participants) {
                    if (p.metadata != null) {
                        for (ParticipantMetadata metadata : p.metadata) {

                            // An OTHER metadata value that is not the exact name of a TeamType
                            // constant is skipped.
                            if (metadata.dataType == ParticipantMetadataType.OTHER) {
                                // The OTHER metadata value names the team type (home or visitor)
                                TeamType teamType;
                                try {
                                    teamType = TeamType.valueOf(metadata.dataValue);
                                } catch (IllegalArgumentException e) {
                                    continue;
                                }
                                if (teamType != null) {
                                    // The team is looked up by the participant's detailId;
                                    // setHomeTeam and setAwayTeam dereference it, so the lookup
                                    // must return a team for that id.
                                    Team team = gameManager.getTeamById(p.detailId);
                                    // Only HOME and VISITOR change the view; any other constant
                                    // has no case here and does nothing.
                                    switch (teamType) {
                                        case HOME:
                                            setHomeTeam(team);
                                            break;
                                        case VISITOR:
                                            setAwayTeam(team);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        // Runs even when there is no stat event, so scores can still be shown with the name cells
        // left as they were.
        setGameStats(gameManager.getGameStats());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps update from touching cells while detached; reattaching clears the flag but does
        // not refresh, so nothing changes until the next update call.
        mDetached = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDetached = false;
    }

    public void setAwayTeam(Team awayTeam) {
        // The abbreviation goes through LocalizedStringUtil before display; awayTeam must not be
        // null.
        awayTeamName.setText(LocalizedStringUtil.getString(awayTeam.abbreviation));
    }

    public void setHomeTeam(Team homeTeam) {
        homeTeamName.setText(LocalizedStringUtil.getString(homeTeam.abbreviation));
    }

    /**
     * Only stores the reference; nothing is drawn until update runs.
     */
    public void setGameStats(GameStats gameStats) {
        this.mGameStats = gameStats;
    }

    /**
     * Refreshes both rows from the stored stats. With no stats it only hides the first overtime
     * column, and the view keeps whatever visibility it had, which is invisible if update has
     * never had stats.
     */
    public void update() {
        if (!mDetached) {
            if (mGameStats != null) {

                // Neither team status is available
                if (mGameStats.awayTeamStatus == null && mGameStats.homeTeamStatus == null) {
                    overtimeColumn1.setVisibility(View.GONE);
                    // If visitor not null and not empty then data
                } else if (mGameStats.awayTeamStatus != null
                        && mGameStats.awayTeamStatus.scores != null
                        && !mGameStats.awayTeamStatus.scores.isEmpty()) {
                    if (mGameStats.awayTeamStatus.scores.containsKey(EventPeriod.OT1)) {
                        overtimeColumn1.setVisibility(View.VISIBLE);
                    } else {
                        // OT1 hasn't occurred
                        overtimeColumn1.setVisibility(View.GONE);
                    }
                    // If home team not null and not empty
                } else if (mGameStats.homeTeamStatus != null
                        && mGameStats.homeTeamStatus.scores != null
                        && !mGameStats.homeTeamStatus.scores.isEmpty()) {
                    if (mGameStats.homeTeamStatus.scores.containsKey(EventPeriod.OT1)) {
                        overtimeColumn1.setVisibility(View.VISIBLE);
                    } else {
                        overtimeColumn1.setVisibility(View.GONE);
                    }
                }

                // The order matters: both calls share the scratch fields, and only the visitor
                // pass sets the column window and toggle, so the visitor's period count alone
                // decides which columns show.
                setTeamStatus(mGameStats.homeTeamStatus, TeamType.HOME);
                setTeamStatus(mGameStats.awayTeamStatus, TeamType.VISITOR);
                // The view becomes visible only after both rows are written, so the initial
                // invisible state never shows half-filled cells.
                setVisibility(View.VISIBLE);
            } else {
                overtimeColumn1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes one team's row and, for the visitor, sets the column window. columnNo starts at 1 and
     * grows by one for each quarter present in the map, even with a zero score, and for each
     * overtime with a non-zero score, so it ends one past the number of counted periods. Example:
     * quarters of 20, 18, 0 and 25 with OT1 of 7 give columnNo 6 and total 70, and the
     * third-quarter cell shows blank because zero scores are never printed.
     */
    private void setTeamStatus(TeamStatus teamStatus, TeamType teamType) {
        int columnNo = 1;
        total = 0;

        if (teamType != null) {
            if (teamStatus != null && teamStatus.scores != null && !teamStatus.scores.isEmpty()) {
                first = teamStatus.scores.get(EventPeriod.FIRST_QUARTER);
                second = teamStatus.scores.get(EventPeriod.SECOND_QUARTER);
                third = teamStatus.scores.get(EventPeriod.THIRD_QUARTER);
                fourth = teamStatus.scores.get(EventPeriod.FOURTH_QUARTER);
                overtime1 = teamStatus.scores.get(EventPeriod.OT1);
                overtime2 = teamStatus.scores.get(EventPeriod.OT2);
                overtime3 = teamStatus.scores.get(EventPeriod.OT3);
                overtime4 = teamStatus.scores.get(EventPeriod.OT4);
                overtime5 = teamStatus.scores.get(EventPeriod.OT5);
                overtime6 = teamStatus.scores.get(EventPeriod.OT6);

                // The Integer fields are unboxed here; total is non-null at this point because it
                // was reset to 0 above.
                if(first != null){
                    total += first;
                    columnNo++;
                }

                if(second != null){
                    total += second;
                    columnNo++;
                }

                if(third != null){
                    total += third;
                    columnNo++;
                }

                if(fourth != null){
                    total += fourth;
                    columnNo++;
                }

                // A zero overtime entry neither adds to the total nor counts as a column, unlike a
                // zero quarter.
                if(overtime1 != null){
                    if (overtime1 != 0) {
                        total += overtime1;
                        columnNo++;
                    }
                }

                if(overtime2 != null){
                    if (overtime2 != 0) {
                        total += overtime2;
                        columnNo++;
                    }
                }

                if(overtime3 != null){
                    if (overtime3 != 0) {
                        total += overtime3;
                        columnNo++;
                    }
                }

                if(overtime4 != null){
                    if (overtime4 != 0) {
                        total += overtime4;
                        columnNo++;
                    }
                }

                if(overtime5 != null){
                    if (overtime5 != 0) {
                        total += overtime5;
                        columnNo++;
                    }
                }

                if(overtime6 != null){
                    if (overtime6 != 0) {
                        total += overtime6;
                        columnNo++;
                    }
                }

            } else {
                // No scores for this team: the shared scratch fields are cleared so every cell,
                // total included, is written blank instead of keeping the other team's values.
                overtime1 = null;
                overtime2 = null;
                overtime3 = null;
                overtime4 = null;
                overtime5 = null;
                overtime6 = null;
                first = null;
                second = null;
                third = null;
                fourth = null;
                total = null;
            }

            switch (teamType) {
                case HOME:
                    // Zero and missing period scores both display as an empty string; the total
                    // still prints 0 when the map has entries that sum to 0.
                    homeTeamFirstQuarterScore.setText(first != null && first != 0 ? String.valueOf(first) : "");
                    homeTeamSecondQuarterScore.setText(second != null && second != 0 ? String.valueOf(second) : "");
                    homeTeamThirdQuarterScore.setText(third != null && third != 0 ? String.valueOf(third) : "");
                    homeTeamFourthQuarterScore.setText(fourth != null && fourth != 0 ? String.valueOf(fourth) : "");
                    homeTeamOvertimeScore1.setText(overtime1 != null && overtime1 != 0 ? String.valueOf(overtime1) : "");
                    homeTeamOvertimeScore2.setText(overtime2 != null && overtime2 != 0 ? String.valueOf(overtime2) : "");
                    homeTeamOvertimeScore3.setText(overtime3 != null && overtime3 != 0 ? String.valueOf(overtime3) : "");
                    homeTeamOvertimeScore4.setText(overtime4 != null && overtime4 != 0 ? String.valueOf(overtime4) : "");
                    homeTeamOvertimeScore5.setText(overtime5 != null && overtime5 != 0 ? String.valueOf(overtime5) : "");
                    homeTeamOvertimeScore6.setText(overtime6 != null && overtime6 != 0 ? String.valueOf(overtime6) : "");
                    homeTeamTotalScore.setText(total != null ? String.valueOf(total) : "");

                    break;
                case VISITOR:
                    awayTeamFirstQuarterScore.setText(first != null && first != 0 ? String.valueOf(first) : "");
                    awayTeamSecondQuarterScore.setText(second != null && second != 0 ? String.valueOf(second) : "");
                    awayTeamThirdQuarterScore.setText(third != null && third != 0 ? String.valueOf(third) : "");
                    awayTeamFourthQuarterScore.setText(fourth != null && fourth != 0 ? String.valueOf(fourth) : "");
                    awayTeamOvertimeScore1.setText(overtime1 != null && overtime1 != 0 ? String.valueOf(overtime1) : "");
                    awayTeamOvertimeScore2.setText(overtime2 != null && overtime2 != 0 ? String.valueOf(overtime2) : "");
                    awayTeamOvertimeScore3.setText(overtime3 != null && overtime3 != 0 ? String.valueOf(overtime3) : "");
                    awayTeamOvertimeScore4.setText(overtime4 != null && overtime4 != 0 ? String.valueOf(overtime4) : "");
                    awayTeamOvertimeScore5.setText(overtime5 != null && overtime5 != 0 ? String.valueOf(overtime5) : "");
                    awayTeamOvertimeScore6.setText(overtime6 != null && overtime6 != 0 ? String.valueOf(overtime6) : "");
                    awayTeamTotalScore.setText(total != null ? String.valueOf(total) : "");

                    // columnNo above 6 means six or more counted periods, more than the
                    // five-column window holds, so the toggle is offered.
                    if (columnNo > 6) {
                          // The button is checked to mark that the latest window is on screen, and
                          // isClicked then becomes false so the next click switches to columns 1
                          // to 5.
                          isClicked = true;
                          toggleButton.setChecked(isClicked);
                          isClicked = false;
                          toggleButton.setVisibility(View.VISIBLE);
                          toggleMargin.setVisibility(View.GONE);
                          isClickable = true;
                    } else {
                        toggleButton.setVisibility(View.GONE);
                        toggleMargin.setVisibility(View.VISIBLE);
                        isClickable = false;
                    }
                    // The window ends before columnNo and spans at most five indices. Example:
                    // four quarters plus OT1 and OT2 give columnNo 7, so startColumn is 2 and
                    // showColumns(2, 7) shows the second quarter through OT2. With only two
                    // quarters, columnNo is 3 and the start is -2; indices below 1 match no
                    // column, so just the first two show.
                    endColumn = columnNo;
                    startColumn =  endColumn - 5;
                    // Every period column is hidden first because showColumns only turns columns
                    // on.
                    hideColumns();
                    showColumns(startColumn, endColumn);
                    break;
            }
        }
    }

    /**
     * Does nothing unless the last visitor pass counted more than five periods. Otherwise it
     * alternates between the saved latest window and columns 1 to 5, which are the four quarters
     * and the first overtime column, setting the button's checked state from isClicked before
     * flipping it, so checked means the latest window is showing.
     */
    void clickEvent(){
        if (isClickable) {
            if (isClicked) {
                hideColumns();
                showColumns(startColumn, endColumn);
                toggleButton.setChecked(isClicked);
                isClicked = false;
            } else {
                hideColumns();
                showColumns(1, 6);
                toggleButton.setChecked(isClicked);
                isClicked = true;
            }
        }
    }

    /**
     * Hides all ten period columns but leaves the name, total and toggle views alone.
     */
    void hideColumns() {
        firstScoreColumn.setVisibility(View.GONE);
        secondScoreColumn.setVisibility(View.GONE);
        thirdScoreColumn.setVisibility(View.GONE);
        fourthScoreColumn.setVisibility(View.GONE);
        overtimeColumn1.setVisibility(View.GONE);
        overtimeColumn2.setVisibility(View.GONE);
        overtimeColumn3.setVisibility(View.GONE);
        overtimeColumn4.setVisibility(View.GONE);
        overtimeColumn5.setVisibility(View.GONE);
        overtimeColumn6.setVisibility(View.GONE);
    }

    /**
     * Shows the columns for indices from startColumn up to but not including endColumn; these
     * parameters shadow the fields of the same name.
     */
    void showColumns(int startColumn, int endColumn) {
        for (int i = startColumn; i < endColumn; ++i) {
            switch(i){
                // Indices 1 to 4 are the quarter columns and 5 to 10 are overtime columns 1 to 6;
                // any other index, such as the negative starts produced for short games, matches
                // no case and is skipped.
                case 1:
                    firstScoreColumn.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    secondScoreColumn.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    thirdScoreColumn.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    fourthScoreColumn.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    overtimeColumn1.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    overtimeColumn2.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    overtimeColumn3.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    overtimeColumn4.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    overtimeColumn5.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    overtimeColumn6.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
