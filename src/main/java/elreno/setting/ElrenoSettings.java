package elreno.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrera.fan360.Fan;
import com.melrera.elreno.fan360.venue.Venue;

import java.net.MalformedURLException;
import java.net.URL;

import elreno.ElrenoConfig;
import elreno.ElrenoProxy;
import elreno.util.JacksonUtil;

/**
 * Wraps one private SharedPreferences file. Every setter commits with apply(), so getters see the
 * new value at once while the disk write happens in the background.
 */
public class ElrenoSettings {
	private static final String KEY_STATS_TIME_TRAVEL_BACK = "stats_time_travel_back";
	private static final String KEY_STATS_TIME_TRAVEL_FORWARD = "stats_time_travel_forward";
	private static final String KEY_EVS_OVERRIDE_EPISODE = "evs_override_episode";
	private static final String KEY_EVS_USE_CLOUD_SERVER = "evs_use_cloud_server";
	private static final String KEY_EVS_IGNORE_LIVE_NODE = "evs_ignore_live_node";
	private static final String KEY_EVS_USE_LOCAL_FILES = "evs_local_override";
	private static final String KEY_ACTIVE_FAN_ID = "active_fan_id";
	private static final String KEY_ACTIVE_FAN_AUTH_TOKEN = "active_fan_auth_token";
	private static final String KEY_APP_PASSIVE_FAN = "app_passive_fan";
	private static final String KEY_APP_VENUE = "app_venue";
	private static final String KEY_TWITTER_ACCESS_TOKEN = "twitter_access_token";
	private static final String KEY_TWITTER_SECRET_TOKEN = "twitter_secret_token";
	private static final String KEY_TWITTER_USER_ID = "twitter_user_id";
	private static final String KEY_FAN360_HOST_URL = "fan360_host_url";
	private static final String KEY_FAN360_AUTH_HEADER = "fan360_auth_header";
	private static final String KEY_FAN360_CONTENT_HOST_URL = "fan360_content_host_url";
	private static final String KEY_SVM_IGNORE_WIFI = "svm_ignore_wifi";
	private static final String KEY_APP_FIRST_LAUNCH = "app_first_launch";
	private static final String KEY_GCM_REGISTRATION_ID = "gcm_reg_id";
	private static final String KEY_GCM_REGISTRATION_VERSION = "gcm_reg_version";
	private static final String KEY_MEDIA_IGNORE_LOCATION = "media_ignore_location";
	private static final String KEY_MEDIA_IGNORE_BROADCAST = "media_ignore_broadcast";
	private static final String PREFS_NAME = "phoria_settings";
	/**
	 * Defaults are read from ElrenoConfig once, when the class loads. A stored value always takes
	 * precedence.
	 */
	private static final String DEFAULT_FAN360_HOST_URL = ElrenoConfig.fan360CoreUrl();
	private static final String DEFAULT_FAN360_CONTENT_HOST_URL = ElrenoConfig.fan360ContentUrl();
	private static final String DEFAULT_FAN360_CORE_AUTH_HEADER = ElrenoConfig.fan360CoreAuthenticationHeader();
	private static final String KEY_TERMS_ACCEPTED = "terms_accepted";
	private static final String KEY_PUSH_OPT_OUT = "push_opt_out";
	private static final String KEY_DEFAULT_ORG = "default_org";

	private SharedPreferences sharedPrefs;

	/**
	 * Constructs a new object used to proxy all the shared preferences for the app.
	 * @param context a valid Context object.
	 */
	public ElrenoSettings(Context context) {

		// Fails at construction, not on the first preference access.
		if (context == null) {
			throw new NullPointerException("Context is null.");
		}

		// Access the shared preferences.
		sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	}

	/**
	 * sets/removes all the user related shared preferences.
	 */
	public void clear() {

		// Remove all those keys!
		setActiveFanId("");
		// Strings are reset to empty rather than removed, because these setters ignore null. The
		// getters default to empty anyway.
		setActiveFanAuthToken("");
		setPassiveFan(null);
		setVenue(null);
		setTwitterAccessToken("");
		setTwitterSecretToken("");
		setTwitterUserId(0);
		// After clear, the next start is treated as a first launch again.
		setApplicationFirstLaunch(true);
		// Server URLs, the core auth header, push settings, accepted terms and the EVS, SVM, media
		// and stats flags all survive clear.
		clearDefaultOrg();
	}

	/**
	 * Fetches the configured URL to the content server.
	 * @return a String with the configured URL.
	 */
	public String getFan360ContentURL() {
		// Once a URL is stored, the config default cannot return through this class, since the
		// setter ignores null.
		return sharedPrefs.getString(KEY_FAN360_CONTENT_HOST_URL, DEFAULT_FAN360_CONTENT_HOST_URL);
	}

