/*
 * Launch screen that loads the app's initial data and then routes the user. When that load
 * completes, a signed-in user gets account data loaded and is handed to the authentication flow.
 * On first launch, or in multisport mode with no default organization, the sign-in selection
 * screen opens for a result; otherwise organization data loads and the home screen replaces this
 * one. Load failures show an exit-or-retry dialog, except an expired session, which only clears
 * authentication. The activity adds itself as an authentication listener when opening sign-in, and
 * removes itself on pause and after account data loads.
 */
package elreno.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrera.fan360.error.Fan360Error;
import com.melrera.fan360.error.Fan360ErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import java.net.UnknownHostException;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationFlowManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.ModuleManager;
import elreno.module.ElrenoActivity;
import elreno.module.auth.SignInSelectionActivity;
import elreno.setting.ElrenoSettings;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.view.StatusToast;

public class StartupActivity extends ElrenoActivity
		implements AuthenticationManager.AuthenticationListener
{
	/**
	 * Request code that onActivityResult matches to recognise the sign-in screen's result.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;

	private AuthenticationManager mAuthManager;
	
	@Override
	public int getContentResourceID()
	{
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Fetch initial data from Fan360 (web service calls)
		//authentication is launched from the done callback method
		ElrenoProxy.getInstance().initElrenoData(new RemoteCountdownTaskCallback()
		{
			@Override
			protected void onCountdownComplete()
			{
				// The isFinishing checks keep a result that arrives after the activity started
				// closing from opening screens or dialogs.
				if (!isFinishing())
				{
					ElrenoProxy elreno = ElrenoProxy.getInstance();
					ElrenoSettings settings = elreno.getSettings();
					// mAuthManager is assigned only here, so authenticated() and showLoginActivity
					// rely on this callback having run first; onPause guards against null.
					mAuthManager = elreno.getAuthenticationManager();
					
					if (mAuthManager.isAuthenticated())
					{
						authenticated();
					}
					else // Show log-in screen on first launch, or when multisport has no default org
					if ((settings.isApplicationFirstLaunch() ||
								(elreno.isMultisport()
									&& (settings.getDefaultOrg() == null
										|| settings.getDefaultOrg().isEmpty())))) {
						showLoginActivity();
					}
					else
					{
						// fetch local data, and show the home screen if we get it
						ElrenoProxy.getInstance().initGlobalElrenoData(settings.getDefaultOrg(), new RemoteCountdownTaskCallback()
						{
							@Override
							protected void onError(TaskError error)
							{
								showStatusError(R.string.status_msg_generic_error);
							}

							@Override
							protected void onCountdownComplete()
							{
								showMainActivity();
							}
						});
					}
				}
			}
			
			@Override
			public void onError(TaskError error)
			{	
				if (!isFinishing())
				{
					boolean expired = false;
					// Only a 401 whose Fan360 error type is SESSION_EXPIRED counts as expired.
					// That case clears the session and skips the dialog, and this handler opens no
					// other screen for it.
					if (error.getCode() == 401)
					{
						Fan360Error fanError = error.getFan360Error();
						if (fanError != null && fanError.type != null
								&& fanError.type == Fan360ErrorType.SESSION_EXPIRED)
						{
							// Clear out session data
							ElrenoProxy.getInstance().getAuthenticationManager().unauthenticate();
							expired = true;
						}
					}
					if (!expired)
					{
						// Build error dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this);
						builder.setTitle(R.string.app_initalize_dialog_error_title);
						
						// An UnknownHostException cause selects the no-network text, and any code
						// of 500 or above (e.g. 503) the server-error text. Anything else gets the
						// timeout or unknown text.
						if (error.getCause() instanceof UnknownHostException)
						{
							builder.setMessage(R.string.app_initialize_no_network);
						}
						else if (error.getCode() >= 500)
						{
							builder.setMessage(R.string.app_initialize_server_error);
						}
						else
						{
							builder.setMessage(R.string.app_initialize_timeout_unknown);
						}
						
						builder.setNegativeButton(R.string.dialog_action_exit, new DialogInterface.OnClickListener()
						{	 
				            @Override
				            public void onClick(DialogInterface dialog, int which)
				            {	         	
								StartupActivity.this.finish();
				            }
						});
						
						builder.setPositiveButton(R.string.dialog_action_retry, new DialogInterface.OnClickListener()
						{	 
				            @Override
				            public void onClick(DialogInterface dialog, int which)
				            {
								// Retry starts a fresh StartupActivity and finishes this one, so
								// the whole load sequence runs again from onCreate.
								Intent intent = new Intent(StartupActivity.this, StartupActivity.class);
								startActivity(intent);
								StartupActivity.this.finish();
				            }
						});

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // Consume long presses on the exit button
                        Button backButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (backButton != null) {
                            // Returning true marks long presses on the exit button as handled, so
                            // only a normal click exits.
                            backButton.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });
                        }
					}
				}
			}
        });
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (mAuthManager != null)
		{
			mAuthManager.removeListener(StartupActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 1 from the sign-in request means the user signed in. Any other result or
		// request code finishes this activity.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == 1)
		{
			// User just logged in, so go to the main screen
			showMainActivity();
		}
		else
		{
			// User intentionally cancelled the login process, so exit the
			// app
			finish();
		}
	}
	
	private void showLoginActivity()
	{
		mAuthManager.addListener(StartupActivity.this);
		Intent intent = new Intent(this, SignInSelectionActivity.class)
			.putExtra("AuthenticatedIntent", getDefaultIntent())
			.putExtra("IsApplicationStartup", true);
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	private void showMainActivity()
	{
		if (!this.isFinishing())
		{
			startActivity(getDefaultIntent());
			finish();
		}
	}
	
	/**
	 * Starts from the home side-nav intent and copies this activity's launch data URI onto it, so
	 * a deep link that opened the app carries through to the home screen.
	 */
	private Intent getDefaultIntent()
	{
		// get intent data, which is a pass-through from startup
		// i.e. if we're handling a deep link
		// should override the default intent we unpack for 
		// sidenav (e.g.HOME)

		Intent i = ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.HOME);
		i.setData(this.getIntent().getData());

		return i;
	}

	/**
	 * Loads account data with the signed-in customer id and session token, then lets the
	 * authentication flow manager finish with the home intent as its target. On failure an error
	 * toast is shown and authentication is cleared.
	 */
	@Override
	public void authenticated()
	{
		// get info from manager
		String userId = mAuthManager.getAuthenticatedCustomerId();
		String token = mAuthManager.getSessionToken();
		
		// fetch data
		ElrenoProxy.getInstance().initElrenoForAccount(userId, token, new RemoteCountdownTaskCallback()
		{
			@Override
			protected void onCountdownComplete()
			{
				if (!isFinishing())
				{
					// Show home screen
					mAuthManager.removeListener(StartupActivity.this);
					AuthenticationFlowManager authFlowManager = mAuthManager.getAuthFlowManager();
					
					// pass-through intent that started us
					authFlowManager.setAuthenticatedIntent(getDefaultIntent());	
					authFlowManager.authenticationComplete(StartupActivity.this, false);
				}
			}

			@Override
			public void onError(TaskError error)
			{
				if (!isFinishing())
				{
					StatusToast.showError(StartupActivity.this, R.string.login_user_load_error);
					
					// reset to unauthenticated state
					ElrenoProxy.getInstance().getAuthenticationManager().unauthenticate();
				}
			}
			
		});	
	}

	@Override
	public void unauthenticated()
	{
		// ignored
	}
}
