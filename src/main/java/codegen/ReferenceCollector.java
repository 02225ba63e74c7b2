/*
 * Collects, from a visited tree, the class references that need an entry in refCounts, and the
 * largest node index reached. register runs the nested NameCollector over the holder's target
 * first, which fills keptNames. It then walks the same target with this visitor. Class, wildcard
 * and type-parameter visits feed collectReference, which reads keptNames, addedNames,
 * packagePrefix and context to decide what is added. The constructor derives packagePrefix from
 * the slash-separated name it is given. visitedTypes stops any one named value's type from being
 * walked twice.
 */
package codegen;

import app.core.EntryCollector;

import descriptor2.ClassType;
import descriptor2.Term;

import nodes.NamedNode;
import nodes2.OwnedNode;

import holder.BaseVisitor;
import holder.Holder;

import app.io.ResourceSource;

import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;

import nodes.Assignment;
import nodes.BaseNode;
import nodes.BinaryNode;
import nodes.Binding;
import nodes.BoolNode;
import nodes.Declaration;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.FloatLiteral;
import nodes.Grouping;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Marker;
import nodes.Operand;
import nodes.Label;
import nodes.Reference;
import nodes.TaggedNode;
import nodes.Template;
import nodes.TernaryNode;
import nodes.TextNode;
import nodes.ValueNode;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;

import app.tree3.Element;

import syntax.tree.Visitable;
import syntax.tree.TypeParam;
import syntax.tree.Wildcard;

import app.tree.FlagNode;
import app.tree.ClassNode;
import app.tree.LinkNode;
import app.tree.LoopNode;
import syntax.tree.TypeNode;

import java.util.HashSet;

/**
 * Walks a tree and does two things. It keeps maxLevel as the largest index seen on any visited
 * node. It also records in refCounts the class references that need an entry. Each node visitor
 * raises maxLevel before it descends, so maxLevel never decreases during a walk.
 */
public class ReferenceCollector extends BaseVisitor {
    /**
     * Read only through decrypt; collectReference compares against its first ten entries.
     */
    private static short[] encrypted = {5828, 5839, 5848, 5839, 5761, 5826, 5839, 5824, 5833, 5761};
    /**
     * Keyed by internal name: a repeated reference raises the existing entry's count instead of
     * adding a second entry.
     */
    public EntryCollector refCounts = new EntryCollector(0);
    /**
     * Starts at 0, so a walk that meets only indices of zero or below leaves it at 0.
     */
    public int maxLevel = 0;
    /**
     * Filled by NameCollector during register, before the main walk, because collectReference
     * reads it to skip names declared in the walked tree.
     */
    public HashSet<String> keptNames = new HashSet<>();
    /**
     * Names of app.tree.ValueNode whose type has already been walked by this collector.
     */
    public HashSet<String> visitedTypes = new HashSet<>();
    /**
     * Simple names already added; a second class with the same simple name in another package is
     * not added, e.g. after a/b/Foo, c/d/Foo is skipped.
     */
    public HashSet<String> addedNames = new HashSet<>();
    /**
     * Asked whether a resource named packagePrefix + simpleName exists, for references outside the
     * special prefix and the own package.
     */
    public ResourceSource context;
    /**
     * Everything up to and including the last '/', e.g. "a/b/Main" gives "a/b/", so it can be
     * matched with startsWith.
     */
    public String packagePrefix;

    public ReferenceCollector(ResourceSource resourceSource, String name) {
        this.context = resourceSource;
        int lastIndex = name.lastIndexOf('/');
        String content;
        // With no '/', the prefix is empty; every internal name then starts with it, so the
        // package branch of collectReference handles every name that lacks the decoded prefix.
        if (lastIndex == -1) {
            content = "";
        } else {
            content = name.substring(0, lastIndex + 1);
        }
        this.packagePrefix = content;
    }

    @Override
    public void visitMarker(Marker node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.type.accept(this);
        // The annotation goes through walk, while type is visited directly with accept.
        walk(node.annotation);
    }

    @Override
    public void visitStatement(TaggedNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        // Both sides are always visited, so neither may be null here.
        node.left.accept(this);
        node.right.accept(this);
    }

    @Override
    public void visitAssignment(Assignment node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.target.accept(this);
        // The resolved term is optional and uses acceptVisitor rather than accept.
        Term declaredType = node.resolved;
        if (declaredType != null) {
            declaredType.acceptVisitor(this);
        }
        ExprNode receiver = node.receiver;
        if (receiver != null) {
            receiver.accept(this);
        }
    }

