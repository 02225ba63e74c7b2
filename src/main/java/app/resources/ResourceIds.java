/*
 * Holds two public static int arrays of resource identifiers; final fixes the references, not the
 * elements.
 */
package app.resources;

public final class ResourceIds
{
  public static final int[] attrIds =
  {
    2130903491, 
    2130903801 };

  public static final int[] styleableIds =
  {
    16842931, 
    2130903500, 
    2130903501, 
    2130903502, 
    2130903547, 
    2130903556, 
    2130903557 };
}
