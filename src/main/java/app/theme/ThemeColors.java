/*
 * Color scheme that starts from EditorColorScheme's defaults and then overwrites a set of numbered
 * color slots with fixed ARGB values.
 */
package app.theme;

import f5.EditorColorScheme;

public final class ThemeColors extends EditorColorScheme {
    // Applies the base defaults, then overrides selected color slots with ARGB values.
    @Override
    public void a() {
        super.a();
        // Each long literal is an unsigned 0xAARRGGBB value, and the int cast keeps its bits. For
        // example, 4294967295L becomes -1, opaque white, and 4278190080L becomes opaque black.
        c(101, (int) 4286578688L);
        c(102, (int) 4278197155L);
        c(103, (int) 4286611456L);
        c(104, (int) 4279718123L);
        c(105, (int) 4279718123L);
        c(107, (int) 4278615319L);
        c(106, (int) 4280307808L);
        c(108, (int) 4287401100L);
        c(4, (int) 4294967295L);
        c(5, (int) 4278190080L);
        c(3, (int) 4293980400L);
        c(2, (int) 4289769648L);
        c(1, (int) 4289769648L);
        c(11, (int) 4289111718L);
        c(12, (int) 4283848278L);
        c(6, (int) 4281759416L);
        c(29, (int) 4281489725L);
        c(9, (int) 4294965987L);
        c(7, (int) 4282557941L);
        c(8, (int) 4282557941L);
        c(14, (int) 4292730333L);
        c(15, (int) 4288256409L);
        c(31, (int) 4292730333L);
    }
}
