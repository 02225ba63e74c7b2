package decompile.fold;

import app.expr2.BaseNode;
import java.util.ArrayList;
import java.util.List;

/**
 * items starts empty, and state starts as a new NodeStack.
 */
public class Workspace {
    public final List<BaseNode> items = new ArrayList<>();
    public NodeStack state = new NodeStack();
}
