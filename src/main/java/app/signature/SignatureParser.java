/*
 * Walks a generic signature string in the class-file signature format one char at a time,
 * producing TypeSignature values for formal type parameters, class types, type variables, arrays
 * and descriptor chars. position starts at -1 and next pre-increments it, peekIs looks one char
 * ahead without moving, and mark records where a name begins so takeSlice returns the text from
 * mark up to position. parseFormalTypeParameters, parseClassType and parseType call one another
 * recursively over that shared cursor, so each assumes the previous call left position on the last
 * char it consumed.
 */
package app.signature;

import exception.AppException;
import logging.Logger2;
import logging.LoggerFactory;
import app.scope.BaseScope;
import app.scope.ScopeApi;
import strings.StringUtils;
import app.table.Attribute;
import types.TypeSignature;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SignatureParser {
    /**
     * Gets the signature parser for the scope.
     *
     * @param scope The scope.
     * @return The signature parser, or {@code null}
     * if the attribute is absent.
     */
    public static SignatureParser fromAttribute(ScopeApi scope) {
        // Looks the attribute up by a decoded name; an absent attribute gives null, so callers
        // must check.
        Attribute attribute = ((BaseScope) scope).store
                .findAttribute(encodedStrings(0, 27, 0 * 29 + 5510 - 0 * 29));
        if (null == attribute) {
            return null;
        }
        // The value is a list of parts: a single part is used as is and several are concatenated
        // in order, so ["Ljava/util/List<", "TT;>;"] becomes one signature.
        List<String> parts = (List<String>) attribute.getValue();
        String sig;
        if (parts.size() == 1) {
            sig = parts.get(0);
        } else {
            StringBuilder builder = new StringBuilder();
            for (String part : parts) {
                builder.append(part);
            }
            sig = builder.toString();
        }
        return new SignatureParser(sig);
    }

    public static final Logger2 LOGGER =
            LoggerFactory.getLogger(SignatureParser.class);
    public final String source;
    public final int length;
    /**
     * Index of the last consumed char; -1 before any read.
     */
    public int position;
    /**
     * Start of the slice takeSlice returns; callers set it before scanning a name.
     */
    public int mark;

    /**
     * Parse the formal type parameters of a class or method.
     *
     * @return A map of variable names to bounds.
     */
    public Map<TypeSignature, List<TypeSignature>>
    parseFormalTypeParameters() {
        // No leading '<' means no type parameters, and nothing is consumed.
        if (!peekIs('<')) {
            return Collections.emptyMap();
        }
        Map<TypeSignature, List<TypeSignature>>
                map = new LinkedHashMap<>(2);
        expect('<');
        // The loop test's next() consumes the first char of the name, so mark lands on it; for
        // "<T:Ljava/lang/Object;>" mark is 1, the scan stops on ':' at 2, and the name is "T".
        while (!peekIs('>') && 0 != next()) {
            // Store parameter name
            mark = position;
            boolean flag = false;
            for (char ch; '\0' != (ch = next()); ) {
                if (':' == ch) {
                    flag = true;
                    break;
                }
            }
            String name;
            // A name with no ':' rewinds to mark, logs the whole source and abandons the map,
            // returning an empty one instead of throwing.
            if (!flag) {
                position = mark;
                name = null;
            } else {
                name = takeSlice();
            }
            if (null == name) {
                LOGGER.log(encodedStrings(63, 90, 0 * 29 + 9679 - 0 * 29), source);
                return Collections.emptyMap();
            }
            // Chew formal bound style
            if (peekIs(':')) {
                next();
            }
            List<TypeSignature> list = Collections.emptyList();
            // Get bounds (one or more)
            boolean hasMore;
            do {
                TypeSignature bound = parseType();
                // Object bounds are dropped, so "T:Ljava/lang/Object;" maps T to an empty list;
                // the LinkedList is made only once a real bound appears.
                if (!bound.equals(TypeSignature.OBJECT)) {
                    if (list.isEmpty()) {
                        list = new LinkedList<>();
                    }
                    list.add(bound);
                }
                // Interface bounds
                hasMore = peekIs(':');
                if (hasMore) {
                    expect(':');
                }
            } while (hasMore);
            // LinkedHashMap keeps declaration order, and a repeated name replaces the earlier
            // entry.
            map.put(new TypeSignature.TypeVariable(name), list);
        }
        // A signature that ends before '>' fails here with AppException.
        expect('>');
        return map;
    }

    /**
     * Expects position on the 'L' (or, for an inner class, on the first char of its name) with
     * mark set there; scans to '<' or ';' and returns null if the input ends first.
     */
    public final TypeSignature parseClassType(boolean inner) {
        mark = position;
        char ch;
        for (; ; ) {
            ch = next();
            if (0 == ch) {
                return null;
            }
            if ('<' == ch || ';' == ch) {
                break;
            }
        }
        TypeSignature defaultType;
        // Non-parameterized types end with semicolon
        if (';' == ch) {
            String text;
            if (inner) {
                text = takeSlice().replace('/', '.');
            } else {
                // A plain outer type keeps the whole descriptor with its 'L' and ';', so
                // "Ljava/lang/String;" stays as is, while an inner name drops the terminator and
                // has '/' turned into '.'.
                text = mark < position ? source.substring(mark, position + 1) : "";
            }
            defaultType = TypeSignature.DEFAULT;
            return new TypeSignature.BaseType(text);
        }
        // The raw name runs from the 'L' up to but not including '<', and outer types get a
        // decoded one-char suffix.
        String clazz = takeSlice();
        if (!inner) {
            clazz = StringUtils.concat(clazz, encodedStrings(90, 91, 0 * 907 + 907 - 0 * 907));
        }
        LinkedList<TypeSignature> list = new LinkedList<>();
        TypeSignature type;
        do {
            // '*' gives an unbounded wildcard of kind 0, '+' an upper bound of kind 1 and '-' a
            // lower bound of kind -1; anything else is read as a full type argument.
            if (peekIs('*')) {
                next();
                defaultType = TypeSignature.DEFAULT;
                type = new TypeSignature.WildcardType(TypeSignature.OBJECT, 0);
            } else if (peekIs('+')) {
                next();
                TypeSignature bound = parseType();
                defaultType = TypeSignature.DEFAULT;
                type = new TypeSignature.WildcardType(bound, 1);
            } else if (peekIs('-')) {
                next();
                TypeSignature bound = parseType();
                defaultType = TypeSignature.DEFAULT;
                type = new TypeSignature.WildcardType(bound, -1);
            } else {
                type = parseType();
            }
            // Arguments are read until one comes back null or the next char is '>'.
            if (null != type) {
                list.add(type);
            }
        } while (null != type && !peekIs('>'));
        // Consume the type arguments
        TypeSignature[] args = list.toArray(new TypeSignature[list.size()]);
        expect('>');
        defaultType = TypeSignature.DEFAULT;
        TypeSignature.ClassType ctype = new TypeSignature.ClassType(clazz, args);
        // A '.' after the arguments starts an inner class: the dot and the first char of the inner
        // name are consumed, the inner part is parsed recursively, and the result wraps the outer
        // ClassType with the inner name and arguments.
        if (peekIs('.')) {
            expect('.');
            next();
            TypeSignature inType = parseClassType(true);
            if (null == inType) {
                throw new AppException(androidx.activity.result.a_2
                        .a(encodedStrings(91, 112, 3974)).append(describePosition()).toString());
            }
            clazz = ((TypeSignature.BaseType) inType).name;
            TypeSignature[] a2 = inType.typeArguments();
            return new TypeSignature.ClassType(ctype, clazz, a2);
        } else {
            // Otherwise the generic type must end in ';'.
            expect(';');
        }
        return ctype;
    }

    public TypeSignature parseType() {
        // next() runs before mark is set, so mark points at the tag char itself; parseClassType
        // relies on this to include the 'L'.
        char ch = next();
        mark = position;
        if (0 != ch) {
            TypeSignature type;
            switch (ch) {
                case 'L':
                    type = parseClassType(false);
                    if (null != type) {
                        return type;
                    }
                    break;
                // For 'T' the first char of the name is consumed before mark, then the scan runs
                // to ';', so "TK;" yields the variable K; with no ';' position rewinds and
                // AppException follows.
                case 'T': {
                    next();
                    boolean found = false;
                    mark = position;
                    for (char ch2; '\0' != (ch2 = next()); ) {
                        if (';' == ch2) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        position = mark;
                    } else {
                        String name = takeSlice();
                        TypeSignature defaultType = TypeSignature.DEFAULT;
                        return new TypeSignature.TypeVariable(name);
                    }
                    break;
                }

                // '[' nests, so "[[I" gives an array of an array of whatever forDescriptor returns
                // for 'I'.
                case '[': {
                    TypeSignature element = parseType();
                    TypeSignature defaultType = TypeSignature.DEFAULT;
                    return new TypeSignature.ArrayType(element);
                }

                default:
                    // Other tags go to TypeSignature.forDescriptor; an unknown tag, like a null
                    // class type, ends in AppException with the position appended.
                    type = TypeSignature.forDescriptor(ch);
                    if (null != type) {
                        return type;
                    }
                    break;
            }
            throw new AppException(androidx.activity.result.a_2
                    .a(encodedStrings(112, 130, 0 * 7 + 3854 - 0 * 7)).append(describePosition()).toString());
        }
        // End of input returns null rather than throwing, which the type-argument loop uses as a
        // stop.
        return null;
    }

    private static short[] encodedStrings = {5602, 5607, 5610, 5616, 5615, 5613, 5544, 5607, 5608, 5608, 5609, 5618, 5607, 5618, 5615, 5609, 5608, 5544, 5589, 5615, 5601, 5608, 5607, 5618, 5619, 5620, 5603, 2123, 2151, 2150, 2171, 2173, 2149, 2157, 2088, 2175, 2170, 2151, 2150, 2159, 2088, 2155, 2144, 2153, 2170, 2098, 2088, 2095, 4404, 4403, 4402, 4398, 4403, 4404, 1047, 1052, 1040, 1091, 1113, 1111, 1118, 1034, 1040, 9612, 9646, 9633, 9704, 9659, 9711, 9663, 9646, 9661, 9660, 9642, 9711, 9640, 9642, 9633, 9642, 9661, 9638, 9644, 9711, 9634, 9646, 9663, 9717, 9711, 9652, 9650, 0 * 544 + 944 - 0 * 544, 4040, 4073, 4006, 4079, 4072, 4072, 4067, 4084, 4006, 4082, 4095, 4086, 4067, 4006, 4064, 4073, 4083, 4072, 4066, 4028, 4006, 3917, 3951, 3936, 3881, 3962, 3886, 3966, 3951, 3964, 3965, 3947, 3886, 3962, 3959, 3966, 3947, 3892, 3886, 3930, 3867, 3854, 3930, 3850, 3861, 3849, 3859, 3854, 3859, 3861, 3860, 3930, 4032, 4040, 4039, 4041, 4039};

    private static String encodedStrings(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Create a new signature parser.
     *
     * @param type The type signature.
     */
    public SignatureParser(String type) {
        source = type;
        length = type.length();
        // Starting at -1 makes the first next() read index 0.
        position = -1;
        mark = 0;
    }


    /**
     * Consume the next character.
     *
     * @param ch The character to match.
     */
    public final void expect(char ch) {
        // Consumes exactly one char even on a mismatch; the message holds the char found, the one
        // expected and the position.
        char nch = next();
        if (ch != nch) {
            throw new AppException(encodedStrings(27, 48, 4 * 400 + 2056 - 4 * 400) + nch
                    + encodedStrings(48, 54, 4371) + ch
                    + encodedStrings(54, 63, 1072) + describePosition());
        }
    }

    /**
     * Get a formatted string showing the position in the source string.
     *
     * @return The description.
     */
    public final String describePosition() {
        // Past the end there is no char to show, so only the source is returned.
        if (position >= source.length()) {
            return source;
        }
        return source
                + encodedStrings(130, 143, 0 * 99 + 3962 - 0 * 99)
                + position
                + encodedStrings(143, 146, 4064)
                + source.charAt(position)
                + encodedStrings(146, 148, 4078);
    }

    /**
     * Test whether the next character matches the input.
     *
     * @param ch The character to test.
     * @return {@code true} if the next character is found.
     */
    public final boolean peekIs(char ch) {
        // Looks at position + 1 without moving; false at end of input.
        int i = position + 1;
        return i < length && source.charAt(i) == ch;
    }

    /**
     * Consume the next character, returning {@code '\0'}
     * if the value is greater than or equal to the length of the input.
     *
     * @return The next character or {@code '\0'}.
     */
    public final char next() {
        // Always advances position, even past the end, so repeated calls there keep returning '\0'
        // while position grows.
        return ++position >= length ? '\0' : source.charAt(position);
    }

    /**
     * Get the current slice from the mark to the position in the
     * string's input.
     *
     * @return The slice.
     */
    public final String takeSlice() {
        // Half-open [mark, position), so the char at position, usually the terminator, is
        // excluded; empty when mark is not before position.
        return mark < position
                ? source.substring(mark, position)
                : "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Wraps the current slice in braces, so mark 1 and position 5 on "Ljava/lang/String;" give
        // "L{java}/lang/String;".
        if (-1 == position) {
            return source;
        }
        return source.substring(0, mark) + '{'
                + source.substring(mark, position) + '}'
                + source.substring(position);
    }
}
