/*
 * Declares an asynchronous lookup of reference sets for an account, app and country code, with
 * results delivered through a ServiceCallback.
 */
package elreno.service;

import com.melrera.elreno.fan360.common.ReferenceSet;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

public interface ReferenceService {

    SimpleAsyncCallbackTask<List<ReferenceSet>> getReferenceSetFromTopographyByKey(String accountId, String appId,
            String countryCode, ServiceCallback<List<ReferenceSet>> callback);
}
