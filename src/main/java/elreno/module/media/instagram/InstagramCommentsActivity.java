/*
 * Hosts the comments fragment for one Instagram media item. parseExtras reads the media ID and an
 * optional caption serialized as JSON from the launch extras. onPostCreate hands both to the
 * fragment declared in the layout. The values passed are whatever parseExtras stored, or null when
 * the extras held neither key.
 */
package elreno.module.media.instagram;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.elreno.fan360.instagram.InstagramMediaCaption;
import com.melrera.elreno.module.media.R;

import elreno.module.ModuleActivity;
import elreno.util.JacksonUtil;

public class InstagramCommentsActivity
    extends ModuleActivity
{
    /**
     * Extra key whose value is the caption as JSON.
     */
    public static final String CAPTION_JSON = "captionJson";
    /**
     * Extra key whose value is the ID of the media whose comments are loaded.
     */
    public static final String MEDIA_ID = "mMediaId";

    private String mMediaId;
    private InstagramMediaCaption mCaption;
    
    private InstagramCommentsFragment mInstagramCommentsFragment;

    @Override
    public void parseExtras( Bundle extras )
    {
        super.parseExtras( extras );
        // Both fields stay null unless at least one of the two keys is present.
        if ( extras != null && ( extras.containsKey(CAPTION_JSON) || extras.containsKey( MEDIA_ID )  ) )
        {
            mMediaId = extras.getString( MEDIA_ID );
            String captionJson = extras.getString(CAPTION_JSON);
            if (!TextUtils.isEmpty(captionJson)) {
                try {
                    // A parse failure leaves mCaption null. The list then shows only fetched
                    // comments, and the composer opens without a user.
                    mCaption = JacksonUtil.fromJson(captionJson, InstagramMediaCaption.class);
                } catch (Exception e) {
                    // caption JSON that fails to parse is ignored
                }
            } 
        }
    }
    
    @Override
    public void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate( savedInstanceState );
        // The fragment comes from media_instagram_comments_activity and is looked up after the
        // layout is set.
        mInstagramCommentsFragment = (InstagramCommentsFragment) getSupportFragmentManager().findFragmentById( R.id.instagramCommentsFragment );
        // A null or empty media ID makes the fragment skip loading entirely.
        mInstagramCommentsFragment.setMediaIdWithCaption( mMediaId, mCaption );
    }

    @Override
    public int getContentResourceID()
    {
        return R.layout.media_instagram_comments_activity;
    }

}
