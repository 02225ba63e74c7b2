/*
 * Concrete emitters call these writing steps from their emit methods, and each step writes through
 * the CodeWriter it is given. Literal text lives in the encodedText array and is rebuilt by
 * decodeText, one slice per literal with its own XOR key. Import writing reads the writer's scope
 * and format. Header writing and class lookup depend on the Config's resolver options.
 */
package app.emit;

import app.records.Emitter;
import app.records.LabelState;
import app.records.LabelRecord;
import app.records.RecordRegistry;
import app.records.TextRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.typemodel.ClassType;
import app.typemodel.Type;

import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.layout.Modifier2;
import app.layout.ResourceRegistry;
import app.layout.StyledBlock;

import app.resolve.Option;
import app.resolve.Resolver;


import app.output.CodeWriter;
import app.output.Strategy;

import app.config.ChainedException;
import app.config.Defaults;

import renaming.Config;
import renaming.Context2;
import analysis.Pair;

import codec2.Strings;

/**
 * Shared steps for writing a type's source: header, imports, supertype records and members.
 * context may be null, and emitHeader and emitImports then write nothing.
 */
public abstract class AbstractEmitter implements Emitter {
    /**
     * Supplies the resolver used for option checks and the class lookup used in emitHeader.
     */
    public final Config context;

