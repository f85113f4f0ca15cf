/*
 * Pairs a circular player image with a white number label, both inflated from a layout. It
 * remembers the last Player set so getPlayer can return it. Image styling and loading are passed
 * straight through to the CircleAssetImageView.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.core.R;

import elreno.util.StatsUtil;
import elreno.view.CircleAssetImageView;

public class PlayerLineupView extends LinearLayout {
    private CircleAssetImageView playerImage;
    private TextView playerNumber;
    private Player mPlayer;
    public PlayerLineupView(Context context) {
        this(context, null);
    }

    public PlayerLineupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerLineupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stats_core_player_lineup_view, this);
        playerImage = (CircleAssetImageView) findViewById(R.id.playerImage);
        playerNumber = (TextView) findViewById(R.id.playerNumber);
        playerNumber.setTextColor(Color.WHITE);
    }
    public Player getPlayer() {
        return mPlayer;
    }
    /**
     * A null player is ignored, keeping the previous player and number. A null number on a valid
     * player also leaves the label as it was.
     */
    public void setPlayer(Player player) {
        if (player != null) {
            mPlayer = player;
            setPlayerNumber(player.number);
        }
    }
    /**
     * Text that is not a whole number, such as "7a", or null makes parseInt throw, and the label
     * keeps its previous value.
     */
    public void setPlayerNumber(String number) {
        try {
            setPlayerNumber(Integer.parseInt(number));
        } catch (NumberFormatException nfe) {
            //ignore
        }
    }
    public void setPlayerNumber(Integer number) {
        if (number != null) {
            playerNumber.setText(StatsUtil.formatIntegerObject(number));
        }
    }
    public void setImageBitmap(Bitmap bitmap) {
        playerImage.setImageBitmap(bitmap);
    }
    public void setBorderColor(int color) {
        playerImage.setBorderColor(color);
    }
    /**
     * Same call as setStrokeWidth; both names set the image's stroke width.
     */
    public void setBorderWidth(float width) {
        playerImage.setStrokeWidth(width);
    }
    public void setStrokeWidth(float width) {
        playerImage.setStrokeWidth(width);
    }
    public void setRadius(int radius) {
        playerImage.setRadius(radius);
    }
    public void setImageResource(int resId) {
        playerImage.setImageResource(resId);
    }
    public String getAssetId() {
        return playerImage.getAssetId();
    }
    /**
     * Empties the label and sets image resource 0, which clears the image; the stored player is
     * kept.
     */
    public void clear() {
        playerNumber.setText("");
        setImageResource(0);
    }
    /**
     * Loads the picture only; neither the stored player nor the number changes.
     */
    public void loadAsset(Player player) {
        playerImage.loadPlayerImage(player);
    }
}
