package elreno.cache;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This provides the implementation that can save a string data onto disk, and read string data back from disk.
 * 
 */
public class StringCacheManager extends MemDiskCacheManager<String> {

    public StringCacheManager(CacheParams cacheParams) {
        super(cacheParams);
    }

    public StringCacheManager(Context context, String uniqueName) {
        super(context, uniqueName);
    }

    /**
     * Strings are stored Base64-encoded. A null stream or a read error returns an empty string,
     * which get counts as a hit.
     */
    @Override
    protected void writeToOutputStream(OutputStream outStream, CacheParams cacheParams, String value) {
        CacheIO.writeString(outStream, value);
    }

    @Override
    protected String createValueFromInputStream(InputStream inputStream, CacheParams params) {
        return CacheIO.readString(inputStream);
    }

}
