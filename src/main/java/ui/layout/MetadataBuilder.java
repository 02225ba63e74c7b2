/*
 * Builds a tree of Block objects and typed nodes from ElementInfo descriptions, and records field
 * types and method infos in the TypeResolver as it goes. buildField, buildConstructor,
 * buildInterface and buildMethod each resolve the element's type and class info, then call
 * buildClass, which recurses through the element's children back into those four methods.
 * buildClass turns items into ParameterNodes, handles into ModelDefinition, VariableNode or
 * ExpressionNode entries, and children into nested nodes, all linked to a new Block whose parent
 * is the caller's block. One fieldVisitor is shared: its typeMap and annotationMap are reassigned
 * right before each accept call, so that assignment must come first.
 */
package ui.layout;

import app.tree.CallNode;
import app.tree.Component;
import app.tree.BaseInfo;

import nodes.BaseNode;
import nodes.DoubleLiteral;
import nodes.FloatLiteral;
import nodes.IntLiteral;
import nodes.LongLiteral;

import syntax.tree.ClassType;
import syntax.tree.TypeNode;

import descriptor2.Literal;
import descriptor2.Type;
import descriptor2.Visitable;
import descriptor2.BoundText;

import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.MarkerNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.ExpressionNode;
import app.layout.tree.ParameterNode;
import app.layout.tree.ReferenceNode;
import app.layout.tree.Term;
import app.layout.tree.VariableNode;

import app.field.Cookie;

import classfile.ClassFile;

import app.frames.NodeConverter;
import app.frames.TypeResolver;

import app.model7.CopyContext;

import app.model9.IntMap;
import app.model9.Label;
import app.model9.ListenerHolder;
import app.model9.RequestHolder;
import app.model9.Response;
import app.model9.StringArrayHolder;
import app.model9.TypedArrayHolder;
import app.model9.WidgetArrayHolder;

import app.text5.ElementInfo;

import app.value.DoubleValue;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.LongValue;
import app.value.StringValue;
import app.value.ValueNode;

import app.util3.AppException;

