package emit.support;

public final class StringWriters {

    public static void writeString(NodeMetadata out, String valueAsString) {

        // Starts a fresh indented line before writing the text unchanged.
        out.beginLine();
        out.indent();
        out.write(valueAsString);

    }

}
