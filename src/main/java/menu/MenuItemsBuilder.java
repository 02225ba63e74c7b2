/*
 * Static builders append menu nodes to a caller's list, each labelled by a string decoded from its
 * own slice of encodedData under its own XOR key. Items land in call order, so the order of calls
 * sets the list's order. Some builders return the Stepper or Linked.Tracker they create so later
 * calls can take it: add*Stepper results go to the add*StepperCounter methods, and
 * addLinkedTracker's tracker can go to addTrackerGroupCounter or addTrackedLinked. Several
 * builders append more than one node, such as a FontSet marker before a counter or a
 * SkippingCounter after a stepper.
 */
package menu;

import callbacks.Callback;
import callbacks.Observer;

import java.util.List;

import app.core.Counter;
import app.core.FontSet;
import app.core.GroupCounter;
import app.core.Linked;
import app.core.SkippingCounter;
import app.core.Stepper;
import app.core.TerminalCounter;
import app.core.WrappedCounter;
import app.node2.Node;

public class MenuItemsBuilder {
    public static void addFirstStepperCounter(List<Node> items, Stepper operation) {
        // The (Callback) null cast picks Counter's Callback overload; operation should be a
        // Stepper from one of the add*Stepper methods.
        items.add(new Counter(0, 1, 1, 8, decodeString(0, 15, 4206), operation, (Callback) null));
    }

