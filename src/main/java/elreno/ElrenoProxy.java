/*
 * Central singleton that wires the app's managers and caches and sequences their asynchronous
 * loading. initElrenoApplication builds the long-lived pieces: settings, authentication, account,
 * app configuration, location, optional push, and the bitmap and string caches. initElrenoData
 * then loads the app configuration. initGlobalElrenoData loads event, venue, module and
 * communications managers into fresh instances that replace the current ones only when every load
 * has completed. RemoteCountdownTaskCallback counters track completion, and an unauthentication
 * listener tears the per-organization managers down again.
 */
package elreno;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;

import elreno.cache.BinaryCacheManager;
import elreno.cache.BitmapCacheManager;
import elreno.cache.MemDiskCacheManager;
import elreno.cache.StringCacheManager;
import elreno.injector.DefaultInjector;
import elreno.injector.Injector;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.CommunicationsManager;
import elreno.manager.ConfigurationManager;
import elreno.manager.EventManager;
import elreno.manager.LocalLocationManager;
import elreno.manager.ModuleManager;
import elreno.manager.PushManager;
import elreno.manager.ServiceManager;
import elreno.manager.VenueManager;
import elreno.module.main.StartupActivity;
import elreno.setting.ElrenoSettings;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;

/**
 * Process-wide holder of the managers and caches. initElrenoApplication must run first; until
 * then the getters return null.
 */
public final class ElrenoProxy
{
    /**
     * 30 MB, or 31,457,280 bytes, for the bitmap disk cache.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 30; // 30MB

    private Application mElrenoApp;
    private Injector mInjector;
    private boolean mActivityVisible;
    /**
     * Static and filled lazily by isMultisport(), so the resource check runs once per process and
     * survives re-initialization.
     */
    private static Boolean isMultisport = null;

    // static
    private static ElrenoProxy sElrenoProxyInstance = new ElrenoProxy();
    private ElrenoSettings mElrenoSettings;
    private AuthenticationManager mAuthenticationManager;
    private AccountManager mAccountManager;
    private ConfigurationManager mAppConfigurationManager;
    /**
     * Configuration for the organization picked in a multisport global load;
     * getConfigurationManager prefers it when it is set.
     */
    private ConfigurationManager mContextConfigurationManager;
    private StringCacheManager mStringCache;
    private BitmapCacheManager mBitmapCache;
    private VenueManager mVenueManager;
    private EventManager mEventManager;
    private ModuleManager mModuleManager;
    private CommunicationsManager mCommManager;
    private Boolean mHasPush;
    private PushManager mPushManager;
    private LocalLocationManager mLocalLocationManager;

    /**
     * Set once the app configuration has loaded; the unauthentication path leaves it true.
     */
    private boolean mIsInitialized = false;

    private ElrenoProxy()
    {   // singleton.
    }

    public static ElrenoProxy getInstance()
    {
        return sElrenoProxyInstance;
    }

    /**
     * Must run before anything that touches the context: it stores the Application, then init()
     * builds the settings, managers and caches.
     */
    public void initElrenoApplication(Application app)
    {
        if (app == null) throw new IllegalArgumentException("Application is null.");
        mElrenoApp = app;
        init();
    }

    public void initElrenoForAccount(final String accountId, final String sessionToken, final RemoteCountdownTaskCallback callback)
    {
        // Two completions are expected, the account load and the communications load; when there
        // is no communications manager, as after unauthentication, onSuccess(null) accounts for
        // the second one.
        if (isInitialized())
        {
            callback.setCounter(2);
            mAccountManager.init(accountId, sessionToken, callback);
            if (mCommManager != null)
            {
                mCommManager.init(accountId, callback);
            }
            else
            {
                callback.onSuccess(null);
            }
        }
        else
        {
            // Not yet initialized: the app data loads first, then this method runs again, finds
            // mIsInitialized set and takes the branch above; errors go straight to the caller's
            // callback.
            initElrenoData(new RemoteCountdownTaskCallback()
            {
                @Override
                protected void onError(TaskError error)
                {
                    callback.handleError(error);
                }

                @Override
                protected void onCountdownComplete()
                {
                    ElrenoProxy.this.initElrenoForAccount(accountId, sessionToken, callback);
                }
            });
        }
    }

