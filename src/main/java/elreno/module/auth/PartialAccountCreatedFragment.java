/*
 * Form for an email address and an email-updates switch on a partially created account. Every
 * email edit enables the sign-up action only for a non-blank, validly formatted address, and
 * reports the result to the listener set by the hosting activity. The activity reads the values
 * back through getEmail and getOptedIn. Tapping the skip text routes to the activity's
 * onBackPressed, which ends the flow without saving.
 */
package elreno.module.auth;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.OS;
import elreno.module.BaseModuleFragment;
import elreno.util.ProfileValidater;
import elreno.view.OnActionBarActionEnabledListener;

public class PartialAccountCreatedFragment extends BaseModuleFragment {
	
	private EditText mEmailAddress;
	private Switch mEmailUpdateSwitch;
	private OnActionBarActionEnabledListener mListener;
	private TextView mEmailDescription;
	
	private View.OnClickListener mSkipTextClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses the activity's back handling, so skip and the back key follow the same path.
			getActivity().onBackPressed();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.partial_account_created_fragment, container, false);
		mEmailAddress = (EditText) view.findViewById(R.id.emailAddress);
		mEmailUpdateSwitch = (Switch) view.findViewById(R.id.emailUpdateSwitch);
		mEmailDescription = (TextView) view.findViewById(R.id.emailDescription);
		view.findViewById(R.id.skipText).setOnClickListener(mSkipTextClicked);
		
		afterViews();
		return view;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void afterViews() {
		// The header text is formatted with the brand team name string.
		mEmailDescription.setText(getString(R.string.sign_up_partial_account_email_header_explanation, getString(R.string.brand_team_name)));
		// Switch.getThumbDrawable exists only from API 16, so older devices keep the default thumb
		// colour. The cast expects the thumb to be a StateListDrawable.
		if (OS.hasJellyBeanLevel16()) {
			StateListDrawable drawable = (StateListDrawable)  mEmailUpdateSwitch.getThumbDrawable();
			drawable.setColorFilter(getResources().getColor(R.color.call_to_action_highlight),PorterDuff.Mode.SRC_IN);
		}
		
		mEmailAddress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String email = mEmailAddress.getText().toString();
				// The trim check rejects blank input before isValidEmail is consulted.
				if (TextUtils.isEmpty(email.trim()) || !ProfileValidater.isValidEmail(email)) {
					disableSignUp();
				} else {
					enableSignUp();
				}
			}
		});
		
	}
	
	public String getEmail() {
		return mEmailAddress.getText().toString();
	}
	
	/**
	 * Read by the activity at sign-up time and stored on the account's optedIn field.
	 */
	public boolean getOptedIn() {
		return mEmailUpdateSwitch.isChecked();
	}
	
	public void setOnActionBarActionEnabledListener(OnActionBarActionEnabledListener listener) {
        mListener = listener;
    }

    /**
     * With no listener they do nothing.
     */
    protected void enableSignUp() {
        if (mListener != null) {
            mListener.onActionBarActionEnabled(true);
        }
    }

    protected void disableSignUp() {
        if (mListener != null) {
            mListener.onActionBarActionEnabled(false);
        }
    }
	
	
	
}
