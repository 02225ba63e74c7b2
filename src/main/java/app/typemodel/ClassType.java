/*
 * Models a class or interface type identified by its qualified name, and equality and hashing use
 * that name alone. Nesting is kept as a chain of OuterQualifier scopes, each pointing at the
 * enclosing ClassType. That chain comes either from an explicit outer type or from splitting the
 * name at its last '$' and fetching the parent from the resolver's state. The supertype rule set
 * is looked up lazily through the Config resolver and cached, and the subtype and cast checks read
 * it. For annotated output, buildPrefix links one AnnotatedBuilder per enclosing level.
 */
package app.typemodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.element.Element;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import app.output.TextEmitter;
import renaming.Config;
import renaming.Context2;
import app.loader.Resolver;
import app.loader.Substitutor;
import app.collect2.Utils;
import app.config.ChainedException;
import app.config.Directive;
import app.config.DirectiveSet;
import app.transport.HandleProvider;
import app.layout.ClassInfo;
import app.layout.Modifier2;

public class ClassType implements Type {

      /**
       * Table read only by decode, which XORs each entry with a key to produce text.
       */
      private static short[] encodedStrings = {7292};

      /**
       * Short name used in output; a nested type holds only its own segment, without the enclosing
       * class names.
       */
      public String simpleName;
      public final String qualifiedName;
      public final Config resolver;
      /**
       * Link to the enclosing class: Scope.EMPTY unless a constructor installs an OuterQualifier,
       * whose chain reaches outwards one class at a time.
       */
      public Scope qualifier;
      /**
       * Constraint.UNRESOLVED means the rule set has not been looked up yet; getRuleSet replaces
       * it with the resolved graph or null.
       */
      public Constraint ruleSet;
      /**
       * Memo for getFieldStyleName; it stays null until a usable name has been derived.
       */
      public String cachedSimpleName;

      /** The simple name of a qualified name (its last segment). */
      public static String simpleNameOf(String name) {
            return lastSegment(name);
      }

      /**
       * Returns the text after the last '.' (char 46), or the whole name when there is none:
       * "java.util.Map" gives "Map", and a trailing dot gives an empty string.
       */
      public static String lastSegment(String name) {
            String result = name;
            int dot = name.lastIndexOf(46);
            if (dot != -1) {
                  dot++;
                  result = name.substring(dot);
            }

            return result;
      }

      /**
       * One segment of a nested type's name with the annotations placed on it. parent points to
       * the next inner segment, so writing starts at the outermost builder returned by buildPrefix
       * and walks inwards.
       */
      public static class AnnotatedBuilder implements HandleProvider {
            public final List<Element> annotations;
            public final AnnotatedBuilder parent;
            public final ClassType type;
            /**
             * Text written before this segment; buildPrefix sets it only on the outermost builder.
             */
            public Directive prefix;

            @Override
            public Visitor getHandle() {
                  return new SegmentVisitor();
            }

            @Override
            public CodeWriter apply(CodeWriter writer) {
                  // diff becomes true when the writer's scope describes the first annotated
                  // segment's type differently from its simple name; writeSegments then writes the
                  // whole chain as plain simple names instead of letting the writer render the
                  // first type.
                  boolean diff = false;
                  AnnotatedBuilder b = this.findNonEmpty();
                  if (b != null) {
                        ClassType t = b.type;
                        FlowUtil options = FlowUtil.DEFAULT;
                        String simpleName = writer.getScope().describe(t, options);
                        diff = !t.simpleName.equals(simpleName);
                  }

                  this.writeSegments(writer, diff);
                  return writer;
            }

            /**
             * Walks inwards through parent links and returns the first builder that has
             * annotations. The innermost builder has no parent and is never returned, so null
             * means no outer segment carries annotations.
             */
            public AnnotatedBuilder findNonEmpty() {
                  if (this.parent == null) {
                        return null;
                  } else {
                        return this.annotations.isEmpty() ? this.parent.findNonEmpty() : this;
                  }
            }

