/*
 * Base for class-file members: holds an access-flag bit set and a map of parsed attributes keyed
 * by attribute name. readAttributes reads a count, then for each attribute it takes the String
 * value of the object cp.T returns for the name index and hands that name to readAttribute.
 * readAttribute picks a parser class by comparing the name against encoded names, reads the
 * declared length, and either lets the parser read the body or skips it. Two table kinds have
 * repeats merged into the first instance, and other repeats replace earlier ones. Subclasses such
 * as MemberRef must set accessFlags and attributes while they are built, before getAttribute or
 * isSynthetic is used.
 */
package app.pelvivik;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;
import table.parse.Attribute;
import table.parse.AnnotationParser;
import table.parse.ElementValue;
import table.parse.Edge;
import table.parse.ExceptionTable;
import table.parse.ExceptionTableAttribute;
import table.parse.HandlerTable;
import table.parse.IndexAttribute;
import table.parse.IntPairsAttribute;
import table.parse.InnerClassesAttribute;
import table.parse.NameTypeAttribute;
import table.parse.ParameterAnnotations;
import table.parse.ParameterNames;
import table.parse.SourceFileAttribute;
import table.parse.StringIndexList;
import table.parse.ValueArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MemberBase
{


  public int accessFlags;
  /**
   * Stays null until a subclass assigns it, and getAttribute and isSynthetic dereference it.
   */
  public Map<String, Attribute> attributes;


  /**
   * The cast is unchecked: a missing name returns null, and a stored attribute of another class
   * fails only where the caller uses it as T.
   */
  public <T extends Attribute> T getAttribute(Attribute.Key<T> key)
  {
    return ((T) attributes.get(key.name));
  }



  public boolean isSynthetic()
  {
    // Either the 0x1000 flag bit or an attribute stored under the first encoded name counts as
    // synthetic.
    return hasFlag(4096) || this.attributes.containsKey(s(0, 9, 3442));
  }



  /**
   * All bits of the mask must be set, not just one. With flags 0x1009, mask 0x1001 gives 0x1001
   * and true, while mask 0x0003 gives 0x0001 and false; a mask of 0 is always true.
   */
  public boolean hasFlag(int accessFlags)
  {
    return (this.accessFlags & accessFlags) == accessFlags;
  }



  public Attribute readAttribute(ExactSkipInputStream in, y_2 cp, String name) throws IOException
  {


    Attribute result;




    // Only exact, case-sensitive matches pick a parser, and several branches accept either of two
    // names for the same parser class.
    if (s(9, 21, 2979).equals(name))
    {
      result = new InnerClassesAttribute();
    }
    else if (s(21, 34, 4907).equals(name))
    {
      result = new IndexAttribute();
    }
    else if (s(34, 43, 3502).equals(name))
    {
      result = new SourceFileAttribute();
    }
    else if (s(43, 60, 6792).equals(name))
    {
      result = new ElementValue();
    }
    else if (s(60, 70, 5502).equals(name))
    {
      result = new StringIndexList();
    }
    else if (s(70, 85, 7326).equals(name))
    {
      result = new NameTypeAttribute();
    }
    else if (
        s(85, 110, 4968).equals(name)
            || s(110, 137, 5698).equals(name)
        )
    {
      result = new AnnotationParser();
    }
    else if (
        s(137, 171, 3622).equals(name)
            || s(171, 207, 1019).equals(name)
        )
    {
      result = new ParameterAnnotations();
    }
    else if (
        s(207, 236, 1080).equals(name)
            || s(236, 267, 4980).equals(name)
        )
    {
      result = new Edge();
    }
    else if (s(267, 285, 4758).equals(name))
    {
      result = new ExceptionTable();
    }
    else if (s(285, 307, 2265).equals(name))
    {
      result = new ExceptionTableAttribute();
    }
    else if (s(307, 323, 8654).equals(name))
    {
      result = new HandlerTable();
    }
    else if (
        s(323, 332, 6853).equals(name)
            || s(332, 342, 3408).equals(name)
        )
    {
      // Both of these names get the plain Attribute class rather than a specialised parser.
      result = new Attribute();
    }
    else if (s(342, 357, 3625).equals(name))
    {
      result = new IntPairsAttribute();
    }
    else if (s(357, 373, 1578).equals(name))
    {
      result = new ParameterNames();
    }
    else if (s(373, 379, 2849).equals(name))
    {
      result = new ValueArray();
    }
    else
    {
      result = null;
    }

    if (result != null)
    {
      // Set before reading because readAttributes keys the map by this field.
      result.name = name;
    }

    // unknown attributes are skipped by their declared length
    final int length = in.readInt();
    // The length is read for every attribute but used only to skip; a known parser must consume
    // exactly its body, or every later attribute read from this stream is misaligned.
    if (result == null)
    {
      in.skipExactly(length);
    }
    else
    {
      result.read(in, cp);
    }

    // Null means the name was unknown and its body was skipped.
    return result;
  }



  public Map<String, Attribute> readAttributes(ExactSkipInputStream in, y_2 cp) throws IOException
  {
    // The count is unsigned 16-bit, 0 to 65535; a count of 0 yields an empty map and reads nothing
    // more.
    final int attributeCount = in.readUnsignedShort();
    final Map<String, Attribute> result = new HashMap<>(attributeCount);
    for (int i = 0; i < attributeCount; i++)
    {

      String s = (String) cp.T(in.readUnsignedShort()).value;
      final Attribute attr = readAttribute(in, cp, s);
      // Unknown attributes are dropped from the result, not stored under their name.
      if (attr != null)
      {

        // repeated tables of these two kinds are merged into the first one
        if (s(379, 397, 5298).equals(s) && result.containsKey(s))
        {
          // The first table read is the one kept; entries of later ones are appended in stream
          // order and the later object is discarded. The key s equals attr.name, because
          // readAttribute stored that name.
          ExceptionTable otherTable = (ExceptionTable) result.get(s);
          ExceptionTable thisTable = (ExceptionTable) attr;
          otherTable.entries.addAll(thisTable.entries);
        }
        else if (s(397, 419, 8650).equals(s) && result.containsKey(s))
        {
          // Same merge, but the entries live in the table held by the attribute.
          ExceptionTableAttribute otherTable = (ExceptionTableAttribute) result.get(s);
          ExceptionTableAttribute thisTable = (ExceptionTableAttribute) attr;
          otherTable.table.entries.addAll(thisTable.table.entries);
        }


        else
        {
          // For all other names a repeated attribute overwrites the earlier one, so the last one
          // read wins.
          result.put(attr.name, attr);
        }
      }

    }

    return result;

  }

  /**
   * The call sites read end-to-end ranges from 0 to 419, and the two slices used in readAttributes
   * are separate from those in readAttribute, each with its own mask.
   */
  private static short encodedChars[] = {
          3361
      , 3339
      , 3356
      , 3334
      , 3354
      , 3351
      , 3334
      , 3355
      , 3345
      , 3050
      , 3021
      , 3021
      , 3014
      , 3025
      , 3040
      , 3023
      , 3010
      , 3024
      , 3024
      , 3014
      , 3024
      , 4968
      , 4932
      , 4933
      , 4952
      , 4959
      , 4938
      , 4933
      , 4959
      , 4989
      , 4938
      , 4935
      , 4958
      , 4942
      , 3581
      , 3527
      , 3529
      , 3520
      , 3535
      , 3546
      , 3547
      , 3548
      , 3531
      , 6857
      , 6886
      , 6886
      , 6887
      , 6908
      , 6889
      , 6908
      , 6881
      , 6887
      , 6886
      , 6860
      , 6893
      , 6894
      , 6889
      , 6909
      , 6884
      , 6908
      , 5435
      , 5382
      , 5405
      , 5403
      , 5390
      , 5386
      , 5399
      , 5393
      , 5392
      , 5389
      , 7387
      , 7408
      , 7421
      , 7410
      , 7409
      , 7405
      , 7415
      , 7408
      , 7417
      , 7379
      , 7419
      , 7402
      , 7414
      , 7409
      , 7418
      , 4922
      , 4893
      , 4870
      , 4892
      , 4865
      , 4869
      , 4877
      , 4926
      , 4865
      , 4891
      , 4865
      , 4874
      , 4868
      , 4877
      , 4905
      , 4870
      , 4870
      , 4871
      , 4892
      , 4873
      , 4892
      , 4865
      , 4871
      , 4870
      , 4891
      , 5648
      , 5687
      , 5676
      , 5686
      , 5675
      , 5679
      , 5671
      , 5643
      , 5676
      , 5684
      , 5675
      , 5681
      , 5675
      , 5664
      , 5678
      , 5671
      , 5635
      , 5676
      , 5676
      , 5677
      , 5686
      , 5667
      , 5686
      , 5675
      , 5677
      , 5676
      , 5681
      , 3700
      , 3667
      , 3656
      , 3666
      , 3663
      , 3659
      , 3651
      , 3696
      , 3663
      , 3669
      , 3663
      , 3652
      , 3658
      , 3651
      , 3702
      , 3655
      , 3668
      , 3655
      , 3659
      , 3651
      , 3666
      , 3651
      , 3668
      , 3687
      , 3656
      , 3656
      , 3657
      , 3666
      , 3655
      , 3666
      , 3663
      , 3657
      , 3656
      , 3669
      , 937
      , 910
      , 917
      , 911
      , 914
      , 918
      , 926
      , 946
      , 917
      , 909
      , 914
      , 904
      , 914
      , 921
      , 919
      , 926
      , 939
      , 922
      , 905
      , 922
      , 918
      , 926
      , 911
      , 926
      , 905
      , 954
      , 917
      , 917
      , 916
      , 911
      , 922
      , 911
      , 914
      , 916
      , 917
      , 904
      , 1130
      , 1101
      , 1110
      , 1100
      , 1105
      , 1109
      , 1117
      , 1134
      , 1105
      , 1099
      , 1105
      , 1114
      , 1108
      , 1117
      , 1132
      , 1089
      , 1096
      , 1117
      , 1145
      , 1110
      , 1110
      , 1111
      , 1100
      , 1113
      , 1100
      , 1105
      , 1111
      , 1110
      , 1099
      , 4902
      , 4865
      , 4890
      , 4864
      , 4893
      , 4889
      , 4881
      , 4925
      , 4890
      , 4866
      , 4893
      , 4871
      , 4893
      , 4886
      , 4888
      , 4881
      , 4896
      , 4877
      , 4868
      , 4881
      , 4917
      , 4890
      , 4890
      , 4891
      , 4864
      , 4885
      , 4864
      , 4893
      , 4891
      , 4890
      , 4871
      , 4826
      , 4857
      , 4853
      , 4855
      , 4858
      , 4800
      , 4855
      , 4836
      , 4863
      , 4855
      , 4852
      , 4858
      , 4851
      , 4802
      , 4855
      , 4852
      , 4858
      , 4851
      , 2197
      , 2230
      , 2234
      , 2232
      , 2229
      , 2191
      , 2232
      , 2219
      , 2224
      , 2232
      , 2235
      , 2229
      , 2236
      , 2189
      , 2208
      , 2217
      , 2236
      , 2189
      , 2232
      , 2235
      , 2229
      , 2236
      , 8588
      , 8609
      , 8609
      , 8634
      , 8637
      , 8634
      , 8636
      , 8623
      , 8638
      , 8579
      , 8619
      , 8634
      , 8614
      , 8609
      , 8618
      , 8637
      , 6806
      , 6844
      , 6827
      , 6833
      , 6829
      , 6816
      , 6833
      , 6828
      , 6822
      , 3348
      , 3381
      , 3360
      , 3362
      , 3381
      , 3379
      , 3377
      , 3364
      , 3381
      , 3380
      , 3685
      , 3648
      , 3655
      , 3660
      , 3687
      , 3676
      , 3652
      , 3659
      , 3660
      , 3675
      , 3709
      , 3656
      , 3659
      , 3653
      , 3660
      , 1639
      , 1615
      , 1630
      , 1602
      , 1605
      , 1614
      , 1658
      , 1611
      , 1624
      , 1611
      , 1607
      , 1615
      , 1630
      , 1615
      , 1624
      , 1625
      , 2931
      , 2884
      , 2882
      , 2894
      , 2899
      , 2885
      , 5374
      , 5341
      , 5329
      , 5331
      , 5342
      , 5348
      , 5331
      , 5312
      , 5339
      , 5331
      , 5328
      , 5342
      , 5335
      , 5350
      , 5331
      , 5328
      , 5342
      , 5335
      , 8582
      , 8613
      , 8617
      , 8619
      , 8614
      , 8604
      , 8619
      , 8632
      , 8611
      , 8619
      , 8616
      , 8614
      , 8623
      , 8606
      , 8627
      , 8634
      , 8623
      , 8606
      , 8619
      , 8616
      , 8614
      , 8623
  };

  // Decodes the slice [from, to) of encodedChars by XOR with mask.
  private static String s(int from, int to, int mask)
  {
    final char[] out = new char[to - from];

    for (int i = 0; i < to - from; i++)
    {
      out[i] = (char) (encodedChars[from + i] ^ mask);
    }

    return new String(out);
  }
}
