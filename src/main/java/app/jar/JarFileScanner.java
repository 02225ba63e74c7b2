/*
 * Processes named entries of a jar file and returns the text gathered in a SelectionPolicyImpl
 * buffer. load opens the jar and wraps it in a JarEntrySource, then builds a resolver from that
 * source, the buffer policy and optionsMap. For each name it picks Kotlin, Java or bytecode
 * handling, from ANALYSE_AS or the file extension, and writes through a Backend. A failure in one
 * file is reported and the loop moves on. Anything that escapes load is rethrown without wrapping.
 */
package app.jar;

import androidx.fragment.app.j0_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;

import renaming.Config;
import renaming.Context2;

import app.resolve.Option;
import app.resolve.OptionKey;
import app.resolve.OptionSet;

import app.output.Backend;
import app.output.CodeWriter;
import app.output.DefaultBackend;
import app.output.Operator;
import app.output.Sink;
import app.output.Edge;
import app.output.Strategy;
import app.output.TemplateRenderer;
import app.output.TextEmitter;

import app.rewrite4.Linker;

import app.layout.ClassInfo;
import app.layout.ExecutionContext;

import app.config2.FileImporter;

import app.config.ChainedException;
import app.config.Defaults;
import app.config.Status;

import app.collect2.Utils;

import app.rewrite.NodeRewriter;

import app.source.SourceProvider;

import app.store.SelectionPolicy;

import app.typemodel.Type;

import app.loader.GraphLoader;
import app.loader.Resolver;

import app.plugin.TaskScheduler;

import app.sort.Sorter;

public final class JarFileScanner implements FileImporter {
    private static short[] encodedChars = {1210, 1206, 1204, 1204, 1212, 1207, 1197, 1194, 8698, 8701, 8688, 8687,
            8697, 2088, 2083, 2100, 2083, 2156, 2103, 2102, 2091, 2094, 2156, 2049, 2093, 2094, 2094, 2087, 2081, 2102,
            2091, 2093, 2092, 2097, 2156, 2097, 2091, 10340, 2154, 2098, 2083, 2091, 2096, 2156, 2084, 2091, 2096, 2097,
            2102, 2158, 2146, 2098, 2083, 2091, 2096, 2156, 2097, 2087, 2081, 2093, 2092, 2086, 2155, 8719, 8714, 8734,
            1887, 1819, 1808, 1795, 6176, 6265, 6255, 6268, 3887, 3854, 3905, 3858, 3860, 3842, 3849, 3905, 3852, 3844,
            3861, 3849, 3854, 3845, 3905, 3910, 523, 514, 4521, 4495, 4503, 4503, 4507, 4488, 4483, 4570, 4508, 4501,
            4488, 4570, 3323, 3290, 3292, 3280, 3282, 3279, 3286, 3283, 3290, 3291, 3231, 3272, 3286, 3275, 3287, 3231,
            3324, 3321, 3309, 3231, 5932, 5905, 5898, 5900, 5913, 5917, 5888, 5894, 5895, 5961, 5896, 5895, 5896, 5893,
            5904, 5914, 5888, 5895, 5902, 5961, 5891, 5896, 5915, 2578, 2607, 2612, 2610, 2599, 2595, 2622, 2616, 2617,
            2679, 2614, 2617, 2614, 2619, 2606, 2596, 2622, 2617, 2608, 2679, 2621, 2614, 2597, 2679, 143, 186, 177,
            166, 177, 147, 191, 180, 181, 254, 164, 191, 131, 164, 162, 185, 190, 183, 248, 249};

    /**
     * Single-entry map built once in the constructor and wrapped in a new Option for every
     * resolver that load creates.
     */
    public final Map<String, String> optionsMap;

    public JarFileScanner() {
        // Key and value are both decoded from encodedChars, each with its own XOR key.
        Map map = Collections.singletonMap(decodeChars(0, 8, 1241), decodeChars(8, 13, 8604));
        NodeRewriter.checkNotNullParam(map, decodeChars(13, 63, 2114));
        optionsMap = map;
    }

