/*
 * Sends a form-encoded POST to the base server url plus a path on a new thread, then hands the
 * outcome to an IHttpResult. The url comes from GetMetaData, which is initialised here on first
 * use if its url is still "". Success gives error code 0 with the response body. Any exception,
 * including a non-200 status or a timeout, gives code 1 with the exception text. The callback runs
 * on the worker thread, so callers that touch views must switch threads themselves.
 */
package com.bririnix.baselibrary.http;

import android.content.Context;

import com.bririnix.baselibrary.http.entity.HttpResultEntity;
import com.bririnix.baselibrary.util.GetMetaData;
import com.bririnix.baselibrary.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * SDK 网络请求：在子线程中把参数以表单方式提交到服务端地址 + path，结果交给 IHttpResult
 */
public class MCSdkRequest {

    private static final String TAG = "dyna_MCSdkRequest";
    /**
     * May be null, in which case the result is dropped.
     */
    private final IHttpResult httpResult;

    public MCSdkRequest(IHttpResult httpResult) {
        this.httpResult = httpResult;
    }

    public void post(Context context, final String path, final Map<String, String> params) {
        if ("".equals(GetMetaData.getInstance().getServerUrl())) {
            GetMetaData.getInstance().init(context);
        }
        // Plain concatenation with no separator added, so a server url "S/" and path "p" give
        // "S/p". One of the two must carry the slash.
        final String url = GetMetaData.getInstance().getServerUrl() + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResultEntity entity;
                try {
                    entity = new HttpResultEntity(0, postForm(url, params));
                } catch (Exception e) {
                    MyLog.e(TAG, "request " + url + " failed: " + e);
                    entity = new HttpResultEntity(1, e.toString());
                }
                if (httpResult != null) {
                    httpResult.noticeResult(entity);
                }
            }
        }).start();
    }

    /**
     * Builds the body in the map's iteration order. For example, {a: "x y", b: null} becomes
     * "a=x+y&b=".
     */
    private static String postForm(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty value, so the key is never dropped.
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10-second connect and read timeouts. Hitting either throws, and the caller reports it as
        // code 1.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Any status other than 200 is thrown so it is reported as a failure. The body is not read
        // in that case.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new java.io.IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            // Collects the raw bytes in 4096-byte chunks and decodes them as UTF-8 only at the
            // end, so a multi-byte character split across two chunks still decodes correctly.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }
}
