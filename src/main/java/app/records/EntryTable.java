/*
 * Parses a block of records from a ByteReader into a map from Filter to lists of Pipeline entries,
 * then writes or visits them. The constructor walks the records starting at position 8. Each
 * record holds a one-byte filter code, a constant whose layout depends on the filter's kind, a
 * path of two-byte steps, a type index resolved through the descriptor table, and a run of
 * attributes. A single running offset is threaded through every step, so each field is read where
 * the previous one ended. findEntries merges the lists for several filters, and apply and onResult
 * walk every entry.
 */
package app.records;

import analysis.Pair;
import annotation.Pipeline;
import app.format2.ItemList;
import app.output.CodeWriter;
import app.serial.SignatureParser;
import app.serial.Table;
import app.typemodel.Type;
import analysis.Checks;
import errors.ClassFormatException;
import app.io.ByteReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class EntryTable extends BaseNode {
  /**
   * HashMap order decides which filter's list apply and onResult handle first. Within one list,
   * entries keep the order they were read in.
   */
  public Map<Filter, List<Pipeline>> entries= new HashMap<>();
  public final int count;

  public EntryTable(ByteReader reader, Table descriptor) {
    // The count comes from the int at position 2 and the record total from the unsigned short at
    // position 6, so records begin at 8, just after that short.
    this.count= reader.readInt(2L);
    int size= reader.readUnsignedShort(6L);

    Long offset= Long.valueOf(8L);
    Map<Filter, List<Pipeline>> map= this.entries;
    for (int i= 0; i < size; i++) {
      Pair<Long, Constant> target;
      short key= reader.readByte(offset.longValue());
      offset= Long.valueOf(offset.longValue() + 1L);
      Filter filter= (Filter)Filter.BY_CODE.get(Short.valueOf(key));
      // An unknown filter code aborts the whole table rather than skipping the record, because the
      // size of its constant could not be known.
      if (filter == null) throw new ClassFormatException(3);

      // The layout of the constant that follows depends on the filter's kind
      switch (Checks.kindOf(filter.kind)) {
        case 0:
          // Each case yields a Pair of the offset just past the constant and the constant itself.
          // For example, case 1 at offset 9 reads two bytes and leaves 11.
          target= new Pair(Long.valueOf(offset.longValue() + 1L), new Constant.ShortValue(reader.readByte(offset.longValue())));
          break;
        case 1:
          target= new Pair(Long.valueOf(offset.longValue() + 2L), new Constant.IntValue(reader.readUnsignedShort(offset.longValue())));
          break;
        case 2:
          target= new Pair(Long.valueOf(offset.longValue() + 1L + 1L), new Constant.ShortPair(reader.readByte(offset.longValue()),
              reader.readByte(offset.longValue() + 1L)));
          break;
        case 3:
          // A null constant takes no bytes, so the offset passes through unchanged.
          target= new Pair(offset, Constant.NullValue.INSTANCE);
          break;
        case 4:
          target= new Pair(Long.valueOf(offset.longValue() + 1L), new Constant.ShortRef(reader.readByte(offset.longValue())));
          break;
        case 5:
          target= new Pair(Long.valueOf(offset.longValue() + 2L), new Constant.IntRef(reader.readUnsignedShort(offset.longValue())));
          break;
        case 6: {
          // A member list is an unsigned-short count followed by six-byte triples. For example, a
          // count of 2 at offset 9 puts the triples at 11 and 17 and ends at 23.
          int tableLength= reader.readUnsignedShort(offset.longValue());
          offset= Long.valueOf(offset.longValue() + 2L);
          ArrayList<Constant.MemberRef> arrayList= new ArrayList<>();
          for (int j= 0; j < tableLength; j++) {
            int container= reader.readUnsignedShort(offset.longValue());
            int name= reader.readUnsignedShort(offset.longValue() + 2L);
            int signature= reader.readUnsignedShort(offset.longValue() + 2L + 2L);
            offset= Long.valueOf(offset.longValue() + 2L + 2L + 2L);
            arrayList.add(new Constant.MemberRef(container, name, signature));
          }
          target= new Pair(offset, new Constant.MemberList(arrayList));
          break;
        }
        case 7:
          target= new Pair(Long.valueOf(offset.longValue() + 2L), new Constant.ClassRef(reader.readUnsignedShort(offset.longValue())));
          break;
        case 8:
          target= new Pair(Long.valueOf(offset.longValue() + 2L), new Constant.StringRef(reader.readUnsignedShort(offset.longValue())));
          break;
        case 9:
          // Three bytes are read here: an unsigned short, then one byte at +2.
          target= new Pair(Long.valueOf(offset.longValue() + 2L + 1L), new Constant.HandleRef(reader
                  .readUnsignedShort(offset.longValue()), reader.readByte(offset.longValue() + 2L)));
          break;
        default:
          throw new ClassFormatException(3);
      }

      Constant constant= (Constant)target.second;
      Long tmp= (Long)target.first;
      // The byte at the end of the constant is the path length, and the steps start just after it.
      offset= Long.valueOf(tmp.longValue() + 1L);
      short pathLength= reader.readByte(tmp.longValue());
      List list= new ArrayList<>();
      // Every step is two bytes, a kind and then an argument, and both are consumed even when only
      // kind 3 uses the argument.
      for (int ordinal= 0; ordinal < pathLength; ordinal++) {
        long l= offset.longValue();
        offset= Long.valueOf(l + 1L);
        short pathKind= reader.readByte(l);
        l= offset.longValue();
        offset= Long.valueOf(l + 1L);
        short argIndex= reader.readByte(l);
        Object step;
        switch (pathKind) {
          case 0:
            step= DefaultMode.INSTANCE;
            break;
          case 1:
            step= AltMode.INSTANCE;
            break;
          case 2:
            step= BaseVisitor.INSTANCE;
            break;
          case 3:
            step= new ExtractionFlags(argIndex);
            break;
          // The offset has already moved past both bytes before continue, so later fields stay
          // aligned.
          default:
            // unknown kinds are skipped
            continue;
        }
        list.add(step);
      }
      ItemList itemList= new ItemList(list, 3);
      // After the path come a two-byte type index and a two-byte attribute count. value tracks the
      // position from here on.
      int typeIndex= reader.readUnsignedShort(offset.longValue());
      long value= offset.longValue() + 2L;
      Type type= SignatureParser.parseType(descriptor.constAt(typeIndex).text, descriptor);
      int count= reader.readUnsignedShort(value);
      value+= 2L;
      LinkedHashMap linkedHashMap= new LinkedHashMap<>();
      // readInto returns the offset after each attribute and fills the map in read order.
      for (int j= 0; j < count; j++)
        value= AttributeReader.readInto(reader, value, descriptor, linkedHashMap);
      Pipeline entry= new Pipeline(filter, constant, itemList, type, linkedHashMap);
      // The next record starts where the last attribute ended.
      offset= Long.valueOf(value);
      // Records that share a filter are appended to one list instead of replacing it.
      List<Pipeline> mapping= map.get(filter);
      if (mapping == null) {
        mapping= new ArrayList<>();
        map.put(filter, mapping);
      }
      mapping.add(entry);
    }
  }

  /**
   * Returns null when none of the given filters has entries. If exactly one matches, the stored
   * list itself is returned, so changing it changes the table. With more matches, a new list is
   * built in argument order: filters A (2 entries), B (none) and C (1 entry) give a 3-element list
   * with A's first. A filter passed twice is added twice.
   */
  public List findEntries(Filter... filter) {
    boolean first= true;
    List<Pipeline> found= null;
    for (Filter filter1 : filter) {
      List<Pipeline> list= this.entries.get(filter1);
      if (list != null) {
        if (first) {
          first= false;
          found= list;
          continue;
        }
        List<Pipeline> copy= new ArrayList<>(found);
        copy.addAll(list);
        found= copy;
      }
    }
    return found;
  }

  @Override
  public CodeWriter apply(CodeWriter writer) {
    for (List<Pipeline> list : this.entries.values()) {
      for (Pipeline entry : list) {
        entry.writeTo(writer);
        writer.writeSeparator();
      }
    }
    return writer;
  }

  @Override
  public long getLength() {
    // The length is count plus 6 (8 minus 2).
    return this.count + 8L - 2L;
  }

  @Override
  public void onResult(androidx.activity.result.d_2 visitor) {
    for (List<Pipeline> list : this.entries.values()) {
      for (Pipeline entry : list) entry.visitEntries(visitor);
    }
  }
}
