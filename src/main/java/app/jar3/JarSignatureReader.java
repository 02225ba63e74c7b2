/*
 * Opens a jar, parses one named class from it, builds a model element for that class, runs a fixed
 * sequence of passes over a shared context and returns decoded text joined with a SignatureWriter.
 * State travels through one y_2 context: its h field is used as a HashMap keyed by decoded strings
 * for the class name, resource source, writer, resolver, kind and index, and its i field holds
 * first the parsed ElementInfo and then a Holder around the built element. SignatureWriter is a
 * text sink that appends some event strings and tracks an indent depth.
 */
package app.jar3;

import androidx.appcompat.widget.y_2;

import app.text5.ElementInfo;
import app.util7.ItemList;
import app.events.EventSink;
import math.expr.ExpressionRewriter;
import ui.layout.MetadataBuilder;
import app.frames.NodeConverter;
import app.frames.TypeResolver;
import holder.Holder;
import app.config2.FileImporter;
import app.io.ResourceSource;
import app.model9.EnumValue;
import app.model9.IntMap;
import app.flags.ClassFileParser;
import app.crypto.Constants;
import app.rewrite.NodeRewriter;
import app.tree.BaseInfo;
import app.tree.Component;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarFile;

/**
 * Loads a class from a jar file and renders it as text.
 */
