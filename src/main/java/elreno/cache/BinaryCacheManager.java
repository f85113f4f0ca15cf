package elreno.cache;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This provides the implementation that can save a byte array data onto disk, and read byte array data back from disk
 * 
 */
public class BinaryCacheManager extends MemDiskCacheManager<byte[]> {

    public BinaryCacheManager(CacheParams cacheParams) {
        super(cacheParams);
    }

    public BinaryCacheManager(Context context, String uniqueName) {
        super(context, uniqueName);
    }

    /**
     * Bytes are stored raw with no framing. A null value writes nothing, and a read error returns
     * null, which get treats as a miss.
     */
    @Override
    protected void writeToOutputStream(OutputStream outStream, CacheParams cacheParams, byte[] value) {
        CacheIO.writeBytes(outStream, value);
    }

    @Override
    protected byte[] createValueFromInputStream(InputStream inputStream, CacheParams params) {
        return CacheIO.readBytes(inputStream);
    }
}
