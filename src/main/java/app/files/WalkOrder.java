/*
 * Reordering these constants would change which directory node FileTree picks, since it goes by
 * ordinal.
 */
package app.files;

/**
 * Order of a FileTree walk; FileTree picks its directory node by the ordinal: a directory before
 * its children (TOP_DOWN) or after them (BOTTOM_UP, as deleting needs).
 */
public enum WalkOrder {
  TOP_DOWN,
  BOTTOM_UP
}
