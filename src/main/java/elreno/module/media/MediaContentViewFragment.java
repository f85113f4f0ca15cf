/*
 * Displays a story or video in a WebView with JavaScript enabled and a chrome client that can show
 * custom views. setVideoContent loads the entry stored under the "ANDROID" key of the video's URL
 * map. setStoryContent fills in title, date, byline and header image only when each is present,
 * then loads the story HTML. Once the header image is laid out, it is sized to a 16:9 box. Below
 * API 16 the activity's content view uses a software layer until the next back-stack change
 * restores hardware.
 */
package elreno.module.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;
import com.melrera.elreno.module.media.R;

import elreno.OS;
import elreno.module.BaseModuleFragment;
import elreno.util.DateFormatUtil;
import elreno.view.SimpleAssetImageView;

public class MediaContentViewFragment extends BaseModuleFragment implements FragmentManager.OnBackStackChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    private WebView mWebView;
    private TextView mMediaTitle;
    private TextView mMediaDate;
    private View mMainContent;
    private ViewGroup mContentContainer;
    private SimpleAssetImageView mMediaImage;
    private TextView mMediaByline;
    private YoutubeEmbedChromeClient mYoutubeChromeClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_web_view, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mMediaTitle = (TextView) view.findViewById(R.id.mediaTitle);
        mMediaDate = (TextView) view.findViewById(R.id.mediaDate);
        mMainContent = view.findViewById(R.id.mainContent);
        mContentContainer = (ViewGroup) view.findViewById(R.id.contentContainer);
        mMediaImage = (SimpleAssetImageView) view.findViewById(R.id.mediaImage);
        mMediaByline = (TextView) view.findViewById(R.id.mediaByline);

        afterViews();
        return view;
    }

    /**
     * Must run after the view fields are bound in onCreateView, since both content setters rely on
     * the configured WebView and chrome client.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void afterViews() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mYoutubeChromeClient = new YoutubeEmbedChromeClient(getActivity(), mMainContent, mContentContainer);
        mWebView.setWebChromeClient(mYoutubeChromeClient);
    }

    /**
     * Returns true when the press was consumed. It first closes an open custom view, otherwise
     * steps back in web history, and returns false so the activity can handle the press.
     */
    public boolean onBackPressed() {
        if (mYoutubeChromeClient.hasCustomView()) {
            mYoutubeChromeClient.onHideCustomView();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            return false;
        }
        return true;
    }

    public void setVideoContent(VideoContent mediaContent) {
        mWebView.loadUrl(mediaContent.videoUrl.get("ANDROID"));
    }

    public void setStoryContent(final StoryContent mediaContent) {
        mMediaTitle.setText(mediaContent.name);
        mMediaTitle.setVisibility(View.VISIBLE);

        if (mediaContent.timestamp != null) {
            mMediaDate.setText(DateFormatUtil.getMediumDateTime(getActivity(), mediaContent.timestamp));
            mMediaDate.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mediaContent.author)) {
            mMediaByline.setText(getString(R.string.media_byline_line, mediaContent.author));
            mMediaByline.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mediaContent.imageId)) {
            mMediaImage.setVisibility(View.VISIBLE);
            // This fragment is the layout listener, so onGlobalLayout sizes the image once it is
            // laid out and then removes itself, firing only once.
            mMediaImage.getViewTreeObserver().addOnGlobalLayoutListener(this);
            mMediaImage.setDefaultImage(R.drawable.brand_placeholder_image);
            mMediaImage.loadAsset(mediaContent.imageId, true);
        }

        // The story domain is the base URL, so relative links and resources in the HTML resolve
        // against it. An empty or null domain falls back to the fixed default domain.
        mWebView.loadDataWithBaseURL(
                TextUtils.isEmpty(mediaContent.storyDomain) ? "http://www.media-content.example" : mediaContent.storyDomain, mediaContent.story,
                "text/html", "UTF-8", null
        );

        // Transparent web view background; older versions use a software layer until the back stack changes
        if (OS.hasJellyBeanLevel16()) {
            // An alpha of 1 out of 255 gives a background that is almost, but not quite, fully
            // transparent.
            mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        } else {
            getActivity().findViewById(android.R.id.content).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            // Registration is posted to the view's message queue, so back-stack changes that
            // happen before it runs do not restore the layer.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().addOnBackStackChangedListener(MediaContentViewFragment.this);
                }
            });
        }
    }

    @Override
    public void onBackStackChanged() {
        // Switches the content back to a hardware layer and unregisters, so this runs once per
        // registration.
        getActivity().findViewById(android.R.id.content).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @TargetApi(16)
    @Override
    public void onGlobalLayout() {
        // Size the image to the screen width at a 16:9 ratio
        int screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        float imageRatio = 16;
        float imagePct = 9;
        // Example: a 1080 px wide screen gives 9 * (1080 / 16) = 9 * 67.5 = 607.5, which is
        // truncated to 607 px.
        int screenHeightPx = (int) (imagePct * (screenWidthPx / imageRatio));

        mMediaImage.getLayoutParams().width = screenWidthPx;
        mMediaImage.getLayoutParams().height = screenHeightPx;

        // The removal method was renamed at API 16, so the older name is used below that level.
        if (OS.hasJellyBeanLevel16()) {
            mMediaImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            mMediaImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
