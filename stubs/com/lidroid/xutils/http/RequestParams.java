// Stand-in for xUtils 2 (not served by any registry): the form fields that a request sends in its body.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {
    private final StringBuilder body = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public byte[] getBody() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
