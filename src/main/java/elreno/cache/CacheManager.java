package elreno.cache;

import java.io.File;

/**
 * A cache of items by string key.
 *
 * @param <T> The type of item to be cached.
 */
public interface CacheManager<T> {

    void put(String key, T value);

    /**
     * Caches the item in memory only.
     */
    void putNonPersist(String key, T value);

    boolean contains(String key);

    T get(String key);

    void remove(String key);

    void clearCache();

    File getCacheDir();

    /**
     * The time the item was last written, in milliseconds; 0 when it is not stored.
     */
    long getLastModifiedForKey(String key);
}