    /**
     * Packed character data; each literal is a slice of this array, read back by decodeText with
     * its own key.
     */
    private static short[] encodedText = {
            0x7b, 0x5c, 0x47, 0x5d, 0x40, 0x44, 0x4c, 0x7f, 0x40, 0x5a, 0x40, 0x4b, 0x45, 0x4c, 0x68, 0x47,
            0x47, 0x46, 0x5d, 0x48, 0x5d, 0x40, 0x46, 0x47, 0x5a, 0x1d2a, 0x1d0d, 0x1d16, 0x1d0c, 0x1d11,
            0x1d15, 0x1d1d, 0x1d31, 0x1d16, 0x1d0e, 0x1d11, 0x1d0b, 0x1d11, 0x1d1a, 0x1d14, 0x1d1d, 0x1d39,
            0x1d16, 0x1d16, 0x1d17, 0x1d0c, 0x1d19, 0x1d0c, 0x1d11, 0x1d17, 0x1d16, 0x1d0b, 0x5c9, 0x5c2,
            0x5d5, 0x5c2, 0x58d, 0x5cf, 0x5c2, 0x5cd, 0x5c4, 0x455, 0x451, 0x44c, 0x453, 0x44e, 0x448,
            0x41c, 0x22fb, 0x22ff, 0x22e2, 0x22fd, 0x22e0, 0x22e6, 0x2556, 0x2551, 0x2544, 0x2551, 0x254c,
            0x2546, 0x108a, 0x12e3, 0x12c2, 0x12c4, 0x12c8, 0x12ca, 0x12d7, 0x12ce, 0x12cb, 0x12c2, 0x12c3,
            0x1287, 0x12d0, 0x12ce, 0x12d3, 0x12cf, 0x1287, 0x12e4, 0x12e1, 0x12f5, 0x13b2, 0x2197, 0x21bb,
            0x21a1, 0x21b8, 0x21b0, 0x21f4, 0x21ba, 0x21bb, 0x21a0, 0x21f4, 0x21b8, 0x21bb, 0x21b5, 0x21b0,
            0x21f4, 0x21a0, 0x21bc, 0x21b1, 0x21f4, 0x21b2, 0x21bb, 0x21b8, 0x21b8, 0x21bb, 0x21a3, 0x21bd,
            0x21ba, 0x21b3, 0x21f4, 0x21b7, 0x21b8, 0x21b5, 0x21a7, 0x21a7, 0x21b1, 0x21a7, 0x21ee
    };
    /**
     * Builds the import section in several steps. It collects the class's dependent types and
     * drops those the writer's format resolves. It collapses nested types to their outermost type
     * and removes types with an empty canonical name. It then writes the sorted simple names, then
     * the sorted member imports, and a separator if anything was written.
     */
    public void emitImports(CodeWriter codeWriter, ClassInfo classInfo) {
        if (this.context == null) return;
        app.loader.Resolver typeFilter = codeWriter.getFormat();
        List<Type> dependencies = new ArrayList<>();
        classInfo.getClassTypes(dependencies); // Collect dependencies
        List<Type> resolvedTypes = typeFilter.filter(dependencies); // Filter imports
        Set<ClassType> typeImports = codeWriter.getScope().getNodes(); // Current type imports
        // Types the format already resolves need no import line.
        typeImports.removeAll(resolvedTypes); // Remove resolved ones

        // Nested types are replaced by their outermost type
        List<ClassType> nested = new ArrayList<>();
        for (ClassType type : typeImports) {
            if (type.getQualifier().isClosed()) nested.add(type);
        }
        typeImports.removeAll(nested);
        for (ClassType ct : nested) {
            ClassType t = ct;
            while (t.getQualifier().isClosed()) t = t.getQualifier().getParent();
            // Several nested types of one outer type become a single entry, since typeImports is a
            // Set and adding an equal element again has no effect.
            typeImports.add(t);
        }

        List<ClassType> remove = new ArrayList<>();
        // Entries whose canonical name resolves to an empty string are collected and dropped
        // together after the loop.
        for (ClassType ct : typeImports) if ("".equals(ct.resolveCanonicalName())) remove.add(ct);
        typeImports.removeAll(remove);
        Resolver rc = context.resolver;
        Strategy strategy = Strategy.Factory.create(context.resolver);


        // Records whether any import line was written, so the closing separator is added only
        // then.
        boolean afterSpace = false;
        Collection<ClassType> candidates = typeImports;

        // With HIDE_UTF set, types whose canonical name equals one decoded name are left out of
        // the list.
        if (rc.resolveVoid(Option.HIDE_UTF)) {
            List<ClassType> filtered = new ArrayList<>();
            for (ClassType ct : candidates) {
                String qn = ct.resolveCanonicalName();
                if (!decodeText(52, 61, 0x5a3).equals(qn)) filtered.add(ct);
            }
            candidates = filtered;
        }

        List<String> names = new ArrayList<>();
        for(ClassType ct : candidates){
            boolean nestedType = ct.getQualifier().isClosed();
            String simple = ct.renameSimpleName(strategy);
            if(nestedType){
                // Dollar signs in nested names are written as dots.
                simple = simple.replace('$', '.');
            }
            names.add(simple);
        }
        // Sorting makes the output order independent of the set's iteration order.
        Collections.sort(names);
        if (!names.isEmpty()) {
            for(String n : names){
                codeWriter.write(decodeText(61, 68, 0x43c)).write(n).writeSpace();
            }
            afterSpace = true;
        }

        Set<Pair> typeVarImports = codeWriter.getScope().getImports();
        if (!typeVarImports.isEmpty()) {
            List<String> mergedNames = new ArrayList<>();
            for(Pair p : typeVarImports){
                // Each pair becomes owner.member: the renamed owner with '$' turned into '.', then
                // the second element. For example, owner Outer$Inner and member X give
                // Outer.Inner.X. The first element must be a ClassType, or the cast throws.
                String merged = ((ClassType) p.first).renameSimpleName(strategy).replace('$', '.') + "." + p.second;
                mergedNames.add(merged);
            }
            Collections.sort(mergedNames);
            for(String nm : mergedNames){
                codeWriter.write(decodeText(68, 74, 0x2292)).writeChar(' ').write(decodeText(74, 80, 0x2525)).write(decodeText(80, 81, 0x10aa) + nm).writeSpace();
            }
            afterSpace = true;
        }

        if (afterSpace) {
            codeWriter.writeSeparator();
        }
    }

    /**
     * Looks up two named records in the class's registry and lets each write itself; either may be
     * absent. A record found under one of the names must have the cast type, or the cast throws.
     */
    public void emitSupertypes(ClassInfo classInfo, CodeWriter writer) {
        RecordRegistry registry = classInfo.attributes;
        LabelState textEmitter = (TextRecord) registry.findByName(decodeText(0, 25, 0x29));
        LabelState labelEmitter = (LabelRecord) registry.findByName(decodeText(25, 52, 0x1d78));

        if (textEmitter != null) textEmitter.apply(writer);
        if (labelEmitter != null) labelEmitter.apply(writer);
    }

