package elreno.cache;

/**
 * Decides whether a cached item may still be used.
 */
public interface CachePolicy {

    boolean isExpired(CacheManager<?> cacheManager, String cacheKey);
}
