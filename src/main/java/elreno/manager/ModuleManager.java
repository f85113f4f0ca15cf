/*
 * Builds the navigation drawer menu. A background task first parses a default menu from a JSON raw
 * resource, then a copy of it is adjusted by the server configuration's features, and the copy is
 * served when it has modules. The class also maps side-navigation feature types to and from intent
 * action strings and pulls a page name out of content URIs. Both menu fields start null, so
 * getDrawerMenu returns nothing useful until init's callback has fired on the main thread. The
 * configuration manager can be passed to init, or it is fetched from the application proxy when
 * the configured menu is built.
 */
package elreno.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ConfigFeature;
import com.melrera.elreno.fan360.config.ConfigValue;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;
import com.melrera.elreno.fan360.menu.DrawerMenu;
import com.melrera.elreno.fan360.menu.MenuFeature;
import com.melrera.elreno.fan360.menu.MenuModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.util.JacksonUtil;
import elreno.util.MultisportUtil;

public class ModuleManager {

    /**
     * Also decides which raw resource is read, because createDefaultDrawerMenu passes it to
     * getContextualFileName. If init(callback) is called without a manager, it may still be null
     * at that point.
     */
    private ConfigurationManager mConfig;

    /**
     * Stays null unless the configuration has at least one feature.
     */
    private DrawerMenu mConfigDrawerMenu;

    private DrawerMenu mDefaultDrawerMenu;

    public ModuleManager() {
    }

    /**
     * Parsing runs on a background thread. onPostExecute runs on the main thread, stores the
     * default menu, builds the configured one, and then hands the callback the default menu, not
     * the configured one.
     */
    public void init(final RemoteCountdownTaskCallback callback) {
        final AsyncTask<Void, Void, DrawerMenu> task = new AsyncTask<Void, Void, DrawerMenu>() {

            @Override
            protected DrawerMenu doInBackground(Void... params) {
                return createDefaultDrawerMenu();
            }

            @Override
            protected void onPostExecute(final DrawerMenu drawerMenu) {
                setDefaultDrawerMenu(drawerMenu);
                createDrawerMenuFromCurrentConfiguration();

                if (callback != null) {
                    callback.onSuccess(drawerMenu);
                }
            }
        };

        task.execute();
    }

    /**
     * A null manager keeps whatever was set before.
     */
    public void init(final ConfigurationManager manager, final RemoteCountdownTaskCallback callback) {
        if (manager != null) {
            mConfig = manager;
        }

        init(callback);
    }

    /**
     * Each default module is cloned and only the clone is changed, so the default menu stays
     * available as the fallback for getDrawerMenu.
     */
    private void createDrawerMenuFromCurrentConfiguration() {
        if (mConfig == null) {
            mConfig = ElrenoProxy.getInstance().getConfigurationManager();
        }

        if (mConfig != null && mConfig.getFeatureList() != null && !mConfig.getFeatureList().isEmpty()) {
            mConfigDrawerMenu = new DrawerMenu();
            mConfigDrawerMenu.menuModules = new ArrayList<>();

            for (final MenuModule module : mDefaultDrawerMenu.menuModules) {
                final MenuModule cloned = module.clone();

                mConfigDrawerMenu.menuModules.add(cloned);

                // 1. If there exists configFeature with matching key, then update menu feature
                //      unless it is defined locally.
                // 2. otherwise, unless the menu feature is defined locally, mark it as unavailable
                if (cloned.features != null) {
                    for (final MenuFeature feature : cloned.features) {
                        final ConfigFeature configFeature = mConfig.getConfigurationFeatureByKey(feature.key);

                        if (configFeature == null) {
                            if (!feature.localDefinedFeature) {
                                feature.available = false;
                            }
                        } else {
                            if (!feature.localDefinedFeature) {
                                updateMenuFeatureForRelatedConfig(feature, configFeature);
                            }
                        }
                    }
                }

                // If there exists a feature that is available, then enable the module
                boolean showModule = false;

                // A module is shown when at least one of its features is available. A module with
                // no feature list is hidden.
                if (cloned.features != null) {
                    for (final MenuFeature feature : cloned.features) {
                        if (feature.available) {
                            showModule = true;
                        }
                    }
                }

                cloned.available = showModule;
            }
        }
    }

    /**
     * Replaces the feature's config values with a new list of the server values. Recognised keys
     * overwrite availability, display name or external URL, and other keys are only stored.
     * parseBoolean turns any text other than "true", in any case, into false. A configuration with
     * no values leaves the feature as it was.
     */
    private void updateMenuFeatureForRelatedConfig(final MenuFeature feature,
                                                   final ConfigFeature configFeature) {
        if (configFeature.configValues != null) {
            feature.configValues = new ArrayList<>();

            for (final ConfigValue configValue : configFeature.configValues) {
                feature.configValues.add(configValue);

                if (configValue.configKey.key == ConfigValueTypeCode.AVAILABLE) {
                    feature.available = Boolean.parseBoolean(configValue.configValue);
                } else if (configValue.configKey.key == ConfigValueTypeCode.DISPLAY_NAME) {
                    feature.displayName = configValue.configValue;
                } else if (configValue.configKey.key == ConfigValueTypeCode.EXTERNAL_URL) {
                    feature.externalUrl = configValue.configValue;
                }
            }
        }
    }

