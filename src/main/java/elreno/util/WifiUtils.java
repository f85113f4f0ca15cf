/*
 * Tracks wifi connectivity through a broadcast receiver and checks a network name against the
 * configured SSID. registerWifiBroadcastReceiver updates this instance's down flag and runs the
 * caller's callbacks on each network-state change. The caller must keep the returned receiver and
 * hand it to unregisterWifiBroadcastReceiver. isCorrectSSID reads the configured SSID on each
 * call.
 */
package elreno.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import elreno.ElrenoProxy;

public class WifiUtils {
    private static final String TAG = "VideoUtils";
    /**
     * Starts false, so isDown reports up until a broadcast says otherwise; it is shared by every
     * receiver this instance registers.
     */
    private boolean mIsWifiDown = false;

    /* Wifi Monitoring */

    public BroadcastReceiver registerWifiBroadcastReceiver(Activity context,
                                                           final Runnable onUp,
                                                           final Runnable onDown
    ) {
        BroadcastReceiver wifiStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Every state other than CONNECTED counts as down, including CONNECTING, so
                    // onDown can fire while a link is still being set up.
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        mIsWifiDown = false;
                        if (onUp != null) {
                            onUp.run();
                        }
                    } else { // disconnected or blocked or some other state.
                        mIsWifiDown = true;
                        if (onDown != null) {
                            onDown.run();
                        }
                    }
                }
            }
        };
        IntentFilter wifiStatusReceiverIntentFilter = new IntentFilter();
        wifiStatusReceiverIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the given activity, so it must be unregistered on that same context.
        context.registerReceiver(wifiStatusReceiver, wifiStatusReceiverIntentFilter);
        return wifiStatusReceiver;
    }

    public void unregisterWifiBroadcastReceiver(Context context,
                                                BroadcastReceiver wifiStatusReceiver) {
        // Unregistering a receiver that is not registered throws, so the exception is swallowed
        // and only logged at debug level.
        if (wifiStatusReceiver != null) {
            try {
                context.unregisterReceiver(wifiStatusReceiver);
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "could not unregister wifiStatusReceiver; exception" + e.getMessage());
                }
            }
        }
    }

    public String getSSID() {
        return ElrenoProxy.getInstance().getConfigurationManager().getSSID();
    }

    public boolean isDown() {
        return mIsWifiDown;
    }

    public boolean isCorrectSSID(String ssid) {
        // Some devices pass ssid with a " on both sides.  Remove them.
        if (TextUtils.isEmpty(getSSID()) || TextUtils.isEmpty(ssid)) {
            return false;
        }
        // Strips quotes only when the first quote is at index 0 and the next quote is the last
        // character: "\"Home\"" becomes Home, while "\"a\"b\"" is left as is because its second
        // quote sits at index 2, not 4.
        if (ssid.indexOf('"') == 0 && ssid.indexOf('"', 1) == ssid.length() - 1) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        // The comparison is exact and case-sensitive; a bare pair of quotes reduces to an empty
        // string and never matches a non-empty SSID.
        return (ssid.compareTo(getSSID()) == 0);
    }
}
