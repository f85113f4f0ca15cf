/*
 * Adapts the roster's Player list to rows built from the given layout.
 */
package elreno.module.stats.basketball.roster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.fan360.Player;

import java.util.List;

public class BasketballRosterListAdapter extends ArrayAdapter<Player> {
    private int mLayout;

    public BasketballRosterListAdapter (Context context, int view, List<Player> players) {
        super(context, view, players);

        mLayout = view;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        Player player = getItem(position);
        // A new row is inflated on every call, and convertView is not reused.
        BasketballRosterListRow row = new BasketballRosterListRow(getContext(), mLayout);
        row.update(player, position);
        return row;
    }

    @Override
    public boolean isEmpty () {
        // Always reporting non-empty means the ListView never swaps in an empty view, even with no
        // players.
        return false;
    }
}
