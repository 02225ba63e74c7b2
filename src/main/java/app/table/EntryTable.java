/*
 * Indexes a list of Attributes by their info name and exposes the result under a fixed ScopeKey.
 * When two attributes share a name, the later one replaces the earlier.
 */
package app.table;

import app.format.Operator;

import app.scope.Keyed;
import app.scope.ScopeKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryTable
  implements Keyed {

    // Static fields
    public static final EntryTable EMPTY =
      new EntryTable(Collections.<Attribute>emptyList());

    // Instance fields
    public final Map<String, Attribute> entries;

    public EntryTable(List<Attribute> list) {
        entries = new HashMap<String, Attribute>(list.size());
        // With duplicate names, `put` keeps the last attribute in list order.
        for (Attribute a : list)
            entries.put(a.info.getName(), a);
    }

    @Override
    public ScopeKey<EntryTable> getKey() {
        return ScopeKey.mBKeys;
    }

    @Override
    public String toString() {
        // The order of the entries follows HashMap iteration, not the order of the input list.
        return Operator.join(entries.values());
    }
}
