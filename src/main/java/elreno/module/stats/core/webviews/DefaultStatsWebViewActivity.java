/*
 * Shows a stats web page in the web view fragment declared in its layout. The URL comes from the
 * launch extras under the URL key and is handed to that fragment once creation has finished.
 */
package elreno.module.stats.core.webviews;

import android.os.Bundle;

import com.melrera.elreno.module.stats.core.R;

import elreno.module.ModuleActivity;

public class DefaultStatsWebViewActivity extends ModuleActivity {

    /**
     * Extras key that callers use to pass the page address.
     */
    public static final String URL = "mUrl";

    private DefaultStatsWebViewFragment mWebViewFragment;
    private String mUrl;

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null && extras.containsKey(URL)) {
            // If the extra is absent, mUrl stays null and that null is what loadUrl receives.
            mUrl = extras.getString(URL);
        }
    }

    @Override
    public int getContentResourceID() {
        return R.layout.default_stats_web_view_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The fragment comes from the layout by id; the cast assumes that id holds a
        // DefaultStatsWebViewFragment.
        mWebViewFragment = (DefaultStatsWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        mWebViewFragment.loadUrl(mUrl);
    }

}
