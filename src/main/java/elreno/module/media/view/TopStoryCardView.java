/*
 * Story card that shows its image frame only when the story has an image id.
 */
package elreno.module.media.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melrera.fan360.StoryContent;

public class TopStoryCardView extends TopContentCardView<StoryContent> {

    public TopStoryCardView(Context context) {
        super(context);
    }

    public TopStoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopStoryCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();

        String imageId = getData().imageId;

        // Visibility is set in both branches, so rebinding a card with a different story never
        // leaves the old frame state behind.
        if (!TextUtils.isEmpty(imageId)) {
            mImageGroupFrame.setVisibility(VISIBLE);
            mAssetImageView.loadAsset(imageId);
        }
        else {
            mImageGroupFrame.setVisibility(GONE);
        }
    }
}
