/*
 * Filter over protected regions that accepts a region only when its handler's start is the very
 * instruction object given.
 */
package app.graph5;

import analysis.frame.Instruction;
import analysis.frame.MemberRef;
import app.collect.Filter;

/**
 * Accepts the protected regions whose handler starts at the given instruction: control does not
 * fall through into a handler.
 */
public final class AbstractEmitter implements Filter<MemberRef> {

   public final Scheduler scheduler;
   public final Instruction instruction;

   public AbstractEmitter(Scheduler scheduler, Instruction instruction) {
      this.scheduler = scheduler;
      this.instruction = instruction;
   }

   @Override
   public boolean test(MemberRef region) {
      // Identity comparison: an equal but distinct instruction object does not match.
      return region.name.start == this.instruction;
   }
}
