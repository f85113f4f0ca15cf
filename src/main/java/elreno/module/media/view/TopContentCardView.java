/*
 * Base card for one top-content item in the headlines list. Each constructor inflates a shared
 * card layout and looks up the title, date, image, play-icon and image-frame views, which
 * subclasses fill in after calling super.initialize(). Only items with a non-empty id count as
 * valid data, and every change of item is reported as needing an update. A click hands the bound
 * item to MediaUtil to open it.
 */
package elreno.module.media.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.fan360.BaseContent;
import com.melrera.elreno.module.media.R;

import elreno.module.media.MediaUtil;
import elreno.util.DateFormatUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.googleCard.ElrenoCardView;

/**
 * The TopContentCardView is a common view for displaying a top content item within a list of top
 * content items. Subclasses fill in the thumbnail and any type specific details.
 *
 * @param <T> The type of top content
 */
public abstract class TopContentCardView<T extends BaseContent> extends ElrenoCardView<T> {

    protected TextView mContentTitle;
    protected TextView mContentDate;
    protected SimpleAssetImageView mAssetImageView;
    protected ImageView mPlayIcon;
    protected FrameLayout mImageGroupFrame;

    public TopContentCardView(Context context) {
        this(context, null);
    }

    public TopContentCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopContentCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to the card itself, and
        // the findViewById lookups below rely on that.
        inflater.inflate(R.layout.media_top_content_card_view, this);

        mContentTitle = (TextView) findViewById(R.id.topContentTitle);
        mContentDate = (TextView) findViewById(R.id.topContentDate);
        mAssetImageView = (SimpleAssetImageView) findViewById(R.id.topContentImage);
        mPlayIcon = (ImageView) findViewById(R.id.topContentPlayIcon);
        mImageGroupFrame = (FrameLayout) findViewById(R.id.topContentImageFrame);

        // Placeholder for cards whose subclass finds no image id to load.
        mAssetImageView.setDefaultImage(R.drawable.brand_placeholder_image);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onCardClicked() {
        MediaUtil.showMediaContent(getContext(), getData());
    }

    @Override
    protected boolean shouldUpdate(T oldValue, T newValue) {
        // Always true, so no change of item is ever skipped as redundant.
        return true;
    }

    @Override
    protected boolean isValidObject(T data) {
        // An empty id is rejected because TopHeadlinesView keys its cards by id.
        return (data != null && !TextUtils.isEmpty(data.id));
    }

    @Override
    protected void initialize() {
        BaseContent data = getData();

        mContentTitle.setText(data.name);
        // Without a timestamp the date view is left as it was.
        if (data.timestamp != null) {
            mContentDate.setText(DateFormatUtil.getShortDate(getContext(), data.timestamp));
        }
    }
}
