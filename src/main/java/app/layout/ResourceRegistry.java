/*
 * Holds StyledBlocks by key in insertion order, plus a name-to-count map whose lazy function
 * yields 0 for every key.
 */
package app.layout;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import analysis.Checks;
import app.config.ResultListener;
import app.functional.Function2;

public class ResourceRegistry implements ResultListener {
  public final Map<Object, StyledBlock> itemsByKey = new LinkedHashMap<>();

  public final Map<String, Integer> indexByName = Checks.lazyMap(new Function2() {
      @Override
      public Object apply(Object key) {
          return 0;
      }
  });

  @Override
  public void onResult(androidx.activity.result.d_2 listener) {
      // Only null-checks the listener, once per stored block, so an empty map accepts a null
      // listener.
      for (StyledBlock block : this.itemsByKey.values()) {
          Objects.requireNonNull(listener);
      }
  }
}
