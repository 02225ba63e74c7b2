/*
 * Collects the qualifiers of one resource configuration as plain public strings. Each is null
 * until set, and nothing checks their contents.
 */
package entries;

/**
 * The configuration a resource entry belongs to, as qualifier texts (null when unset).
 */
public class ClassInfo {
    public String language;
    public String country;
    public String density;
    public String screenSize;
    public String sdkVersion;
    public String screenLayout;
    public String smallestWidth;
    public String orientation;
    public String screenWidth;
    public String screenHeight;
}
