package descriptor2;

public interface Type extends Element, Descriptive {
    String getKind();
    default String getLabel() {
        return getKind();
    }
    /** Declared by both Element and Term; a type answers as a type. */
    @Override
    default boolean isClass() {
        return false;
    }

    int getDimensions();
    String getDescriptor();
    /**
     * Both implementations return the receiver when the count is unchanged.
     */
    Type withDimensions(int dimensions);

}
