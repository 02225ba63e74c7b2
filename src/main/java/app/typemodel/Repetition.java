/*
 * Models an array-like type: an element type repeated count times, where the element may itself be
 * a Repetition. The dimension count adds this count to the element's dimensions, and
 * getUnannotated strips nested Repetitions down to the innermost element. Writing uses both to
 * print that element followed by one suffix per dimension. getCanonical removes one level, and
 * getRawType builds and caches a Repetition over the element's raw type. The Printer keeps one
 * group of elements per level, filled through a Cursor that moves level by level and then hands
 * over to the element's printer.
 */
package app.typemodel;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.d_2;
import app.element.Element;
import app.config.DirectiveSet;
import app.loader.Resolver;
import app.loader.Substitutor;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import app.output.TextEmitter;
import app.transport.HandleProvider;
import renaming.Context2;

public class Repetition implements Type
{
    private static short[] table = {9193, 9199, 199, 244, 244, 231, 255};
    /**
     * Filled by the first getRawType call and returned by later ones. It takes no part in equals
     * or hashCode.
     */
    public Type expanded;
    public final int count;
    public final Type element;


    public Repetition(int count, Type element)
    {
        this.count = count;
        this.element = element;
    }

 @Override public void accept(d_2 visitor)
    {
        visitor.x(element);
    }

    @Override
    public String getQualifiedName()
    {
        return new TextEmitter().writeNode(this).toString();
    }

    @Override
    public Type transform(Resolver substitution)
    {
        // The count is kept and only the element is resolved; the resolver must be a Substitutor.
        return new Repetition(this.count, ((Substitutor) substitution).resolve(this.element));
    }

    @Override
    public Type getCanonical()
    {
        // Removes one level: a count of 1 gives the element itself, and a count of 3 gives
        // Repetition(2, element).
        if (this.count == 1)
        {
            return this.element;
        }

        return new Repetition(this.count - 1, this.element);
    }

    @Override
    public ColumnRef getKind()
    {return ColumnRef.SIMPLE;}

    @Override
    public String renameSimpleName(Strategy generator)
    {
        return this.getQualifiedName();
    }

    @Override
    public Generic findMember(Type ref)
    {
        return null;
    }

    // Writes the innermost element type followed by one suffix per dimension.
    public final void writeRepeats(int count, CodeWriter writer)
    {
        // Writes the innermost element, then count suffixes. appendTo passes the total dimensions,
        // so Repetition(2, Repetition(1, X)) writes X followed by three suffixes.
        writer.writeNode(this.element.getUnannotated());
        for (int index = 0; index < count; ++index)
        {
            writer.write(decode(0, 2, 9138));
        }
    }

    @Override
    public Scope getQualifier()
    {
        return Scope.EMPTY;
    }

    @Override
    public boolean isReference()
    {
        return true;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (!(other instanceof Repetition))
        {
            return false;
        }

        Repetition rep = (Repetition) other;
        // Follows the nesting structure: count and element must both be equal, rather than just
        // the total dimensions.
        return rep.count == this.count && rep.element.equals(this.element);
    }

    @Override
    public Type getRawType()
    {
        if (this.expanded == null)
        {
            // The element is final, so the cached value stays valid after it is first built.
            this.expanded = new Repetition(this.count, this.element.getRawType());
        }

        return this.expanded;
    }

    @Override
    public HandleProvider buildPrefix()
    {
        return new Printer();
    }

    @Override
    public int hashCode()
    {
        // Combines count and element the same way equals does, so equal values hash alike.
        return (this.count * 31) + this.element.hashCode();
    }

    @Override
    public void appendTo(CodeWriter writer, Context2 scope, FlowUtil o)
    {
        this.writeRepeats(this.getDimensions(), writer);
    }

    @Override
    public boolean isCompatibleWith(Type other, Substitution env)
    {
        return true;
    }

    @Override
    public boolean isSubtypeOf(Type other, Substitution env)
    {
        // Accepts ANY, or another Repetition with the same total dimensions whose innermost
        // element is a subtype. For example, two dimensions of X against two dimensions of Y
        // reduces to X.isSubtypeOf(Y).
        if (other == Defaults.ANY)
        {
            return true;
        }

        if (!(other instanceof Repetition))
        {
            return false;
        }

        Repetition alt = (Repetition) other;
        if (this.getDimensions() != alt.getDimensions())
        {
            return false;
        }

        return this.getUnannotated().isSubtypeOf(alt.getUnannotated(), env);
    }

