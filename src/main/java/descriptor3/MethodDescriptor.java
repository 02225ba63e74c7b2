/*
 * Splits a method descriptor string into parameter and return TypeDescriptors, and can rebuild it
 * with class names remapped through a NameResolver. parse cuts the text between the leading '('
 * and the last ')' (char code 41) into one token per type and hands each token to the
 * TypeDescriptor string constructor; everything after that ')' becomes the return type.
 * toDescriptor runs resolveType over a cloned parameter array and over the return type. It
 * produces a new string only when at least one class name changed.
 */
package descriptor3;

import text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class MethodDescriptor {

    public final TypeDescriptor[] params;
    public final TypeDescriptor returnType;

    public static MethodDescriptor parse(String s) {
        TypeDescriptor[] types;
        int index = s.lastIndexOf(41);
        // The string is rejected if it is shorter than two characters, contains no ')' or does not
        // start with '('. The exception message is a table-derived prefix followed by the input
        // string.
        if (s.length() < 2 || index < 0 || s.charAt(0) != '(') {
            throw new IllegalArgumentException(StringUtils.concat(decode(1, 21, 4182), s));
        }
        // An index of 1 means the string starts with "()", so there are no parameters and the
        // shared empty array is used.
        if (index > 1) {
            String substring = s.substring(1, index);
            ArrayList arrayList = new ArrayList();
            int length = substring.length();
            // i marks where a pending run of '[' characters began, or is -1 when no run is open,
            // so an array prefix stays attached to its element type.
            int i = -1;
            for (int i2 = 0; i2 < length; i2++) {
                char charAt = substring.charAt(i2);
                if (charAt != 'L') {
                    if (charAt != '[') {
                        // For example, "(I[J)V" gives the substring "I[J". At 'I', i becomes 0 and
                        // "I" is added. At '[', i becomes 1. At 'J', substring(1, 3) adds "[J".
                        if (i < 0) {
                            i = i2;
                        }
                        arrayList.add(substring.substring(i, i2 + 1));
                        i = -1;
                    } else if (i < 0) {
                        i = i2;
                    }
                } else {
                    // An 'L' token runs from the 'L' through the first match of the one-character
                    // terminator string. If '[' characters came before it, i2 is rewound to i so
                    // the brackets become part of the token.
                    int indexOf = substring.indexOf(decode(0, 1, 8916), i2);
                    if (i >= 0) {
                        i2 = i;
                    }
                    arrayList.add(substring.substring(i2, indexOf + 1));
                    i = -1;
                    // i2 jumps to the terminator, so the loop's increment resumes just past the
                    // token.
                    i2 = indexOf;
                }
            }
            types = new TypeDescriptor[arrayList.size()];
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                // Each token, bracketed ones included, is parsed with returnDesc false.
                types[i3] = new TypeDescriptor((String) arrayList.get(i3), false);
            }
        } else {
            types = TypeDescriptor.EMPTY_ARRAY;
        }
        // The return type is everything after the last ')'; it is also parsed with returnDesc
        // false.
        return new MethodDescriptor(types, new TypeDescriptor(s.substring(index + 1), false));
    }

    public MethodDescriptor(TypeDescriptor[] types, TypeDescriptor returnType) {
        this.params = types;
        this.returnType = returnType;
    }

    /**
     * Returns a copy with a new class name only when t has sort 8 and the resolver returns a
     * non-null name; otherwise it returns null, which toDescriptor reads as unchanged. Dimensions
     * are kept, so a parsed "[Lfoo;" mapped to bar stays a one-dimensional array.
     */
    public static TypeDescriptor resolveType(TypeDescriptor t, NameResolver resolver) {
        if (t.sort == 8) {
            String s = resolver.lookup(t.className);
            if (s != null) {
                return new TypeDescriptor(t.sort, t.dimensions, s);
            }
        }
        return null;
    }

    public String toDescriptor(NameResolver resolver) {
        TypeDescriptor[] copy;
        TypeDescriptor[] original = this.params;
        // z records whether any parameter or the return type was actually rewritten.
        boolean z = false;
        if (original.length > 0) {
            // Replacements go into a clone, so this.params is never altered.
            copy = (TypeDescriptor[]) original.clone();
            z = false;
            int i = 0;
            while (true) {
                TypeDescriptor[] current = this.params;
                if (i < current.length) {
                    TypeDescriptor resolveType = resolveType(current[i], resolver);
                    if (resolveType != null) {
                        copy[i] = resolveType;
                        z = true;
                    }
                    i++;
                } else {
                    break;
                }
            }
        } else {
            copy = TypeDescriptor.EMPTY_ARRAY;
        }
        TypeDescriptor typeDescriptor = this.returnType;
        TypeDescriptor resolvedReturn = resolveType(typeDescriptor, resolver);
        if (resolvedReturn != null) {
            typeDescriptor = resolvedReturn;
            z = true;
        }
        // If no type was remapped the result is null, not the original text.
        if (!z) {
            return null;
        }
        // The output is the first separator slice, each parameter's toString, the second separator
        // slice, then the return type. For example, a resolver mapping foo to bar turns a
        // parameter Lfoo; into Lbar;.
        StringBuilder sb = new StringBuilder(decode(21, 22, 8172));
        for (TypeDescriptor param : copy) {
            sb.append(param);
        }
        return sb.append(decode(22, 23, 9409)).append(typeDescriptor.toString()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MethodDescriptor)) {
            return false;
        }
        MethodDescriptor methodAttr = (MethodDescriptor) o;
        return this.returnType.equals(methodAttr.returnType) && Arrays.equals(params, methodAttr.params);
    }

    @Override
    public int hashCode() {
        // Only the parameter count goes into the hash, so descriptors that differ only in
        // parameter types collide, while equals still tells them apart.
        return (this.returnType.hashCode() * 31) + this.params.length;
    }

    private static short[] ENCODED_TABLE = {8943, 4127, 4152, 4128, 4151, 4154, 4159, 4146, 4214, 4146, 4147, 4133, 4149, 4132, 4159, 4134, 4130, 4153, 4132, 4204, 4214, 8132, 9448};

    // XOR-decodes the slice [start, end) of the table with the given key
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (ENCODED_TABLE[start + i] ^ key);
        }
        return new String(buffer);
    }
}
