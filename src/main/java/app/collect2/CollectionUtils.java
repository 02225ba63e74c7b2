/*
 * Provides list and set copies, a first-element accessor, and joinToString, which fills in
 * defaults from a bit mask and writes the items into one StringBuilder.
 */
package app.collect2;

import app.text3.Function1;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers of the Kotlin runtime: copies and joining to text.
 */
public final class CollectionUtils {

  private CollectionUtils() {
  }

  /** A new mutable list holding the elements in iteration order. */
  public static <T> List<T> toList(Iterable<? extends T> items) {
    // The copy is a new list, so later changes to it or to the source do not show in the other.
    List<T> out = new ArrayList<>();
    for (T item : items) {
      out.add(item);
    }
    return out;
  }

  /** The first element of list; NoSuchElementException when it is empty. */
  public static <T> T singleOf(List<T> list) {
    if (list.isEmpty()) {
      throw new java.util.NoSuchElementException("List is empty.");
    }
    // A list with several elements still yields only its first.
    return list.get(0);
  }

  /** A new mutable set holding the elements, keeping their first-seen order. */
  public static <T> Set<T> toSet(Iterable<? extends T> items) {
    Set<T> out = new LinkedHashSet<>();
    for (T item : items) {
      out.add(item);
    }
    return out;
  }

  /**
   * Joins the elements into text: prefix, the elements (each through transform when given)
   * separated by separator, the truncated mark once limit elements are written (a negative limit
   * writes all), then postfix. Each bit of mask replaces an argument by its default: 1 separator
   * ", ", 2 prefix "", 4 postfix "", 8 limit -1, 16 truncated "...", 32 transform none.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
      CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask) {
    // A set bit overrides whatever was passed for that argument, so callers may pass null there;
    // mask 63 uses every default.
    if ((mask & 1) != 0) {
      separator = ", ";
    }
    if ((mask & 2) != 0) {
      prefix = "";
    }
    if ((mask & 4) != 0) {
      postfix = "";
    }
    if ((mask & 8) != 0) {
      limit = -1;
    }
    if ((mask & 16) != 0) {
      truncated = "...";
    }
    if ((mask & 32) != 0) {
      transform = null;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(prefix);
    int count = 0;
    for (Object item : items) {
      // The separator is written before each element after the first, and also before the
      // truncated mark.
      if (++count > 1) {
        sb.append(separator);
      }
      // Example: items a, b and c with limit 2 and the default separator give "a, b, ..."; with
      // limit 0 the text is just the mark, with no separator.
      if (limit >= 0 && count > limit) {
        sb.append(truncated);
        break;
      }
      if (transform != null) {
        // The transform's result must be a CharSequence, or the cast throws ClassCastException.
        sb.append((CharSequence) transform.invoke(item));
      } else if (item == null || item instanceof CharSequence) {
        // A null item goes through append(CharSequence) and appears as null.
        sb.append((CharSequence) item);
      } else if (item instanceof Character) {
        // A Character is appended as its char value.
        sb.append(((Character) item).charValue());
      } else {
        sb.append(item);
      }
    }
    sb.append(postfix);
    return sb.toString();
  }
}
