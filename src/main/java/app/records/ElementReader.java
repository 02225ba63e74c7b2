package app.records;

import analysis.Pair;
import app.element.Element;
import app.io.ByteReader;
import app.serial.Table;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one annotation at an offset: the pair of the offset after it and the annotation.
 */
public final class ElementReader {
    private ElementReader() {
    }

    public static Pair<Long, Element> read(ByteReader reader, long offset, Table table) {
        List<Element> read = new ArrayList<>(1);
        long end = AttributeReader.readAnnotation(reader, offset, table, read);
        return new Pair<>(end, read.get(0));
    }
}
