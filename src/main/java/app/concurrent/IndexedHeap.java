/*
 * Keeps elements in a binary min-heap stored in the items array, ordered by compareTo. Every move
 * goes through swap, which tells both elements their new slots through setIndex, so each element's
 * stored index matches its position. removeAt moves the last element into the vacated slot and
 * restores order by sifting it up or down. It then detaches the removed element. Callers fill
 * items and _size before using these methods.
 */
package app.concurrent;

public class IndexedHeap<T extends HeapNode & Comparable<? super T>> {
    public T[] items;
    public volatile int _size;

    public final T peek() {
        T[] heap = items;
        return heap != null ? heap[0] : null;
    }

    public final T removeAt(int index) {
        T[] heap = items;
        // Decrements the size first, so last is the index of the final live element; for example,
        // size 5 gives last 4.
        int last = --_size;
        
        // When the removed slot is already the last one, no reordering is needed and the element
        // is only cleared below.
        if (index < last) {
            swap(index, last);
            int parent = (index - 1) / 2;
            
            // A moved element smaller than its parent can only need to go up; otherwise it may
            // need to go down. For example, index 5 compares with parent 2.
            if (index > 0 && heap[index].compareTo(heap[parent]) < 0) {
                swap(index, parent);
                siftUp(parent);
            } else {
                // Move the swapped element down while a child is smaller
                while (true) {
                    int leftChild = 2 * index + 1;
                    // Children at or beyond last are excluded, because slot last now holds the
                    // element being removed.
                    if (leftChild >= last) {
                        break;
                    }
                    
                    heap = items;
                    int rightChild = leftChild + 1;
                    int smallerChild = leftChild;
                    
                    if (rightChild < last && heap[rightChild].compareTo(heap[leftChild]) < 0) {
                        smallerChild = rightChild;
                    }
                    
                    // Stops once the element is no larger than its smaller child, so the order
                    // below it holds.
                    if (heap[index].compareTo(heap[smallerChild]) <= 0) {
                        break;
                    }
                    
                    swap(index, smallerChild);
                    index = smallerChild;
                }
            }
        }
        
        // After the first swap, slot last holds the element that was at index. Later swaps only
        // touch slots below last, so that element is the one returned.
        T removed = heap[last];
        removed.setOwner(null);
        removed.setIndex(-1);
        heap[last] = null;
        return removed;
    }

    public final void siftUp(int index) {
        // Stops at the root or once the parent is no larger. For example, index 6 compares with
        // parent 2 and then with 0.
        while (index > 0) {
            T[] heap = items;
            int parent = (index - 1) / 2;
            
            if (heap[parent].compareTo(heap[index]) <= 0) {
                break;
            }
            
            swap(index, parent);
            index = parent;
        }
    }

    /**
     * Exchanges two slots and reports the new position to each element, so stored indices stay in
     * step with the array.
     */
    public final void swap(int i, int j) {
        T[] heap = items;
        T temp = heap[j];
        T current = heap[i];
        heap[i] = temp;
        heap[j] = current;
        temp.setIndex(i);
        current.setIndex(j);
    }
}