	/**
	 * Fetches the URL for the core server.
	 * @return a String with the core url.
	 */
	public String getFan360CoreURL() {
		return sharedPrefs.getString(KEY_FAN360_HOST_URL, DEFAULT_FAN360_HOST_URL);
	}

	/**
	 * Fetches the authentication header previously set by setFan360CoreAuthHeader.
	 * @return the configured authentication header.
	 */
	public String getFan360CoreAuthHeader() {
		return sharedPrefs.getString(KEY_FAN360_AUTH_HEADER, DEFAULT_FAN360_CORE_AUTH_HEADER);
	}

	/**
	 * Modifies the header token required to access the core endpoints.
	 * @param header a String object with the value for the header token.
	 */
	public void setFan360CoreAuthHeader(String header) {
		// Null is ignored, so a stored header cannot be dropped this way. An empty string is
		// stored as given.
		if (header == null) { return; }

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_FAN360_AUTH_HEADER, header);
		editor.apply();
	}

	/**
	 * Modifies the URL for the core server.
	 * @param url a String with the new URL address for the core server.
	 */
	public void setFan360CoreURL(String url) {
		if (url == null) { return; }

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_FAN360_HOST_URL, url);
		editor.apply();
	}

	/**
	 * Modifies the URL for the content server.
	 * @param url a String with the new URL address for the content server.
	 */
	public void setFan360ContentURL(String url) {
		if (url == null) { return; }

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_FAN360_CONTENT_HOST_URL, url);
		editor.apply();
	}

	/**
	 * Fetches the id associated with the currently logged in fan.
	 * @return the identification string for the logged in fan or an empty string.
	 */
	public String getActiveFanId() {
		// An empty string means no fan is logged in.
		return sharedPrefs.getString(KEY_ACTIVE_FAN_ID, "");
	}

	/**
	 * Sets the identification string for the currently logged in fan.
	 * @param fanId a String with the identification for the logged in fan.
	 */
	public void setActiveFanId(String fanId) {
		if (fanId == null) { return; }

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_ACTIVE_FAN_ID, fanId);

		// Don't forget to call this to save changes.
		editor.apply();
	}

	/**
	 * Retrieves the active fan authentication token.
	 * @return the identification token for the logged in fan or an empty string.
	 */
	public String getActiveFanAuthToken() {
		return sharedPrefs.getString(KEY_ACTIVE_FAN_AUTH_TOKEN, "");
	}

	/**
	 * Sets an identification token for the currently logged in fan.
	 * @param authToken a String with the identification token for the logged in fan.
	 */
	public void setActiveFanAuthToken(String authToken) {
		if (authToken == null) { return; }

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_ACTIVE_FAN_AUTH_TOKEN, authToken);
		editor.apply();
	}

	/**
	 * Fetches the fan associated with the passive login for this application.
	 * @return the passive Fan object.
	 */
	public Fan getPassiveFan() {
		Fan fan = null;

		// Grab the fan json from the preferences.
		String fanJson = sharedPrefs.getString(KEY_APP_PASSIVE_FAN, "");
		// An empty string is written both for a null fan and for a failed serialization, so both
		// read back as no fan. Unparseable JSON also gives null.
		if (!fanJson.isEmpty()) {
			// Deserialize and assign.
			try {
				fan = JacksonUtil.fromJson(fanJson, Fan.class);
			} catch (Exception ignore) {
			}
		}

		return fan;
	}

	/**
	 * Assigns the passive fan for this application.
	 * @param fan a reference to the Fan object or null.
	 */
	public void setPassiveFan(Fan fan) {
		// A null fan writes an empty string rather than removing the key.
		String fanJson = "";

		if (fan != null) {
			// Serialize the object.  If this does not work then the fan json string will be empty string.
			try {
				fanJson = JacksonUtil.toJson(fan);
			} catch (Exception ignore) {
			}
		}

		// Assign the new fan to the shared preferences.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_APP_PASSIVE_FAN, fanJson);

		// Don't forget to call this to save changes.
		editor.apply();
	}

	/**
	 * Fetches the venue for this application.
	 * @return a reference to the Venue object or null.
	 */
	public Venue getVenue() {
		Venue venue = null;

		// Grab the venue json from the preferences.
		String venueJson = sharedPrefs.getString(KEY_APP_VENUE, "");

		// Same rules as the passive fan: empty or unparseable JSON gives null.
		if (!venueJson.isEmpty()) {
			// Deserialize and assign.
			try {
				venue = JacksonUtil.fromJson(venueJson, Venue.class);
			} catch (Exception ignore) {
			}
		}

		return venue;
	}

	/**
	 * Assigns the venue for this application.
	 * @param venue a reference to the Venue object or null.
	 */
	public void setVenue(Venue venue) {
		// A null venue, or a failed serialization, is stored as an empty string.
		String venueJson = "";

		if (venue != null) {
			// Serialize the object.  If this does not work then the venue json string will be empty string.
			try {
				venueJson = JacksonUtil.toJson(venue);
			} catch (Exception ignore) {
			}
		}

		// Assign the new venue to the shared preferences.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_APP_VENUE, venueJson);

		// Don't forget to call this to save changes.
		editor.apply();
	}

	/**
	 * Retrieves the twitter access token previously set on this application.
	 * @return the twitter access token.
	 */
	public String getTwitterAccessToken() {
		return sharedPrefs.getString(KEY_TWITTER_ACCESS_TOKEN, "");
	}

	/**
	 * Saves the twitter access token associated with this application.
	 * @param token the twitter access token.
	 */
	public void setTwitterAccessToken(String token) {
		if (null == token) {
			return;
		}

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_TWITTER_ACCESS_TOKEN, token);
		editor.apply();
	}

	/**
	 * Fetches the twitter secret token previously set on this application.
	 * @return the twitter secret token.
	 */
	public String getTwitterSecretToken() {
		return sharedPrefs.getString(KEY_TWITTER_SECRET_TOKEN, "");
	}

	/**
	 * Saves the twitter secret token associated with this application.
	 * @param token the twitter secret token.
	 */
	public void setTwitterSecretToken(String token) {
		if (null == token) {
			return;
		}

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_TWITTER_SECRET_TOKEN, token);
		editor.apply();
	}

	/**
	 * Retrieves the twitter user id previously set on this application.
	 * @return the user id associated with the twitter api.
	 */
	public long getTwitterUserId() {
		// Zero means no user id. clear writes zero.
		return sharedPrefs.getLong(KEY_TWITTER_USER_ID, 0);
	}

	/**
	 * Stores the user id for this application to access the twitter api.
	 * @param id the unique user id provided by the twitter service.
	 */
	public void setTwitterUserId(long id) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong(KEY_TWITTER_USER_ID, id);
		editor.apply();
	}

	/**
	 * Verifies if the application settings contain the key for the svm wifi limit.
	 * @return true if the application contains the key now, false otherwise.
	 */
	public boolean containsSVMIgnoreWifi() {
		// The getter's default is false, so this is the only way to tell an unset flag from an
		// explicit false.
		return sharedPrefs.contains(KEY_SVM_IGNORE_WIFI);
	}

	/**
	 * Fetches the flag that will allows the uploads even when connected to wifi.
	 * @return true if the component will allow the upload even when connected to wifi or false if
	 * it should restrict uploads to cellular connections.
	 */
	public boolean getSVMIgnoreWifi() {
		return sharedPrefs.getBoolean(KEY_SVM_IGNORE_WIFI, false);
	}

	/**
	 * Sets the flags that determines if the service should upload even when connected to wifi.
	 * @param value true if the user will allow the component to upload even when connected to wifi.
	 */
	public void setSVMIgnoreWifi(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_SVM_IGNORE_WIFI, value);
		editor.apply();
	}

	/**
	 * Verifies if the application settings contain the key dictating if the server is cloud or local.
	 * @return true if the application contains the key now, false otherwise.
	 */
	public boolean containsEVSUseCloudServer() {
		// Lets callers tell an unset flag from an explicit false.
		return sharedPrefs.contains(KEY_EVS_USE_CLOUD_SERVER);
	}
 
	/**
	 * Fetches the flag that allows the application to swap between the local evs server override
	 * and the cloud.
	 * @return true if the application will use the cloud server, false if the local override should
	 * be used.
	 */
	public boolean getEVSUseCloudServer() {
		return sharedPrefs.getBoolean(KEY_EVS_USE_CLOUD_SERVER, false);
	}

	/**
	 * Set the flag that dictates if we should reference the local server or the cloud server when
	 * utilizing the EVS components.
	 * @param value true if the cloud server should be used or false if the local server should be used.
	 */
	public void setEVSUseCloudServer(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_EVS_USE_CLOUD_SERVER, value);
		editor.apply();
	}

	/**
	 * Validates that the shared preferences contain the key to force the video fetching to ignore
	 * the live node on the EVS server.
	 * @return true if the key is in the preferences, false otherwise.
	 */
	public boolean containsEVSIgnoreLiveNode() {
		return sharedPrefs.contains(KEY_EVS_IGNORE_LIVE_NODE);
	}

	/**
	 * Fetches the flag determining if the live EVS server node should be ignored in favor of the
	 * standard video feed.
	 * @return true if the server node should be ignored or false to honor the live node.
	 */
	public boolean getEVSIgnoreLiveNode() {
		return sharedPrefs.getBoolean(KEY_EVS_IGNORE_LIVE_NODE, false);
	}

	/**
	 * Validates that the shared preferences contain the key ordering the evs to pull local files.
	 * @return true if the key is in the preferences, false otherwise.
	 */
	public boolean containsEVSUseLocalFiles() {
		return sharedPrefs.contains(KEY_EVS_USE_LOCAL_FILES);
	}

	/**
	 * Fetches the flag that allows the application to read from local files when when the app is
	 * configured to use them.
	 * @return true if the app should pull the videos from local coded files, otherwise false.
	 */
	public boolean getEVSUseLocalFiles() {
		return sharedPrefs.getBoolean(KEY_EVS_USE_LOCAL_FILES, false);
	}

	/**
	 * Saves the flag required to auto use video files read from the hard coded play list files.
	 * @param value true will force the local file video feed component, false will honor the
	 *              remote file list when utilized.
	 */
	public void setEVSUseLocalFiles(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_EVS_USE_LOCAL_FILES, value);
		editor.apply();
	}

	/**
	 * Initializes a new episode id for the evs components to be configured to use.
	 * @param value the id of the new episode.
	 */
	public void setEVSEpisodeId(int value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(KEY_EVS_OVERRIDE_EPISODE, value);
		editor.apply();
	}

	/**
	 * Fetches the episode id requested for video retrieval.
	 * @return the episode id overall.
	 */
	public int getEVSEpisodeId() {
		// The default is parsed on every call, even when a value is stored, so a non-numeric
		// config value throws NumberFormatException here.
		return sharedPrefs.getInt(KEY_EVS_OVERRIDE_EPISODE, Integer.parseInt(ElrenoConfig.evsEpisodeId()));
	}

	/**
	 * Checks whether a number of stats events back has been stored.
	 * @return true if the stored number is not zero.
	 */
	public boolean hasStatsEventsBack() {
		// Zero counts as unset, so storing zero is the same as never storing it. Negative values
		// count as set.
		return getNumberOfStatsEventsBack() != 0;
	}

	/**
	 * Setter for stats events back.
	 */
	public void setNumberOfStatsEventBack(int numEventsBack) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(KEY_STATS_TIME_TRAVEL_BACK, numEventsBack);
		editor.apply();
	}

	/**
	 * Getter for stats events back value.
	 */
	public int getNumberOfStatsEventsBack() {
		return sharedPrefs.getInt(KEY_STATS_TIME_TRAVEL_BACK, 0);
	}

	/**
	 * Sets the flag that npw requires the EVS components to disregard the live video feed available
	 * with EVS, in favor of the standard playlist feed.
	 * @param value true will enable the local play list mode, false will resume norman.
	 */
	public void setEVSIgnoreLiveNode(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_EVS_IGNORE_LIVE_NODE, value);
		editor.apply();
	}

	/**
	 * Populates the url for fetching the profile pictures for fans.
	 * @return a String with the final location of the image.
	 */
	public String getFan360PictureURL() {

		try {
			// Create a URL object so we can get the host.
			URL url = new URL(getFan360CoreURL());

			// getHost drops the scheme, port and path. A core URL with host H, port 8443 and path
			// /api gives "H/p/".
			String baseURL = url.getHost();
			baseURL += "/p/";

			return baseURL;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			// A malformed stored or default core URL yields null.
			return null;
		}

	}

	/**
	 * Checks if the preferences contain the flag that dictates if the media attachment service
	 * should ignore the user's location.
	 * @return true if the key is in the preferences, false otherwise.
	 */
	public boolean containsMediaIgnoreLocation() {
		return sharedPrefs.contains(KEY_MEDIA_IGNORE_LOCATION);
	}

	/**
	 * Validates that the media attachment service should ignore location check during attachment
	 * retrieval.
	 * @return true if the location should be ignored, false otherwise.
	 */
	public boolean getMediaIgnoreLocation() {
		return sharedPrefs.getBoolean(KEY_MEDIA_IGNORE_LOCATION, false);
	}

	/**
	 * Tells the application if the media attachment service should ignore the user's location.
	 * @param value true if the location of the user should not be considered during attachment fetch.
	 */
	public void setMediaIgnoreLocation(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_MEDIA_IGNORE_LOCATION, value);
		editor.apply();
	}

	/**
	 * Checks if the preferences contain the flag that dictates if the media attachment service
	 * should ignore the application event's current tab.
	 * @return true if the key is in the preferences, false otherwise.
	 */
	public boolean containsMediaIgnoreBroadcastTime() {
		return sharedPrefs.contains(KEY_MEDIA_IGNORE_BROADCAST);
	}

	/**
	 * Validates that the media attachment service should ignore event's current tab check during
	 * attachment retrieval.
	 * @return true if the event tab should be ignored, false otherwise.
	 */
	public boolean getMediaIgnoreBroadcastTime() {
		return sharedPrefs.getBoolean(KEY_MEDIA_IGNORE_BROADCAST, false);
	}

	/**
	 * Tells the application if the media attachment service should ignore the event's tab when
	 * performing retrieval operations.
	 * @param value true if the event's current tab should not be considered during attachment fetch.
	 */
	public void setMediaIgnoreBroadcastTime(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_MEDIA_IGNORE_BROADCAST, value);
		editor.apply();
	}

	public boolean hasStatsEventsForward() {
		// Zero counts as unset, as with the events-back count.
		return getNumberOfStatsEventsForward() != 0;
	}

	/**
	 * Setter for stats events forward.
	 */
	public void setNumberOfStatsEventsForward(int numberOfEventsForward) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(KEY_STATS_TIME_TRAVEL_FORWARD, numberOfEventsForward);
		editor.apply();
	}

	public int getNumberOfStatsEventsForward() {
		return sharedPrefs.getInt(KEY_STATS_TIME_TRAVEL_FORWARD, 0);
	}

	public boolean isApplicationFirstLaunch() {
		// Defaults to true until set false.
		return sharedPrefs.getBoolean(KEY_APP_FIRST_LAUNCH, true);
	}

	public void setApplicationFirstLaunch(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_APP_FIRST_LAUNCH, value);
		editor.apply();
	}

	public void setPushRegistrationId(String id) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Unlike the other string setters, null is not checked. Passing null removes the key,
		// after which the getter returns an empty string.
		editor.putString(KEY_GCM_REGISTRATION_ID, id);
		editor.apply();
	}

	public String getPushRegistrationId() {
		return sharedPrefs.getString(KEY_GCM_REGISTRATION_ID, "");
	}

	public void updatePushRegistrationVersion() {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Stores the version reported at call time. clearPushRegistrationVersion resets it to an
		// empty string, which the getter also returns when nothing is stored.
		editor.putString(KEY_GCM_REGISTRATION_VERSION, ElrenoProxy.getInstance().getCurrentVersion());
		editor.apply();
	}

	public String getPushRegistrationVersion() {
		return sharedPrefs.getString(KEY_GCM_REGISTRATION_VERSION, "");
	}

	public boolean hasOptedOutPush() {
		// Defaults to false, so push is treated as accepted until set otherwise.
		return sharedPrefs.getBoolean(KEY_PUSH_OPT_OUT, false);
	}

	public void setOptedOutPush(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_PUSH_OPT_OUT, value);
		editor.apply();
	}

	public void clearPushRegistrationVersion() {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(KEY_GCM_REGISTRATION_VERSION, "");
		editor.apply();
	}

	/**
	 * Gets the stored org mnemonic.
	 * @return mnemonic stored in shared prefs or empty string.
	 */
	public String getDefaultOrg() {
		return sharedPrefs.getString(KEY_DEFAULT_ORG, "");
	}

	public void setDefaultOrg(String mnemonic) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// A null mnemonic removes the key. Either way the getter then returns an empty string.
		editor.putString(KEY_DEFAULT_ORG, mnemonic);
		editor.apply();
	}

	public void clearDefaultOrg() {
		// Cleared by storing an empty string, which reads back the same as never set.
		setDefaultOrg("");
	}

	/**
	 * Gets the flag indicating if this applications terms of service have been accepted.
	 * @return true if terms of service have been accepted, false otherwise.
	 */
	public boolean hasAcceptedTerms() {
        // Defaults to false, so terms count as not accepted until set true.
        return sharedPrefs.getBoolean(KEY_TERMS_ACCEPTED, false);
    }
	/**
	 * Set the flag indicating if this applications terms of service have been accepted.
	 * @param value true if the terms have been accepted false otherwise.
	 */
	public void setHasAcceptedTerms(boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(KEY_TERMS_ACCEPTED, value);
		editor.apply();
    }
}
