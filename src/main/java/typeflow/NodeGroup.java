/*
 * A Scope built with null constructor arguments that forwards optimize and hoistShared to each
 * child in list order, and returns null for a slot index at or past the array end.
 */
package typeflow;

import java.util.ArrayList;

import app.frames.TypeResolver;

public class NodeGroup extends Scope {

    public NodeGroup() {
        super(null, null);
    }

    @Override
    public void optimize(boolean enabled) {
        // With no children list, nothing happens.
        ArrayList<Scope> list = this.children;
        if (list != null) {
            for (Scope child : list) {
                child.optimize(enabled);
            }
        }
    }

    @Override
    public Node getSlot(int slotIndex) {
        Node[] arr = this.slots;
        if (slotIndex < arr.length) {
            return arr[slotIndex];
        }
        return null;
    }

    @Override
    public void hoistShared(TypeResolver store) {
        ArrayList<Scope> list = this.children;
        if (list != null) {
            for (Scope child : list) {
                child.hoistShared(store);
            }
        }
    }
}
