/*
 * Runs one load job off the UI thread and reports back through a Handler. It parses the input at
 * path into a dex file in a freshly cleared cache directory, then either extracts and repacks it
 * into a directory for a FileImporter source, or hands the dex file to a FileExporter source.
 * Progress texts go to callback and the single final LoadResult goes to errorCallback, both posted
 * via Dispatch on the handler. The method keeps its whole state in locals and two cache files, so
 * it must not run twice at once against the same cache.
 */
package app.loader2;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import app.archive.ArchiveExtractor;
import app.archive.ErrorCollector;
import app.config2.FileExporter;
import app.config2.FileImporter;
import app.config2.Labeled;
import app.files.FileDeleter;
import app.jar4.JarPacker;
import app.parse2.TextParser;
import app.rewrite.NodeRewriter;
import app.util3.AppException;
import ast.Options;
import com.googlecode.d2j.node.DexMethodNode;
import com.android.tools.smali.smali.SmaliOptions;
import com.android.tools.smali.dexlib2.writer.builder.DexBuilder;
import com.android.tools.smali.dexlib2.writer.io.FileDataStore;
import ma.dexter.App;
import app.text3.Function1;

public final class FileLoadTask implements Runnable {

    /**
     * Every decode call in this class reads a half-open [from, to) slice of this table and XORs
     * each entry with that call's own mask.
     */
    private static short[] encoded = {-20606, -20523, -20533, -20537, -20534, -20529, -20507, -20535, -20542, -20541, -22934,
            -22995, -23006, -22993, -22979, -22979, -23040, -22993, -23005, -22997, -26391, -26455, -26456, -26450,
            -26462, -26464, -26435, -26460, -26463, -26456, -26433, -24084, -24160, -24151, -24154, -24148, -24156,
            -24147, -24134, -18011, -17935, -17933, -17938, -17946, -17933, -17948, -17934, -17934, -24614, -24675,
            -24673, -24686, -24686, -24676, -24673, -24675, -24683, -24731, -24729, -24714, -24751, -24714, -24733,
            -24735, -24727, -24746, -24720, -24733, -24735, -24729, -24751, -24714, -24720, -24725, -24724, -24731,
            -24790, -24729, -24789, -18804, -18794, -18793, -18739, -18809, -18810, -18789, -21290, -21300, -21299,
            -21353, -21293, -21288, -21301, -23453, -23471, -23471, -23481, -23473, -23488, -23474, -23477, -23476,
            -23483, -23550, -23471, -23473, -23485, -23474, -23477, -23550, -23466, -23475, -23550, -23482, -23481,
            -23462, -23540, -23540, -23540, -20522, -20533, -20495, -20497, -20509, -20498, -20501, -20543, -20499,
            -20506, -20505, -23765, -23759, -23760, -23756, -23759, -23760, -23808, -23775, -23748, -22350, -22355,
            -22359, -22348, -22350, -22349, -22354, -17075, -17037, -17025, -17038, -17033, -25444, -25424, -25423,
            -25431, -25414, -25427, -25429, -25418, -25423, -25416, -25345, -25413, -25414, -25433, -25345, -25429,
            -25424, -25345, -25419, -25410, -25427, -25359, -25359, -25359, -17163, -17164, -17175, -17193, -17160,
            -17155, -17164, -24090, -24068, -24067, -24125, -24088, -24069, -21417, -18734, -18691, -18696, -18703,
            -18764, -18703, -18708, -18697, -18703, -18716, -18720, -18691, -18693, -18694, -18713, -18770, -18786,
            -18946, -16568, -16544, -16527, -16531, -16534, -16543, -16603, -16544, -16515, -16538, -16544, -16523,
            -16527, -16532, -16534, -16533, -16522, -16577, -16625, -18703, -18730, -18736, -18741, -18740, -18747,
            -18720, -18729, -18741, -18738, -18746, -18745, -18736, -18806, -18805, -18804, -18749, -18734, -18734,
            -18738, -18725, -18806, -18752, -18729, -18741, -18738, -18746, -18745, -18736, -18717, -18751, -18730,
            -18741, -18739, -18740, -18805, -18804, -18730, -18739, -18703, -18730, -18736, -18741, -18740, -18747,
            -18806, -18805, -19183, -19152, -19155, -19097, -19169, -19148, -19161, -16483, -16452, -16454, -16458,
            -16460, -16471, -16464, -16459, -16464, -16457, -16450, -16391, -23146, -23139, -23154, -19827, -19828,
            -19823, -24667, -24591, -24598, -24667, -24625, -24604, -24589, -24604, -24661, -24661, -24661, -24017,
            -24061, -24039, -24064, -24056, -24062, -23989, -24040, -23988, -24054, -24059, -24062, -24056, -23988,
            -24053, -24055, -24062, -24055, -24034, -24051, -24040, -24055, -24056, -23988, -23998, -24058, -24051,
            -24034, -23988, -24059, -24062, -23988, -25351, -25423, -25427, -25428, -25418, -25349, -26043, -26038,
            -26041, -26027, -26027, -26008, -26041, -26037, -26045, -21092, -21091, -21120, -21065, -21110, -21070,
            -21095, -21110, -21058, -21103, -21100, -21091};

