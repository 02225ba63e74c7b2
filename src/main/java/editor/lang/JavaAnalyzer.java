/*
 * Lexes the editor text token by token and records a style span at the current line and column for
 * each token. The token kind is chosen by ordinal, and identifiers get extra context from the
 * previous and next token. An explicit stack pairs opening and closing tokens into Items, and only
 * blocks that span more than one line are kept. Identifiers are collected into a
 * KeywordCompleter.Identifiers context. Brace counts per top-level group set result.depth.
 */
package editor.lang;

import analysis.AnalysisResult;
import analysis.AnalysisRunner;
import app.editor3.TextAnalyzer;
import blocks.Item;
import completion.KeywordCompleter;
import text.TrieMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class JavaAnalyzer implements TextAnalyzer {
	@Override
	public void analyze(CharSequence chars, AnalysisResult result, AnalysisRunner.Worker.Session session) {
		// The cast means the analyzer accepts only StringBuilder text; any other CharSequence
		// throws ClassCastException.
		StringBuilder builder=(StringBuilder) chars;
		JavaLexer lexer=new JavaLexer(builder);
		lexer.trackLines = false;
		TokenType token, last=TokenType.INITIAL;
		int length=builder.length();
		
		// maxf counts opening tokens in the current top-level group, and maxd holds the largest
		// such count so far.
		int line=0, col=0, maxd = 1, maxf = 0;
		
		KeywordCompleter.Identifiers ctx=new KeywordCompleter.Identifiers();
		ctx.seen = new HashMap<>();
		
		boolean lineBegin=true,
			separatorTop=false;
		Stack<Item> methodStack=new Stack<>();  // blocks still open
		new ArrayList<Item>();
		TrieMap names=new TrieMap<>();
		Object none=MARKER;
		// The trie is seeded with two fixed words mapped to MARKER, so those identifiers later get
		// style 26.
		names.put(decodeString(0, 6, 2931), none);
		names.put(decodeString(6, 12, 9072), none);
		// The loop stops at END or when the session is cancelled; both paths still run the final
		// bookkeeping below.
		for (int index=0, tokenLength;session.owner.cancelled == false;) {
			try {
				token=lexer.nextToken();
			} catch (RuntimeException re) {
				// A lexer failure becomes an ERROR token and goes through the switch, so analysis
				// continues.
				token=TokenType.ERROR;
			}
			if (token == TokenType.END) {
				break;
			}
			int offset=lexer.consumed;
			tokenLength = lexer.tokenLength;
			// token kinds are matched by their ordinal
			switch (token.ordinal()) {
				case 0:
				case 1: {
					// lineBegin is cleared after the first token and never set again, so only the
					// very first token gets the default span.
					if (lineBegin) {
						result.addDefaultSpan();
					}
				} break;
				
				case 4:
				case 5: {
					result.addSpan(line, col, 22);
				} break;
				case 9:
				case 12:
				case 13:
				case 36: {
					result.addSpan(line, col, 24);
					separatorTop = false;
				} break;
				case 59:
				case 60:
				case 61:
				case 64:
				case 66:
				case 69:
				case 70:
				case 78:
				case 89: {
					result.addSpan(line, col, 21);
					separatorTop = true;
				} break;
				case 57:
				case 58:
				case 62:
				case 63:
				case 65:
				case 67:
				case 68:
				case 71:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
				case 77:
				case 79:
				case 80:
				case 81:
				case 82:
				case 83:
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
				case 90:
				case 91:
				case 92:
				case 93:
				case 94:
				case 95:
				case 96:
				case 97:
				case 98:
				case 99:
				case 100:
				case 101:
				case 102:
				case 103:
				case 104:
				case 105:
				case 106:
				case 108:
				case 109:
				case 110: {
					result.addSpan(line, col, 21);
					separatorTop = false;
				} break;
				case 17: {
					result.addSpan(line, col, 23);
					// A closing token with no open block is styled but otherwise ignored.
					if (!methodStack.isEmpty()) {
						Item prev=methodStack.pop();
						prev.endLine = line;
						prev.endColumn = col;
						if (prev.startLine != line) {
							result.blocks.add(prev);
						}
					}
					separatorTop = false;
				} break;
				case 16: {
					result.addSpan(line, col, 23);
					// Reaching a new top-level group folds its count into maxd. For "{ {} {} }",
					// maxf ends at 3, maxd becomes 3 and depth becomes 13.
					if (methodStack.isEmpty()) {
						maxd = Math.max(maxf, maxd);
						maxf = 0;
					}
					maxf++;
					Item met=result.obtainBlock();
					met.startLine = line;
					met.startColumn = col;
					methodStack.push(met);
					separatorTop = false;
				} break;
				case 8: {
					int coff=lexer.consumed;
					String key=builder.substring(coff, lexer.tokenLength + coff);
					if (ctx.seen == null) {
						throw new IllegalStateException(decodeString(12, 39, 1350));
					}
					
					Object val=KeywordCompleter.Identifiers.PRESENT;
					// put returns PRESENT only for a repeat, so each distinct identifier is added
					// to names once.
					if (ctx.seen.put(key, val) != val) {
						ctx.names.add(key);
					}
					if (last == TokenType.PREFIX) {
						result.addSpan(line, col, 28);
					} else {
						TokenType next=lexer.nextToken();
						if (next != TokenType.BRACE) {
							lexer.tokenLength -= lexer.tokenLength;
							// An identifier that follows a comment is added to the trie, so later
							// identical identifiers match the MARKER lookup below. maxKeyLength
							// grows so that lookup is not skipped for longer keys.
							if (last == TokenType.COMMENT) {
								result.addSpan(line, col, 26);
								names.maxKeyLength = Math.max(names.maxKeyLength, tokenLength);
								names.insert(names.root, builder, offset, tokenLength, MARKER);
							} else if ((tokenLength > names.maxKeyLength ? null
									: names.find(names.root, builder, offset, tokenLength)) == MARKER) {
								result.addSpan(line, col, 26);
								separatorTop = true;
							} else if (separatorTop) {
								result.addSpan(line, col, 25);
								separatorTop = false;
							} else {
								result.addSpan(line, col, 5);
							}
						} else {
							result.addSpan(line, col, 27);
							lexer.tokenLength -= lexer.tokenLength;
						}
					}
					
				} break;
				default: {
					// Both branches use style 23, but only the second clears separatorTop.
					if (token == TokenType.OPERATOR || token == TokenType.SEPARATOR && last == TokenType.OPERATOR) {
						result.addSpan(line, col, 23);
					} else {
						result.addSpan(line, col, 23);
						separatorTop = false;
					}
				}
			}
			// This uses the local tokenLength saved before any peek changed lexer.tokenLength, and
			// it stops at the end of the text.
			for (int i=0;i < tokenLength && index + i != length;i++) {
				char c = builder.charAt(index + i);
				if (c == '\n') {
					line++;
					col = 0;
				} else {
					col++;
				}
			}
			index += tokenLength;
			// Whitespace and newlines do not count as the previous token, so PREFIX, COMMENT and
			// OPERATOR checks see the last meaningful one.
			if (token != TokenType.WHITESPACE && token != TokenType.NEWLINE) {
				last = token;
			}
			lineBegin = false;
		}
		// Folds in the last group, which no later opening token would have folded.
		if (methodStack.isEmpty() && maxf > maxd) {
			maxd = maxf;
		}
		ctx.seen.clear();
		ctx.seen = null;
		result.finish(line);
		result.extra = ctx;
		result.depth = 10 + maxd;
	}
	private static String decodeString(int start, int end, int mask) {
		char[] chars=new char[end - start];
		for (int i=0;i < end - start;++i) {
			chars[i] = (char) ($[start + i] ^ mask);
		}
		return new String(chars);
	}
	private static short[] $ = {2848, 2823, 2817, 2842, 2845, 2836, 9023, 8978, 8986, 8981, 8979, 8964, 1316, 1315, 1313, 1327, 1320, 1390, 1391, 1382, 1326, 1319, 1333, 1382, 1320, 1321, 1330, 1382, 1316, 1315, 1315, 1320, 1382, 1317, 1319, 1322, 1322, 1315, 1314};
	/**
	 * Trie values are compared with ==, so only this exact object marks a known name.
	 */
	public static final Object MARKER=new Object();
}
