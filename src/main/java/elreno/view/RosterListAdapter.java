/*
 * Shows one RosterListRow per Player and reuses recycled rows. A recycled row already tagged with
 * the same player's id only rechecks its image; any other row is cleared with reset and then
 * refilled with update.
 */
package elreno.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.fan360.Player;

import java.util.List;

public class RosterListAdapter extends ArrayAdapter<Player> {
    private int mLayout;

    public RosterListAdapter(Context context, int textViewResourceId, List<Player> objects) {
        super(context, textViewResourceId, objects);
        mLayout = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Player player = getItem(position);

        RosterListRow row;
        if (convertView == null) {
            row = new RosterListRow(getContext(), mLayout);
        } else {
            // Assumes every recycled view came from this adapter; any other view type throws
            // ClassCastException here.
            row = (RosterListRow) convertView;
            // Fast path: update stores player.id as the row's tag, so a match means the text is
            // already correct and only the image is rechecked.
            if (row.getTag() != null && row.getTag().equals(player.id)) {
                row.loadImage(player);
                return row;
            }
            row.reset();
        }

        row.update(player, position);
        return row;
    }
    
    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even with no players, so an AdapterView never swaps in its
        // empty view for this adapter.
        return false;
    }
}
