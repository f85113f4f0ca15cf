package elreno.module.event;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's package monitor: Robolectric lacks the package manager call that ShareActionProvider's
 * chooser model makes on SDK 34 and later to watch for installed apps, so watching does nothing.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor
{
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler)
    {
    }
}
