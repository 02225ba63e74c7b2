/*
 * Table builds one of these for both method-reference and interface-method-reference entries. Each
 * holds a class index and a name-and-type index. resolve parses the member's descriptor into a
 * method Expression for the owning class. It then tries to replace that expression with the
 * declaration found in the owner class, and after that in the supertypes of the owner's constraint
 * graph. The first match wins. Any lookup failure keeps the parsed expression, and the result is
 * cached either way. getName and getMemberRef go through the same name-and-type entry.
 */
package app.serial;

import androidx.appcompat.widget.y_2;
import app.config.ChainedException;
import app.graph4.NodeStore;
import app.io.ByteReader;
import app.layout.BaseHolder;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.typemodel.Constraint;
import app.typemodel.Expression;
import app.typemodel.Type;
import app.access.TypeKey;
import java.util.Iterator;

public class MemberRef extends BaseHolder {
    private static short[] encoded = {(short) 7954, (short) 8007, (short) 8000, (short) 8007, (short) 8026, (short) 7952, (short) 1076, (short) 1121, (short) 1126, (short) 1121, (short) 1148, (short) 1078, (short) 29082, (short) 29106, (short) 29091, (short) 29119, (short) 29112, (short) 29107, (short) 29175, (short) 29108, (short) 29115, (short) 29110, (short) 29092, (short) 29092, (short) 29086, (short) 29113, (short) 29107, (short) 29106, (short) 29103, (short) 29175, (short) 22448, (short) 22526, (short) 22513, (short) 22525, (short) 22517, (short) 22481, (short) 22526, (short) 22516, (short) 22468, (short) 22505, (short) 22496, (short) 22517, (short) 22489, (short) 22526, (short) 22516, (short) 22517, (short) 22504, (short) 22448};
    /**
     * A single factory shared by every resolve call that parses a signature.
     */
    public static final y_2 factory = new y_2(13);
    public final int classIndex;
    /**
     * Cache for resolve(); it is null until the first call.
     */
    public Expression resolved = null;
    public final int nameIndex;

    public ClassRef getClassRef() {
        return super.getState().classAt(this.classIndex);
    }

    public Expression resolve() {
        if (this.resolved == null) {
            Table context = super.getState();
            Type classType = context.classAt(this.classIndex).resolve();
            // The name-and-type entry gives the descriptor text, which is passed in as both the
            // descriptor entry and its string.
            Utf8Entry nameAndType = context.refAt(this.nameIndex).resolveName();
            Expression method = SignatureParser.parseMethodSignature(context.header, null, classType, getName(), false, 1, nameAndType, context, false, false, factory, nameAndType.text);
            // Look for the declaring method in the owner class first, then in its listed supertypes.
            search:
            {
                Iterator<app.typemodel.ClassType> iterator;
                try {
                    Type raw = classType.getRawType();
                    ClassInfo owner = context.header.findClass(raw);
                    try {
                        ExecutionContext methodNode = owner.findOverride(method);
                        if (methodNode == null) {
                            // A null result is treated as not found, so it takes the same path as
                            // the catch below.
                            throw new NoSuchMethodException();
                        }
                        method = methodNode.expression;
                        break search;
                    } catch (NoSuchMethodException e) {
                        // For one fixed method name the supertype search is skipped and the parsed
                        // expression is kept.
                        if (method.methodName.equals(decode(0, 6, 7982))) {
                            break search;
                        }
                        Constraint graph = owner.getGraph();
                        // If the owner has no constraint graph, there are no supertypes to search,
                        // so the parsed expression stands.
                        if (graph == null) {
                            break search;
                        }
                        iterator = graph.rules.keySet().iterator();
                    }
                } catch (ChainedException e) {
                    // A ChainedException from the class lookup or from getGraph ends the search
                    // and keeps the parsed expression.
                    break search;
                }
                while (true) {
                    try {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        // Each key in the graph's rules is expected to be a Type; its raw type
                        // picks the supertype to search.
                        Type raw = ((Type) iterator.next()).getRawType();
                        ClassInfo supertype = context.header.findClass(raw);
                        try {
                            ExecutionContext methodNode = supertype.findOverride(method);
                            if (methodNode == null) {
                                throw new NoSuchMethodException();
                            }
                            method = methodNode.expression;
                            // The first supertype with a matching override wins; later ones are
                            // not checked.
                            break;
                        } catch (NoSuchMethodException e) {
                        }
                    } catch (ChainedException e) {
                        // A failed class lookup for a supertype ends the walk and keeps whatever
                        // method holds at that point.
                        break;
                    }
                }
            }
            // The result is cached even when no declaration was found, so later calls do not
            // search again.
            this.resolved = method;
        }
        return this.resolved;
    }

    @Override
    public long length() {
        return 5;
    }

    private static String decode(int begin, int end, int key) {
        char[] buffer = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            buffer[i] = (char) (encoded[begin + i] ^ key);
        }
        return new String(buffer);
    }

    @Override
    public Table getState() {
        return super.getState();
    }

    public String getName() {
        // The name comes from the name-and-type entry, not from the class entry.
        return super.getState().refAt(this.nameIndex).resolveClass().text;
    }

    public boolean checkName() {
        // Compares the member name with one fixed name; a null name gives false.
        return decode(6, 12, 1032).equals(getName());
    }

    public MethodRef2 getMemberRef() {
        return super.getState().refAt(this.nameIndex);
    }

    public MemberRef(Table context, ByteReader b, boolean val) {
        super(context);
        ByteReader values = b;
        // Offsets 1 and 3 skip the tag byte and then the class index; both values are unsigned.
        this.classIndex = values.readUnsignedShort(1L);
        this.nameIndex = values.readUnsignedShort(3L);
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(12, 30, 29143)).append(this.classIndex).append(decode(30, 48, 22416)).append(this.nameIndex).toString();
    }
}
