package app.util;

/**
 * String-building outline: three texts one after the other.
 */
public final class StringUtil {

  private StringUtil() {
  }

  public static String concat(String first, String second, String third) {
    return first + second + third;
  }
}
