/*
 * Names the two ways strings may be compared: with or without regard to case.
 */
package app.collect;

/**
 * Whether strings compare with or without regard to case. The order matches
 * Strings.comparators.
 */
public enum CaseSensitivity {
   CASE_SENSITIVE,
   CASE_INSENSITIVE
}
