/*
 * Robolectric tests of FullWebViewActivity, the full-screen page for drawer features that carry an
 * external URL. One test collects the drawer menu's available features and their URLs, then opens
 * MANAGE_TICKETS by its action, which reaches the page through an activity in between. It also
 * checks that each authorized action in URL_FEATURES resolves to this activity. The other test
 * calls the WebView's client callbacks through Robolectric's shadow to check the progress
 * indicator. It then checks that back presses step through history, then close a popup window, and
 * only then finish.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrera.elreno.fan360.menu.MenuFeature;
import com.melrera.elreno.fan360.menu.MenuModule;
import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import elreno.ElrenoProxy;
import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FullWebViewActivityTest
{
    /**
     * Feature keys whose action, the package name followed by the key and the
     * authorized_intent_suffix string, must resolve to FullWebViewActivity.
     */
    private static final String[] URL_FEATURES = {"LOYALTY_PROGRAM", "MANAGE_TICKETS", "GUIDES", "SECOND_GUIDES",
            "IN_SEAT_ORDERING", "BETTING", "GAMEDAY_ONE", "MOBILE_SHOPPING"};

    @Test
    public void theDrawersUrlFeaturesOpenTheirPagesInTheFullWebView()
    {
        Activity first = StartApp.launch(2).get(1);
        String web = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).getBaseUrl() + "web/";
        Map<String, String> offered = new HashMap<String, String>();
        // Only available features are collected, keyed by the enum constant's name, so an
        // unavailable feature reads back as null below.
        for (MenuModule module : ElrenoProxy.getInstance().getModuleManager().getDrawerMenu().menuModules)
        {
            for (MenuFeature feature : module.features)
            {
                if (feature.available)
                {
                    offered.put(feature.key.name(), feature.externalUrl);
                }
            }
        }
        assertEquals(web + "manage-tickets", offered.get("MANAGE_TICKETS"));
        assertEquals(web + "rewards", offered.get("LOYALTY_PROGRAM"));
        assertEquals(web + "arena-guide", offered.get("GUIDES"));

        // The bare action lands on an activity that starts the page in turn. That Intent is
        // awaited for up to 5000 ms and started by hand, and the page must have loaded the
        // feature's URL.
        Activity gate = StartApp.start(new Intent(first.getPackageName() + ".MANAGE_TICKETS"));
        Activity page = StartApp.start(StartApp.waitForStartedActivity(gate, 5000));
        assertTrue(page instanceof FullWebViewActivity);
        assertEquals(web + "manage-tickets", shadowOf(webView(page)).getLastLoadedUrl());

        for (String type : URL_FEATURES)
        {
            Intent intent = new Intent(first.getPackageName() + "." + type + first.getString(R.string.authorized_intent_suffix));
            // The feature key is the assertion message, so a failure names its feature. An action
            // nothing resolves makes resolveActivity return null and fails on activityInfo.
            assertEquals(type, FullWebViewActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
    }

    @Test
    public void progressShowsWhileAPageLoadsAndBackStepsThroughHistoryAndPopupsBeforeLeaving()
    {
        StartApp.launch(2);
        Activity page = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), FullWebViewActivity.class)
                .putExtra("EXTERNAL_URL", "http://localhost/web/rewards"));
        WebView webView = webView(page);
        ImageView progress = (ImageView) page.findViewById(R.id.progressIndicator);

        // The client callbacks are called directly. While a page loads the indicator holds an
        // AnimationDrawable, and after it finishes it holds something else.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost/web/rewards", null);
        assertTrue(progress.getDrawable() instanceof AnimationDrawable);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost/web/rewards");
        assertFalse(progress.getDrawable() instanceof AnimationDrawable);

        // The user taps a link on the page.
        focus(webView);
        // Two history entries give goBack somewhere to go, so the first back press must call it
        // once and keep the activity open.
        shadowOf(webView).pushEntryToHistory("http://localhost/web/rewards");
        shadowOf(webView).pushEntryToHistory("http://localhost/web/rewards#points");
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // onCreateWindow receives a Message wrapping a WebViewTransport. The activity must add its
        // popup WebView to webViewChildContainer and hand that same view back through the
        // transport.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(), 0, transport);
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
        FrameLayout popups = (FrameLayout) page.findViewById(R.id.webViewChildContainer);
        assertEquals(transport.getWebView(), popups.getChildAt(0));
        // With a popup open, back removes it and keeps the activity open.
        page.onBackPressed();
        assertEquals(0, popups.getChildCount());
        assertFalse(page.isFinishing());

        // The third press, with no popup left, must finish the activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * A touched page has focus on a device. Robolectric's WebView hands requestFocus to a provider
     * that ignores it, so the view's own focus step is called.
     */
    public static void focus(WebView webView)
    {
        // handleFocusGainInternal is not public, so it is reached by reflection, with FOCUS_DOWN
        // as the direction and no previously focused rectangle.
        ReflectionHelpers.callInstanceMethod(View.class, webView, "handleFocusGainInternal",
                ReflectionHelpers.ClassParameter.from(int.class, View.FOCUS_DOWN),
                ReflectionHelpers.ClassParameter.from(Rect.class, null));
    }

    static WebView webView(Activity page)
    {
        return (WebView) page.findViewById(R.id.fullWebView);
    }
}
