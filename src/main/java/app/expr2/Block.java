/*
 * Represents a method call node holding the name, owner, descriptor text and its parsed form, an
 * optional receiver and the argument nodes. The parsed descriptor drives typing and output alike:
 * its return type is the node's type and its parameter types are read by index for each argument,
 * so there must be at least as many parameters as arguments. render picks one of three call shapes
 * (static on the owner, a this or super constructor call, or a call on the rendered receiver) and
 * then writes the arguments. Children are the receiver, when present, followed by the arguments.
 */
package app.expr2;

import app.constant.ConstantEntry;
import app.sets.WrappingTextBuilder;
import app.sets.Utils;
import decompile.fold.CodeGenUtils;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Node of level 8: a method call. invokeType: 1 special, 2 virtual, 3 static, 4 interface,
 * 5 dynamic; mode: 0 a plain method, 1 a constructor, 2 a class initializer.
 */
public class Block extends BaseNode {
   public String name;
   public String owner;
   public String descriptor;
   public MethodDescriptor parsedDescriptor;
   public boolean isStatic;
   public int invokeType;
   public int mode;
   public BaseNode receiver;
   public List<BaseNode> arguments = new ArrayList<>();
   /** For an invokedynamic call: the static arguments of its bootstrap method. */
   public List<ConstantEntry> bootstrapArgs;

   public Block() {
      super(8);
   }

   /** The name joined with the descriptor, as methods are keyed in their class. */
   public String methodKey() {
      return Utils.concat(this.name, this.descriptor);
   }

   @Override
   public BaseNode copy() {
      Block copy = new Block();
      copy.name = this.name;
      copy.owner = this.owner;
      copy.descriptor = this.descriptor;
      copy.parsedDescriptor = this.parsedDescriptor;
      copy.isStatic = this.isStatic;
      copy.invokeType = this.invokeType;
      copy.mode = this.mode;
      // Descriptor data and bootstrap arguments are shared with the copy, while receiver and
      // arguments are copied deeply so changing one tree leaves the other alone.
      copy.bootstrapArgs = this.bootstrapArgs;
      copy.receiver = this.receiver == null ? null : this.receiver.copy();
      for (BaseNode argument : this.arguments) {
         copy.arguments.add(argument.copy());
      }
      copy.addIds(this.ids);
      return copy;
   }

   @Override
   public TypeDescriptor getDefaultType() {
      return this.parsedDescriptor.returnType;
   }

   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      for (int i = 0; i < this.arguments.size(); i++) {
         // Each argument gets its parameter type as a lower bound; the receiver is left
         // unconstrained.
         constraints.addLower(this.arguments.get(i), this.parsedDescriptor.params[i]);
      }
      return constraints;
   }

   @Override
   public List<BaseNode> getChildren() {
      List<BaseNode> children = new ArrayList<>();
      if (this.receiver != null) {
         children.add(this.receiver);
      }
      children.addAll(this.arguments);
      return children;
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      // Matching is by identity and every matching slot is replaced, receiver and arguments alike.
      if (oldChild == this.receiver) {
         this.receiver = newChild;
      }
      for (int i = 0; i < this.arguments.size(); i++) {
         if (this.arguments.get(i) == oldChild) {
            this.arguments.set(i, newChild);
         }
      }
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      WrappingTextBuilder out = new WrappingTextBuilder();
      if (this.isStatic) {
         out.buffer.append(CodeGenUtils.formatType(new TypeDescriptor(8, 0, this.owner), true)).append('.').append(this.name);
      } else if (this.mode == 1) {
         // a constructor called on this: this(...) in the same class, super(...) otherwise
         TypeDescriptor receiverType = this.receiver == null ? null : this.receiver.getDefaultType();
         // Compares the owner with the receiver's class name; a missing receiver or receiver type
         // gives super.
         boolean sameClass = receiverType != null && this.owner.equals(receiverType.className);
         out.buffer.append(sameClass ? "this" : "super");
      } else {
         // Here the receiver must be non-null; a receiver whose priority is above zero is
         // bracketed before the dot.
         WrappingTextBuilder target = this.receiver.render(indent, indexMap);
         if (this.receiver.getPriority() > 0) {
            target = target.wrap("(", ")");
         }
         out.append(target);
         out.buffer.append('.').append(this.name);
      }
      // Ids are added after the call target is rendered and before any argument, so they come
      // after the receiver's keys.
      indexMap.addKeys(this.ids);
      out.buffer.append('(');
      for (int i = 0; i < this.arguments.size(); i++) {
         if (i > 0) {
            out.buffer.append(", ");
         }
         // Each argument is rendered against its own parameter type, e.g. for a descriptor with
         // (int, char) the second argument is given params[1], the char.
         CodeGenUtils.renderChild(this.arguments.get(i), this.parsedDescriptor.params[i], out, indent, true, indexMap);
      }
      out.buffer.append(')');
      return out;
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof Block)) {
         return false;
      }
      Block that = (Block) other;
      // invokeType, mode, bootstrap arguments and the parsed descriptor are not compared; hashCode
      // uses name, owner and descriptor, a subset of the compared fields.
      return Objects.equals(this.name, that.name) && Objects.equals(this.owner, that.owner) && Objects.equals(this.descriptor, that.descriptor)
            && this.isStatic == that.isStatic && Objects.equals(this.receiver, that.receiver) && Objects.equals(this.arguments, that.arguments);
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.name, this.owner, this.descriptor);
   }
}
