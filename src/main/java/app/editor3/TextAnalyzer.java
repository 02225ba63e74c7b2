package app.editor3;

import text.Analysis;
import text.Content;

/**
 * Analyzes text with its content and reports results through the sink.
 */
public interface TextAnalyzer {
    void analyze(CharSequence text, Content content, Analysis.Sink.Emitter sink);
}
