/*
 * Parses the bytes of a JVM class file, read by name through a ResourceSource, into an ElementInfo
 * tree. parseClass reads the header and the constant pool in format order, then wraps the pool in
 * a TaggedNode that every helper uses to resolve indices. It then reads interfaces, fields,
 * methods and class attributes, and finally recurses into the nested classes listed in a
 * RangeArrayHolder attribute. readAttributes dispatches on each attribute's name to a reader for
 * that kind, and the annotation readers (readAnnotations, readNestedAnnotations, readElementValue)
 * call one another recursively. All readers share one ByteStream whose position only moves
 * forward, so the order of their calls must match the byte layout exactly, and a count of zero
 * generally yields null rather than an empty array.
 */
package app.flags;

import androidx.appcompat.widget.y_2;

import app.location.TaggedNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.field.Cookie;

import app.io.ResourceException;
import app.io.ResourceSource;

import app.model9.EmptyResult;
import app.model9.EmptyResult2;
import app.model9.ItemArrayHolder;
import app.model9.Label;
import app.model9.ListenerHolder;
import app.model9.EnumValue;
import app.model9.PageListener;
import app.model9.Params;
import app.model9.RangeArrayHolder;
import app.model9.RequestHolder;
import app.model9.Response;
import app.model9.ResultArrayHolder;
import app.model9.Edge;
import app.model9.Segment;
import app.model9.SegmentArrayHolder;
import app.model9.SegmentListHolder;
import app.model9.StringArrayHolder;
import app.model9.TypedArrayHolder;
import app.model9.WidgetArrayHolder;
import app.model9.IntMap;

import app.text5.ElementInfo;

import app.value.ByteValue;
import app.value.CharValue;
import app.value.ConstantValue;
import app.value.DoubleValue;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.LabelValue;
import app.value.LongValue;
import app.value.PairValue;
import app.value.RangeValue;
import app.value.ShortValue;
import app.value.StringValue;
import app.value.ValueNode;

import app.util7.ItemList;

import app.codec.ValueCursor;

import bytes.ByteStream;

import bytecode.format.ClassFormatException;

import classfile.ClassFile;

import descriptor.ClassDescriptor;

import text.Descriptors;

import app.attribute.Annotation;

/**
 * Has no instance state of its own; the only shared data are the static EMPTY_INTS array and the
 * encoded character table used by decodeString.
 */
public class ClassFileParser {

