/*
 * Video card that always shows the play icon and loads the video's image when it has one.
 */
package elreno.module.media.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melrera.fan360.VideoContent;

public class TopVideoCardView extends TopContentCardView<VideoContent> {

    public TopVideoCardView(Context context) {
        super(context);
    }

    public TopVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopVideoCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The play icon is what marks a video among the shared top-content cards.
        mPlayIcon.setVisibility(VISIBLE);

        String imageId = getData().imageId;
        if (!TextUtils.isEmpty(imageId)) {
            mAssetImageView.loadAsset(imageId);
        }
    }
}