    public void initElrenoData(final RemoteCountdownTaskCallback callback)
    {
        // Drops the per-organization managers and stops the old communications fetch before
        // reloading, so their getters return null until a global load finishes; needs
        // mAppConfigurationManager from init().
        mEventManager = null;
        mContextConfigurationManager = null;
        mVenueManager = null;
        mModuleManager = null;
        if (mCommManager != null)
            mCommManager.stopRecurringFetch();
        mCommManager = null;
        RemoteCountdownTaskCallback configCallback = new RemoteCountdownTaskCallback()
        {
            @Override
            protected void onError(TaskError error)
            {
                callback.handleError(error);
            }

            @Override
            protected void onCountdownComplete()
            {
                // Set before the organization data loads, so isInitialized() is already true while
                // event and venue data may still be loading.
                mIsInitialized = true;
                // A single organization loads its global data right away with its own mnemonic; in
                // multisport mode the caller completes with a counter of 1 and no organization
                // data loads here.
                if (!isMultisport())
                {
                    initGlobalElrenoData(ElrenoConfig.organizationMnemonic(), callback);
                }
                else
                {
                    callback.setCounter(1);
                    callback.onSuccess(null);
                }
            }
        };
        mAppConfigurationManager.init(ElrenoConfig.organizationMnemonic(), configCallback);
    }

    /**
     * Set by cancelContextSwitch; checked and reset when a global load completes.
     */
    protected boolean updateCancelled;

    public void initGlobalElrenoData(String mnemonic, final RemoteCountdownTaskCallback callback)
    {
        // New managers are filled off to the side, so the getters keep returning the current set
        // until every load finishes, and a cancelled load leaves that set untouched.
        final ConfigurationManager newConfigurationManager = new ConfigurationManager();
        final EventManager newEventManager = new EventManager();
        final VenueManager newVenueManager = new VenueManager();
        final ModuleManager newModuleManager = new ModuleManager();
        final CommunicationsManager newCommManager = new CommunicationsManager();

        final RemoteCountdownTaskCallback fallbackCallback = new RemoteCountdownTaskCallback()
        {
            @Override
            protected void onError(TaskError error)
            {
                callback.handleError(error);
            }

            @Override
            protected void onCountdownComplete()
            {
                // A cancelled load skips the swap but still clears the flag and reports success,
                // so one cancellation affects only the load that completes next.
                if (!updateCancelled)
                {
                    // The old communications manager is cancelled and its recurring fetch stopped
                    // before the new one replaces it.
                    if (mCommManager != null)
                    {
                        mCommManager.cancel();
                        mCommManager.stopRecurringFetch();
                    }
                    mEventManager = newEventManager;
                    mVenueManager = newVenueManager;
                    mModuleManager = newModuleManager;
                    mCommManager = newCommManager;
                    // Only multisport mode installs the context configuration; single-organization
                    // mode keeps using the app configuration.
                    if (isMultisport())
                    {
                        mContextConfigurationManager = newConfigurationManager;
                    }
                }
                updateCancelled = false;
                callback.onSuccess(null);
            }
        };

        final RemoteCountdownTaskCallback configCallback = new RemoteCountdownTaskCallback()
        {
            @Override
            protected void onError(TaskError error)
            {
                fallbackCallback.handleError(error);
            }

            @Override
            protected void onCountdownComplete()
            {
                ConfigurationManager manager;

                if (isMultisport())
                {
                    manager = newConfigurationManager;
                }
                else
                {
                    manager = ElrenoProxy.this.getAppConfigurationManager();
                }

                newEventManager.init(manager.getOrganizationId(), fallbackCallback);
                newVenueManager.init(manager.getOrganizationId(), fallbackCallback);
                newModuleManager.init(manager, fallbackCallback);
                // Communications data loads only when an account is present, and the counter below
                // includes it only in that case.
                if (mAccountManager.getAccount() != null)
                {
                    newCommManager.init(manager.getOrganizationId(), mAccountManager.getAccount().id, fallbackCallback);
                }
            }
        };

        // Three loads (event, venue, module) plus communications when an account exists: with an
        // account the fallback waits for 4 completions, without one for 3.
        int count = 3;
        if (mAccountManager.getAccount() != null)
        {
            count++;
        }

        fallbackCallback.setCounter(count);
        // Adds one pending completion to the caller's callback, matched by the single
        // onSuccess(null) from fallbackCallback.
        callback.incrementCounter();

        if (isMultisport())
        {
            newConfigurationManager.init(mnemonic, configCallback);
        }
        else
        {
            // Single organization: there is no configuration to fetch, so a counter of 1 and an
            // immediate onSuccess run configCallback's completion directly.
            configCallback.setCounter(1);
            configCallback.onSuccess(null);
        }
    }

