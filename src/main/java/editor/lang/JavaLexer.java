package editor.lang;

import text.CharClasses;
import text.TrieMap;

/**
 * The lexer used for retrieving tokens from the source text.
 * <p>
 * Call {@code nextToken()} first and then read {@code tokenStart} and {@code tokenLength} to get
 * the position of the returned token.
 */
public class JavaLexer {

  /**
   * Each value is XORed with a per-string key in decodeString, and strings are cut as consecutive
   * slices. Every slice starts where the previous one ended, so inserting or removing values
   * shifts every later index.
   */
  private static final short[] encodedChars = new short[] {1660, 1646, 1646, 1656, 1647, 1641,
      5739, 5736, 5753, 5758, 5752, 5739,
      5737, 5758, 1748, 1753, 1753, 1754,
      1747, 1751, 1752, 3601, 3594, 3591,
      3606, 7679, 7668, 7677, 7662, 1221,
      1226, 1223, 1237, 1237, 4787, 4792,
      5616, 5627, 5601, 5622, 5624, 5617,
      2975, 2960, 2967, 2968, 2965, 5110,
      5116, 5119, 5105, 5092, 685, 676,
      697, 5319, 5320, 10305, 10310, 10332,
      5963, 5960, 5961, 5952, 4483, 4488,
      4506, 5440, 5445, 5458, 5468, 5465,
      5459, 7298, 7296, 7323, 7300, 7315,
      7302, 7319, 4164, 4166, 4187, 4160,
      4177, 4183, 4160, 4177, 4176, 11408,
      11393, 11395, 11403, 11393, 11399, 11397,
      10485, 10466, 10483, 10482, 10485, 10473,
      2077, 2074, 2063, 2074, 2055, 2061, 6532,
      6559, 6552, 6533, 6531, 6509, 6507, 6510,
      6523, 6508, 6827, 6831, 6833, 6828, 6843,
      6832, 7338, 7331, 7356, 7338, 702, 679, 676,
      681, 700, 673, 676, 685, 7839, 7829, 7810,
      7823, 7812, 7838, 7811, 7810, 7813, 7830, 7817,
      7816, 12170, 12173, 12171, 12176, 12186, 12173,
      12191, 12169, 6286, 6278, 6301, 6278, 667, 663,
      662, 652, 657, 662, 653, 669, 5425, 5409, 5430,
      5426, 5432, 4958, 4952, 4939, 4932, 4953, 4931,
      4943, 4932, 4958, 2876, 2853, 2851, 2862, 4287,
      4281, 4274, 10274, 10272, 10293, 10274, 10281, 4387,
      4396, 4395, 4388, 4393, 4393, 4412, 6061, 6066, 6067,
      6070, 6079, 5561, 5563, 5545, 5567, 3346, 3347,
      3344, 3351, 3331, 3354, 3330, 2955, 2951, 2950,
      2971, 2972, 11684, 11695, 11700, 11692, 923, 902,
      906, 923, 912, 922, 909, 842, 846, 851, 847,
      838, 846, 838, 845, 855, 848, 7958, 7954,
      7951, 7952, 7949, 7947, 11043, 11044, 11065,
      11070, 11051, 11044, 11049, 11055, 11045, 11052,
      5150, 5145, 5123, 5138, 5125, 5137, 5142, 5140,
      5138, 7916, 7907, 7926, 7915, 7924, 7911, 7291,
      7271, 7270, 7292, 244, 232, 242, 239, 247, 1809,
      1805, 1815, 1802, 1810, 1814, 7311, 7305, 7310,
      7326, 1933, 1930, 1927, 1944, 1934, 4400, 4395,
      4402, 4402, 9483, 9482, 9499, 9560, 9499, 9497,
      9494, 9560, 9494, 9495, 9484, 9560, 9498, 9501,
      9560, 9494, 9485, 9492, 9492, 6702, 6677, 6673,
      6687, 6676, 6746, 6670, 6677, 6677, 6746, 6678,
      6677, 6676, 6685
  };

