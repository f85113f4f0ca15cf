/*
 * Backs an editable profile screen: the fields, switches and picture are filled from a cloned
 * account, and each edit is sent to the account, push or content services. onCreateView binds the
 * views and then calls afterViews to attach listeners, and onResume takes a fresh clone into
 * mMutableAccount and fills the views from it through updateViews. Edits arrive through
 * focus-loss, checked-change, dialog and click handlers. These either change the clone and call
 * updateAccount, or call a narrower AccountManager or PushManager method with the shared
 * defaultSuccessCallback and defaultFailureCallback. On success the clone is replaced from the
 * manager and the views are redrawn, so the screen always shows the last confirmed account.
 * onActivityResult routes results from the image picker, the Twitter sign-in and the Facebook
 * login.
 */
package elreno.module.profile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.melrera.fan360.ContentAsset;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.Preference;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.common.ReferenceSet;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;
import com.melrera.elreno.fan360.enums.AddressTypeCode;
import com.melrera.elreno.fan360.enums.AssetTypeCode;
import com.melrera.elreno.fan360.enums.EmailStatusTypeCode;
import com.melrera.elreno.fan360.enums.EmailTypeCode;
import com.melrera.elreno.fan360.enums.PhoneTypeCode;
import com.melrera.elreno.fan360.enums.PreferenceTypeCode;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;
import com.melrera.elreno.fan360.push.Subscription;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.manager.AccountManager;
import elreno.manager.PushManager;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.module.ModuleActivity;
import elreno.module.multisport.core.MultisportDefaultListFragment;
import elreno.module.multisport.core.MultisportFavoritesListFragment;
import elreno.module.multisport.core.OnDialogSportSelectionFinishedListener;
import elreno.module.profile.dialog.PostalCodeInfoDialog;
import elreno.module.profile.dialog.ProfileEmailAuthDialogFragment;
import elreno.module.profile.dialog.ProfileEmailChangeDialogFragment;
import elreno.module.profile.dialog.ProfileFacebookChangeDialogFragment;
import elreno.module.profile.dialog.ProfilePasswordChangeDialogFragment;
import elreno.module.profile.dialog.ProfileTwitterChangeDialogFragment;
import elreno.module.profile.dialog.PushSettingsDialog;
import elreno.service.PushService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.CallableInvoker;
import elreno.util.DateFormatUtil;
import elreno.util.FacebookUtil;
import elreno.util.ImagePicker;
import elreno.util.LocalizedStringUtil;
import elreno.util.MultisportUtil;
import elreno.util.ProfileValidater;
import elreno.util.ResourceUtil;
import elreno.util.TwitterUtil;
import elreno.view.DrawableOnTouchListener;
import elreno.view.SimpleAssetImageView;

