/*
 * Player bio card that inflates its layout and looks up its child views once in the constructor,
 * then fills them from a Player on each setPlayer call. A missing jersey number hides the number
 * view. A missing position, or a missing school and birthplace, leaves whatever text those views
 * already hold from an earlier call. Photo border settings are applied once at construction, so
 * they stay fixed across player changes.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.core.R;

import elreno.util.DateFormatUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.PlayerUtil;
import elreno.util.StatsUtil;
import elreno.view.PlayerImageView;

public class BasePlayerBioView extends RelativeLayout {

    private PlayerImageView mPlayerPhoto;
    private TextView mPlayerNumber;
    private TextView mPlayerName;
    private TextView mPlayerPosition;
    private TextView mHeightValue;
    private TextView mWeightValue;
    private TextView mDobValue;
    private TextView mPlayerSchool;

    public BasePlayerBioView(Context context) {
        this(context, null);
    }

    public BasePlayerBioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every construction path inflates the layout and
     * configures the photo border.
     */
    public BasePlayerBioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.stats_core_player_bio, this);

        mPlayerPhoto = (PlayerImageView) findViewById(R.id.playerPhoto);
        mPlayerNumber = (TextView) findViewById(R.id.playerNumber);
        mPlayerName = (TextView) findViewById(R.id.playerName);
        mPlayerPosition = (TextView) findViewById(R.id.playerPosition);
        mHeightValue = (TextView) findViewById(R.id.heightValue);
        mWeightValue = (TextView) findViewById(R.id.weightValue);
        mDobValue = (TextView) findViewById(R.id.dobValue);
        mPlayerSchool = (TextView) findViewById(R.id.playerSchool);

        mPlayerPhoto.setBorderStyle(1);
        mPlayerPhoto.setBorderColorResource(R.color.default_image_border);
        mPlayerPhoto.setBorderWidth(
                getResources().getDimensionPixelSize(R.dimen.stats_core_player_image_border));
    }

    public void setPlayer(Player player) {
        mPlayerPhoto.loadPlayerImage(player);
        // Null first or last names become empty strings and trim drops the leftover space, so a
        // player with only the last name "Smith" shows "Smith" rather than " Smith".
        mPlayerName.setText(((player.firstName != null ? player.firstName : "") + " "
                + (player.lastName != null ? player.lastName : "")).trim());
        if (player.number != null) {
            mPlayerNumber.setVisibility(View.VISIBLE);
            mPlayerNumber.setText(StatsUtil.formatIntegerObject(player.number));
        } else {
            mPlayerNumber.setVisibility(View.GONE);
        }

        // Only the first position returned by the collection's iterator is shown, upper-cased
        // through the localized string helper.
        if (player.positions != null && !player.positions.isEmpty()) {
            if (player.positions.iterator() != null) {
                mPlayerPosition.setText(LocalizedStringUtil.getStringAllCaps(
                        player.positions.iterator().next().name));
            }

        }

        // Weight, height and birth date are formatted by helpers from the whole player or its
        // date, so their handling of missing values is decided there, not in this method.
        mWeightValue.setText(PlayerUtil.formatWeight(player));
        mHeightValue.setText(PlayerUtil.formatHeight(player));

        mDobValue.setText(DateFormatUtil.getBirthDate(getContext(), player.dateOfBirth));

        // The school or city takes priority over the birthplace. When both are empty, the school
        // view keeps its previous text.
        if (!TextUtils.isEmpty(player.schoolOrCity)) {
            mPlayerSchool.setText(player.schoolOrCity);
        } else if (!TextUtils.isEmpty(player.birthplace)) {
            mPlayerSchool.setText(player.birthplace);
        }

        // Marks the name view as selected, the state a TextView needs for marquee scrolling when
        // its layout uses that ellipsize mode.
        mPlayerName.setSelected(true);
    }
}
