// Stand-in for Google Cloud Messaging (Google Play services): not the real SDK, only what this app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Push registration and message typing. A registration id is derived from the sender and the app's
 * package, so registering again gives the same id, and the last one is remembered.
 */
public class GoogleCloudMessaging {

    /** Type of a plain message, the type of any message that names no other. */
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;
    private String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The stand-in never fails; the IOException is that of a registration over the network.
     */
    public synchronized String register(String sender) throws IOException {
        String key = mContext.getPackageName() + "/" + sender;
        mRegistrationId = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
        return mRegistrationId;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }
}
