/*
 * Template is a typed node with kind 17 that carries a second Type in typeArg, a list of names and
 * an Element context. It dispatches to visitTemplate. Its toString prints the names list and the
 * context between decoded slices; neither the node's type nor typeArg appears in the text.
 */
package nodes;

import app.tree3.Element;
import descriptor2.Type;
import java.util.List;

public class Template extends TypedNode
{
    private static short[] encoded = {17543, 17578, 17574, 17577, 17583, 17578, 17538, 17583, 17582, 17573, 17599, 17570, 17581, 17570, 17582, 17593, 17592, 17550, 17587, 17595, 17593, 17582, 17592, 17592, 17570, 17572, 17573, 17584, 19112, 19109, 19126, 19112, 17920};
    
    public Element context;
    
    public Type typeArg;
    
    /**
     * The caller's list reference is stored as given, so later changes the caller makes to that
     * list show up here.
     */
    public List<String> names;
    
    public Template(final int index, final Type type, final Type typeArg, final List<String> names, final Element context) {
        super(index, type);
        this.context = context;
        this.typeArg = typeArg;
        this.names = names;
    }
    
    // Recovers a string by XOR-ing a slice of the encoded table with the key.
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        char ch;
        for (int i = 0; i < end - start; i++) {
            ch = (char) (encoded[start + i] ^ key);
            result[i] = ch;
        }
        return new String(result);
    }
    
    @Override
    public int kind() {
        return 17;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitTemplate(this);
    }
    
    @Override
    public String toString() {
        // Slices 0-28, 28-32 and 32-33 cover all 33 entries.
        return androidx.activity.result.a_2.a(decode(0, 28, 17611)).append(this.names).append(decode(28, 32, 19080))
                .append(this.context).append(decode(32, 33, 18045)).toString();
    }
}
