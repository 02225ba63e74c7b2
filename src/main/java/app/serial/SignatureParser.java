/*
 * Each public entry point builds a parser over one string and reads it left to right, with pos as
 * the shared cursor. Each private reader consumes exactly its own construct and leaves pos on the
 * next character. parseClassSignature reads formals, a superclass, then types until the text ends.
 * parseMethodSignature reads formals, the parenthesised parameters, the result and any thrown
 * types, then builds an Expression. Class names go through pool.settings.getClassNode. Malformed
 * text ends in IllegalArgumentException, or in an index exception from charAt or substring.
 */
package app.serial;

import androidx.appcompat.widget.y_2;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.typemodel.Binding;
import app.typemodel.ColumnRef;
import app.typemodel.Expression;
import app.typemodel.Generic;
import app.typemodel.IndexedType;
import app.typemodel.Leaf;
import app.typemodel.Repetition;
import app.typemodel.Specialization;
import app.typemodel.Type;
import java.util.ArrayList;
import java.util.List;
import renaming.Config;

/**
 * Reads descriptors and generic signatures into the type model: primitives (ColumnRef), classes
 * (the pool's class cache), arrays (Repetition), type arguments (Generic), wildcards (IndexedType:
 * 0 unbounded, 1 extends, 2 super), type variables (Leaf) and formal type parameters (Binding:
 * name, class bound, first interface bound).
 */
public class SignatureParser {
    private final String text;
    private final Table pool;
    /**
     * Index of the next unread character; it starts at 0 and only ever moves forward.
     */
    private int pos;

    private SignatureParser(String text, Table pool) {
        this.text = text;
        this.pool = pool;
    }

    /** One field descriptor or field signature. */
    public static Type parseType(String text, Table pool) {
        return new SignatureParser(text, pool).type();
    }

    /** A class signature: its formal type parameters, superclass and interfaces. */
    public static Specialization parseClassSignature(Utf8Entry signature, Table pool) {
        SignatureParser p = new SignatureParser(signature.text, pool);
        List<Binding> params = p.formals();
        Type superType = p.type();
        List<Type> interfaces = new ArrayList<>();
        // Every type left after the superclass is an interface. When none are left, the loop never
        // runs and the list stays empty.
        while (p.pos < p.text.length()) {
            interfaces.add(p.type());
        }
        return new Specialization(params, superType, interfaces);
    }

    /**
     * A method descriptor or signature: formal type parameters, parameter types, result and thrown
     * types, made into the method's prototype.
     */
    public static Expression parseMethodSignature(Config cfg, ExecutionContext method, Type owner, String name,
            boolean isInstance, int kind, Utf8Entry prototype, Table pool, boolean varargs, boolean synthetic,
            app.graph4.NodeStore namer, String descriptor) {
        SignatureParser p = new SignatureParser(prototype.text, pool);
        List<Binding> formals = p.formals();
        List<Type> params = new ArrayList<>();
        // Skips the '(' that follows any formals, so the text must have one at this point.
        p.pos++; // '('
        // Example: (ILjava/lang/String;)V gives INT and then the String class node, and pos stops
        // on ')'.
        while (p.text.charAt(p.pos) != ')') {
            params.add(p.type());
        }
        // Steps over ')' so that the result type is read next.
        p.pos++;
        Type result = p.type();
        List<Type> thrown = new ArrayList<>();
        // Each thrown type follows a '^'. A descriptor without them ends after the result, and the
        // loop is skipped.
        while (p.pos < p.text.length() && p.text.charAt(p.pos) == '^') {
            p.pos++;
            thrown.add(p.type());
        }
        // method may be null, in which case the Expression receives no ClassInfo.
        ClassInfo classInfo = method == null ? null : method.classInfo;
        return new Expression(cfg, classInfo, owner, name, isInstance, kind, formals, params, result, thrown,
                varargs, namer, synthetic, descriptor);
    }

