/*
 * Builds the message in one pass. Each "%s" found from the current position takes the next
 * argument, the rest of the template is copied, and any unused arguments go in a bracketed tail.
 */
package format;

/**
 * Fills each "%s" of a template with the next argument; arguments left over are appended in
 * square brackets, and missing ones leave their "%s" as it is.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String format(String template, Object... args) {
        // A null template becomes the text null rather than an error.
        String text = String.valueOf(template);
        if (args == null) {
            // A null array is treated as one argument that names it, so it shows up in the output.
            args = new Object[] {"(Object[])null"};
        }
        // The capacity guess allows 16 characters per argument; the builder grows if more are
        // needed.
        StringBuilder sb = new StringBuilder(text.length() + 16 * args.length);
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int at = text.indexOf("%s", start);
            if (at == -1) {
                break;
            }
            // E.g. format("%s=%s", "a") gives a=%s, and format("x", 1, 2) gives x [1, 2].
            sb.append(text, start, at).append(args[i++]);
            start = at + 2;
        }
        sb.append(text, start, text.length());
        if (i < args.length) {
            sb.append(" [").append(args[i++]);
            while (i < args.length) {
                sb.append(", ").append(args[i++]);
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
