package elreno.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melrera.elreno.core.R;

/**
 * An undo bar that appears on screen, a mix of toast and snackbar ui.
 */
public class UndoBar extends LinearLayout {

    /**
     * Fired from onDetachedFromWindow, so it runs on every removal: the timer fade, the undo fade,
     * replacement by a newer bar, cancel(), or the activity's views being torn down.
     */
    private OnUndoBarDismissedListener mDissmissedListener;

    /**
     * Constructor
     * @param context
     */
    public UndoBar(Context context) {
        this(context,null);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public UndoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public UndoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.offer_removed_toast,this);
        // The fixed id is how makeBar and cancel find an existing bar, so at most one bar per
        // content view is expected.
        setId(R.id.undoBar);
    }

    /**
     * Create an UndoBar.  This will attach the bar to the current activity, and automatically start
     * a kill timer.  Additionally, if the user clicks undo, it will call the click listener and
     * remove itself before the timer expires.
     * @param activity
     * @param clickedListener
     * @return
     */
    public static UndoBar makeBar(Activity activity, OnUndoClickedListener clickedListener, OnUndoBarDismissedListener dismissedListener) {
        ViewGroup screen = (ViewGroup)activity.findViewById(android.R.id.content);

        // Clean up any bars that are still around
        UndoBar previousUndo = (UndoBar)screen.findViewById(R.id.undoBar);
        if (previousUndo != null) {
            // Removing the old bar detaches it, so its own dismissed listener fires here, before
            // the new bar is added.
            screen.removeView(previousUndo);
        }

        final UndoBar undo = new UndoBar(activity);
        undo.setDismissedListener(dismissedListener);
        screen.addView(undo);

        Button button = (Button)undo.findViewById(R.id.undoButton);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedListener.onUndoClicked();
                // The undo callback runs first; the dismissed listener still fires afterwards,
                // when the 300 ms fade ends and the bar is removed.
                undo.startHideAnimation();
            }
        });

        // The bar hides itself 5000 ms after creation. If undo was clicked first, this still runs,
        // so the hide can start twice.
        undo.postDelayed(new Runnable() {

            @Override
            public void run() {
                undo.startHideAnimation();
            }
        },5000);

        return undo;
    }

    /**
     * Remove any undo bar currently attached to the activity.
     * @param activity
     */
    public static void cancel(Activity activity) {
        ViewGroup screen = (ViewGroup)activity.findViewById(android.R.id.content);
        UndoBar previousUndo = (UndoBar)screen.findViewById(R.id.undoBar);
        if (previousUndo != null) {
            screen.removeView(previousUndo);
        }
    }

    /**
     * set the on dismissed listener that is fired when this view is removed from the window for
     * whatever reason.
     * @param dissmissedListener
     */
    private void setDismissedListener(OnUndoBarDismissedListener dissmissedListener) {
        mDissmissedListener = dissmissedListener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Notify dismissed listener
        if (mDissmissedListener != null) {
            mDissmissedListener.onUndoBarDismissed();
        }
    }

    /**
     * Start and after the animation ends, remove self from window
     */
    private void startHideAnimation() {
        // Fades alpha from 1 to 0 over 300 ms, then removes the view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this,"alpha",1,0);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The parent is null when an earlier hide, a newer bar or cancel() has already
                // removed this view.
                if (getParent() != null) {
                    ((ViewGroup)getParent()).removeView(UndoBar.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * When the undo bar is dismissed the caller can cleanup any resources
     */
    public static interface OnUndoBarDismissedListener {
        /**
         * Called when the undo bar is dismissed, for whatever reason
         */
        public void onUndoBarDismissed();
    }

    /**
     * When the undo button has been clicked
     */
    public static interface OnUndoClickedListener {
        /**
         * Called when the undo button is clicked
         */
        public void onUndoClicked();
    }
}
