/*
 * Binds a list of players with stats to rows that show number, name, points, assists, rebounds and
 * fouls. getView reuses recycled rows and wipes a row first when it last showed a different
 * player's id. update then fills each cell from the player's summary: season data as one-decimal
 * averages, other data as integer totals. It also alternates the background by position. Each row
 * keeps the shown player's id as its tag so the recycle check can tell players apart.
 */
package elreno.module.stats.basketball.lineup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.List;

import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.core.views.PlayerNameTextView;
import elreno.util.StatsUtil;

public class BasketballPlayerAdapter extends ArrayAdapter<BasketballPlayerWithStats>{

    public BasketballPlayerAdapter(Context context, int textViewResourceId, List<BasketballPlayerWithStats> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListRow row;
        BasketballPlayerWithStats player = getItem(position);

        // A recycled convertView is cast to ListRow, since this adapter only ever creates ListRow
        // views.
        if (convertView == null) {
            row = new ListRow(getContext());
        }
        else {
            row = (ListRow) convertView;
        }
        
        // The row's tag holds the id of the player it last showed; it is cleared only when a tag
        // exists, the current player has a non-empty id, and the two differ.
        if(row.getTag() != null && player.getPlayer() != null && !TextUtils.isEmpty(player.getPlayer().id) && !row.getTag().equals(player.getPlayer().id))
        	row.clear();

        // Even positions (0, 2, 4) get the zebra background, odd ones the plain background.
        row.update(player, position % 2 == 0);

        return row;
    }
    
    /**
     * Placeholder for an empty stat cell: "0.0" matches the single-decimal season averages, "0"
     * the integer totals.
     */
    public CharSequence getDefaultText(boolean isSeason)
    {
    	return isSeason ? "0.0" : "0";
    }

    private class ListRow extends LinearLayout {

        TextView playerNumber;
        TextView playerAssists;
        TextView playerRebounds;
        TextView playerPoints;
        TextView playerFouls;
        PlayerNameTextView playerName;

        ListRow(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.basketball_player_stats_row, this);
            playerNumber = (TextView) findViewById(R.id.playerNumber);
            playerAssists = (TextView) findViewById(R.id.playerAssists);
            playerRebounds = (TextView) findViewById(R.id.playerRebounds);
            playerFouls = (TextView) findViewById(R.id.playerFouls);
            playerPoints = (TextView) findViewById(R.id.playerPoints);
            playerName = (PlayerNameTextView) findViewById(R.id.playerName);
        }

        /**
         * Uses the non-season placeholder "0".
         */
        void clear() {
        	clear(false);
        }
        
        /**
         * Blanks number and name and puts the mode's placeholder in each of the four stat cells.
         */
        void clear(boolean isSeason) {
            playerNumber.setText("");
            playerAssists.setText(getDefaultText(isSeason));
            playerRebounds.setText(getDefaultText(isSeason));
            playerFouls.setText(getDefaultText(isSeason));
            playerPoints.setText(getDefaultText(isSeason));
            playerName.setText("");
        }

        /**
         * With no stats summary the stat cells get placeholders; otherwise season rows show the
         * four averages and other rows the four totals. Number, name and tag are written only when
         * a player is present, so a row without one keeps what it showed before.
         */
        void update(BasketballPlayerWithStats pStats, boolean zebraRow) 
        {
        	BasketballPlayerStatsSummary stats = pStats.getPlayerStatsSummary();
            Player player;

            if(stats == null)
            {
            	clear(pStats.isSeason());
            }
            else {
                if(pStats.isSeason())
                {
                	playerAssists.setText(StatsUtil.formatDoubleToSingleDecimal(stats.assistsAverage));
                    playerRebounds.setText(StatsUtil.formatDoubleToSingleDecimal(stats.reboundsAverage));
                    playerPoints.setText(StatsUtil.formatDoubleToSingleDecimal(stats.pointsAverage));
                    playerFouls.setText(StatsUtil.formatDoubleToSingleDecimal(stats.foulsAverage));
                } else {
                	playerAssists.setText(StatsUtil.formatIntegerObject(stats.assistsTotal));
                    playerRebounds.setText(StatsUtil.formatIntegerObject(stats.reboundsTotal));
                    playerPoints.setText(StatsUtil.formatIntegerObject(stats.pointsTotal));
                    playerFouls.setText(StatsUtil.formatIntegerObject(stats.foulsTotal));
                }
            }

            if (pStats.getPlayer() != null) {
                player = pStats.getPlayer();

                // A null jersey number is shown blank rather than as a placeholder.
                if (player.number != null) {
                	playerNumber.setText(StatsUtil.formatIntegerObject(player.number));
                } else {
                	playerNumber.setText("");
                }

                playerName.setPlayer(player);
                // This id is what getView compares against when the row is recycled for another
                // position.
                setTag(player.id);
            }
            
            if(zebraRow)
    	    {
    		    setBackgroundResource(R.drawable.list_view_background_zebra);
    	    } else {
    		    setBackgroundResource(R.drawable.list_view_background);
    	    }
        }
    }
}
