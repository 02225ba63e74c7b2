/*
 * For a method whose position has bit 3 set, that sits in a root scope and whose name starts with
 * a decoded prefix, this visitor reads the start of the method's bytecode and sets that method's
 * return type in the shared TypeResolver. It skips leading load and stack instructions, then looks
 * at the first remaining one. For a field instruction it records the field's type, and for an
 * invoke instruction the callee's recorded return type. The walk reaches expressions through
 * fragments, blocks and loops, and ignores elements, callbacks, classes and model definitions.
 */
package app.inline;

import classfile.ClassFile;
import app.value.RangeValue;
import app.value.PairValue;
import app.model9.Response;
import descriptor2.Type;
import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.tree.LoopNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;
import app.location.TaggedNode;
import app.frames.TypeResolver;
import app.tree.ClassNode;
import app.layout.tree.FragmentNode;
import app.tree.ValueNode;
import holder.BaseVisitor;

public class ReferenceRewriter extends BaseVisitor {

    /**
     * Encoded characters read by xorDecode; each call picks a slice and a key, with [0,7) and
     * [7,11) used below.
     */
    private static short[] encodedNames = { 7910, 7908, 7908, 7906, 7924, 7924, 7843, 289, 269, 262, 263 };

    /**
     * The resolver shared with the caller; the return types set by visitExpression are stored in
     * its MethodInfo entries.
     */
    public TypeResolver constantPool;

    public ReferenceRewriter(TypeResolver resolver) {
        this.constantPool = resolver;
    }

    /**
     * XORs each entry in [start, end) with key to give one char; end must not exceed the table
     * length of 11.
     */
    private static String xorDecode(int start, int end, int key) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char) (encodedNames[start + i] ^ key);
        }
        return new String(decoded);
    }

    @Override
    public void visitElement(ElementNode n) {
    }

    @Override
    public void visitFragment(FragmentNode n) {
        walk(n.info);
    }

    @Override
    public void visitValue(ValueNode n) {
        // Every ValueNode reaching this visitor is assumed to be a Block; any other subtype throws
        // ClassCastException.
        Block box = (Block) n;
        walk(box.definitions);
        walk(box.terms);
    }

    @Override
    public void visitCallback(VariableNode n) {
    }

    @Override
    public void visitExpression(ExpressionNode n) {
        int ints = n.position;
        boolean hasFlag = false;
        // Tests bit 3 of position; for example, position 12 gives 12 & 8 = 8, and 8 >>> 3 = 1, so
        // the flag is set.
        if ((ints & 8) >>> 3 != 0) {
            hasFlag = true;
        }
        // If any of the three conditions fails, the method returns without changing the resolver.
        if (!hasFlag || !n.scope.isRoot() || !n.name.startsWith(xorDecode(0, 7, 0x1e87))) {
            return;
        }
        TypeResolver.ClassInfo classInfo = this.constantPool.getClassInfo(n.scope.getLabel());
        // Only classes known to the resolver that have type parameters are handled.
        if (classInfo != null && classInfo.typeParameters != null) {
            ClassFile source = n.source;
            byte[] bytes = ((Response) source.getAttribute(xorDecode(7, 11, 0x0162))).body;
            int offset = 0;
            int opcode = bytes[offset] & 255;
            // Skip leading load and stack instructions
            while ((21 <= opcode && opcode <= 45) || (89 <= opcode && opcode <= 95)) {
                offset++;
                opcode = bytes[offset] & 255;
            }
            // Field instructions copy the field type, invoke instructions the return type of the invoked method
            if (opcode == 178 || opcode == 179 || opcode == 180 || opcode == 181) {
                int highIndex = offset + 1;
                int high = bytes[highIndex] & 255;
                int lowIndex = highIndex + 1;
                TaggedNode constants = source.constants;
                // The two bytes after the opcode form a big-endian constant-pool index; bytes 0x01
                // and 0x02 give 258. The entry's start points to the owner class and its end
                // points to the name-and-type pair.
                RangeValue ref = (RangeValue) constants.getEntry(high << 8 | (bytes[lowIndex] & 255) << 0);
                String owner = constants.lookupName(ref.start);
                PairValue nameAndType = (PairValue) constants.getEntry(ref.end);
                // The field is resolved by owner, name and descriptor, and its type becomes this
                // method's return type.
                Type fieldType = this.constantPool.getFieldType(owner, constants.getNameOf(nameAndType.first), constants.getNameOf(nameAndType.second));
                this.constantPool.getMethodInfo(n.scope.getLabel(), n.name, n.source.descriptor).returnType = fieldType;
            } else if (opcode == 182 || opcode == 183 || opcode == 184 || opcode == 185) {
                byte[] code = bytes;
                int highIndex = offset + 1;
                int high = code[highIndex] & 255;
                int lowIndex = highIndex + 1;
                TaggedNode constants = source.constants;
                RangeValue ref = (RangeValue) constants.getEntry(high << 8 | (code[lowIndex] & 255) << 0);
                String owner = constants.lookupName(ref.start);
                PairValue nameAndType = (PairValue) constants.getEntry(ref.end);
                // The callee is looked up by owner, name and descriptor, and its recorded return
                // type is copied, so it must already have been set for the result to be useful.
                TypeResolver.MethodInfo target = this.constantPool.getMethodInfo(owner, constants.getNameOf(nameAndType.first), constants.getNameOf(nameAndType.second));
                Type returnType = target.returnType;
                this.constantPool.getMethodInfo(n.scope.getLabel(), n.name, n.source.descriptor).returnType = returnType;
            }
        }
    }

    @Override
    public void visitClass(ClassNode n) {
    }

    @Override
    public void visitModelDefinition(ModelDefinition n) {
    }

    @Override
    public void visitLoop(LoopNode n) {
        walk(n.info);
    }
}
