/*
 * Posts a beacon event as JSON to an account endpoint scoped to an organization. It returns a
 * started task whose callback receives an empty response.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.beacon.BeaconEvent;

import java.net.MalformedURLException;
import java.net.URL;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.service.BeaconService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.util.JacksonUtil;

/**
 * Service implementation for Beacon.
 *
 */
public class BeaconServiceProvider extends NewFan360ServiceProvider implements BeaconService {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SimpleAsyncCallbackTask<EmptyResponse> visitBeacon(BeaconEvent beaconEvent,  String accountId, ServiceCallback<EmptyResponse> callback) {
		// Bad input throws at once, before any task exists, so the callback is never called in
		// that case.
		if(beaconEvent == null) {
			throw new IllegalArgumentException("BeaconEvent is null.");
		}
		if(TextUtils.isEmpty(accountId)) {
			throw new IllegalArgumentException("Account id is null or empty.");
		}
		HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder pathUri = getBaseUri().buildUpon();
		// The path becomes <base>/organizations/<orgId>/account/<accountId>/beacon-event, and the
		// organization id is read from the app configuration at call time.
		pathUri.appendPath("organizations")
				.appendPath(ElrenoProxy.getInstance().getAppConfigurationManager().getOrganizationId());
		pathUri.appendPath("account").appendPath(accountId).appendPath("beacon-event");
		try {
			// A malformed built URL is rethrown as an IllegalArgumentException that keeps the
			// original cause.
			delegate.httpRequestUrl = new URL(pathUri.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.", e);
		}
		// The event is serialized with JacksonUtil and sent as the raw request body.
		delegate.content = JacksonUtil.toJson(beaconEvent).getBytes();
		delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();
		SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(
				new HttpServiceTask<EmptyResponse>(delegate));
		// The task is executed before it is returned, so the caller receives a task that has
		// already started.
		task.execute(callback);
		return task;
	}
}
