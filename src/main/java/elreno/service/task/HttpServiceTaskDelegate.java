/*
 * Describes an HTTP request as a URL, a header map, a timeout and a method fixed by the subclass,
 * each carrying a ResponseTranslator that turns the raw response into a typed result. Post adds a
 * byte body, and Put inherits it by extending Post. A translator gets the response MIME types, the
 * body bytes and an error flag; every translator except BooleanResponseTranslator returns null
 * when the flag is set. The JSON translators check the content type, turn the bytes into a String
 * and hand it to translateJSON, which deserializes through JacksonUtil.
 */
package elreno.service.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import elreno.domain.EmptyResponse;
import elreno.util.BitmapUtil;
import elreno.util.JacksonUtil;

/**
 * Describes an HTTP request with type specific subclasses.
 */
public abstract class HttpServiceTaskDelegate<T> {
    public static final String TAG = "HttpServiceTaskDelegate";
    public URL httpRequestUrl;
    public Map<String, String> httpHeaders = new HashMap<String, String>();
    public int requestTimeoutIntervalInMs = 0;

    /**
     * Each constant carries the HTTP method name that toString returns, so PUT prints as "PUT".
     */
    enum TaskType {
        DELETE("DELETE"),
        GET("GET"),
        POST("POST"),
        PUT("PUT");

        private String text;

