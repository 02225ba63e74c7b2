package app.resolve2;

import app.location.TaggedNode;

import app.model2.Operator;

public interface Resolver {
   /**
    * Looks up a name under the given operator, returning a TaggedNode.
    */
   TaggedNode resolve(String name, Operator operator);
}