            public final void writeSegments(CodeWriter writer, boolean diff) {
                  if (this.prefix != null) {
                        writer.write(this.prefix.text);
                  }

                  boolean empty = this.annotations.isEmpty();
                  if (!empty) {
                        if (diff) {
                              writer.writeChar(' ');
                        }

                        for (Element annotation : this.annotations) {
                              annotation.apply(writer);
                              writer.writeChar(' ');
                        }
                  }

                  // An unannotated segment is skipped only while nothing has been written and an
                  // inner segment remains to carry the name; the innermost segment always writes.
                  if (!diff && empty && this.parent != null) {
                        this.parent.writeSegments(writer, false);
                  } else {
                        // writeNode leaves rendering of the first written type to the writer;
                        // after that, inner segments use bare simple names joined by '.'.
                        if (!diff) {
                              writer.writeNode(this.type);
                        } else {
                              writer.write(this.type.simpleName);
                        }

                        if (this.parent != null) {
                              writer.writeChar('.');
                              this.parent.writeSegments(writer, true);
                        }
                  }

            }

            /**
             * Visitor from getHandle: visited annotations go onto this segment, and visitThird
             * hands further visiting to the next inner segment's handle.
             */
            public class SegmentVisitor extends Visitor.AbstractVisitor {
                  @Override
                  public void visitAlias(Element annotation) {
                        AnnotatedBuilder.this.annotations.add(annotation);
                  }

                  @Override
                  public Visitor visitThird(DirectiveSet options) {
                        return AnnotatedBuilder.this.parent.getHandle();
                  }
            }

            public AnnotatedBuilder(AnnotatedBuilder parent, ClassType type) {
                  this.annotations = new ArrayList<>();
                  this.prefix = null;
                  this.parent = parent;
                  this.type = type;
            }
      }

      /**
       * Scope of a nested class, pointing at its enclosing class. isClosed always returns true,
       * and ClassType's constructor and buildPrefix test exactly that to treat a type as nested.
       */
      public static class OuterQualifier implements Scope {

            public final ClassType outer;
            /**
             * raw holds the last value given to setFlag and rawSet records that setFlag ran at
             * all; close sets terminal. They are reported by isResolved, isLocal and isEmpty.
             */
            public boolean raw;
            public boolean terminal;
            public boolean rawSet;

            @Override
            public void close() {
                  this.terminal = true;
            }

            @Override
            public void setFlag(boolean value) {
                  this.raw = value;
                  this.rawSet = true;
            }

            @Override
            public ClassType getParent() {
                  return this.outer;
            }

            @Override
            public boolean matches(Type other) {
                  // Only the direct enclosing class matches; contains also looks further out.
                  return this.outer != null && other.equals(this.outer);
            }

            @Override
            public boolean isResolved() {
                  return this.raw;
            }

            @Override
            public boolean isClosed() {
                  return true;
            }

            @Override
            public boolean isLocal() {
                  return this.rawSet;
            }

            @Override
            public boolean isEmpty() {
                  return this.terminal;
            }

            @Override
            public void reset() {
            }

            /**
             * Follows closed qualifiers outward, so for C nested in B nested in A, C's qualifier
             * contains both B and A.
             */
            @Override
            public boolean contains(Type other) {
                  if (this.outer == null) {
                        return false;
                  } else if (other.equals(this.outer)) {
                        return true;
                  } else {
                        Scope p = this.outer.qualifier;
                        return !p.isClosed() ? false : p.contains(other);
                  }
            }

            /**
             * The recursion reaches the outermost class first, so names come out outer-to-inner.
             * Each enclosing name is appended only if the scope beyond it returned true, and since
             * this scope always returns true, only the outermost class's name depends on its own
             * qualifier.
             */
            @Override
            public boolean appendTo(StringBuilder builder) {
                  if (this.outer.qualifier.appendTo(builder)) {
                        builder.append(this.outer.simpleName);
                        builder.append('.');
                  }

                  return true;
            }

            /**
             * Adds every enclosing class, innermost first, by recursing through each outer class's
             * qualifier.
             */
            @Override
            public void addAll(Set<Type> types) {
                  types.add(this.outer);
                  this.outer.qualifier.addAll(types);
            }

            public OuterQualifier(ClassType outerClass) {
                  this.raw = false;
                  this.rawSet = false;
                  this.terminal = false;
                  this.outer = outerClass;
            }
      }

      @Override
      public String getQualifiedName() {
            return this.qualifiedName;
      }

      @Override
      public ColumnRef getKind() {
            return ColumnRef.REFERENCE;
      }

