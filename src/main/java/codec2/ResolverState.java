/*
 * Holds four untyped slots whose contents are chosen by kind; each method casts the slots on the
 * assumption that the matching constructor ran. Kind 8 is a class registry keyed by dotted name,
 * backed by a Config, and feeds registerClass, getClassNode and getClassPair. Kinds 3 and 4 run a
 * worklist over the blocks of a dx RopMethod or SsaMethod: resolveAll or resolveBitSets repeatedly
 * takes a flagged block, and updateState propagates local-variable assignments through it into its
 * successors, re-flagging any successor whose start state changed. Kind 1 keeps a pool of lists
 * used by obtainList and recycleList, and addTopological orders the entries of secondary.
 */
package codec2;

import android.util.SparseArray;

import analysis.Pair;

import app.collect2.Utils;
import app.typemodel.ClassType;
import app.typemodel.Defaults;
import app.typemodel.Type;

import com.android.dx.rop.code.BasicBlock;
import com.android.dx.rop.code.BasicBlockList;
import com.android.dx.rop.code.Insn;
import com.android.dx.rop.code.InsnList;
import com.android.dx.rop.code.LocalVariableInfo;
import com.android.dx.rop.code.RegisterSpec;
import com.android.dx.rop.code.RegisterSpecSet;
import com.android.dx.rop.code.RopMethod;
import com.android.dx.ssa.SsaBasicBlock;
import com.android.dx.ssa.SsaInsn;
import com.android.dx.ssa.SsaMethod;
import com.android.dx.util.Bits;
import com.android.dx.util.IntList;

import android.util.ArrayMap;
import android.util.ArraySet;


import renaming.Config;