  /**
   * Returns null when the resource does not exist or readBytes yields null. Otherwise it consumes
   * the whole class file in order and throws ClassFormatException on a bad magic number or an
   * unknown constant tag. Nested classes are parsed by calling this method again with the same
   * source, so one call may read several resources.
   */
  public ElementInfo parseClass(
      ResourceSource resourceSource, String className) throws IOException, ResourceException {
    ElementInfo classModel = null;
    if (resourceSource.exists(className)) {
      byte[] classBytes = resourceSource.readBytes(className);
      if (classBytes != null) {
        ByteStream stream = new ByteStream(classBytes, 1);
        int magic = stream.readInt();
        // The first four bytes must be the class-file magic number; anything else stops parsing
        // before the version fields are read.
        if (magic != 0xCAFEBABE) {
          throw new ClassFormatException(
              decodeString(55, 73, 5969)
              , 5
          );
        }
        // The minor version comes before the major version in the stream, which is why they are
        // read in this order but passed to ElementInfo the other way round.
        final int minorVersion = stream.readUnsignedShort();
        final int majorVersion = stream.readUnsignedShort();
        // The pool count is one more than the number of usable slots: slot 0 is never filled, and
        // a count of 0 leaves the whole pool null. For example, a count of 5 allocates five slots
        // and reads tags for slots 1 to 4, or fewer entries if a long or double is among them.
        final int poolSize = stream.readUnsignedShort();
        ValueNode[] constants;
        if (poolSize == 0) {
          constants = null;
        } else {
          constants = new ValueNode[poolSize];
          for (int i = 1; i < poolSize; // constant pool enumerates from 1 through n-1 -- odd, isn't it?
               i++) {
            // Each entry starts with a one-byte tag that decides how many bytes follow; an
            // unrecognised tag throws, because the entry's size, and so the position of everything
            // after it, cannot be known.
            switch (stream.readByte()) {
              case 1: {
                final String str = stream.readUTF();
                constants[i] = new StringValue(str);
                break;
              }
              // Tags 3 and 4 both read four bytes; the float case reinterprets the raw bits with
              // Float.intBitsToFloat rather than converting the integer value.
              case 3: {
                int v = stream.readInt();
                constants[i] = new IntValue(v);
                break;
              }
              case 4: {
                constants[i] = new FloatValue(
                    Float.intBitsToFloat(stream.readInt())
                );
                break;
              }
              // The slot after a long or double is never assigned and stays null, so an index
              // pointing at it finds no entry.
              case 5: {
                final long v = stream.readLong();
                constants[i] = new LongValue(
                    v
                );
                i++; // uses two entries
                break;
              }
              case 6: {
                constants[i] = new DoubleValue(
                    Double.longBitsToDouble(stream.readLong())
                );
                i++; // uses two entries
                break;
              }
              // Tags 7, 19 and 20 each hold one two-byte index and share the ByteValue form;
              // attribute kind 15 later casts entries to ByteValue, so it relies on its index
              // naming one of these tags.
              case 7:
              case 19:
              case 20: {
                constants[i] = new ByteValue(stream.readUnsignedShort());
                break;
              }
              // A tag 8 entry holds the index of another constant; attribute kind 1 follows this
              // one level of indirection.
              case 8: {
                constants[i] = new LabelValue(stream.readUnsignedShort());
                break;
              }
              // These five tags share a layout of two two-byte indices stored as RangeValue; tag
              // 12 has the same layout but is kept apart as a PairValue.
              case 9:
              case 10:
              case 11:
              case 17:
              case 18: {
                constants[i] = new RangeValue(
                    stream.readUnsignedShort(),
                    stream.readUnsignedShort()
                );
                break;
              }
              case 12: {
                constants[i] = new PairValue(
                    stream.readUnsignedShort(),
                    stream.readUnsignedShort()
                );
                break;
              }
              // Tag 15 reads a single byte before its index, so its body is three bytes rather
              // than four.
              case 15: {
                constants[i] = new ShortValue(
                    stream.readByte(),
                    stream.readUnsignedShort()
                );
                break;
              }
              case 16: {
                constants[i] = new CharValue(
                    stream.readUnsignedShort());
                break;
              }
              default:
                throw new ClassFormatException(
                    decodeString(0, 27, 4121)
                    , 5
                );
            }
          }
        }
        // Every index from here on is resolved through this TaggedNode, which wraps the array just
        // filled.
        final TaggedNode constantPool = new TaggedNode(constants);

        final int accessFlags = stream.readUnsignedShort();
        final int thisClass = stream.readUnsignedShort();
        // A superclass index of 0 is allowed and gives a null name instead of a lookup on the
        // empty slot 0.
        final int superClass = stream.readUnsignedShort();
        final String thisClassName = constantPool.lookupName(thisClass);
        final String superClassName = superClass == 0 ? null : constantPool.lookupName(superClass);
        final String[] interfaceNames;
        // The interface list is a two-byte count followed by one two-byte pool index per
        // interface, resolved to names in stream order.
        final int ifaceCount = stream.readUnsignedShort();
        if (ifaceCount == 0) {
          interfaceNames = null;
        } else {
          interfaceNames = new String[ifaceCount];
          for (int i = 0; i < ifaceCount; i ++) {
            interfaceNames[i] = constantPool.lookupName(
                stream.readUnsignedShort()
            );
          }
        }
        final Cookie[] fields;
        // Each field is its flags, a name index, a descriptor index and then its attribute table;
        // the whole table must be consumed before the next field's flags can be read.
        final int fieldCount = stream.readUnsignedShort();
        if (fieldCount == 0) {
          fields = null;
        } else {
          fields = new Cookie[fieldCount];
          for (int i = 0; i < fieldCount; i ++) {
            final int fieldFlags = stream.readUnsignedShort();
            final int name = stream.readUnsignedShort();
            final int descriptor = stream.readUnsignedShort();
            final HashMap attributes = readAttributes(
                stream, constantPool
            );
            final String fieldName = constantPool.getNameOf(name);
            final String fieldDescriptor = constantPool.getNameOf(descriptor);
            fields[i] = new Cookie(
                fieldFlags,
                fieldName,
                fieldDescriptor,
                attributes
            );
          }
        }
        // Methods have the same layout as fields, but unlike fields each ClassFile also receives
        // the constant pool.
        final ClassFile[] methods;
        final int methodCount = stream.readUnsignedShort();
        if (methodCount == 0) {
          methods = null;
        } else {
          methods = new ClassFile[methodCount];
          for (int i = 0; i < methodCount; i ++) {
            final int methodFlags = stream.readUnsignedShort();
            final int name = stream.readUnsignedShort();
            final int descriptor = stream.readUnsignedShort();
            final HashMap attributes = readAttributes(
                stream, constantPool
            );
            final String methodName = constantPool.getNameOf(name);
            final String methodDescriptor = constantPool.getNameOf(descriptor);
            methods[i] = new ClassFile(
                methodFlags,
                methodName,
                methodDescriptor,
                attributes,
                constantPool
            );
          }
        }
        // The class-level attribute table is the last item read from the file; any bytes after it
        // are ignored.
        final HashMap classAttributes = readAttributes(
            stream, constantPool
        );

        classModel = new ElementInfo(
            majorVersion,
            minorVersion,
            accessFlags,
            thisClassName,
            superClassName,
            interfaceNames,
            fields,
            methods,
            classAttributes
        );

        // Nested-class entries are looked up by name among the class attributes. readAttributes
        // stores RangeArrayHolder values only for kind 20, and its Cookie entries are read here
        // through their name, owner and flags fields.
        final RangeArrayHolder innerClasses =
            (RangeArrayHolder)classModel.getAttribute(
                decodeString(27, 39, 2400)
            );

        if (innerClasses != null) {
          final Cookie[] classInfo = innerClasses.ranges;
          final ArrayList<ElementInfo> inners = new ItemList<>();
          // The "$" suffix lets the check below also accept names that extend this class name,
          // such as "a/B$C" for class "a/B", even when the entry records a different or null
          // owner.
          final String parentClassName = className + "$";

          for (final Cookie innerClassInfo : classInfo) {
            String innerClassName = (String)innerClassInfo.name;
            // An entry qualifies when it is not this class itself and either names this class as
            // its owner or starts with this class name plus "$". Entries for enclosing or
            // unrelated classes are skipped, and excluding the class's own name stops the
            // recursion from parsing it again.
            if (!className.equals(innerClassName) &&
                (
                    className.equals((String)innerClassInfo.owner) ||
                        innerClassName.startsWith(parentClassName)
                )
            ) {
              // This is a recursive call with the same source; the result is null when the nested
              // class's bytes are not available, which is handled below.
              ElementInfo inner = parseClass(
                  resourceSource, innerClassName);

              int returns = innerClassInfo.flags;
              int nameFrom;
              // nameFrom is the position of the '$' that starts the simple name. For class "a/B"
              // and entry "a/B$1", parentClassName is "a/B$", nameFrom is 3 and charAt(4) is '1',
              // a digit, so bit 0x1000 is added to the flags. Entries matched only by owner use
              // the first '$' in their own name instead.
              if (innerClassName.startsWith(parentClassName)) {
                nameFrom = className.length();
              } else {
                nameFrom = innerClassName.indexOf('$');
              }
              final char nameChar = innerClassName.charAt(nameFrom + 1);
              if (Character.isDigit(nameChar)) {
                //anonymous class
                returns |= 0x1000;
              }

              // When the nested class could not be read, a placeholder ElementInfo keeps the entry
              // in the list. It reuses the parent's kind and index values, has access flags 0, a
              // fixed decoded string as its superclass name, and null interfaces, fields, methods
              // and attributes.
              if (inner == null) {
                inner = new ElementInfo(
                    classModel.kind,
                    classModel.index,
                    0,
                    innerClassName,
                    decodeString(39, 55, 5609)
                    , null, null, null, null
                );
              }
              // The parent link and the flags are set after the recursive parse returns, so the
              // flags stored here come from this class's entry, plus the bit added above when it
              // applies.
              inner.parent = classModel;
              inner.flags = returns;
              inners.add(inner);
            }
          }

          // When no entry qualifies, children is left untouched instead of being set to an empty
          // list.
          if (!inners.isEmpty()) {
            classModel.children = inners;
          }
        }
      }
    }
    return classModel;
  }

