/*
 * Shows each Player in a list row with the full name and number. getView reuses a recycled row
 * when the list passes one in. It rebinds the row only when the row's tag differs from the id of
 * the player at that position; ListRow.setPlayer sets that tag.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.util.StatsUtil;

public class SimplePlayerAdapter extends ArrayAdapter<Player>{
    public SimplePlayerAdapter(final Context context, final int textViewResourceId, final List<Player> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Player player = getItem(position);

        ListRow view;
        if (convertView == null) {
            view = new ListRow(getContext(), null);
        } else {
            view = (ListRow) convertView;
        }
        // A row already tagged with this player's id shows that player, so binding is skipped. A
        // new row has a null tag and is always bound.
        if (view.getTag() == null || !view.getTag().equals(player.id)) {
            view.setPlayer(player);
        }
        return view;
    }

    private static class ListRow extends RelativeLayout {
        private TextView playerName;
        private TextView playerNumber;

        public ListRow(final Context context, final AttributeSet attrs) {
            super(context, null);
            final LayoutInflater inflator = LayoutInflater.from(context);
            inflator.inflate(R.layout.stats_core_simple_player_list_row, this);

            playerName = (TextView) findViewById(R.id.playerName);
            playerNumber = (TextView) findViewById(R.id.playerNumber);
        }

        public void setPlayer(final Player player) {
           // Missing name parts become empty strings and trim drops the spare space, so a null
           // firstName with lastName "Smith" shows "Smith".
           playerName.setText(((player.firstName != null ? player.firstName : "") + " "
                   + (player.lastName != null ? player.lastName : "")).trim());
            if (player.number != null) {
                playerNumber.setText(StatsUtil.formatIntegerObject(player.number));
            } else {
                // Clearing the text stops a recycled row from keeping the previous player's
                // number.
                playerNumber.setText("");
            }
            // The tag is set last to record which player the row now shows, for the check in
            // getView.
            setTag(player.id);
        }
    }
}
