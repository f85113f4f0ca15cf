/*
 * Declares image and content-asset calls. Most return a SimpleAsyncCallbackTask paired with a
 * callback. The getAssetBitmapTask variants instead return a bare Task for the caller to run.
 */
package elreno.service;

import android.graphics.Bitmap;
import android.net.Uri;

import com.melrera.fan360.ContentAsset;
import com.melrera.fan360.ImageCropType;

import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.task.Task;

public interface ContentAssetService {

    SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String contentId, ServiceCallback<Bitmap> callback);

    /**
     * This is the only bitmap overload that takes an orgId.
     */
    SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String contentId, String orgId, int maxWidth, int maxHeight, ServiceCallback<Bitmap> callback);

    /**
     * No callback is taken here; the Task alone carries the bitmap, with scale and crop options.
     */
    Task<Bitmap> getAssetBitmapTask(String contentId, int maxWidth, int maxHeight, float bitmapScale, ImageCropType crop);

    SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String contentId, int maxWidth, int maxHeight, float bitmapScale, ImageCropType crop, ServiceCallback<Bitmap> callback);

    SimpleAsyncCallbackTask<Bitmap> getAssetBitmap(String contentId, int maxWidth, int maxHeight, ServiceCallback<Bitmap> callback);

    /**
     * This takes a Uri instead of a content id but accepts the same sizing, scale and crop
     * options.
     */
    SimpleAsyncCallbackTask<Bitmap> getExternalAssetBitmap(Uri contentUri, int maxWidth, int maxHeight, float bitmapScale, ImageCropType crop, ServiceCallback<Bitmap> callback);

    /**
     * Creation uploads raw bytes for an organization and delivers the resulting ContentAsset.
     */
    @SuppressWarnings("unused")
    SimpleAsyncCallbackTask<ContentAsset> createAsset(byte[] asset, String organizationId, ServiceCallback<ContentAsset> callback);

    @SuppressWarnings("unused")
    SimpleAsyncCallbackTask<ContentAsset> createExternalAsset(ContentAsset asset, ServiceCallback<ContentAsset> callback);

    /**
     * This delivers the raw bytes rather than a decoded Bitmap; the generic task below adds a
     * delegate and cache criteria.
     */
    @SuppressWarnings("unused")
    SimpleAsyncCallbackTask<byte[]> getAssetBinary(String contentId, ServiceCallback<byte[]> callback);
    <T> Task<T> getAssetBitmapTask(String contentId, int maxWidth, int maxHeight, ImageCropType crop, HttpServiceTaskDelegate<T> taskDelegate, HttpServiceCacheTask.CacheCriteria cacheCriteria);
}
