/*
 * Fetches the configuration of this app's service within an organization by GETting
 * organizations/{org}/siServices/{serviceName}?includeConfig=true, decoding it into a
 * ConfigService. The request goes through HttpServiceCacheTask with a five-minute time policy,
 * keyed on the request URL.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.melrera.elreno.fan360.config.ConfigService;

import java.net.MalformedURLException;
import java.net.URL;

import elreno.ElrenoConfig;
import elreno.cache.TimeCachePolicy;
import elreno.service.ConfigurationService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

public class ConfigurationServiceProvider extends NewFan360ServiceProvider implements ConfigurationService {
  @Override
  public SimpleAsyncCallbackTask<ConfigService> getConfigurationFromOrganizationByService(String organizationId,
                                                                                          ServiceCallback<ConfigService> callback) {
    // -- Verify params
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalArgumentException("Organization id is null or empty");

    // The service name comes from ElrenoConfig rather than a parameter, yet an empty one is still
    // reported as IllegalArgumentException.
    final String serviceName = ElrenoConfig.serviceName();
    if (TextUtils.isEmpty(serviceName))
      throw new IllegalArgumentException("Service name is null or empty");

    // -- Delegate
    HttpServiceTaskDelegate.Get<ConfigService> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

    Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder
            .appendPath("organizations")
            .appendPath(organizationId)
            .appendPath("siServices").appendPath(serviceName)
            .appendQueryParameter("includeConfig", "true");

    try {
      getDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }

    getDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonResponseTranslator<ConfigService>(ConfigService.class);

    // -- Cache Task
    HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
            requestUriBuilder.toString(), HttpServiceCacheTask.CacheType.JSON);
    // The cache key is the full URL string including includeConfig=true, so each organization and
    // service name pair has its own entry; the age limit is 5 × 60,000 = 300,000 ms.
    cacheCriteria.cachePolicy = new TimeCachePolicy(5L * DateUtils.MINUTE_IN_MILLIS);

    // HttpServiceCacheTask takes the same delegate plus the cache criteria, so the request and its
    // cached result share one URL.
    final SimpleAsyncCallbackTask<ConfigService> callbackTask =
            new SimpleAsyncCallbackTask<ConfigService>(
                    new HttpServiceCacheTask<ConfigService>(getDelegate, cacheCriteria));
    callbackTask.execute(callback);

    return callbackTask;
  }
}