  /**
   * Entry i is paired with values[i] in the static block, so this order must match that array
   * entry for entry. Both hold 53 entries.
   */
  static public String[] operatorNames = new String[] {
      decodeString(0, 6, 1565),
      decodeString(6, 14, 5642),
      decodeString(14, 21, 1718),
      decodeString(21, 25, 3699),
      decodeString(25, 29, 7580),
      decodeString(29, 34, 1190),
      decodeString(34, 36, 4823),
      decodeString(36, 42, 5524),
      decodeString(42, 47, 3065),
      decodeString(47, 52, 5008),
      decodeString(52, 55, 715),
      decodeString(55, 57, 5294),
      decodeString(57, 60, 10280),
      decodeString(60, 64, 5927),
      decodeString(64, 67, 4589),
      decodeString(67, 73, 5424),
      decodeString(73, 80, 7410),
      decodeString(80, 89, 4148),
      decodeString(89, 96, 11488),
      decodeString(96, 102, 10375),
      decodeString(102, 108, 2158),
      decodeString(108, 113, 6647),
      decodeString(113, 118, 6430),
      decodeString(118, 124, 6872),
      decodeString(124, 128, 7375),
      decodeString(128, 136, 712),
      decodeString(136, 148, 7916),
      decodeString(148, 156, 12281),
      decodeString(156, 160, 6377),
      decodeString(160, 168, 760),
      decodeString(168, 173, 5459),
      decodeString(173, 182, 4906),
      decodeString(182, 186, 2890),
      decodeString(186, 189, 4299),
      decodeString(189, 194, 10305),
      decodeString(194, 201, 4421),
      decodeString(201, 206, 6106),
      decodeString(206, 210, 5594),
      decodeString(210, 217, 3446),
      decodeString(217, 222, 3048),
      decodeString(222, 226, 11713),
      decodeString(226, 233, 1022),
      decodeString(233, 243, 803),
      decodeString(243, 249, 8063),
      decodeString(249, 259, 11082),
      decodeString(259, 268, 5239),
      decodeString(268, 274, 7810),
      decodeString(274, 278, 7183),
      decodeString(278, 283, 128),
      decodeString(283, 289, 1893),
      decodeString(289, 293, 7419),
      decodeString(293, 298, 2027),
      decodeString(298, 302, 4446)
  };

  static public TrieMap<TokenType> symbolTable;

  static {
    // TokenType.N0 is left out here because it is returned for '@'. The loop is bounded by
    // operatorNames.length, so this array must be at least as long.
    TokenType[] values = {TokenType.P, TokenType.Q, TokenType.R, TokenType.S, TokenType.T,
        TokenType.U, TokenType.V, TokenType.W,
        TokenType.X, TokenType.Y, TokenType.Z, TokenType.a0,
        TokenType.b0, TokenType.c0, TokenType.d0,
        TokenType.e0, TokenType.f0, TokenType.g0, TokenType.h0,
        TokenType.i0, TokenType.j0, TokenType.k0, TokenType.l0,
        TokenType.m0, TokenType.n0, TokenType.o0,
        TokenType.p0, TokenType.q0, TokenType.r0, TokenType.s0,
        TokenType.t0, TokenType.u0, TokenType.v0, TokenType.w0,
        TokenType.x0, TokenType.y0, TokenType.z0, TokenType.A0,
        TokenType.B0, TokenType.C0, TokenType.D0,
        TokenType.E0, TokenType.F0, TokenType.G0, TokenType.H0,
        TokenType.I0, TokenType.J0, TokenType.K0, TokenType.L0,
        TokenType.M0, TokenType.O0, TokenType.P0,
        TokenType.Q0
    };

    symbolTable = new TrieMap<>();
    for (var i = 0; i < operatorNames.length; i++) {
      symbolTable.put(operatorNames[i], values[i]);
    }
  }

  /**
   * The start index of the current token.
   */
  public int tokenStart;

  /**
   * The length of the current token.
   */
  public int tokenLength;

  public int length;

  public CharSequence text;

  public int consumed;

  public int line;

  public boolean trackLines;

  public int column;

