/*
 * Declares a logging contract. error, warn, info and debug each take a bare message, and all but
 * debug also take one, two or varargs arguments. Only error and info have a throwable form, and
 * debug adds just a one-argument form.
 */
package logapi;

/**
 * The logger API of the engine's logging facade: messages at four levels, with one, two or many
 * arguments or a throwable.
 */
public interface Logger2 {

  String getName9();

  boolean isDebugEnabled();

  void error(String s);

  void warn(String s);

  void info(String s);

  void debug(String s);

  void errorOne(String s, Object o);

  void errorBoth(String s, Object o1, Object o2);

  void errorMany(String s, Object... ops);

  void errorThrowable(String s, Throwable throwable);

  void warnOne(String s, Object o);

  void warnBoth(String s, Object o1, Object o2);

  void warnMany(String s, Object... ops);

  void infoOne(String s, Object o);

  void infoBoth(String s, Object o1, Object o2);

  void infoMany(String s, Object... ops);

  void infoThrowable(String s, Throwable throwable);

  void debugOne(String s, Object o);
}
