/*
 * Builds HTTP tasks for content assets: it uploads raw bytes or JSON descriptions of external
 * assets, and it downloads binaries or bitmaps that are scaled and cropped through query
 * parameters. Each method derives a URL from getBaseContentUri or takes one directly, fills a Get
 * or Post delegate with that URL and a response translator, and wraps the delegate in an
 * HttpServiceTask, or in an HttpServiceCacheTask keyed by CacheCriteria for bitmaps. Most methods
 * then start the task through SimpleAsyncCallbackTask with the caller's callback, while
 * getAssetBitmapTask returns it unstarted. The asset bitmap overloads all funnel into the generic
 * getAssetBitmapTask, which also lets a caller supply its own delegate and cache criteria.
 */
package elreno.service.provider;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melrera.fan360.ContentAsset;
import com.melrera.fan360.ImageCropType;

import java.net.MalformedURLException;
import java.net.URL;

import elreno.ElrenoProxy;
import elreno.service.ContentAssetService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceCacheTask.CacheCriteria;
import elreno.service.task.HttpServiceCacheTask.CacheType;
import elreno.service.task.HttpServiceTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.HttpServiceTaskDelegate.BinaryResponseTranslator;
import elreno.service.task.HttpServiceTaskDelegate.BitmapResponseTranslator;
import elreno.service.task.HttpServiceTaskDelegate.Get;
import elreno.service.task.HttpServiceTaskDelegate.Post;
import elreno.service.task.HttpServiceTaskDelegate.ResourceResponseTranslator;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.task.Task;
import elreno.util.JacksonUtil;

/**
 * Service provider for content asset service.
 */
public class ContentAssetServiceProvider extends Fan360ServiceProvider implements ContentAssetService {
    private static final String TAG = "ContentAssetServiceProvider";

    /**
     * Uploads raw bytes as a new asset by POSTing to <content base>/asset, with type handed to
     * newPostDelegate and the response read into a fresh ContentAsset. A null asset or a null or
     * empty type throws IllegalArgumentException before any request, but an empty array passes.
     * The returned task has already been started.
     */
    @Override
    public SimpleAsyncCallbackTask<ContentAsset> createAsset(byte[] asset, String type,
                                                             ServiceCallback<ContentAsset> callback) {
        if (asset == null) {
            throw new IllegalArgumentException("ContentAsset is null.");
        }
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("ContentAsset type is null or empty.");
        }

        Post<ContentAsset> delegate = newPostDelegate(type);
        Uri.Builder uriBuilder = getBaseContentUri().buildUpon();
        uriBuilder.appendPath("asset" );
        try {
            // MalformedURLException is checked, so it is rethrown as the unchecked
            // IllegalArgumentException; every URL built in this class is wrapped the same way.
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new ResourceResponseTranslator<ContentAsset>(ContentAsset.class, new ContentAsset());
        delegate.content = asset;
        SimpleAsyncCallbackTask<ContentAsset> task = new SimpleAsyncCallbackTask<ContentAsset>(new HttpServiceTask<ContentAsset>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Registers an asset described by the caller's ContentAsset instead of uploaded bytes: the
     * object is serialized to JSON and POSTed to <content base>/asset/external.
     */
    @Override
    public SimpleAsyncCallbackTask<ContentAsset> createExternalAsset(ContentAsset asset, ServiceCallback<ContentAsset> callback) {
        if (asset == null) {
            throw new IllegalArgumentException("ContentAsset is null.");
        }

        Post<ContentAsset> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder uriBuilder = getBaseContentUri().buildUpon();
        uriBuilder.appendPath("asset" ).appendPath("external");
        try {
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // Unlike createAsset, the translator receives the caller's own asset instance rather than
        // a new ContentAsset.
        delegate.responseTranslator = new ResourceResponseTranslator<ContentAsset>(ContentAsset.class, asset);
        // String.getBytes() with no argument encodes the JSON using the platform default charset.
        delegate.content = JacksonUtil.toJson(asset).getBytes();
        SimpleAsyncCallbackTask<ContentAsset> task = new SimpleAsyncCallbackTask<ContentAsset>(new HttpServiceTask<ContentAsset>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Fetches the raw bytes at <content base>/asset/{id}/binary without any cache. A null or empty
     * id only logs a warning and returns null without starting a task, so the callback is not
     * invoked here and callers must handle a null return.
     */
    @Override
    public SimpleAsyncCallbackTask<byte[]> getAssetBinary(String id, ServiceCallback<byte[]> callback) {
        SimpleAsyncCallbackTask<byte[]> task = null;
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "getAssetBinary: asset id is null or empty.");
        } else {
            Get<byte[]> delegate = newGetDelegate("");
            Uri.Builder uriBuilder = getBaseContentUri().buildUpon();
            uriBuilder.appendPath("asset" ).appendPath(id).appendPath("binary");
            try {
                delegate.httpRequestUrl = new URL(uriBuilder.toString());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Invalid request URL.", e);
            }
            delegate.responseTranslator = new BinaryResponseTranslator();
            task = new SimpleAsyncCallbackTask<byte[]>(new HttpServiceTask<byte[]>(delegate));
            task.execute(callback);
        }
        return task;
    }

    /**
     * Shortcut with size 0 by 0, no padding and CENTER crop; the zeros reach the server as
     * maxImageWidth=0 and maxImageHeight=0.
     */
    @Override
    public SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String id, ServiceCallback<Bitmap> callback) {
        return getAssetBitmap(id, 0, 0, 0.0f, ImageCropType.CENTER, callback);
    }

    /**
     * Same as the full overload with minPadding 0, so the given maxima are sent unchanged.
     */
    @Override
    public SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String id, int maxWidth, int maxHeight,
                                                          ServiceCallback<Bitmap> callback) {
        return getAssetBitmap(id, maxWidth, maxHeight, 0.0f, ImageCropType.CENTER, callback);
    }

    /**
     * Builds the cached bitmap task through getAssetBitmapTask and starts it. When that method
     * returns null for an empty id, this also returns null and nothing is executed.
     */
    @Override
    public SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String id, int maxWidth, int maxHeight,
                                                          float minPadding, ImageCropType cropType,
                                                          ServiceCallback<Bitmap> callback) {
        SimpleAsyncCallbackTask<Bitmap> task = null;
        Task<Bitmap> assetTask = getAssetBitmapTask(id, maxWidth, maxHeight, minPadding, cropType);
        if (assetTask != null) {
            task = new SimpleAsyncCallbackTask<Bitmap>(assetTask);
            task.execute(callback);
        }
        return task;
    }

