package elreno.module.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows the WebView's fullscreen video over the activity. It hides the main content, forces
 * landscape until the device is physically turned, and restores portrait when hidden.
 */
public class YoutubeEmbedChromeClient extends WebChromeClient {
    /** The parent activity */
    private Activity mActivity;
    private View mMainContentView;
    private ViewGroup mContentContainer;

    /** Keeps track of the YouTube player view */
    private View mCustomView;

    /** Container that holds the custom view */
    private FrameLayout mCustomViewContainer;

    /** The callback that releases the custom view */
    private CustomViewCallback mCustomViewCallback;

    /** This class listens for changes in the device orientation */
    private OrientationEventListener mLandscapeOrientationListener;
    
    /** Keeps track of whether or not the device orientation is currently being listened to */
    private boolean mOrientationListening;

    /** Layout parameters for our content container */
    FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * mainContent is hidden while a video is fullscreen. mainContentContainer receives the black
     * fullscreen container.
     */
    public YoutubeEmbedChromeClient(Activity context, View mainContent, ViewGroup mainContentContainer)
    {
        mActivity = context;
        mMainContentView = mainContent;
        mContentContainer = mainContentContainer;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null)
        {
            callback.onCustomViewHidden();
            return;
        }

        // Add the custom view
        mMainContentView.setVisibility(View.GONE);

        // The container is created once and reused. After hiding it stays attached, only set to
        // GONE.
        if (mCustomViewContainer == null)
        {
            mCustomViewContainer = new FrameLayout(mActivity);
            mCustomViewContainer.setLayoutParams(mParams);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            mContentContainer.addView(mCustomViewContainer);
        }

        view.setLayoutParams(mParams);
        mCustomViewContainer.addView(view);
        mCustomView = view;
        mCustomViewCallback = callback;
        mCustomViewContainer.setVisibility(View.VISIBLE);
            
        // Go fullscreen
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (mActivity.getActionBar() != null) 
        {
            mActivity.getActionBar().hide();
        }

        // Set Landscape
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Create the OrientationEventListener if needed
        if (mLandscapeOrientationListener == null)
        {
            mLandscapeOrientationListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_UI)
            {
                @Override
                public void onOrientationChanged(int orientation)
                {
                    // Once the device is physically held in landscape, release the forced orientation
                    if ((orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300))
                    {
                        // Angles 61–119 and 241–299 are within 30 degrees of the two landscape
                        // positions, 90 and 270. UNSPECIFIED then hands orientation back to the
                        // system.
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        mOrientationListening = false;
                        mLandscapeOrientationListener.disable();
                    }
                }
            };
        }
        
        // Enable if the device supports the OrientationEventListener
        if (mLandscapeOrientationListener.canDetectOrientation() && !mOrientationListening)
        {
        	// The flag keeps the listener from being enabled twice when video is shown again
        	// before landscape has been released.
        	mOrientationListening = true;
            mLandscapeOrientationListener.enable();
        }
    }

    @Override
    public void onHideCustomView()
    {
        // Hide the custom view or return if it's not being shown
        if (mCustomView == null)
        {
            return;
        }
        
        mCustomView.setVisibility(View.GONE);

        // Remove the custom view
        mCustomViewContainer.removeView(mCustomView);
        // mCustomView is cleared before the callback runs, so hasCustomView is already false from
        // here on.
        mCustomView = null;
        mCustomViewContainer.setVisibility(View.GONE);

        mCustomViewCallback.onCustomViewHidden();

        // Show main content view
        mMainContentView.setVisibility(View.VISIBLE);

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mActivity.getActionBar() != null)
        {
            mActivity.getActionBar().show();
        }

        // Return to portrait
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Listening stops whether or not the listener had already released landscape by itself.
        mOrientationListening = false;

        // Disable the OrientationEventListener
        if (mLandscapeOrientationListener != null)
        {
        	mLandscapeOrientationListener.disable();
        }
    }
    
    /**
     * True from a successful onShowCustomView until onHideCustomView.
     */
    public boolean hasCustomView()
    {
    	return mCustomView != null;
    }
}
