/*
 * Unchecked exception that carries a message and a cause, and whose string form adds the cause's
 * own toString after a short separator decoded from a small table.
 */
package app.config;

public class ChainedException extends RuntimeException {

    private static short[] data = new short[]{29405, 29392, 29405};
    private static String decode(int start, int end, int mask) {
        char[] script = new char[end-start];
        for (int i = 0; i < end-start; ++i) {
            script[i] = (char)(data[start+i] ^ mask);
        }
        return new String(script);
    }

    public ChainedException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String toString() {
        // With no cause, only the standard throwable text is returned and nothing is appended.
        return super.toString() + (this.getCause() == null ? "" : androidx.activity.result.a_2.a(ChainedException.decode(0, 3, 29437)).append(this.getCause().toString()).toString());
    }
}
