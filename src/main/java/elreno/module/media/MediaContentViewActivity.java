/*
 * Shows one story or video item. parseExtras rebuilds the content from a JSON string in the
 * bundle, using the stored content type to choose the class the JSON is read into. onPostCreate
 * then hands the content to the fragment in the layout. If no content was built or the fragment is
 * absent, a generic error status is shown instead. Back presses go to the fragment first.
 */
package elreno.module.media;

import android.os.Bundle;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.ContentType;
import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;
import com.melrera.elreno.module.media.R;

import elreno.module.ModuleActivity;
import elreno.util.JacksonUtil;

public class MediaContentViewActivity extends ModuleActivity {

    public static final String MEDIA_CONTENT_JSON = "mediaContentJson";
    public static final String MEDIA_TYPE = "mediaType";

    private BaseContent mMediaContent;
    private MediaContentViewFragment mediaContentViewFragment;

    @Override
    public void parseExtras(Bundle savedInstanceState) {
        super.parseExtras(savedInstanceState);
        // Either key is enough to enter, but content is only built when the type is present. Any
        // type other than STORY or VIDEO leaves mMediaContent null, which later leads to the error
        // status.
        if ((savedInstanceState != null) &&
                (savedInstanceState.containsKey(MEDIA_CONTENT_JSON) || savedInstanceState.containsKey(MEDIA_TYPE))) {
            ContentType contentType = (ContentType) savedInstanceState.getSerializable(MEDIA_TYPE);
            if (contentType != null) {
                String mediaJson = savedInstanceState.getString(MEDIA_CONTENT_JSON);
                switch (contentType) {
                    case STORY:
                        mMediaContent = JacksonUtil.fromJson(mediaJson, StoryContent.class);
                        break;
                    case VIDEO:
                        mMediaContent = JacksonUtil.fromJson(mediaJson, VideoContent.class);
                        break;
                }
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mediaContentViewFragment = (MediaContentViewFragment) getSupportFragmentManager().findFragmentById(R.id.mediaContentViewFragment);
        if (mMediaContent == null || mediaContentViewFragment == null) {
            showStatusError(R.string.status_msg_generic_error);
            return;
        }
        if (mMediaContent instanceof StoryContent)
            mediaContentViewFragment.setStoryContent((StoryContent) mMediaContent);
        else if (mMediaContent instanceof VideoContent)
            mediaContentViewFragment.setVideoContent((VideoContent) mMediaContent);
    }

    @Override
    public int getContentResourceID() {
        return R.layout.media_content_activity;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume the press, for example by closing a
        // full-screen view or stepping back in web history. The activity handles it only when the
        // fragment returns false or is absent.
        if (mediaContentViewFragment == null || !mediaContentViewFragment.onBackPressed())
            super.onBackPressed();
    }

}
