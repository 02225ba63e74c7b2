/*
 * One handler class with four roles, chosen by what target holds. With an EditorFragment, a
 * refreshes the editor and its text action presenter. With a SelectionPolicyImpl, accept appends a
 * Signal's text to its buffer. filter reads target as a ConstraintSolver, and onTouch reads it as
 * a SlidePanel to drive dragging. Each method casts target to its own type, so it works only on a
 * handler built for that type.
 */
package app.jar;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.o_2;

import java.util.Objects;

import app.editor.EditorFragment;
import app.expr2.BaseNode;
import flowgraph.FlowGraph;
import app.rewrite.NodeRewriter;
import app.store.SelectionPolicy;
import app.store.Signal;

import graph.ConstraintSolver;

import scroller.SlidePanel;

public final class TouchHandler implements SelectionPolicy.Callback, o_2, FlowGraph.EdgeFilter {
    private static short[] encodedChars = {162, 190, 191, 165, 242, 230, 1253, 1273, 1272, 1250, 1205, 1185, 7231,
            7204, 7229, 7229, 7281, 7218, 7216, 7231, 7231, 7230, 7205, 7281, 7219, 7220, 7281, 7218, 7216, 7202, 7205,
            7281, 7205, 7230, 7281, 7231, 7230, 7231, 7292, 7231, 7204, 7229, 7229, 7281, 7205, 7208, 7201, 7220, 7281,
            7230, 7203, 7222, 7295, 7219, 7220, 7231, 7223, 7295, 7218, 7223, 7203, 7295, 7203, 7220, 7216, 7221, 7220,
            7203, 7295, 7216, 7201, 7224, 7295, 7170, 7224, 7231, 7226, 7171, 7220, 7205, 7204, 7203, 7231, 7202, 7295,
            7189, 7220, 7218, 7230, 7228, 7201, 7224, 7229, 7220, 7221};
    /**
     * Set once by a constructor, and its runtime type decides which method may be called.
     */
    public final Object target;

    @Override
    public final void a(Object newValue) {
        Object obj = this.target;
        EditorFragment ui = (EditorFragment) obj;
        Integer kind = (Integer) newValue;
        // A null target fails the message check before the editor is touched.
        NodeRewriter.checkNotNullMessage(ui, decodeChars(0, 6, 214));
        ui.getEditor().refreshState();
        ui.getEditor().getTextActionPresenter().update();
    }

    @Override
    public final void accept(Object event) {
        SelectionPolicyImpl arena = (SelectionPolicyImpl) this.target;
        NodeRewriter.checkNotNullMessage(arena, decodeChars(6, 12, 1169));
        // A null event fails with a message, and a non-Signal event fails at the cast.
        Objects.requireNonNull(event, decodeChars(12, 95, 7249));

        arena.buffer.append(((Signal) event).text());
    }

    @Override
    public final int filter(BaseNode node) {
        ConstraintSolver solver = (ConstraintSolver) this.target;
        // Returns 1 when solve rejects the node and 0 when it accepts it.
        return !solver.solve(node) ? 1 : 0;
    }

    /**
     * Returns whether the panel is dragging after this event. A disabled panel returns false at
     * once and leaves lastY unchanged.
     */
    public final boolean onTouch(Object event) {
        SlidePanel dir = (SlidePanel) this.target;
        MotionEvent event2 = (MotionEvent) event;
        if (!dir.enabled) {
            return false;
        }

        float x = event2.getX();
        float y = event2.getY();
        Rect zone = dir.getBounds();
        int action = event2.getAction();

        // Action codes are MotionEvent's: 0 down, 1 up, 2 move, 3 cancel. Up and cancel both
        // release the hold.
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action == 3) {
                        dir.setHeld(false);
                    }
                } else {
                    // A move starts a drag only when none is running, the press began in the
                    // header, and vertical travel since the press exceeds slop. With downY 100, y
                    // 112 and slop 8, 12 > 8 starts it.
                    if (!dir.dragging && dir.hitTest(dir.header, dir.downX,
                            dir.downY) && Math.abs(y - dir.downY) > dir.slop) {
                        // A press in content resumes from lastY at baseOffset without moving.
                        // Otherwise the handle is centred on the finger: y 300, top 100 and
                        // handleHeight 40 give offset 180.
                        if (dir.hitTest(dir.content, dir.downX, dir.downY)) {
                            dir.dragY = dir.lastY;
                            dir.offset = dir.baseOffset;
                        } else {
                            dir.dragY = y;
                            dir.offset = (int) (y - zone.top - dir.handleHeight / 2.0f);
                            dir.moveTo(dir.offset);
                        }
                        dir.setHeld(true);
                    }
                    // While dragging, each move shifts by the distance from dragY. Offset 180,
                    // dragY 300 and y 320 move to 200.
                    if (dir.dragging) {
                        dir.moveTo(dir.offset + ((int) (y - dir.dragY)));
                    }
                }
            } else {
                dir.setHeld(false);
            }
        } else {
            // The press point is kept for the slop and hit tests of later move events.
            dir.downX = x;
            dir.downY = y;
            // Only a visible header (alpha above zero) can start a hold on press. Its bounds are
            // shifted by the container's scroll before comparison with the event point.
            if (dir.header.getAlpha() > 0.0f) {
                View view = dir.header;
                int offsetX = dir.container.getScrollX();
                int offsetY = dir.container.getScrollY();
                // Left and top edges count as inside, right and bottom edges do not.
                boolean inside = x >= ((float) (view.getLeft() - offsetX)) && x < ((float) (view.getRight() - offsetX)) && y >= ((float) (view.getTop() - offsetY)) && y < ((float) (view.getBottom() - offsetY));
                if (inside) {
                    dir.dragY = y;
                    if (dir.hitTest(dir.content, x, y)) {
                        dir.offset = dir.baseOffset;
                    } else {
                        dir.offset = (int) (y - zone.top - dir.handleHeight / 2.0f);
                        dir.moveTo(dir.offset);
                    }
                    dir.setHeld(true);
                }
            }
        }
        // Updated for every event on an enabled panel, cancel included, and a later drag can
        // resume from it.
        dir.lastY = y;
        return dir.dragging;
    }

    public TouchHandler(EditorFragment editor) {
        this.target = editor;
    }

    public TouchHandler(SlidePanel panel) {
        this.target = panel;
    }

    public TouchHandler(SelectionPolicyImpl arena) {
        this.target = arena;
    }

    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }
}
