/*
 * Turns a tree of declarations into a stream of layout items, acting as a visitor over several
 * node families. writeFile is the entry point: it resets the shared buffer, queues an optional
 * package line and the collected imports, then lets holder.target dispatch into the visit methods.
 * Each visit method appends tokens to the shared current Fragment and flushes it into buffer,
 * bracketing nested bodies with steppers and counters from MenuItemsBuilder so the layout can
 * later break or indent them. saveState and restoreState bracket every body, so currentName,
 * currentOwner and localNames hold only inside it. NestedEmitter writes the context lists one
 * entry per fragment, and frameState is measured before some bodies to choose which stepper opens
 * them.
 */
package codegen;

import app.tree.BaseInfo;
import app.tree.BaseNode;
import app.tree.BranchNode;
import app.tree.ClassNode;
import app.tree.Component;
import app.tree.ExprList;
import app.tree.ExprNode;
import app.tree.Group;
import app.tree.GroupList;
import app.tree.LinkNode;
import app.tree.LoopNode;
import app.tree.Node;
import app.tree.NodeList2;
import app.tree.TextNode;
import app.tree.ValueNode;
import app.tree.Visitable;

import syntax.tree.ClassRef;
import syntax.tree.ClassTypeList;
import syntax.tree.NameList;
import syntax.tree.NameNode;
import syntax.tree.NodeList;
import syntax.tree.TaggedType;
import syntax.tree.TypeParam;
import syntax.tree.Wildcard;

import descriptor2.ClassType;
import descriptor2.Type;

import app.ast.Instr;
import app.ast.CloseOp;
import app.ast.Count;
import app.ast.DescriptorTag;
import app.ast.EndOp;
import app.ast.FlagOp;
import app.ast.FlagTag;
import app.ast.Indent;
import app.ast.Label;

import app.core.Counter;
import app.core.EntryCollector;
import app.core.FontSet;
import app.core.Mode;
import app.core.NoopTarget;
import app.core.SimpleCounter;
import app.core.SkippingCounter;
import app.core.Stepper;
import app.core.TerminalCounter;

import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;

import app.io.ResourceSource;
import nodes.Expression;
import holder.BaseVisitor;
import holder.Holder;
import menu.MenuItemsBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Writes declarations as formatted source: tokens go into the current fragment, layout items into the buffer.
 */
public class BytecodeEmitter extends RegexEmitter {
    /**
     * Must stay declared above every constant that calls decodeString41: static initializers run
     * in textual order, so a later table would still be null when the FlagTag and Instr
     * constants below are built.
     */
    private static short[] ENCODED_TABLE = new short[] {225, 226, 243, 244, 242, 225, 227, 244, 7555, 7594, 7597, 7607, 7590, 7601, 7589, 7586, 7584, 7590, 3153, 3166, 3155, 3137, 3137, 4574, 4575, 4572, 4571, 4559, 4566, 4558, 5115, 5104, 5099, 5107, 889, 893, 864, 892, 885, 893, 885, 894, 868, 867, 4030, 4025, 4003, 4018, 4005, 4017, 4022, 4020, 4018, 2921, 2918, 2931, 2926, 2929, 2914, 11037, 11020, 11022, 11014, 11020, 11018, 11016, 2339, 2337, 2362, 2341, 2354, 2343, 2358, 2967, 2965, 2952, 2963, 2946, 2948, 2963, 2946, 2947, 688, 693, 674, 684, 681, 675, 10454, 10449, 10436, 10449, 10444, 10438, 11526, 11546, 11520, 11549, 11525, 11521, 118, 115, 121, 59, 43, 48, 61, 62, 60, 121, 115, 118, 410, 415, 405, 454, 460, 475, 449, 477, 464, 449, 476, 470, 405, 415, 410, 5716, 5751, 5734, 5732, 5730, 5749, 5671, 5734, 5729, 5747, 5730, 5749, 5671, 5751, 5734, 5732, 5740, 5734, 5728, 5730, 10807, 10753, 10759, 10763, 10762, 10752, 10820, 10775, 10772, 10757, 10759, 10753, 10774, 10820, 10757, 10754, 10768, 10753, 10774, 10820, 10772, 10757, 10759, 10767, 10757, 10755, 10753, 384, 419, 434, 432, 438, 417, 499, 434, 437, 423, 438, 417, 499, 442, 446, 419, 444, 417, 423, 416, 5729, 5698, 5715, 5713, 5719, 5696, 5650, 5712, 5719, 5716, 5725, 5696, 5719, 5650, 5727, 5715, 5723, 5724, 5650, 5718, 5719, 5713, 5726, 5715, 5696, 5715, 5702, 5723, 5725, 5724, 852, 854, 861, 844, 853, 860, 788, 848, 855, 863, 854, 10633, 10635, 10624, 10641, 10632, 10625, 10697, 10637, 10634, 10626, 10635, 10822, 10820, 10831, 10846, 10823, 10830, 10758, 10818, 10821, 10829, 10820, 3200, 3202, 3209, 3224, 3201, 3208, 3264, 3204, 3203, 3211, 3202, 8104, 8075, 8090, 8088, 8094, 8073, 8155, 8089, 8094, 8079, 8076, 8094, 8094, 8085, 8155, 8094, 8085, 8078, 8086, 8155, 8077, 8090, 8087, 8078, 8094, 8072, 6855, 6897, 6903, 6907, 6906, 6896, 6836, 6887, 6884, 6901, 6903, 6897, 6886, 6836, 6902, 6897, 6880, 6883, 6897, 6897, 6906, 6836, 6897, 6906, 6881, 6905, 6836, 6882, 6901, 6904, 6881, 6897, 6887, 2119, 2144, 2165, 2150, 2144, 2100, 2165, 2150, 2150, 2165, 2157, 2100, 2173, 2170, 2173, 2144, 2173, 2165, 2168, 2173, 2158, 2161, 2150, 2100, 2166, 2168, 2171, 2167, 2175, 9224, 9251, 9257, 9325, 9260, 9279, 9279, 9260, 9268, 9325, 9252, 9251, 9252, 9273, 9252, 9260, 9249, 9252, 9271, 9256, 9279, 2048, 2091, 2081, 2149, 2084, 2103, 2103, 2084, 2108, 2149, 2092, 2091, 2092, 2097, 2092, 2084, 2089, 2092, 2111, 2080, 2103, 2149, 2102, 2101, 2084, 2086, 2080, 2103, 2149, 2092, 2091, 2149, 2101, 2084, 2103, 2084, 2088, 2080, 2097, 2080, 2103, 794, 817, 827, 895, 830, 813, 813, 830, 806, 895, 822, 817, 822, 811, 822, 830, 819, 822, 805, 826, 813, 4253, 4286, 4271, 4269, 4267, 4284, 4334, 4268, 4267, 4264, 4257, 4284, 4267, 4334, 4267, 4278, 4282, 4267, 4256, 4266, 4285, 3717, 3746, 3767, 3748, 3746, 3830, 3767, 3768, 3769, 3768, 3759, 3771, 3769, 3747, 3749, 3830, 3771, 3763, 3746, 3774, 3769, 3762, 3830, 3764, 3769, 3762, 3759, 5903, 5924, 5934, 5994, 5931, 5924, 5925, 5924, 5939, 5927, 5925, 5951, 5945, 5994, 5927, 5935, 5950, 5922, 5925, 5934, 5994, 5928, 5925, 5934, 5939, 5828, 5863, 5878, 5876, 5874, 5861, 5815, 5877, 5874, 5859, 5856, 5874, 5874, 5881, 5815, 5873, 5886, 5874, 5883, 5875, 5815, 5875, 5874, 5876, 5883, 5878, 5861, 5878, 5859, 5880, 5861, 5860};

