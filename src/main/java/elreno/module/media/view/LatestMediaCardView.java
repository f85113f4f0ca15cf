/*
 * Card showing the single latest media item: its short date as extra text, its name as main text
 * and an icon picked from its content type, with a click opening that item through MediaUtil.
 * initialize passes getData() to setMediaItem, which stores the item in mContent for onCardClicked
 * and fills the fields; the resource getters supply a fixed title and return 0 for the rest.
 */
package elreno.module.media.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.ContentType;
import com.melrera.elreno.module.media.R;

import java.util.Date;

import elreno.module.main.view.SimpleCardView;
import elreno.module.media.MediaUtil;
import elreno.util.DateFormatUtil;

public class LatestMediaCardView extends SimpleCardView<BaseContent> {
	public static final int TYPE = 93;

	private BaseContent mContent;

	public LatestMediaCardView(Context context) {
		this(context, null);
	}

	public LatestMediaCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LatestMediaCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void setMediaItem(BaseContent content) {
		// A null item, or one equal to the stored item, is skipped, so repeated initialize calls
		// with the same data leave the card as it is.
		if (content != null && !content.equals(mContent)) {
			mContent = content;
			setMediaDate(content);
			setMediaName(content);
			setMediaType(content.type);
		}
	}

	private void setMediaDate(BaseContent content) {
		setMediaDate(content.timestamp);
	}

	private void setMediaDate(Date date) {
		setExtraText(DateFormatUtil.getShortDate(getContext(), date));
	}

	private void setMediaName(BaseContent content) {
		setMediaName(content.name);
	}

	private void setMediaName(String name) {
		setText(name);
	}

	private void setMediaType(ContentType type) {
		int resId = 0;

		// type must be non-null, since a switch on a null enum throws NullPointerException; any
		// type other than the three cases leaves resId at 0 and the icon untouched.
		switch(type) {
			case GALLERY:
				resId = R.drawable.card_photos_icon;
				break;
			case STORY:
				resId = R.drawable.card_news_icon;
				break;
			case VIDEO:
				resId = R.drawable.card_videos_icon;
				break;
		}

		if (resId > 0) {
			setIcon(resId);
		}
	}

	@Override
	protected int getCardTitleResource() {
		return R.string.media_card_latest_title;
	}

	@Override
	protected int getCardTextResource() {
		return 0;
	}

	@Override
	protected int getCardExtraTextResource() {
		return 0;
	}

	@Override
	protected int getCardIconResource() {
		return 0;
	}

	@Override
	public void onCardClicked() {
		if (mContent != null) {
			MediaUtil.showMediaContent(getContext(), mContent);
		}
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	protected boolean shouldUpdate(BaseContent oldValue, BaseContent newValue) {
		return true;
	}

	@Override
	protected boolean isValidObject(BaseContent object) {
		return true;
	}

	@Override
	protected void initialize() {
		setMediaItem(getData());
	}
}
