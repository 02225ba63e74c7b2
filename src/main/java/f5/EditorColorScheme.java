/*
 * Stores colours as ARGB ints keyed by id in a SparseIntArray. The constructor puts the defaults
 * in through a, and any id never set reads back as the text colour.
 */
package f5;

import android.util.SparseIntArray;

/**
 * The editor's colour scheme: a colour per id. c(id, colour) sets one, a() puts the
 * defaults (it runs on construction; subclasses add theirs after calling it), b(id) reads one.
 * Ids: 1 line divider, 2 line number, 3 line number background, 4 background, 5 text,
 * 6 selection handle, 7/8 blocks, 9 current line, 101.. token kinds.
 */
public class EditorColorScheme {
    private final SparseIntArray colors = new SparseIntArray();

    public EditorColorScheme() {
        // a is overridable and runs before subclass fields are initialised, so an override must
        // not rely on those fields.
        a();
    }

    public void a() {
        c(1, 0xFFEEEEEE);
        c(2, 0xFF808080);
        c(3, 0xFFF5F5F5);
        c(4, 0xFFFFFFFF);
        c(5, 0xFF000000);
        c(6, 0xFF3F51B5);
        c(9, 0x10000000);
    }

    public void c(int id, int color) {
        colors.put(id, color);
    }

    public int b(int id) {
        // An unset id falls back to id 5, and to opaque black if id 5 is unset too. Ids 7, 8 and
        // the token ids get no default here, so they read as the text colour until set.
        return colors.get(id, colors.get(5, 0xFF000000));
    }
}