public final class JarSignatureReader implements FileImporter {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel() {
        // The label is seven table values XORed with a fixed key.
        return encodedStrings(0, 7, 2059);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String load(String className, File file) {
        // try-with-resources closes the jar on every exit, including the rethrow at the end.
        try (JarFile jar = new JarFile(file)) {
            JarResourceSource source = new JarResourceSource(jar);
            SignatureWriter writer = new SignatureWriter();
            ClassFileParser fileParser = new ClassFileParser();
            Object sharedFactory = Constants.cipher;
            // The four pass objects are created up front with fixed arguments, but they run only
            // at the end, in the order shown there, against the shared context.
            ExpressionRewriter expressionrewriter1 = new ExpressionRewriter(0 * 29 + 7 - 0 * 29);
            NodeRewriter traverser1 = new NodeRewriter(20);
            ExpressionRewriter expressionrewriter2 = new ExpressionRewriter(8);
            NodeRewriter traverser2 = new NodeRewriter(0 * 35 + 714 - 693 - 0 * 35);
            y_2 context = new y_2(19);
            // Values go into the context map and are read straight back under the same keys, so
            // each key must decode to the same string at put and get.
            String classNameKey = encodedStrings(7, 27, 1732);
            ((HashMap) context.h).put(classNameKey, className);
            String sourceKey = encodedStrings(27, 33, 0 * 30 + 5941 - 0 * 30);
            ((HashMap) context.h).put(sourceKey, source);
            String writerKey = encodedStrings(33, 40, 0 * 101 + 7571 - 0 * 101);
            ((HashMap) context.h).put(writerKey, writer);
            ResourceSource resourceSource = (ResourceSource) ((HashMap) context.h).get(sourceKey);
            String requestedName = (String) ((HashMap) context.h).get(classNameKey);
            // Parsing uses the source and name just stored; a null result aborts with
            // IllegalArgumentException whose message puts the requested name between two decoded
            // fragments.
            ElementInfo parsedInfo = fileParser.parseClass(resourceSource, requestedName);
            if (null == parsedInfo) {
                String messageStart = encodedStrings(134, 141, 5385);
                String messageEnd = encodedStrings(141, 162, 5871);
                String message = messageStart + requestedName + messageEnd;
                throw new IllegalArgumentException(message);
            }
            // The parsed info replaces whatever i held, and the builders below read it back from
            // there.
            context.i = parsedInfo;
            ResourceSource resolverSource = (ResourceSource) ((HashMap) context.h).get(sourceKey);
            // An optional shared map under a decoded key lets one TypeResolver be reused; when
            // that map is absent a fresh resolver goes straight into the context.
            Map sharedMap = (Map) ((HashMap) context.h).get(encodedStrings(40, 53, 7314));
            String resolverKey = encodedStrings(53, 62, 5014);
            if (null == sharedMap) {
                TypeResolver resolver = new TypeResolver(resolverSource);
                ((HashMap) context.h).put(resolverKey, resolver);
            } else {
                TypeResolver resolver = null;
                // A resolver cached in the shared map is reused, otherwise one is made and cached;
                // if the map throws, for example a ClassCastException on a foreign value or an
                // unsupported put, a resolver not held in the map is used instead, so a failing
                // map still leaves a resolver in the context.
                try {
                    resolver = (TypeResolver) sharedMap.get(resolverKey);
                    if (resolver == null) {
                        resolver = new TypeResolver(resolverSource);
                        sharedMap.put(resolverKey, resolver);
                    }
                } catch (Exception ignored) {
                    if (resolver == null) {
                        resolver = new TypeResolver(resolverSource);
                    }
                }
                ((HashMap) context.h).put(resolverKey, resolver);
            }
            MetadataBuilder elementFactory = Constants.cipher;
            // Fails fast with NullPointerException if the shared builder is not set, before any
            // building starts.
            Objects.requireNonNull(elementFactory);
            TypeResolver typeResolver = (TypeResolver) ((HashMap) context.h).get(resolverKey);
            ElementInfo info = (ElementInfo) context.i;
            NodeConverter converter = new NodeConverter(typeResolver);
            BaseInfo element;
            // Branches are tried in order and the first match wins: isExtended, then bit 0x2000 of
            // flags, then bit 0x8000, then isDeprecated, with buildConstructor as the fallback.
            // For example flags 0xA000 with isExtended false take the buildField branch, because
            // the 0x2000 test comes before the 0x8000 one.
            if (info.isExtended()) {
                element = elementFactory.buildInterface(typeResolver, converter, info, null);
            } else if (0 != (info.flags & 0 * 87 + 8192 - 0 * 87)) {
                element = elementFactory.buildField(typeResolver, converter, info, null);
            } else if (0 != (info.flags & 0x8000)) {
                String attributeKey = encodedStrings(62, 68, 4996);
                // The attribute must be present here, since the next line reads from enumValue at
                // once.
                EnumValue enumValue = (EnumValue) info.getAttribute(attributeKey);
                ArrayList<Component.Param> param;
                IntMap[] requires = enumValue.requires;
                // Null or empty requires gives a null param list rather than an empty one;
                // provides below follows the same rule.
                if (null == requires || 0 == requires.length) {
                    param = null;
                } else {
                    Object emptyParams = ItemList.EMPTY;
                    param = new ItemList<>(requires.length);
                    for (IntMap requirement : requires) {
                        String str = (String) requirement.keys;
                        int entry;
                        // Both arms read size, so the entry value does not depend on kind.
                        switch (requirement.kind) {
                            case 0:
                                entry = requirement.size;
                                break;
                            default:
                                entry = requirement.size;
                                break;
                        }
                        String description = (String) requirement.values;
                        param.add(new Component.Param(str, entry, description));
                    }
                }
                // exports and opens are converted by the same toAnnotations call.
                List<Component.Signature> class1 = elementFactory.toAnnotations(enumValue.exports);
                List<Component.Signature> class2 = elementFactory.toAnnotations(enumValue.opens);
                Object emptyItems = ItemList.EMPTY;
                // uses is passed to the ItemList constructor as is.
                ItemList<String> itemList = new ItemList<>(enumValue.uses);
                ItemList<Component.Ref> refs;
                y_2[] provides = enumValue.provides;
                if (null == provides || 0 == provides.length) {
                    refs = null;
                } else {
                    refs = new ItemList<>(provides.length);
                    for (y_2 provider : provides) {
                        ItemList<String> args;
                        // A provider with null i gets null args rather than an empty list; h is
                        // cast to String and i to String[].
                        if (null == provider.i) {
                            args = null;
                        } else {
                            args = new ItemList<>((String[]) provider.i);
                        }
                        refs.add(new Component.Ref((String) provider.h, args));
                    }
                }
                // The Component gets moduleFlags, the parsed class name, the module name and
                // version, and the five lists built above, of which param and refs may be null.
                element = new Component((0 | enumValue.moduleFlags),
                        info.name,
                        enumValue.moduleName,
                        enumValue.version,
                        param, class1, class2, itemList, refs);
            } else if (info.isDeprecated()) {
                element = elementFactory.buildMethod(typeResolver,
                        converter, info, null);
            } else {
                element = elementFactory.buildConstructor(typeResolver,
                        converter, info, null);
            }
            // Kind and index are recorded before the passes run, and context.i is then swapped
            // from the parsed info to a Holder around the element.
            String kindKey = encodedStrings(68, 80, 0 * 29 + 6722 - 0 * 29);
            ((HashMap) context.h).put(kindKey, info.kind);
            String indexKey = encodedStrings(80, 92, 0 * 98 + 57 - 0 * 98);
            ((HashMap) context.h).put(indexKey, info.index);
            context.i = new Holder(element);
            // The passes run in this fixed order on the same context, each after the previous one
            // returns, with Constants.table first.
            Constants.table.applyPass(context);
            expressionrewriter1.processPayload(context);
            traverser1.applyPass(context);
            expressionrewriter2.processPayload(context);
            traverser2.applyPass(context);
            // The result joins two decoded fragments and then the writer through
            // NodeRewriter.concat; SignatureWriter.toString returns its buffer text.
            String prefix = encodedStrings(92, 133, 8594);
            String suffix = encodedStrings(133, 134, 4272);
            return NodeRewriter.concat(NodeRewriter.concat(prefix, suffix), writer);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, propagates as the same object instead of being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    private static short[] encodedTable = {
            2113, 2127, 2086, 2120, 2148, 2169, 2158, 1705, 1701, 1709, 1706, 1677, 1706, 1712,
            1697, 1718, 1706, 1701, 1704, 1680, 1725, 1716, 1697, 1674, 1701, 1705, 1697, 5977, 5978, 5972, 5969, 5968,
            5959, 7651, 7649, 7674, 7677, 7655, 7670, 7649, 7409, 7421, 7420, 7412, 7419, 7413, 7399, 7392, 7411, 7398,
            7419, 7421, 7420, 5090, 5103, 5094, 5107, 5083, 5111, 5117, 5107, 5092, 5065, 5099, 5088, 5105, 5096, 5089,
            6703, 6691, 6696, 6701, 6704, 6676, 6695, 6704, 6705, 6699, 6701, 6700, 84, 80, 87, 86, 75, 111, 92, 75, 74,
            80, 86, 87, 8637, 8632, 8600, 8626, 8632, 8626, 8662, 8695, 8689, 8701, 8703, 8674, 8699, 8702, 8695, 8694,
            8626, 8677, 8699, 8678, 8698, 8626, 8664, 8662, 8639, 8657, 8701, 8672, 8695, 8626, 8676, 8611, 8636, 8611,
            8636, 8609, 8636, 8600, 8626, 8632, 8637, 4282, 5450, 5477, 5480, 5498, 5498, 5417, 5422, 5832, 5839, 5772,
            5760, 5786, 5763, 5771, 5839, 5761, 5760, 5787, 5839, 5773, 5770, 5839, 5763, 5760, 5774, 5771, 5770, 5771
    };

    private static String encodedStrings(int start, int end, int key) {
        char[] arr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            arr[i] = (char) (encodedTable[start + i] ^ key);
        }
        return new String(arr);
    }

    /**
     * The unchecked cast to the inferred T lets a checked throwable leave a method that does not
     * declare it; it never returns normally, and the RuntimeException return type only lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Text sink: some callbacks append one of their string arguments to buffer, others add fixed
     * decoded units, and depth is a counter that onStop raises and onStart lowers for
     * onPageSelected to read.
     */
    public static final class SignatureWriter implements EventSink {
        /**
         * Each entry is XORed with a key chosen at the call site; ranges 0 to 4, 4 to 5, 5 to 6
         * and 6 to 19 give the indent unit, the reset text, the count unit and the toString label.
         */
        private static short[] encodedTable = {7148, 7148, 7148, 7148, 605, 8244, 22337, 22352, 22300, 22342, 22365,
                22369, 22342, 22336, 22363, 22364, 22357, 22298, 22299};

        private static String encodedStrings(int start, int end, int key) {
            char[] arr = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                arr[i] = (char) (encodedTable[start + i] ^ key);
            }
            return new String(arr);
        }

        /**
         * The string buffer.
         */
        public StringBuilder buffer = new StringBuilder();

        /**
         * The inset depth.
         */
        public int depth;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTitleChanged(String text) {
            buffer.append(text);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNameChanged(String text) {
            buffer.append(text);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onMessage(String text) {
            buffer.append(text);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPairReady(String text0, String text) {
            // Only the first argument is recorded; text is dropped.
            buffer.append(text0);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDetailsBound(int indent, String text0, String text1,
                                   String text2, String s) {
            // Of the four strings only text1 is kept.
            buffer.append(text1);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCountChanged(int count) {
            // Appends the one-char unit count times, so count 3 gives three copies and zero or a
            // negative count adds nothing.
            while (count-- > 0) {
                buffer.append(encodedStrings(5, 6, 0 * 627 + 8254 - 0 * 627));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemBound(int indent, String text0, String text1,
                                String text) {
            // Only text1 is appended; the other strings are ignored.
            buffer.append(text1);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onRangeChanged(int indent, int max, int total) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLevelChanged(int indent) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onIndexChanged(int total) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFinish() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStart() {
            // onStart lowers depth and onStop raises it, so depth goes negative if onStart comes
            // first, and onPageSelected then adds nothing.
            --depth;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReset() {
            // Appends a single decoded char.
            buffer.append(encodedStrings(4, 5, 0 * 102 + 599 - 0 * 102));
        }

        /**
         * Raises depth by one, undoing one onStart.
         */
        @Override
        public void onStop() {
            ++depth;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPageSelected(int position) {
            // Appends the four-char unit depth times; with depth 2 the do-while runs twice, and
            // the guard matters because a do-while alone would run once even at depth 0.
            if (depth > 0) {
                int count = 0;
                do {
                    ++count;
                    buffer.append(encodedStrings(0, 4, 0 * 7 + 7116 - 0 * 7));
                } while (count < depth);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            String s = buffer.toString();
            // Returns the buffer text after a non-null check labelled with a decoded name.
            NodeRewriter.checkNotNullParam(s, encodedStrings(6, 19, 26315 - 6991 * 1 + 2998 * 1));
            return s;
        }
    }
}