      /**
       * Only the simple name passes through the strategy, and the result replaces the last
       * simpleName.length() characters of the qualified name. If escape returns the same String
       * instance, the qualified name comes back unchanged. Example: "p.A$B" with "B" escaped to
       * "B_" gives "p.A$B_".
       */
      @Override
      public String renameSimpleName(Strategy strategy) {
            if (strategy != null) {
                  String renamed = strategy.escape(this.simpleName);
                  if (this.simpleName == renamed) {
                        return this.qualifiedName;
                  } else {
                        String qualifier = this.qualifiedName;
                        int baseLen = qualifier.length() - this.simpleName.length();
                        return qualifier.substring(0, baseLen) + renamed;
                  }
            } else {
                  return this.qualifiedName;
            }
      }

      public String resolveCanonicalName() {
            return (String) Utils.splitQualifiedName(this.getQualifiedName()).first;
      }

      /**
       * Two types are equal when their qualified names match, whatever constructor or resolver
       * built them; hashCode uses the same field.
       */
      @Override
      public boolean equals(Object obj) {
            if (obj == this) {
                  return true;
            } else if (!(obj instanceof ClassType)) {
                  return false;
            } else {
                  ClassType other = (ClassType)obj;
                  return other.qualifiedName.equals(this.qualifiedName);
            }
      }

      @Override
      public Type getRawType() {
            return this;
      }

      @Override
      public Generic findMember(Type other) {
            return null;
      }

      /**
       * Returns null both when there is no resolver and when the lookup throws ChainedException,
       * so callers cannot tell an unknown class from a failed lookup.
       */
      public ClassInfo resolveEntity() {
            if (this.resolver == null) {
                  return null;
            } else {
                  try {
                        return this.resolver.findClass(this);
                  } catch (ChainedException e) {
                        return null;
                  }
            }
      }

      @Override
      public Scope getQualifier() {
            return this.qualifier;
      }

      @Override
      public void accept(androidx.activity.result.d_2 visitor) {
            visitor.z(this);
      }

      @Override
      public int hashCode() {
            return 31 + this.qualifiedName.hashCode();
      }

      /**
       * The simple name is what follows the outer class's qualified name, minus one leading '$'
       * (char 36): outer "p.A" and name "p.A$B" give "$B", then "B". name must be longer than the
       * outer name, or charAt(0) throws.
       */
      public ClassType(String name, ClassType outer, Config resolver) {
            this.ruleSet = Constraint.UNRESOLVED;
            this.qualifiedName = name;
            this.resolver = resolver;
            String simple = name.substring(outer.qualifiedName.length());
            char c = simple.charAt(0);
            if (c == 36) {
                  simple = simple.substring(1);
            }

            this.qualifier = new ClassType.OuterQualifier(outer);
            this.simpleName = simple;
      }

      @Override
      public Type intersect(Type other) {
            // Only an equal type intersects; anything else gives null.
            return this.equals(other) ? this : null;
      }

      @Override
      public Type transform(Resolver typeResolver) {
            return ((Substitutor) typeResolver).resolve(this);
      }

      /**
       * Builds a type from a binary name. The type is treated as nested only when the name passes
       * the contains test and its last '$' is not the final character.
       */
      public ClassType(String fqn, Config resolver) {
            this.ruleSet = Constraint.UNRESOLVED;
            this.qualifier = Scope.EMPTY;
            this.resolver = resolver;
            if (fqn.contains(decode(0, 1, 7256))) {
                  char dollar = 36;
                  int idx = fqn.lastIndexOf(dollar);
                  if (idx != fqn.length() - 1) {
                        String parentName = fqn.substring(0, idx);
                        // The enclosing class is the cached type of the text before the last
                        // '$', made and registered when it is not known yet, so the outer is
                        // never null.
                        ClassType parent = resolver.state.getClassNode(parentName);
                        this.qualifier = new OuterQualifier(parent);
                  }
            }

            this.qualifiedName = fqn;
            String simple;
            // A nested type's '$' separators become '.' before the last segment is taken, so
            // "p.A$B" becomes "p.A.B" and then "B".
            if (this.qualifier.isClosed()) {
                  char oldc = 36;
                  char newc = 46;
                  simple = fqn.replace(oldc, newc);
            } else {
                  simple = fqn;
            }

            simple = lastSegment(simple);
            this.simpleName = simple;
      }

      /**
       * The result has no resolver; its rule set declares only Defaults.OBJECT, and the simple
       * name is the last '.'-segment.
       */
      public static ClassType fromClassName(String name) {
            String simplename = lastSegment(name);
            ClassType[] array = new ClassType[]{
               Defaults.OBJECT
            };
            return new ClassType(name, simplename, array);
      }

