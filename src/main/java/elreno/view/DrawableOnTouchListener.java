/*
 * An abstract touch listener that passes ACTION_DOWN touches landing on one compound drawable of a
 * TextView to onDrawableTouch. The constructor picks the drawable for the chosen side once.
 * onTouch builds a hit rectangle from that drawable's bounds and the view's width, padding and
 * height, then reports the touch if it falls inside.
 */
package elreno.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DrawableOnTouchListener implements View.OnTouchListener {

    public enum Direction {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    private Drawable mDrawable;
    private Direction mDirection;

    public DrawableOnTouchListener(TextView tv, Direction direction) {
        mDirection = direction;

        Drawable[] drawables = tv.getCompoundDrawables();

        // Compound drawables come in left, top, right, bottom order. A missing entry leaves
        // mDrawable null, and onTouch then returns false.
        if (drawables != null && drawables.length == 4) {
            switch (direction) {
                case LEFT:
                    mDrawable = drawables[0];
                    break;
                case TOP:
                    mDrawable = drawables[1];
                    break;
                case RIGHT:
                    mDrawable = drawables[2];
                    break;
                case BOTTOM:
                    mDrawable = drawables[3];
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press is examined; moves and releases return false so the view handles them
        // itself.
        if (event.getAction() != MotionEvent.ACTION_DOWN
                || mDrawable == null) {

            return false;
        }

        int drawablePadding = 0;
        if (v instanceof TextView) {
            drawablePadding = ((TextView) v).getCompoundDrawablePadding();
        }

        // get the dimensions of the drawable
        Rect bounds = mDrawable.getBounds();
        int rightBound = 0;
        int leftBound = 0;
        int topBound = 0;
        int bottomBound = 0;

        switch (mDirection) {
            case LEFT:
                break;
            case TOP:
                break;
            case RIGHT:
                // For example, width 400, right padding 16, drawable width 48 and drawable padding
                // 8 give a hit area from x 328 to 400 over the full height.
                leftBound = v.getWidth() - v.getPaddingRight() - bounds.width() - drawablePadding;
                rightBound = v.getWidth();
                topBound = 0;
                bottomBound = v.getHeight();
                break;
            case BOTTOM:
                break;
        }

        // The comparison is inclusive and uses view-local coordinates from getX and getY.
        if (event.getX() >= leftBound && event.getX() <= rightBound
                && event.getY() >= topBound && event.getY() <= bottomBound) {

            // The touch is consumed whenever it hits, whatever onDrawableTouch returns.
            onDrawableTouch(event);
            return true;
        }

        return false;
    }

    public abstract boolean onDrawableTouch(MotionEvent event);
}
