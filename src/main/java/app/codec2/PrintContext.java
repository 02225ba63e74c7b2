/*
 * Holds the per-run output settings that printers and transforms read: the layout options, a
 * compact flag and a verbose flag.
 */
package app.codec2;

import app.format3.RenderOptions;

/**
 * The settings of one decompilation: how the Java text is laid out (options, which
 * RenderOptions.createDefault fills when none are given) and whether transforms keep the tree
 * compact.
 */
public final class PrintContext {

   public RenderOptions options;
   public boolean compact;
   /** Bytecode listings show the constant-pool detail and the raw offsets. */
   public boolean verbose;

   public RenderOptions getOptions() {
      // The default options are created on first use and kept, so later calls return the same
      // object unless options is set directly.
      if (this.options == null) {
         this.options = RenderOptions.createDefault();
      }
      return this.options;
   }
}