      /**
       * Builds the rule set up front, so getRuleSet never looks anything up for these types. Each
       * given type maps to Relation.DECLARED, and the type itself joins only the first map.
       * qualifiedName must be set before this, because inserting this into the HashMap calls
       * hashCode.
       */
      public ClassType(String name, String simpleName, ClassType[] otherPrimitives) {
            this.ruleSet = Constraint.UNRESOLVED;
            this.qualifier = Scope.EMPTY;
            this.resolver = null;
            this.qualifiedName = name;
            this.simpleName = simpleName;
            HashMap<ClassType, Generic> prim = new HashMap<>();
            HashMap<ClassType, Constraint.Relation> prims = new HashMap<>();

            for (ClassType xprim : otherPrimitives) {
                  prim.put(xprim, null);
                  prims.put(xprim, Constraint.Relation.DECLARED);
            }

            prim.put(this, null);
            this.ruleSet = new Constraint(null, prim, prims);
      }

      /**
       * Unlike renameSimpleName, this never returns the qualified name, only the simple name,
       * escaped when a strategy is given.
       */
      public String mapSimpleName(Strategy transform) {
            String simpleName;
            if (transform != null) {
                  simpleName = this.simpleName;
                  return transform.escape(simpleName);
            } else {
                  simpleName = this.simpleName;
                  return simpleName;
            }
      }

      // Builds one segment per enclosing class, walking outwards until a top-level or static class is reached.
      @Override
      public HandleProvider buildPrefix() {
            // Each new builder takes the previous one as parent, so the returned builder is for
            // the outermost class reached, with parent links running back inward to this type.
            ClassType.AnnotatedBuilder clonedBuilder = null;
            boolean resolved = true;
            ClassType t = this;

            do {
                  Scope q = t.qualifier;
                  boolean qclosed = q.isClosed();
                  clonedBuilder = new ClassType.AnnotatedBuilder(clonedBuilder, t);
                  // Each level's ClassInfo is used both to test for a static class and to track
                  // whether every level walked through is known.
                  ClassInfo graph = t.resolveEntity();
                  // Breaking out of this block or falling through it ends the walk; a known static
                  // class or a type whose qualifier is not closed becomes the last segment.
                  label25: {
                        if (qclosed) {
                              if (graph != null) {
                                    Modifier2 modifier = Modifier2.STATIC;
                                    if (graph.options.contains(modifier)) {
                                          break label25;
                                    }
                              }

                              // Moves to the enclosing class; resolved turns false at the first
                              // level without a ClassInfo and stays false.
                              t = q.getParent();
                              if (resolved) {
                                    resolved = graph != null;
                              }
                              continue;
                        }
                  }

                  t = null;
            } while (t != null);

            // If any level could not be resolved, the outermost builder gets Directive.userAgent
            // as its prefix text.
            if (!resolved) {
                  clonedBuilder.prefix = Directive.userAgent;
            }

            return clonedBuilder;
      }

      /** True for a class declared final (no subclass exists); false when the class is not known. */
      public boolean isFinal() {
            ClassInfo entity = this.resolveEntity();
            return entity != null && entity.options.contains(app.layout.Modifier2.FINAL);
      }

      @Override
      public boolean isReference() {
            return true;
      }

      @Override
      public boolean isArray() {
            return false;
      }

      @Override
      public boolean isClassType() {
            return true;
      }

      /**
       * Returns true in every case except one: a different type compared with a ColumnRef, where
       * ColumnRef.forType maps this class to a different ColumnRef.
       */
      @Override
      public boolean isCompatibleWith(Type other, Substitution capture) {
            ColumnRef refType;
            if (this != other && !this.equals(other)) {
                  if (other instanceof ColumnRef) {
                        refType = ColumnRef.forType(this);
                        if (refType != null) {
                              return refType.equals(other);
                        }
                  }

                  return true;
            } else {
                  return true;
            }
      }

      /**
       * Looks the rule set up only once. A missing class or a ChainedException stores null, which
       * is not UNRESOLVED, so a failed lookup is cached and not retried.
       */
      @Override
      public Constraint getRuleSet() {
            if (this.ruleSet != Constraint.UNRESOLVED) {
                  return this.ruleSet;
            } else {
                  try {
                        ClassInfo cls = this.resolveEntity();
                        this.ruleSet = cls == null ? null : cls.getGraph();
                  } catch (ChainedException e) {
                        this.ruleSet = null;
                  }

                  return this.ruleSet;
            }
      }

