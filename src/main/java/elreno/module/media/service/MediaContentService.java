/*
 * Declares the content calls for the current brand: featured content, stories, galleries, videos
 * and full media, plus one NBA video feed fetched from a given URL. Each returns its asynchronous
 * task and reports the parsed result through the callback.
 */
package elreno.module.media.service;

import com.melrera.fan360.FeaturedContent;
import com.melrera.fan360.GalleryContent;
import com.melrera.fan360.MediaFull;
import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;
import com.melrera.elreno.nba.NbaVideoResponse;

import java.util.List;

import elreno.service.ServiceCallback;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Defines the Media Content Service.
 */
public interface MediaContentService {
    /**
     * Longitude and latitude let the provider narrow featured content by place; aForceRefresh asks
     * for a fresh fetch instead of a cached copy.
     */
    SimpleAsyncCallbackTask<FeaturedContent> getFeaturedForCurrentBrand(
            final double aLongitude,
            final double aLatitude,
            final ServiceCallback<FeaturedContent> aServiceCallback,
            final boolean aForceRefresh);

    /**
     * aStart and aLimit page through the list, as the start offset and the page size.
     */
    SimpleAsyncCallbackTask<List<StoryContent>> getStoriesForCurrentBrand(
            final int aStart,
            final int aLimit,
            final ServiceCallback<List<StoryContent>> aServiceCallback,
            final boolean aForceRefresh);

    SimpleAsyncCallbackTask<List<GalleryContent>> getGalleriesForCurrentBrand(
            final int aStart,
            final int aLimit,
            final ServiceCallback<List<GalleryContent>> aServiceCallback,
            final boolean aForceRefresh);

    SimpleAsyncCallbackTask<List<VideoContent>> getVideosForCurrentBrand(
            final double aLongitude,
            final double aLatitude,
            final int aStart,
            final int aLimit,
            final ServiceCallback<List<VideoContent>> aServiceCallback,
            final boolean aForceRefresh);

    /**
     * Takes a complete request URL rather than brand data, so it does not depend on the current
     * organization.
     */
    SimpleAsyncCallbackTask<NbaVideoResponse> getNbaVideoResponse(
            final String aRequestUrl,
            final ServiceCallback<NbaVideoResponse> aServiceCallback);

    SimpleAsyncCallbackTask<List<MediaFull>> getMediaForCurrentBrand(
            final double aLongitude,
            final double aLatitude,
            final int aStart,
            final int aLimit,
            final ServiceCallback<List<MediaFull>> aServiceCallback,
            final boolean aForceRefresh);
}
