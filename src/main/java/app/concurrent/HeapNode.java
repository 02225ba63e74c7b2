/*
 * Lets a heap element record its current array slot and the heap that owns it.
 */
package app.concurrent;

public interface HeapNode {
  void setIndex(int index);
  void setOwner(IndexedHeap<?> heap);
}
