/*
 * Lays out a card as a centred linear layout drawn with the inset card background, with padding
 * built from the card margin and padding dimensions.
 */
package elreno.view.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.melrera.elreno.core.R;

import elreno.OS;

public class CardViewContainer extends LinearLayout {
    private int mVerticalMargin = 0, mHorizontalMargin = 0, mCardPadding = 0;

    @SuppressLint("NewApi")
    public CardViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // If we can't determine the minimum height, then we generate one
        // based on the listPreferredItemHeight
        if ((getSuggestedMinimumHeight() == 0) && (!OS.hasJellyBeanLevel16() || getMinimumHeight() == 0)) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);

            DisplayMetrics metrics = new DisplayMetrics();
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                float dimension = value.getDimension(metrics);
                setMinimumHeight((int) dimension);
            }
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CardViewContainer, defStyle, 0);

        // Index 0 of the CardViewContainer styleable selects the padding mode and defaults to true
        // when the attribute is absent.
        boolean autoSetPaddingWithInset = array.getBoolean(0, true);

        array.recycle();

        setBackgroundResource(R.drawable.inset_card_background);
        mVerticalMargin = context.getResources().getDimensionPixelOffset(R.dimen.card_top_margin);
        mHorizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.card_horizontal_margin);
        mCardPadding = context.getResources().getDimensionPixelOffset(R.dimen.card_padding);

        setGravity(Gravity.CENTER);

        // Inset mode adds card padding to the side and top margins but uses only card padding at
        // the bottom. Otherwise the margins alone are used, with a fixed bottom of 5 pixels.
        if (autoSetPaddingWithInset) {
            setPadding(mCardPadding + mHorizontalMargin, mCardPadding + mVerticalMargin,
                    mCardPadding + mHorizontalMargin, mCardPadding);
        } else {
            setPadding(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, 5);
        }
    }

    public CardViewContainer(Context context) {
        this(context, null);
    }

    public CardViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
