/*
 * Parses JVM-style type and method signatures into TypeNode values. A reusable SignatureLexer
 * builds TypeExpression trees, and a TypeCollector over a TypeResolver turns each tree into a
 * type. Type-variable names are resolved by ScopedTypeResolver, which searches a stack of scopes
 * from the newest down and then asks the context visitor. parseInner and parseMember push the
 * owner for one parse, and parseMethodSignature pushes an ArrayTypeResolver for the method's own
 * type parameters; each is popped in a finally block. The lexer and stack are mutable per-instance
 * state, and THREAD_INSTANCE gives each thread its own parser.
 */
package app.types;

import app.collect.ArrayUtils;
import app.expressions.Expressions;
import app.expressions.SignatureLexer;
import app.expressions.TypeCollector;
import app.expressions.TypeExpression;
import app.util6.EmptyArrays;
import app.util8.CoreUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public final class SignatureParser {
  /**
   * Table of coded characters read only through decode. Each string is a slice [start, end) with
   * its own key, so callers' indexes must match the slice boundaries.
   */
  private static short[] encoded = {4274, 4261, 4275, 4271, 4268, 4278, 4261, 4274, 3325, 3301, 3324, 3319, 3296, 2390,
          2391, 2385, 2398, 2387, 2368, 2395, 2396, 2389, 2406, 2379, 2370, 2391, 474, 469, 473, 465, 1356, 1366,
          1368, 1361, 1374, 1355, 1354, 1357, 1370, 5988, 5992, 5993, 6003, 5986, 6015, 6003, 7872, 7873, 7879, 7880,
          7877, 7894, 7885, 7882, 7875, 7920, 7901, 7892, 7873, 7035, 7028, 7032, 7024, 7350, 7351, 7329, 7345, 7328,
          7355, 7330, 7334, 7357, 7328, 4905, 4901, 4900, 4926, 4911, 4914, 4926, 2332, 2310, 2312, 2305, 2318, 2331,
          2330, 2333, 2314, 4266, 4251, 4232, 4233, 4243, 4244, 4253, 4314, 4247, 4255, 4238, 4242, 4245, 4254, 4314,
          4233, 4243, 4253, 4288, 4787, 4782, 4774, 4787, 4789, 4770, 4787, 4786, 4854, 4770, 4798, 4772, 4793, 4769,
          4773, 4854, 4773, 4799, 4785, 4792, 4791, 4770, 4771, 4772, 4787, 9647, 9650, 9658, 9647, 9641, 9662, 9647,
          9646, 9706, 9699, 5787, 5766, 5774, 5787, 5789, 5770, 5787, 5786, 5854, 5846, 2181, 2180, 2194, 2178, 2195,
          2184, 2193, 2197, 2190, 2195, 8764, 177, 441, 156, 134, 136, 129, 142, 155, 154, 157, 138, 977, 992, 1011,
          1010, 1000, 1007, 998, 929, 1013, 1016, 1009, 996, 929, 1010, 1000, 998, 955, 1813, 1817, 1816, 1794, 1811,
          1806, 1794};

  /**
   * Lazily creates one parser per thread with the empty visitor. The parser's lexer and stack are
   * reused across calls, so sharing one instance between threads would mix their state.
   */
  public static final ThreadLocal<SignatureParser> THREAD_INSTANCE = new ThreadLocal() {
    @Override
    public Object initialValue() {
      return new SignatureParser(TypeVisitor.EMPTY_VISITOR);
    }
  };
  // Primitive types, indexed by (first char + third char of the name) % 16
  public static final TypeNode[] typesByHash = new TypeNode[16];

  public final AtomicInteger counter;
  public final SignatureLexer reader;
  /**
   * Scopes searched by ScopedTypeResolver, top first. Each push in parseInner, parseMember and
   * parseMethodSignature is paired with a pop in finally, but pushResolver leaves its entry in
   * place.
   */
  public final Stack<TypeVariableFactory> typeStack;
  public final TypeResolver resolver;
  public final TypeVisitor context;

  /**
   * Builds a parser whose TypeResolver has no class context. Names that miss every stacked scope
   * go to visitor only if it is a TypeVariableFactory.
   */
  public SignatureParser(TypeVisitor visitor) {
    CoreUtils.checkNotNull(visitor, decode(0, 8, 4288));
    this.context = visitor;
    this.reader = new SignatureLexer();
    this.typeStack = new Stack<>();
    ScopedTypeResolver scopedResolver = new ScopedTypeResolver();
    this.resolver = new TypeResolver(null, visitor, scopedResolver);
    this.counter = new AtomicInteger();
  }

  /**
   * Takes the visitor from the annotation and falls back to the cached shared resolver when the
   * annotation has none.
   */
  public SignatureParser(Annotation classContext) {
    CoreUtils.checkNotNull(classContext, decode(8, 13, 3218));
    TypeVisitor visitor = classContext.resolver;
    this.context = visitor == null ? CachedTypeResolver.getInstance() : visitor;
    this.reader = new SignatureLexer();
    this.typeStack = new Stack<>();
    this.resolver = TypeResolver.create(classContext, new ScopedTypeResolver());
    this.counter = new AtomicInteger();
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) (encoded[start + i] ^ key);
    }
    return new String(chars);
  }

  /**
   * A name that already starts with the one-character marker is parsed as it is. Any other name is
   * first wrapped between two single-character strings, so bare names and full descriptors both
   * reach parseType.
   */
  public TypeNode parseDescriptor(String name) {
    CoreUtils.checkNotNull(name, decode(153, 163, 2273));
    return (TypeNode)(name.startsWith(decode(163, 164, 8807)) ? this.parseType(name) : this.parseType(decode(164, 165, 253) + name + decode(165, 166, 386)));
  }

  /**
   * Pushes owner as the innermost scope so type-variable names in the descriptor are looked up in
   * it before outer scopes, then wraps the parsed type with owner and name. The pop in finally
   * keeps the stack balanced even if parsing throws.
   */
  public AbstractClassType parseInner(TypeNode owner, String name, String descriptor) {
    CoreUtils.checkNotNull(owner, decode(13, 26, 2354));
    CoreUtils.checkNotNull(name, decode(26, 30, 436));
    CoreUtils.checkNotNull(descriptor, decode(30, 39, 1343));
    Stack stack = this.typeStack;
    CoreUtils.checkNotNull(owner, decode(39, 46, 5895));
    stack.push(owner);

    AbstractClassType result;
    try {
      result = new ClassTypeRef(owner, name, this.parseType(descriptor));
    } finally {
      this.typeStack.pop();
    }

    return result;
  }

  /**
   * Uses the same scope handling as parseInner, but the descriptor is a method signature and the
   * result is a ResolvedClass built from the parsed Group.
   */
  public MethodType parseMember(TypeNode owner, String name, String descriptor) {
    CoreUtils.checkNotNull(owner, decode(46, 59, 7844));
    CoreUtils.checkNotNull(name, decode(59, 63, 6933));
    CoreUtils.checkNotNull(descriptor, decode(63, 73, 7378));
    Stack stack = this.typeStack;
    CoreUtils.checkNotNull(owner, decode(73, 80, 4938));
    stack.push(owner);

    MethodType result;
    try {
      result = new ResolvedClass(owner, name, this.parseMethodSignature(descriptor));
      this.counter.get();
    } finally {
      this.typeStack.pop();
    }

    return result;
  }

  /**
   * Lexes the whole signature into trees (type parameters, parameters, return type, throws) before
   * resolving any of them. This lets the method's own type variables be pushed before any tree
   * becomes a type.
   */
  public Group parseMethodSignature(String methodDesc) {
    CoreUtils.checkNotNull(methodDesc, decode(80, 89, 2415));
    SignatureLexer reader = this.reader;
    Objects.requireNonNull(reader);
    if (SignatureLexer.DEBUG) {
      System.out.println(decode(89, 108, 4346) + methodDesc);
    }

    // Points the shared lexer at the new string from its start; any later parse on this instance
    // replaces both values.
    reader.chars = methodDesc.toCharArray();
    reader.pos = 0;
    Expressions.TypeParam[] typeParams = reader.parseTypeParams();
    // After the optional type parameters, the parameter list must open with '(' or the lexer's
    // error is thrown.
    if (reader.peek() != '(') {
      throw reader.error(decode(143, 153, 5886));
    }

    reader.advance();
    ArrayList paramList = new ArrayList();

    boolean done = false;
    // Each letter that can start a field type begins one more parameter, and the first other
    // character ends the loop. For (ILjava/lang/String;[J)V three parameters are collected.
    while (!done) {
      char next = reader.peek();
      switch(next) {
        case 'B':
        case 'C':
        case 'D':
        case 'F':
        case 'I':
        case 'J':
        case 'L':
        case 'S':
        case 'T':
        case 'Z':
        case '[':
          paramList.add(reader.parseType());
          break;
        default:
          done = true;
      }
    }

    TypeExpression[] paramNodes = (TypeExpression[]) paramList.toArray(new TypeExpression[paramList.size()]);
    if (reader.peek() != ')') {
      throw reader.error(decode(133, 143, 9674));
    } else {
      reader.advance();
      TypeExpression returnNode;
      // 'V' maps to the shared VOID expression only in the return position. A 'V' among the
      // parameters ends the loop and then fails the ')' check.
      if (reader.peek() == 'V') {
        reader.advance();
        returnNode = Expressions.VOID;
      } else {
        returnNode = reader.parseType();
      }

      // Each '^' introduces one thrown type, so ^TE;^Ljava/io/IOException; yields two entries.
      List throwsList = new ArrayList(3);

      while(reader.peek() == '^') {
        if (reader.peek() != '^') {
          throw reader.error(decode(108, 133, 4822));
        }

        reader.advance();
        throwsList.add(reader.parseThrows());
      }

      TypeExpression[] throwsNodes = (TypeExpression[])throwsList.toArray(new TypeExpression[throwsList.size()]);
      // One collector is reused and every apply overwrites its result, so each result is read
      // right after its own apply.
      TypeCollector builder = new TypeCollector(this.resolver);
      boolean pushed = true;
      TypeVariable[] typeVars = null;
      // A non-generic method pushes no scope, and pushed stays false so the finally block does not
      // pop.
      if (ArrayUtils.isEmpty(typeParams)) {
        pushed = false;
      } else {
        // The array is handed to the ArrayTypeResolver before it is filled, so each entry becomes
        // visible to lookups as soon as it is built.
        typeVars = new TypeVariable[typeParams.length];
        this.typeStack.push(new ArrayTypeResolver(this, typeVars));
      }

      TypeResolver.ClassInfo info;
      try {
        List typeVarList;
        if (!pushed) {
          typeVarList = Collections.emptyList();
        } else {
          int index;
          // All variables are created before any bound is built, so a bound may name any of the
          // method's variables, including later ones, as in
          // <T:Ljava/lang/Comparable<TU;>;U:Ljava/lang/Object;>.
          for(index = 0; index < typeVars.length; ++index) {
            typeVars[index] = this.resolver.buildClass(typeParams[index].name, EmptyArrays.getEmptyArray(TypeExpression.class));
          }

          typeVarList = ArrayUtils.asList(typeVars);

          for(index = 0; index < typeVars.length; ++index) {
            TypeExpression[] bounds = typeParams[index].bounds;
            // Parameters without bounds keep whatever bound buildClass gave them.
            if (!ArrayUtils.isEmpty(bounds)) {
              typeVars[index].bound = this.resolver.buildType(bounds);
            }
          }
        }

        // The return type, parameters and throws are resolved in that order while the method scope
        // is still on the stack.
        returnNode.apply(builder);
        TypeNode returnType = builder.result;
        List paramTypeList;
        // Empty sections become the immutable empty list instead of a new array-backed list.
        if (ArrayUtils.isEmpty(paramNodes)) {
          paramTypeList = Collections.emptyList();
        } else {
          TypeNode[] paramTypes = new TypeNode[paramNodes.length];

          for(int i = 0; i < paramTypes.length; ++i) {
            paramNodes[i].apply(builder);
            paramTypes[i] = builder.result;
          }

          paramTypeList = ArrayUtils.asList(paramTypes);
        }

        List throwsTypeList;
        if (ArrayUtils.isEmpty(throwsNodes)) {
          throwsTypeList = Collections.emptyList();
        } else {
          TypeNode[] throwsTypes = new TypeNode[throwsNodes.length];

          for(int i = 0; i < throwsTypes.length; ++i) {
            throwsNodes[i].apply(builder);
            throwsTypes[i] = builder.result;
          }

          throwsTypeList = ArrayUtils.asList(throwsTypes);
        }

        Objects.requireNonNull(this.resolver);
        // Arguments go in parameter, return, type-variable, throws order, and the info is returned
        // as the Group.
        info = new TypeResolver.ClassInfo(paramTypeList, returnType, typeVarList, throwsTypeList);
      } finally {
        // Pops only the scope pushed above, leaving any owner scope from parseInner or parseMember
        // in place.
        if (pushed) {
          this.typeStack.pop();
        }

      }

      return info;
    }
  }

  /**
   * Parses one type signature from the start of descriptor and resolves it through the current
   * scopes, so a call made inside parseInner sees the owner.
   */
  public TypeNode parseType(String descriptor) {
    CoreUtils.checkNotNull(descriptor, decode(166, 175, 239));
    SignatureLexer lexer = this.reader;
    Objects.requireNonNull(lexer);
    if (SignatureLexer.DEBUG) {
      System.out.println(decode(175, 192, 897) + descriptor);
    }

    lexer.chars = descriptor.toCharArray();
    lexer.pos = 0;
    TypeExpression node = lexer.parseType();
    TypeCollector builder = new TypeCollector(this.resolver);
    node.apply(builder);
    return builder.result;
  }

  /**
   * Adds a scope on top of the stack after a null check. Nothing in this class pops it, so it
   * stays in the search for every later parse on this instance.
   */
  public void pushResolver(TypeVariableFactory factory) {
    Stack stack = this.typeStack;
    CoreUtils.checkNotNull(factory, decode(192, 199, 1910));
    stack.push(factory);
  }

  static {
    // Fills typesByHash with the eight primitive types and void.
    TypeNode[] primitives = new TypeNode[]{
      StandardTypes.BOOLEAN_TYPE,
      StandardTypes.BYTE_TYPE,
      StandardTypes.CHAR_TYPE,
      StandardTypes.DOUBLE_TYPE,
      StandardTypes.FLOAT_TYPE,
      StandardTypes.INT_TYPE,
      StandardTypes.LONG_TYPE,
      StandardTypes.SHORT_TYPE,
      StandardTypes.VOID_TYPE
    };

    for(int i = 0; i < primitives.length; ++i) {
      TypeNode type = primitives[i];
      String typeName = type.getName();
      int hash;
      // Names shorter than three characters share slot 0, and when two names land in one slot only
      // the later remains. For example, int gives ('i' + 't') % 16 = (105 + 116) % 16 = 13.
      if (typeName.length() < 3) {
        hash = 0;
      } else {
        char first = typeName.charAt(0);
        char third = typeName.charAt(2);
        hash = (first + third) % 16;
      }

      typesByHash[hash] = type;
    }

  }

  /**
   * Resolver handed to TypeResolver. It reads the outer parser's live stack on every call, so
   * scopes pushed after construction are seen.
   */
  public final class ScopedTypeResolver implements TypeVariableFactory {
    private ScopedTypeResolver() {
    }

    // Searches the stack from the top down, then falls back to the context
    public TypeVariable createVariable(String name) {
      // Starts one past the top and decrements before each read, so the newest scope is checked
      // first and an empty stack goes straight to the context.
      int index = SignatureParser.this.typeStack.size();

      Object found;
      while(true) {
        while(true) {
          --index;
          if (index < 0) {
            TypeVisitor visitor = SignatureParser.this.context;
            // A context that is not a TypeVariableFactory yields null for names no scope knows.
            if (visitor instanceof TypeVariableFactory) {
              found = ((TypeVariableFactory)visitor).createVariable(name);
            } else {
              found = null;
            }

            return (TypeVariable)found;
          }

          TypeVariable candidate = (TypeVariable)((TypeVariableFactory)SignatureParser.this.typeStack.get(index)).createVariable(name);

          if (candidate != null) {
            found = candidate;
            break;
          }
        }

        return (TypeVariable)found;
      }
    }
  }

  /**
   * Method type bound to an owner and name. It delegates its type and children to the parsed Group
   * and copies the Group's annotations into its own list.
   */
  public final class ResolvedClass extends MethodType {
    private static short[] encoded = {2315, 2314, 2316, 2307, 2318, 2333, 2310, 2305, 2312, 2363, 2326, 2335, 2314, 9359,
            9344, 9356, 9348, 3200, 3226, 3220, 3229, 3218, 3207, 3206, 3201, 3222};

    public ResolvedClass(TypeNode owner, String name, Group info) {
      CoreUtils.checkNotNull(owner, decode(0, 13, 2415));
      this.owner = owner;
      CoreUtils.checkNotNull(name, decode(13, 17, 9441));
      this.name = name;
      CoreUtils.checkNotNull(info, decode(17, 26, 3315));
      this.info = info;
      List array;
      // Without annotations the immutable empty list is used, so members is never null.
      if (info.hasAnnotations()) {
        NodeList nodeList = new NodeList(this);
        array = nodeList;

        TypeVariable member;
        // The add runs in the loop's update part after each next(), so every annotation is
        // appended in iteration order.
        for(Iterator iterator = info.getAnnotations().iterator(); iterator.hasNext(); nodeList.add(member)) {
          member = (TypeVariable)iterator.next();
        }

        nodeList.setFrozen(false);
      } else {
        array = Collections.emptyList();
      }

      this.members = array;
    }

    /**
     * Same XOR scheme as the outer decode, but over this class's own table.
     */
    private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int i = 0; i < end - start; i++) {
        chars[i] = (char) (encoded[start + i] ^ key);
      }
      return new String(chars);
    }

    public List<TypeVariable> getAnnotations() {
      return this.members;
    }

    /**
     * getType and getChildren read info on each call instead of caching, so they reflect the Group
     * as it currently is.
     */
    public TypeNode getType() {
      return this.info.getType();
    }

    public List<ContainerNode> getChildren() {
      return this.info.getChildren();
    }

    public TypeNode getOuter() {
      return this.owner;
    }

    public String getName() {
      return this.name;
    }

    public final List<TypeVariable> members;
    public final Group info;
    public final TypeNode owner;
    public final String name;
  }

  /**
   * Nested class type built by parseInner. ownerType may be null, while argType is required and
   * checked.
   */
  public final class ClassTypeRef extends AbstractClassType {
    private static short[] encoded = {1846, 1849, 1845, 1852, 1844, 1796, 1833, 1824, 1845};

    public final String simpleName;
    public final TypeNode ownerType;
    public final TypeNode argType;

    public TypeNode getOuter() {
      return ownerType;
    }

    public String getName() {
      return this.simpleName;
    }

    public TypeNode getClassifierType() {
      return this.argType;
    }

    /**
     * If the owner prints Outer and simpleName is Inner, the result is Outer.Inner. A null
     * ownerType or includeOwner false writes Inner alone.
     */
    public StringBuilder appendName(StringBuilder b, boolean includeOwner, boolean p) {
      if (includeOwner && this.ownerType != null) {
        TypeNode owner = this.ownerType;
        b = owner.appendName(b, true, false);
        b.append('.');
      }

      b.append(this.simpleName);
      return b;
    }

    public ClassTypeRef(TypeNode ownerType, String simpleName, TypeNode argType) {
      this.ownerType = ownerType;
      this.simpleName = simpleName;
      CoreUtils.checkNotNull(argType, decode(0, 9, 1872));
      this.argType = argType;
    }

    /**
     * Reads this class's own table with the same XOR scheme.
     */
    private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int i = 0; i < end - start; i++) {
        chars[i] = (char) (encoded[start + i] ^ key);
      }
      return new String(chars);
    }

  }

}
