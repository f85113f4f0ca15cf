/*
 * Declares the Instagram calls the media module makes: an organization's recent media timeline
 * with optional paging filters, and the comments on one media item. Each returns its asynchronous
 * task and reports the result through the given callback.
 */
package elreno.module.media.service;

import com.melrera.elreno.fan360.instagram.InstagramMediaComments;
import com.melrera.elreno.fan360.instagram.InstagramMediaTimeline;

import elreno.service.ServiceCallback;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Defines the interface between the Media Instagram Client and an Instagram Service Provider.
 */
public interface InstagramService {
    /**
     * The count, timestamp and id bounds are nullable so callers can leave any filter out.
     */
    SimpleAsyncCallbackTask<InstagramMediaTimeline> getMediaTimelineForOrgId(String aOrgId, Integer aCount,
            Long aMaxTimestamp, Long aMinTimestamp, String aMaxId, String aMinId,
            ServiceCallback<InstagramMediaTimeline> aServiceCallback);

    SimpleAsyncCallbackTask<InstagramMediaComments> getCommentsForMediaId(String aMediaId,
            ServiceCallback<InstagramMediaComments> aServiceCallback);

}
