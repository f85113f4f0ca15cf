/*
 * Shows one player's bio page. onCreateView inflates the layout and keeps references to its views,
 * and parseArguments stores the player JSON argument. onActivityCreated then decodes that JSON
 * into a Player and fills the views. This order is needed because initPlayerBio writes to the view
 * fields, which are only set once onCreateView has run. Missing optional fields are shown as
 * blanks, hidden labels or placeholders.
 */
package elreno.module.stats.basketball.players;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPosition;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.BaseModuleFragment;
import elreno.module.stats.basketball.util.BasketballUtils;
import elreno.util.BitmapUtil;
import elreno.util.JacksonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.PlayerUtil;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;

public class BasketballPlayerBioFragment extends BaseModuleFragment {
    private Player mPlayer;

    private TextView playerNumberSign;
    private TextView playerNumber;
    private TextView playerName;
    private TextView playerPosition;
    private TextView playerHeight;
    private TextView playerWeight;
    private TextView playerBirthdate;
    private TextView playerBio;
    private TextView noBioAvailable;
    private SimpleAssetImageView playerImage;
    private TextView playerSchoolOrCity;

    public static final String PLAYER_JSON = "playerJson";

    private String mPlayerJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.basketball_player_bio_fragment, container, false);

        //gather resources
        playerNumberSign = (TextView) v.findViewById(R.id.playerNumberSign);
        playerNumber = (TextView) v.findViewById(R.id.playerNumber);
        playerName = (TextView) v.findViewById(R.id.playerName);
        playerPosition = (TextView) v.findViewById(R.id.playerPosition);
        playerHeight = (TextView) v.findViewById(R.id.playerHeight);
        playerWeight = (TextView) v.findViewById(R.id.playerWeight);
        playerBirthdate = (TextView) v.findViewById(R.id.playerBirthdate);
        playerBio = (TextView) v.findViewById(R.id.playerBio);
        playerSchoolOrCity = (TextView) v.findViewById(R.id.playerSchoolOrCity);
        noBioAvailable = (TextView) v.findViewById(R.id.noBioAvailable);
        playerImage = (SimpleAssetImageView) v.findViewById(R.id.playerImage);

        return v;
    }

    public void parseArguments(Bundle args) {
        super.parseArguments(args);

        if (args != null) {
            if (args.containsKey(PLAYER_JSON)) {
                mPlayerJson = args.getString(PLAYER_JSON);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing or empty JSON argument stops the fragment here instead of showing an empty
        // page.
        if (TextUtils.isEmpty(mPlayerJson)) {
            throw new IllegalArgumentException("Player bio fragment needs to receive a player json argument so it will know which player to show");
        }

        mPlayer = JacksonUtil.fromJson(mPlayerJson, Player.class);
        initPlayerBio();
    }

    private void initPlayerBio() {

        // If decoding yields null, every view keeps whatever its layout defines. Within this block
        // the name is first and last name joined by a space and trimmed, so a null first name with
        // last name "Smith" gives " Smith", which becomes "Smith".
        if (mPlayer != null) {
            // Player number
            if (mPlayer.number != null) {
                playerNumber.setVisibility(View.VISIBLE);
                playerNumberSign.setVisibility(View.VISIBLE);
                playerNumber.setText(StatsUtil.formatIntegerObject(mPlayer.number));
            } else {
                // INVISIBLE is used instead of GONE so the number and its sign keep their layout
                // space and nearby views do not shift.
                playerNumber.setVisibility(View.INVISIBLE);
                playerNumberSign.setVisibility(View.INVISIBLE);
            }
            // Player name
            playerName.setText(((mPlayer.firstName != null ? mPlayer.firstName : "") + " "
                    + (mPlayer.lastName != null ? mPlayer.lastName : "")).trim());
            // Player height
            playerHeight.setText(" " + PlayerUtil.formatHeight(mPlayer));

            // Only the first position the collection's iterator returns is shown. With no
            // positions, the position text is left as the layout sets it.
            if (mPlayer.positions != null && !mPlayer.positions.isEmpty()) {
                PlayerPosition position = mPlayer.positions.iterator().next();
                playerPosition.setText(LocalizedStringUtil.getStringAllCaps(position.name));
            }

            // Player weight
            playerWeight.setText(" " + mPlayer.weight);

            // Player bio
            if (TextUtils.isEmpty(mPlayer.bio)) {
                // The bio text is cleared explicitly and the placeholder label is shown.
                playerBio.setText("");
                noBioAvailable.setVisibility(View.VISIBLE);
            } else {
                noBioAvailable.setVisibility(View.GONE);
                // The movement method lets a long bio scroll inside the TextView itself.
                playerBio.setMovementMethod(new ScrollingMovementMethod());
                playerBio.setText(mPlayer.bio);
            }

            // Player Image
            playerImage.setScaleFactor(BitmapUtil.getImageScalingFactor(getContext()));
            // The default avatar is set before loadAsset is called with the player's primary asset
            // id.
            playerImage.setDefaultImage(R.drawable.profile_avatar);
            playerImage.loadAsset(mPlayer.primaryAssetId, false);
            // need to set the text to selected so that it will marquee this needs to be called
            playerName.setSelected(true);
            // Player Birthdate
            playerBirthdate.setText(" " + BasketballUtils.getAgeBirthdate(getActivity(), mPlayer.dateOfBirth));
            // Player School or City
            if (TextUtils.isEmpty(mPlayer.schoolOrCity)) {
                // The leading space matches the other value fields, which all start with a space
                // after their labels.
                playerSchoolOrCity.setText(" Not Available");
            } else {
                playerSchoolOrCity.setText(" " + mPlayer.schoolOrCity);
            }
        }
    }
}
