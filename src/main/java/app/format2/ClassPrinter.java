/*
 * Renders one method as text through an Emitter: a header line, a line of leftover flags, a
 * listing of its instructions, its attributes, and a table built from its resolved code data.
 * write builds the header from the MethodSignature. When the method resolves to code data with
 * instructions, it feeds each one to an InstructionPrinter, a visitor that prints one line per
 * instruction and uses the code data's variable table to show names instead of slot numbers. Each
 * attribute packet other than ItemListPacket then goes to printAttribute, which picks a layout
 * from the attribute's name. Fixed text comes from decodeString, which reads the class-level
 * encodedStrings table.
 */
package app.format2;

import analysis.frame.DisplayName;
import analysis.frame.ElementTag;
import analysis.frame.Instruction;
import analysis.frame.InstructionVisitor;
import analysis.frame.MemberRef;
import analysis.frame.Unusable;
import analysis.frame.VarIndexes;

import app.protocol.BytePayloadPacket;
import app.protocol.ConfigEntry;
import app.protocol.EdgeListPacket;
import app.protocol.IntRange;
import app.protocol.ItemListPacket;
import app.protocol.ListPacket;
import app.protocol.NameValuePair;
import app.protocol.NodeUpdater;
import app.protocol.SignaturePacket;
import app.protocol.RangeListPacket;

import app.types.AbstractClassType;
import app.types.Annotation;
import app.types.BitFlags;
import app.types.CachedTypeResolver;
import app.types.ClassData;
import app.types.ClassData2;
import app.types.TypeVisitor;
import app.types.ContainerNode;
import app.types.Label;
import app.types.ArrayTypeRange;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.SegmentList;
import app.types.SwitchTable;
import app.types.TypeNode;
import app.types.TypeVariable;
import app.types.TypedNode;

import app.codec2.DescriptorPrinter;
import app.codec2.Emitter;
import app.codec2.LazyHolder;
import app.codec2.PrintContext;
import app.codec2.Style;
import app.codec2.StringEmitter;

import app.collect.Strings;
import codec2.Checks;
import text.Formatter;
import app.util8.CoreUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Formatter whose write method renders a whole method; printAttribute and printBytes are public,
 * so single attributes can also be printed on their own.
 */
public class ClassPrinter extends BaseFormatter {

    /**
     * The holder is only checked when it and its context are non-null, and nothing read from it
     * affects the result. Every returned FormatOptions has all five switches on, so callers'
     * checks of these options always pass.
     */
    public static FormatOptions createOptions(LazyHolder holder) {
        if (holder != null && holder.get() != null) {
            PrintContext config = holder.get();
            Objects.requireNonNull(config);
        }
        FormatOptions options = new FormatOptions();
        options.showModifiers = true;
        options.showTypeParams = true;
        options.showAnnotations = true;
        options.showSuperTypes = true;
        options.showBodies = true;
        return options;
    }

