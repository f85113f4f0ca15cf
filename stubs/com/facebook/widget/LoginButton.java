// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

/**
 * A plain button that, on click, makes a new session the active one and opens it with the read
 * permissions it was given. The login result goes to the fragment set with
 * {@link #setFragment}, or else to the button's activity. Login errors go to the error listener.
 */
public class LoginButton extends Button {

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private List<String> mReadPermissions;
    private Fragment mFragment;
    private OnErrorListener mOnErrorListener;

    public LoginButton(Context context) {
        super(context);
        setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSession();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    private void openSession() {
        Session session = new Session();
        Session.setActiveSession(session);
        session.addCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (exception instanceof FacebookException && mOnErrorListener != null) {
                    mOnErrorListener.onError((FacebookException) exception);
                }
            }
        });

        Session.OpenRequest request = mFragment != null ? new Session.OpenRequest(mFragment)
                : new Session.OpenRequest((Activity) getContext());
        session.openForRead(request.setPermissions(mReadPermissions));
    }
}
