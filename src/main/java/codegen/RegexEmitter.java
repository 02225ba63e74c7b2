/*
 * Walks a node tree and turns each node into instruction fragments collected in the inherited
 * buffer. The field current holds the fragment being built, and buffer holds the output list. A
 * node with a body first adds its header fragment, then an opening tracker or stepper entry, then
 * the body, then the matching closing counter on that same tracker. emitBody and visitWrapper
 * briefly swap buffer for a fresh list so they can count a body's entries before choosing how to
 * wrap it. Keyword tags and counter labels are decoded from encodedChars while the class
 * initialises.
 */
package codegen;

import menu.MenuItemsBuilder;
import app.tree.BranchNode;
import nodes.ExprNode;
import nodes.Expression;
import app.io.ResourceSource;
import app.core.BottomLink;
import app.core.EntryCollector;
import app.core.Linked;
import app.core.SkippingCounter;
import app.core.Stepper;
import app.core.TerminalCounter;
import app.core.TopLink;
import app.tree5.Chain;
import app.tree5.ScopedNode;
import app.core.FontSet;
import app.ast.CloseOp;
import app.ast.Count;
import app.ast.EndOp;
import app.ast.FlagOp;
import app.ast.FlagTag;
import app.ast.Instr;
import app.ast.Indent;
import app.tree3.Assignment;
import app.tree3.Branch;
import app.tree3.Comment;
import app.tree3.Conditional;
import app.tree3.Definition;
import app.tree3.Dispatch;
import app.tree3.Element;
import app.tree3.Empty;
import app.tree3.Group;
import app.tree3.Node;
import app.tree3.Jump;
import app.tree3.Labelled;
import app.tree3.Marker;
import app.tree3.Nil;
import app.tree3.Raw;
import app.tree3.Reference;
import app.tree3.Repeat;
import app.tree3.Sequence;
import app.tree3.Text;
import app.tree3.Value;
import app.tree3.Wrapper;
import descriptor2.ClassType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Each visit method builds one header line in current, adds it to buffer, then emits any
 * nested body. Every tracker taken from MenuItemsBuilder here is closed with the matching divider
 * or footer call.
 */