    /**
     * Falls back to the default menu when the configured one is missing or empty. Before init
     * completes, this returns null.
     */
    public DrawerMenu getDrawerMenu() {
        DrawerMenu drawerMenu = mConfigDrawerMenu;

        if (drawerMenu == null || drawerMenu.menuModules == null || drawerMenu.menuModules.isEmpty()) {
            drawerMenu = mDefaultDrawerMenu;
        }

        return drawerMenu;
    }

    public static String getFragmentDescriptorClassNameForUri(final Uri uri) {
        String outName = "";

        if (uri != null) {
            final String scheme = uri.getScheme();

            if (scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                final String authority = uri.getAuthority();

                if (!TextUtils.isEmpty(authority) && authority.equals("elreno")) {
                    final List<String> pieces = uri.getPathSegments();

                    if (pieces.size() >= 2 && pieces.get(0).equals("page")) {
                        outName = pieces.get(1);
                    }
                }
            }
        }

        return outName;
    }

    private void setDefaultDrawerMenu(final DrawerMenu drawerMenu) {
        mDefaultDrawerMenu = drawerMenu;
    }

    /**
     * Reads the whole resource into memory in 1 KB chunks and decodes it with the platform default
     * charset. Any failure, such as a missing resource or a parse error, leaves menuModules as
     * DrawerMenu's constructor set it. A non-null menu is always returned.
     */
    private DrawerMenu createDefaultDrawerMenu() {
        final Context context = ElrenoProxy.getInstance().getApplicationContext();

        final DrawerMenu drawerMenu = new DrawerMenu();

        InputStream input = null;
        try {
            final int resId =
                    context.getResources()
                            .getIdentifier(MultisportUtil.getContextualFileName("config_drawer_menu",
                                                                                mConfig),
                                           "raw",
                                           context.getPackageName());
            input = context.getResources().openRawResource(resId);

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length;

            while ((length = input.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, length);
            }

            final String data = baos.toString();

            final List<MenuModule> modules = JacksonUtil.fromJsonArray(data, MenuModule.class);

            if (modules != null) {
                drawerMenu.menuModules = modules;
            }
        } catch (Exception ex) {
            // falls back to the menu built so far
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return drawerMenu;
    }

    /**
     * Only the HOME intent is marked as root and home and clears the task, so home becomes the
     * root of a new task.
     */
    public static Intent getIntentForSideNavType(final ConfigFeatureTypeCode type) {
        final Intent ret = getRawIntentForSideNavType(type);

        if (type == ConfigFeatureTypeCode.HOME) {
            ret.putExtra("isRoot", true);
            ret.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ret.putExtra("isHome", true);
        }

        return ret;
    }

    /**
     * Example: package com.example.app, a multisport build whose organization mnemonic is ABC, and
     * type HOME give the action com.example.app.ABC.HOME.
     */
    public static Intent getRawIntentForSideNavType(final ConfigFeatureTypeCode type) {
        // setup intent filter name
        // ex: <package name>[.<organization mnemonic>].<type>
        final StringBuilder value = new StringBuilder(ElrenoProxy.getInstance().getApplicationContext().getPackageName());

        if (ElrenoProxy.getInstance().isMultisport()) {
            value.append('.').append(ElrenoProxy.getInstance().getConfigurationManager().getOrganization().mnemonic);
        }

        value.append('.').append(type);

        final Intent intent = new Intent();
        intent.setAction(value.toString());

        return intent;
    }

    /**
     * Reverses getRawIntentForSideNavType. It removes the package name and the authorized suffix
     * string wherever they appear, drops the leading separator, splits on dots and returns the
     * first piece that names an enum constant. Example: com.example.app.ABC.HOME becomes ABC.HOME;
     * ABC does not match and HOME does. Anything unrecognised gives null.
     */
    public static ConfigFeatureTypeCode getTypeFromIntentAction(final String action) {
        ConfigFeatureTypeCode view = null;

        if (!TextUtils.isEmpty(action)) {
            final String packageName = ElrenoProxy.getInstance().getApplicationContext().getPackageName();
            if (action.startsWith(packageName)) {
                final String rawType = action.replace(packageName, "").replace(ElrenoProxy.getInstance()
                                                                                       .getApplicationContext()
                                                                                       .getString(R.string.authorized_intent_suffix),
                                                                               "");
                // A length over one means something follows the leading dot.
                if (rawType.length() > 1) {
                    final String[] parts = rawType.substring(1).split("\\.");

                    for (final String part : parts) {
                        try {
                            view = ConfigFeatureTypeCode.valueOf(part);
                            break;
                        } catch (IllegalArgumentException iae) {
                            // loop continues
                        }
                    }
                }
            }
        }

        return view;
    }

    /**
     * The intent must be non-null.
     */
    public static ConfigFeatureTypeCode getTypeFromIntent(final Intent intent) {
        return getTypeFromIntentAction(intent.getAction());
    }

    /**
     * Searches the served menu's modules in order and returns the first feature whose key equals
     * the type, or null if none matches.
     */
    public MenuFeature getDrawerMenuItemForType(final ConfigFeatureTypeCode type) {
        MenuFeature feature = null;
        final DrawerMenu menu = getDrawerMenu();

        if (menu != null) {
            for (MenuModule category : menu.menuModules) {
                if (category != null && category.features != null) {
                    for (MenuFeature item : category.features) {
                        if (type == item.key) {
                            return item;
                        }
                    }
                }
            }
        }

        return feature;
    }
}
