/*
 * Sends device-registration and topic-subscription requests for push messaging and fetches push
 * message bodies. Each method checks its ids, builds a path under the base URI such as
 * organizations/{orgId}/devices/{registrationId}/subscriptions, and sets it on a GET, POST or
 * DELETE delegate with a response translator. It then wraps the delegate in a task, starts it with
 * the callback and returns it. POST bodies are the JSON form of the device or topic list, and
 * POSTs and DELETEs map the response to EmptyResponse. Only getAvailableTopics goes through a
 * cache, keeping the topic list for 5 minutes; the other methods use a task with no cache
 * criteria.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.push.Device;
import com.melrera.elreno.fan360.push.Message;
import com.melrera.elreno.fan360.push.Subscription;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.cache.TimeCachePolicy;
import elreno.domain.EmptyResponse;
import elreno.service.PushService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.util.JacksonUtil;

public class PushServiceProvider extends NewFan360ServiceProvider implements PushService {
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> registerDevice(Device device, ServiceCallback<EmptyResponse> callback) {
        // A null device, or one whose newDeviceRegistrationId is null or empty, is refused on the
        // caller's thread before any delegate is built.
        if (device == null || TextUtils.isEmpty(device.newDeviceRegistrationId)) {
            throw new IllegalArgumentException("Trying to register invalid device");
        }
        HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Unlike deleteDevice and the subscription calls, this path holds no orgId segment; what
        // identifies the device is the JSON body set below.
        builder.appendPath("organizations").appendPath("devices");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The device is serialized to a JSON string by JacksonUtil, and its bytes become the POST
        // body sent as APPLICATION_JSON.
        delegate.content = JacksonUtil.toJson(device).getBytes();
        // The translator yields an EmptyResponse, so callers get no data back from a registration
        // beyond the callback firing.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        SimpleAsyncCallbackTask<EmptyResponse> inst = new SimpleAsyncCallbackTask<>(new HttpServiceTask<>(delegate));
        inst.execute(callback);

        return inst;
    }

    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> deleteDevice(String orgId,
                                                               String registrationId,
                                                               ServiceCallback<EmptyResponse> callback) {
        // Both ids are required because each fills a path segment; with orgId "o1" and
        // registrationId "r7" the DELETE goes to organizations/o1/devices/r7.
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty");
        }
        if (TextUtils.isEmpty(registrationId)) {
            throw new IllegalArgumentException("Registration id is null or empty");
        }
        HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("organizations").appendPath(orgId).appendPath("devices").appendPath(registrationId);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        SimpleAsyncCallbackTask<EmptyResponse> inst = new SimpleAsyncCallbackTask<>(new HttpServiceTask<>(delegate));
        inst.execute(callback);

        return inst;
    }

    @Override
    public SimpleAsyncCallbackTask<List<Subscription>> getAvailableTopics(final ServiceCallback<List<Subscription>> callback) {
        // Unlike the other methods, the organization id comes from the app-wide configuration
        // manager instead of a parameter.
        String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();

        HttpServiceTaskDelegate.Get<List<Subscription>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("organizations").appendPath(orgId).appendPath("topics");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(Subscription.class);

        // Keyed by the request URL string, so each organization's topic list is cached separately;
        // the policy below lets an entry be reused for 300000 ms.
        HttpServiceCacheTask.CacheCriteria cacheCriteria =
                new HttpServiceCacheTask.CacheCriteria(delegate.httpRequestUrl.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 5 minutes
        cacheCriteria.cachePolicy = new TimeCachePolicy(300000L);

        SimpleAsyncCallbackTask<List<Subscription>> inst = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(delegate, cacheCriteria));
        inst.execute(callback);

        return inst;
    }

    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> subscribeToTopics(String orgId,
                                                                    String registrationId,
                                                                    List<Subscription> topics,
                                                                    ServiceCallback<EmptyResponse> callback) {
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty");
        }
        if (TextUtils.isEmpty(registrationId)) {
            throw new IllegalArgumentException("Device registration id is null or empty");
        }
        // An empty list is refused as well as null, so this method cannot clear subscriptions;
        // removal goes through unsubscribeFromTopic, one topic per call.
        if (topics == null || topics.isEmpty()) {
            throw new IllegalArgumentException("Subscriptions list is null or empty");
        }
        HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("organizations").appendPath(orgId)
                .appendPath("devices").appendPath(registrationId).appendPath("subscriptions");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // Jackson serializes the list as one JSON array, so all topics are posted to
        // .../devices/{registrationId}/subscriptions in a single request.
        delegate.content = JacksonUtil.toJson(topics).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        SimpleAsyncCallbackTask<EmptyResponse> inst = new SimpleAsyncCallbackTask<>(new HttpServiceTask<>(delegate));
        inst.execute(callback);
        return inst;
    }

    @Override
    public SimpleAsyncCallbackTask<Message> getPushMessageFromUrl(URL messageUrl, ServiceCallback<Message> callback) {
        // The caller's URL is used as is: no path is built, no ids are checked and no cache is
        // involved, so every call sends a new GET.
        if (messageUrl == null) {
            throw new IllegalArgumentException("Message url is null ");
        }
        HttpServiceTaskDelegate.Get<Message> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        delegate.httpRequestUrl = messageUrl;
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(Message.class);

        SimpleAsyncCallbackTask<Message> inst = new SimpleAsyncCallbackTask<>(new HttpServiceTask<>(delegate));
        inst.execute(callback);

        return inst;
    }

    @Override
    public SimpleAsyncCallbackTask<List<Subscription>> getSubscribedTopics(String orgId,
                                                                           String registrationId,
                                                                           ServiceCallback<List<Subscription>> callback) {
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty");
        }
        if (TextUtils.isEmpty(registrationId)) {
            throw new IllegalArgumentException("Device registration id is null or empty");
        }
        // Same path as subscribeToTopics, read with GET instead of POST; the JSON array response
        // is mapped to List<Subscription> and not cached here.
        HttpServiceTaskDelegate.Get<List<Subscription>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("organizations").appendPath(orgId).appendPath("devices")
                .appendPath(registrationId).appendPath("subscriptions");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(Subscription.class);

        SimpleAsyncCallbackTask<List<Subscription>> inst = new SimpleAsyncCallbackTask<>(new HttpServiceTask<>(delegate));
        inst.execute(callback);

        return inst;
    }

    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> unsubscribeFromTopic(String orgId,
                                                                       String registrationId,
                                                                       Subscription topic,
                                                                       ServiceCallback<EmptyResponse> callback) {
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty");
        }
        if (TextUtils.isEmpty(registrationId)) {
            throw new IllegalArgumentException("Device registration id is null or empty");
        }
        // topic.name.key becomes the last path segment, so every link in that chain must be
        // non-null; key "news" with orgId "o1" and registrationId "r7" deletes
        // organizations/o1/devices/r7/subscriptions/news.
        if (topic == null || topic.name == null || topic.name.key == null) {
            throw new IllegalArgumentException("Subscriptiont to remove is null or invalid");
        }
        HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("organizations").appendPath(orgId).appendPath("devices")
                .appendPath(registrationId).appendPath("subscriptions").appendPath(topic.name.key);
        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        SimpleAsyncCallbackTask<EmptyResponse> inst = new SimpleAsyncCallbackTask<>(new HttpServiceTask<>(delegate));
        inst.execute(callback);
        return inst;
    }
}
