/*
 * Represents a local variable node identified by slot (kind) and version (index). Typing and
 * naming first ask the shared table, keyed by an IntPair built from this node, and fall back to
 * the stored type and a slot-based name; render writes the type in front when the node is a
 * definition.
 */
package app.expr2;

import app.sets.WrappingTextBuilder;
import descriptor3.TypeDescriptor;
import decompile.fold.CodeGenUtils;
import graph.Context2;
import graph.IntPair;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of level 12: a local variable, by slot (kind) and version (index). A definition renders
 * with its type in front of the name.
 */
public class Literal extends BaseNode {
   public int kind;
   public int index;
   public TypeDescriptor type;
   public Context2 table;
   public int offset;
   public boolean definition;

   public Literal(int kind, TypeDescriptor type, Context2 table, int offset) {
      super(12);
      this.kind = kind;
      this.type = type;
      this.table = table;
      this.offset = offset;
   }

   @Override
   public BaseNode copy() {
      Literal copy = new Literal(this.kind, this.type, this.table, this.offset);
      // The constructor takes neither index nor definition, so copy sets them afterwards; the
      // table is shared with the original.
      copy.index = this.index;
      copy.definition = this.definition;
      copy.addIds(this.ids);
      return copy;
   }

   @Override
   public List<BaseNode> getChildren() {
      return new ArrayList<>();
   }

   @Override
   public TypeDescriptor getDefaultType() {
      TypeDescriptor known = this.table == null ? null : this.table.nameOf(new IntPair(this));
      return known != null ? known : this.type;
   }

   /** The name the method's variables give this version, else one made from the slot. */
   public String getName() {
      String name = this.table == null ? null : this.table.nameFor(new IntPair(this));
      // Fallback names: slot 3 version 0 gives var3, slot 3 version 2 gives var3_2.
      return name != null ? name : "var" + this.kind + (this.index == 0 ? "" : "_" + this.index);
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      indexMap.addKeys(this.ids);
      WrappingTextBuilder out = new WrappingTextBuilder();
      if (this.definition) {
         // Goes through getDefaultType, so a definition shows the table's type when it has one,
         // giving e.g. int var3.
         out.buffer.append(CodeGenUtils.formatType(this.getDefaultType(), true)).append(' ');
      }
      out.buffer.append(this.getName());
      return out;
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof Literal)) {
         return false;
      }
      Literal that = (Literal) other;
      // Table and offset do not affect equality; hashCode uses slot and version only.
      return this.kind == that.kind && this.index == that.index && java.util.Objects.equals(this.type, that.type);
   }

   @Override
   public int hashCode() {
      return this.kind * 31 + this.index;
   }
}
