/*
 * Fetches a URL with one GET and returns the whole response body, read into memory in 4096-byte
 * chunks and decoded as UTF-8. Any thrown exception, from a malformed URL to a broken stream, ends
 * in null, the same result as a status other than 200.
 */
package com.valtelor.floating.popup.player.tube;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. Returns the body as a String, or null when the request fails or the status is
 * not 200.
 */
public class HTTPDataHandler {

    public String GetHTTPData(String urlString) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            } finally {
                // Runs on every path, including the early null return for a non-200 status.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
