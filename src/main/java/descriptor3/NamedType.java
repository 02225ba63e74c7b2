/*
 * Pairs a type name with the TypeDescriptor parsed from it and provides four predefined instances
 * built from table-derived names. resolve remaps the class name through a NameResolver and returns
 * the new descriptor string, or null when nothing changes. Equality and hashing use only the
 * parsed type, not the name.
 */
package descriptor3;

public final class NamedType {

    private static short[] ENCODED_TABLE = {598, 624, 635, 620, 635, 565, 630, 635, 628, 637, 565, 595, 628, 622, 639, 637, 639, 616, 545, 8038, 8000, 8011, 8028, 8011, 7941, 8006, 8011, 8004, 8013, 7941, 8038, 8005, 8004, 8013, 7953, 5156, 5122, 5129, 5150, 5129, 5191, 5124, 5129, 5126, 5135, 5191, 5166, 5124, 5127, 5129, 5148, 5203, 7023, 6985, 6978, 6997, 6978, 6924, 6991, 6978, 6989, 6980, 6924, 7015, 6988, 6998, 6977, 6991, 6982, 6936};
    public static final NamedType KIND_ONE = new NamedType(decode(0, 19, 538));
    public static final NamedType KIND_TWO = new NamedType(decode(19, 35, 7978));
    public static final NamedType KIND_THREE = new NamedType(decode(35, 52, 5224));
    public static final NamedType KIND_FOUR = new NamedType(decode(52, 70, 6947));
    public final TypeDescriptor type;
    public final String name;

    /**
     * The name is parsed with returnDesc false, so a single character becomes a primitive sort and
     * an "L...;" name becomes sort 8.
     */
    public NamedType(String name) {
        type = new TypeDescriptor(name, false);
        this.name = name;
    }

    /**
     * Only sort-8 types can be renamed, and dimensions carry over. For example, "[Lfoo;" with foo
     * mapped to bar gives "[Lbar;". A null result means the type is not sort 8 or the resolver had
     * no mapping.
     */
    public String resolve(NameResolver resolver) {
        TypeDescriptor t = this.type;
        if (t.sort == 8) {
            String s = resolver.lookup(t.className);
            if (s != null) {
                TypeDescriptor current = this.type;
                return new TypeDescriptor(current.sort, current.dimensions, s).toString();
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof NamedType)) {
            return false;
        } else {
            NamedType typeAttr = (NamedType) o;
            return this.type.equals(typeAttr.type);
        }
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }

    // XOR-decodes the slice [start, end) of the table with the given key
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (ENCODED_TABLE[start + i] ^ key);
        }
        return new String(buffer);
    }
}
