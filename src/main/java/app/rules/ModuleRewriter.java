/*
 * Rewrites a ClassInfo in place. applyOptions checks each Option through config.resolver and, for
 * each one that is enabled, runs a pattern match or rewrite over the class's fields and method
 * bodies; it calls the other public methods for static field initializers, inner-class parameters
 * and record types. The passes keep no state of their own and hand results on only by mutating the
 * class model: ElementWriter.hidden, label and icon, ExecutionContext.state and accessFlags, the
 * class dispatcher, and setComment("") on statements they absorb. Fixed names and pattern labels
 * come from decodeString slices of STRING_DATA.
 */
package app.rules;

import androidx.appcompat.widget.y_2;
import androidx.fragment.app.j0_2;

import app.emit.FieldListPrinter;
import app.emit.SwitchPrinter;

import app.expr.ArrayNode;
import app.expr.PairNode;
import app.expr.BinaryOp;
import app.expr.ResultNode;
import app.expr.Accessor;
import app.expr.ExprOp;
import app.expr.ConditionalNode;
import app.expr.ConstantNode;
import app.expr.ExternalType;
import app.expr.Guarded;
import app.expr.ListWrapExpr;
import app.expr.WrapperNode2;
import app.expr.RefNode;
import app.expr.ValueExpr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analysis.Pair;
import analysis.VarCollector;

import app.access.AccessMode;

import app.ast2.TreeStep;
import app.ast2.DeclNode;
import app.ast2.FieldStep;
import app.ast2.FlagStep;
import app.ast2.ScanPlan;
import app.ast2.CycleGuard;
import app.ast2.ListNode;
import app.ast2.WrapperNode;
import app.ast2.SequenceNode2;
import app.ast2.FilterPlan;
import app.ast2.TextNode;
import app.rules2.KeyedRule;

import app.matching.ExprRewriter;

import app.tree7.FlowNode;

import app.typemodel.Binding;
import app.typemodel.ClassType;
import app.typemodel.ColumnRef;
import app.typemodel.Defaults;
import app.typemodel.Expression;
import app.typemodel.Repetition;
import app.typemodel.Scope;
import app.typemodel.Type;

import app.typeref.TypeRef;

import app.rewrite4.AnalysisContext;
import app.rewrite4.Analyzer;
import app.rewrite4.CleanupMethodPass;
import app.rewrite4.Entries;
import app.rewrite4.EnumMethodPass;
import app.rewrite4.GenericResolver;
import app.rewrite4.GraphBuilder;
import app.rewrite4.MethodEntryProvider;
import app.rules2.DistinctKeyedRule;
import app.rewrite4.MethodPass;
import app.rewrite4.SubstitutionPass;

import app.layout.ClassInfo;
import app.layout.ContentBlock;
import app.layout.ElementWriter;
import app.layout.ExecutionContext;
import app.layout.Modifier2;
import app.layout.StyleFlag;

import lists.ListAccess;


import app.match.Matcher;
import app.match.OptionalMatcher;

import app.model.MemberType;

import app.crypto3.TypeCache;

import app.location.TaggedNode;

import app.codec.ValueCursor;

import app.fold.Literal;

import app.matching.PathSplitEffect;

import app.collect2.Utils;

import app.coverage.Coverage;

import app.output.ClassNameUtil;

import app.serial.Table;

import app.resolve.Resolver;
import app.resolve.Option;

import app.config.Kind;

import text.StringUtils;

import app.binding.BindingWrapper;
import app.binding.StaticFieldRef;
import app.event.Event;

import renaming.Config;

import resolve.ChainFinder;

import app.graph3.Node;
import app.graph3.NodeStack;

import app.tree7.ByteReader;

import analysis.Checks;

import util.collect.CollectionUtils;

/**
 * Holds only static members, so no instance is needed; every method works on the ClassInfo it is
 * passed.
 */
public class ModuleRewriter {
    /**
     * Encoded character table read by decodeString. Each call site reads its own fixed slice, and
     * the slices used in this class follow one another without gap or overlap from index 0 up to
     * 439. A slice is decoded with its own key on every call and nothing is cached, so changing an
     * entry changes only the string whose slice covers it.
     */
    private static short[] STRING_DATA = {8904, 8855, 8856, 8861, 8858, 8861, 8832, 8906, 7510, 7498, 7499, 7505, 9303, 9229,
            9233, 9232, 9226, 3083, 3095, 3094, 3084, 3796, 3779, 3792, 6810, 6798, 6794, 6814, 6803, 6796, 9155, 9183,
            9182, 9156, 7340, 7359, 7359, 7340, 7348, 7206, 7221, 7214, 7203, 1642, 1639, 1639, 1660, 1659, 1660, 1658,
            1641, 1656, 662, 653, 689, 662, 656, 651, 652, 645, 3502, 3517, 3494, 3499, 1916, 1905, 1905, 1898, 1901,
            1898, 1900, 1919, 1902, 9828, 9837, 9855, 9828, 9807, 9827, 9832, 9833, 7020, 7039, 7012, 7017, 4021, 4024,
            4024, 4003, 4004, 4003, 4005, 4022, 4007, 2056, 2135, 2136, 2141, 2138, 2141, 2112, 2058, 4284, 5216, 8272,
            8283, 8257, 8263, 8268, 4723, 4644, 9583, 9534, 2426, 2417, 2411, 2413, 2406, 2427, 2426, 2413, 2422, 2409,
            2426, 2427, 2905, 8836, 8851, 8862, 8839, 8855, 8833, 1690, 1691, 1698, 1685, 1688, 1665, 1681, 1671, 5686,
            5665, 5676, 5685, 5669, 5647, 5670, 8812, 8778, 8785, 8797, 8796, 8728, 8780, 8791, 8728, 8778, 8797, 8790,
            8793, 8789, 8797, 8728, 8798, 8785, 8797, 8788, 8796, 8728, 8735, 7912, 7919, 7867, 7840, 7919, 7912, 857,
            862, 796, 779, 778, 862, 791, 778, 857, 781, 862, 799, 786, 780, 795, 799, 794, 862, 779, 781, 795, 794,
            848, 9035, 9049, 9049, 9039, 9048, 9054, 9032, 9029, 9029, 9030, 1569, 1587, 1587, 1573, 1586, 1588, 1581,
            1573, 1588, 1576, 8654, 8655, 8665, 8643, 8664, 8655, 8654, 8683, 8665, 8665, 8655, 8664, 8670, 8643, 8645,
            8644, 8697, 8670, 8651, 8670, 8671, 8665, 3001, 2987, 2987, 3049, 2232, 2228, 2229, 2239, 2226, 2223, 2226,
            2228, 2229, 5189, 5208, 5187, 5189, 5200, 5204, 5193, 5199, 5198, 2593, 2611, 2611, 2673, 2594, 9521, 9507,
            9507, 9569, 9523, 2868, 2872, 2873, 2867, 2878, 2851, 2878, 2872, 2873, 2917, 8012, 8000, 8001, 8011, 8045,
            8003, 8000, 8012, 8004, 1781, 1762, 1779, 1777, 1766, 1771, 5122, 5138, 5125, 5121, 5131, 5122, 5132, 5135,
            5123, 5131, 3198, 3180, 3180, 3117, 3179, 3191, 3181, 3184, 3176, 4186, 4168, 4168, 4105, 3613, 3599, 3599,
            3603, 3602, 3600, 3589, 3179, 3183, 3185, 3180, 3195, 3184, 3165, 3168, 3176, 3178, 3197, 3179, 3179, 3185,
            3191, 3190, 1370, 1374, 1344, 1373, 1354, 1345, 1355, 1349, 1350, 1354, 1346, 1718, 1721, 1716, 1702, 1702,
            1777, 4986, 4979, 4974, 4946, 4989, 4977, 4985, 9768, 9761, 9788, 9728, 9775, 9763, 9771, 3224, 3225, 3221,
            3218, 6401, 6429, 6407, 6426, 6402, 6420, 6423, 6425, 6416, 8629, 8626, 8629, 8616, 8607, 8637, 8617, 8623,
            8633, 6003, 6012, 6001, 5987, 5987, 5958, 6001, 5986, 6966, 6969, 6964, 6950, 6950, 6918, 6945, 6951, 6972,
            6971, 6962, 5240, 5225, 5247, 5240, 7357, 7421, 7420, 7402, 7420, 7403, 7408, 7416, 7413, 7408, 7395, 7420,
            7381, 7416, 7412, 7419, 7421, 7416, 7357};

