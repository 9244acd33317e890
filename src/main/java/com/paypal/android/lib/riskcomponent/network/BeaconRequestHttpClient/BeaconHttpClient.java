/*
 * Sends one HTTPS GET request to a URI with headers supplied through setters, and keeps the
 * response body in memory for later retrieval. Callers set the URI and a header map first, then
 * call execute, which returns the status code, and finally read getResponseContent. The body is
 * read only on HTTP 200; any other status stores an empty array. Each execute overwrites the
 * stored content.
 */
package com.paypal.android.lib.riskcomponent.network.BeaconRequestHttpClient;

import android.net.Uri;

import com.paypal.android.lib.riskcomponent.b.c;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class BeaconHttpClient implements IBeaconHttpClient {
    private static final String TAG = BeaconHttpClient.class.getSimpleName();

    private static final int READ_TIMEOUT_MS = 60*1000;
    private static final int CONNECT_TIMEOUT_MS = 60*1000;
    private static final int BUFFER_SIZE = 1024;

    private Uri uri;
    private Map<String, String> headers;
    /**
     * Null until the first execute; afterwards it holds either the full body or an empty array.
     */
    private byte[] responseContent;

    @Override
    public int execute() throws IOException
    {
        HttpsURLConnection urlConnection = null;
        BufferedInputStream in = null;
        int responseCode;

        try {
            // Both setUri and setHeader must have been called first, because a null uri or a null
            // header map throws NullPointerException here or in the loop below.
            URL url = new URL(this.uri.toString());
            // The cast only succeeds for https URLs; an http URL makes this line throw
            // ClassCastException.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            urlConnection.setRequestMethod("GET");

            //set the header info if needed
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
            }

            // The headers must already be applied by this point, since getResponseCode sends the
            // request.
            responseCode = urlConnection.getResponseCode();
            if(responseCode == HttpsURLConnection.HTTP_OK){
                in = new BufferedInputStream(urlConnection.getInputStream());

                // Read inputStream as byte array
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads chunks of up to 1024 bytes until read returns -1, so a 3000-byte body
                // arrives as reads of 1024, 1024 and 952 bytes.
                while ((bytesRead = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }
                this.responseContent = baos.toByteArray();
            }else{
                // Any status other than 200, including other 2xx codes such as 204, yields an
                // empty array rather than null.
                this.responseContent = new byte[0];
            }
        } finally {
            c.a(in);
            c.a((Closeable) null);

            // The connection is null only when URL parsing or opening failed, so there is nothing
            // to disconnect then.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return responseCode;
    }

    @Override
    public byte [] getResponseContent(){
        return responseContent;
    }

    @Override
    // no-op; requests are always sent as GET
    public void setHttpMethod(final String httpMethod){
        //do nothing
    }

    @Override
    public void setUri(final Uri uri){
        this.uri = uri;
    }

    @Override
    public void setHeader(Map<String, String> headers){
        this.headers = headers;
    }
}
