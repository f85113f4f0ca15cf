/*
 * Base fragment for screens. onCreate requires that the base parseArguments has run, and the class
 * tracks whether state was saved since the last resume. isValid combines that flag with attachment
 * and view checks. showProgress and hideProgress use the progress view from the layout and fall
 * back to the host activity's indicator only when isValid holds. Status messages go through
 * StatusToast with an application context that is still available after detachment.
 */
package elreno.module;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melrera.elreno.core.R;

import elreno.ElrenoProxy;
import elreno.view.SimpleAssetImageView;
import elreno.view.StatusToast;

public abstract class BaseModuleFragment extends Fragment {

    /**
     * True from onSaveInstanceState until the next onResume; while it is set, isValid returns
     * false.
     */
    private boolean mAfterSaveInstanceState;
    /**
     * Set only by the base parseArguments; onCreate checks it to catch overrides that skip super.
     */
    private boolean mArgumentsParsed;
    private SimpleAssetImageView mProgressIndicator;

    @Override
    public void onCreate(final Bundle bundle) {
        // Arguments are parsed before super.onCreate, so subclass fields are set before the
        // framework's creation work.
        parseArguments(getArguments());
        if (!mArgumentsParsed) {
            throw new IllegalStateException("Fragment " + this + " has to call through to super.parseArguments()");
        }
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(final Bundle instance) {
        super.onActivityCreated(instance);
        // Requires the view to exist by now; the indicator stays null if the layout has no view
        // with that id.
        mProgressIndicator = (SimpleAssetImageView) getView().findViewById(R.id.progressIndicator);

    }

    public void parseArguments(final Bundle args) {
        mArgumentsParsed = true;
    }

    /**
     * Returns the host activity, so it is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }

    protected Context getApplicationContext() {
        // When detached from an activity, this falls back to the application context from
        // ElrenoProxy.
        return getActivity() != null ? getActivity().getApplicationContext() : ElrenoProxy.getInstance()
                .getApplicationContext();
    }

    protected ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    public void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
    }

    public void showStatusError(final String message) {
        StatusToast.showError(getApplicationContext(), message);
    }

    public void showStatusError(final int labelRes) {
        StatusToast.showError(getApplicationContext(), labelRes);
    }

    public void showStatusSuccess(final String message) {
        StatusToast.showSuccess(getApplicationContext(), message);
    }

    public void showStatusSuccess(final int labelRes) {
        StatusToast.showSuccess(getApplicationContext(), labelRes);
    }

    public void showStatusInfo(final String message) {
        StatusToast.showInfo(getApplicationContext(), message);
    }

    public void showStatusInfo(final int labelRes) {
        StatusToast.showInfo(getApplicationContext(), labelRes);
    }

    public void showProgress() {
        // The fragment's own indicator takes priority; the fallback casts the host to
        // ElrenoActivity.
        if (mProgressIndicator != null) {
            mProgressIndicator.setVisibility(View.VISIBLE);
            mProgressIndicator.showProgress();
            mProgressIndicator.setClickable(true);
        } else if (isValid()) {
            ((ElrenoActivity) getActivity()).showProgress();
        }
    }

    public void hideProgress() {
        if (mProgressIndicator != null) {
            mProgressIndicator.hideProgress();
            mProgressIndicator.setVisibility(View.GONE);
            mProgressIndicator.setClickable(false);
        } else if (isValid()) {
            ((ElrenoActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAfterSaveInstanceState = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mAfterSaveInstanceState = true;
    }

    /**
     * True only when the fragment is added, attached to an activity, has a fragment manager and a
     * view, and is not between saving state and resuming.
     */
    public boolean isValid() {
        if (getActivity() != null && getFragmentManager() != null && !mAfterSaveInstanceState && getView() != null &&
                isAdded()) {
            return true;
        }
        return false;
    }

}