    public final String path;
    public final String key;
    /**
     * Its runtime type picks the branch: a FileImporter takes the extract-and-load path, a
     * FileExporter the export path, and any other type ends in AppException.
     */
    public final Labeled source;
    public final Handler handler;
    /**
     * Receives the progress texts posted during run.
     */
    public final Function1 callback;
    /**
     * Receives the one final SuccessResult or ErrorResult, whichever way the load ends.
     */
    public final Function1 errorCallback;

    public FileLoadTask(String path, String key, Labeled source, Handler handler, Function1 callback, Function1 errorCallback) {
        this.path = path;
        this.key = key;
        this.source = source;
        this.handler = handler;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void run() {
        // Fields are copied into locals and each is null-checked with its own decoded message
        // before any file work begins.
        String path = this.path;
        String key = this.key;
        Labeled source = this.source;
        Handler handler = this.handler;
        Function1 callback = this.callback;
        Function1 errorCallback = this.errorCallback;
        NodeRewriter.checkNotNullMessage(path, decode(0, 10, -20570));
        NodeRewriter.checkNotNullMessage(key, decode(10, 20, -22962));
        NodeRewriter.checkNotNullMessage(source, decode(20, 31, -26419));
        NodeRewriter.checkNotNullMessage(handler, decode(31, 39, -24120));
        NodeRewriter.checkNotNullMessage(callback, decode(39, 48, -18047));
        NodeRewriter.checkNotNullMessage(errorCallback, decode(48, 57, -24578));
        // Message reused for every null check on a stack-trace string below.
        String sn = decode(57, 79, -24830);
        File cacheDir = App.getInstance().getCacheDir();
        NodeRewriter.checkNotNullParam(cacheDir, "");
        // Wipes the whole cache directory and recreates it, so stale output from a previous run
        // cannot be mistaken for this run's tmpFile or tmpDir; anything else kept in the app cache
        // is removed too.
        FileDeleter.deleteRecursively(cacheDir);
        cacheDir.mkdirs();
        File tmpFile = new File(cacheDir, decode(79, 86, -18717));
        File tmpDir = new File(cacheDir, decode(86, 93, -21319));
        boolean isImport = source instanceof FileImporter;
        String update = decode(93, 119, -23518);
        // Shared check message reused for every progress text posted to callback.
        String updateCheck = decode(119, 121, -20545);
        NodeRewriter.checkNotNullMessage(update, updateCheck);
        // First progress report is posted before parsing starts, so the UI hears from the task
        // even if parsing is slow.
        handler.post(new Dispatch(callback, update));
        TextParser parser = TextParser.instance;
        SmaliOptions parseInput = new SmaliOptions();
        NodeRewriter.checkNotNullMessage(path, decode(121, 130, -20606));
        NodeRewriter.checkNotNullMessage(tmpFile, decode(130, 139, -23740));
        String inputCheck = decode(139, 146, -22307);
        NodeRewriter.checkNotNullMessage(parseInput, inputCheck);
        TextParser.ParseResult loadResult;
        try {
            // On success the DexBuilder is written to tmpFile, and the new result points at
            // tmpFile whether or not a builder value was present; a failed parse keeps only the
            // parser's message.
            TextParser.ParseResult parseResult = parser.parse(path, parseInput);
            if (parseResult.success) {
                DexBuilder value = (DexBuilder) parseResult.value;
                if (value != null) {
                    value.writeTo(new FileDataStore(tmpFile));
                }
                loadResult = new TextParser.ParseResult<>(tmpFile, true, null, 4);
            }
            else {
                loadResult = new TextParser.ParseResult<>(null, false, parseResult.message);
            }
        }
        catch (Exception e) {
            String stackTraceString = Log.getStackTraceString(e);
            NodeRewriter.checkNotNullParam(stackTraceString, sn);
            loadResult = new TextParser.ParseResult<>(null, false, stackTraceString);
        }
        LoadResult loadingResult;
        // Labeled block: each break outcome skips straight to the final post with the ErrorResult
        // already chosen.
        outcome: {
            if (loadResult.success) {
                if (isImport) {
                    String importUpdate = decode(151, 175, -25377);
                    NodeRewriter.checkNotNullMessage(importUpdate, updateCheck);
                    handler.post(new Dispatch(callback, importUpdate));
                    ArchiveExtractor archiveExtractor = ArchiveExtractor.instance;
                    Options options = new Options(false, true, false, false, false);
                    NodeRewriter.checkNotNullMessage(tmpFile, decode(175, 182, -17263));
                    NodeRewriter.checkNotNullMessage(tmpDir, decode(182, 188, -24183));
                    NodeRewriter.checkNotNullMessage(options, inputCheck);
                    ErrorCollector errorCollector2 = new ErrorCollector();
                    ArchiveExtractor.ExtractOptions invoke;
                    extraction: {
                        try {
                            // Extraction goes to a sibling directory named tmpDir's name plus a
                            // one-character suffix; JarPacker then packs that into tmpDir and the
                            // sibling is deleted, leaving only tmpDir.
                            File file = new File(tmpDir.getParent(),
                                NodeRewriter.concat(tmpDir.getName(), decode(188, 189, -21496)));
                            file.mkdirs();
                            archiveExtractor.extract(tmpFile, file, options, errorCollector2);
                            new JarPacker(file, tmpDir, null, 4).pack();
                            FileDeleter.deleteRecursively(file);
                        }
                        catch (Exception e) {
                            String stackTraceString = Log.getStackTraceString(e);
                            NodeRewriter.checkNotNullParam(stackTraceString, sn);
                            invoke = new ArchiveExtractor.ExtractOptions(false, stackTraceString);
                            break extraction;
                        }
                        // Despite its name this is true only when the collector recorded no
                        // errors; it becomes the enabled flag, so any recorded error later ends in
                        // an ErrorResult.
                        boolean hasErrors = !errorCollector2.hasErrors();
                        String pathLabel;
                        if (errorCollector2.hasErrors()) {
                            // Report layout: a heading, each entry of errors as a stack trace
                            // followed by the delimiter, one extra delimiter, a second heading,
                            // then each value in failures the same way.
                            StringBuilder stringBuilder = androidx.activity.result.a_2.a(decode(189, 206, -18796));
                            String delimiter = decode(206, 207, -18956);
                            for (Iterator<Exception> iterator2 = errorCollector2.errors.iterator(); iterator2.hasNext(); ) {
                                stringBuilder.append(Log.getStackTraceString(iterator2.next()));
                                stringBuilder.append(delimiter);
                            }
                            stringBuilder.append(delimiter);
                            stringBuilder.append(decode(207, 226, -16635));
                            for (Map.Entry<DexMethodNode, Exception> entry2 : errorCollector2.failures.entrySet()) {
                                stringBuilder.append(Log.getStackTraceString(entry2.getValue()));
                                stringBuilder.append(delimiter);
                            }
                            String string = stringBuilder.toString();
                            NodeRewriter.checkNotNullParam(string, decode(226, 273, -18782));
                            pathLabel = string;
                        }
                        else {
                            // With no recorded errors the label stays empty, since it is only
                            // shown on failure.
                            pathLabel = "";
                        }
                        invoke = new ArchiveExtractor.ExtractOptions(hasErrors, pathLabel);
                    }
                    // A disabled extraction ends the job here with its label as the error message.
                    if (!invoke.enabled) {
                        loadingResult = new ErrorResult(decode(273, 280, -19115), invoke.label);
                        break outcome;
                    }
                }
                // The middle word of this progress text depends on isImport, so the user sees
                // which branch is running.
                String typeUpdate = androidx.activity.result.a_2.a(decode(280, 292, -16423))
                    .append(isImport ? decode(292, 295, -23044) : decode(295, 298, -19735))
                    .append(decode(298, 309, -24699))
                    .toString();
                NodeRewriter.checkNotNullMessage(typeUpdate, updateCheck);
                handler.post(new Dispatch(callback, typeUpdate));
                // Only the import path needs tmpDir; if packing produced nothing, the error names
                // the source's label and the missing directory's absolute path.
                if (!tmpDir.exists() && isImport) {
                    String fileLabel = source.getLabel();
                    loadingResult = new ErrorResult(fileLabel,
                        NodeRewriter.concat(decode(309, 341, -23956), tmpDir.getAbsolutePath()));
                }
                else {
                    File file2;
                    // Import loads the repacked directory while export hands over the raw dex
                    // file.
                    if (isImport) {
                        file2 = tmpDir;
                    }
                    else {
                        file2 = tmpFile;
                    }
                    NodeRewriter.checkNotNullMessage(source, decode(341, 347, -25403));
                    NodeRewriter.checkNotNullMessage(key, decode(347, 356, -26074));
                    NodeRewriter.checkNotNullMessage(file2, decode(356, 368, -21000));
                    String sn2;
                    if (isImport) {
                        // Exceptions thrown by load or export, and the AppException below, are not
                        // caught in run, so in those cases nothing is posted to errorCallback.
                        sn2 = ((FileImporter)source).load(key, file2);
                    }
                    else {
                        if (!(source instanceof FileExporter)) {
                            throw new AppException();
                        }
                        sn2 = ((FileExporter)source).export(key, file2);
                    }
                    loadingResult = new SuccessResult(sn2);
                }
            }
            else {
                // Reached when parsing failed or threw; the message is the parser's text or the
                // stack trace.
                loadingResult = new ErrorResult(decode(146, 151, -17122), loadResult.message);
            }
        }
        // Success and failure alike arrive through errorCallback, always after the progress texts
        // posted earlier from this thread.
        handler.post(new Dispatch(errorCallback, loadingResult));
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int from, int to, int mask) {
        char[] cs = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            cs[i] = (char) (encoded[from + i] ^ mask);
        }
        return new String(cs);
    }

}
