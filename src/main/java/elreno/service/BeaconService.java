package elreno.service;

import com.melrera.elreno.fan360.beacon.BeaconEvent;

import elreno.domain.EmptyResponse;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Sends beacon scans to the server. Only the organization id goes with the event; no account id is
 * passed.
 */
public interface BeaconService {

    /**
     * Reports a scanned beacon to the server.
     *
     * @param beaconEvent the beacon event that was scanned
     * @param orgId       the organization id
     * @param callback    the callback that will receive the {@link elreno.domain.EmptyResponse}
     * @return the task that will execute the request
     */
    SimpleAsyncCallbackTask<EmptyResponse> visitBeacon(BeaconEvent beaconEvent,
                                                       String orgId,
                                                       ServiceCallback<EmptyResponse> callback);
}
