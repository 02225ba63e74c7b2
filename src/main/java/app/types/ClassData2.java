/*
 * Holds the tables built while compiling one method's frames: an instruction-based name table, a
 * SegmentList bound to the method signature, a freezable MemberRef cache, a cached container node,
 * and the last length, offset and flags values. Closing runs onClose, which releases the three
 * tables. MethodSignature.resolveCached closes each instance right after building it.
 */
package app.types;

import analysis.frame.InstructionList;
import analysis.frame.MemberRef;
import app.classpath.FreezableList;
import app.collect.AbstractCloseOnce;

public final class ClassData2
  extends AbstractCloseOnce
{
    public ContainerNode cachedType;
    public final SegmentList typeTable;
    public final MethodSignature context;
    public final FreezableList<MemberRef> typeCache;
    public final InstructionList nameTable;
    public int lastLength;
    public int lastOffset;
    public int lastFlags;

    public ClassData2(MethodSignature context)
    {
        this.context = context;
        this.nameTable = new InstructionList();
        // The segment table is tied to the same signature that is stored as context.
        this.typeTable = new SegmentList(context);
        this.typeCache = new FreezableList<>();
    }

    public final ContainerNode getCachedType()
    {
        return this.cachedType;
    }

    @Override
    public final void onClose()
    {
        this.nameTable.release();
        this.typeTable.release();
        this.typeCache.release();
    }
}
