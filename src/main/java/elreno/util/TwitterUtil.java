/*
 * Starts a Twitter OAuth sign-in from a fragment and keeps the resulting client and request token
 * in static fields for later steps. signInTwitter builds a client from the consumer key and
 * secret, then fetches a request token on a background thread. It opens TwitterWebViewAuthActivity
 * with the authentication URL, using TWITTER_REQUEST_CODE so the fragment can recognise the
 * result. getTwitter and getRequestToken hand back whatever the most recent sign-in stored.
 */
package elreno.util;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melrera.elreno.core.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import elreno.ElrenoProxy;
import elreno.module.auth.TwitterWebViewAuthActivity;
import elreno.view.StatusToast;

/**
 * Utils used to help facilitate Twitter auth logic.
 */
public class TwitterUtil {

    /**
     * Shared by every caller and replaced on each signInTwitter call, so a second sign-in discards
     * the first client.
     */
    private static Twitter mTwitter;
    /**
     * Written from the background thread; stays null until the first token request succeeds.
     */
    private static RequestToken mToken;

    /**
     * Passed to startActivityForResult, so the fragment's result handler must check for this
     * value.
     */
    public static final int TWITTER_REQUEST_CODE = 42;
    public static final String TWITTER_EXTRA_VERIFIER_KEY = "access key";

    private static String mTwitterConsumerString;
    private static String mTwitterConsumerSecret;
    public static String mTwitterCallbackUrl;

    static {
        // These config strings are read once, when the class is first used, so ElrenoProxy's
        // application context must already be available then.
        mTwitterConsumerString = ElrenoProxy.getInstance().getApplicationContext().getString(R.string.config_twitter_consumer_key);
        mTwitterConsumerSecret = ElrenoProxy.getInstance().getApplicationContext().getString(R.string.config_twitter_consumer_secret);
        mTwitterCallbackUrl = ElrenoProxy.getInstance().getApplicationContext().getString(R.string.config_twitter_callback_url);
    }

    public static void signInTwitter(final Fragment fragment) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(mTwitterConsumerString);
        builder.setOAuthConsumerSecret(mTwitterConsumerSecret);

        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        // The client is stored before the thread starts, so getTwitter returns it at once even if
        // the token fetch later fails.
        mTwitter = factory.getInstance();

        // Fetching the request token is an HTTP call in twitter4j, so it runs off the calling
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mToken = mTwitter.getOAuthRequestToken(mTwitterCallbackUrl);
                    FragmentActivity activity = fragment.getActivity();
                    // The fragment may have detached while the request ran; the token is then
                    // kept, but no activity is launched.
                    if (activity == null || !fragment.isAdded()) {
                        return;
                    }
                    Intent i = new Intent(activity, TwitterWebViewAuthActivity.class).putExtra("mUrl", mToken.getAuthenticationURL());
                    fragment.startActivityForResult(i, TWITTER_REQUEST_CODE);
                } catch (final TwitterException e) {
                    final FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        // Toasts touch views, so the error is posted to the UI thread; it is
                        // skipped if the fragment has no activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StatusToast.showError(activity, e.toString());
                            }
                        });
                    }
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    public static Twitter getTwitter() {
        return mTwitter;
    }

    public static RequestToken getRequestToken() {
        return mToken;
    }
}
