/*
 * Sets up headers for the newer endpoints by overriding header setup. It repeats the base timeout,
 * Accept and optional Content-Type, then adds a core Authorization value from settings and a fixed
 * en-US Accept-Language.
 */
package elreno.service.provider;

import android.text.TextUtils;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.service.task.HttpServiceTaskDelegate;

/**
 * This class is for use by the New Fan360 Endpoints. The new endpoints require
 * use of the X-Auth-Token session authentication provided with the AuthenticationManager.
 */
public class NewFan360ServiceProvider extends Fan360ServiceProvider
{
    @Override
    protected String getFanToken()
    {
        // Returns an empty string instead of the settings' active fan token.
        return "";
    }

    @Override
    protected void setDelegateHttpHeaders(HttpServiceTaskDelegate<?> delegate, String contentType)
    {
        delegate.requestTimeoutIntervalInMs = REQUEST_TIMEOUT_INTERVAL_MS;

        delegate.httpHeaders.put("Accept", "*/*");

        if (!TextUtils.isEmpty(contentType))
        {
            delegate.httpHeaders.put("Content-Type", contentType);
        }

        delegate.httpHeaders.put("Authorization", ElrenoProxy.getInstance().getSettings().getFan360CoreAuthHeader());
        delegate.httpHeaders.put("Accept-Language", "en-US");

        AuthenticationManager authManager = ElrenoProxy.getInstance().getAuthenticationManager();

        // X-Auth-Token is added only when an AuthenticationManager exists and reports an
        // authenticated session; otherwise requests go out without it.
        if (authManager != null && authManager.isAuthenticated())
        {
            delegate.httpHeaders.put("X-Auth-Token", authManager.getSessionToken());
        }
    }
}
