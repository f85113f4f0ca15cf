/*
 * Looks up an organization by mnemonic and then fetches its configuration, turning it into maps of
 * values and features, an SSID and a set of live video channels. For the master organization of a
 * multisport app, it also fetches team-owner relationships and keeps only those listed in a
 * bundled raw JSON resource, giving each one an icon. Both loads start from the organization
 * lookup callback and run at the same time, and each reports to the same countdown callback, whose
 * counter is set to 1 or 2 beforehand. The getters read whatever state the last completed load
 * left behind.
 */
package elreno.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.melrera.fan360.Channel;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ConfigFeature;
import com.melrera.elreno.fan360.config.ConfigModule;
import com.melrera.elreno.fan360.config.ConfigService;
import com.melrera.elreno.fan360.config.ConfigValue;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;
import com.melrera.elreno.fan360.enums.OrganizationRelationshipDirectionTypeCode;
import com.melrera.elreno.fan360.enums.OrganizationRelationshipTypeTypeCode;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.organization.OrganizationConfig;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elreno.ElrenoProxy;
import elreno.service.OrganizationService;
import elreno.service.ServiceCallback;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.util.JacksonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;

/**
 * Handles retrieving Configuration details from the service
 */
public class ConfigurationManager {
    /**
     * Taken from the configuration value keyed SSID; null until a configuration containing one has
     * been parsed.
     */
    private String mSSID;
    /**
     * SparseArray keeps its keys sorted, so walking it by index yields channels in ascending
     * channel number; a channel parsed later with the same number replaces the earlier one.
     */
    private SparseArray<Channel> mSVMChannels = new SparseArray<Channel>();
    /**
     * Starts as an empty immutable map so lookups made before the configuration arrives return
     * null instead of failing; parseConfiguration swaps in a new HashMap.
     */
    private Map<ConfigValueTypeCode, ConfigValue> mGlobalConfigMap = Collections.emptyMap();
    private Map<ConfigFeatureTypeCode, ConfigFeature> mFeatureMap = Collections.emptyMap();

    private Organization mOrganization;
    /**
     * Replaced as a whole only when the bundled organization resource is read and parsed;
     * otherwise it keeps its previous contents.
     */
    private List<OrganizationRelationship> mSubOrgs = new ArrayList<OrganizationRelationship>();
    /**
     * Decides whether init expects a second completion from loadRelatedOrgs.
     */
    private boolean mLoadRelatedOrgs;

    /**
     * Retrieve the main {@link com.melrera.elreno.fan360.organization.Organization} configurations.
     * And related {@link com.melrera.elreno.fan360.organization.Organization}
     *
     * @param orgMnemonic pre-defined organization mnemonic to retrieve configurations for
     * @param callback a counter call back to wait for all configuration to finish loading
     *
     */
    public void init(String orgMnemonic, final RemoteCountdownTaskCallback callback) {

        // Grab suborgs only for the master org of a multisport app
        if (orgMnemonic.equals(LocalizedStringUtil.getStringResource(R.string.config_organization_mnemonic))) {
            // Set and then ANDed with the multisport flag, so it ends up true only when both
            // conditions hold.
            mLoadRelatedOrgs = true;
            mLoadRelatedOrgs &= ElrenoProxy.getInstance().isMultisport();
        }

        // Set the initial counter back value
        callback.setCounter(mLoadRelatedOrgs ? 2 : 1);

        OrganizationService organizationService = ServiceManager.getDefault().getOrganizationService();
        organizationService.getOrganizationByMnemonic(orgMnemonic, new ServiceCallback<List<Organization>>() {
            @Override
            public void onSuccess(List<Organization> result) {
                // With no organization, neither the configuration nor the related orgs are
                // requested, and the callback receives a null error.
                if (null == result || result.isEmpty()) {
                    handleAnyError(null);
                    return;
                }

                // We are hardcoding getting the first organization
                mOrganization = result.get(0);

                // mOrganization must already be set here and before loadRelatedOrgs, because both
                // requests read its id.
                ServiceManager.getDefault().getConfigurationService()
                        .getConfigurationFromOrganizationByService(mOrganization.id, new ServiceCallback<ConfigService>() {
                    @Override
                    public void onSuccess(ConfigService result) {
                        // Parsing happens before the callback fires, so listeners reacting to it
                        // already see the new values through the getters.
                        parseConfiguration(result);
                        callback.onSuccess(result);
                    }

                    @Override
                    public boolean handleAnyError(TaskError error) {
                        callback.handleError(error);
                        // Returning true marks the error as handled.
                        return true;
                    }
                });

                // Grab suborgs only for the master org of a multisport app
                if (mLoadRelatedOrgs) {
                    // Runs alongside the configuration request; both report to the same callback,
                    // in whichever order they finish.
                    loadRelatedOrgs(callback);
                }
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                callback.handleError(error);
                return true;
            }
        });
    }

