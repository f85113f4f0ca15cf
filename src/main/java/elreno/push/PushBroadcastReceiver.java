package elreno.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import elreno.ElrenoProxy;

/**
 * The {@link PushBroadcastReceiver} receives the Push GCM messages. The broadcast receiver does
 * nothing except send an intent message to the {@code PushIntentService}. If the user has opted
 * out of push notifications, the message is not passed on. Subclass if desired to create some
 * other behaviour, but the {@link #onReceive(Context, android.content.Intent)} doesn't need to be
 * overridden, only the push service. See documentation for
 * {@link com.google.android.gms.gcm.GcmBroadcastReceiver} for reference material.
 */
public class PushBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Retrieve the push service type to handle the gcm notification. Override to use a service
     * other than the default service type (below).
     *
     * @return the service class to handle the gcm notification
     * @see com.google.android.gms.gcm.GoogleCloudMessaging
     */
    protected Class<?> getPushServiceType() {
        // Default handler, used unless a subclass overrides this. The returned class must be a
        // service in this app's own package, because onReceive builds its component name from the
        // context's package name.
        return PushIntentService.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // the user opted out of push notifications, so the message is dropped
        if (ElrenoProxy.getInstance().getSettings().hasOptedOutPush()) {
            // Opted-out messages are marked cancelled and never reach the service, so nothing
            // keeps a wake lock for them.
            setResultCode(Activity.RESULT_CANCELED);
        } else {
            ComponentName cn = new ComponentName(context.getPackageName(),
                    getPushServiceType().getName());
            // The GCM intent is retargeted at the service with its extras intact.
            // startWakefulService holds a wake lock until the service calls completeWakefulIntent.
            startWakefulService(context, intent.setComponent(cn));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
