// Stand-in for the Ooyala Android SDK: not the real SDK, only what this app calls.
package com.ooyala.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The view a player shows in. The stand-in plays no video: it is a black placeholder that names
 * the embed code it was asked to play.
 */
public class OoyalaPlayerLayout extends FrameLayout {

    private final TextView mEmbedCodeText;

    public OoyalaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mEmbedCodeText = new TextView(context);
        mEmbedCodeText.setTextColor(Color.WHITE);
        mEmbedCodeText.setGravity(Gravity.CENTER);
        addView(mEmbedCodeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void showEmbedCode(String embedCode) {
        mEmbedCodeText.setText("Video " + embedCode);
    }
}
