/*
 * An immutable value for one completion entry; toString is the text shown in the list.
 */
package completion;

/**
 * One entry of the editor's completion list: the label shown, a short description, and the text
 * that replaces the typed prefix when it is chosen.
 */
public class CompletionItem {
    public final String label;
    public final String desc;
    public final String commit;

    /**
     * Choosing the entry inserts its label.
     */
    public CompletionItem(String label, String desc) {
        this(label, desc, label);
    }

    public CompletionItem(String label, String desc, String commit) {
        this.label = label;
        this.desc = desc;
        this.commit = commit;
    }

    @Override
    public String toString() {
        // Example: label "for" with description "keyword" shows as "for  keyword", with two
        // spaces; a null or empty description shows the label alone.
        return desc == null || desc.isEmpty() ? label : label + "  " + desc;
    }
}
