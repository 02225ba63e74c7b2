/*
 * Recognizer whose error handling reads a TreeAccess source's Index. lookup fills the exception's
 * current node from the index, or a Diagnostic of the key's type and text when no node exists,
 * then delegates. throwFor raises UnexpectedNodeException unchecked. getFirstChild reads child
 * position 1 of the source.
 */
package app.tree6;

import app.parse.Diagnostic;
import app.parse.ParseException;
import app.parse.Slot;
import app.parse.Source;
import app.parse.SlotTable;
import app.parse.UnexpectedNodeException;
import errors.ErrorNames;
import recognizer.BaseRecognizer;

import java.util.regex.Pattern;

public class TreeLookup extends BaseRecognizer {
  private static short[] encodedChars = {(short) 1689, (short) 1693,
      (short) 1772, (short) 1769, (short) 1689, (short) 1770, (short) 1771,
      (short) 1689, (short) 1771, (short) 1689, (short) 1772, (short) 1769,
      (short) 1689, (short) 1770, (short) 1689, (short) 1693, (short) 6763,
      (short) 6767, (short) 6681, (short) 6763, (short) 6681, (short) 6763,
      (short) 6681, (short) 6763, (short) 6681, (short) 6710, (short) 6766,
      (short) 6681, (short) 6763, (short) 6681, (short) 6763, (short) 6681,
      (short) 6763, (short) 6763, (short) 6767, (short) 7496, (short) 7449,
      (short) 7453, (short) 7431, (short) 7431, (short) 7453, (short) 7450,
      (short) 7443, (short) 7508, (short) 3438};

  /**
   * Source tree given at construction. The overrides below read the source passed to them instead.
   */
  public TreeAccess tree;


  public TreeLookup(TreeAccess tree2, SlotTable slotTable) {
    super(slotTable);

    this.tree = tree2;
  }

  private static String decodeChars(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[start + i] ^ key);
    }
    return new String(result);
  }

  static {
    Pattern.compile(decodeChars(0, 16, 1719));
    Pattern.compile(decodeChars(16, 35, 6725));
  }

  @Override
  public Object getFirstChild(Source source) {
    // Position 1, not 0, is taken as the first child. The source must be a TreeAccess, or the cast
    // throws ClassCastException.
    return ((TreeAccess) source).childAt(1);
  }


  @Override
  public String lookup(ParseException ex, String[] names) {
    TreeAccess tree2 = (TreeAccess) ex.source;
    Index index = tree2.getTree();

    // The assignment sits inside the test, so ex.current is always set before super.lookup runs:
    // to the indexed node if there is one, or else to a new Diagnostic.
    if ((ex.current = index.getNode(ex.key)) == null) {
      ex.current = new Diagnostic(index.getType(ex.key), index.getText(ex.key));
    }

    return super.lookup(ex, names);
  }

  @Override
  public Object fail(Source source, ParseException ex,
      int errorType, Slot slot) {
    // errorType indexes ErrorNames.names, so it must be within that array's range.
    androidx.activity.result.a_2.a(decodeChars(35, 44, 7540))
        .append(ErrorNames.names[errorType]).append(decodeChars(44, 45, 3408));
    throw null;
  }

  @Override
  public Object throwFor(Source source, int key,
      Slot slot) {
    try {
      // The exception is thrown and caught only so that sneakyThrow can rethrow it unchanged. Its
      // RuntimeException return type lets the call site use throw.
      throw new UnexpectedNodeException(key, (TreeAccess) source);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so it never throws ClassCastException, and the caught
    // exception propagates as it was.
    throw (T) thrown;
  }
}
