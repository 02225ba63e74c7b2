/*
 * Represents a field read node: the field's name and owner, its name-and-type pair whose type
 * becomes the node's type, and a receiver instance for non-constant reads. When constant is set
 * the read renders against the owner's formatted type name and the instance is never rendered;
 * otherwise the instance is rendered, bracketed if its priority is above zero, before the dot. The
 * instance is the only child, and createBuilder bounds it above by the type built from the owner's
 * name.
 */
package app.expr2;

import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import descriptor3.NamedType;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Node of level 5: a field read, static (constant) on its owner class or on an instance. */
public class FieldRef extends BaseNode {
   public final String name;
   public final String owner;
   public final boolean constant;
   public BaseNode instance;
   public final NamedType nameType;

   public FieldRef(String name, String owner, boolean constant, BaseNode instance, NamedType nameType, Set<Integer> ids) {
      super(5);
      this.name = name;
      this.owner = owner;
      this.constant = constant;
      this.instance = instance;
      this.nameType = nameType;
      this.addIds(ids);
   }

   @Override
   public BaseNode copy() {
      // The instance is copied deeply; the name-and-type pair and ids are reused.
      return new FieldRef(this.name, this.owner, this.constant, this.instance == null ? null : this.instance.copy(), this.nameType, this.ids);
   }

   @Override
   public TypeDescriptor getDefaultType() {
      return this.nameType.type;
   }

   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      if (this.instance != null) {
         constraints.addUpper(this.instance, new TypeDescriptor(8, 0, this.owner));
      }
      return constraints;
   }

   @Override
   public List<BaseNode> getChildren() {
      List<BaseNode> children = new ArrayList<>();
      if (this.instance != null) {
         children.add(this.instance);
      }
      return children;
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      if (oldChild == this.instance) {
         this.instance = newChild;
      }
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      WrappingTextBuilder out = new WrappingTextBuilder();
      if (this.constant) {
         out.buffer.append(CodeGenUtils.formatType(new TypeDescriptor(8, 0, this.owner), true));
      } else {
         // Non-constant reads need a non-null instance here.
         WrappingTextBuilder receiver = this.instance.render(indent, indexMap);
         if (this.instance.getPriority() > 0) {
            receiver = receiver.wrap("(", ")");
         }
         out.append(receiver);
      }
      out.buffer.append('.').append(this.name);
      // Ids are added after the receiver has been rendered, so they follow its keys.
      indexMap.addKeys(this.ids);
      return out;
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof FieldRef)) {
         return false;
      }
      FieldRef that = (FieldRef) other;
      // The instance takes part in equality; hashCode uses only name and owner, a subset of these
      // fields.
      return Objects.equals(this.name, that.name) && Objects.equals(this.owner, that.owner) && this.constant == that.constant
            && Objects.equals(this.instance, that.instance) && Objects.equals(this.nameType, that.nameType);
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.name, this.owner);
   }
}
