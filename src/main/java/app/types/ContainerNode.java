/*
 * Named, typed slot node whose annotation values live in a freezable list, shown read-only through
 * membersView; owner and index are maintained by GroupList.
 */
package app.types;

import annotations.AnnotationValue;
import app.classpath.FreezableList;
import java.util.Collections;
import java.util.List;

public final class ContainerNode extends NamedNode {
  public final FreezableList<AnnotationValue> members = new FreezableList<>();
  public final List<AnnotationValue> membersView = Collections.unmodifiableList(members);
  public final int arity;
  public long flags;
  
  public ContainerNode(int slot, TypeNode type) {
    super("", type);
    this.slot = slot;
    // Wide kinds take two slots, all others one.
    this.arity = type.getKind().isWide() ? 2 : 1;
  }
  
  public ContainerNode(int slot, String name, TypeNode type) {
    super(name, type);
    this.slot = slot;
    this.arity = type.getKind().isWide() ? 2 : 1;
  }
  
  public final boolean isSynthetic() {
    // Synthetic when bit 0x1000 of flags is set.
    return BitFlags.hasFlag(flags, 0x1000L);
  }
  
  public Group owner;
  public int slot;
}