    private List<Binding> formals() {
        List<Binding> list = new ArrayList<>();
        // With no '<' at the cursor there are no formals; pos is left where it was and an empty
        // list is returned.
        if (pos >= text.length() || text.charAt(pos) != '<') {
            return list;
        }
        pos++;
        while (text.charAt(pos) != '>') {
            // The name runs up to the next ':'. For example, T:Ljava/lang/Object; gives name T
            // with class bound Object.
            int colon = text.indexOf(':', pos);
            String name = text.substring(pos, colon);
            pos = colon + 1;
            // A second ':' right away means the class bound is empty, as in
            // T::Ljava/lang/Comparable;, so classBound stays null.
            Type classBound = text.charAt(pos) == ':' ? null : type();
            Type interfaceBound = null;
            // Each further ':' starts an interface bound. Every bound is parsed so that pos moves
            // past it, but only the first is kept.
            while (text.charAt(pos) == ':') {
                pos++;
                Type bound = type();
                if (interfaceBound == null) {
                    interfaceBound = bound;
                }
            }
            list.add(new Binding(name, classBound, interfaceBound));
        }
        // Steps over the closing '>'.
        pos++;
        return list;
    }

    private Type type() {
        // The tag is consumed before the switch, so each case starts just past it. The error
        // message reports pos - 1, the index of the tag itself.
        char c = text.charAt(pos++);
        switch (c) {
            case 'Z': return ColumnRef.BOOLEAN;
            case 'B': return ColumnRef.BYTE;
            case 'C': return ColumnRef.CHAR;
            case 'S': return ColumnRef.SHORT;
            case 'I': return ColumnRef.INT;
            case 'J': return ColumnRef.LONG;
            case 'F': return ColumnRef.FLOAT;
            case 'D': return ColumnRef.DOUBLE;
            case 'V': return ColumnRef.VOID;
            case '[': {
                int count = 1;
                while (text.charAt(pos) == '[') {
                    count++;
                    pos++;
                }
                return new Repetition(count, type());
            }
            case 'T': {
                // The type variable's name runs to ';', so TT; gives a Leaf named T.
                int end = text.indexOf(';', pos);
                String name = text.substring(pos, end);
                pos = end + 1;
                return new Leaf(name, pool);
            }
            // '*' is the unbounded wildcard, and the Object class node serves as its bound.
            case '*': return new IndexedType(0, pool.settings.getClassNode("java.lang.Object"));
            case '+': return new IndexedType(1, type());
            case '-': return new IndexedType(2, type());
            case 'L': return classType();
            default: throw new IllegalArgumentException("bad signature " + text + " at " + (pos - 1));
        }
    }

    /** An object type after its 'L': name parts separated by '.' for inner classes, each with type arguments. */
    private Type classType() {
        // name gathers the binary name across all parts; current holds the Generic built for the
        // most recent type arguments.
        StringBuilder name = new StringBuilder();
        Type current = null;
        while (true) {
            char c = text.charAt(pos);
            // Only ';', '<' and '.' end a segment; every other character is appended to the name.
            if (c == ';' || c == '<' || c == '.') {
                pos++;
                if (c == '<') {
                    List<Type> args = new ArrayList<>();
                    while (text.charAt(pos) != '>') {
                        args.add(type());
                    }
                    pos++;
                    // The arguments belong to the name read so far. For example,
                    // Ljava/util/List<TE;>; gives a Generic of List over a Leaf E.
                    current = new Generic(pool.settings.getClassNode(name.toString()), args);
                    // A ';' right after '>' ends the type, and the Generic is returned. Otherwise
                    // a '.' follows for an inner class, and the loop continues.
                    if (text.charAt(pos) == ';') {
                        pos++;
                        return current;
                    }
                    continue;
                }
                if (c == '.') {
                    // Inner parts are joined with '$', so Lp/Outer<TT;>.Inner; builds the name
                    // p/Outer$Inner.
                    name.append('$');
                    continue;
                }
                // At ';', a name without type arguments gives its class node. A Generic with no
                // '$' in its name is returned as it is. Once an inner part has been added, the
                // class node of the whole name is returned instead.
                return current != null && name.indexOf("$") < 0 ? current : pool.settings.getClassNode(name.toString());
            }
            name.append(c);
            pos++;
        }
    }
}
