package app.opcode;

import java.util.List;

/**
 * A switch instruction's decoded table: its case groups in order, each the values that go to
 * one branch target (PairTable for lookupswitch, RangeTable for tableswitch).
 */
public interface TableSource {
	/** The case groups, the default branch not included. */
	List<Group> getEntries();
}
