/*
 * Models a parameterized type: a class-type base plus a list of argument types. The constructor
 * rejects a base that is not a ClassType and fixes the variadic flag from the arguments; isSimple
 * and occursIn rely on that flag. matches pairs arguments position by position and lets Composite
 * arguments bind or compare, while equals compares base and argument list through an equality
 * checker. buildPrefix produces a Printer that mirrors the base and argument printers. Its Cursor
 * sends index visits to the argument printers and the other visits to the base printer.
 */
package app.typemodel;

import app.emit.AbstractEmitter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import analysis.Checks;
import analysis.DefaultEqualityChecker;
import analysis.EqualityChecker;
import analysis.ValueMatcher;
import androidx.activity.result.d_2;
import app.element.Element;
import app.config.DirectiveSet;
import app.loader.Resolver;
import app.loader.Substitutor;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import app.output.TextEmitter;
import app.serial.Table;
import app.transport.HandleProvider;
import renaming.Context2;
import util.collect.CollectionUtils;

public class Generic implements Composite,ValueMatcher
{
	private static short[] table = {2978, 2944, 2955, 2944, 2967, 2956, 2950, 3013, 2966, 2956, 2961, 2961, 2956, 2955, 2946, 3013, 2954, 2955, 3013, 2961, 2954, 2965, 3013, 2954, 2947, 3013, 2955, 2954, 2955, 3013, 2967, 2944, 2947, 2961, 2972, 2965, 2944};    
    
    /**
     * Shared checker used by isSubtypeOf. It treats a Leaf with one particular name as equal to
     * anything, and otherwise falls back to default equality.
     */
    public static final Equality EQUALITY = new Equality();
    
    public final List<Type> args;
    public final ClassType base;
    /**
     * Set once in the constructor: true when some argument is a Composite whose isSimple is true.
     */
    public final boolean variadic;

    @Override
    public Type transform(Resolver sub)
    {
        Type base = this.base;

        // Requires a Substitutor. The base goes through resolve and the arguments through the
        // lookup function, and the new constructor throws if the resolved base is not a ClassType.
        Substitutor std = (Substitutor) sub;
        Type newBase = std.resolve(base);

        List<Type> newArgs = CollectionUtils.map(this.args, std.lookup);
        return new Generic(newBase, newArgs);
    }

    @Override
    public Generic findMember(Type origin)
    {
        if (origin != this.base)
        {
            return null;
        }

        return this;
    }

    @Override
    public Scope getQualifier()
    {
        return this.base.qualifier;
    }

  
    @Override
    public Type unwrapVariadic()
    {
        // Replaces each direct IndexedType argument with its element, one level deep only. For
        // example, [IndexedType(T), X] becomes [T, X], and the base stays the same.
        List<Type> unwrapedVars = new ArrayList<>();
        for (var varType : this.args)
        {
            if(varType instanceof IndexedType){
                IndexedType indexed=(IndexedType)varType;
                varType=indexed.element;
            }
            unwrapedVars.add(varType);
        }
        
        return new Generic(this.base, unwrapedVars);
    }

    @Override
    public Generic rewrite(Substitution env)
    {if(env==null)
        return this;
		
        List<Type> result = new ArrayList<>();
        
        
        
        for (var varType : this.args)
        {
            result.add(env.substitute(varType));
        }

        return new Generic(this.base, result);
    }
    
    @Override
    public Type getRawType()
    {
        return this.base;
    }

    @Override
    public HandleProvider buildPrefix()
    {
        // Printers are built for the base and then for each argument in order, so position i in
        // Printer.args matches position i in this.args.
        HandleProvider realPrinter=this.base.buildPrefix();

        List<HandleProvider> rawSubs = new ArrayList<>();
        for (var varType : this.args)
        {
            rawSubs.add(varType.buildPrefix());
        }

        return new Printer(realPrinter, rawSubs);
    }

    @Override
    public boolean isSubtypeOf(Type other, Substitution env)
    {
        // ANY is accepted first, then a structural match under EQUALITY. Without a rule set on the
        // base, nothing further is tried and the answer is false.
        if (other == Defaults.ANY)
        {
            return true;
        }

        if (this.matches(other, EQUALITY))
        {
            return true;
        }

        Constraint ir = this.getRuleSet();
        if (ir == null)
        {
            return false;
        }

        Type rb = other.getRawType();
        // This compares the base against other itself, so a bare reference to the same class type
        // is accepted.
        if (this.base.equals(other))
        {
            return true;
        }

        // The rule set must know other's raw type. solve then gives a Generic for it, which is
        // compared with other directly here and again after substitution further down.
        if(!ir.contains(rb)){
           return false; 
        }
        
        Generic g=ir.solve(rb);
        if(other.equals(g)){
            return true;
        }


        // A type equal to its own raw type is accepted once the rule set contains that raw type.
        if(rb.equals(other)){
            return true;
        }
        
        // With a substitution, two more chances are tried: other against the substituted solved
        // Generic, then this matched against the substituted other.
        if(env!=null){
            if(other.equals(env.substitute(g)))
                return true;
        
            if(this.matches(env.substitute(other),EQUALITY))
                return true;
        }
        
        return false;
    }

