/*
 * Stream helpers for cache entries: raw bytes pass through buffered streams, while text is stored
 * Base64-encoded. Writers log and swallow an IOException, then close their wrapper in a finally
 * block. Readers copy input into memory in chunks of up to 1024 bytes. On a read error, readBytes
 * returns null and readString returns an empty string.
 */
package elreno.cache;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheIO {

    private CacheIO() {
        // Left empty intentionally
    }

    private static final String TAG = "CacheIO";

    /**
     * A null array writes nothing. Otherwise, closing the BufferedOutputStream in the finally
     * block also closes outStream, so the caller gets it back closed whether or not the write
     * succeeded.
     */
    public static void writeBytes(OutputStream outStream, byte[] bytes) {
        if (bytes != null) {
            BufferedOutputStream writer = new BufferedOutputStream(outStream);
            try {
                try {
                    writer.write(bytes);
                    writer.flush();
                } catch (IOException e) {
                    if (Log.isLoggable(TAG, Log.ERROR)) {
                        Log.e(TAG, "writeBytesToDisk - " + e);
                    }
                }
            } finally {
                try {
                    writer.close();
                } catch (IOException e) {
                    // Do nothing, just make sure exit gracefully.
                }
            }
        }
    }

    public static byte[] readBytes(InputStream inputStream) {
        BufferedInputStream inStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Copies up to 1024 bytes per read until read returns -1 at end of stream. For
            // example, a 2500-byte entry is typically copied as chunks of 1024, 1024 and 452.
            while ((len = inStream.read(buffer, 0, buffer.length)) > 0) {
                data.write(buffer, 0, len);
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "createValueFromInputStream - " + e);
            }
            // Returns null instead of the partial data, so a failed read looks like a cache miss
            // to the caller.
            return null;
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                // Do nothing, just make sure exits gracefully.
            }
        }
        return data.toByteArray();
    }

    /**
     * A null str throws NullPointerException at getBytes, which is not caught here. The bytes use
     * the platform default charset, matching the decoding in readString. NO_CLOSE leaves outStream
     * open, but the encoder must still be closed, because closing is what writes its final encoded
     * block.
     */
    public static void writeString(OutputStream outStream, String str) {
        /*
         * Text data is stored Base64-encoded.
         */
        Base64OutputStream writer = new Base64OutputStream(outStream, Base64.NO_CLOSE);
        try {
            try {
                writer.write(str.getBytes());
                writer.flush();
            } catch (IOException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "writeJSONStringToDisk - " + e);
                }
            }
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                // Do nothing, just make sure exits gracefully.
            }
        }
    }

    public static String readString(InputStream inputStream) {
        String json = null;
        // A null stream yields an empty string rather than null.
        if (inputStream == null) {
            json = "";
        } else {
            // Create a Base64 input stream
            Base64InputStream inStream = new Base64InputStream(inputStream, Base64.NO_CLOSE);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = inStream.read(buffer, 0, buffer.length)) > 0) {
                    data.write(buffer, 0, len);
                }
                // Decodes with the platform default charset, the same one writeString used to
                // produce the bytes.
                json = new String(data.toByteArray());
            } catch (IOException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "createValueFromInputStream - " + e);
                }
                json = ""; // return back an empty string if error occurred while reading from cache
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                    // Do nothing, just make sure exits gracefully.
                }
            }
        }

        return json;
    }

}