    @Override
    public void visitReference(Reference node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.type.accept(this);
        node.target.accept(this);
    }

    @Override
    public void visitDeclaration(Declaration node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.type.accept(this);
        // The owner and annotation go through walk, while type uses accept directly.
        walk(node.owner);
        walk(node.annotation);
    }

    @Override
    public void visitWildcard(Wildcard node) {
        // Wildcards carry no index, so maxLevel is untouched; bounds are visited before the base
        // is collected.
        Visitable upper = node.upper;
        if (upper != null) {
            upper.accept(this);
        }
        Visitable lower = node.lower;
        if (lower != null) {
            lower.accept(this);
        }
        collectReference(node.base);
    }

    @Override
    public void visitTypeParam(TypeParam node) {
        // Same order as visitWildcard: optional bounds first, then the base reference.
        Visitable upper = node.upper;
        if (upper != null) {
            upper.accept(this);
        }
        Visitable lower = node.lower;
        if (lower != null) {
            lower.accept(this);
        }
        collectReference(node.base);
    }

    @Override
    public void visitWrapper(Wrapper node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.getChild().accept(this);
    }

    @Override
    public void visitIntLiteral(IntLiteral node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
    }

    @Override
    public void visitMember(nodes2.NamedNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        // type(), parent and source go through walk, so their handling is left to BaseVisitor.
        walk(node.type());
        walk(node.parent);
        walk(node.source);
    }

    @Override
    public void visitBool(BoolNode node) {
        int depth = this.maxLevel;
        // The index is read through a cast to BaseNode.
        int index = ((BaseNode) node).index;
        if (depth < index) {
            this.maxLevel = index;
        }
    }

    @Override
    public void visitInvocation(Invocation node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        // Only the signature is walked; nothing else on the invocation is visited here.
        walk(node.signature);
    }

    @Override
    public void visitUnary(NamedNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        ExprNode e = node.child;
        if (e != null) {
            e.accept(this);
        }
    }

    @Override
    public void visitWrapperTyped(Wrapper node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.getChild().accept(this);
    }

    @Override
    public void visitWrapperNode(WrapperNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.inner.accept(this);
    }

    @Override
    public void visitClass(ClassType node) {
        // The class itself is collected before its type argument is walked, so for a type such as
        // List<Foo>, List is considered before Foo.
        collectReference(node);
        walk(node.typeArgument);
    }

    @Override
    public void visitCast(LeafNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.owner.accept(this);
    }

    @Override
    public void visitOwned(OwnedNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        walk(node.type());
    }

    @Override
    public void visitGrouping(Grouping node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.type.accept(this);
        walk(node.inner);
    }

    @Override
    public void visitBinding(Binding node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.target.accept(this);
    }

    @Override
    public void visitBlock(BinaryNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.left.accept(this);
        node.right.accept(this);
    }

    @Override
    public void visitFloatLiteral(FloatLiteral node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
    }

    @Override
    public void visitValue(ValueNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        // The resolved child is always visited and must be non-null.
        node.resolved.accept(this);
    }

    @Override
    public void visitSequence(TextNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
    }

    @Override
    public void visitValue(app.tree.ValueNode node) {
        // The name is marked before the type is walked, so a type that leads back to the same name
        // is not entered again.
        if (!this.visitedTypes.contains(node.name)) {
            this.visitedTypes.add(node.name);
            FlagNode body = node.type;
            if (body != null) {
                body.accept(this);
            }
        }
    }

    @Override
    public void visitTernary(TernaryNode node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.left.accept(this);
        node.middle.accept(this);
        node.right.accept(this);
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
    }

    @Override
    public void visitTemplate(Template node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        // The context element is optional; without it only maxLevel changes.
        Element context = node.context;
        if (context != null) {
            context.accept(this);
        }
    }

    @Override
    public void visitLabel(Label node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.target.accept(this);
    }

    @Override
    public void visitLongLiteral(LongLiteral node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
    }

    @Override
    public void visitOperand(Operand node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        node.getChild().accept(this);
    }

    @Override
    public void visitVoidLiteral(VoidLiteral node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
    }

