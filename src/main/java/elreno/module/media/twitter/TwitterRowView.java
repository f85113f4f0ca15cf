/*
 * Shows one tweet as a card row and lets the user reply to, favorite, retweet, quote, share or
 * copy a link to it. update() binds a Tweet to the views, reading the shown author, text, entities
 * and ids through the getRetweet… accessors, and reuses already loaded images when the row's tag
 * already holds the tweet's id. The action handlers first check for an authenticated account
 * linked to Twitter, then call TwitterService. Their callbacks roll back the optimistically
 * changed Tweet model on failure and redraw a button only while mTweet still points at the same
 * Tweet. mTweet, the two lock flags and the shared retweet suffix are the state the handlers
 * share, and setFragmentManager must be called before any composer can open.
 */
package elreno.module.media.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.twitter.Tweet;
import com.melrera.elreno.fan360.twitter.TweetMedia;
import com.melrera.elreno.fan360.twitter.TweetUrl;
import com.melrera.elreno.fan360.twitter.TweetUserMention;
import com.melrera.elreno.module.media.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import elreno.ElrenoProxy;
import elreno.module.ModuleActivity;
import elreno.module.media.MediaServiceManager;
import elreno.module.media.MediaSinglePhotoViewerActivity;
import elreno.module.media.MediaUtil;
import elreno.module.media.service.TwitterService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.view.SimpleAssetImageView;
import elreno.view.card.CardViewContainer;

public class TwitterRowView extends CardViewContainer {

    /**
     * Pattern for the created-at strings, such as "Wed Aug 27 13:08:45 +0000 2008", where ZZZZZ
     * reads the numeric zone offset; it is parsed with Locale.ENGLISH so day and month names match
     * on devices set to any language.
     */
    private static final String TWITTER_DATE_FORMAT = "EEE MMM dd HH:mm:ss ZZZZZ yyyy";

    private TextView twitterRetweetedByName;
    private SimpleAssetImageView twitterProfileImage;
    private TextView twitterProfileName;
    private TextView twitterScreenName;
    private TextView tweetTime;
    private TextView tweetText;
    private SimpleAssetImageView tweetImage;

    private ImageButton tweetReplyBtn;
    private ImageButton tweetRetweetBtn;
    private ImageButton tweetFavoriteBtn;
    private ImageButton tweetMoreButton;

    /**
     * Static, so it is shared by every row; it is loaded once from resources with a leading space
     * so it can be appended directly to the retweeter's name.
     */
    private static String mRetweetedStr;
    private FragmentManager mFragmentManager;
    private Tweet mTweet;
    /**
     * Set while a retweet or favorite request is in flight and cleared in the callback's
     * onComplete, so repeated taps do not send a second request before the first returns.
     */
    private boolean mIsRetweetLocked;
    private boolean mIsFavoriteLocked;

    public TwitterRowView(Context context) {
        this(context, null);
    }

