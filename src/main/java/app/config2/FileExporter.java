/*
 * A labeled component that exports a file under a label, returning text.
 */
package app.config2;

import java.io.File;

public interface FileExporter extends Labeled {
	String export(String label, File file);
}