    /**
     * Scales both bounds by minPadding when it is positive, truncating toward zero: maxWidth 301,
     * maxHeight 200 and minPadding 1.5 give 451 and 300. A zero or negative minPadding leaves the
     * bounds unchanged. The scaled sizes feed the query, the decoder bounds and the cache key
     * together, so all three agree.
     */
    @Override
    public Task<Bitmap> getAssetBitmapTask(String id, int maxWidth, int maxHeight,
                                           float minPadding, ImageCropType cropType) {
        int desiredWidth = maxWidth;
        if (minPadding > 0.0f) {
            desiredWidth = (int) (maxWidth * minPadding);
        }
        int desiredHeight = maxHeight;
        if (minPadding > 0.0f) {
            desiredHeight = (int) (maxHeight * minPadding);
        }
        return getAssetBitmapTask(id, desiredWidth, desiredHeight, cropType,
                getDefaultAssetDelegate(desiredWidth, desiredHeight),
                getDefaultCacheCriteria(id + "_" + cropType, desiredWidth, desiredHeight));
    }

    /**
     * Builds <content base>/asset/{id}/binary with maxImageWidth, maxImageHeight and
     * imageCroppingStrategy query parameters, writes that URL into the supplied delegate and
     * returns an HttpServiceCacheTask that has not been started. The empty-id check runs first, so
     * an empty id returns null even when the delegate or criteria are null; otherwise a null
     * delegate or criteria throws NullPointerException. cropType must be non-null because its
     * toString() is called.
     */
    @Override
    public <T> Task<T> getAssetBitmapTask(String id, int maxWidth, int maxHeight, ImageCropType cropType,
                                          HttpServiceTaskDelegate<T> taskDelegate,
                                          HttpServiceCacheTask.CacheCriteria cacheCriteria) {
        Task<T> task = null;
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "getAssetBitmap: asset id is null or empty.");
        } else {
            if (cacheCriteria == null) {
                throw new NullPointerException("Cache criteria is null");
            }
            if (taskDelegate == null) {
                throw new NullPointerException("Delegate is null");
            }

            Uri.Builder uriBuilder = getBaseContentUri().buildUpon();
            uriBuilder.appendPath("asset" ).appendPath(id).appendPath("binary")
                    .appendQueryParameter("maxImageWidth", Integer.toString(maxWidth))
                    .appendQueryParameter("maxImageHeight", Integer.toString(maxHeight))
                    .appendQueryParameter("imageCroppingStrategy", cropType.toString());
            try {
                // This overwrites any URL already set on the caller's delegate.
                taskDelegate.httpRequestUrl = new URL(uriBuilder.toString());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Invalid request URL.", e);
            }

            task = new HttpServiceCacheTask<T>(taskDelegate, cacheCriteria);
        }
        return task;
    }

    /**
     * Default delegate for asset bitmaps: a GET created with IMAGE_PNG and a
     * BitmapResponseTranslator bounded by the same desired sizes that are sent to the server.
     */
    private HttpServiceTaskDelegate<Bitmap> getDefaultAssetDelegate(int desiredWidth, int desiredHeight) {
        Get<Bitmap> getDelegate = newGetDelegate(MIMEType.IMAGE_PNG);
        getDelegate.responseTranslator = new BitmapResponseTranslator(desiredWidth, desiredHeight);
        return getDelegate;
    }

    /**
     * Key is id_width_height; the caller appends the crop type to id, e.g. "abc_CENTER_300_150",
     * so each crop and size of one asset is cached separately.
     */
    private CacheCriteria getDefaultCacheCriteria(String id, int desiredWidth, int desiredHeight) {
        StringBuilder cacheKey = new StringBuilder();
        cacheKey.append(id).append("_").append(desiredWidth).append("_").append(desiredHeight);
        return new CacheCriteria(cacheKey.toString(), CacheType.BITMAP);
    }

    /**
     * Downloads an image from an arbitrary absolute URL instead of the content service. A bare
     * type gets the image/ prefix, so "png" becomes "image/png" while "image/jpeg" is kept. Both
     * arguments are required, and an empty one throws before any request.
     */
    @Override
    public SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String uri, String type, int desiredWidth,
                                                          int desiredHeight, ServiceCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("Image URL is null or empty.");
        }
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("Image type is null or empty.");
        }

        String mimeType = type.startsWith("image/") ? type : "image/" + type;
        Get<Bitmap> delegate = newGetDelegate(mimeType);
        try {
            delegate.httpRequestUrl = new URL(uri);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new BitmapResponseTranslator(desiredWidth, desiredHeight);
        // The cache key is the URL alone, so the desired width and height do not separate entries:
        // two sizes of one URL share a key.
        CacheCriteria cacheCriteria = new CacheCriteria(uri, CacheType.BITMAP);
        SimpleAsyncCallbackTask<Bitmap> task =
            new SimpleAsyncCallbackTask<Bitmap>(new HttpServiceCacheTask<Bitmap>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    /**
     * Routes an external image through the content service's external-asset endpoint. The image
     * address goes in the url query parameter, next to the same size and crop parameters that
     * asset bitmaps use, and the result is cached.
     */
    @Override
    public SimpleAsyncCallbackTask<Bitmap> getExternalAssetBitmap(Uri uri, int maxWidth, int maxHeight,
                                                                  float minPadding, ImageCropType cropType,
                                                                  ServiceCallback<Bitmap> callback) {
        if (uri == null) {
            throw new IllegalArgumentException("Image URL is null.");
        }

        // The MIME type comes from the application's ContentResolver for the given Uri; when that
        // yields nothing, IMAGE_UNKNOWN is used instead.
        String mimeType = ElrenoProxy.getInstance().getApplicationContext().getContentResolver().getType(uri);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MIMEType.IMAGE_UNKNOWN.toString();
        }
        Get<Bitmap> delegate = newGetDelegate(mimeType);
        // Same padding scaling as getAssetBitmapTask, so a maxWidth of 200 with minPadding 0.5
        // gives 100.
        int desiredWidth = maxWidth;
        if (minPadding > 0.0f) {
            desiredWidth = (int) (maxWidth * minPadding);
        }
        int desiredHeight = maxHeight;
        if (minPadding > 0.0f) {
            desiredHeight = (int) (maxHeight * minPadding);
        }

        Uri.Builder uriBuilder = getBaseContentUri().buildUpon();
        // cropType must be non-null because its toString() is called.
        uriBuilder.appendPath("external-asset")
                .appendQueryParameter("url", uri.toString())
                .appendQueryParameter("maxImageWidth", Integer.toString(desiredWidth))
                .appendQueryParameter("maxImageHeight", Integer.toString(desiredHeight))
                .appendQueryParameter("imageCroppingStrategy", cropType.toString());
        try {
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new BitmapResponseTranslator(desiredWidth, desiredHeight);
        // Keyed by the full request URL, so each combination of source URL, size and crop is
        // cached separately.
        CacheCriteria cacheCriteria = new CacheCriteria(uriBuilder.toString(), CacheType.BITMAP);
        SimpleAsyncCallbackTask<Bitmap> task =
            new SimpleAsyncCallbackTask<Bitmap>(new HttpServiceCacheTask<Bitmap>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }
}
