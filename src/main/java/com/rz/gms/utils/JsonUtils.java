/*
 * Parses JSON into a given class with one shared Gson instance, which is thread-safe.
 */
package com.rz.gms.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * @return null for text that does not parse
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
