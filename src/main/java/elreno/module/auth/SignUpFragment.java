/*
 * Shows the sign-up form and keeps the host's sign-up action enabled only while the form is
 * complete enough to submit. afterViews attaches input filters and listeners to the views inflated
 * in onCreateView. Every text change in any of the five fields runs checkSignUpAvailable. That
 * method reports only changes of state, on to off or off to on, through the listener given to
 * addOnActionBarActionEnabledListener. The host reads the entered values through the public
 * getters and shows server-side email errors through setEmailError.
 */
package elreno.module.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.melrera.elreno.core.R;

import elreno.OS;
import elreno.module.BaseModuleFragment;
import elreno.module.profile.dialog.PostalCodeInfoDialog;
import elreno.util.ProfileValidater;
import elreno.view.DrawableOnTouchListener;
import elreno.view.Filters;
import elreno.view.OnActionBarActionEnabledListener;

public class SignUpFragment extends BaseModuleFragment
{		
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mEmailAddress;
	private EditText mPostalCode;
	private EditText mPassword;
	private Switch mEmailUpdateSwitch;
	private OnActionBarActionEnabledListener mListener;
	/**
	 * Starts false and changes only while a listener is set, so a listener added later still hears
	 * the first transition to enabled.
	 */
	private boolean mSignUpEnabled;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.new_sign_up_screen, container, false);
		mFirstName = (EditText) rootView.findViewById(R.id.firstName);
		mLastName = (EditText) rootView.findViewById(R.id.lastName);
		mEmailAddress = (EditText) rootView.findViewById(R.id.emailAddress);
		mPostalCode = (EditText) rootView.findViewById(R.id.postalCode);
		mPassword = (EditText) rootView.findViewById(R.id.password);
		mEmailUpdateSwitch = (Switch) rootView.findViewById(R.id.emailUpdateSwitch);
		rootView.findViewById(R.id.termsText).setOnClickListener(mTermsTextClicked);
		
		// Must run after the findViewById calls above, because afterViews dereferences every field
		// they assign.
		afterViews();
		
		return rootView;
	}
	
	@SuppressLint("NewApi")
	private void afterViews()
	{
		mFirstName.setFilters(Filters.getNameFilters());
		mLastName.setFilters(Filters.getNameFilters());
		mPassword.setFilters(Filters.getPasswordFilters());
		mEmailAddress.setOnFocusChangeListener(mEmailAddressFocusChanged);
		
		//this just makes sure the Sign Up button is enabled or not.
		mFirstName.addTextChangedListener(mEmptyTextWatcher);
	    mLastName.addTextChangedListener(mEmptyTextWatcher);
	    mEmailAddress.addTextChangedListener(mEmptyTextWatcher);
	    mPostalCode.addTextChangedListener(mEmptyTextWatcher);
	    mPassword.addTextChangedListener(mEmptyTextWatcher);
	    
        // The password field gets a second watcher in addition to the shared empty-field watcher.
        mPassword.addTextChangedListener(new PasswordCounter(mPassword));
		
		// DrawableOnTouchListener is built here with Direction.RIGHT. When it reports a touch, the
		// postal code info dialog opens as a child fragment tagged "postalCode". Returning true
		// marks that touch as handled.
		mPostalCode.setOnTouchListener(new DrawableOnTouchListener(mPostalCode, DrawableOnTouchListener.Direction.RIGHT)
		{
			@Override
			public boolean onDrawableTouch(MotionEvent event)
			{
				PostalCodeInfoDialog fragment = new PostalCodeInfoDialog();
				fragment.show(getChildFragmentManager(), "postalCode");
				return true;
			}
		});
				
		// getThumbDrawable exists only from API 16, so older devices keep the default thumb.
		// SRC_IN tints the whole thumb with the highlight color.
		if (OS.hasJellyBeanLevel16() == true)
		{
			StateListDrawable thumbDrawable = (StateListDrawable) mEmailUpdateSwitch.getThumbDrawable();
			thumbDrawable.setColorFilter(getResources().getColor(R.color.call_to_action_highlight), PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Hides the progress indicator that the terms link shows before launching
		// TermsOfServiceActivity, once the user comes back to this screen.
		hideProgress();
	}

	private TextWatcher mEmptyTextWatcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			checkSignUpAvailable();
		}
	};
	
	/**
	 * Sign-up is enabled only when all of these hold: first and last names are non-blank after
	 * trimming, the email is non-blank and passes ProfileValidater.isValidEmail, and the password
	 * is non-empty and passes isValidPasswordLength. Postal code is never consulted. For example,
	 * a first name of "  " trims to empty and disables sign-up. The password is not trimmed, so
	 * spaces count toward its length.
	 */
	private void checkSignUpAvailable()
	{
		if (TextUtils.isEmpty(mFirstName.getText().toString().trim()))
		{
			disableSignUp();
		}
		else if (TextUtils.isEmpty(mLastName.getText().toString().trim()))
		{
			disableSignUp();
		}
		else if (TextUtils.isEmpty(mEmailAddress.getText().toString().trim()) == false && ProfileValidater.isValidEmail(mEmailAddress.getText().toString()) == true)
		{
			if (TextUtils.isEmpty(mPassword.getText().toString()) || ProfileValidater.isValidPasswordLength(mPassword.getText().toString()) == false)
			{
				disableSignUp();
			}
			else
			{
				enableSignUp();
			}
		}
		else
		{
			disableSignUp();
		}
	}
	

	private View.OnClickListener mTermsTextClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showProgress();
			startActivity(new Intent(getActivity(), TermsOfServiceActivity.class));
		}
	};
	
	/**
	 * Runs only when the email field loses focus. An empty field is left without an error, so the
	 * user isn't flagged for a field they have not filled in yet.
	 */
	private View.OnFocusChangeListener mEmailAddressFocusChanged = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus == false)
			{
				int id = v.getId();
				if (id == R.id.emailAddress)
				{
					boolean validEmail = ProfileValidater.isValidEmail(getEmailAddress());
					if (TextUtils.isEmpty(getEmailAddress()) == false && validEmail == false)
					{
						mEmailAddress.setError(getString(R.string.sign_in_email_invalid_email_format));
					}
				}
			}
		}
	};
		
	
	/**
	 * The check on the current state keeps repeated keystrokes from calling the listener again.
	 * Without a listener nothing happens and the flag stays unchanged.
	 */
	private void enableSignUp()
	{
		if (mListener != null && mSignUpEnabled == false)
		{
			mListener.onActionBarActionEnabled(true);
			mSignUpEnabled = true;
		}
	}
	
	private void disableSignUp()
	{
		if (mListener != null && mSignUpEnabled == true)
		{
			mListener.onActionBarActionEnabled(false);
			mSignUpEnabled = false;
		}
	}

	public void addOnActionBarActionEnabledListener(OnActionBarActionEnabledListener listener)
	{
		this.mListener = listener;
	}
	
	public String getFirstName()
	{
		return getFieldValue(mFirstName);
	}
	
	public String getLastName()
	{
		return getFieldValue(mLastName);
	}
	
	public String getEmailAddress()
	{
		return getFieldValue(mEmailAddress);
	}
	
	public String getPostalCode()
	{
		return getFieldValue(mPostalCode);
	}
	
	public String getPassword()
	{
		return getFieldValue(mPassword);
	}
	
	public boolean getOptedIn()
	{
		return this.mEmailUpdateSwitch.isChecked();
	}
	
	/**
	 * Returns null for a view that has not been inflated yet. Otherwise it returns the raw text,
	 * untrimmed.
	 */
	private String getFieldValue(EditText view)
	{
		String returnValue = null;
		if (view != null)
		{
			returnValue = view.getText().toString();
		}
		return returnValue;
	}
	
	public void setEmailError(int messageID)
	{
		setFieldError(mEmailAddress, messageID);
	}
	
	public void setEmailError(String message)
	{
		setFieldError(mEmailAddress, message);
	}
	
	private void setFieldError(EditText view, String message)
	{
		view.setError(message);
	}
	
	/**
	 * Resolves the string resource first, then delegates to the String overload.
	 */
	private void setFieldError(EditText view, int messageID)
	{
		String errorMessage = getString(messageID);
		setFieldError(view, errorMessage);
	}
}
