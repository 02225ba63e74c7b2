/*
 * parse makes an Annotation and a one-use loader whose read walks the buffer: the header and names
 * first, then a skip ahead to store the class's own attributes, then back for supertypes, fields
 * and methods. Members are first collected as raw index triples with their attributes. They are
 * built only after the class signature has pushed the class as a scope on the SignatureParser, so
 * member signatures see its type variables. One ConstantResolver over the pool turns every index
 * into a type, constant or member for both passes. It looks up BootstrapMethods on the Annotation,
 * so call sites resolve only once the class attributes are stored.
 */
package app.types;

import analysis.frame.AnnotationReader;
import analysis.frame.ClassFile;
import annotations.AnnotationValue;
import annotations.ElementValue;
import app.classpath.FreezableList;
import app.expressions.Expressions;
import app.expressions.SignatureLexer;
import app.expressions.TypeCollector;
import app.expressions.TypeExpression;
import app.protocol.ArrayPacket;
import app.protocol.BytePayloadPacket;
import app.protocol.CompositePacket;
import app.protocol.ConfigEntry;
import app.protocol.DescriptorInfo;
import app.protocol.EntryListPacket;
import app.protocol.IntRange;
import app.protocol.ItemListPacket;
import app.protocol.ListPacket;
import app.protocol.NamedEntry;
import app.protocol.NamedEntryListPacket;
import app.protocol.NodeUpdater;
import app.protocol.ProcessorPacket;
import app.protocol.RangeListPacket;
import app.protocol.ReferencePacket;
import app.protocol.TaggedValue;
import app.protocol.SignaturePacket;
import app.protocol.ValuePacket;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a class file into an Annotation: the constant pool, the class's flags, names and
 * supertypes, its fields and methods, and the attributes of each. Option bit 1 reads the
 * annotations; option bit 2 keeps the bytes of method bodies (without it a method's Code attribute
 * records where its bytes lie, and MethodSignature asks the class's ReaderCheck for them when the
 * body is needed).
 */
public final class ClassFileLoader {

   /**
    * The option bits combine: passing 3 both reads annotations and keeps code bytes.
    */
   public static final int READ_ANNOTATIONS = 1;
   public static final int KEEP_CODE = 2;

   public final int options;
   public final DataBuffer buffer;
   public final Annotation type;
   /**
    * pool and constants stay null until read sets them. readAttribute resolves through constants,
    * so both must be set before the first attribute is read.
    */
   public ClassFile pool;
   public ConstantResolver constants;

   private ClassFileLoader(int options, DataBuffer buffer, Annotation type) {
      this.options = options;
      this.buffer = buffer;
      this.type = type;
   }

   /**
    * The resolver is placed on the Annotation before read starts, so it is already there while the
    * members are built.
    */
   public static Annotation parse(int options, AbstractScopedResolver resolver, DataBuffer buffer) {
      Annotation type = new Annotation();
      type.resolver = resolver;
      ClassFileLoader loader = new ClassFileLoader(options, buffer, type);
      loader.read();
      return type;
   }

