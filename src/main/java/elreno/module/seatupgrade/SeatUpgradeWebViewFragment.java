/*
 * Decides what a back press does across the main web view and any web view held in its container.
 * It returns true when the press was consumed and false to let the activity handle it.
 */
package elreno.module.seatupgrade;

import android.webkit.WebView;

import elreno.module.main.FullWebViewFragment;

public class SeatUpgradeWebViewFragment extends FullWebViewFragment{
    @Override
    public boolean navigateBack() {
        boolean allow = true;
        if (getWebView().canGoBack() && getWebView().isFocused()) {
            // On pages whose URL ends in "#soldout" or "#games", back does not step through
            // history and the activity handles it.
            if (getWebView().getUrl().endsWith("#soldout") || getWebView().getUrl().endsWith("#games")) {
                allow = false;
            } else {
                getWebView().goBack();
            }
        } else if (getWebViewContainer().getChildCount() > 0) {
            // The container's first child goes back in its own history; if it has none, it is
            // removed and focus returns to the main web view.
            WebView webView = (WebView) getWebViewContainer().getChildAt(0);
            if (webView.canGoBack()) {
                webView.goBack();
            }
            else {
                getWebViewContainer().removeView(webView);
                getWebView().requestFocus();
            }
        } else {
            allow = false;
        }

        return allow;
    }
}