    @Override
    public Type intersect(Type other)
    {
        // Succeeds only for the very same base instance, by reference, and returns this. Any other
        // type gives null.
        return other == this.base ? this : null;
    }

    public Generic(Type base, List<Type> args)
    {
        // Throws IllegalStateException with a message from the table. The later cast to ClassType
        // relies on this check.
        if (!(base instanceof ClassType))
        {
            throw new IllegalStateException(decode(0,37,3045));
        }

        this.base = (ClassType) base;
        this.args = args;

        // Example: with arguments [Leaf T, a non-Composite type], Leaf.isSimple returns true, so
        // variadic is true. When no argument is a Composite, it stays false.
        boolean isSimple = false;
        for (var raw : args)
        {
            if (!(raw instanceof Composite)){
                continue;
            }
            
            Composite t = (Composite) raw;
            if (t.isSimple())
            {
                isSimple = true;
                break;
            }
        }

        this.variadic = isSimple;
    }

    @Override
    public boolean matches(Type other, Substitution env)
    {
        // result is only ever ORed with 1 or 0, so the method is true when at least one Composite
        // argument matches its counterpart. other must be a Generic with the same number of
        // arguments; non-Composite arguments are skipped and the bases are never compared.
        // Example: this [T, X] against [A, B] is true because the Leaf T binds to A.
        int result = 0;
        if (other instanceof Generic)
        {
            Generic concrete = (Generic) other;
            if (this.args.size() == concrete.args.size())
            {
                for (int i = 0; i < this.args.size(); ++i)
                {
                    Type argType = this.args.get(i);
                    if (argType instanceof Composite)
                    {
                        Composite t = (Composite) argType;
                        result|=t.matches(concrete.args.get(i), env)?1:0;
                    }
                }
            }
        }

        return (result & 1) !=0;
    }

    @Override
    public List<Type> children()
    {
        return this.args;
    }

  @Override public void accept(d_2 visitor)
    {
        // The base goes to visitor.z first, then each argument to visitor.x, in list order.
        visitor.z(this.base);
        for (var argType : this.args)
        {
            visitor.x(argType);
        }
    }

    @Override
    public String getQualifiedName()
    {
        // Renders through TextEmitter, so the result is the same text as toString.
        return new TextEmitter().writeNode(this).toString();
    }

    @Override
    public Type getCanonical()
    {
        return this;
    }