  /**
   * Creates a new lexer and initializes it with the given input.
   *
   * @param input The text to tokenize.
   */
  public JavaLexer(CharSequence input) {
    if (input == null) {
      throw new IllegalArgumentException(decodeString(302, 321, 9592));
    }

    this.text = input;
    this.line = 0;
    this.column = 0;
    this.tokenLength = 0;
    this.consumed = 0;
    trackLines = false;
    // The length is captured once, so if a mutable CharSequence changes size afterwards, the end
    // checks no longer match the text.
    length = input.length();
  }

  /**
   * Decodes the half-open range [index, endIndex) by XORing each value with the key and narrowing
   * it to a char. For example, (0, 6, key) yields 6 chars.
   */
  private static String decodeString(int index, int endIndex, int color) {
    char[] chars = new char[endIndex - index];
    for (int i = 0; i < endIndex - index; i++) {
      chars[i] = (char) (color ^ encodedChars[index + i]);
    }
    return new String(chars);
  }

  public static boolean isHexDigit(char ch) {
    return ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'F' ||
        ch >= 'a' && ch <= 'f';
  }

  public static boolean isWhitespace(char ch) {
    return ch == '\t' || ch == ' ' || ch == 0x0C || ch == '\n' || ch == '\r';
  }

  /**
   * Reads the character just past the current token. Callers must first check that tokenStart +
   * tokenLength < length.
   */
  public final char currentChar() {
    return text.charAt(tokenStart + tokenLength);
  }

  public final char charAt(int pos) {
    return text.charAt(pos);
  }

