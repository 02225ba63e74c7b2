/*
 * A labeled component that loads a file under a label, returning text.
 */
package app.config2;

import java.io.File;

public interface FileImporter extends Labeled {
	String load(String label, File file);
}
