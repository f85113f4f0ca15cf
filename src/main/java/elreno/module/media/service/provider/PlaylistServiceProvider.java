/*
 * Fetches the text body at a caller-given playlist URL through a caching HTTP GET task and passes
 * the decoded string to a callback. The public method checks and parses the URL and attaches an
 * inner translator that turns response bytes into UTF-8 text. It then keys the cache on the URL
 * string under a time-based policy and starts the task before returning it.
 */
package elreno.module.media.service.provider;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.module.media.service.PlaylistService;
import elreno.service.ServiceCallback;
import elreno.service.provider.NewFan360ServiceProvider;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Provides the Playlist service
 *
 */
public class PlaylistServiceProvider extends NewFan360ServiceProvider implements PlaylistService {

    /**
     * Gets the playlist content from the given url, cached for an hour
     */
    @Override
    public SimpleAsyncCallbackTask<String> getPlaylistContent(final String playlistUrl, final ServiceCallback<String> callback) {

        // Rejected before any delegate or task exists, so no request is made and the callback is
        // never invoked for a null or empty URL.
        if (playlistUrl == null || playlistUrl.length() == 0) {
            throw new IllegalArgumentException("Playlist url is null or empty");
        }

        // Build the http service task delegate
        HttpServiceTaskDelegate.Get<String> delegate = newGetDelegate("text/plain");

        // java.net.URL checks syntax and protocol, so a string without a scheme fails here and
        // surfaces as an unchecked IllegalArgumentException.
        try {
            delegate.httpRequestUrl = new URL(playlistUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid playlist url");
        }

        delegate.responseTranslator = new StringResponseTranslator();

        // Create cache criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(playlistUrl,
                HttpServiceCacheTask.CacheType.JSON);
        cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);

        // Create task
        SimpleAsyncCallbackTask<String> task = new SimpleAsyncCallbackTask<String>(new HttpServiceCacheTask<String>(delegate, cacheCriteria));

        // Execute task
        task.execute(callback);

        return task;
    }

    /**
     * Converts the response content to a string
     */
    private class StringResponseTranslator extends HttpServiceTaskDelegate.ResponseTranslator<String> {

        @Override
        public String translateContent(List<String> contentTypes, byte[] content, boolean errors) {

            // Starts empty so that the caught encoding exception still yields an empty string;
            // error responses and null bodies also give empty text, never null.
            String playlistJson = "";
            try {
                playlistJson = (!errors && content != null) ? new String(content, "UTF-8") : "";
            } catch (UnsupportedEncodingException e) {
                // Ignoring if this is happening
            }

            return playlistJson;
        }
    }
}
