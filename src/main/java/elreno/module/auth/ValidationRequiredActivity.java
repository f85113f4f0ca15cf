/*
 * Blocks a feature until the user is signed in and verified. The feature type arrives as a
 * serializable extra. On each resume, a signed-in, verified user is sent to the activity that
 * ModuleManager maps for that type. Any other user sees which step is still missing.
 */
package elreno.module.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import elreno.ElrenoProxy;
import elreno.manager.ModuleManager;
import elreno.module.ModuleActivity;

public class ValidationRequiredActivity extends ModuleActivity
{
	public static final String TYPE = "mType";
	private ConfigFeatureTypeCode mType;
	private FrameLayout viewContainer;
	private TextView validationRequiredText;
	
	@Override
	public int getContentResourceID() 
	{
		return R.layout.user_validation_required_screen;
	}
	
	@Override
	public void parseExtras(Bundle extras)
	{
		super.parseExtras(extras);
		if (extras != null)
		{
			if (extras.containsKey(TYPE) == true)
			{
				mType = (ConfigFeatureTypeCode) extras.getSerializable(TYPE);
			}
		}
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	
		viewContainer = (FrameLayout) findViewById(R.id.viewContainer);
		
		// Looks up a layout named "brand_validation_screen" by name in the app's package.
		// getIdentifier returns 0 when no such layout exists, so the default view is used instead.
		int brandSpecificViewID = getResources().getIdentifier("brand_validation_screen", "layout", getPackageName());
		if (brandSpecificViewID == 0)
		{
			brandSpecificViewID = R.layout.default_user_validation_view;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(brandSpecificViewID, viewContainer);
		
		// Looked up only after inflation, so the id can also be found inside the inflated brand or
		// default view.
		validationRequiredText = (TextView) findViewById(R.id.validationRequiredText);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Checked on every resume rather than once, so coming back after signing in or verifying
		// elsewhere moves the user on.
		boolean isAuth = ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated();
		if (isAuth == true)
		{
			if (ElrenoProxy.getInstance().getAccountManager().isVerified())
			{
				Intent intent = ModuleManager.getIntentForSideNavType(mType);
				startActivity(intent);
			}
			else
			{
				validationRequiredText.setText(R.string.user_verification_required);
			}
		}
		else
		{
			validationRequiredText.setText(R.string.user_authentication_required);
		}
	}
	
}
