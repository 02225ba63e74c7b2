/*
 * Builds the list of indexes into the smali parser's tokenNames whose names end with a suffix
 * decoded from the class's table. HighlightAnalyzer reads it through a Lazy as its keyword id
 * list, with INSTANCE as the supplier.
 */
package app.completion;

import app.rewrite.NodeRewriter;

import java.util.ArrayList;

public final class KeywordIndexSupplier extends app.lambda.Lambda implements app.text3.Action {

 private static short[] charTable = { 6068, 8459, 8464, 8477, 8454, 8465, 8471, 8448, 8477, 8450, 8465 }; private static String decodeString(int start, int end, int key){
                char decodedString[] = new char[end - start];   for(int i = 0; i < end - start; i++) {   decodedString[i] = (char) (charTable[start + i] ^ key); }   return new String(decodedString);}

 public static final KeywordIndexSupplier INSTANCE = new KeywordIndexSupplier();
    public KeywordIndexSupplier() {
        super(0);
    }

    @Override
    public Object invoke() {
        ArrayList arrayList = new ArrayList();
        String[] keywords = com.android.tools.smali.smali.smaliParser.tokenNames;
        int len = keywords.length;
        int i = 0;
        // i moves in step with i0, so each stored value is the array index, which in ANTLR is the
        // token's type.
        for (int i0 = 0; i0 < len; i0++, i++) {
            String element = keywords[i0];
            NodeRewriter.checkNotNullParam(element, decodeString(0, 1, 6087));
            boolean b = app.text.StringUtil.endsWith(element, decodeString(1, 11, 8532), false, 2);
            if (b) {
                arrayList.add(Integer.valueOf(i));
            }
        }

        // Each call returns a new list, which is empty if no name matches.
        return arrayList;
    }

}