   private void read() {
      DataBuffer b = this.buffer;
      // readInt is signed, so the value is widened unsigned before it is compared with 0xCAFEBABE.
      long magic = b.readInt() & 0xFFFFFFFFL;
      if (magic != 0xCAFEBABEL) {
         throw new IllegalStateException("not a class file");
      }
      int minor = b.readUnsignedShort();
      int major = b.readUnsignedShort();
      this.pool = ClassFile.read(b);
      Annotation type = this.type;
      type.classFile = this.pool;
      // Major and minor share one int: major 52 with minor 0 gives 52 << 16 = 3407872.
      type.version = major << 16 | minor;
      int access = b.readUnsignedShort();
      type.flags = BitFlags.toLong(access, BitFlags.CLASS);
      String internalName = this.pool.getClassName(b.readUnsignedShort());
      // "a/b/C" gives slash 3, name "C" and package "a.b". "C" with no slash gives -1, so the name
      // is the whole string and the package is "".
      int slash = internalName.lastIndexOf('/');
      type.name = internalName.substring(slash + 1);
      type.packageName = slash < 0 ? "" : internalName.substring(0, slash).replace('/', '.');
      SignatureParser parser = new SignatureParser(type);
      // Created before the first readAttributes call, because readAttribute resolves constant
      // indexes through it.
      this.constants = new ConstantResolver(parser, type, this.pool);
      // The class's own attributes come last in the file but are needed first: the bootstrap
      // methods and inner classes take part in resolving the supertypes and the members (a member
      // class in a throws clause is named through them). They are read before the rest.
      int start = b.position;
      // The position is at super_class. The walk skips its 2 bytes and then the 2-byte interface
      // indexes, leaving it at the field count.
      b.seek(start + 2);
      b.seek(2 * b.readUnsignedShort() + b.position);
      // Fields (part 0) and methods (part 1) share a layout. Each skips 6 bytes of access, name
      // and descriptor, then each attribute's 2-byte name and the length given by its 4-byte
      // length word. This leaves the position at the class attribute count.
      for (int part = 0; part < 2; part++) {
         for (int i = b.readUnsignedShort(); i > 0; i--) {
            b.seek(b.position + 6);
            for (int k = b.readUnsignedShort(); k > 0; k--) {
               b.seek(b.position + 2);
               b.seek(b.readInt() + b.position);
            }
         }
      }
      type.subPackets.addAll(readAttributes());
      // Back to super_class, so the same bytes are read again, now with resolving.
      b.seek(start);
      int superIndex = b.readUnsignedShort();
      // Index 0 means no superclass, as in the class file of Object.
      if (superIndex != 0) {
         type.superclass = this.constants.findType(superIndex);
      }
      int interfaceCount = b.readUnsignedShort();
      for (int i = 0; i < interfaceCount; i++) {
         type.interfaces.add(this.constants.findType(b.readUnsignedShort()));
      }
      int fieldCount = b.readUnsignedShort();
      List<int[]> fieldHeads = new ArrayList<>();
      List<List<NodeUpdater>> fieldAttributes = new ArrayList<>();
      for (int i = 0; i < fieldCount; i++) {
         // Each head is {access, name index, descriptor index}. Building waits until the class
         // signature is applied.
         fieldHeads.add(new int[]{b.readUnsignedShort(), b.readUnsignedShort(), b.readUnsignedShort()});
         fieldAttributes.add(readAttributes());
      }
      int methodCount = b.readUnsignedShort();
      List<int[]> methodHeads = new ArrayList<>();
      List<List<NodeUpdater>> methodAttributes = new ArrayList<>();
      for (int i = 0; i < methodCount; i++) {
         methodHeads.add(new int[]{b.readUnsignedShort(), b.readUnsignedShort(), b.readUnsignedShort()});
         // After the last method's attributes the position is at the class attributes, which were
         // stored already and are not read again.
         methodAttributes.add(readAttributes());
      }
      addAnnotations(type.annotationValues, type.subPackets);
      // Replaces the superclass and interfaces resolved above with their generic forms when a
      // Signature exists, and pushes the class scope that the member parsing below relies on.
      applyClassSignature(parser, signatureOf(type.subPackets));

      for (int i = 0; i < fieldCount; i++) {
         int[] head = fieldHeads.get(i);
         // The field type comes from the erased descriptor; any generic form goes to container.
         Edge field = new Edge(parser.parseType(this.pool.getUtf8(head[2])));
         field.flags = BitFlags.toLong(head[0], BitFlags.FIELD);
         field.simpleName = this.pool.getUtf8(head[1]);
         field.outer = type;
         String fieldSignature = signatureOf(fieldAttributes.get(i));
         if (fieldSignature != null) {
            field.container = parser.parseType(fieldSignature);
         }
         for (NodeUpdater attribute : fieldAttributes.get(i)) {
            field.annotationList.add(attribute);
            if (attribute instanceof ValuePacket) {
               // The ConstantValue attribute's constant ends up in owner; with several such
               // attributes the last one wins.
               field.owner = ((ValuePacket) attribute).value;
            }
         }
         // Only fills when READ_ANNOTATIONS was set, since ArrayPacket attributes exist only then.
         addAnnotations(field.typeArgumentList, fieldAttributes.get(i));
         type.members.add(field);
      }

      for (int i = 0; i < methodCount; i++) {
         int[] head = methodHeads.get(i);
         MethodSignature method = new MethodSignature();
         method.owner = type;
         method.flags = BitFlags.toLong(head[0], BitFlags.METHOD);
         method.methodName = this.pool.getUtf8(head[1]);
         method.descriptorText = this.pool.getUtf8(head[2]);
         // The descriptor lists every parameter, synthetic ones included, so it fixes the count
         // and the slots.
         Group shape = parser.parseMethodSignature(method.descriptorText);
         method.returnType = shape.getType();
         boolean isStatic = BitFlags.hasFlag(head[0], 0x8);
         // Slot 0 holds the receiver of an instance method, and long and double take two slots.
         // For an instance method (JLjava/lang/String;)V, J gets slot 1 and the String gets slot
         // 3.
         int slot = isStatic ? 0 : 1;
         for (ContainerNode parameter : shape.getChildren()) {
            method.childNodes.add(new ContainerNode(slot, parameter.type));
            slot += parameter.type.getKind().isWide() ? 2 : 1;
         }
         String methodSignature = signatureOf(methodAttributes.get(i));
         if (methodSignature != null) {
            Group generic = parser.parseMethodSignature(methodSignature);
            for (TypeVariable variable : generic.getAnnotations()) {
               method.typeVariableNodes.add(variable);
            }
            method.returnType = generic.getType();
            List<ContainerNode> genericParameters = generic.getChildren();
            // synthetic leading parameters (outer instances) have no generic form
            int skip = method.childNodes.size() - genericParameters.size();
            // Generic parameters are matched to the tail of the descriptor list. For descriptor
            // (LOuter;Ljava/util/List;)V with signature (Ljava/util/List<TT;>;)V, skip is 1 and
            // List<T> replaces index 1 while keeping slot 2. If the signature lists more
            // parameters, skip is negative and no parameter is replaced, though the type variables
            // and the return type already were.
            for (int k = 0; k < genericParameters.size() && skip >= 0; k++) {
               ContainerNode old = (ContainerNode) method.childNodes.get(skip + k);
               method.childNodes.set(skip + k, new ContainerNode(old.slot, genericParameters.get(k).type));
            }
         }
         // Every attribute is kept, and the types of an Exceptions attribute also go to
         // thrownTypeList.
         for (NodeUpdater attribute : methodAttributes.get(i)) {
            method.subPacketList.add(attribute);
            if (attribute instanceof ListPacket) {
               method.thrownTypeList.addAll(((ListPacket) attribute).items);
            }
         }
         addAnnotations(method.exceptionList, methodAttributes.get(i));
         type.methods.add(method);
      }
   }

