/*
 * A Result that stores another Segment array as given.
 */
package app.model9;

public class SegmentListHolder implements Result {
   public Segment[] segments;

   public SegmentListHolder(Segment[] segments) {
      this.segments = segments;
   }
}
