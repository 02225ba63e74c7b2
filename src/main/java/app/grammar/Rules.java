/*
 * Holds the walker's follow-set constants, one per class-file part in walk order, and a value type
 * that copies the walker's header result into fields.
 */
package app.grammar;

import com.android.tools.smali.smali.smaliTreeWalker;

import java.util.List;

import org.antlr.runtime.BitSet;

/**
 * The tree walker's follow sets for the parts of a class file, in the order they are walked, and
 * the class header that the first part yields.
 */
public final class Rules {
    public static final BitSet start = smaliTreeWalker.FOLLOW_I_CLASS_DEF_in_smali_file52;
    public static final BitSet declarationInfo = smaliTreeWalker.FOLLOW_header_in_smali_file54;
    public static final BitSet securityDeclarations = smaliTreeWalker.FOLLOW_methods_in_smali_file56;
    public static final BitSet compilerDeclarations = smaliTreeWalker.FOLLOW_fields_in_smali_file58;
    public static final BitSet dependencyDescriptors = smaliTreeWalker.FOLLOW_annotations_in_smali_file60;

    private Rules() {
    }

    /**
     * The class header: its type, access flags, superclass, interfaces and source file name.
     */
    public static final class DeclarationInfo {
        public final String kind;
        public final int name;
        public final String modifiers;
        public final List<String> annotations;
        public final String comment;

        /**
         * Each field takes one header value as is: name holds the access flags, modifiers the
         * superclass, annotations the interface list and comment the source file name; the list is
         * assigned directly, so it is the same list object the header holds.
         */
        public DeclarationInfo(smaliTreeWalker.header_return header) {
            this.kind = header.classType;
            this.name = header.accessFlags;
            this.modifiers = header.superType;
            this.annotations = header.implementsList;
            this.comment = header.sourceSpec;
        }
    }
}
