/*
 * Card that inflates the simple card layout, binds its icon, title, text and extra-text views, and
 * shows one media item's date, name and type icon, opening the item when tapped. The constructor
 * fills the views from the four getCard...Resource hooks, which subclasses override; setMediaItem
 * or init then load the item, and onClick hands the stored item to MediaUtil.
 */
package elreno.module.media.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.ContentType;
import com.melrera.elreno.module.media.R;

import java.util.Date;

import elreno.module.media.MediaUtil;
import elreno.util.DateFormatUtil;
import elreno.view.card.CardViewContainer;

public class MediaCardView extends CardViewContainer implements View.OnClickListener {
	public static final int MAX_CONTENT_LENGTH = 140;

	private BaseContent mContent;

	private ImageView mCardIcon;
	private TextView mCardTitle;
	private TextView mCardText;
	private TextView mCardExtraText;

	public MediaCardView(Context context) {
		this(context, null);
	}

	public MediaCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.card_view_simple, this);

		mCardIcon = (ImageView) findViewById(R.id.image);
		mCardTitle = (TextView) findViewById(R.id.title);
		mCardText = (TextView) findViewById(R.id.description);
		mCardExtraText = (TextView) findViewById(R.id.extraTextLine);

		// These hooks run inside this constructor, so a subclass override executes before that
		// subclass's own fields are initialized.
		setTitle(getCardTitleResource());
		setText(getCardTextResource());
		setExtraText(getCardExtraTextResource());
		setIcon(getCardIconResource());

		setOnClickListener(this);
	}

	public void setIcon(int resId) {
		// A resource id of 0 or less is ignored, which is how the hooks returning 0 leave a view
		// as inflated.
		if (resId > 0) {
			setIcon(getResources().getDrawable(resId));
		}
	}

	public void setIcon(Drawable icon) {
		mCardIcon.setImageDrawable(icon);
	}

	public void setExtraText(int resId) {
		if (resId > 0) {
			setExtraText(getResources().getString(resId));
		}
	}

	public void setExtraText(String text) {
		mCardExtraText.setVisibility(VISIBLE);
		mCardExtraText.setText(text);
	}

	public void setText(int resId) {
		if (resId > 0) {
			setText(getResources().getString(resId));
		}
	}

	public void setText(String content) {
		// content must be non-null. Text longer than 140 characters is cut to its first 140 and
		// one character, code point 8230, is appended, so a 200-character name shows as 141
		// characters.
		if (content.length() > MAX_CONTENT_LENGTH) {
			StringBuilder builder = new StringBuilder(content.substring(0, MAX_CONTENT_LENGTH));
			builder.append(Character.toChars(8230));
			content = builder.toString();
		}

		mCardText.setText(content);
	}

	public void setTitle(int resId) {
		if (resId > 0) {
			setTitle(getResources().getString(resId));
		}
	}

	public void setTitle(String title) {
		mCardTitle.setText(title);
	}

	public void showTitle() {
		mCardTitle.setVisibility(VISIBLE);
	}

	public void hideTitle() {
		mCardTitle.setVisibility(GONE);
	}

	protected void setMediaItem(BaseContent content) {
		// A null item is ignored; otherwise the card is also made visible.
		if (content != null) {
			mContent = content;
			setMediaDate(content);
			setMediaName(content);
			setMediaType(content.type);
			setVisibility(VISIBLE);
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

		// type must be non-null, as switching on a null enum throws; unmatched types keep resId 0
		// and the current icon.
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

	protected int getCardTitleResource() {
		return R.string.media_card_latest_title;
	}

	protected int getCardTextResource() {
		return 0;
	}

	protected int getCardExtraTextResource() {
		return 0;
	}

	protected int getCardIconResource() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		if (mContent != null) {
			// The context must be a FragmentActivity, or this cast throws ClassCastException.
			MediaUtil.showMediaContent((FragmentActivity) getContext(), mContent);
		}
	}

	protected void init(BaseContent value) {
		// With a null value this clears mContent, so clicks do nothing, while setMediaItem ignores
		// null and the previous item stays displayed.
		mContent = value;
		setMediaItem(value);
	}
}
