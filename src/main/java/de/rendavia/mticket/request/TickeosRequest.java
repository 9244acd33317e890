/*
 * Builds signed, authenticated HTTP requests to the active backend and checks the signed responses
 * that come back. The constructors store the body and set Content-Type and Content-Length.
 * addAuthenticationHeader picks headers from the session's auth type. addRequestSignature then
 * stamps a network-time date and an HMAC-SHA512 over the body, URL and selected headers, so the
 * auth headers must already be on the connection when it runs. Responses are checked with a second
 * HMAC over body, date and content type, and handleResponseStatus turns non-success codes into
 * exceptions, possibly logging the session out first.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.crypto.HashAlgorithms;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.exception.HttpResponseStatusException;
import de.rendavia.mticket.exception.InvalidSignatureException;
import de.rendavia.mticket.helper.DeviceId;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.model.login.Authorization;
import de.rendavia.mticket.model.login.AuthorizationHeader;
import de.rendavia.mticket.session.LoggingLogoutCallback;
import de.rendavia.mticket.session.MobileShopSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class TickeosRequest<T> extends BaseHttpRequest<T> {
    private static final String TAG = "TickeosRequest";

    protected static final String API_SIGNATURE_KEY = "X-Api-Signature";
    protected static final String EOS_DATE_KEY = "X-Eos-Date";
    protected static final String CONTENT_TYPE_KEY = "Content-Type";
    protected static final String CONTENT_TYPE_VALUE_URL_ENCODED = "application/x-www-form-urlencoded";
    protected static final String CONTENT_TYPE_VALUE_CHARSET_UTF8 = "application/json; charset=utf-8";
    protected static final String CONTENT_LENGTH_KEY = "Content-Length";

    protected static final String CONTENT_TYPE_DEFAULT = "application/json";

    /**
     * When true, a 401 response logs out a session whose current auth type is registered and
     * authenticated, before the exception is thrown; setAutoLogout changes it per request.
     */
    protected boolean mAutoLogout = true;

    /**
     * Locale.US keeps day and month names in English whatever the device locale, and the static
     * block below fixes the zone to GMT, matching the literal 'GMT' suffix.
     */
    protected static final SimpleDateFormat DATE_FORMAT_RFC_1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    static {
        DATE_FORMAT_RFC_1123.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * The key string is compared against HttpURLConnection.getRequestMethod() in setData to decide
     * how the body is stored.
     */
    public enum RequestMethod {
        GET("GET"),
        PUT("PUT"),
        DELETE("DELETE"),
        POST("POST");

        public final String key;

        RequestMethod(String key) {
            this.key = key;
        }
    }


    /**
     * Starts with an empty body, which setData turns into "{}" for POST and keeps as "" for PUT.
     */
    public TickeosRequest(Context context, URL url) {
        super(context, url);
        setData("", CONTENT_TYPE_VALUE_CHARSET_UTF8);
    }

    public TickeosRequest(Context context, URL url, String body) {
        super(context, url);
        setData(body, CONTENT_TYPE_VALUE_CHARSET_UTF8);
    }

    /**
     * contentType is written to the Content-Type header, which is also one of the signed request
     * fields.
     */
    public TickeosRequest(Context context, final URL url, String body, String contentType) {
        super(context, url);
        setData(body, contentType);
    }

    @Override
    protected void addAuthenticationHeader() throws AuthRequiredException {
        MobileShopSession session = MainComponentLocator.getMainComponent(getContext()).getSession();

        // Any auth type other than the three handled ones throws AuthRequiredException naming the
        // endpoint path, so no request is sent unauthenticated.
        switch (session.getAuthType()) {
            case ANONYMOUS:
                addAnonymousHeader();
                break;
            case AUTHORIZATION:
                addAuthorizationHeader();
                break;
            case TCONNECT:
                addTConnectHeader();
                break;
            default:
                throw new AuthRequiredException("Authentication required for Endpoint: " + mUrl.getPath());
        }
    }


    /**
     * addRequestProperty appends rather than replaces, so several authorizations sharing a header
     * name all end up on the connection.
     */
    protected void addAuthorizationHeader() {
        MobileShopSession session = MainComponentLocator.getMainComponent(getContext()).getSession();
        for (Authorization authorization : session.getAuthorization()) {
            AuthorizationHeader authHeader = authorization.getHeader();
            mConnection.addRequestProperty(authHeader.getHttpHeaderName(), authHeader.getHttpHeaderValue());
        }
        addDeviceIdentifierHeader();
    }

    protected void addAnonymousHeader() {
        mConnection.addRequestProperty("X-TICKeos-Anonymous", "1");
        addDeviceIdentifierHeader();
    }

    protected void addTConnectHeader() {
        mConnection.addRequestProperty("Authorization", "Bearer " + MainComponentLocator.getMainComponent(getContext()).getSession().getTConnectAccessToken());
        addDeviceIdentifierHeader();
    }

    /**
     * Returns early if Device-Identifier is already present, because addRequestProperty would
     * otherwise add a second value when several header methods run.
     */
    protected void addDeviceIdentifierHeader() {
        Map<String, List<String>> headerMap = mConnection.getRequestProperties();
        if (headerMap.containsKey("Device-Identifier")) {
            return;
        }
        mConnection.addRequestProperty("Device-Identifier", DeviceId.getHashedDeviceId(getContext()));
    }

    @Override
    protected void handleResponseStatus(BaseHttpResponse httpResponse) throws HttpResponseStatusException {
        MobileShopSession session = MainComponentLocator.getMainComponent(getContext()).getSession();

        HttpResponseStatus status = httpResponse.getHttpResponseStatus();

        // 200 and 204 return quietly, 404 also returns without an exception, 401 and every other
        // code throw HttpResponseStatusException.
        switch (status.getStatusCode()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_NO_CONTENT:
                // no problem.
                return;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if (mAutoLogout) {
                    // Logout runs only for a registered, authenticated session, so a 401 on an
                    // anonymous or already logged-out session just throws.
                    if (session.isCurrentAuthTypeRegistered() && session.isAuthenticated()) {
                        session.logout(true, new LoggingLogoutCallback());
                    }
                }
                throw new HttpResponseStatusException(httpResponse);
            case HttpURLConnection.HTTP_NOT_FOUND:
                return;
            default:
                // A null or empty body skips parsing and the exception carries no error dialog; a
                // body that is not valid JSON is logged and the exception is still thrown.
                String bodyString = httpResponse.getBody();
                if (bodyString != null && !bodyString.isEmpty()) {
                    try {
                        final Gson gson = GsonUtils.getGson();
                        final ErrorDialogInfo errorDialogInfo = gson.fromJson(bodyString, ErrorDialogInfo.class);
                        status.setErrorDialog(errorDialogInfo);
                    } catch (JsonParseException e) {
                        LogCat.i(TAG, "handleResponse body: " + httpResponse.getBody());
                    }
                }
                throw new HttpResponseStatusException(httpResponse);
        }
    }

    /**
     * calculates and adds signature to header fields
     */
    @Override
    protected void addRequestSignature() {
        // Uses network time, not the device clock. The date header must be set before signing
        // because the signature reads X-Eos-Date back from the connection.
        // The shared SimpleDateFormat is not thread-safe, so concurrent requests format under its lock.
        String date;
        synchronized (DATE_FORMAT_RFC_1123) {
            date = DATE_FORMAT_RFC_1123.format(new Date(MainComponentLocator.getMainComponent(getContext()).getNetworkTimeUtils().getNetworkTime()));
        }
        // setRequestProperty replaces any earlier date, so exactly one X-Eos-Date value is sent
        // and signed.
        mConnection.setRequestProperty(EOS_DATE_KEY, date);

        // A null body is signed as "" so the body HMAC always has an input; the field itself is
        // updated to "".
        if (mRequestBody == null) {
            mRequestBody = "";
        }

        mConnection.setRequestProperty(API_SIGNATURE_KEY, getApiSignatureForRequest(mConnection, mRequestBody));
    }

    /**
     * Signs
     * "bodyHmac|host|port|path[?query]|date|contentType|authorization|anonymous|sso|userAgent",
     * keying both HMACs with the active backend's API key; missing headers become empty strings so
     * every field keeps its position.
     */
    private static String getApiSignatureForRequest(HttpURLConnection connection, final String requestBody) {
        final String SEPARATOR = "|";

        String bodySignature = HashAlgorithms.getHmacSha512(requestBody, BackendManager.getActiveBackend().getAPIKey());

        StringBuilder headerFieldsForSigning = new StringBuilder();

        URL baseUrl = connection.getURL();

        // A URL with no explicit port returns -1 from getPort, so the scheme default is signed
        // instead, e.g. 443 for https.
        final int port = baseUrl.getPort() != -1 ? baseUrl.getPort() : baseUrl.getDefaultPort();

        // body signature, host, port, path
        headerFieldsForSigning.append(bodySignature)
                .append(SEPARATOR)
                .append(connection.getURL().getHost())
                .append(SEPARATOR)
                .append(port)
                .append(SEPARATOR);


        // With path "/a" and query "b=1" the signed part is "/a?b=1"; with no query it is just
        // "/a".
        if (connection.getURL().getQuery() != null) {
            headerFieldsForSigning.append(connection.getURL().getPath() + "?" + connection.getURL().getQuery());
        } else {
            headerFieldsForSigning.append(connection.getURL().getPath());
        }

        // X-EOS-Date, Content-Type, Authorization, X-TICKeos-Anonymous, X-EOS-SSO, User-Agent
        headerFieldsForSigning.append(SEPARATOR)
                .append(convertNullToEmptyString(connection.getRequestProperty(EOS_DATE_KEY))).append(SEPARATOR)
                .append(convertNullToEmptyString(connection.getRequestProperty(CONTENT_TYPE_KEY))).append(SEPARATOR)
                .append(convertNullToEmptyString(connection.getRequestProperty("Authorization"))).append(SEPARATOR)
                .append(convertNullToEmptyString(connection.getRequestProperty("X-TICKeos-Anonymous")))
                .append(SEPARATOR)
                .append(convertNullToEmptyString(connection.getRequestProperty("X-EOS-SSO"))).append(SEPARATOR)
                .append(convertNullToEmptyString(connection.getRequestProperty("User-Agent")));

        return HashAlgorithms.getHmacSha512(headerFieldsForSigning.toString(), BackendManager.getActiveBackend().getAPIKey());
    }

    @Override
    protected void checkResponseSignature(BaseHttpResponse httpResponse) throws InvalidSignatureException {
        String calculated = getApiSignatureForResponse(httpResponse);
        String sentSignature = httpResponse.getHeaderByName(API_SIGNATURE_KEY);
        // A missing signature header gives null, and equalsIgnoreCase(null) is false, so an
        // unsigned response is rejected; letter case of the signature is ignored.
        if (!calculated.equalsIgnoreCase(sentSignature)) {
            throw new InvalidSignatureException("API-Signature " + sentSignature + " of Server response is invalid");
        }
    }

    /**
     * Signs only "bodyHmac|date|contentType" with the API key; a missing date becomes "", and a
     * missing Content-Type is signed as "application/json".
     */
    private static String getApiSignatureForResponse(BaseHttpResponse httpResponse) {
        final String SEPARATOR = "|";

        String bodySignature = HashAlgorithms.getHmacSha512(httpResponse.getBody(), BackendManager.getActiveBackend().getAPIKey());

        StringBuilder headerFieldsForSigning = new StringBuilder();
        headerFieldsForSigning.append(bodySignature).append(SEPARATOR);

        // date
        headerFieldsForSigning.append(convertNullToEmptyString(httpResponse.getHeaderByName(EOS_DATE_KEY))).append(SEPARATOR);

        //content-type
        if (httpResponse.getHeaderByName(CONTENT_TYPE_KEY) != null) {
            headerFieldsForSigning.append(httpResponse.getHeaderByName(CONTENT_TYPE_KEY));
        } else {
            headerFieldsForSigning.append(CONTENT_TYPE_DEFAULT);
        }

        return HashAlgorithms.getHmacSha512(headerFieldsForSigning.toString(), BackendManager.getActiveBackend().getAPIKey());
    }

    /**
     * @param body        the request body
     * @param contentType e.g. "application/json" or "application/x-www-form-urlencoded"
     */
    protected void setData(final String body, final String contentType) {
        // POST turns a null or empty body into "{}"; PUT keeps the body as given, even null; GET
        // and DELETE leave mRequestBody unchanged.
        if (mConnection.getRequestMethod().equals(RequestMethod.POST.key)) {
            mRequestBody = (body == null || body.length() == 0) ? "{}" : body;
        } else if (mConnection.getRequestMethod().equals(RequestMethod.PUT.key)) {
            mRequestBody = body;
        }

        // Relies on mConnection and its request method already being set up by the base
        // constructor, since the constructors call this right after super.
        mConnection.setRequestProperty(CONTENT_TYPE_KEY, contentType);
        if (mRequestBody == null) {
            mConnection.setRequestProperty(CONTENT_LENGTH_KEY, "0");
        } else {
            // Counts bytes, not characters, using the platform default charset (UTF-8 on Android),
            // so "ä" adds 2 to the length.
            mConnection.setRequestProperty(CONTENT_LENGTH_KEY, String.valueOf(mRequestBody.getBytes().length));
        }
    }

    private static String convertNullToEmptyString(final String string) {
        return string == null ? "" : string;
    }

    /**
     * Every request of this type reports that authentication is required.
     */
    @Override
    protected boolean isAuthenticationRequired() {
        return true;
    }

    public void setAutoLogout(final boolean autoLogout) {
        this.mAutoLogout = autoLogout;
    }
}
