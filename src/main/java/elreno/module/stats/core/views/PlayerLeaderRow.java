/*
 * Displays one leader row of player name, number, team and stat value, inflated from a layout. Two
 * styled booleans read at construction pick a zebra background and the logo's visibility.
 * setPlayer fills the name and number from a Player, and each setter leaves the current text when
 * its input is missing or empty.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.core.R;

import elreno.util.StatsUtil;

public class PlayerLeaderRow extends RelativeLayout {
    private ImageView mTeamLogo;
    private TextView mPlayerNumber;
    private TextView mPlayerTeam;
    private TextView mPlayerName;
    private TextView mStatValue;
    private boolean mDarkBackground;
    private boolean mShowLogo;
    public PlayerLeaderRow(Context context) {
        this(context, null);
    }

    public PlayerLeaderRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerLeaderRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PlayerLeaderRow, defStyle, 0);
        // Attributes are read by index: index 1 turns on the semi-transparent background and index
        // 0 shows the logo, both off by default. The array is recycled once read.
        mDarkBackground = attributes.getBoolean(1, false);
        mShowLogo = attributes.getBoolean(0, false);
        attributes.recycle();
        LayoutInflater.from(context).inflate(R.layout.stats_core_player_row, this);
        mTeamLogo = (ImageView) findViewById(R.id.teamLogo);
        mPlayerNumber = (TextView) findViewById(R.id.playerNumber);
        mPlayerTeam = (TextView) findViewById(R.id.playerTeam);
        mPlayerName = (TextView) findViewById(R.id.playerName);
        mStatValue = (TextView) findViewById(R.id.statValue);

        if (mDarkBackground) {
            setBackgroundResource(R.color.semi_transparent_zebra);
        }
        // The logo is only ever made visible here; otherwise its visibility is whatever the layout
        // declares.
        if (mShowLogo) {
            mTeamLogo.setVisibility(VISIBLE);
        }
    }
    public void setPlayer(Player player) {
        if (player != null) {
            setPlayerName(player);
            setPlayerNumber(player);
        }
    }
    private void setPlayerName(Player player) {
        // Joins the names with one space and skips empty parts; if both are empty, the shown name
        // is unchanged. A first name alone keeps its trailing space, so "Sam" gives "Sam ".
        if (!TextUtils.isEmpty(player.firstName) || !TextUtils.isEmpty(player.lastName)) {
            StringBuilder name = new StringBuilder();
            if (!TextUtils.isEmpty(player.firstName)) {
                name.append(player.firstName).append(' ');
            }
            if (!TextUtils.isEmpty(player.lastName)) {
                name.append(player.lastName);
            }
            setPlayerName(name.toString());
        }
    }
    private void setPlayerNumber(Player player) {
        // A null number is skipped; otherwise it is unboxed and formatted by StatsUtil.
        if (player.number != null) {
            setPlayerNumber(player.number);
        }
    }
    public void setPlayerName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mPlayerName.setText(name);
        }
    }
    public void setPlayerNumber(int number) {
        mPlayerNumber.setText(StatsUtil.formatIntegerObject(number));
    }
    public void setPlayerTeam(String team) {
        if (!TextUtils.isEmpty(team)) {
            mPlayerTeam.setText(team);
        }
    }
    /**
     * Shown as Java float text, so 12f reads "12.0".
     */
    public void setStatValue(float value) {
        mStatValue.setText(String.valueOf(value));
    }
}
