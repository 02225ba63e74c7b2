/*
 * A Result that stores the Segment array passed to it.
 */
package app.model9;

public class SegmentArrayHolder implements Result {
   public Segment[] segments;

   public SegmentArrayHolder(Segment[] segments) {
      this.segments = segments;
   }
}
