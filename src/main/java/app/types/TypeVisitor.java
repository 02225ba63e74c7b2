/*
 * Hooks for finding a type by name and narrowing general type handles to concrete classes.
 * EMPTY_VISITOR does no lookup: findType returns null, each as* method returns its argument only
 * when it already has the target class and null otherwise, and reset and visitLookup do nothing.
 */
package app.types;

public interface TypeVisitor {
  TypeVisitor EMPTY_VISITOR = new TypeVisitor() {
    @Override
    public void reset() {
    }
    
    @Override
    public TypeNode findType(String name) {
      return null;
    }
    
    @Override
    public Edge asFieldReference(AbstractClassType type) {
      return (type instanceof Edge) ? (Edge) type : null;
    }
    
    @Override
    public MethodSignature asTypeSymbol(MethodType type) {
      return (type instanceof MethodSignature) ? (MethodSignature) type : null;
    }
    
    @Override
    public Annotation asClassType(TypeNode type) {
      return (type instanceof Annotation) ? (Annotation) type : null;
    }
    
    @Override
    public void visitLookup(TypeLookup user) {
    }
  };
  
  void reset();
  
  TypeNode findType(String key);
  
  Edge asFieldReference(AbstractClassType type);
  
  MethodSignature asTypeSymbol(MethodType type);
  
  Annotation asClassType(TypeNode type);
  
  void visitLookup(TypeLookup lookup);
}
