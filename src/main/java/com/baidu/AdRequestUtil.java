package com.baidu;

import android.content.Context;
import android.os.Build;

/**
 * Request state kept between calls: the app's package (from init), the publisher id and the ad
 * placeholder name. fetchAds sets all three before it builds a request.
 */
class AdRequestUtil {

    /**
     * These start as "" so a request built before init or the setters still has every parameter,
     * just empty.
     */
    private static String packageName = "";

    private static String pid = "";

    private static String placeholderName = "";

    private AdRequestUtil() {
    }

    static void init(Context ctx) {
        packageName = ctx.getPackageName();
    }

    static void setPid(String id) {
        pid = id;
    }

    static void setPlaceholderName(String name) {
        placeholderName = name;
    }

    // Which app and device asks: package, Android release and device model.
    static String getClientInfo() {
        // For example, package a.b on Android 4.4, model M1, gives "a.b_4.4_M1". It is encoded
        // before it goes into the URL.
        return packageName + "_" + Build.VERSION.RELEASE + "_" + Build.MODEL;
    }

    // The GET URL for the ad server: the given url with the kept state and the type as its query.
    static String buildRequest(Context ctx, int type, String url, String mode) {
        // The given url must carry no query of its own, since "?pid=" is appended. The type number
        // goes in raw; every other value is form-encoded.
        return new StringBuilder(url).append("?pid=").append(ParamEncoder.encode(pid))
                .append("&placeholder=").append(ParamEncoder.encode(placeholderName))
                .append("&type=").append(type)
                .append("&mode=").append(ParamEncoder.encode(mode))
                .append("&client=").append(ParamEncoder.encode(getClientInfo()))
                .toString();
    }
}
