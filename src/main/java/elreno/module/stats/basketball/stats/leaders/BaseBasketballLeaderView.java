/*
 * Shows one basketball leader row: the player's name, jersey number when known, photo, the stat
 * value and one metadata line under the name. setLeader drives everything: it stores the leader,
 * fills the player fields, formats the value according to the stat type and pregame flag, then
 * shows either the team abbreviation or the player's default position. The layout and view lookup
 * are supplied through the getLayout and initializeViews overrides of NewBaseLeaderView.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.Player;
import com.melrera.fan360.StatType;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.stats.core.views.NewBaseLeaderView;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;
import elreno.view.PlayerImageView;

public class BaseBasketballLeaderView extends NewBaseLeaderView<BasketballLeader> {
    /**
     * Package-private so the leaders views in this package can read it; setValue reads its
     * statType, so it must be assigned before setValue runs.
     */
    BasketballLeader mLeader;

    private TextView mPlayerName;
    private TextView mPlayerNumber;
    private TextView mPlayerTeam;
    private TextView mPlayerStatValue;
    private PlayerImageView mPlayerPhoto;

    public BaseBasketballLeaderView(Context context) {
        this(context, null);
    }

    public BaseBasketballLeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBasketballLeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.stats_core_leader_view;
    }

    @Override
    protected void initializeViews() {
        mPlayerName = (TextView) findViewById(R.id.playerName);
        mPlayerNumber = (TextView) findViewById(R.id.playerNumber);
        mPlayerTeam = (TextView) findViewById(R.id.playerTeam);
        mPlayerStatValue = (TextView) findViewById(R.id.statValue);
        mPlayerPhoto = (PlayerImageView) findViewById(R.id.playerPhoto);
        mPlayerPhoto.setRetainImage(true);
    }

    /**
     * With a null player only the number is hidden; the name and photo keep whatever they last
     * showed.
     */
    private void setPlayer(Player player) {
        if (player != null) {
            mPlayerName.setText(StatsUtil.getFormattedShortName(player));
            if (player.number != null) {
                mPlayerNumber.setVisibility(View.VISIBLE);
                mPlayerNumber.setText(StatsUtil.formatIntegerObject(player.number));
            } else {
                mPlayerNumber.setVisibility(View.GONE);
            }
            mPlayerPhoto.loadPlayerImage(player);
        } else {
            mPlayerNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Set the value in to the stat value text view.
     * Pregame values and percentages are shown with a single decimal;
     * other values are rounded to an Integer for display.
     */
    private void setValue(Double value, boolean pregame) {

        // Pregame values and the three percentage stats get one decimal, so 12.46 shows as "12.5";
        // every other stat is rounded, so 23.6 points shows as "24".
        if ((pregame) || (mLeader.statType == StatType.FIELD_GOAL_PERCENTAGE) || (mLeader.statType == StatType.FREE_THROW_PERCENTAGE)
                || (mLeader.statType == StatType.THREE_POINT_PERCENTAGE)) {
            // A null value leaves the text view unchanged in both branches.
            if (value != null) {
                mPlayerStatValue.setText(StatsUtil.formatDoubleToSingleDecimal(value));
            }
        } else {
            if (value != null) {
                long rounded = (Math.round(value));
                // A rounded value at or beyond either int limit is not shown and the previous text
                // stays.
                if ((rounded < Integer.MAX_VALUE) && (rounded > Integer.MIN_VALUE)) {
                    int reformattedValue = (int) rounded;
                    mPlayerStatValue.setText(StatsUtil.formatIntegerObject(reformattedValue));
                }
            }
        }
    }

    @Override
    public BasketballLeader getLeader() {
        return mLeader;
    }

    @Override
    public void setLeader(BasketballLeader leader) {
        // The public entry point always formats as in-game and shows the player's position.
        setLeader(leader, false, false);
    }

    /**
     * The leader must not be null; mLeader is assigned before setValue because setValue reads
     * mLeader.statType.
     */
    protected void setLeader(BasketballLeader leader, boolean pregame, boolean inLeague) {
        mLeader = leader;
        setPlayer(leader.player);
        setValue(leader.value, pregame);

        // In a league list the metadata line shows the localized team abbreviation; otherwise it
        // shows the player's default position.
        if (inLeague){
            setMetadata(LocalizedStringUtil.getString(leader.teamAbbreviation));
        } else {
            setMetadata(StatsUtil.getDefaultPosition(leader.player));
        }
    }

    private void setMetadata(String metadata) {
        mPlayerTeam.setText(metadata);
    }
}
