package elreno.view.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.core.R;

import elreno.ElrenoProxy;
import elreno.module.dimension.card.ResendVerificationDialogFragment;
import elreno.module.dimension.card.VerificationNeedEmailDialog;

/**
 * The base class for all cards that depend upon the user being verified
 *
 */
public abstract class ActionableVerificationRequiredCardFragment<T> extends ActionableNewCardFragment<T> {
    private View mProgressIndicator;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout created through createView must contain progressIndicator, or the initialize
        // methods below fail.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mProgressIndicator = view.findViewById(R.id.progressIndicator);
        
        return view;
    }

    @Override
    public final void onClick() {
        // Verification is checked at click time, so a change since initialize is honoured.
        if (!ElrenoProxy.getInstance().getAccountManager().isVerified()) {
            onUnverifiedClick();
        } else {
            onVerifiedClick();
        }
    }

    @Override
    protected void initialize() {
        // Runs the parent first so that pending action updates are applied before the
        // verification-specific setup.
        super.initialize();

        if (ElrenoProxy.getInstance().getAccountManager().isVerified()) {
            initializeVerified();
        } else {
            initializeUnverified();
        }
    }

    /**
     * Do Something on when the card is clicked and verified
     */
    public void onVerifiedClick() {
    }
    
    /**
     * Do something when the card is clicked and not verified
     */
    public void onUnverifiedClick() {
        // A preferred email decides between offering a resend and asking for an email. The child
        // fragment manager ties the dialog to this card.
        if (ElrenoProxy.getInstance().getAccountManager().getAccount().hasPreferredEmail()) {
            ResendVerificationDialogFragment.newInstance().show(getChildFragmentManager(),"Resend Dialog");
        } else {
            VerificationNeedEmailDialog.newInstance().show(getChildFragmentManager(), "Add Email Dialog");
        }
    }

    /**
     * Do something when the card is initially setup to be interacted with for verified users
     */
    protected void initializeVerified() {
        mProgressIndicator.setVisibility(View.GONE);
    }

    /**
     * Do something when the card is initially visible and setup to be interacted with for
     * unverified users.
     */
    protected void initializeUnverified() {
        mProgressIndicator.setVisibility(View.VISIBLE);
    }
}
