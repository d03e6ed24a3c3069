/*
 * Joins a map's api_url entry with a path, adding no separator between them.
 */
package com.zenbefen.android.factory.util;

import java.util.Map;

public class ConfigureUtils {
    public static Map<String, String> api_map;

    public static String getUrl(Map<String, String> map, String path) {
        return map.get("api_url") + path;
    }
}
