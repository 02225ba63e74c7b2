/*
 * Simulates the operand stack and local-variable slots of a method, one instruction at a time,
 * recording a TypeTarget per slot and a resolved TypeNode for each value-producing instruction in
 * valueMap. The outer class holds the shared state: stack, locals, maxLocals and valueMap, plus
 * primitives to read, write, push and pop slots. The inner FrameAnalyzer is driven through
 * visitNode for each instruction, mutating that same outer state. A frame can be seeded from a
 * resolved TypeResolution with loadFrom before simulation starts. Two-slot values (long, double)
 * are always followed by an ERROR filler slot, both on the stack and in locals.
 */
package analysis.frame;

import app.codec2.CodecIds;
import app.util8.CoreUtils;
import app.collect.Strings;
import app.types.AbstractScopedResolver;
import app.types.Annotatable;
import app.types.ArrayType;
import app.types.ArrayTypeRange;
import app.types.Attribute;
import app.types.ClassData;
import app.types.ClassData2;
import app.types.ContainerNode;
import app.types.AbstractClassType;
import app.types.Group;
import app.types.Label;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.NumericKind;
import app.types.Parameterized;
import app.types.SwitchTable;
import app.types.TypeNode;
import app.types.TypeResolver;
import app.types.TypeVariable;
import app.types.TypedNode;
import app.types.WildcardType;
import codec2.Checks;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 堆栈帧模拟器。
 */
public class FrameSimulator {

  // xor 编码的字符串
  private static short[] encoded = {9385, 9398, 9397, 9390, 4178, 4187, 4187, 4174, 4184, 4169, 8820, 8787, 8774, 8772,
      8780, 8810, 8774, 8791, 8791, 8782, 8777, 8768, 8817, 8782, 8788, 8782, 8787, 8776, 8789, 8713, 8785, 8782,
      8788, 8782, 8787, 8801, 8789, 8774, 8778, 8770, 8719, 8718, 8711, 8784, 8774, 8788, 8711, 8772, 8774, 8779,
      8779, 8770, 8771, 8711, 8784, 8782, 8787, 8783, 8711, 8774, 8777, 8711, 8786, 8777, 8770, 8799, 8791, 8774,
      8777, 8771, 8770, 8771, 8711, 8769, 8789, 8774, 8778, 8770, 8711, 8719, 8706, 8788, 8718, 8713};

  /**
   * Highest slot index seen by setLocal or getLocalSafe; it is raised but never lowered.
   */
  public int maxLocals;

  /**
   * Top of the operand stack is the last element; long and double values take two entries, the
   * second being TypeTarget.ERROR.
   */
  public List<TypeTarget> stack = new ArrayList<>();
  /**
   * Indexed by local slot; unfilled or filler slots hold TypeTarget.ERROR.
   */
  public List<TypeTarget> locals = new ArrayList<>();

  /**
   * 记录指令产生的值所推导出的类型
   */
  public Map<Instruction, TypeNode> valueMap = new IdentityHashMap<>();

  public final TypeTarget getLocal(int idx) {
    // Bounds are checked against the current size, treated as 0 when locals is null, so any index
    // fails before the list is touched.
    CoreUtils.checkIndexInRange(0, locals == null ? 0 : locals.size(), idx, decode(0, 4, 9434));
    return locals.get(idx);
  }

  public final TypeTarget peekStack(int idx) {
    // idx counts down from the top, so for stack [A, B, C] peekStack(0) returns C and peekStack(2)
    // returns A.
    CoreUtils.checkIndexInRange(0, stack == null ? 0 : stack.size(), idx, decode(4, 10, 4157));
    return stack.get(stack.size() - idx - 1);
  }

