/*
 * Shows a debug screen that reads and edits the shared ElrenoSettings: stored core and content
 * host URLs, the auth header, an EVS episode id and several ignore flags. afterViews fills every
 * widget from the settings first and only then attaches listeners, so filling the screen writes
 * nothing back. Host, environment and auth-key changes all go through updateHost, which checks and
 * stores each part and calls onHostUpdated. onHostUpdated refreshes the cached URLs and labels,
 * then offers to end the process, signing the user out first if they are signed in. The
 * environment spinner and the radio group map to URLs and headers through the private Environments
 * enum.
 */
package elreno.module.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import java.net.URL;
import java.util.Locale;

import elreno.ElrenoConfig;
import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.module.BaseModuleFragment;
import elreno.setting.ElrenoSettings;

public class DebugSettingsFragment extends BaseModuleFragment implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {

	private TextView mAppVersionLabel;
	private TextView mCoreHostIp;
	private TextView mContentHostIp;
	private TextView mEvsLocalTestEpisode;
	private RadioButton mDevKey;
	private RadioButton mProdKey;
	private CheckBox mIgnoreWifi;
	private CheckBox mUseEvsCloudServer;
	private CheckBox mIgnoreEvsLiveEpisodeCheck;
	private ElrenoSettings mSettings;
	/**
	 * Cached copies of the stored core and content URLs; updateHost compares input against them
	 * and onHostUpdated reloads them after each stored change.
	 */
	private String mCurrentCoreUrl;
	private String mCurrentContentUrl;
	boolean mSpinnerInitialized = false;
	private RadioGroup mAuthKey;
	private CheckBox mIgnoreLocation;
	private CheckBox mIgnoreBroadcastTime;
	private Spinner mEnvironmentSelection;
	/**
	 * Environment whose core and content URLs both equal the stored ones, or null when the stored
	 * hosts match none (for example a host typed by hand).
	 */
	private Environments mCurrentEnvironment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_debug_settings_fragment, container, false);

		mAppVersionLabel = (TextView) view.findViewById(R.id.appVersionLabel);
		mCoreHostIp = (TextView) view.findViewById(R.id.coreHostIp);
		mContentHostIp = (TextView) view.findViewById(R.id.contentHostIp);
		mEvsLocalTestEpisode = (TextView) view.findViewById(R.id.evsLocalTestEpisode);
		mIgnoreWifi = (CheckBox) view.findViewById(R.id.ignoreWifi);
		mUseEvsCloudServer = (CheckBox) view.findViewById(R.id.useEvsCloudServer);
		mIgnoreEvsLiveEpisodeCheck = (CheckBox) view.findViewById(R.id.ignoreEvsLiveEpisodeCheck);
		mIgnoreLocation = (CheckBox) view.findViewById(R.id.ignoreLocation);
		mIgnoreBroadcastTime = (CheckBox) view.findViewById(R.id.ignoreBroadcastTime);
		mAuthKey = (RadioGroup) view.findViewById(R.id.authKey);
		mDevKey = (RadioButton) view.findViewById(R.id.devKey);
		mProdKey = (RadioButton) view.findViewById(R.id.prodKey);
		mEnvironmentSelection = (Spinner) view.findViewById(R.id.environmentSelection);

		view.findViewById(R.id.evsLocalTestEpisodeReset).setOnClickListener(mEvsLocalTestEpisodeResetClicked);
		mCoreHostIp.setOnClickListener(mCoreHostIpClicked);
		mContentHostIp.setOnClickListener(mContentHostIpClicked);
		view.findViewById(R.id.evsLocalTestEpisode).setOnClickListener(changeEvsEpisode);
		view.findViewById(R.id.evsLocalTestEpisodeLabel).setOnClickListener(changeEvsEpisode);

		afterViews();

		return view;
	}

	/**
	 * Reads the settings into the widgets and then wires the listeners; it must run after
	 * onCreateView has bound every view field.
	 */
	void afterViews() {
		mSettings = ElrenoProxy.getInstance().getSettings();
		mCurrentCoreUrl = mSettings.getFan360CoreURL();
		mCurrentContentUrl = mSettings.getFan360ContentURL();

		try {
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			mAppVersionLabel.setText("Version: " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		mCoreHostIp.setText(mCurrentCoreUrl);
		mContentHostIp.setText(mCurrentContentUrl);
		// setup episode
		mEvsLocalTestEpisode.setText(String.valueOf(mSettings.getEVSEpisodeId()));

		// setup checkboxes
		if (mSettings.containsSVMIgnoreWifi()) {
			mIgnoreWifi.setChecked(mSettings.getSVMIgnoreWifi());
		}
		// The listener is attached after setChecked, so filling the box from settings does not
		// write the same value back.
		mIgnoreWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.setSVMIgnoreWifi(isChecked);
			}
		});
		if (mSettings.containsEVSUseCloudServer()) {
			mUseEvsCloudServer.setChecked(mSettings.getEVSUseCloudServer());
		}
		mUseEvsCloudServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.setEVSUseCloudServer(isChecked);
			}
		});
		if (mSettings.containsEVSIgnoreLiveNode()) {
			mIgnoreEvsLiveEpisodeCheck.setChecked(mSettings.getEVSIgnoreLiveNode());
		}
		mIgnoreEvsLiveEpisodeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.setEVSIgnoreLiveNode(isChecked);
			}
		});
		if (mSettings.containsMediaIgnoreLocation()) {
			mIgnoreLocation.setChecked(mSettings.getMediaIgnoreLocation());
		}
		mIgnoreLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.setMediaIgnoreLocation(isChecked);
			}
		});
		if (mSettings.containsMediaIgnoreBroadcastTime()) {
			mIgnoreBroadcastTime.setChecked(mSettings.getMediaIgnoreBroadcastTime());
		}
		mIgnoreBroadcastTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.setMediaIgnoreBroadcastTime(isChecked);
			}
		});

		updateCurrentEnvironment();
		// The position passed to setSelection is the enum ordinal, so entry i of
		// R.array.environments is assumed to name the constant with ordinal i; onItemSelected, by
		// contrast, maps by the entry's text.
		mEnvironmentSelection.setAdapter(
				ArrayAdapter.createFromResource(
						getActivity(),
						R.array.environments,
						android.R.layout.simple_list_item_1));
		if (mCurrentEnvironment != null) {
			mEnvironmentSelection.setSelection(mCurrentEnvironment.ordinal(), false);
		} else {
			mEnvironmentSelection.setSelection(Integer.MIN_VALUE, false);
		}
		// A selection equal to mCurrentEnvironment changes nothing in onItemSelected, so a
		// callback for the initial selection leaves the settings alone.
		mEnvironmentSelection.setOnItemSelectedListener(this);
		mAuthKey.setOnCheckedChangeListener(this);
		// Runs after the radio listener is attached, so its setChecked calls reach
		// onCheckedChanged; that passes the header already stored, updateHost finds no difference,
		// and nothing is saved.
		updateAuthKeyUI();
	}

	/**
	 * Picks the first constant, in declaration order, whose core and content URLs both equal the
	 * cached ones; if two constants shared both URLs, the earlier one would win.
	 */
	private void updateCurrentEnvironment() {
		Environments[] environmentArray = Environments.values();
		for (Environments env : environmentArray) {
			String core = getCoreUrlForEnvironment(env);
			String content = getContentUrlForEnvironment(env);
			if (core != null && core.equals(mCurrentCoreUrl) &&
					content != null && content.equals(mCurrentContentUrl)) {
				mCurrentEnvironment = env;
				return;
			}
		}
		mCurrentEnvironment = null;
	}

	@SuppressWarnings("ConstantConditions")
	private String getContentUrlForEnvironment(Environments value) {
		switch (value) {
			case DEV_01:
				return ElrenoConfig.fan360Dev01ContentUrl();
			case DEV_02:
				return ElrenoConfig.fan360DevContentUrl();
			case INTEGRATION:
				return ElrenoConfig.fan360IntegrationContentUrl();
			case CERTIFICATION:
				return ElrenoConfig.fan360CertContentUrl();
			case DEMO:
				return ElrenoConfig.fan360DemoContentUrl();
			case TRAINING:
				return ElrenoConfig.fan360TrainingContentUrl();
			case SUPPORT:
				return ElrenoConfig.fan360SupportContentUrl();
			case PREPROD:
				return ElrenoConfig.fan360PreprodContentUrl();
			case PRODUCTION:
				return ElrenoConfig.fan360ProdContentUrl();
			case OLD_CERT:
				return ElrenoConfig.fan360CertOldContentUrl();
		}

		// Reached only for a constant without a case; updateCurrentEnvironment treats a null URL
		// as no match.
		return null;
	}

	@SuppressWarnings("ConstantConditions")
	private String getCoreUrlForEnvironment(Environments value) {
		switch (value) {
			case DEV_01:
				return ElrenoConfig.fan360Dev01CoreUrl();
			case DEV_02:
				return ElrenoConfig.fan30DevCoreUrl();
			case INTEGRATION:
				return ElrenoConfig.fan360IntegrationCoreUrl();
			case CERTIFICATION:
				return ElrenoConfig.fan360CertCoreUrl();
			case DEMO:
				return ElrenoConfig.fan360DemoCoreUrl();
			case TRAINING:
				return ElrenoConfig.fan360TrainingCoreUrl();
			case SUPPORT:
				return ElrenoConfig.fan360SupportCoreUrl();
			case PREPROD:
				return ElrenoConfig.fan360PreprodCoreUrl();
			case PRODUCTION:
				return ElrenoConfig.fan360ProdCoreUrl();
			case OLD_CERT:
				return ElrenoConfig.fan360CertOldCoreUrl();
		}

		return null;
	}

	/**
	 * PREPROD and PRODUCTION get the production header; every other listed constant gets the dev
	 * header.
	 */
	@SuppressWarnings("ConstantConditions")
	private String getAuthenticationHeaderForEnvironment(Environments value) {
		switch (value) {
			case DEV_01:
			case DEV_02:
			case INTEGRATION:
			case CERTIFICATION:
			case DEMO:
			case TRAINING:
			case SUPPORT:
			case OLD_CERT:
				return ElrenoConfig.fan360DevAuthenticationHeader();
			case PREPROD:
			case PRODUCTION:
				return ElrenoConfig.fan360ProdAuthenticationHeader();
		}

		return null;
	}

	@SuppressLint("InflateParams")
	private void changeEVSEpisode() {
		final EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.profile_edit_text, null, false);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Enter Episode Id")
				.setView(editText)
				.setNegativeButton(R.string.dialog_negative_cancel, null)
				.setPositiveButton(R.string.dialog_positive_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String episode = editText.getText().toString();
						try {
							int episodeId = Integer.parseInt(episode);
							updateEVSEpisode(episodeId);
						} catch (NumberFormatException ignored) {
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * The label shows the id read back from the settings, not the argument, so it reflects what
	 * was stored.
	 */
	private void updateEVSEpisode(int episodeId) {
		mSettings.setEVSEpisodeId(episodeId);
		int evsEpisodeId = mSettings.getEVSEpisodeId();
		mEvsLocalTestEpisode.setText(String.valueOf(evsEpisodeId));
		showStatusSuccess("EVS Episode id updated.");
	}

	@SuppressLint("InflateParams")
	private void changeCoreHost() {
		final EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.profile_edit_text, null, false);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		// The field starts with the scheme prefilled; any text the user leaves is passed on
		// unchanged.
		editText.setText("http://");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Enter New Core Host")
				.setView(editText)
				.setNegativeButton(R.string.dialog_negative_cancel, null)
				.setPositiveButton(R.string.dialog_positive_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newHostUrl = editText.getText().toString();
						updateHost(newHostUrl, null, null);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	@SuppressLint("InflateParams")
	private void changeContentHost() {
		final EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.profile_edit_text, null, false);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		editText.setText("http://");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Enter New Content Host")
				.setView(editText)
				.setNegativeButton(R.string.dialog_negative_cancel, null)
				.setPositiveButton(R.string.dialog_positive_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newHostUrl = editText.getText().toString();
						updateHost(null, newHostUrl, null);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * A null or empty argument leaves that part untouched, so callers pass only what they want
	 * changed. Each part is checked and stored on its own, and each stored change calls
	 * onHostUpdated.
	 */
	private void updateHost(String coreUrl, String contentUrl, String authHeader) {
		if (!TextUtils.isEmpty(coreUrl) && coreUrl.compareTo(mCurrentCoreUrl) != 0) {
			try {
				// A string that java.net.URL cannot parse throws, lands in the catch below, and
				// leaves the setting unchanged with an error shown.
				URL url = new URL(coreUrl);
				String urlString = url.toString();
				if (!urlString.endsWith("/")) {
					urlString = urlString + "/";
				}
				mSettings.setFan360CoreURL(urlString);
				onHostUpdated();
			} catch (Exception e) {
				showStatusError("Invalid core host URL: " + coreUrl);
			}
		}
		if (!TextUtils.isEmpty(contentUrl) && !contentUrl.equals(mCurrentContentUrl)) {
			try {
				URL url = new URL(contentUrl);
				String urlString = url.toString();
				if (!urlString.endsWith("/")) {
					urlString = urlString + "/";
				}
				mSettings.setFan360ContentURL(urlString);
				onHostUpdated();
			} catch (Exception e) {
				showStatusError("Invalid content host URL: " + contentUrl);
			}
		}
		if (!TextUtils.isEmpty(authHeader)) {
			String currentAuth = mSettings.getFan360CoreAuthHeader();
			if (authHeader.compareTo(currentAuth) != 0) {
				mSettings.setFan360CoreAuthHeader(authHeader);
				onHostUpdated();
			}
		}
	}

	/**
	 * Reloads the cached URLs from the settings, so later comparisons in updateHost use the values
	 * just stored, then asks the user to confirm ending the process.
	 */
	private void onHostUpdated() {
		mCurrentCoreUrl = mSettings.getFan360CoreURL();
		mCurrentContentUrl = mSettings.getFan360ContentURL();
		mCoreHostIp.setText(mCurrentCoreUrl);
		mContentHostIp.setText(mCurrentContentUrl);
		updateAuthKeyUI();
		showStatusSuccess("Host URL updated.");
		//show message that app will be killed
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm")
				.setMessage("Your app will be killed to ensure data reset.")
				.setPositiveButton(R.string.dialog_positive_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AuthenticationManager authManager = ElrenoProxy.getInstance().getAuthenticationManager();
						// A signed-out user ends the process at once; a signed-in user is signed
						// out first.
						if (!authManager.isAuthenticated()) {
							System.runFinalization();
							System.exit(0);
						} else {
							authManager.unauthenticate();
							if (ElrenoProxy.getInstance().hasPush()) {
								// Runs only when push is available, passing an empty id to the
								// push manager.
								ElrenoProxy.getInstance().getPushManager().registerId("");
							}
							// The Handler is built on the thread handling the dialog click, and
							// exit waits 1000 ms after the sign-out calls.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									System.runFinalization();
									System.exit(0);
								}
							}, 1000);
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void updateAuthKeyUI() {
		String authString = mSettings.getFan360CoreAuthHeader();
		// When the stored header matches neither known header, no radio button is changed.
		if (authString.equals(ElrenoConfig.fan360DevAuthenticationHeader())) {
			mDevKey.setChecked(true);
		} else if (authString.equals(ElrenoConfig.fan360ProdAuthenticationHeader())) {
			mProdKey.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String key = null;
		if (checkedId == R.id.devKey) {
			key = ElrenoConfig.fan360DevAuthenticationHeader();
		} else if (checkedId == R.id.prodKey) {
			key = ElrenoConfig.fan360ProdAuthenticationHeader();
		}
		updateHost(null, null, key);
	}

	private Environments getEnvironmentForString(String name) {
		// Turns a display name into a constant name: "Old Cert" becomes "OLD_CERT" and "dev-01"
		// becomes "DEV_01"; an unknown name returns null.
		String s = name.toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
		Environments environment = null;
		try {
			environment = Environments.valueOf(s);
		} catch (IllegalArgumentException ignored) {
		}
		return environment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String value = (String) parent.getItemAtPosition(position);
		Environments env = getEnvironmentForString(value);

		if (env == null) {
			showStatusError("Environment with key " + value + " is not set up properly");
		} else if (env != mCurrentEnvironment) {
			String core = getCoreUrlForEnvironment(env);
			String content = getContentUrlForEnvironment(env);
			String authHeader = getAuthenticationHeaderForEnvironment(env);
			updateHost(core, content, authHeader);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	/**
	 * Declaration order matters: ordinals set the initial spinner position, and
	 * updateCurrentEnvironment checks constants in this order.
	 */
	private enum Environments {
		DEV_01,
		DEV_02,
		INTEGRATION,
		CERTIFICATION,
		DEMO,
		TRAINING,
		SUPPORT,
		PREPROD,
		PRODUCTION,
		OLD_CERT;
	}


	private View.OnClickListener mEvsLocalTestEpisodeResetClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resets to the default id from ElrenoConfig, parsed as an int, and shows the same
			// success status as a typed id.
			updateEVSEpisode(Integer.parseInt(ElrenoConfig.evsEpisodeId()));
		}
	};

	private View.OnClickListener mCoreHostIpClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeCoreHost();
		}
	};

	private View.OnClickListener mContentHostIpClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeContentHost();
		}
	};
	private View.OnClickListener changeEvsEpisode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeEVSEpisode();
		}
	};
}
