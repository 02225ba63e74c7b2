package descriptor2;

public interface Type extends Element, Descriptive {
    String getKind();
    default String getLabel() {
        return getKind();
    }
    int getDimensions();
    String getDescriptor();
    /**
     * Both implementations return the receiver when the count is unchanged.
     */
    Type withDimensions(int dimensions);

}
