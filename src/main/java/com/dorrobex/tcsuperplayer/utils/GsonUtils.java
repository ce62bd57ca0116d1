/*
 * Shares one Gson instance for turning objects into JSON text and JSON text back into objects of a
 * given class.
 */
package com.dorrobex.tcsuperplayer.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
