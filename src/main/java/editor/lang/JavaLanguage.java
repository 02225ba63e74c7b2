/*
 * Supplies the editor's Java support: a keyword completer fed by the lexer's operator names, the
 * analyzer above and one indent helper. getWordType turns the number of block-opening tokens in a
 * string into an indent width, and IndentFormatter uses it to indent the line being split and the
 * new line after it.
 */
package editor.lang;

import app.editor3.CompletionProvider;
import app.editor3.EditorLanguage;
import app.editor3.Highlight;
import app.editor3.TextAnalyzer;
import app.shadow.ShadowUtils;
import completion.KeywordCompleter;
import text.CharClasses;

public class JavaLanguage implements EditorLanguage {
	
	@Override
	public CompletionProvider getCompletionProvider() {
		KeywordCompleter pro=new KeywordCompleter();
		pro.keywords = JavaLexer.operatorNames;
		pro.keywordsEnabled = true;
		return pro;
	}
	
	@Override
	public int getWordType(String sec) {
		JavaLexer lex=new JavaLexer(sec);
		int c=0;
		Lcommit:
		while (true) {
			TokenType type=lex.nextToken();
			if (type == TokenType.END) {
				break Lcommit;
			}
			switch (type.ordinal()) {
				case 16: {
					c++;
				} break;
			}
		}
		// Each token of ordinal 16, the kind JavaAnalyzer treats as opening a block, adds 4, so
		// "if (x) {" gives 4 and "{{" gives 8.
		return Math.max(0, c) * 4;
	}
	
	@Override
	public Highlight[] getHighlights() {
		return providers;
	}
	/**
	 * One array is shared, and getHighlights returns it to every caller.
	 */
	public Highlight[] providers={new IndentFormatter()};
	@Override
	public io.github.rosemoe.sora.widget.d_2 getEditorTheme() {
		return new io.github.rosemoe.sora.widget.d_2.a_2();
	}
	@Override
	public TextAnalyzer getAnalyzer() {
		return new JavaAnalyzer();
	}
	@Override
	public boolean hasFormatting() {
		return true;
	}
	@Override
	public boolean isIdentifierChar(char c) {
		return CharClasses.isIdentifierPart(c);
	}
	
	public class IndentFormatter implements Highlight {

		public CharPosition formatNewLine(String current, String nextLine, int tabSize) {
			int wc=0;
			// Measures leading whitespace, counting a tab as tabSize columns; with tabSize 4, "\t
			// x" gives wc 6.
			for (int i=0;i<current.length() && (current.charAt(i) == '\t' || current.charAt(i) == ' ');i++) {
				if (current.charAt(i) == '\t') {
					wc += tabSize;
				} else {
					++wc;
				}
			}
			int w1=getWordType(current), w2=getWordType(nextLine);
			String second = ShadowUtils.indent(wc + w2, tabSize, true);
			// The first line gets wc plus the opening tokens of current. The second gets wc plus
			// those of nextLine, and col points just past the second line's indent.
			StringBuilder tmp = new StringBuilder(decodeString(0, 1, 9405)).append(ShadowUtils.indent(w1 + wc, tabSize, true)).append('\n').append(second);
			int col = second.length() + 1;
			return new CharPosition(tmp, col);
		}
		
		private static short[] $ = {9399};
		
		private static String decodeString(int start, int end, int mask) {
			char[] chars=new char[end - start];
			for (int i=0;i < end - start;++i) {
				chars[i] = (char) ($[start + i] ^ mask);
			}
			return new String(chars);
		}
	}
}
