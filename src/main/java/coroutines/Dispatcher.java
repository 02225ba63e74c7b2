/*
 * Names the installed main dispatcher and its immediate variant; any other dispatcher gets null.
 */
package coroutines;

import app.concurrent.MainDispatcherLoader;

/**
 * A dispatcher bound to the main thread; getImmediate gives the variant that runs in place when
 * already on that thread.
 */
public abstract class Dispatcher {

  public abstract Dispatcher getImmediate();

  /**
   * The public name of this dispatcher when it is the installed main dispatcher or its immediate
   * variant, else null.
   */
  public String getName() {
    Dispatcher main = MainDispatcherLoader.mainDispatcher;
    if (this == main) {
      return "Dispatchers.Main";
    }
    Dispatcher immediate;
    // A main dispatcher with no immediate variant throws UnsupportedOperationException; that
    // counts as having no variant, so only main itself is then named.
    try {
      immediate = main.getImmediate();
    } catch (UnsupportedOperationException e) {
      immediate = null;
    }
    return this == immediate ? "Dispatchers.Main.immediate" : null;
  }
}
