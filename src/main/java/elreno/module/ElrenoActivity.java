package elreno.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.melrera.elreno.core.R;

import elreno.ElrenoProxy;
import elreno.view.CustomProgressDialogFragment;
import elreno.view.SimpleAssetImageView;
import elreno.view.StatusToast;

/**
 * Abstract activity class extended by many core-level activities in Elreno.
 * 
 * 
 */
public abstract class ElrenoActivity extends FragmentActivity {

    private CustomProgressDialogFragment mProgressDialog;
    private SimpleAssetImageView mProgressIndicator;
    private boolean mParseExtrasCalled;

    /**
     * Override this to specify the resource id of your activity's content.
     * 
     * @return the Resource ID for your activity's distinct layout.
     */
    public abstract int getContentResourceID();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras may be null when the intent carries none; overrides must handle that.
        Bundle extras = getIntent().getExtras();
        parseExtras(extras);

        if (!mParseExtrasCalled) {
            // Extras are parsed before super.onCreate. An override that skips super.parseExtras
            // fails fast here, so the flags it sets are never silently lost.
            throw new IllegalStateException("Activity " + this.getClass().toString()
                    + " did not call through to super.parseExtras()");
        }

        super.onCreate(savedInstanceState);

        EasyTracker.getInstance().setContext(this.getApplicationContext());

        // An id of 0 means the subclass supplies no layout and no content view is set.
        if (getContentResourceID() != 0) {
            setContentView(getContentResourceID());
        }
    }

    /**
     * Override this to properly check and handle extras passed to this
     * activity, or be sure to call through to super.parseExtras.
     * 
     * @param extras
     *            Typically the result of {@code getIntent().getExtras()}
     */
    public void parseExtras(Bundle extras) {
        mParseExtrasCalled = true;
    }

    /**
     * Final so subclasses set their layout only through getContentResourceID.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getTracker().sendView(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();

        brandOverscroll();

        ElrenoProxy.getInstance().activityResumed();

    }

    /**
     * Tints the system overscroll glow with the theme's call-to-action color.
     */
    private void brandOverscroll() {
        // getIdentifier returns 0 when the platform has no such drawable, and looking up id 0
        // throws NotFoundException. That exception is caught, so theming is simply skipped.
        int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
        try {
            Drawable androidGlow = getResources().getDrawable(glowDrawableId);
            if (androidGlow != null) {
                androidGlow.setColorFilter(getResources().getColor(R.color.call_to_action_color), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            // no matter the reason. just skip it.
        }
    }

    @Override
    public void onPause() {
        // Reported before super.onPause, mirroring onResume, where the resume is reported after
        // super.onResume.
        ElrenoProxy.getInstance().activityPaused();
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mProgressIndicator = (SimpleAssetImageView) findViewById(R.id.progressIndicator);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Common behavior for all ElrenoActivity instances: the home button
     * acts as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts an activity with the transition animation disabled.
     * 
     * @see android.app.Activity#startActivity(android.content.Intent)
     * @param intent
     *            - the same intent as you would normally pass into
     *            startActivity()
     */
    public void startActivityNoAnimation(Intent intent) {
        startActivity(intent);
        // Called right after startActivity with zero animations so the switch has no transition.
        overridePendingTransition(0, 0);
    }

    // ///
    // CUSTOM APP ACTIVITY METHODS
    // ///
    public void hideProgress() {
        if (mProgressIndicator != null) {
            mProgressIndicator.hideProgress();
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the progress indicator. If the current activity doesn't have a
     * progress indicator, a progress dialog is used instead
     */
    public void showProgress() {
        // An in-layout indicator takes precedence; the dialog is only the fallback.
        if (mProgressIndicator != null) {
            mProgressIndicator.showProgress();
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialogFragment();
            }
            // The isAdded check keeps the same fragment from being shown twice under the
            // "progress" tag.
            if(!mProgressDialog.isAdded()) {
                mProgressDialog.show(getSupportFragmentManager(), "progress");
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    public void showDialogProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialogFragment();
        }
        if(!mProgressDialog.isAdded()) {
            mProgressDialog.show(getSupportFragmentManager(), "progress");
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Closes the soft keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = findViewById(android.R.id.content);

        // The token of the content view's window is used, so it works regardless of which view has
        // focus.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    // /// STATUS TOAST METHODS

    // /// ERROR STATUS
    public void showStatusError(String message) {
        StatusToast.showError(getApplicationContext(), message);
    }

    public void showStatusError(int resId) {
        StatusToast.showError(getApplicationContext(), resId);
    }

    // /// INFO STATUS
    public void showStatusInfo(String message) {
        StatusToast.showInfo(getApplicationContext(), message);
    }

    public void showStatusInfo(int resId) {
        StatusToast.showInfo(getApplicationContext(), resId);
    }

    // /// SUCCESS STATUS
    public void showStatusSuccess(String message) {
        StatusToast.showSuccess(getApplicationContext(), message);
    }

    public void showStatusSuccess(int resId) {
        StatusToast.showSuccess(getApplicationContext(), resId);
    }

}
