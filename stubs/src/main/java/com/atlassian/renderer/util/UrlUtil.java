// Stand-in for the host (renderer utilities): URL helpers.
package com.atlassian.renderer.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * @return the parameters of the URL's query string (after '?'), decoded; a name given twice
     *         keeps its first value
     */
    public static Map<String, String> getQueryParameters(String url) {
        Map<String, String> result = new LinkedHashMap<>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return result;
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.putIfAbsent(name, value);
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // the caller may hand over a URL that is decoded already; a stray '%' then stays
            return s;
        }
    }
}