  /**
   * Reads a two-byte count and then, for each annotation, a type-descriptor index followed by its
   * name/value pairs from readNestedAnnotations; a count of 0 returns null. Attribute kinds 5, 6,
   * 7 and 19 use it, and each call advances the shared stream past every nested value.
   */
  public y_2[] readAnnotations(
      final ByteStream stream, final TaggedNode constantPool
  ) {
    final y_2[] annotations;
    final int annotationCount = stream.readUnsignedShort();
    if (annotationCount == 0) {
      annotations = null;
    } else {
      annotations = new y_2[annotationCount];
      for (int j = 0; j < annotationCount; j ++) {
        final String desc = constantPool.getNameOf(
            stream.readUnsignedShort()
        );
        final y_2[] pairs = readNestedAnnotations(stream, constantPool);
        annotations[j] = new y_2(
            desc, pairs
        );
      }
    }
    return annotations;
  }

  /**
   * A single shared zero-length array given to kind 9 entries that have no indices, so those
   * entries get a non-null array while other empty lists in this class become null.
   */
  public static final int[] EMPTY_INTS = new int[0];

  /**
   * Reads a two-byte count and that many attributes, each a name index, a four-byte length and a
   * body, into a map keyed by attribute name; a count of 0 returns null, not an empty map. The
   * name must resolve to a tag 1 StringValue constant, or a ClassFormatException is thrown. A
   * later attribute with the same name replaces the earlier one, and kind 8 calls this method
   * again for its nested table.
   */
  public HashMap readAttributes(
      final ByteStream stream, final TaggedNode constantPool
  ) {
    final HashMap attributes;
    final int attributeCount = stream.readUnsignedShort();
    if (attributeCount == 0) {
      attributes = null;
    } else {
      attributes = new HashMap();
      for (int j = 0; j < attributeCount; j ++) {
        final int name = stream.readUnsignedShort();
        final int length = stream.readInt();
        ValueNode entry = constantPool.getEntry(name);
        if (entry.tag != 1) {
          throw new ClassFormatException(
              decodeString(435, 453, 9291)
              , 5
          );
        }
        final String attributeName = ((StringValue)entry).value;

        // resolve the attribute name to the index of its reader below
        int kind = -1;
        // Names are compared in a fixed order and the first match wins; a name that matches none
        // leaves kind at -1, which falls to the default branch.
        if (attributeName.equals(decodeString(405, 411, 4696))) {
          kind = 0;
        } else if (attributeName.equals(decodeString(392, 405, 5874))) {
          kind = 1;
        } else if (attributeName.equals(decodeString(376, 392, 8605))) {
          kind = 2;
        } else if (attributeName.equals(decodeString(367, 376, 5533))) {
          kind = 3;
        } else if (attributeName.equals(decodeString(358, 367, 627))) {
          kind = 4;
        } else if (attributeName.equals(decodeString(324, 358, 7966))) {
          kind = 5;
        } else if (attributeName.equals(decodeString(288, 324, 1147))) {
          kind = 6;
        } else if (attributeName.equals(decodeString(263, 288, 4881))) {
          kind = 7;
        } else if (attributeName.equals(decodeString(259, 263, 6828))) {
          kind = 8;
        } else if (attributeName.equals(decodeString(243, 259, 9792))) {
          kind = 9;
        } else if (attributeName.equals(decodeString(233, 243, 8369))) {
          kind = 10;
        } else if (attributeName.equals(decodeString(211, 233, 1217))) {
          kind = 11;
        } else if (attributeName.equals(decodeString(197, 211, 3898))) {
          kind = 12;
        } else if (attributeName.equals(decodeString(187, 197, 9265))) {
          kind = 13;
        } else if (attributeName.equals(decodeString(177, 187, 1593))) {
          kind = 14;
        } else if (attributeName.equals(decodeString(162, 177, 2589))) {
          kind = 15;
        } else if (attributeName.equals(decodeString(145, 162, 4300))) {
          kind = 16;
        } else if (attributeName.equals(decodeString(127, 145, 8801))) {
          kind = 17;
        } else if (attributeName.equals(decodeString(112, 127, 1302))) {
          kind = 18;
        } else if (attributeName.equals(decodeString(85, 112, 218))) {
          kind = 19;
        } else if (attributeName.equals(decodeString(73, 85, 8632))) {
          kind = 20;
        }

        // lengthError is the message shared by every size check below: kinds 1, 4 and 14 require a
        // length of exactly 2, kinds 3 and 10 a length of 0, and kind 8 bounds its code length by
        // the bytes left.
        final String lengthError = decodeString(411, 435, 7388);
        Object value;
        // Except in the default branch, each reader advances the stream by exactly the bytes it
        // parses and does not use length to reposition, so a reader must consume its whole body or
        // every later attribute is read from the wrong offset. Branches ending in continue store
        // their own value or none; the rest fall through to the put after the switch.
        switch (kind) {
          // Kind 0 reads an owner name, flags and a label, then a counted list of items. Each item
          // is a name index, flags and a label index, where 0 gives a null label. It then reads
          // two method lists, a name list, and groups of one name plus a name list, all gathered
          // into one EnumValue. No part carries its own length, so the read order must match the
          // bytes exactly.
          case 0: {
            final String ownerName = constantPool.lookupName(stream.readUnsignedShort());
            final int ownerFlags = stream.readUnsignedShort();
            final String ownerLabel = constantPool.getNameOf(stream.readUnsignedShort());
            final int itemCount = stream.readUnsignedShort();
            final IntMap[] items;
            if (itemCount == 0) {
              items = null;
            } else {
              items = new IntMap[itemCount];
              for (int i = 0; i < itemCount; i++) {
                final int nameIdx = stream.readUnsignedShort();
                final int itemFlags = stream.readUnsignedShort();
                final int labelIdx = stream.readUnsignedShort();
                final String itemName = constantPool.lookupName(nameIdx);
                final String itemLabel = labelIdx == 0 ? null : constantPool.getNameOf(labelIdx);
                items[i] = new IntMap(itemName, itemFlags, itemLabel);
              }
            }
            final IntMap[] firstMethods = readMethods(stream, constantPool);
            final IntMap[] secondMethods = readMethods(stream, constantPool);
            final String[] names = readStringArray(stream, constantPool);
            final int groupCount = stream.readUnsignedShort();
            final y_2[] groups;
            if (groupCount == 0) {
              groups = null;
            } else {
              groups = new y_2[groupCount];
              for (int i = 0; i < groupCount; i++) {
                groups[i] = new y_2(
                    constantPool.lookupName(stream.readUnsignedShort()),
                    readStringArray(stream, constantPool)
                );
              }
            }
            value = new EnumValue(
                ownerName,
                ownerFlags,
                ownerLabel,
                items,
                firstMethods,
                secondMethods,
                names,
                groups
            );
            break;
          }
          case 1: {
            if (length != 2) {
              throw new ClassFormatException(lengthError, 5);
            }
            // Kind 1 looks its index up directly in the raw pool array; when that slot holds a tag
            // 8 entry, the slot it references is used instead, one level deep only. For a tag 8
            // entry at slot 4 holding 9, the holder wraps constants[9], and an empty slot gives a
            // holder wrapping null.
            int cvIndex = stream.readUnsignedShort();
            ValueNode[] constants = (ValueNode[]) constantPool.payload;
            ValueNode constantEntry = constants[cvIndex];
            if (constantEntry != null && constantEntry.tag == 8) {
              // it's an index
              constantEntry = constants[((LabelValue)constantEntry).value];
            }
            value = new RequestHolder((ConstantValue) constantEntry);
            break;
          }
          case 2: {
            // Kind 2 takes its count from one raw unsigned byte rather than two, so it has at most
            // 255 entries; each entry is a name index followed by a two-byte value.
            final int pcCount = stream.data[stream.position ++] & 0xff;
            final ValueCursor[] params;
            if (pcCount == 0) {
              params = null;
            } else {
              params = new ValueCursor[pcCount];
              for (int p = 0; p < pcCount; p ++) {
                final String pName = constantPool.getNameOf(
                    stream.readUnsignedShort()
                );
                params[p] = new ValueCursor<>(
                    pName,
                    stream.readUnsignedShort()
                );
              }
            }
            value = new Params(params);
            break;
          }
          // Kinds 3 and 10 carry no body; a non-zero length throws instead of being skipped.
          case 3: {
            if (length != 0) {
              throw new ClassFormatException(lengthError, 5);
            }
            value = new EmptyResult2();
            break;
          }
          case 4: {
            if (length != 2) {
              throw new ClassFormatException(lengthError, 5);
            }
            // Kind 4's body is a single index, resolved with getNameOf and wrapped in a Label.
            final String label = constantPool.getNameOf(stream.readUnsignedShort());
            value = new Label(label);
            break;
          }
          case 5:
          case 6: {
            // Kinds 5 and 6 share one layout: a one-byte count, then one annotation table per
            // position. A table with zero annotations leaves that position null in the array.
            final int pnCount = stream.data[stream.position ++] & 0xff;
            final WidgetArrayHolder[] ppAttr;
            if (pnCount == 0) {
              ppAttr = null;
            } else {
              ppAttr = new WidgetArrayHolder[pnCount];
              for (int p = 0; p < pnCount; p ++) {
                final y_2[] pAnn = readAnnotations(stream, constantPool);
                if (pAnn != null) {
                  ppAttr[p] = new WidgetArrayHolder(pAnn);
                }
              }
            }
            value = new ResultArrayHolder(ppAttr);
            break;
          }
          case 7:
          case 19: {
            // Kinds 7 and 19 store nothing when the annotation count is 0, so the name is then
            // absent from the map rather than mapped to null.
            final y_2[] annotations = readAnnotations(stream, constantPool);
            if (annotations != null) {
              attributes.put(attributeName, new WidgetArrayHolder(annotations));
            }
            continue;
          }
          case 8: {
            // Kind 8 reads, in this order, two two-byte sizes, a four-byte code length, the code
            // bytes, a table of four-index entries and a nested attribute table.
            int codeMaxStack = stream.readUnsignedShort();
            int codeMaxLocals = stream.readUnsignedShort();
            int codeLength = stream.readInt();
            // The code length is checked against the bytes left before copying. With 100 bytes of
            // data at position 40 only 60 remain, so a length of 70 throws, as does any negative
            // length.
            if (codeLength < 0 || codeLength > stream.data.length - stream.position) {
              throw new ClassFormatException(lengthError, 5);
            }
            byte[] code;
            if (codeLength == 0) {
              code = null;
            } else {
              code = new byte[codeLength];
              // The bytes are copied out and the position is moved past them by hand; a zero
              // length gives null code and leaves the position unchanged.
              System.arraycopy(stream.data, stream.position, code, 0, codeLength);
              stream.position += codeLength;
            }

            final Edge[] exceptionTable;
            {
              int exceptionTableLength = stream.readUnsignedShort();
              if (exceptionTableLength == 0) {
                exceptionTable = null;
              } else {
                exceptionTable = new Edge[exceptionTableLength];
                for (int i = 0; i < exceptionTableLength; i++) {
                  int startPc = stream.readUnsignedShort();
                  int endPc = stream.readUnsignedShort();
                  int handlerPc = stream.readUnsignedShort();
                  int catchType = stream.readUnsignedShort();
                  // Each Edge also records its own position i in the table, alongside the three
                  // offsets and the catch-type index.
                  exceptionTable[i] = new Edge(
                      i,
                      startPc,
                      endPc,
                      handlerPc,
                      catchType
                  );
                }
              }
            }
            // The nested table goes through this same method with the same pool, so its attributes
            // follow every rule above, including the default skip.
            final HashMap codeAttributes = readAttributes(stream, constantPool);
            value = new Response(
                codeMaxStack,
                codeMaxLocals,
                code,
                exceptionTable,
                codeAttributes
            );
            break;
          }
          case 9: {
            // Kind 9 is a list of entries, each an index plus its own counted list of two-byte
            // indices; the inner loop must read exactly indexCount values to stay aligned.
            final int entryCount = stream.readUnsignedShort();
            final ValueCursor[] cursors;
            if (entryCount == 0) {
              cursors = null;
            } else {
              cursors = new ValueCursor[entryCount];
              for (int i = 0; i < entryCount; i++) {
                final int entryIndex = stream.readUnsignedShort();
                final int indexCount = stream.readUnsignedShort();
                final int[] indices;
                if (indexCount == 0) {
                  indices = EMPTY_INTS;
                } else {
                  indices = new int[indexCount];
                  for (int k = 0; k < indexCount; k++) {
                    indices[k] = stream.readUnsignedShort();
                  }
                }
                cursors[i] = new ValueCursor<>(entryIndex, indices);
              }
            }
            value = new ItemArrayHolder(cursors);
            break;
          }
          case 10: {
            if (length != 0) {
              throw new ClassFormatException(lengthError, 5);
            }
            value = new EmptyResult(0);
            break;
          }
          case 11: {
            // Kinds 11 and 17 share a five-field layout of start, end, name index, signature index
            // and slot index. They differ only in the final Segment argument (1 here, 0 for kind
            // 17), in the holder type, and in how they handle a zero count.
            final int segmentCount = stream.readUnsignedShort();
            final Segment[] segments;
            if (segmentCount == 0) {
              segments = null;
            } else {
              segments = new Segment[segmentCount];
              for (int i = 0; i < segmentCount; i++) {
                int startPc = stream.readUnsignedShort();
                int exitPc = stream.readUnsignedShort();
                int nameIdx = stream.readUnsignedShort();
                int sigIdx = stream.readUnsignedShort();
                int index = stream.readUnsignedShort();
                final String segmentName = constantPool.getNameOf(nameIdx);
                final String sig = constantPool.getNameOf(sigIdx);
                segments[i] = new Segment(
                    startPc,
                    exitPc,
                    segmentName,
                    sig,
                    index,
                    1
                );
              }
            }
            value = new SegmentListHolder(segments);
            break;
          }
          // Kind 12 is a plain counted name list, wrapped in Params.
          case 12: {
            final String[] names = readStringArray(stream, constantPool);
            value = new Params(names);
            break;
          }
          case 13: {
            // Kind 13 reads its own counted list with lookupName instead of calling
            // readStringArray; the result has the same shape but is wrapped in a
            // StringArrayHolder.
            final int nameCount = stream.readUnsignedShort();
            final String[] names;
            if (nameCount == 0) {
              names = null;
            } else {
              names = new String[nameCount];
              for (int i = 0; i < nameCount; i++) {
                names[i] = constantPool.lookupName(stream.readUnsignedShort());
              }
            }
            value = new StringArrayHolder(names);
            break;
          }
          // Kind 14 requires a length of 2 and holds one name, giving the same Params wrapper as
          // kind 12 but around a single string.
          case 14: {
            if (length != 2) {
              throw new ClassFormatException(lengthError, 5);
            }
            final String label = constantPool.getNameOf(stream.readUnsignedShort());
            value = new Params(label);
            break;
          }
          case 15: {
            // Kind 15 casts the entry to ByteValue, which the pool loop builds only for tags 7, 19
            // and 20; any other tag at that index raises a ClassCastException.
            final ByteValue classEntry = (ByteValue) constantPool.getEntry(stream.readUnsignedShort());
            value = new Params(classEntry);
            break;
          }
          case 16: {
            // Kind 16 is a single element value as read by readElementValue, with no count in
            // front.
            final PageListener element = readElementValue(stream, constantPool);
            value = new ListenerHolder(element);
            break;
          }
          case 17: {
            final int segmentCount = stream.readUnsignedShort();
            final Segment[] segments;
            if (segmentCount == 0) {
              segments = null;
            } else {
              segments = new Segment[segmentCount];
              for (int i = 0; i < segmentCount; i++) {
                int startPc = stream.readUnsignedShort();
                int exitPc = stream.readUnsignedShort();
                int nameIdx = stream.readUnsignedShort();
                int sigIdx = stream.readUnsignedShort();
                int index = stream.readUnsignedShort();
                final String segmentName = constantPool.getNameOf(nameIdx);
                final String sig = constantPool.getNameOf(sigIdx);
                segments[i] = new Segment(
                    startPc,
                    exitPc,
                    segmentName,
                    sig,
                    index,
                    0
                );
              }
            }
            // With zero segments, kind 17 is left out of the map entirely, whereas kind 11 stores
            // a holder wrapping null.
            if (segments != null) {
              value = new SegmentArrayHolder(segments);
              break;
            }
            continue;
          }
          case 18: {
            Annotation[] typeAnnotations;
            {
              // Kind 18 is a counted list of index pairs; each Annotation receives the two indices
              // and the constant 2.
              int typeAnnotationsCount = stream.readUnsignedShort();
              if (typeAnnotationsCount == 0) {
                typeAnnotations = null;
              } else {
                typeAnnotations = new Annotation[typeAnnotationsCount];
                for (int i = 0; i < typeAnnotationsCount; ++i) {
                  int firstIndex = stream.readUnsignedShort();
                  int secondIndex = stream.readUnsignedShort();
                  typeAnnotations[i] = new Annotation(firstIndex, secondIndex, 2);
                }
              }
            }
            value = new TypedArrayHolder(typeAnnotations);
            break;
          }
          case 20: {
            // Kind 20 entries are four two-byte values: a name index, an outer-name index and an
            // inner-name index (0 gives null for the last two), then flags. parseClass reads
            // RangeArrayHolder values, which only this kind produces, to find nested classes.
            // Unlike kinds 7 and 19, a zero count still stores a holder, here with null ranges.
            final int cnCount = stream.readUnsignedShort();
            final Cookie[] ranges;
            if (cnCount == 0) {
              ranges = null;
            } else {
              ranges = new Cookie[cnCount];
              for (int i = 0; i < cnCount; i ++) {
                final int nameIdx = stream.readUnsignedShort();
                final int outerNameIdx = stream.readUnsignedShort();
                final int innerNameIdx = stream.readUnsignedShort();
                final int flgs = stream.readUnsignedShort();

                final String entryName = constantPool.lookupName(nameIdx);
                final String outerName = outerNameIdx == 0 ? null : constantPool.lookupName(outerNameIdx);
                final String innerName = innerNameIdx == 0 ? null : constantPool.getNameOf(innerNameIdx);
                ranges[i] = new Cookie(
                    entryName,
                    outerName,
                    innerName,
                    flgs
                );
              }
            }
            attributes.put(attributeName, new RangeArrayHolder(ranges));
            continue;
          }
          // Unmatched names store a marker EmptyResult(1) under their name and skip the body by
          // its declared length; this is the only branch where length moves the stream.
          default: {
            attributes.put(attributeName, new EmptyResult(1));
            stream.skip(length);
            continue;
          }
        }
        attributes.put(attributeName, value);
      }
    }
    return attributes;
  }

