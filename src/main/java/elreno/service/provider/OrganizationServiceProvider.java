/*
 * Implements OrganizationService with cached JSON GET requests to the Fan360 core host rather than
 * the content host. Because it extends NewFan360ServiceProvider, each delegate carries the core
 * Authorization header, and also X-Auth-Token when a session is authenticated. Each method checks
 * its id, builds the URL, attaches a list translator and a time-based cache keyed by the URL, then
 * starts a SimpleAsyncCallbackTask with the callback and returns it.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.enums.OrganizationRelationshipDirectionTypeCode;
import com.melrera.elreno.fan360.enums.OrganizationRelationshipTypeTypeCode;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.service.OrganizationService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

public class OrganizationServiceProvider extends NewFan360ServiceProvider implements OrganizationService
{
    @SuppressWarnings("unchecked")
    @Override
    public SimpleAsyncCallbackTask<List<Organization>> getOrganizationByMnemonic(String mnemonic, ServiceCallback<List<Organization>> callback)
    {
        if (TextUtils.isEmpty(mnemonic))
        {
            throw new IllegalArgumentException("Mnemonic is null or empty");
        }

        HttpServiceTaskDelegate.Get<List<Organization>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // Equivalent to getBaseUri(): the core host, not getBaseContentUri.
        Uri.Builder builder = Uri.parse(getFan360HostUrl()).buildUpon();

        // Produces <core host>/organizations?mnemonic=<mnemonic>, with the builder query-encoding
        // the mnemonic.
        builder.appendPath("organizations").appendQueryParameter("mnemonic", mnemonic);

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<Organization>(Organization.class);

        // The cache key is the URL alone, so request headers such as X-Auth-Token play no part in
        // it.
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 1000 * 60 * 60 * 24 * 7 = 604,800,000, which is a seven-day lifetime in milliseconds.
        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60 * 24 * 7);

        SimpleAsyncCallbackTask<List<Organization>> task = new SimpleAsyncCallbackTask<List<Organization>>(new HttpServiceCacheTask<List<Organization>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SimpleAsyncCallbackTask<List<OrganizationRelationship>> getOrganizationRelationships(String orgId, OrganizationRelationshipDirectionTypeCode directionKey,
                                                                                                OrganizationRelationshipTypeTypeCode type,
                                                                                                ServiceCallback<List<OrganizationRelationship>> callback)
    {
        if (TextUtils.isEmpty(orgId))
        {
            throw new IllegalArgumentException("Organization id is null or empty");
        }

        HttpServiceTaskDelegate.Get<List<OrganizationRelationship>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = Uri.parse(getFan360HostUrl()).buildUpon();

        // directionKey and type are required too: toString is called on each, so a null for either
        // throws NullPointerException before any request is built.
        builder.appendPath("organizations").appendPath(orgId).appendPath("relationships")
                .appendQueryParameter("directionKey", directionKey.toString())
                .appendQueryParameter("type", type.toString());

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<OrganizationRelationship>(OrganizationRelationship.class);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // One hour (3,600,000), shorter than the week used for mnemonic lookups.
        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60);

        SimpleAsyncCallbackTask<List<OrganizationRelationship>> task = new SimpleAsyncCallbackTask<List<OrganizationRelationship>>(new HttpServiceCacheTask<List<OrganizationRelationship>>(delegate, cacheCriteria));
        // The task starts here, results arrive through the callback, and the task returned is the
        // one already executing.
        task.execute(callback);
        return task;
    }
}
