/*
 * Infers generic type arguments by pushing an expected type down an expression tree. The `current`
 * field holds the type expected for the node about to be visited. Each visit refines it from class
 * info in the TypeResolver and the receiver's type, then visits children with their own
 * expectations. mergeMaps builds a name-to-term binding map from the definition's fields, class
 * type parameters and arguments, expected-versus-actual types and argument types. substitute then
 * applies that map to parameter, result and class types. Invocation, declaration and scoped nodes
 * are flagged once processed, and after each argument ClearingVisitor resets resolved values. The
 * helper visitors are shared instances whose state is reset before every use.
 */
package app.frames;

import androidx.appcompat.widget.y_2;

import holder.BaseVisitor;

import descriptor2.ClassType;
import descriptor2.Descriptive;
import descriptor2.Element;

import descriptor2.Term;
import descriptor2.TermList;
import descriptor2.Type;
import descriptor2.Visitable;
import descriptor2.WildcardTerm;

import typeflow.Node;

import app.inline.ExprSimplifier;
import app.inline.FlagVisitor;
import app.inline.ReferenceResolver;


import app.model7.CopyContext;

import nodes.Assignment;
import nodes.BinaryNode;
import nodes.Binding;
import nodes.BoolNode;
import nodes.Declaration;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.Expression;
import nodes.ExpressionList;
import nodes.FloatLiteral;
import nodes.Grouping;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.Label;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Marker;
import nodes.NamedNode;
import nodes.NullLiteral;
import nodes.Operand;
import nodes.Reference;
import nodes.ScopeNode;
import nodes.TaggedNode;
import nodes.Template;
import nodes.TernaryNode;
import nodes.TextNode;
import nodes.ValueNode;
import nodes.Visitor;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;

import nodes2.OwnedNode;
import nodes2.ScopedNode;

import renaming.ExtractionTarget;

import app.layout.tree.Definition;

