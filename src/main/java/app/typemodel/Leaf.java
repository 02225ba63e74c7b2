/*
 * Models a named type variable with a table type and an optional inner type that acts as its
 * bound. Matching always binds the name to the other type in the substitution and reports success,
 * and rewriting asks the substitution for a replacement. Equality and hash use the name alone. Raw
 * type, subtyping and intersection defer to the inner type when one is set, and otherwise fall
 * back to Defaults.ANY, false or null. Its Printer collects elements pushed through its Cursor and
 * writes them before the name.
 */
package app.typemodel;

import app.emit.AbstractEmitter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import androidx.activity.result.d_2;
import app.element.Element;
import app.loader.Resolver;
import app.loader.Substitutor;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import app.serial.Table;
import app.transport.HandleProvider;
import renaming.Context2;

public class Leaf  implements Composite
{
	
	private static short[] table = {3909, 5987, 5972, 5977, 5969};
	
    public final String name;
    public final Table type;
    public final Type inner;

    @Override
    public List<Type> children()
    {
        // Returns a one-element list holding this leaf.
        return Arrays.asList(this);
    }

 
    
    @Override
    public void appendTo(CodeWriter writer, Context2 s, FlowUtil o)
    {
        writer.write(this.name);
    }

    public Leaf(String name, Table type)
    {
        this.name = name;
        this.type = type;
        // The two-argument form leaves the bound unset, which the later fallbacks to ANY, false
        // and null rely on.
        this.inner = null;
    }

    public Leaf(String name, Table type, Type inner)
    {
        this.name = name;
        this.type = type;
        this.inner = inner;
    }

    @Override
    public boolean matches(Type type, Substitution subst)
    {
        // Binds the name to the given type every time and reports a match. What happens to an
        // earlier binding for the name is left to Substitution.bind.
        subst.bind(this.name, type);
        return true;
    }

    @Override 
 public void accept(d_2 visitor){
       // nothing
    	}

    @Override
    public String getQualifiedName()
    {
        return this.name;
    }

    @Override
    public Type transform(Resolver sub)
    {
        // Keeps the name and table and resolves only the inner type. The resolver must be a
        // Substitutor because of the cast.
        return new Leaf(this.name, this.type, ((Substitutor) sub).resolve(this.inner));
    }

    @Override
    public Type rewrite(Substitution _substitution) {
        return _substitution.substitute(this);
    }

    @Override
    public Type getCanonical()
    {
        return this;
    }

    @Override
    public boolean isSimple()
    {
        return true;
    }

    @Override
    public ColumnRef getKind()
    {return ColumnRef.SIMPLE;}

    @Override
    public boolean occursIn(Table var, int depth, boolean covariant, Map<String, AbstractEmitter> context)
    {
        // For one particular name, the leaf counts as occurring only at depth 0 or in a covariant
        // position. Example: depth 2 with covariant false gives false.
        if(name.equals(decode(0,1,3962)))
            return depth == 0 || covariant;
       
        // Any other table counts as an occurrence. For the same table, the result is true only
        // when a non-null context lacks this name; a null context gives false.
        if(!var.equals(this.type))
            return true;
		
        return context==null?false:!context.containsKey(this.name);
    }

    @Override
    public String renameSimpleName(Strategy generator)
    {
        return this.name;
    }

    @Override
    public Generic findMember(Type origin)
    {
        return null;
    }

    @Override
    public Scope getQualifier()
    {
        return Scope.EMPTY;
    }

    @Override
    public boolean hasVariadic()
    {
        return false;
    }

    @Override
    public boolean isReference()
    {
        return true;
    }

    @Override
    public Type unwrapVariadic(){
        return this;
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }

        if (!(other instanceof Leaf))
        {
            return false;
        }

        // Only the name is compared, so two leaves with the same name but different tables or
        // bounds are equal.
        return ((Leaf) other).name.equals(this.name);
    }

    @Override
    public Type getRawType()
    {
        // An unbounded leaf reports ANY as its raw type; a bounded one reports its bound's raw
        // type.
        return this.inner == null ? Defaults.ANY : this.inner.getRawType();
    }

    @Override
    public HandleProvider buildPrefix()
    {
        return new Printer();
    }

    @Override
    public int hashCode()
    {
        // Built from the name alone, matching equals.
        return this.name.hashCode() + 31;
    }

    @Override
    public boolean isCompatibleWith(Type other, Substitution env)
    {
        return true;
    }

    @Override
    public boolean isSubtypeOf(Type other, Substitution env)
    {
        if (other == Defaults.ANY)
        {
            return true;
        }

        if (other.equals(this))
        {
            return true;
        }

        // After ANY and an equal leaf, the question passes to the bound. An unbounded leaf answers
        // false.
        return this.inner != null ? this.inner.isSubtypeOf(other, env) : false;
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
        return true;
    }

    @Override
    public String getFieldStyleName()
    {
        // One particular name maps to a different fixed string; every other name is returned
        // unchanged.
        if(this.name.equals(decode(1,2,5980)))
            return decode(2,5,5947);
        
        return this.name;
    }

    @Override
    public Type intersect(Type other)
    {
        // Only a bound can intersect; an unbounded leaf gives null.
        return this.inner == null ? null : this.inner.intersect(other);
    }

    @Override
    public String toString()
    {
        return this.name;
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
        return 0;
    }

    public class Printer implements HandleProvider
    {
        /**
         * Filled by Cursor.visitAlias in visit order and written before the name.
         */
        public final List<Element> pending;

        public Printer()
        {
            this.pending = new ArrayList<>();
        }

        @Override
        public CodeWriter apply(CodeWriter sb)
        {
            // Each pending element is written followed by a space, then the name. For two elements
            // e1 and e2 the output is "e1 e2 name".
            if (!this.pending.isEmpty())
            {
                for (Element a : this.pending)
                {
                    a.apply(sb);
                    sb.writeChar(' ');
                }
            }

            sb.write(Leaf.this.name);
            return sb;
        }

        @Override
        public Visitor getHandle()
        {
            return new Cursor();
        }

        public class Cursor extends Visitor.AbstractVisitor
        {
            /**
             * Only alias visits are recorded; the other visits use the AbstractVisitor behaviour.
             */
            @Override
            public void visitAlias(Element a)
            {
                Printer.this.pending.add(a);
            }
        }
    }

	
	// Decodes a string stored as XOR-masked characters in the table.
	private static String decode(int i, int j, int k){
        int maxLength=j-i;
        char[] chars=new char[maxLength];
        for(int ix=0;ix<maxLength;ix++)
            chars[ix]=(char)(table[i+ix]^k);
        
        return new String(chars);
    }
}
