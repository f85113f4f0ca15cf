// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * A Graph API request. No Graph API stands behind the stand-in, so every request completes, on the
 * main thread, with a response that carries no graph object.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Callback mCallback;
    private String mVersion;

    private Request(Session session, String graphPath, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, callback);
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(new Response(null));
            }
        });
    }
}
