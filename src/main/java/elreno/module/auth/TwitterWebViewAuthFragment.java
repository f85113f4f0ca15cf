/*
 * Runs Twitter's OAuth sign-in inside a web view and returns the verifier to the activity that
 * launched it. afterViews turns off caching and saved passwords and form data, then clears all
 * cookies, so each sign-in starts without an earlier session. The custom WebViewClient shows
 * progress while a page loads and hides it when the page finishes. It also toasts load errors and
 * catches the callback redirect.
 */
package elreno.module.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import elreno.module.main.WebViewFragment;
import elreno.util.TwitterUtil;

public class TwitterWebViewAuthFragment extends WebViewFragment
{

    @Override
    public void afterViews()
    {
    	super.afterViews();
        //clearing cache and cookies to make new request    
        getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getWebView().getSettings().setSavePassword(false);
        getWebView().getSettings().setSaveFormData(false);
        
        // The sync manager is created before CookieManager is used, as older Android versions
        // require.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    protected WebViewClient initWebViewClient()
    {
        return new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                showProgress();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean returnValue = false;
                // A URL containing the callback URL anywhere matches, not only at its start. The
                // verifier is read from the query, so "...?oauth_token=a&oauth_verifier=b" gives
                // "b", and a URL without that parameter gives null. Returning true stops the web
                // view from loading the callback page. Returning false for every other URL lets
                // the web view load it normally.
                if (url.contains(TwitterUtil.mTwitterCallbackUrl)) 
                {
                    Uri uri = Uri.parse(url);
                    String accessKey = uri.getQueryParameter("oauth_verifier");
                    
                    Intent i = new Intent();
                    i.putExtra(TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY, accessKey);
                    // TWITTER_REQUEST_CODE is passed as the result code, so the caller receives
                    // that value together with the verifier extra.
                    getActivity().setResult(TwitterUtil.TWITTER_REQUEST_CODE, i);
                    getActivity().finish();
                    returnValue = true;
                }
               
                return returnValue;
            }
        };
    }
}
