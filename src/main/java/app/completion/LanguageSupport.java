package app.completion;

public final class LanguageSupport implements z4.d_2 {

 private static short[] charTable = { 7976, 7977, 7978, 7979, 7980, 7981, 7982, 7983, 7968, 7969, 7989, 7991, 8944, 8864, 8892, 8893, 8871, 8944, 8887, 8891, 8890, 8864, 8885, 8893, 8890, 8871 }; private static String decodeString(int start, int end, int key){
                char decodedString[] = new char[end - start];   for(int i = 0; i < end - start; i++) {   decodedString[i] = (char) (charTable[start + i] ^ key); }   return new String(decodedString);}


    @Override
    public z4.a_2 a() {
        return new KeywordCompleter();
    }

    @Override
    public z4.b_2 g() {
        return new HighlightAnalyzer();
    }

    @Override
    public boolean f(char ch) {
        // A char qualifies if b5.a_2.a accepts it, if it occurs in the decoded set, or if it is
        // '.'.
        boolean validChar = b5.a_2.a(ch);
        if (validChar) {
            return true;
        }
        String chars = decodeString(0, 12, 7960);
        q.d_2.n(chars, decodeString(12, 26, 8916));
        // A non-negative result from a7.n_2.F counts as a match.
        return a7.n_2.F(chars, ch, 0, false, 2) >= 0 || ch == '.';
    }

    @Override
    public z4.g_2[] c() {
        // Returns an empty array, never null.
        return new z4.g_2[0];
    }

    @Override
    public boolean e() {
        return true;
    }

    @Override
    public io.github.rosemoe.sora.widget.d_2 d() {
        return new io.github.rosemoe.sora.widget.d_2.a_2();
    }

    @Override
    public int b(String code) {
        // Returns 0 whatever code is passed.
        return 0;
    }
}