    /**
     * Writes each method whose state is 1, then each styled block from the extra resources, with a
     * separator before every entry. skipSpacing true means nothing has been written yet, so the
     * very first entry gets no separator.
     */
    public void emitMembers(ClassInfo classInfo, CodeWriter writer, boolean skipSpacing, boolean initBlockOnly) {
        boolean firstEntry = skipSpacing;
        List<ExecutionContext> methodList = classInfo.methods;

        if (!methodList.isEmpty()) {
            for (ExecutionContext method : methodList) {
                // Methods whose state is not 1 are skipped and do not count as written entries.
                if (method.state != 1) continue;
                if (!firstEntry) writer.writeSeparator();
                method.write(writer, initBlockOnly);
                firstEntry = false;
            }
        }
        ResourceRegistry resources = classInfo.extra;
        // Copies the registry's values into a list. A null registry skips this step.
        List<StyledBlock> blocks = resources == null ? null : new ArrayList(resources.itemsByKey.values());
        if (blocks != null && !blocks.isEmpty()) {
            for (StyledBlock block : blocks) {
                if (!firstEntry) writer.writeSeparator();
                block.apply(writer);
                firstEntry = false;
            }
        }
    }
    /**
     * Writes the header line inside a block. INNER_CLASS_DOLLAR adds the separator and default name.
     * SHOW_INFERRABLE lists each reference type whose class lookup yields nothing, one per line
     * with the separator.
     */
    public void emitHeader(ClassInfo classInfo, CodeWriter writer, boolean addSelfLink) {
        if (this.context == null) return;

        Resolver resolver = this.context.resolver;
        String header = decodeText(81, 100, 0x12a7);
        boolean useDollar = resolver.resolveVoid(Option.INNER_CLASS_DOLLAR);
        String sep = decodeText(100, 101, 0x1392);
        // With INNER_CLASS_DOLLAR, the prefix is header + sep + default name + "."; otherwise it
        // is header + ".".
        String prefix = (useDollar ? Strings.concat(header, sep).append(Defaults.defaultName).toString() : header) + ".";
        writer.beginBlock(false);
        writer.write(prefix).writeSeparator();
        if(resolver.resolveVoid(Option.SHOW_INFERRABLE)){
            Context2 context = writer.getScope();
            List<Type> unusedList = new ArrayList<>();
            for (Type type : context.getAllNodes()) {
                if (type instanceof ClassType) {
                    ClassInfo info = null;
                    // A lookup that throws ChainedException is treated the same as one that finds
                    // nothing.
                    try {
                        info = this.context.findClass(type);
                    } catch (ChainedException ignored) {

                    }
                    if (info == null) unusedList.add(type);
                }
            }
            if (!unusedList.isEmpty()) {
                writer.writeSeparator();
                writer.write(decodeText(101, 138, 0x21d4)).writeSeparator();
                for (Type type : unusedList) {
                    writer.write(sep).add(type.getQualifiedName()).newLine();
                }
            }
        }
        writer.endBlock();
        // Attaches the class's own node after the block is closed, and only when addSelfLink is
        // set.
        if(addSelfLink) writer.attach(classInfo.getSelfNode());
    }

    public AbstractEmitter(Config ctx){
        this.context = ctx;
    }

    /**
     * Rebuilds endIndex - startIndex characters by XOR-ing each array entry with key. startIndex
     * must not exceed endIndex, and endIndex must lie within the array.
     */
    private static String decodeText(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char) (encodedText[startIndex + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Writes modifiers in the order of ordering, not the set's order, each in its string form
     * followed by a space. For example, a set holding FINAL and PUBLIC yields PUBLIC's text, a
     * space, FINAL's text and a space. If none match, the result is empty.
     */
    public static String joinModifiers(Set options, Modifier2[] ordering) {
        StringBuilder sb = new StringBuilder();
        for (Modifier2 modifier : ordering) {
            if (options.contains(modifier)) {
                sb.append(modifier).append(' ');
            }
        }
        return sb.toString();
    }
}
