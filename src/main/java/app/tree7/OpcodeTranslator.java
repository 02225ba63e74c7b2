/*
 * Translates one instruction token at a time into an expression-tree node and records the result
 * for later linking. accept switches on the ordinal of the token's opcode and reads the token's
 * member slots, consumed columns, operands and raw bytes to build one ClassNode: most often an
 * assignment into member slot 0, sometimes a sequence of assignments, a bare statement, a
 * comparison chain or a table-driven selection. The node is wrapped in a NodeUpdater, which goes
 * into the listener's links keyed by the token and is appended to the shared nodes list. The
 * token's children are then pushed to the sink, so a driving worklist can keep calling accept.
 * Every field is shared, supplied by the caller, and never reassigned; typeRegistry is the only
 * counter this code advances.
 */
package app.tree7;

import androidx.appcompat.widget.y_2;

import app.analysis.ElementKind;
import analysis.PrioritizedItem;
import analysis.Script;
import app.binding.Compound;
import app.binding.BindingWrapper;
import app.binding.StaticFieldRef;
import app.binding.Key;
import app.collect.IntBox;
import app.collect2.Utils;
import app.config.DirectiveSet;
import app.config.LoadException;
import app.coverage.Coverage;
import app.expr.Accessor;
import app.expr.ArrayNode;
import app.expr.ArrayNode;
import app.expr.BinaryClause;
import app.expr.BinaryExpr;
import app.expr.BinaryOp;
import app.expr.ColumnSpec;
import app.expr.ConstantNode;
import app.serial.IntPair;
import app.expr.ExprOp;
import app.expr.NestedClause;
import app.expr.NewObjectNode;
import app.expr.Node;
import app.serial.EnumRef;
import app.expr.RefNode;
import app.expr.TypedNode;
import app.expr.UnaryNode;
import app.expr.ValueExpr;
import app.expr.WrapperNode;
import app.expr3.BinaryTerm;
import app.expr3.ChainNode;
import app.expr3.SelectionNode;
import app.expr3.SelectionNode;
import app.expr3.RootNode;
import app.expr3.ExpressionNode;
import app.expr3.ValueNode2;
import app.serial.Typed;
import app.expr3.ListNode;
import app.expr3.EmptyNode;
import app.expr3.NoopNode;
import app.expr3.ColumnNode;
import app.expr3.ReferenceNode;
import app.expr3.ValueNode2;
import app.expr3.SelectTerm;
import app.expr3.SequenceTerm;
import app.expr3.SetTerm;
import app.fold.Literal;
import app.functional.BiConsumer;
import app.graph4.GraphBuilder;
import app.graph4.IntRange;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.model.ClassNode;
import app.model.MemberType;
import app.model.ClassType;
import app.opcode.PairTable;
import app.opcode.RangeTable;
import renaming.Config;
import app.rewrite3.Visitor;
import app.serial.ClassRef;
import app.layout.BaseHolder;
import java.util.Map;
import app.serial.IndexPair;
import app.serial.MemberRef;
import app.serial.MethodRef2;
import app.serial.Operand;
import app.serial.SignatureParser;
import app.serial.SymbolRef;
import java.util.HashMap;
import app.serial.Utf8Entry;
import java.util.Set;
import app.typemodel.ColumnRef;
import app.typemodel.Expression;
import app.typemodel.Repetition;
import app.typemodel.Type;
import app.typeref.TypeRef;
import app.worklist.Sink;
import resolver.DependencyNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implemented as a two-argument consumer, so a traversal can hand over each token together with
 * the sink that receives its children. All per-call state lives in locals; only the shared fields
 * carry anything across calls.
 */
public class OpcodeTranslator implements BiConsumer {

    /**
     * Masked message text read only through decodeString. The slices used in accept are 0–47,
     * 47–106, 106–135, 135–138, 138–178 and 178–264, and each has its own key. These ranges sit
     * end to end, so resizing one message shifts the bounds of every later slice.
     */
    static private short[] encoded = {9526, 9495, 9484, 9560, 9489, 9493, 9480, 9492, 9501, 9493, 9501, 9494, 9484, 9501, 9500, 9560, 9557, 9560, 9499, 9495, 9494, 9486, 9501, 9482, 9483, 9489, 9495, 9494, 9560, 9484, 9495, 9560, 9483, 9484, 9497, 9484, 9501, 9493, 9501, 9494, 9484, 9560, 9502, 9482, 9495, 9493, 9560, 290, 259, 257, 276, 333, 264, 277, 285, 264, 270, 281, 260, 259, 266, 333, 286, 281, 268, 281, 264, 256, 264, 259, 281, 333, 281, 258, 333, 271, 264, 333, 281, 268, 266, 266, 264, 265, 333, 282, 260, 281, 261, 333, 348, 333, 264, 277, 270, 264, 285, 281, 260, 258, 259, 298, 287, 258, 280, 285, 859, 890, 821, 870, 864, 886, 893, 821, 869, 871, 892, 888, 892, 865, 892, 867, 880, 821, 884, 871, 871, 884, 876, 821, 865, 876, 869, 880, 821, 6265, 6265, 6265, 5689, 5636, 5644, 5657, 5663, 5640, 5657, 5656, 5724, 5661, 5724, 5646, 5657, 5647, 5641, 5648, 5640, 5724, 5658, 5646, 5651, 5649, 5724, 5661, 5724, 5656, 5637, 5650, 5661, 5649, 5653, 5663, 5724, 5648, 5653, 5640, 5657, 5646, 5661, 5648, 8680, 8644, 8645, 8664, 8671, 8650, 8645, 8671, 8587, 8667, 8644, 8644, 8647, 8587, 8654, 8645, 8671, 8665, 8658, 8587, 8642, 8664, 8587, 8645, 8654, 8642, 8671, 8643, 8654, 8665, 8587, 8647, 8642, 8671, 8654, 8665, 8650, 8647, 8583, 8587, 8655, 8658, 8645, 8650, 8646, 8642, 8648, 8587, 8647, 8642, 8671, 8654, 8665, 8650, 8647, 8583, 8587, 8646, 8654, 8671, 8643, 8644, 8655, 8587, 8643, 8650, 8645, 8655, 8647, 8654, 8587, 8644, 8665, 8587, 8646, 8654, 8671, 8643, 8644, 8655, 8587, 8671, 8658, 8667, 8654, 8581};

