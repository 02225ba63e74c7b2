/*
 * Declares the operations that scopes over types offer, covering emptiness, lifecycle, locality
 * and resolved state, type matching, text output and a parent ClassType. It also provides a shared
 * EMPTY instance that stands for no scope.
 */
package app.typemodel;

import java.util.Set;

public interface Scope {
    public boolean isEmpty();
    public void reset();
    public void close();
    public boolean isLocal();
    public boolean isClosed();
    public boolean matches(Type type);
    public boolean contains(Type type);
    public boolean appendTo(StringBuilder sb);
    public void addAll(Set<Type> rule);
    public ClassType getParent();
    

    public boolean isResolved();
    public void setFlag(boolean flag);

    /**
     * EMPTY answers false to every boolean query and does nothing on addAll and setFlag. It throws
     * IllegalStateException from reset, close and getParent, so callers must check for it before
     * resetting, closing or asking for its parent.
     */
    public static final Scope EMPTY = new Scope() {
        @Override
        public boolean isEmpty() {
            // Reports false here even though this scope holds nothing, so callers cannot use
            // isEmpty to detect EMPTY.
            return false;
        }
        
        @Override
        public void reset() {
            throw new IllegalStateException();
        }
        
        @Override
        public void close() {
            throw new IllegalStateException();
        }
        
        @Override
        public boolean contains(Type type) {
            return false;
        }
        
        @Override
        public boolean isLocal() {
            return false;
        }
        
        @Override
        public boolean isClosed() {
            return false;
        }
        
        @Override
        public boolean matches(Type type) {
            return false;
        }
        
        @Override
        public void addAll(Set<Type> type) {}
        
        @Override
        public boolean appendTo(StringBuilder sb) {
            // appendTo writes nothing to the builder and returns false.
            return false;
        }
        
        @Override
        public ClassType getParent() {
            throw new IllegalStateException();
        }
        
        @Override
        public boolean isResolved() {
            return false;
        }
        
        @Override
        public void setFlag(boolean flag) {}
    };
}
