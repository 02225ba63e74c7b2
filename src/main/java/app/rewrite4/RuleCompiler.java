/*
 * Rewrites statement patterns in a flow tree in two passes, and only when the resolver enables
 * Option.DECODE_STRING_SWITCH or the limits carry the STRING_SWITCH flag. The first pass matches a
 * temp declaration, an index declaration, a switch whose cases assign the index, and a second
 * switch over that index. ParseContext collects the string constants reported for each index
 * number, and the second switch is then replaced by one over the saved value whose cases carry
 * those strings. The second pass matches a shorter form in which the index is declared as -1, and
 * replaces its switch with one over the value that ResultContext captured. Both passes slide a
 * start index over the flattened node list and clear their context before each attempt. After a
 * rewrite they step back one place, so matching resumes at the cursor's final position.
 */
package app.rewrite4;

import analysis.Checks;
import analysis.Pair;
import analysis.PrioritizedItem;
import androidx.activity.result.a_2;
import androidx.appcompat.widget.y_2;
import androidx.fragment.app.j0_2;
import app.ast2.BaseNode;
import app.ast2.CycleGuard;
import app.ast2.DeclNode;
import app.ast2.FieldStep;
import app.ast2.FlagStep;
import app.ast2.SequenceNode2;
import app.ast2.SequenceNode3;
import app.ast2.TreeStep;
import app.codec.ValueCursor;
import app.config.Kind;
import app.coverage.Coverage;
import app.crypto3.TypeCache;
import app.expr.ConstantNode;
import app.expr.ListWrapExpr;
import app.expr.RefNode;
import app.expr.ValueExpr;
import app.expr.WrapperNode2;
import app.fold.Literal;
import app.functional.Function2;
import app.graph3.Node;
import app.location.TaggedNode;
import app.match.Matcher;
import app.model.ClassType;
import app.model.MemberType;
import app.resolve.Option;
import app.resolve.Resolver;
import app.rewrite.NodeRewriter;
import app.rules.Limits;
import app.rules2.DistinctKeyedRule;
import app.rules2.KeyedRule;
import app.text.StringUtils;
import app.tree7.FlowNode;
import app.typemodel.Defaults;
import app.typeref.TypeRef;
import app.tree7.ByteReader;
import app.crypto3.TypeCache.FunctionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Built with the option resolver, the class version and the method's limits. */
public class RuleCompiler {
    /**
     * Read only through decode below. rewrite takes consecutive slices of it, each starting where
     * the previous one ends, from index 0 up to 279.
     */
    private static short[] encoded = {7911, 7904, 7910, 7933, 7930, 7923, 7931, 7926, 7934, 7921, 7927, 7904, 7927, 7914,
            7921, 7935, 7921, 7926, 7929, 7924, 7915, 7916, 7914, 7921, 7926, 7935, 5355, 5369, 5369, 5307, 2903, 2896,
            2890, 2907, 2892, 2899, 2907, 2906, 310, 311, 308, 307, 295, 318, 294, 315, 316, 294, 311, 288, 319, 311,
            310, 4356, 4374, 4374, 4439, 4965, 4962, 4964, 4991, 4984, 4977, 4985, 4980, 4988, 4985, 4964, 4984, 4963,
            4986, 4986, 4328, 4321, 4339, 4328, 4291, 4335, 4324, 4325, 1006, 1002, 1012, 1001, 1022, 1013, 1451, 1455,
            1457, 1452, 1467, 1456, 1466, 1460, 1463, 1467, 1459, 2785, 2789, 2811, 2790, 2801, 2810, 2723, 9796, 9805,
            9823, 9796, 9818, 9805, 9792, 9823, 4464, 4466, 4448, 4470, 9467, 9468, 9466, 9441, 9446, 9455, 9470, 9449,
            9444, 9469, 9453, 7704, 7700, 7703, 7703, 7698, 7688, 7698, 7700, 7701, 9195, 9215, 9211, 9199, 9186, 9213,
            5485, 5487, 5501, 5483, 5436, 5479, 5482, 4544, 4481, 7290, 7285, 7279, 7282, 7288, 7284, 7287, 7287, 7282,
            7272, 7282, 7284, 7285, 2363, 2427, 6532, 6528, 6558, 6531, 6548, 6559, 6549, 6555, 6552, 6548, 6556, 6597,
            6870, 6866, 6860, 6865, 6854, 6861, 6807, 6287, 6348, 8944, 8913, 8862, 8908, 8923, 8910, 8914, 8927, 8925,
            8923, 8915, 8923, 8912, 8906, 8909, 8862, 8920, 8913, 8908, 8862, 3663, 3681, 3682, 3694, 3686, 3629, 3680,
            3688, 3680, 3695, 3688, 3711, 3629, 3684, 3710, 3629, 3683, 3682, 3705, 3629, 3692, 3629, 3694, 3692, 3710,
            3688, 3617, 3629, 3684, 3705, 3626, 3710, 3629, 3692, 3629, 2893, 2921, 2935, 2922, 2941, 2934, 2878, 2940,
            2929, 2938, 2919, 2878, 2935, 2925, 2878, 2928, 2929, 2922, 2878, 2943, 2878, 2940, 2930, 2929, 2941, 2933,
            2866, 2878, 2935, 2925, 2878, 2943, 2878, 4740, 4749, 4767, 4740};