    /**
     * Gives the class info used when building references and the expression result type used to
     * narrow checked values.
     */
    public final ExecutionContext methodContext;
    /**
     * Passed into buildReference in both the member-reference case and the dynamic-constant case.
     */
    public final DirectiveSet errorReporter;
    /**
     * Maps a local index, its range and the token index to a MemberType through internNode. Every
     * local load, store, increment and indexed wrapper case goes through it.
     */
    public final GraphBuilder symbolResolver;
    /**
     * Used only as a running id source: the script case reads value and then advances it by one.
     */
    public final IntBox typeRegistry;
    /**
     * Passed to the method-signature parser and to buildReference in the member-reference case.
     */
    public final Config typeSystem;
    /**
     * Receives the TypeRef of a value-producing invocation so it can be visited later.
     */
    public final Visitor worklist;
    /**
     * Its links entry for each token is set to that token's NodeUpdater at the end of accept.
     */
    public final EdgeLinker listener;
    /**
     * Raw list that gains one NodeUpdater per completed accept call, in processing order.
     */
    public final List nodes;

    /**
     * Stores the collaborators as given. Nothing is validated here, so a null field only fails
     * once a case that uses it runs.
     */
    public OpcodeTranslator(ExecutionContext methodContext, DirectiveSet errorReporter, GraphBuilder symbolResolver, IntBox typeRegistry, Config typeSystem, Visitor worklist, EdgeLinker listener, List nodes) {
        this.methodContext = methodContext;
        this.errorReporter = errorReporter;
        this.symbolResolver = symbolResolver;
        this.typeRegistry = typeRegistry;
        this.typeSystem = typeSystem;
        this.worklist = worklist;
        this.listener = listener;
        this.nodes = nodes;
    }

