package app.resources2;

/**
 * Groups five constant int arrays of resource attribute ids. The arrays are final references but
 * their elements stay writable. sizeAttrs repeats the first value of themeAttrs.
 */
public final class ResourceIds {

    public static final int[] themeAttrs = {16843173, 16843551, 2130903082};

    public static final int[] layoutAttrs = {2130903407, 2130903408, 2130903409, 2130903410, 2130903411, 2130903412, 2130903413};

    public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903405, 2130903414, 2130903415, 2130903416, 2130903946};

    public static final int[] colorAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] sizeAttrs = {16843173, 16844052};
}
