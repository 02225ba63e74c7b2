/*
 * Builds the body of each definition it reaches and orders that work within a block. resolveEntry
 * makes a FrameBuilder; if the source class file carries a certain attribute it builds,
 * restructures and analyses a flow graph, storing regions as the definition's meta, or a
 * disassembly jump when analysis fails or throws. Scope hoisting, renaming and optimizing then
 * run, and the definition's owner becomes the builder's expression list. Callbacks, expressions
 * and model definitions go to resolveEntry, and only model definitions pass true for the fallback
 * flag. Container nodes walk their info, and visitValue visits a block's definitions in two
 * passes.
 */
package app.inline;

import java.util.BitSet;
import java.util.List;

import holder.BaseVisitor;
import app.frames.BytecodeDisassembler;
import app.frames.FlowGraphBuilder;
import app.frames.FlowRestructurer;
import app.frames.FlowRewriter;
import app.frames.FrameBuilder;
import app.frames.RegionGen;
import app.frames.TypeResolver;
import app.layout.tree.Block;
import app.layout.tree.Definition;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;
import app.model3.Node;
import app.model3.NodeList;
import app.model9.Response;
import app.text5.ElementInfo;
import app.tree.ClassNode;
import app.tree.LinkNode;
import app.tree.LoopNode;
import app.tree.ValueNode;
import app.tree3.Jump;
import classfile.ClassFile;
import util.collect.FlowTransforms;
import descriptor2.Type;

public class ScriptResolver extends BaseVisitor {
    public TypeResolver session;
    public void resolveEntry(Definition variable, boolean jbcFallback) {
        // Used only by the disassembly fallbacks below.
        String label = decode(7, 10, 6831);
        ElementInfo entry = variable.getLocation();
        ClassFile source = variable.getSource();
        Response flags = (Response) source.getAttribute(decode(10, 14, 6442));
        FrameBuilder builder = new FrameBuilder(session, variable, jbcFallback);
        // Without the attribute no graph is built, meta is left as it was, and optimize gets
        // false.
        if (flags == null) {
            builder.scope.hoistShared(session);
            builder.scope.renameAll(builder.declaredNames);
            builder.scope.optimize(false);
        } else {
            RegionGen selector = new RegionGen(session, builder, variable);
            // Whether one key is present in the attribute decides the flag later passed to
            // optimize.
            boolean c = flags.get(decode(14, 29, 860)) != null;
            try {
                NodeList graph = FlowGraphBuilder.buildFlowGraph(source);
                // A null graph leaves meta untouched, with no fallback jump.
                if (graph != null) {
                    FlowTransforms.unlinkMarkedNodes(graph);
                    FlowRestructurer.restructure(graph);
                    // The first node of the graph is taken as the entry point.
                    Node entryPoint = graph.nodes.get(0);
                    BitSet visited = new BitSet();
                    // The first set is sized to the node count, while the second starts empty; a
                    // true result means the graph can be turned into regions.
                    if (FlowRewriter.analyzeNode(new BitSet(graph.nodes.size()), entryPoint, visited)) {
                        variable.setMeta(selector.buildRegions(graph));
                    } else {
                        variable.setMeta(new Jump(BytecodeDisassembler.disassemble(label, source), 0));
                    }
                }
            } catch (Exception varCount) {
                variable.setMeta(new Jump(BytecodeDisassembler.disassemble(label, source), 0));
            }
            builder.scope.hoistShared(session);
            builder.scope.renameAll(builder.declaredNames);
            builder.scope.optimize(c);
        }
        // Both paths end here, so every resolved definition gets the builder's expression list as
        // owner.
        variable.setOwner(builder.exprList);
        // The mask ~1025 clears bits 1 and 1024 and keeps the rest of the position.
        if (entry.isDeprecated())
            variable.setPosition(~1025 & variable.getPosition());
    }

    public ScriptResolver(TypeResolver session) {
        this.session = session;
    }

    @Override
    public void visitClass(ClassNode node) {
        walk(node.info);
    }

    @Override
    public void visitLoop(LoopNode node) {
        walk(node.info);
    }

    @Override
    public void visitLink(LinkNode node) {
    }

    @Override
    public void visitElement(ElementNode node) {
        walk(node.info);
    }

    @Override
    public void visitValue(ValueNode node) {
        List<Definition> variables = ((Block) node).definitions;
        if (variables != null) {
            for (Definition eachVariable : variables) {
                // Mask 4160 is bits 64 and 4096; only definitions with neither bit go through the
                // selection below, and the others fall straight to the visit at the end of the
                // loop.
                if ((eachVariable.getPosition() & 4160) == 0) {
                    Type declaredScope;
                    int position;
                    // Bit 8 is set here; such a definition is kept only if its source name starts
                    // with a fixed prefix, and is then marked with bit 64 and visited.
                    if ((eachVariable.getPosition() & 72) == 8) {
                        String prefix = decode(0, 7, 3729);
                        if (!eachVariable.getSource().name.startsWith(prefix))
                            continue;
                        position = eachVariable.getPosition() | 64;
                    } else if (eachVariable.getBase() == null) {
                        continue;
                    } else if (!eachVariable.getBase().isList()) {
                        declaredScope = eachVariable.getBase().getFirst();
                        if (declaredScope.isRoot() && declaredScope.getKind() == null) {
                            eachVariable.setPosition(eachVariable.getPosition() | 4096);
                            eachVariable.accept(this);
                            // Already visited here, so the first pass moves on to the next
                            // definition. The second loop skips those with bit 64 or 4096.
                            continue;
                        }
                        continue;
                    } else {
                        // With several bases, one root type with no kind is enough to mark the
                        // definition with 4096 and visit it now.
                        boolean found = false;
                        for (Type eachType : eachVariable.getBase()) {
                            if (eachType.isRoot() && eachType.getKind() == null) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            continue;
                        position = eachVariable.getPosition() | 4096;
                    }
                    eachVariable.setPosition(position);
                }
                eachVariable.accept(this);
            }
            // Definitions skipped above kept their bits, so they are visited here, after all the
            // ones chosen in the first pass.
            for (Definition eachVariable : variables)
                if ((eachVariable.getPosition() & 4160) == 0)
                    eachVariable.accept(this);
        }
    }

    @Override
    public void visitCallback(VariableNode variable) {
        resolveEntry(variable, false);
    }

    @Override
    public void visitExpression(ExpressionNode expression) {
        resolveEntry(expression, false);
    }

    @Override
    public void visitFragment(FragmentNode node) {
        walk(node.info);
    }

    @Override
    public void visitModelDefinition(ModelDefinition profile) {
        resolveEntry(profile, true);
    }
    /**
     * Read only through decode, by fixed slices.
     */
    private static short[] encodedTable = {
            3824, 3826, 3826, 3828, 3810, 3810, 3765,
            6784, 6784, 6799, 6505, 6469, 6478, 6479,
            784, 821, 818, 825, 786, 809, 817,
            830, 825, 814, 776, 829,
            830, 816, 825
    };
    // XOR-decodes the table slice [start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++)
            result[i] = (char) (encodedTable[start + i] ^ key);
        return new String(result);
    }
}
