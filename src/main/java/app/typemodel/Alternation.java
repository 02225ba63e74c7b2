/*
 * Models a type made of several alternative types, kept in list order, and answers most type
 * queries by asking each alternative in turn. The compatibility, subtyping and castability checks
 * are true as soon as one alternative says true. findMember and intersect return the answer of the
 * first alternative that gives one. Each instance takes a sequence number from a static counter,
 * and that number appears in its qualified name. Writing and toString join the alternatives with
 * separator strings taken from the character table.
 */
package app.typemodel;

import java.util.List;

import androidx.activity.result.d_2;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import app.loader.Resolver;
import app.loader.Substitutor;
import app.transport.HandleProvider;
import app.format.Formatter;
import renaming.Context2;
import util.collect.CollectionUtils;

public class Alternation implements Type
{
    /**
     * Counter shared by every instance. The constructor reads it and then advances it, so the
     * first Alternation gets id 0, the next gets 1, and so on.
     */
    public static int created=0;
    public final List<Type> alternatives;
    public final int id;

    @Override
    public Type transform(Resolver sub)
    {return new Alternation(CollectionUtils.map(this.alternatives,((Substitutor) sub).lookup));}

    public Alternation(List<Type> alternatives)
    {
        this.alternatives = alternatives;
        // Post-increment: the id takes the current count, and then the counter moves on by one.
        this.id = Alternation.created++;
    }

 /**
  * Character data read by decode. Each call site passes a start, an end and a key, and these must
  * line up with this layout.
  */
 private static short[] table = {6622, 6539, 6540, 6550, 6535, 6544, 6545, 6535, 6529, 6550, 6539, 6541, 6540, 6593, 1213, 10283, 10285, 10283, 3595, 3596, 3606, 3591, 3600, 3601, 3591, 3585, 3606, 30708, 30706, 30708};
    
    @Override public void accept(d_2 visitor)
    {
        // Visits each alternative in list order, so an empty list visits nothing.
        for (Type varType : this.alternatives)
        {
            varType.accept(visitor);
        }
    }

    @Override
    public String getQualifiedName()
    {
        // The name joins a prefix from the table, this instance's id and a suffix from the table.
        // Two Alternations with equal alternatives therefore still get different names.
        return Formatter.finish(androidx.activity.result.a_2.a(decode(0,14,6626)),
            this.id,decode(14,15,1155));
    }

    @Override
    public Type getCanonical()
    {
        return this;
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
    public Generic findMember(Type origin)
    {
        // Compares raw types: the first alternative whose raw type equals the origin's raw type
        // handles the lookup. The result is null when none matches or the list is empty.
        Type ref = origin.getRawType();
        for (Type altType : this.alternatives)
        {
            if (altType.getRawType().equals(ref))
            {
                return altType.findMember(origin);
            }
        }

        return null;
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
    public Type getRawType()
    {
        return this;
    }

    @Override
    public HandleProvider buildPrefix()
    {
        return null;
    }

    @Override
    public void appendTo(CodeWriter writer, Context2 scope, FlowUtil o)
    {
        // The first flag keeps the separator off the first alternative. For [A, B, C] the output
        // is A, separator, B, separator, C, and an empty list writes nothing.
        boolean first = true;

        for (Type varType : this.alternatives)
        {
            if (!first)
            {
                writer.write(decode(15,18,10251));
            }
            first = false;
            
            writer.writeNode(varType);
        }
    }

    @Override
    public boolean isCompatibleWith(Type other, Substitution env)
    {
        // True once any alternative is compatible. An empty list gives false.
        for (Type altType : this.alternatives)
        {
            if (altType.isCompatibleWith(other, env))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isSubtypeOf(Type other, Substitution env)
    {
        // Same any-alternative rule applied to subtyping.
        for (Type altType : this.alternatives)
        {
            if (altType.isSubtypeOf(other, env))
            {
                return true;
            }
        }

        return false;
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
        return this;
    }

    @Override
    public boolean isClassType()
    {
        return false;
    }

    @Override
    public String getFieldStyleName()
    {
        return decode(18,27,3682);
    }

    @Override
    public Type intersect(Type other)
    {
        // Returns the first non-null intersection in list order. Once one succeeds, later
        // alternatives are not tried.
        for (Type altType : this.alternatives)
        {
            Type ret = altType.intersect(other);
            if (ret != null)
            {
                return ret;
            }
        }

        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // Same joining as appendTo, but built in a StringBuilder and using a different table range
        // as the separator.
        boolean first = true;

        for (Type varType : this.alternatives)
        {
            if (!first)
            {
                sb.append(decode(27,30,30676));
            }
            first = false;

            sb.append(varType);
        }

        return sb.toString();
    }

    @Override
    public boolean isCastable(Type other, Substitution env)
    {
        // Castable when any alternative is castable. An empty list gives false.
        for (Type altType : this.alternatives)
        {
            if (altType.isCastable(other, env))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public Constraint getRuleSet()
    {return null;}

    @Override
    public int getDimensions()
    {
        return 0;
    }

	// Decodes a string stored as XOR-masked characters in the table.
	private static String decode(int xtab1, int xtab2, int key){
        // The length is end minus start, and each character is the table entry XORed with the key.
        // The call with start 14 and end 15 yields a single character.
        int maxLength=xtab2-xtab1;
        
        char[] chars=new char[maxLength];
        for(int ix=0;ix<maxLength;ix++)
            chars[ix]=(char)(table[xtab1+ix]^key);
        
        return new String(chars);
    }



}
