package com.bratetor.data;


// TODO(issue 10)
public class HttpUtil {
    public static String postHttpUrl(String p0, String p1) {
        return null;
    }
    public static String getJson(String p0) {
        return null;
    }
    public static String postUpdateHttpUrl(String p0, String p1, String p2, String p3) {
        return null;
    }
}
