package elreno.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The method, timeout, header fields and body of a request that HttpTask sends.
 */
public class HttpRequest {

    private String mHttpMethod = "GET";
    /**
     * Used for both the connect and the read timeout; 0 keeps the connection's default.
     */
    private int mTimeoutInterval = 0;
    private Map<String, String> mHttpHeaderFields = new LinkedHashMap<String, String>();
    private byte[] mHttpBody;

    public String getHttpMethod() {
        return mHttpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    public int getTimeoutInterval() {
        return mTimeoutInterval;
    }

    public void setTimeoutInterval(int timeoutInMs) {
        mTimeoutInterval = timeoutInMs;
    }

    public Map<String, String> getHttpHeaderFields() {
        return mHttpHeaderFields;
    }

    public void addHttpHeaderField(String name, String value) {
        mHttpHeaderFields.put(name, value);
    }

    /**
     * Null when the request carries no body.
     */
    public byte[] getHttpBody() {
        return mHttpBody;
    }

    public void setHttpBody(byte[] body) {
        mHttpBody = body;
    }
}