  public final void setLocal(int idx, TypeTarget val) {
    // Grows maxLocals even when idx lies beyond the current list, which the padding loop below
    // then extends.
    maxLocals = Math.max(maxLocals, idx);
    // 需要初始化

    if (locals == null) {
      // The three collections are created together so a frame that was never loaded can still be
      // written to.
      locals = new ArrayList<>();
      stack = new ArrayList<>();
      valueMap = new IdentityHashMap<>();
    }

    // Pads with ERROR until idx is valid and, for a wide value, idx + 1 as well; with size 2,
    // setLocal(3, LONG) yields slots 2=ERROR, 3=LONG, 4=ERROR.
    while (idx >= locals.size() || (val.kind.isWide() && idx + 1 >= locals.size())) {
      locals.add(TypeTarget.ERROR);
    }
    locals.set(idx, val);

    // wide values also occupy the next slot
    if (val.kind.isWide()) {
      // The filler replaces whatever the upper slot held, so a later read of idx + 1 sees ERROR,
      // not a stale value.
      locals.set(idx + 1, TypeTarget.ERROR);
    }
  }

  /**
   * pushes the stack slots of a value of the given type
   */
  public final void pushResultOf(TypeNode type) {
    if (stack == null) {
      locals = new ArrayList<>();
      stack = new ArrayList<>();
      valueMap = new IdentityHashMap<>();
    }

    // Maps kind ordinals to slots: 0 to 4 give one INT, 5 gives LONG plus filler, 6 FLOAT, 7
    // DOUBLE plus filler, 8 to 11 a typed reference; any other kind pushes nothing.
    switch (type.getKind().ordinal()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        stack.add(TypeTarget.INT);
        break;
      case 5:
        stack.add(TypeTarget.LONG);
        stack.add(TypeTarget.ERROR);
        break;
      case 6:
        stack.add(TypeTarget.FLOAT);
        break;
      case 7:
        stack.add(TypeTarget.DOUBLE);
        stack.add(TypeTarget.ERROR);
        break;
      case 8:
      case 9:
      case 10:
      case 11:
        stack.add(TypeTarget.ofType(type));
        break;
      default:
        break;
    }
  }

  /**
   * load from given type resolving result
   */
  public void loadFrom(TypeResolution resolution) {
    // Only a RESOLVED resolution can seed a frame; any other mode throws with the mode name
    // formatted into the message.
    Mode mode = resolution.mode;
    if (mode != Mode.RESOLVED) {
      throw new IllegalStateException(String.format(decode(10, 84, 8743), mode.name()));
    }
    // Existing lists are cleared rather than replaced, while valueMap keeps its entries across
    // reloads.
    if (locals != null) {
      locals.clear();
      stack.clear();
    } else {
      locals = new ArrayList<>();
      stack = new ArrayList<>();
      valueMap = new IdentityHashMap<>();
    }

    // positiveTypes become the locals in order from slot 0, and negativeTypes become the stack
    // from bottom to top.
    for (TypeTarget target : resolution.positiveTypes) {
      locals.add(target);
    }
    for (TypeTarget target : resolution.negativeTypes) {
      stack.add(target);
    }
  }

