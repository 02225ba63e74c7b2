/*
 * Lists the five name forms printType can choose from; the switch there maps each constant to one
 * accessor of the type.
 */
package app.codec2;

/**
 * How DescriptorPrinter writes a type: its JVM signature (DEFAULT), its full description with type
 * arguments (FULL), its dotted qualified name (QUALIFIED), its source name (SHORT) or its simple
 * description with simple names (SIMPLE).
 */
public enum Style {
   DEFAULT,
   FULL,
   QUALIFIED,
   SHORT,
   SIMPLE
}
