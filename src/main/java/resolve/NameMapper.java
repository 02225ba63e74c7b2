/*
 * Maps constructor and call expressions to a more specific ClassType by looking up name pairs in
 * two fixed sets built from decoded strings. knownPairs holds six pairs. validPairs pairs the same
 * six first strings with one shared second string. nodeRefs turns knownPairs into a map from first
 * to second string when the class loads. chooseNode and chooseTarget return either their argument
 * or a contained expression depending on set membership, and isResolvable and isSpecial test a
 * TypeRef through ColumnRef.forType.
 */
package resolve;

import analysis.Pair;
import app.expr.ArgListExpr;
import app.expr.NewObjectNode;
import app.model.ClassType;
import app.typemodel.ColumnRef;
import app.typeref.TypeRef;
import util.collect.FlowTransforms;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NameMapper {
    private static short[] encoded = { 7983, 7972, 7987, 7972, 8043, 7977, 7972, 7979, 7970, 8043, 7948, 7979, 7985, 7968, 7970, 7968, 7991, 1689, 1694, 1668, 1702, 1681, 1692, 1669,
                         1685, 2445, 2438, 2449, 2438, 2505, 2443, 2438, 2441, 2432, 2505, 2475, 2440, 2441, 2432, 4374, 4373, 4372, 4381, 4396, 4379, 4374, 4367, 4383, 10396, 10391, 10368,
                         10391, 10456, 10394, 10391, 10392, 10385, 10456, 10418, 10393, 10371, 10388, 10394, 10387, 4466, 4473, 4451, 4468, 4474, 4467, 4416, 4471, 4474, 4451, 4467, 321,
                         330, 349, 330, 261, 327, 330, 325, 332, 261, 376, 323, 324, 345, 351, 11566, 11573, 11570, 11567, 11561, 11531, 11580, 11569, 11560, 11576, 2729, 2722, 2741, 2722,
                         2797, 2735, 2722, 2733, 2724, 2797, 2689, 2746, 2743, 2726, 7271, 7292, 7281, 7264, 7251, 7268, 7273, 7280, 7264, 4580, 4591, 4600, 4591, 4512, 4578, 4591, 4576,
                         4585, 4512, 4556, 4577, 4577, 4578, 4587, 4591, 4576, 5141, 5144, 5144, 5147, 5138, 5142, 5145, 5153, 5142, 5147, 5122, 5138, 2585, 2574, 2563, 2586, 2570, 2592,
                         2569, 9366, 9373, 9354, 9373, 9426, 9360, 9373, 9362, 9371, 9426, 9394, 9353, 9361, 9374, 9369, 9358 };
    /**
     * encoded is declared above these sets, so it is initialized before decode runs here; moving
     * it below would make decode read null during class loading. The same slice and key always
     * yield the same string, which is how validPairs repeats knownPairs' first strings.
     */
    public static Set<Pair<String, String>> knownPairs = FlowTransforms.setOf(new Pair<>(decode(0, 17, 8005), decode(17, 25, 1776)),
                                                                  new Pair<>(decode(25, 39, 2535), decode(39, 48, 4474)),
                                                                  new Pair<>(decode(48, 64, 10486), decode(64, 75, 4374)),
                                                                  new Pair<>(decode(75, 90, 299), decode(90, 100, 11613)),
                                                                  new Pair<>(decode(100, 114, 2755), decode(114, 123, 7173)),
                                                                  new Pair<>(decode(123, 140, 4494), decode(140, 152, 5239))),
          validPairs = FlowTransforms.setOf(new Pair<>(decode(0, 17, 8005), decode(152, 159, 2671)),
                                            new Pair<>(decode(25, 39, 2535), decode(152, 159, 2671)),
                                            new Pair<>(decode(48, 64, 10486), decode(152, 159, 2671)),
                                            new Pair<>(decode(75, 90, 299), decode(152, 159, 2671)),
                                            new Pair<>(decode(100, 114, 2755), decode(152, 159, 2671)),
                                            new Pair<>(decode(123, 140, 4494), decode(152, 159, 2671)));
    /**
     * Filled once by the static block below and not changed by any method in this class.
     */
    public static Map<String, String> nodeRefs;

    static {
        // Runs after the field initializers above, so knownPairs is already built when it is read.
        // If two pairs shared a first string, the one iterated later would overwrite the earlier
        // entry.
        nodeRefs = new HashMap<>();
        for (Pair<String, String> entry : knownPairs)
            nodeRefs.put(entry.first, entry.second);
    }

    /**
     * Returns the single argument instead of the node only when three checks pass: there is
     * exactly one argument, the pair (info name, source name) is in validPairs, and the argument's
     * declared kind type is compatible with info's type. Otherwise it returns the candidate
     * itself.
     */
    public static ClassType chooseNode(NewObjectNode candidate) {
        ClassType base = candidate;
        String outer = candidate.source.getName();
        TypeRef mainhidden = candidate.info;
        // Any other argument count, including zero, returns the candidate before args.get(0) is
        // reached, so that call never sees an empty list.
        if (candidate.args.size() != 1)
            return candidate;
        ClassType inner = candidate.args.get(0);
        String candidateText = mainhidden.getName();
        // The pair is ordered as (info name, outer source name), matching the (first, second)
        // order used when the sets are built.
        Pair<String, String> candidate_pair = new Pair<String, String>(candidateText, outer);
        if (NameMapper.validPairs.contains(candidate_pair))
            if (inner.getDeclaredKind().getType().isCompatibleWith(mainhidden.getType(), null))
                return candidate.args.get(0);
        return base;
    }

    /**
     * Returns invoke.head when the pair (head's declared kind name, source name) is in knownPairs,
     * otherwise invoke itself. Unlike chooseNode, it checks neither the argument count nor type
     * compatibility.
     */
    public static ClassType chooseTarget(ArgListExpr invoke) {
        ClassType base = invoke;
        String outer = invoke.source.getName();
        String typeName = invoke.head.getDeclaredKind().getName();
        Pair<String, String> candidate_pair = new Pair<String, String>(typeName, outer);
        if (NameMapper.knownPairs.contains(candidate_pair))
            return invoke.head;
        return base;
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }

    /**
     * True exactly when ColumnRef.forType returns an entry for the target's type.
     */
    public static boolean isResolvable(TypeRef target) {
        if (ColumnRef.forType(target.getType()) == null)
            return false;
        return true;
    }

    /**
     * True in every case where isResolvable is true, and also when the target's name equals one
     * further decoded string.
     */
    public static boolean isSpecial(TypeRef target) {
        if (ColumnRef.forType(target.getType()) != null)
            return true;
        // The ColumnRef check runs first, so the name is compared only when no entry exists.
        // equals is called on target.getName(), so a null name throws here in that case.
        if (target.getName().equals(decode(159, 175, 9468)))
            return true;
        return false;
    }
}
