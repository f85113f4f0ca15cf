/*
 * Opens WebViewActivity on a ticket page from the local service. It checks the URL the WebView
 * loaded, that JavaScript is on, the progress image as the WebViewClient page callbacks fire, and
 * how the back key moves through the page history.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import elreno.StartApp;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest
{
    @Test
    public void theTicketPageLoadsWithProgressAndBackStepsThroughItsHistory()
    {
        // The app is started first, as in the other tests, before the web screen is opened
        // directly with its URL extra.
        StartApp.launch(2);
        String tickets = "http://localhost:" + Integer.getInteger("standin.port", 8089) + "/web/tickets?event=ev-g1";
        Activity page = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.URL, tickets));
        WebView webView = (WebView) page.findViewById(R.id.webView);
        assertEquals(tickets, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        ImageView progress = (ImageView) page.findViewById(R.id.progressIndicator);
        // The client callbacks are called by hand; the progress image holds an AnimationDrawable
        // only between page start and page finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, tickets, null);
        assertTrue(progress.getDrawable() instanceof AnimationDrawable);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, tickets);
        assertFalse(progress.getDrawable() instanceof AnimationDrawable);

        // Robolectric's WebView passes key events to a provider, so the fragment's key listener is called as the view would.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(View.class, webView, "getListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history yet, the listener does not consume back, so the key is left to the
        // activity.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));

        // Two history entries give a page to return to, so the next back press is consumed and
        // goBack runs exactly once.
        shadowOf(webView).pushEntryToHistory(tickets);
        shadowOf(webView).pushEntryToHistory(tickets + "#seats");
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Only key-down triggers going back; the matching key-up is not consumed.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }
}