    public static void addOptionalStepperCounter(List<Node> items, Stepper operation) {
        // Appends two nodes: a SkippingCounter with Integer.MAX_VALUE as third argument, then a
        // Counter.
        items.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 19, decodeString(15, 48, 9961)));
        // This Counter passes 0, not 1, as its second argument, and the (Observer) null cast picks
        // the Observer overload.
        items.add(new Counter(0, 0, 1, 6, decodeString(48, 74, 8308), operation, (Observer) null));
    }

    public static void addSecondStepperCounter(List<Node> items, Stepper operation) {
        // Same shape as addFirstStepperCounter but with the label from slice 74–106.
        items.add(new Counter(0, 1, 1, 8, decodeString(74, 106, 2513), operation, (Callback) null));
    }

    public static void addTrackerGroupCounter(List<Node> items, Linked.Tracker trackerStart) {
        // The SkippingCounter goes before the GroupCounter, so the two appear in that order.
        items.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 19, decodeString(106, 132, 7111)));
        // trackerStart ties this counter to a Linked tracker, such as the one addLinkedTracker
        // returns.
        items.add(new GroupCounter(0, 1, 2, 15, decodeString(132, 151, 4303), trackerStart));
    }

    public static void addThirdStepperCounter(List<Node> items, Stepper operation) {
        // Like the other stepper counters, but its fourth argument is 3.
        items.add(new Counter(0, 1, 1, 3, decodeString(151, 164, 8839), operation, (Callback) null));
    }

    public static void addSkippingCounter(List<Node> items) {
        // Unlike the other SkippingCounters, this one passes 1 and 1 as its second and third
        // arguments.
        items.add(new SkippingCounter(0, 1, 1, 22, decodeString(164, 204, 2074)));
    }

    public static void addTerminalCounter(List<Node> items) {
        // Appends one TerminalCounter labelled from slice 204–235.
        items.add(new TerminalCounter(0, 1, 1, 10, decodeString(204, 235, 3892)));
    }

    public static void addItalicTerminalCounter(List<Node> items) {
        // The ITALIC marker goes in first so it precedes the counter in the list.
        items.add(FontSet.ITALIC);
        items.add(new TerminalCounter(0, 1, 1, 16, decodeString(235, 260, 7765)));
    }

    public static void addOptionalTerminalCounter(List<Node> items) {
        // Second argument 0 where other TerminalCounters use 1.
        items.add(new TerminalCounter(0, 0, 1, 2, decodeString(260, 284, 7084)));
    }

    public static void addRepeatedTerminalCounter(List<Node> items) {
        // The EMPTY marker precedes a TerminalCounter whose third argument is Integer.MAX_VALUE.
        items.add(FontSet.EMPTY);
        items.add(new TerminalCounter(0, 0, Integer.MAX_VALUE, 20, decodeString(284, 322, 9342)));
    }

    public static void addWrappedCounter(List<Node> items) {
        // Only WrappedCounter, and the only builder with 2 as second argument.
        items.add(new WrappedCounter(0, 2, Integer.MAX_VALUE, 7, decodeString(322, 344, 1727)));
    }

    public static Stepper addFirstStepper(List<Node> items) {
        // The stepper is returned after being appended, so callers can pass it on to a stepper
        // counter.
        Stepper step = new Stepper(0, 1, 2, 9, decodeString(344, 361, 584), 1);
        items.add(step);
        return step;
    }

    public static Stepper addDoubleStepper(List<Node> items) {
        // Last constructor argument is 2, where the other steppers use 1, and a SkippingCounter
        // follows it in the list.
        Stepper step = new Stepper(0, 1, 2, 18, decodeString(361, 389, 7281), 2);
        items.add(step);
        items.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 23, decodeString(389, 424, 5088)));
        return step;
    }

    public static Stepper addSecondStepper(List<Node> items) {
        // Same as addFirstStepper except the label slice 424–458.
        Stepper step = new Stepper(0, 1, 2, 9, decodeString(424, 458, 1953), 1);
        items.add(step);
        return step;
    }

    public static Linked.Tracker addLinkedTracker(List<Node> items) {
        // The Linked node goes into the list, but the caller gets its tracker field rather than
        // the node.
        Linked tracker = new Linked(0, 1, 2, 14, decodeString(458, 480, 6969));
        items.add(tracker);
        items.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 19, decodeString(480, 509, 2808)));
        return tracker.tracker;
    }

    public static void addTrackedLinked(List<Node> items, Linked.Tracker trackerEnd) {
        // Appends three nodes in order: a SkippingCounter, a Linked built from trackerEnd, then
        // another SkippingCounter.
        items.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 23, decodeString(509, 542, 3020)));
        items.add(new Linked(0, 1, 2, 14, decodeString(542, 564, 1807), trackerEnd));
        items.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 19, decodeString(564, 598, 1707)));
    }

    public static Stepper addThirdStepper(List<Node> items) {
        // Appends the stepper, then a SkippingCounter, and returns the stepper.
        Stepper counter = new Stepper(0, 1, 2, 4, decodeString(598, 613, 185), 1);
        items.add(counter);
        items.add(new SkippingCounter(0, 0, Integer.MAX_VALUE, 13, decodeString(613, 635, 8378)));
        return counter;
    }

    private static short[] encodedData = {4139, 4096, 4106, 4174, 4099, 4107, 4122, 4102, 4097, 4106, 4174, 4108, 4097,
            4106, 4119, 9900, 9863, 9869, 9929, 9882, 9856, 9863, 9870, 9861, 9868, 9929, 9882, 9885, 9864, 9885, 9868,
            9860, 9868, 9863, 9885, 9929, 9867, 9861, 9862, 9866, 9858, 9929, 9882, 9881, 9864, 9866, 9868, 9883, 8241,
            8218, 8208, 8276, 8199, 8221, 8218, 8211, 8216, 8209, 8276, 8199, 8192, 8213, 8192, 8209, 8217, 8209, 8218,
            8192, 8276, 8214, 8216, 8219, 8215, 8223, 2452, 2495, 2485, 2545, 2466, 2488, 2495, 2486, 2493, 2484, 2545,
            2466, 2469, 2480, 2469, 2484, 2492, 2484, 2495, 2469, 2545, 2492, 2484, 2469, 2489, 2494, 2485, 2545, 2483,
            2494, 2485, 2472, 7042, 7081, 7075, 7143, 7092, 7091, 7078, 7091, 7074, 7082, 7074, 7081, 7091, 7143, 7077,
            7083, 7080, 7076, 7084, 7143, 7092, 7095, 7078, 7076, 7074, 7093, 4234, 4257, 4267, 4335, 4284, 4283, 4270,
            4283, 4266, 4258, 4266, 4257, 4283, 4335, 4269, 4259, 4256, 4268, 4260, 8898, 8937, 8931, 8871, 8947, 8958,
            8951, 8930, 8871, 8933, 8936, 8931, 8958, 2132, 2175, 2157, 2106, 2166, 2163, 2164, 2175, 2106, 2168, 2175,
            2158, 2157, 2175, 2175, 2164, 2106, 2171, 2152, 2152, 2171, 2147, 2106, 2163, 2164, 2163, 2158, 2163, 2171,
            2166, 2163, 2144, 2175, 2152, 2106, 2168, 2166, 2165, 2169, 2161, 3943, 3908, 3925, 3927, 3921, 3910, 3860,
            3925, 3922, 3904, 3921, 3910, 3860, 3929, 3921, 3929, 3926, 3921, 3910, 3860, 3925, 3930, 3930, 3931, 3904,
            3925, 3904, 3933, 3931, 3930, 3911, 7686, 7717, 7732, 7734, 7728, 7719, 7797, 7732, 7731, 7713, 7728, 7719,
            7797, 7718, 7714, 7740, 7713, 7734, 7741, 7797, 7737, 7732, 7735, 7728, 7737, 7167, 7132, 7117, 7119, 7113,
            7134, 7052, 7118, 7113, 7114, 7107, 7134, 7113, 7052, 7109, 7105, 7132, 7104, 7113, 7105, 7113, 7106, 7128,
            7135, 9261, 9230, 9247, 9245, 9243, 9228, 9310, 9244, 9243, 9226, 9225, 9243, 9243, 9232, 9310, 9247, 9228,
            9228, 9247, 9223, 9310, 9239, 9232, 9239, 9226, 9239, 9247, 9234, 9239, 9220, 9243, 9228, 9310, 9244, 9234,
            9233, 9245, 9237, 1772, 1743, 1758, 1756, 1754, 1741, 1695, 1757, 1754, 1739, 1736, 1754, 1754, 1745, 1695,
            1746, 1754, 1746, 1757, 1754, 1741, 1740, 539, 572, 553, 570, 572, 616, 549, 557, 572, 544, 551, 556, 616,
            554, 551, 556, 561, 7202, 7173, 7184, 7171, 7173, 7249, 7170, 7192, 7199, 7190, 7197, 7188, 7249, 7170, 7173,
            7184, 7173, 7188, 7196, 7188, 7199, 7173, 7249, 7187, 7197, 7198, 7186, 7194, 5043, 5012, 4993, 5010, 5012,
            5056, 5011, 5001, 5006, 4999, 5004, 4997, 5056, 5011, 5012, 4993, 5012, 4997, 5005, 4997, 5006, 5012, 5056,
            4994, 5004, 5007, 4995, 5003, 5056, 5011, 5008, 4993, 4995, 4997, 5010, 2034, 2005, 1984, 2003, 2005, 1921,
            2002, 1992, 1999, 1990, 1997, 1988, 1921, 2002, 2005, 1984, 2005, 1988, 1996, 1988, 1999, 2005, 1921, 1996,
            1988, 2005, 1993, 1998, 1989, 1921, 1987, 1998, 1989, 2008, 7018, 6989, 7000, 6987, 6989, 6937, 6986, 6989,
            7000, 6989, 7004, 6996, 7004, 6999, 6989, 6986, 6937, 7003, 6997, 6998, 7002, 6994, 2731, 2700, 2713, 2698,
            2700, 2776, 2699, 2700, 2713, 2700, 2717, 2709, 2717, 2710, 2700, 2699, 2776, 2714, 2708, 2711, 2715, 2707,
            2776, 2699, 2696, 2713, 2715, 2717, 2698, 2975, 3000, 2989, 3006, 3000, 3052, 3007, 3000, 2989, 3000, 2985,
            2977, 2985, 2978, 3000, 3007, 3052, 2990, 2976, 2979, 2991, 2983, 3052, 3004, 3006, 2985, 3052, 3007, 3004,
            2989, 2991, 2985, 3006, 1884, 1915, 1902, 1917, 1915, 1839, 1916, 1915, 1902, 1915, 1898, 1890, 1898, 1889,
            1915, 1916, 1839, 1901, 1891, 1888, 1900, 1892, 1784, 1759, 1738, 1753, 1759, 1675, 1752, 1759, 1738, 1759,
            1742, 1734, 1742, 1733, 1759, 1752, 1675, 1737, 1735, 1732, 1736, 1728, 1675, 1755, 1732, 1752, 1759, 1675,
            1752, 1755, 1738, 1736, 1742, 1753, 234, 205, 216, 203, 205, 153, 205, 192, 201, 220, 153, 219, 214, 221,
            192, 8425, 8398, 8411, 8392, 8398, 8346, 8398, 8387, 8394, 8415, 8346, 8408, 8405, 8414, 8387, 8346, 8393,
            8394, 8411, 8409, 8415, 8392};
    private static String decodeString(int start, int end, int key) {
        // Slices run from 0 to 635 without gaps, and each produces end - start chars, so slice
        // 0–15 gives 15.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedData[start + i] ^ key);
        }
        return new String(chars);
    }
}
