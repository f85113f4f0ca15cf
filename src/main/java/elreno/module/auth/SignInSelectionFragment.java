/*
 * Hosts four sign-in buttons: email sign-up, Facebook, Twitter and existing-account login. Each
 * acts only while mTermsChecked is true and otherwise shows the terms error. The flag starts false
 * and is set only by SignInSelectionActivity through setTermsChecked. The hosting activity's
 * onActivityResult completes the Facebook and Twitter logins.
 */
package elreno.module.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.widget.LoginButton;
import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;
import elreno.util.FacebookUtil;
import elreno.util.TwitterUtil;

public class SignInSelectionFragment extends BaseModuleFragment
{
    private boolean mTermsChecked;
    /**
     * Obtained from FacebookUtil rather than from this fragment's layout. The visible Facebook
     * button clicks it programmatically to start the SDK login.
     */
    private LoginButton mFacebookLoginButton;

    private View.OnClickListener mSignUpEmailButtonClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mTermsChecked)
            {
                startActivity(new Intent(getActivity(), SignUpActivity.class));
            }
            else
            {
                showStatusError(R.string.terms_not_checked_error);
            }
        }
    };

    private View.OnClickListener mSignInFacebookButtonClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mTermsChecked)
            {
                // The button is assigned in onCreateView, so a click before then would do nothing.
                if (mFacebookLoginButton != null)
                {
                    mFacebookLoginButton.performClick();
                }
            }
            else
            {
                showStatusError(R.string.terms_not_checked_error);
            }
        }
    };

    private View.OnClickListener mSignInTwitterButtonClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mTermsChecked)
            {
                // Progress is shown before the Twitter flow takes over the screen, and onPause
                // below hides it again.
                showProgress();
                TwitterUtil.signInTwitter(SignInSelectionFragment.this);
            }
            else
            {
                showStatusError(R.string.terms_not_checked_error);
            }
        }
    };

    private View.OnClickListener mSignInButtonClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mTermsChecked)
            {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
            else
            {
                showStatusError(R.string.terms_not_checked_error);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.new_sign_in_selection_fragment, container, false);

        View signUpEmailButton = view.findViewById(R.id.signUpEmailButton);
        signUpEmailButton.setOnClickListener(mSignUpEmailButtonClicked);

        View signInFacebookButton = view.findViewById(R.id.signInFacebookButton);
        signInFacebookButton.setOnClickListener(mSignInFacebookButtonClicked);

        View signInTwitterButton = view.findViewById(R.id.signInTwitterButton);
        signInTwitterButton.setOnClickListener(mSignInTwitterButtonClicked);

        View signInButton = view.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(mSignInButtonClicked);
        // Created after the listeners are attached. The Facebook click handler null-checks this
        // field because of that.
        mFacebookLoginButton = FacebookUtil.getLoginButton(getActivity());

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the progress shown for Twitter once another screen covers this one, so it is not
        // left spinning on return.
        hideProgress();
    }

    /**
     * Called by the activity on startup and on every checkbox change. The flag gates all four
     * buttons.
     */
    public void setTermsChecked(boolean isChecked)
    {
        if(mTermsChecked != isChecked)
        {
            mTermsChecked = isChecked;
        }
    }
}
