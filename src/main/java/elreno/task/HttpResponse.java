package elreno.task;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The status, header fields and body received for an HttpRequest.
 */
public class HttpResponse {

    private int mStatusCode;
    private Map<String, List<String>> mHeaderFields;
    private long mExpectedContentLength;
    private byte[] mContent;

    public HttpResponse(int statusCode, Map<String, List<String>> headerFields, long expectedContentLength, byte[] content) {
        mStatusCode = statusCode;
        mHeaderFields = headerFields;
        mExpectedContentLength = expectedContentLength;
        mContent = content;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * The header name is matched exactly as the server sent it. An absent header gives an empty
     * list.
     */
    public List<String> getFieldsForHeader(String name) {
        List<String> fields = mHeaderFields == null ? null : mHeaderFields.get(name);
        return fields == null ? Collections.<String> emptyList() : fields;
    }

    /**
     * The Content-Length the server announced; -1 when unknown.
     */
    public long getExpectedContentLength() {
        return mExpectedContentLength;
    }

    public byte[] getContent() {
        return mContent;
    }
}
