/*
 * Opens an unconnected HttpURLConnection carrying the given User-Agent; a malformed URL throws
 * MalformedURLException, and a non-HTTP scheme fails the cast.
 */
package com.cyreno.mwx2.internal.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    public static HttpURLConnection getHttpUrlConnection(String url, String userAgent) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestProperty("User-Agent", userAgent);
        return urlConnection;
    }
}