    /**
     * Writes the header line first, then the flag line, the instruction listing, the attributes
     * and the member table, in that order. Most blocks are wrapped in indent and dedent so that
     * each one nests one level under the header.
     */
    @Override
    public void write(MethodSignature method, Emitter output, LazyHolder holder) {
        // options and options2 come from the same factory with the same holder, so they hold equal
        // settings; options gates attributes and options2 gates the flag line.
        FormatOptions options = createOptions(holder);
        Style displayMode = Style.FULL;
        String methodName = method.methodName;
        // Flags are packed into a single long so that fixed masks can select subsets below.
        long methodFlags = BitFlags.toLong(method.flags, 4);
        List<String> writtenFlags = new ArrayList<>();
        FormatOptions options2 = createOptions(holder);
        // When the method name equals this fixed decoded name, the header is reduced to a keyword
        // and fixed text, with no flags, types, parameters or thrown types.
        boolean isConstructor = decodeString(0, 8, 2630).equals(methodName);
        // This separator goes between type parameters, between parameters, between thrown types
        // and between names on the flag line.
        String signatureSeparator = decodeString(8, 10, 1677);
        if (isConstructor) {
            output.writeKeyword(decodeString(10, 16, 7096));
            output.append(decodeString(16, 19, 9226));
        } else {
            // Only the bits in mask 0xd3f are written as modifiers; for example, flags 0x1009 give
            // 0x009, since bit 0x1000 lies outside the mask.
            long applicableFlags = methodFlags & 0xd3fL;
            EnumSet<BitFlags.Flag> applicableSet = BitFlags.toEnumSet(applicableFlags, 4);
            Iterator<BitFlags.Flag> it = applicableSet.iterator();
            while (it.hasNext()) {
                BitFlags.Flag flag = it.next();
                // The header uses each flag's label, while the flag line further down uses the
                // enum name.
                writtenFlags.add(flag.label);
            }
            // Each keyword is followed by one space, so the return type starts right after the
            // last modifier.
            if (applicableSet.size() > 0) {
                for (int i = 0; i < writtenFlags.size(); i++) {
                    output.writeKeyword(writtenFlags.get(i));
                    output.writeChar(' ');
                }
            }
            List<TypeVariable> typeParams = method.typeVariables;
            // Type parameters are printed only when there is at least one, enclosed in fixed
            // decoded text and followed by a space before the return type.
            if (!typeParams.isEmpty()) {
                output.append(decodeString(19, 20, 4663));
                for (int i2 = 0; i2 < typeParams.size(); i2++) {
                    if (i2 != 0) {
                        output.append(signatureSeparator);
                    }
                    DescriptorPrinter.printType(output, typeParams.get(i2), displayMode, true);
                }
                output.append(decodeString(20, 21, 9113));
                output.writeChar(' ');
            }
            DescriptorPrinter.printType(output, method.returnType, displayMode, false);
            output.writeChar(' ');
            // The name is written as a reference to the method, so the emitter can link it back to
            // its signature.
            output.appendReference(methodName, method);
            output.append(decodeString(21, 22, 1531));
            List<ContainerNode> methodParams = method.children;
            for (int i3 = 0; i3 < methodParams.size(); i3++) {
                if (i3 != 0) {
                    output.append(signatureSeparator);
                }
                ContainerNode paramNode = methodParams.get(i3);
                // The component-type form is used only when the masked flag bit is set and this is
                // the last parameter; every other parameter prints its declared type.
                if (!BitFlags.hasFlag(methodFlags, 17179869312L) || i3 != methodParams.size() - 1) {
                    DescriptorPrinter.printType(output, paramNode.type, displayMode, false);
                } else {
                    // the last parameter of a variable-arity method is printed as its component type
                    DescriptorPrinter.printType(output, paramNode.type.getComponentType(), displayMode, false);
                    output.append(decodeString(22, 25, 4663));
                }
                output.writeChar(' ');
                String paramName = paramNode.getDisplayName();
                // A parameter with no display name gets a generated name formatted from its
                // zero-based position, so parameter 2 gets a name built from the value 2.
                if (Strings.isNullOrEmpty(paramName)) {
                    Object[] objArr = {Integer.valueOf(i3)};
                    output.printFormatted(decodeString(25, 28, 4533), objArr);
                } else {
                    output.append(paramName);
                }
            }
            output.append(decodeString(28, 29, 5953));
            // The thrown-types keyword is written only when the list is non-empty, so methods
            // without thrown types end right after the parameter list.
            List<TypeNode> exceptions = method.thrownTypes;
            if (!exceptions.isEmpty()) {
                output.writeKeyword(decodeString(29, 37, 6435));
                for (int i4 = 0; i4 < exceptions.size(); i4++) {
                    if (i4 != 0) {
                        output.append(signatureSeparator);
                    }
                    DescriptorPrinter.printType(output, exceptions.get(i4), displayMode, false);
                }
            }
        }
        // Runs for both header forms and ends the header line.
        output.append(decodeString(37, 38, 5725));
        output.newLine();
        // The same list is reused for the flag line, so it has to be emptied of the header labels
        // first.
        writtenFlags.clear();
        // Clears bits 0x2c0 and keeps every other flag; for example, flags 0x2c1 leave only 0x001
        // for this line.
        EnumSet<BitFlags.Flag> remaining = BitFlags.toEnumSet(~0x2c0L & methodFlags, 4);
        Iterator<BitFlags.Flag> it2 = remaining.iterator();
        while (it2.hasNext()) {
            BitFlags.Flag flag2 = it2.next();
            writtenFlags.add(flag2.name());
        }
        // showSuperTypes is always true here, so only an empty flag set suppresses the line.
        if (!writtenFlags.isEmpty() && options2.showSuperTypes) {
            output.indent();
            try {
                output.writeLabel(decodeString(38, 43, 2729));
                output.append(decodeString(43, 45, 1355));
                int i5 = 0;
                while (i5 < writtenFlags.size()) {
                    if (i5 != 0) {
                        output.append(signatureSeparator);
                    }
                    output.append(writtenFlags.get(i5));
                    i5++;
                }
                output.newLine();
            } finally {
                output.dedent();
            }
        }
        // The instruction listing appears only when the method resolves to code data; with null,
        // nothing is printed for this block.
        ClassData2 codeData = method.resolveCached();
        String indent = decodeString(45, 46, 1056);
        if (codeData != null) {
            createOptions(holder);
            output.indent();
            try {
                output.writeLabel(decodeString(46, 50, 6434));
                output.append(indent);
                AbstractList<Instruction> programInstructions = codeData.nameTable;
                // An empty instruction list still gets its label and indent, but no
                // InstructionPrinter is created.
                if (!programInstructions.isEmpty()) {
                    // holder and its context must be non-null whenever the method has
                    // instructions, because they are read here without a check.
                    boolean verbose = holder.get().verbose;
                    int[] addrToPcMap = null;
                    if (verbose) {
                        // Looks up a sub-packet by fixed name and casts it, so a packet found
                        // under that name must be a RangeListPacket.
                        RangeListPacket lineTable = (RangeListPacket) NodeUpdater.find(decodeString(50, 65, 5585), method.subPackets);
                        if (lineTable != null) {
                            // The array is indexed by instruction offset; -1 marks an offset with
                            // no entry, and visitNode skips those.
                            int[] newMap = new int[codeData.lastFlags];
                            Arrays.fill(newMap, -1);
                            for (IntRange range : lineTable.ranges) {
                                int idx = range.start;
                                // A range starting at or past the current length grows the array
                                // to fit. For example, a length of 4 and a start of 6 give a
                                // length of 7.
                                if (idx >= newMap.length) {
                                    newMap = Arrays.copyOf(newMap, idx + 1);
                                }
                                // When two ranges share a start, the later one overwrites the
                                // earlier one.
                                newMap[range.start] = range.end;
                            }
                            addrToPcMap = newMap;
                        }
                    }
                    // addrToPcMap stays null unless verbose is set and the table exists, in which
                    // case the printer prints no extra lines.
                    InstructionPrinter iprinter = new InstructionPrinter(output, method, holder.get(), addrToPcMap);
                    for (Instruction instr : programInstructions) {
                        iprinter.visitNode(instr);
                    }
                }
            } finally {
                output.dedent();
            }
        }
        // Attributes are printed in packet order; ItemListPacket entries are skipped here.
        for (NodeUpdater attr : method.subPackets) {
            if (!(attr instanceof ItemListPacket) && options.showBodies) {
                printAttribute(output, method, attr);
            }
        }
        String formatSuffix = decodeString(65, 66, 3409);
        String columnSeparator = decodeString(66, 68, 7170);
        String numberFormat = decodeString(68, 74, 1059);
        // Resolves the code data again; with null, the member table below is skipped.
        ClassData2 mss = method.resolveCached();
        if (mss != null) {
            List<MemberRef> mergedList = mss.typeCache;
            List<Unusable> aotList = Collections.emptyList();
            if (!mergedList.isEmpty()) {
                output.indent();
                try {
                    // The column is at least 4 wide and grows to the longest qualified type name.
                    // For example, names of length 3 and 16 give 16.
                    int componentWidth = 4;
                    for (MemberRef mi : mergedList) {
                        TypeNode memberType = mi.type;
                        if (memberType != null) {
                            int len = memberType.getQualifiedName().length();
                            if (len > componentWidth) {
                                componentWidth = len;
                            }
                        }
                    }
                    output.writeLabel(decodeString(74, 84, 4087));
                    output.append(indent);
                    output.indent();
                    try {
                        output.append(decodeString(84, 105, 7860));
                        output.newLine();
                        // The row format is built by joining fixed text, the computed width and a
                        // suffix, so the type column lines up under this header.
                        output.printFormatted(decodeString(105, 137, 1089) + componentWidth + formatSuffix, decodeString(137, 141, 3528));
                        output.newLine();
                        // The dash rule is exactly as wide as the type column.
                        output.printFormatted(decodeString(141, 173, 9689) + componentWidth + formatSuffix, Strings.repeat('-', componentWidth));
                        output.newLine();
                        for (MemberRef mi2 : mergedList) {
                            boolean nativ = false;
                            TypeNode tn = mi2.type;
                            // An entry with no type is resolved by a fixed name through the
                            // owner's resolver, or through the shared CachedTypeResolver when
                            // there is no owner, and is then shown as fixed text instead of a
                            // type.
                            if (tn == null) {
                                nativ = true;
                                Annotation ctx = mss.context.owner;
                                TypeVisitor resolver = ctx != null ? ctx.resolver : CachedTypeResolver.getInstance();
                                tn = resolver.findType(decodeString(173, 192, 1406));
                            }
                            // The four columns are the enclosing range's start offset, the offset
                            // after its end, the name range's start offset and the offset after
                            // its end, each in the same number format.
                            output.print(String.format(numberFormat, Integer.valueOf(mi2.enclosing.start.offset)));
                            output.append(columnSeparator);
                            output.print(String.format(numberFormat, Integer.valueOf(mi2.enclosing.end.getNextOffset())));
                            output.append(columnSeparator);
                            output.print(String.format(numberFormat, Integer.valueOf(mi2.name.start.offset)));
                            output.append(columnSeparator);
                            output.print(String.format(numberFormat, Integer.valueOf(mi2.name.end.getNextOffset())));
                            output.append(columnSeparator);
                            if (nativ) {
                                output.appendReference(decodeString(192, 195, 4990), tn);
                            } else {
                                DescriptorPrinter.printType(output, tn, Style.SIMPLE);
                            }
                            output.newLine();
                        }
                    } finally {
                        output.dedent();
                    }
                } finally {
                    output.dedent();
                }
            }
            if (!aotList.isEmpty()) {
                output.indent();
                try {
                    output.writeLabel(decodeString(195, 211, 3467));
                    output.append(indent);
                    output.indent();
                    try {
                        for (Unusable hs : aotList) {
                            Objects.requireNonNull(hs);
                            DescriptorPrinter.printValue(output, null);
                            output.writeChar(' ');
                            DescriptorPrinter.printValue(output, null);
                            output.newLine();
                        }
                    } finally {
                        output.dedent();
                    }
                } finally {
                    output.dedent();
                }
            }
        }
    }

