/*
 * Rewrites scoped terms whose scope type is not primitive but normalizes through
 * TypeUtils.unboxedType to a primitive, when the inner argument's type converts to that primitive
 * by a kind Checks.isWidening accepts. symbolTable, keyed by the scope type's name, supplies the
 * method type. The scope and the argument are detached, joined into a call chain on the scope's
 * reference, tagged with CLASS_KEY and inserted before the term. The static initializer fills
 * symbolTable once, at class load, from eight descriptors in the encoded table. On a failure other
 * than ThreadDeath or VirtualMachineError it falls back to an empty map.
 */
package app.rewrite2;

import app.codec.TypedKey;
import app.codec2.ConnectionState;
import eval.EvalResult;
import app.types.CachedTypeResolver;
import app.types.MethodType;
import app.types.SignatureParser;
import app.types.ClassVersion;
import app.types.TypeNode;
import app.types.TypeUtils;
import ast.Call;
import ast.Condition;
import ast.ContextVisitor;
import ast.ExprResolver;
import ast.Node2;
import ast.ExprNode;
import ast.ScopedTerm;
import ast.TypeKeys;
import codec2.Checks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SymbolRemapper extends ContextVisitor<Void> {

    /**
     * Used only to type the inner argument of each scoped term.
     */
    public final ExprResolver converter;

    public SymbolRemapper(ConnectionState context) {
        super(context);
        this.converter = new ExprResolver(context);
    }

    @Override
    public Void visitScopedTerm(ScopedTerm term, Void arg) {
        // Post-order: nested scoped terms are rewritten before this one.
        visitChildren(term, (Void) arg);
        ExprNode scope = term.getScope();
        TypeNode valType = scope.getTypeValue();
        // Acts only when the scope type is not primitive but normalizes to a primitive, and the
        // inner argument's type converts to that primitive without a cast (conversion kinds 1..3).
        if (valType != null && !valType.isPrimitive()) {
            TypeNode normalized = TypeUtils.unboxedType(valType);
            if (normalized.isPrimitive()) {
                Condition arg1 = term.getInner();
                EvalResult argType = converter.apply(arg1);
                if (argType != null) {
                    TypeNode typeNode = argType.type;
                    if (typeNode != null && Checks.isWidening(TypeUtils.conversionKind(normalized, typeNode))) {
                        // Lookup uses the same name form the static initializer uses as keys. A
                        // missing entry leaves the term as it is, which is every case when the
                        // table fell back to empty.
                        MethodType newMethodTypeNode = symbolTable.get(valType.getName());
                        if (newMethodTypeNode != null) {
                            // Both nodes are detached before reuse, so each has one parent; the
                            // call is built from the scope's reference with the inner argument as
                            // its only argument.
                            scope.detach();
                            arg1.detach();
                            Condition[] args = { arg1 };
                            Call call = scope.toRef().createChain(decode(373, 380, 4687), args);
                            // The call and its callee get the same CLASS_KEY method type.
                            TypedKey key = TypeKeys.CLASS_KEY;
                            call.attributes.setValue(key, newMethodTypeNode);
                            ((Node2) call.getCallee()).attributes.setValue(key, newMethodTypeNode);
                            term.insertBefore(call);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Requires context.annotation to be non-null; its level is read once per root passed to visit.
     */
    @Override
    public void visit(Node2 term) {
        // Terms in a class whose file version is below 1.5 (no valueOf on the box types) are skipped entirely.
        if (context.annotation.getLevel().compareTo(ClassVersion.V1_5) < 0) {
            return;
        }
        term.accept(this, null);
    }

    /**
     * Filled once by the static initializer. Keys are the parsed owner types' names, and each
     * value is the member parsed with the shared method name and that entry's signature.
     */
    public static final Map<String, MethodType> symbolTable;

    // XOR-decodes a slice of the encoded table.
    private static String decode(int a, int b, int c) {
        // The result has b - a chars, from index a inclusive to b exclusive, each XORed with the
        // same key c; bad bounds throw as arrays do.
        char[] buffer = new char[b - a];
        for (int i = 0; i < b - a; i++) {
            buffer[i] = (char) (encodedNames[a + i] ^ c);
        }
        return new String(buffer);
    }

    /**
     * Read in fixed slices: eight descriptor slices ending at 366, then two shorter slices, one
     * read by the static initializer and one by visitScopedTerm, each with its own key.
     */
    private static short[] encodedNames = new short[] { 119, 124, 107, 124, 50, 113, 124, 115, 122, 50, 95, 114, 114, 113, 120, 124, 115, 51, 107, 124, 113, 104, 120, 82, 123, 39, 53, 71, 52, 81, 119, 124, 107, 124, 50, 113, 124, 115, 122, 50, 95, 114, 114, 113, 120, 124, 115, 38, 6425, 6418, 6405, 6418, 6492, 6431, 6418, 6429, 6420, 6492, 6448, 6427, 6418, 6401, 6418, 6416, 6407, 6422, 6401, 6493, 6405, 6418, 6431, 6406, 6422, 6460, 6421, 6473, 6491, 6448, 6490, 6463, 6425, 6418, 6405, 6418, 6492, 6431, 6418, 6429, 6420, 6492, 6448, 6427, 6418, 6401, 6418, 6416, 6407, 6422, 6401, 6472, 1285, 1294, 1305, 1294, 1344, 1283, 1294, 1281, 1288, 1344, 1325, 1302, 1307, 1290, 1345, 1305, 1294, 1283, 1306, 1290, 1312, 1289, 1365, 1351, 1325, 1350, 1315, 1285, 1294, 1305, 1294, 1344, 1283, 1294, 1281, 1288, 1344, 1325, 1302, 1307, 1290, 1364, 6912, 6923, 6940, 6923, 6981, 6918, 6923, 6916, 6925, 6981, 6969, 6914, 6917, 6936, 6942, 6980, 6940, 6923, 6918, 6943, 6927, 6949, 6924, 6992, 6978, 6969, 6979, 6950, 6912, 6923, 6940, 6923, 6981, 6918, 6923, 6916, 6925, 6981, 6969, 6914, 6917, 6936, 6942, 6993, 10468, 10479, 10488, 10479, 10401, 10466, 10479, 10464, 10473, 10401, 10439, 10464, 10490, 10475, 10473, 10475, 10492, 10400, 10488, 10479, 10466, 10491, 10475, 10433, 10472, 10420, 10406, 10439, 10407, 10434, 10468, 10479, 10488, 10479, 10401, 10466, 10479, 10464, 10473, 10401, 10439, 10464, 10490, 10475, 10473, 10475, 10492, 10421, 4386, 4393, 4414, 4393, 4455, 4388, 4393, 4390, 4399, 4455, 4356, 4391, 4390, 4399, 4454, 4414, 4393, 4388, 4413, 4397, 4359, 4398, 4466, 4448, 4354, 4449, 4356, 4386, 4393, 4414, 4393, 4455, 4388, 4393, 4390, 4399, 4467, 6992, 7003, 6988, 7003, 6933, 6998, 7003, 6996, 7005, 6933, 7036, 6998, 6997, 7003, 6990, 6932, 6988, 7003, 6998, 6991, 7007, 7029, 7004, 6912, 6930, 7036, 6931, 7030, 6992, 7003, 6988, 7003, 6933, 6998, 7003, 6996, 7005, 6933, 7036, 6998, 6997, 7003, 6990, 6913, 2822, 2829, 2842, 2829, 2883, 2816, 2829, 2818, 2827, 2883, 2856, 2819, 2841, 2830, 2816, 2825, 2882, 2842, 2829, 2816, 2841, 2825, 2851, 2826, 2902, 2884, 2856, 2885, 2848, 2822, 2829, 2842, 2829, 2883, 2816, 2829, 2818, 2827, 2883, 2856, 2819, 2841, 2830, 2816, 2825, 2903, 12029, 12010, 12007, 12030, 12014, 11972, 12013, 4665, 4654, 4643, 4666, 4650, 4608, 4649 };

    static {
        Map<String, MethodType> table;
        try {
            String[] descriptors = new String[] { decode(0, 48, 29), decode(48, 100, 6515), decode(100, 142, 1391), decode(142, 186, 7018), decode(186, 234, 10382), decode(234, 276, 4424), decode(276, 320, 6970), decode(320, 366, 2924) };
            SignatureParser parser = new SignatureParser(CachedTypeResolver.getInstance());
            HashMap<String, MethodType> map = new HashMap<>();
            // table points at the map before the loop, so success leaves it filled; on failure the
            // catch replaces it, discarding any entries already added.
            table = map;
            for (int i = 0; i < 8; i++) {
                String desc = descriptors[i];
                // The owner part ends before the first char code 46; if none is present, indexOf
                // gives -1, substring throws, and the catch leaves the table empty.
                TypeNode ownerTypeNode = parser.parseDescriptor(desc.substring(0, desc.indexOf(46)));
                String methodName = decode(366, 373, 11915);
                // The signature is everything after the first char code 58; if none is present,
                // indexOf gives -1 and the whole string is used.
                String signature = desc.substring(desc.indexOf(58) + 1);
                MethodType newMethodTypeNode = parser.parseMember(ownerTypeNode, methodName, signature);
                // Two descriptors with the same owner name would leave only the later entry.
                map.put(ownerTypeNode.getName(), newMethodTypeNode);
            }
        } catch (Throwable error) {
            // ThreadDeath and VirtualMachineError propagate; any other error, including a parse
            // failure, gives an empty table, so visitScopedTerm never rewrites.
            if (error instanceof ThreadDeath || error instanceof VirtualMachineError) {
                throw error;
            }
            table = Collections.emptyMap();
        }
        symbolTable = table;
    }
}
