/*
 * Sends POST requests and returns the response body as a string, or null on any failure. request
 * form-encodes a map and post sends a JSON string, and both go through send. send applies the
 * server override, sets 15-second timeouts, writes the body and reads the reply only on HTTP 200.
 * Request and response are logged under the caller's tag.
 */
package com.welrilio.sdk.net;

import com.welrilio.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求。系统属性welrilio.server（如http://127.0.0.1:8400）设置时，替换所有请求地址的协议、主机和端口
 */
public class HttpClient {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * 表单POST
     *
     * @return 响应内容，失败时为null
     */
    public static String request(String tag, String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // Entries are joined with & in the map's iteration order, each key and value
            // URL-encoded as UTF-8; a null value is sent as an empty one, so {a=1, b=null} becomes
            // a=1&b=.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // URLEncoder.encode with a charset name declares a checked exception; any failure here
            // returns null before anything is sent.
            e.printStackTrace();
            return null;
        }
        return send(tag, url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
    }

    /**
     * JSON POST
     *
     * @return 响应内容，失败时为null
     */
    public static String post(String tag, String url, String json) {
        return send(tag, url, "application/json; charset=UTF-8", json);
    }

    private static String send(String tag, String url, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            String target = resolve(url);
            // The resolved address is logged, so the log shows where the request actually went.
            LogUtil.log(tag + " request " + target + " " + body);
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns null, the same as a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.warn(tag + " response code " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads in 4 KB chunks until the end of the stream, then decodes the whole body as
            // UTF-8 at once, so a multibyte character split across chunks is not broken.
            while ((length = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            in.close();
            String response = bytes.toString("UTF-8");
            LogUtil.log(tag + " response " + response);
            return response;
        } catch (Exception e) {
            LogUtil.warn(tag + " failed: " + e);
            return null;
        } finally {
            // The connection is released on every path, including early returns and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String resolve(String url) throws Exception {
        // The property is read on every call, so setting it at run time takes effect on the next
        // request; a null or empty value leaves URLs unchanged.
        String server = System.getProperty("welrilio.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + new URL(url).getFile();
    }
}