public class RegexEmitter extends ExpressionCompiler {
    /**
     * Every FlagTag below and several counter labels are slices of this table, each read with its
     * own key. The start, end and key at each call site must match the table, so inserting or
     * removing entries shifts every later slice.
     */
    private static short[] encodedChars = {
        548, 566, 566, 544, 567, 561, 4871, 4887, 4864, 4868, 4878, 4009, 4011, 4025, 4015, 4197, 4199, 4210, 4197, 4206,
        5995, 5991, 5990, 6012, 5985, 5990, 6013, 5997, 596, 597, 598, 593, 581, 604, 580, 6533, 6540, 6547, 6533, 11751, 11752, 11759, 11744, 11757,
        11432, 11431, 11424, 11439, 11426, 11426, 11447, 3725, 3716, 3737, 331, 324, 1240, 1231, 1246, 1247, 1240, 1220, 5524, 5523, 5525, 5518, 5508,
        5523, 5505, 5527, 1623, 1629, 1610, 1607, 1612, 1622, 1611, 1610, 1613, 1630, 1601, 1600, 3676, 3672, 3654, 3675, 3660, 3655, 873, 885, 879,
        882, 874, 2389, 2387, 2368, 2383, 2386, 2376, 2372, 2383, 2389, 4558, 4552, 4547, 3206, 3231, 3228, 3217, 3204, 3225, 3228, 3221, 5566, 5537,
        5536, 5541, 5548, 12224, 9232, 9271, 9250, 9265, 9271, 9315, 9264, 9271, 9250, 9271, 9254, 9262, 9254, 9261, 9271, 9264, 9315, 9255,
        9260, 9326, 9268, 9259, 9258, 9263, 9254, 9315, 9249, 9263, 9260, 9248, 9256, 2830, 2857, 2876, 2863, 2857, 2941, 2862, 2857, 2876, 2857,
        2872, 2864, 2872, 2867, 2857, 2862, 2941, 2873, 2866, 2928, 2858, 2869, 2868, 2865, 2872, 2941, 2879, 2865, 2866, 2878, 2870, 2941, 2862,
        2861, 2876, 2878, 2872, 2863, 38, 1, 20, 7, 1, 85, 6, 1, 20, 1, 16, 24, 16, 27, 1, 6, 85, 1, 7, 12, 85, 23, 25, 26, 22, 30, 527, 552, 573,
        558, 552, 636, 559, 552, 573, 552, 569, 561, 569, 562, 552, 559, 636, 552, 558, 549, 636, 574, 560, 563, 575, 567, 636, 559, 556, 573, 575,
        569, 558, 4490, 4521, 4536, 4538, 4540, 4523, 4601, 4539, 4540, 4525, 4526, 4540, 4540, 4535, 4601, 4522, 4526, 4528, 4525, 4538, 4529,
        4601, 4533, 4536, 4539, 4540, 4533, 4601, 4539, 4533, 4534, 4538, 4530, 488, 459, 474, 472, 478, 457, 411, 473, 478, 463, 460,
        478, 478, 469, 411, 456, 460, 466, 463, 472, 467, 411, 471, 474, 473, 478, 471, 411, 473, 471, 468, 472, 464, 411, 393, 5904, 5939, 5922, 5920,
        5926, 5937, 5987, 5922, 5925, 5943, 5926, 5937, 5987, 5926, 5933, 5927, 5987, 5936, 5943, 5922, 5943, 5926, 5934, 5926, 5933, 5943, 5987,
        5921, 5935, 5932, 5920, 5928, 1736, 1771, 1786, 1784, 1790, 1769, 1723, 1785, 1790, 1775, 1772, 1790, 1790, 1781, 1723, 1768, 1775, 1786,
        1775, 1790, 1782, 1790, 1781, 1775, 1768, 5493, 5462, 5447, 5445, 5443, 5460, 5382, 5444, 5443, 5458, 5457, 5443, 5443, 5448, 5382, 5461,
        5457, 5455, 5458, 5445, 5454, 5382, 5450, 5447, 5444, 5443, 5450
    };

