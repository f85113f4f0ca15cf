/*
 * Shows a seat-upgrade web page in a hosted fragment. The page URL comes from the launching
 * intent's EXTERNAL_URL extra, is read in parseExtras, and is loaded once the activity has
 * finished creating. Each back press goes first to the fragment, which can consume it.
 */
package elreno.module.seatupgrade;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;

import elreno.module.ModuleActivity;

public class SeatUpgradeWebViewActivity extends ModuleActivity {
    private SeatUpgradeWebViewFragment mSeatUpgradeWebViewFragment;
    private String mExternalUrl;

    @Override
    public int getContentResourceID() {
        return R.layout.seat_upgrade_web_view_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if (extras != null && extras.containsKey(ConfigValueTypeCode.EXTERNAL_URL.toString())) {
            // The value is read from the activity's own intent, not from the extras bundle. If the
            // key is absent, mExternalUrl stays null.
            mExternalUrl = getIntent().getStringExtra(ConfigValueTypeCode.EXTERNAL_URL.toString());
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mSeatUpgradeWebViewFragment = (SeatUpgradeWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.seatUpgradeWebViewFragment);


        // With no URL, nothing is loaded into the fragment.
        if (TextUtils.isEmpty(mExternalUrl) == false) {
            mSeatUpgradeWebViewFragment.loadUrl(mExternalUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // navigateBack returns false when the fragment does not consume the press, and then the
        // activity's default back handling runs.
        if (mSeatUpgradeWebViewFragment.navigateBack() == false) {
            super.onBackPressed();
        }
    }
}
