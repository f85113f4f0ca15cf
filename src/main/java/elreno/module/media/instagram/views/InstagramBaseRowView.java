/*
 * Abstract card row that draws the shared parts of an Instagram media item: author name, time
 * since posting, caption with a bold highlighted user name, like and comment counts, and profile
 * picture. A subclass-chosen layout is inflated into the content container. update rebinds only
 * when the view's tag (the media id) differs or the profile picture URL changed, and returns
 * whether it rebound so subclasses can decide about their own content. The comments button starts
 * a comments activity with the caption as JSON and the media id.
 */
package elreno.module.media.instagram.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrera.elreno.fan360.instagram.InstagramMedia;
import com.melrera.elreno.module.media.R;

import java.util.Date;

import elreno.module.media.MediaUtil;
import elreno.module.media.instagram.InstagramCommentsActivity;
import elreno.util.JacksonUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.card.CardViewContainer;

public abstract class InstagramBaseRowView extends CardViewContainer {

    private SimpleAssetImageView profileImage;

    private TextView userName;
    private TextView postedTime;
    private TextView caption;
    private TextView likeLabel;
    private Button commentsBtn;

    private ViewGroup contentContainer;

    private InstagramMedia mMedia;
    private int mPosition;

    /**
     * Static labels and color shared by all rows, loaded once from the first context that builds a
     * row.
     */
    private static String mCommentsString;
    private static String mLikesString;
    private static int mSpanTextColor;

    public InstagramBaseRowView(Context context) {
        this(context, null);
    }

    public InstagramBaseRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstagramBaseRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.media_instagram_base_row, this);

        profileImage = (SimpleAssetImageView) findViewById(R.id.instagramProfileImage);
        userName = (TextView) findViewById(R.id.instagramUserName);
        postedTime = (TextView) findViewById(R.id.instagramPostedTime);

        caption = (TextView) findViewById(R.id.instagramCaption);
        likeLabel = (TextView) findViewById(R.id.instagramLikeLabel);
        commentsBtn = (Button) findViewById(R.id.instagramCommentsBtn);

        contentContainer = (ViewGroup) findViewById(R.id.instagramContentContainer);

        // Called while a subclass is still being constructed, before its fields are set, so
        // implementations must return a constant.
        inflater.inflate(getContentResourceId(), contentContainer);

        if (TextUtils.isEmpty(mCommentsString)) {
            // The leading space lets a count be prefixed directly, so "12" becomes "12 comments".
            mCommentsString = " " + context.getString(R.string.media_social_instagram_comments);
        }

        if (TextUtils.isEmpty(mLikesString)) {
            mLikesString = " " + context.getString(R.string.media_social_instagram_likes);
        }

        // 0 serves as the not-yet-loaded marker for the color.
        if(mSpanTextColor == 0) {
            mSpanTextColor = context.getResources().getColor(R.color.call_to_action_highlight);
        }

        commentsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String captionJson = JacksonUtil.toJson(mMedia.caption);

                getContext().startActivity(new Intent(getContext(), InstagramCommentsActivity.class)
                        .putExtra("captionJson", captionJson)
                        .putExtra("mMediaId", mMedia.id));
            }
        });
    }

    /**
     * The row tag is the media id, so equal tags mean the same media is already bound.
     */
    public static String generateTag(InstagramMedia media) {
        return media.id;
    }

    protected abstract int getContentResourceId();

    public boolean update(InstagramMedia media, boolean isScrolling) {

        boolean updated = false;
        // Rebinds when the tag is missing or differs, or when the media has a profile URL that the
        // image tag does not match. The same id with a matching image tag returns false and leaves
        // the row untouched.
        if (getTag() == null || !getTag().equals(generateTag(media)) || (media.user != null && !TextUtils.isEmpty(media.user.profile_picture)
                && (profileImage.getTag() == null || !profileImage.getTag().equals(media.user.profile_picture)))) {

            mMedia = media;

            // Clears the old content so fields the new media lacks don't keep the previous row's
            // text.
            clear();

            if (media.user != null && !TextUtils.isEmpty(media.user.username)) {
                userName.setText(media.user.username);
            }
            if (!TextUtils.isEmpty(media.created_time)) {
                // created_time is parsed as seconds and scaled to milliseconds, so "1400000000"
                // gives 1400000000000 ms. Non-numeric text makes parseLong throw.
                Date createdDate = new Date(Long.parseLong(media.created_time) * 1000);
                String dateStr = MediaUtil.socialElapsedSinceDate(createdDate);
                if (!TextUtils.isEmpty(dateStr)) {
                    postedTime.setText(dateStr);
                }
            }
            if ((media.caption != null) && (!TextUtils.isEmpty(media.caption.text))) {
                String captionText = media.caption.text;
                String userName = media.user != null ? media.user.username : null;

                if (media.user != null && !TextUtils.isEmpty(userName)) {
                    captionText = userName + " " + captionText;
                }

                if(!TextUtils.isEmpty(userName)) {
                    SpannableString text = new SpannableString(captionText);
                    // Both spans cover the user name prefix. For "ana hello", characters 0 to 3
                    // are colored and bold.
                    text.setSpan(new ForegroundColorSpan(mSpanTextColor), 0, userName.length(), 0);
                    text.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), 0);
                    caption.setText(text, TextView.BufferType.SPANNABLE);
                } else {
                    caption.setText(captionText);
                }
            }

            if (media.likes != null && media.likes.count != null) {
                likeLabel.setText(media.likes.count.toString() + mLikesString);
            } else {
                // A missing count is shown as "0" followed by the label.
                likeLabel.setText("0" + mLikesString);
            }

            if (media.comments != null && media.comments.count != null) {
                commentsBtn.setText(media.comments.count.toString() + mCommentsString);
            } else {
                commentsBtn.setText("0" + mCommentsString);
            }

            // A reload is skipped only when the tagged URL equals the new one and the image
            // already has a result.
            boolean loadProfileImage = true;
            if ((media.user != null) && (!TextUtils.isEmpty(media.user.profile_picture))) {
                String curProfileImageUrl = (String) profileImage.getTag();
                if (!TextUtils.isEmpty(curProfileImageUrl)) {
                    if (curProfileImageUrl.compareTo(media.user.profile_picture) == 0) {
                        if (profileImage.hasResult()) {
                            loadProfileImage = false;
                        }
                    }
                }
            } else {
                loadProfileImage = false;

                profileImage.setTag(null);
                profileImage.clearImageDrawable();
            }

            if (loadProfileImage) {
                // The old picture is removed even while scrolling, so a reused row never shows the
                // previous author.
                profileImage.clearImageDrawable();
            }

            // While scrolling the image tag stays null. On a later non-scrolling update the null
            // tag fails the check above, which forces a rebind that loads the picture.
            if (!isScrolling && loadProfileImage) {
                profileImage.loadExternalAsset(Uri.parse(media.user.profile_picture), false);
                profileImage.setTag(media.user.profile_picture);
            }

            // Set last, after all fields are filled.
            setTag(generateTag(media));

            updated = true;
        }

        return updated;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onRecycled() {
    }

    /**
     * Resetting both tags makes the next update rebind in full.
     */
    public void clear() {
        setTag(null);
        profileImage.setTag(null);
        profileImage.clearImageDrawable();
        userName.setText("");
        postedTime.setText("");
        caption.setText("");
        postedTime.setText("");
        likeLabel.setText("");
        commentsBtn.setText("");
    }

    public InstagramMedia getMedia() {
        return mMedia;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

}
