/*
 * Runs one of three independent passes, chosen by the mode given at construction. Mode 1 works in
 * visitMember: a member whose type is still pending or deferred gets its resolved reference filled
 * from a lookup. Modes 0 and 2 work in rewriteExpression. Mode 0 copies a known primitive type
 * from one operand of a binary expression onto an unresolved operand, and then recurses. Mode 2
 * recurses first and then clears comments in the method bodies of an annotation's target class.
 * Any other mode returns the expression unchanged without visiting its children.
 */
package rewrite;

import app.expr.BinaryExpr;
import app.expr.Annotation;
import app.expr.ExternalType;
import app.graph3.Node;
import app.ast2.FlagStep;
import app.ast2.SequenceNode2;
import app.ast2.TextNode;
import app.tree7.FlowNode;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import analysis.ConstraintMap;
import app.typemodel.ColumnRef;
import app.typemodel.Kind;
import app.typemodel.Type;
import app.access.AccessMode;
import app.typeref.TypeRef;

import codec.BaseVisitor;

import java.util.Iterator;

public class ModifierVisitor extends BaseVisitor {
    public final int mode;    // 0: refine operand types of binary expressions, 1: resolve member types, 2: clear comments of external flag steps

    public ModifierVisitor(int mode) {
        super(8);
        this.mode = mode;
    }

    @Override
    public MemberType visitMember(MemberType memberType, ConstraintMap constraintMap,
                                  TypeMembers typeMembers, AccessMode accessMode) {
        switch (mode) {
            case 1: {
                TypeRef typeRef = memberType.getMetadata();
                Type type = typeRef.getType();
                // Only pending or deferred types are looked up; every other member is returned
                // untouched.
                if (type != ColumnRef.PENDING && type != ColumnRef.DEFERRED) {
                    break;
                }
                Type lookupResult = typeRef.resolved.lookup();
                // A null lookup leaves the reference as it was, so the member stays pending or
                // deferred.
                if (lookupResult != null) {
                    typeRef.resolved.assign(lookupResult, false);
                    break;
                } else {
                    break;
                }
            }
        }
        return memberType;
    }

    @Override
    public ClassType rewriteExpression(ClassType expr, ConstraintMap constraintMap,
                                     TypeMembers typeMembers, AccessMode accessMode) {
        ClassType result = expr;
        switch (mode) {
            case 0:
                if (expr instanceof BinaryExpr) {
                    BinaryExpr binaryExpr = (BinaryExpr) expr;
                    Type type = binaryExpr.info.getType();
                    ColumnRef columnRef = type.getKind();
                    Kind kind = type.getTypeKind();
                    // Refinement needs the binary expression's own type to be primitive and
                    // resolved. Its category, columnRef, is passed into each refine call.
                    if (kind == Kind.PRIMITIVE && type != ColumnRef.UNRESOLVED) {
                        TypeRef left = binaryExpr.first.getDeclaredKind();
                        TypeRef right = binaryExpr.second.getDeclaredKind();
                        // The left operand is refined before the right one is checked. When both
                        // start unresolved, the right-side check therefore sees the left reference
                        // as it is after its refinement.
                        if (left.getType() == ColumnRef.UNRESOLVED) {
                            left.refine(right, columnRef, true);
                        }
                        if (right.getType() == ColumnRef.UNRESOLVED) {
                            right.refine(left, columnRef, true);
                        }
                    }
                }
                // Operand types are set before recursing, so nested subexpressions are visited
                // with the refined types already in place.
                return expr.withArguments(this, constraintMap, typeMembers, accessMode);
            case 2:
                // Recursing first means nested annotations are handled before this one.
                result = expr.withArguments(this, constraintMap, typeMembers, accessMode);
                if (result instanceof Annotation) {
                    Annotation methodExpr = (Annotation) result;
                    ClassInfo classInfo = methodExpr.target;
                    if (classInfo != null) {
                        for (ExecutionContext executionContext : classInfo.getVirtualMethods()) {
                            Node node3 = executionContext.getCode().payload;
                            // Methods whose body payload is not a SequenceNode2 are skipped.
                            if (!(node3 instanceof SequenceNode2)) continue;
                            Iterator<FlowNode> iterator = ((SequenceNode2) node3).items.iterator();
                            // Only the first item that is not text is inspected. TextNode items
                            // are skipped, and the loop breaks after the next item whether or not
                            // it is a FlagStep holding an ExternalType.
                            while (iterator.hasNext()) {
                                FlowNode node5 = iterator.next();
                                Node node6 = node5.payload;
                                if (node6 instanceof TextNode) continue;
                                if (node6 instanceof FlagStep && ((FlagStep) node6).value instanceof ExternalType) {
                                    node5.setComment("");
                                }
                                break;
                            }
                        }
                    }
                }
            // Mode 2 falls through to here and returns the rebuilt result. Mode 1 and unknown
            // modes return the expression with no recursion.
            default:
                return result;
        }

    }
}
