/*
 * Callback for failures, with a general case and one that names owner, target and request.
 */
package app.transfer;

import app.extraction.ExtractionTarget;
import app.model2.Descriptor;

import app.pipeline.ProgressLogger;

public interface FailureListener {
    void onFailure(Exception e);

    void onRequestFailure(Descriptor owner, ExtractionTarget reftype, ProgressLogger request, Exception exception);
}
