// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook login session. Opening one runs a stand-in login that hands its result back to the
 * opening activity or fragment through onActivityResult; the app then passes that result to
 * {@link #onActivityResult}, which opens the session with the access token taken from the system
 * property "facebook.accessToken". An empty token stands for a user who did not authorize the
 * application, and the login fails. Every state change is reported to the session's callbacks and,
 * for the active session, to the callbacks of resumed {@link UiLifecycleHelper}s.
 */
public class Session {

    /**
     * Called with each new state of a session, and with the error that ended a failed login.
     */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Says who opens a session, so the login result can be handed back to it, and with which read
     * permissions.
     */
    public static class OpenRequest {
        private final Activity mActivity;
        private final Fragment mFragment;
        private List<String> mPermissions;

        public OpenRequest(Activity activity) {
            mActivity = activity;
            mFragment = null;
        }

        public OpenRequest(Fragment fragment) {
            mActivity = null;
            mFragment = fragment;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        /**
         * A fragment gets the result directly; an activity through its protected onActivityResult.
         */
        private void deliverResult(int requestCode, int resultCode, Intent data) {
            if (mFragment != null) {
                mFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(mActivity, requestCode, resultCode, data);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Request code of the login result handed back to the opener. */
    private static final int AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static final String ACCESS_TOKEN_PROPERTY = "facebook.accessToken";
    private static final String DEFAULT_ACCESS_TOKEN = "stand-in-facebook-token";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static Session sActiveSession;

    /** Callbacks that hear whichever session is active, registered by resumed UiLifecycleHelpers. */
    private static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private List<String> mPermissions;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    static void addActiveSessionCallback(StatusCallback callback) {
        sActiveSessionCallbacks.add(callback);
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        sActiveSessionCallbacks.remove(callback);
    }

    public void addCallback(StatusCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Moves to OPENING and runs the login, whose result reaches the opener's onActivityResult
     * before this returns.
     */
    public void openForRead(OpenRequest request) {
        mPermissions = request.mPermissions;
        setState(SessionState.OPENING, null);

        String token = System.getProperty(ACCESS_TOKEN_PROPERTY, DEFAULT_ACCESS_TOKEN);
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCESS_TOKEN, token);
        int resultCode = TextUtils.isEmpty(token) ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        request.deliverResult(AUTHORIZE_ACTIVITY_CODE, resultCode, data);
    }

    /**
     * Finishes a login that is still opening: OPENED with the returned token, or
     * CLOSED_LOGIN_FAILED. Any other result, or a second call, changes nothing.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mState == SessionState.OPENING && requestCode == AUTHORIZE_ACTIVITY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mAccessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
                setState(SessionState.OPENED, null);
            } else {
                setState(SessionState.CLOSED_LOGIN_FAILED,
                        new FacebookAuthorizationException("The user has not authorized the application"));
            }
        }
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Forgets the token and reports CLOSED.
     */
    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        // Copied first, since a callback may add or remove callbacks or change the active session.
        List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
        if (sActiveSession == this) {
            callbacks.addAll(sActiveSessionCallbacks);
        }
        for (StatusCallback callback : callbacks) {
            callback.call(this, state, exception);
        }
    }
}
