/*
 * A mutable holder of five boolean flags, where the first defaults to false and the other four to
 * true.
 */
package ast;

public final class Options {

    public boolean firstOption;

    public boolean secondOption = true;

    public boolean thirdOption = true;

    public boolean fourthOption = true;

    public boolean fifthOption = true;

    /**
     * Sets only the first and third flags, so the second, fourth and fifth keep their default of
     * true.
     */
    public Options(boolean firstOption, boolean thirdOption) {
        this.firstOption = firstOption;
        this.thirdOption = thirdOption;
    }

    public Options() {
    }

    public Options(boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption, boolean fifthOption) {
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
        this.fourthOption = fourthOption;
        this.fifthOption = fifthOption;
    }
}
