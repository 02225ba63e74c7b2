package app.records;

import app.config.ResultListener;
import app.layout.ClassInfo;
import app.output.CodeWriter;

/**
 * Writes a class's source: the class on its own (HEADER, with its package and imports) or as a
 * class nested in another one (BODY). It also reports the types its text uses.
 */
public interface Emitter extends ResultListener {
   CodeWriter emit(ClassInfo classInfo, Phase phase, CodeWriter writer);

   enum Phase {
      /** A class written on its own. */
      HEADER(false),
      /** A class written inside its outer class: no package line or imports of its own. */
      BODY(true);

      public final boolean compact;

      Phase(boolean compact) {
         this.compact = compact;
      }
   }
}
