/*
 * Static holder of a lock object and a map from cache keys to parsed documents; lookup parses its
 * string directly and does not read that map.
 */
package app.activity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.text2.CacheKey;
import app.model5.ParsedDocument;
import app.format2.ItemList;

public final class ComponentCache {
    public static final ComponentCache INSTANCE = null;
    public static final ItemList lock = new ItemList();
    public static Map<CacheKey, ParsedDocument> entries = new LinkedHashMap();

    public static final ParsedDocument lookup(String str) {
        return ParsedDocument.parse(str);
    }
}
