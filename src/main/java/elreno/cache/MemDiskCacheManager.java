package elreno.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import elreno.OS;

/**
 * A caching layer manager which combines both in-memory cache and on-disk cache, with the fast in-memory cache
 * providing quick access to cached items, and the on-disk cache providing thereafter access to cached items.
 * 
 * @param <T> The type of item to be cached.
 */
public abstract class MemDiskCacheManager<T> implements CacheManager<T> {

    /**
     * The journal flush runs this many seconds after the latest put, and each new put restarts the
     * delay.
     */
    static final int DISK_CACHE_FLUSH_DELAY_SECS = 5;

    private static final String TAG = "MemDiskCache";

    /**
     * Both sizes are in bytes only when sizeOfItem is overridden to return bytes.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB

    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;

    private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

    private static final boolean DEFAULT_INIT_DISK_CACHE_ON_CREATE = false;

    /**
     * Entries are opened with one value each, so index 0 is the only slot.
     */
    private static final int DISK_CACHE_INDEX = 0;

    private LruCache<String, T> mMemoryCache;

    private DiskLruCache mDiskLruCache;

    private ScheduledThreadPoolExecutor mDiskCacheFlusherExecutor;

    private DiskCacheFlushRunnable mDiskCacheFlusherRunnable;

    /**
     * Guards mDiskLruCache, mDiskCacheStarting and flush scheduling. Disk readers wait on this
     * monitor.
     */
    private final Object mDiskCacheLock = new Object();

    /**
     * Only initDiskCache sets this to false. Until it has run, getValueFromDiskCache blocks, so
     * initDiskCache must be called before any disk read.
     */
    private boolean mDiskCacheStarting = true;

    private CacheParams mCacheParams;

    private ScheduledFuture<?> mDiskCacheFuture;

    /**
     * Creating a new instance of a MemDiskCache.
     * 
     * @param context context is used to retrieve the device storage directory.
     * @param uniqueName uniqueName The unique name that is appended to parent directory name to create a subdirectory of
     *            the cache's name.
     */
    public MemDiskCacheManager(Context context, String uniqueName) {
        init(new CacheParams(context, uniqueName));
    }

    /**
     * Creating a new instance of a MemDiskCache.
     * 
     * @param cacheParams The cache parameters used to initialize the cache
     */
    public MemDiskCacheManager(CacheParams cacheParams) {
        init(cacheParams);
    }

    /**
     * When the memory cache is disabled, the memory layer is left null. Disk setup is deferred
     * unless initDiskCacheOnCreate is set.
     */
    private void init(CacheParams cacheParams) {
        mCacheParams = cacheParams;
        if (mCacheParams.memoryCacheEnabled) {
            mMemoryCache = new LruCache<String, T>(mCacheParams.memCacheSize) {
                @Override
                protected int sizeOf(String key, T item) {
                    return sizeOfItem(item);
                }
            };
        }

        if (cacheParams.initDiskCacheOnCreate) {
            // Initializes the disk cache right away
            initDiskCache();
        }
    }

    /**
     * The cache size will be measured in bytes rather than number of items.
     * 
     * @param item the item for which the size is determined
     * @return The size of the item
     */
    protected int sizeOfItem(T item) {
        // A weight of 1 turns memCacheSize into an item count, e.g. the 5MB default allows 5242880
        // items.
        return 1;
    }