    @Override
    public final String load(String input, File file) {
        // The try-with-resources closes the JarFile when load returns or throws, so the
        // JarEntrySource built on it is usable only inside this call.
        try (JarFile jarFile = new JarFile(file)) {
            // arena's buffer is what load returns once every file has been handled.
            SelectionPolicyImpl arena = new SelectionPolicyImpl();
            JarEntrySource factory = new JarEntrySource(jarFile);
            OptionKey<Integer> intOption = Option.AGGRESSIVE_SIZE_THRESHOLD;

            j0_2 resolver = new j0_2(factory, arena, new Option(this.optionsMap), false);

            List fileNames = Utils.singletonListOf(input);

            // Batch mode needs more than one name and SKIP_BATCH_INNER_CLASSES set. With the
            // single input here it stays false, so no abstract class is skipped.
            boolean isBatch = fileNames.size() > 1
                    && ((OptionSet) resolver.h).get(Option.SKIP_BATCH_INNER_CLASSES)
                    .booleanValue();
            Collections.sort(fileNames);

            for (String currentFile : (List<String>) fileNames) {
                ((SourceProvider) resolver.i).setContext(null, null);
                Config ctx = new Config((OptionSet) resolver.h, (SourceProvider) resolver.i);
                // A TemplateRenderer is used when the resolver holds a SelectionPolicy, otherwise
                // a DefaultBackend. Both read the same OptionSet.
                Backend backend =
                        resolver.j != null
                                ? new TemplateRenderer(
                                        (SelectionPolicy) resolver.j, (OptionSet) resolver.h)
                                : new DefaultBackend((OptionSet) resolver.h);

                // An explicit ANALYSE_AS wins. The extension is used only when that is null or
                // UNKNOWN. It is matched on the lowercased name, so case does not matter. Any
                // other name is treated as bytecode.
                Status detectedStatus =
                        (Status)
                                ((OptionSet) resolver.h).get(Option.ANALYSE_AS);
                if (detectedStatus == null
                        || detectedStatus == Status.UNKNOWN) {
                    String lower =
                            currentFile.toLowerCase();
                    // Both suffixes are four characters, decoded from encodedChars and compared
                    // against the lowercased name.
                    if (lower.endsWith(decodeChars(66, 70, 1905))) {
                        detectedStatus = Status.KOTLIN;
                    } else if (lower.endsWith(decodeChars(70, 74, 6158))) {
                        detectedStatus = Status.JAVA;
                    } else {
                        detectedStatus = Status.BYTECODE;
                    }
                }

                // Source path. The Strategy is created before the Resolver and Config, and all
                // later lookups go through dummyContext.
                if (detectedStatus == Status.KOTLIN
                        || detectedStatus == Status.JAVA) {
                    OptionSet options = ctx.resolver;
                    Strategy strategy = Strategy.Factory.create(options);
                    Resolver treeResolver = GraphLoader.load(options, ctx);
                    Config dummyContext = new Config(ctx, treeResolver);

                    // sink stays null until backend.asWriter() returns, so the catch and finally
                    // blocks write to or close only a sink that was actually obtained.
                    Sink sink = null;
                    try {
                        Edge writer = backend.asEventWriter();
                        sink = backend.asWriter();
                        // Writes two header lines into the sink: a fixed prefix with the file
                        // name, then a second prefix with Defaults.defaultName.
                        sink.writeRaw(decodeChars(92, 104, 4602) +
                                currentFile);
                        sink.writeRaw(decodeChars(104, 124, 3263) +
                                Defaults.defaultName);
                        writer.log(currentFile);

                        // findDuplicates sees the queue as collect built it, because expandChains
                        // only runs after entries has been set.
                        TreeMap<Integer, List<Type>> workQueue =
                                dummyContext.collect(currentFile, detectedStatus);
                        dummyContext.entries = TaskScheduler.findDuplicates(workQueue);

                        // exportList grows by one key per entry, and each runPipeline call gets
                        // its own copy. Keys 1, 3 and 7 give calls with [1], [1, 3] and [1, 3, 7].
                        // The TreeMap yields the keys in ascending order.
                        List<Integer> exportList = new ArrayList<>();
                        TaskScheduler.expandChains(workQueue);

                        for (Map.Entry<Integer, List<Type>> entry :
                                workQueue.entrySet()) {
                            int key = entry.getKey().intValue();
                            exportList.add(Integer.valueOf(key));
                            List copy = new ArrayList<>(exportList);
                            TaskScheduler.runPipeline(
                                    key,
                                    copy,
                                    dummyContext,
                                    backend,
                                    strategy,
                                    sink,
                                    writer,
                                    entry.getValue());
                        }
                    } catch (Exception e) {
                        // The first exception skips the file's remaining keys. It is reported with
                        // a fixed message, echoed into the sink when one exists, and then the next
                        // file starts.
                        backend.asErrorWriter().report(currentFile, decodeChars(124, 147, 5993), e);
                        if (sink != null) {
                            sink.writeRaw(decodeChars(147, 171, 2647) +
                                    e);
                        }
                    } finally {
                        if (sink != null) {
                            sink.close();
                        }
                    }
                } else if (detectedStatus == Status.BYTECODE) {
                    // Bytecode path. The Resolver and Config come first and the Strategy after.
                    // Output goes through codeWriter, which starts as a plain TextEmitter and is
                    // replaced once the class is found.
                    OptionSet jarResolver = ctx.resolver;
                    Resolver treeResolver =
                            GraphLoader.load(jarResolver,
                                    ctx);
                    Config dummyContext = new Config(ctx, treeResolver);
                    Strategy strategy = Strategy.Factory.create(jarResolver);

                    CodeWriter codeWriter = new TextEmitter();
                    Operator reporter = backend.asErrorWriter();
                    // Tells the finally block to leave codeWriter unclosed for a class passed over
                    // in batch mode.
                    boolean skipped = false;

                    try {
                        NodeRewriter rw = new NodeRewriter(17);
                        ClassInfo classInfo =
                                dummyContext.findClass(currentFile);

                        if (isBatch && classInfo.isAbstract()) {
                            // a class skipped in batch mode leaves its writer open
                            skipped = true;
                            // continue runs the finally block first. There skipped is true, so the
                            // TextEmitter from above is not closed.
                            continue;
                        }

                        // Records the class name against its type name in the context cache before
                        // the lookup by getSelf.
                        dummyContext.cache.store(classInfo.className, classInfo.getTypeName());
                        backend.asEventWriter().logSource(classInfo.getSelf());

                        // Looks the class up again by getSelf(). On a ChainedException the first
                        // result is kept.
                        try {
                            classInfo =
                                    dummyContext.findClass(classInfo.getSelf());
                        } catch (ChainedException ignored) {
                            // keep the class as found
                        }

                        if (jarResolver.get(Option.INNER_CLASSES)
                                .booleanValue()) {
                            classInfo.linkOverrides(dummyContext);
                        }

                        // Gives Sorter.sort a new list built from the registry's values, so the
                        // list passed is not the map's own view.
                        if (jarResolver.get(Option.RENAME_DUP_MEMBERS)
                                .booleanValue()) {
                            Collection classesCollection =
                                    ((Map) dummyContext.registry.entries).values();
                            List classList = new ArrayList<>(classesCollection);
                            Sorter.sort(dummyContext, classList);
                        }

                        // getUsage is read only after link has run with this same Linker, and its
                        // result goes to createWriter.
                        Linker intLinker = new Linker(jarResolver, classInfo);
                        classInfo.link(dummyContext, intLinker);

                        Context2 progressLogger =
                                intLinker.getUsage();
                        codeWriter = backend.createWriter(
                                classInfo.getSelf(),
                                rw,
                                progressLogger,
                                strategy);
                        // Writer layers in order: the backend writer, then the mapping transform,
                        // then decorate when TRACK_BYTECODE_LOC is set. The outermost layer is the
                        // one rendered to and closed.
                        codeWriter =
                                dummyContext.mapping.transform(codeWriter);

                        if (jarResolver.get(Option.TRACK_BYTECODE_LOC)
                                .booleanValue()) {
                            codeWriter = backend.decorate(codeWriter);
                        }

                        // With METHOD_NAME set, only methods of that name are rendered. A null
                        // list becomes NoSuchMethodException and then an IllegalArgumentException
                        // with the name between two fixed strings, which the outer catch reports.
                        String methodName =
                                jarResolver.get(Option.METHOD_NAME);
                        if (methodName != null) {
                            try {
                                List<ExecutionContext> methods =
                                        classInfo.getMethodsByName(methodName);
                                if (methods == null) {
                                    throw new NoSuchMethodException(methodName);
                                }

                                for (ExecutionContext method : methods) {
                                    method.render(codeWriter, true);
                                }
                            } catch (NoSuchMethodException e) {
                                throw new IllegalArgumentException(decodeChars(74, 90, 3937) + methodName
                                        + decodeChars(90, 92, 556));
                            }
                        } else {
                            classInfo.apply(codeWriter);
                        }

                        // A final empty write comes after rendering and before the close in
                        // finally.
                        codeWriter.write("");

                    } catch (Exception e) {
                        // Unlike the source path, the error is reported with a null message and
                        // nothing is written to the output.
                        reporter.report(currentFile, null, e);
                    } finally {
                        if (!skipped && codeWriter != null) {
                            codeWriter.close();
                        }
                    }
                }
            }

            // Text gathered by arena across all files. It is returned even when every file failed.
            String result = arena.buffer.toString();
            NodeRewriter.checkNotNullParam(result, decodeChars(171, 191, 208));
            return result;
        } catch (Throwable undeclared) {
            // IOException from opening or closing the jar ends up here and leaves load unwrapped,
            // although load declares no checked exception.
            throw rethrow(undeclared);
        }
    }

    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public final String getLabel() {
        // The label is three characters decoded from encodedChars.
        return decodeChars(63, 66, 8780);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the cast is unchecked and the
        // original throwable is thrown as it is. The return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