import app.util7.ItemList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataBuilder {
    /**
     * Packed character codes; decodeString cuts fixed slices from this array and XORs them into
     * the attribute and member names used as lookup keys in this class.
     */
    private static short[] encodedNames;
    /**
     * Shared visitor whose typeMap and annotationMap buildClass replaces with fresh copies before
     * every accept, so a visit fills only the maps of the block or member being built.
     */
    public CopyContext fieldVisitor;

    static {
        // Calls to decodeString read slices between offsets 0 and 204 of this array, each with its
        // own XOR key, so the entries and the offsets passed in those calls must change together.
        MetadataBuilder.encodedNames = new short[] { 3324, 3291, 3264, 3290, 3271, 3267, 3275, 3320, 3271, 3293, 3271, 3276, 3266, 3275, 3311, 3264, 3264, 3265, 3290, 3279, 3290, 3271, 3265, 3264, 3293, 7041, 7078, 7101, 7079, 7098, 7102, 7094, 7066, 7101, 7077, 7098, 7072, 7098, 7089, 7103, 7094, 7058, 7101, 7101, 7100, 7079, 7090, 7079, 7098, 7100, 7101, 7072, 8763, 8705, 8719, 8710, 8713, 8732, 8733, 8730, 8717, 3400, 3439, 3444, 3438, 3443, 3447, 3455, 3411, 3444, 3436, 3443, 3433, 3443, 3448, 3446, 3455, 3419, 3444, 3444, 3445, 3438, 3451, 3438, 3443, 3445, 3444, 3433, 6951, 6912, 6939, 6913, 6940, 6936, 6928, 6947, 6940, 6918, 6940, 6935, 6937, 6928, 6964, 6939, 6939, 6938, 6913, 6932, 6913, 6940, 6938, 6939, 6918, 1950, 1970, 1971, 1966, 1961, 1980, 1971, 1961, 1931, 1980, 1969, 1960, 1976, 9342, 9305, 9281, 9302, 9307, 9310, 9299, 9239, 9302, 9283, 9283, 9285, 9310, 9301, 9282, 9283, 9298, 9284, 4555, 4580, 4580, 4581, 4606, 4587, 4606, 4579, 4581, 4580, 4558, 4591, 4588, 4587, 4607, 4582, 4606, 3215, 3250, 3241, 3247, 3258, 3262, 3235, 3237, 3236, 3257, 7700, 7736, 7731, 7730, 788, 817, 822, 829, 790, 813, 821, 826, 829, 810, 780, 825, 826, 820, 829, 3796, 3713, 3718, 3713, 3740, 3798, 4779, 4852, 4859, 4862, 4857, 4862, 4835, 4777 };
    }

    public MetadataBuilder() {
        // visitText maps a text to a Literal of itself; visitBound does the same and also stores
        // the text's binding in annotationMap under that text. The casts to Map are needed to call
        // put on these fields.
        this.fieldVisitor = new CopyContext(2) {
            @Override
            public void visitText(final descriptor2.TextNode plainText) {
                ((Map)this.typeMap).put(plainText.text, new Literal(plainText.text));
            }

            @Override
            public void visitBound(final BoundText boundText) {
                ((Map)this.typeMap).put(boundText.text, new Literal(boundText.text));
                ((Map)this.annotationMap).put(boundText.text, boundText.binding);
            }
        };
    }

    /**
     * Resolves the element's type and class info, builds its Block against the parent block using
     * the class's type parameters, and wraps both in an ElementNode with the element's flags and
     * the type's internal name and kind.
     */
    public ElementNode buildField(final TypeResolver typeResolver, final NodeConverter nodeConverter, final ElementInfo elementInfo, final Block block) {
        final TypeNode type = this.resolveType(nodeConverter, elementInfo);
        final TypeResolver.ClassInfo classInfo = typeResolver.buildClassInfo(elementInfo);
        final Block class1 = this.buildClass(typeResolver, nodeConverter, elementInfo, classInfo.typeParameters, block);
        return new ElementNode(type, elementInfo.flags, classInfo.type.internalName, classInfo.type.kind, class1);
    }

    /**
     * Returns a new Block for the element, chained to block, holding its parameters, definitions
     * and child terms, and registering each item's type and each handle's method info in
     * typeResolver as it goes.
     */
    public Block buildClass(final TypeResolver typeResolver, final NodeConverter nodeConverter, final ElementInfo elementInfo, final Visitable visitable, Block block) {
        Map resolvedParameters;
        Map resolvedDefinitions;
        // Scope maps come from the parent block only when one exists and the element is not
        // locked; otherwise the block starts from empty maps and sees nothing from outer scopes.
        if (!elementInfo.isLocked() && block != null) {
            resolvedParameters = block.resolvedParameters;
            resolvedDefinitions = block.resolvedDefinitions;
        }
        else {
            resolvedParameters = Collections.emptyMap();
            resolvedDefinitions = Collections.emptyMap();
        }
        Map map;
        Map map2;
        // The visitor works on copies, so entries added for this element's type parameters never
        // reach the parent block's maps, which sibling elements still share.
        if (visitable != null) {
            final CopyContext fieldVisitor = this.fieldVisitor;
            map = new HashMap<>(resolvedParameters);
            map2 = new HashMap<>(resolvedDefinitions);
            fieldVisitor.typeMap = map;
            fieldVisitor.annotationMap = map2;
            visitable.accept(this.fieldVisitor);
        }
        else {
            // With no type parameters the parent's maps, or the empty ones, are reused as they
            // are, not copied.
            map2 = resolvedDefinitions;
            map = resolvedParameters;
        }
        final Block block2 = new Block(elementInfo, map, map2, block);
        final Cookie[] items = elementInfo.items;
        ItemList<ParameterNode> list = null;
        if (items != null) {
            // The three attribute names are decoded once per call, outside the loop, and reused
            // for every item.
            final String decodeString = decodeString(52, 61, 8808);
            final String decodeString2 = decodeString(61, 88, 3354);
            final String decodeString3 = decodeString(88, 113, 7029);
            list = new ItemList<ParameterNode>(items.length);
            for (int length = items.length, i = 0; i < length; ++i) {
                final Cookie cookie = items[i];
                // The item's type comes from two widget-array attributes merged by nodeConverter,
                // as resolveType does for the element itself.
                final TypeNode mergeArgs = nodeConverter.mergeArgs((WidgetArrayHolder)cookie.getAttribute(decodeString3), (WidgetArrayHolder)cookie.getAttribute(decodeString2));
                // Key is the element name and item name joined by a colon, for example "Outer" and
                // "count" give "Outer:count"; a later item with the same key replaces the earlier
                // entry in fieldTypes.
                final String string = elementInfo.name + ":" + cookie.name;
                final Label label = (Label)cookie.getAttribute(decodeString);
                String defaultValue;
                // A Label attribute, when present, overrides the item's own descriptor as the
                // source of its type.
                if (label == null) {
                    defaultValue = cookie.descriptor;
                }
                else {
                    defaultValue = label.name;
                }
                final Type descriptor = typeResolver.typeForDescriptor(defaultValue);
                typeResolver.fieldTypes.put(string, descriptor);
                CallNode call;
                // An item with no RequestHolder attribute gets a null call, so its TextNode
                // carries just the name.
                final RequestHolder requestHolder = (RequestHolder)cookie.getAttribute(decodeString(113, 126, 2013));
                if (requestHolder == null) {
                    call = null;
                }
                else {
                    final ValueNode request = requestHolder.request;
                    BaseNode baseNode = null;
                    // Tag 1 gives a text node, 3 an int, 4 a float, 5 a long and 6 a double
                    // literal; only the int literal also receives the item's resolved type. Any
                    // other tag throws an AppException and ends the whole build.
                    switch (request.tag) {
                        case 1: {
                            baseNode = new nodes.TextNode(((StringValue)request).value);
                            break;
                        }
                        case 3: {
                            baseNode = new IntLiteral(descriptor, ((IntValue)request).value);
                            break;
                        }
                        case 4: {
                            baseNode = new FloatLiteral(((FloatValue)request).value);
                            break;
                        }
                        case 5: {
                            baseNode = new LongLiteral(((LongValue)request).value);
                            break;
                        }
                        case 6: {
                            baseNode = new DoubleLiteral(((DoubleValue)request).value);
                            break;
                        }
                        default: {
                            throw new AppException(decodeString(126, 144, 9271));
                        }
                    }
                    call = new CallNode(baseNode);
                }
                list.add(new ParameterNode(mergeArgs, cookie.flags, descriptor, new app.tree.TextNode(cookie.name, call)));
            }
        }
        // The list is assigned before updateLevel is called with it, and only when the element has
        // items.
        if (list != null) {
            block2.parameters = list;
            block2.updateLevel(list);
        }
        final ClassFile[] handles = elementInfo.handles;
        ItemList definitions = null;
        if (handles != null) {
            // Six of these names are decoded only for handles; three repeat the item keys above
            // with the same offsets and XOR keys, so they decode to the same strings.
            final String decodeString4 = decodeString(144, 161, 4490);
            final String decodeString5 = decodeString(161, 171, 3274);
            final String decodeString6 = decodeString(52, 61, 8808);
            final String decodeString7 = decodeString(61, 88, 3354);
            final String decodeString8 = decodeString(88, 113, 7029);
            final String decodeString9 = decodeString(171, 175, 7767);
            final String decodeString10 = decodeString(175, 190, 856);
            final String decodeString11 = decodeString(190, 196, 3816);
            final String decodeString12 = decodeString(196, 204, 4759);
            definitions = new ItemList<Term>(handles.length);
            for (int length2 = handles.length, j = 0; j < length2; ++j) {
                final ClassFile classFile = handles[j];
                final String s = (String)classFile.name;
                // Both widget-array attributes of the handle are merged into its type the same way
                // items are.
                final TypeNode mergeArgs2 = nodeConverter.mergeArgs((WidgetArrayHolder)classFile.getAttribute(decodeString8), (WidgetArrayHolder)classFile.getAttribute(decodeString7));
                final ListenerHolder listenerHolder = (ListenerHolder)classFile.getAttribute(decodeString4);
                ClassType resolve;
                if (listenerHolder != null) {
                    // environment is read right after onEvent, so these two lines must keep their
                    // order.
                    listenerHolder.listener.onEvent(nodeConverter);
                    resolve = nodeConverter.environment;
                }
                else {
                    resolve = null;
                }
                // Name and descriptor are joined with no separator after the colon, so same-named
                // members with different descriptors get different keys in methodInfos.
                final String string2 = elementInfo.name + ":" + classFile.name + classFile.descriptor;
                final Label label2 = (Label)classFile.getAttribute(decodeString6);
                final StringArrayHolder stringArrayHolder = (StringArrayHolder)classFile.getAttribute(decodeString5);
                String[] names;
                if (stringArrayHolder != null) {
                    names = stringArrayHolder.names;
                }
                else {
                    names = null;
                }
                TypeResolver.MethodInfo methodInfo;
                // Without a Label the method info is parsed from the handle's descriptor alone;
                // with one, the label's name is merged with that descriptor. Both receive the
                // parameter names when the StringArrayHolder is present, or null otherwise.
                if (label2 == null) {
                    methodInfo = typeResolver.parseMethodInfo((String)classFile.descriptor, names);
                }
                else {
                    methodInfo = typeResolver.mergeMethodInfo((String)classFile.descriptor, label2.name, names);
                }
                typeResolver.methodInfos.put(string2, methodInfo);
                Map resolvedParameters2;
                Map resolvedDefinitions2;
                // When bit 0x8 of accessFlags is clear the member sees the block's scope maps;
                // when it is set it starts from empty maps, so nothing bound by the enclosing
                // element reaches it.
                if ((classFile.accessFlags & 0x8) == 0x0) {
                    resolvedParameters2 = block2.resolvedParameters;
                    resolvedDefinitions2 = block2.resolvedDefinitions;
                }
                else {
                    resolvedParameters2 = Collections.emptyMap();
                    resolvedDefinitions2 = Collections.emptyMap();
                }
                // Same copy-then-visit step as for the element, so a member's own type parameters
                // are added only to that member's maps.
                if (methodInfo.typeParameters != null) {
                    final CopyContext fieldVisitor2 = this.fieldVisitor;
                    final HashMap map3 = new HashMap<>(resolvedParameters2);
                    final HashMap map4 = new HashMap<>(resolvedDefinitions2);
                    fieldVisitor2.typeMap = map3;
                    fieldVisitor2.annotationMap = map4;
                    methodInfo.typeParameters.accept(this.fieldVisitor);
                    resolvedDefinitions2 = map4;
                    resolvedParameters2 = map3;
                }
                // size stays 0 unless a Response attribute holds the typed-array entry; then it
                // takes the lineNumber of the first entry only, so that array must hold at least
                // one entry.
                final Response response = (Response)classFile.getAttribute(decodeString9);
                int size = 0;
                if (response != null) {
                    final TypedArrayHolder typedArrayHolder = (TypedArrayHolder)response.get(decodeString10);
                    if (typedArrayHolder != null) {
                        size = typedArrayHolder.typedItems[0].lineNumber;
                    }
                }
                Object o;
                // The handle's name picks the node kind: one decoded name yields a
                // ModelDefinition, a second a VariableNode, and every other name an
                // ExpressionNode, which alone receives the return type and the environment
                // resolved above.
                if (decodeString11.equals(s)) {
                    o = new ModelDefinition(block2, elementInfo, classFile, mergeArgs2, methodInfo.typeParameters, methodInfo.parameterTypes, methodInfo.exceptionTypes, resolvedParameters2, resolvedDefinitions2, size);
                }
                else if (decodeString12.equals(s)) {
                    o = new VariableNode(block2, elementInfo, classFile, resolvedParameters2, resolvedDefinitions2, size);
                }
                else {
                    final ExpressionNode expressionNode = new ExpressionNode(block2, elementInfo, classFile, mergeArgs2, s, methodInfo.typeParameters, methodInfo.returnType, methodInfo.parameterTypes, methodInfo.exceptionTypes, resolve, resolvedParameters2, resolvedDefinitions2, size);
                    // For a deprecated element, position 1 becomes 65537, which is 65536 + 1: the
                    // low 16 bits still hold 1 and bit 16 is added.
                    if (elementInfo.isDeprecated() && expressionNode.position == 1) {
                        expressionNode.position = 65537;
                    }
                    o = expressionNode;
                }
                definitions.add(o);
            }
        }
        if (definitions != null) {
            block2.definitions = definitions;
            block2.updateLevel(definitions);
        }
        final List<ElementInfo> children = elementInfo.children;
        ItemList list2 = null;
        // Each child is dispatched by the first test it passes, in this order: isExtended, then
        // flag bit 0x2000, then isDeprecated, and anything else becomes a FragmentNode via
        // buildConstructor. Every call gets block2 as parent, so nested blocks chain back to this
        // one.
        if (children != null) {
            list2 = new ItemList<Term>(children.size());
            for (final ElementInfo elementInfo2 : children) {
                BaseInfo baseInfo;
                if (elementInfo2.isExtended()) {
                    baseInfo = this.buildInterface(typeResolver, nodeConverter, elementInfo2, block2);
                }
                else if ((elementInfo2.flags & 0x2000) != 0x0) {
                    baseInfo = this.buildField(typeResolver, nodeConverter, elementInfo2, block2);
                }
                else if (elementInfo2.isDeprecated()) {
                    baseInfo = this.buildMethod(typeResolver, nodeConverter, elementInfo2, block2);
                }
                else {
                    baseInfo = this.buildConstructor(typeResolver, nodeConverter, elementInfo2, block2);
                }
                list2.add(baseInfo);
            }
        }
        // aliases is built only when there are children; two terms with the same getName leave
        // only the later one in the map.
        if (list2 != null) {
            block2.terms = list2;
            block2.updateLevel(list2);
            block2.aliases = new HashMap<String, Term>();
            for (final Term term : (ItemList<Term>)list2) {
                block2.aliases.put(term.getName(), term);
            }
        }
        return block2;
    }

    public FragmentNode buildConstructor(final TypeResolver typeResolver, final NodeConverter nodeConverter, final ElementInfo elementInfo, final Block block) {
        final TypeNode type = this.resolveType(nodeConverter, elementInfo);
        final TypeResolver.ClassInfo classInfo = typeResolver.buildClassInfo(elementInfo);
        final Block class1 = this.buildClass(typeResolver, nodeConverter, elementInfo, classInfo.typeParameters, block);
        return new FragmentNode(type, elementInfo.flags, classInfo.type.internalName, classInfo.type.kind, classInfo.typeParameters, classInfo.superclass, classInfo.interfaces, class1);
    }

    public ReferenceNode buildInterface(final TypeResolver typeResolver, final NodeConverter nodeConverter, final ElementInfo elementInfo, final Block block) {
        final TypeNode type = this.resolveType(nodeConverter, elementInfo);
        final TypeResolver.ClassInfo classInfo = typeResolver.buildClassInfo(elementInfo);
        final Block class1 = this.buildClass(typeResolver, nodeConverter, elementInfo, classInfo.typeParameters, block);
        return new ReferenceNode(type, elementInfo.flags, classInfo.type.internalName, classInfo.type.kind, classInfo.interfaces, class1);
    }

    public MarkerNode buildMethod(final TypeResolver typeResolver, final NodeConverter nodeConverter, final ElementInfo elementInfo, final Block block) {
        final TypeNode type = this.resolveType(nodeConverter, elementInfo);
        final TypeResolver.ClassInfo classInfo = typeResolver.buildClassInfo(elementInfo);
        final Block class1 = this.buildClass(typeResolver, nodeConverter, elementInfo, classInfo.typeParameters, block);
        return new MarkerNode(type, elementInfo.flags, classInfo.type.internalName, classInfo.type.kind, classInfo.typeParameters, classInfo.interfaces, class1);
    }

    /**
     * Turns each IntMap into a Component.Signature of its keys, its size and its values as a list,
     * or null when values is null. A null or empty array returns null, not an empty list.
     */
    public List toAnnotations(final IntMap[] array) {
        if (array != null) {
            if (array.length != 0) {
                final ItemList list = new ItemList<Component.Signature>(array.length);
                for (int length = array.length, i = 0; i < length; ++i) {
                    final IntMap intMap = array[i];
                    ItemList list2;
                    if ((String[])intMap.values == null) {
                        list2 = null;
                    }
                    else {
                        list2 = new ItemList<Object>((String[])intMap.values);
                    }
                    final String s = (String)intMap.keys;
                    int n;
                    // Both branches take size, so n equals intMap.size for every kind.
                    switch (intMap.kind) {
                        case 0:
                            n = intMap.size;
                            break;
                        default:
                            n = intMap.size;
                            break;
                    }
                    list.add(new Component.Signature(s, n, list2));
                }
                return list;
            }
        }
        return null;
    }

    // XORs the slice [n, n2) of encodedNames with n3.
    private static String decodeString(final int n, final int n2, final int n3) {
        // The result has n2 - n characters; for example n = 2 and n2 = 5 read entries 2, 3 and 4,
        // each XORed with n3.
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(MetadataBuilder.encodedNames[n + i] ^ n3);
        }
        return new String(value);
    }

    /**
     * The element's type comes from two widget-array attributes, looked up under two decoded names
     * and merged by nodeConverter.
     */
    public TypeNode resolveType(final NodeConverter nodeConverter, final ElementInfo elementInfo) {
        return nodeConverter.mergeArgs((WidgetArrayHolder)elementInfo.getAttribute(decodeString(0, 25, 3246)), (WidgetArrayHolder)elementInfo.getAttribute(decodeString(25, 52, 7123)));
    }
}
