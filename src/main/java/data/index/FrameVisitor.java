/*
 * Callback that receives a frame and an integer index for each visited item.
 */
package data.index;

import app.frame.Frame;

public interface FrameVisitor {
    void onItem(Frame frame, int index);
}