    @Override
    public boolean isSimple()
    {
        return this.variadic;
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
    public boolean occursIn(Table var,int depth,boolean covariant,Map<String, AbstractEmitter> 
        context){
        // Non-variadic Generics report false without looking at their arguments. Otherwise the
        // depth grows by one, and the first Composite argument that reports an occurrence ends the
        // search.
        if(!this.variadic) return false;
		
        int nextDepth=depth+1;
        boolean found=false;
        for (var simpleType : this.args){
            if(simpleType instanceof Composite){
                Composite simple=(Composite)simpleType;
                if(simple.occursIn(var,nextDepth, covariant,context)){
                    found=true;
                    break;
                }
            }
        }
        
        return found;
    }

    @Override
    public boolean matches(Object other, EqualityChecker checker)
    {
        // Equal when it is the same instance, or a Generic whose base and argument list the
        // checker calls equal. The checker must be a DefaultEqualityChecker or a subclass, because
        // of the cast below.
        if (other == this)
        {
            return true;
        }

        if (!(other instanceof Generic))
        {
            return false;
        }

        Generic concrete = (Generic) other;
        if (!checker.equalObjects(this.base, concrete.base))
        {
            return false;
        }

        List<Type> ownArgs = this.args;
        List<Type> otherArgs = concrete.args;
        if (!((DefaultEqualityChecker) checker).equalCollections(ownArgs, otherArgs))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean isReference()
    {
        return true;
    }

    @Override
    public boolean equals(Object other)
    {
        // Uses the default checker, so the special Leaf rule in Equality does not apply here.
        return this.matches(other,DefaultEqualityChecker.DEFAULT);
    }

    @Override
    public int hashCode()
    {
        // Depends on the base alone, so Generics that differ only in their arguments share a hash.
        return this.base.hashCode() + 31;
    }

    @Override
    public void appendTo(CodeWriter writer, Context2 scope, FlowUtil o)
    {
        // Writes the base, then '<', then the arguments with separators placed by
        // Checks.writeSeparator from the first flag, and finally '>'.
        writer.writeNode(this.base).writeChar('<');

        boolean first=true;
        for (Type sub : this.args)
        {
            Checks.writeSeparator(first,writer);
            first=false;
            writer.writeNode(sub);
        }
        writer.writeChar('>');
    }

    @Override
    public boolean hasVariadic()
    {
        boolean found = false;
        // Looks only at direct arguments; an IndexedType nested inside another argument is not
        // found.
        for (var varType : this.args)
        {
            if (varType instanceof IndexedType)
            {
                found=true;
                break;
            }
        }

        return found;
    }

    @Override
    public boolean isCompatibleWith(Type other, Substitution env)
    {
        // Compatibility is granted for every other type, with no check on other or env; isCastable
        // below does the same.
        return true;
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
        // Field-style name comes from the base alone; the arguments play no part.
        return this.base.getFieldStyleName();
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
    {
        return this.base.getRuleSet();
    }

    @Override
    public int getDimensions()
    {
        return 0;
    }

    /**
     * Equality checker with one extra rule for Leaf values, used through EQUALITY.
     */
    public static class Equality extends DefaultEqualityChecker
    {
        private static short[] table = {4922};

        @Override
        public boolean equalObjects(Object o1, Object o2)
        {
            // Only the second object is checked for the special Leaf, so the order of the two
            // arguments matters.
            if (o2 instanceof Leaf)
            {
                Leaf a2 = (Leaf) o2;
                if (a2.name.equals(decode(0,1,4869)))
                {
                    return true;
                }
            }
            return super.equalObjects(o1, o2);
        }

        // Decodes a string stored as XOR-masked characters in this class's table.
        private static String decode(int i, int j, int k){
            int maxLength=j-i;
            char[] chars=new char[maxLength];
            for(int ix=0;ix<maxLength;ix++)
                chars[ix]=(char)(table[i+ix]^k);
            
            return new String(chars);
        }
    }

    /**
     * Prints a parameterized type from the base printer and one printer per argument, kept in
     * argument order.
     */
    public class Printer implements HandleProvider
    {
        public HandleProvider base;
        public List<HandleProvider> args;

        public Printer(HandleProvider real, List<HandleProvider> raw)
        {
            this.base = real;
            this.args = raw;
        }

        @Override
        public Visitor getHandle()
        {
            // Each call returns a fresh Cursor over this printer's base and argument printers.
            return new Cursor();
        }

        @Override
        public CodeWriter apply(CodeWriter sb)
        {
            // Writes the base, then '<', then the arguments with separators, then '>', and returns
            // the same writer it was given.
            this.base.apply(sb).writeChar('<');

            boolean first=true;
            for (HandleProvider sub : this.args)
            {
                Checks.writeSeparator(first,sb);
                first=false;
                
                sub.apply(sb);
            }
            sb.writeChar('>');

            return sb;
        }

        public class Cursor extends Visitor.AbstractVisitor
        {
            @Override
            public Visitor visitIndex(int idx, DirectiveSet cfg)
            {
                // An index visit goes to the argument printer at that position. An index outside
                // the list throws IndexOutOfBoundsException.
                return Printer.this.args.get(idx).getHandle();
            }

            @Override
            public void visitAlias(Element a)
            {
                // Every other visit goes to a fresh handle from the base printer.
                Printer.this.base.getHandle().visitAlias(a);
            }

            @Override
            public Visitor visitFirst(DirectiveSet cfg)
            {
                return Printer.this.base.getHandle().visitFirst(cfg);
            }

            @Override
            public Visitor visitSecond(DirectiveSet cfg)
            {
                return Printer.this.base.getHandle().visitSecond(cfg);
            }

            @Override
            public Visitor visitThird(DirectiveSet cfg)
            {
                return Printer.this.base.getHandle().visitThird(cfg);
            }
        }
    }

	// Decodes a string stored as XOR-masked characters in the table.
	private static String decode(int i, int j, int k){
        // The length is end minus start, and each character is the table entry XORed with the key;
        // the constructor's call spans 37 entries.
        int maxLength=j-i;
        char[] chars=new char[maxLength];
        for(int ix=0;ix<maxLength;ix++)
            chars[ix]=(char)(table[i+ix]^k);
        
        return new String(chars);
    }



}
