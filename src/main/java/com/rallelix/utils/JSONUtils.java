package com.rallelix.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP helpers for the web API. Each returns the reply parsed as a JSON object, or null
 * when the request fails or the reply is not a JSON object; the request tasks report null as an
 * error.
 */
public class JSONUtils {

    private static final int TIMEOUT_MS = 15000;

    public static JSONObject GetJSON(String url) {
        return request(url, null);
    }

    /**
     * Posts body, already form-encoded as key=value& pairs.
     */
    public static JSONObject Post(String url, String body) {
        return request(url, body);
    }

    private static JSONObject request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