  /**
   * Returns the token in the token stream directly following the last token returned by the last
   * call to {@code nextToken()}. Make sure not to call {@code nextToken()} again before reading the
   * token properties, otherwise the parsed token information of the current one will be gone.
   */
  public TokenType nextToken() {
    // Track the position.
    if (trackLines) {
      // Line and column are advanced over the previous token's characters before moving past it. A
      // '\n' right after '\r' is skipped, so "\r\n" counts as one line break.
      boolean cr = false;
      for (int i = tokenStart; i < tokenStart + tokenLength; i++) {
        char ch = charAt(i);
        if (ch == '\r') {
          line++;
          column = 0;
          cr = true;
        } else {
          boolean newLine = ch == '\n';
          if (!newLine || !cr) {
            if (newLine) {
              line++;
              column = 0;
            } else {
              // Every other character, including a tab, adds exactly one column.
              column++;
            }
          }
          cr = false;
        }
      }
    }

    this.consumed += tokenLength;
    tokenStart += tokenLength;

    if (tokenStart == length) {
      // At the end of input tokenLength is left unchanged.
      return TokenType.j;
    }

    char ch = text.charAt(tokenStart);
    tokenLength = 1;
    // Line breaks are always separate tokens: "\r\n" is one token of length 2, and a lone '\r' or
    // '\n' has length 1.
    if (ch == '\n') {
      return TokenType.h;
    } else if (ch == '\r') {
      if (tokenStart + 1 < length) {
        if (charAt(tokenStart + 1) == '\n') {
          tokenLength++;
        }
      }
      return TokenType.h;
    }

    if (isWhitespace(ch)) {
      while (true) {
        if (tokenStart + tokenLength < length) {
          ch = charAt(tokenStart + tokenLength);
          // A whitespace run stops before '\r' and '\n' so they come out as line-break tokens.
          if (isWhitespace(ch) && ch != '\r' && ch != '\n') {
            tokenLength++;
            continue;
          }
        }

        return TokenType.g;
      }
    }

    // Bit set of the characters that may start an identifier.
    if ((CharClasses.starts[ch / 32] & 1 << ch % 32) != 0) {
      var result = TokenType.o;
      // The lookup starts from the first character and advances one character at a time with the
      // scan. Once it is null it stays null, and the token keeps TokenType.o unless the final node
      // carries a value.
      TrieMap.Node<TokenType> node = symbolTable.root.map.get(ch);
      while (true) {
        if (tokenStart + tokenLength < length) {
          ch = charAt(tokenStart + tokenLength);
          if (CharClasses.isIdentifierPart(ch)) {
            tokenLength++;
            node = node != null ? node.map.get(ch) : null;
            continue;
          }
        }

        if (node != null && node.value != null) {
          result = node.value;
        }
        break;
      }

      return result;
    }

    if (ch >= '0' && ch <= '9') {
      TokenType result = TokenType.O;
      boolean hadHexPrefix = false;
      // A single digit at the very end of input is returned with result TokenType.p.
      if (tokenStart + tokenLength == length) {
        result = TokenType.p;
      } else {
        if (charAt(tokenStart) == '0') {
          if (currentChar() == 'x') {
            // Skip the 'x' in a hex number literal.
            tokenLength++;
            hadHexPrefix = true;
          }
        }

        // Hex letters are consumed even without a "0x" prefix. For "0x1F" this leaves tokenLength
        // at 4.
        while (tokenStart + tokenLength < length && isHexDigit(currentChar())) {
          tokenLength++;
        }

        if (tokenStart + tokenLength == length) {
          return TokenType.p;
        }

        char next = currentChar();
        if (next == '.') {
          if (!hadHexPrefix) {
            // A '.' at the end of the input is not part of the number.
            if (tokenStart + tokenLength + 1 == length) {
              result = TokenType.p;
            } else {
              // Continue with the decimal part.
              tokenLength++;
              // This cannot throw, because the check just above ensured at least one character
              // follows the '.'.
              ensureNotAtEnd();

              // Consume rest of decimal part.
              while (tokenStart + tokenLength < length && currentChar() >= '0'
                  && currentChar() <= '9') {
                tokenLength++;
              }

              if (tokenStart + tokenLength == length) {
                return result;
              }

              next = currentChar();
              if (next == 'e' || next == 'E') {
                // Continue with the exponent.
                tokenLength++;
                // An 'e' or 'E' as the last character, or a sign as the last character after it,
                // makes ensureNotAtEnd throw instead of returning a token.
                ensureNotAtEnd();

                if (currentChar() == '-' || currentChar() == '+') {
                  tokenLength++;
                  ensureNotAtEnd();
                }

                while (tokenStart + tokenLength < length) {
                  ch = currentChar();
                  if (ch >= '0' && ch <= '9') {
                    tokenLength++;
                  } else {
                    break;
                  }
                }

                if (tokenStart + tokenLength == length) {
                  return result;
                }

                next = currentChar();
              }

              // Consume a 'f', 'F', 'd' or 'D' at numbers end.
              if (next == 'f' || next == 'F' || next == 'D' || next == 'd') {
                tokenLength++;
              }
            }
          } else {
            // A hex literal ends before the '.'.
            result = TokenType.p;
          }
        } else if (next == 'l' || next == 'L') {
          // Long suffix.
          tokenLength++;
          result = TokenType.p;
        } else if (next == 'F' || next == 'f' || next == 'D' || next == 'd') {
          tokenLength++;
        } else {
          result = TokenType.p;
        }
      }
      return result;
    }

    switch (ch) {
      case '.':
        return TokenType.q;

      case '-':
        return TokenType.r;

      case '"': {
        while (true) {
          // If the input ends right after the opening quote or an ordinary character, this throws.
          // Only a line break ends an unterminated string without an exception.
          ensureNotAtEnd();
          while (true) {
            if (tokenStart + tokenLength < length) {
              char next = charAt(tokenStart + tokenLength);
              if (next != '"') {
                if (next == '\\') {
                  tokenLength++;
                  // A backslash as the last character throws inside skipEscapeSequence.
                  skipEscapeSequence();
                  continue;
                }
                if (next != '\n') {
                  tokenLength++;
                  break;
                }
                // An unterminated string ends before the line break.
                return TokenType.s;
              }
            }

            // Include the closing quote unless the input ended.
            if (tokenStart + tokenLength != length) {
              tokenLength++;
            }
            return TokenType.s;
          }
        }
      }

      case '(':
        return TokenType.u;

      case ')':
        return TokenType.v;

      case '?':
        return TokenType.H;

      case ';':
        return TokenType.A;

      case ',':
        return TokenType.B_2;

      case ':':
        return TokenType.I;

      case '|':
        return TokenType.K;

      case '^':
        return TokenType.M;

      case '%':
        return TokenType.N;

      case '[':
        return TokenType.y;

      case ']':
        return TokenType.z;

      case '*':
        return TokenType.n;

      case '+':
        return TokenType.L;

      case '=':
        return TokenType.C;

      case '!':
        return TokenType.F;

      case '<':
        return TokenType.E;

      case '>':
        return TokenType.D;

      case '&':
        return TokenType.J;

      case '~':
        return TokenType.G;

      case '{':
        return TokenType.w;

      case '@':
        return TokenType.N0;

      case '}':
        return TokenType.x;

      case '/':
        // Either a comment or a single slash.
        if (tokenStart + 1 == length) {
          // A slash as the last character is returned alone, before currentChar() could read past
          // the end.
          return TokenType.m;
        }

        ch = currentChar();
        if (ch == '/') {
          // Single line comment.
          do {
            // The terminating '\n' is not included, so it still comes out as a line-break token.
            tokenLength++;
          } while (tokenStart + tokenLength < length && currentChar() != '\n');
          return TokenType.l;
        } else if (ch == '*') {
          // Multi line comment.
          tokenLength++;
          char last = '?'; // Anything other than '*', so the comment is not closed at once.
          // An unclosed multi-line comment runs to the end of input and is still returned as
          // TokenType.k.
          while (tokenStart + tokenLength < length) {
            ch = currentChar();
            if (last == '*' && ch == '/') {
              // Final slash included.
              tokenLength++;
              break;
            }

            last = ch;
            tokenLength++;
          }
          return TokenType.k;
        }


        return TokenType.m;

      case '\'':
        // No check whether this char constant is legal.
        ensureNotAtEnd();
        ch = currentChar();
        if (ch == '\\') {
          tokenLength++;
          skipEscapeSequence();
        } else if (ch == '\'') {
          // For an empty literal "''" the token length is 2.
          tokenLength++;
          // Char consists only of the start and end ' character ==> illegal.
          return TokenType.t;
        } else if (ch == '\n') {
          // A line break ends the literal at length 1 and is not consumed.
          return TokenType.t;
        } else {
          tokenLength++;
        }

        // We should have a trailing ' at this point.
        ensureNotAtEnd();

        // Without a closing quote, the token ends after the one character and the following
        // character is not consumed.
        if (currentChar() == '\'') {
          tokenLength++;
        }

        return TokenType.t;

      default:
        break;
    }

    return TokenType.i;
  }