    /**
     * Prints the attribute name, then each byte as a space and two uppercase hex digits, all on
     * one line.
     */
    public final void printBytes(Emitter output, BytePayloadPacket attr) {
        output.writeLabel(attr.name);
        output.append(decodeString(211, 212, 4610));
        byte[] bytes = attr.data;
        for (byte b : bytes) {
            // Masking with 255 turns a signed byte into 0 to 255. For example, -1 becomes 255 and
            // prints as FF.
            int b2 = b & 255;
            output.writeChar(' ');
            // Values below 16 get a leading zero, so 10 prints as 0A.
            output.writeChar(b2 < 16 ? '0' : HEX_DIGITS[b2 >> 4]);
            output.writeChar(HEX_DIGITS[b2 & 15]);
        }
        output.newLine();
    }

    /**
     * Byte payloads are dumped in hex. Other attributes are matched by name to one of four
     * layouts, and any unmatched name prints nothing.
     */
    public final void printAttribute(Emitter output, MethodSignature method, NodeUpdater attr) {
        String columnSeparator = decodeString(212, 214, 5125);
        String formatPrefix = decodeString(214, 218, 1651);
        // The early return still runs the finally block, so the indent is undone.
        if (attr instanceof BytePayloadPacket) {
            output.indent();
            try {
                BytePayloadPacket bappacket = (BytePayloadPacket) attr;
                printBytes(output, bappacket);
                return;
            } finally {
                output.dedent();
            }
        }
        String attrName = attr.name;
        String listAttrName = decodeString(218, 228, 5550);
        String qualifiedAttrName = decodeString(228, 250, 4800);
        // 1: type list, 2: flag table, 3: entry table, 4: descriptor check
        int kind = 0;
        // Two different names both select the entry table. The one equal to qualifiedAttrName
        // later switches to qualified names and Style.SIMPLE.
        if (attrName.equals(decodeString(277, 293, 8372))) {
            kind = 2;
        } else if (attrName.equals(decodeString(268, 277, 6898))) {
            kind = 4;
        } else if (attrName.equals(qualifiedAttrName)) {
            kind = 3;
        } else if (attrName.equals(listAttrName)) {
            kind = 1;
        } else if (attrName.equals(decodeString(250, 268, 5097))) {
            kind = 3;
        }
        String formatEnd = decodeString(293, 294, 5081);
        String firstHeader = decodeString(294, 298, 1040);
        String nameFormatEnd = decodeString(298, 301, 1156);
        String widthSeparator = decodeString(301, 308, 5822);
        String attrIndent = decodeString(308, 309, 2769);
        // Each case casts attr to the packet class that its name implies; a packet of another
        // class under a matched name fails the cast.
        switch (kind) {
            case 1: {
                ListPacket ipacket = (ListPacket) attr;
                List<TypeNode> ilist = ipacket.items;
                // An empty type list prints nothing, not even its label.
                if (!ilist.isEmpty()) {
                    output.indent();
                    try {
                        output.writeLabel(listAttrName);
                        output.append(attrIndent);
                        output.indent();
                        try {
                            for (TypeNode type : ilist) {
                                output.writeKeyword(decodeString(309, 315, 4214));
                                output.writeChar(' ');
                                DescriptorPrinter.printType(output, type, Style.FULL);
                                output.newLine();
                            }
                        } finally {
                            output.dedent();
                        }
                    } finally {
                        output.dedent();
                    }
                }
                return;
            }
            case 2: {
                EdgeListPacket apacket = (EdgeListPacket) attr;
                List<NameValuePair> alist = apacket.items;
                // Minimum widths of 4 and 5 keep the columns at least as wide as the header cells;
                // longer names or flag strings widen them.
                int kMaxNameWidth = 4;
                int kMaxValueWidth2 = 5;
                for (NameValuePair ei : alist) {
                    String name = ei.name;
                    String value = BitFlags.asString(ei.value);
                    if (name != null && name.length() > kMaxNameWidth) {
                        kMaxNameWidth = name.length();
                    }
                    if (value != null && value.length() > kMaxValueWidth2) {
                        kMaxValueWidth2 = value.length();
                    }
                }
                output.indent();
                try {
                    output.writeLabel(attr.name);
                    output.append(attrIndent);
                    output.indent();
                    try {
                        // Builds the format from the prefix, the two widths and the separators;
                        // the header row and the dash row share the same widths.
                        output.printFormatted(formatPrefix + kMaxNameWidth + widthSeparator + kMaxValueWidth2 + nameFormatEnd, firstHeader, decodeString(418, 423, 3372));
                        output.newLine();
                        output.printFormatted(formatPrefix + kMaxNameWidth + widthSeparator + kMaxValueWidth2 + formatEnd, Strings.repeat('-', kMaxNameWidth), Strings.repeat('-', kMaxValueWidth2));
                        output.newLine();
                        for (int i = 0; i < alist.size(); i++) {
                            NameValuePair ei2 = alist.get(i);
                            List<ContainerNode> params = method.children;
                            // The row name references the parameter at the same position, or null
                            // when there are fewer parameters than entries.
                            output.appendReference(String.format(formatPrefix + kMaxNameWidth + nameFormatEnd, ei2.name), i < params.size() ? params.get(i) : null);
                            boolean first = true;
                            // Each value is expanded into PARAMETER-category flags and printed by
                            // enum name, joined by fixed decoded text; a value with no flags
                            // leaves the column empty.
                            Iterator<BitFlags.Flag> it = BitFlags.toEnumSet(ei2.value, BitFlags.PARAMETER).iterator();
                            while (it.hasNext()) {
                                BitFlags.Flag flag = it.next();
                                if (!first) {
                                    output.append(decodeString(423, 425, 2478));
                                }
                                output.print(flag.name());
                                first = false;
                            }
                            output.newLine();
                        }
                        return;
                    } finally {
                        output.dedent();
                    }
                } finally {
                    output.dedent();
                }
            }
            case 3: {
                ItemListPacket ipacket2 = (ItemListPacket) attr;
                List<ConfigEntry> items = ipacket2.items;
                // The value column starts at 9 and grows with the path of enabled entries or the
                // owner's name; entries without an owner do not affect it.
                int kMaxNameWidth2 = 4;
                int kMaxValueWidth4 = 9;
                for (ConfigEntry item : items) {
                    String value2 = item.name;
                    TypeNode clazz = item.owner;
                    if (clazz != null) {
                        // Enabled entries measure their path. Otherwise the width comes from the
                        // qualified or simple owner name, chosen the same way as the print style
                        // below.
                        String value3 = item.enabled ? item.path : attr.name.equals(qualifiedAttrName) ? clazz.getQualifiedName() : clazz.getName();
                        int len = value3.length();
                        if (len > kMaxValueWidth4) {
                            kMaxValueWidth4 = len;
                        }
                    }
                    if (value2 != null && value2.length() > kMaxNameWidth2) {
                        kMaxNameWidth2 = value2.length();
                    }
                }
                output.indent();
                try {
                    output.writeLabel(attr.name);
                    output.append(attrIndent);
                    output.indent();
                    try {
                        output.printFormatted(decodeString(315, 340, 6910) + kMaxNameWidth2 + decodeString(340, 352, 8213), firstHeader);
                        output.newLine();
                        output.printFormatted(decodeString(352, 377, 2415) + kMaxNameWidth2 + widthSeparator + kMaxValueWidth4 + formatEnd, Strings.repeat('-', kMaxNameWidth2), Strings.repeat('-', kMaxValueWidth4));
                        output.newLine();
                        ClassData2 context = method.resolveCached();
                        for (ConfigEntry entry : items) {
                            // Without resolved code data, every row's name is written with a null
                            // reference.
                            SegmentList names = context != null ? context.typeTable : null;
                            Style style = attr.name.equals(qualifiedAttrName) ? Style.SIMPLE : Style.SHORT;
                            // Each row starts with width, height and id in fixed number formats,
                            // then the padded name.
                            output.append(String.format(decodeString(377, 383, 7483), Integer.valueOf(entry.width)));
                            output.append(columnSeparator);
                            output.append(String.format(decodeString(383, 389, 1090), Integer.valueOf(entry.height)));
                            output.append(columnSeparator);
                            output.append(String.format(decodeString(389, 395, 4091), Integer.valueOf(entry.id)));
                            String str = String.format(decodeString(395, 401, 4183) + kMaxNameWidth2 + nameFormatEnd, entry.name);
                            // The name references the best variable-table match for the entry's id
                            // at its width value.
                            output.appendReference(str, names != null ? names.findBest(entry.id, entry.width) : null);
                            // Enabled entries print their path as a literal; the others print the
                            // owner type.
                            if (entry.enabled) {
                                output.writeLiteral(entry.path);
                            } else {
                                DescriptorPrinter.printType(output, entry.owner, style);
                            }
                            output.newLine();
                        }
                        return;
                    } finally {
                        output.dedent();
                    }
                } finally {
                    output.dedent();
                }
            }
            case 4: {
                output.indent();
                try {
                    SignaturePacket pair = (SignaturePacket) attr;
                    String desc = pair.value;
                    output.writeLabel(attr.name);
                    output.append(attrIndent);
                    output.indent();
                    // The descriptor is rendered once into a StringEmitter only to compare it with
                    // the stored value, and once more into the real output.
                    StringEmitter fakeDesc = new StringEmitter();
                    DescriptorPrinter.printDescriptor(fakeDesc, method);
                    DescriptorPrinter.printDescriptor(output, method);
                    // The stored descriptor is written after the rendered one only when the two
                    // differ; when they match, only the rendered form appears.
                    if (!Strings.equals(fakeDesc.toString(), desc)) {
                        output.writeChar(' ');
                        output.append(decodeString(401, 402, 5972));
                        output.append(decodeString(402, 417, 6360));
                        output.writeLiteral(desc);
                        output.append(decodeString(417, 418, 8691));
                        output.newLine();
                    }
                    output.newLine();
                    // This dedent closes the inner indent; the finally block closes the outer one.
                    output.dedent();
                    return;
                } finally {
                    output.dedent();
                }
            }
            default:
                return;
        }
    }

