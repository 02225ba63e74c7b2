/*
 * Turns a method's rewritten bytecode tree into Java source through an Emitter. write collects the
 * variables that need an up-front declaration and declares them, then writeAll walks the
 * statements: it spots synchronized patterns, hands loops and switches to their writers and
 * everything else to writeStatement, while writeExpression prints every expression by precedence.
 * The loops deque is shared state: each loop or switch pushes a frame while its body is written,
 * and loopJump reads it to turn jumps into break or continue. declared tracks which variables
 * already have a declaration, and names gathers imports across calls.
 */
package app.node;

import app.codec2.Emitter;
import app.format3.CodeFormatter;
import app.types.AbstractClassType;
import app.types.ClassData;
import app.types.ContainerNode;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.StandardTypes;
import app.types.TypeNode;
import app.types.TypeVariable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the bytecode tree of a method body, once ast.DialectRewriter has found its loops and
 * conditions, as Java statements: variables are declared where they are first stored at the top
 * level of the body, else at its start; jumps out of and back to a loop read as break and continue;
 * what has no Java form (a jump the rewrite left, a label, a monitor) is written as a comment.
 */
public final class JavaWriter {

   private final Emitter output;
   private final MethodSignature method;
   /**
    * A STORE writes a declaration only for a variable not yet in this set.
    */
   private final Set<ReferenceInfo> declared = new HashSet<>();
   /** For each loop or switch being written: its first label, its last label, the labels right after it, whether it is a switch, its name when it needs one. */
   private final Deque<Object[]> loops = new ArrayDeque<>();
   /**
    * Counter for generated loop labels, so label1, label2 and so on stay distinct within one
    * writer.
    */
   private int labels;
   /** The top-level class each simple name written stands for, kept for the imports of the class (see typeName). */
   private final Map<String, String> names;

   /**
    * names is read and filled in place, so one map can span every method written for a class.
    */
   public JavaWriter(Emitter output, MethodSignature method, Map<String, String> names) {
      this.output = output;
      this.method = method;
      this.names = names;
   }

   /** Writes the statements of body, one a line. */
   public void write(CompositeNode body) {
      // Works on a copy, so trimming the trailing return leaves body.items intact.
      List<Node> items = new ArrayList<>(body.items);
      // A final void return adds nothing to the source, so it is dropped.
      if (!items.isEmpty() && items.get(items.size() - 1) instanceof SyntaxNode
            && ((SyntaxNode) items.get(items.size() - 1)).kind == Kind.RETURN) {
         items.remove(items.size() - 1);
      }
      // Insertion order keeps the declarations in the order the variables were first met.
      Set<ReferenceInfo> early = new LinkedHashSet<>();
      Set<ReferenceInfo> seen = new HashSet<>();
      for (Node item : items) {
         // Each top item is scanned with top true, so a store at the top level can declare its
         // variable in place, while any other first use puts the variable into early.
         collect(item, early, seen, true);
      }
      for (ReferenceInfo variable : early) {
         output.append(typeName(variable.category) + " ");
         output.appendDefinition(variable.title, variable);
         output.writeChar(';');
         output.newLine();
         // Marking these as declared stops writeStatement from declaring them again at their first
         // store.
         declared.add(variable);
      }
      writeAll(items);
   }

   /** Variables first stored anywhere but as a statement of the top level go into early. */
   private static void collect(Node node, Set<ReferenceInfo> early, Set<ReferenceInfo> seen, boolean top) {
      // Once the caught variable is in seen, its later uses never count as a first use.
      if (node instanceof TemplateNode && ((TemplateNode) node).argument != null) {
         // a caught exception is declared by its catch clause
         seen.add(((TemplateNode) node).argument);
      }
      if (node instanceof SyntaxNode) {
         SyntaxNode syntax = (SyntaxNode) node;
         if (syntax.value instanceof ReferenceInfo) {
            ReferenceInfo variable = (ReferenceInfo) syntax.value;
            // Only variables with pageInfo null take part. seen.add is false on a repeat, so only
            // the first occurrence decides: a top-level x = 1 met first keeps x out, while x first
            // read, or first stored inside an if or a loop, puts it in.
            if (variable.pageInfo == null && seen.add(variable) && !(top && syntax.kind == Kind.STORE)) {
               early.add(variable);
            }
         }
         // Subexpressions are never top-level, so a store nested in an expression counts as an
         // early use.
         for (SyntaxNode child : syntax.children) {
            collect(child, early, seen, false);
         }
         return;
      }
      // Other nodes (blocks, loops, try blocks) recurse with top false, so a variable first stored
      // in any nested block gets an early declaration.
      for (Node child : node.getChildNodes()) {
         collect(child, early, seen, false);
      }
   }

   private static boolean isKind(Node node, Kind kind) {
      return node instanceof SyntaxNode && ((SyntaxNode) node).kind == kind;
   }

