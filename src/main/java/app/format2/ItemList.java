/*
 * Holds a list of records tagged with a kind number. collect looks up two tables by name in a
 * registry, gathers the entries that match the filters into an ItemList of kind 2, and returns
 * null when nothing was found. apply feeds each pipeline item to a visitor that has been wrapped
 * by the item's steps in turn. The kind field does not change what getItems returns.
 */
package app.format2;

import app.config.DirectiveSet;
import annotation.Pipeline;
import app.records.EntryTable;
import app.records.Filter;
import app.records.RecordRegistry;
import records.Step;
import app.transport.HandleProvider;
import app.typemodel.Visitor;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    private static short[] encoded = {2786, 2757, 2782, 2756, 2777, 2781, 2773, 2790, 2777, 2755, 2777, 2770, 2780, 2773,
            2788, 2761, 2752, 2773, 2801, 2782, 2782, 2783, 2756, 2769, 2756, 2777, 2783, 2782, 2755, 7600, 7575, 7564,
            7574, 7563, 7567, 7559, 7595, 7564, 7572, 7563, 7569, 7563, 7552, 7566, 7559, 7606, 7579, 7570, 7559, 7587,
            7564, 7564, 7565, 7574, 7555, 7574, 7563, 7565, 7564, 7569};

    public static ItemList collect(RecordRegistry registry, Filter... filter) {
        String[] header = new String[]{
                decode(0, 29, 2736),
                decode(29, 60, 7650)
        };

        // Entries from the first named table come before those of the second, and each table's own
        // order is kept.
        List tables = new ArrayList();
        {
            for (int i = 0; i < header.length; i++) {
                EntryTable table = (EntryTable) registry.findByName(header[i]);
                // If a table is missing from the registry, or its findEntries gives null, that
                // table is skipped rather than treated as an error.
                if (table == null) {
                    continue;
                }
                List tables1 = table.findEntries(filter);
                if (tables1 == null) {
                    continue;
                }
                tables.addAll(tables1);
            }
            // Callers get null, not an empty ItemList, when neither table supplied any entries.
            if (tables.isEmpty() == false) {
                return new ItemList(tables, 2);
            }
            return null;
        }

    }

    /**
     * A null list makes this a no-op. Each item gets a fresh visitor from the factory, so no
     * visitor state carries over between items.
     */
    public static void apply(HandleProvider visitorFactory, List<? extends Pipeline> items, DirectiveSet options) {
        if (items == null) {
            return;
        }
        for (Pipeline item : items) {
            Visitor visitor = visitorFactory.getHandle();
            // Each step receives the current visitor and returns the next one, so steps s1 and s2
            // give s2.apply(s1.apply(v)). The unchecked cast means a non-Step element fails with
            // ClassCastException inside this loop.
            for (Step applier : (List<Step>) (List) item.path.items) {
                visitor = applier.apply(visitor, options);
            }
            // Only the visitor returned by the last step, or the factory's visitor if there are no
            // steps, sees the item.
            visitor.visitAlias(item);
        }
    }

    /**
     * Set to 1 by the no-argument constructor and to 2 by collect. Kinds 1, 2, 3 and any other
     * value are handled alike.
     */
    public final int kind;
    public List<Version> items;

    public ItemList() {
        kind = 1;
        items = new ArrayList<>();
    }

    public List getItems() {
        switch (kind) {
            case 1:
            case 2:
                return items;
            case 3: {
                return items;
            }
        }
        return items;
    }

    /**
     * The caller's list is stored by reference, so later changes to it show through getItems.
     */
    public ItemList(List items, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
            case 2:
                this.items = items;
                return;
            case 3:
                this.items = items;
                return;
        }
        this.items = items;
    }

    // Decodes a slice of the XOR-encoded string table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
