/*
 * Shows one player's bio page, all read from a Player parsed from the JSON argument: number, name
 * with birthplace, birth date, height, weight, first position, bio text and image. onCreateView
 * binds the views and at once parses and fills them, so parseArguments must already have read the
 * argument when the view is created. A pause flag triggers a refill on resume, and the image
 * drawable cleared on stop is reloaded by that refill. A null or unparsable player leaves every
 * view as the layout defines it.
 */
package elreno.module.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPosition;
import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;
import elreno.util.BitmapUtil;
import elreno.util.DateFormatUtil;
import elreno.util.JacksonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.PlayerUtil;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;

public class PlayerBioFragment extends BaseModuleFragment {

    private static final String TAG = "PlayerBioFragment";

    /**
     * Argument key that PlayerBioHomeFragment's adapter uses for the serialized player.
     */
    public static final String PLAYER_JSON = "playerJson";

    /**
     * True between onPause and the next onResume, so onResume can tell a return from the first
     * start.
     */
    private boolean mIsPaused = false;

    TextView heigthLabel;
    TextView weightLabel;
    TextView dobLabel;

    TextView playerNumberSign;
    TextView playerNumber;
    TextView playerName;
    TextView playerPosition;
    TextView playerHeight;
    TextView playerWeight;
    TextView playerBirthdate;
    TextView playerBio;
    SimpleAssetImageView playerImage;

    private String playerJson;
    private Player mPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_bio_fragment, container, false);
        heigthLabel = (TextView) view.findViewById(R.id.heigthLabel);
        weightLabel = (TextView) view.findViewById(R.id.weightLabel);
        dobLabel = (TextView) view.findViewById(R.id.dobLabel);
        playerNumberSign = (TextView) view.findViewById(R.id.playerNumberSign);
        playerNumber = (TextView) view.findViewById(R.id.playerNumber);
        playerName = (TextView) view.findViewById(R.id.playerName);
        playerPosition = (TextView) view.findViewById(R.id.playerPosition);
        playerHeight = (TextView) view.findViewById(R.id.playerHeight);
        playerWeight = (TextView) view.findViewById(R.id.playerWeight);
        playerBirthdate = (TextView) view.findViewById(R.id.playerBirthdate);
        playerBio = (TextView) view.findViewById(R.id.playerBio);
        playerImage = (SimpleAssetImageView) view.findViewById(R.id.playerImage);
        // Runs before the view is returned, so all the fields bound above are set by then.
        afterViews();
        return view;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        if (arguments != null) {
            if (arguments.containsKey(PLAYER_JSON)) {
                playerJson = arguments.getString(PLAYER_JSON);
            }
        }
    }

    @Override
    public void onResume() {
        // The first resume skips the refresh because afterViews already filled the views; later
        // resumes refill them.
        if (mIsPaused) {
            updateViews();
        }

        mIsPaused = false;

        super.onResume();
    }

    @Override
    public void onStop() {
        // Frees the image while stopped; onPause always precedes onStop, so the next onResume
        // reloads the image through updateViews.
        playerImage.clearImageDrawable();
        super.onStop();
    }

    @Override
    public void onPause() {
        mIsPaused = true;

        super.onPause();
    }

    private void afterViews() {
        if (!TextUtils.isEmpty(playerJson)) {
            try {
                // On failure the error is logged and mPlayer stays null.
                mPlayer = JacksonUtil.fromJson(playerJson, Player.class);
            } catch (Exception e) {
                Log.e(PlayerBioFragment.TAG, "Invalid player json format.", e);
            }
        }

        updateViews();
    }

    private void updateViews() {
        // Nothing is touched without a player.
        if (mPlayer != null) {
            // A missing number hides only the number view; playerNumberSign keeps its layout
            // visibility.
            if (mPlayer.number != null) {
                playerNumber.setVisibility(View.VISIBLE);
                playerNumber.setText(StatsUtil.formatIntegerObject(mPlayer.number));
            } else {
                playerNumber.setVisibility(View.GONE);
            }

            // A missing name part or birthplace is left out rather than printed as the text "null".
            String name = ((mPlayer.firstName != null ? mPlayer.firstName : "") + " "
                    + (mPlayer.lastName != null ? mPlayer.lastName : "")).trim();
            // For first name Ana, no last name and birthplace Lima, the trimmed name is Ana and
            // the text becomes Ana - Lima; without a birthplace only the name is shown.
            playerName.setText(mPlayer.birthplace != null ? name + " - " + mPlayer.birthplace : name);

            playerBirthdate.setText(DateFormatUtil.getBirthDate(getActivity(), mPlayer.dateOfBirth));

            playerHeight.setText(PlayerUtil.formatHeight(mPlayer));

            // Only the first element the position collection's iterator yields is shown,
            // upper-cased; with no positions the view keeps its previous text.
            if (mPlayer.positions != null && !mPlayer.positions.isEmpty()) {
                PlayerPosition playerPosition_ = mPlayer.positions.iterator().next();
                playerPosition.setText(LocalizedStringUtil.getStringAllCaps(playerPosition_.name));
            }

            playerWeight.setText(PlayerUtil.formatWeight(mPlayer));

            // Lets a long bio scroll inside its own TextView.
            playerBio.setMovementMethod(new ScrollingMovementMethod());
            playerBio.setText(mPlayer.bio);
            // The scale factor is set before loadAsset so the asset loads at the device's scaling.
            playerImage.setScaleFactor(BitmapUtil.getImageScalingFactor(getContext()));
            playerImage.loadAsset(mPlayer.primaryAssetId, false);
            // A TextView needs the selected state to run a marquee when its layout sets that
            // ellipsize mode.
            playerName.setSelected(true);
        }
    }
}
