/*
 * Reads one member entry from a class-file stream: access flags, name and descriptor indexes, then
 * attributes, in that order. The indexes go to cp.P with the class name, and its first two results
 * become name and descriptor.
 */
package app.pelvivik;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class MemberRef extends MemberBase
{


  public final String name;
  public final String descriptor;


  public MemberRef(ExactSkipInputStream in, ClassFile cf) throws IOException
  {



    accessFlags = in.readUnsignedShort();
    int nameIndex = in.readUnsignedShort();
    int descriptorIndex = in.readUnsignedShort();

    y_2 cp = cf.loadConstantPool();
    String[] nd = cp.P(1, cf.className, nameIndex, descriptorIndex);
    this.name = nd[0];
    this.descriptor = nd[1];


    attributes = readAttributes(in, cp);
  }


  @Override
  public String toString()
  {
    return name;
  }

}
