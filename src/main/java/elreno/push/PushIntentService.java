/*
 * Turns a push message into a system notification. The service reads a message URL from the
 * wakeful intent's extras and fetches the full message through the default push service. On
 * success it posts a notification that opens StartupActivity. The notification id and title come
 * from the message's type key, so some messages replace earlier ones and others stack. Each exit
 * path shown, including the early returns inside the fetch callback, calls completeWakefulIntent
 * to release the wake lock that startWakefulService took in PushBroadcastReceiver.
 */
package elreno.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.MessageTypeCode;
import com.melrera.elreno.fan360.push.Message;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.manager.CommunicationsManager;
import elreno.manager.ServiceManager;
import elreno.module.main.StartupActivity;
import elreno.service.PushService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.ResourceUtil;

/**
 * The intent service is the default worker delegate for receiving notifications. For services that
 * don't want to use the {@code IntentService}, subclass {@link PushBroadcastReceiver} to create
 * a custom service.
 *
 * @see com.google.android.gms.gcm.GoogleCloudMessaging
 * @see PushBroadcastReceiver
 */
public class PushIntentService extends IntentService {
    /**
     * Extras key under which the push payload carries the URL of the full message; a value the URL
     * constructor rejects ends in the catch at the bottom.
     */
    private static final String VALUE_KEY = "default";

    /**
     * Only its hashCode is used, as one notification id shared by the scoring, end-of-game and
     * end-of-period types, so each new stats notification replaces the last one instead of adding
     * another.
     */
    private static final String STATS_SHARED_ID = "stats id";

    /**
     * The name is handed to IntentService, which uses it for its worker thread.
     */
    public PushIntentService() {
        super("Elreno push worker service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // getMessageType separates ordinary data messages ("gcm") from the library's
        // deleted-messages and send-error notices; only data messages carry a URL to fetch.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        Bundle extras = intent.getExtras();
        // Anything else, including an intent with no extras, falls to the else branch, which only
        // releases the wake lock.
        if (extras != null && !extras.isEmpty() && "gcm".equals(messageType)) {
            // the notification only carries the url of the actual message
            String messageUrl = extras.getString(VALUE_KEY);
            try {
                final URL url = new URL(messageUrl);
                final PushService pushService = ServiceManager.getDefault().getPushService();
                // The wake lock is not released here; the success and error paths of this callback
                // each release it themselves.
                pushService.getPushMessageFromUrl(url, new ServiceCallback<Message>() {
                    @Override
                    public void onSuccess(Message result) {
                        Intent resultIntent = new Intent(PushIntentService.this,
                                StartupActivity.class);
                        // NEW_TASK is required to start an activity from a service context;
                        // CLEAR_TOP with SINGLE_TOP brings an existing StartupActivity forward
                        // instead of stacking a new one.
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        resultIntent.setAction(Intent.ACTION_MAIN);
                        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from
                        // this service share one PendingIntent, updated in place rather than
                        // duplicated.
                        final PendingIntent resultPendingIntent =
                                PendingIntent
                                        .getActivity(PushIntentService.this, 0, resultIntent,
                                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Zero means no id has been chosen yet; the check after the type handling
                        // swaps it for the URL's hash.
                        int shareContentId = 0;
                        String shareContentTitle = null;
                        if (result.messageType != null &&
                                !TextUtils.isEmpty(result.messageType.key)) {
                            MessageTypeCode code = null;
                            try {
                                // valueOf throws IllegalArgumentException for a key that names no
                                // constant, and the catch leaves code null.
                                code = MessageTypeCode.valueOf(result.messageType.key);
                            } catch (Exception e) {
                                // unknown type: the key itself identifies the notification below
                            }
                            if (code != null) {
                                // The resource name is built from the code, e.g. a code whose
                                // toString is END_OF_GAME gives
                                // "push_notification_end_of_game_title"; Locale.US keeps the
                                // lowercasing independent of the device language.
                                shareContentTitle = ResourceUtil.getBrandedStringByName(
                                        "push_notification_" + code.toString().toLowerCase(Locale.US)
                                                + "_title");
                                switch (code) {
                                    case COMMUNICATION:
                                        AuthenticationManager authManager =
                                                ElrenoProxy.getInstance()
                                                        .getAuthenticationManager();
                                        // Communication pushes are dropped when nobody is signed
                                        // in: the wake lock is released and nothing is posted.
                                        if (authManager == null ||
                                                !authManager.isAuthenticated()) {
                                            PushBroadcastReceiver.completeWakefulIntent(intent);
                                            return;
                                        }
                                        CommunicationsManager communicationsManager =
                                                ElrenoProxy.getInstance()
                                                        .getCommunicationsManager();
                                        if (communicationsManager != null) {
                                            // The refresh runs before the visibility check, so the
                                            // data is updated even when no notification follows.
                                            communicationsManager.update();
                                        }
                                        shareContentId = code.hashCode();
                                        // With an activity visible, no notification is posted; the
                                        // update above has still run.
                                        if (ElrenoProxy.getInstance().isActivityVisible()) {
                                            PushBroadcastReceiver.completeWakefulIntent(intent);
                                            return;
                                        }
                                        break;
                                    case SCORING_PLAYS:
                                    case END_OF_GAME:
                                    case END_OF_PERIOD:
                                        // stats notifications replace each other
                                        shareContentId = STATS_SHARED_ID.hashCode();
                                        break;
                                    default:
                                        // Other known types each get their own id, so different
                                        // types stack while a repeat of the same type replaces its
                                        // predecessor.
                                        shareContentId = code.hashCode();
                                }
                            } else {
                                // An unknown key still gets a per-key id from String.hashCode, and
                                // keeps the app-name title set below.
                                shareContentId = result.messageType.key.hashCode();
                            }
                        }

                        // Reached with 0 when the message has no type, has an empty key, or has a
                        // key whose hash is 0.
                        if (shareContentId == 0) {
                            shareContentId = url.hashCode();
                        }

                        // Falls back to the app name when the type was unknown or the branded
                        // string lookup returned nothing.
                        if (TextUtils.isEmpty(shareContentTitle)) {
                            shareContentTitle = getResources().getString(R.string.app_name);
                        }

                        NotificationManager mNotificationManager = (NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);
                        // DEFAULT_ALL applies the system sound, vibration and lights; BigTextStyle
                        // lets a long message expand past one line; auto-cancel removes the
                        // notification once it is tapped.
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(PushIntentService.this)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setSmallIcon(R.drawable.brand_app_icon)
                                        .setContentIntent(resultPendingIntent)
                                        .setContentTitle(shareContentTitle)
                                        .setContentText(result.message)
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(result.message))
                                        .setAutoCancel(true);
                        // Posting with an id already in use replaces that notification instead of
                        // adding a new one.
                        mNotificationManager.notify(shareContentId, mBuilder.build());

                        PushBroadcastReceiver.completeWakefulIntent(intent);
                    }

                    @Override
                    public boolean handleAnyError(TaskError taskError) {
                        // The error path only releases the wake lock and returns true; no
                        // notification is posted.
                        PushBroadcastReceiver.completeWakefulIntent(intent);
                        return true;
                    }
                });
            } catch (MalformedURLException e) {
                // A value that URL cannot parse ends here, with only the wake lock released.
                PushBroadcastReceiver.completeWakefulIntent(intent);
            }
        } else {
            PushBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
