/*
 * Names every token kind as an enum constant whose place in the declaration is its ordinal, plus
 * readable aliases for the kinds other code checks by name.
 */
package editor.lang;

/**
 * The kinds of token the Java lexer returns. Constants keep the shrunk names the lexer uses:
 * g whitespace, h newline, i unknown, j end of text, k block comment, l line comment, m '/',
 * n '*', o identifier, p integer literal, q '.', r '-', s string, t character literal,
 * u '(', v ')', w '{', x '}', y '[', z ']', A ';', B_2 ',', C '=', D '>', E '<', F '!', G '~',
 * H '?', I ':', J '&', K '|', L '+', M '^', N '%', O floating-point literal, P..Q0 the keywords
 * in the lexer's keyword table order, N0 '@'. The analyzer switches on ordinals, so the order
 * is fixed: INITIAL, OPERATOR, SEPARATOR, COMMENT and the RESERVED kinds are never returned by
 * this lexer and only keep the places the analyzer's ordinals expect.
 */
public enum TokenType {
    /**
     * Adding, removing or moving a constant shifts every later ordinal and changes what the
     * analyzer's switches see.
     */
    g, h, i, j, k, l, m, n, o, p, q, r,
    s, t, u, v, w, x, y, z, A, B_2, C, D,
    E, F, G, H, I, J, K, L, M, N, INITIAL, OPERATOR,
    O, SEPARATOR, COMMENT, RESERVED_39, RESERVED_40, RESERVED_41, RESERVED_42, RESERVED_43, RESERVED_44, RESERVED_45, RESERVED_46, RESERVED_47,
    /**
     * The numbers in the RESERVED names equal their ordinals: RESERVED_39 is ordinal 39 and
     * RESERVED_56 is 56, so P is 57. With Q0 at 110 there are 111 constants.
     */
    RESERVED_48, RESERVED_49, RESERVED_50, RESERVED_51, RESERVED_52, RESERVED_53, RESERVED_54, RESERVED_55, RESERVED_56, P, Q, R,
    S, T, U, V, W, X, Y, Z, a0, b0, c0, d0,
    e0, f0, g0, h0, i0, j0, k0, l0, m0, n0, o0, p0,
    q0, r0, s0, t0, u0, v0, w0, x0, y0, z0, A0, B0,
    C0, D0, E0, F0, G0, H0, I0, J0, K0, L0, M0, N0,
    O0, P0, Q0;

    /**
     * The aliases are the same constants, not new ones, so == and switch treat WHITESPACE and g
     * alike.
     */
    public static final TokenType WHITESPACE = g;
    public static final TokenType NEWLINE = h;
    public static final TokenType ERROR = i;
    public static final TokenType END = j;
    /** '(' after an identifier marks a call. */
    public static final TokenType BRACE = u;
    /** '@' before an identifier marks an annotation. */
    public static final TokenType PREFIX = N0;
}
