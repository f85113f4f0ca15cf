/*
 * Hosts the Twitter web sign-in fragment and loads the URL passed in the launching intent.
 * parseExtras stores that URL, and onPostCreate finds the fragment declared in the layout and
 * hands it the URL.
 */
package elreno.module.auth;

import android.os.Bundle;

import com.melrera.elreno.core.R;

import elreno.module.ElrenoActivity;

public class TwitterWebViewAuthActivity extends ElrenoActivity
{
    public static final String URL = "mUrl";
    private TwitterWebViewAuthFragment twitterAuthFragment;
    private String mUrl;

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        twitterAuthFragment = (TwitterWebViewAuthFragment) getSupportFragmentManager().findFragmentById(R.id.twitterAuthFragment);
        twitterAuthFragment.loadUrl(mUrl);
    }

    @Override
    public int getContentResourceID()
    {
        return R.layout.twitter_web_view_activity;
    }

    @Override
    public void parseExtras(Bundle extras)
    {
        super.parseExtras(extras);
        if (extras != null)
        {
        	 // Without this key, mUrl is still null when onPostCreate passes it to loadUrl.
        	 if (extras.containsKey(URL))
             {
                 mUrl = extras.getString(URL);
             }   
        }
       
    }
}
