/*
 * Renders Instagram comments as list rows. Each row shows the author's username in bold highlight
 * color ahead of the comment text, a relative time computed from a seconds-since-epoch string, and
 * the author's profile picture. Rows are recycled through a ViewHolder kept in the view's tag, so
 * getView resets or overwrites every field on each call. Position 0 gets the theme background
 * color; when the comments fragment has a caption, it places it there. addAll falls back to adding
 * items one at a time on devices older than Honeycomb.
 */
package elreno.module.media.instagram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrera.elreno.fan360.instagram.InstagramComment;
import com.melrera.elreno.module.media.R;

import java.util.Collection;
import java.util.Date;

import elreno.OS;
import elreno.module.media.MediaUtil;
import elreno.view.SimpleAssetImageView;

/** Adapter for displaying & updating Instagram comments. */
public class InstagramCommentArrayAdapter extends ArrayAdapter<InstagramComment>
{
    /**
     * Layout inflated for each new row; the same ID is also handed to the ArrayAdapter superclass.
     */
    private int mLayout;
    /**
     * Resolved once in the constructor so getView does not look up the color for every row.
     */
    private int mSpanTextColor;
    /**
     * Written by the comments fragment's onScrolling as the list starts and stops scrolling.
     */
    public boolean isScrolling = false;
    
    /** View holder for ListView item. */
    private static class ViewHolder
    {
        public TextView          commentText;
        public TextView          commentTime;
        public SimpleAssetImageView profileImage;
    }

    /** Construct with layout ID. */
    public InstagramCommentArrayAdapter(Context context, int layout)
    {
        super(context, layout);
        mLayout = layout;
        final Resources resources = context.getResources();
        mSpanTextColor = resources.getColor(R.color.call_to_action_highlight);
    }

    @Override
    public View getView( int position, View view, ViewGroup parent )
    {
        // Get the Instagram object that we need to get the view for.
        InstagramComment comment = getItem( position );

        // View holder for this view (mainly to re-use views for performance)
        ViewHolder holder;

        // A new row is inflated without attaching it to the parent, because the ListView attaches
        // it. Its child lookups are cached in the tag.
        if( view == null )
        {
            LayoutInflater inflater = LayoutInflater.from( getContext() );
            view = inflater.inflate( mLayout, parent, false );

            holder = new ViewHolder();
            holder.profileImage = (SimpleAssetImageView) view.findViewById( R.id.instagramProfileImage );
            holder.commentText = (TextView) view.findViewById( R.id.instagramCommentText );
            holder.commentTime = (TextView) view.findViewById( R.id.instagramCommentTime );

            view.setTag( holder );
        }
        else
        {
            // A recycled row already carries its holder, so findViewById is not repeated.
            holder = (ViewHolder) view.getTag();
        }

        // Both branches set a color because views are recycled. A row first used at position 0
        // would otherwise keep the highlight background when reused further down.
        if (position == 0) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.background));
        } else {
            view.setBackgroundColor(Color.WHITE);
        }

        // Clear for the recycled case
        holder.commentText.setText( "" );
        // Cleared so that a comment without a time does not show the previous row's time.
        holder.commentTime.setText( "" );
        
        String msgText = comment.text;
        // Example: username "ana" and text "nice" give "ana nice". Both spans cover characters 0
        // to 3, so only the name is colored and bold.
        if (comment.from!=null && !TextUtils.isEmpty(comment.from.username))
        {
            String userName = comment.from.username;
            msgText = userName + " " + msgText;

            SpannableString spannableString = new SpannableString(msgText);
            spannableString.setSpan(new ForegroundColorSpan(mSpanTextColor), 0,
                    userName.length(), 0);

            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), 0);
            holder.commentText.setText(spannableString, TextView.BufferType.SPANNABLE);
        } 
        else
        {
            holder.commentText.setText(msgText);
        }

        // Add time text
        if( !TextUtils.isEmpty( comment.created_time ) )
        {
            // created_time holds seconds, and Date takes milliseconds, so "1400000000" becomes
            // 1400000000000. A non-numeric string makes Long.parseLong throw NumberFormatException
            // out of getView.
            Date createdDate = new Date(Long.parseLong(comment.created_time) * 1000);
            String timeText = MediaUtil.socialElapsedSinceDate(createdDate);

            if (!TextUtils.isEmpty(timeText))
            {
                holder.commentTime.setText(timeText);
            }
        }

        // Set profile picture image view
        if( comment.from!=null && !TextUtils.isEmpty( comment.from.profile_picture ) )
        {
            holder.profileImage.loadExternalAsset( Uri.parse( comment.from.profile_picture ), false );
        }
        else
        {
            // Clearing keeps a recycled row from showing the previous author's picture.
            holder.profileImage.clearImageDrawable();
        }

        // Time to return this view.
        return view;
    }

    @Override
    @SuppressLint ( "NewApi" )
    public void addAll(Collection<? extends InstagramComment> collection)
    {
        // ArrayAdapter.addAll(Collection) exists only from API 11, so older devices add each
        // comment one by one.
        if (OS.hasHoneycombLevel11())
        {
            super.addAll(collection);
        }
        else
        {
            for (InstagramComment instagramComment : collection) {
                this.add(instagramComment);
            }
        }
    }
}