   /**
    * monitorenter x, then a try block that ends in a monitorexit and whose one handler exits the
    * monitor and throws again, or whose finally only exits the monitor: synchronized (x) with the
    * try block's code; null when items at index are not that.
    */
   private static List<Node> synchronizedBody(List<Node> items, int index) {
      // A MONITORENTER is needed at index, followed directly by a try node; the size check keeps
      // items.get(index + 1) in range.
      if (!isKind(items.get(index), Kind.MONITORENTER) || index + 1 >= items.size() || !(items.get(index + 1) instanceof LinkNode)) {
         return null;
      }
      LinkNode link = (LinkNode) items.get(index + 1);
      // exit is the finally's real statements; handler is the last catch clause's, taken only when
      // there is no finally.
      List<Node> exit = link.label != null ? real(link.label) : null;
      List<Node> handler = link.parts.isEmpty() || link.label != null ? null : real(link.parts.get(link.parts.size() - 1));
      // Two shapes are accepted: no catches and a finally of just one MONITOREXIT, or a non-empty
      // try body whose last catch is exactly MONITOREXIT then ATHROW. Any other shape gets null,
      // and the monitor code is written statement by statement.
      if (!(link.parts.isEmpty() && exit != null && exit.size() == 1 && isKind(exit.get(0), Kind.MONITOREXIT))
            && (handler == null || real(link.target).isEmpty() || handler.size() != 2 || !isKind(handler.get(0), Kind.MONITOREXIT) || !isKind(handler.get(1), Kind.ATHROW))) {
         return null;
      }
      // the handlers before the monitor's own (the last) are those of a try statement in the block
      LinkNode inner = new LinkNode();
      inner.target = link.target;
      // Math.max covers the finally-only shape, where parts is empty and subList(0, -1) would
      // throw.
      inner.parts.addAll(link.parts.subList(0, Math.max(link.parts.size() - 1, 0)));
      // the monitor's exits: at the end, and before each way out of the block (a return in it)
      SyntaxNode lock = ((SyntaxNode) items.get(index)).children.get(0);
      for (CompositeNode block : inner.findAll(CompositeNode.class)) {
         block.items.removeIf(node -> isKind(node, Kind.MONITOREXIT) && lock.matches(((SyntaxNode) node).children.get(0)));
      }
      // With no other catches the try wrapper disappears and the body's own item list is returned;
      // otherwise the body stays in a try with the remaining catches.
      return inner.parts.isEmpty() ? link.target.items : List.of(inner);
   }

   private void writeAll(List<Node> items) {
      for (int i = 0; i < items.size(); i++) {
         Node item = items.get(i);
         // This check runs at every index, because the monitor pattern spans two items.
         List<Node> locked = synchronizedBody(items, i);
         if (locked != null) {
            output.writeKeyword("synchronized");
            output.append(" (");
            writeExpression(((SyntaxNode) item).children.get(0), 0, null);
            output.append(") ");
            writeBlock(block(locked));
            output.newLine();
            // Skips the try node that synchronizedBody consumed together with the MONITORENTER.
            i++;
            continue;
         }
         if (item instanceof ExprStatement || item instanceof BlockNode) {
            Set<String> exits = new HashSet<>();
            // The label markers right after a loop or switch are where jumps leave it, so they
            // become its break targets: items [loop, L5, L6, x = 1] give exits {L5, L6}.
            for (int k = i + 1; k < items.size() && items.get(k) instanceof LineBreakNode; k++) {
               exits.add(((LineBreakNode) items.get(k)).name);
            }
            if (item instanceof BlockNode) {
               writeSwitch((BlockNode) item, exits);
            } else {
               writeLoop((ExprStatement) item, exits);
            }
         } else {
            writeStatement(item);
         }
      }
   }

   private static List<Node> real(CompositeNode block) {
      // Label markers are dropped, so size and position checks see only real statements.
      List<Node> items = new ArrayList<>();
      for (Node node : block.items) {
         if (!(node instanceof LineBreakNode)) {
            items.add(node);
         }
      }
      return items;
   }

   private void writeBlock(CompositeNode block) {
      // The caller writes the newline after the closing brace, because an else, catch, finally or
      // while may follow it.
      output.append("{");
      output.newLine();
      output.indent();
      writeAll(block.items);
      output.dedent();
      output.append("}");
   }

   private void writeLoop(ExprStatement loop, Set<String> exits) {
      List<Node> items = new ArrayList<>(loop.body.items);
      // A marker at the start of the body or at its end is where the next iteration begins, and
      // loopJump treats a jump to either one as continue.
      String first = !items.isEmpty() && items.get(0) instanceof LineBreakNode ? ((LineBreakNode) items.get(0)).name : null;
      String last = !items.isEmpty() && items.get(items.size() - 1) instanceof LineBreakNode
            ? ((LineBreakNode) items.get(items.size() - 1)).name : null;
      Set<String> targets = new HashSet<>(exits);
      // String.valueOf turns a missing marker into the text null instead of a null entry in the
      // set.
      targets.add(String.valueOf(first));
      targets.add(String.valueOf(last));
      // A label is needed only when a nested loop or switch jumps to this loop's start, end or
      // exits, because a bare break or continue there would bind to the inner construct. Depth 0
      // ignores jumps that sit directly in this body.
      String label = jumpsFromInside(loop.body.items, targets, 0) ? "label" + (++labels) : null;
      if (label != null) {
         // a jump out of or back to this loop from a loop or switch inside it names the loop
         output.append(label + ":");
         output.newLine();
      }
      // The frame layout that loopJump reads: first, last, exits, FALSE for a loop, and the label
      // or null.
      loops.push(new Object[] {first, last, exits, Boolean.FALSE, label});
      SyntaxNode test = null;
      List<Node> body = real(loop.body);
      // A loop with no condition whose last real statement is a conditional jump to one of its
      // exits reads as a do-while with that test at the bottom. Any jump back to the top marker
      // rules this out, because a continue in a do-while runs the test first.
      if (loop.expression == null && !body.isEmpty()) {
         Node end = body.get(body.size() - 1);
         if (end instanceof SyntaxNode && ((SyntaxNode) end).value instanceof Context2
               && ((SyntaxNode) end).kind != Kind.GOTO && exits.contains(((Context2) ((SyntaxNode) end).value).name)
               && (first == null || !jumpsFromInside(loop.body.items, Set.of(first), 1))) {
            test = (SyntaxNode) end;
            // The jump is removed from the copy only, so the tree itself is unchanged.
            items.remove(end);
         }
      }
      if (test != null) {
         output.writeKeyword("do");
         output.append(" ");
         writeBlock(block(items));
         output.append(" ");
         output.writeKeyword("while");
         output.append(" (");
         // The jump leaves the loop when its condition holds, so the loop repeats while the
         // negated condition holds: an exit taken on i >= n keeps the loop running while !(i >=
         // n).
         writeExpression(ast.DialectRewriter.negate(condition(test)), 0, null);
         output.append(");");
      } else {
         output.writeKeyword("while");
         output.append(" (");
         if (loop.expression != null) {
            writeExpression(loop.expression, 0, null);
         } else {
            // With no condition, the loop runs until a break, return or throw.
            output.writeKeyword("true");
         }
         output.append(") ");
         writeBlock(loop.body);
      }
      output.newLine();
      loops.pop();
   }

