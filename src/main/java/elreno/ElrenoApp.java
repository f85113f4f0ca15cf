package elreno;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Forwards application lifecycle callbacks to the ElrenoProxy singleton; these run only when this
 * class is declared as the application in the manifest.
 */
public class ElrenoApp extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs after super.onCreate() so the proxy receives a fully created Application.
        ElrenoProxy.getInstance().initElrenoApplication(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ElrenoProxy.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        // The proxy starts releasing its caches before the framework's own handling.
        ElrenoProxy.getInstance().onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onTerminate()
    {
        ElrenoProxy.getInstance().onTerminate();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level)
    {
        ElrenoProxy.getInstance().onTrimMemory(level);
        super.onTrimMemory(level);
    }
}
