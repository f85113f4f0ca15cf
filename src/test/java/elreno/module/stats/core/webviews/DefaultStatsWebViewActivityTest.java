/*
 * Checks that the stats web view activity loads the URL passed in its intent extra into its
 * WebView.
 */
package elreno.module.stats.core.webviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elreno.StartApp;

@RunWith(RobolectricTestRunner.class)
public class DefaultStatsWebViewActivityTest
{
    @Test
    public void theStatsPageLoadsItsUrl()
    {
        // Starts the app with StartApp.launch(2) before opening the web view activity.
        StartApp.launch(2);
        // The port comes from the standin.port system property and is 8089 when that property is
        // unset.
        String stats = "http://localhost:" + Integer.getInteger("standin.port", 8089) + "/web/team";
        Activity page = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), DefaultStatsWebViewActivity.class)
                .putExtra(DefaultStatsWebViewActivity.URL, stats));
        // Robolectric's WebView shadow records the last URL passed to it.
        assertEquals(stats, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
