package elreno.module.auth;

import com.melrera.elreno.core.R;

import elreno.module.ModuleActivity;

/**
 * TermsOfServiceActivity
 *
 * This activity displays the terms of
 * service to the user.
 */
public class TermsOfServiceActivity extends ModuleActivity
{
	/**
	 * The whole screen comes from this layout; the activity adds no logic.
	 */
	@Override
	public int getContentResourceID()
	{
		return R.layout.terms_of_service_activity;
	}
}
