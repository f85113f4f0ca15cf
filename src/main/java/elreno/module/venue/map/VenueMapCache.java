/*
 * Stores venue map images in two halves: the size and scale fields go to this cache as JSON text,
 * while the pixels go to the app-wide bitmap cache keyed by bitmapId. Reading joins the two halves
 * back together, and writing splits them apart again.
 */
package elreno.module.venue.map;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;

import elreno.ElrenoProxy;
import elreno.cache.CacheIO;
import elreno.cache.MemDiskCacheManager;
import elreno.util.JacksonUtil;

// cache map id, bitmap is stored in bitmap cache manager
public class VenueMapCache extends MemDiskCacheManager<VenueMapImage> {
    public VenueMapCache(CacheParams cacheParams) {
        super(cacheParams);
    }

    @Override
    protected VenueMapImage createValueFromInputStream(InputStream inputStream, CacheParams params) {
        String json = CacheIO.readString(inputStream);
        VenueMapImage venueMap = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                venueMap = JacksonUtil.fromJson(json, VenueMapImage.class);
            } catch (Exception e) {}

            // A JSON entry whose bitmap is no longer in the bitmap cache is reported as null, so
            // callers never get an image without pixels.
            if (venueMap != null && !TextUtils.isEmpty(venueMap.bitmapId)) {
                venueMap.bitmap = ElrenoProxy.getInstance().getBitmapCacheManager().get(venueMap.bitmapId);
                if (venueMap.bitmap == null) {
                    venueMap = null;
                }
            }
        }
        return venueMap;
    }

    @Override
    protected void writeToOutputStream(OutputStream outStream, CacheParams cacheParams, VenueMapImage value) {
        ElrenoProxy.getInstance().getBitmapCacheManager().put(value.bitmapId, value.bitmap);
        // The bitmap is nulled on a copy, so the caller's object keeps its pixels.
        value = new VenueMapImage(value);
        value.bitmap = null;
        try {
            String json = JacksonUtil.toJson(value);
            CacheIO.writeString(outStream, json);
        } catch (Exception e) {}
    }
}
