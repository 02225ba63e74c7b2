/*
 * Represents a named member inside a container type, with long flags, an optional outer annotation
 * and an optional owner. Type arguments and annotations sit in freezable lists, and callers read
 * them through unmodifiable views. toString renders modifiers, then the container type, then the
 * simple name. appendName prefixes the outer's name when asked. Two edges are equal only with
 * equal simple names and non-null outers whose descriptor texts match.
 */
package app.types;

import java.util.Collections;
import java.util.List;
import annotations.AnnotationValue;
import app.classpath.FreezableList;
import app.collect.HashUtil;
import app.collect.Strings;
import app.crypto2.Modifier2;
import app.protocol.NodeUpdater;

public class Edge
  extends AbstractClassType implements Sized
{
    public final FreezableList<AnnotationValue> typeArgumentList;

    /**
     * The unmodifiable view wraps the backing list, so anything added through typeArgumentList
     * shows up here; getAnnotationValues hands out this view.
     */
    public final List<AnnotationValue> typeArgumentView;

    public long flags;

    public final FreezableList<NodeUpdater> annotationList;

    public String simpleName;

    /**
     * Read-only view over annotationList, updated as that list changes.
     */
    public final List<NodeUpdater> annotationView;

    public TypeNode container;

    public Annotation outer;

    public Object owner;

    public Edge(TypeNode container)
    {
        this.container = container;
        this.typeArgumentList = new FreezableList<>();
        this.typeArgumentView = Collections.unmodifiableList(this.typeArgumentList);
        this.annotationList = new FreezableList<>();
        this.annotationView = Collections.unmodifiableList(this.annotationList);
    }

    public final boolean isStatic()
    {
        return BitFlags.hasFlag(this.flags, 8L);
    }

    public final boolean isInner()
    {
        return BitFlags.hasFlag(this.flags, 16L);
    }

    @Override
    public final String getName()
    {
        return this.simpleName;
    }

    @Override
    public final boolean isSealed()
    {
        return BitFlags.hasFlag(this.flags, 4096L);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The long flags are narrowed with BitFlags.flagBits to an int before being mapped to
        // modifiers, and each modifier is followed by a space.
        int flagBits = BitFlags.flagBits(this.flags);
        List<Modifier2> modifiers = BitFlags.modifiersOf(flagBits);
        for (Modifier2 modifier : modifiers)
        {
            sb.append(modifier.toString()).append(' ');
        }

        TypeNode holder = this.container;
        // A simple container type prints just its name, while other types append their full form
        // through appendType.
        if (holder.isSimple())
        {
            sb.append(holder.getName());
        }
        else
        {
            sb = holder.appendType(sb);
        }
        sb.append(' ').append(this.simpleName);
        return sb.toString();
    }

    @Override
    public final List<AnnotationValue> getAnnotationValues()
    {
        return this.typeArgumentView;
    }

    @Override
    public final TypeNode getClassifierType()
    {
        return this.container;
    }

    public final boolean hasOwner()
    {
        return this.owner != null;
    }

    @Override
    public StringBuilder appendName(StringBuilder sb, boolean withPrefix, boolean partial)
    {
        Annotation outer = this.outer;
        // When no prefix is requested or there is no outer, only the simple name is written;
        // otherwise, if the outer writes "Outer", a member named "f" comes out as "Outer.f".
        if (!withPrefix || outer == null)
        {
            return sb.append(this.simpleName);
        }
        sb = outer.appendName(sb, true, false);
        sb.append('.');
        return sb.append(this.simpleName);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Edge)
        {
            Edge other = (Edge) obj;
            Annotation outer = this.outer;
            Annotation otherOuter = other.outer;
            if (Strings.equals(this.simpleName, other.simpleName))
            {
                // An edge with a null outer equals no other edge, even one with the same name;
                // otherwise the outers' descriptor texts must also match.
                if (outer != null && otherOuter != null && Strings.equals(outer.getDescriptorText(), otherOuter.getDescriptorText()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash is taken from this edge's own descriptor text.
        return HashUtil.hash(this.getDescriptorText());
    }

    @Override
    public TypeNode getOuter()
    {
        return this.outer;
    }

    @Override
    public final long getSize()
    {
        // The size reported for an edge is its raw flags value.
        return this.flags;
    }
}
