/*
 * Turns the query part of a URL into a key-to-value map, returning an empty map, never null, when
 * the URL has no query.
 */
package ideal.pet.api;

import java.util.HashMap;
import java.util.Map;

public class QueryParser {
    public static Map<String, String> parseQuery(String str) {
        Map<String, String> map = new HashMap();
        String s = extractQuery(str);
        if (s != null) {
            String[] strs = s.split("[&]");
            for (String tmp : strs) {
                // Only the text after the first '=' is kept (a=b=c gives b), later duplicate keys
                // overwrite earlier ones, a bare key maps to "", and empty segments are skipped:
                // "X?A=1&b&&c=" gives a=1, b="", c="".
                String[] kv = tmp.split("[=]");
                if (kv.length > 1) {
                    map.put(kv[0], kv[1]);
                } else if (!kv[0].isEmpty()) {
                    map.put(kv[0], "");
                }
            }
            return map;
        }
        return map;
    }

    private static String extractQuery(String str) {
        // The whole URL is lowercased and only the text between the first and second '?' is used;
        // str must not be null.
        String rawUrl = str.trim().toLowerCase();
        String[] rawTokens = rawUrl.split("[?]");
        return (rawUrl.length() <= 1 || rawTokens.length <= 1 || rawTokens[1] == null) ? null : rawTokens[1];
    }
}
