/*
 * Shows a player's formatted full name on one line. It switches to the formatted short name when
 * the full name, measured with the view's paint, is wider than the space inside the compound
 * padding. The check reruns when the player is set, when the text size changes and on layout.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrera.fan360.Player;

import elreno.util.StatsUtil;

public class PlayerNameTextView extends TextView {

    private Player mPlayer;
    private boolean mNeedsCheckLength = false;
    public PlayerNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(true);
    }

    public PlayerNameTextView(Context context) {
        this(context, null);
    }

    public PlayerNameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        int width = getWidth();
        // Before layout getWidth is 0, and passing 0 rather than a negative padded width makes
        // resizeText skip until onLayout supplies real bounds. A new size changes the measured
        // width, hence the recheck.
        resizeText(width == 0 ? 0 : width - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        int width = getWidth();
        resizeText(width == 0 ? 0 : width - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsCheckLength) {
            // Width 200 with padding 10 on each side leaves 180, so a full name measuring 195
            // pixels shows the short form.
            int availableWidth = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int availableHeight = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(availableWidth, availableHeight);
        }
        super.onLayout(changed, left, top, right, bottom);
    }
    public void resizeText(int width, int height) {
        // Does nothing without a player, when either name is empty, or at width 0; in those cases
        // the current text stays.
        if (mPlayer != null && !TextUtils.isEmpty(mPlayer.lastName) && !TextUtils.isEmpty(mPlayer.firstName) && width != 0) {
            String formattedFullName = StatsUtil.getFormattedName(mPlayer);
            TextPaint textPaint = getPaint();
            float textSize = textPaint.measureText(formattedFullName);
            if (textSize > width) {
                String shortName = StatsUtil.getFormattedShortName(mPlayer);
                setText(shortName);
            }
            else {
                setText(formattedFullName);
            }
            mNeedsCheckLength = false;
        }
    }
    public void setPlayer(Player player) {
        mPlayer = player;
        int width = getWidth();
        resizeText(width == 0 ? 0 : width - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
    }
}
