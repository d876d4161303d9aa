/*
 * Fetches a URL with a plain GET over HttpURLConnection and returns the body as UTF-8 text. It
 * returns null on any status other than 200 and on any exception.
 */
package com.mivalio.mapfiles;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequester {

    /**
     * The body of a GET, or null when the request fails.
     */
    public String getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading are each capped at 15 seconds; a timeout throws, lands in the
            // catch and yields null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Disconnecting in finally runs on every path, including the early null returns.
                connection.disconnect();
            }
        }
    }
}