  /**
   * Rebuilds a string from encoded[start, end) by XORing each element with key; end - start is the
   * resulting length.
   */
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) (encoded[start + i] ^ key);
    }
    return new String(chars);
  }

  /**
   * get the given local. if out of range, it will return {@link TypeTarget#ERROR}.
   */
  public final TypeTarget getLocalSafe(int idx) {
    // Unlike getLocal this never throws on a high index: a slot past the end reads as ERROR,
    // though maxLocals still records it.
    maxLocals = Math.max(maxLocals, idx);
    return idx < locals.size() ? locals.get(idx) : TypeTarget.ERROR;
  }

  /**
   * pop current stack
   */
  public final TypeTarget pop() {
    // Removes and returns the top entry; an empty stack throws from the list.
    return stack.remove(stack.size() - 1);
  }

  /**
   * Lazily creates all three collections, matching setLocal and pushResultOf, so pushing onto a
   * fresh frame works.
   */
  public final void push(TypeTarget target) {
    if (stack == null) {
      locals = new ArrayList<>();
      stack = new ArrayList<>();
      valueMap = new IdentityHashMap<>();
    }
    stack.add(target);
  }

  /**
   * 堆栈分析器。
   */
  public final class FrameAnalyzer implements InstructionVisitor {

    // xor 编码的字符串
    private static short[] encoded = {7887, 7874, 7881, 7892, 8278, 8283, 8274, 8263, 7868, 7821, 7838, 7821, 7809,
        7817, 7832, 7817, 7838, 7884, 7809, 7833, 7839, 7832, 7884, 7822, 7817, 7884, 7821, 7884, 7842, 7849, 7867,
        7884, 7813, 7810, 7839, 7832, 7838, 7833, 7823, 7832, 7813, 7811, 7810, 7874, 3197, 3190, 3169, 3190,
        3129, 3195, 3190, 3193, 3184, 3129, 3140, 3171, 3173, 3198, 3193, 3184, 1220, 1231, 1240, 1231, 1152,
        1218, 1231, 1216, 1225, 1152, 1261, 1218, 1231, 1245, 1245};

    /**
     * The method being analyzed; its context supplies the owner type, and its typeTable supplies
     * local-variable type ranges.
     */
    public final ClassData2 method;

    /**
     * 链接委托，一起访问
     */
    public final InstructionVisitor delegate;

    /**
     * Resolves fixed type names for constant loads, created from the method's owner and signature
     * context.
     */
    public final TypeResolver typeHelper;

    /**
     * Being an inner class, the analyzer writes into the enclosing simulator's stack and locals
     * rather than its own copies.
     */
    public FrameAnalyzer(ClassData2 methodSite, InstructionVisitor delegate) {
      CoreUtils.checkNotNull(methodSite, decode(0, 4, 7853));
      method = (ClassData2)methodSite;
      this.delegate = delegate;

      // When the context reports isOtherReservedName, slot 0 starts as SUPER before any
      // instruction is seen.
      if (methodSite.context.isOtherReservedName()) {
        setLocal(0, TypeTarget.SUPER);
      }
      MethodSignature context = method.context;
      typeHelper = TypeResolver.create(context.owner, context);
    }

    /**
     * true while the current instruction is visited a second time to apply its
     * stores
     */
    public boolean replaying;

    /**
     * operands popped by the current instruction, the deepest one on top
     */
    public final Stack<TypeTarget> popped = new Stack<>();

    @Override
    public void visitSimple(ElementTag opcode) {
      // In the replay pass only stores act; operands come from popped when visitNode left any
      // there, otherwise straight off the stack.
      if (replaying) {
        if (opcode.isStore()) {
          TypeTarget acquire = popped.isEmpty() ? pop() : popped.pop();
          // For a two-slot store the first value taken is the upper filler and the second the
          // value, so slot n gets the value and n + 1 the filler.
          if (opcode.stackDelta() == -2) {
            TypeTarget extra = popped.isEmpty() ? pop() : popped.pop();
            setLocal(VarIndexes.getVarIndex(opcode), extra);
            setLocal(VarIndexes.getVarIndex(opcode) + 1, acquire);
          } else {
            setLocal(VarIndexes.getVarIndex(opcode), acquire);
          }
        }
      } else {
        // In the first pass only loads act, pushing the local and, for a wide kind, its second
        // slot as well.
        if (opcode.isLoad()) {
          TypeTarget s = getLocalSafe(VarIndexes.getVarIndex(opcode));
          push(s);
          if (s.kind.isWide()) {
            push(getLocalSafe(VarIndexes.getVarIndex(opcode) + 1));
          }
        }
      }
    }

    @Override
    public void visitInt(ElementTag opcode, int operand) {
      // nothing
    }

    @Override
    public void visitLong(ElementTag opcode, long operand) {
      // nothing
    }

    @Override
    public void visitFloat(ElementTag opcode, float operand) {
      // nothing
    }

    @Override
    public void visitDouble(ElementTag opcode, double operand) {

    }

    @Override
    public void visitLdcType(ElementTag opcode, TypeNode operand) {

    }

    @Override
    public void visitVar(ElementTag opcode, TypeNode var) {

    }

    @Override
    public void visitIinc(ElementTag opcode, TypedNode var, int operand) {
    }

    @Override
    public void visitHandle(ElementTag opcode, AbstractClassType operand) {

    }

    @Override
    public void visitJump(ElementTag opcode, Instruction target) {
    }

    @Override
    public void visitInvoke(ElementTag opcode, MethodType operand) {
    }

    @Override
    public void visitLabel(Label operand) {
      // nothing
    }

    @Override
    public void visitLookup(ElementTag opcode, ClassData bootstapMethodInvoker) {

    }

    @Override
    public void visitTableSwitch(ElementTag opcode, SwitchTable table) {
    }

    /**
     * Same two-pass scheme as visitSimple, but the index comes from the node, and a two-slot load
     * is recognised by stackDelta() == 2 rather than by the local's kind.
     */
    @Override
    public void visitRef(ElementTag opcode, TypedNode var) {
      if (replaying) {
        if (opcode.isStore()) {
          TypeTarget poll1 = popped.isEmpty() ? pop() : popped.pop();
          if (opcode.stackDelta() == -2) {
            TypeTarget poll2 = popped.isEmpty() ? pop() : popped.pop();
            setLocal(var.getIndex(), poll2);
            setLocal(var.getIndex() + 1, poll1);
          } else {
            setLocal(var.getIndex(), poll1);
          }
        }
      } else {
        if (opcode.isLoad()) {
          TypeTarget local = getLocalSafe(var.getIndex());
          push(local);
          if (opcode.stackDelta() == 2) {
            push(getLocalSafe(var.getIndex() + 1));
          }
        }
      }
    }

    @Override
    public void visitString(ElementTag opcode, String operand) {
    }

    /**
     * simulates the stack effect of the instruction, then replays it so that
     * stores see the popped operands.
     */
    @Override
    public void visitNode(Instruction insn) {
      // The delegate sees the instruction before any stack change, so it observes the frame as it
      // was on entry.
      if (delegate != null) {
        delegate.visitNode(insn);
      }

      // First pass: loads push here; every other instruction is a no-op in this pass.
      insn.accept(FrameAnalyzer.this);

      // Value kind of an object created by NEW and not yet constructed, used both to tag new
      // objects and to recognise them at constructor calls.
      ValueKind status = ValueKind.UNINITIALIZED;
      ElementTag opcode = insn.opcode;

      // popped must start empty, because the replay and the push cases below read only this
      // instruction's operands from it.
      popped.clear();

      // Loads and stores are handled entirely by the accept passes; every other opcode first moves
      // its operands from stack into popped.
      if (!opcode.isLoad() && !opcode.isStore()) {
        // pop the operands consumed by the instruction
        int popKind = Checks.ordinalOf(opcode.popKind);
        // popKind 40 marks opcodes whose pop count depends on the opcode or operand; the other
        // ordinals pop a fixed 1, 2, 3 or 4 slots.
        if (popKind != 40) {
          switch (popKind) {
            case 1:
            case 8:
            case 10:
            case 12: {
              // Because each pop is pushed onto popped, the first value taken (the stack top) ends
              // up deepest and the last one taken is popped's top.
              popped.push(pop());
              break;
            }
            case 2:
            case 3:
            case 5:
            case 9:
            case 11:
            case 13:
            case 16:
            case 18:
            case 24: {
              popped.push(pop());
              popped.push(pop());
              break;
            }
            case 7:
            case 15:
            case 17:
            case 20:
            case 22: {
              // Pops one slot and then falls into the three-slot case, taking four in total.
              popped.push(pop()); // fall through
            }
            case 4:
            case 6:
            case 14:
            case 19:
            case 21:
            case 23: {
              popped.push(pop());
              popped.push(pop());
              popped.push(pop());
              break;
            }
            default:
              break;
          }
        } else {
          int ordinal = opcode.ordinal();
          // Ordinal 191 keeps its top operand in popped and then discards everything else on the
          // stack.
          if (ordinal == 191) {
            popped.push(pop());
            while (!stack.isEmpty()) {
              pop();
            }
          } else if (ordinal == 196) {
            // Ordinal 196 pops as many slots as the number given in operand 1.
            int capture = ((Number)insn.getOperand(1)).intValue();
            for (int i = 0; i < capture; i++) {
              popped.push(pop());
            }
          } else {
            switch (ordinal) {
              case 182:
              case 183:
              case 184:
              case 185:
              case 186: {
                // For INVOKEDYNAMIC the callee group comes from the ClassData's visitor; for the
                // other call ordinals the operand is the group itself.
                Group base = opcode == ElementTag.INVOKEDYNAMIC ? ((ClassData)insn.getOperand(0)).visitor
                    : (Group)insn.getOperand(0);
                List<ContainerNode> parameters = base.getChildren();
                if (opcode == ElementTag.INVOKESPECIAL) {
                  MethodType invoked = (MethodType)base;
                  if (invoked.isOtherReservedName()) {
                    // Sums the arity of each parameter to count argument slots, so that
                    // peekStack(pop) lands on the receiver just below them.
                    int pop = 0;
                    for (ContainerNode holder : parameters) {
                      pop += holder.arity;
                    }
                    TypeTarget local = peekStack(pop);
                    ValueKind kind = local.kind;
                    ValueKind thisKind = ValueKind.UNINITIALIZED_THIS;
                    // Only an uninitialized receiver is rewritten: UNINITIALIZED_THIS resolves to
                    // the analyzed method's owner, and a NEW result resolves to the invoked
                    // method's outer type.
                    if (kind == thisKind || kind == status) {
                      TypeNode prop = kind == thisKind ? this.method.context.owner : invoked.getOuter();
                      if (prop.hasArguments()) {
                        // If the constructed value is stored right away, an exact parameterized
                        // entry in the local-variable type table with the same raw name supplies
                        // the generic arguments.
                        Instruction keep = insn.next;
                        if (keep != null && keep.opcode.isStore()) {
                          int cat = CodecIds.varIndexOf(keep);
                          ArrayTypeRange arr = this.method.typeTable.findBest(cat, keep.getNextOffset());
                          if (arr != null && arr.exact && arr.type instanceof Parameterized
                              && Strings.equals(prop.getRawName(), arr.type.getRawName())) {
                            prop = arr.type;
                          }
                        }
                      }
                      // the constructed value replaces every slot holding the uninitialized one
                      CoreUtils.checkNotNull(prop, decode(4, 8, 8226));
                      // Records the constructed type under the NEW instruction that created the
                      // value, so later receiver lookups through valueMap find it.
                      Object source = local.value;
                      TypeTarget go = TypeTarget.ofType(prop);
                      if (source instanceof Instruction) {
                        valueMap.put((Instruction)source, prop);
                      }
                      // Comparison is by identity, so every copy of the same uninitialized target,
                      // including one duplicated on the stack, becomes the constructed type.
                      for (int i = 0; i < stack.size(); i++) {
                        if (stack.get(i) == local) {
                          stack.set(i, go);
                        }
                      }
                      for (int i = 0; i < locals.size(); i++) {
                        if (locals.get(i) == local) {
                          locals.set(i, go);
                        }
                      }
                    }
                  }
                }
                // Pops argument slots into popped; a parameter of kind 5 or 7 takes one extra slot
                // for its filler.
                for (ContainerNode holder : parameters) {
                  int kind = holder.type.getKind().ordinal();
                  if (kind == 5 || kind == 7) {
                    popped.push(pop());
                  }
                  popped.push(pop());
                }

                // the receiver
                if (opcode != ElementTag.INVOKESTATIC && opcode != ElementTag.INVOKEDYNAMIC) {
                  // The receiver is taken last, leaving it on top of popped, where the result case
                  // reads it with popped.peek().
                  popped.push(pop());
                }
                break;
              }
              default:
                break;
            }
          }
        }

        // Ordinals 46 to 50 take the array-element branch below instead of the general push
        // switch.
        boolean arrayLoad;
        switch (opcode.ordinal()) {
          case 46:
          case 47:
          case 48:
          case 49:
          case 50:
            arrayLoad = true;
            break;
          default:
            arrayLoad = false;
            break;
        }

        // push the results
        if (!arrayLoad) {
          // An instruction that pushes a return address gets a key for its following instruction,
          // in addition to the push switch below.
          if (opcode.pushesReturnAddress()) {
            push(TypeTarget.ofKey(insn.next));
          }
          switch (Checks.ordinalOf(opcode.pushKind)) {
            case 26: {
              int ordinal = opcode.ordinal();
              // For ordinals 18 and 19 the pushed slot follows the constant's runtime class; a
              // String or TypeNode constant resolves a fixed type name through typeHelper.
              if (ordinal == 18 || ordinal == 19) {
                Object constant = insn.getOperand(0);
                if (constant instanceof String) {
                  pushResultOf(typeHelper.resolve(decode(44, 60, 3095)));
                } else if (constant instanceof TypeNode) {
                  pushResultOf(typeHelper.resolve(decode(60, 75, 1198)));
                } else if (constant instanceof Long) {
                  push(TypeTarget.LONG);
                  push(TypeTarget.ERROR);
                } else if (constant instanceof Float) {
                  push(TypeTarget.FLOAT);
                } else if (constant instanceof Double) {
                  push(TypeTarget.DOUBLE);
                  push(TypeTarget.ERROR);
                } else if (constant instanceof Integer) {
                  push(TypeTarget.INT);
                }
              } else if (ordinal == 178 || ordinal == 180) {
                // Ordinals 178 and 180 push the field's declared type.
                AbstractClassType field = (AbstractClassType)insn.getOperand(0);
                pushResultOf(field.getClassifierType());
              }
              break;
            }
            case 27: {
              int ordinal = opcode.ordinal();
              // Ordinal 89 pushes the single popped value twice; ordinal 95 turns [X, Y] into [Y,
              // X].
              if (ordinal == 89) {
                TypeTarget top = popped.pop();
                push(top);
                push(top);
              } else if (ordinal == 95) {
                TypeTarget first = popped.pop();
                TypeTarget second = popped.pop();
                push(second);
                push(first);
              }
              break;
            }
            case 28: {
              // first is popped's top, the deepest operand: stack [X, Y] becomes [Y, X, Y].
              TypeTarget first = popped.pop();
              TypeTarget second = popped.pop();
              push(second);
              push(first);
              push(second);
              break;
            }
            case 29: {
              // Stack [X, Y, Z] becomes [Z, X, Y, Z]; first is the deepest of the three.
              TypeTarget first = popped.pop();
              TypeTarget second = popped.pop();
              TypeTarget third = popped.pop();
              push(third);
              push(first);
              push(second);
              push(third);
              break;
            }
            case 30: {
              // Chooses between a DOUBLE and a LONG slot from the operand's runtime class; either
              // way a filler follows.
              if ((Number)insn.getOperand(0) instanceof Double) {
                push(TypeTarget.DOUBLE);
              } else {
                push(TypeTarget.LONG);
              }
              push(TypeTarget.ERROR);
              break;
            }
            case 31: {
              // Stack [X, Y] becomes [X, Y, X, Y].
              TypeTarget first = popped.pop();
              TypeTarget second = popped.pop();
              push(first);
              push(second);
              push(first);
              push(second);
              break;
            }
            case 32: {
              // Stack [X, Y, Z] becomes [Y, Z, X, Y, Z].
              TypeTarget first = popped.pop();
              TypeTarget second = popped.pop();
              TypeTarget third = popped.pop();
              push(second);
              push(third);
              push(first);
              push(second);
              push(third);
              break;
            }
            case 33: {
              // Stack [W, X, Y, Z] becomes [Y, Z, W, X, Y, Z]; all four entries must have been
              // popped by the popKind switch.
              TypeTarget first = popped.pop();
              TypeTarget second = popped.pop();
              TypeTarget third = popped.pop();
              TypeTarget fourth = popped.pop();
              push(third);
              push(fourth);
              push(first);
              push(second);
              push(third);
              push(fourth);
              break;
            }
            case 34: {
              push(TypeTarget.INT);
              break;
            }
            case 35: {
              push(TypeTarget.LONG);
              push(TypeTarget.ERROR);
              break;
            }
            case 36: {
              push(TypeTarget.FLOAT);
              break;
            }
            case 37: {
              push(TypeTarget.DOUBLE);
              push(TypeTarget.ERROR);
              break;
            }
            case 38: {
              int ordinal = opcode.ordinal();
              // Ordinal 1 pushes NULL, ordinals 192 and 196 push the operand's type, and the rest
              // are chosen below.
              if (ordinal == 1) {
                push(TypeTarget.NULL);
              } else if (ordinal == 192 || ordinal == 196) {
                pushResultOf((TypeNode)insn.getOperand(0));
              } else {
                switch (ordinal) {
                  case 187: {
                    if (insn.opcode != ElementTag.NEW) {
                      throw new IllegalArgumentException(decode(8, 44, 7916));
                    }
                    // The new value carries the instruction itself, the key that constructor
                    // completion and valueMap later use to find it.
                    push(new TypeTarget(status, insn));
                    break;
                  }
                  case 188:
                  case 189: {
                    // Ordinals 188 and 189 push an array whose component is the operand type.
                    pushResultOf(((TypeNode)insn.getOperand(0)).asArray());
                    break;
                  }
                  default: {
                    // Takes the current stack top and puts it back, leaving the stack unchanged.
                    push(pop());
                    break;
                  }
                }
              }
              break;
            }
            case 39: {
              // Pushes a key for the instruction after this one.
              push(TypeTarget.ofKey(insn.next));
              break;
            }
            case 41: {
              // Computes the call's result type, starting from its declared return type; a void
              // result pushes nothing.
              Object operand = insn.getOperand(0);
              Group call = opcode == ElementTag.INVOKEDYNAMIC ? ((ClassData)operand).visitor
                  : (Group)operand;
              TypeNode captured = call.getType();
              if (captured.getKind() != NumericKind.VOID) {
                // Instance calls substitute type variables first against the receiver type and
                // then against the call itself.
                if (opcode != ElementTag.INVOKESTATIC && opcode != ElementTag.INVOKEDYNAMIC) {
                  TypeNode base;
                  if (opcode == ElementTag.INVOKESPECIAL) {
                    base = ((MethodType)call).getOuter();
                  } else {
                    // 取得加载的源头
                    Object local = popped.peek().value;
                    // The receiver's value is either the instruction that produced it, resolved
                    // through valueMap, or a type node stored directly.
                    base = (TypeNode)(local instanceof Instruction ? valueMap.get(local) : local);
                  }
                  Attribute attr = (Attribute)call;
                  TypeNode owner = substitute(base, attr);
                  captured = substitute(substitute(call.getType(), attr), owner);
                } else {
                  // Static and dynamic calls have no receiver, so generic arguments can come only
                  // from an exact type-table entry for a directly following store.
                  Instruction keep = insn.next;
                  if (keep != null && keep.opcode.isStore()) {
                    int cat = CodecIds.varIndexOf(keep);
                    ArrayTypeRange arr = this.method.typeTable.findBest(cat, keep.getNextOffset());
                    if (arr != null && arr.exact) {
                      captured = substitute(arr.type, call.getType());
                    }
                  }
                }
              }

              // A wildcard result collapses to its upper bound when isOutVariance holds, otherwise
              // to getBound().
              if (captured instanceof WildcardType) {
                captured = captured.isOutVariance() ? captured.getUpper() : captured.getBound();
              }

              // Uses the same kind-to-slot mapping as pushResultOf, applied to the substituted
              // result type.
              switch (captured.getKind().ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4: {
                  push(TypeTarget.INT);
                  break;
                }
                case 5: {
                  push(TypeTarget.LONG);
                  push(TypeTarget.ERROR);
                  break;
                }
                case 6: {
                  push(TypeTarget.FLOAT);
                  break;
                }
                case 7: {
                  push(TypeTarget.DOUBLE);
                  push(TypeTarget.ERROR);
                  break;
                }
                case 8:
                case 9:
                case 10:
                case 11: {
                  push(TypeTarget.ofType(captured));
                  break;
                }
                default:
                  break;
              }
              break;
            }
            default:
              break;
          }
        } else {
          // popped.pop() yields the deepest popped operand, which this branch treats as the array.
          TypeTarget array = popped.pop();
          Object value = array.value;
          switch (opcode.ordinal()) {
            case 46:
            case 51:
            case 52:
            case 53: {
              push(TypeTarget.INT);
              break;
            }
            case 47: {
              push(TypeTarget.LONG);
              push(TypeTarget.ERROR);
              break;
            }
            case 48: {
              push(TypeTarget.FLOAT);
              break;
            }
            case 49: {
              push(TypeTarget.DOUBLE);
              push(TypeTarget.ERROR);
              break;
            }
            case 50: {
              // An element of a typed array pushes its component type; an element read from a NULL
              // target pushes NULL, anything else pushes ERROR.
              if (value instanceof TypeNode) {
                pushResultOf(((TypeNode)value).getComponentType());
              } else if (array.kind == ValueKind.NULL) {
                push(TypeTarget.NULL);
              } else {
                push(TypeTarget.ERROR);
              }
              break;
            }
            default:
              break;
          }
        }
      }

      // Second pass: with replaying set, stores consume operands; the finally block clears the
      // flag even if a visitor throws.
      replaying = true;
      try {
        insn.accept(this);
      } finally {
        replaying = false;
      }
    }

    /**
     * @return 泛型变量按 attr 替换后的类型，无法替换时返回原类型
     */
    public final TypeNode substitute(TypeNode captured, Attribute attr) {
      // Recursively replaces type variables using attr; rte holds the input, so a type that cannot
      // be resolved comes back unchanged.
      TypeNode rte = captured;
      // An array is rebuilt only when its element type changed, judged by equivalent rather than
      // identity.
      if (captured instanceof ArrayType) {
        ArrayType array = (ArrayType)captured;
        TypeNode up = substitute(array.elementType, attr);
        return !AbstractScopedResolver.equivalent(up, array.elementType) ? up.asArray() : rte;
      }
      // Each argument is substituted, and a new parameterized type is built only if at least one
      // argument changed by identity.
      if (captured instanceof Parameterized) {
        List<TypeNode> paramed = new ArrayList<>();
        boolean bc = false;
        for (TypeNode next : ((Parameterized)captured).getArguments()) {
          TypeNode target = substitute(next, attr);
          paramed.add(target);
          bc |= target != next;
        }
        return bc ? captured.applyArgList(paramed) : rte;
      }
      if (captured instanceof TypeVariable) {
        TypeVariable var = (TypeVariable)captured;
        Annotatable var2 = var.declarer;
        // Any variable resolves to the component type when attr's outer type is an array.
        if (attr.getOuter() instanceof ArrayType) {
          return attr.getOuter().getComponentType();
        }
        // 相同的方法成员
        if (var2 instanceof MethodType && attr instanceof MethodType) {
          // A method-declared variable resolves only when attr has annotations and matches the
          // declaring method in outer type, name and descriptor; var.index then selects the
          // argument.
          MethodType base = (MethodType)attr;
          MethodType base2 = (MethodType)var2;
          if (base.hasAnnotations()
              && AbstractScopedResolver.equivalent(base2.getOuter(), base.getOuter())
              && Strings.equals(base2.getName(), base.getName())
              && Strings.equals(base2.getDescriptor(), base.getDescriptor())) {
            if (base instanceof Parameterized) {
              return ((Parameterized)attr).getArguments().get(var.index);
            }
            return base.getAnnotations().get(var.index);
          }
        }
        // 相同的类成员
        else if (var2 instanceof TypeNode) {
          // For a class-declared variable, attr is used as the type itself when it is a TypeNode,
          // otherwise its outer type stands in.
          TypeNode captained = attr instanceof TypeNode ? (TypeNode)attr : attr.getOuter();
          if (AbstractScopedResolver.equivalent((TypeNode)var2, captained)) {
            if (captained instanceof Parameterized) {
              return ((Parameterized)captained).getArguments().get(var.index);
            }
            // When the matched type carries no arguments, its base type is tried before reading
            // the argument by var.index.
            if (!captained.hasArguments()) {
              captained = captained.getBaseType();
            }
            if (captained != null && captained.hasArguments()) {
              rte = captained.getAnnotations().get(var.index);
            }
          }
        }
      }
      return rte;
    }

    /**
     * Static members of the inner class shadow the outer ones, so every decode call inside
     * FrameAnalyzer reads this class's own encoded table.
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
