/*
 * Tests the Twitter tab of the social screen and holds the helpers that InstagramTimelineTest
 * imports. openSocial launches the app, opens the social feature through its gate activity and
 * waits for both timelines to load. fragment, list and row locate a tab's fragment, its
 * pull-to-refresh list and a scrolled-in row. The cap tests add synthetic older tweets through
 * setTweets to bring the list to 200 rows and then check the paging request at its end.
 * signInWithTwitter runs the service's OAuth steps over HTTP and attaches the resulting token to
 * the signed-in account.
 */
package elreno.module.media;

import static elreno.module.dimension.Signed.received;
import static elreno.module.dimension.Signed.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;
import com.melrera.elreno.fan360.twitter.Tweet;
import com.melrera.fan360.PhotoContent;
import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.media.twitter.MediaTwitterTimelineFragment;
import elreno.module.media.twitter.TwitterRowView;
import elreno.task.RemoteCountdownTaskCallback;

@RunWith(RobolectricTestRunner.class)
public class MediaSocialActivityTest
{
    @Test
    public void twitterTabShowsTheOrganizationsTweetsWithTheirEntities()
    {
        MediaSocialActivity social = openSocial();
        List<String> texts = StartApp.texts(social.getWindow().getDecorView());

        assertTrue(texts.contains("Twitter"));
        assertTrue(texts.contains("Third quarter under way. Jazz lead 50-48. #TakeNote"));
        assertTrue(texts.contains("@utahjazz"));
        // The first timeline request asks for a page of 15 tweets.
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/twitter/timeline?count=15"));

        // Row 2 is a tweet whose link shows its display text.
        TwitterRowView link = row(social, 2);
        TextView text = (TextView) link.findViewById(R.id.tweetText);
        assertEquals("Warmups are done. Starting five coming up: jazz.example/lineup", text.getText().toString());
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // Tapping the link's first ClickableSpan starts a view intent with the tweet's short URL,
        // not the text shown in the row.
        assertEquals(Uri.parse("https://t.co/jzlineup"), shadowOf(social).getNextStartedActivity().getData());

        // Row 3 is a retweet, so it shows who retweeted as well as the original author and text.
        List<String> retweet = StartApp.texts(row(social, 3));
        assertTrue(retweet.contains("Utah Jazz retweeted"));
        assertTrue(retweet.contains("Jazz Fan Club"));
        assertTrue(retweet.contains("Road trip to Denver was worth it!"));
    }

    @Test
    public void scrollingToTheEndLoadsOlderTweetsAndRefreshAsksForNewerOnes()
    {
        MediaSocialActivity social = openSocial();
        ListView list = list(social, MediaTwitterTimelineFragment.class);
        // After the first load the list has 16 rows.
        assertEquals(16, list.getAdapter().getCount());

        // Selecting the last row, position 15, asks for older tweets.
        list.setSelection(15);
        StartApp.settle(1500);
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/twitter/timeline?max_id=992&count=15"));
        // The older page adds exactly one tweet, taking the count from 16 to 17, and that tweet is
        // shown at position 15.
        assertEquals(17, list.getAdapter().getCount());
        assertTrue(StartApp.texts(row(social, 15)).contains("Preseason opener is in the books."));

        ((MediaTwitterTimelineFragment) fragment(social, MediaTwitterTimelineFragment.class)).onRefresh();
        // The refresh asks with since_id=1006 and adds nothing, so the count stays at 17.
        StartApp.settle(1000);
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/twitter/timeline?since_id=1006&count=15"));
        assertEquals(17, list.getAdapter().getCount());
    }

