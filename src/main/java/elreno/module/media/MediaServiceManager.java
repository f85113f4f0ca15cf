/*
 * Serves as the single shared factory for the media services. getDefault returns one instance
 * created when the class loads, and each getter builds a new provider object per call. The
 * protected constructor allows subclasses that override the getters to supply other providers.
 */
package elreno.module.media;

import elreno.module.media.service.InstagramService;
import elreno.module.media.service.MediaContentService;
import elreno.module.media.service.PlaylistService;
import elreno.module.media.service.TwitterService;
import elreno.module.media.service.provider.Fan360InstagramServiceProvider;
import elreno.module.media.service.provider.MediaContentServiceProvider;
import elreno.module.media.service.provider.PlaylistServiceProvider;
import elreno.module.media.service.provider.TwitterServiceProvider;

public class MediaServiceManager {

    private static MediaServiceManager defaultFactory = new MediaServiceManager();

    /**
     * Returns the same instance on every call.
     */
    public static MediaServiceManager getDefault() {
        return defaultFactory;
    }

    protected MediaServiceManager() {
    }

    public MediaContentService getMediaContentService() {
        return new MediaContentServiceProvider();
    }

    public TwitterService getTwitterService() {
        return new TwitterServiceProvider();
    }

    public InstagramService getInstagramService() {
        return new Fan360InstagramServiceProvider();
    }

    public PlaylistService getPlaylistService() {
        return new PlaylistServiceProvider();
    }
}