   /** The generic signature of a class, field or method, if its attributes hold one. */
   private String signatureOf(List<NodeUpdater> attributes) {
      // The first Signature attribute wins; null means the item has no generic form.
      for (NodeUpdater attribute : attributes) {
         if (attribute instanceof SignaturePacket) {
            return ((SignaturePacket) attribute).value;
         }
      }
      return null;
   }

   /**
    * A class signature: the type parameters, which members and the supertypes then see through
    * the class itself, the superclass and the interfaces.
    */
   private void applyClassSignature(SignatureParser parser, String signature) {
      // Without a Signature the class keeps the raw supertypes from the constant pool and gets no
      // type variables.
      if (signature == null) {
         return;
      }
      Annotation type = this.type;
      SignatureLexer lexer = new SignatureLexer();
      lexer.chars = signature.toCharArray();
      lexer.pos = 0;
      // Consumes the leading <...> part, which leaves the lexer at the superclass.
      Expressions.TypeParam[] params = lexer.parseTypeParams();
      // Every variable exists before any bound is built, so a bound may name a later parameter, as
      // in <A extends Comparable<B>, B>. Index i matches params[i] because the Annotation from
      // parse starts with no type variables.
      for (Expressions.TypeParam param : params) {
         type.typeVariables.add(new TypeVariable(param.name));
      }
      // The push is not undone here, and read parses the members after this call.
      parser.pushResolver(type);
      for (int i = 0; i < params.length; i++) {
         TypeNode bound = parser.resolver.buildType(params[i].bounds);
         // A null bound leaves that variable without one.
         if (bound != null) {
            ((TypeVariable) type.typeVariables.get(i)).bound = bound;
         }
      }
      // One collector serves every supertype, and its result is read right after each apply.
      TypeCollector collector = new TypeCollector(parser.resolver);
      lexer.parseType().apply(collector);
      type.superclass = collector.result;
      // Cleared because read filled interfaces from the raw interface indexes.
      type.interfaces.clear();
      // peek gives 0 at the end of the signature.
      while (lexer.peek() != 0) {
         TypeExpression face = lexer.parseType();
         face.apply(collector);
         type.interfaces.add(collector.result);
      }
   }

   /**
    * Visible and invisible annotations both land in target, in attribute order.
    */
   private void addAnnotations(List<AnnotationValue> target, List<NodeUpdater> attributes) {
      for (NodeUpdater attribute : attributes) {
         if (attribute instanceof ArrayPacket) {
            for (AnnotationValue value : ((ArrayPacket) attribute).items) {
               target.add(value);
            }
         }
      }
   }

