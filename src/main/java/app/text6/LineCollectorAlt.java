package app.text6;

import com.android.tools.smali.smali.smaliTreeWalker;

import org.antlr.runtime.tree.TreeNodeStream;

public final class LineCollectorAlt extends smaliTreeWalker {
    
    public LineCollectorAlt(TreeNodeStream rootNode) {
        super(rootNode);
        
        // This is assigned after super(rootNode) returns, so a print called from inside the
        // smaliTreeWalker constructor would see output as null.
        this.output = new StringBuilder();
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
