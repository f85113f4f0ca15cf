/*
 * Base card that holds one data object of type T and rebuilds its views only when new data is
 * accepted. setData checks the new value with isValidObject, replaces the current value only if
 * that value is invalid or shouldUpdate agrees, and then calls the subclass's initialize so it can
 * read getData. The constructor asks the subclass through isClickable whether to route card clicks
 * to onCardClicked. The setLayoutParams override adds card_padding as left and right margins.
 * isValid reports whether the card is attached to a window.
 */
package elreno.view.googleCard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.core.R;

import elreno.OS;

public abstract class ElrenoCardView<T> extends CardView
{
    private final int mCardPadding;
    private T mData;

    public ElrenoCardView(Context context)
    {
        this(context, null);
    }

    public ElrenoCardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Runs before any subclass fields are set, so the subclass's isClickable must not depend on
     * its own instance state.
     */
    public ElrenoCardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        if (isClickable())
        {
            setClickable(true);
            setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onCardClicked();
                }
            });
        }

        if (getData() != null)
        {
            initialize();
        }

        // Must be read before the setLayoutParams call on the next line, because the override
        // reads mCardPadding.
        mCardPadding = context.getResources().getDimensionPixelOffset(R.dimen.card_padding);
        setLayoutParams(getDefaultLayoutParams());

        setUseCompatPadding(true);
    }

    private ViewGroup.LayoutParams getDefaultLayoutParams()
    {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only margin-capable params get the horizontal inset; a plain ViewGroup.LayoutParams, like
     * the default one, passes through unchanged.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        if ( params instanceof ViewGroup.MarginLayoutParams )
        {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = mCardPadding;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = mCardPadding;
        }

        super.setLayoutParams(params);
    }

    protected abstract void initialize();

    @Override
    public abstract boolean isClickable();

    protected abstract boolean isValidObject(T object);

    protected abstract boolean shouldUpdate(T oldObject, T newObject);

    public void onCardClicked()
    {
        // extend to handle click if view isClickable
    }

    public final T getData()
    {
        return mData;
    }

    /**
     * Returns true only when the data was replaced. initialize runs after mData is stored, so
     * subclasses see the new value through getData.
     */
    public final boolean setData(T data)
    {
        boolean updated = false;
        if (isValidObject(data))
        {
            if (!isValidObject(getData()) || shouldUpdate(getData(), data))
            {
                mData = data;
                updated = true;
                initialize();
            }
        }
        return updated;
    }

    private boolean mAttached;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    /**
     * On API 19 and later this uses the platform's attach state; on older versions it uses the
     * flag kept by the attach and detach callbacks.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isValid()
    {
        return OS.hasKitKatLevel19() ? isAttachedToWindow() : mAttached;
    }
}
