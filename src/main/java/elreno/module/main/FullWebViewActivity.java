/*
 * Hosts a FullWebViewFragment and opens the external URL passed in the launching intent. Back
 * presses go to the fragment's history before closing the activity.
 */
package elreno.module.main;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;

import elreno.module.ModuleActivity;

public class FullWebViewActivity extends ModuleActivity {

    private FullWebViewFragment fullWebViewFragment;
    private String mExternalUrl;

    @Override
    public int getContentResourceID() { return R.layout.full_web_view_activity; }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if( extras != null){
            if( extras.containsKey(ConfigValueTypeCode.EXTERNAL_URL.toString())) {
                // The extras check decides whether to read, but the value is taken from the
                // intent.
                mExternalUrl = getIntent().getStringExtra(ConfigValueTypeCode.EXTERNAL_URL.toString());
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fullWebViewFragment = (FullWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fullWebViewFragment);
        // Loads only when a non-empty URL was read in parseExtras.
        if( !TextUtils.isEmpty(mExternalUrl)) {
            fullWebViewFragment.loadUrl(mExternalUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's default back runs only when navigateBack returns false.
        if (!fullWebViewFragment.navigateBack()) {
            super.onBackPressed();
        }
    }
}
