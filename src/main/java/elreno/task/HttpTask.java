package elreno.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Task that sends one blocking HTTP request over HttpURLConnection. A status of 400 or more is
 * recorded as an HttpTaskError with the status and body, an I/O failure as a TaskError with its
 * cause. Any response received, error statuses included, then goes to translateHttpResponse.
 *
 * @param <T> The type of the result.
 */
public abstract class HttpTask<T> implements Task<T> {

    private static final String TAG = "HttpTask";

    private List<TaskError> mErrors = new ArrayList<TaskError>();
    private volatile boolean mCancelled;
    private volatile HttpURLConnection mConnection;

    protected abstract URL getURL();

    protected abstract void translateHttpResponse(HttpResponse response);

    /**
     * Fills in the request before it is sent; returning false sends nothing.
     */
    protected boolean prepareHttpRequest(HttpRequest httpRequest) {
        return true;
    }

    protected void addError(TaskError error) {
        mErrors.add(error);
    }

    @Override
    public void execute() {
        HttpRequest request = new HttpRequest();
        if (!prepareHttpRequest(request)) {
            return;
        }

        HttpResponse response = null;
        try {
            response = send(request);
            if (response.getStatusCode() >= 400) {
                byte[] body = response.getContent();
                String message = body == null ? null : new String(body, Charset.forName("UTF-8"));
                addError(new HttpTaskError(response.getStatusCode(), message));
            }
        } catch (IOException e) {
            addError(new TaskError(e));
        } finally {
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
            mConnection = null;
        }

        if (response != null) {
            translateHttpResponse(response);
        }
    }

    private HttpResponse send(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) getURL().openConnection();
        mConnection = connection;

        connection.setRequestMethod(request.getHttpMethod());
        connection.setConnectTimeout(request.getTimeoutInterval());
        connection.setReadTimeout(request.getTimeoutInterval());
        for (Map.Entry<String, String> field : request.getHttpHeaderFields().entrySet()) {
            connection.setRequestProperty(field.getKey(), field.getValue());
        }

        byte[] body = request.getHttpBody();
        if (body != null) {
            // Not in streaming mode: there the JDK drops the body of a 401 reply, which holds the
            // service's error.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        int status = connection.getResponseCode();
        // Error bodies come from the error stream, which is null when the server sent none.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] content = in == null ? null : readFully(in);

        return new HttpResponse(status, connection.getHeaderFields(), connection.getContentLength(), content);
    }

    private static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Disconnects a request in progress; its blocked read then fails.
     */
    @Override
    public void cancel() {
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean hasErrors() {
        return !mErrors.isEmpty();
    }

    @Override
    public List<TaskError> getErrors() {
        return mErrors;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