  /**
   * Should be called before an index operation on the input text to ensure no invalid index is
   * accessed (i.e. reading beyond the end). If the end is reached then the method throws an
   * exception.
   */
  public final void ensureNotAtEnd() {
    // Callers rely on this to stop scanning at the end of input, so a literal cut off by the end
    // of input raises a RuntimeException rather than yielding a token.
    if (tokenStart + tokenLength == length) {
      throw new RuntimeException(decodeString(321, 335, 6778));
    }
  }

  /**
   * Skips the text of the escape sequence following a backslash. A unicode escape stops at the
   * first character that is not a hex digit; unrecognized escapes are not consumed.
   */
  public void skipEscapeSequence() {
    ensureNotAtEnd();
    char ch = currentChar();
    // Only these escapes consume their character. For any other, only the backslash has been
    // taken.
    if (ch == '\\' || ch == 't' || ch == 'f' || ch == 'n' || ch == 'r' || ch == '0' || ch == '"' || ch == '\'' || ch == 'b') {
      tokenLength++;
      return;
    } else if (ch == 'u') {
      tokenLength++;

      // Skip 4 unicode characters.
      for (int i = 0; i < 4; i++) {
        ensureNotAtEnd();
        ch = charAt(tokenStart + tokenLength);
        if (isHexDigit(ch)) {
          tokenLength++;
        } else {
          break;
        }
      }
    }
  }

}
