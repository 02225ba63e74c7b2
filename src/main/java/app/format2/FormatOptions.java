/*
 * Mutable set of display switches for formatters, all false until set.
 */
package app.format2;

public class FormatOptions {
    public boolean showTypeParams;
    public boolean showSuperTypes;
    public boolean showBodies;
    public boolean showAnnotations;
    public boolean showModifiers;
}