import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ResolverState {

    /**
     * The meaning and type of these four slots depend on kind. Calling a method meant for another
     * kind fails on its casts.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object extra;
    public final int kind;

    public ResolverState(int kind) {
        this.kind = kind;
        // Kind 9 leaves primary null.
        if (kind == 2) {
            this.primary = new ArrayMap<>();
            this.secondary = new SparseArray<>();
            this.tertiary = new ArraySet<>();
            this.extra = new ArrayMap<>();
            return;
        } else if (kind == 1) {
            this.primary = new AbstractEmitter<>(10, 1);
            this.secondary = new ArrayMap<>();
            this.tertiary = new ArrayList<>();
            this.extra = new HashSet<>();
            return;
        } else if (kind == 9) {
            this.secondary = new ArrayList<>();
            this.tertiary = new ArrayList<>();
            this.extra = new ArrayList<>();
            return;
        }

        // Every other kind passed to this constructor gets three emitters of 256 and an array of
        // 32 NodeOrder slots.
        this.primary = new AbstractEmitter<>(256, 0);
        this.secondary = new AbstractEmitter<>(256, 0);
        this.tertiary = new AbstractEmitter<>(256, 0);
        this.extra = new NodeOrder[32];
    }

    /**
     * Assumes the kind 8 layout: a name-to-type map, a set of simple names, and a
     * name-to-cached-name map. The cached entry is written only when cached is non-null.
     */
    public void registerClass(String name, String cached, ClassType desc) {
        Map<String, ClassType> out = (Map<String,ClassType>)primary;
        out.put(name, desc);
        ((Set)secondary).add(desc.simpleName);

        if (cached != null) {
            ((Map<String, String>)tertiary).put(name, cached);
        }
    }

    private static short[] encoded = {8579, 8587, 8602, 8582, 8577, 8586, 8654, 8659, 8659, 8654, 8576, 8603, 8578, 8578, 4074, 4066, 4083, 4079, 4072, 4067, 4007, 4026, 4026, 4007, 4073, 4082, 4075, 4075, 6795, 6839, 6838, 6828, 6911, 6840, 6829, 6846, 6831, 6839, 6911, 6844, 6832, 6833, 6827, 6846, 6838, 6833, 6828, 6911, 6844, 6822, 6844, 6835, 6838, 6844, 6911, 6843, 6842, 6831, 6842, 6833, 6843, 6842, 6833, 6844, 6838, 6842, 6828};
    /**
     * Same XOR scheme as elsewhere: each short from start up to end is XORed with key to give one
     * char.
     */
    private static String decode(int start, int end, int key) {
        char[] out = new char[end - start];
        int runs = end - start;
        for (int i = 0; i < runs; i++) {
            out[i] = (char)(key ^ encoded[i+start]);
        }
        return new String(out);
    }

    /**
     * Adds the key with a null value only when absent, so an existing value is kept.
     */
    public void addIfAbsent(Object ores) {
        ArrayMap out = (ArrayMap)secondary;
        boolean con = out.indexOfKey(ores) >= 0;
        if (!con) {
            ((ArrayMap)secondary).put(ores, null);
        }
    }

    // Depth-first ordering of the dependencies stored in secondary; a cycle throws.
    public void addTopological(Object node, ArrayList src, HashSet past) {
        // Nodes already in src are finished, so each node is appended at most once.
        if (src.contains(node)) {
            return;
        }
        // past holds the nodes on the current recursion path. Meeting one again means a cycle,
        // which throws with a decoded message.
        if (past.contains(node)) {
            throw new RuntimeException(decode(28,67,6879));
        }

        past.add(node);
        // A missing entry and the null value stored by addIfAbsent both mean the node has no
        // dependencies.
        ArrayList<Object> dependencies = (ArrayList<Object>)((ArrayMap)secondary).getOrDefault(node, null);
        if (dependencies != null) {
            int ip = 0;
            int sp = dependencies.size();
            while (ip < sp) {
                addTopological(dependencies.get(ip), src, past);
                ip++;
            }
        }
        // The node leaves the path and is appended only after all its dependencies. If A depends
        // on B and B on C, src gains C, then B, then A.
        past.remove(node);
        src.add(node);
    }

    /**
     * Kind 7 only stores a method's source, name, return type and argument types.
     */
    public ResolverState(String methodName, String source, Type returnType, List argTypes) {
        this.kind = 7;

        this.primary = source;

        this.secondary = methodName;

        this.tertiary = returnType;

        this.extra = argTypes;

    }

    /**
     * Kind 8 keeps the Config in extra for building ClassType objects. The four default classes
     * are registered under their qualified names.
     */
    public ResolverState(Config config) {
        this.kind = 8;

        this.primary = new HashMap<>();
        this.secondary = new HashSet<>();
        this.tertiary = new HashMap<>();

        this.extra = config;

        registerClass(Defaults.ROOT_CLASS.qualifiedName, null, Defaults.ROOT_CLASS);

        registerClass(Defaults.BASE_CLASS.qualifiedName, null, Defaults.BASE_CLASS);

        registerClass(Defaults.CORE_CLASS.qualifiedName, null, Defaults.CORE_CLASS);

        registerClass(Defaults.SYSTEM_CLASS.qualifiedName, null, Defaults.SYSTEM_CLASS);
    }

    /**
     * Kind 3: extra is a bit set over block labels, sized from the highest label, and marks the
     * blocks still to visit.
     */
    public ResolverState(RopMethod cookie) {
        this.kind = 3;
        Objects.requireNonNull(cookie, decode(0, 14, 8686));
        BasicBlockList blockTable = cookie.getBlocks();
        int maxLabel = blockTable.getMaxLabel();
        this.primary = cookie;
        this.secondary = blockTable;
        this.tertiary = new LocalVariableInfo(cookie);
        this.extra = Bits.makeBitSet(maxLabel);
    }

    /**
     * Kind 4: the BitSet is indexed by block position in the block list rather than by label.
     */
    public ResolverState(SsaMethod graph) {
        this.kind = 4;
        Objects.requireNonNull(graph, decode(14, 28, 3975));
        ArrayList<SsaBasicBlock> blocks = graph.getBlocks();
        this.primary = graph;
        this.secondary = blocks;
        this.tertiary = new com.android.dx.ssa.LocalVariableInfo(graph);
        this.extra = new BitSet(blocks.size());
    }

    public LocalVariableInfo resolveAll() {
        RopMethod method = (RopMethod)primary;

        int k = method.getFirstLabel();

        int j = k;
        // Each bit is cleared before its block is processed, so updateState can set it again when
        // a merge changes that block. The loop ends when findFirst reports no set bit.
        while (j >= 0) {
            Bits.clear((int[])extra, j);

            updateState(j);

            j = Bits.findFirst((int[])extra, 0);
        }

        LocalVariableInfo ores = (LocalVariableInfo) tertiary;

        ores.setImmutable();
        return ores;
    }

    public com.android.dx.ssa.LocalVariableInfo resolveBitSets() {
        SsaMethod method = (SsaMethod)primary;
        // A method with no registers skips propagation but still returns the frozen info.
        if (method.getRegCount() > 0) {
            int pool = method.getEntryBlockIndex();
            while (pool >= 0) {
                ((BitSet)extra).clear(pool);

                updateState(pool);

                pool = ((BitSet)extra).nextSetBit(0);
            }
        }


        com.android.dx.ssa.LocalVariableInfo ores = ((com.android.dx.ssa.LocalVariableInfo) tertiary);

        ores.setImmutable();
        return ores;
    }

    public ClassType getClassNode(String name) {
        // The dotted name is converted to slashes, mapped through the Config, and turned back into
        // dots to form the key. For example, a.B mapped to x/Y gives key x.Y and cached a.B.
        // cached stays null when the mapping changes nothing.
        String path = name.replace('.', '/');
        String mapped = ((Config)extra).mapping.map(path);
        String key = Utils.slashesToDots(mapped);

        ClassType ores = ((Map<String, ClassType>)primary).get(key);
        String cached = mapped.equals(path) ? null : Utils.slashesToDots(path);
        // A new type is created and registered only on a miss. An existing entry is returned
        // without recording cached.
        if (ores == null) {
            ores = new ClassType(key, (Config)extra);

            registerClass(key, cached, ores);
        }

        return ores;
    }

    public Pair<ClassType, ClassType> getClassPair(String childName, String parentName) {
        childName = childName.replace('/', '.');
        parentName = parentName.replace('/', '.');

        ClassType out = ((Map<String, ClassType>)primary).get(childName);
        ClassType cached = ((Map<String, ClassType>)primary).get(parentName);

        // When both names are already registered, they are returned without creating anything.
        if (out != null && cached != null) {
            return new Pair<>(out, cached);
        }

        ClassType parent;
        if (cached == null) {
            parent = new ClassType(parentName, (Config)extra);
        } else {
            parent = cached;
        }

        ClassType child;
        // The parent is attached only when the child's name starts with the parent's name as plain
        // text. So a.B$C under a.B gets it, and so does a.Bx.
        if (!childName.startsWith(parentName)) {
            child = new ClassType(childName, (Config)extra);
        } else {
            child = new ClassType(childName, parent, (Config)extra);
        }

        if (out == null) {
            registerClass(childName, null, child);
            out = child;
        }

        if (cached == null) {
            registerClass(parentName, null, parent);
            cached = parent;
        }

        return new Pair<>(out, cached);
    }

    // Runs the start state of a block through its instructions and merges the result into its successors.
    public void updateState(int label) {
        // Kind 3 uses the rop types; every other kind falls through to the SSA branch below.
        if (kind == 3) {
            RegisterSpecSet ores = ((LocalVariableInfo)tertiary).mutableCopyOfStarts(label);
            BasicBlock block = ((BasicBlockList)secondary).labelToBlock(label);

            InsnList path = block.getInsns();

            int i = path.size();
            // When the last instruction has catch handlers and a result, the state is frozen just
            // before that instruction. ores then keeps the state without its result, while arr
            // continues as a copy.
            boolean repeated = path.getLast().getCatches().size() != 0 && path.getLast().getResult() != null;
            int lastIndex = i - 1;

            RegisterSpecSet arr = ores;
            for (int q = 0; q < i; q++) {
                if (repeated && q == lastIndex) {
                    arr.setImmutable();
                    arr = arr.mutableCopy();
                }

                Insn step = path.get(q);

                // For opcode 54 the tracked spec is the first source; for any other opcode it is
                // the result.
                RegisterSpec assigned = (step.getOpcode().getOpcode() == 54) ? step.getSources().get(0) : step.getResult();

                RegisterSpec local = assigned != null && assigned.getLocalItem() != null ? assigned : null;

                // An instruction that assigns no local still overwrites its result register, so
                // any local mapped to that register is dropped.
                if (local == null) {
                    RegisterSpec result = step.getResult();
                    if (result != null && arr.get(result.getReg()) != null) {
                        arr.remove(arr.get(result.getReg()));
                    }
                    continue;
                }

                RegisterSpec simpleLocal = local.withSimpleType();
                // Only a change is recorded. The same local held in another register is removed
                // first, so each local maps to at most one register.
                if (!simpleLocal.equals(arr.get(simpleLocal.getReg()))) {
                    RegisterSpec other = arr.localItemToSpec(simpleLocal.getLocalItem());

                    if (other != null && other.getReg() != simpleLocal.getReg()) {
                        arr.remove(other);
                    }
                    LocalVariableInfo ores2 = (LocalVariableInfo) tertiary;
                    ores2.throwIfImmutable();
                    ores2.addAssignment(step, simpleLocal);
                    arr.put(simpleLocal);
                }
            }
            arr.setImmutable();

            RegisterSpecSet child;
            IntList q = block.getSuccessors();
            int startIndex = 0;
            i = q.size();
            int src = block.getPrimarySuccessor();

            for (; startIndex < i; startIndex++) {
                int successor = q.get(startIndex);

                // Only the primary successor receives the state after the final instruction. Any
                // other successor receives ores, which differs from arr only in the catch case
                // above.
                child = successor == src ? arr : ores;

                // A successor is flagged for another visit when mergeStarts returns true.
                boolean defined = ((LocalVariableInfo)tertiary).mergeStarts(successor, child);

                if (defined) {
                    Bits.set((int[])extra, successor);
                }

            }
            return;
        }

        RegisterSpecSet ores = ((com.android.dx.ssa.LocalVariableInfo) tertiary).mutableCopyOfStarts(label);

        SsaBasicBlock node = (SsaBasicBlock) ((ArrayList) secondary).get(label);

        List<SsaInsn> past = node.getInsns();
        int i = past.size();

        // The exit block has nothing to propagate, so it returns before reading its instructions.
        if (label == ((SsaMethod) primary).getExitBlockIndex()) {
            return;
        }
        int lastIndex = i - 1;
        SsaInsn last = past.get(lastIndex);
        boolean repeated = last.getOriginalRopInsn().getCatches().size() != 0 && last.getResult() != null;

        RegisterSpecSet arr = ores;
        for (int q = 0; q < i; q++) {

            if (repeated && q == lastIndex) {

                arr.setImmutable();
                arr = arr.mutableCopy();
            }

            SsaInsn step = past.get(q);

            RegisterSpec local = step.getLocalAssignment();

            if (local == null) {
                RegisterSpec result = step.getResult();
                if (result != null && arr.get(result.getReg()) != null) {
                    arr.remove(arr.get(result.getReg()));
                }
                continue;
            }

            RegisterSpec simpleLocal = local.withSimpleType();
            if (!simpleLocal.equals(arr.get(simpleLocal.getReg()))) {
                RegisterSpec other = arr.localItemToSpec(simpleLocal.getLocalItem());
                if (other != null && other.getReg() != simpleLocal.getReg()) {
                    arr.remove(other);
                }
                com.android.dx.ssa.LocalVariableInfo ores2 = (com.android.dx.ssa.LocalVariableInfo) tertiary;
                ores2.throwIfImmutable();
                ores2.addAssignment(step, simpleLocal);
                arr.put(simpleLocal);

            }

        }
        arr.setImmutable();

        RegisterSpecSet child;
        IntList q = node.getSuccessorList();
        int startIndex = 0;
        i = q.size();

        int src = node.getPrimarySuccessorIndex();

        for (; startIndex < i; startIndex++) {

            int successor = q.get(startIndex);

            child = successor == src ? arr : ores;

            boolean defined = ((com.android.dx.ssa.LocalVariableInfo)tertiary).mergeStarts(successor, child);

            if (defined) {
                ((BitSet)extra).set(successor);

            }
        }
    }

    public ArrayList obtainList() {
        // Reuses a pooled list when one is available and otherwise creates a fresh one. Only the
        // kind 1 and default layouts place an emitter in primary.
        ArrayList list = (ArrayList) ((AbstractEmitter) primary).acquire();
        return list == null ? new ArrayList<>() : list;
    }

    public void recycleList(ArrayList list) {
        // Clearing before release means a later obtainList never returns leftover elements.
        list.clear();
        ((AbstractEmitter) primary).release(list);
    }
}