  /**
   * Reads a two-byte count and that many indices, each resolved with lookupName; a count of 0
   * gives null. readMethods and attribute kind 0 call it, and kind 12 calls it directly.
   */
  public String[] readStringArray(
      final ByteStream stream, final TaggedNode constantPool
  ) {
    final int remCount = stream.readUnsignedShort();
    final String[] rem;
    if (remCount == 0) {
      rem = null;
    } else {
      rem = new String[remCount];
      for (int i = 0; i < remCount; i ++) {
        rem[i] = constantPool.lookupName(stream.readUnsignedShort());
      }
    }
    return rem;
  }

  /**
   * Reads one tag byte and the value it selects, following the element-value layout of the
   * class-file format. Nested annotations and arrays call back into this method, so the recursion
   * depth follows the data. An unknown tag throws, with the tag value appended to the message.
   */
  public PageListener readElementValue(
      final ByteStream stream, final TaggedNode constantPool
  ) {
    byte valueTag = stream.readByte();
    switch (valueTag) {
      case '@':
        // The '@' tag wraps a nested annotation (its type descriptor and its pairs) in a
        // TaggedNode, the same wrapper type used for arrays below.
        final String desc = constantPool.getNameOf(stream.readUnsignedShort());
        return new TaggedNode(
            new y_2(
                desc,
                readNestedAnnotations(stream, constantPool)
            )
        );
      case 'B':
      case 'C':
      case 'D':
      case 'F':
      case 'I':
      case 'J':
      case 'S':
      case 'Z':
      case 's':
        // The nine primitive and string tags all hold one pool index. The entry must be a
        // ConstantValue or the cast fails, and the tag byte is stored alongside it.
        final ConstantValue referent = (ConstantValue)constantPool.getEntry(stream.readUnsignedShort());
        return new ValueCursor<>(valueTag, referent);
      case 'c':
        // The 'c' tag holds one descriptor index; 'e' holds two, a type descriptor and then a
        // constant name.
        final String classDesc = constantPool.getNameOf(stream.readUnsignedShort());
        return new ClassDescriptor(classDesc, 2);
      case 'e':
        final String typeDesc = constantPool.getNameOf(stream.readUnsignedShort());
        final String constName = constantPool.getNameOf(stream.readUnsignedShort());
        return new y_2(typeDesc, constName);
      case '[':
        PageListener[] array;
        final int arrCount = stream.readUnsignedShort();
        // An empty array gives a TaggedNode wrapping null, not one wrapping an empty array.
        if (arrCount == 0) {
          array = null;
        } else {
          array = new PageListener[arrCount];
          for (int i = 0; i < arrCount; i ++) {
            array[i] = readElementValue(stream, constantPool);
          }
        }
        return new TaggedNode(array);
      default:
        throw new ClassFormatException(
            Descriptors.concat(
                decodeString(453, 481, 2929)
                , valueTag
            )
            , 5
        );
    }
  }