    /**
     * Returns the characters of encodedStrings from start up to, but not including, end, each
     * XORed with key; end minus start is the length of the result.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Visitor that prints one line per instruction, plus multi-line blocks for switches. visitNode
     * sets the current offset, dispatches through accept, and resets it afterwards.
     */
    public static final class InstructionPrinter implements InstructionVisitor {
        /**
         * This table shadows the outer one, so the nested decodeString reads these values, not the
         * class-level table.
         */
        private static short[] encodedStrings = {8323, 8332, 8329, 8323, 8326, 8400, 8323, 8329, 8332, 2276, 2217, 2214, 2219, 2233, 2233, 8462, 8457, 8468, 8467, 8469, 8466, 8452, 8467, 8462, 8456, 8457, 9035, 9035, 9035, 9035, 9035, 9035, 9035, 9035, 9035, 9035, 2259, 2247, 2258, 2267, 7223, 9223, 9218, 9221, 9230, 9221, 9246, 9222, 9225, 9230, 9241, 9079, 9059, 9078, 9066, 9014, 6377, 6387, 457, 457, 457, 456, 429, 442, 442, 423, 442, 4446, 4357, 3782, 3794, 3783, 3796, 3719, 7617, 7616, 7619, 7620, 7632, 7625, 7633, 4100, 4126, 6017, 6017, 6017, 6017, 6017, 6017, 6017, 6017, 6017, 6017, 6017, 6017, 4123, 4123, 4123, 4123, 4123, 4123, 4123, 4123, 4123, 4123, 4166, 4586, 4551, 4551, 4572, 4571, 4572, 4570, 4553, 4568, 4581, 4557, 4572, 4544, 4551, 4556, 4488, 8231, 6231, 6235, 565, 1414, 1418, 2816, 2836, 2817, 2824, 6445};
        public final PrintContext context;
        public final Emitter output;
        /**
         * Resolved once in the constructor; lookups below read its typeTable, so it must be
         * non-null whenever a visit needs a variable lookup.
         */
        public final ClassData2 codeAttr;
        /**
         * May be null. When present, it is indexed by instruction offset, and a negative entry
         * means that offset has no extra line.
         */
        public final int[] slotMap;

