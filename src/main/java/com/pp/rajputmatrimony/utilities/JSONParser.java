/*
 * Makes blocking HTTP calls with a 15 s connect timeout and a 30 s read timeout, and returns the
 * whole response body as a UTF-8 string. A map of params is form-encoded and handed to the String
 * overload, which writes it as the POST body; a GET sends only the URL. Any IOException, including
 * the one getInputStream throws for an HTTP error status, is printed and becomes null, so callers
 * must check for null.
 */
package com.pp.rajputmatrimony.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to the backend and returns the response body, or null when the request fails.
 */
public class JSONParser {

    public String doGetRequest(String url) {
        try {
            HttpURLConnection connection = open(url);
            return read(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts the params form-encoded (application/x-www-form-urlencoded, UTF-8). */
    public String doPostRequest(String url, HashMap<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An '&' goes only between pairs, so {a=1, b=x y} gives "a=1&b=x+y"; the pair
                // order follows the HashMap's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            return doPostRequest(url, body.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts a body that is already form-encoded, so that its fields stay out of the address. */
    public String doPostRequest(String url, String form) {
        try {
            HttpURLConnection connection = open(url);
            // setDoOutput has to come before getOutputStream, and the body is written and closed
            // before read asks for the response.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return read(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are collected first and decoded once, so a multi-byte character split
            // across two buffer reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // Disconnects even when reading fails.
            connection.disconnect();
        }
    }
}
