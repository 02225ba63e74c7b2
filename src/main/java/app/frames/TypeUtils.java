/*
 * Converts between primitive flag bitmasks, array element type codes, integer constant ranges and
 * descriptor strings. intersect ANDs two types' flag bits and maps the result back through
 * fromAccessFlags. Types therefore act as flag sets, and the intersection is null when a
 * combination has no shared instance.
 */
package app.frames;

import descriptor2.ClassType;
import descriptor2.PrimitiveType;
import descriptor2.Type;

public class TypeUtils {
    public static PrimitiveType intersect(PrimitiveType a, PrimitiveType b) {
        return fromAccessFlags(a.access & b.access);
    }
    
    public static Type parseTypeDescriptor(String text) {
        // Counts leading '[' characters as array dimensions. For example, "[[I" gives q = 2 and a
        // ClassType built from "I" with 2. With no brackets, only the first character goes to
        // forChar. An empty or all-bracket string makes charAt throw
        // StringIndexOutOfBoundsException.
        int q = 0;
        while (text.charAt(q) == '[') q++;
        if (q == 0) return PrimitiveType.forChar(text.charAt(q));
        return new ClassType(text.substring(q), q);
    }
    
    /**
     * Maps a combination of type flag bits to its shared type instance, or null if there is none.
     */
    public static PrimitiveType fromAccessFlags(int w) {
        switch (w) {
            case 1: return PrimitiveType.BOOLEAN;
            case 2: return PrimitiveType.CHAR;
            case 4: return PrimitiveType.FLOAT;
            case 8: return PrimitiveType.DOUBLE;
            case 16: return PrimitiveType.BYTE;
            case 32: return PrimitiveType.SHORT;
            case 64: return PrimitiveType.INT_FLAGGED;
            case 128: return PrimitiveType.LONG;
            case 256: return PrimitiveType.VOID;
        }
        // Besides single bits, a few fixed combinations have their own instances. For example, 66
        // = 64 | 2 gives primitiveU. Any other value, including 0, gives null.
        if (w == 66) return PrimitiveType.primitiveU;
        if (w == 98) return PrimitiveType.primitiveV;
        if (w == 114) return PrimitiveType.primitiveW;
        if (w == 115) return PrimitiveType.primitiveX;
        if (w == 112) return PrimitiveType.primitiveY;
        if (w == 96) return PrimitiveType.primitiveZ;
        if (w == 113) return PrimitiveType.primitiveB;
        return null;
    }
    
    /**
     * Maps a primitive array element type code (4 to 11) to its type.
     */
    public static Type fromTypeCode(int w) {
        switch (w) {
            case 4: return PrimitiveType.BOOLEAN;
            case 5: return PrimitiveType.CHAR;
            case 6: return PrimitiveType.FLOAT;
            case 7: return PrimitiveType.DOUBLE;
            case 8: return PrimitiveType.BYTE;
            case 9: return PrimitiveType.SHORT;
            case 10: return PrimitiveType.INT_FLAGGED;
            case 11: return PrimitiveType.LONG;
        }
        // Codes outside 4 to 11 give null.
        return null;
    }
    
    public static PrimitiveType fromIntConstant(int code) {
        // Picks the first inclusive range that fits. For example, 0 or 1 gives primitiveX, 100
        // gives primitiveW, 200 gives primitiveV and -5 gives primitiveY. Values such as 70000 or
        // -40000 fall through to primitiveA.
        if (code >= 0) {
            if (code <= 1) return PrimitiveType.primitiveX;
            if (code <= 127) return PrimitiveType.primitiveW;
            if (code <= 32767) return PrimitiveType.primitiveV;
            if (code <= 65535) return PrimitiveType.primitiveU;
        } else {
            if (code >= -128) return PrimitiveType.primitiveY;
            if (code >= -32768) return PrimitiveType.primitiveZ;
        }
        return PrimitiveType.primitiveA;
    }
}
