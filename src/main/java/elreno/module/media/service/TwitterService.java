/*
 * Declares the Twitter calls the media module makes. One reads an organization's timeline within
 * optional id bounds and count. The others post a status, post a reply, set a favorite state and
 * retweet. Each write reports success as a Boolean through its callback.
 */
package elreno.module.media.service;

import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.twitter.Tweet;

import java.util.List;

import elreno.service.ServiceCallback;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Defines the interface between the Media Twitter Client and a Twitter Service Provider.
 */
public interface TwitterService {
    /**
     * aMinId and aMaxId bound the tweet ids returned, and aCount limits how many come back.
     */
    SimpleAsyncCallbackTask<List<Tweet>> getTwitterTimelineForOrganization(Organization aOrganization, String aMinId,
                                                                           String aMaxId, Integer aCount,
                                                                           ServiceCallback<List<Tweet>> aCallback);
    SimpleAsyncCallbackTask<Boolean> postStatusWithText(String aMessage, ServiceCallback<Boolean> aCallback);

    SimpleAsyncCallbackTask<Boolean> postStatusWithTextInReplyTo(String aMessage, String aInReplyToTweetId,
                                                                 ServiceCallback<Boolean> aCallback);

    /**
     * aFavoriteState true marks the status as a favorite and false clears it.
     */
    SimpleAsyncCallbackTask<Boolean> postFavoriteStateForStatus(boolean aFavoriteState, String aStatusId,
                                                                ServiceCallback<Boolean> aCallback);

    SimpleAsyncCallbackTask<Boolean> postStatusRetweetWithId(String statusId, ServiceCallback<Boolean> aCallback);
}
