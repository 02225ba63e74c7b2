/*
 * Lexes smali text with the smali flex lexer and reports a style code at each token's start
 * position to the AnalysisResult, together with foldable blocks and a set of tags. Keyword ids
 * come from the lazily built list in keywordIndexes, and any other id is mapped to a style by id
 * ranges and fixed id lists. The loop ends when the lexer returns id -1 or the session's owner is
 * cancelled; then the tags are stored and gen.finish is called.
 */
package app.completion;

import app.rewrite.NodeRewriter;

import analysis.AnalysisResult;
import analysis.AnalysisRunner;
import app.editor3.TextAnalyzer;
import app.tags.Tag;
import app.tags.TagSet;

import blocks.Item;

import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.List;

public final class HighlightAnalyzer implements TextAnalyzer {

    /**
     * Ids 44 through 94, both ends included, get style 102 unless they are keywords.
     */
    public static final app.codec8.IntRange tokenRange = new app.codec8.IntRange(44, 94);

 private static short[] charTable = { 6590, 6583, 6570, 6583, 6560, 6652, 6588, 6583, 6570, 6566, 6534, 6589, 6585, 6583, 6588, 6650, 6651, 3818, 3825, 3829, 3835, 3824, 3760, 3818, 3835, 3814, 3818 }; private static String decodeString(int start, int end, int key){
                char decodedString[] = new char[end - start];   for(int i = 0; i < end - start; i++) {   decodedString[i] = (char) (charTable[start + i] ^ key); }   return new String(decodedString);}


    /**
     * Lazy holder over KeywordIndexSupplier whose value is the list of token ids styled as
     * keywords.
     */
    public static final app.util3.TypeRef<List<Integer>> keywordIndexes = new app.util3.Lazy<>(KeywordIndexSupplier.INSTANCE, null, 2);

    @Override
    public void analyze(CharSequence text, AnalysisResult gen, AnalysisRunner.Worker.Session delegate) {
        LinkedHashSet<Tag> tags = new LinkedHashSet<>();
        Item tag = null;
        Object companion = com.android.tools.smali.smali.smaliParser.tokenNames;
        // The cast needs text to be a StringBuilder; any other CharSequence throws
        // ClassCastException.
        String textOfLexer = ((StringBuilder) text).toString();

        StringReader reader = new StringReader(textOfLexer);
        com.android.tools.smali.smali.smaliFlexLexer lexer = new com.android.tools.smali.smali.smaliFlexLexer(reader, 31);
        lexer.setSuppressErrors(true);

        // line stays 1 if no styled token is reached, and that value goes to gen.finish at the end.
        int line = 1;

          // Cancellation is checked once per token, so it takes effect before the next token is
          // read.
          while(!delegate.owner.cancelled) {

            org.antlr.runtime.Token next = lexer.nextToken();

              NodeRewriter.checkNotNullParam(next, decodeString(0, 17, 6610));
            org.antlr.runtime.CommonToken tk = (org.antlr.runtime.CommonToken) next;
            int tkid = tk.getType();
            // In ANTLR, -1 is the end-of-input token type.
            if(tkid == -1){
                break;
            }

            // Id 217 tokens get no span and leave line unchanged.
            if(tkid == 217){
                continue;
            }

            // ANTLR lines start at 1, so subtracting one gives zero-based lines for the spans.
            line = tk.getLine() - 1;
            int column = tk.getCharPositionInLine();

            // Keyword ids skip every other check and always get style 101.
            if (!((List) ((app.util3.Lazy) keywordIndexes).getValue()).contains(tkid)) {

                int type;
                boolean isn;
                // Ids 4 and 6 count as in range too; for example, id 50 lies within 44..94 and
                // also gets 102.
                if(tkid == 4 || tkid == 6){
                    isn = true;
                } else {
                    app.codec8.IntProgression range = tokenRange;
                    int f = range.first;
                    int l = range.last;
                    boolean result = false;
                    if (l >= tkid && f <= tkid) {
                        result = true;
                    }

                    isn = result;
                }

                if (isn) {
                    type = 102;
                } else {
                    // Comment ids get 103 and skip the shared gen.addSpan call below. Id 16 also records
                    // its text as a Tag, and the LinkedHashSet keeps first-seen order and drops
                    // duplicates.
                    boolean isComment = tkid == 8 || tkid == 16 || tkid == 200 || tkid == 202 || tkid == 215 ? true : false;
                    if (isComment) {
                        gen.addSpan(line, column, 103);
                        if (tk.getType() == 16) {
                            String tagName = tk.getText();
                            NodeRewriter.checkNotNullParam(tagName, decodeString(17, 27, 3742));
                            tags.add(new Tag(tagName));
                        }
                        continue;
                    } else {


                        // Ids 194, 201 and 95 map to 104, 204 to 105, 9, 190 and 208 to 106, 211
                        // to 107, 185 to 108, and any other id to 5.
                        boolean bool = tkid == 194 || tkid == 201 || tkid == 95;

                        if(bool){
                            type = 104;
                        } else {
                            if(tkid == 204)
                                type = 105;
                            else {
                                boolean isStrNum = (tkid == 9 || tkid == 190 || tkid == 208 ? true : false);
                                if(isStrNum){
                                    type = 106;
                                } else {
                                    if(tkid == 211)
                                        type = 107;
                                    else {
                                        if(tkid == 185)
                                            type = 108;
                                        else
                                            type = 5;

                                    }
                                }
                            }
                        }
                    }


                }


                gen.addSpan(line, column, type);
            } else {
                gen.addSpan(line, column, 101);
                // Id 191 starts a new block at this token's position; a second 191 before a
                // closing 29 replaces the open one.
                if (tk.getType() == 191) {
                    tag = gen.obtainBlock();
                    tag.startLine = line;
                    tag.startColumn = column;
                }

                // Id 29 closes the current block; tag is not cleared afterwards, so a later 29
                // with no new 191 sets the same block's end again.
                if (tk.getType() == 29 && tag != null) {
                    tag.endLine = line;
                    tag.endColumn = column;
                    // only blocks spanning more than one line are kept
                    if (tag.startLine != line) {
                        gen.blocks.add(tag);
                    }
                }
            }
        }

        // The tags gathered from id 16 tokens are stored once, whether the loop ended at end of
        // input or on cancellation.
        gen.extra = new TagSet(tags);

        // finish gets the zero-based line of the last token that reached the style checks.
        gen.finish(line);
    }



}