    /**
     * Each constant is built once at class load from a slice of ENCODED_TABLE; the string length
     * is end minus start, so the slice 0 to 8 gives an eight-character keyword and the slice 8 to
     * 18 a ten-character one.
     */
    public static final FlagTag MOD_ABSTRACT = new FlagTag(decodeString41(0, 8, 128), 0);
    public static final FlagTag MOD_STRICT = new FlagTag(decodeString41(8, 18, 7619), 0);
    public static final FlagTag MOD_ANNOTATION = new FlagTag(decodeString41(18, 23, 3122), 0);
    public static final FlagTag MOD_TRANSIENT = new FlagTag(decodeString41(23, 30, 4538), 0);
    public static final FlagTag CLASS_FLAGS = new FlagTag(decodeString41(30, 34, 5022), 0);
    public static final FlagTag CLASS_HEADER = new FlagTag(decodeString41(34, 44, 784), 0);
    public static final FlagTag MEMBER_FLAGS = new FlagTag(decodeString41(44, 53, 4055), 0);
    public static final FlagTag INTERFACE_FLAGS = new FlagTag(decodeString41(53, 59, 2823), 0);
    public static final FlagTag OUTER_CLASS_TAG = new FlagTag(decodeString41(59, 66, 11117), 0);
    public static final FlagTag MOD_PRIVATE = new FlagTag(decodeString41(66, 73, 2387), 0);
    public static final FlagTag MOD_PROTECTED = new FlagTag(decodeString41(73, 82, 3047), 0);
    public static final FlagTag MOD_PUBLIC = new FlagTag(decodeString41(82, 88, 704), 0);
    public static final FlagTag MOD_STATIC = new FlagTag(decodeString41(88, 94, 10405), 0);
    public static final FlagTag CAST_TAG = new FlagTag(decodeString41(94, 100, 11634), 0);
    /**
     * These two are Instr values rather than FlagTag, and every writer below places them between
     * Indent.ONE and CloseOp.ONE instead of emitting them as bare keywords.
     */
    public static final Instr VOLATILE_TAG = new Instr(decodeString41(100, 112, 89));
    public static final Instr SYNTHETIC_TAG = new Instr(decodeString41(112, 127, 437));

    /** Keywords named by their meaning (the module directives, field and method modifiers). */
    public static final FlagTag REQUIRES_TAG = new FlagTag("requires", 0);
    public static final FlagTag TRANSITIVE_TAG = new FlagTag("transitive", 0);
    public static final FlagTag TO_TAG = new FlagTag("to", 0);
    public static final FlagTag PROVIDES_TAG = new FlagTag("provides", 0);
    public static final FlagTag WITH_TAG = new FlagTag("with", 0);
    public static final FlagTag USES_TAG = new FlagTag("uses", 0);
    public static final FlagTag EXPORTS_TAG = new FlagTag("exports", 0);
    public static final FlagTag OPENS_TAG = new FlagTag("opens", 0);
    public static final FlagTag OPEN_TAG = new FlagTag("open", 0);
    public static final FlagTag MODULE_TAG = new FlagTag("module", 0);
    public static final FlagTag SYNCHRONIZED_TAG = new FlagTag("synchronized", 0);
    public static final FlagTag STRICTFP_TAG = new FlagTag("strictfp", 0);
    public static final FlagTag VOLATILE_KEYWORD = new FlagTag("volatile", 0);
    public static final FlagTag TRANSIENT_TAG = new FlagTag("transient", 0);

    /**
     * Shared by every visit that has a context list; it writes into this emitter's current
     * fragment and buffer, so it has no output of its own.
     */
    public NestedEmitter nestedEmitter;
    /**
     * Reused across declarations; each caller sets depth, maxDepth and kind again before letting
     * it walk a body, so a result from an earlier body cannot affect the next one.
     */
    public StackSizeCalculator frameState;
    /**
     * Kept in slash-separated form; writeFile cuts it at the last slash to derive the dotted
     * prefix of the header line.
     */
    public String ownerName;

    /**
     * Hands the resolver, name, version and collector to RegexEmitter, then creates the nested
     * visitor and the depth calculator that the visit methods share.
     */
    public BytecodeEmitter (ResourceSource resolver, String className, int version, EntryCollector extraction) {
        super(resolver, className, version, extraction);
        nestedEmitter = new NestedEmitter();
        frameState = new StackSizeCalculator();
        ownerName = className;
    }

