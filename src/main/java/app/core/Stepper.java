package app.core;

import app.ast.Count;
import app.ast.FlagOp;
import app.ast.Instr;
import app.node2.SimpleNode;
import app.text.layout.OpcodeEmitter;

import java.util.Objects;

/**
 * Node that steps its value between min and max; mode picks the rules for notifying target and
 * for what visit emits.
 */
public class Stepper extends SimpleNode implements Visitor {
	public Object target;
	public final int mode;

	public Stepper(int initialEnd, int max, int min, int value, String tag, int mode) {
		super(initialEnd, max, min, value, tag);
		this.mode = mode;
	}

	/**
	 * Returns false and leaves value unchanged at min. Only a non-silent step down to exactly 1
	 * updates target, which must then be a Counter or the cast throws. All modes give the counter
	 * the same value, 1.
	 */
	@Override
	public boolean decrement(boolean silent) {
		switch (mode) {
		case 0: {
			if (this.value <= this.min) {
				return false;
			}
			this.value--;
			if (!silent && this.value == 1) {
				((Counter) target).setValue(this.value);
			}
			return true;
		}
		case 1: {
			if (this.value > this.min) {
				this.value--;
				if (!silent && this.value == 1) {
					((Counter) target).setValue(this.value);
				}
				return true;
			}
			return false;
		}
		default: {
			if (this.value <= this.min) {
				return false;
			}
			this.value--;
			if (!silent && this.value == 1) {
				((Counter) target).setValue(1);
			}
			return true;
		}
		}
	}

	/**
	 * Returns false at max. Modes 0 and 1 touch target only when value reaches 1. The default
	 * mode checks on every non-silent step. Either way, the counter is set to 1 only while it
	 * still holds 0.
	 */
	@Override
	public boolean increment(boolean silent) {
		switch (mode) {
		case 0: {
			if (this.value >= this.max) {
				return false;
			}
			this.value++;
			if (!silent && this.value == 1) {
				final Counter counter = (Counter) target;
				if (counter.value == 0) {
					counter.setValue(this.value);
				}
			}
			return true;
		}
		case 1: {
			if (this.value >= this.max) {
				return false;
			}
			this.value++;
			if (!silent && this.value == 1) {
				final Counter counter = (Counter) target;
				if (counter.value == 0) {
					counter.setValue(this.value);
				}
			}
			return true;
		}
		default: {
			if (this.value >= this.max) {
				return false;
			}
			this.value++;
			if (!silent) {
				final Counter counter = (Counter) target;
				if (counter.value == 0) {
					counter.setValue(1);
				}
			}
			return true;
		}
		}
	}

	/**
	 * Both branches store level as given, with no check against min or max.
	 */
	public void setLevel(int level) {
		switch (mode) {
		case 1:
			this.value = level;
			return;
		default:
			this.value = level;
			return;
		}
	}

	/**
	 * For example, value 5 emits ALPHA, Count(5) in mode 0 and ONE, ALPHA, Count(4) in mode 1 and
	 * the default mode. In the default mode, value 1 also depends on target's counter.
	 */
	@Override
	public void visit(Emittable emittable) {
		switch (mode) {
		case 0: {
			final OpcodeEmitter emitter = (OpcodeEmitter) emittable;
			// A null emittable passes the cast and fails here instead.
			Objects.requireNonNull(emitter);
			switch (this.value) {
			case 0:
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(Instr.SPACE);
				break;
			case 1:
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(Count.ONE);
				break;
			case 2:
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(Count.TWO);
				break;
			default:
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(new Count(this.value));
				break;
			}
			break;
		}
		case 1: {
			final OpcodeEmitter emitter = (OpcodeEmitter) emittable;
			Objects.requireNonNull(emitter);
			switch (this.value) {
			case 0:
				emitter.output.add(Instr.SPACE);
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(Instr.SPACE);
				break;
			case 1:
				emitter.output.add(Instr.SPACE);
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(Count.ONE);
				break;
			case 2:
				emitter.output.add(Count.ONE);
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(Count.ONE);
				break;
			default:
				emitter.output.add(Count.ONE);
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(new Count(this.value - 1));
				break;
			}
			break;
		}
		default: {
			final OpcodeEmitter emitter = (OpcodeEmitter) emittable;
			Objects.requireNonNull(emitter);
			switch (this.value) {
			case 0:
				emitter.output.add(FlagOp.EMPTY);
				emitter.output.add(Instr.SPACE);
				break;
			case 1:
				if (((Counter) target).value != 0) {
					emitter.output.add(Instr.SPACE);
					emitter.output.add(FlagOp.ALPHA);
				} else {
					emitter.output.add(FlagOp.EMPTY);
				}
				emitter.output.add(Count.ONE);
				break;
			case 2:
				emitter.output.add(Count.ONE);
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(Count.ONE);
				break;
			default:
				emitter.output.add(Count.ONE);
				emitter.output.add(FlagOp.ALPHA);
				emitter.output.add(new Count(this.value - 1));
				break;
			}
			break;
		}
		}
	}
}