    // Guards the loading row of a timeline one tweet short of its 200 cap (drawing it threw IndexOutOfBounds).
    @Test
    public void aTimelineOneTweetShortOfItsCapStillEndsInTheLoadingRow()
    {
        MediaSocialActivity social = openSocial();
        ListView list = list(social, MediaTwitterTimelineFragment.class);
        ((MediaTwitterTimelineFragment) fragment(social, MediaTwitterTimelineFragment.class)).setTweets(older(list, 184), false);
        // 16 rows plus 184 added tweets make exactly 200.
        assertEquals(200, list.getAdapter().getCount());

        list.setSelection(199);
        StartApp.settle(300);
        // The added tweets end with id 1, so the next older page is asked with max_id=1.
        received("GET /core/organizations/org-jazz/twitter/timeline?max_id=1&count=15");
        // At 199 rows the last row is still the loading row, not a tweet row.
        assertFalse(list.getChildAt(199 - list.getFirstVisiblePosition()) instanceof TwitterRowView);
    }

    // Guards a timeline filled to its 200 cap: its end, with no loading row, asked for a duplicate older page.
    @Test
    public void aTimelineFilledToItsCapAsksForNoMoreTweetsAtItsEnd()
    {
        MediaSocialActivity social = openSocial();
        ListView list = list(social, MediaTwitterTimelineFragment.class);
        ((MediaTwitterTimelineFragment) fragment(social, MediaTwitterTimelineFragment.class)).setTweets(older(list, 185), false);
        // 16 rows plus 185 tweets would be 201, but the list stops at 200.
        assertEquals(200, list.getAdapter().getCount());
        // Cleared so earlier paging requests cannot match the check below.
        standIn().clearRequests();

        list.setSelection(199);
        StartApp.settle(1500);
        assertFalse(standIn().requests().toString().contains("twitter/timeline?max_id"));
        assertEquals(200, list.getAdapter().getCount());
    }

    @Test
    public void aTweetPhotoOpensTheSinglePhotoViewer()
    {
        MediaSocialActivity social = openSocial();
        // Row 1 is a tweet with a picture; tapping it starts the single-photo viewer.
        row(social, 1).findViewById(R.id.tweetImage).performClick();

        Intent intent = shadowOf(social).getNextStartedActivity();
        assertEquals(MediaSinglePhotoViewerActivity.class.getName(), intent.getComponent().getClassName());
        PhotoContent photo = intent.getParcelableExtra(MediaSinglePhotoViewerActivity.PHOTO_CONTENT);
        // The tweet picture travels as an external URL in PhotoContent, not as an asset id.
        assertEquals("https://images.example.com/jazz/tweet-1005.png", photo.externalUrl);
        StartApp.start(intent);
        // The viewer loads external pictures through the service's external-asset endpoint, with
        // the URL form-encoded in the query.
        received("GET /content/external-asset?url=https%3A%2F%2Fimages.example.com%2Fjazz%2Ftweet-1005.png");
    }

    // ------------------------------------------------------------------------------------------

    /** From the app's start, the social feature through the gatekeeper, with both timelines loaded. */
    static MediaSocialActivity openSocial()
    {
        Activity first = StartApp.launch(2).get(1);
        return openSocialAfter(first);
    }

