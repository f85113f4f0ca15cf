/*
 * Runs one HTTP request described entirely by an HttpServiceTaskDelegate. The overridden hooks
 * supply the delegate's URL, copy its method, timeout, headers and body onto the request, and turn
 * the response into a result with the delegate's translator. The raw body is kept so
 * HttpServiceCacheTask can cache it.
 */
package elreno.service.task;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import elreno.task.HttpRequest;
import elreno.task.HttpResponse;
import elreno.task.HttpTask;

public class HttpServiceTask<T> extends HttpTask<T> {

	private HttpServiceTaskDelegate<T> mDelegate;
	private T mResult;
	private byte[] mResponseContent;

	public HttpServiceTask(HttpServiceTaskDelegate<T> delegate) {
		if (delegate == null)
			throw new IllegalArgumentException("Task delegate is null.");

		this.mDelegate = delegate;
	}

	@Override
	protected URL getURL() {
		return mDelegate.httpRequestUrl;
	}

	@Override
	protected boolean prepareHttpRequest(HttpRequest httpRequest) {
		httpRequest.setHttpMethod(mDelegate.getType().toString());
		httpRequest.setTimeoutInterval(mDelegate.requestTimeoutIntervalInMs);
		if (mDelegate.httpHeaders != null) {
			Iterator<String> headerKeys = mDelegate.httpHeaders.keySet().iterator();
			while (headerKeys.hasNext()) {
				String headerKey = headerKeys.next();
				httpRequest.addHttpHeaderField(headerKey, mDelegate.httpHeaders.get(headerKey));
			}
		}

		if ((mDelegate.getType() == HttpServiceTaskDelegate.TaskType.POST) || (mDelegate.getType() == HttpServiceTaskDelegate.TaskType.PUT)) {
			// POST and PUT are both read through the Post delegate type, so a PUT delegate must be
			// a Post instance or this cast fails.
			@SuppressWarnings("unchecked") HttpServiceTaskDelegate.Post<T> postDelegate = (HttpServiceTaskDelegate.Post<T>) mDelegate;
			if (postDelegate.content != null)
				httpRequest.setHttpBody(postDelegate.content);
		}

		// Always allow the delegate to prepare the request
		return true;
	}

	@Override
	protected void translateHttpResponse(HttpResponse response) {
		List<String> contentTypeHeaderFields = response.getFieldsForHeader("Content-Type");
		if (contentTypeHeaderFields.size() == 0) {
			// The lowercase spelling is tried only when the first lookup finds nothing.
			contentTypeHeaderFields = response.getFieldsForHeader("content-type");
		}

		// A missing Content-Type counts as an error only when a body is expected; with an expected
		// length of zero or less the content still goes to the translator.
		if ((contentTypeHeaderFields.size() == 0) && (response.getExpectedContentLength() > 0)) {
			addError(new HttpServiceResponseError("Invalid service response header."));
		} else {
			mResponseContent = response.getContent();
			// hasErrors() tells the translator whether errors were already recorded on this task.
			mResult = mDelegate.responseTranslator.translateContent(contentTypeHeaderFields, mResponseContent, hasErrors());
		}
	}

	/**
	 * Package-private accessor that HttpServiceCacheTask uses to store the untranslated body.
	 */
	byte[] getResponseContent() {
		return mResponseContent;
	}

	@Override
	public boolean hasResult() {
		// hasResult depends only on the translator returning a non-null value, not on the error
		// list.
		return mResult != null;
	}

	@Override
	public T getResult() {
		return mResult;
	}


}
