package app.resolve2;

import app.location.TaggedNode;

public interface Resolver {
   /**
    * Gives the node that carries the named attribute with the given value.
    */
   TaggedNode withAttribute(String name, String value);
}
