/*
 * Runs the inherited processing for a target into a fresh edge and reports failures instead of
 * letting them escape. It first finds the nearest Node in the request's delegate chain. The edge
 * is built from the target's flags and descriptor. After a failure the edge's state and queue are
 * emptied, and the error goes to the listener, or is wrapped and printed when there is none. The
 * edge then accepts the original request and the found Node is completed. If completion fails, the
 * edge is emptied and the error reported. The edge is then restored from a private Node slot read
 * by reflection, and the Node is reset.
 */
package app.transfer;

import java.lang.reflect.Field;

import analysis.NodeTools;

import app.extraction.ExtractionTarget;
import app.model2.FormatException;

import app.pipeline.ProgressLogger;
import app.pipeline.Node;
import app.pipeline.Slot;

import app.graph.Edge;
import app.graph.EdgeState;

public class SafeInvoker extends Checks {
  public final FailureListener listener;
  private static short[] ENCODED_STRINGS = {3557, 3522, 3530, 3535, 3526, 3527, 3459, 3543, 3532, 3459, 3520, 3532, 3533, 3541, 3526, 3537, 3543,
      3459, 3520, 3532, 3527, 3526, 3459, 3525, 3532, 3537, 3459, 3462, 3536, 3452};

  public SafeInvoker(FailureListener listener) {
    this.listener = listener;
  }

  @Override
  public void process(ExtractionTarget r, ProgressLogger request) {
    final String text = decode(0, 29, 3491);

    // walk the delegate chain up to the first Node
    ProgressLogger enclosingEditWindow = request;
    // Follows next links until a Node or the end; the result is null when the chain holds no Node.
    for (; enclosingEditWindow != null && !(enclosingEditWindow instanceof Node); enclosingEditWindow = (ProgressLogger) enclosingEditWindow.next) {
    }

    Edge decodingRequest = new Edge(589824, r.flags, r.descriptor.value, r.descriptor.getText(), null, null);

    try {
      super.process(r, decodingRequest);
    } catch (final Exception e) {
      if (listener == null)
        (new FormatException(e, text, r.descriptor)).printStackTrace();
      else {
        // Emptying head, current, tail and queue means the accept below sees no partial output
        // from the failed run.
        EdgeState state = decodingRequest.state;
        state.count = 0;
        state.head = null;
        state.current = null;
        state.tail = null;
        decodingRequest.queue.clear();
        listener.onRequestFailure(r.descriptor, r, decodingRequest, e);
      }
    }

    // Runs whether processing succeeded or failed.
    decodingRequest.accept(request);

    if (enclosingEditWindow != null) {
      try {
        ((Node) enclosingEditWindow).complete();
      } catch (final Exception e) {
        EdgeState state = decodingRequest.state;
        state.count = 0;
        state.head = null;
        state.current = null;
        state.tail = null;
        decodingRequest.queue.clear();
        if (listener == null)
          (new FormatException(e, text, r.descriptor)).printStackTrace();

        else
          listener.onRequestFailure(r.descriptor, r, decodingRequest, e);
        // The recovery steps below run only after a completion failure, once that failure has been
        // reported.
        final Node middlewareRequest = (Node) enclosingEditWindow;
        try {
          final Field declaredField =
              Node.class.getDeclaredField(decode(29, 30, 3351));
          declaredField.setAccessible(true);

          // Reads the slot's value through reflection because the field is not reachable directly.
          decodingRequest.restore(((Slot) declaredField.get(middlewareRequest)).value);

          NodeTools.reset(middlewareRequest);
        } catch (final IllegalAccessException |NoSuchFieldException ex) {
          ex.printStackTrace();
        }

      }
    }
  }

  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++)
      chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
    return new String(chars);
  }
}
