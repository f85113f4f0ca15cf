/*
 * Builds requests to a backend that handles Twitter actions: one GET that reads an organization's
 * timeline and three POSTs that tweet or reply, retweet, and set or clear a favorite. Each method
 * follows the same sequence. It gets a delegate from the inherited factory, extends the inherited
 * base URI with path segments and query parameters, and parses the result into a URL. It then
 * attaches a response translator, wraps the delegate in an HttpServiceTask, starts it with the
 * callback and returns it. The POSTs send a fixed empty JSON object as the body and translate the
 * response to a Boolean.
 */
package elreno.module.media.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.twitter.Tweet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.module.media.service.TwitterService;
import elreno.service.ServiceCallback;
import elreno.service.provider.NewFan360ServiceProvider;
import elreno.service.task.HttpServiceTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

public class TwitterServiceProvider extends NewFan360ServiceProvider implements TwitterService {

    /**
     * @see {@link elreno.module.media.service.TwitterService#getTwitterTimelineForOrganization(com.melrera.elreno.fan360.organization.Organization, String, String, Integer, elreno.service.ServiceCallback)}
     */
    @Override
    public SimpleAsyncCallbackTask<List<Tweet>> getTwitterTimelineForOrganization(final Organization organization, String sinceTweetId, String maxTweetId,
                                                                                  Integer tweetCount, final ServiceCallback<List<Tweet>> callback) {

        // Only the organization is required; every other argument may be null or empty and is then
        // left out of the query.
        if (organization == null) {
            throw new IllegalArgumentException("Organization is null.");
        }

        // Build the http service task delegate
        HttpServiceTaskDelegate.Get<List<Tweet>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // Build the request url
        Uri.Builder builder = getBaseUri().buildUpon();
        // Segments are appended after the base URI's own path, giving
        // .../organizations/{id}/twitter/timeline; appendPath encodes each segment, so an id
        // containing a slash stays a single segment.
        builder.appendPath("organizations")
                .appendPath(organization.id)
                .appendPath("twitter")
                .appendPath("timeline");

        // since_id and max_id are passed through as text without checks, so paging relies on the
        // server; an empty string is treated like null and omitted.
        if (!TextUtils.isEmpty(sinceTweetId)) {
            builder.appendQueryParameter("since_id", sinceTweetId);
        }

        if (!TextUtils.isEmpty(maxTweetId)) {
            builder.appendQueryParameter("max_id", maxTweetId);
        }

        // No range check is applied, so any Integer, including zero or a negative value, is sent
        // as is, e.g. 20 becomes count=20.
        if (tweetCount != null) {
            builder.appendQueryParameter("count", String.valueOf(tweetCount.intValue()));
        }

        try {
            // Uri.Builder has already percent-encoded the appended parts; a parse failure is
            // rethrown unchecked with the original exception as its cause.
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<Tweet>(Tweet.class);

        // Create task
        SimpleAsyncCallbackTask<List<Tweet>> task = new SimpleAsyncCallbackTask<List<Tweet>>(new HttpServiceTask<List<Tweet>>(delegate));

        // Execute task
        task.execute(callback);

        // The task is returned after execute has been called with the callback, so the caller gets
        // a handle to a task that has already been started.
        return task;
    }

    /**
     * @see elreno.module.media.service.TwitterService#postStatusWithText(String, elreno.service.ServiceCallback)
     */
    @Override
    public SimpleAsyncCallbackTask<Boolean> postStatusWithText(final String text,
                                                               final ServiceCallback<Boolean> callback) {
        // TextUtils.isEmpty treats the empty reply id as absent, so a plain status is posted with
        // no in_reply_to_status_id parameter.
        return postStatusWithTextInReplyTo(text, "", callback);
    }

    /**
     * @see {@link elreno.module.media.service.TwitterService#postStatusWithTextInReplyTo(String, String, elreno.service.ServiceCallback)}
     */
    @Override
    public SimpleAsyncCallbackTask<Boolean> postStatusWithTextInReplyTo(final String text, String statusId,
                                                                        final ServiceCallback<Boolean> callback) {

        // Build the http service task delegate
        HttpServiceTaskDelegate.Post<Boolean> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        // Build the request url
        Uri.Builder builder = getBaseUri().buildUpon();
        // The status text travels as a query parameter, not in the body; appendQueryParameter
        // encodes it, e.g. "hi there" becomes text=hi%20there. The text is not checked, so empty
        // text is still sent.
        builder.appendPath("twitter")
                .appendPath("status")
                .appendPath("update")
                .appendQueryParameter("text", text);

        if (!TextUtils.isEmpty(statusId)) {
            builder.appendQueryParameter("in_reply_to_status_id", statusId);
        }

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // Send an empty JSON object as the body
        delegate.content = "{}".getBytes();

        delegate.responseTranslator = new HttpServiceTaskDelegate.BooleanResponseTranslator();

        // Create task
        SimpleAsyncCallbackTask<Boolean> task = new SimpleAsyncCallbackTask<Boolean>(new HttpServiceTask<Boolean>(delegate));

        // Execute task
        task.execute(callback);

        return task;
    }

    /**
     * @see {@link elreno.module.media.service.TwitterService#postStatusRetweetWithId(String, elreno.service.ServiceCallback)}
     */
    @Override
    public SimpleAsyncCallbackTask<Boolean> postStatusRetweetWithId(String statusId,
                                                                    final ServiceCallback<Boolean> callback) {
        // The id is required because it forms the last path segment, as in
        // .../twitter/status/retweet/{statusId}.
        if (TextUtils.isEmpty(statusId)) {
            throw new IllegalArgumentException("Retweet status id is null or empty.");
        }

        // Build the http service task delegate
        HttpServiceTaskDelegate.Post<Boolean> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        // Build the request url
        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("twitter")
                .appendPath("status")
                .appendPath("retweet")
                .appendPath(statusId);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // Send an empty JSON object as the body
        delegate.content = "{}".getBytes();

        delegate.responseTranslator = new HttpServiceTaskDelegate.BooleanResponseTranslator();

        // Create task
        SimpleAsyncCallbackTask<Boolean> task = new SimpleAsyncCallbackTask<Boolean>(new HttpServiceTask<Boolean>(delegate));

        // Execute task
        task.execute(callback);

        return task;
    }

    /**
     * @see {@link elreno.module.media.service.TwitterService#postFavoriteStateForStatus(boolean, String, elreno.service.ServiceCallback)}
     */
    @Override
    public SimpleAsyncCallbackTask<Boolean> postFavoriteStateForStatus(final boolean favoriteState, String statusId,
                                                                       final ServiceCallback<Boolean> callback) {
        if (TextUtils.isEmpty(statusId)) {
            throw new IllegalArgumentException("Favorite status id is null or empty.");
        }

        // Build the http service task delegate
        HttpServiceTaskDelegate.Post<Boolean> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        // Build the request url
        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("twitter").appendPath("favorites");

        // The flag picks the endpoint: true gives .../twitter/favorites/create?id={statusId} and
        // false gives .../twitter/favorites/destroy?id={statusId}. Unlike retweet, the id goes in
        // the query here, not the path.
        if (favoriteState) {
            builder.appendPath("create");
        }
        else {
            builder.appendPath("destroy");
        }

        builder.appendQueryParameter("id", statusId);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // Send an empty JSON object as the body
        delegate.content = "{}".getBytes();

        delegate.responseTranslator = new HttpServiceTaskDelegate.BooleanResponseTranslator();

        // Create task
        SimpleAsyncCallbackTask<Boolean> task = new SimpleAsyncCallbackTask<Boolean>(new HttpServiceTask<Boolean>(delegate));

        // Execute task
        task.execute(callback);

        return task;
    }
}
