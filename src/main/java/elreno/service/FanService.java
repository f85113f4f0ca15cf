/*
 * Declares fan-record calls per organization, each pairing a returned task with a matching
 * callback.
 */
package elreno.service;

import com.melrera.fan360.Fan;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

public interface FanService {

    SimpleAsyncCallbackTask<Fan> getFan(String orgId, ServiceCallback<Fan> callback);

    SimpleAsyncCallbackTask<Fan> getFreshFan(String orgId, ServiceCallback<Fan> callback);

    /**
     * An update delivers a Boolean, and validation delivers a list of fans rather than one.
     */
    SimpleAsyncCallbackTask<Boolean> updateFan(Fan fan, ServiceCallback<Boolean> callback);

    SimpleAsyncCallbackTask<List<Fan>> validateFan(String orgId, ServiceCallback<List<Fan>> callback);
}
