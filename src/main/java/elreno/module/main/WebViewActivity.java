/*
 * Shows a web page in a fragment. parseExtras stores the URL passed under the URL extra key, and
 * onPostCreate loads it into the layout's web view fragment.
 */
package elreno.module.main;

import android.os.Bundle;

import com.melrera.elreno.core.R;

import elreno.module.ModuleActivity;

public class WebViewActivity extends ModuleActivity {
    public static final String URL = "mUrl";
    private String mUrl;
    private WebViewFragment mWebViewFragment;

    @Override
    public int getContentResourceID() {
        return R.layout.web_view_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null && extras.containsKey(URL)) {
            mUrl = extras.getString(URL);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mUrl is still null here when the extras lacked the URL key.
        mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        mWebViewFragment.loadUrl(mUrl);
    }
}