    /**
     * Opens the social feature from whatever activity is current, so a test can arrive there after
     * signing in or from another screen.
     */
    static MediaSocialActivity openSocialAfter(Activity current)
    {
        // The phone's media player takes any video the Instagram tab shows inline.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source)
            {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        // Cleared first, so tests see only the requests made while opening the feature and
        // afterwards.
        standIn().clearRequests();
        // The implicit action, the app package plus ".MEDIA_SOCIAL", opens the gate, which then
        // starts the social screen; the test waits up to 5 seconds for it.
        Activity gate = StartApp.start(new Intent(current.getPackageName() + ".MEDIA_SOCIAL"));
        Activity social = StartApp.start(StartApp.waitForStartedActivity(gate, 5000));
        // 1500 ms gives both the Twitter and the Instagram timelines time to load.
        StartApp.settle(1500);
        return (MediaSocialActivity) social;
    }

    /**
     * Signs in with a Twitter account: the stand-in's OAuth steps give the access token, which the
     * app posts to the service and then loads the account, as the sign-in selection does.
     */
    static void signInWithTwitter() throws Exception
    {
        // Runs the three OAuth steps in order: request token, authenticate for a verifier, then
        // exchange both for the access token and secret.
        String oauth = standIn().getBaseUrl() + "oauth/";
        Uri requestToken = form(oauth + "request_token?oauth_consumer_key=standin-consumer-key&oauth_callback=http%3A%2F%2Flocalhost%2Fcb");
        Uri verifier = form(oauth + "authenticate?oauth_token=" + requestToken.getQueryParameter("oauth_token"));
        Uri access = form(oauth + "access_token?oauth_token=" + requestToken.getQueryParameter("oauth_token")
                + "&oauth_verifier=" + verifier.getQueryParameter("oauth_verifier"));
        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.tokenProvider = new ReferenceTerm<AccountConnectionTokenProviderTypeCode>(AccountConnectionTokenProviderTypeCode.TWITTER);
        request.token = access.getQueryParameter("oauth_token");
        request.secret = access.getQueryParameter("oauth_token_secret");
        // Passes a null callback, so the settle below is the only wait for the connection call to
        // finish.
        ElrenoProxy.getInstance().getAuthenticationManager().authenticateConnection(request, null);
        StartApp.settle(1000);
        ElrenoProxy proxy = ElrenoProxy.getInstance();
        // Reloads the account with the stored id and token so the account manager sees the new
        // Twitter connection; the countdown callback does nothing.
        proxy.initElrenoForAccount(proxy.getSettings().getActiveFanId(), proxy.getSettings().getActiveFanAuthToken(),
                new RemoteCountdownTaskCallback()
                {
                    @Override
                    protected void onCountdownComplete()
                    {
                    }
                });
        StartApp.settle(1000);
        assertTrue(proxy.getAccountManager().getAccount().hasTwitter());
    }

    /** The answer of a stand-in OAuth step (or the query of its redirect) as a query string. */
    private static Uri form(String url) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed so the Location header, which carries the step's answer in
        // its query, can be read.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        // Takes the query after '?' from a redirect; otherwise it reads the whole body as one
        // token with the \A delimiter, which throws on an empty body.
        String body = location != null ? location.substring(location.indexOf('?') + 1)
                : new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The "?" prefix makes Uri.parse treat the text as a query, so getQueryParameter can
        // decode each field.
        return Uri.parse("?" + body);
    }

    static Fragment fragment(MediaSocialActivity social, Class<?> type)
    {
        // Returns the first attached fragment of the given type, and fails the test with an
        // AssertionError if there is none.
        for (Fragment fragment : social.getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(fragment))
            {
                return fragment;
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    static ListView list(MediaSocialActivity social, Class<?> type)
    {
        // Both timeline fragments use the same pullToRefreshList id, so the fragment type decides
        // which list is returned.
        return (ListView) fragment(social, type).getView().findViewById(R.id.pullToRefreshList);
    }

    /** Tweets older than the shown ones, ids count down to 1, by the newest tweet's user. */
    private static List<Tweet> older(ListView list, int count)
    {
        // Item 0 is the newest tweet, and its user is reused for every generated tweet.
        Tweet newest = (Tweet) list.getAdapter().getItem(0);
        List<Tweet> older = new ArrayList<Tweet>();
        // Ids count down from count to 1, so the last tweet in the list has id 1.
        for (int id = count; id > 0; id--)
        {
            Tweet tweet = new Tweet();
            tweet.id_str = String.valueOf(id);
            tweet.text = "Older tweet " + id;
            tweet.user = newest.user;
            older.add(tweet);
        }
        return older;
    }

    /** The row the Twitter tab shows at a position, scrolled into view. */
    static TwitterRowView row(MediaSocialActivity social, int position)
    {
        ListView list = list(social, MediaTwitterTimelineFragment.class);
        list.setSelection(position);
        StartApp.settle(300);
        // getChildAt indexes only the visible children, so the first visible position is
        // subtracted.
        return (TwitterRowView) list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