        /**
         * The offset of the instruction being visited, or -1 between visits; variable lookups use
         * it as the position.
         */
        public int currentIndex = -1;
        public static final String[] lowerNames;
        public static final int maxNameWidth;

        static {
            ElementTag[] values = ElementTag.values();
            String[] names = new String[values.length];
            int maxLength = 10;
            for (int i = 0; i < values.length; i++) {
                ElementTag tag = values[i];
                int length = tag.name().length();
                if (length > maxLength) {
                    maxLength = length;
                }
                names[i] = tag.name().toLowerCase();
            }
            maxNameWidth = maxLength;
            lowerNames = names;
        }

        public InstructionPrinter(Emitter paramEmitter, MethodSignature paramMethodSignature, PrintContext paramPrintContext, int[] paramArrayOfInt) {
            this.context = paramPrintContext;
            this.output = paramEmitter;
            this.codeAttr = paramMethodSignature.resolveCached();
            this.slotMap = paramArrayOfInt;
        }

        /**
         * After the opcode, prints the variable name only when the tag implies a slot inside the
         * table's range and a matching named entry exists.
         */
        @Override
        public void visitSimple(ElementTag tag) {
            ArrayTypeRange var;

            printOpcodeName(tag);
            // A negative index means the tag carries no implied variable slot.
            int index = VarIndexes.getVarIndex(tag);
            if (index >= 0 && index < this.codeAttr.typeTable.size()) {
                var = lookupLocalVariable(tag, index, this.currentIndex);
                // A name is shown only when the entry has a name and its negated field is set;
                // otherwise the slot stays implicit.
                if (var != null && var.hasName() && var.negated) {
                    output.printFormatted(decodeString(0, 9, 8355), new Object[]{Strings.escape(var.name, false, false)});
                }
            }
            this.output.newLine();
        }

