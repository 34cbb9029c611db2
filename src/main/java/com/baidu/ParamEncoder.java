package com.baidu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes a value safe for a URL query parameter (UTF-8, form encoding); null becomes "".
 */
class ParamEncoder {

    private ParamEncoder() {
    }

    static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding turns a space into "+", so "a b&c" gives "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // every JVM has UTF-8
            throw new IllegalStateException(e);
        }
    }
}
