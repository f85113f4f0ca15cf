/*
 * Shows an offer's title, instructions, code and image in a dialog that outside touches do not
 * close, plus either a countdown or a ticking clock. updateUI fills the content only once the
 * inflated view has a nonzero width. It runs either directly or from onGlobalLayout, which removes
 * itself first. Offers with a customer redemption limit of 1 get a five-minute window that
 * startTimer counts down; other offers show the current time each second until endDate. Both
 * timers are held in mCurrentTimeTimer, so onPause cancels whichever runs and onResume rebuilds it
 * through updateUI; either timer finishing dismisses the dialog.
 */
package elreno.module.dimension.offer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Offer;

import java.util.Date;

import elreno.OS;
import elreno.util.DateFormatUtil;
import elreno.util.EventUtil;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class OfferCodeDialogFragment extends BaseElrenoDialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private final static String OFFER = "Offer";
    /**
     * 5 * 60 = 300 seconds, the length of the countdown for offers limited to one redemption per
     * customer.
     */
    private static final int REQUIREMNT_REDEMPTION_TIME_LIMIT_SECONDS = 5 * 60;

    public static OfferCodeDialogFragment newInstance(Offer offer) {
        OfferCodeDialogFragment frag = new OfferCodeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(OFFER, offer);
        frag.setArguments(args);
        return frag;
    }

    private TextView mOfferTitle;
    private TextView mOfferInstructions;
    private TextView mOfferCode;
    private View mOfferCodeContainer;
    private TextView mOfferTimer;
    private TextView mOfferExpired;
    private SimpleAssetImageView mOfferImage;
    private ViewGroup mOfferRunning;
    private TextView mCurrentTime;
    private CountDownTimer mCurrentTimeTimer;

    private Offer mOffer;
    /**
     * Seconds left as of the last setOfferTimeRemaining call; startTimer builds its countdown from
     * this value.
     */
    private int mTimeRemaining;
    /** elapsedRealtime at which the single-use window ends; 0 until the code is first shown. */
    private long mRedemptionEnd;
    private View mInternalView;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog returned is the one built below; the result of the super call is not used.
        super.onCreateDialog(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(OFFER)) {
            mOffer = getArguments().getParcelable(OFFER);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mInternalView = LayoutInflater.from(getActivity()).inflate(R.layout.offer_code_dialog, null, false);
        builder.setView(mInternalView);

        mOfferTitle = (TextView) mInternalView.findViewById(R.id.offerCodeTitle);
        mOfferInstructions = (TextView) mInternalView.findViewById(R.id.offerCodeInstructions);
        mOfferCode = (TextView) mInternalView.findViewById(R.id.offerCodeText);
        mOfferTimer = (TextView) mInternalView.findViewById(R.id.offerCounter);
        mOfferExpired = (TextView) mInternalView.findViewById(R.id.offerExpired);
        mOfferRunning = (ViewGroup) mInternalView.findViewById(R.id.offerRunning);
        mOfferImage = (SimpleAssetImageView) mInternalView.findViewById(R.id.offerCodeImage);
        mCurrentTime = (TextView) mInternalView.findViewById(R.id.currentTime);
        mOfferCodeContainer = mInternalView.findViewById(R.id.offerCodeContainer);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        if (mOffer != null) {
            // A freshly inflated view has not been laid out yet, so this usually registers the
            // layout listener instead of filling the content now.
            if (mInternalView.getWidth() > 0) {
                updateUI();
            } else {
                mInternalView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mCurrentTimeTimer != null) {
            mCurrentTimeTimer.cancel();
            mCurrentTimeTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds a timer only when none exists, as after onPause cleared it, and only once the
        // view has been laid out; the first display goes through onGlobalLayout instead.
        if (mCurrentTimeTimer == null && mInternalView != null && mInternalView.getWidth() > 0) {
            updateUI();
        }
    }

    private void updateUI() {
        if (mOffer != null) {
            setOfferTitle(LocalizedStringUtil.getString(mOffer.title));
            setOfferInstructions(LocalizedStringUtil.getString(mOffer.instructions));
            // A null or empty code leaves the code container as the layout defines it.
            if (mOffer.code != null && !TextUtils.isEmpty(mOffer.code.value)) {
                setOfferCode(mOffer.code.value);
            }
            if (mOffer.asset != null) {
                mOfferImage.loadAsset(mOffer.asset);
            }
            // Only a limit of exactly 1 gets the countdown; every other limit shows the live
            // clock.
            if (mOffer.customerRedemptionLimit == 1) {
                // The window runs on real time, also while paused. A resume after it ended gives
                // 0 seconds, and the timer then finishes at once.
                if (mRedemptionEnd == 0) {
                    mRedemptionEnd = SystemClock.elapsedRealtime() + REQUIREMNT_REDEMPTION_TIME_LIMIT_SECONDS * 1000L;
                }
                // Rounds up to whole seconds: with 299,001 ms left, (299001 + 999) / 1000 = 300. A
                // window that has already ended gives a negative value, which is clamped to 0.
                setOfferTimeRemaining((int) Math.max(0, (mRedemptionEnd - SystemClock.elapsedRealtime() + 999) / 1000));
            } else {
                setCurrentTime();
            }
        }
    }

    private void setOfferTitle(String title) {
        mOfferTitle.setText(title);
    }

    private void setOfferInstructions(String instructions) {
        mOfferInstructions.setText(instructions);
    }

    private void setOfferCode(String offerCode) {
        mOfferCodeContainer.setVisibility(View.VISIBLE);
        mOfferCode.setText(offerCode);
        // When the view has no width yet, the listener makes updateUI run again after layout.
        if (getInternalView() != null && getInternalView().getWidth () == 0) {
            getInternalView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void setOfferExpired(boolean expired) {
        if (expired) {
            mOfferExpired.setVisibility(View.VISIBLE);
            mOfferRunning.setVisibility(View.GONE);
            // Closes the dialog right after switching to the expired view.
            dismiss();
        } else {
            mOfferExpired.setVisibility(View.GONE);
            mOfferRunning.setVisibility(View.VISIBLE);
        }
    }

    private void setCurrentTime() {
        mCurrentTime.setVisibility(View.VISIBLE);

        Date now = new Date();
        mCurrentTime.setText(DateFormatUtil.getNumericFullTimeWithSeconds(getActivity(), now));

        // Only the first call creates the timer; later calls from onTick just refresh the clock
        // text.
        if (mCurrentTimeTimer == null) {
            // Without an endDate the clock runs for Integer.MAX_VALUE ms, about 24.8 days.
            long timeRemaining = Integer.MAX_VALUE;
            if (mOffer.endDate != null) {
                // A past endDate gives a duration of zero or less, and CountDownTimer then
                // finishes at once, marking the offer expired.
                timeRemaining = mOffer.endDate.getTime() - now.getTime();
            }
            mCurrentTimeTimer = new CountDownTimer(timeRemaining, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks come every 100 ms, and the text is refreshed only when the remainder
                    // past a whole second is under 200 ms. For example, 4,150 ms refreshes (150)
                    // and 4,950 ms is skipped (950).
                    if (millisUntilFinished % 1000 < 200) {
                        setCurrentTime();
                    }
                }

                @Override
                public void onFinish() {
                    // Skips the expired view and dismiss once the fragment is no longer valid.
                    if (isValid()) {
                        setOfferExpired(true);
                    }
                }
            };

            mCurrentTimeTimer.start();
        }
    }

    private void setOfferTimeRemaining(int seconds) {
        mTimeRemaining = seconds;
        mOfferRunning.setVisibility(View.VISIBLE);
        mOfferExpired.setVisibility(View.GONE);
        updateTimerUI(seconds);
        // Each call starts a new countdown and stores it in mCurrentTimeTimer, replacing the
        // reference to any earlier one.
        startTimer();
    }

    private void updateTimerUI(int seconds) {
        mOfferTimer.setText(EventUtil.getTimeString(seconds));
    }

    private void updateTimerUI(long millis) {
        // Truncates to whole seconds: 4,150 ms left shows as 4 seconds.
        updateTimerUI((int) millis / 1000);
    }

    private void startTimer() {
        // 300 seconds gives 300,000 ms. This timer is kept in mCurrentTimeTimer, so onPause
        // cancels it and onResume restarts it from mRedemptionEnd.
        mCurrentTimeTimer = new CountDownTimer(mTimeRemaining * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished % 1000 < 200) {
                    updateTimerUI(millisUntilFinished);
                }
            }

            public void onFinish() {
                setOfferExpired(true);
            }
        }.start();
    }

    private View getInternalView() {
        return mInternalView;
    }

    // OnGlobalLayoutListener

    @TargetApi(16)
    @Override
    public void onGlobalLayout() {
        // Layout passes that leave the view at width 0 keep the listener registered until a later
        // pass.
        if (getInternalView() != null && getInternalView().getWidth() != 0) {
            // removeOnGlobalLayoutListener exists from API 16; older releases only have
            // removeGlobalOnLayoutListener.
            if (OS.hasJellyBeanLevel16()) {
                getInternalView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getInternalView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            updateUI();
        }
    }
}