    // Decodes the slice [start, end) of encodedChars by XOR-ing each entry with key.
    private static String decodeString(int start, int end, int key) {
        // The result length is end - start. end must not be less than start, or the array
        // allocation throws; both bounds must lie within encodedChars, or indexing throws. For
        // example, decodeString(0, 6, 581) reads entries 0 to 5 and returns six characters.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The short entry is widened to int and XOR-ed with key, and the cast to char keeps
            // the low 16 bits of the result.
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Static fields initialise in source order, so encodedChars is already filled when these calls
     * run; declaring the table below them would make decodeString read null. Every tag is built
     * with 0 as its second argument.
     */
    public static final FlagTag CAPTURE_OPEN = new FlagTag(decodeString(0, 6, 581), 0);
    public static final FlagTag LOOKAHEAD = new FlagTag(decodeString(6, 11, 4965), 0);
    public static final FlagTag CHOICE = new FlagTag(decodeString(11, 15, 4042), 0);
    public static final FlagTag REPEAT = new FlagTag(decodeString(15, 20, 4102), 0);
    public static final FlagTag BACKREF = new FlagTag(decodeString(20, 28, 5896), 0);
    public static final FlagTag ANCHOR = new FlagTag(decodeString(28, 35, 560), 0);
    public static final FlagTag CONDITIONAL = new FlagTag(decodeString(35, 39, 6624), 0);
    public static final FlagTag NEGATED = new FlagTag(decodeString(39, 44, 11649), 0);
    public static final FlagTag ATOMIC = new FlagTag(decodeString(44, 51, 11470), 0);
    public static final FlagTag SEQUENCE = new FlagTag(decodeString(51, 54, 3819), 0);
    public static final FlagTag GROUP_END = new FlagTag(decodeString(54, 56, 290), 0);
    public static final FlagTag QUANTIFIER = new FlagTag(decodeString(56, 62, 1194), 0);
    public static final FlagTag CHAR_CLASS = new FlagTag(decodeString(62, 70, 5607), 0);
    public static final FlagTag LOOKBEHIND = new FlagTag(decodeString(70, 82, 1572), 0);
    public static final FlagTag ALTERNATE = new FlagTag(decodeString(82, 88, 3631), 0);
    public static final FlagTag ESCAPE = new FlagTag(decodeString(88, 93, 797), 0);
    public static final FlagTag RANGE = new FlagTag(decodeString(93, 102, 2337), 0);
    public static final FlagTag STAR = new FlagTag(decodeString(102, 105, 4538), 0);
    public static final FlagTag PLUS = new FlagTag(decodeString(105, 113, 3312), 0);
    public static final FlagTag LITERAL = new FlagTag(decodeString(113, 118, 5577), 0);

    /**
     * The target must be an app.tree.BaseInfo, or the cast throws ClassCastException. Its entries
     * are emitted first, and BOLD is appended after them.
     */
    @Override
    public void visitJump(Jump jump) {
        ((app.tree.BaseInfo) jump.target).accept(this);
        // This lands after whatever the target visit added, so it marks the end of the jump's
        // output.
        buffer.add(FontSet.BOLD);
    }

    @Override
    public void visitReturn(Jump jump) {
        // Every kind reads target as a String, so the target must hold one, or the cast throws;
        // emitLiteral then turns it into a single fragment.
        String text;
        switch (jump.kind) {
        case 0: text = (String) jump.target; break;
        default: text = (String) jump.target; break;
        }
        emitLiteral(text);
    }

    @Override
    public void visitLeaf(Definition.Leaf leaf) {
        // The header is CHOICE, a space, the source, then a colon, and it is added at once because
        // a leaf has no body.
        current = new Fragment();
        current.append(CHOICE);
        current.append(Instr.SPACE);
        leaf.source.accept(this);
        current.append(Instr.COLON);
        buffer.addFragment(current);
    }

    @Override
    public void visitBreak(Jump jump) {
        // As in visitReturn, each kind takes target as a String and hands it to emitLiteral.
        String text;
        switch (jump.kind) {
        case 0: text = (String) jump.target; break;
        default: text = (String) jump.target; break;
        }
        emitLiteral(text);
    }

    @Override
    public void visitAttribute(Group.Attribute attribute) {
        // Unlike most visits, this one appends to the existing current rather than starting a
        // fragment, so the caller must already have created one; visitGroup calls it between
        // separators on its attribute header.
        Expression expr = attribute.owner;

        // The owner expression is registered through startNode before the attribute's node, name
        // and assignment are appended, and that same expression is then visited last as the value.
        current.startNode(expr);
        attribute.node.accept(this);
        current.append(Instr.SPACE);
        current.append(identifierToken(attribute.name));
        current.append(Instr.ASSIGN);
        expr.accept(this);
    }

    @Override
    public void visitDefinition(Definition definition) {
        // The header ends with FIELD and is added before the tracker is opened, so the clauses
        // appear inside the tracker's bracket.
        current = new Fragment();
        current.append(ALTERNATE);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);
        definition.name.accept(this);
        current.append(EndOp.FIELD);
        buffer.addFragment(current);

        Linked.Tracker data = MenuItemsBuilder.addLinkedTracker(buffer);

        // Separators go only between clauses: three clauses give clause, two counters, clause, two
        // counters, clause. An empty clause list leaves just the opening tracker and its closing
        // counter.
        Iterator<Definition.Clause> iter = definition.clauses.iterator();
        if (iter.hasNext()) {
            while (true) {
                iter.next().accept(this);
                if (!iter.hasNext()) {
                    break;
                }
                buffer.add(new SkippingCounter(0, 1, 1, 17, decodeString(247, 280, 4569)));
                buffer.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 11, decodeString(280, 315, 443)));
            }
        }

        MenuItemsBuilder.addTrackerGroupCounter(buffer, data);
        // This trailing counter sits outside the tracker bracket and follows every definition,
        // including one with no clauses.
        buffer.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 11, decodeString(315, 347, 5955)));
    }

    @Override
    public void visitReference(Reference reference) {
        // A one-line statement: an EMPTY prefix, the target, then END and the EMPTY suffix, with
        // no body.
        current = new Fragment();
        current.append(FlagOp.EMPTY);
        reference.target.accept(this);
        current.append(Instr.END);
        current.append(EndOp.EMPTY);
        buffer.addFragment(current);
    }

    @Override
    public void visitReport(ScopedNode iteration) {
        // The header is not added here; emitBody appends FIELD, adds the fragment and emits the
        // body, so it must be the last call.
        current = new Fragment();
        current.append(SEQUENCE);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);
        iteration.scope.accept(this);
        current.append(Instr.SPACE);
        current.append(identifierToken(iteration.source.label));
        current.append(Instr.BIND);
        iteration.type.accept(this);
        emitBody(iteration.parent);
    }

    @Override
    public void visitWrapper(Wrapper wrapper) {
        current = new Fragment();
        // The header uses the same GROUP_END, DELTA and FIELD sequence as visitBranch and the
        // wrapper arm of emitAlternatives.
        current.append(GROUP_END);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);
        wrapper.source.accept(this);
        current.append(EndOp.FIELD);
        buffer.addFragment(current);

        Element inner = wrapper.inner;
        // With no inner element, only BOLD follows the header and no bracket is opened.
        if (inner == null) {
            buffer.add(FontSet.BOLD);
            return;
        }

        // The inner element is emitted into a fresh list, so the bracket entries can be placed in
        // saved ahead of the body. buffer must be restored at the end so later visits write to the
        // outer list.
        ExpressionCompiler.InstructionBuffer saved = buffer;
        buffer = new ExpressionCompiler.InstructionBuffer();
        inner.accept(this);

        // Wrapping depends on inner.size(), not on how many buffer were collected. With size
        // 0 the collected buffer are dropped and only FontSet.BOLD reaches the outer list.
        switch (inner.size()) {
        case 0:
            saved.add(FontSet.BOLD);
            break;
        case 1:
            // A single body element is wrapped in a stepper pair rather than a tracker pair, as in
            // emitBody.
            Stepper wrapperData = MenuItemsBuilder.addDoubleStepper(saved);
            saved.addAll(buffer);
            MenuItemsBuilder.addOptionalStepperCounter(saved, wrapperData);
            break;
        default:
            Linked.Tracker toolbarData = MenuItemsBuilder.addLinkedTracker(saved);
            saved.addAll(buffer);
            MenuItemsBuilder.addTrackerGroupCounter(saved, toolbarData);
            break;
        }

        // Restoring buffer returns the outer list for every following visit.
        buffer = saved;
    }

    @Override
    public void visitMarker(Marker marker) {
        // The header stays open here; emitBody closes it with FIELD and adds it.
        current = new Fragment();
        current.append(LITERAL);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);
        marker.source.accept(this);

        emitBody(marker.target);
    }

    @Override
    public void visitBranch(Branch branch) {
        // The header is added before the tracker, so the tracker brackets only branch.inner.
        current = new Fragment();
        current.append(GROUP_END);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);
        branch.source.accept(this);
        current.append(EndOp.FIELD);
        buffer.addFragment(current);

        Linked.Tracker data = MenuItemsBuilder.addLinkedTracker(buffer);
        branch.inner.accept(this);
        MenuItemsBuilder.addTrackerGroupCounter(buffer, data);
        // The same tracker data is passed on, so every alternative arm opens and closes on the
        // tracker of this branch.
        emitAlternatives(branch.alternative, data);
    }

    @Override
    public void visitValue(Value value) {
        value.content.accept(this);
    }

    @Override
    public void visitNote(Chain chain) {
        current = new Fragment();
        current.append(SEQUENCE);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);

        // The annotation and left parts are optional and add nothing when null.
        if (chain.annotation != null) {
            chain.annotation.accept(this);
        }
        if (chain.left != null) {
            chain.left.accept(this);
        }

        // Each of operand and right appends either END when absent or SEPARATOR then its value.
        // For example, a missing operand with a present right gives END, SEPARATOR, right.
        if (chain.operand == null) {
            current.append(Instr.END);
        }
        else {
            current.append(Instr.SEPARATOR);
            chain.operand.accept(this);
        }

        if (chain.right == null) {
            current.append(Instr.END);
        }
        else {
            current.append(Instr.SEPARATOR);
            chain.right.accept(this);
        }

        // emitBody appends FIELD to this header, adds it and emits the scope.
        emitBody(chain.scope);
    }

    @Override
    public void visitRaw(Raw raw) {
        // Like visitReference, with ESCAPE and a space between the EMPTY prefix and the content.
        current = new Fragment();
        current.append(FlagOp.EMPTY);
        current.append(ESCAPE);
        current.append(Instr.SPACE);
        raw.content.accept(this);
        current.append(Instr.END);
        current.append(EndOp.EMPTY);
        buffer.addFragment(current);
    }

    @Override
    public void visitText(Text mention) {
        // With null content the fragment is just LOOKAHEAD then END; otherwise the content is
        // added as an identifier token after a space.
        current = new Fragment();
        current.append(LOOKAHEAD);
        if (mention.content != null) {
            current.append(Instr.SPACE);
            current.append(identifierToken(mention.content));
        }
        current.append(Instr.END);
        buffer.addFragment(current);
    }

    @Override
    public void visitNil(Nil nil) {
        // A nil node adds a single SERIF entry and no fragment.
        buffer.add(FontSet.SERIF);
    }

    @Override
    public void visitGroup(Group group) {
        // data is the tracker that every later section of the group opens and closes on, and it is
        // set by either branch below.
        Linked.Tracker data;

        List<Group.Attribute> attributes = group.tags;
        // Without tags, the group opens with a BottomLink and a SkippingCounter, and the tracker
        // comes from the link instead of from MenuItemsBuilder.
        if (attributes == null) {
            Linked link = new BottomLink(0, 1, 2, 14, decodeString(188, 214, 117));
            buffer.add(link);
            buffer.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 14, decodeString(214, 247, 604)));
            data = link.tracker;
        }
        else {
            // A non-null tags list must hold at least one entry, because attributes.get(0) is read
            // without a size check.
            int attributeCount = attributes.size();

            current = new Fragment();
            current.append(STAR);
            // Only a single attribute gets a space before EPSILON; with two or more, EPSILON
            // directly follows STAR.
            if (attributeCount == 1) {
                current.append(Instr.SPACE);
            }
            current.append(FlagOp.EPSILON);
            visitAttribute(attributes.get(0));

            for (int i = 1; i < attributeCount; i++) {
                current.append(Instr.SEPARATOR);
                visitAttribute(attributes.get(i));
            }

            current.append(EndOp.FIELD_ALIAS);
            buffer.addFragment(current);

            data = MenuItemsBuilder.addLinkedTracker(buffer);
        }

        // bodyStart marks where the head's entries begin; if there are no tags and no tail, the
        // head is the body checked at the end.
        int bodyStart = buffer.size();
        group.head.accept(this);

        // linkStart..bodyStart spans the linking entries emitted just before the last body
        int linkStart;
        ArrayList<Group.Tag> tags = group.attributes;
        if (tags != null) {
            int nextBodyStart = bodyStart;
            // For each tag, the previous section is closed, a REPEAT header is built as OPEN, the
            // node, ALTERNATIVE-separated names, a space, the text and CLOSE_PAREN, and the tag's
            // owner body follows a tracked link entry.
            for (Group.Tag tag : tags) {
                MenuItemsBuilder.addTrackerGroupCounter(buffer, data);

                ClassType node = tag.node;

                current = new Fragment();
                current.append(REPEAT);
                current.append(Instr.OPEN);
                node.accept(this);

                ArrayList<ClassType> names = tag.NAMES;

                if (names != null) {
                    for (ClassType name : names) {
                        current.append(Instr.ALTERNATIVE);
                        name.accept(this);
                    }
                }

                current.append(Instr.SPACE);
                current.append(identifierToken(tag.getText()));
                current.append(Instr.CLOSE_PAREN);

                int lvl = tag.level;
                // A non-zero level is passed to startLine on the tag header; level 0 leaves the
                // line unchanged.
                if (lvl != 0) {
                    current.startLine(lvl);
                }

                buffer.addFragment(current);
                // Within each tag, bodyStart is taken before the link entries and nextBodyStart
                // after them, so only the last tag's values survive the loop. For example, a size
                // of 10 before addTrackedLinked, which adds k entries, gives linkStart 10 and
                // bodyStart 10 + k.
                bodyStart = buffer.size();
                MenuItemsBuilder.addTrackedLinked(buffer, data);
                nextBodyStart = buffer.size();
                tag.owner.accept(this);
            }
            linkStart = bodyStart;
            bodyStart = nextBodyStart;
        }
        else {
            // With no tags, linkStart equals bodyStart, so an empty head removes nothing.
            linkStart = bodyStart;
        }

        if (group.tail != null) {
            MenuItemsBuilder.addTrackerGroupCounter(buffer, data);

            current = new Fragment();
            current.append(ATOMIC);
            buffer.addFragment(current);
            // linkStart is taken after the ATOMIC header is added, so a later collapse removes
            // only the link entries and keeps the header.
            linkStart = buffer.size();

            MenuItemsBuilder.addTrackedLinked(buffer, data);

            bodyStart = buffer.size();
            group.tail.accept(this);
        }

        // an empty last body collapses into an empty block on the preceding line
        if (bodyStart == buffer.size()) {
            // When the last body added nothing, its link entries from linkStart to bodyStart are
            // removed and no closing counter is written. For example, an empty tail after one
            // added link entry at index 20 removes just index 20.
            buffer.subList(linkStart, bodyStart).clear();

            // Lands on the last current created. That is the final header line only when the last
            // body built no current of its own.
            current.append(Instr.SPACE);
            current.append(Instr.EMPTY_BLOCK);
        }
        else {
            // A non-empty last body closes its section on the shared tracker.
            MenuItemsBuilder.addTrackerGroupCounter(buffer, data);
        }
    }

    @Override
    public void visitFragment(app.tree3.Fragment text) {
        current = new Fragment();
        current.append(LOOKBEHIND);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);
        text.source.accept(this);
        current.append(EndOp.FIELD);

        Element spec = text.target;

        // The header is added to buffer only once the branch is chosen, so a missing target can
        // still append an inline empty block to it.
        if (spec != null) {
            buffer.addFragment(current);

            Linked.Tracker data = MenuItemsBuilder.addLinkedTracker(buffer);
            spec.accept(this);
            MenuItemsBuilder.addTrackerGroupCounter(buffer, data);
        }
        else {
            current.append(Instr.SPACE);
            current.append(Instr.EMPTY_BLOCK);
            buffer.addFragment(current);
        }
    }

    @Override
    public void visitDispatch(Dispatch dispatch) {
        current = new Fragment();
        current.append(FlagOp.EMPTY);
        // The flag puts NEGATED and a space before the condition.
        if (dispatch.flag) {
            current.append(NEGATED);
            current.append(Instr.SPACE);
        }
        dispatch.condition.accept(this);

        current.append(Instr.SPACE);
        ((BranchNode) dispatch).target.accept(this);
        current.append(Instr.END);
        current.append(EndOp.EMPTY);
        buffer.addFragment(current);
    }

    @Override
    public void visitConditional(Conditional conditional) {
        // The body is bracketed by a TopLink and SkippingCounter, and the test header is built
        // only after the closing counter, so the test follows the body in the output.
        Linked link = new TopLink(0, 1, 2, 14, decodeString(119, 150, 9283));
        buffer.add(link);
        buffer.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 14, decodeString(150, 188, 2909)));
        Linked.Tracker data = link.tracker;

        Element value = conditional.body;
        // A null body leaves the bracket empty, but it is still closed.
        if (value != null) {
            value.accept(this);
        }

        MenuItemsBuilder.addTrackerGroupCounter(buffer, data);

        current = new Fragment();
        current.append(LITERAL);
        current.append(Instr.SPACE);
        current.append(FlagOp.DELTA);

        conditional.test.accept(this);
        // The test header ends with both FIELD and END before it is added.
        current.append(EndOp.FIELD);
        current.append(Instr.END);
        buffer.addFragment(current);
    }

    @Override
    public void visitRepeat(Repeat repeat) {
        current = new Fragment();
        current.append(FlagOp.EMPTY);
        // startLine receives repeat.count before QUANTIFIER is appended, so the count applies to
        // this fragment's line.
        current.startLine(repeat.count);
        current.append(QUANTIFIER);
        current.append(Instr.SPACE);
        repeat.body.accept(this);
        current.append(Instr.END);
        current.append(EndOp.EMPTY);
        buffer.addFragment(current);
    }

    @Override
    public void visitLabelled(Labelled labelled) {
        current = new Fragment();
        current.append(identifierToken(labelled.label));
        current.append(Instr.COLON);

        // Without a body, the label fragment ends at the colon; otherwise a space is added and the
        // body is emitted as its own entries after the label fragment.
        if (labelled.body == null) {
            buffer.addFragment(current);
        }
        else {
            current.append(Instr.SPACE);
            buffer.addFragment(current);
            labelled.body.accept(this);
        }
    }

    @Override
    public void visitAssignment(Assignment assignment) {
        current = new Fragment();
        current.append(FlagOp.EMPTY);
        current.append(CAPTURE_OPEN);
        current.append(Instr.SPACE);
        assignment.target.accept(this);

        ExprNode value = assignment.value;
        // BIND and the value appear only when a value is present; the statement always ends with
        // END and the EMPTY suffix.
        if (value != null) {
            current.append(Instr.BIND);
            value.accept(this);
        }
        current.append(Instr.END);
        current.append(EndOp.EMPTY);
        buffer.addFragment(current);
    }

    @Override
    public void visitSequence(Sequence sequence) {
        // The element count comes from size(), and the iterator is advanced that many times, so it
        // must yield at least size() nodes. A TerminalCounter goes between consecutive nodes:
        // three nodes give two counters.
        int count = sequence.size();
        if (count > 0) {
            Iterator<Node> iter = sequence.iterator();
            iter.next().accept(this);

            for (int i = 1; i < count; i++) {
                buffer.add(new TerminalCounter(0, 1, Integer.MAX_VALUE, 12, decodeString(347, 372, 1691)));
                iter.next().accept(this);
            }
        }
    }

    @Override
    public void visitComment(Comment comment) {
        current = new Fragment();
        // Built like visitText, with BACKREF as the leading tag.
        current.append(BACKREF);

        if (comment.content != null) {
            current.append(Instr.SPACE);
            current.append(identifierToken(comment.content));
        }
        current.append(Instr.END);
        buffer.addFragment(current);
    }

    @Override
    public void visitSingle(Definition.Single entry) {
        // The item comes first, then a terminal counter, then the owner, then the spacer counter.
        entry.item.accept(this);
        // Help items separate the head from the body. A spacer always closes the entry.
        MenuItemsBuilder.addTerminalCounter(buffer);
        entry.owner.accept(this);
        buffer.add(new SkippingCounter(0, 1, 1, 21, "spacer after switch block"));
    }

    @Override
    public void visitGroupItems(Definition.Group block) {
        // A TerminalCounter separates consecutive items, with none after the last; with no items,
        // only the closing counter, owner and spacer are emitted.
        List<Definition.Item> items = block.items;
        Iterator<Definition.Item> iter = items.iterator();
        if (iter.hasNext()) {
            while (true) {
                iter.next().accept(this);

                if (!iter.hasNext()) {
                    break;
                }

                buffer.add(new TerminalCounter(0, 1, 1, 16, decodeString(372, 399, 5414)));
            }
        }

        MenuItemsBuilder.addTerminalCounter(buffer);
        block.owner.accept(this);
        buffer.add(new SkippingCounter(0, 1, 1, 21, "spacer after switch block"));
    }

    public RegexEmitter(ResourceSource fileSystem, String root, int symbolCount, EntryCollector collector) {
        // All four arguments pass straight to ExpressionCompiler.
        super(fileSystem, root, symbolCount, collector);
    }

    public void emitLiteral(String text) {
        current = new Fragment();
        current.append(Indent.ONE);

        // The delimiter set is the one-entry slice 118 to 119, so text splits on a single
        // character.
        StringTokenizer tokenizer = new StringTokenizer(text, decodeString(118, 119, 12234));
        while (tokenizer.hasMoreTokens()) {
            // Each token is followed by Count.ONE; the removal below then swaps the last count for
            // CloseOp.ONE. For example, tokens a and b give Indent.ONE, a, Count.ONE, b,
            // CloseOp.ONE.
            current.append(new Instr(tokenizer.nextToken()));
            current.append(Count.ONE);
        }

        // This removes the last element of current; with at least one token, that is the trailing
        // Count.ONE.
        current.remove(current.size() - 1);
        current.append(CloseOp.ONE);
        buffer.addFragment(current);
    }

    @Override
    public void visitBlank(Definition.Blank blank) {
        current = new Fragment();
        // A blank entry is just ANCHOR and a colon, with no body.
        current.append(ANCHOR);
        current.append(Instr.COLON);
        buffer.addFragment(current);
    }

    public void emitAlternatives(Element element, Linked.Tracker data) {
        Element e = element;
        Element first;
        // A list holding exactly one element is unwrapped, so that element is tested as a branch
        // or wrapper; other lists and plain elements are used as they are.
        if (element.isList() && element.size() == 1) {
            first = element.getFirst();
        }
        else {
            first = e;
        }

        current = new Fragment();
        current.append(CONDITIONAL);

        // A branch arm emits its header and owner body between a tracked link and a closing
        // counter, then recurses on getNext with the same tracker. A chain of n branches therefore
        // nests n calls deep.
        if (first.isBranch()) {
            current.append(Instr.SPACE);
            current.append(GROUP_END);
            current.append(Instr.SPACE);
            current.append(FlagOp.DELTA);
            first.getTarget().accept(this);

            current.append(EndOp.FIELD);
            buffer.addFragment(current);

            MenuItemsBuilder.addTrackedLinked(buffer, data);

            first.getOwner().accept(this);
            MenuItemsBuilder.addTrackerGroupCounter(buffer, data);
            emitAlternatives(first.getNext(), data);
            return;
        }
        else if (first.isWrapper()) {
            current.append(Instr.SPACE);
            current.append(GROUP_END);
            current.append(Instr.SPACE);
            current.append(FlagOp.DELTA);
            first.getTarget().accept(this);
            current.append(EndOp.FIELD);
            buffer.addFragment(current);

            MenuItemsBuilder.addTrackedLinked(buffer, data);
            e = first.getOwner();
        }
        else {
            // Any other element gets the bare CONDITIONAL header and is itself emitted as the
            // body.
            buffer.addFragment(current);
            MenuItemsBuilder.addTrackedLinked(buffer, data);
        }

        // e is either the original element or the wrapper's owner, depending on the arm taken
        // above.
        e.accept(this);
        MenuItemsBuilder.addTrackerGroupCounter(buffer, data);
    }

    public void emitBody(Element element) {
        // Callers leave the header open; emitBody finishes it with FIELD and adds it before any
        // body entries.
        current.append(EndOp.FIELD);
        buffer.addFragment(current);

        // With a null element, END is appended after the header has already been added, and no
        // bracket is written.
        if (element == null) {
            current.append(Instr.END);
            return;
        }

        // the body is emitted into a fresh list first, so it can be wrapped according to its length
        ExpressionCompiler.InstructionBuffer saved = buffer;
        buffer = new ExpressionCompiler.InstructionBuffer();
        element.accept(this);
        // Zero buffer stay inline on the header. One is wrapped in an account/footer pair.
        // More are wrapped in a toolbar/divider pair.
        switch (buffer.size()) {
        case 0:
            // END is appended to current after the body visit, so it reaches the header only if
            // that visit did not replace current.
            current.append(Instr.END);
            break;
        case 1:
            Stepper wrapperData = MenuItemsBuilder.addDoubleStepper(saved);
            saved.addAll(buffer);
            MenuItemsBuilder.addOptionalStepperCounter(saved, wrapperData);
            break;
        default:
            Linked.Tracker toolbarData = MenuItemsBuilder.addLinkedTracker(saved);
            saved.addAll(buffer);
            MenuItemsBuilder.addTrackerGroupCounter(saved, toolbarData);
            break;
        }

        // Restoring buffer sends every later entry back to the caller's list.
        buffer = saved;
    }

}
