package app.editor3;

import analysis.AnalysisResult;
import analysis.AnalysisRunner;

/**
 * Analyzes text into the result (colour spans, blocks); stops early once the session's worker is
 * cancelled.
 */
public interface TextAnalyzer {
    void analyze(CharSequence text, AnalysisResult result, AnalysisRunner.Worker.Session session);
}
