/*
 * Checks the tweet toolbar on the social screen: favourite, retweet and reply with a
 * Twitter-linked account, the connect prompt for a guest or an account without Twitter, and the
 * rollback when the session is gone. Helpers from MediaSocialActivityTest open the screen and pick
 * rows and lists. signInWithTwitter runs before openSocialAfter so the screen opens with the
 * linked account. Actions are checked by the POST lines in the request log from Signed.standIn and
 * by the button drawable, clickability or tweet flag afterwards.
 */
package elreno.module.media;

import static elreno.module.dimension.Signed.standIn;
import static elreno.module.media.MediaSocialActivityTest.list;
import static elreno.module.media.MediaSocialActivityTest.openSocial;
import static elreno.module.media.MediaSocialActivityTest.openSocialAfter;
import static elreno.module.media.MediaSocialActivityTest.row;
import static elreno.module.media.MediaSocialActivityTest.signInWithTwitter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melrera.elreno.fan360.twitter.Tweet;
import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import elreno.StartApp;
import elreno.module.dimension.Signed;
import elreno.module.media.twitter.MediaTwitterTimelineFragment;
import elreno.module.media.twitter.TwitterRowView;
import elreno.manager.ServiceManager;

@RunWith(RobolectricTestRunner.class)
public class TweetActionsTest
{
    @Test
    public void aTwitterAccountFavouritesRetweetsAndRepliesThroughTheService() throws Exception
    {
        // Index 1 of the launched screens is the one the social screen is opened from.
        android.app.Activity first = StartApp.launch(2).get(1);
        signInWithTwitter();
        MediaSocialActivity social = openSocialAfter(first);

        TwitterRowView tweet = row(social, 0);
        ImageButton favorite = (ImageButton) tweet.findViewById(R.id.tweetFavoriteButton);
        favorite.performClick();
        StartApp.settle(1000);
        // The first row is tweet 1006.
        assertTrue(standIn().requests().contains("POST /core/twitter/favorites/create?id=1006"));
        // getCreatedFromResId tells which drawable the button shows; after the settle it is the on
        // state.
        assertEquals(R.drawable.tweet_toolbar_favorite_on, shadowOf(favorite.getDrawable()).getCreatedFromResId());

        ImageButton retweet = (ImageButton) tweet.findViewById(R.id.tweetRetweetButton);
        retweet.performClick();
        // The retweet goes through an alert dialog and is posted once its positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        assertTrue(standIn().requests().contains("POST /core/twitter/status/retweet/1006"));
        // A retweeted tweet cannot be retweeted again from its button.
        assertFalse(retweet.isClickable());

        // Row 2 is tweet 1004, as the reply's in_reply_to_status_id shows.
        row(social, 2).findViewById(R.id.tweetReplyButton).performClick();
        StartApp.settle(500);
        // The composer is a DialogFragment found by its tag; its dialog holds the text field and
        // counter.
        Dialog composer = ((DialogFragment) social.getSupportFragmentManager().findFragmentByTag("TweetComposer")).getDialog();
        EditText text = (EditText) composer.findViewById(R.id.tweetEditText);
        TextView counter = (TextView) composer.findViewById(R.id.tweetTextCounter);
        assertEquals("@utahjazz ", text.getText().toString());
        // The counter shows characters left of 140: "@utahjazz " is 10 characters, so 140 - 10 =
        // 130.
        assertEquals("130", counter.getText().toString());

        // Appends 140 x's, making 150 characters in all.
        text.append(new String(new char[140]).replace('\0', 'x'));
        // 140 - 150 = -10; over the limit the counter turns red and the send button is disabled.
        assertEquals("-10", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        assertFalse(((AlertDialog) composer).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // Back within the limit, the send button can post again.
        text.setText("@utahjazz Go Jazz");
        ((AlertDialog) composer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        // The reply text is percent-encoded, @ as %40 and spaces as %20, and carries the id of the
        // tweet answered.
        assertTrue(standIn().requests().contains("POST /core/twitter/status/update?text=%40utahjazz%20Go%20Jazz&in_reply_to_status_id=1004"));
    }

    @Test
    public void aGuestOrAnAccountWithoutTwitterIsAskedToConnectFirst()
    {
        // A guest opens the screen without signing in.
        MediaSocialActivity social = openSocial();
        TwitterRowView tweet = row(social, 0);

        tweet.findViewById(R.id.tweetFavoriteButton).performClick();
        assertRequiresAuth(social);

        // An account signed in by email and password but without Twitter gets the same prompt for
        // reply and retweet.
        social = openSocialAfter(Signed.home("fan@example.com", "jazz1234"));
        tweet = row(social, 0);
        tweet.findViewById(R.id.tweetReplyButton).performClick();
        assertRequiresAuth(social);
        tweet.findViewById(R.id.tweetRetweetButton).performClick();
        assertRequiresAuth(social);
        // No action by either user may have reached the service's Twitter endpoints.
        for (String line : standIn().requests())
        {
            assertFalse(line, line.startsWith("POST /core/twitter/"));
        }
    }

    @Test
    public void aRefusedSessionUndoesTheFavouriteAndAsksToReconnect() throws Exception
    {
        android.app.Activity first = StartApp.launch(2).get(1);
        signInWithTwitter();
        MediaSocialActivity social = openSocialAfter(first);
        // The session is removed after the screen is open, so the row still offers the action but
        // the service refuses it.
        ServiceManager.getDefault().getAccountService().deleteSession(null);
        StartApp.settle(500);

        TwitterRowView tweet = row(social, 0);
        ImageButton favorite = (ImageButton) tweet.findViewById(R.id.tweetFavoriteButton);
        favorite.performClick();
        StartApp.settle(1000);

        // A refused call shows the reconnect message, not the connect-first one.
        assertEquals(social.getString(R.string.media_social_twitter_connection_requires_reconnect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The drawable is back to off and the tweet model's flag is reset as well, so the
        // favourite is undone in data and on screen.
        assertEquals(R.drawable.tweet_toolbar_favorite, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        assertFalse(((Tweet) list(social, MediaTwitterTimelineFragment.class).getAdapter().getItem(0)).getRetweetFavorited());
    }

    private static void assertRequiresAuth(MediaSocialActivity social)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(social.getString(R.string.media_social_tweet_requires_auth), shadowOf(dialog).getMessage().toString());
        // Dismissing matters: if the next action shows no new dialog, this dismissed one is still
        // the latest and isShowing fails.
        dialog.dismiss();
    }
}
