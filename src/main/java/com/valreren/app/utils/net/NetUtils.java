/*
 * Detects interception of HTTP traffic, as by a captive portal, by requesting a URL that normally
 * answers 204 No Content.
 */
package com.valreren.app.utils.net;

import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
    private static final String mWalledGardenUrl = "http://clients3.google.com/generate_204";
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

    public static boolean isWalledGardenConnection() {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(mWalledGardenUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a portal's redirect shows up as a non-204 status
            // instead of the page it points to.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            urlConnection.getInputStream();

            // Any response other than 204 means the request was intercepted
            return urlConnection.getResponseCode() != 204;

        } catch (IOException e) {
            Tools.logErrorMessage(e.getMessage());
            // Any I/O failure, including a timeout after 10 seconds on connect or read, returns
            // false, so false alone does not show the network works.
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