    public TwitterRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.media_twitter_row, this);

        twitterRetweetedByName = (TextView) findViewById(R.id.twitterRetweetedByName);
        twitterProfileImage = (SimpleAssetImageView) findViewById(R.id.twitterProfileImage);
        twitterProfileName = (TextView) findViewById(R.id.twitterProfileName);
        twitterScreenName = (TextView) findViewById(R.id.twitterScreenName);
        tweetTime = (TextView) findViewById(R.id.tweetTime);
        tweetText = (TextView) findViewById(R.id.tweetText);
        // Without a movement method the ClickableSpans built in update() would be drawn but would
        // never receive taps.
        tweetText.setMovementMethod(LinkMovementMethod.getInstance());
        tweetImage = (SimpleAssetImageView) findViewById(R.id.tweetImage);

        tweetReplyBtn = (ImageButton) findViewById(R.id.tweetReplyButton);
        tweetRetweetBtn = (ImageButton) findViewById(R.id.tweetRetweetButton);
        tweetFavoriteBtn = (ImageButton) findViewById(R.id.tweetFavoriteButton);
        tweetMoreButton = (ImageButton) findViewById(R.id.tweetMoreButton);

        // Only the first row constructed reads the resource; later rows find the static string
        // already filled.
        if (TextUtils.isEmpty(mRetweetedStr)) {
            mRetweetedStr = " " + context.getResources().getString(R.string.media_social_tweet_retweeted);
        }

        // Reply shows the sign-in alert when there is no Twitter connection and does nothing until
        // a tweet has been bound.
        tweetReplyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasTwitterConnectionAndShowAuthAlert(true)) {
                    if (mTweet != null) {
                        handleReplyForTweet(mTweet);
                    }
                }
            }
        });

        tweetFavoriteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasTwitterConnectionAndShowAuthAlert(true)) {
                    if (mTweet != null && !mIsFavoriteLocked) {
                        // The tweet is captured because mTweet can be replaced by update() when
                        // the row is recycled before the request returns.
                        final Tweet tweet = mTweet;
                        // Toggles from the current model value and writes it into the model at
                        // once, but the button image is only redrawn in the callback. Example: an
                        // unfavorited tweet gives postFavoriteState true; a false result sets it
                        // back to false and the plain favorite image is shown.
                        final boolean postFavoriteState = !mTweet.getRetweetFavorited();
                        mTweet.setIsFavorited(postFavoriteState);

                        mIsFavoriteLocked = true;
                        TwitterService twitterService = MediaServiceManager.getDefault().getTwitterService();
                        twitterService.postFavoriteStateForStatus(postFavoriteState, mTweet.getRetweetId(), new ServiceCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean success) {
                                // Revert on a false result. The image below then follows the model
                                // either way, while the row still shows this tweet.
                                if (success == false) {
                                    tweet.setIsFavorited(!postFavoriteState);
                                }
                                // The row now shows another tweet; the model was already corrected
                                // above, so only the view update is skipped.
                                if (mTweet != tweet) {
                                    return;
                                }
                                if (tweet.getRetweetFavorited()) {
                                    tweetFavoriteBtn.setImageResource(R.drawable.tweet_toolbar_favorite_on);
                                } else {
                                    tweetFavoriteBtn.setImageResource(R.drawable.tweet_toolbar_favorite);
                                }
                            }

                            @Override
                            public boolean handleAnyError(TaskError error) {
                                // On error the model is rolled back but the button image is left
                                // as it was, since it has not been changed yet.
                                tweet.setIsFavorited(!postFavoriteState);
                                if (error != null) {
                                    processTweetingError(error);
                                }
                                return true;
                            }

                            protected void onComplete() {
                                super.onComplete();
                                // Releases the lock taken before the request so the next tap can
                                // send again.
                                mIsFavoriteLocked = false;
                            }
                        });
                    }
                }
            }
        });

        tweetMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTweet != null) {
                    handleMoreForTweet(mTweet, v);
                }
            }
        });
    }

    /**
     * Binds a tweet to the row. When the row's tag already holds the tweet's id, the text and
     * buttons are kept and only missing images are loaded; otherwise the row is cleared and
     * rebuilt. While isScrolling is true, image downloads are skipped and the image tags are left
     * unmatched, so a later call with isScrolling false starts them.
     */
    public void update(final Tweet tweet, boolean isScrolling) {
        mTweet = tweet;

        // Sets the elapsed time from the model's date; the created-at string parsed further down
        // may overwrite it.
        if (tweet.getRetweetCreatedAtDate() != null) {
            String tweetTimeStr = MediaUtil.socialElapsedSinceDate(tweet.getRetweetCreatedAtDate());
            if (!TextUtils.isEmpty(tweetTimeStr)) {
                tweetTime.setText(tweetTimeStr);
            }
        }
        TweetMedia photoMedia = null;
        // Only the first media entity of type "photo" is shown; any later media items are ignored.
        if (tweet.getRetweetEntities() != null && tweet.getRetweetEntities().media != null) {
            for (TweetMedia media : tweet.getRetweetEntities().media) {
                if ("photo".compareTo(media.type) == 0) {
                    photoMedia = media;
                    break;
                }
            }
        }

        // A different or missing id means the row was last bound to another tweet, so all text,
        // tags and button images are reset before rebuilding.
        if (getTag() == null || !getTag().equals(tweet.getRetweetId())) {
            clear();
        } else {
            // Same tweet: return early if each image is either absent or already tagged with its
            // URL; otherwise fall through to load whichever image is missing.
            if ((TextUtils.isEmpty(tweet.getRetweetedUser().profile_image_url) ||
                    (twitterProfileImage.getTag() != null && twitterProfileImage.getTag().equals(tweet.getRetweetedUser().profile_image_url))) &&
                    (photoMedia == null || TextUtils.isEmpty(photoMedia.media_url) || (tweetImage.getTag() != null && tweetImage.getTag().equals(photoMedia.media_url)))) {
                // same tweet (id), same profile image, and same photo so there's nothing to do!
                return;
            }
        }

        // With no photo the image is hidden and its tag dropped, so a later tweet that has a photo
        // never matches a stale tag.
        if (photoMedia == null) {
            tweetImage.setVisibility(GONE);
            tweetImage.setOnClickListener(null);
            tweetImage.setTag(null);
            tweetImage.clearImageDrawable();
        } else {
            tweetImage.setVisibility(VISIBLE);
            // The handler reads the URL from the view's tag, which is only set when the photo load
            // starts below.
            tweetImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageForUrl((String) v.getTag());
                }
            });
        }

        // A load is skipped only when the view is already tagged with the same URL and hasResult()
        // reports a loaded image; a matching tag with no result is loaded again.
        boolean loadProfileImage = true;
        if (tweet.getRetweetedUser() != null && !TextUtils.isEmpty(tweet.getRetweetedUser().profile_image_url)) {
            String curTag = (String) twitterProfileImage.getTag();
            if (!TextUtils.isEmpty(curTag) &&
                    curTag.compareTo(tweet.getRetweetedUser().profile_image_url) == 0 &&
                    twitterProfileImage.hasResult()) {
                loadProfileImage = false;
            }
        } else {
            loadProfileImage = false;
            // An empty tag counts as empty in the TextUtils checks, so the next update never
            // treats it as a match.
            twitterProfileImage.setTag("");
            twitterProfileImage.clearImageDrawable();
        }
        if (loadProfileImage) {
            // Drops the previous tweet's picture so it is not shown while the new one loads or
            // while scrolling defers the load.
            twitterProfileImage.clearImageDrawable();
        }

        boolean loadMediaPhoto = true;
        if (photoMedia != null && !TextUtils.isEmpty(photoMedia.media_url)) {
            String curTag = (String) tweetImage.getTag();
            if (!TextUtils.isEmpty(curTag) &&
                    curTag.compareTo(photoMedia.media_url) == 0 &&
                    tweetImage.hasResult()) {
                loadMediaPhoto = false;
            }
        } else {
            loadMediaPhoto = false;
            tweetImage.setTag("");
            tweetImage.clearImageDrawable();
        }
        if (loadMediaPhoto) {
            tweetImage.clearImageDrawable();
        }

        // Tags are written only when a load actually starts, which is what lets a deferred load be
        // detected and started by a later non-scrolling call.
        if (!isScrolling) {
            if (loadProfileImage) {
                twitterProfileImage.setTag(tweet.getRetweetedUser().profile_image_url);
                twitterProfileImage.loadExternalAsset(Uri.parse(tweet.getRetweetedUser().profile_image_url), false);
            }
            if (loadMediaPhoto) {
                tweetImage.setTag(photoMedia.media_url);
                tweetImage.loadExternalAsset(Uri.parse(photoMedia.media_url), false);
            }

            // The row already shows this tweet, so the text, buttons and time were bound earlier
            // and only images needed refreshing.
            if (getTag() != null && getTag().equals(tweet.getRetweetId())) {
                // same tweet (id), so there's nothing to do!
                return;
            }
        }

        // An already retweeted tweet gets the "on" image and no clicks; otherwise a listener is
        // set, which also makes the button clickable again.
        if (tweet.getRetweetRetweeted()) {
            tweetRetweetBtn.setImageResource(R.drawable.tweet_toolbar_retweet_on);
            tweetRetweetBtn.setClickable(false);
        } else {
            tweetRetweetBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasTwitterConnectionAndShowAuthAlert(true)) {
                        // The listener uses mTweet at tap time rather than the tweet being bound,
                        // so it acts on whatever tweet the row currently shows.
                        handleRetweetForTweet(mTweet);
                    }
                }
            });
        }

        // Only the "on" image is set here; the off image comes from clear(), which runs whenever a
        // different tweet is bound.
        if (tweet.getRetweetFavorited()) {
            tweetFavoriteBtn.setImageResource(R.drawable.tweet_toolbar_favorite_on);
        }

        // A null retweeted_status marks a plain tweet. Otherwise tweet.user is the retweeter, and
        // the label shows that name followed by the shared suffix.
        if (tweet.retweeted_status == null) {
            twitterRetweetedByName.setVisibility(GONE);
        } else {
            if (tweet.user != null && !TextUtils.isEmpty(tweet.user.name)) {
                twitterRetweetedByName.setVisibility(VISIBLE);
                twitterRetweetedByName.setText(tweet.user.name + mRetweetedStr);
            }
        }

        if (tweet.getRetweetedUser() != null) {
            if (!TextUtils.isEmpty(tweet.getRetweetedUser().name)) {
                twitterProfileName.setText(tweet.getRetweetedUser().name);
            }
            if (!TextUtils.isEmpty(tweet.getRetweetedUser().screen_name)) {
                twitterScreenName.setText("@" + tweet.getRetweetedUser().screen_name);
            }
        }

        // Parse failures are swallowed, so the elapsed time set from the model's date stays in
        // place.
        String tweetDateStr = tweet.getRetweetCreatedAt();
        if (!TextUtils.isEmpty(tweetDateStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat(TWITTER_DATE_FORMAT, Locale.ENGLISH);
            formatter.setLenient(true);

            try {
                Date tweetDate = formatter.parse(tweetDateStr);
                if (tweetDate != null) {
                    String tweetTimeStr = MediaUtil.socialElapsedSinceDate(tweetDate);
                    if (!TextUtils.isEmpty(tweetTimeStr)) {
                        tweetTime.setText(tweetTimeStr);
                    }
                }
            } catch (Exception e) {}
        }

        if (!TextUtils.isEmpty(tweet.getRetweetedText())) {
            // Decodes a fixed set of HTML entities that may appear in the text; any other entity
            // is shown as written.
            String msgNoLinks = tweet.getRetweetedText().replace("&amp;", "&");
            msgNoLinks = msgNoLinks.replace("&gt;", ">");
            msgNoLinks = msgNoLinks.replace("&lt;", "<");
            msgNoLinks = msgNoLinks.replace("&cent;", "\u00A2");
            msgNoLinks = msgNoLinks.replace("&pound;", "\u00A3");
            msgNoLinks = msgNoLinks.replace("&yen;", "\u00A5");
            msgNoLinks = msgNoLinks.replace("&euro;", "\u20AC");
            // The photo's link text is removed because the photo itself is shown below the text.
            if (photoMedia != null && !TextUtils.isEmpty(photoMedia.url)) {
                msgNoLinks = msgNoLinks.replace(photoMedia.url, "");
            }

            SpannableStringBuilder sb;
            if (tweet.getRetweetEntities() != null && tweet.getRetweetEntities().urls != null && tweet.getRetweetEntities().urls.size() > 0) {
                final HashMap<Point, ClickableSpan> spanMap = new HashMap<Point, ClickableSpan>();
                final HashMap<ClickableSpan, String> spanLinkMap = new HashMap<ClickableSpan, String>();
                for (TweetUrl tweetUrl : tweet.getRetweetEntities().urls) {
                    if (!TextUtils.isEmpty(tweetUrl.display_url)) {
                        msgNoLinks = msgNoLinks.replace(tweetUrl.url, tweetUrl.display_url);
                        int index = msgNoLinks.indexOf(tweetUrl.display_url);
                        if (index >= 0) {
                            Point pt = new Point(index, index + tweetUrl.display_url.length());
                            // The span does not hold its own URL; when tapped it looks itself up
                            // in the map stored as the text view's tag and opens the URL with
                            // ACTION_VIEW.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    @SuppressWarnings("unchecked")
                                    HashMap<ClickableSpan, String> linkMap = (HashMap<ClickableSpan, String>) widget.getTag();
                                    if (linkMap != null) {
                                        String url = linkMap.get(this);
                                        if (url != null && url.length() > 0) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            getContext().startActivity(intent);
                                        }
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    // Links are drawn without underline in the app's link color.
                                    ds.setUnderlineText(false);
                                    ds.setColor(getContext().getResources().getColor(R.color.link_text_color));
                                }
                            };
                            spanMap.put(pt, clickableSpan);
                            // The map stores the link's full url, not the display text, so taps
                            // open the full link.
                            spanLinkMap.put(clickableSpan, tweetUrl.url);
                        }
                    }
                }
                sb = new SpannableStringBuilder(msgNoLinks);
                for (Point pt : spanMap.keySet()) {
                    sb.setSpan(spanMap.get(pt), pt.x, pt.y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The span-to-URL map goes in the view's tag because the click handler receives
                // only the widget.
                tweetText.setTag(spanLinkMap);
            } else {
                sb = new SpannableStringBuilder(msgNoLinks);
            }
            tweetText.setText(sb);
        }
    }

    /**
     * Resets the row before a different tweet is bound. Null image tags make update() load both
     * images again, and the action buttons return to their off images.
     */
    public void clear() {
        twitterRetweetedByName.setText("");
        twitterProfileName.setText("");
        twitterScreenName.setText("");
        tweetTime.setText("");
        tweetText.setText("");

        twitterProfileImage.setTag(null);
        twitterProfileImage.clearImageDrawable();
        tweetImage.setTag(null);
        tweetImage.clearImageDrawable();
        twitterRetweetedByName.setVisibility(GONE);
        tweetFavoriteBtn.setImageResource(R.drawable.tweet_toolbar_favorite);
        tweetRetweetBtn.setImageResource(R.drawable.tweet_toolbar_retweet);
    }

    /*
    Tweet actions
     */

    private boolean hasTwitterConnectionAndShowAuthAlert(boolean showAuthAlert) {
        // A connection requires all three: an authenticated session, an account, and a Twitter
        // link on that account.
        final ElrenoProxy app = ElrenoProxy.getInstance();
        Account account = app.getAccountManager().getAccount();
        final boolean isAuthenticated = app.getAuthenticationManager().isAuthenticated();
        final boolean hasConnection = isAuthenticated && account != null && account.hasTwitter();

        // Passing false only checks the state without showing anything, as processTweetingError
        // does to pick its message.
        if (!hasConnection && showAuthAlert) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.media_social_twitter)
                    .setMessage(R.string.media_social_tweet_requires_auth)
                    .setPositiveButton(R.string.dialog_positive_ok, null);

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        return hasConnection;
    }

    /**
     * Shows a confirmation dialog with three choices: cancel, quote the text in the composer, or
     * retweet directly.
     */
    private void handleRetweetForTweet(Tweet tweet) {
        Dialog dialog = getDialogForRetweet(tweet);
        dialog.show();
    }

    private Dialog getDialogForRetweet(final Tweet tweet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.media_social_tweet_retweet)
                .setMessage(R.string.media_social_tweet_retweet_msg)
                .setNegativeButton(R.string.dialog_negative_cancel, null)
                .setNeutralButton(R.string.media_social_tweet_quote, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A quote is posted as a new status: the text is wrapped in double quotes
                        // and an empty reply id is passed.
                        showTweetComposer("\"" + tweet.getRetweetedText() + "\"", "");
                    }
                })
                .setPositiveButton(R.string.media_social_tweet_retweet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lock and the optimistic model change happen before the request, so
                        // the model already reads as retweeted while it is pending.
                        if (!mIsRetweetLocked) {
                            mIsRetweetLocked = true;
                            tweet.setIsRetweeted(true);
                            TwitterService twitterService = MediaServiceManager.getDefault().getTwitterService();
                            twitterService.postStatusRetweetWithId(tweet.getRetweetId(), new ServiceCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean success) {
                                    // On success for a tweet no longer shown, the model is already
                                    // true, so binding it again later shows it as retweeted
                                    // through update().
                                    if (success && mTweet == tweet) {
                                        tweetRetweetBtn.setImageResource(R.drawable.tweet_toolbar_retweet_on);
                                        tweetRetweetBtn.setClickable(false);
                                    } else if (!success) {
                                        // A false result rolls the model back so the tweet can be
                                        // retweeted again.
                                        tweet.setIsRetweeted(false);
                                    }
                                }

                                @Override
                                public boolean handleAnyError(TaskError error) {
                                    tweet.setIsRetweeted(false);
                                    if (error != null) {
                                        processTweetingError(error);
                                    }
                                    return true;
                                }

                                protected void onComplete() {
                                    super.onComplete();
                                    // Releases the retweet lock so another retweet can be started.
                                    mIsRetweetLocked = false;
                                }
                            });
                        }
                    }
                });

        return builder.create();
    }

    private void handleReplyForTweet(Tweet tweet) {
        // handle reply button
        StringBuilder sb = new StringBuilder();
        if (tweet.getRetweetEntities() != null && tweet.getRetweetEntities().user_mentions != null) {
            List<String> userMentions = new ArrayList<String>();

            // the tweet originator
            userMentions.add(tweet.getRetweetedUser().screen_name);
            if (tweet.retweeted_status != null) {
                userMentions.add(tweet.user.screen_name);
            }

            // also add any other user mentioned (except those already added to the list).
            for (TweetUserMention userMention : tweet.getRetweetEntities().user_mentions) {
                if (!userMentions.contains(userMention.screen_name)) {
                    userMentions.add(userMention.screen_name);
                }
            }

            for (String mention : userMentions) {
                sb.append('@').append(mention).append(' ');
            }
        }

        // The reply targets the id from getRetweetId, the same id used by retweet, favorite and
        // the copied link.
        showTweetComposer(sb.toString(), tweet.getRetweetId());
    }

    /**
     * Opens the composer dialog with mFragmentManager, so setFragmentManager must have been called
     * first. A successful post is not reported; only errors reach processTweetingError.
     */
    private void showTweetComposer(final String initialText, final String replyToStatusId) {
        TweetComposerDialogFragment
                .newInstance(initialText, new TweetComposerDialogFragment.OnTweetListener() {
                    @Override
                    public void onTweet(String tweetText) {
                        TwitterService twitterService = MediaServiceManager.getDefault().getTwitterService();
                        twitterService.postStatusWithTextInReplyTo(tweetText, replyToStatusId, new ServiceCallback<Boolean>() {
                            @Override
                            public boolean handleAnyError(TaskError error) {
                                if (error != null) {
                                    processTweetingError(error);
                                }
                                return true;
                            }
                        });
                    }
                })
                .show(mFragmentManager, "TweetComposer");
    }

    private void handleMoreForTweet(final Tweet tweet, View anchorView) {
        // The popup is anchored to the tapped "more" button; every menu item is reported as
        // handled, including any that match neither branch.
        PopupMenu more_popup = new PopupMenu(getContext(), anchorView);
        more_popup.inflate(R.menu.media_tweet_more_menu);
        more_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_tweet_share) {
                    shareTweet(tweet);
                } else if (item.getItemId() == R.id.menu_tweet_copy_link) {
                    copyTweetLinkToClipboard(tweet);
                }
                return true;
            }
        });
        more_popup.show();
    }

    /**
     * Opens the single-photo viewer, passing the image URL inside a PhotoContent extra.
     */
    private void showImageForUrl(String imageUrl) {
        PhotoContent photoContent = new PhotoContent();
        photoContent.externalUrl = imageUrl;
        getContext().startActivity(new Intent(getContext(), MediaSinglePhotoViewerActivity.class)
                .putExtra("photoContent", photoContent));
    }

    /**
     * Shares plain text made of the author's handle, the localized "tweeted" word and the tweet
     * text; the system shows whichever apps accept ACTION_SEND.
     */
    private void shareTweet(Tweet tweet) {
        StringBuilder sb = new StringBuilder();
        sb.append("@")
                .append(tweet.getRetweetedUser().screen_name)
                .append(" ")
                .append(getContext().getResources().getString(R.string.media_social_tweet_share_tweeted))
                .append(" ")
                .append(tweet.getRetweetedText());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        getContext().startActivity(shareIntent);
    }

    /**
     * Builds the public status link from the Twitter web host, the author's screen name, the
     * status path segment and the tweet id, then puts it on the clipboard with an empty label.
     */
    private void copyTweetLinkToClipboard(Tweet tweet) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://twitter.com/")
                .append(tweet.getRetweetedUser().screen_name)
                .append("/status/")
                .append(tweet.getRetweetId());

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", sb.toString());
        clipboard.setPrimaryClip(clip);
    }

    private void processTweetingError(TaskError error) {
        // A 401 means the request was not authorized. The message asks the user to reconnect if a
        // connection still appears to exist, and to log in otherwise.
        if (error.getCode() == 401) {
            // show authorization error
            String message = hasTwitterConnectionAndShowAuthAlert(false) ?
                    getContext().getString(R.string.media_social_twitter_connection_requires_reconnect) :
                    getContext().getString(R.string.media_social_twitter_connection_requires_login);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.media_social_twitter)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_positive_ok, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Context context = getContext();
            // Other errors are shown only when the row sits inside a ModuleActivity; in any other
            // context nothing is shown.
            if (context instanceof ModuleActivity) {
                ((ModuleActivity) context).showStatusError(R.string.status_msg_generic_error);
            }
        }
    }

    /**
     * Needed by the reply and quote composer; the row does not create a fragment manager itself.
     */
    public void setFragmentManager(FragmentManager fm) {
        mFragmentManager = fm;
    }
}
