/*
 * Turns the throwable from a request into one HttpResponseStatus in the constructor, by checking
 * the throwable's type in a fixed order; the first match wins.
 */
package de.rendavia.mticket.request;

import de.rendavia.mobileservice.core.error.TICKeosException;
import de.rendavia.mticket.exception.HttpResponseStatusException;

import io.ktor.client.plugins.ResponseException;

/**
 * The status of a request that ended with the given throwable: the HTTP status and message the
 * server sent, or -1 with the exception when no status came.
 */
public class BaseHttpResponse {
    private final HttpResponseStatus httpResponseStatus;

    public BaseHttpResponse(Throwable throwable) {
        // Both the status code and the server's message come from this exception.
        if (throwable instanceof TICKeosException) {
            TICKeosException e = (TICKeosException) throwable;
            httpResponseStatus = new HttpResponseStatus(e.getStatusCode());
            httpResponseStatus.setServerMessage(e.getExceptionMessage().getMessage());
        } else if (throwable instanceof HttpResponseStatusException
                && ((HttpResponseStatusException) throwable).getHttpResponseStatus() != null) {
            // Keeps the exception's own status object, not a copy; a null status falls through to
            // the checks below.
            httpResponseStatus = ((HttpResponseStatusException) throwable).getHttpResponseStatus();
        } else if (throwable instanceof ResponseException) {
            httpResponseStatus = new HttpResponseStatus(((ResponseException) throwable).getResponse().getStatus().getValue());
        } else {
            // Only an Exception is kept, so an Error or a null throwable leaves status -1 with no
            // exception.
            httpResponseStatus = new HttpResponseStatus(-1);
            if (throwable instanceof Exception) {
                httpResponseStatus.setException((Exception) throwable);
            }
        }
    }

    public HttpResponseStatus getHttpResponseStatus() {
        return httpResponseStatus;
    }
}