    /**
     * Resolves Option.DECODE_STRING_SWITCH against settings at the start of rewrite.
     */
    public final Resolver grammar;

    public final Kind settings;

    /**
     * Its change flags can enable rewrite even when the option resolves false.
     */
    public final Limits limits;

    public RuleCompiler(Resolver grammar, Kind settings, Limits limits) {
        this.grammar = grammar;
        this.settings = settings;
        this.limits = limits;
    }

    /**
     * Edits matched FlowNodes in place by swapping their payload. It returns without change when
     * the feature is off or root has no block statements. InvalidExpressionException and
     * RuleCompileException raised while collecting or rebuilding are not caught here.
     */
    public void rewrite(FlowNode root) {
        boolean enabled = grammar.resolve(Option.DECODE_STRING_SWITCH, settings);

        // Either source is enough to run the rewrite: the resolved option or the STRING_SWITCH
        // change flag.
        if (!enabled && !limits.flags.contains(Limits.ChangeFlag.STRING_SWITCH)) {
            return;
        }

        List<FlowNode> rootFrames = ByteReader.blockStatements(root);
        // Without block statements there is nothing to match, so neither pass runs.
        if (rootFrames == null) {
            return;
        }
        // The patterns match the statements themselves, the whole tree's in order, each block's
        // between its KeyedRule and DistinctKeyedRule (the switches' cases lie in their blocks).
        List<Node> rootNodes = ByteReader.flatten(root);

        // Three separate caches: builder backs the top-level pattern, builder2 the per-case group
        // and builder3 the nested group. ParseContext tells their reports apart by which cache
        // object is passed to onWarning.
        TypeCache builder = new TypeCache();
        TypeCache builder2 = new TypeCache();
        TypeCache builder3 = new TypeCache();

        // Top-level pattern, matched in array order against consecutive nodes: temp declaration,
        // index declaration, first switch, block start, repeated case groups, block end, second
        // switch.
        Matcher[] matchers = new Matcher[7];
        Coverage coverage = Coverage.UNKNOWN;

        // The same temp name is passed to objectType wherever the pattern refers to that variable,
        // so every reference binds to one name in the cache.
        String tempVar = decode(0, 12, 7828);
        TypeCache.TypeDescriptor tempDescriptor = builder.objectType(tempVar);
        String sourceExpr = decode(12, 26, 7832);
        TypeCache.TypeReference sourceReference = builder.typeReference(sourceExpr);
        DeclNode tempDecl = new DeclNode(coverage, tempDescriptor, sourceReference);
        String tempDeclKey = decode(26, 30, 5258);
        // The binding key lets the context hand back the matched statement later through lookup.
        matchers[0] = new y_2(tempDeclKey, tempDecl);

        String indexVar = decode(30, 38, 2878);
        TypeCache.TypeDescriptor indexDescriptor = builder.objectType(indexVar);
        TypeCache.TypeReference indexInit = builder.typeReference(decode(38, 53, 338));
        DeclNode indexDecl = new DeclNode(coverage, indexDescriptor, indexInit);
        String indexDeclKey = decode(53, 57, 4453);
        matchers[1] = new y_2(indexDeclKey, indexDecl);

        String switchReceiver = decode(57, 72, 4886);
        TypeCache.TypeReference receiverReference = builder.typeReference(switchReceiver);
        String callTarget = decode(72, 80, 4224);
        // The first switch selects on a call built from a method name, callTarget and the receiver
        // reference. Its label is shared with the break guards below through lazyRef(switchLabel).
        FunctionType receiverCall = builder.methodType(decode(80, 86, 925), callTarget, receiverReference);
        String switchLabel = decode(86, 97, 1496);
        TypeCache.LazyRef firstSwitchLabel = builder.lazyRef(switchLabel);
        TreeStep firstSwitch = new TreeStep(coverage, receiverCall, null, firstSwitchLabel);
        String firstSwitchKey = decode(97, 104, 2706);
        matchers[2] = new y_2(firstSwitchKey, firstSwitch);

        matchers[3] = new KeyedRule(null);

        // Body of one case of the first switch
        Matcher[] caseMatchers = new Matcher[6];
        // Looks the wrapper up by name in builder2 and registers a new one if absent, so later
        // lookups of that name get the same object.
        Map<String, TypeCache.ListWrapper> listWrappers = builder2.listWrappers;
        String caseValuesName = decode(104, 112, 9772);
        TypeCache.ListWrapper caseValues = listWrappers.get(caseValuesName);
        if (caseValues == null) {
            caseValues = builder2.new ListWrapper();
            builder2.listWrappers.put(caseValuesName, caseValues);
        }
        String caseLabel = decode(112, 116, 4371);
        TypeCache.LazyRef caseLabelRef = builder2.lazyRef(caseLabel);
        caseMatchers[0] = new SequenceNode3(coverage, (List<ClassType>) (List) caseValues, null, null, caseLabelRef);
        caseMatchers[1] = new KeyedRule(null);

        // Nested group: a call condition on the temp with one string argument, then a bracketed
        // block that assigns the index and has a CycleGuard to switchLabel.
        Matcher[] innerMatchers = new Matcher[5];
        TypeCache.TypeDescriptor innerTemp = builder.objectType(tempVar);
        RefNode innerTempRef = new RefNode(innerTemp);
        ClassType[] innerArgs = new ClassType[1];
        String caseString = decode(116, 127, 9352);
        innerArgs[0] = builder3.typeReference(caseString);
        String compareMethod = decode(127, 136, 7803);
        String compareOwner = decode(136, 142, 9102);
        FunctionType innerCall = builder3.methodTypeWith(compareMethod, compareOwner, innerTempRef, innerArgs);
        WrapperNode2 innerCondition = new WrapperNode2(innerCall);
        innerMatchers[0] = new FieldStep(coverage, innerCondition, null);
        innerMatchers[1] = new KeyedRule(null);
        TypeCache.TypeDescriptor innerIndex = builder.objectType(indexVar);
        String indexValue = decode(142, 149, 5390);
        TypeCache.TypeReference innerIndexValue = builder3.typeReference(indexValue);
        innerMatchers[2] = new DeclNode(coverage, innerIndex, innerIndexValue);
        TypeCache.LazyRef innerBreakLabel = builder.lazyRef(switchLabel);
        innerMatchers[3] = new CycleGuard(coverage, innerBreakLabel, true);
        innerMatchers[4] = new DistinctKeyedRule(null);
        y_2 innerSequence = new y_2(innerMatchers);
        String innerGroupName = decode(149, 151, 4530);
        // Uses builder3, the cache that ParseContext knows as endBuilder.
        j0_2 innerGroup = new j0_2(builder3, innerGroupName, innerSequence);
        caseMatchers[2] = new ValueCursor(0, innerGroup);

        // A case body takes one of two branch shapes through TaggedNode. The first has the call
        // under ListWrapExpr, then the break, then the index assignment. The second has a plain
        // call with a bracketed index assignment.
        Matcher[] alternatives = new Matcher[2];

        Matcher[] wrappedBranch = new Matcher[3];
        TypeCache.TypeDescriptor wrappedTemp = builder.objectType(tempVar);
        RefNode wrappedTempRef = new RefNode(wrappedTemp);
        ClassType[] wrappedArgs = new ClassType[1];
        wrappedArgs[0] = builder2.typeReference(caseString);
        // This branch calls a different method name than compareMethod, on the same owner.
        FunctionType wrappedCall = builder2.methodTypeWith(decode(151, 164, 7195), compareOwner, wrappedTempRef, wrappedArgs);
        WrapperNode2 wrappedWrapper = new WrapperNode2(wrappedCall);
        ListWrapExpr wrappedCondition = new ListWrapExpr(coverage, wrappedWrapper);
        wrappedBranch[0] = new FieldStep(coverage, wrappedCondition, null);
        TypeCache.LazyRef wrappedBreakLabel = builder.lazyRef(switchLabel);
        wrappedBranch[1] = new CycleGuard(coverage, wrappedBreakLabel, true);
        TypeCache.TypeDescriptor wrappedIndex = builder.objectType(indexVar);
        TypeCache.TypeReference wrappedIndexValue = builder2.typeReference(indexValue);
        wrappedBranch[2] = new DeclNode(coverage, wrappedIndex, wrappedIndexValue);
        alternatives[0] = new y_2(wrappedBranch);

        Matcher[] plainBranch = new Matcher[4];
        TypeCache.TypeDescriptor plainTemp = builder.objectType(tempVar);
        FunctionType plainCall = builder2.methodTypeWith(compareMethod, compareOwner, new RefNode(plainTemp), builder2.typeReference(caseString));
        WrapperNode2 plainCondition = new WrapperNode2(plainCall);
        plainBranch[0] = new FieldStep(coverage, plainCondition, null);
        plainBranch[1] = new KeyedRule(null);
        TypeCache.TypeDescriptor plainIndex = builder.objectType(indexVar);
        TypeCache.TypeReference plainIndexValue = builder2.typeReference(indexValue);
        plainBranch[2] = new DeclNode(coverage, plainIndex, plainIndexValue);
        plainBranch[3] = new DistinctKeyedRule(null);
        alternatives[1] = new y_2(plainBranch);

        caseMatchers[3] = new TaggedNode(alternatives);
        TypeCache.LazyRef caseBreakLabel = builder.lazyRef(switchLabel);
        CycleGuard caseBreak = new CycleGuard(coverage, caseBreakLabel, true);
        caseMatchers[4] = new ValueCursor(0, caseBreak);
        caseMatchers[5] = new DistinctKeyedRule(null);
        y_2 caseSequence = new y_2(caseMatchers);
        String caseGroupName = decode(164, 166, 2377);
        // Uses builder2, which ParseContext treats as innerBuilder, so reports from this group
        // move the queued pairs into groups.
        j0_2 caseGroup = new j0_2(builder2, caseGroupName, caseSequence);
        matchers[4] = new ValueCursor(1, caseGroup);

        matchers[5] = new DistinctKeyedRule(null);

        TypeCache.TypeDescriptor secondIndex = builder.objectType(indexVar);
        RefNode secondIndexRef = new RefNode(secondIndex);
        // The second switch selects on a reference to the index variable and gets its own label,
        // separate from switchLabel.
        TypeCache.LazyRef secondLabel = builder.lazyRef(decode(166, 178, 6647));
        TreeStep secondSwitch = new TreeStep(coverage, secondIndexRef, null, secondLabel);
        String secondSwitchKey = decode(178, 185, 6821);
        matchers[6] = new y_2(secondSwitchKey, secondSwitch);

        ParseContext context = new ParseContext(builder, builder2, builder3);

        // i is the last start position tried; -1 means none has been tried yet.
        int i = -1;
        String matchTag;
        while (true) {
            boolean hasNext = i < rootNodes.size() - 1;
            // Assigned before the break so that matchTag is definitely set for the second pass,
            // even when rootNodes is empty.
            matchTag = decode(185, 187, 6397);
            if (!hasNext) {
                break;
            }

            if (i < rootNodes.size()) {
                i++;
            }

            rootFrames.size();
            // Clears bindings, groups, queued pairs and captures, so nothing from an earlier
            // attempt leaks into this one.
            context.reset();

            boolean matched = false;
            match:
            {
                // Each attempt gets a fresh cursor at i. Any matcher that fails aborts the whole
                // attempt through the labelled break.
                ValueCursor<Node> cursor = new ValueCursor<>(rootNodes, i);
                for (Matcher matcher : matchers) {
                    if (!matcher.matchesNode(cursor, context)) {
                        break match;
                    }
                }

                // The cursor must still be walking rootNodes, because i is taken from its
                // position and used as an index into that list.
                if (rootNodes != cursor.value) {
                    throw new IllegalStateException();
                }

                // On success i jumps to the cursor's final position, so the next attempt starts
                // one past it unless a rewrite steps i back.
                i = cursor.index;
                matched = true;
            }

            if (matched) {
                // Only after a full match are the start cache's captures copied into pending,
                // lastValue and lastType.
                context.onWarning(matchTag, builder);
            }
            // The start cache is cleared after every attempt, matched or not, so the next attempt
            // binds from scratch.
            builder.resetAll();

            // The rewrite also needs matches to tie lastValue to the temp: either a reference
            // equal to lastType, or a constant equal to the temp declaration's enclosing value.
            if (matched && matches(context.lastValue, context.lastType, context.lookup(tempDeclKey))) {
                BaseNode treeNode = (TreeStep) context.lookup(firstSwitchKey);
                TreeStep treeStep = (TreeStep) context.lookup(secondSwitchKey);

                // An incomplete second switch is left as it is.
                if (treeStep.complete) {
                    FlowNode frameNode = treeStep.body;

                    PrioritizedItem nodePrefix = treeStep.target;

                    Node node = frameNode.payload;
                    // The second switch's body must be a SequenceNode2 block. Anything else raises
                    // RuleCompileException with the class appended.
                    if (!(node instanceof SequenceNode2)) {
                        String message = a_2.a(decode(242, 275, 2846)).append(node.getClass()).toString();
                        throw new RuleCompileException(message);
                    }

                    SequenceNode2 block = (SequenceNode2) node;

                    Map<Integer, List<String>> groupsNames = context.groups;

                    List items = block.items;
                    LinkedList<FlowNode> flattenedItems = new LinkedList<>();

                    // Every rebuilt case gets the declared kind of the pending value.
                    TypeRef typeRef = context.pending.getDeclaredKind();

                    // Each index case is rewritten to the string constants collected for that index
                    for (FlowNode flowNode : (List<FlowNode>) items) {
                        Node ruleNode = flowNode.payload;
                        if (!(ruleNode instanceof SequenceNode3)) {
                            String message = a_2.a(decode(207, 242, 3597)).append(ruleNode.getClass()).toString();
                            throw new RuleCompileException(message);
                        }

                        SequenceNode3 ruleHolder = (SequenceNode3) ruleNode;

                        List<ClassType> ruleGroups = ruleHolder.children;
                        ArrayList<ClassType> names = new ArrayList<>();

                        // Each label must be an int constant. For example, with groups {0: [s0],
                        // 1: [s1, s2]}, a case labelled 1 and 0 becomes a case labelled s1, s2,
                        // s0, in that order.
                        for (ClassType expr : ruleGroups) {
                            Integer group = intValue(expr);

                            List<String> names2 = groupsNames.get(group);
                            if (names2 == null) {
                                String message = decode(187, 207, 8894) + group;
                                throw new RuleCompileException(message);
                            }

                            for (String name : names2) {
                                Literal literal = Literal.ofString(name);
                                names.add(new ConstantNode(literal));
                            }
                        }

                        // The new case keeps the old operand and target; only its labels and type
                        // change.
                        SequenceNode3 hoisted = new SequenceNode3(Coverage.ABSENT, names, typeRef, ruleHolder.operand, ruleHolder.target);
                        FlowNode node2 = new FlowNode(hoisted);
                        flattenedItems.add(node2);
                    }

                    SequenceNode2 flattenedBlock = new SequenceNode2(flattenedItems, true);
                    ClassType value = context.pending;

                    // A pending value equal to ConstantNode.NULL_VALUE is wrapped in a ValueExpr
                    // before it becomes the new selector.
                    if (value.equals(ConstantNode.NULL_VALUE)) {
                        value = new ValueExpr(Coverage.ABSENT, new TypeRef(Defaults.BASE, 10), value, true);
                    }

                    FlowNode f = new FlowNode(flattenedBlock);

                    // The replacement switch keeps the old second switch's target and takes the
                    // rebuilt block as its body.
                    BaseNode treeStep2 = new TreeStep(Coverage.ABSENT, value, f, nodePrefix, false);
                    FlowNode owner = treeStep.owner;
                    // Swapping the payload of the existing FlowNode keeps its place in the tree.
                    // The back link keeps owner-based edits, like the ones made through
                    // treeStep.owner here, working on the new node.
                    owner.payload = treeStep2;
                    treeStep2.owner = owner;

                    // The first switch and both declarations each get an empty comment through
                    // setComment once the new switch is in place.
                    treeNode.owner.setComment("");
                    context.lookup(tempDeclKey).getKey().setComment("");
                    context.lookup(indexDeclKey).getKey().setComment("");

                    // Stepping back one lets the next increment land on the cursor's final
                    // position again, so that node is retried. For example, a match from 3 that
                    // leaves the cursor at 8 sets i to 8, then 7, and the next attempt starts at
                    // 8.
                    if (i > 0) {
                        i--;
                    }
                }
            }
        }

        // Second pass over the tree as the first pass left it, with its own cache and a nine-step
        // pattern.
        TypeCache resultBuilder = new TypeCache();

        // Pattern order: temp declaration, index declared as -1, a FlagStep on a call, a switch on
        // the index labelled switchLabel, a block holding one value-less case with an empty
        // bracketed block, then both block ends.
        Matcher[] resultMatchers = new Matcher[9];
        Coverage resultCoverage = Coverage.UNKNOWN;

        TypeCache.TypeDescriptor resultTemp = resultBuilder.objectType(tempVar);
        TypeCache.TypeReference resultSource = resultBuilder.typeReference(sourceExpr);
        DeclNode resultTempDecl = new DeclNode(resultCoverage, resultTemp, resultSource);
        resultMatchers[0] = new y_2(tempDeclKey, resultTempDecl);

        TypeCache.TypeDescriptor resultIndexVar = resultBuilder.objectType(indexVar);
        ConstantNode initial = ConstantNode.NEG_ONE_INT;
        DeclNode resultIndexDecl = new DeclNode(resultCoverage, resultIndexVar, initial);
        resultMatchers[1] = new y_2(indexDeclKey, resultIndexDecl);

        TypeCache.TypeReference resultReceiver = resultBuilder.typeReference(switchReceiver);
        // The same string serves as the FlagStep's binding key and as the method name of its call.
        String flagStepKey = decode(275, 279, 4844);
        FunctionType resultCall = resultBuilder.methodType(flagStepKey, callTarget, resultReceiver);
        FlagStep flagStep = new FlagStep(resultCoverage, resultCall, false);
        resultMatchers[2] = new y_2(flagStepKey, flagStep);

        TypeCache.TypeDescriptor resultSwitchIndex = resultBuilder.objectType(indexVar);
        RefNode resultSwitchRef = new RefNode(resultSwitchIndex);
        TypeCache.LazyRef resultSwitchLabel = resultBuilder.lazyRef(switchLabel);
        TreeStep resultSwitch = new TreeStep(resultCoverage, resultSwitchRef, null, resultSwitchLabel);
        // Bound under firstSwitchKey; the first pass's key is reused here only as a name.
        resultMatchers[3] = new y_2(firstSwitchKey, resultSwitch);

        resultMatchers[4] = new KeyedRule(null);
        List<ClassType> noValues = Collections.emptyList();
        TypeCache.LazyRef resultCaseLabel = resultBuilder.lazyRef(caseLabel);
        resultMatchers[5] = new SequenceNode3(resultCoverage, noValues, null, null, resultCaseLabel);
        resultMatchers[6] = new KeyedRule(null);
        resultMatchers[7] = new DistinctKeyedRule(null);
        resultMatchers[8] = new DistinctKeyedRule(null);

        ResultContext resultContext = new ResultContext(resultBuilder);

        int resultIndex = -1;
        // Same walk as the first pass, but the bound is checked in the loop condition, and
        // matchTag keeps the value computed there.
        while (resultIndex < rootNodes.size() - 1) {
            if (resultIndex < rootNodes.size()) {
                resultIndex++;
            }

            rootFrames.size();
            resultContext.reset();

            boolean matched = false;
            match:
            {
                ValueCursor<Node> cursor = new ValueCursor<>(rootNodes, resultIndex);
                for (Matcher matcher : resultMatchers) {
                    if (!matcher.matchesNode(cursor, resultContext)) {
                        break match;
                    }
                }

                if (rootNodes != cursor.value) {
                    throw new IllegalStateException();
                }

                resultIndex = cursor.index;
                matched = true;
            }

            if (matched) {
                // Copies the result cache's captures into first, second and type.
                resultContext.onWarning(matchTag, resultBuilder);
            }
            resultBuilder.resetAll();

            // second must relate to the temp in the same way as in the first pass, checked against
            // type.
            if (matched && matches(resultContext.second, resultContext.type, resultContext.lookup(tempDeclKey))) {
                TreeStep treeNode = (TreeStep) resultContext.lookup(firstSwitchKey);
                if (treeNode.complete) {
                    // The temp declaration, the index declaration and the flag step each get an
                    // empty comment before the switch is replaced.
                    resultContext.lookup(tempDeclKey).getKey().setComment("");
                    resultContext.lookup(indexDeclKey).getKey().setComment("");
                    resultContext.lookup(flagStepKey).getKey().setComment("");

                    FlowNode f2 = treeNode.body;
                    FlowNode f1 = treeNode.owner;
                    ClassType value = resultContext.first;
                    PrioritizedItem prefix = treeNode.target;

                    // The new switch selects on first and keeps the old body and target unchanged.
                    BaseNode treeStep2 = new TreeStep(Coverage.ABSENT, value, f2, prefix);
                    f1.payload = treeStep2;
                    treeStep2.owner = f1;

                    // Same step back as in the first pass, so the cursor's final node is tried
                    // again.
                    if (resultIndex > 0) {
                        resultIndex--;
                    }
                }
            }
        }
    }

