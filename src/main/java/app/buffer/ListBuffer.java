/*
 * Extends ArrayList with an append that adds one element and returns the list, so additions can be
 * chained.
 */
package app.buffer;

import java.util.ArrayList;

/**
 * A list that is built by appending, one element at a time.
 */
public final class ListBuffer<T> extends ArrayList<T> {

   public ListBuffer<T> append(T element) {
      add(element);
      return this;
   }
}
