/*
 * Callbacks a path step makes on a visitor. Most take a DirectiveSet marker and return the visitor
 * to continue with, while visitAlias receives an Element and returns nothing. AbstractVisitor
 * answers the marker callbacks by adding the acceptEncoding directive to the marker and returning
 * itself, and leaves visitAlias to subclasses.
 */
package app.typemodel;

import app.config.Directive;
import app.config.DirectiveSet;
import app.element.Element;

public interface Visitor {
    public void visitAlias(Element node);
    public Visitor visitIndex(int index, DirectiveSet marker);
    public Visitor visitFirst(DirectiveSet marker);
    public Visitor visitSecond(DirectiveSet marker);
    public Visitor visitThird(DirectiveSet marker);
    
    
    
    public static abstract class AbstractVisitor implements Visitor {
        /**
         * All four marker callbacks route through here, so overriding this one method changes what
         * each of them adds.
         */
        public void appendMarker(DirectiveSet marker) {
            marker.directives.add(Directive.acceptEncoding);
        }

        @Override
        public Visitor visitIndex(int index, DirectiveSet marker) {
            appendMarker(marker);
            return this;
        }
        
        @Override
        public Visitor visitFirst(DirectiveSet marker) {
            appendMarker(marker);
            return this;
        }

        @Override
        public Visitor visitSecond(DirectiveSet marker) {
            appendMarker(marker);
            return this;
        }

        @Override
        public Visitor visitThird(DirectiveSet marker) {
            appendMarker(marker);
            return this;
        }
    }
}