    /**
     * Returns true when expr is a RefNode whose ref equals reference, or when expr is a
     * ConstantNode equal to the enclosing value of rule and rule is a DeclNode. Every other case
     * returns false, including a null expr.
     */
    public static boolean matches(ClassType expr, MemberType reference, Node rule) {
        if (expr instanceof RefNode && ((RefNode) expr).ref.equals(reference)) {
            return true;
        }

        if (!(expr instanceof ConstantNode)) {
            return false;
        }

        if (!(rule instanceof DeclNode)) {
            return false;
        }

        return ((DeclNode) rule).enclosing.equals(expr);
    }

    /**
     * Returns the String of a ConstantNode whose literal kind is 5. Any other node or literal kind
     * throws InvalidExpressionException, which ParseContext lets propagate when a captured value
     * has the wrong shape.
     */
    public static String stringValue(ClassType expr) {
        if (!(expr instanceof ConstantNode)) {
            throw new InvalidExpressionException();
        }

        Literal value = ((ConstantNode) expr).value;
        if (value.kind != 5) {
            throw new InvalidExpressionException();
        }

        return (String) value.value;
    }

    /**
     * Works like stringValue but requires literal kind 1 and returns the Integer. It is used for
     * both case labels and the index numbers that ParseContext records.
     */
    public static Integer intValue(ClassType expr) {
        if (!(expr instanceof ConstantNode)) {
            throw new InvalidExpressionException();
        }

        Literal value = ((ConstantNode) expr).value;
        if (value.kind != 1) {
            throw new InvalidExpressionException();
        }

        return (Integer) value.value;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        // end is exclusive: decode(26, 30, k) reads entries 26 through 29 and yields four
        // characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Match state for the second pass: bindings filled by collectStatement and read by lookup,
     * plus three values that onWarning copies out of the cache.
     */
    public static class ResultContext extends NodeRewriter {
        /**
         * Read only through this class's decode, in the slices 0-23, 23-37, 37-52 and 52-64.
         */
        private static short[] encoded = {572, 541, 594, 529, 541, 542, 542, 535, 529, 518, 535, 534, 594, 513, 518, 531, 518,
                535, 543, 535, 540, 518, 594, 5894, 5915, 5888, 5902, 5888, 5895, 5896, 5893, 5914, 5917, 5915, 5888,
                5895, 5902, 2808, 2815, 2809, 2786, 2789, 2796, 2788, 2793, 2785, 2788, 2809, 2789, 2814, 2791, 2791,
                6049, 6054, 6048, 6075, 6076, 6069, 6077, 6064, 6072, 6071, 6065, 6054};

        /**
         * first becomes the new switch selector; second and type are passed to matches.
         */
        public ClassType first;
        public ClassType second;
        public MemberType type;

        /**
         * Statements by binding key, cleared by reset before each attempt.
         */
        public final Map<String, Node> bindings = new HashMap<>();

        public ResultContext(TypeCache builder) {
            super(9);
        }

        /**
         * Ignores dialogueRule and copies the cached values bound to three fixed names in the
         * given cache.
         */
        @Override
        public void onWarning(String dialogueRule, TypeCache builder) {
            this.first = builder.typeReference(decode(23, 37, 5993)).cached;
            this.second = builder.typeReference(decode(37, 52, 2699)).cached;
            this.type = builder.objectType(decode(52, 64, 6098)).cached;
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }

        /**
         * Must run before each attempt, so that stale bindings and captures cannot satisfy lookup
         * or matches.
         */
        public void reset() {
            this.bindings.clear();

            this.first = null;
            this.second = null;

            this.type = null;
        }

        /**
         * Throws IllegalArgumentException, with id appended to the message, when nothing was bound
         * under id. Callers therefore skip null checks.
         */
        public Node lookup(String id) {
            Node node = bindings.get(id);
            if (node == null) {
                throw new IllegalArgumentException(decode(0, 23, 626) + id);
            }

            return node;
        }

        @Override
        public void collectStatement(String id, Node node) {
            // A repeated id overwrites the earlier node.
            bindings.put(id, node);
        }
    }

    /**
     * Match state for the first pass. Besides bindings, it maps each index number to the strings
     * that select it, filled through onWarning from three caches.
     */
    public static class ParseContext extends NodeRewriter {
        /**
         * Read only through this class's decode, in the slices 0-23, 23-37, 37-52, 52-64, 64-75
         * and 75-82.
         */
        private static short[] encoded = {2647, 2678, 2617, 2682, 2678, 2677, 2677, 2684, 2682, 2669, 2684, 2685, 2617, 2666,
                2669, 2680, 2669, 2684, 2676, 2684, 2679, 2669, 2617, 4063, 4034, 4057, 4055, 4057, 4062, 4049, 4060,
                4035, 4036, 4034, 4057, 4062, 4055, 4905, 4910, 4904, 4915, 4916, 4925, 4917, 4920, 4912, 4917, 4904,
                4916, 4911, 4918, 4918, 5567, 5560, 5566, 5541, 5538, 5547, 5539, 5550, 5542, 5545, 5551, 5560, 2294,
                2289, 2295, 2284, 2283, 2274, 2291, 2276, 2281, 2288, 2272, 6429, 6431, 6413, 6427, 6476, 6423, 6426};

        /**
         * Passed to matches after a full match.
         */
        public ClassType lastValue;
        public MemberType lastType;

        /**
         * Selector for the replacement switch; it stays null until the start cache reports.
         */
        public ClassType pending = null;
        /**
         * String and index-number pairs reported through endBuilder, held until the next
         * innerBuilder report moves them into groups.
         */
        public final List<Pair<String, Integer>> pendingPairs = new ArrayList<>();

        // Index -> string constants that select it; missing keys get a fresh list
        public final Map<Integer, List<String>> groups = Checks.lazyMap(new Function2() {
            @Override
            public Object apply(Object group) {
                return new ArrayList<>();
            }
        });

        public final Map<String, Node> bindings = new HashMap<>();

        /**
         * The identity of these caches, not their content, decides how onWarning handles a report.
         */
        public final TypeCache startBuilder;
        public final TypeCache innerBuilder;
        public final TypeCache endBuilder;

        public ParseContext(TypeCache startBuilder, TypeCache innerBuilder, TypeCache endBuilder) {
            super(9);

            this.startBuilder = startBuilder;
            this.innerBuilder = innerBuilder;
            this.endBuilder = endBuilder;
        }

        @Override
        public void onWarning(String dialogueRule, TypeCache builder) {
            // A reference comparison: the cache object that is passed picks the branch.
            if (builder == startBuilder) {
                this.pending = builder.typeReference(decode(23, 37, 4016)).cached;

                this.lastValue = builder.typeReference(decode(37, 52, 4954)).cached;
                this.lastType = builder.objectType(decode(52, 64, 5580)).cached;
            } else {
                TypeCache innerBuilder = this.innerBuilder;
                String stringKey = decode(64, 75, 2181);
                String indexKey = decode(75, 82, 6526);
                // An innerBuilder report adds its own pair, then moves every queued pair into
                // groups and empties the queue. For example, end reports (s1, 2) and (s2, 2)
                // followed by an inner report (s3, 0) leave groups {2: [s1, s2], 0: [s3]}.
                if (builder == innerBuilder) {
                    ClassType descriptor = builder.typeReference(indexKey).cached;
                    ClassType value = builder.typeReference(stringKey).cached;

                    List<Pair<String, Integer>> pendingPairs = this.pendingPairs;
                    String name = RuleCompiler.stringValue(value);
                    Integer group = RuleCompiler.intValue(descriptor);
                    pendingPairs.add(new Pair<>(name, group));
                    for (Pair<String, Integer> pair : this.pendingPairs) {
                        groups.get(pair.second).add(pair.first);
                    }

                    this.pendingPairs.clear();
                } else {
                    // Any cache other than the three passed to the constructor is rejected.
                    if (builder != endBuilder) {
                        throw new IllegalStateException();
                    }

                    ClassType descriptor = builder.typeReference(indexKey).cached;
                    ClassType value = builder.typeReference(stringKey).cached;

                    List<Pair<String, Integer>> pendingPairs = this.pendingPairs;
                    String name = RuleCompiler.stringValue(value);
                    Integer group = RuleCompiler.intValue(descriptor);
                    // The pair is only queued here. It reaches groups when an innerBuilder report
                    // follows; otherwise reset drops it.
                    pendingPairs.add(new Pair<>(name, group));
                }
            }
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }

        /**
         * Clears everything an attempt may have gathered, including queued pairs not yet moved
         * into groups.
         */
        public void reset() {
            pending = null;
            pendingPairs.clear();

            groups.clear();
            bindings.clear();

            lastValue = null;
            lastType = null;
        }

        /**
         * Same contract as ResultContext.lookup: a missing binding throws IllegalArgumentException
         * naming the id.
         */
        public Node lookup(String id) {
            Node node = bindings.get(id);
            if (node == null) {
                throw new IllegalArgumentException(decode(0, 23, 2585) + id);
            }

            return node;
        }

        @Override
        public void collectStatement(String id, Node node) {
            // A repeated id keeps only the latest node.
            bindings.put(id, node);
        }
    }

    /**
     * Thrown by stringValue and intValue when an expression is not a constant of the expected
     * literal kind. It extends IllegalStateException, so handlers for that type catch it too.
     */
    public static class InvalidExpressionException extends IllegalStateException {
    }

    /**
     * Raised by rewrite when a switch body or case has an unexpected node type; the message
     * carries the offending class or group.
     */
    public static class RuleCompileException extends IllegalStateException {
        public RuleCompileException(String message) {
            super(message);
        }
    }
}
