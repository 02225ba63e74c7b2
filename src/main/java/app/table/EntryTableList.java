/*
 * A growable list of EntryTables, exposed under its own ScopeKey and printed by joining the
 * tables.
 */
package app.table;

import app.format.Operator;

import app.scope.Keyed;
import app.scope.ScopeKey;

import java.util.ArrayList;
import java.util.List;

public class EntryTableList
  implements Keyed {

    // Instance fields
    public final List<EntryTable> tables;

    public EntryTableList(int size) {
        // `size` only sets the initial capacity, so the list starts empty.
        tables = new ArrayList<EntryTable>(size);
    }

    @Override
    public ScopeKey<EntryTableList> getKey() {
        return ScopeKey.mCKeys;
    }

    @Override
    public String toString() {
        return Operator.join(tables);
    }
}
