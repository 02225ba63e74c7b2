/*
 * Index-keyed lookups returning method symbols, types, groups, descriptor pairs, references, class
 * data or plain values.
 */
package app.types;

public interface SymbolLookup {
  MethodType findSymbol(int index, int symbolNameIndex);
  
  TypeNode findType(int index);
  <T> T getValue(int index);
  
  Group findGroup(int index);
  
  TypeDescriptorPair findDescriptor(int index);
  
  Object getObject(int index);
  
  MethodType lookupSymbol(int index);
  AbstractClassType findReference(int index);
  
  ClassData findAnnotation(int index);
}
