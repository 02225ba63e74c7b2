/*
 * Group subclass that carries two flags, optional and lazy, set by either constructor. It also has
 * a nested ChoiceArm tag whose text comes from an attached typeflow node's label rather than from
 * the Tag itself.
 */
package app.tree5;

import app.tree3.Element;
import app.tree3.Group;
import app.util7.ItemList;
import descriptor2.ClassType;

public class ChoiceNode extends Group {
    public static class ChoiceArm extends Tag {
        public typeflow.Node owner2;

        @Override
        public String getText() {
            return owner2.label;
        }


        /**
         * Passes null for the third Tag argument and keeps the typeflow node separately in owner2.
         */
        public ChoiceArm(int i, ClassType d, typeflow.Node tag, Element p) {
            super(i, d, null, p);

            owner2 = tag;
        }
    }

    public boolean optional;
    public boolean lazy;


    public ChoiceNode(Element pred, ItemList<Tag> h, Element body, boolean o, boolean l) {
        super(pred, h, body);
        optional = o;
        lazy = l;
    }


    public ChoiceNode(ItemList<Attribute> m, Element pred, ItemList<Tag> h, Element body, boolean o, boolean l) {
        // This form also passes the attributes to the group.
        super(m, pred, h, body);
        optional = o;
        lazy = l;
    }
}
