/*
 * Typed node that carries a fixed integer kind, reported through getIndex. It also carries mutable
 * lower and upper bounds, exact and negated flags, and a bound container set by callers after
 * construction. toString renders every field as one debug line built from masked label slices.
 */
package app.types;

import app.util8.CoreUtils;

public final class ArrayTypeRange extends TypedNode {
    private static short[] STRINGS = {1233, 1232, 1238, 1241, 1236, 1223, 1244, 1243, 1234, 1272, 1232, 1217, 1245, 1242,
            1233, 20875, 20924, 20911, 20916, 20924, 20927, 20913, 20920, 20889, 20920, 20923, 20916, 20915, 20916,
            20905, 20916, 20914, 20915, 20902, 20878, 20913, 20914, 20905, 20960, 17976, 17972, 17991, 18039, 18043,
            18020, 18033, 17991, 18016, 18037, 18022, 18016, 17961, 23253, 23257, 23210, 23194, 23190, 23177, 23196,
            23228, 23191, 23197, 23236, 22318, 22306, 22348, 22371, 22383, 22375, 22335, 22646, 22650, 22547, 22569,
            22556, 22568, 22581, 22583, 22551, 22591, 22574, 22587, 22590, 22587, 22574, 22587, 22631, 18250, 18246,
            18223, 18197, 18226, 18207, 18198, 18179, 18221, 18184, 18185, 18193, 18184, 18267, 16869, 16873, 16797,
            16816, 16825, 16812, 16884};
    
	public final int kind;
	public int lowerBound;
	public int upperBound;
	public boolean exact;
	public boolean negated;
	public ContainerNode bound;
    
    /**
     * valueType is only null-checked and is not stored; a null value fails in checkNotNull before
     * construction completes.
     */
    public ArrayTypeRange(int hint, String name, MethodSignature valueType, TypeNode typeType) {
    	super(name, typeType);
    	kind = hint;
    	CoreUtils.checkNotNull(valueType, decode(0, 15, 1205));
    }
    
    @Override
	public final int getIndex() {
		return kind;
	}

    // decodes an XOR-masked slice of STRINGS
    private static String decode(int start, int end, int key) {
        char[] cs = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (STRINGS[start + i] ^ key);
        }
        return new String(cs);
    }
    
    @Override
    public String toString() {
    	// Appends the fields in order kind, lowerBound, upperBound, name, negated, exact and then
    	// the type's descriptor text. Each field is preceded by a label taken from the next
    	// consecutive slice of STRINGS, and the line is closed with a brace.
    	return androidx.activity.result.a_2.a(decode(15, 39, 20957)).append(kind).append(decode(39, 52, 17940)).append(lowerBound)
    			.append(decode(52, 63, 23289)).append(upperBound).append(decode(63, 70, 22274)).append(name).append(decode(70, 87, 22618))
    			.append(negated).append(decode(87, 101, 18278)).append(exact).append(decode(101, 108, 16841)).append(type.getDescriptorText()).append('}')
    			.toString();
    }
}
