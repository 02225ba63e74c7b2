/*
 * start snapshots the text, cancels any earlier Worker and launches a new one. The worker analyzes
 * its own copy and posts the result through mainHandler. current always names the latest worker,
 * and each worker's cancelled flag is what keeps results of replaced runs from reaching onDone.
 */
package analysis;

import android.os.Handler;
import android.os.Looper;

import app.editor3.TextAnalyzer;

import java.util.function.Consumer;

/**
 * Runs a language's analyzer over a snapshot of the editor's text on a worker thread, one run at
 * a time: a new run cancels the one before it, and a finished run hands its result to the main
 * thread.
 */
public final class AnalysisRunner {
    /**
     * Bound to the main looper, so onDone always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Worker current;

    /** One worker thread; cancelled once a newer run starts. */
    public static final class Worker extends Thread {
        /**
         * Written by cancel on the calling thread and read on the worker and the main thread;
         * volatile makes that write visible to both.
         */
        public volatile boolean cancelled;
        final Session session = new Session(this);
        final CharSequence text;
        final TextAnalyzer analyzer;
        final AnalysisRunner runner;
        final Consumer<AnalysisResult> onDone;

        Worker(AnalysisRunner runner, TextAnalyzer analyzer, CharSequence text, Consumer<AnalysisResult> onDone) {
            super("analyzer");
            // As a daemon the thread does not keep the process alive while an analysis is still
            // running.
            setDaemon(true);
            this.runner = runner;
            this.analyzer = analyzer;
            this.text = text;
            this.onDone = onDone;
        }

        /** A single analysis run, as the analyzer sees it. */
        public static final class Session {
            public final Worker owner;

            Session(Worker owner) {
                this.owner = owner;
            }
        }

        @Override
        public void run() {
            AnalysisResult result = new AnalysisResult();
            try {
                // The analyzer gets its own mutable copy, so whatever it does to the buffer leaves
                // text unchanged.
                analyzer.analyze(new StringBuilder(text), result, session);
            } catch (RuntimeException e) {
                // A failed run ends quietly and onDone is never called for it.
                return;
            }
            // Checked twice: here to skip posting for a run already replaced, and again on the
            // main thread because a newer start may cancel this run after the post but before the
            // posted code runs.
            if (!cancelled) runner.mainHandler.post(() -> {
                if (!cancelled) onDone.accept(result);
            });
        }
    }

    public void start(TextAnalyzer analyzer, CharSequence text, Consumer<AnalysisResult> onDone) {
        cancel();
        // A null analyzer still cancels the running worker, leaving no run active.
        if (analyzer == null) return;
        // toString fixes the text as it is now, so edits made while the worker runs do not reach
        // it.
        current = new Worker(this, analyzer, text.toString(), onDone);
        current.start();
    }

    public void cancel() {
        // The old thread is not stopped: it runs to its end, and the cancelled checks drop its
        // result.
        if (current != null) current.cancelled = true;
        current = null;
    }
}