import app.util7.SingleItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StateTracker extends QueryBuilderBase implements Visitor {
    /**
     * Expected type for the next node visited; callers set it before calling accept, and visits
     * overwrite it as they descend.
     */
    public Type current;

    /**
     * Reusable helper visitors; each use first overwrites their maps and result fields, then runs
     * accept.
     */
    public CopyContext substitution;
    public ReferenceResolver mapReplacer;
    public FlagVisitor probe;
    public ExprSimplifier resultHolder;
    public app.location.TaggedNode keyHolder;
    public app.location.TaggedNode valueHolder;
    public y_2 collector;

    public TypeResolver context;
    public String ownerName;
    public boolean isStatic;

    public ExtractionTarget propagator;
    /**
     * Seeds every binding map in mergeMaps (unless the receiver is a leaf) and serves as the
     * fallback substitution map in createSource and createFilter.
     */
    public Map<String, Descriptive> initialMap;
    /**
     * Consulted to resolve a type variable that names a frame entry, to match type arguments and
     * in visitOwned.
     */
    public Map<String, Element> frameMap;

    /**
     * Shared stateless visitor run after each propagated expression to null out resolved values on
     * assignments.
     */
    public static final ClearingVisitor clearer = new ClearingVisitor();

    @Override
    public void visitStatement(TaggedNode node) {
        // Only for this node type and one specific label is the expected type replaced by
        // commonTypeX before the children are visited.
        if (node.type == ClassType.commonTypeZ) {
            String label = node.label;
            if (decode(0, 1, 7699).equals(label)) {
                current = ClassType.commonTypeX;
            }
        }

        // The left child may change current while it is visited, so it is restored before the
        // right child to give both sides the same expectation.
        Type type = current;

        node.left.accept(this);

        current = type;

        node.right.accept(this);
    }

    @Override
    public void visitAssignment(Assignment assignment) {
        // Casts to the richer declaration type, which carries the receiver, argument list,
        // parameter scope and pending flag.
        nodes2.Declaration declaration = (nodes2.Declaration) assignment;
        Type currentState;
        Element localVars;
        Expression type;

        // The pending flag makes the inference run once per node even if the tree is visited
        // again.
        if (!declaration.pending) {
            localVars = declaration.scope;
            type = declaration.target;
            ExprNode typeArgs = declaration.receiver;
            currentState = type.type();
            // True for an instance call on the class being analysed through an undeclared
            // receiver; its own type parameters stay symbolic, so no binding is attempted.
            boolean differentStatic =
                    !this.isStatic && declaration.declarer == null && declaration.label.equals(this.ownerName);

            Map<String, Descriptive> bindings = null;
            TypeResolver.ClassInfo ci;
            if (!differentStatic && (ci = context.getClassInfo(declaration.label)) != null) {
                Visitable typeDef = ci.typeParameters;
                Visitable metadata = declaration.declarer;
                Type bodyType;

                // paramType collects the receiver's type argument, which supplies bindings for the
                // owner class's type parameters, in one of four ways depending on the receiver
                // kind.
                Term paramType = null;
                if (type.isValid()) {
                    // Type arguments come from the owner's superclass
                    TypeResolver.ClassInfo ownerInfo = context.getClassInfo(ownerName);
                    if (ownerInfo != null) {
                        ClassType superclass = ownerInfo.superclass;
                        if (superclass != null) {
                            paramType = superclass.typeArgument;
                        }
                    }
                } else if (type.isOptional()) {
                    // For an optional receiver, resolveValue may return null for types it will not
                    // use, in which case paramType stays null.
                    bodyType = resolveValue((nodes2.Declaration) type);
                    if (bodyType != null && bodyType.isRoot()) {
                        ClassType type1 = (ClassType) bodyType;
                        paramType = type1.typeArgument;
                    }
                } else if (!currentState.isTypeVariable()) {
                    ClassType type1 = (ClassType) currentState;
                    paramType = type1.typeArgument;
                } else {
                    // A receiver typed by a type variable gets its argument from the frame entry
                    // of that variable's name, read back through valueHolder's payload.
                    Element frameType = frameMap.get(currentState.getKind());
                    if (frameType != null) {
                        valueHolder.clearValue();
                        frameType.accept(valueHolder);
                        paramType = (Term) valueHolder.payload;
                    }
                }

                Type valueType = declaration.type;
                Type mappedVal;
                // When both the expected and declared result types are class types, their common
                // type is used as the actual type for inference; if none is found the declared
                // type is kept.
                if (current.isRoot() && valueType.isRoot()) {
                    ClassType t1 = (ClassType) current;
                    ClassType t2 = (ClassType) valueType;
                    mappedVal = this.context.resolveCommonType(t1, t2);
                    if (mappedVal == null) {
                        mappedVal = declaration.type;
                    }
                } else {
                    mappedVal = valueType;
                }

                bindings = new HashMap<>();
                Type currentState2 = current;
                SingleItem list = typeDef;
                // skipped is true when some type variable stayed unbound after inference; such
                // entries were filled with bounds or wildcards, or all nulled.
                boolean skipped = mergeMaps(bindings, type, typeDef, paramType,
                        metadata, currentState2, mappedVal, localVars, typeArgs);
                // Parameter types and the result type are rewritten in place with the bindings so
                // later argument propagation sees concrete types.
                localVars = substitute(bindings, localVars);
                declaration.scope = localVars;
                Type newType = (Type) substitute(bindings, declaration.type);
                declaration.type = newType;
                // The declarer's metadata is resolved against the same bindings only when
                // inference fully succeeded.
                if (metadata != null && !skipped) {
                    y_2 v = collector;
                    v.h = bindings;
                    v.i = null;
                    metadata.accept(v);
                    declaration.resolved = (Term) collector.i;
                }

                // The receiver's expected type is rebuilt: for a class receiver, the type argument
                // becomes the bound value of each class type parameter in order, or null when
                // nothing was inferred, the receiver is a leaf, or the class has no type
                // parameters.
                if (currentState.isRoot()) {
                    ClassType ct = (ClassType) currentState;
                    Term term = null;
                    if (!bindings.isEmpty() && !skipped && !type.isLeaf() && list != null) {
                        if (list.isList()) {
                            // Example: type parameters K and V with bindings K to a String term
                            // and V to an Integer term give a two-entry term list in that order.
                            TermList termList = new TermList(list.size());
                            term = termList;
                            Iterator<descriptor2.TextNode> it = list.iterator();
                            while (it.hasNext()) {
                                descriptor2.TextNode textNode = it.next();
                                Descriptive d = bindings.get(textNode.text);
                                termList.add(d);
                            }
                        } else {
                            Descriptive d = bindings.get(((descriptor2.TextNode) list.getFirst()).text);
                            term = (Term) d;
                        }
                    }
                    currentState = ct.withTypeArgument(term);
                } else if (currentState.isTypeVariable()) {
                    if (!bindings.isEmpty() && !skipped) {
                        Descriptive sd = bindings.get(currentState.getKind());
                        if (sd != null) {
                            resultHolder.clearResult();
                            sd.acceptVisitor(resultHolder);
                            currentState = (Type) resultHolder.result;
                        } else {
                            currentState = ClassType.commonTypeX;
                        }
                    } else {
                        currentState = ClassType.commonTypeX;
                    }
                }
            }

            // The receiver is visited first with its refined expectation; then each argument is
            // visited against its substituted parameter type.
            this.current = currentState;
            type.accept(this);
            propagateFrames(localVars, typeArgs);
            declaration.pending = true;
        }
    }

    @Override
    public void visitReference(Reference reference) {
        ClassType newType;
        // A reference adopts the expected class type only when that type has a concrete,
        // non-wildcard argument and names the same class as the reference's own type.
        if (current.isRoot()
                && (newType = (ClassType) current).typeArgument != null
                && !newType.typeArgument.equals(WildcardTerm.INSTANCE)
                && newType.internalName.equals(((ClassType) reference.type).internalName)) {
            Type type = reference.target.type();
            if (type.isRoot()) {
                ClassType localVariable = (ClassType) type;
                // If the target already has a type argument, it must match the expected one under
                // frameMap, or the reference keeps its own type.
                if (localVariable.typeArgument == null
                        || newType.typeArgument.matches(this.frameMap, localVariable.typeArgument)) {
                    reference.type = newType;
                }
            } else if (type.isTypeVariable()) {
                reference.type = newType;
            }
        }

        // Whatever type the reference ends up with becomes the expectation for its target.
        current = reference.type;
        reference.target.accept(this);
    }

    @Override
    public void visitDeclaration(Declaration declaration) {
        // Handles scoped nodes that carry a class type, argument expressions (owner) and parameter
        // types (scope); active marks them as done.
        ScopedNode scopedNode = (ScopedNode) declaration;
        if (!scopedNode.active) {
            Element scope = scopedNode.scope;
            ExprNode value = scopedNode.owner;
            ClassType classType = scopedNode.type;
            // An instance context creating its own class keeps its type variables symbolic, so
            // only static contexts or other classes are resolved.
            if (this.isStatic || !classType.internalName.equals(this.ownerName)) {
                TypeResolver.ClassInfo ci = this.context.getClassInfo(classType.internalName);
                if (ci != null) {
                    Visitable typeParameters = ci.typeParameters;
                    // Read before the raw-type rewrite below, so mergeMaps still sees a null
                    // argument for a raw type and can clear all bindings.
                    Term typeArgument = classType.typeArgument;
                    if (typeParameters != null && typeArgument == null) {
                        // Use the type parameters themselves as arguments of a raw type
                        Term placeholders;
                        // Example: a raw class with parameters A and B becomes the class with
                        // literal arguments A and B, which substitute can later replace.
                        if (typeParameters.isList()) {
                            TermList termList = new TermList(typeParameters.size());
                            placeholders = termList;
                            Iterator names = typeParameters.iterator();

                            while (names.hasNext()) {
                                descriptor2.TextNode textNode = (descriptor2.TextNode) names.next();
                                termList.add(new descriptor2.Literal(textNode.text));
                            }
                        } else {
                            placeholders = new descriptor2.Literal(((descriptor2.TextNode) typeParameters.getFirst()).text);
                        }

                        classType = classType.withTypeArgument(placeholders);
                    }

                    ClassType resolved;
                    if (this.current.isRoot()) {
                        ClassType currentClass = (ClassType) this.current;
                        resolved = this.context.resolveCommonType(currentClass, classType);
                        if (resolved == null) {
                            resolved = classType;
                        }
                    } else {
                        resolved = classType;
                    }

                    // No receiver is passed, so the class's type parameters are always registered
                    // and bound from typeArgument when present.
                    HashMap<String, Descriptive> bindings = new HashMap<>();
                    boolean unresolved = this.mergeMaps(bindings, null, typeParameters, typeArgument, null, this.current, resolved, scope, value);
                    scope = this.substitute(bindings, scope);
                    scopedNode.scope = scope;

                    // Each binding is normalised to a Type through resultHolder before it is
                    // substituted into the class type.
                    for (Map.Entry<String, Descriptive> entry : bindings.entrySet()) {
                        this.resultHolder.clearResult();
                        entry.getValue().acceptVisitor(this.resultHolder);
                        entry.setValue((Type) this.resultHolder.result);
                    }

                    // The class type is replaced only when every variable was inferred; otherwise
                    // it keeps its raw or placeholder form.
                    if (!unresolved) {
                        scopedNode.type = (ClassType) this.substitute(bindings, classType);
                    }
                }
            }

            this.propagateFrames(scope, value);
            scopedNode.active = true;
        }
    }

    @Override
    public Invocation createSource(int index, Type type, Expression target, ClassType owner, String name, String signature) {
        // The invocation's result type is substituted only when the target is another class (or a
        // static context) and the result type is a parameterised class.
        Type resultType = type;
        Element targetType = target.type();
        if (targetType.isRoot()) {
            ClassType targetClass = (ClassType) targetType;
            boolean sameOwner = !this.isStatic && targetClass.internalName.equals(this.ownerName);
            if (!sameOwner && type.isRoot() && ((ClassType) type).typeArgument != null) {
                TypeResolver.ClassInfo classInfo = this.context.getClassInfo(targetClass.internalName);
                // Without class info, only the definition-level bindings in initialMap can be
                // applied.
                if (classInfo == null) {
                    resultType = (Type) this.substitute(this.initialMap, type);
                } else {
                    HashMap<String, Descriptive> bindings = new HashMap<>();
                    // Expecting commonTypeX skips the expected-versus-actual step, so bindings
                    // come only from the target's own type argument.
                    boolean unresolved = this.mergeMaps(bindings, target, classInfo.typeParameters, targetClass.typeArgument, null, ClassType.commonTypeX, null, null, null);
                    if (!unresolved) {
                        resultType = (Type) this.substitute(bindings, type);
                    }
                }
            }
        }

        return new Invocation(index, resultType, target, owner.internalName, name, signature);
    }

    @Override
    public nodes2.Declaration createJoin(int index, Expression target, ClassType owner, String name, String signature, TypeResolver.MethodInfo info, ExprNode arguments) {
        // Types are stored as declared; inference and substitution happen when visitAssignment
        // processes the node.
        return new nodes2.Declaration(index, info.typeParameters, info.returnType, target, owner.internalName, name, signature, QueryBuilderBase.collapseList(info.parameterTypes), arguments);
    }

    @Override
    public nodes2.NamedNode createTarget(int index, ClassType owner, String name, TypeResolver.MethodInfo info, ExprNode arguments) {
        Element parameters = QueryBuilderBase.collapseList(info.parameterTypes);
        HashMap<String, Descriptive> bindings = new HashMap<>();
        // With no class type parameters, expected type or arguments, only initialMap and the
        // method's own type parameters enter the map; any left unbound are filled with their bound
        // or a wildcard.
        this.mergeMaps(bindings, null, null, null, info.typeParameters, ClassType.commonTypeX, null, null, null);
        parameters = this.substitute(bindings, parameters);
        this.propagateFrames(parameters, arguments);
        return new nodes2.NamedNode(index, owner, name, parameters, arguments);
    }

    @Override
    public nodes2.Reference createFilter(int index, ClassType owner, String name, TypeResolver.MethodInfo info, ExprNode arguments) {
        Element parameters = QueryBuilderBase.collapseList(info.parameterTypes);
        // Defaults to initialMap; when the analysed class has a parameterised superclass, the
        // target class's type parameters are bound to that superclass's type argument instead.
        Map<String, Descriptive> bindings = this.initialMap;
        TypeResolver.ClassInfo ownerInfo = this.context.getClassInfo(this.ownerName);
        if (ownerInfo != null) {
            ClassType superclass = ownerInfo.superclass;
            if (superclass != null && superclass.typeArgument != null) {
                TypeResolver.ClassInfo classInfo = this.context.getClassInfo(owner.internalName);
                if (classInfo != null) {
                    HashMap<String, Descriptive> merged = new HashMap<>();
                    Visitable typeParameters = classInfo.typeParameters;
                    Term superArgument = ownerInfo.superclass.typeArgument;
                    Visitable methodParameters = info.typeParameters;
                    ClassType fallback = ClassType.commonTypeX;
                    bindings = merged;
                    this.mergeMaps(merged, null, typeParameters, superArgument, methodParameters, fallback, null, null, null);
                }
            }
        }

        parameters = this.substitute(bindings, parameters);
        this.propagateFrames(parameters, arguments);
        return new nodes2.Reference(index, owner, name, parameters, arguments);
    }

    @Override
    public void visitOwned(OwnedNode ownedNode) {
        Map fm;
        Type cur;
        Node owner = ownedNode.owner;
        // Nodes with non-positive order are left unresolved.
        if (owner.order > 0) {
            fm = this.frameMap;
            cur = this.current;
            // When the owner's value names a class without type parameters, the type argument of
            // the expected type is dropped before resolving, since that class cannot take it.
            if (cur.isRoot() && ((ClassType) cur).typeArgument != null) {
                Element val = owner.getValue();
                if (val.isRoot()) {
                    ClassType vt = (ClassType) val;
                    TypeResolver.ClassInfo info = this.context.getClassInfo(vt.internalName);
                    if (info != null && info.typeParameters == null) {
                        cur = ((ClassType) cur).withTypeArgument(null);
                    }
                }
            }
            owner.resolveIn(fm, cur);
        }
    }

    public Element substitute(Map<String, Descriptive> bindings, Element element) {
        Element result = element;
        // With a null element or empty bindings the input is returned as is; otherwise mapReplacer
        // rewrites it and its result is returned.
        if (element != null && !bindings.isEmpty()) {
            ReferenceResolver resolver = this.mapReplacer;
            resolver.evaluator.valueMap = bindings;
            resolver.bindings = bindings;
            resolver.result = null;
            element.accept(resolver);
            result = resolver.result;
        }

        return result;
    }

    /**
     * Returns the declaration's type, or null when that type, as flagged by the probe, depends on
     * type parameters it cannot bind here: a declarer is present, or the label names another
     * generic class.
     */
    public Type resolveValue(nodes2.Declaration declaration) {
        Type valueType = declaration.type;
        this.probe.visited = false;
        valueType.acceptVisitor(this.probe);
        if (!this.probe.visited) {
            return valueType;
        } else if (declaration.declarer != null) {
            return null;
        } else if (!this.isStatic && declaration.label.equals(this.ownerName)) {
            return valueType;
        } else {
            TypeResolver.ClassInfo info = this.context.getClassInfo(declaration.label);
            return info != null && info.typeParameters != null ? null : valueType;
        }
    }

    /**
     * Fills bindings in this order: initialMap and class type parameters with their argument,
     * extra type parameters, expected-versus-actual matching, then each argument against its
     * parameter. Bounds are collected into a local map while parameters are registered. Returns
     * true if any variable was still unbound before the fallback filling.
     */
    public boolean mergeMaps(Map<String, Descriptive> bindings, Expression receiver, Visitable typeParameters, Term typeArgument,
            Visitable extraParameters, Type expected, Type actual, Element parameterTypes, ExprNode arguments) {
        ExprNode node = receiver;
        HashMap bounds = new HashMap();
        // A leaf receiver contributes neither the definition-level map nor class type parameters.
        boolean leaf = receiver != null && receiver.isLeaf();
        if (!leaf) {
            bindings.putAll(this.initialMap);
            if (typeParameters != null) {
                this.substitution.typeMap = (Map) bindings;
                this.substitution.annotationMap = bounds;
                typeParameters.accept(this.substitution);
                if (typeArgument != null) {
                    // A list of parameters with a nested argument is paired positionally;
                    // otherwise the single argument binds the first parameter name.
                    if (typeParameters.isList() && typeArgument.isNested()) {
                        Iterator names = typeParameters.iterator();
                        Iterator terms = typeArgument.asTermView().iterator();

                        while (names.hasNext()) {
                            bindings.put(((descriptor2.TextNode) names.next()).text, (Descriptive) terms.next());
                        }
                    } else {
                        bindings.put(((descriptor2.TextNode) typeParameters.getFirst()).text, typeArgument.asTerm());
                    }
                }
            }
        }

        if (extraParameters != null) {
            this.substitution.typeMap = (Map) bindings;
            this.substitution.annotationMap = bounds;
            extraParameters.accept(this.substitution);
        }

        // Matching is skipped when the expected type is commonTypeX or no actual type is given.
        if (!ClassType.commonTypeX.equals(expected) && actual != null) {
            this.propagator.frames = this.frameMap;
            this.propagator.bindings = bindings;
            this.propagator.elements = bounds;
            this.propagator.type = expected;
            actual.acceptVisitor(this.propagator);
        }

        if (parameterTypes != null) {
            if (parameterTypes.isList() && arguments.isList()) {
                Iterator parameterIterator = parameterTypes.iterator();
                Iterator argumentIterator = arguments.iterator();

                // The argument count drives the loop, and each argument takes the next parameter
                // type in order.
                while (argumentIterator.hasNext()) {
                    Expression argument = (Expression) argumentIterator.next();
                    this.mergeValue(bindings, bounds, (Type) parameterIterator.next(), argument);
                }
            } else {
                this.mergeValue(bindings, bounds, (Type) parameterTypes.getFirst(), (Expression) arguments.getFirst());
            }
        }

        boolean containsValue = bindings.containsValue(null);
        if (containsValue) {
            // clearAll applies to a raw generic receiver whose (unwrapped) node is empty, optional
            // or ready; every binding is then set to null instead of being guessed.
            boolean clearAll = typeParameters != null && typeArgument == null && receiver != null;
            if (clearAll) {
                if (receiver.isVariant()) {
                    node = receiver.getChild();
                }

                if (!node.isEmptyNode() && !node.isOptional() && !node.isReady()) {
                    clearAll = false;
                }
            }

            if (clearAll) {
                for (Map.Entry<String, Descriptive> entry : bindings.entrySet()) {
                    entry.setValue(null);
                }
            } else {
                // Unbound variables fall back to their bound, or to a wildcard
                for (Map.Entry<String, Descriptive> entry : bindings.entrySet()) {
                    if (entry.getValue() == null) {
                        Element bound = (Element) bounds.get(entry.getKey());
                        Descriptive value;
                        if (bound == null) {
                            value = WildcardTerm.INSTANCE;
                        } else {
                            this.mapReplacer.evaluator.valueMap = bindings;
                            this.mapReplacer.bindings = bindings;
                            this.mapReplacer.result = null;
                            bound.accept(this.mapReplacer);
                            bound = this.mapReplacer.result;
                            this.keyHolder.clearValue();
                            bound.accept(this.keyHolder);
                            value = (Descriptive) this.keyHolder.payload;
                        }

                        entry.setValue(value);
                    }
                }
            }
        }

        return containsValue;
    }

    public void mergeValue(Map<String, Descriptive> bindings, Map<String, Element> bounds, Type parameterType, Expression argument) {
        Type argumentType;
        // The argument's type is chosen by kind, and a null result means nothing is learned from
        // this argument.
        if (argument.isOptional()) {
            argumentType = this.resolveValue((nodes2.Declaration) argument);
        } else if (argument.isPure()) {
            ClassType classType = ((ScopedNode) argument).type;
            argumentType = classType;
            // A scoped argument creating a generic class outside the analysed instance gives no
            // usable type, because its own type arguments are not yet inferred.
            if (this.isStatic || !classType.internalName.equals(this.ownerName)) {
                TypeResolver.ClassInfo info = this.context.getClassInfo(classType.internalName);
                if (info != null && info.typeParameters != null) {
                    argumentType = null;
                }
            }
        } else {
            argumentType = argument.type();
        }

        // commonTypeL argument types are also ignored; otherwise the parameter type is matched
        // against the argument type to extend the bindings.
        if (argumentType != null && argumentType != ClassType.commonTypeL) {
            this.propagator.frames = this.frameMap;
            this.propagator.bindings = bindings;
            this.propagator.elements = bounds;
            this.propagator.type = argumentType;
            parameterType.acceptVisitor(this.propagator);
        }
    }

    /**
     * Visits each argument expression with its parameter type as the expected type, clearing
     * resolved values after each; null types skip all arguments.
     */
    public void propagateFrames(Element types, ExprNode expressions) {
        if (types != null) {
            if (types.isList() && expressions.isList()) {
                Iterator typeIterator = types.iterator();
                Iterator expressionIterator = expressions.iterator();

                while (expressionIterator.hasNext()) {
                    Expression expression = (Expression) expressionIterator.next();
                    this.current = (Type) typeIterator.next();
                    expression.accept(this);
                    expression.accept(clearer);
                }
            } else {
                Expression first = (Expression) expressions.getFirst();
                this.current = (Type) types.getFirst();
                first.accept(this);
                first.accept(clearer);
            }
        }

    }

    @Override
    public void applyTo(Type type, Expression expression) {
        // Entry point for one expression: sets the expectation, propagates it, then clears
        // resolved values across the tree.
        this.current = type;
        expression.accept(this);
        expression.accept(clearer);
    }

    @Override
    public void visitTernary(TernaryNode ternaryNode) {
        // The ternary records the expected type as its own type, and both branches see that same
        // expectation.
        Type type = ternaryNode.type = current;
        ternaryNode.left.accept(this);
        current = type;
        ternaryNode.right.accept(this);
    }

    /**
     * Builds the shared helper visitors and reads the static flag, the initial binding map and the
     * frame map from the definition.
     */
    public StateTracker(TypeResolver context, String ownerName, Definition definition) {
        this.substitution = new CopyContext(2);
        this.mapReplacer = new ReferenceResolver();
        this.probe = new FlagVisitor();
        this.resultHolder = new ExprSimplifier(0);
        this.keyHolder = new app.location.TaggedNode(21, null);
        this.valueHolder = new app.location.TaggedNode(24, null);
        this.collector = new y_2(20);
        this.context = context;
        this.ownerName = ownerName;
        // 0x8 is the static access flag
        this.isStatic = (definition.getPosition() & 8) != 0;
        this.propagator = new ExtractionTarget(context);
        this.initialMap = definition.getFields();
        this.frameMap = definition.getNestedTypes();
    }

    private static short[] xorKeys = {7736};

    /**
     * Returns a string whose characters are the xorKeys entries from start up to end, each XORed
     * with key.
     */
    private static String decode(int start, int end, int key) {
        char[] c = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            c[i] = (char) (xorKeys[start + i] ^ key);
        }
        return new String(c);
    }

    /**
     * Resets the resolved value on assignment nodes so the next pass over the same tree starts
     * without one.
     */
    public static class ClearingVisitor extends BaseVisitor {
        public ClearingVisitor() {
            super(9);
        }

        @Override
        public void visitAssignment(Assignment assignment) {
            assignment.resolved = null;
        }
    }

    /**
     * Literals and the other node kinds below need no expected-type propagation, so these visits
     * do nothing.
     */
    @Override
    public void visitVoidLiteral(VoidLiteral voidLiteral) {
    }

    @Override
    public void visitNull(NullLiteral nullLiteral) {
    }

    @Override
    public void visitIntLiteral(IntLiteral intLiteral) {
    }

    @Override
    public void visitLongLiteral(LongLiteral longLiteral) {
    }

    @Override
    public void visitFloatLiteral(FloatLiteral floatLiteral) {
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral doubleLiteral) {
    }

    @Override
    public void visitTemplate(Template template) {
    }

    @Override
    public void visitOperand(Operand operand) {
    }

    @Override
    public void visitOperandKind(Operand operand) {
    }

    @Override
    public void visitOperandOne(Operand operand) {
    }

    @Override
    public void visitBool(BoolNode node) {
    }

    @Override
    public void visitLambda(ScopeNode node) {
    }

    /**
     * Invocation nodes get their type when createSource builds them, so visiting them adds
     * nothing.
     */
    @Override
    public void visitInvocation(Invocation node) {
    }

    @Override
    public void visitWrapperNode(WrapperNode node) {
    }

    @Override
    public void visitSequence(TextNode textNode) {
    }

    @Override
    public void visitValue(ValueNode valueNode) {
    }

    @Override
    public void visitCast(LeafNode leafNode) {
    }

    @Override
    public void visitLabel(Label label) {
    }

    @Override
    public void visitMember(nodes2.NamedNode namedNode) {
    }

    @Override
    public void visitMarker(Marker label) {
    }

    @Override
    public void visitUnary(NamedNode oneNode) {
    }

    @Override
    public void visitBlock(BinaryNode operand) {
    }

    @Override
    public void visitExpressionList(ExpressionList expressionList) {
    }

    @Override
    public void visitBinding(Binding binding) {
    }

    @Override
    public void visitWrapper(Wrapper operand) {
    }

    @Override
    public void visitGrouping(Grouping grouping) {
    }

    @Override
    public void visitWrapperTyped(Wrapper operand) {
    }
}