    /**
     * If the app has multisport enabled it will need to get a list of sub organizations. Retrieve
     * the team owner relationships of the organization and keep only the ones which have an
     * entry in the configuration bundled with the app.
     *
     * @param callback counter call back notified when the sub organizations are loaded
     */
    private void loadRelatedOrgs(final RemoteCountdownTaskCallback callback) {
        OrganizationService orgService = ServiceManager.getDefault().getOrganizationService();
        // Asks only for relationships in the END direction of type TEAM_OWNER for the loaded
        // organization.
        orgService.getOrganizationRelationships(mOrganization.id, OrganizationRelationshipDirectionTypeCode.END,
                OrganizationRelationshipTypeTypeCode.TEAM_OWNER, new ServiceCallback<List<OrganizationRelationship>>() {
                    @Override
                    public void onSuccess(List<OrganizationRelationship> result) {
                        if (null != result && !result.isEmpty()) {
                            updateMultisportOrgs(result, callback);
                        } else {
                            // An empty or missing list goes down the same path as a service error.
                            handleAnyError(null);
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError error) {
                        // A failure here is reported as a success with null, so missing
                        // sub-organizations still count down the callback and never fail
                        // initialization.
                        callback.onSuccess(null);
                        return true; // handled
                    }
                });
    }

    /**
     * Keep the given organization relationships which have an entry in the bundled organization
     * configuration file and set their icons.
     *
     * @param orgs relationships to filter
     * @param callback counter call back notified when done
     */
    private void updateMultisportOrgs(final List<OrganizationRelationship> orgs, final RemoteCountdownTaskCallback callback) {
        // Reading and parsing the resource happens in doInBackground, off the main thread;
        // onPostExecute runs on the main thread, where mSubOrgs is assigned.
        AsyncTask<Void, Void, List<OrganizationConfig>> task = new AsyncTask<Void, Void, List<OrganizationConfig>>() {
            @Override
            protected List<OrganizationConfig> doInBackground(Void... params) {
                Context context = ElrenoProxy.getInstance().getApplicationContext();
                InputStream inStream = null;

                try {
                    // The raw resource is looked up by name at runtime; if it is absent the id is
                    // 0, openRawResource throws, and the catch below returns null.
                    int resId = context.getResources().getIdentifier("config_organizations", "raw", context.getPackageName());
                    inStream = context.getResources().openRawResource(resId);
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];

                    int len;
                    // Copies the stream in 1024-byte chunks and stops once read returns -1 or 0.
                    while ((len = inStream.read(buffer, 0, buffer.length)) > 0) {
                        data.write(buffer, 0, len);
                    }

                    // Decodes the collected bytes using the platform default charset.
                    String jsonStr = data.toString();
                    return JacksonUtil.fromJsonArray(jsonStr, OrganizationConfig.class);

                } catch (Exception e) {
                    // Any failure here, whether a missing resource, an I/O error or bad JSON,
                    // yields null, which leaves mSubOrgs unchanged.
                    return null;
                } finally {
                    // The stream is closed whether parsing succeeded or not; a failure while
                    // closing is ignored.
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException ioe) {
                            // Do nothing here
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(List<OrganizationConfig> result) {
                if (null != result) {
                    List<OrganizationRelationship> supportedOrgs = new ArrayList<OrganizationRelationship>();
                    // The outer loop runs over the bundled configs, so the kept list follows the
                    // file's order and not the service's. For example, file [B, A] and service [A,
                    // B] give [B, A].
                    for (OrganizationConfig config : result) {
                        for (OrganizationRelationship org : orgs) {
                            if (config.mnemonic.equals(org.mnemonic)) {
                                // Converts the icon name from the bundled config into a drawable
                                // id and stores it on the relationship object that came from the
                                // service.
                                int resId = ResourceUtil.
                                        getDrawableIdByResName(ElrenoProxy.getInstance().getApplicationContext(),
                                                config.iconResourceId);
                                org.setIconResourceId(resId);
                                supportedOrgs.add(org);
                            }
                        }
                    }
                    mSubOrgs = supportedOrgs;
                }

                // Call back with the result
                if (callback != null) {
                    // The callback is notified as a success even when the resource could not be
                    // read, so the countdown still completes; it receives the bundled config list,
                    // or null.
                    callback.onSuccess(result);
                }
            }
        };

        task.execute();
    }

    public synchronized String getOrganizationId() {
        // Null until the organization lookup has succeeded.
        return mOrganization == null ? null : mOrganization.id;
    }

    public synchronized Organization getOrganization() {
        return mOrganization;
    }

    public String getSSID() {
        return mSSID;
    }

    /**
     * Returns a new list in ascending channel number order; for example, keys stored as 3, 1, 2
     * come back as 1, 2, 3.
     */
    public List<Channel> getOrderedSVMChannelList() {
        List<Channel> orderedChannels = new ArrayList<Channel>();
        if (null != mSVMChannels) {
            for (int i = 0; i < mSVMChannels.size(); i++) {
                int key = mSVMChannels.keyAt(i);
                orderedChannels.add(mSVMChannels.get(key));
            }
        }

        return orderedChannels;
    }

    public String getConfigurationValueByKey(ConfigValueTypeCode key) {
        // Returns only the raw string of the entry, or null when the key was not in the
        // configuration or the configuration has not loaded yet.
        return mGlobalConfigMap.containsKey(key) ? mGlobalConfigMap.get(key).configValue : null;
    }

    public ConfigFeature getConfigurationFeatureByKey(ConfigFeatureTypeCode key) {
        return mFeatureMap.containsKey(key) ? mFeatureMap.get(key) : null;
    }

    public List<ConfigFeature> getFeatureList() {
        // The copy keeps callers from altering the map; its order follows HashMap iteration, which
        // is unspecified.
        return new ArrayList<ConfigFeature>(mFeatureMap.values());
    }

    private void parseConfiguration(ConfigService configService) {
        // Builds fresh maps on each parse; if a key appears more than once, the later entry wins.
        mGlobalConfigMap = new HashMap<ConfigValueTypeCode, ConfigValue>();
        if (configService.configValues != null) {
            for (ConfigValue configValue : configService.configValues) {
                mGlobalConfigMap.put(configValue.configKey.key, configValue);
            }
        }

        mFeatureMap = new HashMap<ConfigFeatureTypeCode, ConfigFeature>();
        for (ConfigModule configModule : configService.serviceModules) {
            for (ConfigFeature feature : configModule.moduleFeatures) {
                mFeatureMap.put(feature.featureIdentifierKey.key, feature);
            }
        }

        if (configService.configValues != null) {
            // Only these four value types are treated as live video channel definitions.
            Set<ConfigValueTypeCode> svmTypes = new HashSet<ConfigValueTypeCode>();
            svmTypes.add(ConfigValueTypeCode.LIVE_VIDEO_CHANNEL_1);
            svmTypes.add(ConfigValueTypeCode.LIVE_VIDEO_CHANNEL_2);
            svmTypes.add(ConfigValueTypeCode.LIVE_VIDEO_CHANNEL_3);
            svmTypes.add(ConfigValueTypeCode.LIVE_VIDEO_CHANNEL_4);

            for (ConfigValue configValue : configService.configValues) {
                // If several SSID entries exist, the last one processed is kept.
                if (configValue.configKey.key == ConfigValueTypeCode.SSID) {
                    mSSID = configValue.configValue;
                }

                if (svmTypes.contains(configValue.configKey.key)) {
                    Channel channel = parseSVMChannelFromConfig(configValue);
                    // A null return means the channel number was not an integer, so that channel
                    // is skipped entirely.
                    if (channel != null) {
                        mSVMChannels.put(channel.channelNumber, channel);
                    }
                }
            }
        }
    }

    /**
     * Builds a Channel from the value's related entries, ignoring unknown keys. It returns null
     * only when the channel number cannot be parsed, which throws away any fields already filled
     * in.
     */
    private Channel parseSVMChannelFromConfig(ConfigValue configValue) {
        Channel channel = new Channel();

        if (null != configValue.reltdConfigs) {
            for (ConfigValue relatedConfig : configValue.reltdConfigs) {
                ConfigValueTypeCode key = relatedConfig.configKey.key;
                // The check is required because switching on a null enum throws a
                // NullPointerException.
                if (null != key) {
                    switch (key) {
                        case LIVE_VIDEO_CHANNEL_DISPLAY_NAME:
                            channel.displayName = relatedConfig.configValue;
                            break;
                        case LIVE_VIDEO_CHANNEL_DISPLAY_NAME2:
                            channel.displayName2 = relatedConfig.configValue;
                            break;
                        case LIVE_VIDEO_CHANNEL_SYSTEM_NAME:
                            channel.systemName = relatedConfig.configValue;
                            break;
                        case LIVE_VIDEO_CHANNEL_NUMBER:
                            try {
                                // parseInt does not trim and throws on null: "7" gives 7, while "
                                // 7", "two" or null reject the whole channel.
                                channel.channelNumber = Integer.parseInt(relatedConfig.configValue);
                            } catch (NumberFormatException e) {
                                return null;
                            }
                            break;
                        case AVAILABLE:
                            // Boolean.valueOf is true only for "true", ignoring case; any other
                            // text, or null, gives false.
                            channel.enabled = Boolean.valueOf(relatedConfig.configValue);
                            break;
                        case LIVE_VIDEO_CHANNEL_ASSET_ID:
                            channel.largeImageAsset = relatedConfig.configValue;
                            break;
                    }
                }
            }
        }

        return channel;
    }

    public List<OrganizationRelationship> getSubOrgs() {
        // Returns the stored list itself, so callers share the same instance.
        return mSubOrgs;
    }
}
