/*
 * Runs the sign-in choice screen. It builds the terms-acceptance line with clickable links, passes
 * the checkbox state to SignInSelectionFragment, and completes the Facebook and Twitter logins
 * that the fragment starts. Both social paths end in AuthenticationManager.authenticateConnection
 * with this activity as the callback. Success arrives in authenticated(), which loads the account
 * through ElrenoProxy and then hands mAuthenticatedIntent to the AuthenticationFlowManager. Every
 * Facebook session lifecycle step is forwarded to UiLifecycleHelper, and mTwitterRequest, reset on
 * each activity result, tells onAuthenticationError whether a Facebook session must be closed.
 */
package elreno.module.auth;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.melrera.fan360.error.Fan360Error;
import com.melrera.fan360.error.Fan360ErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationFlowManager;
import elreno.manager.AuthenticationManager;
import elreno.module.ElrenoActivity;
import elreno.module.multisport.core.MultisportSkipSigninActivity;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.util.ResourceUtil;
import elreno.util.TwitterUtil;
import elreno.view.StatusToast;

public class SignInSelectionActivity extends ElrenoActivity
        implements AuthenticationManager.AuthenticationCallback, AuthenticationManager.AuthenticationListener
{
    /**
     * Extra keys read by parseExtras. The caller says whether this is the startup flow and which
     * Intent to launch once the user has signed in or skipped.
     */
    public static final String IS_APPLICATION_STARTUP = "IsApplicationStartup";
    public static final String AUTHENTICATED_INTENT = "AuthenticatedIntent";

    public static final int RESULT_LOGIN_SKIP = 1;

    private SignInSelectionFragment mSignInSelectionFragment;
    private TextView mSignInTermsText;
    private CheckBox mSignInTermsBox;
    private UiLifecycleHelper mUiHelper;
    private AuthenticationManager mAuthManager;
    private Session.StatusCallback mStatusCallback;
    private View mSignInTermsContainer;
    /**
     * True only when the latest onActivityResult carried the Twitter request code. It is cleared
     * at the start of every result, so any later non-Twitter failure closes the Facebook session.
     */
    private boolean mTwitterRequest;
    /**
     * Gates both the Skip menu item and the branded action bar in onResume. It stays false unless
     * the launching extras set it.
     */
    private boolean mIsApplicationStartup;
    /**
     * Started directly on skip, or stored on the flow manager before the multisport skip screen or
     * sign-in completion. It is null when the extras lacked the key.
     */
    private Intent mAuthenticatedIntent;

    @Override
    public int getContentResourceID()
    {
        return R.layout.new_sign_in_selection_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only an authorization failure is acted on here. Other exceptions and successful state
        // changes are ignored, and an opened session is picked up in onActivityResult instead.
        mStatusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (exception != null) {
                // the user has not authorized the application
                    if (exception instanceof FacebookAuthorizationException) {
                        showStatusError(R.string.status_msg_generic_error);
                        hideProgress();
                    }
                }
            }
        };

        // The helper needs every lifecycle call. onResume, onPause, onSaveInstanceState,
        // onActivityResult and onDestroy each forward to it behind a null check.
        mUiHelper = new UiLifecycleHelper(this, mStatusCallback);
        mUiHelper.onCreate(savedInstanceState);

        mAuthManager = ElrenoProxy.getInstance().getAuthenticationManager();
        // The listener stays registered until skipSelected(), the end of a successful sign-in or
        // onDestroy() removes it.
        mAuthManager.addListener(this);
    }

    /**
     * Runs after onCreate, so the layout and SignInSelectionFragment exist. The fragment's terms
     * flag starts false and becomes true only here or through the checkbox listener below.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        mSignInTermsBox = (CheckBox)findViewById(R.id.signInTermsBox);
        mSignInTermsText = (TextView)findViewById(R.id.signInTermsText);
        mSignInTermsContainer = findViewById(R.id.signInTermsContainer);

        mSignInSelectionFragment = (SignInSelectionFragment)getSupportFragmentManager().findFragmentById(R.id.signInSelectionFragment);

        // if user has already accepted t/c then we should hide this string and select the checkbox
        if(ElrenoProxy.getInstance().getSettings().hasAcceptedTerms())
        {
            // Both the fragment flag and the box are set, so skipSelected, which reads the box,
            // agrees with the fragment's buttons, which read the flag.
            mSignInTermsContainer.setVisibility(View.GONE);
            mSignInSelectionFragment.setTermsChecked(true);
            mSignInTermsBox.setChecked(true);
        }
        else
        {
            // LinkMovementMethod is what routes taps to the ClickableSpans built below. Without it
            // the links would be plain, untappable text.
            mSignInTermsText.setHighlightColor(getResources().getColor(R.color.default_touch_highlight));
            mSignInTermsText.setMovementMethod(LinkMovementMethod.getInstance());
            // Each entry is one link label, appended to the layout's existing text by the loop
            // below.
            List<CharSequence> termsParts = new ArrayList<>();

            // The span covers the whole label, so a tap anywhere on it sends an ACTION_VIEW Intent
            // for the si_terms_link URL.
            SpannableString siLink = new SpannableString(getString(R.string.app_terms_link));
            siLink.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.si_terms_link)));
                    startActivity(i);
                }
            }, 0, siLink.length(), 0);
            termsParts.add(siLink);

            // The label text is looked up by name through ResourceUtil, while the URL it opens
            // comes from the fixed si_privacy_link resource.
            SpannableString siPrivacy = new SpannableString(ResourceUtil.getBrandedStringByName("app_privacy_link"));
            siPrivacy.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.si_privacy_link)));
                    startActivity(i);
                }
            }, 0, siPrivacy.length(), 0);
            termsParts.add(siPrivacy);

            // getIdentifier returns 0 when no string of that name exists in this package. The
            // third, brand-specific link is therefore added only in builds that define
            // brand_terms_url. The id is final so the span's onClick can read it.
            final int brandTermsId = getResources().getIdentifier("brand_terms_url", "string", getPackageName());
            if(brandTermsId != 0)
            {
                StringBuilder brandLinkString = new StringBuilder();
                // The team name and a trailing space stay outside the span, so only the terms
                // label is tappable.
                brandLinkString.append(getString(R.string.brand_team_name)).append(' ');
                SpannableString brandTermsLink = new SpannableString(ResourceUtil.getBrandedStringByName("app_terms_link"));
                brandTermsLink.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(brandTermsId)));
                        startActivity(i);
                    }
                }, 0, brandTermsLink.length(), 0);
                termsParts.add(TextUtils.concat(brandLinkString.toString(), brandTermsLink));
            }

            // Tapping the sentence toggles the box, letting the text act like the checkbox's
            // label.
            mSignInTermsText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mSignInTermsBox.toggle();
                }
            });

            // The separator depends on position: index 0 gets a space, the last entry gets " and
            // ", and the rest get ", ". With two parts the result is base + " A and B", and with
            // three it is base + " A, B and C". Index 0 is tested first, so a single part would
            // get only the space.
            CharSequence fullText = mSignInTermsText.getText();
            for (CharSequence part : termsParts)
            {
                int index = termsParts.indexOf(part);
                CharSequence separator;
                if (index == 0)
                {
                    separator = " ";
                }
                else if (termsParts.indexOf(part) == termsParts.size() - 1)
                {
                    separator = " and ";
                }
                else
                {
                    separator = ", ";
                }
                fullText = TextUtils.concat(fullText, separator, part);
            }
            // BufferType.SPANNABLE keeps the spans attached to the displayed text, so the links
            // stay clickable.
            mSignInTermsText.setText(TextUtils.concat(fullText), TextView.BufferType.SPANNABLE);

            // This listener is registered only while the terms are not yet accepted. Unchecking
            // writes false back to settings, so the container shows again on the next visit.
            mSignInTermsBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    mSignInSelectionFragment.setTermsChecked(isChecked);

                    // if user has accepted t/c already we should not show this container in future
                    ElrenoProxy.getInstance().getSettings().setHasAcceptedTerms(isChecked);
                }
            });
        }
    }

    /**
     * Both fields are read whenever at least one key is present. A missing key yields false or
     * null, which leaves the activity in non-startup mode with no target Intent.
     */
    @Override
    public void parseExtras(Bundle extras)
    {
        super.parseExtras(extras);

        if (extras != null && (extras.containsKey(IS_APPLICATION_STARTUP) || extras.containsKey(AUTHENTICATED_INTENT)))
        {
            mIsApplicationStartup = extras.getBoolean(IS_APPLICATION_STARTUP, false);
            mAuthenticatedIntent = extras.getParcelable(AUTHENTICATED_INTENT);
        }
    }

    /**
     * The Skip item is inflated only in the startup flow. Returning true still shows the menu,
     * even when it is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (mIsApplicationStartup)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.sign_in_selection_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        if (item.getItemId() == R.id.skip)
        {
            skipSelected();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Skipping requires the checked box; otherwise the activity shows the terms error and stays.
     * The listener is removed first so later sign-in callbacks no longer reach this activity.
     * Multisport builds go to MultisportSkipSigninActivity with the target stored on the flow
     * manager. Other builds start the target directly and clear the first-launch flag.
     */
    private void skipSelected()
    {
        if (mSignInTermsBox.isChecked())
        {
            mAuthManager.removeListener(this);

            if (ElrenoProxy.getInstance().isMultisport())
            {
                ElrenoProxy.getInstance().getAuthenticationManager().getAuthFlowManager().setAuthenticatedIntent(mAuthenticatedIntent);
                startActivity(new Intent(this, MultisportSkipSigninActivity.class));
            }
            else
            {
                startActivity(mAuthenticatedIntent);
                ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
            }
        }
        else
        {
            showStatusError(R.string.terms_not_checked_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset before each result so a stale Twitter flag cannot suppress closing the Facebook
        // session on a later failure.
        mTwitterRequest = false;

        // The Twitter flow is recognized by TwitterUtil.TWITTER_REQUEST_CODE arriving in
        // resultCode, and its verifier is read from the extras. Every other result goes to the
        // Facebook helper and the active session.
        if(resultCode == TwitterUtil.TWITTER_REQUEST_CODE)
        {
            mTwitterRequest = true;
            if(data != null && data.getExtras() != null && data.getExtras().containsKey(TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY))
            {
                String verifier = data.getExtras().getString(TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY);
                // Exchanging the verifier for an access token is network work, so it runs in
                // doInBackground. onPostExecute runs back on the UI thread to show toasts or
                // progress.
                AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>()
                {
                    @Override
                    protected AccessToken doInBackground(String... params)
                    {
                        AccessToken token = null;
                        try
                        {
                            // Pairs the request token TwitterUtil holds from starting the flow
                            // with the verifier passed to execute.
                            token = TwitterUtil.getTwitter().getOAuthAccessToken(TwitterUtil.getRequestToken(), params[0]);
                        }
                        catch (TwitterException e)
                        {
                        }
                        catch (NullPointerException e)
                        {
                            // fall back to an empty token
                            token = new AccessToken("", "");
                        }

                        return token;
                    }

                    @Override
                    protected void onPostExecute(AccessToken token)
                    {
                        // A null token (TwitterException) shows a toast. An empty token or secret,
                        // as from the NullPointerException fallback, also shows a toast and sends
                        // no request.
                        if(token == null)
                        {
                            StatusToast.showError(SignInSelectionActivity.this, "Failed to get access token");
                        }
                        else if(!TextUtils.isEmpty(token.getToken()) && !TextUtils.isEmpty(token.getTokenSecret()))
                        {
                            // Progress stays visible until onAuthenticationError, or the load
                            // error inside authenticated(), hides it.
                            showProgress();

                            AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
                            request.token = token.getToken();
                            request.secret = token.getTokenSecret();
                            // Unlike the Facebook request, this one carries a secret as well as
                            // the token. The provider code tells the server which service issued
                            // them.
                            request.tokenProvider = new ReferenceTerm<>(AccountConnectionTokenProviderTypeCode.TWITTER);
                            mAuthManager.authenticateConnection(request, SignInSelectionActivity.this);
                        }
                        else
                        {
                            StatusToast.showError(SignInSelectionActivity.this, "Failed to get access token");
                        }
                    }
                };
                task.execute(verifier);
            }
        }
        else if(mUiHelper != null)
        {
            mUiHelper.onActivityResult(requestCode, resultCode, data);
            // The helper is fed first, and then the active session itself processes the result,
            // before its state is checked.
            Session session = Session.getActiveSession();
            if(session != null)
            {
                session.onActivityResult(this, requestCode, resultCode, data);
            }

            // An opened session, for example right after a successful Facebook login, sends its
            // access token to the server.
            if (session != null && session.isOpened())
            {
                authenticateFacebook(session.getAccessToken());
            }
            else if(session != null && session.getState() == SessionState.CLOSED_LOGIN_FAILED)
            {
                // A session whose login failed is dropped as the active session, so the next
                // attempt does not reuse it.
                Session.setActiveSession(null);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(mUiHelper != null)
        {
            mUiHelper.onResume();
        }

        // Passing only DISPLAY_SHOW_HOME replaces every other display flag, so just the brand logo
        // shows. The home button is disabled, so tapping it does nothing.
        if (mIsApplicationStartup)
        {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setIcon(R.drawable.brand_action_bar_main_logo);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mUiHelper != null)
        {
            mUiHelper.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(mUiHelper != null)
        {
            mUiHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mUiHelper != null)
        {
            mUiHelper.onDestroy();
        }
        // Ensures the manager keeps no reference to this activity on paths where neither skip nor
        // sign-in completion removed the listener.
        mAuthManager.removeListener(this);
    }

    @Override
    public void onAuthenticated()
    {

    }

    /**
     * Receives failures of authenticateConnection from either provider. Unless the failed request
     * came from Twitter, the Facebook session is closed and its token cleared, so a rejected
     * exchange does not leave a Facebook session open.
     */
    @Override
    public void onAuthenticationError(TaskError error)
    {
        if(!mTwitterRequest)
        {
            closeFacebookActiveSession();
        }

        // A 409 conflict carrying INVALID_TWITTER_TOKEN gets its own message and returns before
        // the generic message.
        if(error.getCode() == HttpURLConnection.HTTP_CONFLICT)
        {
            Fan360Error fan360Error = error.getFan360Error();
            if(fan360Error != null && fan360Error.type == Fan360ErrorType.INVALID_TWITTER_TOKEN)
            {
                showStatusError(R.string.login_twitter_failed);
                hideProgress();
                return;
            }
        }

        showStatusError(R.string.status_msg_generic_error);
        hideProgress();
    }

    @Override
    public void onUnauthorizedError(TaskError error)
    {

    }

    /**
     * Only an opened session is closed; a null or already closed session is left as is.
     */
    private void closeFacebookActiveSession()
    {
        Session session = Session.getActiveSession();
        if(session != null && session.isOpened())
        {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Shows progress and sends only the Facebook access token with the FACEBOOK provider code. The
     * result returns through onAuthenticationError or the authenticated() listener.
     */
    private void authenticateFacebook(String accessToken)
    {
        showProgress();
        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.tokenProvider = new ReferenceTerm<>(AccountConnectionTokenProviderTypeCode.FACEBOOK);
        request.token = accessToken;
        mAuthManager.authenticateConnection(request, this);
    }

    /**
     * Listener callback once the manager holds a customer id and session token. Account data loads
     * through ElrenoProxy, and only when its countdown completes is the listener removed and the
     * flow finished with the target Intent. A load error shows a message and keeps the activity
     * and its listener in place.
     */
    @Override
    public void authenticated()
    {
        String userId = mAuthManager.getAuthenticatedCustomerId();
        String token = mAuthManager.getSessionToken();
        ElrenoProxy.getInstance().initElrenoForAccount(userId, token, new RemoteCountdownTaskCallback()
        {
            @Override
            protected void onCountdownComplete()
            {
                mAuthManager.removeListener(SignInSelectionActivity.this);
                AuthenticationFlowManager flowManager = mAuthManager.getAuthFlowManager();
                flowManager.setAuthenticatedIntent(mAuthenticatedIntent);
                // Finishes the flow through the manager with this activity and true as arguments,
                // after the target Intent has been stored.
                flowManager.authenticationComplete(SignInSelectionActivity.this, true);
            }

            @Override
            public void onError(TaskError error)
            {
                showStatusError(R.string.login_user_load_error);
                hideProgress();
            }
        });
    }

    @Override
    public void unauthenticated()
    {

    }
}