public class ProfileFragment extends BaseModuleFragment implements DatePickerDialog.OnDateSetListener,
        CompoundButton.OnCheckedChangeListener, ProfileEmailChangeDialogFragment.OnProfileEmailChangedListener,
        DatePickerFragment.OnDateRemovedListener, View.OnFocusChangeListener,
        ProfileFacebookChangeDialogFragment.OnFacebookRemovedListener,
        ProfileTwitterChangeDialogFragment.OnTwitterRemovedListener,
        ProfilePasswordChangeDialogFragment.OnPasswordChangedListener, View.OnClickListener, View.OnLongClickListener
{

    /**
     * Image picker for the current pick. It stays set across the source-selection result so that
     * the follow-up result reaches the same picker, and onActivityResult clears it once any other
     * request code is handled.
     */
    private ImagePicker mImagePicker;

    private EditText mProfileFirstName;
    private EditText mProfileLastName;
    private EditText mProfilePostalCode;
    private EditText mProfileMobileNumber;
    private EditText mProfileEmail;
    private TextView mProfileDoB;
    private TextView mProfileGender;
    private TextView mProfileFacebook;
    private TextView mProfileTwitter;
    private TextView mProfileNotifications;
    private Switch mProfileEmailSwitch;
    private Switch mProfilePushSwitch;
    private TextView mProfilePasswordChange;
    private SimpleAssetImageView mProfileImage;

    /**
     * Views that are not edited. Handlers give them focus to pull focus away from an EditText,
     * which fires that field's focus-loss listener and saves its pending edit.
     */
    private View mProfileEmailFocusBox;
    private View mProfileDoBFocusBox;
    private View mProfileGenderFocusBox;

    private TextView mSiTermsLink;
    private TextView mSiPrivacyLink;
    private TextView mClientTermsLink;

    /**
     * Wire format of the account's dateOfBirth. afterViews sets it to UTC so that parse in
     * updateViews and profileDoBClicked and format in onDateSet agree on the calendar day; for
     * example, "01/15/1990" parses to midnight UTC on that day.
     */
    private SimpleDateFormat expectedFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Working copy of the account that the handlers edit. It is replaced by a new clone in
     * onResume and in defaultSuccessCallback, so local changes that the server rejects are dropped
     * on the next success. Most handlers dereference it without a null check and assume onResume
     * found an account.
     */
    private Account mMutableAccount;
    /**
     * Topics the device is subscribed to; filled by profileNotificationsClicked and passed to the
     * push settings dialog and to updatePushSubscriptions as the old state.
     */
    private List<Subscription> mSubscribed;
    private List<Subscription> mAvailableSubscriptions;
    /**
     * Set when the gender row is tapped before the gender reference set has loaded. The load
     * callback then hides progress and replays the tap.
     */
    private boolean mPendingGenderShow;

    /**
     * Login button that is never placed in the layout. profileFacebookClicked calls performClick
     * on it to start the Facebook login for an account without Facebook.
     */
    private LoginButton mFacebookLoginButton;
    /**
     * Gender choices from the reference service, or null until that request succeeds.
     * profileGenderClicked uses its refTerms list both for the labels and for the selected index.
     */
    private ReferenceSet mGenderSet;
    private ProfileTwitterChangeDialogFragment mTwitterDialog;
    private ProfileFacebookChangeDialogFragment mFacebookDialog;
    private ProfilePasswordChangeDialogFragment mPasswordChangeDialog;
    private ProfileEmailAuthDialogFragment mEmailChangeAuthDialog;
    /**
     * Text an EditText held when it gained focus. onFocusChange compares it with the text at focus
     * loss so that only real changes to first or last name trigger updateAccount.
     */
    private String mPreviousValue;
    private View mMultisportContainer;
    private View mPushContainer;

    /**
     * Shared success path for every account and push update. It re-clones the manager's account
     * because the update may have changed it on the server, reports success, redraws the views and
     * hides the progress shown when the request started.
     */
    Callable<Boolean> defaultSuccessCallback = new Callable<Boolean>()
    {
        @Override
        public Boolean call() throws Exception
        {
            // reset our copy
            mMutableAccount = ElrenoProxy.getInstance().getAccountManager().getAccount().clone();
            showStatusSuccess(R.string.profile_update_success);
            updateViews();
            hideProgress();
            return true;
        }
    };

    /**
     * Shared failure path. It only hides progress and shows a generic error, so mMutableAccount
     * keeps any local edit until the next re-clone in onResume or a later success.
     */
    Callable<Boolean> defaultFailureCallback = new Callable<Boolean>()
    {
        @Override
        public Boolean call() throws Exception
        {
            hideProgress();
            showStatusError(R.string.status_msg_generic_error);
            return true;
        }
    };


    /**
     * Saves an edited email when the field loses focus. onResume installs it only for accounts
     * without hasFan360, and it checks that again itself.
     */
    private View.OnFocusChangeListener mEmailFocusChanged = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus && !mMutableAccount.hasFan360())
            {
                Email preferredEmail = mMutableAccount.getPreferredEmail();
                String newEmail = mProfileEmail.getText().toString();
                // Ignore Focus if entered text is identical to the preferred email
                if (preferredEmail != null && newEmail.equals(preferredEmail.email))
                {
                    return;
                }
                else
                {
                    boolean valid = ProfileValidater.isValidEmail(newEmail);
                    // An invalid address only shows an error. The text stays in the field and the
                    // account is unchanged.
                    if (!valid)
                    {
                        showStatusError(R.string.sign_in_email_invalid_email_format);
                    }
                    else
                    {
                        // The new address is sent as a preferred personal email marked unverified.
                        // It goes to updateEmail directly rather than into mMutableAccount, which
                        // is refreshed by the success callback.
                        Email newPreferredEmail = new Email();
                        newPreferredEmail.type = new ReferenceTerm<EmailTypeCode>(EmailTypeCode.PERSONAL);
                        newPreferredEmail.preferred = true;
                        newPreferredEmail.email = newEmail;
                        newPreferredEmail.status = new ReferenceTerm<EmailStatusTypeCode>(
                                EmailStatusTypeCode.UNVERIFIED);
                        ElrenoProxy
                                .getInstance()
                                .getAccountManager()
                                .updateEmail(newPreferredEmail, defaultSuccessCallback, defaultFailureCallback);
                    }
                }
            }
        }
    };

    /**
     * Saves the mobile number on focus loss. Empty text removes the preferred phone, a changed
     * number updates it, and the same number sends nothing.
     */
    private View.OnFocusChangeListener mPhoneFocusChanged = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                Phone preferredPhone = mMutableAccount.getPreferredPhone();
                // The text is trimmed and already formatted by the
                // PhoneNumberFormattingTextWatcher added in afterViews. The comparison below is
                // therefore between that formatted text and the stored number.
                String newPhoneNumber = mProfileMobileNumber.getText().toString().trim();
                // With no preferred phone and empty text nothing is sent. With text, a new
                // preferred cell phone is built and falls through to updatePhone, because its null
                // number never equals the entered text.
                if (preferredPhone == null)
                {
                    if (TextUtils.isEmpty(newPhoneNumber))
                    {
                        return;
                    }
                    else
                    {
                        // create one on the fly, don't add it to the account yet
                        preferredPhone = new Phone();
                        preferredPhone.type = new ReferenceTerm<PhoneTypeCode>(PhoneTypeCode.CELL);
                        preferredPhone.preferred = true;
                        if (TextUtils.isEmpty(mProfileMobileNumber.getText().toString()))
                        {
                            return;
                        }
                    }
                }
                // Reached with empty text only when a preferred phone exists, since the empty case
                // returned above otherwise. That phone is removed from the account.
                if (TextUtils.isEmpty(newPhoneNumber))
                {
                    ElrenoProxy
                            .getInstance()
                            .getAccountManager()
                            .removePhone(preferredPhone, defaultSuccessCallback, defaultFailureCallback);
                }
                else if (!newPhoneNumber.equals(preferredPhone.number))
                {
                    preferredPhone.number = newPhoneNumber;
                    ElrenoProxy
                            .getInstance()
                            .getAccountManager()
                            .updatePhone(preferredPhone, defaultSuccessCallback, defaultFailureCallback);
                }
            }
        }
    };

    /**
     * Saves the postal code on focus loss into the preferred address, creating a preferred home
     * address when none exists and the text is not empty.
     */
    private View.OnFocusChangeListener mAddressFocusChanged = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                Address preferredAddress = mMutableAccount.getPreferredAddress();
                String newPostalCode = mProfilePostalCode.getText().toString().trim();
                if (preferredAddress == null)
                {
                    if (TextUtils.isEmpty(newPostalCode))
                    {
                        return;
                    }
                    else
                    {
                        // create one on the fly, don't add it to the account yet
                        preferredAddress = new Address();
                        preferredAddress.type = new ReferenceTerm<AddressTypeCode>(AddressTypeCode.HOME);
                        preferredAddress.preferred = true;
                    }
                }
                // Unlike the phone field, empty text with an existing address does not remove it.
                // The address is updated with an empty postal code. Unchanged text sends nothing.
                if (!newPostalCode.equals(preferredAddress.postalCode))
                {
                    preferredAddress.postalCode = newPostalCode;
                    ElrenoProxy
                            .getInstance()
                            .getAccountManager()
                            .updateAddress(preferredAddress, defaultSuccessCallback, defaultFailureCallback);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // All views are bound here before afterViews runs, because afterViews attaches listeners
        // to these fields.
        View rootView = inflater.inflate(R.layout.new_profile_fragment, container, false);

        mProfileFirstName = (EditText) rootView.findViewById(R.id.profileFirstName);
        mProfileLastName = (EditText) rootView.findViewById(R.id.profileLastName);
        mProfilePostalCode = (EditText) rootView.findViewById(R.id.profilePostalCode);
        mProfileMobileNumber = (EditText) rootView.findViewById(R.id.profileMobileNumber);
        mProfileEmail = (EditText) rootView.findViewById(R.id.profileEmail);
        mProfileDoB = (TextView) rootView.findViewById(R.id.profileDoB);
        mProfileGender = (TextView) rootView.findViewById(R.id.profileGender);
        mProfileFacebook = (TextView) rootView.findViewById(R.id.profileFacebook);
        mProfileTwitter = (TextView) rootView.findViewById(R.id.profileTwitter);
        mProfilePasswordChange = (TextView) rootView.findViewById(R.id.profilePasswordChange);
        mProfileNotifications = (TextView) rootView.findViewById(R.id.profileNotifications);
        mProfileEmailSwitch = (Switch) rootView.findViewById(R.id.profileEmailSwitch);
        mProfilePushSwitch = (Switch) rootView.findViewById(R.id.profilePushSwitch);
        mProfileImage = (SimpleAssetImageView) rootView.findViewById(R.id.profileImage);

        mProfileEmailFocusBox = rootView.findViewById(R.id.profileEmailFocusBox);
        mProfileDoBFocusBox = rootView.findViewById(R.id.profileDoBFocusBox);
        mProfileGenderFocusBox = rootView.findViewById(R.id.profileGenderFocusBox);

        mMultisportContainer = rootView.findViewById(R.id.multisportContainer);
        mPushContainer = rootView.findViewById(R.id.pushContainer);
        // terms & privacy
        mSiTermsLink = (TextView) rootView.findViewById(R.id.siTermsLink);
        mSiPrivacyLink = (TextView) rootView.findViewById(R.id.siPrivacyLink);
        mClientTermsLink = (TextView) rootView.findViewById(R.id.clientTermsLink);

        // This fragment handles the clicks of every row listed here and dispatches them by view id
        // in onClick. Only the picture also gets the long-click handler, which offers removal.
        mProfileImage.setOnClickListener(this);
        mProfileImage.setOnLongClickListener(this);
        mProfileDoB.setOnClickListener(this);
        mProfileGender.setOnClickListener(this);
        mProfileFacebook.setOnClickListener(this);
        mProfileTwitter.setOnClickListener(this);
        mProfilePasswordChange.setOnClickListener(this);
        mProfileNotifications.setOnClickListener(this);

        rootView.findViewById(R.id.profileFavoritSports).setOnClickListener(this);
        rootView.findViewById(R.id.profileDefaultSport).setOnClickListener(this);

        afterViews();
        return rootView;
    }

    /**
     * Attaches editing listeners, starts loading the gender choices, sets the legal links and
     * shows the push and multisport sections when enabled. It runs once per view creation from
     * onCreateView.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void afterViews()
    {
        expectedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A Done action on the last-name keyboard moves focus to the email focus box. The focus
        // loss saves the name through onFocusChange, and then the keyboard is hidden.
        mProfileLastName.setImeActionLabel(null, EditorInfo.IME_ACTION_DONE);
        mProfileLastName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // actionId is masked with IME_MASK_ACTION so that only the action part is compared
                // and any flag bits in actionId are ignored.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)
                {
                    mProfileEmailFocusBox.requestFocus();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Same pattern for the postal code: Done moves focus to the date-of-birth box, which fires
        // mAddressFocusChanged and saves the code.
        mProfilePostalCode.setImeActionLabel(null, EditorInfo.IME_ACTION_DONE);
        mProfilePostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)
                {
                    mProfileDoBFocusBox.requestFocus();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // First and last name share this fragment's onFocusChange, while phone and postal code use
        // their own listeners. Email gets its listener in onResume because that listener depends
        // on the account type.
        mProfileFirstName.setOnFocusChangeListener(this);
        mProfileLastName.setOnFocusChangeListener(this);

        mProfileMobileNumber.setOnFocusChangeListener(mPhoneFocusChanged);
        mProfilePostalCode.setOnFocusChangeListener(mAddressFocusChanged);

        mProfileEmailSwitch.setOnCheckedChangeListener(this);

        mProfileMobileNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Tinting the switch thumb needs getThumbDrawable, which is used only when the OS check
        // passes; older versions keep the default look.
        if (OS.hasJellyBeanLevel16())
        {
            mProfileEmailSwitch
                    .getThumbDrawable()
                    .setColorFilter(getResources().getColor(R.color.call_to_action_highlight), PorterDuff.Mode.SRC_IN);
        }

        // Touches handled by onDrawableTouch open the postal code info dialog and return true, so
        // the touch is consumed instead of reaching the field.
        mProfilePostalCode.setOnTouchListener(new DrawableOnTouchListener(mProfilePostalCode,
                DrawableOnTouchListener.Direction.RIGHT)
        {
            @Override
            public boolean onDrawableTouch(final MotionEvent event)
            {
                new PostalCodeInfoDialog().show(getChildFragmentManager(), "postalDialog");
                return true;
            }
        });

        mFacebookLoginButton = FacebookUtil.getLoginButton(getActivity());
        // Setting the fragment makes the login button deliver its activity result to this
        // fragment's onActivityResult, which reads the active Facebook session there.
        mFacebookLoginButton.setFragment(this);
        ServiceManager
                .getDefault()
                .getReferenceService()
                .getReferenceSetFromTopographyByKey(getString(R.string.reference_set_default_topology),
                        getString(R.string.reference_set_global_topography),
                        getString(R.string.reference_set_gender_key), new ServiceCallback<List<ReferenceSet>>()
                {
                    @Override
                    public void onSuccess(List<ReferenceSet> result)
                    {
                        // The callback may arrive after the fragment's views are gone, so the
                        // result is used only when isValid. Only the first reference set in the
                        // result is kept.
                        if (isValid())
                        {
                            mGenderSet = result.get(0);

                            if (mPendingGenderShow)
                            {
                                hideProgress();
                                // Replays the earlier tap, which now finds mGenderSet loaded and
                                // opens the dialog; the flag is then cleared so later loads do not
                                // reopen it.
                                mProfileGender.performClick();
                                mPendingGenderShow = false;
                            }
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError error)
                    {
                        // The progress shown by a pending gender tap is hidden here too, and
                        // mGenderSet stays null, so the next tap shows progress again and waits
                        // for a load.
                        hideProgress();
                        showStatusError("Unable to load gender values");
                        return true;
                    }
                });

        mSiTermsLink.setText(getString(R.string.elreno) + " " + getString(R.string.app_terms_link));
        mSiTermsLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.si_terms_link))));
            }
        });
        mSiPrivacyLink.setText(getString(R.string.elreno) + " " + getString(R.string.app_privacy_link));
        mSiPrivacyLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.si_privacy_link))));
            }
        });

        // getIdentifier returns 0 when the package has no brand_terms_url string, and then the
        // client terms link stays in its layout default state.
        final int brandTermsId =
                getResources().getIdentifier("brand_terms_url", "string", getActivity().getPackageName());

        if (brandTermsId != 0)
        {
            StringBuilder text = new StringBuilder(getString(R.string.brand_team_name));
            text.append(' ').append(ResourceUtil.getBrandedStringByName("app_terms_link"));
            mClientTermsLink.setText(text.toString());
            mClientTermsLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(brandTermsId))));
                }
            });
            mClientTermsLink.setVisibility(View.VISIBLE);
        }

        /**
         * Setup Push settings
         */
        if (ElrenoProxy.getInstance().hasPush())
        {
            mPushContainer.setVisibility(View.VISIBLE);
            if (OS.hasJellyBeanLevel16())
            {
                mProfilePushSwitch.getThumbDrawable().setColorFilter(
                        getResources().getColor(R.color.call_to_action_highlight), PorterDuff.Mode.SRC_IN);
            }
            // Checked only when a push registration id is present
            boolean pushChecked =
                    !TextUtils.isEmpty(ElrenoProxy.getInstance().getSettings().getPushRegistrationId());
            // The notifications row is enabled only while push is on, and the switch listener
            // below keeps the two in step.
            mProfilePushSwitch.setChecked(pushChecked);
            mProfileNotifications.setEnabled(pushChecked);
            mProfilePushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                {
                    PushManager pushManager = ElrenoProxy.getInstance().getPushManager();
                    String pushRegistrationId = ElrenoProxy.getInstance().getSettings().getPushRegistrationId();
                    showProgress();
                    // The listener keeps a reference to itself so that the failure path can detach
                    // and reattach it around the revert.
                    final CompoundButton.OnCheckedChangeListener pushListener = this;
                    Callable<Boolean> failureCallback = new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() throws Exception
                        {
                            CallableInvoker.invoke(defaultFailureCallback);
                            if (mProfilePushSwitch != null)
                            {
                                // The listener is removed before the switch is set back to its old
                                // state; otherwise the revert would fire this listener again and
                                // send the opposite opt-in or opt-out request. The notifications
                                // row follows the reverted state.
                                mProfilePushSwitch.setOnCheckedChangeListener(null);
                                mProfilePushSwitch.setChecked(!isChecked);
                                mProfilePushSwitch.setOnCheckedChangeListener(pushListener);
                                mProfileNotifications.setEnabled(!isChecked);
                            }
                            return true;
                        }
                    };
                    if (isChecked)
                    {
                        pushManager.optIn(pushRegistrationId, defaultSuccessCallback, failureCallback);
                    }
                    else
                    {
                        pushManager.optOut(pushRegistrationId, defaultSuccessCallback, failureCallback);
                    }
                    // The row is enabled or disabled right away, before the opt-in or opt-out
                    // finishes, and failureCallback sets it back if the request fails.
                    mProfileNotifications.setEnabled(isChecked);
                }
            });
        }
        /**
         * Setup Multisports
         */
        if (ElrenoProxy.getInstance().isMultisport())
        {
            mMultisportContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A fresh clone is taken on every resume so that changes made elsewhere while paused
        // appear here. With no account, the fields keep whatever they showed before.
        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
        if (account != null)
        {
            mMutableAccount = account.clone();
            updateViews();

            // Accounts without hasFan360 edit email inline, with saving on focus loss. Other
            // accounts get a non-focusable field whose click opens the authentication dialog
            // before the email can change.
            if (!mMutableAccount.hasFan360())
            {
                mProfileEmail.setOnFocusChangeListener(mEmailFocusChanged);
                mProfileEmail.setOnClickListener(null);
                mProfileEmail.setFocusableInTouchMode(true);
            }
            else
            {
                mProfileEmail.setOnFocusChangeListener(null);
                mProfileEmail.setOnClickListener(mEmailClickedListener);
                mProfileEmail.setFocusable(false);
            }
        }
    }

    private View.OnClickListener mEmailClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            // Focus moves to the email focus box before the dialog opens, so whichever EditText
            // had focus fires its save listener first.
            mProfileEmailFocusBox.requestFocus();
            showEmailChangeAuthDialog();
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        // Clearing focus fires the focus-loss listener of the focused field, so an edit in
        // progress is sent before the fragment pauses.
        if (getActivity() != null && getActivity().getCurrentFocus() != null)
        {
            getActivity().getCurrentFocus().clearFocus();
        }
        hideProgress();
    }

    /**
     * Copies mMutableAccount into the views and does nothing when it is null. A field whose value
     * is absent, such as a postal code, mobile number, birth date or gender, keeps its current
     * text and is not cleared.
     */
    private void updateViews()
    {
        if (mMutableAccount != null)
        {
            if (!mMutableAccount.hasFan360())
            {
                mProfilePasswordChange.setVisibility(View.GONE);
            }
            mProfileFirstName.setText(mMutableAccount.givenName);
            mProfileLastName.setText(mMutableAccount.surname);
            mProfileEmail.setText(mMutableAccount.getVisibleEmail());
            if (mMutableAccount.hasPreferredAddress())
            {
                mProfilePostalCode.setText(mMutableAccount.getPreferredAddress().postalCode);
            }
            if (mMutableAccount.hasDateOfBirth())
            {
                Date parsed = null;
                try
                {
                    // A date that fails to parse leaves parsed null, and the birth-date view is
                    // then emptied rather than showing the raw text.
                    parsed = expectedFormat.parse(mMutableAccount.dateOfBirth);
                }
                catch (ParseException e1)
                {
                }
                if (parsed != null)
                {
                    mProfileDoB.setText(DateFormatUtil.getBirthDate(getActivity(), parsed));
                }
                else
                {
                    mProfileDoB.setText(null);
                }
            }
            if (mMutableAccount.hasGender())
            {
                mProfileGender.setText(LocalizedStringUtil.getString(mMutableAccount.gender.displays));
            }
            if (mMutableAccount.hasFacebook())
            {
                mProfileFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_facebook_active_icon, 0,
                        R.drawable.forward_icon, 0);
                mProfileFacebook.setText(mMutableAccount.getFacebook().sourceUserName);
            }
            else
            {
                mProfileFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_facebook_inactive_icon, 0,
                        R.drawable.forward_icon, 0);
                mProfileFacebook.setText(null);
            }
            if (mMutableAccount.hasTwitter())
            {
                mProfileTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_twitter_active_icon, 0,
                        R.drawable.forward_icon, 0);
                mProfileTwitter.setText(mMutableAccount.getTwitter().sourceUserName);
            }
            else
            {
                mProfileTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_twitter_inactive_icon, 0,
                        R.drawable.forward_icon, 0);
                mProfileTwitter.setText(null);
            }
            // Setting the switch calls onCheckedChanged, whose equality check against optedIn
            // stops this redraw from sending an update.
            mProfileEmailSwitch.setChecked(mMutableAccount.optedIn);

            if (mMutableAccount.hasProfileAsset())
            {
                Asset asset = mMutableAccount.getProfileAsset();
                boolean hasExternalId = !TextUtils.isEmpty(asset.externalId);
                // The tag holds the id or link of the picture now shown, so the image reloads only
                // when the asset changed. For example, externalId "a1" with tag "a1" skips the
                // load, while an empty externalId, externalLink "L" and tag null reloads and sets
                // the tag to "L".
                if ((hasExternalId && !asset.externalId.equals(mProfileImage.getTag())) || (!hasExternalId
                        && !TextUtils.isEmpty(asset.externalLink)
                        && !asset.externalLink.equals(mProfileImage.getTag())))
                {
                    mProfileImage.clearImageDrawable();
                    mProfileImage.loadAsset(asset);
                    mProfileImage.setTag(hasExternalId ? asset.externalId : asset.externalLink);
                }
            }
            else
            {
                // Without a profile asset, the default avatar is shown and the tag is cleared, so
                // a later asset always compares as changed and loads.
                mProfileImage.clearImageDrawable();
                mProfileImage.setImageResource(R.drawable.profile_avatar);
                mProfileImage.setTag(null);
            }

            if (mMutableAccount.hasMobilePhone())
            {
                mProfileMobileNumber.setText(mMutableAccount.getMobilePhone().number);
            }
        }
    }

    /**
     * Redraws from the edited clone first, so the change shows before the server answers, then
     * sends the whole account. On success the shared success path runs and the host activity's
     * displayed name is refreshed. On failure the edit stays in the clone until the next re-clone.
     */
    private void updateAccount()
    {
        // update interface immediately
        updateViews();
        AccountManager accountManager = ElrenoProxy.getInstance().getAccountManager();
        accountManager.updateAccount(mMutableAccount, new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                CallableInvoker.invoke(defaultSuccessCallback);
                // getActivity can be null when the response arrives after the fragment is
                // detached, so the name refresh is skipped then.
                ModuleActivity parent = (ModuleActivity) getActivity();
                if(parent != null)
                {
                    parent.updateProfileName(mMutableAccount.getFullName());
                }
                return true;
            }
        }, defaultFailureCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Assumes the host is a ProfileActivity; the cast throws otherwise. The flag on the
        // activity is set for every result, whichever branch handles it.
        ProfileActivity profActivity = ((ProfileActivity) getActivity());
        profActivity.setProfileFragmentResultReceived(true);

        // A live image picker takes priority: while one exists every result goes to it, and the
        // Twitter and Facebook branches are not checked.
        if (mImagePicker != null)
        {
            mImagePicker.onActivityResult(requestCode, resultCode, data);
            // dont set to null if we are going to get an additional call to onActivityResult
            if (requestCode != ImagePicker.SELECT_SOURCE_REQUEST_CODE)
            {
                mImagePicker = null;
            }
        }
        else if (requestCode == TwitterUtil.TWITTER_REQUEST_CODE)
        {
            // Only a result carrying the verifier extra starts the token exchange. The network
            // call runs in an AsyncTask because it must not run on the main thread.
            if (data != null && data.getExtras() != null && data.getExtras().containsKey(TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY))
            {
                final String token = data.getExtras().getString(TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY);
                AsyncTask<String, Void, AccessToken> getAccessKey = new AsyncTask<String, Void, AccessToken>()
                {
                    @Override
                    protected AccessToken doInBackground(String... token)
                    {
                        AccessToken accessToken = null;
                        try
                        {
                            // A TwitterException leaves accessToken null and leads to the error
                            // branch in onPostExecute. A NullPointerException yields a token with
                            // empty strings, which leads to the branch that only hides progress.
                            accessToken = TwitterUtil.getTwitter().getOAuthAccessToken(TwitterUtil
                                    .getRequestToken(), token[0]);
                        }
                        catch (TwitterException ignored)
                        {

                        }
                        catch (NullPointerException e)
                        {
                            accessToken = new AccessToken("","");
                        }
                        return accessToken;
                    }

                    @Override
                    protected void onPostExecute(AccessToken accessToken)
                    {
                        // There are three outcomes: null hides the progress shown when sign-in
                        // began and shows an error, a full token and secret link Twitter to the
                        // account, and anything else only hides that progress.
                        if (accessToken==null)
                        {
                            hideProgress();
                            showStatusError(R.string.profile_twitter_access_token_error);
                        }
                        else if (!TextUtils.isEmpty(accessToken.getToken()) && !TextUtils.isEmpty(accessToken.getTokenSecret()))
                        {
                            showProgress();
                            AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
                            request.tokenProvider = new ReferenceTerm<AccountConnectionTokenProviderTypeCode>(
                                    AccountConnectionTokenProviderTypeCode.TWITTER);
                            request.token = accessToken.getToken();
                            request.secret = accessToken.getTokenSecret();
                            ElrenoProxy.getInstance().getAccountManager().addConnectionToAccount(request, mConnectionCallback);
                        }
                        else
                        {
                            hideProgress();
                        }
                    }
                };
                getAccessKey.execute(token);
            }
        }
        else
        {
            // called from facebook
            Session session = Session.getActiveSession();
            if (session != null)
            {
                session.onActivityResult(getActivity(), requestCode, resultCode, data);
            }
            // An opened session's access token is sent as a Facebook connection, and the result is
            // handled by mConnectionCallback.
            if (session != null && session.isOpened())
            {
                showProgress();
                AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
                request.token = session.getAccessToken();
                request.tokenProvider = new ReferenceTerm<AccountConnectionTokenProviderTypeCode>(
                        AccountConnectionTokenProviderTypeCode.FACEBOOK);
                ElrenoProxy
                        .getInstance()
                        .getAccountManager()
                        .addConnectionToAccount(request, mConnectionCallback);
            }
            else if (session != null && session.getState() == SessionState.CLOSED_LOGIN_FAILED)
            {
                // A failed login is cleared as the active session, so a later tap starts a new
                // login.
                Session.setActiveSession(null);
            }
            // Runs on every Facebook path, including after the token was sent: the token is
            // already copied into the request by then.
            FacebookUtil.closeFacebookActiveSession();
        }
    }

    /**
     * Shared result handler for adding Twitter or Facebook connections. Success goes through
     * defaultSuccessCallback, which reloads the account so the linked name appears.
     */
    private ServiceCallback<EmptyResponse> mConnectionCallback = new ServiceCallback<EmptyResponse>()
    {
        @Override
        public void onSuccess(final EmptyResponse result)
        {
            CallableInvoker.invoke(defaultSuccessCallback);
        }

        @Override
        public boolean handleAnyError(final TaskError error)
        {
            hideProgress();
            // Code 409 gets its own message for a connection that conflicts, and every other error
            // gets the generic message. Both hide the progress shown when the connection began.
            if (error.getCode() == 409)
            {
                showStatusError(R.string.profile_connection_conflict);
            }
            else
            {
                showStatusError(R.string.status_msg_generic_error);
            }
            return true;
        }
    };

    /**
     * Offers removal only when the account has a picture; otherwise the long click does nothing,
     * although onLongClick still reports it as handled.
     */
    private void profileImageLongClicked()
    {
        if (mMutableAccount != null && mMutableAccount.hasProfileAsset())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder
                    .setTitle(R.string.profile_picture_title)
                    .setMessage(R.string.profile_remove_picture)
                    .setNegativeButton(R.string.dialog_negative_cancel, null)
                    .setPositiveButton(R.string.dialog_positive_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i)
                        {
                            removeProfileImage();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alert.show();
        }
    }

    /**
     * The picker is created once and reused while it exists, and onActivityResult drops it when
     * the pick finishes. Its delegate supplies the target size from dimensions and hands the
     * result bitmap to setProfileImage.
     */
    private void profileImageClicked()
    {
        if (mImagePicker == null)
        {
            mImagePicker = new ImagePicker(this, getContext(), new ImagePicker.ImagePickerDelegate()
            {
                @Override
                public void resultImage(Bitmap bitmap)
                {
                    setProfileImage(bitmap);
                }

                @Override
                public int preferredImageWidth()
                {
                    return getResources().getDimensionPixelSize(R.dimen.profile_image_width);
                }

                @Override
                public int preferredImageHeight()
                {
                    return getResources().getDimensionPixelSize(R.dimen.profile_image_height);
                }

                @Override
                public void error()
                {
                    showStatusError(R.string.status_msg_generic_error);
                }
            });
        }
        mImagePicker.pick();
    }

    /**
     * Focus moves first so a pending text edit is saved. A stored birth date that parses is passed
     * as "initialDate"; if parsing fails the arguments bundle is still attached but empty.
     */
    private void profileDoBClicked()
    {
        mProfileDoBFocusBox.requestFocus();
        DatePickerFragment newDate = new DatePickerFragment();
        if (mMutableAccount.hasDateOfBirth())
        {
            Bundle arguments = new Bundle();
            try
            {
                Date parsed = expectedFormat.parse(mMutableAccount.dateOfBirth);
                arguments.putSerializable("initialDate", parsed);
            }
            catch (ParseException e)
            {
            }
            newDate.setArguments(arguments);
        }
        newDate.setOnDateSetListener(this);
        newDate.setOnDateRemovedListener(this);
        newDate.show(getChildFragmentManager(), "birthdate");
    }

    private void profileGenderClicked()
    {
        mProfileGenderFocusBox.requestFocus();
        // Tapping before the gender set has loaded shows progress and waits: the load callback in
        // afterViews replays the click.
        if (mGenderSet == null)
        {
            mPendingGenderShow = true;
            showProgress();
        }
        else
        {

            // -1 tells setSingleChoiceItems that no item is checked. It stays -1 when the account
            // has no gender or when its key matches no loaded term.
            int selected = -1;
            if (mMutableAccount.hasGender())
            {
                String key = mMutableAccount.gender.key;
                for (ReferenceTerm<String> genderTerm : mGenderSet.refTerms)
                {
                    if (genderTerm.key.equals(key))
                    {
                        selected = mGenderSet.refTerms.indexOf(genderTerm);
                    }
                }
            }

            CharSequence[] display = new CharSequence[mGenderSet.refTerms.size()];
            for (int i = 0; i < display.length; i++)
            {
                display[i] = LocalizedStringUtil.getString(mGenderSet.refTerms.get(i).displays);
            }
            AlertDialog.Builder genderDialog = new AlertDialog.Builder(getContext());
            genderDialog
                    .setTitle(R.string.profile_edit_title_select_gender)
                    .setNegativeButton(R.string.dialog_negative_cancel, null)
                    .setPositiveButton(R.string.dialog_positive_remove, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i)
                        {
                            if (mMutableAccount.hasGender())
                            {
                                mMutableAccount.gender = null;
                                mProfileGender.setText(null);
                                updateAccount();
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .setSingleChoiceItems(display, selected, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i)
                        {
                            ReferenceTerm<String> gender = mGenderSet.refTerms.get(i);
                            // Picking the current gender again sends nothing; only a different
                            // key, or a first choice, updates the clone and sends the account.
                            if (!mMutableAccount.hasGender() || !mMutableAccount.gender.key.equals(gender.key))
                            {
                                mMutableAccount.gender = gender;
                                mProfileGender.setText(LocalizedStringUtil.getString(gender.displays));
                                updateAccount();
                            }
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog alert = genderDialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alert.show();
        }
    }

    private void profileFacebookClicked()
    {
        if (mMutableAccount.hasFacebook())
        {
            showFacebookDialog();
        }
        else
        {
            // Starts the Facebook login through the hidden button, whose result comes back through
            // onActivityResult.
            mFacebookLoginButton.performClick();
        }
    }

    private void profileTwitterClicked()
    {
        if (mMutableAccount.hasTwitter())
        {
            showTwitterDialog();
        }
        else
        {
            // Progress shown here is hidden in the Twitter branch of onActivityResult once the
            // token exchange finishes.
            showProgress();
            TwitterUtil.signInTwitter(this);
        }
    }

    private void profilePasswordChangeClicked()
    {
        showPasswordChangeDialog();
    }

    /**
     * Available and subscribed topics are fetched in parallel. The counter starts at 2 and the
     * dialog opens when it reaches 0, which is when both requests have succeeded. decrementAndGet
     * is atomic, so exactly one callback reaches zero.
     */
    private void profileNotificationsClicked()
    {
        showProgress();
        final AtomicInteger counter = new AtomicInteger(2);
        PushService service = ServiceManager.getDefault().getPushService();
        service.getAvailableTopics(new ServiceCallback<List<Subscription>>()
        {
            @Override
            public void onSuccess(final List<Subscription> result)
            {
                // An empty list of available topics is treated as an error. That error path hides
                // progress, and the counter is never decremented for this request, so the dialog
                // does not open.
                if (result == null || result.isEmpty())
                {
                    handleAnyError(null);
                }
                else
                {
                    mAvailableSubscriptions = result;
                    if (counter.decrementAndGet() == 0)
                    {
                        showPushNotificationsDialog();
                    }
                }
            }

            @Override
            public boolean handleAnyError(final TaskError error)
            {
                hideProgress();
                showStatusError(R.string.status_msg_generic_error);
                return true;
            }
        });

        service.getSubscribedTopics(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(),
                ElrenoProxy.getInstance().getSettings().getPushRegistrationId(),
                new ServiceCallback<List<Subscription>>()
                {
                    @Override
                    public void onSuccess(final List<Subscription> result)
                    {
                        // A null or empty subscribed list is accepted here, unlike the available
                        // list above.
                        mSubscribed = result;
                        if (counter.decrementAndGet() == 0)
                        {
                            showPushNotificationsDialog();
                        }
                    }

                    @Override
                    public boolean handleAnyError(final TaskError error)
                    {
                        hideProgress();
                        showStatusError(R.string.status_msg_generic_error);
                        return true;
                    }
                });
    }

    /**
     * Both lists must be set before this runs, and the counter in profileNotificationsClicked
     * makes sure of that. The updated selection is sent together with the previous subscriptions
     * to updatePushSubscriptions.
     */
    protected void showPushNotificationsDialog()
    {
        hideProgress();
        PushSettingsDialog dialog = PushSettingsDialog.newInstance(mAvailableSubscriptions, mSubscribed);
        dialog.setOnPushSettingsUpdatedListener(new PushSettingsDialog.OnPushSettingsUpdatedListener()
        {
            @Override
            public void onPushSettingsUpdated(List<Subscription> updated)
            {
                showProgress();
                ElrenoProxy.getInstance().getPushManager()
                        .updatePushSubscriptions(mSubscribed, updated, defaultSuccessCallback, defaultFailureCallback);
            }
        });
        dialog.show(getChildFragmentManager(), "notification manager");
    }

    /**
     * Assumes the account has at least one FAVORITE_TEAM preference: get(0) throws on an empty
     * list. The chosen sports are turned into one string and compared with the stored value.
     */
    private void profileFavoritSportsClicked()
    {
        final MultisportFavoritesListFragment frag = MultisportFavoritesListFragment.newInstance();
        frag.setOnDialogSportSelectionFinishedListener(new OnDialogSportSelectionFinishedListener()
        {
            @Override
            public void onDialogSportSelectionFinished(List<OrganizationRelationship> data)
            {
                showProgress();
                final List<Preference> favoriteTeam
                        = mMutableAccount.getPreferencesForKey(PreferenceTypeCode.FAVORITE_TEAM);
                Preference preference = favoriteTeam.get(0);
                String favoriteString = MultisportUtil.getFavoriteSportsString(data);

                // An unchanged selection sends nothing, and the success path runs only to hide
                // progress and redraw.
                if (preference.value.equals(favoriteString))
                {
                    CallableInvoker.invoke(defaultSuccessCallback);
                }
                else
                {
                    preference.value = favoriteString;
                    ElrenoProxy.getInstance().getAccountManager().updatePreference(preference,
                            defaultSuccessCallback, defaultFailureCallback);
                }
            }
        });
        frag.show(getChildFragmentManager(), "favorites");
        // The current favorites are handed over after show, so the dialog opens with the account's
        // saved choices.
        frag.setFavorites(MultisportUtil.getFavoriteSports(mMutableAccount));
    }

    /**
     * Assumes at least one DEFAULT_TEAM preference and a non-empty selection, because both are
     * read with get(0).
     */
    private void profileDefaultSportClicked()
    {
        final MultisportDefaultListFragment frag = MultisportDefaultListFragment.newInstance();
        frag.setOnDialogSportSelectionFinishedListener(new OnDialogSportSelectionFinishedListener()
        {
            @Override
            public void onDialogSportSelectionFinished(List<OrganizationRelationship> data)
            {
                showProgress();
                OrganizationRelationship defaultSport = data.get(0);
                List<Preference> preferences = mMutableAccount.getPreferencesForKey(PreferenceTypeCode.DEFAULT_TEAM);
                Preference preference = preferences.get(0);
                if (!preference.value.equals(defaultSport.mnemonic))
                {
                    preference.value = defaultSport.mnemonic;

                    List<OrganizationRelationship> favorites = MultisportUtil.getFavoriteSports(mMutableAccount);
                    boolean foundDefault = false;

                    // The default is looked up among the current favorites by organization id, and
                    // the loop stops at the first match.
                    for (OrganizationRelationship relationship : favorites)
                    {
                        if (relationship.organizationId.equals(defaultSport.organizationId))
                        {
                            foundDefault = true;
                            break;
                        }
                    }

                    List<Preference> updates = new ArrayList<>();
                    updates.add(preference);

                    if (!foundDefault)
                    {
                        List<Preference> favoritePreferences =
                                mMutableAccount.getPreferencesForKey(PreferenceTypeCode.FAVORITE_TEAM);
                        Preference favorite = favoritePreferences.get(0);

                        // Appends the default's mnemonic to the stored favorites. For example, a
                        // stored value "A,B" and default "C" give "A,B,C", and both preferences go
                        // out in one updatePreferences call.
                        StringBuilder favoriteString = new StringBuilder(favorite.value);
                        favoriteString.append(',').append(defaultSport.mnemonic);
                        favorite.value = favoriteString.toString();

                        updates.add(favorite);
                    }
                    /**
                     * Set the default, and if the default was not already a favorite, then make it a favorite too.
                     */
                    ElrenoProxy.getInstance().getAccountManager()
                            .updatePreferences(updates, defaultSuccessCallback, defaultFailureCallback);
                }
                else
                {
                    CallableInvoker.invoke(defaultSuccessCallback);
                }
            }
        });
        frag.show(getChildFragmentManager(), "default");
        frag.setFavorites(null);
        frag.setDefault(MultisportUtil.getDefaultSport(mMutableAccount));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // The Calendar is set to UTC to match expectedFormat. monthOfYear is zero-based, so (1990,
        // 0, 15) becomes "01/15/1990". Only the date part is set, and the time of day is ignored
        // by the format.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.set(year, monthOfYear, dayOfMonth);
        mMutableAccount.dateOfBirth = expectedFormat.format(cal.getTime());
        updateAccount();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only a real change is sent. This also stops updateViews, which sets the switch from
        // optedIn, from sending an update when it redraws.
        if (mMutableAccount != null && isChecked != mMutableAccount.optedIn)
        {
            mMutableAccount.optedIn = isChecked;
            updateAccount();
        }
    }

    @Override
    public void onProfileEmailChanged(String email)
    {
        // The new address is shown at once, and the success path then reloads the account so all
        // fields match the server.
        mProfileEmail.setText(email);
        CallableInvoker.invoke(defaultSuccessCallback);
    }

    @Override
    public void onDateRemoved()
    {
        mProfileDoB.setText(null);
        mMutableAccount.dateOfBirth = null;
        updateAccount();
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus)
    {
        // Only first and last name reach this listener with text, because the other EditTexts use
        // their own focus listeners.
        if (v instanceof EditText)
        {
            if (hasFocus)
            {
                mPreviousValue = ((EditText) v).getText().toString();
            }
            else
            {
                String value = ((EditText) v).getText().toString();
                if (!value.equals(mPreviousValue))
                {
                    int id = v.getId();
                    if (id == R.id.profileFirstName)
                    {
                        // An emptied name is refused with an error and not saved. For example,
                        // clearing "Ann" leaves the field blank while the account keeps "Ann"
                        // until the next redraw.
                        if (TextUtils.isEmpty(value))
                        {
                            mPreviousValue = null;
                            showStatusError(R.string.profile_first_name_invalid);
                            return;
                        }
                        mMutableAccount.givenName = value;
                    }
                    else if (id == R.id.profileLastName)
                    {
                        if (TextUtils.isEmpty(value))
                        {
                            mPreviousValue = null;
                            showStatusError(R.string.profile_last_name_invalid);
                            return;
                        }
                        mMutableAccount.surname = value;
                    }
                    else
                    {
                        // Any other EditText returns here, before mPreviousValue is reset, and no
                        // update is sent.
                        return;
                    }
                    updateAccount();
                }
                // Cleared after a save or an unchanged value, so a stale previous value is never
                // compared against another field.
                mPreviousValue = null;
            }
        }
    }

    @Override
    public void onFacebookRemoved()
    {
        // Removal goes straight to the account manager. The success path re-clones the account, so
        // updateViews shows the inactive Facebook state.
        ElrenoProxy.getInstance().getAccountManager().removeFacebook(defaultSuccessCallback, defaultFailureCallback);
    }

    @Override
    public void onTwitterRemoved()
    {
        ElrenoProxy.getInstance().getAccountManager().removeTwitter(defaultSuccessCallback, defaultFailureCallback);
    }

    @Override
    public void onPasswordChanged(boolean success)
    {
        // The password dialog reports its own outcome, and this only shows status. No account
        // reload happens because the shown fields do not change.
        if (success)
        {
            showStatusSuccess(R.string.profile_update_success);
        }
        else
        {
            showStatusError(R.string.status_msg_generic_error);
        }
    }

    private void removeProfileImage()
    {
        // On top of the shared success path, the host activity's picture is cleared so that it
        // matches the default avatar updateViews now shows.
        Callable<Boolean> removeSuccess = new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                CallableInvoker.invoke(defaultSuccessCallback);
                ModuleActivity parent = (ModuleActivity) getActivity();
                if (parent != null)
                {
                    parent.updateProfileBitmap(null);
                }
                return true;
            }
        };
        ElrenoProxy.getInstance().getAccountManager().removeAsset(removeSuccess, defaultFailureCallback);
    }

    private void setProfileImage(final Bitmap image)
    {
        mProfileImage.showProgress();
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The whole bitmap is encoded to
        // bytes in memory before upload.
        image.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
        byte[] imageBytes = imageStream.toByteArray();

        ServiceManager.getDefault().getContentAssetService()
                .createAsset(imageBytes, "image/png", new ServiceCallback<ContentAsset>()
        {
            @Override
            public void onSuccess(final ContentAsset result)
            {
                // The upload callback may arrive after the view is gone, so the picture and
                // account are updated only while isValid. In that case the in-view progress is not
                // hidden here.
                if (isValid())
                {
                    mProfileImage.setImageBitmap(image);
                    mProfileImage.setTag(result.id);
                    mProfileImage.hideProgress();

                    // The existing profile asset is reused when present. Otherwise a new primary
                    // image asset is built, so each account keeps one picture asset.
                    Asset asset = mMutableAccount.getProfileAsset();
                    if (asset == null)
                    {
                        asset = new Asset();
                        asset.type = new ReferenceTerm<AssetTypeCode>(AssetTypeCode.PRIMARY_IMAGE);
                        asset.contentType = "image/png";
                    }
                    // The link is the content base URL followed by "asset/<id>/binary"; an id of
                    // 42 gives "<base>asset/42/binary". The id is stored as externalId too, which
                    // updateViews prefers when comparing with the image tag.
                    String externalLink = ElrenoProxy.getInstance().getSettings().getFan360ContentURL();
                    externalLink += "asset/" + result.id + "/binary";
                    asset.externalLink = externalLink;
                    asset.externalId = result.id;
                    final Callable<Boolean> onSuccess = new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() throws Exception
                        {
                            // reset our copy
                            CallableInvoker.invoke(defaultSuccessCallback);
                            ModuleActivity parent = (ModuleActivity) getActivity();
                            if (parent != null)
                            {
                                parent.updateProfileBitmap(image);
                            }
                            return true;
                        }
                    };

                    AccountManager accountManager = ElrenoProxy.getInstance().getAccountManager();
                    accountManager.updateAsset(asset, onSuccess, defaultFailureCallback);
                }
            }

            @Override
            public void onErrors(List<TaskError> errors)
            {
                // Only the spinner is hidden; the old picture and the account asset stay as they
                // were.
                mProfileImage.hideProgress();
                showStatusError(R.string.status_msg_generic_error);
            }
        });
    }

    private void showEmailChangeAuthDialog()
    {
        // Each dialog is created once and reused. This one gets its listener on every show, while
        // the dialogs below get theirs only when created.
        if (mEmailChangeAuthDialog == null)
        {
            mEmailChangeAuthDialog = ProfileEmailAuthDialogFragment.newInstance();
        }
        mEmailChangeAuthDialog.setOnProfileEmailChangedListener(this);
        mEmailChangeAuthDialog.show(getChildFragmentManager(), "emailAuthDialog");
    }

    private void showFacebookDialog()
    {
        if (mFacebookDialog == null)
        {
            mFacebookDialog = ProfileFacebookChangeDialogFragment.newInstance();
            mFacebookDialog.setOnFacebookRemovedListener(this);
        }
        mFacebookDialog.show(getChildFragmentManager(), "facebookDialog");
    }

    private void showPasswordChangeDialog()
    {
        if (mPasswordChangeDialog == null)
        {
            mPasswordChangeDialog = ProfilePasswordChangeDialogFragment.newInstance();
            mPasswordChangeDialog.setOnPasswordChangeListener(this);
        }
        mPasswordChangeDialog.show(getChildFragmentManager(), "passwordChangeDialog");
    }

    private void showTwitterDialog()
    {
        if (mTwitterDialog == null)
        {
            mTwitterDialog = ProfileTwitterChangeDialogFragment.newInstance();
            mTwitterDialog.setOnTwitterRemovedListener(this);
        }
        mTwitterDialog.show(getChildFragmentManager(), "twitterDialog");
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Returning true consumes the long click so that no normal click, which would open the
        // picker, follows it.
        boolean longClickHandled = false;
        if (v.getId() == R.id.profileImage)
        {
            profileImageLongClicked();
            longClickHandled = true;
        }
        return longClickHandled;
    }

    @Override
    public void onClick(View v)
    {
        // Routes each registered row to its handler by view id. Ids not listed here, for example
        // the legal links with their own listeners, are ignored.
        int id = v.getId();
        if (id == R.id.profileImage)
        {
            profileImageClicked();
        }
        else if (id == R.id.profileDoB)
        {
            profileDoBClicked();
        }
        else if (id == R.id.profileGender)
        {
            profileGenderClicked();
        }
        else if (id == R.id.profileFacebook)
        {
            profileFacebookClicked();
        }
        else if (id == R.id.profileTwitter)
        {
            profileTwitterClicked();
        }
        else if (id == R.id.profilePasswordChange)
        {
            profilePasswordChangeClicked();
        }
        else if (id == R.id.profileNotifications)
        {
            profileNotificationsClicked();
        }
        else if (id == R.id.profileFavoritSports)
        {
            profileFavoritSportsClicked();
        }
        else if (id == R.id.profileDefaultSport)
        {
            profileDefaultSportClicked();
        }
    }
}