    public boolean isMultisport()
    {
        if (isMultisport == null)
        {
            // getIdentifier returns 0 when no raw resource named config_organizations is in the
            // app package, so that resource's presence alone turns on multisport mode; needs the
            // application context.
            int keyResourceId = getApplicationContext().getResources().getIdentifier("config_organizations", "raw", getApplicationContext().getPackageName());
            isMultisport = keyResourceId != 0;
        }
        return isMultisport;
    }

    public boolean isInitialized()
    {
        return mIsInitialized;
    }

    public void cancelContextSwitch()
    {
        // Affects only a global load already in progress; the flag is cleared when that load
        // completes.
        updateCancelled = true;
    }

    public Application getApplication()
    {
        return mElrenoApp;
    }

    public Context getApplicationContext()
    {
        return mElrenoApp == null ? null : mElrenoApp.getApplicationContext();
    }

    public AuthenticationManager getAuthenticationManager()
    {
        return mAuthenticationManager;
    }

    public ElrenoSettings getSettings()
    {
        return mElrenoSettings;
    }

    public AccountManager getAccountManager()
    {
        return mAccountManager;
    }

    public ModuleManager getModuleManager()
    {
        return mModuleManager;
    }

    public ConfigurationManager getConfigurationManager()
    {
        // Prefers the chosen organization's context configuration and falls back to the app
        // configuration, which happens in single-organization mode and after unauthentication.
        return mContextConfigurationManager != null ? mContextConfigurationManager : mAppConfigurationManager;
    }

    public ConfigurationManager getAppConfigurationManager()
    {
        return mAppConfigurationManager;
    }

    public BitmapCacheManager getBitmapCacheManager()
    {
        return mBitmapCache;
    }

    public CommunicationsManager getCommunicationsManager()
    {
        return mCommManager;
    }

    public EventManager getEventManager()
    {
        return mEventManager;
    }

    public VenueManager getVenueManager()
    {
        return mVenueManager;
    }

    public StringCacheManager getStringCacheManager()
    {
        return mStringCache;
    }

    public BinaryCacheManager getBinaryCacheManager()
    {
        // Always throws; init() creates no binary cache.
        throw new UnsupportedOperationException();
    }

    public LocalLocationManager getLocalLocationManager()
    {
        return mLocalLocationManager;
    }

    public PushManager getPushManager()
    {
        return mPushManager;
    }

    public Injector getInjector()
    {
        return mInjector;
    }

    public void onConfigurationChanged(final Configuration newConfig)
    {
    }

