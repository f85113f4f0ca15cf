package elreno.view.card;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.core.R;

/**
 * Setters called before createView store their values, which createView then applies. The
 * subclass's non-zero resource getters take priority over stored values.
 */
public abstract class SimpleCardFragment<T> extends ActionableNewCardFragment<T> {
    public static final int MAX_CONTENT_LENGTH = 140;
    private ImageView mCardIcon;
    private TextView mCardExtraText;
    private TextView mCardTitle;
    private TextView mCardText;
    /**
     * -1 means no pending visibility; the View visibility constants are never negative.
     */
    private int mVisible = -1;

    private Drawable mIcon;
    private int mIconRes;

    private String mTitle;
    private String mText;
    private String mExtraText;

    public abstract Object getViewTag();
    protected abstract int getCardTitleResource();
    protected abstract int getCardTextResource();
    protected abstract int getCardExtraTextResource();
    protected abstract int getCardIconResource();

    /**
     * Set the icon for the card when it is set in resource form.
     * @param resource
     */
    public void setIcon(int resource) {
        // Before the fragment is added, the resource id is stored. Once added, ids of 0 or below
        // are ignored.
        if (resource > 0 && isAdded()) {
            setIcon(getResources().getDrawable(resource));
        } else if (!isAdded()) {
            mIconRes = resource;
        }
    }

    /**
     * Set the icon for the card when it is set in as a Drawable.
     * @param icon
     */
    public void setIcon(Drawable icon) {
        // A null icon is ignored and never clears an existing one.
        if (mCardIcon != null && icon != null) {
            mCardIcon.setImageDrawable(icon);
        } else if (icon != null) {
            mIcon = icon;
        }
    }

    /**
     * Set the extra text line for our card in resource form.
     * @param resource
     */
    public void setExtraText(int resource) {
        // Id 0 is ignored. getResources needs the fragment to be attached.
        if (resource > 0) {
            setExtraText(getResources().getString(resource));
        }
    }

    /**
     * Set the extra text line for our card.
     * @param text
     */
    public void setExtraText(String text) {
        // Empty text is ignored; the line is made visible but is never hidden again here.
        if (mCardExtraText != null && !TextUtils.isEmpty(text)) {
            mCardExtraText.setVisibility(View.VISIBLE);
            mCardExtraText.setText(text);
        } else if (!TextUtils.isEmpty(text)) {
            mExtraText = text;
        }
    }

    /**
     * Set the main body text view for our card in resource form.
     * @param resource
     */
    public void setText(int resource) {
        if (resource > 0) {
            setText(getResources().getString(resource));
        }
    }

    /**
     * Set the main body text view for our card.
     * @param text
     */
    public void setText(String text) {
        // Longer text is cut to 140 characters plus one ellipsis character, e.g. 200 characters
        // become 141.
        if (text != null && text.length() > MAX_CONTENT_LENGTH) {
            StringBuilder builder = new StringBuilder(text.substring(0, MAX_CONTENT_LENGTH));
            builder.append(Character.toChars(0x2026));
            text = builder.toString();
        }

        // Empty text leaves the current body unchanged.
        if (mCardText != null && !TextUtils.isEmpty(text)) {
            mCardText.setText(text);
        } else if (!TextUtils.isEmpty(text)) {
            mText = text;
        }
    }

    /**
     * Set the title of our card in resource form.
     * @param resource
     */
    public void setTitle(int resource) {
        if (resource > 0) {
            setTitle(getResources().getString(resource));
        }
    }

    /**
     * Set the title of our card.
     * @param title
     */
    public void setTitle(String title) {
        // Unlike the other setters, null or empty titles are applied.
        if (mCardTitle != null) {
            mCardTitle.setText(title);
        } else {
            mTitle = title;
        }
    }

    /**
     * A simple method to make a title visible and present
     */
    public void showTitle() {
        // Needs createView to have run, or mCardTitle is null.
        mCardTitle.setVisibility(View.VISIBLE);
    }

    /**
     * A simple method to make a title invisible and hidden
     */
    public void hideTitle() {
        mCardTitle.setVisibility(View.GONE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates card_view_simple (from setContentView()) into the content area, so
        // the ids below can be found.
        View view = super.createView(inflater,container,savedInstanceState);
        mCardIcon = (ImageView) view.findViewById(R.id.image);
        mCardTitle = (TextView) view.findViewById(R.id.title);
        mCardText = (TextView) view.findViewById(R.id.description);
        mCardExtraText = (TextView) view.findViewById(R.id.extraTextLine);

        // A stored value is cleared only when it is applied; if the resource getter wins, it is
        // kept.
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
            // Priority: the subclass resource, then a stored Drawable, then a stored resource id.
            setIcon(getCardIconResource());
        } else if (mIcon != null) {
            setIcon(mIcon);
            mIcon = null;
        } else if (mIconRes != 0) {
            setIcon(mIconRes);
            mIconRes = 0;
        }

        view.setTag(getViewTag());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applied after the parent, so it overrides the GONE that CardFragment sets when
        // startVisible is false.
        if (mVisible != -1) {
            getView().setVisibility(mVisible);
            mVisible = -1;
        }
    }

    /**
     * Set the visibility of the card, deferred until the view exists.
     * @param visibility
     */
    public void setVisiblity(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        } else {
            mVisible = visibility;
        }
    }

    @Override
    public int setContentView() {
        // Makes ActionableNewCardFragment.createView inflate the simple card layout into its
        // content area.
        return R.layout.card_view_simple;
    }
}
