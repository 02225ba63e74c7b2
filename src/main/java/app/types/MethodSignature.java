/*
 * Models a method with its name, long flags, owner annotation, return type, parameter nodes, type
 * variables, thrown types, exception values and attribute sub-packets. Each list lives in a
 * backing list and is exposed through an unmodifiable view. The descriptor, descriptor text and
 * signature are computed by the superclass on first use and cached in fields. resolveCached finds
 * a named sub-packet and loads its payload through the owner's readerCheck when it is missing. It
 * then builds and closes a ClassData2 with FrameBuilder and keeps the result behind a
 * SoftReference. toString renders modifiers, type parameters, return type, name, parameter types
 * and thrown types.
 */
package app.types;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;
import analysis.frame.ClassFile;
import annotations.AnnotationValue;
import app.classpath.FreezableList;
import app.collect.HashUtil;
import app.collect.Strings;
import app.crypto2.Modifier2;
import app.protocol.CompositePacket;
import app.protocol.DescriptorInfo;
import app.protocol.NodeUpdater;

public class MethodSignature extends MethodType implements Sized
{
    public final List<TypeVariable> typeVariables;
    public final NodeList typeVariableNodes;
    /**
     * The low three bits hold the access value read by getVisibility, and the other masks are
     * tested by the is* methods; bit 1L << 46 marks a failed resolveCached.
     */
    public long flags;
    public final GroupList childNodes;
    public TypeNode returnType;
    public final List<ContainerNode> children;
    public final List<Annotation> annotations;
    public final NodeList annotationNodes;
    public Annotation owner;
    public String methodName;
    public final FreezableList<TypeNode> thrownTypeList;
    public final List<TypeNode> thrownTypes;
    public final FreezableList<AnnotationValue> exceptionList;
    public final List<AnnotationValue> exceptions;
    public final FreezableList<NodeUpdater> subPacketList;
    public final List<NodeUpdater> subPackets;
    /**
     * genericText caches getDescriptor, descriptorText caches getDescriptorText and signatureText
     * caches getSignature; a null value means the text has not been computed yet.
     */
    public String genericText;
    public String descriptorText;
    public String signatureText;
    /**
     * Held softly so the built ClassData2 can be reclaimed; resolveCached rebuilds it once the
     * reference has been cleared.
     */
    public SoftReference<ClassData2> cachedDescriptor;

    public MethodSignature()
    {
        // The backing lists take this method as their owner, and each public view is created over
        // its own list.
        this.typeVariableNodes = new NodeList((Annotatable) this);
        this.typeVariables = Collections.unmodifiableList(this.typeVariableNodes);
        this.childNodes = new GroupList(this);
        this.children = Collections.unmodifiableList(this.childNodes);
        this.annotationNodes = new NodeList(this);
        this.annotations = Collections.unmodifiableList(this.annotationNodes);
        this.thrownTypeList = new FreezableList<>();
        this.thrownTypes = Collections.unmodifiableList(this.thrownTypeList);
        this.exceptionList = new FreezableList<>();
        this.exceptions = Collections.unmodifiableList(this.exceptionList);
        this.subPacketList = new FreezableList<>();
        this.subPackets = Collections.unmodifiableList(this.subPacketList);
    }

