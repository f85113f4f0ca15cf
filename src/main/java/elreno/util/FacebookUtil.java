package elreno.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.melrera.elreno.core.R;

import java.util.Arrays;

import elreno.OS;
import elreno.view.StatusToast;

/**
 * Helper functions for SDK integration.
 */
public class FacebookUtil
{
	/**
	 * Create a hidden Facebook login button with the configured read permissions
	 * @param context the context to use to the button
	 */
	public static LoginButton getLoginButton(Context context)
	{
		WebView webView = new WebView(context);
		// On API 18 and later the view is blanked by loading about:blank. Below 18, clearView is
		// used and password saving is switched off.
		if(OS.hasJellyBeanMR2Level18())
		{
			webView.loadUrl("about:blank");
		}
		else
		{
			webView.clearView();
		}

		webView.clearHistory();

		WebSettings settings = webView.getSettings();
		if(!OS.hasJellyBeanMR2Level18())
		{
			settings.setSavePassword(false);
		}

		// enable cookies
		CookieManager cookieManager = CookieManager.getInstance();
		// The cookie setting applies through the process-wide CookieManager, so it affects every
		// WebView in the app.
		cookieManager.setAcceptCookie(true);

		Resources mResources = context.getResources();

		LoginButton button = new LoginButton(context);

		// The button is returned hidden. Login errors only show the generic error toast.
		button.setVisibility(View.GONE);
		button.setOnErrorListener(getFacebookOnErrorListener(context));

		String[] fb_permissions = mResources.getStringArray(R.array.facebook_permissions);
		button.setReadPermissions(Arrays.asList(fb_permissions));

		// clean out the session
		closeFacebookActiveSession();

		return button;
	}

	/**
	 * Get on error listener
	 * @param context the context to use
	 * @return Facebook error listener
	 */
	private static LoginButton.OnErrorListener getFacebookOnErrorListener(final Context context)
	{
		return new LoginButton.OnErrorListener()
		{
			@Override
			public void onError(FacebookException e)
			{
				StatusToast.showError(context, R.string.status_msg_generic_error);
			}
		};
	}


	/**
	 * Close the active session and clear it
	 */
	public static void closeFacebookActiveSession()
	{
		// Token information is cleared only for an open session. The active session is always
		// reset to null, even when none was set.
		Session activeSession = Session.getActiveSession();
		if(activeSession != null && activeSession.isOpened())
		{
			//clears the log in info out of the session and then closes it.
			activeSession.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
	}

}