   /** switch (key) { case k: ... default: ... }; a jump to the label after it is a break. */
   private void writeSwitch(BlockNode node, Set<String> exits) {
      // A switch frame has no start or end marker, so a jump to its exits is a break but never a
      // continue. Its TRUE flag also lets a continue pass through to the enclosing loop without a
      // label.
      loops.push(new Object[] {null, null, exits, Boolean.TRUE, null});
      output.writeKeyword("switch");
      output.append(" (");
      writeExpression(node.header, 0, null);
      output.append(") {");
      output.newLine();
      for (CountedNode label : node.items) {
         // A case group with no values is the default; a group can carry several keys, written as
         // stacked case lines.
         if (label.values.isEmpty()) {
            output.writeKeyword("default");
            output.writeChar(':');
            output.newLine();
         }
         for (Integer value : label.values) {
            output.writeKeyword("case");
            output.append(" ");
            // Keys are shaped by the switch expression's type, so a char switch shows 97 as 'a'.
            constant(value, node.header.primaryType);
            output.writeChar(':');
            output.newLine();
         }
         output.indent();
         // Case bodies go through writeAll, so a jump to this switch's exits inside them comes out
         // as break through loopJump.
         writeAll(label.items);
         output.dedent();
      }
      output.append("}");
      output.newLine();
      loops.pop();
   }

   private static CompositeNode block(List<Node> items) {
      CompositeNode block = new CompositeNode();
      block.items.addAll(items);
      return block;
   }

   private static SyntaxNode condition(SyntaxNode jump) {
      // The copy keeps the kind and operands but not the jump target, and is typed boolean: the
      // test alone, ready for writeExpression or negation.
      SyntaxNode condition = new SyntaxNode(jump.kind, null, -1, jump.children);
      condition.primaryType = StandardTypes.BOOLEAN_TYPE;
      return condition;
   }

   /** break or continue for a jump to target from inside the innermost loop; null if it is neither. */
   private String loopJump(String target) {
      Object[] inner = loops.peek();
      // A jump to the innermost frame's exits is always a plain break, for a loop or a switch.
      if (inner != null && ((Set<?>) inner[2]).contains(target)) {
         return "break";
      }
      boolean innermost = true;
      // push adds at the head of the ArrayDeque and iteration starts there, so frames are seen
      // innermost first.
      for (Object[] loop : loops) {
         if (loop[3] == Boolean.FALSE && (target.equals(loop[0]) || target.equals(loop[1]))) {
            // From the innermost loop this is a bare continue; an outer loop needs its label, and
            // without one there is no Java form, so null turns the jump into a goto comment.
            return innermost ? "continue" : loop[4] != null ? "continue " + loop[4] : null;
         }
         // Leaving an outer frame needs its label: with loop A (label1) around loop B, a jump in B
         // to A's exit writes break label1.
         if (loop != inner && ((Set<?>) loop[2]).contains(target)) {
            return loop[4] != null ? "break " + loop[4] : null;
         }
         // Only loop frames make later matches non-innermost; a switch in between leaves innermost
         // unchanged.
         innermost &= loop[3] != Boolean.FALSE;
      }
      return null;
   }