        TaskType(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    public ResponseTranslator<T> responseTranslator;

    /**
     * Package-private, so only code in this package can read which method a request uses.
     */
    abstract TaskType getType();

    /**
     * Represents a delete request.
     */
    public static class Delete<T> extends HttpServiceTaskDelegate<T> {
        @Override
        TaskType getType() {
            return TaskType.DELETE;
        }
    }

    /**
     * Represents a get request.
     */
    public static class Get<T> extends HttpServiceTaskDelegate<T> {
        @Override
        TaskType getType() {
            return TaskType.GET;
        }

    }

    /**
     * Represents a post request.
     */
    public static class Post<T> extends HttpServiceTaskDelegate<T> {
        /**
         * Request body bytes; Put inherits this field, so put and post requests both carry a body.
         */
        public byte[] content;

        @Override
        TaskType getType() {
            return TaskType.POST;
        }
    }

    /**
     * Represents a put request.
     */
    public static class Put<T> extends Post<T> {
        /**
         * Only the reported method differs from Post; the body handling is inherited unchanged.
         */
        @Override
        TaskType getType() {
            return TaskType.PUT;
        }
    }

    /**
     * Ignores the body and MIME types, so a caller can tell success (a fresh EmptyResponse) from
     * failure (null) without parsing anything.
     */
    static public class EmptyResponseTranslator extends ResponseTranslator<EmptyResponse> {        @Override
        public EmptyResponse translateContent(List<String> mimeTypes, byte[] content, boolean hasErrors) {
            if (hasErrors) {
                return null;
            }

            return new EmptyResponse();
        }
    }

    @SuppressWarnings("unused")
    static public class ResourceResponseTranslator<T> extends JsonResponseTranslator<T> {
        private T resource;

        public ResourceResponseTranslator(Class<T> resourceClass, T resource) {
            super(resourceClass);
            this.resource = resource;
        }

        @Override
        public T translateJSON(String json) {
            try {
                Class<T> resourceClass = getResourceClass();
                Map obj = JacksonUtil.fromJson(json, Map.class);

                // getField finds only a public field named id, and the parsed value is assigned as
                // is, so its JSON type must fit the field type or set throws.
                Field id = resourceClass.getField("id");
                id.set(resource, obj.get("id"));

            } catch (Exception e) {
                // A missing field, a type mismatch or bad JSON is only logged, and the resource
                // comes back without a new id.
                Log.e(TAG, e.toString(), e);

            }
            return resource;
        }
    }

    static public class BooleanResponseTranslator extends ResponseTranslator<Boolean> {
        @Override
        public Boolean translateContent(List<String> mimeTypes, byte[] contents, boolean hasErrors) {
            return !hasErrors;
        }
    }

    static public class BitmapResponseTranslator extends ResponseTranslator<Bitmap> {
        /**
         * Zero means no downsampling; both sizes must be positive before a sample size is worked
         * out.
         */
        private int desiredWidth = 0;
        private int desiredHeight = 0;

        public BitmapResponseTranslator() {
        }

        public BitmapResponseTranslator(int width, int height) {
            desiredWidth = width;
            desiredHeight = height;
        }

        @Override
        public Bitmap translateContent(List<String> mimeTypes, byte[] contents, boolean hasError) {

            // If there's error or an empty response then just return.
            if (hasError || contents == null) {
                return null;
            }

            // Default options.
            BitmapFactory.Options options = new BitmapFactory.Options();

            // If the desired width and height have been set, then we'll request a down sampled size.
            if (desiredWidth > 0 && desiredHeight > 0) {
                // Calc the down sampling to use.
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this pass only fills the image dimensions into
                // options and allocates no pixels.
                BitmapFactory.decodeByteArray(contents, 0, contents.length, options);
                options.inSampleSize = BitmapUtil.calculateInSampleSize(options, desiredWidth, desiredHeight);

                // Without this reset, the second decode would also read bounds only and return no
                // bitmap.
                options.inJustDecodeBounds = false;
            }

            // Decode bytes with options.
            return BitmapFactory.decodeByteArray(contents, 0, contents.length, options);
        }
    }

    static public class BinaryResponseTranslator extends ResponseTranslator<byte[]> {
        @Override
        public byte[] translateContent(List<String> mimeTypes, byte[] contents, boolean hasErrors) {
            if (hasErrors) {
                return null;
            }
            // Returns the body array itself, so changes made by the caller reach the same bytes.
            return contents;
        }
    }

    @SuppressWarnings("unused")
    static public class JsonListResponseTranslator<T> extends JsonResponseTranslator<List<T>> {
        private Class<T> resourceClass;

        public JsonListResponseTranslator(Class<T> resourceClass) {
            // The parent gets a null class, so its getResourceClass is null here; the element
            // class is kept separately for the overridden translateJSON.
            super(null);
            this.resourceClass = resourceClass;
        }

        @Override
        public List<T> translateJSON(String json) {

            // Make an attempt to deserialize.
            List<T> resources = null;
            try {
                if (resourceClass != null) {
                    resources = JacksonUtil.fromJsonArray(json, resourceClass);
                }
            } catch (Exception e) {
                // Reached only when resourceClass is non-null; the result stays null on a parse
                // failure or when no element class was given.
                Log.e(TAG, "Invalid JSON for resource " + resourceClass.toString());
            }

            return resources;
        }
    }

    static public class JsonResponseTranslator<T> extends ResponseTranslator<T> {

        public JsonResponseTranslator(Class<T> resourceClass) {
            super();
            this.mResourceClass = resourceClass;
        }

        @Override
        public T translateContent(List<String> mimeTypes, byte[] contents, boolean hasErrors) {

            // If there's no contents, return null.
            if (hasErrors || null == contents) {
                return null;
            }

            // Only content types starting with "application/json" are treated as JSON.
            boolean jsonContent = false;
            // mimeTypes must not be null; the test ignores case, so "Application/JSON;
            // charset=utf-8" counts as JSON.
            for (String contentType : mimeTypes) {
                if (contentType.toLowerCase(Locale.US).startsWith("application/json")) {
                    jsonContent = true;
                    break;
                }
            }

            if (!jsonContent) {
                Log.w(TAG, "The content type is not JSON.");
                return null;
            }

            // First we need to convert the byte array to a Java string.
            String content;
            try {
                // Decodes with the platform default charset; a body too large to copy into a
                // String yields null instead of an error.
                content = new String(contents);
            } catch (OutOfMemoryError e) {
                return null;
            }

            return translateJSON(content);
        }

        public T translateJSON(String json) {
            // Make an attempt to deserialize.
            T resource = null;
            try {
                if (getResourceClass() != null) {
                    resource = JacksonUtil.fromJson(json, getResourceClass());
                }
            } catch (Exception e) {
                Log.e(TAG, "Invalid JSON for resource " + mResourceClass.toString());
                // Try to rever this to something non-null that can be consumed
                try {
                    // After a parse failure the caller gets an empty instance from the no-argument
                    // constructor; if that cannot be built, the result stays null.
                    resource = getResourceClass().newInstance();
                } catch (InstantiationException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }

            return resource;
        }

        /**
         * Set once by the constructor; null for JsonListResponseTranslator.
         */
        private Class<T> mResourceClass;

        protected Class<T> getResourceClass() {
            return mResourceClass;
        }
    }

    abstract public static class ResponseTranslator<T> {
        public abstract T translateContent(List<String> mimeTypes, byte[] contents, boolean hasErrors);

        public T translateJSON(String json) {
            ArrayList<String> mimeTypes = new ArrayList<String>();
            mimeTypes.add("application/json");
            // Wraps the string as error-free application/json content so a translator that only
            // implements translateContent can accept JSON text; JsonResponseTranslator overrides
            // this and parses directly.
            return translateContent(mimeTypes, json.getBytes(), false);
        }
    }
}