    /**
     * Looks up methods by the eight-character name from slice 0..8 and returns the first entry of
     * the list findMethods gives. A null list is turned into NoSuchMethodException and caught
     * right here, so callers get null instead of an exception. applyOptions relies on this null to
     * skip its constructor-init and static-init steps when no such method exists.
     */
    public static ExecutionContext findFirstMethod(ClassInfo classInfo) {
        try {
            String name = decodeString(0, 8, 8948);
            List<ExecutionContext> all = classInfo.findMethods(name);
            if (all == null)
                throw new NoSuchMethodException(name);
            return all.get(0);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Moves the leading field assignments that every non-delegating method shares into the fields'
     * own initializers (ElementWriter.icon), and calls setComment("") on those statements in each
     * of those methods. Only methods for which ChainFinder.findTarget returns null are compared,
     * and only the common prefix up to the length of the shortest one is walked. Every early
     * return happens before any field or statement is touched.
     */
    public static void groupBindings(ClassInfo classInfo) {
        final app.layout.Modifier synthetic = app.layout.Modifier.TAGGED;
        final app.layout.Modifier staticFlag = app.layout.Modifier.STATIC;
        Collection<ElementWriter> allFields = classInfo.fields;
        List<ElementWriter> instanceFields = new ArrayList<>();
        List<ElementWriter> otherFields = new ArrayList<>();

        for (ElementWriter field : allFields) {
            // Static and TAGGED fields go to otherFields, which feeds only the name lookup in
            // nameMap; only the remaining instance fields can receive a moved value.
            if (field.info.flags.contains(staticFlag) || field.info.flags.contains(synthetic)) {
                otherFields.add(field);
            } else {
                instanceFields.add(field);
            }
        }

        List<ElementWriter> stringFields = new LinkedList<>(instanceFields);
        Map<String, ElementWriter> nameMap = new HashMap<>();
        for (ElementWriter sf : otherFields) {
            nameMap.put(sf.getName(), sf);
        }

        if (stringFields.isEmpty()) {
            return;
        }

        // Maps each instance field's info.title to its position in declaration order and to the
        // field itself; the position feeds the ordering check on lastIdx below. When two fields
        // share a title, the later one replaces the earlier in the map.
        Map<String, Pair<Integer, ElementWriter>> decodeFieldNames = new HashMap<>();
        for (int idx = 0, len = stringFields.size(); idx < len; idx++) {
            ElementWriter field = stringFields.get(idx);
            decodeFieldNames.put(field.info.title, new Pair<>(idx, field));
        }

        List<ExecutionContext> filtered = classInfo.getMethods();
        final List<ExecutionContext> plainMethods = new ArrayList<>();
        for (ExecutionContext method : filtered) {
            // Only methods without a ChainFinder target are compared, so delegating methods
            // neither stop the walk nor get any statement changed.
            if (ChainFinder.findTarget(method) == null) {
                plainMethods.add(method);
            }
        }

        List<List<FlowNode>> graphNodes = new ArrayList<>();
        int minLen = Integer.MAX_VALUE;

        for (ExecutionContext method : plainMethods) {
            List<FlowNode> flow = ByteReader.blockStatements(method.getBody());
            // One method whose body yields no block statements ends the whole pass, and so does
            // one with nothing left after the filtering below.
            if (flow == null) return;
            List<FlowNode> filtered2 = new ArrayList<>();

            for (FlowNode f : flow) {
                // TextNode and ast2.ConstantNode statements are dropped so they do not shift the
                // positions that are compared across methods.
                if (!(f.payload instanceof TextNode || f.payload instanceof app.ast2.ConstantNode)) {
                    filtered2.add(f);
                }
            }

            if (filtered2.isEmpty()) return;

            FlowNode first = filtered2.get(0);
            // A leading FlagStep whose value is an ExternalType is dropped as well, so in each
            // method that has one the comparison starts after it.
            if (first.payload instanceof FlagStep) {
                if (((FlagStep) first.payload).value instanceof ExternalType) {
                    filtered2.remove(0);
                }
            }

            graphNodes.add(filtered2);
            // minLen ends as the statement count of the shortest filtered method and bounds the
            // positional walk; for example, methods keeping 5 and 3 statements give minLen 3.
            if (filtered2.size() < minLen) {
                minLen = filtered2.size();
            }
        }

        if (graphNodes.isEmpty()) return;
        int fieldNum = graphNodes.size();
        List<FlowNode> firstFlowList = graphNodes.get(0);
        if (firstFlowList.isEmpty()) return;

        Set<Object> renamedStr = new HashSet<>();
        int lastIdx = -1;

        // walk the statements that all plain constructors share, position by position
        label: for (int i = 0; i < minLen; ++i) {
            // The first method's statement at position i is the reference. Every other method must
            // hold an equal node at the same position, or the labelled break ends the walk at
            // once.
            final Node node = firstFlowList.get(i).payload;

            for (int idx = 1; idx < fieldNum; idx++) {
                Node filteredNode = graphNodes.get(idx).get(i).payload;
                if (!node.equals(filteredNode)) break label;
            }

            // Only a leading run of DeclNode assignments to a BindingWrapper of this class's own
            // type is considered; the first statement of any other shape ends the walk.
            if (!(node instanceof DeclNode)) break;
            DeclNode declNode = (DeclNode) node;
            MemberType decl = declNode.member;

            if (!(decl instanceof BindingWrapper)) break;
            BindingWrapper bw = (BindingWrapper) decl;
            if (!bw.type.equals(classInfo.getType())) break;

            app.model.ClassType value = declNode.enclosing;

            Pair<Integer, ElementWriter> idxPair;
            boolean simple;

            simple = false;

            // A value counts as simple only for an instance field whose every referenced member,
            // as listed in visitor.members after value.setEnclosing(visitor), is a StaticFieldRef,
            // a field already moved earlier in this walk (in renamedStr), or an Event of this
            // class's type with the name from slice 8..12. Any other member sets simple back to
            // false and stops the check.
            if ((idxPair = decodeFieldNames.get(bw.getName())) != null) {
                VarCollector visitor = new VarCollector(0);
                value.setEnclosing(visitor);

                simple = true;

                for (MemberType declType : visitor.members) {
                    if (declType instanceof StaticFieldRef) continue;
                    if (declType instanceof BindingWrapper) {
                        if (renamedStr.contains(((BindingWrapper) declType).name)) continue;
                    } else if (declType instanceof Event) {
                        Event param = (Event) declType;
                        if (param.type.getType() == classInfo.getType()
                                && param.name.getName().equals(decodeString(8, 12, 7458))) continue;
                    }
                    simple = false;
                    break;
                }
            }

            if (!simple) {
                // An assignment that cannot be moved is stepped over only when it writes a TAGGED,
                // non-static field. Any other unmovable assignment ends the walk, so no later
                // statement is moved past it.
                ElementWriter foundSF = nameMap.get(bw.getName());

                if (foundSF != null
                        && foundSF.info.flags.contains(synthetic)
                        && !foundSF.info.flags.contains(staticFlag)
                        ) {
                    // synthetic instance field: keep scanning
                } else {
                    break;
                }
            }
            else {
                ElementWriter sf = idxPair.second;
                ContentBlock fi = sf.info;

                // Final fields with no fontRef, a ConstantNode value and a ColumnRef or
                // Defaults.STRING layout are left untouched and are not added to renamedStr, so a
                // later value that reads such a field does not count as simple.
                if (fi.flags.contains(app.layout.Modifier.FINAL)
                    && fi.fontRef == null && value instanceof ConstantNode
                    && (fi.getLayout() instanceof ColumnRef || fi.getLayout() == Defaults.STRING)
                    ) {
                    // constant final field keeps its own value
                } else {
                    // Non-constant values must move in field declaration order. With fields a(0),
                    // b(1), c(2) assigned in the order b, a, c: b sets lastIdx to 1 and moves; a
                    // has idx 0 < 1, so lastIdx becomes Integer.MAX_VALUE and a is skipped; c then
                    // has 2 < MAX_VALUE and is skipped too, as is every later non-constant value.
                    // Constant values bypass this check and still move.
                    if (!(value instanceof ConstantNode)) {
                        int idx = idxPair.first;
                        if (idx < lastIdx) {
                            lastIdx = Integer.MAX_VALUE;
                            continue;
                        } else {
                            lastIdx = idx;
                        }
                    }
                    // The value becomes the field's icon, and the statement at position i gets
                    // setComment("") in every compared method; the walk has already checked that
                    // all of them hold an equal statement at that position.
                    sf.icon = value;
                    for (List<FlowNode> flowNodes : graphNodes) {
                        flowNodes.get(i).setComment("");
                    }
                    // Recording the name lets later values that read this field still count as
                    // simple.
                    renamedStr.add(bw.name);
                }
            }
        }
    }

    /**
     * Looks for a class whose non-delegating methods all give Analyzer, fed their first parameter,
     * a BindingWrapper on one and the same field. It then either marks the class STATIC when its
     * own qualifier does not contain that binding's type, or hides the field and the first
     * parameters and rewrites parameter uses to the field binding. Nothing happens when the STATIC
     * option is already set, and the first loop only inspects, so any return inside it leaves the
     * class as it was.
     */
    public static void rewriteAccessors(ClassInfo classInfo) {
        Modifier2 staticFlag = Modifier2.STATIC;
        if (classInfo.options.contains(staticFlag)) return;
        BindingWrapper outerAccess = null;
        ElementWriter sf = null;

        List<ExecutionContext> nodes = classInfo.getMethods();

        for (ExecutionContext node : nodes) {
            if (ChainFinder.hasTarget(node)) {
                continue;
            }

            FlowNode flow = node.getBody();
            List<Event> relevantExprs = node.info.parameters();
            BindingWrapper nonLeaf = null;

            // A method with no parameters leaves nonLeaf null and, through the check below, ends
            // the pass.
            if (!relevantExprs.isEmpty()) {
                Event match = relevantExprs.get(0);
                Analyzer visitor = new Analyzer(classInfo, match);
                visitor.analyze(flow);
                nonLeaf = visitor.result;
            }

            // Returning rather than continuing means that one non-delegating method without a
            // result cancels the whole rewrite.
            if (nonLeaf == null) {
                return;
            }

            if (outerAccess == null) {
                sf = nonLeaf.field;
                outerAccess = nonLeaf;
            } else if (sf != nonLeaf.field) {
                return;
            }
        }

        // outerAccess stays null only when every method has a ChainFinder target or the class has
        // no methods.
        if (outerAccess == null) {
            return;
        }

        // c, the type of the first binding's typeRef, drives both the STATIC decision and the new
        // field label below.
        Type c = outerAccess.typeRef.getType();

        // without an enclosing instance the class is static
        if (!classInfo.getType().getQualifier().contains(c)) {
            classInfo.options.add(staticFlag);
            return;
        }

        sf.hidden = true;
        sf.hidden = true;

        // This second loop over the methods applies the changes. It runs the analysis again
        // instead of reusing the first loop's results.
        nodes = classInfo.getMethods();

        for (ExecutionContext node : nodes) {
            // Delegating methods, skipped in the first loop, get parameter 0 hidden
            // unconditionally here and are then analyzed like the others.
            if (ChainFinder.hasTarget(node)) {
                Expression et = node.info;
                et.modified = true;
                et.hideParam(0);
            }

            FlowNode flow = node.getBody();
            Expression signature = node.info;
            List<Event> relevantExprs = signature.parameters();

            if (relevantExprs.isEmpty()) {
                continue;
            }

            Event match = relevantExprs.get(0);
            Analyzer visitor = new Analyzer(classInfo, match);
            visitor.analyze(flow);
            BindingWrapper nonLeaf = visitor.result;

            // Here a method without a result is just left as it is, unlike in the first loop.
            if (nonLeaf == null) {
                continue;
            }

            // oMap maps the parameter Event to the field binding, and replaceTargets applies it
            // over the body so parameter uses refer to the field. The statement Analyzer reports
            // as the origin gets setComment(""), and parameter 0 is hidden in the signature.
            Map<MemberType, MemberType> oMap = new HashMap<>();
            oMap.put(match, nonLeaf);
            FlowNode leaf = visitor.origin.getKey();
            leaf.setComment("");
            signature.modified = true;
            signature.hideParam(0);
            FlowNode.replaceTargets(oMap, flow);
        }

        String name = outerAccess.getName();

        // When c is not a ClassType the method stops after the body rewrites, without relabelling
        // fields or resetting the qualifier.
        if (!(c instanceof ClassType)) {
            return;
        }

        // The new label is the raw class's simpleName followed by slice 12..17, or only slice
        // 17..21 when the raw class's qualifier is resolved.
        ClassType cClass = (ClassType) c.getRawType();
        String newClassName = StringUtils.concat(cClass.simpleName,
                decodeString(12, 17, 9337));

        if (cClass.qualifier.isResolved()) {
            newClassName = decodeString(17, 21, 3199);
        }

        sf.label = newClassName;
        sf.hidden = true;

        // A field found by the binding's name and type c gets the same label and is hidden too;
        // when getField throws NoSuchFieldException only sf is relabelled.
        try {
            ElementWriter lastSF = classInfo.getField(name, c);
            lastSF.label = newClassName;
            lastSF.hidden = true;
        } catch (NoSuchFieldException e) {
            // ignore
        }

        // The qualifier of this class's own type is reset last, after every field and method has
        // been rewritten.
        classInfo.getType().getQualifier().reset();
    }

    /**
     * Hides an extra trailing parameter on delegating constructors. For each method flagged
     * CONSTRUCTOR and not SYNTHETIC that has a ChainFinder target, it compares the raw argument
     * types with the target's. When the method has exactly one more argument, the rest match
     * position by position, and the scope of that extra type is closed, the last parameter is
     * hidden and the method's state is set to 2.
     */
    public static void collapseParameters(ClassInfo classInfo) {
        for (ExecutionContext node : classInfo.getMethods()) {
            Set<StyleFlag> flags = node.flags;
            if (!flags.contains(StyleFlag.CONSTRUCTOR) || flags.contains(StyleFlag.SYNTHETIC)) {
                continue;
            }

            Expression leaf = ChainFinder.findTarget(node);
            if (leaf == null) {
                continue;
            }

            Expression et = node.info;
            List<Type> outerTypes = et.arguments;
            if (outerTypes.isEmpty()) {
                continue;
            }
            List<Type> innerTypes = leaf.arguments;
            // Example: outer arguments (String, int, Outer) and target arguments (String, int)
            // give sizes 3 == 2 + 1. Dropping the last raw type leaves [String, int], which equals
            // the inner list, so hideParam(2) is applied.
            if (outerTypes.size() != innerTypes.size() + 1) {
                continue;
            }

            Type last = ListAccess.getFromEnd(outerTypes, -1);
            List<Object> simpleOuter = new ArrayList<>();

            for (Type ot : outerTypes) {
                simpleOuter.add(ot.getRawType());
            }

            List<Object> simpleInner = new ArrayList<>();

            for (Type ti : innerTypes) {
                simpleInner.add(ti.getRawType());
            }

            // Only the outer list loses its last element before the comparison, so the method's
            // leading arguments are checked against the whole target list.
            simpleOuter.remove(simpleOuter.size() - 1);

            if (!simpleOuter.equals(simpleInner)) {
                continue;
            }

            Scope s = last.getQualifier();

            if (!s.isClosed())
                continue;

            // close() is called only when the trailing type is not this class's own type; the
            // parameter is hidden either way.
            if (classInfo.getType() != last) {
                s.close();
            }

            et.hideParam(simpleOuter.size());
            node.state = 2;
        }
    }

    /**
     * Acts only on a class whose resolved body is Defaults.RECORD and that has an exact shape.
     * Every instance field must carry exactly Entries.FIELD_FLAGS and have exactly one no-argument
     * method of its name with METHOD_FLAGS. Exactly one method must match Entries.FieldMatcher, be
     * public and be non-static, and every other method must delegate. Any mismatch returns before
     * the class is changed. Then the canonical method's trailing field copies get setComment(""),
     * matching accessors and their fields are marked, three fixed-name methods get generated
     * bodies, and a FieldListPrinter becomes the dispatcher.
     */
    public static void generateBridges(ClassInfo classInfo, Config config) {
        final Set<app.layout.Modifier> recordFlags = Entries.FIELD_FLAGS;
        if (!Defaults.RECORD.equals(classInfo.resolvedType.body)) return;
        Collection<ElementWriter> contentBlocks = classInfo.fields;
        List<ElementWriter> instanceFields = new ArrayList<>();

        for (ElementWriter b : contentBlocks) {
            if (!b.info.flags.contains(app.layout.Modifier.STATIC)) {
                instanceFields.add(b);
            }
        }

        List<ElementWriter> filtered = new ArrayList<>();

        for (ElementWriter b : instanceFields) {
            // Flags are compared with equals, so a field carrying any flag beyond or short of
            // Entries.FIELD_FLAGS stops the pass.
            if (!Entries.FIELD_FLAGS.equals(b.info.flags)) {
                filtered.add(b);
            }
        }

        if (!filtered.isEmpty()) {
            return;
        }

        List<ExecutionContext> decls = new ArrayList<>();

        for (ElementWriter sf : instanceFields) {
            List<ExecutionContext> matching = classInfo.getMethodsByName(sf.getName());
            // A field with no method of its name at all, or with zero or several no-argument ones,
            // ends the pass. decls keeps one accessor per field in the same order as
            // instanceFields, which the index loop further down relies on.
            if (matching == null) return;
            List<ExecutionContext> argless = new ArrayList<>();

            for (ExecutionContext decl : matching) {
                if (decl.info.arguments.isEmpty()) {
                    argless.add(decl);
                }
            }

            if (argless.size() != 1)
                return;
            ExecutionContext decl = argless.get(0);
            if (!Entries.METHOD_FLAGS.equals(decl.flags)) return;
            decls.add(decl);
        }

        // split.first must hold exactly one method, taken as the canonical one; each method in
        // split.second must have a ChainFinder target.
        Pair split = CollectionUtils.partition(classInfo.getMethods(), new Entries.FieldMatcher(instanceFields));
        if (((List) split.first).size() != 1)
            return;
        ExecutionContext canonicalMethod = (ExecutionContext) ((List) split.first).get(0);
        int canonicalModifiers = canonicalMethod.accessFlags;
        if (!Checks.isPublic(canonicalModifiers))
            return;
        if (Checks.isStatic(canonicalModifiers)) {
            return;
        }

        // every other constructor has to delegate
        for (ExecutionContext m : (List<ExecutionContext>) split.second) {
            if (ChainFinder.findTarget(m) == null) {
                return;
            }
        }
        ClassType classType = classInfo.getSelfNode();
        // The canonical method's statements are examined only when it has code, walking its
        // trailing statements from last to first.
        if (canonicalMethod.code != null) {
            FlowNode head = canonicalMethod.getBody();
            List<ElementWriter> remainingFields = new ArrayList<>(instanceFields);
            List<Event> leaves = canonicalMethod.info.parameters();
            final Node oNode = head.payload;

            if (oNode instanceof SequenceNode2) {
                List<FlowNode> graph = ((SequenceNode2) oNode).items;

                // The backward walk skips nodes whose payload isReady() and stops at the first
                // statement that is not a DeclNode assigning a listed field straight from the
                // parameter at that field's index. Setting the matched slot to null keeps indexOf
                // from finding the same field twice. Example: with fields (x, y) and parameters
                // (x, y), a trailing this.y = y finds y at index 1, and leaves.get(1) is y, so the
                // statement matches.
                for (int i1 = graph.size() - 1; i1 >= 0; --i1) {
                    FlowNode node = graph.get(i1);

                    if (node.payload.isReady()) {
                        continue;
                    }

                    if (!(node.payload instanceof DeclNode)) break;
                    DeclNode decl = (DeclNode) node.payload;
                    ElementWriter ref = Entries.findField(decl.member, classType);
                    if (ref == null) break;
                    int idx = remainingFields.indexOf(ref);
                    if (idx == -1) break;
                    remainingFields.set(idx, null);

                    if (!(decl.enclosing instanceof RefNode)) break;

                    RefNode ce = (RefNode) decl.enclosing;
                    if (ce.ref != leaves.get(idx)) break;
                    node.setComment("");
                }
            }
        }
        // accessFlags is set to 4 once every shape check has passed; state becomes 4 only when the
        // body's head payload reports isReady().
        canonicalMethod.accessFlags = 4;
        if (canonicalMethod.code != null && canonicalMethod.getBody().payload.isReady()) {
            canonicalMethod.state = 4;
        }

        // decls and instanceFields line up by index, so each accessor is checked against its own
        // field.
        for (int idx = 0; idx < decls.size(); idx++) {
            ExecutionContext decl = decls.get(idx);
            ElementWriter field = instanceFields.get(idx);
            final Node method = Entries.returnOf(decl);
            if (method != null) {
                TypeCache shared = new TypeCache();
                Coverage coverage = Coverage.UNKNOWN;
                String paramName = decodeString(21, 24, 3746);
                TypeCache.TypeDescriptor paramPattern = shared.objectType(paramName);
                RefNode ref = new RefNode(paramPattern);
                Type fieldType = field.info.getLayout();

                // An accessor whose return node equals a ScanPlan of a RefNode to the placeholder
                // with the field's type, and whose placeholder resolves through the cache to this
                // very field, has the field hidden and its own state set to 4. Each accessor gets
                // a fresh TypeCache, so bindings from one accessor are not seen by the next.
                if (new ScanPlan(coverage, ref, fieldType).equals(method)
                        && Entries.findField(shared.objectType(paramName).cached, classType) == field) {
                    field.hidden = true;
                    decl.state = 4;
                }
            }
        }

        // Three methods are looked up by fixed name and parameter list: one taking Object (slice
        // 24..30) and two taking nothing (slices 52..60 and 73..81). Each one that is found gets a
        // helper call built from its own escaped name and the two placeholder references, and it
        // is passed to Entries.install together with a ScanPlan of that call.
        ClassType objectType = Defaults.OBJECT;
        List<Type> firstParams = Collections.singletonList(objectType);
        String firstName = decodeString(24, 30, 6911);
        ExecutionContext decl = Entries.findMethod(classInfo, firstParams, firstName);
        String secondPlaceholder = decodeString(30, 34, 9143);
        String firstPlaceholder = decodeString(34, 39, 7373);

        if (decl != null) {
            TypeCache shared = new TypeCache();
            Coverage coverage = Coverage.UNKNOWN;
            ColumnRef resultType;
            TypeRef castType = new TypeRef(resultType = ColumnRef.BOOLEAN, 1);
            ClassType helper = Defaults.HELPER;
            app.model.ClassType[] args = new app.model.ClassType[4];
            // The arguments are the escaped method name, the placeholder type references from
            // slice 34..39 and then slice 30..34, and a reference to the method's single
            // parameter.
            args[0] = new ConstantNode(Literal.ofString(Utils.escapeJava(firstName)));
            args[1] = shared.typeReference(firstPlaceholder);
            args[2] = shared.typeReference(secondPlaceholder);
            MemberType param = (MemberType) decl.info.parameters().get(0);
            args[3] = new RefNode(param);
            TypeCache.MethodRef call = shared.methodRefWith(decodeString(39, 43, 7232), helper, objectType,
                    decodeString(43, 52, 1544), args);
            // The call is wrapped in a ValueExpr with a BOOLEAN TypeRef, and the ScanPlan uses the
            // same BOOLEAN column as its type.
            ValueExpr cast = new ValueExpr(coverage, castType, call);
            Entries.install(classType, instanceFields, decl, shared, new ScanPlan(coverage, cast, resultType));
        }

        List<Type> secondParams = Collections.emptyList();
        String secondName = decodeString(52, 60, 738);
        ExecutionContext secondDecl = Entries.findMethod(classInfo, secondParams, secondName);
        if (secondDecl != null) {
            TypeCache shared = new TypeCache();
            Coverage coverage = Coverage.UNKNOWN;
            ClassType helper = Defaults.HELPER;
            app.model.ClassType[] args = new app.model.ClassType[3];
            // The no-argument variant has no parameter reference and uses the call directly, with
            // Defaults.STRING as the ScanPlan type.
            args[0] = new ConstantNode(Literal.ofString(Utils.escapeJava(secondName)));
            args[1] = shared.typeReference(firstPlaceholder);
            args[2] = shared.typeReference(secondPlaceholder);
            TypeCache.MethodRef call = shared.methodRefWith(decodeString(60, 64, 3528), helper, objectType,
                    decodeString(64, 73, 1822), args);
            ClassType resultType = Defaults.STRING;
            Entries.install(classType, instanceFields, secondDecl, shared, new ScanPlan(coverage, call, resultType));
        }

        List<Type> thirdParams = Collections.emptyList();
        String thirdName = decodeString(73, 81, 9740);
        ExecutionContext thirdDecl = Entries.findMethod(classInfo, thirdParams, thirdName);
        if (thirdDecl != null) {
            TypeCache shared = new TypeCache();
            Coverage coverage = Coverage.UNKNOWN;
            ColumnRef resultType;
            // Same shape as the first method, with three arguments and INT as both the TypeRef and
            // the result type.
            TypeRef castType = new TypeRef(resultType = ColumnRef.INT, 1);
            ClassType helper = Defaults.HELPER;
            app.model.ClassType[] args = {new ConstantNode(Literal.ofString(Utils.escapeJava(thirdName))),
                    shared.typeReference(firstPlaceholder), shared.typeReference(secondPlaceholder)};
            TypeCache.MethodRef call = shared.methodRefWith(decodeString(81, 85, 6922), helper, objectType,
                    decodeString(85, 94, 4055), args);
            ValueExpr cast = new ValueExpr(coverage, castType, call);
            Entries.install(classType, instanceFields, thirdDecl, shared, new ScanPlan(coverage, cast, resultType));
        }

        // The dispatcher is set even when none of the three methods exists, as long as the earlier
        // shape checks passed.
        classInfo.dispatcher = new FieldListPrinter(config);
    }

    /**
     * Runs the class passes in a fixed order, each gated by an Option checked through
     * config.resolver and some also by the class kind. Later passes see what earlier ones changed:
     * enum-switch decoding, generic resolution, constructor-init lifting, an ExprRewriter cleanup
     * that always runs, static-initializer moving followed by groupBindings, lazy-cache
     * substitution, hiding of one fixed method name, inner-class parameter handling, and record
     * handling last.
     */
    public static void applyOptions(ClassInfo classInfo, Config config) {
        final app.layout.Modifier synthetic = app.layout.Modifier.TAGGED;
        final app.layout.Modifier staticFlag = app.layout.Modifier.STATIC;
        Resolver cond = config.resolver;
        Kind kind = classInfo.kind;

        if (cond.isEnabledFor(Option.DECODE_ENUM_SWITCH, kind).booleanValue()) {
            Type outputType = classInfo.getType();

            // Enum decoding runs only when the class graph contains Defaults.ENUM. If anything
            // below fails to match, globalChanged stays false and CleanupMethodPass runs over all
            // methods instead.
            if (classInfo.getGraph().contains(Defaults.ENUM)) {
                AnalysisContext c = new AnalysisContext(classInfo, outputType, config);
                boolean globalChanged = false;
                ExecutionContext initMethod = null;
                boolean initFound;
                try {
                    // The initializer is found by the name from slice 94..102; when it is absent,
                    // initFound is false and only the cleanup fallback runs.
                    String initName = decodeString(94, 102, 2100);
                    List<ExecutionContext> initMethods = classInfo.findMethods(initName);
                    if (initMethods == null)
                        throw new NoSuchMethodException(initName);
                    initMethod = initMethods.get(0);
                    initFound = true;
                } catch (NoSuchMethodException ex) {
                    initFound = false;
                }

                if (initFound) {
                    FlowNode flow = initMethod.getBody();

                    // Only structured bodies are matched, and TextNode entries are removed from
                    // the flattened list so they do not break the step sequence.
                    if (flow.isStructured()) {
                        List<Node> flat = new ArrayList<>();
                        flow.collectNodes(flat);
                        List<Node> flatFiltered = new ArrayList<>();
                        for (Node curNode : flat) {
                            if (!(curNode instanceof TextNode)) {
                                flatFiltered.add(curNode);
                            }
                        }
                        final TypeCache cache = new TypeCache();
                        int defaultFlags = TypeRef.DEFAULT_FLAGS;
                        final TypeRef idTypeRef = new TypeRef(c.type, 2, true);
                        Repetition arrayType = new Repetition(1, c.type);
                        final TypeRef bindingListTypeRef = new TypeRef(arrayType, 2, true);
                        // The pattern has three steps in order. First a KeyedRule. Then an
                        // optional two-step sequence of DeclNode assignments: a property from
                        // slice 102..103 set from a constructor ref, then one from slice 109..111
                        // set from a shared placeholder. Last, two steps for the array field named
                        // by slice 125..126: first from an IntConstant, then from an ArrayNode
                        // built on a one-element list holding ConstantNode.ZERO_INT.
                        Matcher[] steps = new Matcher[3];
                        steps[0] = new KeyedRule(null);
                        Matcher[] entrySteps = new Matcher[2];
                        Coverage coverage = Coverage.UNKNOWN;
                        TypeCache.PropertyRef entryField = cache.propertyRef(decodeString(102, 103, 4313), c.type,
                                idTypeRef, true);
                        TypeCache.ConstructorRef entryLocal = cache.constructorRefOf(decodeString(103, 104, 5123), c.type);
                        DeclNode entryDecl = new DeclNode(coverage, entryField, entryLocal);
                        String entryLabel = decodeString(104, 109, 8245);
                        y_2 entryBinding = new y_2(entryLabel, entryDecl);
                        entrySteps[0] = new j0_2(cache, entryBinding);
                        TypeCache.PropertyRef nextField = cache.propertyRef(decodeString(109, 111, 4630), c.type,
                                idTypeRef, false);
                        String placeholderName = decodeString(111, 113, 9484);
                        // The placeholder is created once per name and stored in
                        // cache.placeholders, so a later lookup of the same name gets this
                        // instance back.
                        TypeCache.Placeholder placeholder = cache.placeholders.get(placeholderName);
                        if (placeholder == null) {
                            placeholder = cache.new Placeholder();
                            cache.placeholders.put(placeholderName, placeholder);
                        }
                        DeclNode nextDecl = new DeclNode(coverage, nextField, placeholder);
                        String bindingLabel = decodeString(113, 125, 2335);
                        y_2 nextBinding = new y_2(bindingLabel, nextDecl);
                        entrySteps[1] = new j0_2(cache, nextBinding);
                        TaggedNode entrySequence = new TaggedNode(entrySteps);
                        steps[1] = new OptionalMatcher(entrySequence);
                        Matcher[] arraySteps = new Matcher[2];
                        String arrayName = decodeString(125, 126, 2863);
                        TypeCache.PropertyRef arrayField = cache.propertyRef(arrayName, c.type, bindingListTypeRef, true);
                        TypeCache.IntConstant arrayItem = cache.intConstant(arrayName, 0, 1);
                        DeclNode arrayDecl = new DeclNode(coverage, arrayField, arrayItem);
                        String headName = decodeString(126, 132, 8946);
                        y_2 arrayBinding = new y_2(headName, arrayDecl);
                        arraySteps[0] = new j0_2(cache, arrayBinding);
                        TypeCache.PropertyRef arrayInitField = cache.propertyRef(arrayName, c.type, bindingListTypeRef,
                                true);
                        List elements = Collections.singletonList(ConstantNode.ZERO_INT);
                        ArrayNode arrayInit = new ArrayNode(coverage, elements, arrayType);
                        DeclNode arrayInitDecl = new DeclNode(coverage, arrayInitField, arrayInit);
                        String arrayLabel = decodeString(132, 140, 1780);
                        y_2 arrayInitBinding = new y_2(arrayLabel, arrayInitDecl);
                        arraySteps[1] = new j0_2(cache, arrayInitBinding);
                        steps[2] = new TaggedNode(arraySteps);

                        AnalysisContext.SolverSink sink = c.new SolverSink(cache);
                        // A list size is never negative, so start is 0 here.
                        int start = -1 >= flatFiltered.size() ? -1 : 0;
                        flatFiltered.size();
                        ValueCursor<Node> cursor = new ValueCursor<>(flatFiltered, start);
                        boolean matched = true;
                        // All three steps must match in turn on the shared cursor, collecting into
                        // sink. The identity check on cursor.value afterwards requires the cursor
                        // to still be walking flatFiltered and throws IllegalStateException
                        // otherwise.
                        for (int step = 0; step < 3; step++) {
                            if (!steps[step].matchesNode(cursor, sink)) {
                                matched = false;
                                break;
                            }
                        }
                        if (matched && flatFiltered != cursor.value) {
                            throw new IllegalStateException();
                        }

                        boolean accepted = false;
                        if (matched) {
                            // every enum constant field must be bound exactly once
                            Iterator<ElementWriter> fieldIterator = c.classInfo.fields.iterator();
                            // Accepts only if, for every field, being a static IMPLICIT field of
                            // the enum's own type agrees with having a StaticFieldRef key in
                            // sink.matches. The first disagreement breaks out with accepted still
                            // false. Matching constant fields are collected in sink.fields for
                            // hiding later.
                            while (true) {
                                if (fieldIterator.hasNext()) {
                                    ElementWriter field = fieldIterator.next();
                                    ContentBlock fieldInfo = field.info;
                                    final Type fieldType = fieldInfo.getLayout();
                                    boolean isStatic = fieldInfo.flags.contains(staticFlag);
                                    boolean isEnum = fieldInfo.flags.contains(app.layout.Modifier.IMPLICIT);
                                    final boolean isStateKey = isStatic && isEnum && fieldType.equals(c.type);
                                    StaticFieldRef key = new StaticFieldRef(c.typeRef, c.type, fieldInfo.title);
                                    if (isStateKey == sink.matches.containsKey(key)) {
                                        if (isStateKey)
                                            sink.fields.add(field);
                                        continue;
                                    }
                                    break;
                                }
                                // The head match's call must be an ArrayNode whose items are all
                                // RefNodes to StaticFieldRefs present in sink.matches, and there
                                // must be as many items as matches. Any other call is treated as
                                // an empty list, which passes only when there are no matches
                                // either.
                                List<app.model.ClassType> args = sink.head.call instanceof ArrayNode ? ((ArrayNode) sink.head.call).items : new ArrayList<>();
                                if (args.size() == sink.matches.size()) {
                                    boolean allBound = true;
                                    for (app.model.ClassType arg : args) {
                                        if (!(arg instanceof RefNode)) {
                                            allBound = false;
                                            break;
                                        }
                                        MemberType target = ((RefNode) arg).ref;
                                        if (!(target instanceof StaticFieldRef) || !sink.matches.containsKey(target)) {
                                            allBound = false;
                                            break;
                                        }
                                    }
                                    if (allBound) {
                                        // The head statement's DeclNode target must be a static
                                        // field of the class; that field is added to sink.fields,
                                        // and only then is accepted set.
                                        MemberType headDecl = ((DeclNode) sink.head.flow.payload).member;
                                        if (headDecl instanceof StaticFieldRef) {
                                            StaticFieldRef headKey = (StaticFieldRef) headDecl;
                                            try {
                                                ElementWriter stateField = c.classInfo.getField(headKey.getName(),
                                                        headKey.typeRef.getType());
                                                if (stateField.info.flags.contains(staticFlag)) {
                                                    sink.fields.add(stateField);
                                                    accepted = true;
                                                }
                                            } catch (NoSuchFieldException ex) {
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        // Nulling sink is the single gate for the rewrite below.
                        if (!accepted) {
                            sink = null;
                        }

                        if (sink != null) {
                            ExecutionContext helperMethod = null;
                            ExecutionContext headMethod = null;
                            boolean methodsFound;
                            try {
                                ClassInfo owner = c.classInfo;
                                // Two methods must both exist: the one named by slice 140..147 and
                                // the one named by headName, the slice 126..132 label reused here
                                // as a method name. If either is missing nothing is rewritten and
                                // the cleanup fallback runs.
                                String helperName = decodeString(140, 147, 5696);
                                List<ExecutionContext> helperMethods = owner.findMethods(helperName);
                                if (helperMethods == null)
                                    throw new NoSuchMethodException(helperName);
                                helperMethod = helperMethods.get(0);
                                List<ExecutionContext> headMethods = c.classInfo.findMethods(headName);
                                if (headMethods == null)
                                    throw new NoSuchMethodException(headName);
                                headMethod = headMethods.get(0);
                                methodsFound = true;
                            } catch (NoSuchMethodException ex) {
                                methodsFound = false;
                            }

                            if (methodsFound) {
                                // From here the rewrite is committed. Both methods get state 2,
                                // collected fields are hidden, every matched statement and the
                                // head get setComment(""), EnumMethodPass processes each method
                                // body, and a SwitchPrinter is installed from the (key, call)
                                // pairs.
                                helperMethod.state = 2;
                                headMethod.state = 2;
                                for (ElementWriter msk : sink.fields) {
                                    msk.hidden = true;
                                }
                                Map matches = sink.matches;
                                AnalysisContext.Match head = sink.head;
                                for (AnalysisContext.Match match : (Collection<AnalysisContext.Match>) matches.values()) {
                                    match.flow.setComment("");
                                }
                                head.flow.setComment("");
                                List<ExecutionContext> methods = c.classInfo.getMethods();
                                MethodPass pass = new EnumMethodPass();
                                for (ExecutionContext method : methods) {
                                    pass.process(method.getBody());
                                }
                                List<Pair> newo = new ArrayList<>();
                                for (Map.Entry entry : (Set<Map.Entry>) matches.entrySet()) {
                                    Object key = entry.getKey();
                                    Object call = ((AnalysisContext.Match) entry.getValue()).call;
                                    newo.add(new Pair(key, call));
                                }
                                ClassInfo owner = c.classInfo;
                                Object printerDefault = SwitchPrinter.kinds;
                                Config ownerConfig = c.resolver;
                                owner.dispatcher = new SwitchPrinter(ownerConfig, (List) newo);
                                // Optional renaming: a constant whose first call argument is a
                                // String ConstantNode is proposed under the name Utils.stripQuotes
                                // gives for that value, provided it differs from the current name
                                // and ClassNameUtil.isReserved does not flag it.
                                if (c.resolver.resolver.isEnabled(Option.SUGAR_ENUMS).booleanValue()) {
                                    Collection<ElementWriter> ownerFields = c.classInfo.fields;
                                    List<String> fieldNames = new ArrayList<>();
                                    for (ElementWriter field : ownerFields) {
                                        fieldNames.add(field.getName());
                                    }
                                    // nameCheck starts with all field names and is updated after
                                    // each rename, so two constants cannot end up with the same
                                    // name. Example: with fields A and B, proposing B for A
                                    // collides and is only reported; proposing C instead removes
                                    // A, adds C, and sets A's field label to C.
                                    Set<String> nameCheck = new HashSet<>(fieldNames);
                                    List<Pair> newIdents = new ArrayList<>();
                                    for (Pair p : newo) {
                                        StaticFieldRef dn = (StaticFieldRef) p.first;
                                        ResultNode en = (ResultNode) p.second;
                                        String oldIdent = dn.getName();
                                        app.model.ClassType oldValue = en.children.get(0);
                                        Object oldO;
                                        String newIdent;
                                        if (oldValue.getDeclaredKind().getType() == Defaults.STRING
                                                && oldValue instanceof ConstantNode
                                                && (oldO = ((ConstantNode) oldValue).value.value) instanceof String) {
                                            newIdent = Utils.stripQuotes((String) oldO);
                                        } else {
                                            newIdent = oldIdent;
                                        }
                                        if (!oldIdent.equals(newIdent) && !ClassNameUtil.isReserved(newIdent)) {
                                            newIdents.add(new Pair(dn, newIdent));
                                        }
                                    }

                                    for (Pair p : newIdents) {
                                        String newIdent = (String) p.second;
                                        StaticFieldRef dn = (StaticFieldRef) p.first;

                                        if (nameCheck.contains(newIdent)) {
                                            // A collision is reported on the class with a message
                                            // built from three fixed strings around the old and
                                            // new names, and the constant keeps its name.
                                            c.classInfo.report(androidx.activity.result.a_2.a(decodeString(147, 170, 8760))
                                                    .append(dn.getName()).append(decodeString(170, 176, 7887))
                                                    .append(newIdent).append(decodeString(176, 199, 894))
                                                    .toString());
                                            continue;
                                        }
                                        nameCheck.remove(dn.getName());
                                        nameCheck.add(newIdent);
                                        dn.field.label = newIdent;
                                    }
                                }
                                globalChanged = true;
                            }
                        }
                    }
                }

                // Runs whenever enum decoding did not complete, including when the initializer is
                // missing, unstructured or unmatched.
                if (!globalChanged) {
                    List<ExecutionContext> methods = c.classInfo.getMethods();
                    MethodPass pass = new CleanupMethodPass();

                    for (ExecutionContext method : methods) {
                        pass.process(method.getBody());
                    }
                }
            }
        }
        // Generic resolution over every method with a structured, flattenable body. Class type
        // parameter bindings are added only for non-static methods, and those from
        // node.info.parameterTypes are added after them, so on a name clash the method's binding
        // replaces the class's.
        if (cond.isEnabled(Option.REMOVE_BOILERPLATE).booleanValue()) {
            Table table = classInfo.constantPool;
            classInfo.getSelfNode();
            Map<String, Binding> classBindings = Binding.indexByName(classInfo.resolvedType.parameters);

            for (ExecutionContext node : classInfo.allMethods) {
                if (!node.hasBody())
                    continue;
                FlowNode headFlow = node.getBody();
                if (!headFlow.isStructured()) {
                    continue;
                }
                List<Node> flatNodes = ByteReader.flatten(headFlow);
                if (flatNodes == null)
                    continue;
                boolean isStatic = node.flags.contains(StyleFlag.STATIC);
                HashMap<String, Binding> bindings = new HashMap<>();
                if (!isStatic) {
                    bindings.putAll(classBindings);
                }
                bindings.putAll(Binding.indexByName(node.info.parameterTypes));

                GenericResolver resolver = new GenericResolver(table, bindings);
                for (Node statement : flatNodes) {
                    // Each flattened statement receives the resolver through onEvent, and then
                    // FlowNode.addOptionalPass runs on the whole body with cond.
                    statement.onEvent(resolver);
                }

                FlowNode.addOptionalPass(cond, headFlow);
            }
        }
        // Constructor-init lifting works on the method findFirstMethod returns, and only when its
        // body flattens.
        if (cond.isEnabled(Option.LIFT_CONSTRUCTOR_INIT).booleanValue()) {
            ExecutionContext node = findFirstMethod(classInfo);
            if (node != null) {
                GraphBuilder builder = new GraphBuilder(classInfo, cond);
                if (node.hasBody()) {
                    List<Node> flat = ByteReader.flatten(node.getBody());
                    if (flat != null) {
                        final ValueCursor<Node> cursor = new ValueCursor<>(flat);
                        TypeCache advancedCache = new TypeCache();
                        Type ownerType = builder.classInfo.getType();
                        Scope scope = ownerType.getQualifier();
                        Type outerType = ownerType;
                        // climb to the outermost enclosing class
                        while (scope != Scope.EMPTY) {
                            // The climb stops at Scope.EMPTY, at a null parent, or at a parent
                            // equal to the current type, which keeps a self-referencing scope from
                            // looping forever; outerType ends as the outermost class reached.
                            ClassType enclosing = scope.getParent();
                            if (enclosing == null || enclosing.equals(outerType)) {
                                break;
                            }
                            scope = enclosing.qualifier;
                            outerType = enclosing;
                        }
                        Coverage coverage = Coverage.UNKNOWN;
                        int defaultFlags = TypeRef.DEFAULT_FLAGS;
                        ColumnRef flagType = ColumnRef.BOOLEAN;
                        TypeRef flagTypeRef = new TypeRef(flagType, 1);
                        // The statement searched for is a single DeclNode assigning a boolean
                        // field of the owner, bound through the property named by slice 199..209,
                        // from a ListWrapExpr over a WrapperNode2 around a call (names from slices
                        // 209..219 and 219..241) on the outer class's literal.
                        String flagName = decodeString(199, 209, 9002);
                        TypeCache.PropertyRef flagField = advancedCache.propertyRef(flagName, ownerType, flagTypeRef, true);
                        Object parenDefault = WrapperNode2.EMPTY;
                        Object constantDefault = ConstantNode.NULL_VALUE;
                        Literal classLiteral = Literal.ofCall(outerType);
                        ConstantNode classConstant = new ConstantNode(classLiteral);
                        TypeCache.FunctionType invoke = advancedCache.methodType(decodeString(209, 219, 1600),
                                decodeString(219, 241, 8618), classConstant);
                        WrapperNode2 paren = new WrapperNode2(invoke);
                        ListWrapExpr negated = new ListWrapExpr(coverage, paren);
                        DeclNode match = new DeclNode(coverage, flagField, negated);
                        String resultLabel = decodeString(241, 245, 3032);
                        ElementWriter mainStaticField = null;
                        StaticFieldRef mainHeader = null;
                        // Each statement is compared with the pattern, and on a match the field
                        // bound under the flag name is fetched. The first match whose field exists
                        // and is TAGGED gets setComment(""), the field is hidden, and the scan
                        // stops. A match on any other field calls cursor.remove() and scanning
                        // goes on. advancedCache.resetAll() runs after every comparison, so each
                        // one starts from a reset cache.
                        while (cursor.hasNext()) {
                            cursor.advance();
                            // before keeps the position of the compared statement, because on a
                            // match the cursor moves past it.
                            ValueCursor<Node> before = cursor.copy();
                            boolean good;

                            if (!match.equals(cursor.current())) {
                                good = false;
                            } else {
                                cursor.advance();
                                good = true;
                            }
                            if (good) {
                                Node matchedNode = (Node) before.current();
                                mainHeader = advancedCache.propertyRefs.get(flagName).cached;
                                boolean found = true;
                                try {
                                    mainStaticField = builder.classInfo.getField(mainHeader.getName(),
                                            mainHeader.typeRef.getType());
                                } catch (NoSuchFieldException ex) {
                                    found = false;
                                }
                                if (found && mainStaticField.info.flags.contains(synthetic)) {
                                    matchedNode.getKey().setComment("");
                                    mainStaticField.hidden = true;
                                } else {
                                    mainHeader = null;
                                    mainStaticField = null;
                                }
                            } else {
                                mainStaticField = null;
                                mainHeader = null;
                            }
                            advancedCache.resetAll();
                            if (good) {
                                if (mainStaticField != null) {
                                    break;
                                }
                                cursor.remove();
                            }
                        }

                        // The rest runs only if such a flag field was found. builder.state then
                        // holds it for every pattern built below.
                        if (mainStaticField != null) {
                            // Every pattern below starts from a RefNode to builder.state, the flag
                            // field just found.
                            builder.state = mainHeader;
                            List<ExecutionContext> forDestruct = builder.classInfo.allMethods;
                            final TypeCache s2 = new TypeCache();
                            // Five alternative patterns share s2 and the local name from slice
                            // 254..263. The first wraps the flag in a ListWrapExpr and joins a
                            // condition placeholder with OR. The second joins flag and condition
                            // with AND and wraps that. The third tests the wrapped flag, then the
                            // condition, in two FieldSteps. The fourth tests flag AND another
                            // condition, or the flag alone, then a labelled block with one of
                            // three exits. The fifth tests the wrapped flag alone. Each holds a
                            // FilterPlan on the local.
                            Matcher[] patterns = new Matcher[5];

                            Matcher[] firstSteps = new Matcher[4];
                            Coverage stepCoverage = Coverage.UNKNOWN;
                            RefNode firstRef = new RefNode(builder.state);
                            WrapperNode2 firstParen = new WrapperNode2(firstRef);
                            ListWrapExpr firstNegated = new ListWrapExpr(stepCoverage, firstParen);
                            String conditionName = decodeString(245, 254, 2267);
                            TypeCache.Placeholder firstCondition = s2.placeholder(conditionName);
                            BinaryOp orOp = BinaryOp.OR;
                            Guarded firstTest = new Guarded(stepCoverage, firstNegated, firstCondition, orOp);
                            firstSteps[0] = new FieldStep(stepCoverage, firstTest, null);
                            firstSteps[1] = new KeyedRule(null);
                            ClassType localType = Defaults.LOCAL_TYPE;
                            String localName = decodeString(254, 263, 5152);
                            TypeCache.ConstructorRef firstLocal = s2.constructorRefOf(localName, localType);
                            firstSteps[2] = new FilterPlan(stepCoverage, firstLocal);
                            firstSteps[3] = new DistinctKeyedRule(null);
                            y_2 firstBlock = new y_2(firstSteps);
                            patterns[0] = new y_2(resultLabel, (Matcher) firstBlock);

                            Matcher[] secondSteps = new Matcher[4];
                            RefNode secondRef = new RefNode(builder.state);
                            WrapperNode2 secondParen = new WrapperNode2(secondRef);
                            TypeCache.Placeholder secondCondition = s2.placeholder(conditionName);
                            BinaryOp andOp = BinaryOp.AND;
                            Guarded secondTest = new Guarded(stepCoverage, secondParen, secondCondition, andOp);
                            ListWrapExpr secondNegated = new ListWrapExpr(stepCoverage, secondTest);
                            secondSteps[0] = new FieldStep(stepCoverage, secondNegated, null);
                            secondSteps[1] = new KeyedRule(null);
                            TypeCache.ConstructorRef secondLocal = s2.constructorRefOf(localName, localType);
                            secondSteps[2] = new FilterPlan(stepCoverage, secondLocal);
                            secondSteps[3] = new DistinctKeyedRule(null);
                            y_2 secondBlock = new y_2(secondSteps);
                            String secondLabel = decodeString(263, 268, 2624);
                            patterns[1] = new y_2(secondLabel, (Matcher) secondBlock);

                            Matcher[] thirdSteps = new Matcher[7];
                            RefNode thirdRef = new RefNode(builder.state);
                            WrapperNode2 thirdParen = new WrapperNode2(thirdRef);
                            ListWrapExpr thirdNegated = new ListWrapExpr(stepCoverage, thirdParen);
                            thirdSteps[0] = new FieldStep(stepCoverage, thirdNegated, null);
                            thirdSteps[1] = new KeyedRule(null);
                            TypeCache.Placeholder thirdCondition = s2.placeholder(conditionName);
                            thirdSteps[2] = new FieldStep(stepCoverage, thirdCondition, null);
                            thirdSteps[3] = new KeyedRule(null);
                            TypeCache.ConstructorRef thirdLocal = s2.constructorRefOf(localName, localType);
                            thirdSteps[4] = new FilterPlan(stepCoverage, thirdLocal);
                            thirdSteps[5] = new DistinctKeyedRule(null);
                            thirdSteps[6] = new DistinctKeyedRule(null);
                            y_2 thirdBlock = new y_2(thirdSteps);
                            String thirdLabel = decodeString(268, 273, 9552);
                            patterns[2] = new y_2(thirdLabel, (Matcher) thirdBlock);

                            Matcher[] fourthSteps = new Matcher[5];
                            Matcher[] fourthTests = new Matcher[2];
                            RefNode fourthRef = new RefNode(builder.state);
                            WrapperNode2 fourthParen = new WrapperNode2(fourthRef);
                            TypeCache.Placeholder fourthCondition = s2.placeholder(decodeString(273, 283, 2903));
                            Guarded fourthTest = new Guarded(stepCoverage, fourthParen, fourthCondition, andOp);
                            fourthTests[0] = new FieldStep(stepCoverage, fourthTest, null);
                            RefNode fourthRefOnly = new RefNode(builder.state);
                            WrapperNode2 fourthParenOnly = new WrapperNode2(fourthRefOnly);
                            fourthTests[1] = new FieldStep(stepCoverage, fourthParenOnly, null);
                            fourthSteps[0] = new TaggedNode(fourthTests);
                            String blockLabel = decodeString(283, 292, 7983);
                            TypeCache.SetRef openLabel = s2.setRef(blockLabel);
                            fourthSteps[1] = new KeyedRule(openLabel);
                            // The three alternatives in exits are a ScanPlan with no value, a
                            // ScanPlan of the placeholder from slice 292..298, and a CycleGuard on
                            // the lazy target from slice 298..308.
                            Matcher[] exits = new Matcher[3];
                            exits[0] = new ScanPlan(stepCoverage, null, null);
                            TypeCache.TypeReference returned = s2.typeReference(decodeString(292, 298, 1671));
                            exits[1] = new ScanPlan(stepCoverage, returned, null);
                            TypeCache.LazyRef jumpTarget = s2.lazyRef(decodeString(298, 308, 5216));
                            exits[2] = new CycleGuard(stepCoverage, jumpTarget, false);
                            fourthSteps[2] = new TaggedNode(exits);
                            TypeCache.SetRef closeLabel = s2.setRef(blockLabel);
                            fourthSteps[3] = new DistinctKeyedRule(closeLabel);
                            TypeCache.ConstructorRef fourthLocal = s2.constructorRefOf(localName, localType);
                            FilterPlan fourthValue = new FilterPlan(stepCoverage, fourthLocal);
                            String fourthValueLabel = decodeString(308, 317, 3103);
                            fourthSteps[4] = new y_2(fourthValueLabel, fourthValue);
                            y_2 fourthBlock = new y_2(fourthSteps);
                            String fourthLabel = decodeString(317, 321, 4155);
                            patterns[3] = new y_2(fourthLabel, (Matcher) fourthBlock);

                            Matcher[] fifthSteps = new Matcher[4];
                            RefNode fifthRef = new RefNode(builder.state);
                            WrapperNode2 fifthParen = new WrapperNode2(fifthRef);
                            ListWrapExpr fifthNegated = new ListWrapExpr(stepCoverage, fifthParen);
                            fifthSteps[0] = new FieldStep(stepCoverage, fifthNegated, null);
                            fifthSteps[1] = new KeyedRule(null);
                            TypeCache.ConstructorRef fifthLocal = s2.constructorRefOf(localName, localType);
                            fifthSteps[2] = new FilterPlan(stepCoverage, fifthLocal);
                            fifthSteps[3] = new DistinctKeyedRule(null);
                            y_2 fifthBlock = new y_2(fifthSteps);
                            String fifthLabel = decodeString(321, 328, 3708);
                            patterns[4] = new y_2(fifthLabel, (Matcher) fifthBlock);

                            GraphBuilder.SolverSink patternSink = builder.new SolverSink(s2);

                            // readSteps is a separate four-step pattern, applied after the five
                            // above only when builder.enabled, with the SimplifyRule as its sink.
                            Matcher[] readSteps = new Matcher[4];
                            readSteps[0] = new KeyedRule(null);
                            RefNode readRef = new RefNode(builder.state);
                            WrapperNode2 readParen = new WrapperNode2(readRef);
                            ListWrapExpr readNegated = new ListWrapExpr(stepCoverage, readParen);
                            readSteps[1] = new FieldStep(stepCoverage, readNegated, null);
                            readSteps[2] = new KeyedRule(null);
                            TypeCache.TypeReference readValue = s2.typeReference(decodeString(328, 344, 3096));
                            TypeCache.LazyRef readTarget = s2.lazyRef(decodeString(344, 355, 1321));
                            readSteps[3] = new TreeStep(stepCoverage, readValue, null, readTarget);
                            GraphBuilder.SimplifyRule replaceSink = builder.new SimplifyRule();

                            for (ExecutionContext method : forDestruct) {
                                if (!method.hasBody())
                                    continue;
                                FlowNode body = method.getBody();
                                if (body == null)
                                    continue;
                                // Each body is visited with a TaggedNode over builder.state and
                                // then with PathSplitEffect before it is flattened, so the
                                // patterns see the visited statements.
                                new TaggedNode(builder.state).visitWith(body);
                                body.applyVisitor(new PathSplitEffect(builder.state), new NodeStack());
                                List<Node> flatNodes = ByteReader.flatten(body);
                                if (flatNodes == null)
                                    continue;
                                int offset = -1;
                                // offset starts at -1 and is raised at the top of the loop, so the
                                // first try is at 0. After a match, offset is set to probe.index
                                // and lowered by one, so the raise lands back on probe.index: a
                                // match at 3 that leaves probe.index at 6 makes the next try start
                                // at 6. Without a match the next try is one position further on.
                                // s2.resetAll() is called after each position.
                                while (offset < flatNodes.size() - 1) {
                                    if (offset < flatNodes.size()) {
                                        offset++;
                                    }
                                    flatNodes.size();
                                    boolean matched = false;
                                    for (int p = 0; p < 5; p++) {
                                        Matcher pattern = patterns[p];
                                        ValueCursor<Node> probe = new ValueCursor<>(flatNodes, offset);
                                        if (!pattern.matchesNode(probe, patternSink)) {
                                            continue;
                                        }
                                        // A match that leaves the probe on a list other than
                                        // flatNodes throws IllegalStateException, the same check
                                        // the other matchers here use.
                                        if (flatNodes != probe.value) {
                                            throw new IllegalStateException();
                                        }
                                        offset = probe.index;
                                        matched = true;
                                        break;
                                    }
                                    s2.resetAll();
                                    if (matched && offset > 0) {
                                        offset--;
                                    }
                                }

                                if (builder.enabled) {
                                    // Each position is tried against readSteps on a copy of the
                                    // cursor. On a match r2 moves to where the probe ended, the
                                    // first matched statement goes to replaceSink.collectStatement
                                    // under resultLabel, and r2.remove() is called.
                                    final ValueCursor<Node> r2 = new ValueCursor<>(flatNodes);
                                    while (r2.hasNext()) {
                                        r2.advance();
                                        ValueCursor<Node> previous = r2.copy();
                                        ValueCursor<Node> probe = r2.copy();
                                        boolean matched = true;
                                        for (int p = 0; p < 4; p++) {
                                            if (!readSteps[p].matchesNode(probe, replaceSink)) {
                                                matched = false;
                                                break;
                                            }
                                        }
                                        if (matched) {
                                            r2.resetTo(probe);
                                            replaceSink.collectStatement(resultLabel, (Node) previous.current());
                                        }
                                        s2.resetAll();
                                        if (matched) {
                                            r2.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs for every method with a body whatever the options, after the lifting pass and
        // before the static-initializer pass, through an ExprRewriter(2) wrapped in a TaggedNode
        // visitor.
        for (ExecutionContext n : classInfo.allMethods) {
            if (n.hasBody()) {
                FlowNode body = n.getBody();
                ExprRewriter cleanup = new ExprRewriter(2);
                body.applyVisitor(new TaggedNode(cleanup), new NodeStack());
            }
        }
        // Static-initializer moving: candidates are static, non-TAGGED fields with no icon, kept
        // in declaration order in a queue.
        if (cond.isEnabled(Option.STATIC_INIT_RETURN).booleanValue()) {
            ExecutionContext node = findFirstMethod(classInfo);
            if (node != null) {
                Collection<ElementWriter> wSf = classInfo.fields;
                List<ElementWriter> matching = new ArrayList<>();
                for (ElementWriter b : wSf) {
                    final boolean isAssignableFinal = b.info.flags.contains(staticFlag)
                            && !b.info.flags.contains(synthetic)
                            && b.icon == null;
                    if (isAssignableFinal) {
                        matching.add(b);
                    }
                }
                LinkedList<ElementWriter> out = new LinkedList<>(matching);
                if (!out.isEmpty()) {
                    List<FlowNode> flatNodes = ByteReader.blockStatements(node.getBody());
                    if (flatNodes != null) {
                        // take static initializers in declaration order
                        for (FlowNode flow : flatNodes) {
                            Node statement = flow.payload;
                            if (statement instanceof TextNode) {
                                continue;
                            }
                            if (!(statement instanceof DeclNode)) {
                                break;
                            }
                            DeclNode declNode = (DeclNode) statement;
                            MemberType decl = declNode.member;
                            boolean moved = false;
                            if (decl instanceof StaticFieldRef) {
                                StaticFieldRef im = (StaticFieldRef) decl;
                                ElementWriter field = null;
                                boolean found = true;
                                try {
                                    field = classInfo.getField(im.getName(), im.typeRef.getType());
                                } catch (NoSuchFieldException ex) {
                                    found = false;
                                }
                                // A statement moves only when its field is the head of the queue,
                                // so values move strictly in declaration order, and any
                                // non-TextNode statement that is not such an assignment stops the
                                // walk. Example: candidates A and B with statements A = 1; B = 2
                                // move both; with B = 2 first, B is not the head, moved stays
                                // false and nothing moves.
                                if (found && !out.isEmpty() && field == out.getFirst()) {
                                    out.removeFirst();
                                    if (field.icon == null) {
                                        field.icon = declNode.enclosing;
                                        declNode.owner.setComment("");
                                        moved = true;
                                    }
                                }
                            }
                            if (!moved) {
                                break;
                            }
                        }
                    }
                }
            }
            // groupBindings runs only under this option, whether or not the first method was
            // found.
            groupBindings(classInfo);
        }
        // Lazy-cache substitution needs exactly one method named by slice 355..361 that is flagged
        // CONSTRUCTOR, has a body and takes a single String parameter, and whose flattened body
        // matches all ten steps, among them a FACTORY_TYPE call on that parameter and a lookup
        // call.
        if (cond.isEnabledFor(Option.SUGAR_BOXING, classInfo.kind).booleanValue()) {
            AnalysisContext lazyContext = new AnalysisContext(classInfo, config);
            List<ExecutionContext> all = classInfo.getMethodsByName(decodeString(355, 361, 1749));
            ExecutionContext nm;
            if (all != null && all.size() == 1) {
                nm = all.get(0);
            } else {
                nm = null;
            }
            Type ownerType = classInfo.getType();
            boolean doSimp = false;
            if (nm != null && nm.flags.contains(StyleFlag.CONSTRUCTOR) && nm.hasBody()) {
                List<Node> flatNodes = ByteReader.flatten(nm.getBody());
                if (flatNodes != null) {
                    TypeCache s2 = new TypeCache();
                    List<Event> exprs = nm.info.parameters();
                    if (exprs.size() == 1) {
                        Event key = exprs.get(0);
                        if (Defaults.STRING.equals(key.type.getType())) {
                            Matcher[] steps = new Matcher[10];
                            steps[0] = new KeyedRule(null);
                            steps[1] = new ListNode(null, null);
                            steps[2] = new KeyedRule(null);
                            Coverage coverage = Coverage.UNKNOWN;
                            ClassType factoryType = Defaults.FACTORY_TYPE;
                            app.model.ClassType[] callArgs = {new RefNode(key)};
                            TypeCache.MethodRef factoryCall = s2.methodRefWith(decodeString(361, 368, 4892), factoryType,
                                    null, decodeString(368, 375, 9806), callArgs);
                            steps[3] = new ScanPlan(coverage, factoryCall, factoryType);
                            steps[4] = new DistinctKeyedRule(null);
                            steps[5] = new WrapperNode(null, null, null, null);
                            steps[6] = new KeyedRule(null);
                            ClassType lookupType = Defaults.LOOKUP_TYPE;
                            TypeCache.ConstructorRef lookupLocal = s2.constructorRefOf(decodeString(375, 379, 3318), lookupType);
                            app.model.ClassType[] lookupArgs = {s2.typeReference(decodeString(379, 388, 6517))};
                            String lookupName = decodeString(388, 397, 8668);
                            TypeCache.FunctionType lookupCall = s2.methodTypeWith(lookupName, lookupName, lookupLocal,
                                    lookupArgs);
                            steps[7] = new FilterPlan(coverage, lookupCall);
                            steps[8] = new DistinctKeyedRule(null);
                            steps[9] = new DistinctKeyedRule(null);
                            int start = -1 >= flatNodes.size() ? -1 : 0;
                            flatNodes.size();
                            ValueCursor<Node> cursor = new ValueCursor<>(flatNodes, start);
                            boolean allMatched = true;
                            // The steps run with a null sink, and s2 and the cursor are not used
                            // after this check; the match only decides doSimp.
                            for (int step = 0; step < 10; step++) {
                                if (!steps[step].matchesNode(cursor, null)) {
                                    allMatched = false;
                                    break;
                                }
                            }
                            if (allMatched) {
                                if (flatNodes != cursor.value) {
                                    throw new IllegalStateException();
                                }
                                doSimp = true;
                            }
                        }
                    }
                }
            }
            // On success the matched method gets state 2, and field icons and method bodies are
            // rewritten by SubstitutionPass with lazyValue: a ConditionalNode whose test is an
            // Accessor comparing the cached field with NULL_VALUE by ExprOp.EQ, choosing either a
            // PairNode of the field and the create call or the field reference itself.
            if (doSimp) {
                nm.state = 2;
                TypeCache dispatcherCache = new TypeCache();
                int defaultFlags = TypeRef.DEFAULT_FLAGS;
                ClassType factoryType = Defaults.FACTORY_TYPE;
                TypeRef factoryTypeRef = new TypeRef(factoryType, 1);
                TypeCache.PropertyRef cachedField = dispatcherCache.propertyRef(decodeString(397, 405, 5904), ownerType,
                        factoryTypeRef, true);
                RefNode cachedRef = new RefNode(cachedField);
                Coverage coverage = Coverage.UNKNOWN;
                ConstantNode nullConstant = ConstantNode.NULL_VALUE;
                ExprOp equalsOp = ExprOp.EQ;
                Accessor isUnset = new Accessor(coverage, cachedRef, nullConstant, equalsOp);
                List<app.model.ClassType> createArgs = Arrays.asList(new app.model.ClassType[]{dispatcherCache.typeReference(decodeString(405, 416, 6997))});
                TypeCache.MethodRef create = dispatcherCache.methodRefFull(decodeString(416, 420, 5132), ownerType,
                        factoryType, null, createArgs);
                PairNode assign = new PairNode(coverage, cachedField, create);
                ConditionalNode lazyValue = new ConditionalNode(coverage, isUnset, assign, cachedRef);
                // usedFields is handed to MethodEntryProvider and read afterwards as (name, type)
                // pairs; each such field that getField finds is hidden, and missing ones are
                // ignored.
                HashSet<Pair> usedFields = new HashSet<>();
                MethodEntryProvider visitor = new MethodEntryProvider(lazyContext, dispatcherCache, cachedField, usedFields);
                SubstitutionPass mf = new SubstitutionPass(dispatcherCache, lazyValue, visitor);
                TaggedNode wrapped = new TaggedNode(mf);
                for (ElementWriter field : lazyContext.classInfo.fields) {
                    // Field icons are rewritten as well as method bodies, so field initializers
                    // get the same substitution.
                    field.icon = mf.rewriteExpression(field.icon, null, null, AccessMode.DEFAULT);
                }
                for (ExecutionContext n : lazyContext.classInfo.allMethods) {
                    if (n.hasBody()) {
                        n.getBody().applyVisitor(wrapped, new NodeStack());
                    }
                }
                for (Pair used : usedFields) {
                    try {
                        lazyContext.classInfo.getField((String) used.first, (Type) used.second).hidden = true;
                    } catch (NoSuchFieldException ex) {
                    }
                }
            }
        }
        // Every method with the name from slice 420..439 gets state 2; the key array has a single
        // entry.
        if (cond.isEnabled(Option.HIDE_BRIDGES).booleanValue()) {
            String[] keys = new String[] {
                    decodeString(420, 439, 7321)
            };
            for (String key : keys) {
                List<ExecutionContext> all = classInfo.getMethodsByName(key);
                if (all != null)
                    for (ExecutionContext n : all) {
                        n.state = 2;
                    }
            }
        }
        // rewriteAccessors runs only when the self type's qualifier is closed, and it runs before
        // collapseParameters, which then sees its changes; collapseParameters runs in either case.
        if (cond.isEnabled(Option.DECODE_INNER_CLASSES).booleanValue()) {
            if (classInfo.getSelf().getQualifier().isClosed()) {
                rewriteAccessors(classInfo);
            }
            collapseParameters(classInfo);
        }
        // Record handling runs last and is gated by the class kind as well as by the option.
        if (cond.isEnabledFor(Option.RECORD_TYPES, classInfo.kind).booleanValue()) {
            generateBridges(classInfo, config);
        }
    }

    /**
     * Builds a string from STRING_DATA[start, end) by XOR-ing each entry with key and keeping the
     * low 16 bits as a char, so the result has end - start characters; for example, (8, 12, 7458)
     * gives four. An end below start throws NegativeArraySizeException, and a range past the table
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_DATA[start + i] ^ key);
        }
        return new String(chars);
    }
}
