/*
 * Hosts a full-screen WebView plus a container for one pop-up child WebView, and routes back
 * presses between the two. onCreateView inflates the layout and calls afterViews, which turns on
 * JavaScript, DOM storage and multiple windows and installs the two clients. loadUrl and
 * navigateBack act only after that has run. The Chrome client puts each new window into the
 * container. The view client shows progress while a page loads, answers HTTP auth from URL
 * credentials, saved credentials or a dialog, and hands URLs that java.net.URL cannot parse to
 * other apps.
 */
package elreno.module.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrera.elreno.core.R;

import java.net.MalformedURLException;
import java.net.URL;

import elreno.module.BaseModuleFragment;

public class FullWebViewFragment extends BaseModuleFragment {
	private WebView mFullWebView;
	private FrameLayout mWebViewChildContainer;

	public WebView getWebView() {
		return mFullWebView;
	}

	public FrameLayout getWebViewContainer() {
		return mWebViewChildContainer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.full_web_view_fragment, container, false);
		mWebViewChildContainer = (FrameLayout) view.findViewById(R.id.webViewChildContainer);
		mFullWebView = (WebView) view.findViewById(R.id.fullWebView);
		// afterViews configures both fields, so it has to run after these lookups.
		afterViews();
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void afterViews() {
		mFullWebView.getSettings().setJavaScriptEnabled(true);
		mFullWebView.getSettings().setDomStorageEnabled(true);
		mFullWebView.getSettings().setSupportMultipleWindows(true);
		// clearCache(true) also deletes disk files, so each new fragment view starts without
		// cached pages.
		mFullWebView.clearCache(true);
		mFullWebView.requestFocus();

		mFullWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMessage) {
				// Open the new window in a child web view placed in the container
				mWebViewChildContainer.removeAllViews();
				WebView childWebView = new WebView(webView.getContext());
				childWebView.getSettings().setJavaScriptEnabled(true);
				childWebView.setWebChromeClient(new WebChromeClient());
				childWebView.setWebViewClient(new WebViewClient());
				childWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mWebViewChildContainer.addView(childWebView);

				// The WebViewTransport in resultMessage.obj hands the new WebView back to the main
				// view. Sending the message completes window creation, and returning true tells
				// WebView that a window was created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMessage.obj;

				transport.setWebView(childWebView);
				resultMessage.sendToTarget();
				childWebView.requestFocus();
				return true;
			}
		});

		mFullWebView.setWebViewClient(new WebViewClient() {


			// Credentials parsed from the current page URL. They are kept until one auth request
			// uses them or the next page starts.
			private String mPassword;
			private String mUsername;

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reset at every page start so credentials from an earlier URL never answer a
				// later page's auth request.
				mPassword = null;
				mUsername = null;
				showProgress();
				URL uriObject;
				try {
					uriObject = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				}

				if (!TextUtils.isEmpty(uriObject.getUserInfo())) {
					// The limit of 2 splits only at the first colon, so "user:pa:ss" gives
					// username "user" and password "pa:ss". User info with no colon leaves both
					// null.
					String[] creds = uriObject.getUserInfo().split(":", 2);
					if (creds != null && creds.length > 1) {
						mPassword = creds[1];
						mUsername = creds[0];
					}
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
				// URL credentials are tried first and cleared after one use. If the server rejects
				// them, the next request falls through to saved credentials or the dialog instead
				// of sending the same pair again.
				if (!TextUtils.isEmpty(mPassword) && !TextUtils.isEmpty(mUsername)) {
					handler.proceed(mUsername, mPassword);
					mUsername = null;
					mPassword = null;
				} else {
					String[] usernamePassword = view.getHttpAuthUsernamePassword(host, realm);
					if (usernamePassword != null) {
						// Credentials that WebView stored for this host and realm are used without
						// asking the user.
						handler.proceed(usernamePassword[0], usernamePassword[1]);
					} else {
						LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.web_authentication_dialog, view, false);
						final EditText username = (EditText) layout.findViewById(R.id.webAuthUsernameField);
						final EditText password = (EditText) layout.findViewById(R.id.webAuthPasswordField);
						TextView serverMessage = (TextView) layout.findViewById(R.id.webAuthRealmMessage);
						serverMessage.setText(getString(R.string.web_auth_realm_message, host, realm));

						// Initialize the Dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setView(layout);
						builder.setTitle(getString(R.string.web_auth_dialog_title, realm));
						builder.setNegativeButton(R.string.web_auth_action_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancelling goes through the OnCancelListener below, which also
								// runs when the dialog is dismissed with back, so the handler is
								// cancelled and progress hidden in both cases.
								dialog.cancel();
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								handler.cancel();
								hideProgress();
							}
						});
						builder.setPositiveButton(R.string.web_auth_action_sign_in, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String _username = username.getText().toString();
								String _password = password.getText().toString();
								// Progress stays shown here; onPageFinished hides it after the
								// authenticated load.
								handler.proceed(_username, _password);
							}
						});
						builder.create().show();
					}
				}
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself. Only URLs that
				// java.net.URL rejects, such as schemes it has no handler for, go to an
				// ACTION_VIEW intent, and they count as handled even when no app can open them.
				boolean handledByExternalApp = false;
				try {
					URL uriObject = new URL(url);
				} catch (MalformedURLException e) {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setData(Uri.parse(url));
					try {
						startActivity(sendIntent);
					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
					}
					handledByExternalApp = true;
				}
				return handledByExternalApp;
			}
		});

	}

	public void loadUrl(String url) {
		// The WebView exists only after onCreateView, so earlier calls are dropped.
		if (mFullWebView != null) {
			mFullWebView.loadUrl(url);
		}
	}

	/**
	 * Returns true when the back press was consumed. The main view goes back only while it has
	 * focus. Otherwise the child window goes back, or at its first page it is removed and focus
	 * returns to the main view.
	 */
	public boolean navigateBack() {
		boolean hasNavigatedBack = false;
		if (getWebView().canGoBack() && getWebView().isFocused()) {
			getWebView().goBack();
			hasNavigatedBack = true;
		} else if (getWebViewContainer().getChildCount() > 0) {
			// The cast relies on the container holding only the child WebView added by
			// onCreateWindow.
			WebView childView = (WebView) getWebViewContainer().getChildAt(0);
			if (childView.canGoBack()) {
				childView.goBack();
				hasNavigatedBack = true;
			} else {
				getWebViewContainer().removeView(childView);
				getWebView().requestFocus();
				hasNavigatedBack = true;
			}
		}
		return hasNavigatedBack;
	}
}
