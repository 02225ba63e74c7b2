/*
 * Writes a string on a new indented line of a jadx ICodeWriter.
 */
package emit.support;

import jadx.api.ICodeWriter;

public final class StringWriters {

    public static void writeString(ICodeWriter out, String valueAsString) {

        out.newLine();
        out.addIndent();
        out.add(valueAsString);

    }

}