    @Override
    public void accept(Object node1, Object resultSink) {
        Token t = (Token) node1;
        Sink sink = (Sink) resultSink;
        // Fields are read into locals once. The cases then refer to the locals, so capturedContext
        // and symbolResolver below are these same shared objects.
        ExecutionContext capturedContext = this.methodContext;
        DirectiveSet errorReporter = this.errorReporter;
        GraphBuilder symbolResolver = this.symbolResolver;
        IntBox resultType = this.typeRegistry;
        Config typeSystem = this.typeSystem;
        Visitor worklist = this.worklist;
        // plainOp starts as DEFAULT and is replaced by reverseOp only in the two increment cases
        // when their amount is negative. reverseOp is also the operator of the negation cases.
        BinaryOp plainOp = BinaryOp.DEFAULT;
        BinaryOp reverseOp = BinaryOp.NEGATED;
        // Every case that does not throw assigns this, and the default case throws, so the
        // registration code below always sees a node.
        ClassNode exprNode;
        // Labels are enum ordinals, not opcode values, so reordering the opcode enum silently
        // re-routes tokens. Ordinals 206 and 213, and any above 215, have no case and reach the
        // throwing default.
        switch (t.opcode.ordinal()) {
            case 0:
            case 19:
            case 22:
            case 29:
            case 63:
            case 99:
            case 162:
            case 208: {
                // Assigns member 0 from a clause over two columns. Column 1 comes first and column
                // 0 second, the same left-then-right order used by the binary-operator cases.
                Coverage coverage = t.coverage;
                MemberType elementTarget = t.memberAt(0);
                BinaryClause element = new BinaryClause(t.coverage, t.columnAt(1), t.columnAt(0));
                exprNode = new BinaryTerm(coverage, elementTarget, element);
                break;
            }

            case 1:
            case 20:
            case 23:
            case 30:
            case 64:
            case 101:
            case 164:
            case 209: {
                Coverage coverage = t.coverage;
                // Three consumed columns and no member slot: columns 2 and 1 form the Compound
                // destination and column 0 is the value written into it.
                BinaryClause storeClause = new BinaryClause(coverage, t.columnAt(2), t.columnAt(1));
                Compound storeDest = new Compound(storeClause);
                exprNode = new BinaryTerm(coverage, storeDest, t.columnAt(0));
                break;
            }

            case 2:
                // Member 0 receives the null literal; no column is consumed.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofNull()));
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177: {
                // The local index is the token's object argument. The same index selects the
                // range, so index 3 interns local 3 with t.ranges.get(3) at this token's index.
                // Member 0 then receives a reference to that interned slot.
                int loadIndex = (Integer) t.objectArg().value;
                MemberType loadAddress = symbolResolver.internNode(loadIndex, t.ranges.get(loadIndex), t.index);
                Coverage coverage = t.coverage;
                MemberType loadTarget = t.memberAt(0);
                RefNode loadRef = new RefNode(t.coverage, loadAddress);
                exprNode = new BinaryTerm(coverage, loadTarget, loadRef);
                break;
            }

            case 9: {
                // A one-item list holding column 0, the only size value, combined with a one-level
                // Repetition of the element type resolved from operand 0.
                ArrayList<ClassType> arrayItems = new ArrayList<>();
                arrayItems.add(t.columnAt(0));
                Type arrayElementType = ((ClassRef) t.operands[0]).resolve();
                Repetition arrayRepeat = new Repetition(1, arrayElementType);
                Coverage coverage = t.coverage;
                MemberType arrayTarget = t.memberAt(0);
                ArrayNode arrayNode = new ArrayNode(t.coverage, arrayItems, arrayRepeat);
                exprNode = new BinaryTerm(coverage, arrayTarget, arrayNode);
                break;
            }

            case 10:
            case 45:
            case 80:
            case 144:
            case 183: {
                // narrow mutates the info object held by column 0 before it is wrapped. The
                // narrowing is therefore visible to every other node that shares this column, not
                // only to the SelectionNode.
                Node checkedValue = t.columnAt(0);
                Type baseType = capturedContext.expression.result;
                checkedValue.info.narrow(baseType);
                exprNode = new SelectionNode(t.coverage, checkedValue, baseType);
                break;
            }

            case 11:
                // Member 0 receives column 0 wrapped in a NestedClause; no operator or type is
                // attached.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new NestedClause(t.coverage, t.columnAt(0)));
                break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 152:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191: {
                // Unlike the load cases, the index here comes from intArg. It is interned the same
                // way, and the interned slot itself is the assignment target for column 0.
                int storeIndex = (Integer) t.intArg().value;
                IntRange storeRange = t.ranges.get(storeIndex);
                Coverage coverage = t.coverage;
                MemberType storeAddress = symbolResolver.internNode(storeIndex, storeRange, t.index);
                exprNode = new BinaryTerm(coverage, storeAddress, t.columnAt(0));
                break;
            }

            case 18:
                // Fully qualified because the imported UnaryNode is the app.expr one used by the
                // negation cases.
                exprNode = new app.expr3.UnaryNode(t.coverage, t.columnAt(0));
                break;

            case 21:
                // bytes holds signed bytes, so the constant sign-extends: a raw byte of 0xFF
                // becomes -1, and the range is -128 to 127.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofInt(t.bytes[0])));
                break;

            case 24: {
                // When the cast type equals the raw type of column 0's current type, the column is
                // assigned unchanged. Otherwise it is wrapped in a ValueExpr carrying a TypeRef
                // built on the cast type.
                Type castType = ((ClassRef) t.operands[0]).resolve();
                Type columnType = t.columnAt(0).info.getType();
                Node castValue = t.columnAt(0);
                if (!castType.equals(columnType.getRawType())) {
                    Type narrowed = castType.isSubtypeOf(columnType, null) ? castType : null;
                    TypeRef refine = new TypeRef(narrowed != null ? narrowed : castType, 10, true);
                    castValue = new ValueExpr(t.coverage, refine, t.columnAt(0));
                }
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), castValue);
                break;
            }

            case 25:
            case 26:
            case 27:
            case 59:
            case 60:
            case 61:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 158:
            case 159:
            case 160: {
                MemberType convertTarget = t.memberAt(0);
                // The member must be a Key, or the cast throws, and its metadata must not be null,
                // or requireNonNull throws. The NONE sentinel is left untouched; any other
                // metadata has its resolution overwritten with the opcode's result type.
                TypeRef targetInfo = ((Key) convertTarget).getMetadata();
                ColumnRef targetKind = t.opcode.resultType;
                Objects.requireNonNull(targetInfo);
                if (targetInfo != TypeRef.NONE) {
                    targetInfo.resolved = new TypeRef.Resolution(targetKind, 9, true, null);
                }
                // The source column is wrapped in a ValueExpr tagged with the same result type,
                // and member 0 receives the converted value.
                ColumnSpec convertSource = t.columnAt(0);
                Coverage coverage = t.coverage;
                TypeRef convertedInfo = new TypeRef(t.opcode.resultType, 11);
                ValueExpr converted = new ValueExpr(coverage, convertedInfo, convertSource);
                exprNode = new BinaryTerm(coverage, convertTarget, converted);
                break;
            }

