// Stand-in for xUtils 2 (not served by any registry): sends a request, with its form fields if
// it has any, off the main thread with HttpURLConnection and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        // Each call starts its own thread, whereas xUtils runs requests on a shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = new String(fetch(method.name(), url, params), StandardCharsets.UTF_8);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /** The reply's body when the server answers 200; an IOException for anything else. */
    static byte[] fetch(String method, String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (params != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.getOutputStream().write(params.getBody());
            }
            int code = conn.getResponseCode();
            // Any status other than 200, such as 204, fails here, unlike xUtils, which counts
            // every status below 300 as success.
            if (code != 200) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
