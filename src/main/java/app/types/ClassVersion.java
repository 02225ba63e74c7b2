/*
 * Maps Java release names to class-file major versions, so a class's major version can be tested
 * against the release that brought a feature.
 */
package app.types;

/** Class-file format versions by the Java release that introduced them (major version numbers). */
public enum ClassVersion {
    V1_1(45),
    V1_2(46),
    V1_3(47),
    V1_4(48),
    V1_5(49),
    V1_6(50),
    V1_7(51),
    V1_8(52),
    V9(53),
    V10(54),
    V11(55),
    V12(56),
    V13(57),
    V14(58),
    V15(59),
    V16(60),
    V17(61);

    /** The class-file major version. */
    public final int major;

    ClassVersion(int major) {
        this.major = major;
    }

    /** Whether a class of this major version may use what this version introduced. */
    public boolean isSupportedBy(int majorVersion) {
        // For example, V1_8.isSupportedBy(55) is true and V11.isSupportedBy(52) is false.
        return majorVersion >= major;
    }
}
