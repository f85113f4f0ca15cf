/*
 * Displays one Player in an inflated row layout with image, name, number and position views. After
 * binding, the row tags itself with the player's id so the adapter can tell whether a recycled row
 * already shows that player. reset must run before update binds a different player, because update
 * leaves the position text untouched when the player has none.
 */
package elreno.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPosition;
import com.melrera.elreno.core.R;

import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

@SuppressLint("ViewConstructor")
public class RosterListRow extends RelativeLayout {
    private PlayerImageView playerImage;
    private TextView playerName;
    private TextView playerNumber;
    private TextView playerPosition;
    private boolean mHasImage;

    public RosterListRow(Context context, int layout) {
        super(context);

        LayoutInflater.from(context).inflate(layout, this);
        playerImage = (PlayerImageView) findViewById(R.id.playerImage);
        playerName = (TextView) findViewById(R.id.playerName);
        playerNumber = (TextView) findViewById(R.id.playerNumber);
        playerPosition = (TextView) findViewById(R.id.playerPosition);
    }

    public void loadImage(Player player) {
        // Reloads when the image view's tag is missing or holds another id, or when no image is
        // recorded. The flag is set before the load starts, so repeated calls for the same player
        // skip the reload.
        if (playerImage.getTag() == null || !playerImage.getTag().equals(player.id) || !hasImage()) {
            mHasImage = true;
            playerImage.loadPlayerImage(player);
        }
    }

    public boolean hasImage() {
        return mHasImage || playerImage.hasResult();
    }

    public void reset() {
        mHasImage = false;
        playerImage.clearImageDrawable();
        playerName.setText("");//NON-NLS
        playerNumber.setText("");//NON-NLS
        playerPosition.setText("");//NON-NLS
    }

    public void update(Player player, int position) {
        // A missing name part becomes an empty string and the result is trimmed: a null first name
        // with last name "Diaz" gives "Diaz", not " Diaz".
        playerName.setText(((player.firstName != null ? player.firstName : "") + " "
                + (player.lastName != null ? player.lastName : "")).trim());
        playerNumber.setText(StatsUtil.formatIntegerObject(player.number));

        // Only the first position the collection iterates is shown. With none, the text stays as
        // reset or construction left it.
        if (player.positions != null && !player.positions.isEmpty()) {
            PlayerPosition pp = player.positions.iterator().next();
            playerPosition.setText(LocalizedStringUtil.getString(pp.name));
        }

        loadImage(player);

        // Odd list positions get the zebra background, so consecutive rows alternate.
        if (position % 2 == 1) {
            setBackgroundResource(R.drawable.list_view_background_zebra);
        } else {
            setBackgroundResource(R.drawable.list_view_background);
        }

        // The adapter compares this tag with the next player's id to decide whether the row can be
        // reused without rebinding.
        setTag(player.id);
    }
}