   private List<NodeUpdater> readAttributes() {
      DataBuffer b = this.buffer;
      // Counts are unsigned 16-bit, so an attribute list holds 0 to 65535 entries.
      int count = b.readUnsignedShort();
      List<NodeUpdater> attributes = new ArrayList<>(count);
      for (int i = 0; i < count; i++) {
         String name = this.pool.getUtf8(b.readUnsignedShort());
         int length = b.readInt();
         int start = b.position;
         attributes.add(readAttribute(name, length));
         // Seeking to start + length no matter what readAttribute consumed keeps the buffer in
         // step for the next attribute.
         b.seek(start + length);
      }
      return attributes;
   }

   private NodeUpdater readAttribute(String name, int length) {
      DataBuffer b = this.buffer;
      ConstantResolver c = this.constants;
      switch (name) {
         case "Code": {
            int maxStack = b.readUnsignedShort();
            int maxLocals = b.readUnsignedShort();
            int codeLength = b.readInt();
            int codeOffset = b.position;
            // The code bytes are skipped, not copied; only their offset and length are recorded.
            b.seek(codeOffset + codeLength);
            int handlerCount = b.readUnsignedShort();
            DescriptorInfo[] handlers = new DescriptorInfo[handlerCount];
            for (int i = 0; i < handlerCount; i++) {
               int startPc = b.readUnsignedShort();
               int endPc = b.readUnsignedShort();
               int handlerPc = b.readUnsignedShort();
               int catchType = b.readUnsignedShort();
               // A catch_type of 0 marks a handler for every exception, as used for finally
               // blocks, and is stored as null.
               handlers[i] = new DescriptorInfo(startPc, endPc, handlerPc, catchType == 0 ? null : c.findType(catchType));
            }
            // Nested attributes such as LineNumberTable and LocalVariableTable are read by the
            // same readAttributes, recursively.
            NodeUpdater[] inner = readAttributes().toArray(new NodeUpdater[0]);
            // With KEEP_CODE the buffer itself is passed on along with the offset and length;
            // without it only the position is recorded.
            if ((this.options & KEEP_CODE) != 0) {
               return new CompositePacket(length, maxStack, maxLocals, codeOffset, codeLength, b, handlers, inner);
            }
            return new CompositePacket(length, codeOffset, codeLength, maxStack, maxLocals, handlers, inner);
         }
         case "Signature":
            return new SignaturePacket(this.pool.getUtf8(b.readUnsignedShort()));
         case "ConstantValue":
            return new ValuePacket(c.getValue(b.readUnsignedShort()));
         case "Exceptions": {
            int count = b.readUnsignedShort();
            TypeNode[] types = new TypeNode[count];
            for (int i = 0; i < count; i++) {
               types[i] = c.findType(b.readUnsignedShort());
            }
            return new ListPacket(types);
         }
         case "LineNumberTable": {
            int count = b.readUnsignedShort();
            IntRange[] lines = new IntRange[count];
            for (int i = 0; i < count; i++) {
               // Each entry pairs a start pc with a source line number.
               lines[i] = new IntRange(b.readUnsignedShort(), b.readUnsignedShort());
            }
            return new RangeListPacket(lines);
         }
         case "LocalVariableTable":
         case "LocalVariableTypeTable": {
            // types is true for LocalVariableTable and false for LocalVariableTypeTable, whose
            // descriptor slot holds a generic signature; creator.parseType reads both.
            boolean types = name.equals("LocalVariableTable");
            int count = b.readUnsignedShort();
            ConfigEntry[] variables = new ConfigEntry[count];
            for (int i = 0; i < count; i++) {
               int startPc = b.readUnsignedShort();
               int scopeLength = b.readUnsignedShort();
               String variableName = this.pool.getUtf8(b.readUnsignedShort());
               String descriptor = this.pool.getUtf8(b.readUnsignedShort());
               int index = b.readUnsignedShort();
               TypeNode variableType = c.creator.parseType(descriptor);
               variables[i] = new ConfigEntry(index, variableName, variableType, descriptor, startPc, scopeLength, types);
            }
            return new ItemListPacket(name, variables);
         }
         case "InnerClasses": {
            int count = b.readUnsignedShort();
            List<NamedEntry> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
               int inner = b.readUnsignedShort();
               int outer = b.readUnsignedShort();
               int simple = b.readUnsignedShort();
               int flags = b.readUnsignedShort();
               // An outer index of 0 (not a member class) and a name index of 0 (an anonymous
               // class) both become null.
               entries.add(new NamedEntry(this.pool.getClassName(inner),
                     outer == 0 ? null : this.pool.getClassName(outer),
                     simple == 0 ? null : this.pool.getUtf8(simple), flags));
            }
            return new NamedEntryListPacket(length, entries);
         }
         case "EnclosingMethod": {
            TypeNode owner = c.findType(b.readUnsignedShort());
            int nameAndType = b.readUnsignedShort();
            MethodType method = null;
            // A name-and-type of 0 means the class is enclosed by its owner class but by no
            // method; method then stays null.
            if (nameAndType != 0) {
               ClassFile.IndexEntry entry = (ClassFile.IndexEntry) this.pool.getEntry(nameAndType);
               method = c.creator.parseMember(owner, this.pool.getUtf8(entry.first), this.pool.getUtf8(entry.second));
            }
            return new ProcessorPacket(owner, method);
         }
         case "BootstrapMethods": {
            int count = b.readUnsignedShort();
            TaggedValue[] methods = new TaggedValue[count];
            for (int i = 0; i < count; i++) {
               // Each bootstrap entry holds a method-handle index, an argument count and the
               // argument indexes, each resolved through getObject.
               TypeDescriptorPair handle = c.findDescriptor(b.readUnsignedShort());
               int argumentCount = b.readUnsignedShort();
               Object[] arguments = new Object[argumentCount];
               for (int k = 0; k < argumentCount; k++) {
                  arguments[k] = c.getObject(b.readUnsignedShort());
               }
               methods[i] = new TaggedValue(handle, arguments);
            }
            return new EntryListPacket(methods);
         }
         case "AnnotationDefault":
            // Without READ_ANNOTATIONS this attribute falls to the raw-byte copy at the end.
            if ((this.options & READ_ANNOTATIONS) != 0) {
               ElementValue value = AnnotationReader.readElementValue(c, b);
               return new ReferencePacket(length, value);
            }
            break;
         case "RuntimeVisibleAnnotations":
         case "RuntimeInvisibleAnnotations":
            if ((this.options & READ_ANNOTATIONS) != 0) {
               int count = b.readUnsignedShort();
               AnnotationValue[] values = new AnnotationValue[count];
               for (int i = 0; i < count; i++) {
                  values[i] = AnnotationReader.readAnnotation(c, b);
               }
               return new ArrayPacket(name, length, values);
            }
            break;
         default:
            break;
      }
      // Unknown attribute names, and annotation attributes when READ_ANNOTATIONS is off, are kept
      // as their unparsed bytes.
      byte[] data = new byte[length];
      b.read(data, 0, length);
      return new BytePayloadPacket(name, data, 0);
   }

   /**
    * Resolves constant-pool indexes to the type model: types, member references, constants,
    * method handles and call sites, parsing descriptors with creator in the scope of owner.
    */
   public static final class ConstantResolver implements SymbolLookup {

      /**
       * creator parses descriptors; owner supplies the class's stored attributes to
       * findAnnotation; pool holds the entries.
       */
      public final SignatureParser creator;
      public final Annotation owner;
      public final ClassFile pool;

      public ConstantResolver(SignatureParser creator, Annotation owner, ClassFile pool) {
         this.creator = creator;
         this.owner = owner;
         this.pool = pool;
      }

      @Override
      public TypeNode findType(int index) {
         ClassFile.Entry entry = this.pool.getEntry(index);
         // A Utf8 entry is read as a descriptor. A Class entry gives an internal name:
         // "java/lang/String" goes to parseDescriptor, while an array name such as "[I" is already
         // a descriptor and goes to parseType.
         if (entry instanceof ClassFile.Utf8Entry) {
            // annotations and local variable tables name types by descriptor
            return this.creator.parseType(((ClassFile.Utf8Entry) entry).value);
         }
         String name = this.pool.getClassName(index);
         return name.startsWith("[") ? this.creator.parseType(name) : this.creator.parseDescriptor(name);
      }

      @Override
      @SuppressWarnings("unchecked")
      public <T> T getValue(int index) {
         // The cast is unchecked, so a mismatch between T and the entry's value only fails where
         // the caller uses the result.
         return (T) getObject(index);
      }

      @Override
      public Object getObject(int index) {
         ClassFile.Entry entry = this.pool.getEntry(index);
         // Dispatches on the entry tag; any tag not listed returns the raw entry.
         switch (entry.tag) {
            case ClassFile.UTF8:
               return ((ClassFile.Utf8Entry) entry).value;
            case ClassFile.INTEGER:
            case ClassFile.FLOAT:
            case ClassFile.LONG:
            case ClassFile.DOUBLE:
               return ((ClassFile.ValueEntry) entry).value;
            case ClassFile.STRING:
               // A String entry holds the index of its Utf8 text, which is returned as a plain
               // String.
               return this.pool.getUtf8(((ClassFile.IndexEntry) entry).first);
            case ClassFile.CLASS:
               return findType(index);
            case ClassFile.METHOD_TYPE:
               // A MethodType entry's first index names its descriptor, which is parsed as a
               // Group.
               return findGroup(((ClassFile.IndexEntry) entry).first);
            case ClassFile.METHOD_HANDLE:
               return findDescriptor(index);
            case ClassFile.FIELD_REF:
               return findReference(index);
            case ClassFile.METHOD_REF:
            case ClassFile.INTERFACE_METHOD_REF:
               return lookupSymbol(index);
            case ClassFile.INVOKE_DYNAMIC:
            case ClassFile.DYNAMIC:
               return findAnnotation(index);
            default:
               return entry;
         }
      }

      @Override
      public Group findGroup(int index) {
         // The index must name a Utf8 method descriptor.
         return this.creator.parseMethodSignature(this.pool.getUtf8(index));
      }

      /** A method reference: the class entry of its owner and its name-and-type. */
      @Override
      public MethodType lookupSymbol(int index) {
         // Method and interface method refs share this layout: first is the class entry and second
         // is the name-and-type.
         ClassFile.IndexEntry ref = (ClassFile.IndexEntry) this.pool.getEntry(index);
         return findSymbol(ref.first, ref.second);
      }

      @Override
      public MethodType findSymbol(int classIndex, int nameAndTypeIndex) {
         ClassFile.IndexEntry nameAndType = (ClassFile.IndexEntry) this.pool.getEntry(nameAndTypeIndex);
         return this.creator.parseMember(findType(classIndex), this.pool.getUtf8(nameAndType.first),
               this.pool.getUtf8(nameAndType.second));
      }

      @Override
      public AbstractClassType findReference(int index) {
         ClassFile.IndexEntry ref = (ClassFile.IndexEntry) this.pool.getEntry(index);
         ClassFile.IndexEntry nameAndType = (ClassFile.IndexEntry) this.pool.getEntry(ref.second);
         return this.creator.parseInner(findType(ref.first), this.pool.getUtf8(nameAndType.first),
               this.pool.getUtf8(nameAndType.second));
      }

      @Override
      public TypeDescriptorPair findDescriptor(int index) {
         // first is the reference kind and second the index of the referenced field or method ref.
         ClassFile.IndexEntry handle = (ClassFile.IndexEntry) this.pool.getEntry(index);
         NameRef kind = NameRef.ofReferenceKind(handle.first);
         ClassFile.IndexEntry ref = (ClassFile.IndexEntry) this.pool.getEntry(handle.second);
         // For field kinds the field descriptor is wrapped in "()", so "I" becomes "()I" and
         // parseMember receives a method-shaped descriptor with the field type as its return.
         MethodType member = kind.isField() ? null : lookupSymbol(handle.second);
         if (kind.isField()) {
            ClassFile.IndexEntry nameAndType = (ClassFile.IndexEntry) this.pool.getEntry(ref.second);
            member = this.creator.parseMember(findType(ref.first), this.pool.getUtf8(nameAndType.first),
                  "()" + this.pool.getUtf8(nameAndType.second));
         }
         return new TypeDescriptorPair(member, kind);
      }

      /**
       * A call site: its bootstrap method (from the class's BootstrapMethods attribute) with the
       * static arguments, its name and its method type.
       */
      @Override
      public ClassData findAnnotation(int index) {
         // site.first indexes the class's BootstrapMethods list, not the pool, and site.second is
         // the name-and-type.
         ClassFile.IndexEntry site = (ClassFile.IndexEntry) this.pool.getEntry(index);
         ClassFile.IndexEntry nameAndType = (ClassFile.IndexEntry) this.pool.getEntry(site.second);
         String name = this.pool.getUtf8(nameAndType.first);
         Group type = findGroup(nameAndType.second);
         EntryListPacket bootstrap = NodeUpdater.find("BootstrapMethods", this.owner.subPackets);
         TaggedValue method = bootstrap.entries.get(site.first);
         return new ClassData(site.first, method.tag, method.values, name, type);
      }
   }
}
