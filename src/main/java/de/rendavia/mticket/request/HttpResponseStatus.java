/*
 * Carries a request's outcome: a status code fixed at construction, plus a server message and an
 * exception that may be set later. toJson serializes these to a JSON string.
 */
package de.rendavia.mticket.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a request to the mobile service ended: the HTTP status (-1 when none came), the server's
 * message, or the exception that ended it.
 */
public class HttpResponseStatus {
    /**
     * Final and set once; the message and the exception stay null until their setters run.
     */
    private final int statusCode;
    private String serverMessage;
    private Exception exception;

    public HttpResponseStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public Exception getException() {
        return exception;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * {"statusCode", "serverMessage"?, "exception"?}, the exception as its class and message.
     */
    public static String toJson(HttpResponseStatus status) {
        try {
            JSONObject json = new JSONObject();
            json.put("statusCode", status.statusCode);
            // JSONObject.put with a null value leaves the key out, so a missing message or
            // exception gives no key at all.
            json.put("serverMessage", status.serverMessage);
            json.put("exception", status.exception == null ? null : status.exception.toString());
            return json.toString();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers of toJson need not handle JSONException.
            throw new IllegalStateException(e);
        }
    }
}