    /**
     * A reference is filtered in a fixed order. First, descriptors not ending in ';' are skipped.
     * Next, a name already in refCounts only has its count bumped. Then a simple name that was
     * already added is skipped. Last come the location rules. Only a reference that passes all of
     * these is added.
     */
    public void collectReference(ClassType classType) {
        EntryCollector.Entry entry;
        String descriptor = classType.descriptor;
        // JVM descriptors for class types end in ';', while primitives such as "I" do not; an
        // empty descriptor would throw at charAt(-1).
        if (descriptor.charAt(descriptor.length() - 1) != ';') {
            return;
        }
        String internalName = classType.internalName;
        EntryCollector.Entry entry2 = this.refCounts.entries.get(internalName);
        if (entry2 != null) {
            entry2.count++;
            entry = entry2;
        } else {
            entry = null;
        }
        // entry is non-null exactly when the name was already recorded, so a repeat ends here
        // after its count rises.
        if (entry != null) {
            return;
        }
        // Nested classes are compared by the part after '$', e.g. "a/b/Outer$Inner" gives "Inner".
        String simpleName = simpleName(internalName);
        if (this.addedNames.contains(simpleName)) {
            return;
        }
        // Names under the fixed ten-character prefix are kept only if a '/' (code 47) occurs at or
        // after index 10, i.e. they sit in a subdirectory; keptNames is not consulted here.
        if (internalName.startsWith(decrypt(0, 10, 5806))) {
            if (internalName.indexOf(47, 10) == -1) {
                return;
            }
        } else if (internalName.startsWith(this.packagePrefix)) {
            // With prefix "a/b/", "a/b/C" is skipped because no '/' follows the prefix, while
            // "a/b/c/D" is added unless "D" is in keptNames.
            if (internalName.indexOf(47, this.packagePrefix.length()) == -1 || this.keptNames.contains(simpleName)) {
                return;
            }
        } else if (this.keptNames.contains(simpleName) || this.context.exists(this.packagePrefix + simpleName)) {
            // Any other package: skipped when its simple name is kept or context has a resource
            // such as "a/b/" + "Foo".
            return;
        }
        // The simple name is recorded only after a successful add, which blocks later classes of
        // the same simple name.
        this.refCounts.add(internalName, classType.prefix);
        this.addedNames.add(simpleName);
    }

    @Override
    public void visitOperandOne(Operand node) {
        int depth = this.maxLevel;
        int index = node.index;
        if (depth < index) {
            this.maxLevel = index;
        }
        // second is walked before the child is visited.
        walk(node.second);
        node.getChild().accept(this);
    }

    public void register(Holder holder) {
        // Order matters: keptNames must hold the declared names before this collector's walk calls
        // collectReference.
        holder.target.accept(new NameCollector(this.keptNames));
        holder.target.accept(this);
    }

    // Decodes a slice of the XOR-masked character table.
    private static String decrypt(int i, int i2, int i3) {
        // Output character k is table entry i + k XORed with i3, giving i2 - i characters.
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encrypted[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    public static String simpleName(String str) {
        // '$' (code 36) is tried before '/' (code 47), e.g. "a/b/C" gives "C", and a name with
        // neither, such as "C", is returned whole.
        int lastIndexOf = str.lastIndexOf(36);
        if (lastIndexOf == -1) {
            lastIndexOf = str.lastIndexOf(47);
            if (lastIndexOf == -1) {
                return str;
            }
        }
        return str.substring(lastIndexOf + 1);
    }

    /**
     * Adds the simple names of classes, fragments, elements and loops, then walks their info;
     * links, model definitions and expressions are empty overrides, so their subtrees are not
     * entered.
     */
    public static class NameCollector extends BaseVisitor {
        public HashSet<String> names;

        public NameCollector(HashSet<String> hashSet) {
            // The set is stored rather than copied, so names added here appear directly in the
            // caller's keptNames.
            this.names = hashSet;
        }

        @Override
        public void visitClass(ClassNode node) {
            this.names.add(ReferenceCollector.simpleName(node.name));
            walk(node.info);
        }

        @Override
        public void visitLink(LinkNode node) {
        }

        @Override
        public void visitModelDefinition(ModelDefinition node) {
        }

        @Override
        public void visitFragment(FragmentNode node) {
            this.names.add(ReferenceCollector.simpleName(node.name));
            walk(node.info);
        }

        @Override
        public void visitElement(ElementNode node) {
            this.names.add(ReferenceCollector.simpleName(node.name));
            walk(node.info);
        }

        @Override
        public void visitExpression(ExpressionNode node) {
        }

        @Override
        public void visitLoop(LoopNode node) {
            this.names.add(ReferenceCollector.simpleName(node.name));
            walk(node.info);
        }
    }
}
