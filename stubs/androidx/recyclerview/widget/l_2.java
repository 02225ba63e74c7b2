// Stand-in for androidx.recyclerview.widget.DiffUtil under its shrunk name: the pieces that the
// app's inlined Myers diff uses. b_2 Callback (b itemsTheSame, a contentsTheSame, d old size,
// c new size), f_2 Range, g_2 Snake, c_2 Diagonal, d_2 DiffResult (item statuses, moves),
// e_2 PostponedUpdate, a the diagonal order.
package androidx.recyclerview.widget;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class l_2 {
    private l_2() {}

    public static final Comparator<c_2> a = (first, second) -> first.a - second.a;

    /**
     * Lacks getChangePayload, which the library's Callback has, returning null unless overridden.
     */
    public abstract static class b_2 {
        public abstract boolean b(int oldItemPosition, int newItemPosition);

        public abstract boolean a(int oldItemPosition, int newItemPosition);

        public abstract int d();

        public abstract int c();
    }

    /** A run of matching items: x (a), y (b), size (c). */
    public static final class c_2 {
        public final int a;
        public final int b;
        public final int c;

        public c_2(int x, int y, int size) {
            this.a = x;
            this.b = y;
            this.c = size;
        }
    }

    /** A part of both lists still to compare: old a..b, new c..d. */
    public static final class f_2 {
        public int a;
        public int b;
        public int c;
        public int d;

        public f_2() {}

        public f_2(int oldStart, int oldEnd, int newStart, int newEnd) {
            this.a = oldStart;
            this.b = oldEnd;
            this.c = newStart;
            this.d = newEnd;
        }

        public int b() {
            return b - a;
        }

        public int a() {
            return d - c;
        }
    }

    /** The middle snake: start (a, b), end (c, d), e when found going backwards. */
    public static final class g_2 {
        public int a;
        public int b;
        public int c;
        public int d;
        public boolean e;

        public int a() {
            return Math.min(c - a, d - b);
        }
    }

    /** A move not yet matched: its position in its own list (a), current position (b), removal (c). */
    public static final class e_2 {
        public int a;
        public int b;
        public boolean c;

        public e_2(int positionInOwnerList, int currentPosition, boolean removal) {
            this.a = positionInOwnerList;
            this.b = currentPosition;
            this.c = removal;
        }
    }

    /**
     * The diff's result: diagonals (a), the status of each old (b) and new (c) item, the callback
     * (d) and the list sizes (e, f). A status holds the partner position above its low four bits
     * and one flag: 1 unchanged, 2 changed, 4 moved and changed, 8 moved.
     */
    public static final class d_2 {
        private static final int NOT_CHANGED = 1, CHANGED = 2, MOVED_CHANGED = 4, MOVED_NOT_CHANGED = 8;
        public final List<c_2> a;
        public final int[] b;
        public final int[] c;
        public final b_2 d;
        public final int e;
        public final int f;
        public final boolean g;

        public d_2(b_2 callback, List<c_2> diagonals, int[] oldItemStatuses, int[] newItemStatuses, boolean detectMoves) {
            this.a = diagonals;
            this.b = oldItemStatuses;
            this.c = newItemStatuses;
            Arrays.fill(b, 0);
            Arrays.fill(c, 0);
            this.d = callback;
            this.e = callback.d();
            this.f = callback.c();
            this.g = detectMoves;
            c_2 first = diagonals.isEmpty() ? null : diagonals.get(0);
            if (first == null || first.a != 0 || first.b != 0) diagonals.add(0, new c_2(0, 0, 0));
            diagonals.add(new c_2(e, f, 0));
            for (c_2 diagonal : diagonals) {
                for (int offset = 0; offset < diagonal.c; offset++) {
                    int x = diagonal.a + offset;
                    int y = diagonal.b + offset;
                    int flag = callback.a(x, y) ? NOT_CHANGED : CHANGED;
                    b[x] = (y << 4) | flag;
                    c[y] = (x << 4) | flag;
                }
            }
            if (detectMoves) findMoves();
        }

        private void findMoves() {
            int x = 0;
            for (c_2 diagonal : a) {
                while (x < diagonal.a) {
                    if (b[x] == 0) findAddition(x);
                    x++;
                }
                x = diagonal.a + diagonal.c;
            }
        }

        private void findAddition(int x) {
            int y = 0;
            for (c_2 diagonal : a) {
                while (y < diagonal.b) {
                    if (c[y] == 0 && d.b(x, y)) {
                        int flag = d.a(x, y) ? MOVED_NOT_CHANGED : MOVED_CHANGED;
                        b[x] = (y << 4) | flag;
                        c[y] = (x << 4) | flag;
                        return;
                    }
                    y++;
                }
                y = diagonal.b + diagonal.c;
            }
        }

        /** Takes the postponed update of that position and kind, shifting the ones after it. */
        public static e_2 a(Collection<e_2> updates, int position, boolean removal) {
            e_2 found = null;
            Iterator<e_2> iterator = updates.iterator();
            while (iterator.hasNext()) {
                e_2 update = iterator.next();
                if (update.a == position && update.c == removal) {
                    found = update;
                    iterator.remove();
                    break;
                }
            }
            while (iterator.hasNext()) {
                e_2 update = iterator.next();
                if (removal) update.b--;
                else update.b++;
            }
            return found;
        }
    }
}
