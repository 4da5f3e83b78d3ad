/*
 * Replacement for the maker's rating library: plain HTTP GET and UTF-8 reading.
 */
package org.nortalia.apprater.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestApps {

    private static final int TIMEOUT = 15000;

    /**
     * The response body of a GET; an error status throws IOException.
     */
    public static InputStream sendGetInputStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection.getInputStream();
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String getString(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
