/*
 * Shows a list of PlayerPositionMetadata entries as PlayerLineupView rows, finding each entry's
 * Player by id in a separately supplied player list. getView reuses a recycled view where it can
 * and reloads the image only when the player's primary asset differs from the one the view already
 * shows. Row clicks go through this adapter's onClick to an optional item click listener. mPlayers
 * is read on every getView, so a list passed to setPlayers takes effect as rows are rebound.
 */
package elreno.module.stats.core.livestats;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPositionMetadata;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.module.stats.core.views.PlayerLineupView;
import elreno.util.PlayerUtil;

public class LiveStatsRosterPlayerAdapter extends ArrayAdapter<PlayerPositionMetadata> implements View.OnClickListener {

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private List<Player> mPlayers;

    public LiveStatsRosterPlayerAdapter(Context context, int textViewResourceId, List<PlayerPositionMetadata> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayerPositionMetadata item = getItem(position);
        PlayerLineupView rosterEntry = null;
        PlayerPositionMetadata lastPlayerPositionMetadata = null;

        // A recycled view may carry, as its tag, the metadata it last showed; this is read so the
        // next branch can tell whether it already shows this player.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PlayerPositionMetadata) {
            lastPlayerPositionMetadata = (PlayerPositionMetadata) convertView.getTag();
        }

        if (convertView == null) {
            rosterEntry = new PlayerLineupView(getContext());
        } else if (convertView.getTag() != null && lastPlayerPositionMetadata.playerId.equals(item.playerId)) {
            rosterEntry = (PlayerLineupView) convertView;
        } else if (convertView instanceof PlayerLineupView) {
            rosterEntry = (PlayerLineupView) convertView;
            rosterEntry.clear();
        } else {
            rosterEntry = new PlayerLineupView(getContext());
        }

        Player player = PlayerUtil.findPlayerById(item.playerId, mPlayers);

        // Rebinds when no player was found, when the view has no asset id, or when that id differs
        // from the player's primaryAssetId; otherwise the view already shows this player and is
        // returned untouched.
        if (player == null || TextUtils.isEmpty(rosterEntry.getAssetId()) || !rosterEntry.getAssetId().equals(player.primaryAssetId)) {
            if (player != null && player.primaryAssetId != null) {
                rosterEntry.loadAsset(player);
            } else {
                rosterEntry.setImageResource(R.drawable.profile_avatar);
            }
            rosterEntry.setPlayer(player);
            rosterEntry.setOnClickListener(this);
        }
        return rosterEntry;
    }

    public void setPlayers(List<Player> players) {
        mPlayers = players;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Null parent and position 0 are passed, with the clicked view's id as the item id, so
            // listeners must identify the row from v or its id.
            mOnItemClickListener.onItemClick(null, v, 0, v.getId());
        }
    }
}
