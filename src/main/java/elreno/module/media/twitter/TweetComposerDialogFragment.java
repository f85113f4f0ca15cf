/*
 * Dialog where the user writes a tweet of up to 140 characters; the text goes to a listener when
 * the positive button is pressed. newInstance stores the initial text and listener in fields, and
 * onCreateDialog builds an AlertDialog from a custom title holding a remaining-character counter
 * and a body holding the text field. A text watcher updates the counter and enables the positive
 * button only while the text fits. The initial text is filled in by updateUI, which waits through
 * onGlobalLayout until the body view has a width.
 */
package elreno.module.media.twitter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrera.elreno.module.media.R;

import elreno.OS;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class TweetComposerDialogFragment extends BaseElrenoDialogFragment
		implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Limit used both for the counter's starting value and for computing the remaining count.
	 */
	private static final int TWEET_MAX_CHAR_COUNT = 140;

	public interface OnTweetListener {
		void onTweet(String text);
	}

	private OnTweetListener mOnTweetListener;
	private EditText mEditText;
	private TextView mTextCounter;
	private String mInitialTweetText;
	private int mCounterPositiveColor;
	private View mTitleView;
	private View mInternalView;



	public static TweetComposerDialogFragment newInstance(String initialTweetText, OnTweetListener listener) {
		TweetComposerDialogFragment dialog = new TweetComposerDialogFragment();
		dialog.init(initialTweetText, listener);
		return dialog;
	}


	/**
	 * Must be called before onCreateDialog; both values are only stored here.
	 */
	public void init(String initialTweetText, OnTweetListener listener) {
		mInitialTweetText = initialTweetText;
		mOnTweetListener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		Activity activity = getActivity();
		mCounterPositiveColor = activity.getResources().getColor(R.color.card_light_text_color);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		mInternalView = LayoutInflater.from(activity).inflate(R.layout.media_tweet_composer, null);
		builder.setView(mInternalView);
		mTitleView = LayoutInflater.from(activity).inflate(R.layout.media_tweet_composer_title_view, null);
		builder.setCustomTitle(mTitleView)
				.setPositiveButton(R.string.media_social_tweet_composer_tweet, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnTweetListener != null) {
							mOnTweetListener.onTweet(mEditText.getText().toString());
						}
					}
				})
				.setNegativeButton(R.string.dialog_negative_cancel, null);

		mTextCounter = (TextView) mTitleView.findViewById(R.id.tweetTextCounter);
		mEditText = (EditText) mInternalView.findViewById(R.id.tweetEditText);

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {
				// getButton can return null before the dialog is shown, hence the null check
				// below.
				Button tweetButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
				boolean tweetButtonEnabled = true;

				// Example: 145 characters give -5, shown in red with the button disabled; 140
				// characters give 0 and keep it enabled.
				int remain = TWEET_MAX_CHAR_COUNT - editable.length();
				mTextCounter.setText(String.valueOf(remain));
				if (remain < 0) {
					mTextCounter.setTextColor(Color.RED);
					tweetButtonEnabled = false;
				} else if (remain >= 0) {
					mTextCounter.setTextColor(mCounterPositiveColor);
				}

				if (tweetButton != null) tweetButton.setEnabled(tweetButtonEnabled);
			}
		});

		// Create dialog
		Dialog dialog = builder.create();
		// A touch outside the dialog does not dismiss it, so a typed draft stays until Cancel or
		// the tweet button is pressed.
		dialog.setCanceledOnTouchOutside(false);


		// A view that has just been inflated has no width until its first layout pass, so setup
		// normally waits for onGlobalLayout.
		if (mInternalView.getWidth() > 0) updateUI();
		else getInternalView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		return dialog;
	}

	/**
	 * Puts the counter at 140, then sets the initial text with the cursor at its end; setText
	 * fires the watcher, so a 20-character text leaves the counter at 120.
	 */
	private void updateUI() {
		mTextCounter.setText(String.valueOf(TWEET_MAX_CHAR_COUNT));
		if (!TextUtils.isEmpty(mInitialTweetText)) {
			mEditText.setText(mInitialTweetText);
			mEditText.setSelection(mInitialTweetText.length());
		}
		mEditText.requestFocus();
	}

	private View getInternalView() {
		return mInternalView;
	}

	/**
	 * Runs on each layout pass until the body has a width, then removes itself with the method
	 * name available on the running API level and calls updateUI once.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public void onGlobalLayout() {
        if (getInternalView() == null || getInternalView().getWidth() == 0) {
            return;
        }
        if (OS.hasJellyBeanLevel16()) {
            getInternalView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getInternalView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
		updateUI();
    }
}
