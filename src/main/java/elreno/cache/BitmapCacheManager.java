package elreno.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import elreno.OS;

/**
 * This provides the memory/disk caching implementation for {@link Bitmap} type
 * 
 */
public class BitmapCacheManager extends MemDiskCacheManager<Bitmap> {

    /**
     * Quality applies only to lossy formats, so it has no effect with the PNG default.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 70;

    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    public BitmapCacheManager(BitmapCacheParams cacheParams) {
        super(cacheParams);
    }

    public BitmapCacheManager(Context context, String uniqueName) {
        super(context, uniqueName);
    }

    @Override
    protected int sizeOfItem(Bitmap item) {
        // Weighs entries in bytes, so memCacheSize caps bitmap memory rather than item count.
        return getBitmapSize(item);
    }

    @Override
    protected void writeToOutputStream(OutputStream outStream, CacheParams cacheParams, Bitmap value) {
        BitmapCacheParams params = (BitmapCacheParams)cacheParams;
        // The params must be BitmapCacheParams, whose format and quality decide the bytes written
        // to disk.
        value.compress(params.compressFormat, params.compressQuality, outStream);
    }

    @Override
    protected Bitmap createValueFromInputStream(InputStream inputStream, CacheParams params) {
        Bitmap bitmap = null;
        try {
            // Decoding a large image can exhaust the heap. That case is reported as a miss, like
            // undecodable data.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (OutOfMemoryError e) {
            // if there is no enough memory, then don't store
            return null;
        }
        return bitmap;
    }

    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        // API 12 and up use getByteCount. Older levels multiply row bytes by height, e.g. 400 row
        // bytes by 50 rows gives 20000.
        return OS.hasHoneycombMR1Level12() ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static class BitmapCacheParams extends CacheParams {

        public Bitmap.CompressFormat compressFormat;

        public int compressQuality;

        /**
         * Create the cache parameters with app context.
         * 
         * @param context application Context
         * @param uniqueName unique name that is used to created an unique sub-directory inside the cache directory
         */
        public BitmapCacheParams(Context context, String uniqueName) {
            super(context, uniqueName);
            compressFormat = DEFAULT_COMPRESS_FORMAT;
            compressQuality = DEFAULT_COMPRESS_QUALITY;
        }

        /**
         * Create the cache parameters with the customized cache directory.
         * 
         * @param diskCacheDir The directory to save cache
         */
        public BitmapCacheParams(File diskCacheDir) {
            super(diskCacheDir);
            compressFormat = DEFAULT_COMPRESS_FORMAT;
            compressQuality = DEFAULT_COMPRESS_QUALITY;
        }
    }

}
