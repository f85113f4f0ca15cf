/*
 * A TextView that scrolls a joined list of recent messages sideways, drawing them itself with its
 * own TextPaint. addText keeps up to five distinct messages and rebuilds the text and its measured
 * width. start and resume launch a self-reposting step that advances the scroll offset and
 * invalidates; onDraw shifts the canvas by that offset and appends the first message near the end
 * so the loop wraps. A touch pauses scrolling, drags the offset with the finger, and resumes on
 * release. Nothing is drawn until a status has been set.
 */
package elreno.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomMarqueeView extends TextView implements View.OnTouchListener {

    private static final float DUMMY = Float.MIN_VALUE;
    private float mLength;
    private static final int MAX_SIZE = 5;
    private static final int FPS = 32;
    /**
     * Integer division gives 31 ms between steps. At 2 px per step that is roughly 64 px per
     * second.
     */
    private static final long DELAY = 1000 / FPS;
    private Runnable scrollRunnable;
    private String text = "";
    private float currentScroll = 0;
    private TextPaint textPaint;
    private float movement = 2;
    private Status status;
    private ArrayList<String> messages;
    /**
     * True while a copy of the first message has been appended to text for the wrap. It is cleared
     * when the text is rebuilt.
     */
    private boolean mTransition;
    /**
     * Float.MIN_VALUE marks that no move position has been recorded yet.
     */
    private float lastX = Float.MIN_VALUE;
    private Rect textBounds = new Rect();
    private Rect viewBounds = new Rect();
    
    public CustomMarqueeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CustomMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        final Resources resources = context.getResources();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = resources.getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                scroll();
            }
        };
    }

    @Override
    public void setTextColor(int color) {
        // Only the marquee paint takes the new colour; the TextView's own colour handling is not
        // called.
        textPaint.setColor(color);
    }

    public void addText(String message) {
        if (messages == null)
            messages = new ArrayList<String>();
        // A duplicate message is ignored. Once five are held, the oldest is dropped before the new
        // one is added.
        if (!messages.contains(message)) {
            if (messages.size() >= MAX_SIZE) {
                messages.remove(0);
            }
            messages.add(message);
            buildStringFromMessages();
        }
    }

    private void buildStringFromMessages() {
        StringBuilder sb = new StringBuilder();
        // Each message is followed by five spaces, so mLength includes the trailing gap.
        for (String msg : messages)
            sb.append(msg).append("     ");
        text = sb.toString();
        invalidate();
        mLength = textPaint.measureText(text);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (status == null)
            return;

        viewBounds.left = getLeft();
        viewBounds.right = getRight();
        viewBounds.top = getTop();
        viewBounds.bottom = getBottom();
        // Append the first message so the text wraps around near the end.
        if (currentScroll > mLength - viewBounds.width() && !mTransition) {
            // With mLength 1000 and a view 300 wide, the first message is appended once the scroll
            // passes 700. Its start then follows the trailing gap into view.
            mTransition = true;
            text += messages.get(0);
        }
        // If the user scrolls back past the start, jump to the end of the text.
        if (currentScroll < 0 && !mTransition) {
        	mTransition = true;
            text += messages.get(0);
            // Jumping to mLength puts the appended first message at the left edge. This matches
            // what scroll 0 shows.
            currentScroll = mLength;
        }
        // Past mLength the appended copy sits where the rebuilt text starts at scroll 0, so the
        // reset causes no visible jump.
        if (mTransition && currentScroll > mLength) {
            buildStringFromMessages();
            currentScroll = 0;
            mTransition = false;
        }

        // Compute text bounds relative to the view's bounds.
        textBounds.setEmpty();
        textPaint.getTextBounds(text, 0, text.length() - 1, textBounds);

        // The canvas is in the view's own coordinates, so its position in the parent is left out.
        float textX = getPaddingLeft();
        // textY is a baseline: half the glyph height plus the vertical padding. For example, 20 px
        // glyphs and 8 px padding on each side give 18.
        float textY = (textBounds.height() + getPaddingTop() + getPaddingBottom()) / 2;

        canvas.save();
        // A growing scroll moves the text left. save and restore keep the shift from affecting
        // later drawing.
        canvas.translate(-1 * currentScroll, 0);
        canvas.drawText(text, textX, textY, textPaint);
        canvas.restore();
    }

    public void start() {
        currentScroll = 0;
        resume();
    }

    public void pause() {
        status = Status.PAUSED;
    }

    public void resume() {
        status = Status.STARTED;
        // A step still queued from before is dropped, so only one chain runs.
        removeCallbacks(scrollRunnable);
        scroll();
    }

    /**
     * Reposts itself every DELAY while STARTED. pause() ends the chain only through this status
     * check, and resume() drops a queued step before starting again.
     */
    private void scroll() {
        if (status != Status.STARTED)
            return;
        currentScroll += movement;
        postDelayed(scrollRunnable, DELAY);
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouchEvent(event);
        // Only DOWN, MOVE and UP are consumed. Any other action returns false and leaves the
        // status as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            pause();
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The first move after a release only records the position, so the drag starts without
            // a jump.
            if (lastX == Float.MIN_VALUE)
                lastX = event.getX();
            else {
                // Dragging right lowers the scroll and the text follows the finger. changeInX
                // truncates, so a step from 100 to 112.6 counts as 12.
                currentScroll -= changeInX(event.getX());
                lastX = event.getX();
                invalidate();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            resume();
            lastX = Float.MIN_VALUE;
        } else
            return false;

        return true;

    }

    private int changeInX(float newX) {
        return (int) (newX - lastX);
    }

    private enum Status {
        STARTED, PAUSED, STOPPED
    }
}