    /**
     * Returns the live cached ClassData2 if there is one. It returns null when the failure bit is
     * set, when no matching sub-packet exists, or when the payload cannot be loaded. Otherwise it
     * builds a new ClassData2, caches it and returns it.
     */
    public final ClassData2 resolveCached()
    {
        SoftReference<ClassData2> r = this.cachedDescriptor;
        if (r != null)
        {
            ClassData2 cached = r.get();
            if (cached != null)
            {
                return cached;
            }
        }
        ClassData2 cl = null;
        // 70368744177664L equals 1L << 46, the same bit that is set below on failure, so a method
        // that once failed returns null without trying again.
        if (!BitFlags.hasFlag(this.flags, 70368744177664L))
        {
            FreezableList<NodeUpdater> packets = this.subPacketList;
            // The packet is looked up by name in the backing list and cast to CompositePacket, the
            // type whose payload and headers are read below.
            CompositePacket codePacket = (CompositePacket) NodeUpdater.find(decodeText(0, 4, 2093), packets);
            if (codePacket != null)
            {
                // The index is kept so the packet can be swapped for a rebuilt copy during
                // compilation and put back afterwards.
                int packetIndex = this.subPacketList.indexOf(codePacket);
                DataBuffer payloadBuffer = codePacket.payloadBuffer;
                Annotation methodOwner = this.owner;
                ClassFile hostFile = methodOwner.classFile;

                // Only a packet without a payload needs loading; one that already has a payload
                // goes straight to frame building.
                if (payloadBuffer == null)
                {
                    ReaderCheck readerCheck = methodOwner.readerCheck;
                    if (readerCheck != null)
                    {
                        // readerCheck.check fills this empty buffer using the owner's descriptor;
                        // a false result sets the failure bit and returns null.
                        DataBuffer parsed = new DataBuffer(0, null);
                        if (!readerCheck.check(this.owner.getDescriptor(), parsed))
                        {
                            this.flags |= 1L << 46;
                            return cl;
                        }

                        // The copy matches the original in every field except its payload, which
                        // is the newly parsed buffer; headers and sub-packets are copied into
                        // arrays.
                        CompositePacket rebuilt = new CompositePacket(
                          codePacket.length,
                          codePacket.size,
                          codePacket.extra,
                          codePacket.type,
                          codePacket.dataLength,
                          parsed,
                          codePacket.headers.toArray(new DescriptorInfo[codePacket.headers.size()]),
                          codePacket.subPackets.toArray(new NodeUpdater[codePacket.subPackets.size()])
                        );

                        // If the owner has no ClassFile, one is read from the parsed buffer: the
                        // first four bytes must match the fixed constant, two unsigned shorts are
                        // then skipped, and ClassFile.read consumes the rest.
                        if (hostFile == null)
                        {
                            // Masking with 4294967295L turns the signed int into its unsigned
                            // value, so a read of -1 becomes 4294967295 and compares correctly
                            // with the long constant.
                            long magic = parsed.readInt() & 4294967295L;
                            if (magic != 3405691582L)
                            {
                                Object[] attrs = {
                                  getDescriptorText(),
                                  getDescriptor(),
                                  magic
                                };
                                // The message is formatted from the descriptor text, the
                                // descriptor and the value that was read, and is thrown as an
                                // IllegalStateException.
                                String msg = String.format(decodeText(4, 86, 1009), attrs);
                                throw new IllegalStateException(msg);
                            }

                            parsed.readUnsignedShort();
                            parsed.readUnsignedShort();
                            hostFile = ClassFile.read(parsed);
                        }

                        // The rebuilt packet goes in at the same index, so FrameBuilder sees the
                        // loaded payload.
                        this.subPacketList.set(packetIndex, rebuilt);
                    }
                    else
                    {
                        // When the owner has no readerCheck the payload cannot be loaded, so the
                        // failure bit is set just as for a failed check.
                        this.flags |= 1L << 46;
                        return cl;
                    }
                }

                SignatureParser creator = new SignatureParser(this.owner);
                Annotation annotationOwner = this.owner;
                // hostFile is either the owner's ClassFile or the one just read from the payload;
                // the resolver combines it with a SignatureParser over the owner.
                ClassFileLoader.ConstantResolver resolver = new ClassFileLoader.ConstantResolver(creator, annotationOwner, hostFile);
                cl = new FrameBuilder(this, resolver).compile();
                // The result is cached before the original packet is restored.
                this.cachedDescriptor = new SoftReference<>(cl);
                // restore the original packet once the frames are built
                this.subPacketList.set(packetIndex, codePacket);

                // The result is closed through doClose before it is returned, and any Throwable
                // from closing is swallowed, so callers receive an instance that is already
                // closed.
                if (!cl.closed)
                {
                    try
                    {
                        cl.doClose();
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
            }
        }
        return cl;
    }

    /** Whether the method has a Code attribute: abstract and native methods have none. */
    public final boolean hasBody()
    {
        return NodeUpdater.find("Code", this.subPackets) != null;
    }

    public final boolean isStatic()
    {
        return BitFlags.hasFlag(this.flags, 0x8L);
    }

    public final boolean isAbstract()
    {
        return BitFlags.hasFlag(this.flags, 0x400L);
    }

    /** The access bits: 1 public, 2 private, 4 protected, 0 package. */
    public final int getVisibility()
    {
        // Keeps only the three lowest bits; for example, flags 0x9 give 1.
        return (int) (this.flags & 7);
    }

    public final Annotation getOwner()
    {
        return this.owner;
    }

    @Override
    public TypeNode getOuter()
    {
        return this.owner;
    }

    public final boolean isSynthetic()
    {
        // 2147483712L combines the bits 0x40 and 0x80000000; how several bits are matched is
        // decided by BitFlags.hasFlag.
        return BitFlags.hasFlag(this.flags, 2147483712l);
    }

    public final boolean isPackagePrivate()
    {
        // Mask 7 covers the same three access bits that getVisibility reads.
        return !BitFlags.hasFlag(this.flags, 7L);
    }

    @Override
    public final String getName()
    {
        return this.methodName;
    }

    @Override
    public void invalidate()
    {
        // Only the descriptor and signature caches are cleared; descriptorText stays cached.
        this.genericText = null;
        this.signatureText = null;
    }

    /**
     * Provides the flags bits.
     */
    public final int getFlagBits()
    {
        return BitFlags.flagBits(this.flags);
    }

    public final boolean isSuspend()
    {
        // The mask combines the bit 0x80 and the bit 1L << 34.
        return BitFlags.hasFlag(this.flags, 17179869312L);
    }

    public final boolean isDefault()
    {
        // 8796093022208L is the single bit 1L << 43.
        return BitFlags.hasFlag(this.flags, 8796093022208L);
    }

    /** Whether a supertype of the owner declares a non-private, non-static method of this name and descriptor. */
    public final boolean isOverride()
    {
        Annotation declaring = this.owner;
        // Static, private methods and constructors override nothing.
        if (declaring == null || isStatic() || BitFlags.hasFlag(this.flags, 2L) || isOtherReservedName())
        {
            return false;
        }
        MethodSignature self = this;
        // The filter excludes this method itself, members that are not MethodSignatures and
        // private methods, and it requires an equal name and descriptor; any match at all means
        // the method overrides.
        return !TypeUtils.collectMethods(declaring, m -> m != self && m instanceof MethodSignature
          && !BitFlags.hasFlag(((MethodSignature) m).flags, 2L) && Strings.equals(m.getName(), self.methodName)
          && Strings.equals(m.getDescriptor(), self.getDescriptor()), false, true).isEmpty();
    }

    /** The leading parameters are synthetic (an enum constructor's name and ordinal), so callers skip them. */
    public final boolean hasImplicitArgs()
    {
        // An empty parameter list yields false without indexing into the list.
        return !this.children.isEmpty() && this.children.get(0).isSynthetic();
    }

    @Override
    public final TypeNode getType()
    {
        return this.returnType;
    }

    @Override
    public final boolean isSealed()
    {
        return BitFlags.hasFlag(this.flags, 4096L);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MethodSignature)
        {
            MethodSignature other = (MethodSignature) obj;
            // Equality needs equal names, equal signatures and non-null owners with equal
            // descriptor texts; two methods that differ only in owner are not equal.
            if (Strings.equals(this.getName(), other.getName()))
            {
                String sigSelf = this.getSignature();
                String sigOther = other.getSignature();
                if (Strings.equals(sigSelf, sigOther))
                {
                    Annotation selfOwner = this.owner;
                    Annotation otherOwner = other.owner;
                    if (selfOwner != null && otherOwner != null && Strings.equals(selfOwner.getDescriptorText(), otherOwner.getDescriptorText()))
                    {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the descriptor text, which is cached after the first call.
        return HashUtil.hash(getDescriptorText());
    }

    @Override
    public final List<TypeVariable> getAnnotations()
    {
        return this.typeVariables;
    }

    @Override
    public final List<ContainerNode> getChildren()
    {
        return this.children;
    }

    @Override
    public final List<AnnotationValue> getAnnotationValues()
    {
        return this.exceptions;
    }

    @Override
    public String getDescriptor()
    {
        String text = this.genericText;
        if (text == null)
        {
            // Filled from the superclass on the first call; later calls reuse it until invalidate
            // clears it.
            this.genericText = text = super.getDescriptor();
        }
        return text;
    }

    @Override
    public String getDescriptorText()
    {
        String text = this.descriptorText;
        if (text == null)
        {
            // Unlike the other two caches, invalidate does not clear this one.
            this.descriptorText = text = super.getDescriptorText();
        }
        return text;
    }

    @Override
    public String getSignature()
    {
        String text = this.signatureText;
        if (text == null)
        {
            this.signatureText = text = super.getSignature();
        }
        return text;
    }

    @Override
    public final long getSize()
    {
        return this.flags;
    }

    @Override
    public StringBuilder appendName(StringBuilder sb, boolean showPrefix, boolean shouldSign)
    {
        StringBuilder builder = sb;
        if (showPrefix)
        {
            Annotation outerAnnotation = this.owner;
            if (outerAnnotation != null)
            {
                sb = outerAnnotation.appendName(sb, true, false);
                sb.append('.');
                return sb.append(this.methodName);
            }
        }
        return builder.append(this.methodName);
    }

    @Override
    public String toString()
    {
        StringBuilder settings = new StringBuilder();
        // The mask -129 clears bit 0x80 before the bits are mapped to modifiers; for example, 0x89
        // becomes 0x09.
        int flagBits = this.getFlagBits() & -129;
        List<Modifier2> modList = BitFlags.modifiersOf(flagBits);
        for (Modifier2 modifier : modList)
        {
            settings.append(modifier.toString()).append(' ');
        }
        List<? extends TypeNode> typeVariableScope;
        // The type parameter list comes from a Parameterized subclass's arguments, or else from
        // this method's type variables when hasAnnotations is true, or else it is empty; two
        // entries render as "<", first, separator, second, "> ".
        if (this instanceof Parameterized)
        {
            Parameterized param = (Parameterized) this;
            typeVariableScope = param.getArguments();
        }
        else if (this.hasAnnotations())
        {
            typeVariableScope = this.typeVariables;
        }
        else
        {
            typeVariableScope = Collections.emptyList();
        }

        if (!typeVariableScope.isEmpty())
        {
            settings.append('<');
            int tvCount = typeVariableScope.size();
            int idx = 0;

            while (idx < tvCount)
            {
                if (idx != 0)
                {
                    // The separator is a decoded string, reused between parameter types and thrown
                    // types.
                    settings.append(decodeText(86, 88, 22802));
                }

                TypeNode variable = typeVariableScope.get(idx);
                // Type variables print their rendered text, while other types append their full
                // form.
                if (variable instanceof TypeVariable)
                {
                    settings.append(variable.getRenderedText());
                }
                else
                {
                    settings = variable.appendType(settings);
                }
                ++idx;
            }
            settings.append('>').append(' ');
        }
        TypeNode returnType = this.returnType;

        // Wildcards are unwrapped through getBound until a non-wildcard remains; an out wildcard
        // unwraps to CONTEXT_TYPE.
        while (true)
        {
            if (!(returnType instanceof WildcardType)) {
                break;
            }
            returnType = returnType.getBound();
        }

        if (returnType.isSimple())
        {
            settings.append(returnType.getName());
        }
        else
        {
            settings = returnType.appendType(settings);
        }

        settings.append(' ').append(this.methodName).append('(');
        List<ContainerNode> nodeList = this.children;
        int nodeCount = nodeList.size();
        int nodeIdx = 0;

        while (nodeIdx < nodeCount)
        {
            ContainerNode nodeItem = nodeList.get(nodeIdx);
            if (nodeIdx != 0)
            {
                settings.append(decodeText(86, 88, 22802));
            }

            // Each parameter node contributes its type, unwrapped the same way as the return type.
            TypeNode nodeType = nodeItem.type;

            while (true)
            {
                if (!(nodeType instanceof WildcardType)) {
                    break;
                }
                nodeType = nodeType.getBound();
            }

            if (nodeType.isSimple())
            {
                settings.append(nodeType.getName());
            }
            else
            {
                settings = nodeType.appendType(settings);
            }
            ++nodeIdx;
        }
        settings.append(')');

        List<TypeNode> thrownList = this.thrownTypes;
        if (!thrownList.isEmpty())
        {
            // Thrown types follow a decoded prefix and are separated the same way as parameters.
            settings.append(decodeText(88, 96, 30271));
            int thrownCount = thrownList.size();
            for (int throwIdx = 0; throwIdx < thrownCount; ++throwIdx)
            {
                TypeNode thrownType = thrownList.get(throwIdx);
                if (throwIdx != 0)
                {
                    settings.append(decodeText(86, 88, 22802));
                }
                settings = thrownType.appendType(settings);
            }
        }
        return settings.toString();
    }

    /**
     * Each output char is the encodedText entry at start + i XORed with key; for example, the
     * range 86–88 yields two chars.
     */
    private static String decodeText(int start, int end, int key)
    {
        char[] output = new char[end - start];
        for (int i = 0; i < end - start; ++i)
        {
            output[i] = (char) (encodedText[start + i] ^ key);
        }
        return new String(output);
    }

    private static short[] encodedText = {
      2158, 2114, 2121, 2120, 946, 926, 900, 925, 917, 977, 927, 926, 901, 977, 925, 926, 912, 917, 977, 924,
      916, 901, 921, 926, 917, 977, 915, 926, 917, 904, 977, 919, 926, 899, 977, 982, 980, 898, 971, 980, 898, 982, 970, 977, 902, 899, 926, 927, 918, 977, 924, 912,
      918, 920, 914, 977, 927, 900, 924, 915, 916, 899, 977, 920, 927, 977, 914, 925, 912, 898, 898, 977, 921, 916, 912, 917, 916, 899, 971, 977, 961, 905, 980, 969,
      937, 991, 22846, 22834, 30239, 30283, 30295, 30285, 30288, 30280, 30284, 30239};
}
