/*
 * An attribute that carries, besides its name and length, the list of a method's parameter
 * entries.
 */
package app.protocol;

import java.util.List;

/**
 * The attribute that lists a method's parameters by name and access flags, one entry a parameter
 * in declaration order.
 */
public final class EdgeListPacket extends NodeUpdater {

   public final List<NameValuePair> items;

   public EdgeListPacket(String name, int length, List<NameValuePair> items) {
      super(name, length);
      this.items = items;
   }
}
