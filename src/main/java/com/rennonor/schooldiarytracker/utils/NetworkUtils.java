/*
 * Each public method picks the HTTP verb, optional body, optional app-version header and timeout.
 * send then opens the connection and adds the stored session as the Authorization header when
 * there is one. It writes the body as UTF-8 and reads the answer into a ResponseData. Statuses of
 * 400 and above are read from the error stream, compressed bodies are unwrapped, and the finally
 * block disconnects the connection.
 */
package com.rennonor.schooldiarytracker.utils;

import com.rennonor.schooldiarytracker.AppRennonor;
import com.rennonor.schooldiarytracker.models.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS requests to the app's servers with the session's Authorization header. Every answer is
 * read, error bodies too; network failures are thrown for the tasks to tell apart.
 */
public class NetworkUtils {

    /**
     * Applied to connecting and to each read separately, so a slow request can run longer than 30
     * seconds in all.
     */
    private static final int TIMEOUT = 30000;
    /**
     * A location update must not wait long: the next one is only seconds away.
     */
    private static final int SHORT_TIMEOUT = 5000;

    public static ResponseData sendHttpGet(String url) throws IOException {
        return send("GET", url, null, null, TIMEOUT);
    }

    public static ResponseData sendHttpPost(String url, String body) throws IOException {
        return send("POST", url, body, null, TIMEOUT);
    }

    public static ResponseData sendHttpPut(String url, String body) throws IOException {
        return send("PUT", url, body, null, TIMEOUT);
    }

    public static ResponseData sendHttpPostWithTimeOut(String url, String body) throws IOException {
        return send("POST", url, body, null, SHORT_TIMEOUT);
    }

    public static ResponseData sendHttpGetForVersonCheck(String url, String version) throws IOException {
        return send("GET", url, null, version, TIMEOUT);
    }

    private static ResponseData send(String method, String url, String body, String version, int timeout) throws IOException {
        // The cast requires an https URL; an http URL opens a plain HttpURLConnection and fails
        // here with ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Read on every request, so a session stored after login applies to the next call with
            // no other setup.
            String session = PreferenceManager.getAuthorization(AppRennonor.getAppContext());
            if (session != null) {
                connection.setRequestProperty(Constants.AUTHORIZATION, session);
            }
            connection.setRequestProperty(Constants.CONTENT_TYPE, Constants.CONTENT_TYPE_JSON);
            connection.setRequestProperty(Constants.ACCEPT_ENCODING, Constants.ACCEPT_ENCODING_TYPE);
            if (version != null) {
                connection.setRequestProperty(Constants.APP_VERSION, version);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or above comes from the error stream so that the server's error body
            // still reaches the caller; getInputStream would throw instead.
            InputStream in = code >= HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                // A missing stream, as with a body-less error, yields an empty string rather than
                // null.
                return new ResponseData(code, "");
            }
            // Decompressed only when the response's Content-Encoding matches the encoding
            // requested, ignoring case; otherwise the bytes are read as sent.
            if (Constants.ACCEPT_ENCODING_TYPE.equalsIgnoreCase(connection.getHeaderField(Constants.CONTENT_ENCODING))) {
                in = new GZIPInputStream(in);
            }
            return new ResponseData(code, read(in));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Drains the stream in 8 KB chunks, closes it, and decodes the whole body as UTF-8 at the end,
     * so a multi-byte character split across two chunks stays intact.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
