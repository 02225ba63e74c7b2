/*
 * Converts y_2 widget trees into syntax-tree type nodes. Each widget's h descriptor is resolved to
 * a ClassType through the TypeResolver context. Each sub-widget in its i array supplies a name and
 * a PageListener. That listener's onEvent(this) is called before environment is read, so the
 * listener fills environment for the node being built. Because environment is one shared field,
 * every sub-widget's onEvent must run right before its own value is read.
 */
package app.frames;

import androidx.appcompat.widget.y_2;
import app.model9.Binding;
import app.model9.PageListener;
import app.model9.WidgetArrayHolder;
import descriptor2.ClassType;
import syntax.tree.NameList;
import syntax.tree.NameNode;
import syntax.tree.NodeList;
import syntax.tree.TypeNode;
import syntax.tree.TypeParam;

public class NodeConverter implements Binding {
    /**
     * This table is read only by decodeRange below.
     */
    private static short[] encodedChars = {0x1160, 0x1177, 0x117a, 0x1163, 0x1173};
    // Filled in by the visited node during onEvent.
    public syntax.tree.ClassType environment = null;
    /**
     * Set by the constructor and needed by convertNode to turn descriptors into class types.
     */
    public TypeResolver context;

    /**
     * Both switch branches cast h to String, so h must hold the type descriptor whatever g is.
     */
    public TypeParam convertNode(y_2 widget) {
        String modifier = "";
        switch (widget.g) {
            case 15:
                modifier = (String) widget.h;
                break;
            default:
                modifier = (String) widget.h;
                break;
        }
        ClassType type = this.context.classTypeForDescriptor(modifier);
        y_2[] sublayers = (y_2[]) widget.i;
        // A widget with no sub-widgets becomes a TypeParam that carries only the resolved type.
        if (sublayers == null) {
            return new TypeParam(type);
        }
        if (sublayers.length == 1) {
            y_2 sub0 = sublayers[0];
            String modifier2 = (String) sub0.h;
            PageListener itemView = (PageListener) sub0.i;
            // A lone sub-widget whose name equals the decoded constant attaches environment
            // directly. Any other name wraps environment in a NameNode.
            if (decodeRange(0, 5, 0x1116).equals(modifier2)) {
                itemView.onEvent(this);
                return new TypeParam(type, this.environment);
            }
            itemView.onEvent(this);
            return new TypeParam(type, new NameNode(modifier2, this.environment));
        }
        // An empty sublayers array also reaches this branch and yields a TypeParam with an empty
        // NameList.
        NameList children = new NameList(sublayers.length);
        for (y_2 sub : sublayers) {
            String modifier3 = (String) sub.h;
            ((PageListener) sub.i).onEvent(this);
            children.add(new NameNode(modifier3, this.environment));
        }
        return new TypeParam(type, children);
    }

    public TypeNode convertList(WidgetArrayHolder holder) {
        y_2[] widgets = holder.widgets;
        // A single widget is returned unwrapped. Any other count, zero included, gives a NodeList.
        if (widgets.length == 1) {
            return convertNode(widgets[0]);
        }
        NodeList children = new NodeList(widgets.length);
        for (y_2 widget : widgets) {
            children.add(convertNode(widget));
        }
        return children;
    }

    public TypeNode mergeArgs(WidgetArrayHolder holder1, WidgetArrayHolder holder2) {
        // If one holder is null, the other goes through convertList, so a single widget comes back
        // bare.
        if (holder1 == null) {
            if (holder2 == null) {
                return null;
            }
            return convertList(holder2);
        } else if (holder2 == null) {
            return convertList(holder1);
        } else {
            // When both holders are present, the result is always a flat NodeList with holder1's
            // nodes first. One widget in each gives a NodeList of two TypeParams.
            NodeList children = new NodeList();
            for (y_2 widget : holder1.widgets) {
                children.add(convertNode(widget));
            }
            for (y_2 widget2 : holder2.widgets) {
                children.add(convertNode(widget2));
            }
            return children;
        }
    }

    public NodeConverter(TypeResolver holder) {
        this.context = holder;
    }

    /**
     * cnt is an end index, so the output length is cnt - optcode.
     */
    private static String decodeRange(int optcode, int cnt, int optcode2) {
        char[] chars = new char[cnt - optcode];
        for (int i = 0; i < cnt - optcode; i++) {
            chars[i] = (char)(encodedChars[optcode + i] ^ optcode2);
        }
        return new String(chars);
    }

}