  /**
   * Reads a two-byte count of name/value pairs, each a name index followed by an element value; a
   * count of 0 returns null. Both readAnnotations and the '@' case of readElementValue call it, so
   * it recurses through readElementValue for nested values.
   */
  public y_2[] readNestedAnnotations(
      final ByteStream stream, final TaggedNode constantPool
  ) {
    final y_2[] pairs;
    final int pairCount = stream.readUnsignedShort();
    if (pairCount == 0) {
      pairs = null;
    } else {
      pairs = new y_2[pairCount];
      for (int i = 0; i < pairCount; i ++) {
        String name = constantPool.getNameOf(stream.readUnsignedShort());
        final PageListener value;
        value = readElementValue(stream, constantPool);
        pairs[i] = new y_2(
            name,
            value
        );
      }
    }
    return pairs;
  }

  /**
   * Reads a two-byte count of entries, each a name index, two-byte flags and a name list from
   * readStringArray; a count of 0 returns null before anything is allocated. Kind 0 calls it twice
   * in a row for its two lists.
   */
  public IntMap[] readMethods(
      final ByteStream stream, final TaggedNode constantPool
  ) {
    final int count = stream.readUnsignedShort();
    if (count == 0) {
      return null;
    }
    final IntMap[] methods = new IntMap[count];
    for (int i = 0; i < count; i ++) {
      final int name = stream.readUnsignedShort();
      final int flags = stream.readUnsignedShort();
      final String methodName = constantPool.lookupName(name);
      methods[i] = new IntMap(
          methodName,
          flags,
          readStringArray(
              stream, constantPool
          )
      );
    }
    return methods;
  }

