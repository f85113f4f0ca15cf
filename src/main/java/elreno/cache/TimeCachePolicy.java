package elreno.cache;

/**
 * An expiry policy that keeps an item alive for a specified amount of time since
 * it was last modified.
 */
public class TimeCachePolicy implements CachePolicy {

    public static final int CACHE_TIME_FIVE_MINS = 5 * 60 * 1000; // 5mins

    public static final int CACHE_TIME_HOUR = CACHE_TIME_FIVE_MINS * 12; // 1hr

    public static final int CACHE_TIME_DAY = CACHE_TIME_HOUR * 24; // 1Day
    
    /**
     * A week in milliseconds, 604800000, still fits in an int.
     */
    public static final int CACHE_TIME_WEEK = CACHE_TIME_DAY * 7; // 1 week
    
    public static final int CACHE_TIME_SHORT = 30 * 1000; // 30 seconds

    private long mDurationInMillis = 0;

    /**
     * Create a policy. Pass the amount of time to allow the item to be cached
     * since creation.
     * 
     * @param durationInMillis
     *            the duration in milliseconds to allow the item to be cached,
     *            since it was created
     */
    public TimeCachePolicy(long durationInMillis) {
        // Zero is accepted and makes every item expire immediately.
        if (durationInMillis < 0) {
            throw new IllegalArgumentException("Duration must greater than 0.");
        } else {
            mDurationInMillis = durationInMillis;
        }

    }

    @Override
    public boolean isExpired(CacheManager<?> cacheManager, String cacheKey) {
        long lastModified = cacheManager.getLastModifiedForKey(cacheKey);
        long curTime = System.currentTimeMillis();
        // Reaching the duration exactly counts as expired. Keys with no file have lastModified 0
        // and are always expired.
        return curTime - lastModified >= mDurationInMillis;
    }
}
