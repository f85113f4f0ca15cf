package elreno.module.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;

/**
 * Hosts a single WebView. Progress shows while a page loads, and a back press that reaches the
 * web view goes back through its history before it reaches the activity.
 */
public class WebViewFragment extends BaseModuleFragment {
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        // Runs once the web view is looked up, so overrides can use getWebView().
        afterViews();
        return view;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Sets up the web view. Subclasses that override this call through to super first.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void afterViews() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(initWebViewClient());
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key down is consumed. The activity never sees the matching up as a
                // tracked back press, so it stays open while there is history left.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The client set on the web view. This one shows progress while a page loads and load errors
     * as a toast; subclasses override it to handle URLs themselves.
     */
    protected WebViewClient initWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        };
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }
}