    @Override
    public Kind getTypeKind()
    {
        return Kind.UNKNOWN;
    }

    @Override
    public boolean isArray()
    {
        return false;
    }

    @Override
    public Type getUnannotated()
    {
        // Recurses through nested Repetitions until the element is not a Repetition.
        return (this.element instanceof Repetition) ? ((Repetition) this.element).getUnannotated() : this.element;
    }

    @Override
    public boolean isClassType()
    {
        return true;
    }

    @Override
    public String getFieldStyleName()
    {
        // One suffix is added per Repetition object, whatever its count. Nested Repetitions add
        // theirs through the element's own name.
        return this.element.getFieldStyleName() + decode(2, 7, 134);
    }

    @Override
    public Type intersect(Type other)
    {
        return null;
    }

    @Override
    public String toString()
    {
        return new TextEmitter().writeNode(this).toString();
    }

    @Override
    public boolean isCastable(Type other, Substitution env)
    {
        return true;
    }

    @Override
    public Constraint getRuleSet()
    {return null;}

    @Override
    public int getDimensions()
    {
        // Example: a count of 2 over an element with 1 dimension gives 3. A non-array element
        // contributes 0.
        return this.count + this.element.getDimensions();
    }

    public class Printer implements HandleProvider 
    {
		private static short[] table = {7822, 7816};
		
        /**
         * One list per level, from index 0 to count minus 1. The constructor creates them all up
         * front, so Cursor indexes stay in range.
         */
        public final List<List<Element>> groups;
        public final HandleProvider inner;

        public Printer()
        {
            this.groups = new ArrayList<>();

            for (int index = 0; index < Repetition.this.count; ++index)
            {
                this.groups.add(new ArrayList<>());
            }
            // The element's printer is built once and written before any level suffix.
            this.inner = Repetition.this.element.buildPrefix();
        }

        // Decodes a string stored as XOR-masked characters in this class's table.
        private static String decode(int i, int j, int k){
            int maxLength=j-i;
            char[] chars=new char[maxLength];
            for(int ix=0;ix<maxLength;ix++)
                chars[ix]=(char)(table[i+ix]^k);
            
            return new String(chars);
        }

        @Override
        public Visitor getHandle()
        {
            return new Cursor();
        }

        @Override
        public CodeWriter apply(CodeWriter sb)
        {
            // Writes the element first. For each level that has elements, it writes a space and
            // each element followed by a space, then the level suffix. Example: count 2 with e at
            // level 0 gives the element, " e ", a suffix, then a second suffix.
            this.inner.apply(sb);
            for (List<Element> l : this.groups)
            {
                if (!l.isEmpty())
                {
                    sb.writeChar(' ');
                    for (Element a : l)
                    {
                        a.apply(sb);
                        sb.writeChar(' ');
                    }
                }
 				sb.write(decode(0, 2, 7893));
            }

            return sb;
        }

        public class Cursor extends Visitor.AbstractVisitor
        {
            /**
             * The level whose group receives alias visits.
             */
            public int index;

            public Cursor(int index)
            {
                this.index = index;
            }

            public Cursor()
            {
                this.index = 0;
            }

            @Override
            public void visitAlias(Element a)
            {
                Printer.this.groups.get(this.index).add(a);
            }

            @Override
            public Visitor visitFirst(DirectiveSet cfg)
            {
                // Moves to the next level while levels remain, and after the last level hands over
                // to a fresh element-printer handle. For a count of 2, the chain is Cursor(0),
                // then Cursor(1), then the element's handle.
                if (this.index + 1 < Printer.this.getOuter().count)
                {
                    return Printer.this.new Cursor(this.index + 1);
                }

                return Printer.this.inner.getHandle();
            }
        }

        final Repetition getOuter()
        {
            return Repetition.this;
        }
    }
    
    // Decodes a string stored as XOR-masked characters in the table.
        private static String decode(int i, int j, int k){
        // The length is end minus start, and each character is the table entry XORed with the key;
        // writeRepeats reads two entries.
        int maxLength=j-i;
        char[] chars=new char[maxLength];
        for(int ix=0;ix<maxLength;ix++)
            chars[ix]=(char)(table[i+ix]^k);
        
        return new String(chars);
    }


}