  /**
   * Character data for decodeString: every decodeString call in this class reads a slice of it by
   * start and end offsets, and each slice has its own key.
   */
  private static short[] encodedChars = {4176, 4215, 4207, 4216, 4213, 4208, 4221, 4153, 4218, 4214, 4215, 4202, 4205, 4216,
      4215, 4205, 4153, 4201, 4214, 4214, 4213, 4153, 4220, 4215, 4205, 4203, 4192, 2345, 2318, 2318, 2309, 2322,
      2339, 2316, 2305, 2323, 2323, 2309, 2323, 5507, 5512, 5535, 5512, 5574, 5509, 5512, 5511, 5518, 5574, 5542,
      5515, 5507, 5516, 5514, 5533, 5912, 5951, 5927, 5936, 5949, 5944, 5941, 6001, 5906, 5917, 5904, 5890, 5890,
      6001, 5943, 5944, 5949, 5940, 8689, 8662, 8662, 8669, 8650, 8699, 8660, 8665, 8651, 8651, 8669, 8651, 136,
      175, 180, 174, 179, 183, 191, 147, 180, 172, 179, 169, 179, 184, 182, 191, 155, 180, 180, 181, 174, 187,
      174, 179, 181, 180, 169, 1370, 1407, 1400, 1395, 1368, 1379, 1403, 1396, 1395, 1380, 1346, 1399, 1396, 1402,
      1395, 8749, 8718, 8706, 8704, 8717, 8759, 8704, 8723, 8712, 8704, 8707, 8717, 8708, 8757, 8704, 8707, 8717,
      8708, 4237, 4258, 4258, 4259, 4280, 4269, 4280, 4261, 4259, 4258, 4232, 4265, 4266, 4269, 4281, 4256, 4280,
      2640, 2674, 2681, 2664, 2673, 2680, 2640, 2684, 2676, 2675, 2654, 2673, 2684, 2670, 2670, 1642, 1622, 1612,
      1611, 1626, 1628, 1663, 1616, 1621, 1628, 9332, 9289, 9298, 9300, 9281, 9285, 9304, 9310, 9311, 9282, 3959,
      3925, 3934, 3919, 3926, 3935, 3946, 3931, 3929, 3921, 3931, 3933, 3935, 3913, 1165, 1198, 1186, 1184, 1197,
      1175, 1184, 1203, 1192, 1184, 1187, 1197, 1188, 1173, 1208, 1201, 1188, 1173, 1184, 1187, 1197, 1188, 8437,
      8404, 8385, 8387, 8404, 8402, 8400, 8389, 8404, 8405, 9730, 9775, 9775, 9780, 9779, 9780, 9778, 9761, 9776,
      9741, 9765, 9780, 9768, 9775, 9764, 9779, 6895, 6851, 6856, 6857, 4931, 4964, 4991, 4965, 4984, 4988, 4980,
      4935, 4984, 4962, 4984, 4979, 4989, 4980, 4944, 4991, 4991, 4990, 4965, 4976, 4965, 4984, 4990, 4991, 4962,
      1065, 1038, 1045, 1039, 1042, 1046, 1054, 1074, 1045, 1037, 1042, 1032, 1042, 1049, 1047, 1054, 1067, 1050,
      1033, 1050, 1046, 1054, 1039, 1054, 1033, 1082, 1045, 1045, 1044, 1039, 1050, 1039, 1042, 1044, 1045, 1032,
      8012, 8043, 8048, 8042, 8055, 8051, 8059, 8008, 8055, 8045, 8055, 8060, 8050, 8059, 8014, 8063, 8044, 8063,
      8051, 8059, 8042, 8059, 8044, 8031, 8048, 8048, 8049, 8042, 8063, 8042, 8055, 8049, 8048, 8045, 544, 538,
      532, 541, 530, 519, 518, 513, 534, 5582, 5604, 5619, 5609, 5621, 5624, 5609, 5620, 5630, 8656, 8696, 8681,
      8693, 8690, 8697, 8653, 8700, 8687, 8700, 8688, 8696, 8681, 8696, 8687, 8686, 5809, 5789, 5788, 5761, 5766,
      5779, 5788, 5766, 5796, 5779, 5790, 5767, 5783, 4629, 4663, 4668, 4653, 4660, 4669, 7317, 7346, 7338, 7357,
      7344, 7349, 7352, 7420, 7357, 7336, 7336, 7342, 7349, 7358, 7337, 7336, 7353, 7420, 7344, 7353, 7346, 7355,
      7336, 7348, 9218, 9253, 9277, 9258, 9255, 9250, 9263, 9323, 9258, 9279, 9279, 9273, 9250, 9257, 9278, 9279,
      9262, 9272, 2872, 2847, 2823, 2832, 2845, 2840, 2837, 2897, 2836, 2845, 2836, 2844, 2836, 2847, 2821, 2897,
      2823, 2832, 2845, 2820, 2836, 2897, 2821, 2824, 2817, 2836, 2891, 2897};

  /**
   * Builds a string of end - start characters by XOR-ing each value in encodedChars from start up
   * to, but not including, end with key and casting the result to char. A call with start 55 and
   * end 73 yields 18 characters, and end must not exceed the table length or indexing throws.
   */
  private static String decodeString(int start, int end, int key) {
    char[] dest = new char[end - start];
    for (int i = 0; i < end  - start; i ++) {
      dest[i] = (char)(encodedChars[start + i] ^ key);
    }
    return new String(dest);
  }

}