    /**
     * Does nothing while the disk cache is open. Always ends the starting state and wakes waiting
     * readers, even when the disk layer stays off or fails to open.
     */
    public void initDiskCache() {
        // Set up disk cache
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                File diskCacheDir = mCacheParams.diskCacheDir;
                if (mCacheParams.diskCacheEnabled && diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }

                    // Opens only when free space exceeds diskCacheSize; the 10MB default needs
                    // more than 10485760 usable bytes. Otherwise the cache runs memory-only.
                    if (getUsableSpace(diskCacheDir) > mCacheParams.diskCacheSize) {
                        try {
                            // App version 1 and one value per entry, which keeps DISK_CACHE_INDEX
                            // at 0.
                            mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, mCacheParams.diskCacheSize);
                            if (mDiskCacheFlusherExecutor != null) {
                                mDiskCacheFlusherExecutor.shutdown();
                            }
                            mDiskCacheFlusherExecutor = new ScheduledThreadPoolExecutor(1);
                            // The runnable is bound to this cache instance, so each open creates
                            // its own.
                            mDiskCacheFlusherRunnable = new DiskCacheFlushRunnable(mDiskLruCache);
                        } catch (IOException e) {
                            // After a failed open, getCacheDir reports null.
                            mCacheParams.diskCacheDir = null;
                            Log.e(TAG, "initDiskCache - " + e);
                        }
                    }
                }
            }

            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    @Override
    public void put(String key, T value) {
        // Null keys or values are ignored. The memory entry is written first and stays even if the
        // disk write fails.
        if (key != null && value != null) {
            // Add to memory cache as before
            if (mMemoryCache != null) {
                mMemoryCache.put(key, value);
            }

            /*
             *  Also add to disk cache.
             */
            synchronized (mDiskCacheLock) {
                if (mDiskLruCache != null) {
                    // Disk keys are the hashed form, so get and remove must hash the same way.
                    final String dataKey = hashKeyForDisk(key);
                    OutputStream out = null;
                    DiskLruCache.Editor editor = null;
                    try {
                        editor = mDiskLruCache.edit(dataKey);
                        // edit returns null while another edit of the same key is open, and the
                        // value then stays memory-only.
                        if (editor != null) {
                            out = editor.newOutputStream(DISK_CACHE_INDEX);
                            writeToOutputStream(out, mCacheParams, value);
                            editor.commit();
                            out.close();
                            /*
                             * Schedule the disk flush a while after the disk write is done.
                             */
                            scheduleDiskCacheFlush();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Cache put - " + e);
                    } catch (Exception e) {
                        // Also catches runtime failures from subclass writers, so they never
                        // escape put.
                        Log.e(TAG, "Cache put - " + e);
                        if (editor != null) {
                            try {
                                editor.abort();
                            } catch (Exception abortError) {
                            }
                        }
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Memory only. Never replaces an existing entry; the lookup refreshes that entry's LRU order.
     */
    @Override
    public void putNonPersist(String key, T value) {
        if (key != null && value != null) {
            if (mMemoryCache != null) {
                if (mMemoryCache.get(key) == null) {
                    mMemoryCache.put(key, value);
                }
            }
        }
    }

    @Override
    public boolean contains(String key) {
        // Goes through get, so it can read disk and promote a disk hit into memory.
        return get(key) != null;
    }

    /**
     * Memory first, then disk. A disk hit is copied into memory. A miss in both returns null.
     */
    @Override
    public T get(String key) {
        T value = getValueFromMemCache(key);
        if (value == null) {
            value = getValueFromDiskCache(key);
            if (value != null && mMemoryCache != null) {
                mMemoryCache.put(key, value);
            }
        }
        return value;
    }

    public T getValueFromMemCache(String key) {
        T value = null;
        if (mMemoryCache != null && key != null) {
            value = mMemoryCache.get(key);
        }
        return value;
    }

    public T getValueFromDiskCache(String key) {
        T value = null;

        if (key != null) {
            final String dataKey = MemDiskCacheManager.hashKeyForDisk(key);
            synchronized (mDiskCacheLock) {
                // Wait while disk cache is started from background thread
                while (mDiskCacheStarting) {
                    try {
                        mDiskCacheLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (mDiskLruCache != null) {
                    InputStream inputStream = null;
                    try {
                        final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(dataKey);
                        if (snapshot != null) {
                            inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                            if (inputStream != null) {
                                // Decoding runs under the lock, so a slow decode stalls puts and
                                // other reads.
                                value = createValueFromInputStream(inputStream, mCacheParams);
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "getValueFromDiskCache - " + e);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            // do nothing here.
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * Removes from both layers. A closed disk cache is skipped.
     */
    @Override
    public void remove(String key) {
        if (mMemoryCache != null) {
            mMemoryCache.remove(key);
        }

        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.remove(hashKeyForDisk(key));
                } catch (IOException e) {
                    Log.e(TAG, "remove - " + e);
                }
            }
        }
    }

    @Override
    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }

        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                // Makes readers wait through the delete and reopen.
                mDiskCacheStarting = true;
                try {
                    // delete closes the cache and removes its directory contents; initDiskCache
                    // then recreates the directory.
                    mDiskLruCache.delete();
                } catch (IOException e) {
                    Log.e(TAG, "clearCache - " + e);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "clearCache - " + e);
                }
                mDiskLruCache = null;
                initDiskCache();
            }
        }
    }

    /**
     * Writes the journal now instead of waiting for the scheduled flush.
     */
    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    /**
     * Afterwards mDiskLruCache is null, so puts and reads skip disk until initDiskCache reopens
     * it.
     */
    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    if (!mDiskLruCache.isClosed()) {
                        mDiskLruCache.close();
                        mDiskLruCache = null;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close - " + e);
                }
            }
        }
    }

    @Override
    public File getCacheDir() {
        return mCacheParams == null ? null : mCacheParams.diskCacheDir;
    }

    /**
     * Reads the file directly, outside the lock. No file gives 0, which TimeCachePolicy treats as
     * expired.
     */
    @Override
    public long getLastModifiedForKey(String key) {
        String cacheKey = hashKeyForDisk(key);
        File cacheFile = new File(getCacheFileForKey(cacheKey));
        return cacheFile.exists() ? cacheFile.lastModified() : 0L;
    }

    /**
     * Builds dir/<hash>.0, the name of the committed file for index 0. With no directory, the
     * empty path never exists.
     */
    private String getCacheFileForKey(String cacheKey) {
        File cacheDir = getCacheDir();
        if (cacheDir == null) {
            return "";
        }

        String cacheDirPath = cacheDir.getAbsolutePath();
        StringBuilder cachePathBuilder = new StringBuilder(cacheDirPath);
        // Adds a separator only when the path lacks a trailing one.
        if (cacheDirPath.lastIndexOf(File.separatorChar) != cacheDirPath.length() - 1) {
            cachePathBuilder.append(File.separatorChar);
        }

        cachePathBuilder.append(cacheKey).append('.').append(DISK_CACHE_INDEX);
        return cachePathBuilder.toString();
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     * 
     * @param context context is used to retrieve the device storage directory.
     * @param uniqueName uniqueName The unique name that is appended to parent directory name to create a subdirectory of
     *            the cache's name.
     * @return An usable {@link File}
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File externalCacheDir = getExternalCacheDir(context);

        File cacheDirectory = context.getCacheDir();

        String cachePath = null;

        // && binds tighter than ||. Internal storage is used when external storage is both
        // unmounted and removable, or when there is no external dir.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && isExternalStorageRemovable() || externalCacheDir == null) {
            cachePath = cacheDirectory == null ? null : context.getCacheDir().getPath();
        } else {
            cachePath = getExternalCacheDir(context).getPath();
        }

        return cachePath == null ? null : new File(cachePath + File.separator + uniqueName);
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable for using as a disk filename.
     * 
     * @param key The key used to store the file
     * @return A unique disk cache key
     */
    public static String hashKeyForDisk(String key) {
        // MD5 gives 32 lowercase hex characters; the hashCode fallback can collide. A null key
        // throws NullPointerException.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single digits, e.g. 0x0A becomes "0a", keeping two characters per byte.
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    @TargetApi(9)
    public static boolean isExternalStorageRemovable() {
        if (OS.hasGingerbreadLevel9()) {
            return Environment.isExternalStorageRemovable();
        }
        // Before API 9, external storage is treated as removable.
        return true;
    }

    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        final File externalCacheDir;
        if (OS.hasFroyoLevel8()) {
            externalCacheDir = context.getExternalCacheDir();
        } else {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            externalCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return externalCacheDir;
    }

    @TargetApi(18)
    public static long getUsableSpace(File path) {
        if (OS.hasGingerbreadLevel9()) {
            return path.getUsableSpace();
        }
        StatFs stats = new StatFs(path.getPath());
        // Casts to long before multiplying to avoid int overflow, e.g. 4096 times 1000000 blocks
        // exceeds Integer.MAX_VALUE.
        return OS.hasJellyBeanMR2Level18() ? stats.getBlockSizeLong() * stats.getAvailableBlocksLong()
                : (long)stats.getBlockSize() * (long)stats.getAvailableBlocks();
    }

    protected abstract void writeToOutputStream(OutputStream outStream, CacheParams cacheParams, T value);

    protected abstract T createValueFromInputStream(InputStream inputStream, CacheParams params);

    /**
     * Cancelling without interrupting lets a running flush finish. A burst of puts yields one
     * flush, five seconds after the last put.
     */
    private void scheduleDiskCacheFlush() {
        if (mDiskCacheFlusherExecutor != null && mDiskCacheFlusherRunnable != null) {
            if (mDiskCacheFuture != null) {
                mDiskCacheFuture.cancel(false);
            }
            mDiskCacheFuture = mDiskCacheFlusherExecutor.schedule(mDiskCacheFlusherRunnable, DISK_CACHE_FLUSH_DELAY_SECS,
                                                                  TimeUnit.SECONDS);
        }

    }

    static final class DiskCacheFlushRunnable implements Runnable {

        private final DiskLruCache mDiskCache;

        public DiskCacheFlushRunnable(DiskLruCache cache) {
            mDiskCache = cache;
        }

        /**
         * Runs on the single flusher thread at background priority.
         */
        @Override
        public void run() {
            // Lower the priority
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                mDiskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A holder class that contains cache parameters.
     */
    public static class CacheParams {

        /**
         * Null disables the disk layer.
         */
        public File diskCacheDir;

        public int memCacheSize;

        public int diskCacheSize;

        public boolean memoryCacheEnabled;

        public boolean diskCacheEnabled;

        public boolean clearDiskCacheOnStart;

        public boolean initDiskCacheOnCreate;

        /**
         * Create the cache parameters with app context.
         * 
         * @param context application Context
         * @param uniqueName unique name that is used to created an unique sub-directory inside the cache directory
         */
        public CacheParams(Context context, String uniqueName) {
            this.memCacheSize = DEFAULT_MEM_CACHE_SIZE;

            this.diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

            this.memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

            this.diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;

            this.clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

            this.initDiskCacheOnCreate = DEFAULT_INIT_DISK_CACHE_ON_CREATE;

            diskCacheDir = getDiskCacheDir(context, uniqueName);
        }

        /**
         * Create the cache parameters with the customized cache directory.
         * 
         * @param diskCacheDir The directory to save cache
         */
        public CacheParams(File diskCacheDir) {

            this.memCacheSize = DEFAULT_MEM_CACHE_SIZE;

            this.diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

            this.memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

            this.diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;

            this.clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

            this.initDiskCacheOnCreate = DEFAULT_INIT_DISK_CACHE_ON_CREATE;

            this.diskCacheDir = diskCacheDir;
        }

        /**
         * Sets the memory cache size based on a percentage of the app's memory class. Eg. setting percent to 0.2
         * would set the memory cache to one fifth of the available memory. Throws {@link IllegalArgumentException} if
         * percent is < 0.05 or > 0.8.
         * 
         * @param context A context to use.
         * @param percent Percent of available app memory to use to size memory cache.
         */
        public void setMemCacheSizePercent(Context context, float percent) {
            // Bounds are inclusive. With a 64MB memory class, 0.2 gives round(0.2*64*1048576) =
            // 13421773 bytes.
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.05 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * getMemoryClass(context) * 1024 * 1024);
        }

        private static int getMemoryClass(Context context) {
            return ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        }
    }

}
