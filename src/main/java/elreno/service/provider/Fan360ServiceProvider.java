/*
 * Base class for providers that build HTTP request delegates for the Fan360 endpoints. Host URLs
 * and the fan token are read from ElrenoSettings through the ElrenoProxy singleton on every call,
 * so a settings change applies to the next request built. Each newXxxDelegate factory creates a
 * delegate and passes it through setDelegateHttpHeaders, which subclasses can override to add
 * headers. The MIMEType overloads forward that type's toString value as the content type.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import elreno.ElrenoProxy;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.setting.ElrenoSettings;

public abstract class Fan360ServiceProvider
{
    /**
     * Timeout in milliseconds that setDelegateHttpHeaders copies onto each delegate; 10000 is ten
     * seconds.
     */
    protected static final int REQUEST_TIMEOUT_INTERVAL_MS = 10000;

    /**
     * The pattern gives a date, a literal T, the time to the second and a numeric zone offset such
     * as -0500. Locale.US fixes the formatting symbols whatever the device locale is.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    protected String getFan360HostUrl()
    {
        ElrenoSettings settings = ElrenoProxy.getInstance().getSettings();
        return settings.getFan360CoreURL();
    }

    protected String getFan360ContentHostUrl()
    {
        ElrenoSettings settings = ElrenoProxy.getInstance().getSettings();
        return settings.getFan360ContentURL();
    }

    protected String getFanToken()
    {
        ElrenoSettings settings = ElrenoProxy.getInstance().getSettings();
        return settings.getActiveFanAuthToken();
    }

    protected Uri getBaseUri()
    {
        return Uri.parse(getFan360HostUrl());
    }

    protected Uri getBaseContentUri()
    {
        return Uri.parse(getFan360ContentHostUrl());
    }

    protected <T> HttpServiceTaskDelegate.Delete<T> newDeleteDelegate()
    {
        HttpServiceTaskDelegate.Delete<T> delegate = new HttpServiceTaskDelegate.Delete<T>();

        // A null content type means only the timeout and the Accept header are set on a delete
        // delegate.
        setDelegateHttpHeaders(delegate, null);

        return delegate;
    }

    protected <T> HttpServiceTaskDelegate.Get<T> newGetDelegate(String contentType)
    {
        HttpServiceTaskDelegate.Get<T> delegate = new HttpServiceTaskDelegate.Get<T>();

        setDelegateHttpHeaders(delegate, contentType);

        return delegate;
    }

    protected <T> HttpServiceTaskDelegate.Get<T> newGetDelegate(MIMEType mimeType)
    {
        return newGetDelegate(mimeType.toString());
    }

    protected <T> HttpServiceTaskDelegate.Post<T> newPostDelegate(String contentType)
    {
        HttpServiceTaskDelegate.Post<T> delegate = new HttpServiceTaskDelegate.Post<T>();

        setDelegateHttpHeaders(delegate, contentType);

        return delegate;
    }

    protected <T> HttpServiceTaskDelegate.Post<T> newPostDelegate(MIMEType mimeType)
    {
        return newPostDelegate(mimeType.toString());
    }

    protected <T> HttpServiceTaskDelegate.Put<T> newPutDelegate(String contentType)
    {
        HttpServiceTaskDelegate.Put<T> delegate = new HttpServiceTaskDelegate.Put<T>();

        setDelegateHttpHeaders(delegate, contentType);

        return delegate;
    }

    protected <T> HttpServiceTaskDelegate.Put<T> newPutDelegate(MIMEType mimeType)
    {
        return newPutDelegate(mimeType.toString());
    }

    protected void setDelegateHttpHeaders(HttpServiceTaskDelegate<?> delegate, String contentType)
    {
        delegate.requestTimeoutIntervalInMs = REQUEST_TIMEOUT_INTERVAL_MS;

        delegate.httpHeaders.put("Accept", "*/*");

        // TextUtils.isEmpty is true for both null and "", so either one leaves Content-Type out of
        // the headers.
        if (!TextUtils.isEmpty(contentType))
        {
            delegate.httpHeaders.put("Content-Type", contentType);
        }
    }

    /**
     * Formats with the shared mFormat instance and its pattern above; date must be non-null.
     */
    protected String formatDateForFan360(Date date)
    {
        return mFormat.format(date);
    }
}
