package elreno.service;

import com.melrera.elreno.fan360.push.Device;
import com.melrera.elreno.fan360.push.Message;
import com.melrera.elreno.fan360.push.Subscription;

import java.net.URL;
import java.util.List;

import elreno.domain.EmptyResponse;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Device registration and topic subscriptions. The message itself is fetched from the URL sent in
 * the notification, not from the push payload.
 */
public interface PushService {

    /**
     * Retrieves a {@link Message} object from the provided URL. The messages are not sent up through the
     * push sdk, but from the url that is retrieved from the notification
     *
     * @param url the url to retrieve the message
     */
    SimpleAsyncCallbackTask<Message> getPushMessageFromUrl(URL url,
                                                            ServiceCallback<Message> callback);

    /**
     * Registers device information
     *
     * @param device the device to register
     */
    SimpleAsyncCallbackTask<EmptyResponse> registerDevice(Device device,
                                                           ServiceCallback<EmptyResponse> callback);


    /**
     * Identifies the device by deviceId, while the subscription methods use the device token.
     * getAvailableTopics takes neither an organization nor a device.
     */
    SimpleAsyncCallbackTask<EmptyResponse> deleteDevice(String orgId, String deviceId,
                                                        ServiceCallback<EmptyResponse> callback);
    /**
     * Get all topics and subscriptions to topics
     */
    SimpleAsyncCallbackTask<List<Subscription>> getAvailableTopics(
            ServiceCallback<List<Subscription>> callback);

    /**
     * Get all subscriptions for this device
     *
     * @param orgId      the organization id
     * @param deviceToken the device token
     * @param callback the listener to consume the result
     */
    SimpleAsyncCallbackTask<List<Subscription>> getSubscribedTopics(String orgId, String deviceToken,
                                                                    ServiceCallback<List<Subscription>> callback);

    /**
     * @param orgId      the organization id
     * @param deviceToken the device token to subscribe
     * @param topics     the topics to subscribe to
     * @param callback   the listener to consume the result
     */
    SimpleAsyncCallbackTask<EmptyResponse> subscribeToTopics(String orgId, String deviceToken, List<Subscription>
            topics, ServiceCallback<EmptyResponse> callback);

    /**
     * Un-subscribe this device from a topic
     *
     * @param orgId      the organization id
     * @param deviceToken the device token to unsubscribe
     * @param subscription     the topic to unsubscribe
     * @param callback   the listener to consume the result
     */
    SimpleAsyncCallbackTask<EmptyResponse> unsubscribeFromTopic(String orgId, String deviceToken,
                                                                Subscription subscription, ServiceCallback<EmptyResponse> callback);

}
