/*
 * A named pair of optional types in which the left type takes precedence over the right. Lists of
 * them can be indexed by name. apply writes the name and, unless the resolved type has one
 * particular qualified name, a separator and the type node. onResult hands both types to the given
 * state, and toString joins the name and both sides with separators taken from the table.
 */
package app.typemodel;

import androidx.activity.result.d_2;
import app.config.ResultListener;
import app.output.CodeWriter;
import app.output.Transform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Binding implements Transform, ResultListener {
    public String name;
    public Type left, right;

    public Binding(String name, Type left, Type right) {
        this.name = name;
        this.left = left;
        this.right = right;
    }
    
    
    /**
     * Gives left when it is set, otherwise right, so the result is null only when both sides are
     * null.
     */
    public Type resolve() {
        return (left == null)? right : left;
    }



    /**
     * A null list gives an empty map. When two bindings share a name, the later one in the list
     * replaces the earlier one.
     */
    public static Map<String, Binding> indexByName(List<Binding> list) {
        Map<String, Binding> map = new HashMap();
        if (list != null)
            for (Binding binding : list)
                map.put(binding.name, binding);
        
        return map;
    }
    
    
    private static short[] table = { (short) 0x13d8, (short) 0x13d3, (short) 0x13c4, (short) 0x13d3, 
            (short) 0x139c, (short) 0x13de, (short) 0x13d3, (short) 0x13dc, (short) 0x13d5, (short) 0x139c, 
            (short) 0x13fd, (short) 0x13d0, (short) 0x13d8, (short) 0x13d7, (short) 0x13d1, (short) 0x13c6, 
            (short) 0x243b, (short) 0x247e, (short) 0x2463, (short) 0x246f, (short) 0x247e, (short) 0x2475, 
            (short) 0x247f, (short) 0x2468, (short) 0x243b, (short) 0x7346, (short) 0x733d, (short) 0x7346, 
            (short) 0x71cc, (short) 0x5619 };
    /**
     * Builds a string from table entries start up to stop - 1, XORing each entry with mask. stop
     * must not be below start, and stop must not pass the table's end.
     */
    private static String decode(int start, int stop, int mask) {
        char[] stringChars = new char[stop - start];
        for (int index = 0x0; index < stop - start; index++)
            stringChars[(int) index] = (char) (table[(int) (start + index)] ^ mask);
        
        return new String(stringChars);
    }

    @Override
    public CodeWriter apply(CodeWriter w) {
        // apply relies on resolve, so the left type is written whenever it is set.
        Type type = resolve();
        w.write(name);
        // With no resolved type only the name is written. When the type's qualified name equals
        // the string decoded from entries 0 to 15, the separator and type are also left out.
        if (type != null) {
            String typeName = type.getQualifiedName();
            if (decode(0, 16, 5042).equals(typeName) == false)
                w.write(decode(16, 25, 9243)).writeNode(type);
        }
        
        return w;
    }


    @Override
    public void onResult(d_2 state) {
        // Passes left first and then right, either of which may be null.
        state.x(left);
        state.x(right);
    }


    @Override
    public String toString() {
        return name + decode(25, 28, 29542)
                + left + decode(28, 29, 29104)
                + right + decode(29, 30, 22084);
    }
}