        /**
         * Prints the target's offset as a label, so it can be matched against the offset label at
         * the start of that target's line.
         */
        @Override
        public void visitJump(ElementTag tag, Instruction target) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            this.output.writeLabel(String.valueOf(target.offset));
            this.output.newLine();
        }

        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[(start + i)] ^ key);
            }
            return new String(chars);
        }

        /**
         * Prints any mapped value for this offset first, then the offset label, then whatever the
         * tag's visit method writes. If the visit throws, it falls back to the opcode name with at
         * most one operand.
         */
        @Override
        public void visitNode(Instruction instr) {
            CoreUtils.checkNotNull(instr, decodeString(15, 26, 8551));

            // Reads the map by offset, so the map must cover every offset that reaches this
            // method.
            if (this.slotMap != null) {
                int slot = this.slotMap[instr.offset];
                if (slot >= 0) {
                    this.output.append(decodeString(26, 36, 9067));
                    // The label is padded to maxNameWidth, so the mapped value lines up with
                    // instruction operands.
                    this.output.printFormatted(Formatter.appendAndBuild(androidx.activity.result.a_2.a(decodeString(36, 40, 2294)), maxNameWidth, decodeString(40, 41, 7236)), decodeString(41, 51, 9323));
                    this.output.writeChar(' ');
                    this.output.writeLiteral(slot);
                    this.output.newLine();
                }
            }

            // Set before accept, so that visit methods looking up variables see this instruction's
            // offset.
            this.currentIndex = instr.offset;
            try {
                this.output.writeLabel(String.format(decodeString(51, 56, 9042), instr.offset));
                this.output.append(decodeString(56, 58, 6355));
                instr.accept(this);
            } catch (Throwable e) {
                // fall back to the opcode and its first named operand
                boolean done = false;
                try {
                    printOpcodeName(instr.opcode);
                    // Only the first DisplayName operand is printed; with none, fixed decoded text
                    // is printed instead.
                    for (int i = 0; i < instr.getItemCount(); i++) {
                        Object operand = instr.getOperand(i);
                        if (operand instanceof DisplayName) {
                            this.output.append(String.valueOf(operand));
                            done = true;
                            break;
                        }
                    }
                    if (!done) {
                        this.output.append(decodeString(58, 67, 488));
                    }
                    this.output.newLine();
                } finally {
                    // Both finally blocks reset the offset, so a failed visit never leaves a stale
                    // position for the next instruction.
                    this.currentIndex = -1;
                }
            } finally {
                this.currentIndex = -1;
            }
        }

        /**
         * Writes the opcode and an opening line, then one line per case and a default line, each
         * with its target offset, and then a closing line.
         */
        @Override
        public void visitTableSwitch(ElementTag tag, SwitchTable switchData) {
            printOpcodeName(tag);
            this.output.append(decodeString(67, 69, 4478));
            this.output.newLine();

            String caseFormat = decodeString(69, 74, 3811);
            String defaultKeyword = decodeString(74, 81, 7589);
            String targetSeparator = decodeString(81, 83, 4158);
            String caseIndent = decodeString(83, 95, 6049);
            // Only ordinals 170 and 171 print cases; any other tag gets just the opening and
            // closing lines.
            switch (tag.ordinal()) {
                case 170:
                    Instruction[] targets = switchData.targets;
                    int low = switchData.low;
                    // Keys are consecutive from low, so with low 5 and three targets the lines
                    // show 5, 6 and 7.
                    for (int i = 0; i < targets.length; i++) {
                        Instruction target = targets[i];
                        this.output.append(caseIndent);
                        this.output.append(String.format(caseFormat, Integer.valueOf(low)));
                        this.output.append(targetSeparator);
                        this.output.writeLabel(String.valueOf(target.offset));
                        this.output.newLine();
                        low++;
                    }
                    this.output.append(caseIndent);
                    this.output.writeKeyword(defaultKeyword);
                    this.output.append(targetSeparator);
                    this.output.writeLabel(String.valueOf(switchData.defaultTarget.offset));
                    this.output.newLine();
                    break;
                case 171:
                    // Keys are paired with targets by index; keys and targets must have equal
                    // length, or the target read fails.
                    int[] keys = switchData.keys;
                    Instruction[] values = switchData.targets;
                    for (int i = 0; i < keys.length; i++) {
                        int key = keys[i];
                        Instruction target = values[i];
                        this.output.append(caseIndent);
                        this.output.append(String.format(caseFormat, Integer.valueOf(key)));
                        this.output.append(targetSeparator);
                        this.output.writeLabel(String.valueOf(target.offset));
                        this.output.newLine();
                    }
                    this.output.append(caseIndent);
                    this.output.writeKeyword(defaultKeyword);
                    this.output.append(targetSeparator);
                    this.output.writeLabel(String.valueOf(switchData.defaultTarget.offset));
                    this.output.newLine();
                    break;
            }
            this.output.append(decodeString(95, 106, 4155));
            this.output.newLine();
        }

        /**
         * Prints the flags as a literal, a reference named by data.label that points at
         * data.visitor, and then the visitor's descriptor.
         */
        @Override
        public void visitLookup(ElementTag tag, ClassData data) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            this.output.writeLabel(decodeString(106, 122, 4520));
            this.output.append(decodeString(122, 123, 8196));
            this.output.writeLiteral(data.flags);
            this.output.append(decodeString(123, 125, 6267));
            this.output.appendReference(data.label, data.visitor);
            this.output.append(decodeString(125, 126, 527));
            DescriptorPrinter.printDescriptor(this.output, data.visitor);
            this.output.newLine();
        }

        /**
         * Writes a name referencing this node only when a named entry with negated set is found at
         * the current offset; otherwise it writes the raw index.
         */
        @Override
        public void visitRef(ElementTag tag, TypedNode ref) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            ArrayTypeRange foundLocal = lookupLocalVariable(tag, ref.getIndex(), this.currentIndex);
            if (foundLocal == null || !foundLocal.hasName() || !foundLocal.negated) {
                this.output.writeLiteral(ref.getIndex());
            } else {
                this.output.appendReference(ref.name, ref);
            }
            this.output.newLine();
        }

        @Override
        public void visitIinc(ElementTag tag, TypedNode type, int value) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            // A node that is already an ArrayTypeRange is used directly; any other node is looked
            // up by its index.
            ArrayTypeRange typedNode = (type instanceof ArrayTypeRange) ? (ArrayTypeRange) type : lookupLocalVariable(tag, type.getIndex(), this.currentIndex);
            ArrayTypeRange local = typedNode;

            if (local == null || !local.hasName() || !local.negated) {
                this.output.writeLiteral(type.getIndex());
            } else {
                this.output.appendReference(type.name, type);
            }
            this.output.append(decodeString(126, 128, 1450));
            // The increment value is printed after fixed decoded separator text, in plain decimal.
            this.output.append(String.valueOf(value));
            this.output.newLine();
        }

        /**
         * Finds the table entry for the slot at the given offset. For stores, it retries at the
         * offset just after the instruction: with offset 10, base size 1 and operand size 1, it
         * retries at 12.
         */
        public final ArrayTypeRange lookupLocalVariable(ElementTag tag, int index, int bci) {
            ArrayTypeRange var = this.codeAttr.typeTable.findBest(index, bci);
            if (var == null && tag.isStore()) {
                var = this.codeAttr.typeTable.findBest(index, tag.getBaseSize() + bci + Checks.operandSize(tag.format));
            }
            return var;
        }

        /**
         * Like the following int, float and double visitors, this prints the opcode and the
         * literal value on one line.
         */
        @Override
        public void visitLong(ElementTag tag, long value) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            this.output.writeLiteral(value);
            this.output.newLine();
        }

        @Override
        public void visitFloat(ElementTag tag, float value) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            this.output.writeLiteral(value);
            this.output.newLine();
        }

        @Override
        public void visitInt(ElementTag tag, int value) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            this.output.writeLiteral(value);
            this.output.newLine();
        }

        @Override
        public void visitDouble(ElementTag tag, double value) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            this.output.writeLiteral(value);
            this.output.newLine();
        }

        /**
         * Types are printed in SIMPLE style here, while constant types below use SHORT style
         * followed by fixed decoded text.
         */
        @Override
        public void visitVar(ElementTag tag, TypeNode type) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            DescriptorPrinter.printType(this.output, type, Style.SIMPLE);
            this.output.newLine();
        }

        @Override
        public void visitLdcType(ElementTag tag, TypeNode cls) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            DescriptorPrinter.printType(this.output, cls, Style.SHORT);
            this.output.append(decodeString(9, 15, 2250));
            this.output.newLine();
        }

        @Override
        public void visitHandle(ElementTag tag, AbstractClassType handle) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            DescriptorPrinter.printClassRef(this.output, handle);
            this.output.newLine();
        }

        @Override
        public void visitInvoke(ElementTag tag, MethodType type) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            DescriptorPrinter.printMethodType(this.output, type);
            this.output.newLine();
        }

        /**
         * Labels produce no output; jump targets are shown by offset instead.
         */
        @Override
        public void visitLabel(Label label) {
        }

        /**
         * The string is escaped before it is written, so control characters in it cannot break the
         * line.
         */
        @Override
        public void visitString(ElementTag tag, String s) {
            printOpcodeName(tag);
            this.output.writeChar(' ');
            this.output.writeLiteral(Strings.escape(s, true, false));
            this.output.newLine();
        }

        /**
         * Prints the opcode name as a reference to its tag. Ordinals 170 and 171 are unpadded
         * because a block of lines follows them; every other name is padded to maxNameWidth so
         * that operands line up.
         */
        public final void printOpcodeName(ElementTag tag) {
            String lowerName;
            int ordinal;
            switch (tag.ordinal()) {
                case 170:
                case 171:
                    Emitter stringEmitter = this.output;
                    ordinal = tag.ordinal();
                    lowerName = lowerNames[ordinal];
                    stringEmitter.appendReference(lowerName, tag);
                    return;
                default:
                    Emitter stringEmitter2 = this.output;
                    // The format is rebuilt on each call from fixed decoded text and maxNameWidth.
                    String f = Formatter.appendAndBuild(androidx.activity.result.a_2.a(decodeString(128, 132, 2853)), maxNameWidth, decodeString(132, 133, 6494));
                    ordinal = tag.ordinal();
                    lowerName = String.format(f, lowerNames[ordinal]);
                    stringEmitter2.appendReference(lowerName, tag);
                    return;
            }
        }
    }

    /**
     * Uppercase hex digits indexed by nibble value, used by printBytes.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Source for the outer decodeString; each call reads a range of this table with its own key.
     */
    private static short[] encodedStrings = {2682, 2597, 2602, 2607, 2600, 2607, 2610, 2680, 1697, 1709, 7115, 7116, 7129, 7116, 7121, 7131, 9258, 9329, 9335, 4619, 9127, 1491, 4633, 4633, 4633, 4549, 4496, 4561, 5992, 6403, 6487, 6475, 6481, 6476, 6484, 6480, 6403, 5734, 2799, 2757, 2760, 2766, 2778, 1393, 1387, 1050, 6497, 6477, 6470, 6471, 5533, 5560, 5567, 5556, 5535, 5540, 5564, 5555, 5556, 5539, 5509, 5552, 5555, 5565, 5556, 3362, 7202, 7202, 1030, 1042, 1031, 1038, 1046, 1095, 4018, 3983, 3988, 3986, 3975, 3971, 3998, 3992, 3993, 3972, 7904, 7878, 7885, 7828, 7828, 7828, 7828, 7828, 7828, 7828, 7828, 7828, 7828, 7828, 7932, 7893, 7898, 7888, 7896, 7889, 7878, 1042, 1077, 1056, 1075, 1077, 1121, 1121, 1028, 1071, 1061, 1121, 1121, 1121, 1121, 1042, 1077, 1056, 1075, 1077, 1121, 1121, 1028, 1071, 1061, 1121, 1121, 1121, 1121, 1124, 1136, 1125, 1132, 3484, 3505, 3512, 3501, 9716, 9716, 9716, 9716, 9716, 9721, 9721, 9716, 9716, 9716, 9716, 9716, 9721, 9721, 9716, 9716, 9716, 9716, 9716, 9721, 9721, 9716, 9716, 9716, 9716, 9716, 9721, 9721, 9724, 9704, 9725, 9716, 1300, 1311, 1288, 1311, 1361, 1298, 1311, 1296, 1305, 1361, 1322, 1302, 1292, 1297, 1289, 1311, 1308, 1298, 1307, 4927, 4880, 4871, 3544, 3583, 3562, 3560, 3552, 3499, 3526, 3562, 3579, 3499, 3533, 3577, 3562, 3558, 3566, 3576, 4664, 5157, 5157, 1622, 1602, 1623, 1630, 5611, 5590, 5581, 5579, 5598, 5594, 5575, 5569, 5568, 5597, 4748, 4783, 4771, 4769, 4780, 4758, 4769, 4786, 4777, 4769, 4770, 4780, 4773, 4756, 4793, 4784, 4773, 4756, 4769, 4770, 4780, 4773, 5029, 4998, 5002, 5000, 4997, 5055, 5000, 5019, 4992, 5000, 5003, 4997, 5004, 5053, 5000, 5003, 4997, 5004, 6817, 6811, 6805, 6812, 6803, 6790, 6791, 6784, 6807, 8441, 8401, 8384, 8412, 8411, 8400, 8420, 8405, 8390, 8405, 8409, 8401, 8384, 8401, 8390, 8391, 5034, 1118, 1137, 1149, 1141, 1271, 1188, 1188, 5837, 5790, 5790, 5787, 5772, 5786, 5779, 2795, 4098, 4126, 4100, 4121, 4097, 4101, 6829, 6794, 6815, 6796, 6794, 6878, 6878, 6834, 6811, 6800, 6809, 6794, 6806, 6878, 6878, 6829, 6802, 6801, 6794, 6878, 6878, 6875, 6863, 6874, 6867, 8294, 8245, 8245, 8262, 8316, 8306, 8315, 8308, 8289, 8288, 8295, 8304, 2370, 2370, 2370, 2370, 2370, 2383, 2383, 2370, 2370, 2370, 2370, 2370, 2370, 2383, 2383, 2370, 2370, 2370, 2370, 2383, 2383, 2378, 2398, 2379, 2370, 7454, 7434, 7455, 7446, 7438, 7519, 1127, 1139, 1126, 1135, 1140, 1062, 4062, 4042, 4063, 4054, 4047, 3999, 4215, 4215, 4210, 4198, 4211, 4218, 5903, 6334, 6314, 6327, 6325, 6392, 6325, 6333, 6316, 6329, 6332, 6329, 6316, 6329, 6370, 6392, 8622, 3434, 3392, 3405, 3403, 3423, 2434, 2446};
}
