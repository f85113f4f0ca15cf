package elreno.module.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.view.googleCard.ElrenoCardView;

/**
 * The following class displays the basic Google card format used by Elreno.
 * The SimpleCardView includes a title, text, and an icon.
 *
 *
 */
public abstract class SimpleCardView<T> extends ElrenoCardView<T> {
    public static final int MAX_CONTENT_LENGTH = 140;

    private ImageView mCardIcon;
    private TextView mCardTitle;
    private TextView mCardText;
    private TextView mCardExtraText;

    protected abstract int getCardTitleResource();
    protected abstract int getCardTextResource();
    protected abstract int getCardExtraTextResource();
    protected abstract int getCardIconResource();

    private String mTitle;
    private String mText;
    private String mExtraText;
    private Drawable mIcon;
    private int mIconRes;

    public SimpleCardView(Context context) {
        this(context, null);
    }

    public SimpleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Subclass resource ids take priority. Otherwise, values that setters stored before the child
     * views existed are applied here. The abstract getters run from this constructor, before
     * subclass field initializers, so they must not depend on subclass fields.
     */
    public SimpleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.new_simple_card_view, this);
        mCardIcon = (ImageView)findViewById(R.id.image);
        mCardTitle = (TextView)findViewById(R.id.title);
        mCardText = (TextView)findViewById(R.id.description);
        mCardExtraText = (TextView)findViewById(R.id.extraTextLine);

        if (getCardTitleResource() != 0) {
            setTitle(getCardTitleResource());
        } else if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
            mTitle = null;
        }

        if (getCardTextResource() != 0) {
            setText(getCardTextResource());
        } else if (!TextUtils.isEmpty(mText)) {
            setText(mText);
            mText = null;
        }

        if (getCardExtraTextResource() != 0) {
            setExtraText(getCardExtraTextResource());
        } else if (!TextUtils.isEmpty(mExtraText)) {
            setExtraText(mExtraText);
            mExtraText = null;
        }

        if (getCardIconResource() != 0) {
            setIcon(getCardIconResource());
        } else if (mIcon != null) {
            setIcon(mIcon);
            mIcon = null;
        } else if (mIconRes != 0) {
            setIcon(mIconRes);
            mIconRes = 0;
        }
    }

    /**
     * Sets the card icon based on a drawable resource Id.
     * @param res
     */
    public void setIcon(int res) {
        // Only positive ids are resolved. Zero or negative is stored in mIconRes and the image is
        // left unchanged.
        if (res > 0) {
            setIcon(getResources().getDrawable(res));
        } else {
            mIconRes = res;
        }
    }

    /**
     * Sets the card icon.
     * @param icon
     */
    public void setIcon(Drawable icon) {
        // Before the icon view exists, the drawable is kept in mIcon. A null drawable is ignored.
        if (mCardIcon != null && icon != null) {
            mCardIcon.setImageDrawable(icon);
        } else if (icon != null) {
            mIcon = icon;
        }
    }

    /**
     * Sets the card extra text.
     * @param res
     */
    public void setExtraText(int res) {
        // Zero or negative ids are ignored.
        if (res > 0) {
            setExtraText(getResources().getString(res));
        }
    }

    /**
     * An optional inner text element (place time or other extra information)
     * @param extra
     */
    public void setExtraText(String extra) {
        if (mCardExtraText != null && !TextUtils.isEmpty(extra)) {
            // The view is made visible only for non-empty text. Empty text leaves both its
            // visibility and its contents unchanged.
            mCardExtraText.setVisibility(VISIBLE);
            mCardExtraText.setText(extra);
        } else if (!TextUtils.isEmpty(extra)) {
            mExtraText = extra;
        }
    }

    /**
     * Sets the card body element.
     * @param res
     */
    public void setText(int res) {
        if (res > 0) {
            setText(getResources().getString(res));
        }
    }

    /**
     * Sets the text string of the card.
     * Text longer than 140 characters is trimmed to 140 characters and trailed with an ellipsis.
     * @param text
     */
    public void setText(String text) {
        // text must not be null. Example: 200 characters become the first 140 plus one ellipsis
        // character, 141 in total.
        if (text.length() > MAX_CONTENT_LENGTH) {
            text = text.substring(0, MAX_CONTENT_LENGTH) + new String(Character.toChars('\u2026'));
        }

        // Empty text leaves the current body text unchanged.
        if (mCardText != null && !TextUtils.isEmpty(text)) {
            mCardText.setText(text);
        } else if (!TextUtils.isEmpty(text)) {
            mText = text;
        }
    }

    /**
     * Set the title text element based on a resource string id.
     * @param res
     */
    public void setTitle(int res) {
        if (res > 0) {
            setTitle(getResources().getString(res));
        }
    }

    /**
     * Sets the title text.
     * @param title
     */
    public void setTitle(String title) {
        // Writes directly with no deferral, so mCardTitle must already have been found.
        mCardTitle.setText(title);
    }
}
