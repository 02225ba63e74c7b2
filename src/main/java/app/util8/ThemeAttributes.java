package app.util8;

/**
 * Ids in fixed order: four framework ids first, then four application ids.
 */
public final class ThemeAttributes {

    // Framework and application attribute resource ids.
    public static final int[] themeAttrIds = {16842802, 16843295, 16843436, 16843437, 2130903659, 2130903660, 2130903661,
            2130903662};
}