            case 28:
            case 31:
            case 32:
            case 35:
            case 42:
            case 44:
            case 52:
            case 62:
            case 65:
            case 66:
            case 70:
            case 77:
            case 79:
            case 87:
            case 98:
            case 109:
            case 134:
            case 143:
            case 145:
            case 146:
            case 153:
            case 154:
            case 161:
            case 163:
            case 165:
            case 171:
            case 178:
            case 181:
            case 182:
            case 184:
            case 185:
            case 192:
            case 193:
            case 194: {
                // Column 1 is the left operand and column 0 the right, and the operator is looked
                // up from the opcode. Swapping them would reverse non-commutative operations.
                ColumnSpec left = t.columnAt(1);
                ColumnSpec right = t.columnAt(0);
                BinaryExpr binaryExpr = new BinaryExpr(t.coverage, left, right, BinaryOp.fromOpcode(t.opcode));
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), binaryExpr);
                break;
            }

            case 33:
                // Member 0 receives the double literal 0.0; no column is consumed.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofDouble(0.0)));
                break;

            case 34:
                // Member 0 receives the double literal 1.0.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofDouble(1.0)));
                break;

            case 43:
            case 78:
            case 135:
            case 179:
                // Uses the imported app.expr.UnaryNode with the NEGATED operator, not the
                // single-argument app.expr3 node of ordinal 18.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new UnaryNode(t.coverage, t.columnAt(0), reverseOp));
                break;

            case 53: {
                // Two assignments that both read column 0, leaving the same value in member slots
                // 0 and 1.
                ClassNode[] steps = {
                        new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(0))
                };
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            case 54: {
                // Column 0 is written to members 0 and 2, and column 1 to member 1 between them.
                ClassNode[] steps = {
                        new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                        new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(0))
                };
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            // Shape depends on the slot size of consumed entry 1. Size 2 gives three steps (c0,
            // c1, c0); otherwise four steps copy c0, c1, c2 and then c0 again into members 0 to 3.
            case 55: {
                // Category-2 values occupy a single slot, so fewer copies are needed
                if (t.consumed.get(1).slot.owner.slotSize == 2) {
                    ClassNode[] steps = {
                            new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                            new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                            new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(0))
                    };
                    exprNode = new SequenceTerm(t.coverage, steps);
                    break;
                }
                ClassNode[] steps = {
                        new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                        new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(2)),
                        new BinaryTerm(t.coverage, t.memberAt(3), t.columnAt(0))
                };
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            // If consumed entry 0 has slot size 2, column 0 is copied into members 0 and 1.
            // Otherwise columns 0 and 1 are each written twice, in the order c0, c1, c0, c1.
            case 56: {
                if (t.consumed.get(0).slot.owner.slotSize == 2) {
                    ClassNode[] steps = {
                            new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                            new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(0))
                    };
                    exprNode = new SequenceTerm(t.coverage, steps);
                    break;
                }
                ClassNode[] steps = {
                        new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                        new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(3), t.columnAt(1))
                };
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            // Slot size 2 on consumed entry 0 gives three steps (c0, c1, c0). Otherwise five
            // steps: c0, c1, c2, then c0 and c1 again.
            case 57: {
                if (t.consumed.get(0).slot.owner.slotSize == 2) {
                    ClassNode[] steps = {
                            new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                            new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                            new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(0))
                    };
                    exprNode = new SequenceTerm(t.coverage, steps);
                    break;
                }
                ClassNode[] steps = {
                        new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                        new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(2)),
                        new BinaryTerm(t.coverage, t.memberAt(3), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(4), t.columnAt(1))
                };
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            // Four shapes, decided by slot sizes. Entries 0 and 1 both of size 2 give three steps;
            // entry 0 alone gives four; otherwise entry 2 of size 2 gives five; and all smaller
            // gives six. For sizes [1, 1, 2] the five-step form runs. Entry 2 is read only when
            // entry 0 is not size 2, so that path needs at least three consumed entries.
            case 58: {
                if (t.consumed.get(0).slot.owner.slotSize == 2) {
                    if (t.consumed.get(1).slot.owner.slotSize == 2) {
                        ClassNode[] steps = {
                                new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                                new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                                new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(0))
                        };
                        exprNode = new SequenceTerm(t.coverage, steps);
                        break;
                    }
                    ClassNode[] steps = {
                            new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                            new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                            new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(2)),
                            new BinaryTerm(t.coverage, t.memberAt(3), t.columnAt(0))
                    };
                    exprNode = new SequenceTerm(t.coverage, steps);
                    break;
                }
                if (t.consumed.get(2).slot.owner.slotSize == 2) {
                    ClassNode[] steps = {
                            new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                            new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                            new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(2)),
                            new BinaryTerm(t.coverage, t.memberAt(3), t.columnAt(0)),
                            new BinaryTerm(t.coverage, t.memberAt(4), t.columnAt(1))
                    };
                    exprNode = new SequenceTerm(t.coverage, steps);
                    break;
                }
                ClassNode[] steps = {
                        new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(1)),
                        new BinaryTerm(t.coverage, t.memberAt(2), t.columnAt(2)),
                        new BinaryTerm(t.coverage, t.memberAt(3), t.columnAt(3)),
                        new BinaryTerm(t.coverage, t.memberAt(4), t.columnAt(0)),
                        new BinaryTerm(t.coverage, t.memberAt(5), t.columnAt(1))
                };
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            case 67:
                // Float literals 0, 1 and 2 in the next three cases, each assigned to member 0.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofFloat(0f)));
                break;

            case 68:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofFloat(1f)));
                break;

            case 69:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofFloat(2f)));
                break;

            case 88: {
                Coverage coverage = t.coverage;
                // Instance field read: column 0 supplies the object and operand 0 the field.
                // Member 0 receives a reference to the bound field.
                BindingWrapper field = new BindingWrapper(t.columnAt(0), t.operands[0]);
                RefNode fieldValue = new RefNode(coverage, field);
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), fieldValue);
                break;
            }

            case 89:
                // Static field read: only operand 0 is needed, and no column is consumed.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new RefNode(t.coverage, new StaticFieldRef(t.operands[0])));
                break;

            case 90:
            case 91:
                // Built from coverage alone; the token's columns and operands are not read.
                exprNode = new ColumnNode(t.coverage);
                break;

            case 100:
            case 142:
            case 155: {
                // When both operands are typed ANY, compared by identity, a plain BinaryExpr is
                // built. Otherwise unify mutates both operands' infos before a BinaryExpr with an
                // ALL-typed TypeRef is built.
                Node leftSpec = t.columnAt(1);
                Node rightSpec = t.columnAt(0);
                Type leftType = leftSpec.info.getType();
                ColumnRef anyType = ColumnRef.ANY;
                if (leftType == anyType && rightSpec.info.getType() == anyType) {
                    BinaryExpr genericExpr = new BinaryExpr(t.coverage, leftSpec, rightSpec, BinaryOp.fromOpcode(t.opcode));
                    exprNode = new BinaryTerm(t.coverage, t.memberAt(0), genericExpr);
                    break;
                }
                BinaryOp arithOp = BinaryOp.fromOpcode(t.opcode);
                TypeRef.unify(leftSpec.info, rightSpec.info, arithOp);
                BinaryExpr typedExpr = new BinaryExpr(t.coverage, new TypeRef(ColumnRef.ALL, 10, true), leftSpec, rightSpec, arithOp);
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), typedExpr);
                break;
            }

            case 102:
                // Ordinal 102 yields int -1, 103 and 104 yield index literals 0 and 1, and 105 to
                // 108 yield int 2 to 5. Callers that inspect literal kinds see the index form for
                // 0 and 1 only.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofInt(-1)));
                break;

            case 103:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofIndex(0)));
                break;

            case 104:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofIndex(1)));
                break;

            case 105:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofInt(2)));
                break;

            case 106:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofInt(3)));
                break;

            case 107:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofInt(4)));
                break;

            case 108:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofInt(5)));
                break;

            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117: {
                // Compares column 1 with column 0 using an operator taken from the opcode. The
                // ChainNode assigns nothing, so no member slot is produced.
                Accessor cmpAccess = new Accessor(t.coverage, t.columnAt(1), t.columnAt(0), ExprOp.fromOpcode(t.opcode));
                exprNode = new ChainNode(t.coverage, cmpAccess);
                break;
            }

            case 118:
            case 119: {
                // Column 0 is compared with an index literal 0 here, while the next group compares
                // it with an int literal 0.
                Accessor zeroAccess = new Accessor(t.coverage, t.columnAt(0), new ConstantNode(Literal.ofIndex(0)),
                                                   ExprOp.fromOpcode(t.opcode));
                exprNode = new ChainNode(t.coverage, zeroAccess);
                break;
            }

            case 120:
            case 121:
            case 122:
            case 123: {
                // Same single-operand comparison shape, but the constant is built with ofInt
                // rather than ofIndex.
                Accessor switchAccess = new Accessor(t.coverage, t.columnAt(0), new ConstantNode(Literal.ofInt(0)),
                                                     ExprOp.fromOpcode(t.opcode));
                exprNode = new ChainNode(t.coverage, switchAccess);
                break;
            }

            case 124: {
                // Column 0 is compared with null under the PLAIN operator; the next case uses
                // CHECKED.
                Accessor catchAccess = new Accessor(t.coverage, t.columnAt(0), new ConstantNode(Literal.ofNull()),
                                                    ExprOp.PLAIN);
                exprNode = new ChainNode(t.coverage, catchAccess);
                break;
            }

            case 125: {
                // Identical to the previous case apart from the CHECKED operator.
                Accessor syncAccess = new Accessor(t.coverage, t.columnAt(0), new ConstantNode(Literal.ofNull()),
                                                   ExprOp.CHECKED);
                exprNode = new ChainNode(t.coverage, syncAccess);
                break;
            }

            case 126: {
                // The local comes from indexAt(0) and the signed amount from bytes[1]. For an
                // amount of -3, incOperand becomes 3 and plainOp becomes NEGATED. The same
                // interned slot is both read and assigned, giving slot = slot NEGATED 3.
                int incIndex = t.indexAt(0);
                int incOperand = t.bytes[1];
                // A negative amount is expressed as a subtraction of its magnitude
                if (incOperand < 0) {
                    incOperand = -incOperand;
                    plainOp = reverseOp;
                }
                MemberType incAddr = symbolResolver.internNode(incIndex, t.ranges.get(incIndex), t.index);
                Coverage coverage = t.coverage;
                RefNode incRef = new RefNode(coverage, incAddr);
                ConstantNode incConst = new ConstantNode(Literal.ofInt(incOperand));
                BinaryExpr incExpr = new BinaryExpr(coverage, incRef, incConst, plainOp);
                exprNode = new BinaryTerm(coverage, incAddr, incExpr);
                break;
            }

            case 127: {
                // Same rewrite as the short form, but the index and amount are read with intAt(1)
                // and intAt(3), so both can exceed the byte range.
                int wideIndex = t.intAt(1);
                int wideOperand = t.intAt(3);
                if (wideOperand < 0) {
                    wideOperand = -wideOperand;
                    plainOp = reverseOp;
                }
                MemberType wideAddr = symbolResolver.internNode(wideIndex, t.ranges.get(wideIndex), t.index);
                Coverage coverage = t.coverage;
                RefNode wideRef = new RefNode(coverage, wideAddr);
                ConstantNode wideConst = new ConstantNode(Literal.ofInt(wideOperand));
                BinaryExpr wideExpr = new BinaryExpr(coverage, wideRef, wideConst, plainOp);
                exprNode = new BinaryTerm(coverage, wideAddr, wideExpr);
                break;
            }

            case 136:
                // Member 0 receives column 0 wrapped with the class from operand 0.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new WrapperNode(t.coverage, t.columnAt(0), (ClassRef) t.operands[0]));
                break;

            case 137: {
                // The pair's second field selects the method entry in its state and the first
                // becomes the member index. The parsed signature and the owning class name feed
                // buildReference, whose result is used directly as the node, whatever its type.
                IndexPair memberPair = (IndexPair) t.operands[0];
                MethodRef2 member = memberPair.state.refAt(memberPair.second);
                int memberIndex = memberPair.first;
                Utf8Entry memberName = member.resolveName();
                Utf8Entry memberClass = member.resolveClass();
                Expression memberSignature = SignatureParser.parseMethodSignature(typeSystem, null, null, "",
                        false, 1, memberName, t.context, false, false, new y_2(13), memberName.text);
                exprNode = t.buildReference(capturedContext.classInfo, typeSystem, memberClass.text,
                        memberSignature, memberIndex, false, errorReporter);
                break;
            }

            case 138:
            case 139:
            case 141:
                // All three ordinals delegate node construction to the token, passing only the
                // method context.
                exprNode = t.buildDefault(capturedContext);
                break;

            case 140: {
                // Arguments are collected for every consumed entry, so the count follows the
                // consumed list, not the signature.
                MemberRef invoked = (MemberRef) t.operands[0];
                Expression invokedSignature = invoked.resolve();
                List<ClassType> invokeArgs = t.collectItems(t.consumed.size());
                invokedSignature.bindArgs(null, invokeArgs);
                Node invokeNode = new NewObjectNode(t.coverage, invoked, invokeArgs, null);
                // Without results the call stands on its own as a statement
                if (t.produced.size() == 0) {
                    exprNode = new ExpressionNode(invokeNode);
                    break;
                }
                // The token's index is set on the call's resolution before the TypeRef is handed
                // to the worklist, and member 0 receives the call.
                TypeRef invokeRef = invokeNode.info;
                int invokeIdx = t.index;
                invokeRef.resolved.setIndex(invokeIdx);
                worklist.visit(invokeRef);
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), invokeNode);
                break;
            }

            case 156:
            case 157: {
                Coverage coverage = t.coverage;
                // Member 0 receives the token's own index as an int literal, so a token at index
                // 42 stores 42. A NoopNode follows as the second step.
                ClassNode[] steps = new ClassNode[2];
                MemberType returnSlot = t.memberAt(0);
                ConstantNode returnIndex = new ConstantNode(Literal.ofInt(t.index));
                steps[0] = new BinaryTerm(coverage, returnSlot, returnIndex);
                steps[1] = new NoopNode(t.coverage);
                exprNode = new SequenceTerm(coverage, steps);
                break;
            }

            case 166:
                // Long literals 0 and 1 in this and the next case.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofLong(0L)));
                break;

            case 167:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofLong(1L)));
                break;

            case 168:
            case 169:
            case 170: {
                Coverage coverage = t.coverage;
                MemberType constantTarget = t.memberAt(0);
                // Operand 0 chooses the constant form: Typed, EnumRef and SymbolRef become
                // literals through fromExpression, and IntPair goes through buildReference. Any
                // other operand type throws LoadException.
                Operand constant = t.operands[0];
                ClassType constantValue;
                if (constant instanceof Typed) {
                    constantValue = new ConstantNode(Literal.fromExpression(t.context, constant));
                } else if (constant instanceof IntPair) {
                    IntPair dynamic = (IntPair) constant;
                    ClassInfo classInfo = capturedContext.classInfo;
                    MethodRef2 member = dynamic.state.refAt(dynamic.second);
                    int memberIndex = dynamic.first;
                    Config contextConfig = t.context.config;
                    Type ownerType = classInfo.getSelf();
                    // The return type is parsed from the member's name text. It is combined with
                    // the class's own type and a decoded name into a synthesized signature with no
                    // arguments.
                    Type returnType = SignatureParser.parseType(member.resolveName().text, t.context);
                    Expression dynamicSignature = new Expression(contextConfig, classInfo, ownerType, decodeString(135, 138, 6214),
                            false, 1, Collections.emptyList(), Collections.emptyList(), returnType, Collections.emptyList(),
                            false, new y_2(13), false, "");
                    // The last argument being true sets this call apart from the member-reference
                    // case. Only a BinaryTerm is accepted, and its value, not the term, becomes
                    // the constant.
                    ClassNode built = t.buildReference(capturedContext.classInfo, t.context.config, member.resolveClass().text,
                            dynamicSignature, memberIndex, true, errorReporter);
                    if (!(built instanceof BinaryTerm)) {
                        throw new LoadException(decodeString(138, 178, 5756));
                    }
                    BinaryTerm builtTerm = (BinaryTerm) built;
                    constantValue = builtTerm.value;
                } else if (constant instanceof EnumRef) {
                    constantValue = new ConstantNode(Literal.fromExpression(t.context, constant));
                } else {
                    if (!(constant instanceof SymbolRef)) {
                        throw new LoadException(decodeString(178, 264, 8619));
                    }
                    SymbolRef descriptorRef = (SymbolRef) constant;
                    constantValue = new ConstantNode(Literal.fromExpression(t.context, descriptorRef));
                }
                exprNode = new BinaryTerm(coverage, constantTarget, constantValue);
                break;
            }

            case 180: {
                Coverage coverage = t.coverage;
                ClassType selector = t.columnAt(0);
                // A selection node with column 0 as selector and a PairTable read from the raw
                // bytes at this token's index. Ordinal 212 is identical but uses a RangeTable.
                PairTable pairTable = new PairTable(t.bytes, t.index);
                exprNode = new ListNode(coverage, selector, pairTable);
                break;
            }

            case 195: {
                Coverage coverage = t.coverage;
                ColumnSpec scriptColumn = t.columnAt(0);
                Script script = Script.DEFAULT;
                // Post-increment: the id is the box's current value and the box moves on, so a
                // value of 4 gives id 4 and leaves 5. Successive tokens of this case therefore get
                // consecutive ids.
                int scriptId = resultType.value++;
                PrioritizedItem scriptItem = new PrioritizedItem(scriptId, script);
                exprNode = new ReferenceNode(coverage, scriptColumn, scriptItem);
                break;
            }

            case 196:
                // Column 0 wrapped alone; no member slot is assigned.
                exprNode = new ValueNode2(t.coverage, t.columnAt(0));
                break;

            case 197: {
                // The dimension count is a signed byte from bytes[2], and exactly that many items
                // are collected. Unlike the single-dimension case, the resolved class type is
                // passed directly, not wrapped in a Repetition.
                byte dimensionCount = t.bytes[2];
                ClassRef arrayClass = (ClassRef) t.operands[0];
                Coverage coverage = t.coverage;
                MemberType arrayTarget = t.memberAt(0);
                List<ClassType> dimensions = t.collectItems(dimensionCount);
                ArrayNode multiArray = new ArrayNode(t.coverage, dimensions, arrayClass.resolve());
                exprNode = new BinaryTerm(coverage, arrayTarget, multiArray);
                break;
            }

            case 198:
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new app.expr.EmptyNode(t.coverage, t.operands[0]));
                break;

            case 199: {
                Coverage coverage = t.coverage;
                MemberType arrayTarget = t.memberAt(0);
                Coverage arrayCoverage = t.coverage;
                ColumnSpec arrayLength = t.columnAt(0);
                // Element kind codes 4 to 11 map to the kinds listed. Any other code throws
                // LoadException whose message ends with the code.
                byte kindCode = t.bytes[0];
                ElementKind defaultKind = ElementKind.BOOLEAN;
                ElementKind elementKind;
                switch (kindCode) {
                    case 4:
                        elementKind = ElementKind.BOOLEAN;
                        break;
                    case 5:
                        elementKind = ElementKind.CHAR;
                        break;
                    case 6:
                        elementKind = ElementKind.FLOAT;
                        break;
                    case 7:
                        elementKind = ElementKind.DOUBLE;
                        break;
                    case 8:
                        elementKind = ElementKind.BYTE;
                        break;
                    case 9:
                        elementKind = ElementKind.SHORT;
                        break;
                    case 10:
                        elementKind = ElementKind.INT;
                        break;
                    case 11:
                        elementKind = ElementKind.LONG;
                        break;
                    default:
                        throw new LoadException(decodeString(106, 135, 789) + kindCode);
                }
                // The singleton list is copied into an ArrayList, so the node receives a mutable
                // list rather than the fixed-size singleton.
                ArrayNode primitiveArray = new ArrayNode(arrayCoverage, new ArrayList<>(Collections.singletonList(arrayLength)), new Repetition(1, elementKind.type));
                exprNode = new BinaryTerm(coverage, arrayTarget, primitiveArray);
                break;
            }

            case 200:
                // Built with no arguments; nothing is read from the token.
                exprNode = new RootNode();
                break;

            case 201:
                // Column 0 becomes a standalone statement and no member is assigned.
                exprNode = new ExpressionNode(t.columnAt(0));
                break;

            case 202: {
                // If consumed entry 0 has slot size 2, one statement over column 0 is emitted.
                // Otherwise columns 0 and 1 each become a statement, in that order.
                if (t.consumed.get(0).slot.owner.slotSize == 2) {
                    exprNode = new ExpressionNode(t.columnAt(0));
                    break;
                }
                ExpressionNode firstPop = new ExpressionNode(t.columnAt(0));
                ExpressionNode secondPop = new ExpressionNode(t.columnAt(1));
                ClassNode[] steps = {firstPop, secondPop};
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            case 203: {
                Coverage coverage = t.coverage;
                // Instance field write: column 1 supplies the object and column 0 the value, the
                // reverse of the read case's single column.
                BindingWrapper field = new BindingWrapper(t.columnAt(1), t.operands[0]);
                exprNode = new BinaryTerm(coverage, field, t.columnAt(0));
                break;
            }

            case 204: {
                Coverage coverage = t.coverage;
                // Static field write: operand 0 names the field and column 0 is the value.
                StaticFieldRef staticField = new StaticFieldRef(t.operands[0]);
                exprNode = new BinaryTerm(coverage, staticField, t.columnAt(0));
                break;
            }

            case 205: {
                // The indexed local is interned and referenced, then wrapped in
                // app.expr3.WrapperNode, qualified because the imported WrapperNode is the
                // app.expr one.
                int retIndex = t.indexAt(0);
                Coverage coverage = t.coverage;
                MemberType retAddr = symbolResolver.internNode(retIndex, t.ranges.get(retIndex), t.index);
                RefNode retRef = new RefNode(coverage, retAddr);
                exprNode = new app.expr3.WrapperNode(t.coverage, retRef);
                break;
            }

            case 207:
                // This is the imported app.expr3.EmptyNode, unlike ordinal 198, which fully
                // qualifies app.expr.EmptyNode.
                exprNode = new EmptyNode(t.coverage);
                break;

            case 210:
                // The int constant comes from intAt(0), so its range is not limited to a byte.
                exprNode = new BinaryTerm(t.coverage, t.memberAt(0), new ConstantNode(Literal.ofInt(t.intAt(0))));
                break;

            case 211: {
                // Exchanges two columns: member 0 takes column 1 and member 1 takes column 0.
                ClassNode[] steps = {
                        new BinaryTerm(t.coverage, t.memberAt(0), t.columnAt(1)),
                        new BinaryTerm(t.coverage, t.memberAt(1), t.columnAt(0))
                };
                exprNode = new SequenceTerm(t.coverage, steps);
                break;
            }

            case 212: {
                Coverage coverage = t.coverage;
                ClassType selector = t.columnAt(0);
                RangeTable rangeTable = new RangeTable(t.bytes, t.index);
                exprNode = new ListNode(coverage, selector, rangeTable);
                break;
            }

            case 214: {
                Coverage dependencyCoverage = t.coverage;
                // Exactly one dependency is required; zero or several throw LoadException before
                // the iterator is touched.
                if (t.dependencies.size() != 1) {
                    throw new LoadException(decodeString(47, 106, 365));
                }
                DependencyNode dependencyTarget = (DependencyNode) t.dependencies.iterator().next();
                exprNode = new SetTerm(dependencyCoverage, dependencyTarget);
                break;
            }

            case 215:
                // The token's edges are cast to a raw List and paired with member 0.
                exprNode = new SelectTerm(t.coverage, (List) t.edges, t.memberAt(0));
                break;

            default: {
                // The message is a decoded prefix followed by the opcode's string form.
                String message = androidx.activity.result.a_2.a(decodeString(0, 47, 9592)).append(t.opcode).toString();
                throw new LoadException(message);
            }
        }

        // Reached only when a case completed. Each such token gets one NodeUpdater, stored in
        // links under the token and appended to nodes.
        NodeUpdater nodeUpdater = new NodeUpdater(t, exprNode);
        this.listener.links.put(t, nodeUpdater);
        this.nodes.add(nodeUpdater);

        // Children are queued only after the token is registered, so a child's processing can
        // already find its parent in links.
        for (Token child : t.children) {
            sink.add(child);
        }
    }

    // Decodes a slice of the XOR-masked table into a string
    private static String decodeString(int start, int end, int key) {
        // Output length is end minus start: an empty slice gives an empty string and end below
        // start throws NegativeArraySizeException. Each char is the table entry XORed with the
        // key, truncated to 16 bits; an entry of 5 with key 3 gives char 6.
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buffer);
    }
}
