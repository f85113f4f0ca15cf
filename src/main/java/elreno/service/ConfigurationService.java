/*
 * Declares one lookup: a service name goes in, and a ConfigService comes back through the
 * callback.
 */
package elreno.service;

import com.melrera.elreno.fan360.config.ConfigService;

import elreno.task.SimpleAsyncCallbackTask;

public interface ConfigurationService {

    public SimpleAsyncCallbackTask<ConfigService> getConfigurationFromOrganizationByService(String serviceName, ServiceCallback<ConfigService> callback);
}
