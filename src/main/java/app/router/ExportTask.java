/*
 * Exports registry components to dex files, resets types in expression trees, and decodes a binary
 * resource stream into a member table. execute takes the components from ComponentCache.lock,
 * picks an output file name that does not clash with an existing one for each, interns every class
 * into a DexPool and writes it. filter walks a node tree and rewrites the types of some literal
 * and constant nodes. decode reads a header and then a run of entries, each with its own string
 * arrays and typed chunks, turning the records in them into MemberRef objects tied to a ClassInfo.
 * All text labels come from decodeString slicing the shared stringData table.
 */
package app.router;





import format.Formats;

import parser.DataReader;
import parser.ReaderState;

import entries.ClassInfo;
import entries.MemberRef;

import app.codec.ValueCursor;

import text.Descriptors;


import sorting.Ranks;


import app.util3.ByteReader;

import app.collect2.Utils;

import app.format2.ItemList;

import app.activity.ComponentCache;

import app.registry.ComponentRegistry;






import app.expr2.BaseNode;
import app.expr2.ConstantNode;
import app.expr2.Literal;

import descriptor3.TypeDescriptor;

import app.rewrite.NodeRewriter;

import jadx.api.ResourcesLoader;

import app.store.SelectionPolicy;

import flowgraph.FlowGraph;


