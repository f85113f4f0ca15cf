/*
 * Wraps an EditText and an error label in one RelativeLayout, with the label placed under the
 * field. The EditText is built from the same XML attributes as the container, while the label uses
 * none of them except two spacing values. Errors fade in and out through one alpha animator, which
 * runs forward to show the label and in reverse to hide it. Most other public methods pass
 * straight through to the inner EditText, so callers treat the container as the field.
 */
package elreno.module.auth.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import java.util.Random;

import elreno.OS;
import elreno.util.LocalizedStringUtil;

public class EditTextWithError extends RelativeLayout {
    /**
     * Inner field; it receives the container's XML attributes, so hint, input type and so on
     * declared on this view apply to it.
     */
    private EditText mEditText;
    private TextView mError;
    /**
     * One animator serves both directions: start() fades the label from 0 to 1, and reverse()
     * fades it from 1 to 0.
     */
    private ObjectAnimator mAnimator;
    private Random mRandom = new Random();

    public EditTextWithError(Context context) {
        super(context);
        init(null);
    }


    public EditTextWithError(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EditTextWithError(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @SuppressLint("NewApi")
	void init(AttributeSet attributeSet) {
        //create the editText
        mEditText = new EditText(getContext(), attributeSet);
        // The field needs an id because the label's BELOW and ALIGN_LEFT rules point at it; below
        // API 17 a random int is used instead of a generated one.
        if (OS.hasJellyBeanMR1Level17()) {
            mEditText.setId(View.generateViewId());
        } else {
            mEditText.setId(mRandom.nextInt());
        }

        //get attributes
        TypedArray a = getContext().obtainStyledAttributes(attributeSet,
                new int[]{android.R.attr.paddingLeft, android.R.attr.drawablePadding});


        //create the textView
        // the error text does not take over the given attributes
        mError = new TextView(getContext(), null);
        // Error icon on the left of the label text.
        mError.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_in_error, 0, 0, 0);
        // Index 1 is drawablePadding, so the gap between the error icon and its text matches the
        // field's drawable padding; it is 0 if none is set.
        mError.setCompoundDrawablePadding(a.getDimensionPixelOffset(1, 0));
        mError.setGravity(Gravity.LEFT);
        mError.setTextColor(getResources().getColor(R.color.sign_in_error_text));
        mError.setTextSize(10f);
        // INVISIBLE rather than GONE keeps the label's height reserved, so the field does not move
        // when an error appears or clears.
        mError.setVisibility(View.INVISIBLE);


        //create rules for putting the text view under the edittext
        RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This rule needs the id set above; without an id, the label would not be placed under the
        // field.
        errorLayoutParams.addRule(RelativeLayout.BELOW, mEditText.getId());
        //align the textView under the same paddingStart as editText
        errorLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, mEditText.getId());
        //shift left over by amount needed to make it align with paddingStart of editText
        errorLayoutParams.leftMargin = a.getDimensionPixelOffset(0, 0);
        //make the editText fill the entire view space
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        //add views to the viewgroup
        addView(mError, errorLayoutParams);
        addView(mEditText, contentLayoutParams);

        //set the animation
        mAnimator = ObjectAnimator.ofFloat(mError, "alpha", 0.f, 1.f);

        // The TypedArray is recycled only after both dimension reads above.
        a.recycle();
    }

    public void setImageDrawable(Drawable draw) {
        mEditText.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
    }

    public void setImageResource(int resId) {
        mEditText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * If the label is not visible, the fade-in starts even when the error is empty; in that case
     * the label stays INVISIBLE, so nothing shows. For example, when hidden, setError("bad email")
     * fades in "BAD EMAIL"; when shown, setError("") reverses the fade and hides the label at the
     * end.
     */
    public void setError(String error) {
        if (mError.getVisibility() != View.VISIBLE) {
            mAnimator.start();
        }
        if (!TextUtils.isEmpty(error)) {
            // The text is upper-cased through LocalizedStringUtil before it is shown.
            mError.setText(LocalizedStringUtil.toUpperCase(error));
            mError.setVisibility(View.VISIBLE);
        } else if (mError.getVisibility() == View.VISIBLE) {

            // The label is set INVISIBLE only once the reverse fade ends, so the fade-out stays
            // visible until alpha reaches 0.
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mError.setVisibility(View.INVISIBLE);
                    // All listeners are removed once the fade-out ends, so this one does not fire
                    // again when a later fade-in ends.
                    mAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimator.reverse();
        }
    }

    public void hideError() {
        // null counts as empty for TextUtils.isEmpty, so this takes the fade-out branch when the
        // label is visible.
        setError(null);
    }

    @SuppressWarnings("unused")
    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    /**
     * This is overridden so focus events go to the inner field; the container itself gets no focus
     * listener.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mEditText.setOnFocusChangeListener(listener);
    }

    /**
     * Exposes the inner EditText for anything not passed through here.
     */
    public EditText getView() {
        return mEditText;
    }

    @Override
    public void setNextFocusDownId(int id) {
        mEditText.setNextFocusDownId(id);
    }

    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        mEditText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
