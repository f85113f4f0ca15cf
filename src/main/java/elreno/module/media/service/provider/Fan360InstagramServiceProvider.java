/*
 * Builds GET requests for Instagram data under the service's base URI and runs each one as an
 * asynchronous callback task. Each method assembles the path and any query parameters with a
 * Uri.Builder, turns the result into a URL and attaches a JSON translator for the response type.
 * It then starts the task with the caller's callback and returns it. Neither request goes through
 * a cache.
 */
package elreno.module.media.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.instagram.InstagramMediaComments;
import com.melrera.elreno.fan360.instagram.InstagramMediaTimeline;

import java.net.MalformedURLException;
import java.net.URL;

import elreno.module.media.service.InstagramService;
import elreno.service.ServiceCallback;
import elreno.service.provider.NewFan360ServiceProvider;
import elreno.service.task.HttpServiceTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Fan360 implementation of the Instagram Client.
 */
public class Fan360InstagramServiceProvider extends NewFan360ServiceProvider implements InstagramService {
    @Override
    public SimpleAsyncCallbackTask<InstagramMediaTimeline> getMediaTimelineForOrgId(String aOrgId, Integer aCount,
                                                                                    Long aMaxTimestamp,
                                                                                    Long aMinTimestamp, String aMaxId,
                                                                                    String aMinId,
                                                                                    ServiceCallback<InstagramMediaTimeline> aServiceCallback) {

        // A null or empty org id fails fast, before any task starts, because it becomes a path
        // segment.
        if (TextUtils.isEmpty(aOrgId)) {
            throw new IllegalArgumentException("Org id is null or empty.");
        }

        final HttpServiceTaskDelegate.Get<InstagramMediaTimeline> delegate = newGetDelegate(
                MIMEType.APPLICATION_JSON);
        final Uri.Builder builder = getBaseUri().buildUpon();
        // For org id 42 and count 20 with no other filters, the path ends in
        // organizations/42/instagram/users/media/recent?count=20.
        builder.appendPath("organizations").appendPath(aOrgId).appendPath("instagram").appendPath("users")
                .appendPath("media").appendPath("recent");

        // Appending if there is actually data that needs to be appended //
        if (aCount != null && aCount > 0) {
            builder.appendQueryParameter("count", String.valueOf(aCount));
        }

        if (aMaxTimestamp != null) {
            builder.appendQueryParameter("max_timestamp", String.valueOf(aMaxTimestamp));
        }

        if (aMinTimestamp != null) {
            builder.appendQueryParameter("minTimestamp", String.valueOf(aMinTimestamp));
        }

        if (!TextUtils.isEmpty(aMaxId)) {
            builder.appendQueryParameter("max_id", aMaxId);
        }

        if (!TextUtils.isEmpty(aMinId)) {
            builder.appendQueryParameter("min_id", aMinId);
        }

        // A URL that cannot be formed surfaces as an IllegalArgumentException to the caller, not
        // through the callback.
        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(
                InstagramMediaTimeline.class);

        final SimpleAsyncCallbackTask<InstagramMediaTimeline> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceTask<>(delegate));

        // The returned handle refers to a task that has already been started with the caller's
        // callback.
        task.execute(aServiceCallback);

        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<InstagramMediaComments> getCommentsForMediaId(String aMediaId, ServiceCallback<InstagramMediaComments> aServiceCallback) {

        final HttpServiceTaskDelegate.Get<InstagramMediaComments> delegate = newGetDelegate(
                MIMEType.APPLICATION_JSON);
        final Uri.Builder builder = getBaseUri().buildUpon();
        // The path is instagram/{aMediaId}/comments with no query parameters, for example
        // instagram/123/comments.
        builder.appendPath("instagram").appendPath(aMediaId).appendPath("comments");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(
                InstagramMediaComments.class);

        final SimpleAsyncCallbackTask<InstagramMediaComments> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceTask<>(delegate));

        task.execute(aServiceCallback);

        return task;
    }
}