   /** Whether a jump to one of targets lies in a loop or switch inside items (depth counts those). */
   private static boolean jumpsFromInside(List<Node> items, Set<String> targets, int depth) {
      for (Node node : items) {
         // Jumps directly at depth 0 belong to the construct itself and are ignored; only those
         // inside a nested loop or switch count.
         if (depth > 0 && node instanceof SyntaxNode && ((SyntaxNode) node).value instanceof Context2
               && targets.contains(((Context2) ((SyntaxNode) node).value).name)) {
            return true;
         }
         // Entering a loop or switch raises the depth for everything below it.
         int inner = node instanceof ExprStatement || node instanceof BlockNode ? depth + 1 : depth;
         List<Node> children = node instanceof CompositeNode ? ((CompositeNode) node).items : null;
         if (children != null && jumpsFromInside(children, targets, inner)) {
            return true;
         }
         // Other non-block nodes are searched only through their child blocks, so a jump is found
         // only as an item of some block.
         if (!(node instanceof SyntaxNode) && !(node instanceof CompositeNode)) {
            for (Node child : node.getChildNodes()) {
               if (child instanceof CompositeNode && jumpsFromInside(((CompositeNode) child).items, targets, inner)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   private void writeStatement(Node node) {
      // A label marker on its own writes nothing.
      if (node instanceof LineBreakNode) {
         // Java has no labels to jump to; a jump left to one is written as a comment naming it
         return;
      }
      if (node instanceof SectionNode) {
         SectionNode section = (SectionNode) node;
         output.writeKeyword("if");
         output.append(" (");
         writeExpression(section.heading, 0, null);
         output.append(") ");
         writeBlock(section.body);
         // An else that holds exactly one if, and nothing else, not even a label marker, chains as
         // else if. The nested call writes its own newline, hence the early return.
         List<Node> otherwise = real(section.subsection);
         if (otherwise.size() == 1 && otherwise.get(0) instanceof SectionNode
               && section.subsection.items.size() == 1) {
            output.append(" ");
            output.writeKeyword("else");
            output.append(" ");
            writeStatement(otherwise.get(0));
            return;
         }
         // An empty else is left out, but one holding only a label marker still prints as an empty
         // else block.
         if (!section.subsection.items.isEmpty()) {
            output.append(" ");
            output.writeKeyword("else");
            output.append(" ");
            writeBlock(section.subsection);
         }
         output.newLine();
         return;
      }
      if (node instanceof ExprStatement) {
         // With no exit set, no jump counts as this loop's own break target.
         writeLoop((ExprStatement) node, Set.of());
         return;
      }
      if (node instanceof LinkNode) {
         LinkNode link = (LinkNode) node;
         output.writeKeyword("try");
         output.append(" ");
         writeBlock(link.target);
         // A clause with no parameters uses its template type, and a missing type is written as
         // Throwable. Several parameters form a multi-catch, such as IOException |
         // RuntimeException e.
         for (TemplateNode clause : link.parts) {
            output.append(" ");
            output.writeKeyword("catch");
            ReferenceInfo caught = clause.argument;
            // Without a caught variable the clause uses the name ex.
            String name = caught != null ? caught.title : "ex";
            if (caught != null) {
               // Marking the caught variable as declared keeps a later store to it from writing a
               // second declaration.
               declared.add(caught);
            }
            StringBuilder types = new StringBuilder();
            for (TypeNode type : clause.parameters.isEmpty() ? java.util.Collections.singletonList(clause.template) : clause.parameters) {
               types.append(types.length() == 0 ? "" : " | ").append(typeName(type != null ? type : Processor.javaLang("Throwable")));
            }
            output.append(" (" + types + " " + name + ") ");
            writeBlock(clause);
         }
         if (link.label != null) {
            output.append(" ");
            output.writeKeyword("finally");
            output.append(" ");
            writeBlock(link.label);
         }
         output.newLine();
         return;
      }
      if (!(node instanceof SyntaxNode)) {
         // A node with no Java form is written as a line comment holding its toString.
         output.writeComment("// " + node);
         output.newLine();
         return;
      }
      SyntaxNode statement = (SyntaxNode) node;
      // A Context2 value marks a jump; a conditional jump becomes if (test) followed by the jump,
      // as in if (i >= n) break;.
      if (statement.value instanceof Context2) {
         String target = ((Context2) statement.value).name;
         String jump = loopJump(target);
         if (statement.kind != Kind.GOTO) {
            output.writeKeyword("if");
            output.append(" (");
            writeExpression(condition(statement), 0, null);
            output.append(") ");
         }
         if (jump != null) {
            output.writeKeyword(jump);
            output.writeChar(';');
         } else {
            // A jump that is neither break nor continue stays a comment, and the semicolon keeps a
            // preceding if a complete statement.
            output.writeComment("/* goto " + target + " */");
            output.writeChar(';');
         }
         output.newLine();
         return;
      }
      switch (statement.kind) {
         case STORE: {
            ReferenceInfo variable = (ReferenceInfo) statement.value;
            SyntaxNode value = statement.children.get(0);
            // The first store to an undeclared local declares it in place. The variable's type is
            // passed as the expected type, so an int 1 stored into a boolean reads true.
            if (variable.pageInfo == null && declared.add(variable)) {
               output.append(typeName(variable.category) + " ");
               output.appendDefinition(variable.title, variable);
               output.append(" = ");
               writeExpression(value, 1, variable.category);
            } else if (value.children.size() == 2 && operator(value.kind) != null && value.kind.name().charAt(1) != 'F'
                  && value.children.get(0).kind == Kind.LOAD && value.children.get(0).value == variable) {
               // The value is x op y with x loaded from this same variable, so x = x + 3 is
               // written x += 3.
               output.appendReference(variable.title, variable);
               output.append(" " + operator(value.kind) + "= ");
               writeExpression(value.children.get(1), 1, null);
            } else {
               output.appendReference(variable.title, variable);
               output.append(" = ");
               // A plain assignment, with the variable's type shaping any constant.
               writeExpression(value, 1, variable.category);
            }
            break;
         }
         case IINC: {
            ReferenceInfo variable = (ReferenceInfo) statement.value;
            // The amount is the int constant child: 1 and -1 give ++ and --, -5 gives x -= 5 and 7
            // gives x += 7.
            int amount = (Integer) statement.children.get(0).value;
            output.appendReference(variable.title, variable);
            output.append(amount == 1 ? "++" : amount == -1 ? "--" : amount < 0 ? " -= " + -amount : " += " + amount);
            break;
         }
         case IRETURN: case LRETURN: case FRETURN: case DRETURN: case ARETURN:
            output.writeKeyword("return");
            output.append(" ");
            // method.getType() shapes the returned constant, so a 1 can read as true.
            writeExpression(statement.children.get(0), 0, method.getType());
            break;
         case RETURN:
            output.writeKeyword("return");
            break;
         case ATHROW:
            output.writeKeyword("throw");
            output.append(" ");
            writeExpression(statement.children.get(0), 0, null);
            break;
         case TABLESWITCH: case LOOKUPSWITCH:
            output.writeComment("/* switch on */ ");
            writeExpression(statement.children.get(0), 0, null);
            break;
         case MONITORENTER: case MONITOREXIT:
            output.writeComment("/* " + statement.kind.name().toLowerCase() + " */ ");
            writeExpression(statement.children.get(0), 0, null);
            break;
         case INVOKESPECIAL:
            // A this() or super() call: a constructor call whose receiver is the variable titled
            // this.
            if ("<init>".equals(((MethodType) statement.value).getName()) && statement.children.get(0).kind == Kind.LOAD
                  && "this".equals(((ReferenceInfo) statement.children.get(0).value).title)) {
               // a constructor calling another one of its class or of its superclass
               MethodType target = (MethodType) statement.value;
               // A superclass call with nothing but the receiver is left out, since Java inserts
               // super() on its own.
               if (statement.children.size() == 1 && !sameClass(target.getOuter())) {
                  return;
               }
               output.writeKeyword(sameClass(target.getOuter()) ? "this" : "super");
               // Arguments start at child 1, skipping the receiver.
               writeArguments(statement, 1, target);
               break;
            }
            writeExpression(statement, 0, null);
            break;
         default:
            writeExpression(statement, 0, null);
            break;
      }
      // Every case that breaks out of the switch ends here with a semicolon and a newline; the
      // branches that return early write their own endings.
      output.writeChar(';');
      output.newLine();
   }

   private boolean sameClass(TypeNode type) {
      // Qualified names are compared, so two separate type objects for the same class match; a
      // missing type or owner gives false.
      return type != null && method.owner != null && type.getQualifiedName().equals(method.owner.getQualifiedName());
   }

   private String typeName(TypeNode type) {
      return typeName(type, names);
   }

   /**
    * The name a type is written under: its simple name, with [] for each array level. The top-level
    * class of the name is kept in names under its simple name (the imports); a class whose simple
    * name stands for another one there is written by its qualified name.
    */
   public static String typeName(TypeNode type, Map<String, String> names) {
      if (type == null) {
         // An unknown type prints as Object.
         return "Object";
      }
      if (type.isArray()) {
         // Arrays recurse to their component: int[][] is built as int, then [] twice.
         return typeName(type.getComponentType(), names) + "[]";
      }
      if (type instanceof TypeVariable) {
         return type.getName();
      }
      String name = type.getName();
      // cut is the last . or /, so name.substring(cut + 1) is the simple name; with neither, cut
      // is -1 and the whole name is kept.
      int cut = Math.max(name.lastIndexOf('.'), name.lastIndexOf('/'));
      TypeNode outermost = type;
      // Climbs to the outermost enclosing class, since that is the class an import names.
      while (outermost.getOuter() != null) {
         outermost = outermost.getOuter();
      }
      String qualified = type.getQualifiedName().replace('/', '.');
      // The part before the first $ is the top-level class, so a.b.Outer$Inner gives a.b.Outer.
      String top = outermost.getQualifiedName().replace('/', '.').split("\\$")[0];
      // putIfAbsent claims the simple name for the first class that uses it. A later class with
      // the same simple name, such as java.awt.List after java.util.List, is written by its
      // qualified name.
      String known = names.putIfAbsent(top.substring(top.lastIndexOf('.') + 1), top);
      // $ becomes . in both forms, so a nested class reads Outer.Inner.
      return (known == null || known.equals(top) ? name.substring(cut + 1) : qualified).replace('$', '.');
   }

   private static String operator(Kind kind) {
      String name = kind.name();
      // Only kind names with a leading I, L, F or D count; the rest of the name selects the
      // operator, so LSHL gives << and IUSHR gives >>>.
      if (name.length() < 3 || "ILFD".indexOf(name.charAt(0)) < 0) {
         return null;
      }
      switch (name.substring(1)) {
         case "ADD": return "+";
         case "SUB": return "-";
         case "MUL": return "*";
         case "DIV": return "/";
         case "REM": return "%";
         case "SHL": return "<<";
         case "SHR": return ">>";
         case "USHR": return ">>>";
         case "AND": return "&";
         case "OR": return "|";
         case "XOR": return "^";
         default: return null;
      }
   }

   private static int precedence(String operator) {
      // A larger number binds tighter. writeExpression uses 13 and 14 for casts and unary
      // operators, 4 for &&, 3 for ||, 2 for the choice and 1 for assignments; anything unlisted
      // here, such as |, gets 5.
      switch (operator) {
         case "*": case "/": case "%": return 12;
         case "+": case "-": return 11;
         case "<<": case ">>": case ">>>": return 10;
         case "<": case ">": case "<=": case ">=": return 9;
         case "==": case "!=": return 8;
         case "&": return 7;
         case "^": return 6;
         default: return 5;
      }
   }

   private static final String[] COMPARISONS = {"==", "!=", "<", ">=", ">", "<="};

   /** The operator of a conditional kind, or null. */
   private static String comparison(Kind kind) {
      String name = kind.name();
      // IF_ACMPEQ and IF_ACMPNE compare references.
      if (name.startsWith("IF_ACMP")) {
         return name.endsWith("EQ") ? "==" : "!=";
      }
      if (!name.startsWith("IF")) {
         return null;
      }
      // The last two letters give the operator, so IF_ICMPLT and IFLT both give <. IFNULL and
      // IFNONNULL both end in LL, and writeExpression picks their operator from the kind itself.
      String suffix = name.substring(name.length() - 2);
      switch (suffix) {
         case "EQ": return "==";
         case "NE": return "!=";
         case "LT": return "<";
         case "GE": return ">=";
         case "GT": return ">";
         case "LE": return "<=";
         case "LL": return "==";
         default: return "!=";
      }
   }

   private static boolean isBooleanOrChar(TypeNode type) {
      return isBoolean(type) || type != null && type.isPrimitive() && "C".equals(type.getDescriptor());
   }

   private static boolean isBoolean(TypeNode type) {
      return type != null && type.isPrimitive() && "Z".equals(type.getDescriptor());
   }

   private void open(int precedence, int minimum) {
      // Parentheses are written only when the expression binds looser than its context needs: a +
      // b (11) as the left operand of * (12) gets them.
      if (precedence < minimum) {
         output.writeChar('(');
      }
   }

   private void close(int precedence, int minimum) {
      if (precedence < minimum) {
         output.writeChar(')');
      }
   }

   private void binary(SyntaxNode left, String operator, SyntaxNode right, int minimum, TypeNode operandType) {
      int precedence = precedence(operator);
      open(precedence, minimum);
      // The left side accepts the same level while the right side needs one more, so (a - b) - c
      // prints as a - b - c but a - (b - c) keeps its parentheses; operandType shapes constants on
      // both sides.
      writeExpression(left, precedence, operandType);
      output.append(" " + operator + " ");
      writeExpression(right, precedence + 1, operandType);
      close(precedence, minimum);
   }

   /** Writes node as an expression, in parentheses if it binds looser than minimum; expected types a constant. */
   public void writeExpression(SyntaxNode node, int minimum, TypeNode expected) {
      // Comparisons are recognised only on nodes with no value, such as those condition builds, or
      // on jump nodes.
      String comparison = node.value == null || node.value instanceof Context2 ? comparison(node.kind) : null;
      // Two-operand IF_ kinds compare their children directly. A boolean or char side lends its
      // type to the constants, so c == 'a' is written rather than c == 97.
      if (comparison != null && node.kind != Kind.IFNULL && node.kind != Kind.IFNONNULL && node.kind.name().startsWith("IF_")) {
         SyntaxNode left = node.children.get(0);
         SyntaxNode right = node.children.get(1);
         binary(left, comparison, right, minimum, isBooleanOrChar(left.primaryType) ? left.primaryType : right.primaryType);
         return;
      }
      if (node.kind == Kind.LOGICAL_AND || node.kind == Kind.LOGICAL_OR) {
         // && binds tighter than ||, and the right operand needs one level more, so a || (b || c)
         // keeps its parentheses.
         int precedence = node.kind == Kind.LOGICAL_AND ? 4 : 3;
         open(precedence, minimum);
         writeExpression(node.children.get(0), precedence, null);
         output.append(node.kind == Kind.LOGICAL_AND ? " && " : " || ");
         writeExpression(node.children.get(1), precedence + 1, null);
         close(precedence, minimum);
         return;
      }
      if (comparison != null) {
         SyntaxNode operand = node.children.get(0);
         String kind = operand.kind.name();
         // An IF kind over a long, float or double compare prints as a direct comparison of the
         // compared values: IFLT over LCMP(a, b) reads a < b.
         if (kind.endsWith("CMP") || kind.endsWith("CMPL") || kind.endsWith("CMPG")) {
            binary(operand.children.get(0), comparison, operand.children.get(1), minimum, null);
         } else if (node.kind == Kind.IFNULL || node.kind == Kind.IFNONNULL) {
            // IFNULL and IFNONNULL compare against a made-up null constant.
            binary(operand, node.kind == Kind.IFNULL ? "==" : "!=", Processor.node(Kind.ACONST_NULL, null, null), minimum, null);
         } else if (isBoolean(operand.primaryType) && (node.kind == Kind.IFNE || node.kind == Kind.IFEQ)) {
            // A boolean tested against zero reads as itself or its negation: IFEQ on flag gives
            // !flag instead of flag == 0.
            if (node.kind == Kind.IFNE) {
               writeExpression(operand, minimum, null);
            } else {
               open(14, minimum);
               output.writeChar('!');
               writeExpression(operand, 14, null);
               close(14, minimum);
            }
         } else {
            // Any other single-operand test compares with an int 0, so IFGT on x reads x > 0.
            binary(operand, comparison, Processor.node(Kind.LDC, 0, StandardTypes.INT_TYPE), minimum, null);
         }
         return;
      }
      String operator = operator(node.kind);
      // Two-operand arithmetic, with the node's own type shaping constants.
      if (operator != null && node.children.size() == 2) {
         binary(node.children.get(0), operator, node.children.get(1), minimum, node.primaryType);
         return;
      }
      switch (node.kind) {
         case LDC:
            // A constant takes its form from the expected type.
            constant(node.value, expected);
            return;
         case ACONST_NULL:
            output.writeKeyword("null");
            return;
         case LOAD: {
            ReferenceInfo variable = (ReferenceInfo) node.value;
            // The receiver prints as the this keyword only when it has pageInfo; any other
            // variable is linked by its title.
            if ("this".equals(variable.title) && variable.pageInfo != null) {
               output.writeKeyword("this");
            } else {
               output.appendReference(variable.title, variable);
            }
            return;
         }
         case LOGICAL_NOT:
            open(14, minimum);
            output.writeChar('!');
            writeExpression(node.children.get(0), 14, null);
            close(14, minimum);
            return;
         case INEG: case LNEG: case FNEG: case DNEG:
            open(14, minimum);
            output.writeChar('-');
            writeExpression(node.children.get(0), 14, null);
            close(14, minimum);
            return;
         case CHOICE:
            // The condition and the true branch need at least 3, so a nested choice there gets
            // parentheses, while the false branch at 2 allows a ? b : c ? d : e.
            open(2, minimum);
            writeExpression(node.children.get(0), 3, null);
            output.append(" ? ");
            writeExpression(node.children.get(1), 3, expected);
            output.append(" : ");
            writeExpression(node.children.get(2), 2, expected);
            close(2, minimum);
            return;
         case CHECKCAST:
            // The operand is written at 14, so a binary operand keeps its parentheses: (int) (a +
            // b).
            open(13, minimum);
            output.append("(" + typeName((TypeNode) node.value) + ") ");
            writeExpression(node.children.get(0), 14, null);
            close(13, minimum);
            return;
         case INSTANCEOF:
            open(9, minimum);
            writeExpression(node.children.get(0), 9, null);
            output.append(" ");
            output.writeKeyword("instanceof");
            output.append(" " + typeName((TypeNode) node.value));
            close(9, minimum);
            return;
         case ARRAYLENGTH:
            // 16 is above every operator level, so any compound array expression is parenthesised
            // before .length or [.
            writeExpression(node.children.get(0), 16, null);
            output.append(".length");
            return;
         case IALOAD: case LALOAD: case FALOAD: case DALOAD: case AALOAD: case BALOAD: case CALOAD: case SALOAD:
            writeExpression(node.children.get(0), 16, null);
            output.writeChar('[');
            writeExpression(node.children.get(1), 0, null);
            output.writeChar(']');
            return;
         case IASTORE: case LASTORE: case FASTORE: case DASTORE: case AASTORE: case BASTORE: case CASTORE: case SASTORE:
            // An array store is an assignment, so it is wrapped wherever the context needs more
            // than 1. The stored value is shaped by the component type, so 65 stored into a char[]
            // prints 'A'.
            open(1, minimum);
            writeExpression(node.children.get(0), 16, null);
            output.writeChar('[');
            writeExpression(node.children.get(1), 0, null);
            output.append("] = ");
            TypeNode array = node.children.get(0).primaryType;
            writeExpression(node.children.get(2), 1, array != null && array.isArray() ? array.getComponentType() : null);
            close(1, minimum);
            return;
         case GETSTATIC: case PUTSTATIC: case GETFIELD: case PUTFIELD: {
            AbstractClassType field = (AbstractClassType) node.value;
            boolean isStatic = node.kind == Kind.GETSTATIC || node.kind == Kind.PUTSTATIC;
            // A field store is an assignment too, wrapped only where the context needs more than
            // 1.
            if (node.kind == Kind.PUTSTATIC || node.kind == Kind.PUTFIELD) {
               open(1, minimum);
            }
            if (!isStatic) {
               writeExpression(node.children.get(0), 16, null);
               output.writeChar('.');
            } else if (node.kind != Kind.PUTSTATIC || !method.isReservedName() || !sameClass(field.getOuter())) {
               // (the static initializer stores its class's fields by their simple names: javac takes no other store into a final one)
               output.append(typeName(field.getOuter()) + ".");
            }
            output.appendReference(field.getName(), field);
            if (node.kind == Kind.PUTSTATIC || node.kind == Kind.PUTFIELD) {
               SyntaxNode value = node.children.get(node.children.size() - 1);
               String change = operator(value.kind);
               SyntaxNode read = value.children.isEmpty() ? null : value.children.get(0);
               // Matches obj.f = obj.f op v: same field name, the matching get kind and, for an
               // instance field, a receiver that matches the store's.
               if (change != null && value.children.size() == 2 && read.kind == (isStatic ? Kind.GETSTATIC : Kind.GETFIELD)
                     && ((AbstractClassType) read.value).getName().equals(field.getName())
                     && (isStatic || read.children.get(0).matches(node.children.get(0)))) {
                  // the field read, changed and stored again: a compound assignment
                  SyntaxNode amount = value.children.get(1);
                  // Only an int add or subtract of exactly 1 becomes ++ or --: count = count + 1
                  // prints count++, and count = count + 2 prints count += 2.
                  boolean one = amount.kind == Kind.LDC && Integer.valueOf(1).equals(amount.value)
                        && (value.kind == Kind.IADD || value.kind == Kind.ISUB);
                  if (one) {
                     output.append(value.kind == Kind.IADD ? "++" : "--");
                  } else {
                     output.append(" " + change + "= ");
                     writeExpression(amount, 1, null);
                  }
               } else {
                  output.append(" = ");
                  // Otherwise a plain assignment, with the field's type shaping the constant.
                  writeExpression(value, 1, field.getType());
               }
               close(1, minimum);
            }
            return;
         }
         case INVOKESTATIC: {
            MethodType target = (MethodType) node.value;
            output.append(typeName(target.getOuter()) + ".");
            output.appendReference(target.getName(), target);
            writeArguments(node, 0, target);
            return;
         }
         case INVOKEVIRTUAL: case INVOKESPECIAL: case INVOKEINTERFACE: {
            MethodType target = (MethodType) node.value;
            // A StringBuilder or StringBuffer chain that ends in toString is written as string
            // concatenation.
            List<SyntaxNode> parts = concatenation(node);
            if (parts != null) {
               open(11, minimum);
               // A leading "" keeps the expression a string when the first part is not known to be
               // one: parts 1 and 2 give "" + 1 + 2, not 1 + 2, which Java would add to 3.
               if (!isString(parts.get(0))) {
                  output.writeLiteral("\"\"");
                  output.append(" + ");
               }
               for (int i = 0; i < parts.size(); i++) {
                  if (i != 0) {
                     output.append(" + ");
                  }
                  // Parts are written at 12, so a nested + or - keeps its parentheses and does not
                  // merge into the string. Each part gets its append overload's parameter type, so
                  // append(char) of 97 shows 'a'.
                  writeExpression(parts.get(i), 12, appendType(node, parts.get(i)));
               }
               close(11, minimum);
               return;
            }
            // An ordinary instance call: the receiver at 16, then the arguments from child 1.
            writeExpression(node.children.get(0), 16, null);
            output.writeChar('.');
            output.appendReference(target.getName(), target);
            writeArguments(node, 1, target);
            return;
         }
         case INVOKEDYNAMIC: {
            // a call through a bootstrap method: written as a call of the site's name
            ClassData site = (ClassData) node.value;
            // Only site.label and the operands are written, with no parameter types to shape
            // constants.
            output.writeComment("/* invokedynamic */ ");
            output.append(site.label);
            writeArguments(node, 0, null);
            return;
         }
         case INIT_OBJECT:
            output.writeKeyword("new");
            output.append(" " + typeName(node.primaryType));
            // The value is the constructor, whose parameter types shape the argument constants.
            writeArguments(node, 0, (MethodType) node.value);
            return;
         case NEW:
            output.writeKeyword("new");
            output.append(" " + typeName(node.primaryType));
            // A bare NEW prints the type without arguments.
            return;
         case NEWARRAY: case ANEWARRAY: case MULTIANEWARRAY: {
            output.writeKeyword("new");
            TypeNode element = node.kind == Kind.MULTIANEWARRAY ? (TypeNode) node.value : (TypeNode) node.value;
            int dimensions = node.children.size();
            if (node.kind == Kind.MULTIANEWARRAY) {
               // MULTIANEWARRAY's value is the full array type, so it is stripped to the element
               // type.
               while (element.isArray()) {
                  element = element.getComponentType();
               }
            }
            output.append(" " + typeName(element));
            for (SyntaxNode length : node.children) {
               output.writeChar('[');
               writeExpression(length, 0, null);
               output.writeChar(']');
            }
            TypeNode type = node.primaryType;
            // Levels of the result type beyond the given lengths are written as empty []:
            // int[][][] with lengths a and b prints new int[a][b][].
            for (int level = countLevels(type) - dimensions; level > 0; level--) {
               output.append("[]");
            }
            return;
         }
         default:
            break;
      }
      String name = node.kind.name();
      // Three-letter kinds with 2 in the middle, such as I2L or D2I, are primitive conversions,
      // written as casts to the node's type.
      if (name.length() == 3 && name.charAt(1) == '2') {
         open(13, minimum);
         output.append("(" + typeName(node.primaryType) + ") ");
         writeExpression(node.children.get(0), 14, null);
         close(13, minimum);
         return;
      }
      // anything else: its kind and operands, as a call of that name
      output.append(name.toLowerCase());
      writeArguments(node, 0, null);
   }

   /** The parameter type of the append in the chain of node that takes part; null when none does. */
   private static TypeNode appendType(SyntaxNode node, SyntaxNode part) {
      SyntaxNode chain = node.children.get(0);
      // Walks the append chain from the outermost call inward and compares parts by identity; an
      // overload with other than one parameter gives null.
      while (chain.kind == Kind.INVOKEVIRTUAL && "append".equals(((MethodType) chain.value).getName()) && chain.children.size() == 2) {
         List<ContainerNode> parameters = ((MethodType) chain.value).getChildren();
         if (chain.children.get(1) == part) {
            return parameters.size() == 1 ? parameters.get(0).type : null;
         }
         chain = chain.children.get(0);
      }
      return null;
   }

   private static boolean isString(SyntaxNode node) {
      // A String constant, or a non-primitive node typed java.lang.String.
      return node.value instanceof String || node.primaryType != null && !node.primaryType.isPrimitive()
            && "java.lang.String".equals(node.primaryType.getQualifiedName());
   }

   /**
    * new StringBuilder(s).append(a).append(b).toString() (or StringBuffer): the parts s, a, b of
    * the string it builds; null when node is no such chain.
    */
   private static List<SyntaxNode> concatenation(SyntaxNode node) {
      MethodType target = (MethodType) node.value;
      if (node.kind != Kind.INVOKEVIRTUAL || !"toString".equals(target.getName()) || node.children.size() != 1) {
         return null;
      }
      List<SyntaxNode> parts = new ArrayList<>();
      SyntaxNode chain = node.children.get(0);
      // Each append's argument is put in front, so parts end up in source order even though the
      // chain is walked from the last append back.
      while (chain.kind == Kind.INVOKEVIRTUAL && "append".equals(((MethodType) chain.value).getName()) && chain.children.size() == 2) {
         parts.add(0, chain.children.get(1));
         chain = chain.children.get(0);
      }
      // typeName with a fresh map gives the plain simple name and leaves the writer's imports
      // untouched.
      String builder = chain.kind == Kind.INIT_OBJECT ? typeName(chain.primaryType, new HashMap<>()) : "";
      // Only new StringBuilder() or new StringBuffer() with at most one constructor argument
      // qualifies.
      if (!builder.equals("StringBuilder") && !builder.equals("StringBuffer") || chain.children.size() > 1) {
         return null;
      }
      if (chain.children.size() == 1) {
         // A constructor argument counts as a part only when it is a String; new StringBuilder(16)
         // passes a capacity, not text.
         if (!isString(chain.children.get(0))) {
            return null;
         }
         parts.add(0, chain.children.get(0));
      }
      // With no parts, as in new StringBuilder().toString(), there is nothing to join, so the call
      // is written as it is.
      return parts.isEmpty() ? null : parts;
   }

   private static int countLevels(TypeNode type) {
      int levels = 0;
      while (type != null && type.isArray()) {
         levels++;
         type = type.getComponentType();
      }
      return levels;
   }

   private void writeArguments(SyntaxNode node, int from, MethodType target) {
      output.writeChar('(');
      // Without a target there are no parameter types, so constants print in their raw form.
      List<ContainerNode> parameters = target != null ? target.getChildren() : List.of();
      for (int i = from; i < node.children.size(); i++) {
         if (i != from) {
            output.append(", ");
         }
         int index = i - from;
         // Argument i pairs with parameter i - from, because from skips the receiver. Level 1 is
         // at or below every operator's level, so arguments are never parenthesised.
         writeExpression(node.children.get(i), 1, index < parameters.size() ? parameters.get(index).type : null);
      }
      output.writeChar(')');
   }

   /** A constant as a Java literal; an int constant where a boolean or char is expected in that form. */
   private void constant(Object value, TypeNode expected) {
      if (value instanceof Integer && expected != null && expected.isPrimitive()) {
         String descriptor = expected.getDescriptor();
         int number = (Integer) value;
         // Only 0 and 1 become false and true; any other int stays numeric even where a boolean is
         // expected.
         if ("Z".equals(descriptor) && (number == 0 || number == 1)) {
            output.writeKeyword(number == 1 ? "true" : "false");
            return;
         }
         // Values in the char range print as quoted characters, so 65 reads 'A'.
         if ("C".equals(descriptor) && number >= 0 && number <= 0xFFFF) {
            output.writeLiteral(CodeFormatter.quote(String.valueOf((char) number), '\''));
            return;
         }
      }
      if (value instanceof String) {
         output.writeLiteral(CodeFormatter.quote((String) value, '"'));
      } else if (value instanceof Long) {
         // The suffix keeps the literal a long: 5 as a Long prints 5L.
         output.writeLiteral(value + "L");
      } else if (value instanceof Float) {
         output.writeLiteral(value + "F");
      } else if (value instanceof Double) {
         // A double prints by its toString, such as 2.0, which already reads as a double literal.
         output.writeLiteral(String.valueOf(value));
      } else if (value instanceof TypeNode) {
         // A type constant is a class literal, such as String.class.
         output.append(typeName((TypeNode) value) + ".class");
      } else {
         // Integers and any other value print through String.valueOf.
         output.writeLiteral(String.valueOf(value));
      }
   }
}