      @Override
      public int getDimensions() {
            return 0;
      }

      @Override
      public Kind getTypeKind() {
            return Kind.CLASS;
      }

      @Override
      public Type getCanonical() {
            return this;
      }

      @Override
      public Type getUnannotated() {
            return this;
      }

      /**
       * Returns false only when both rule sets are known and neither contains the other type. An
       * unknown rule set on either side counts as castable, and so does a ColumnRef unless this
       * class maps to a different one.
       */
      @Override
      public boolean isCastable(Type other, Substitution capture) {
            if (this != other && !this.equals(other)) {
                  if (other instanceof ColumnRef) {
                        ColumnRef update = ColumnRef.forType(this);
                        if (update != null) {
                              return update.equals(other);
                        }

                        return true;
                  }

                  Constraint ownRules = this.getRuleSet();
                  if (ownRules == null) {
                        return true;
                  }

                  if (ownRules.contains(other)) {
                        return true;
                  }

                  Constraint otherRules = other.getRuleSet();
                  if (otherRules == null) {
                        return true;
                  }

                  if (otherRules.contains(this)) {
                        return true;
                  }

                  return false;
            }

            return true;
      }

      /**
       * Checks in this order: equality; a ColumnRef target against this class's ColumnRef mapping;
       * a Leaf target substituted through capture and retried once it is no longer a Leaf. Any
       * remaining Leaf fails. Otherwise the target's raw type must be in this rule set, and with
       * no rule set only Defaults.OBJECT passes.
       */
      @Override
      public boolean isSubtypeOf(Type other, Substitution capture) {
            Type target = other;
            if (this.equals(other)) {
                  return true;
            }

            if (other instanceof ColumnRef) {
                  ColumnRef primitive = ColumnRef.forType(this);
                  if (primitive != null) {
                        return primitive.isSubtypeOf(other, capture);
                  }
            }

            if (capture != null && other instanceof Leaf) {
                  target = capture.substitute(other);
                  if (!(target instanceof Leaf)) {
                        return this.isSubtypeOf(target, capture);
                  }
            }

            if (target instanceof Leaf) {
                  return false;
            }

            Type raw = target.getRawType();
            Constraint superRuleSet = this.getRuleSet();
            if (superRuleSet == null) {
                  return raw == Defaults.OBJECT;
            }

            return superRuleSet.contains(raw);
      }

      @Override
      public void appendTo(CodeWriter writer, Context2 ctx, FlowUtil options) {
            // The context must be able to describe this type; a null description throws instead of
            // writing nothing.
            String s = ctx.describe(this, options);
            if (s == null) {
                  throw new IllegalStateException();
            } else {
                  writer.write(s);
            }
      }

      // Simple name without leading digits and with its first character lowercased; cached after the first call.
      @Override
      public String getFieldStyleName() {
            String varName = this.cachedSimpleName;
            if (varName != null) {
                  return varName;
            } else {
                  varName = this.simpleName;
                  if (varName.isEmpty()) {
                        return null;
                  } else {
                        char[] chars = varName.toCharArray();
                        int length = chars.length;

                        int start;
                        // Skips leading ASCII digits and lowercases the first remaining character:
                        // "2Fast" gives "fast" and "URL" gives "uRL".
                        for(start = 0; start < length && chars[start] >= '0' && chars[start] <= '9'; ++start) {
                        }

                        // A name made only of digits yields null and is not cached, so it is
                        // worked out again on every call.
                        if (start >= length) {
                              return null;
                        } else {
                              chars[start] = Character.toLowerCase(chars[start]);
                              varName = new String(chars, start, length - start);
                              this.cachedSimpleName = varName;
                              return varName;
                        }
                  }
            }
      }

      @Override
      public String toString() {
            // Renders through a fresh TextEmitter, so the text matches what writeNode writes.
            return (new TextEmitter()).writeNode(this).toString();
      }

      /**
       * Returns b - a chars, taken from encodedStrings[a..b) with each XORed by c.
       */
      private static String decode(int a, int b, int c) {
         char[] decoded = new char[b - a];

         for (int i = 0; i < b - a; i++) {
            decoded[i] = (char)(encodedStrings[a + i] ^ c);
         }

         return new String(decoded);
      }

}