import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.writer.io.FileDataStore;
import com.android.tools.smali.dexlib2.writer.pool.DexPool;
import com.android.tools.smali.util.ExceptionWithContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ExportTask
    implements ResourcesLoader.ResourceDecoder<Object>,
        SelectionPolicy.Callback,
        FlowGraph.EdgeFilter {
  /**
   * The constructor ignores its argument and the class has no instance fields, so these four
   * instances behave identically.
   */
  public static final ExportTask zeroTask = new ExportTask(0);
  public static final ExportTask oneTask = new ExportTask(1);
  public static final ExportTask twoTask = new ExportTask(2);
  public static final ExportTask threeTask = new ExportTask(3);

  /**
   * args[0] is the parent directory. Each component in ComponentCache.lock becomes one
   * exported file, numbered from 1. A null item list throws NullPointerException before anything
   * is written.
   */
  public void execute(final String[] args) {
    // args must hold at least one element, or an ArrayIndexOutOfBoundsException is thrown before
    // any work.
    final String targetPath = args[0];
    final File parentDirect = new File(targetPath);
    ItemList itemList = ComponentCache.lock;
    Objects.requireNonNull(itemList);
    int index2 = 0;
    for (ComponentRegistry component : (List<ComponentRegistry>) itemList.getItems()) {
      // currentIndex is the one-based number of this component: the first component gets 1, the
      // second 2, and so on.
      final int currentIndex = index2 + 1;
      // index2 can go negative only by wrapping past Integer.MAX_VALUE components.
      // throwArithmetic is expected to throw, and the following throw null ends the path for
      // the compiler.
      if (index2 < 0) {
        Utils.throwArithmetic();
        throw null;
      }
      final Object indexString = currentIndex;
      // The base name is a decoded prefix followed by the component number, so each component
      // starts from a different candidate name.
      String componentDirName = NodeRewriter.concat(decodeString(0, 7, 9838), indexString);
      // The suffix is kept separate so that any text added on a clash goes between the number and
      // the suffix, not after the suffix.
      final String directSuffix = decodeString(7, 11, 8453);
      String childDirName = NodeRewriter.concat(componentDirName, directSuffix);
      File childDir = new File(parentDirect, childDirName);
      // extend the name until it no longer clashes with an existing entry
      while (childDir.exists()) {
        // Each clash appends one more decoded fragment to the base name, so the name grows by one
        // fragment per retry until no entry with that name exists.
        componentDirName = NodeRewriter.concat(componentDirName, decodeString(11, 13, 5725));
        String iterChildDirName = NodeRewriter.concat(componentDirName, directSuffix);
        childDir = new File(parentDirect, iterChildDirName);
      }
      String path = childDir.getAbsolutePath();
      // component.meta configures the pool; every class of this component is interned into this
      // one pool and written as a single file.
      DexPool exporter = new DexPool(component.meta);
      // A class that the registry holds twice aborts the export of this registry.
      HashSet<String> seenClasses = new HashSet<>();
      for (ClassDef member : component.entries) {
        String version = member.getType();
        // HashSet.add returns false when the type descriptor was already seen.
        if (!seenClasses.add(version)) {
          final Object[] message = {version};
          final String msg = decodeString(191, 225, 2988);
          // ExceptionWithContext formats msg with the duplicate type as its argument, and this
          // propagates out of execute, stopping all later components.
          throw new ExceptionWithContext(msg, message);
        }
        exporter.internClass(member);
      }
      File file = new File(path);
      // Written only after every class is interned. A refused class leaves no file for this
      // component, but earlier components stay written.
      try {
        exporter.writeTo(new FileDataStore(file));
      } catch (IOException e) {
        // A write failure is rethrown unchecked, so components after this one are not exported
        // either.
        throw new RuntimeException(e);
      }
      // index2 advances only after this component's file is written.
      index2 = currentIndex;
    }
    final String tag = decodeString(225, 229, 820);
    // The closing message appears only when every component was written without an exception.
    ByteReader.showMessage(tag, 0, 2);
  }

  /**
   * Always returns 0 after changing node types in place; the whole tree, root included, is visited
   * once.
   */
  @Override
  public int filter(BaseNode root) {
    // The root is appended so that it is processed along with its descendants.
    List<BaseNode> nodes = root.collectDescendants(true);
    nodes.add(root);
    for (BaseNode node : nodes) {
      int nl = node.nodeType;
      // Level-12 nodes get an uninitialized type. Level-3 constants of the int type family get
      // the narrowest type their value allows again.
      if (nl == 12) {
        ((Literal) node).type = TypeDescriptor.UNINITIALIZED;
      } else if (nl == 3) {
        ConstantNode cn = (ConstantNode) node;
        // The new ConstantNode is built only to read its type, from the same int value and
        // boolPermitted flag; only nodes whose type category is 2 are changed.
        if (cn.type.category == 2) cn.type = new ConstantNode(cn.getIntValue(), cn.boolPermitted, null).type;
      }
    }
    return 0;
  }

  /**
   * Events are ignored.
   */
  @Override
  public void accept(Object event) {}

  /**
   * kind is not stored; all instances are equivalent.
   */
  public ExportTask(int kind) {}

  /**
   * Builds a string of end - start chars, each taken from stringData at start + i and XORed with
   * key; for example start 7 and end 11 give a 4-char string. start must not exceed end.
   */
  private static String decodeString(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) (stringData[start + i] ^ key);
    }
    return new String(chars);
  }

  /**
   * Shared table read only through decodeString; each caller names its slice as a start and end
   * index together with the key that decodes it.
   */
  private static short[] stringData =
      new short[] {
        9741, 9730, 9743, 9757, 9757, 9739, 9757, 8491, 8545, 8544, 8573, 5634, 5689, 5501, 5446,
        5453, 5456, 5464, 5453, 5451, 5468, 5453, 5452, 5384, 5473, 5479, 5485, 5456, 5451, 5453,
        5464, 5468, 5441, 5447, 5446, 7516, 7524, 7549, 7525, 7544, 7521, 7549, 7540, 7473, 7541,
        7540, 7543, 7544, 7551, 7544, 7525, 7544, 7550, 7551, 7522, 7473, 7543, 7550, 7523, 7473,
        7543, 7544, 7540, 7549, 7541, 7473, 7476, 7522, 7484, 7471, 7476, 7522, 5466, 5473, 5501,
        5482, 5484, 5472, 5480, 5473, 5478, 5493, 5482, 5483, 5423, 5501, 5482, 5481, 5482, 5501,
        5482, 5473, 5484, 5482, 5423, 5499, 5494, 5503, 5482, 5429, 5423, 5418, 5483, 80, 120, 105,
        117, 114, 121, 61, 56, 110, 61, 117, 124, 110, 61, 115, 114, 61, 116, 115, 110, 105, 111,
        104, 126, 105, 116, 114, 115, 110, 49, 61, 127, 104, 105, 61, 117, 124, 110, 61, 105, 111,
        100, 61, 127, 113, 114, 126, 118, 110, 51, 2389, 2413, 2420, 2412, 2417, 2408, 2420, 2429,
        2360, 2428, 2429, 2430, 2417, 2422, 2417, 2412, 2417, 2423, 2422, 2411, 2360, 2430, 2423,
        2410, 2360, 2421, 2429, 2412, 2416, 2423, 2428, 2360, 2365, 2411, 2357, 2342, 2365, 2411,
        3055, 3008, 3021, 3039, 3039, 2956, 2953, 3039, 2956, 3012, 3021, 3039, 2956, 3021, 3008,
        3038, 3017, 3021, 3016, 3029, 2956, 3022, 3017, 3017, 3010, 2956, 3013, 3010, 3032, 3017,
        3038, 3010, 3017, 3016, 880, 859, 858, 849, 1777, 1744, 1739, 1695, 1758, 1695, 1739, 1758,
        1757, 1747, 1754, 1695, 1756, 1751, 1738, 1745, 1748, 7588, 7583, 7572, 7561, 7553, 7572,
        7570, 7557, 7572, 7573, 7633, 7557, 7568, 7571, 7581, 7572, 7633, 7577, 7572, 7568, 7573,
        7572, 7555, 7633, 7554, 7576, 7563, 7572, 9427, 9458, 9460, 9464, 9459, 9458, 9399, 9458,
        9445, 9445, 9464, 9445, 9389, 9399, 6001, 5962, 5953, 5980, 5972, 5953, 5959, 5968, 5953,
        5952, 5892, 5972, 5957, 5959, 5967, 5957, 5955, 5953, 5892, 5964, 5953, 5957, 5952, 5953,
        5974, 5892, 5975, 5965, 5982, 5953, 5315, 5327, 5279, 5248, 5276, 5254, 5275, 5254, 5248,
        5249, 5333, 5327, 5343, 5271, 6680, 6693, 6701, 6712, 6718, 6697, 6712, 6713, 6781, 6697,
        6692, 6701, 6712, 6670, 6697, 6703, 6708, 6707, 6714, 6702, 6781, 6702, 6697, 6703, 6708,
        6707, 6714, 6781, 6701, 6706, 6706, 6705, 5854, 5859, 5867, 5886, 5880, 5871, 5886, 5887,
        5819, 5872, 5886, 5858, 5832, 5871, 5865, 5874, 5877, 5884, 5864, 5819, 5864, 5871, 5865,
        5874, 5877, 5884, 5819, 5867, 5876, 5876, 5879, 5796, 5791, 5780, 5769, 5761, 5780, 5778,
        5765, 5780, 5781, 5841, 5765, 5768, 5761, 5780, 5841, 5762, 5761, 5780, 5778, 5841, 5785,
        5780, 5776, 5781, 5780, 5763, 5841, 5762, 5784, 5771, 5780, 4871, 4874, 4867, 4886, 4947,
        4880, 4891, 4870, 4893, 4888, 4959, 4947, 4865, 4886, 4864, 4930, 9337, 9329, 9317, 9340,
        217, 208, 196, 221, 2189, 2177, 2197, 2188, 6988, 7004, 6992, 6980, 7005, 8228, 8228, 8244,
        8248, 8236, 8245, 3669, 3669, 3669, 3653, 3657, 3677, 3652, 1289, 1309, 1284, 9275, 5845,
        2825, 2838, 2908, 2900, 2882, 2884, 2908, 7701, 7709, 7701, 7693, 7691, 638, 618, 615, 628,
        609, 611, 6438, 6443, 6456, 6445, 6447, 6509, 6508, 6513, 6510, 6498, 6511, 9178, 9156,
        9160, 9157, 9157, 5497, 5485, 8433, 8437, 2626, 2653, 2624, 2630, 2418, 2431, 2416, 2426,
        5053, 3442, 850, 2282, 2258, 2256, 2249, 2201, 2266, 2262, 2263, 2271, 2256, 2270, 2201,
        2249, 2264, 2251, 2250, 2256, 2263, 2270, 1023, 962, 970, 991, 985, 974, 991, 990, 922,
        991, 980, 974, 968, 963, 922, 969, 974, 987, 968, 974, 1579, 1574, 1583, 1594, 1663, 1596,
        1591, 1578, 1585, 1588, 1651, 1663, 1581, 1594, 1580, 1647
      };

  /**
   * Reads the whole stream into state.table and returns it, with members sorted. Any failure,
   * including IOException, leaves through sneakyThrow unchanged.
   */
  @Override
  public Object decode(long length, InputStream stream) {
    try {
      // All labels are decoded once per call, before reading starts; they serve as check labels,
      // error text and fragments of the output values.
      final String fmt3 = decodeString(229, 246, 1727);
      final String fmt4 = decodeString(246, 274, 7665);
      final String fmt5 = decodeString(274, 288, 9367);
      final String fmt6 = decodeString(288, 318, 5924);
      final String fmt7 = decodeString(318, 332, 5359);
      final String fmt8 = decodeString(332, 364, 6749);
      final String fmt10 = decodeString(364, 395, 5787);
      final String fmt11 = decodeString(395, 427, 5873);
      final String fmt12 = decodeString(427, 443, 4979);
      final String fmt14 = decodeString(443, 447, 9237);
      final String fmt15 = decodeString(447, 451, 180);
      final String fmt16 = decodeString(451, 455, 2277);
      final String fmt17 = decodeString(455, 460, 6964);
      final String fmt18 = decodeString(460, 466, 8284);
      final String fmt19 = decodeString(466, 473, 3629);
      final String fmt20 = decodeString(473, 476, 1389);
      final String fmt21 = decodeString(476, 477, 9283);
      final String fmt22 = decodeString(477, 478, 5795);
      final String fmt23 = decodeString(478, 480, 2938);
      final String fmt24 = decodeString(480, 485, 2864);
      final String fmt26 = decodeString(485, 490, 7801);
      final String fmt27 = decodeString(490, 496, 518);
      final String fmt28 = decodeString(496, 501, 6474);
      final String fmt29 = decodeString(501, 507, 6403);
      final String fmt30 = decodeString(507, 512, 9129);
      final String fmt31 = decodeString(512, 514, 5405);
      final String fmt32 = decodeString(514, 516, 8322);
      final String fmt33 = decodeString(516, 520, 2610);
      final String fmt34 = decodeString(520, 524, 2334);
      final String fmt35 = decodeString(524, 525, 5074);
      final String fmt36 = decodeString(525, 526, 3333);
      final String fmt37 = decodeString(526, 527, 826);
      final String fmt38 = decodeString(527, 546, 2233);
      final String fmt39 = decodeString(546, 566, 954);
      final String fmt42 = decodeString(566, 582, 1631);
      DataReader r = new DataReader(stream);
      ReaderState state = new ReaderState();
      // ReaderState holds the reader and the table that is filled and returned.
      state.reader = r;
      state.reader.expect(2, fmt3);
      state.reader.expect(12, fmt4);
      // A 4-byte field read only to advance past it.
      state.reader.readU4();
      // arraySize sets how many entries the loop below reads.
      int arraySize = state.reader.readU4();
      // The returned array is not kept here; the call advances the reader past it.
      state.readStringArray();
      for (int i = 0; i < arraySize; i++) {
        // Captured before the entry header because the size and both array offsets in the header
        // are relative to this position.
        final long absoluteOffset = state.reader.position;
        state.reader.expect(512, fmt3);
        int key = state.reader.readU2();
        // Only the two header sizes 284 and 288 are accepted; the 288 form carries one extra
        // 4-byte field, read further down.
        if (key != 284 && key != 288) {
          final String message =
              androidx.activity.result.e_2.a(fmt5, fmt6, fmt7)
                  .append(Long.toHexString(state.reader.position))
                  .toString();
          throw new IOException(message);
        }
        // Masking makes the size unsigned, so a raw -1 becomes 4294967295 and not a negative size;
        // for an entry at 0x100 with size 0x200, entrySize is 0x300.
        final long entrySize = absoluteOffset + (state.reader.readU4() & 4294967295L);
        int version = state.reader.readU4();
        // The name occupies a fixed 256-byte field, and trim drops any padding around it.
        String fileName =
            new String(state.reader.readBytes(256), DataReader.CHARSET).trim();
        long flagsOffset = absoluteOffset + state.reader.readU4();
        state.reader.readU4();
        long chunkOffset = absoluteOffset + state.reader.readU4();
        state.reader.readU4();
        if (key == 288) {
          state.reader.readU4();
        }
        String[] flags = null;
        String[] versions = null;
        // Each array stays null when its offset is 0, and the member lookups below then throw
        // IOException for that entry.
        if (flagsOffset != 0L) {
          state.reader.jump(flagsOffset, fmt8);
          flags = state.readStringArray();
        }
        if (chunkOffset != 0L) {
          state.reader.jump(chunkOffset, fmt10);
          versions = state.readStringArray();
        }
        // Set for each entry, so after the loop it holds the name of the last entry read.
        state.table.className = fileName;
        // Chunks run until the entry end. An id of 0 consumes only its 2 id bytes before the next
        // read; any id other than 513/514 is skipped by its declared chunk size.
        while (state.reader.position < entrySize) {
          long chunkStart = state.reader.position;
          int id = state.reader.readU2();
          if (id == 0) continue;
          switch (id) {
            default:
              state.reader.readU2();
              // The declared size counts from chunkStart, and 8 bytes (2 id, 2 header, 4 size) are
              // already read, hence minus 8; a chunk of size 24 skips 16 more bytes.
              state.reader.skip((state.reader.readU4() & 4294967295L) - 8L);
              break;
            case 514:
              // This chunk is read only to advance past it: fixed fields, then attrCount 4-byte
              // values, none kept.
              state.reader.expect(16, fmt11);
              state.reader.readU4();
              state.reader.readU1();
              state.reader.skip(3L);
              int attrCount = state.reader.readU4();
              for (int k = 0; k < attrCount; k++) {
                state.reader.readU4();
              }
              break;
            case 513:
              state.reader.readU2();
              state.reader.readU4();
              // fFalgs is a one-based index into flags, used for every member in this chunk; 0 or
              // a value past flags.length fails the check in the loop below.
              final int fFalgs = state.reader.readU1();
              int methodFlags = state.reader.readU1();
              if (methodFlags != 0) {
                // fail is expected to throw, and throw null ends the path for the compiler.
                state.reader.fail(fmt42, 0, methodFlags);
                throw null;
              }
              state.reader.expect(0, fmt12);
              var bcSize = state.reader.readU4();
              // exceptionSize is an absolute position, relative to chunkStart, where the entry
              // records begin.
              var exceptionSize = chunkStart + state.reader.readU4();
              long innerStart = state.reader.position;
              int innerSize = state.reader.readU4();
              // Each offset takes 4 bytes, so the count cannot exceed the bytes left divided by 4;
              // with 40 bytes left, 10 is the limit. This bounds the array allocated below.
              if (bcSize < 0 || bcSize > (entrySize - innerStart) / 4) {
                throw new IOException(
                    "Entry count " + bcSize + " out of range at 0x"
                        + Long.toHexString(innerStart));
              }
              ClassInfo descriptor = new ClassInfo();
              state.reader.readU2();
              state.reader.readU2();
              descriptor.language = state.readString();
              descriptor.country = state.readString();
              int mask = state.reader.readU1();
              state.reader.readU1();
              var osLengthId = state.reader.readU2();
              if (osLengthId != 0) {
                // Six known codes map to fixed labels; any other nonzero code gives the number
                // followed by fmt20, so 213 becomes 213 followed by that suffix. A code of 0
                // leaves density unset.
                descriptor.density =
                    osLengthId == 120
                        ? fmt14
                        : osLengthId == 160
                            ? fmt15
                            : osLengthId == 240
                                ? fmt16
                                : osLengthId == 320
                                    ? fmt17
                                    : osLengthId == 480
                                        ? fmt18
                                        : osLengthId == 640
                                            ? fmt19
                                            : osLengthId + fmt20;
              }
              state.reader.readU1();
              state.reader.readU1();
              state.reader.readU1();
              state.reader.readU1();
              var nameId = state.reader.readU2();
              var midId = state.reader.readU2();
              // Both values must be nonzero; they are joined with fmt21 between them.
              if (nameId != 0 && midId != 0) {
                descriptor.screenSize = nameId + fmt21 + midId;
              }
              var userId = state.reader.readU2();
              if (userId != 0) descriptor.sdkVersion = Descriptors.concat(fmt22, userId);
              state.reader.readU2();
              var sourceId = state.reader.readU1();
              state.reader.readU1();
              var dpi = state.reader.readU2();
              var density = state.reader.readU2();
              var sizeId = state.reader.readU2();
              if (sourceId != 0) {
                // Codes 1, 2, 3, 4, 64 and 128 map to fixed labels; any other nonzero code is
                // joined after fmt23.
                descriptor.screenLayout =
                    sourceId == 1
                        ? fmt30
                        : sourceId == 2
                            ? fmt29
                            : sourceId == 3
                                ? fmt28
                                : sourceId == 4
                                    ? fmt27
                                    : sourceId == 64
                                        ? fmt26
                                        : sourceId == 128
                                            ? fmt24
                                            : Descriptors.concat(fmt23, sourceId);
              }
              String rend = fmt31;
              // Each of these three values is formatted only when nonzero, with its own pattern
              // and the shared rend fragment.
              if (dpi != 0) descriptor.smallestWidth = Formats.format(fmt32, dpi, rend);
              if (mask != 0) {
                // Codes 1 and 2 map to fixed labels; any other nonzero mask is joined after fmt35.
                descriptor.orientation =
                    mask == 1 ? fmt33 : mask == 2 ? fmt34 : Descriptors.concat(fmt35, mask);
              }
              if (density != 0) descriptor.screenWidth = Formats.format(fmt36, density, rend);
              if (sizeId != 0) descriptor.screenHeight = Formats.format(fmt37, sizeId, rend);
              // innerSize counts from innerStart, its own 4 bytes included, so this jump skips any
              // block fields not read above.
              state.reader.jump(innerStart + innerSize, fmt38);
              int[] offsets = new int[bcSize];
              for (int j = 0; j < bcSize; j++) {
                offsets[j] = state.reader.readU4();
              }
              state.reader.seek(exceptionSize, fmt39);
              for (int j = 0; j < bcSize; j++) {
                // An offset of -1 marks an absent record; j still counts it, so later ids keep
                // their position.
                if (offsets[j] == -1) {
                  continue;
                }
                state.reader.readU2();
                int memberFlags = state.reader.readU2();
                int signatureOffset = state.reader.readU4();
                if (flags == null || fFalgs < 1 || fFalgs > flags.length) {
                  throw new IOException("Type index " + fFalgs + " out of range");
                }
                if (versions == null || signatureOffset < 0 || signatureOffset >= versions.length) {
                  throw new IOException("Key index " + signatureOffset + " out of range");
                }
                var name = flags[fFalgs - 1];
                var signature = versions[signatureOffset];
                // version fills the top 8 bits, fFalgs the next 8 and j the low 16; version 0x7f,
                // fFalgs 2 and j 5 give 0x7f020005.
                var globalId = (version << 24) | (fFalgs << 16) | j;
                var idex = fileName;
                var member = new MemberRef(globalId, idex, name, signature);
                member.owner = descriptor;
                // Bit 1 selects the form with a count of (4-byte length, entry) pairs; otherwise a
                // single entry follows. Both branches consume the record's bytes so the next read
                // starts aligned.
                if ((memberFlags & 1) != 0) {
                  state.reader.readU4();
                  attrCount = state.reader.readU4();
                  List<ValueCursor> attrs = new ArrayList<>();
                  for (int k = 0; k < attrCount; k++) {
                    final var length2 = state.reader.readU4();
                    final var value = new ValueCursor(length2, state.readEntry());
                    attrs.add(value);
                  }
                } else {
                  state.readEntry();
                }
                // Every present record yields a member, whichever form it had.
                state.table.members.add(member);
              }
              break;
          }
        }
      }
      // Members gathered from all entries are ordered by Ranks.BY_OFFSET before the table is
      // returned.
      state.table.members.sort(Comparator.comparingInt(Ranks.BY_OFFSET));
      return state.table;
    } catch (Throwable ex) {
      // The returned value is never used, because sneakyThrow always throws; the throw form only
      // ends the path for the compiler.
      throw sneakyThrow(ex);
    }
  }

  // rethrows any throwable unchanged, including checked ones
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown as is, checked or
    // not, with no wrapping.
    throw (T) thrown;
  }
}
