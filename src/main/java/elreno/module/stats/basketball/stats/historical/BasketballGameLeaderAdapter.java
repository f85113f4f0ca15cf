/*
 * Turns a list whose item 0 is the pair of teams, and whose later items are pairs of game leaders
 * (one pair per stat), into rows of left and right leaders. getView reuses or creates a ListRow
 * and hides the leader part of the last row. Every other row is filled from the item one past its
 * position. Only row 0 shows the team header, and the row position also picks the stat label.
 */
package elreno.module.stats.basketball.stats.historical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.List;

import elreno.util.LocalizedStringUtil;

class BasketballGameLeaderAdapter extends ArrayAdapter<Object> {

  /**
   * Indexed by row position: row 0 gets the first label and row 1 the second.
   */
  private String statTypeConstants[] = {"PTS", "REB", "AST"};

  public BasketballGameLeaderAdapter(Context context, int textViewResourceId, List<Object> leaders) {
    super(context, textViewResourceId, leaders);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ListRow rowView;
    // Recycled views can be cast to ListRow because this adapter creates no other view type.
    if (convertView != null) {
      rowView = (ListRow) convertView;
    } else {
      rowView = new ListRow(getContext());
    }
    // Item 0 holds the teams, so the last row has no leaders of its own
    if (position == (getCount() - 1)) {
      rowView.leaderView.setVisibility(View.GONE);
    } else {
      // Row p reads item p + 1 because item 0 is the team list, so row 0 shows item 1.
      List<BasketballLeader> playerDetails = (List<BasketballLeader>) getItem(position + 1);
      rowView.leaderView.setVisibility(View.VISIBLE);
      rowView.clear();
      rowView.setTeamHeaderName((List<Team>) getItem(0));
      // Header visibility is passed as raw values, where 0 equals View.VISIBLE and 8 equals
      // View.GONE, so only the first row shows the team names.
      if (position == 0) {
        rowView.setPlayerRow(playerDetails, 0, position);
      } else {
        rowView.setPlayerRow(playerDetails, 8, position);
      }
    }

    return rowView;
  }

  private class ListRow extends LinearLayout {

    TextView leftTeamName;
    TextView rightTeamName;
    TextView leftPlayerName;
    TextView leftPlayerScore;
    TextView middleText;
    TextView rightPlayerName;
    TextView rightPlayerScore;
    View headerView;
    View leaderView;

    public ListRow(Context context) {
      this(context, null);
    }

    public ListRow(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public ListRow(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      layoutInflater.inflate(R.layout.basketball_historical_game_leaders_row_list, this);

      leftTeamName = (TextView) findViewById(R.id.leftTeamName);
      rightTeamName = (TextView) findViewById(R.id.rightTeamName);
      leftPlayerName = (TextView) findViewById(R.id.leftPlayerName);
      leftPlayerScore = (TextView) findViewById(R.id.leftPlayerScore);
      middleText = (TextView) findViewById(R.id.middleText);
      rightPlayerName = (TextView) findViewById(R.id.rightPlayerName);
      rightPlayerScore = (TextView) findViewById(R.id.rightPlayerScore);
      headerView = (LinearLayout) findViewById(R.id.headerView);
      leaderView = (LinearLayout) findViewById(R.id.leaderView);
    }

    /**
     * Blanks every text so that a reused row does not keep values from its previous position.
     */
    public void clear() {
      leftTeamName.setText("");
      rightTeamName.setText("");
      leftPlayerName.setText("");
      leftPlayerScore.setText("");
      middleText.setText("");
      rightPlayerName.setText("");
      rightPlayerScore.setText("");
    }

    /**
     * Team 0 goes on the left and team 1 on the right, matching the leader indexes used in
     * setPlayerRow.
     */
    public void setTeamHeaderName(List<Team> team) {
      headerView.setVisibility(View.VISIBLE);
      leftTeamName.setText(LocalizedStringUtil.getString(team.get(0).abbreviation));
      rightTeamName.setText(LocalizedStringUtil.getString(team.get(1).abbreviation));
    }

    /**
     * Leader 0 fills the left side and leader 1 the right; a leader without a player shows a
     * placeholder name and a blank score. Scores go through intValue(), so a value of 12.7 shows
     * as 12.
     */
    public void setPlayerRow(List<BasketballLeader> leader, int visibility, int position) {
      headerView.setVisibility(visibility);
      if (leader.get(0).player != null) {
        leftPlayerName.setText(leader.get(0).player.lastName);
        leftPlayerScore.setText(String.valueOf(leader.get(0).value.intValue()));
      } else {
        leftPlayerName.setText("No Player");
        leftPlayerScore.setText("");
      }
      middleText.setText(statTypeConstants[position]);
      if (leader.get(1).player != null) {
        rightPlayerName.setText(leader.get(1).player.lastName);
        rightPlayerScore.setText(String.valueOf(leader.get(1).value.intValue()));
      } else {
        rightPlayerName.setText("No Player");
        rightPlayerScore.setText("");
      }


    }

  }
}
