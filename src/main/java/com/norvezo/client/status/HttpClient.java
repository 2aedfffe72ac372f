/*
 * One-shot HTTP calls. get, post and upload all go through send, which returns a Result with the
 * status code and the body text. fetchBytes returns the raw body and downloadFile a success flag,
 * giving null or false on any failure. Every connection comes from open, with the same connect and
 * read timeouts.
 */
package com.norvezo.client.status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests on HttpURLConnection, so the system's proxy setting applies to them.
 */
public final class HttpClient {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 20000;

    public static Result get(String url) {
        return send(url, "GET", null, null, null);
    }

    public static Result post(String url, String body, String contentType) {
        byte[] data = null;
        try {
            // If the encoding fails, data stays null and the POST goes out with no body.
            data = body.getBytes("UTF-8");
        } catch (IOException e) {
        }
        return send(url, "POST", data, contentType, null);
    }

    /**
     * The credential, when given, is sent as a cookie named credential.
     */
    public static Result upload(String url, byte[] data, String contentType, String credential) {
        return send(url, "POST", data, contentType, credential);
    }

    public static byte[] fetchBytes(String url) {
        try {
            HttpURLConnection conn = open(url, "GET");
            // Any status other than 200 gives null, as does any exception.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the body of url as dir/name. The proxy flag is kept for the callers; the system's
     * proxy setting decides the route.
     */
    public static boolean downloadFile(String url, String dir, String name, boolean proxy) {
        byte[] data = fetchBytes(url);
        if (data == null) {
            return false;
        }
        try {
            // The file is written only after the whole download succeeded, so a failed download
            // creates no file.
            OutputStream out = new FileOutputStream(new File(dir, name));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Result send(String url, String method, byte[] body, String contentType,
            String credential) {
        Result result = new Result();
        try {
            HttpURLConnection conn = open(url, method);
            if (credential != null) {
                conn.setRequestProperty("Cookie", "credential=" + credential);
            }
            if (body != null) {
                // Output must be enabled before getOutputStream is called.
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode completes the request and reads the status line.
            result.code = conn.getResponseCode();
            // For codes of 400 and above the body comes from the error stream, which may be null,
            // and then text stays unset.
            InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                result.text = new String(readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            // On any failure the exception's message goes into the Result.
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        return conn;
    }

    /**
     * Reads to the end of the stream in 4 KB chunks, then closes the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
