/*
 * Turns a GET or a form POST into one background request whose outcome comes back through the
 * handler given at construction, the only state the object keeps. get and post only shape the
 * body, where null means no output, and both end in request, which queues the start message and
 * then opens the connection on a new thread. serverUrl is applied inside that thread to every URL
 * before it is opened.
 */
package com.ixmevel.config;

import android.os.Handler;
import android.os.Message;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends one request off the main thread and reports to the handler: message 0 when it starts,
 * then 1 with the Exception or 2 with the response body as a String.
 * When the system property ixmevel.server is set (e.g. http://127.0.0.1:8123), it replaces the
 * scheme, host and port of every URL; path and query stay.
 */
public class AsyncHttpConnection {

    private final Handler handler;

    public AsyncHttpConnection(Handler handler) {
        this.handler = handler;
    }

    public void get(String url) {
        // A null body makes request skip the output stream, so HttpURLConnection keeps its default
        // GET method.
        request(url, null);
    }

    public void post(String url, List<NameValuePair> postData) {
        // Pairs are joined as name=value with '&', each side URL-encoded as UTF-8 and a null value
        // sent as empty; for example (q,"a b") and (p,null) give "q=a+b&p=". An empty list gives
        // "", which is still sent as a POST because the body is not null.
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : postData) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this checked exception is only wrapped to
            // satisfy the compiler.
            throw new RuntimeException(e);
        }
        request(url, body.toString());
    }

    private void request(final String url, final String body) {
        // Sent before the thread starts, so message 0 is queued on the handler ahead of message 1
        // or 2.
        handler.sendMessage(Message.obtain(handler, 0));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Spaces are escaped only after the server rewrite; no other character is
                    // encoded here.
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url).replace(" ", "%20")).openConnection();
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // A status of 400 or more reads the error stream, so an error body still
                    // arrives as message 2; when that stream is null the loop reads nothing and
                    // the result is an empty string.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    connection.disconnect();
                    handler.sendMessage(Message.obtain(handler, 2, bytes.toString("UTF-8")));
                } catch (Exception e) {
                    // Any exception on the thread, from a malformed URL to a failed read, reaches
                    // the handler as message 1 instead of the body.
                    handler.sendMessage(Message.obtain(handler, 1, e));
                }
            }
        }).start();
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("ixmevel.server");
        if (server == null || server.isEmpty()) return url;
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