    public void onLowMemory()
    {
        // Clears both caches on an AsyncTask background thread; both caches must already exist, so
        // this relies on init() having run.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params)
            {
                mBitmapCache.clearCache();
                mStringCache.clearCache();
                return null;
            }
        };
        task.execute();
    }

    public void onTerminate()
    {
    }

    public void onTrimMemory(int level)
    {
    }

    private void init()
    {
        //
        // Injector:
        //
        mInjector = new DefaultInjector();

        //
        // ElrenoSettings:
        //
        mElrenoSettings = new ElrenoSettings(mElrenoApp.getApplicationContext());

        mAccountManager = new AccountManager();

        // Order matters here: the authentication manager takes the settings built just before it.
        mAuthenticationManager = new AuthenticationManager(mElrenoSettings);

        mAppConfigurationManager = new ConfigurationManager();

        mLocalLocationManager = new LocalLocationManager();
        mLocalLocationManager.init();

        // Push support exists only when a gcm_sender string resource is present; otherwise
        // mPushManager stays null.
        if (hasPush())
        {
            mPushManager = new PushManager();
        }

        //
        // Bitmap caching:
        //
        int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

        // Initialize the bitmap cache manager
        BitmapCacheManager.BitmapCacheParams cacheParams = new BitmapCacheManager.BitmapCacheParams(
                getApplicationContext(), "Bitmap");
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.125f); // Set memory cache to 12.5% of app memory
        cacheParams.diskCacheSize = diskCacheSize;
        mBitmapCache = new BitmapCacheManager(cacheParams);

        //
        // General caching:
        //
        String cachePath = mElrenoApp.getCacheDir().getPath();
        File fan360CacheDir = new File(cachePath + File.separator + "Fan360");
        MemDiskCacheManager.CacheParams myCacheParams = new MemDiskCacheManager.CacheParams(fan360CacheDir);
        mStringCache = new StringCacheManager(myCacheParams);

        // Disk caches are opened on a background thread, so they may not be ready when init()
        // returns.
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                mBitmapCache.initDiskCache();
                mStringCache.initDiskCache();
                return null;
            }
        };
        task.execute();

        // Configure DI
        configureElrenoInjector();

        // On loss of authentication: delete the session, restart at StartupActivity in a fresh
        // task, clear settings and injector, replace the account manager and drop every
        // per-organization manager. mAppConfigurationManager and mIsInitialized are kept, so a
        // later initElrenoForAccount goes straight to its initialized branch.
        mAuthenticationManager.addListener(new AuthenticationManager.AuthenticationListener()
        {
            @Override
            public void unauthenticated()
            {
                //when unauthenticated take the user back to StartupActivity
                ServiceManager.getDefault().getAccountService().deleteSession(null);
                Intent i = new Intent(getApplicationContext(), StartupActivity.class);
                // NEW_TASK is required to start an activity from the application context;
                // CLEAR_TASK removes the activities already in that task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplicationContext().startActivity(i);
                mElrenoSettings.clear();
                mInjector.clear();
                mAccountManager = new AccountManager();
                // Handler() binds to the calling thread's Looper, so the string cache is cleared
                // later on that thread, after this callback returns.
                Handler handler = new Handler();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mStringCache.clearCache();
                    }
                });

                // Recurring fetches are stopped before the references are dropped, each behind a
                // null check because the managers may not have been created yet.
                if (mEventManager != null)
                    mEventManager.stopRecurringFetch();
                mEventManager = null;
                if (mCommManager != null)
                    mCommManager.stopRecurringFetch();
                mCommManager = null;
                mVenueManager = null;
                mContextConfigurationManager = null;
                mModuleManager = null;
            }

            @Override
            public void authenticated()
            {
            }
        });
    }

    private void configureElrenoInjector()
    {
    }

    /**
     * A single flag rather than a count: whichever of activityResumed or activityPaused ran last
     * decides the result.
     */
    public boolean isActivityVisible()
    {
        return mActivityVisible;
    }

    public void activityResumed()
    {
        mActivityVisible = true;
    }

    public void activityPaused()
    {
        mActivityVisible = false;
    }

    public String getApplicationName()
    {
        // Looks up app_name by name and returns an empty string instead of throwing when the
        // resource is missing.
        int keyResourceId = getApplicationContext().getResources().getIdentifier("app_name", "string", getApplicationContext().getPackageName());
        return keyResourceId == 0 ? "" : getApplicationContext().getResources().getString(keyResourceId);
    }

    public String getCurrentVersion()
    {
        PackageInfo packageInfo;
        try
        {
            // Queries the app's own package; a NameNotFoundException is rethrown unchecked rather
            // than turned into a null result.
            packageInfo =   getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
        return packageInfo.versionName;
    }

    public boolean hasPush()
    {
        if (mHasPush == null)
        {
            // Cached per instance after the first lookup; 0 from getIdentifier means there is no
            // gcm_sender resource, so no push.
            int keyResourceId = getApplicationContext().getResources().getIdentifier("gcm_sender", "string", getApplicationContext().getPackageName());
            mHasPush = keyResourceId != 0;
        }

        return mHasPush;
    }

}
