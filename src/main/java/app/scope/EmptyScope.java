/*
 * Every lookup here answers null, false or an empty list, and j0, k0 and l0 do nothing, so
 * BaseScope's shared EMPTY can be read safely. V returns true, which BaseScope's isEmpty and
 * mergeFrom treat as empty.
 */
package app.scope;

import androidx.appcompat.widget.y_2;
import app.table.Attribute;

import java.util.Collections;
import java.util.List;

public final class EmptyScope extends y_2 {

  public EmptyScope() {
    // Passes 5, the same argument ensureStore uses for a writable store.
    super(5);
  }

  @Override
  public List<String> N() {
    return Collections.emptyList();
  }

  @Override
  public Attribute L(String name) {
    return null;
  }

  @Override
  public <T extends Keyed> boolean H(ScopeKey<T> key) {
    return false;
  }

  @Override
  public <T extends Keyed> T I(ScopeKey<T> key) {
    return null;
  }

  @Override
  public <T> List<T> K(ScopeKey<Bucket<T>> key) {
    return Collections.emptyList();
  }

  @Override
  public boolean V() {
    return true;
  }

  @Override
  public void j0(FilterSet o) { }

  @Override
  public <T extends Keyed> void k0(ScopeKey<T> key) { }

  @Override
  public void l0(Keyed component) { }

  @Override
  public boolean G(FilterSet observer) {
    return false;
  }

  @Override
  public String toString() {
    return "";
  }
}
