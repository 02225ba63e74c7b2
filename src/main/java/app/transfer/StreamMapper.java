/*
 * Function whose result is chosen by the int kind fixed at construction, with one shared instance
 * for each kind from 0 to 13. Some kinds read a value from the input, such as a graph node's
 * index, a class info's alias full name, an element's string form or a nilness value's name. Kind
 * 6 joins a map entry's value and key. The rest return a new empty collection on every call, so
 * callers never share one. Every case casts its input first, so a wrong type throws
 * ClassCastException even where the input is not otherwise read.
 */
package app.transfer;

import app.element.Element;
import app.flow.NilnessAnalysis;
import app.text.GraphNode;
import app.index.IndexKey;
import org.slf4j.Logger;
import jadx.core.dex.info.ClassInfo;
import app.router.Marker;
import app.support.LogHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;

public final class StreamMapper implements Function {
    public static final StreamMapper EXTRACT_FIELD = new StreamMapper(0),

    EXTRACT_LIST_FIELD = new StreamMapper(1), TO_STRING = new StreamMapper(2), NEW_LIST = new StreamMapper(3),
            NEW_SET = new StreamMapper(4),

    NEW_MAP = new StreamMapper(5);
    public static final StreamMapper JOIN_ENTRY = new StreamMapper(6);
    public static final StreamMapper NEW_SET_FROM_KEY = new StreamMapper(7),

    NEW_LIST_FROM_KEY = new StreamMapper(8), NEW_LIST_FROM_INTEGER = new StreamMapper(9),

    NEW_SET_FROM_INTEGER = new StreamMapper(10), EXTRACT_NAME = new StreamMapper(11),

    EXTRACT_NAME_2 = new StreamMapper(12), NEW_TREE_SET = new StreamMapper(13);

    public final int kind;

    public StreamMapper(int i) {
        this.kind = i;
    }
    private static short[] ENCODED_STRINGS =
            {-23768};
    @Override
    public final Object apply(Object t) {
        // Kind 13 and any number outside 0 to 12 take the default branch and get a TreeSet.
        switch (kind) {
        case 0:
            GraphNode node = (GraphNode) t;
            return node.index;
        case 1:
            ClassInfo state = (ClassInfo) t;
            return state.getAliasFullName();
        case 2:
            Element element = (Element) t;
            return element.toString();
        case 3:
            Marker marker = (Marker) t;
            Logger log = LogHolder.LOG;
            // The capacity of 2 only sizes the backing array; the list is still empty.
            return new ArrayList<>(2);
        case 4:
            String setKey = (String) t;
            // The key must be a String for the cast to pass, but the set is empty whatever its
            // value.
            return new HashSet<>();
        case 5:
            String mapKey = (String) t;
            return new LinkedHashMap<>();
        case 6:
            Map.Entry entry = (Map.Entry) t;
            // The value comes first: key "k" with value "v" gives "v", then the one decoded
            // separator character, then "k". A non-String key or value throws on the cast.
            return (String) entry.getValue() + decode(0, 1, -23802) + (String) entry.getKey();
        case 7:
            IndexKey indexKey = (IndexKey) t;
            return new HashSet<>();
        case 8:
            String listKey = (String) t;
            return new ArrayList<>();
        case 9:
            Integer listIndex = (Integer) t;
            return new ArrayList<>();
        case 10:
            Integer setIndex = (Integer) t;
            return new HashSet<>();
        case 11:
            NilnessAnalysis.NilnessValue lhs = (NilnessAnalysis.NilnessValue) t;
            // Kinds 11 and 12 behave the same way.
            return lhs.name;
        case 12:
            NilnessAnalysis.NilnessValue type = (NilnessAnalysis.NilnessValue) t;
            return type.name;
        default:
            Integer treeIndex = (Integer) t;
            return new TreeSet<>();
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        return new String(chars);
    }
}
