/*
 * One roster list row: it inflates the given layout into itself and fills in name, jersey number,
 * first position and photo for a player. update also alternates the background by index and tags
 * the row with the player ID.
 */
package elreno.module.stats.basketball.roster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPosition;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

@SuppressLint("ViewConstructor")
public class BasketballRosterListRow extends RelativeLayout {
    private BasketballRosterPlayerImageView playerImage;
    private TextView playerName;
    private TextView playerNumber;
    private TextView playerPosition;

    private boolean mHasImage;

    public BasketballRosterListRow (Context context, int layout) {
        super(context);

        LayoutInflater.from(context).inflate(layout, this);

        playerImage = (BasketballRosterPlayerImageView)findViewById(R.id.playerImage);
        playerName = (TextView)findViewById(R.id.playerName);
        playerNumber = (TextView)findViewById(R.id.playerNumber);
        playerPosition = (TextView)findViewById(R.id.playerPosition);
    }

    public void loadImage (Player player) {
        // This checks the image view's own tag, not the row's. It reloads when there is no tag,
        // the tag belongs to another player, or no image is held yet.
        if (playerImage.getTag() == null || !playerImage.getTag().equals(player.id) || !hasImage()) {
            mHasImage = true;

            playerImage.loadPlayerImage(player);
        }
    }

    public boolean hasImage () {
        // True once a load has been started here or the image view reports a result.
        return mHasImage || playerImage.hasResult();
    }

    public void reset () {
        mHasImage = false;

        playerImage.clearImageDrawable();

        playerName.setText("");
        playerNumber.setText("");
        playerPosition.setText("");
    }

    public void update (Player player, int index) {
        // Missing parts become empty strings and the result is trimmed: firstName null with
        // lastName "Smith" gives " Smith", which shows as "Smith"; both null gives "".
        playerName.setText(((player.firstName != null ? player.firstName : "") + " "
                + (player.lastName != null ? player.lastName : "")).trim());
        if (player.number != null) {
            playerNumber.setText(StatsUtil.formatIntegerObject(player.number));
        } else {
            playerNumber.setText("");
        }
        // Only the first position the iterator returns is shown. With no positions, the text is
        // left as it was.
        if (player.positions != null && !player.positions.isEmpty()) {
            PlayerPosition position = player.positions.iterator().next();
            playerPosition.setText(LocalizedStringUtil.getString(position.name));
        }

        loadImage(player);

        // Index 0 gets the plain background, index 1 the zebra one, and so on alternately.
        if ((index % 2) == 1) {
            setBackgroundResource(R.drawable.list_view_background_zebra);
        } else {
            setBackgroundResource(R.drawable.list_view_background);
        }

        setTag(player.id);
    }
}
