/*
 * Unchecked exception with no message or fields of its own.
 */
package app.config;

public class FilterException extends RuntimeException {}
