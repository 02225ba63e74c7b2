/*
 * The constructor scans the instruction list once and adds a change flag for each feature it
 * finds. SIZE comes from body.versions, and each opcode group sets its own flag. flags, ids and
 * flagged start empty and are not filled here. labels keeps the Resolver passed in. toFilter
 * builds a predicate that checks both sets, so a rule fires whether the feature came from the
 * bytecode or was set later.
 */
package app.rules;

import app.functional.Function2;
import app.opcode.TokenType;
import app.records.Body;
import app.resolve.Resolver;
import app.tree7.Instruction;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What a method's code holds that decides which analysis passes it needs: the features found in
 * the bytecode (changes), and the facts the analysis learns on the way (flags, the labels it must
 * keep apart, the stack entries it had to mark). The rules of each pass test these through
 * toFilter.
 */
public class Limits {
  /**
   * SIZE: the code has exception handlers; ORDER: it enters or exits monitors; GROUPS: it has
   * switches; SPACING: it tests types (instanceof); BOUNDS: it calls through invokedynamic;
   * STAGES: it uses subroutines (jsr/ret); SHAPE and LAYOUT: set by the analysis when locals
   * clash or a type had to be guessed; STRING_SWITCH, ADDED, REMOVED, RESET: steps of the
   * statement passes.
   */
  public enum ChangeFlag {
    SIZE, ORDER, SHAPE, LAYOUT, BOUNDS, SPACING, GROUPS, STAGES, STRING_SWITCH, ADDED, REMOVED, RESET
  }

  /**
   * Because this is a set, an opcode seen many times leaves one entry.
   */
  public final EnumSet<ChangeFlag> changes = EnumSet.noneOf(ChangeFlag.class);
  public final EnumSet<ChangeFlag> flags = EnumSet.noneOf(ChangeFlag.class);
  /** Labels the passes must keep. */
  public final Set<Integer> ids = new HashSet<>();
  /** Stack entries the graph builder treats apart. */
  public final Set<Integer> flagged = new HashSet<>();
  /** The options the method is decompiled with (a rule may test one, see ValueMatcher). */
  public final Resolver labels;

  public Limits(List<Instruction> tokens, Body body, Resolver env) {
    this.labels = env;
    // SIZE depends on body.versions rather than on any opcode, so it is decided before the scan.
    if (!body.versions.isEmpty()) {
      this.changes.add(ChangeFlag.SIZE);
    }
    // Opcodes outside these groups set nothing, so an empty list leaves changes holding at most
    // SIZE.
    for (Instruction token : tokens) {
      TokenType type = token.type;
      if (type == TokenType.MONITORENTER || type == TokenType.MONITOREXIT) {
        this.changes.add(ChangeFlag.ORDER);
      } else if (type == TokenType.TABLESWITCH || type == TokenType.LOOKUPSWITCH) {
        this.changes.add(ChangeFlag.GROUPS);
      } else if (type == TokenType.INSTANCEOF) {
        this.changes.add(ChangeFlag.SPACING);
      } else if (type == TokenType.INVOKEDYNAMIC) {
        this.changes.add(ChangeFlag.BOUNDS);
      } else if (type == TokenType.JSR || type == TokenType.JSR_W || type == TokenType.RET || type == TokenType.RET_WIDE) {
        this.changes.add(ChangeFlag.STAGES);
      }
    }
  }

  /** A rule condition: true when the code holds the feature or the analysis set the flag. */
  public static Function2<Limits, Boolean> toFilter(ChangeFlag flag) {
    // Example: toFilter(GROUPS) is true for a method holding a tableswitch even while flags is
    // empty. It is also true for one whose flags later received GROUPS.
    return limits -> limits.changes.contains(flag) || limits.flags.contains(flag);
  }
}
