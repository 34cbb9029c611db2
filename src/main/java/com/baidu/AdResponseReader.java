/*
 * Performs one HTTP GET with the same timeout for connecting and for reading, and returns the
 * whole body decoded as UTF-8. It returns null for a non-200 status or an IOException, logging
 * either case through AdLog, and it disconnects the connection on every path.
 */
package com.baidu;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the ad request (a GET) and hands back the reply body as text; null on any failure.
 */
class AdResponseReader {

    private static final int TIMEOUT_MS = 10000;

    private AdResponseReader() {
    }

    static String read(Context ctx, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // getResponseCode is what sends the request, so a failure to connect shows up here as
            // an IOException and goes to the catch below.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                AdLog.log("AdResponseReader.read", "HTTP " + status + " from " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                // The bytes are collected whole before decoding, so a multibyte UTF-8 character
                // split across two reads stays intact.
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AdLog.logError("AdResponseReader.read", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
