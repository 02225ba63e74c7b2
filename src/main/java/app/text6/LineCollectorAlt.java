package app.text6;

import app.grammar.Rules;

import com.android.tools.smali.dexlib2.iface.Annotation;
import com.android.tools.smali.dexlib2.writer.builder.BuilderField;
import com.android.tools.smali.dexlib2.writer.builder.BuilderMethod;
import com.android.tools.smali.dexlib2.writer.builder.DexBuilder;
import com.android.tools.smali.smali.smaliTreeWalker;

import java.util.List;
import java.util.Set;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.TreeNodeStream;

public final class LineCollectorAlt extends smaliTreeWalker {
    
    public LineCollectorAlt(TreeNodeStream rootNode) {
        super(rootNode);
        this.node = rootNode;
        
        // This is assigned after super(rootNode) returns, so a print called from inside the
        // smaliTreeWalker constructor would see output as null.
        this.output = new StringBuilder();
    }

    /** The node stream being walked. */
    public final TreeNodeStream node;

    /** Whether a failure prints its stack trace; follows setVerboseErrors. */
    public boolean debug;

    /** The builder the class is interned into; follows setDexBuilder. */
    public DexBuilder builder;

    @Override
    public void setVerboseErrors(boolean verboseErrors) {
        super.setVerboseErrors(verboseErrors);
        this.debug = verboseErrors;
    }

    @Override
    public void setDexBuilder(DexBuilder dexBuilder) {
        super.setDexBuilder(dexBuilder);
        this.builder = dexBuilder;
    }

    /** Matches one node of the given type, then expects what follows it. */
    public void expect(TreeNodeStream input, int type, BitSet follow) throws RecognitionException {
        match(input, type, follow);
    }

    /** Enters a rule whose follow set is given. */
    public void enter(BitSet follow) {
        pushFollow(follow);
    }

    /** Leaves the rule entered last. */
    public void leave() {
        state._fsp--;
    }

    public Rules.DeclarationInfo parseDeclarationInfo() throws RecognitionException {
        return new Rules.DeclarationInfo(header());
    }

    public List<BuilderMethod> parseSecurityDeclarations() throws RecognitionException {
        return methods();
    }

    public List<BuilderField> parseCompilerDeclarations() throws RecognitionException {
        return fields();
    }

    public Set<Annotation> parseDependencyDescriptors() throws RecognitionException {
        return annotations();
    }

    /**
     * Each printed text is followed by the same one-character separator, even when the text is
     * empty.
     */
    public final StringBuilder output;

    @Override
    public void emitErrorMessage(String text) {
        this.output.append(text);
        this.output.append(decodeText(0, 1, 3763));
    }

    private static short[] encodedChars = new short[]{
            3769
    };
    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