    /**
     * Rebuilds the whole output for one holder: buffer, saved states and currentName are reset
     * first, so items left from an earlier call never leak into this file.
     */
    public void writeFile (Holder holder) {
        buffer.clear();
        stateStack.clear();
        currentName = null;
        // For an ownerName of "a/b/C" the last slash is at index 3, so "a/b" becomes "a.b" and is
        // written after OUTER_CLASS_TAG; a name with no slash produces no header line and neither
        // of the two counters after it.
        int lastIndexOf = ownerName.lastIndexOf('/');
        if (lastIndexOf != -1) {
            Fragment builder = new Fragment();
            builder.append(OUTER_CLASS_TAG);
            builder.append(Instr.SPACE);
            builder.append(identifierToken(ownerName.substring(0, lastIndexOf).replace('/', '.')));
            builder.append(Instr.END);
            buffer.addFragment(builder);
            // The two SkippingCounters differ only in their fourth argument (0 and 1), and both
            // are queued after the header fragment so they sit between it and what follows.
            buffer.add(new SkippingCounter(0, 1, 1, 0, decodeString41(127, 147, 5639)));
            buffer.add(new SkippingCounter(0, 1, 1, 1, decodeString41(147, 174, 10852)));
        }
        // The import collector goes into the buffer as a single item and only when it has entries,
        // so a file with no imports also gets no separating counter.
        if (!importCollector.entries.isEmpty()) {
            buffer.add(importCollector);
            if (!buffer.isEmpty()) {
                buffer.add(new SkippingCounter(0, 1, 1, 1, decodeString41(174, 194, 467)));
            }
        }
        // This counter with an unbounded third argument precedes the top-level declaration; the
        // visit that follows fills the buffer after it.
        buffer.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 5, decodeString41(194, 224, 5682)));
        // Dispatch starts here, so every visit method below runs with the buffer already holding
        // the header items queued above.
        holder.target.accept(this);
    }

    /**
     * Writes the modifiers, keyword and name through writeModifiersAndHeader, then appends
     * node.init between OPEN_WRAP and CLOSE_WRAP when it is present; without it the header ends
     * right after the name.
     */
    public void writeAnnotatedHeader (LoopNode node, int flags, FlagTag keyword) {
        writeModifiersAndHeader(node, flags, keyword);
        descriptor2.Visitable typeParams = node.init;
        if (typeParams != null) {
            current.append(Instr.OPEN_WRAP);
            typeParams.accept(this);
            current.append(Instr.CLOSE_WRAP);
        }
    }

    /**
     * Starts a fresh current fragment, which discards anything the caller left in it. Modifier
     * bits are tested in the fixed order 1, 4, 2, 8, 0x10, 0x400, 0x1000, each keyword followed by
     * a SPACE. For flags 0x9 this yields MOD_PUBLIC, SPACE, MOD_STATIC, SPACE, then the keyword,
     * SPACE and a kind-1 DescriptorTag, and nothing after the tag, so the caller decides what
     * comes next.
     */
    public void writeModifiersAndHeader (BaseInfo node, int flags, FlagTag keyword) {
        current = new Fragment();
        // A context list is written as its own fragment and closed with a terminal counter, so the
        // modifiers start on a new fragment after it.
        if (node.context != null) {
            node.context.accept(nestedEmitter);
            buffer.addFragment(current);
            MenuItemsBuilder.addTerminalCounter(buffer);
            current = new Fragment();
        }
        if ((flags & 1) != 0) {
            current.append(MOD_PUBLIC);
            current.append(Instr.SPACE);
        }
        if ((flags & 4) != 0) {
            current.append(MOD_PROTECTED);
            current.append(Instr.SPACE);
        }
        if ((flags & 2) != 0) {
            current.append(MOD_PRIVATE);
            current.append(Instr.SPACE);
        }
        if ((flags & 8) != 0) {
            current.append(MOD_STATIC);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x10) != 0) {
            current.append(FINAL_TAG);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x400) != 0) {
            current.append(MOD_ABSTRACT);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x1000) != 0) {
            current.append(Indent.ONE);
            current.append(SYNTHETIC_TAG);
            current.append(CloseOp.ONE);
            current.append(Instr.SPACE);
        }
        current.append(keyword);
        current.append(Instr.SPACE);
        // The tag is built from node.name and node.path with a null fourth argument, unlike the
        // member writers, which pass a descriptor there.
        current.append(new DescriptorTag(1, node.name, node.path, null));
    }

    /**
     * Unlike writeModifiersAndHeader, this appends to the existing current fragment and writes no
     * keyword or name. It also tests bits 0x20, 0x40, 0x100, 0x800 and 0x10000, so flags 0x21 give
     * MOD_PUBLIC then SYNCHRONIZED_TAG, each followed by a SPACE that the caller's next token
     * relies on.
     */
    public void writeAccessFlags (int flags) {
        if ((flags & 1) != 0) {
            current.append(MOD_PUBLIC);
            current.append(Instr.SPACE);
        }
        if ((flags & 4) != 0) {
            current.append(MOD_PROTECTED);
            current.append(Instr.SPACE);
        }
        if ((flags & 2) != 0) {
            current.append(MOD_PRIVATE);
            current.append(Instr.SPACE);
        }
        if ((flags & 8) != 0) {
            current.append(MOD_STATIC);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x10) != 0) {
            current.append(FINAL_TAG);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x20) != 0) {
            current.append(SYNCHRONIZED_TAG);
            current.append(Instr.SPACE);
        }
        // Bit 0x40 writes the wrapped Instr VOLATILE_TAG here, while visitLink writes the plain
        // VOLATILE_KEYWORD FlagTag for the same bit.
        if ((flags & 0x40) != 0) {
            current.append(Indent.ONE);
            current.append(VOLATILE_TAG);
            current.append(CloseOp.ONE);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x100) != 0) {
            current.append(INTERFACE_FLAGS);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x400) != 0) {
            current.append(MOD_ABSTRACT);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x800) != 0) {
            current.append(STRICTFP_TAG);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x1000) != 0) {
            current.append(Indent.ONE);
            current.append(SYNTHETIC_TAG);
            current.append(CloseOp.ONE);
            current.append(Instr.SPACE);
        }
        if ((flags & 0x10000) != 0) {
            current.append(MOD_TRANSIENT);
            current.append(Instr.SPACE);
        }
    }

    /**
     * Writes AT_SIGN and the base, then at most one bound: upper is taken when set, and lower is
     * used only when upper is null.
     */
    public void writeTypeNode (TypeParam type) {
        current.append(Instr.AT_SIGN);
        type.base.accept(this);
        if (type.upper != null) {
            current.append(FlagOp.DELTA);
            type.upper.accept(this);
        } else if (type.lower != null) {
            current.append(FlagOp.DELTA);
            type.lower.accept(this);
        } else {
            // With neither bound there is no DELTA, so returning here also skips the closing FIELD
            // token and keeps the pair balanced.
            return;
        }
        current.append(EndOp.FIELD);
    }

    /**
     * Bits 0x40 and 0x20 of param.index each add a keyword after the opening token.
     */
    public void writeNamedArgument (Component.Param param) {
        // REQUIRES_TAG comes first unconditionally; for index 0x60 the output is REQUIRES_TAG,
        // SPACE, MOD_STATIC, SPACE, TRANSITIVE_TAG, SPACE, the name label and END.
        current.append(REQUIRES_TAG);
        if ((param.index & 0x40) != 0) {
            current.append(Instr.SPACE);
            current.append(MOD_STATIC);
        }
        if ((param.index & 0x20) != 0) {
            current.append(Instr.SPACE);
            current.append(TRANSITIVE_TAG);
        }
        current.append(Instr.SPACE);
        // The label is of kind 6, taking its second argument from a table slice and its third from
        // param.name as given, without slash replacement.
        current.append(new Label(6, decodeString41(224, 235, 825), param.name, null, null));
        current.append(Instr.END);
    }

    /**
     * Writes scope, then param.name with slashes turned into dots. A null or empty descriptors
     * list ends the entry right after the name. One descriptor follows TO_TAG on the same line.
     * Two or more are wrapped in FlagOp.EMPTY and EndOp.EMPTY, with Count.ONE before the first and
     * a COMMA plus Count.ONE before each later one.
     */
    public void writeTypeParameter (Component.Signature param, FlagTag scope) {
        current.append(scope);
        current.append(Instr.SPACE);
        current.append(new Label(5, param.name, param.name.replace('/', '.'), null, null));
        if ((param.descriptors != null) && (!param.descriptors.isEmpty())) {
            current.append(Instr.SPACE);
            current.append(TO_TAG);
            // The single-target case skips the wrapping tokens, so a list of size one never
            // reaches the iterator branch.
            if (param.descriptors.size() == 1) {
                current.append(Instr.SPACE);
                current.append(new Label(6, decodeString41(235, 246, 10724), param.descriptors.get(0), null, null));
            } else {
                current.append(FlagOp.EMPTY);
                current.append(Count.ONE);
                // For three descriptors the first label is written here and the loop adds two
                // COMMA and Count.ONE pairs.
                Iterator<String> it = param.descriptors.iterator();
                current.append(new Label(6, decodeString41(246, 257, 10795), it.next(), null, null));
                for (; it.hasNext(); ) {
                    current.append(Instr.COMMA);
                    current.append(Count.ONE);
                    current.append(new Label(6, decodeString41(257, 268, 3309), it.next(), null, null));
                }
                current.append(EndOp.EMPTY);
            }
        }
        current.append(Instr.END);
    }

    /**
     * Writes PROVIDES_TAG, the dotted exceptions.text, WITH_TAG and then the values in the same
     * single-or-wrapped form as writeTypeParameter. values must not be null and the multi-value
     * branch calls it.next() without a check, so an empty list throws NoSuchElementException
     * there.
     */
    public void writeExceptionList (Component.Ref exceptions) {
        current.append(PROVIDES_TAG);
        current.append(Instr.SPACE);
        // The label keeps the slash form as its second argument and uses the dotted form as its
        // third, the same pairing each value label below uses.
        current.append(new Label(1, exceptions.text, exceptions.text.replace('/', '.'), null, null));
        current.append(Instr.SPACE);
        current.append(WITH_TAG);
        if (exceptions.values.size() == 1) {
            current.append(Instr.SPACE);
            String name = exceptions.values.get(0);
            current.append(new Label(1, name, name.replace('/', '.'), null, null));
        } else {
            current.append(FlagOp.EMPTY);
            current.append(Count.ONE);
            Iterator<String> it = exceptions.values.iterator();
            String first = it.next();
            current.append(new Label(1, first, first.replace('/', '.'), null, null));
            for (; it.hasNext(); ) {
                current.append(Instr.COMMA);
                current.append(Count.ONE);
                String name = it.next();
                current.append(new Label(1, name, name.replace('/', '.'), null, null));
            }
            current.append(EndOp.EMPTY);
        }
        current.append(Instr.END);
    }

    /**
     * Does nothing when node.meta is null. Otherwise it opens a Mode.THREE block whose header is
     * just MOD_STATIC and writes meta inside a first stepper. localNames is cleared after
     * saveState so names from the enclosing scope do not carry in; restoreState brings them back
     * when the block closes with NoopTarget.
     */
    @Override
    public void visitCallback (app.layout.tree.VariableNode node) {
        if (node.meta != null) {
            buffer.add(Mode.THREE);
            saveState();
            localNames.clear();
            current = new Fragment();
            current.append(MOD_STATIC);
            buffer.addFragment(current);
            Stepper problemStart = MenuItemsBuilder.addFirstStepper(buffer);
            node.meta.accept(this);
            MenuItemsBuilder.addFirstStepperCounter(buffer, problemStart);
            buffer.add(NoopTarget.INSTANCE);
            restoreState();
        }
    }

    /**
     * Writes one USES_TAG entry, where the name label keeps the slash form and shows the dotted
     * form.
     */
    public void writeExceptionType (String name) {
        current.append(USES_TAG);
        current.append(Instr.SPACE);
        current.append(new Label(1, name, name.replace('/', '.'), null, null));
        current.append(Instr.END);
    }

    /**
     * An empty base appends EMPTY_BLOCK inline; otherwise the pending fragment is flushed and the
     * elements are written after a Stepper that the closing counter refers to.
     */
    @Override
    public void visitBase (BaseNode base) {
        int size;
        if ((size = base.size()) > 0) {
            buffer.addFragment(current);
            Stepper stepper = new Stepper(0, 0, Integer.MAX_VALUE, 20, decodeString41(327, 356, 2068), 0);
            buffer.add(stepper);
            // Lists longer than ten get a skipping counter before the first element and again at
            // every tenth index, so 25 elements break before indices 0, 10 and 20.
            if (size > 10) {
                MenuItemsBuilder.addSkippingCounter(buffer);
            }
            current = new Fragment();
            base.get(0).accept(this);
            for (int i = 1; i < size; ++ i) {
                // An empty current means the previous element flushed its own fragments, so a
                // repeated terminal counter is queued instead of COMMA_SPACE.
                if (current.isEmpty()) {
                    MenuItemsBuilder.addRepeatedTerminalCounter(buffer);
                    if ((size > 10) && (i % 10 == 0)) {
                        MenuItemsBuilder.addSkippingCounter(buffer);
                    }
                } else if ((size > 10) && (i % 10 == 0)) {
                    buffer.addFragment(current);
                    MenuItemsBuilder.addRepeatedTerminalCounter(buffer);
                    MenuItemsBuilder.addSkippingCounter(buffer);
                    current = new Fragment();
                } else {
                    current.append(Instr.COMMA_SPACE);
                }
                base.get(i).accept(this);
            }
            buffer.addFragment(current);
            // Both closing forms point back to the same stepper; modernBytecode only chooses
            // between a SimpleCounter plus TerminalCounter pair and a single Counter.
            if (modernBytecode) {
                buffer.add(new SimpleCounter(0, 0, 1, 20, decodeString41(356, 377, 9293), stepper));
                buffer.add(new TerminalCounter(0, 0, Integer.MAX_VALUE, 21, decodeString41(377, 418, 2117)));
            } else {
                buffer.add(new Counter(0, 0, Integer.MAX_VALUE, 20, decodeString41(418, 439, 863), stepper));
            }
            // A fresh fragment is needed because the last one was handed to the buffer.
            current = new Fragment();
        } else {
            current.append(Instr.EMPTY_BLOCK);
        }
    }

    /**
     * Calls it.next() before checking hasNext, so the list must hold at least one type or
     * NoSuchElementException is thrown; items are separated by COMMA_SPACE with none after the
     * last.
     */
    @Override
    public void visitClassTypeList (ClassTypeList base) {
        Iterator<syntax.tree.ClassType> it = base.iterator();
        for (; ; ) {
            it.next().accept(this);
            if (it.hasNext()) {
                current.append(Instr.COMMA_SPACE);
            } else {
                break;
            }
        }
    }

    /**
     * Like visitClassTypeList, this needs a non-empty list, and each entry is rendered by
     * visitNameNode as name, ASSIGN and qualifier.
     */
    @Override
    public void visitNameList (NameList list) {
        Iterator<NameNode> it = list.iterator();
        for (; ; ) {
            visitNameNode(Objects.requireNonNull(it.next()));
            if (it.hasNext()) {
                current.append(Instr.COMMA_SPACE);
            } else {
                break;
            }
        }
    }

    /**
     * Every element is cast to TypeParam, so any other node type throws ClassCastException.
     * Elements are separated by a SPACE rather than a comma.
     */
    @Override
    public void visitNodeList (NodeList base) {
        int size;
        if ((size = base.size()) > 0) {
            Iterator it = base.iterator();
            ((TypeParam) it.next()).accept(this);
            for (int i = 1; i < size; ++ i) {
                current.append(Instr.SPACE);
                ((TypeParam) it.next()).accept(this);
            }
        }
    }

    @Override
    public void visitTypeParam (TypeParam param) {
        writeTypeNode(param);
    }

    @Override
    public void visitWildcard (Wildcard arg0) {
        writeTypeNode(arg0);
    }

    /**
     * Writes owner, then type, then name, and records the name in localNames for the rest of the
     * current scope.
     */
    @Override
    public void visitExpr (ExprNode arg) {
        if (arg.owner != null) {
            arg.owner.accept(this);
            current.append(Instr.SPACE);
        }
        // The varargs branch writes the target with one dimension removed, so a two-dimension
        // target is written with one, followed by VARARGS_MARK and no SPACE. arg.flag is read only
        // in the other branch, so FINAL_TAG never appears on a varargs entry.
        if (arg.inverted) { // varargs: element type followed by the varargs marker
            Type varType = arg.getTarget();
            varType.withDimensions(varType.getDimensions() - 1).accept(this);
            current.append(Instr.VARARGS_MARK);
        } else {
            if (arg.flag) {
                current.append(FINAL_TAG);
                current.append(Instr.SPACE);
            }
            arg.getTarget().accept(this);
            current.append(Instr.SPACE);
        }
        String name = arg.getLabel();
        current.append(identifierToken(name));
        localNames.add(name);
    }

    /**
     * Uses the size and not hasNext to drive the loop; an empty list writes nothing, and the
     * separator is COMMA_SPACE.
     */
    @Override
    public void visitExprList(ExprList arg0) {
        int size;
        if ((size = arg0.size()) > 0) {
            Iterator<ExprNode> it = arg0.iterator();
            visitExpr(Objects.requireNonNull(it.next()));
            for (int i = 1; i < size; ++ i) {
                current.append(Instr.COMMA_SPACE);
                visitExpr(Objects.requireNonNull(it.next()));
            }
        }
    }

    /**
     * Needs a non-null qualifier, since it is visited unconditionally after ASSIGN.
     */
    @Override
    public void visitNameNode (NameNode arg0) {
        current.append(identifierToken(arg0.name));
        current.append(Instr.ASSIGN);
        arg0.qualifier.accept(this);
    }

    /**
     * The value is cast to Expression, so a TaggedType holding another kind throws
     * ClassCastException.
     */
    @Override
    public void visitChoiceType(TaggedType inst) {
        ((Expression) inst.value).accept(this);
    }

    /**
     * GAMMA and LOCAL_ALIAS are both written even when the value is null, giving an empty pair.
     */
    @Override
    public void visitChoiceRef(TaggedType inst) {
        current.append(FlagOp.GAMMA);
        ClassRef value = (ClassRef) inst.value;
        if (value != null) {
            value.accept(this);
        }
        current.append(EndOp.LOCAL_ALIAS);
    }

    /**
     * Clears buffer first, so anything already queued, including the items writeFile added before
     * dispatch, is dropped and this output starts with Mode.ONE. The header is optional OPEN_TAG
     * (bit 0x20 of code), MODULE_TAG and a kind-6 DescriptorTag, and the body sits between a third
     * stepper and its counter.
     */
    @Override
    public void visitComponent (Component method) {
        buffer.clear();
        buffer.add(Mode.ONE);
        current = new Fragment();
        if ((method.code & 0x20) != 0) {
            current.append(OPEN_TAG);
            current.append(Instr.SPACE);
        }
        current.append(MODULE_TAG);
        current.append(Instr.SPACE);
        current.append(new DescriptorTag(6, method.name, method.path, null));
        buffer.addFragment(current);
        Stepper problemStart = MenuItemsBuilder.addThirdStepper(buffer);
        current = new Fragment();
        // start tells whether an earlier section wrote anything. Entries within a section are
        // joined by Count.ONE, and Count.TWO goes between sections; two annotations and one name
        // give requires, ONE, requires, TWO, uses.
        boolean start = false;
        if ((method.annotations != null) && (!method.annotations.isEmpty())) {
            Iterator<Component.Param> input = method.annotations.iterator();
            for (; ; ) {
                writeNamedArgument(input.next());
                if (input.hasNext()) {
                    current.append(Count.ONE);
                } else {
                    break;
                }
            }
            start = true;
        }
        // The sections are fixed in this order: annotations, then methods as EXPORTS_TAG entries,
        // fields as OPENS_TAG entries, names as USES_TAG entries and refs as PROVIDES_TAG entries.
        if ((method.methods != null) && (!method.methods.isEmpty())) {
            if (start) {
                current.append(Count.TWO);
            }
            Iterator<Component.Signature> input = method.methods.iterator();
            for (; ; ) {
                writeTypeParameter(input.next(), EXPORTS_TAG);
                if (input.hasNext()) {
                    current.append(Count.ONE);
                } else {
                    break;
                }
            }
            start = true;
        }
        if ((method.fields != null) && (!method.fields.isEmpty())) {
            if (start) {
                current.append(Count.TWO);
            }
            Iterator<Component.Signature> input = method.fields.iterator();
            for (; ; ) {
                writeTypeParameter(input.next(), OPENS_TAG);
                if (input.hasNext()) {
                    current.append(Count.ONE);
                } else {
                    break;
                }
            }
            start = true;
        }
        if ((method.names != null) && (!method.names.isEmpty())) {
            if (start) {
                current.append(Count.TWO);
            }
            Iterator<String> input = method.names.iterator();
            for (; ; ) {
                writeExceptionType(input.next());
                if (input.hasNext()) {
                    current.append(Count.ONE);
                } else {
                    break;
                }
            }
            start = true;
        }
        // The last section does not set start because no later section reads it.
        if ((method.refs != null) && (!method.refs.isEmpty())) {
            if (start) {
                current.append(Count.TWO);
            }
            Iterator<Component.Ref> input = method.refs.iterator();
            for (; ; ) {
                writeExceptionList(input.next());
                if (input.hasNext()) {
                    current.append(Count.ONE);
                } else {
                    break;
                }
            }
        }
        // All entries stay in one fragment; the Count tokens inside it mark the breaks, not
        // separate fragments.
        buffer.addFragment(current);
        MenuItemsBuilder.addThirdStepperCounter(buffer, problemStart);
        buffer.add(NoopTarget.INSTANCE);
    }

    /**
     * A null type writes nothing, which lets callers measure the buffer size before and after to
     * detect an empty body.
     */
    @Override
    public void visitValue (ValueNode info) {
        if (info.type != null) {
            info.type.accept(this);
        }
    }

    /**
     * Skipped entirely when bit 0x1000 is set. Bit 0x400 is masked out before the header, so
     * MOD_ABSTRACT is never written here, and MOD_STRICT is the keyword.
     */
    @Override
    public void visitElement (ElementNode method) {
        if ((method.code & 0x1000) == 0) {
            buffer.add(Mode.ONE);
            writeModifiersAndHeader(method, method.code & ~ 0x400, MOD_STRICT);
            buffer.addFragment(current);
            if (method.info != null) {
                // start is the size before the stepper and size the size after it; if visiting the
                // info leaves the size at size, the body added nothing.
                int start = buffer.size();
                Stepper problemStart = MenuItemsBuilder.addThirdStepper(buffer);
                int size = buffer.size();
                // pushState keeps currentName and currentOwner set only while the body is written.
                // popState restores the caller's values.
                saveState();
                // The body runs with currentName and currentOwner set to this element, which the
                // nested visits read when building DescriptorTags.
                currentName = method.name;
                currentOwner = method.path;
                visitValue(method.info);
                restoreState();
                if (size != buffer.size()) {
                    MenuItemsBuilder.addThirdStepperCounter(buffer, problemStart);
                } else { // purge settings stepper and this block
                    // Removes only the stepper items between start and size, then writes SPACE and
                    // EMPTY_BLOCK so an empty body reads as an inline empty block.
                    buffer.subList(start, size).clear();
                    current.append(Instr.SPACE);
                    current.append(Instr.EMPTY_BLOCK);
                }
            } else {
                current.append(Instr.SPACE);
                current.append(Instr.EMPTY_BLOCK);
            }
            buffer.add(NoopTarget.INSTANCE);
        }
    }

    /**
     * Each field starts a new fragment at info.access. The DescriptorTag uses currentName as owner
     * and wraps it for the descriptor, so "a/B" gives "La/B;". Arguments go between DELTA and
     * FIELD and an initializer value goes into a third stepper; localNames is cleared inside
     * saveState so argument names stay local to this field.
     */
    @Override
    public void visitField(ClassNode.FieldNode info) {
        (current = new Fragment()).startLine(info.access);
        current.append(new DescriptorTag(2, currentName, info.name,
                codec.table.AbstractEmitter.charBuilder('L').append(currentName).append(';').toString()));
        saveState();
        localNames.clear();
        if (info.desc != null) {
            current.append(FlagOp.DELTA);
            info.desc.accept(this);
            current.append(EndOp.FIELD);
        }
        buffer.addFragment(current);
        if (info.value != null) {
            Stepper problemStart = MenuItemsBuilder.addThirdStepper(buffer);
            visitValue(info.value);
            MenuItemsBuilder.addThirdStepperCounter(buffer, problemStart);
        }
        // restoreState comes after the value so the value is written with this field's cleared
        // localNames.
        restoreState();
    }

    /**
     * Skipped when bit 0x1000 is set. Otherwise it writes a Mode.TWO block with an optional
     * context list, modifier keywords tested in the order 1, 4, 2, 8, 0x10, 0x40, 0x80, then the
     * label and FlagOp.EMPTY, after which parent is visited as the body and FontSet.SANS and
     * NoopTarget close it.
     */
    @Override
    public void visitLink (LinkNode arg0) {
        if ((arg0.index & 0x1000) == 0) {
            buffer.add(Mode.TWO);
            current = new Fragment();
            if (arg0.owner != null) {
                arg0.owner.accept(nestedEmitter);
                buffer.addFragment(current);
                MenuItemsBuilder.addTerminalCounter(buffer);
                current = new Fragment();
            }
            if ((arg0.index & 1) != 0) {
                current.append(MOD_PUBLIC);
                current.append(Instr.SPACE);
            }
            if ((arg0.index & 4) != 0) {
                current.append(MOD_PROTECTED);
                current.append(Instr.SPACE);
            }
            if ((arg0.index & 2) != 0) {
                current.append(MOD_PRIVATE);
                current.append(Instr.SPACE);
            }
            if ((arg0.index & 8) != 0) {
                current.append(MOD_STATIC);
                current.append(Instr.SPACE);
            }
            if ((arg0.index & 0x10) != 0) {
                current.append(FINAL_TAG);
                current.append(Instr.SPACE);
            }
            if ((arg0.index & 0x40) != 0) {
                current.append(VOLATILE_KEYWORD);
                current.append(Instr.SPACE);
            }
            if ((arg0.index & 0x80) != 0) {
                current.append(TRANSIENT_TAG);
                current.append(Instr.SPACE);
            }
            if ((arg0.index & 0x1000) != 0) {
                current.append(Indent.ONE);
                current.append(SYNTHETIC_TAG);
                current.append(CloseOp.ONE);
                current.append(Instr.SPACE);
            }
            // The label is visited into the same fragment as the modifiers, and that fragment is
            // flushed before parent is visited, so parent's output follows it in the buffer.
            arg0.label.accept(this);
            current.append(FlagOp.EMPTY);
            buffer.addFragment(current);
            arg0.parent.accept(this);
            buffer.add(FontSet.SANS);
            buffer.add(NoopTarget.INSTANCE);
        }
    }

    /**
     * Skipped when bit 0x1000 is set; bit 0x400 is cleared before the header, which uses
     * MEMBER_FLAGS and may carry init between wraps. FlagOp.EMPTY opens the list that EndOp.EMPTY
     * closes after the optional body clause.
     */
    @Override
    public void visitLoop (LoopNode arg0) {
        if ((arg0.code & 0x1000) == 0) {
            buffer.add(Mode.ONE);
            writeAnnotatedHeader(arg0, arg0.code & ~ 0x400, MEMBER_FLAGS);
            current.append(FlagOp.EMPTY);
            // The body clause is written after an optional terminal counter, in its own fragment
            // led by EXTENDS_TAG, so the layout can move it to its own line.
            if (arg0.body != null) {
                buffer.addFragment(current);
                MenuItemsBuilder.addOptionalTerminalCounter(buffer);
                current = new Fragment();
                current.append(EXTENDS_TAG);
                current.append(Instr.SPACE);
                arg0.body.accept(this);
                buffer.addFragment(current);
                current = new Fragment();
            }
            current.append(EndOp.EMPTY);
            buffer.addFragment(current);
            // Same measure-and-purge pattern as visitElement: an info that adds nothing leaves an
            // inline EMPTY_BLOCK and no stepper.
            if (arg0.info != null) {
                int start = buffer.size();
                Stepper problemStart = MenuItemsBuilder.addThirdStepper(buffer);
                int size = buffer.size();
                saveState();
                currentName = arg0.name;
                currentOwner = arg0.path;
                arg0.info.accept(this);
                restoreState();
                if (size != buffer.size()) {
                    MenuItemsBuilder.addThirdStepperCounter(buffer, problemStart);
                } else { // purge settings stepper and this block
                    buffer.subList(start, size).clear();
                    current.append(Instr.SPACE);
                    current.append(Instr.EMPTY_BLOCK);
                }
            } else {
                current.append(Instr.SPACE);
                current.append(Instr.EMPTY_BLOCK);
            }
            buffer.add(NoopTarget.INSTANCE);
        }
    }

    /**
     * Skipped when bit 0x1000 is set; unlike visitLoop, bit 0x400 stays in the flags passed to the
     * header, which uses MOD_ANNOTATION.
     */
    @Override
    public void visitFragment (FragmentNode base) {
        if ((base.code & 0x1000) == 0) {
            buffer.add(Mode.ONE);
            writeAnnotatedHeader(base, base.code, MOD_ANNOTATION);
            current.append(FlagOp.EMPTY);
            // A fragment equal to ClassType.OBJECT is treated as absent, so no EXTENDS_TAG clause
            // is written for it.
            if ((base.fragment != null) && (!base.fragment.equals(ClassType.OBJECT))) {
                buffer.addFragment(current);
                buffer.add(new TerminalCounter(0, 0, 1, 2, decodeString41(439, 460, 4302)));
                current = new Fragment();
                current.append(EXTENDS_TAG);
                current.append(Instr.SPACE);
                base.fragment.accept(this);
                buffer.addFragment(current);
                current = new Fragment();
            }
            if (base.body != null) {
                // After the clause above, current is a fresh empty fragment, so it is flushed only
                // when the clause was skipped and the header is still pending.
                if (!current.isEmpty()) {
                    buffer.addFragment(current);
                }
                // The body clause is introduced by CLASS_HEADER after an optional terminal
                // counter, in a fragment of its own.
                MenuItemsBuilder.addOptionalTerminalCounter(buffer);
                current = new Fragment();
                current.append(CLASS_HEADER);
                current.append(Instr.SPACE);
                base.body.accept(this);
                buffer.addFragment(current);
                current = new Fragment();
            }
            current.append(EndOp.EMPTY);
            buffer.addFragment(current);
            // Same measure-and-purge pattern as visitElement and visitLoop, with currentName and
            // currentOwner set to this node while info is visited.
            if (base.info != null) {
                int start = buffer.size();
                Stepper problemStart = MenuItemsBuilder.addThirdStepper(buffer);
                int size = buffer.size();
                saveState();
                currentName = base.name;
                currentOwner = base.path;
                base.info.accept(this);
                restoreState();
                if (size != buffer.size()) {
                    MenuItemsBuilder.addThirdStepperCounter(buffer, problemStart);
                } else { // purge settings stepper and this block
                    buffer.subList(start, size).clear();
                    current.append(Instr.SPACE);
                    current.append(Instr.EMPTY_BLOCK);
                }
            } else {
                current.append(Instr.SPACE);
                current.append(Instr.EMPTY_BLOCK);
            }
            buffer.add(NoopTarget.INSTANCE);
        }
    }

    /**
     * Skipped when bit 0x1000 is set. The header uses CLASS_FLAGS, and an outer clause is written
     * after CLASS_HEADER between FlagOp.EMPTY and EndOp.EMPTY. The constants list and the info
     * body then share one third stepper, opened before saveState and closed after restoreState.
     */
    @Override
    public void visitClass (ClassNode node) {
        if ((node.code & 0x1000) == 0) {
            buffer.add(Mode.ONE);
            writeModifiersAndHeader(node, node.code, CLASS_FLAGS);
            if (node.outer != null) {
                current.append(FlagOp.EMPTY);
                buffer.addFragment(current);
                MenuItemsBuilder.addOptionalTerminalCounter(buffer);
                current = new Fragment();
                current.append(CLASS_HEADER);
                current.append(Instr.SPACE);
                node.outer.accept(this);
                buffer.addFragment(current);
                current = new Fragment();
                current.append(EndOp.EMPTY);
            }
            buffer.addFragment(current);
            Stepper problemStart = MenuItemsBuilder.addThirdStepper(buffer);
            saveState();
            currentName = node.name;
            currentOwner = node.path;
            List<ClassNode.FieldNode> constants = node.methods;
            // detailed becomes 1 as soon as any constant has a desc or a value; it is then passed
            // as the second argument of every separator TerminalCounter, so all separators in the
            // list are treated alike.
            if ((constants != null) && (!constants.isEmpty())) {
                // 1 when any constant has arguments or a body
                int detailed = 0;
                for (ClassNode.FieldNode constant : constants) {
                    if ((constant.desc != null) || (constant.value != null)) {
                        detailed = 1;
                        break;
                    }
                }
                buffer.add(Mode.TWO);
                visitField(Objects.requireNonNull(constants.get(0)));
                int size = constants.size();
                // Each constant after the first is preceded by FontSet.EMPTY and two counters, and
                // FontSet.BOLD plus NoopTarget close the list.
                for (int i = 1; i < size; ++ i) {
                    buffer.add(FontSet.EMPTY);
                    buffer.add(new TerminalCounter(0, detailed, 1, 10, decodeString41(268, 294, 8187)));
                    buffer.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 24, decodeString41(294, 327, 6804)));
                    visitField(Objects.requireNonNull(constants.get(i)));
                }
                buffer.add(FontSet.BOLD);
                buffer.add(NoopTarget.INSTANCE);
            }
            ValueNode value = node.info;
            if (value != null) {
                // When constants were written, the body goes into a scratch buffer first and is
                // appended after a wrapped counter only if it is non-empty; an empty body
                // therefore leaves no dangling separator. The original buffer is put back in both
                // cases.
                if ((constants != null) && (!constants.isEmpty())) {
                    InstructionBuffer saved = buffer;
                    buffer = new InstructionBuffer();
                    visitValue(value);
                    if (!buffer.isEmpty()) {
                        MenuItemsBuilder.addWrappedCounter(saved);
                        saved.addAll(buffer);
                    }
                    buffer = saved;
                } else {
                    visitValue(value);
                }
            }
            restoreState();
            MenuItemsBuilder.addThirdStepperCounter(buffer, problemStart);
            buffer.add(NoopTarget.INSTANCE);
        }
    }

    /**
     * flag adds FINAL_TAG, then condition and target are separated by a SPACE.
     */
    @Override
    public void visitBranch(BranchNode inst) {
        if (inst.flag) {
            current.append(FINAL_TAG);
            current.append(Instr.SPACE);
        }
        inst.condition.accept(this);
        current.append(Instr.SPACE);
        inst.target.accept(this);
    }

    /**
     * A term without owner starts a new line at info.kind before its name; with an owner it stays
     * on the current line and the owner follows ASSIGN. In both forms popArgs(info.index) writes
     * its part right after the name.
     */
    @Override
    public void visitTerm(Node info) {
        if (info.owner == null) {
            current.startLine(info.kind);
            current.append(identifierToken(info.getLabel()));
            popArgs(info.index);
        } else {
            current.append(identifierToken(info.getLabel()));
            popArgs(info.index);
            current.append(Instr.ASSIGN);
            info.owner.accept(this);
        }
    }

    /**
     * Drives visitTerm directly by size, with COMMA_SPACE between terms; an empty list writes
     * nothing.
     */
    @Override
    public void visitNodeList2 (NodeList2 base) {
        int size;
        if ((size = base.size()) > 0) {
            Iterator<Node> it = base.iterator();
            visitTerm(Objects.requireNonNull(it.next()));
            for (int i = 1; i < size; ++ i) {
                current.append(Instr.COMMA_SPACE);
                visitTerm(Objects.requireNonNull(it.next()));
            }
        }
    }

    /**
     * Each text gets its own fragment that begins with a SPACE, and its kind-2 DescriptorTag takes
     * currentName, the text and the descriptor of the owning link's label. node.owner must not be
     * null because its label is read before anything is written.
     */
    @Override
    public void visitText (TextNode node) {
        LinkNode field = node.owner;
        app.tree.Context2 initializer = node.child;
        String desc = field.label.getDescriptor();
        current = new Fragment();
        current.append(Instr.SPACE);
        current.append(new DescriptorTag(2, currentName, node.text, desc));
        if (initializer != null) {
            current.append(Instr.ASSIGN);
            initializer.accept(this);
        }
        buffer.addFragment(current);
    }

    /**
     * The first declaration has no separator. Each later one is preceded by a comma (EMPTY) and a
     * counter.
     */
    @Override
    public void visitList (app.tree.NodeList list) {
        // Uses size instead of hasNext, so an empty list writes nothing and a single entry has no
        // separator.
        int size;
        if ((size = list.size()) > 0) {
            Iterator<TextNode> it = list.iterator();
            visitText(Objects.requireNonNull(it.next()));
            for (int i = 1; i < size; ++ i) {
                buffer.add(FontSet.EMPTY);
                buffer.add(new SkippingCounter(0, 0, 1, 10, decodeString41(512, 544, 5783)));
                visitText(Objects.requireNonNull(it.next()));
            }
        }
    }

    /**
     * Skipped when either bit of 0x1040 is set. It writes a Mode.THREE block: optional context,
     * access flags, an optional wrapped kind, scope, SPACE and a kind-3 DescriptorTag, then
     * arguments, an optional CAST_TAG clause and either an END, a declarationGroup tail or a body.
     * saveState clears localNames so the arguments and body see only their own names.
     */
    @Override
    public void visitExpression (ExpressionNode arg0) {
        if ((arg0.position & 0x1040) == 0) {
            buffer.add(Mode.THREE);
            current = new Fragment();
            if (arg0.context != null) {
                arg0.context.accept(nestedEmitter);
                buffer.addFragment(current);
                MenuItemsBuilder.addTerminalCounter(buffer);
                current = new Fragment();
            }
            writeAccessFlags(arg0.position);
            if (arg0.kind != null) {
                current.append(Instr.OPEN_WRAP);
                arg0.kind.accept(this);
                current.append(Instr.CLOSE_WRAP);
                current.append(Instr.SPACE);
            }
            arg0.scope.accept(this);
            current.append(Instr.SPACE);
            current.append(new DescriptorTag(3, currentName, arg0.name, arg0.source.descriptor));
            saveState();
            localNames.clear();
            // With no owner, EMPTY_ARGS is written; otherwise the arguments are written after the
            // fragment is flushed, and a new fragment starts with FIELD to close them.
            if (arg0.owner == null) {
                current.append(Instr.EMPTY_ARGS);
            } else {
                current.append(FlagOp.DELTA);
                buffer.addFragment(current);
                arg0.owner.accept(this);
                current = new Fragment();
                current.append(EndOp.FIELD);
            }
            if (arg0.superType != null) {
                current.append(Instr.SPACE);
                current.append(CAST_TAG);
                current.append(Instr.SPACE);
                arg0.superType.accept(this);
            }
            // Without meta, a declarationGroup is written after MOD_TRANSIENT on a flushed
            // fragment and the declaration ends with END on a new one.
            if (arg0.meta == null) {
                if (arg0.declarationGroup == null) {
                    current.append(Instr.END);
                } else {
                    current.append(Instr.SPACE);
                    current.append(MOD_TRANSIENT);
                    current.append(Instr.SPACE);
                    buffer.addFragment(current);
                    arg0.declarationGroup.accept(this);
                    current = new Fragment();
                    current.append(Instr.END);
                }
                buffer.addFragment(current);
            } else {
                buffer.addFragment(current);
                // frameState is reset before it walks the body because the field is shared with
                // visitModelDefinition; isTrivial then picks a second stepper for a trivial body
                // and a first stepper otherwise.
                frameState.depth = -2;
                frameState.maxDepth = -1;
                frameState.kind = 0;
                arg0.meta.accept(frameState);
                boolean depthFlag = frameState.isTrivial();
                int start = buffer.size();
                Stepper problemStart;
                if (depthFlag) {
                    problemStart = MenuItemsBuilder.addSecondStepper(buffer);
                } else {
                    problemStart = MenuItemsBuilder.addFirstStepper(buffer);
                }
                int size = buffer.size();
                arg0.meta.accept(this);
                // If the body added nothing, the stepper is removed and an inline EMPTY_BLOCK is
                // written; otherwise the counter matches the stepper kind chosen above.
                if (size == buffer.size()) { // purge settings stepper and restore
                    buffer.subList(start, size).clear();
                    current.append(Instr.SPACE);
                    current.append(Instr.EMPTY_BLOCK);
                } else if (depthFlag) {
                    MenuItemsBuilder.addSecondStepperCounter(buffer, problemStart);
                } else {
                    MenuItemsBuilder.addFirstStepperCounter(buffer, problemStart);
                }
            }
            restoreState();
            buffer.add(NoopTarget.INSTANCE);
        }
    }

    /**
     * Puts a wrapped counter between groups only when the previous group added items, tracked by
     * comparing start with the buffer size.
     */
    @Override
    public void visitGroupList(GroupList list) {
        int size;
        if ((size = list.size()) > 0) {
            int start = buffer.size();
            Iterator<Group> it = list.iterator();
            it.next().accept(this);
            if (size > 1) {
                // prior holds the buffer size before the last separator. With groups A and B
                // adding items and C adding none, the separator queued before C is removed below,
                // so the output does not end with a separator.
                int prior = -1;
                for (int i = 1; i < size; ++ i) {
                    if (start < buffer.size()) {
                        prior = buffer.size();
                        MenuItemsBuilder.addWrappedCounter(buffer);
                        start = buffer.size();
                    }
                    it.next().accept(this);
                }
                // drop the trailing separator when the last group added nothing
                if ((prior != -1) && (start == buffer.size())) {
                    buffer.subList(prior, buffer.size()).clear();
                }
            }
        }
    }

    /**
     * Skipped when either bit of 0x1040 is set. Without bit 0x200 it writes a full declaration in
     * the same shape as visitExpression. With that bit it writes only a non-empty meta inside its
     * own stepper, and otherwise it returns before NoopTarget so nothing at all is added.
     */
    @Override
    public void visitModelDefinition (ModelDefinition base) {
        if ((base.position & 0x1040) == 0) {
            app.tree3.Element meta = base.meta;
            if ((base.position & 0x200) == 0) {
                buffer.add(Mode.THREE);
                current = new Fragment();
                if (base.context != null) {
                    base.context.accept(nestedEmitter);
                    buffer.addFragment(current);
                    MenuItemsBuilder.addTerminalCounter(buffer);
                    current = new Fragment();
                }
                writeAccessFlags(base.position);
                if (base.kind != null) {
                    current.append(Instr.OPEN_WRAP);
                    base.kind.accept(this);
                    current.append(Instr.CLOSE_WRAP);
                    current.append(Instr.SPACE);
                }
                // The DescriptorTag uses currentOwner and base.name, not a descriptor of base
                // itself.
                current.append(new DescriptorTag(4, currentName, currentOwner, base.name));
                saveState();
                localNames.clear();
                if (base.owner == null) {
                    current.append(Instr.EMPTY_ARGS);
                } else {
                    current.append(FlagOp.DELTA);
                    buffer.addFragment(current);
                    base.owner.accept(this);
                    current = new Fragment();
                    current.append(EndOp.FIELD);
                }
                if (base.superType != null) {
                    current.append(Instr.SPACE);
                    current.append(CAST_TAG);
                    current.append(Instr.SPACE);
                    base.superType.accept(this);
                }
                // A null meta leaves the declaration without END or EMPTY_BLOCK, and the current
                // fragment is not flushed in this branch before NoopTarget is queued.
                if (meta != null) {
                    buffer.addFragment(current);
                    // frameState is reset here as in visitExpression, because it still holds the
                    // values from the last body it walked.
                    frameState.depth = -2;
                    frameState.maxDepth = -1;
                    frameState.kind = 0;
                    meta.accept(frameState);
                    boolean depthFlag = frameState.isTrivial();
                    int start = buffer.size();
                    Stepper problemStart;
                    if (depthFlag) {
                        problemStart = MenuItemsBuilder.addSecondStepper(buffer);
                    } else {
                        problemStart = MenuItemsBuilder.addFirstStepper(buffer);
                    }
                    int size = buffer.size();
                    meta.accept(this);
                    if (size == buffer.size()) { // purge settings stepper and restore
                        buffer.subList(start, size).clear();
                        current.append(Instr.SPACE);
                        current.append(Instr.EMPTY_BLOCK);
                    } else if (depthFlag) {
                        MenuItemsBuilder.addSecondStepperCounter(buffer, problemStart);
                    } else {
                        MenuItemsBuilder.addFirstStepperCounter(buffer, problemStart);
                    }
                }
                restoreState();
            } else if ((meta != null) && (meta.size() > 0)) {
                // start is taken before Mode.THREE, so the purge below removes the mode together
                // with the stepper when meta adds nothing.
                int start = buffer.size();
                buffer.add(Mode.THREE);
                Stepper problemStart = new Stepper(0, 1, 2, 9, decodeString41(460, 487, 3798), 0);
                buffer.add(problemStart);
                int size = buffer.size();
                current = new Fragment();
                meta.accept(this);
                if (size == buffer.size()) { // purge settings stepper and restore
                    buffer.subList(start, size).clear();
                } else {
                    // The closing Counter refers back to problemStart, pairing it with the Stepper
                    // opened above.
                    buffer.add(new Counter(0, 1, 1, 8, decodeString41(487, 512, 5962), problemStart));
                }
            } else {
                return;
            }
            // Reached from both branches that wrote something; the else branch above returns
            // first, so an empty meta with bit 0x200 set queues nothing.
            buffer.add(NoopTarget.INSTANCE);
        }
    }

    /**
     * Visitor for the annotations of a declaration; puts each annotation on its own line.
     */
    public class NestedEmitter extends BaseVisitor {
        /**
         * Writes into the outer emitter's current fragment, so the type appears in whatever
         * fragment the outer visitor is building.
         */
        @Override
        public void visitTypeParam(TypeParam arg0) {
            BytecodeEmitter.this.writeTypeNode(arg0);
        }

        /**
         * Between items the outer fragment is flushed, a TerminalCounter queued and a new fragment
         * started, so each entry ends up in its own fragment. The last entry stays in the outer
         * current, which the caller flushes. Every element is cast to TypeParam.
         */
        @Override
        public void visitNodeList(NodeList base) {
            if (base.size() > 0) {
                Iterator it = base.iterator();
                for (; ; ) {
                    ((TypeParam) it.next()).accept(this);
                    if (it.hasNext()) {
                        BytecodeEmitter.this.buffer.addFragment(BytecodeEmitter.this.current);
                        BytecodeEmitter.this.buffer.add(new TerminalCounter(0, 1, 1, 10, decodeInner(0, 33, 3237)));
                        BytecodeEmitter.this.current = new Fragment();
                    } else {
                        break;
                    }
                }
            }
        }

        @Override
        public void visitWildcard(Wildcard arg0) {
            BytecodeEmitter.this.writeTypeNode(arg0);
        }
        /**
         * Holds this visitor's own string slices; it is read only through decodeInner.
         */
        private static short[] INNER_TABLE = new short[] {3318, 3285, 3268, 3270, 3264, 3287, 3205, 3271, 3264, 3281, 3282, 3264, 3264, 3275, 3205, 3272, 3264, 3272, 3271, 3264, 3287, 3205, 3268, 3275, 3275, 3274, 3281, 3268, 3281, 3276, 3274, 3275, 3286};

        /**
         * Works like decodeString41 but on INNER_TABLE: each char is the table value XORed with
         * key, and the length is end minus start, so 0 to 33 gives 33 chars.
         */
        private static String decodeInner(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (INNER_TABLE[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    // XOR-decodes a slice of the string table
    private static String decodeString41(int start, int end, int key) {
        // end must not be below start, or the array size is negative and
        // NegativeArraySizeException is thrown; end past the table length throws
        // ArrayIndexOutOfBoundsException inside the loop.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The XOR result is cast to char, so only its low 16 bits become the character.
            chars[i] = (char) (ENCODED_TABLE[start + i] ^ key);
        }
        return new String(chars);
    }
}
