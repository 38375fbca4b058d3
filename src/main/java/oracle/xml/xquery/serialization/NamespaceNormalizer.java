/*
 * Tracks which namespace bindings are in scope while an element tree is walked, so that each
 * element declares only the bindings that differ from those of its ancestors. Callers push an
 * element, add its attributes, call writeCurrent to emit that element's declarations, and pop the
 * element when it ends. Bindings, and the depth that declared each one, sit in two parallel arrays
 * used as a stack; popping an element truncates every entry deeper than the new depth. A second
 * stack keeps each depth's auxiliary bindings, so a child with the same set as its parent can skip
 * re-adding them.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.util.BitSet;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.Pair;

/**
 * This class maintains a list of namespace declarations, and
 * writes out the min subset necessary as the result child
 * nodes are iterated.
 * 
 * TODO: maybe improve memory usage
 */
public final class NamespaceNormalizer {
  
  /**
   * Growth step for both the binding arrays and the auxiliary stack; the binding arrays start at
   * capacity 0, so storing the first binding allocates 8 slots.
   */
  private final static int CAPACITY_INC = 8; 

  /**
   * Parallel with depths: entry i is an in-scope binding and depths[i] is the element depth that
   * declared it; only the first size entries are live, and depths never decrease from bottom to
   * top.
   */
  private NamespaceBinding[] bindings;
  private int[] depths;

  /** Size of declarations stored.*/
  private int size;
  
  /** Size of declarations allocated.*/
  private int capacity=0;
  
  /** Current depth.*/
  private int currentDepth;
  
  /**
   * Whether the current element has a binding with a null prefix; writeCurrent reads it to decide
   * whether to pass Namespace.EMPTY through addBinding.
   */
  private boolean sawDefault;
  
  /**
   * Indexed by depth and allocated only when the first element with auxiliary bindings arrives;
   * after that, elements without them store null so the slots stay aligned with depth. The bit set
   * records sawDefault per depth.
   */
  private NamespaceBindings[] auxNamespaceStack;
  private BitSet auxNamespaceStackHasDefault;
  
  public NamespaceNormalizer() {
    reset();
  }
  
  public void reset() {
    // Depth -1 means no element is open, so the first push yields depth 0.
    currentDepth = -1;
    size = 0;
  }

  public void pushElement(BeginElementToken token) {
    pushElement(token.getQName(), token.getAuxNamespaces());
  }
  
  public void pushElement(QualifiedName qname, NamespaceBindings bindings) {
    currentDepth++;
    sawDefault = false;
    
    if (bindings != null) {
      pushAuxNamespaces(bindings);
      // Shortcut: if the parent added no binding of its own (the top entry comes from a shallower
      // depth) and it carries the same auxiliary bindings, those bindings are already in scope, so
      // only the parent's default flag is copied.
      if (size != 0 && depths[size-1] != currentDepth-1 && auxNamespaceStack[currentDepth].isSameNamespaceBindings(auxNamespaceStack[currentDepth-1])) {
        sawDefault = auxNamespaceStackHasDefault.get(currentDepth-1);
      } else {
        for (NamespaceBinding b : bindings.getNamespaceBindings()) {
          addBinding(b);
        }
      }
      auxNamespaceStackHasDefault.set(currentDepth, sawDefault);
    } else if (auxNamespaceStack != null) {
      pushAuxNamespaces(null);
    }
    
    // The element's own name is added last so that its prefix is in scope; an element p:e under a
    // parent that bound p to the same URI adds nothing.
    addBinding(qname);
  }

  private void pushAuxNamespaces(NamespaceBindings auxNamespaces) {
    if (auxNamespaceStack == null) {
      // Sized to currentDepth plus 8, so the current depth and the next few depths fit.
      auxNamespaceStack = new NamespaceBindings[currentDepth+CAPACITY_INC];
      auxNamespaceStackHasDefault = new BitSet();
    } else if (currentDepth >= auxNamespaceStack.length) {
      NamespaceBindings[] a = new NamespaceBindings[currentDepth+CAPACITY_INC];
      for (int i = 0; i < auxNamespaceStack.length; i++) {
        a[i] = auxNamespaceStack[i];
      }
      auxNamespaceStack = a;
    }

    auxNamespaceStack[currentDepth] = auxNamespaces;
  }
  
  public void addAttribute(BeginAttributeToken token) {
    QualifiedName qname = token.getQName();
    if (qname.hasURI()) {
      addBinding(qname);
    }
  }

  /**
   * Writes the namespaces for the current element, starting with declared namespaces[top]
   * and ending with the default namespace.
   */
  public void writeCurrent(NamespaceWriter writer) throws IOException, XQueryException {
    // An element without its own default binding still passes Namespace.EMPTY through addBinding,
    // which records it only when it differs from the binding in scope for that prefix.
    if (!sawDefault) {
      addBinding(Namespace.EMPTY);
    }

    // Walks down from the top while the entries belong to this element, so declarations are
    // written in reverse order of addition.
    for (int i = size-1; i >= 0 && currentDepth == depths[i]; i--) {
      NamespaceBinding binding = bindings[i];
      writer.write(binding);
    }
  }
  
  public static interface NamespaceWriter {
    public void write(NamespaceBinding b) throws IOException, XQueryException;
  }
  
  public void popElement() {
    currentDepth--;
    
    // Drops every entry declared at a depth deeper than the new one; the auxiliary stack is left
    // as it is, and the next push at that depth overwrites the slot.
    while (size > 0 && depths[size-1] > currentDepth) {
      size--;
    }
  }
  
  private void addBinding(NamespaceBinding namespace) {
    String prefix = namespace.getPrefix();
    String uri = namespace.getURI();
    
    if (prefix == null) {
      sawDefault = true;
    }

    // Searches from the innermost binding outward and stops at the first one with the same prefix.
    // The same URI means the binding is already in scope. A different URI at this depth is
    // replaced in place, so the element declares the prefix once. A different URI from an ancestor
    // breaks out of the loop, and a shadowing entry is appended. Example: a parent binds p to A at
    // depth 0; a child at depth 1 that uses p with B appends p to B at depth 1.
    int i = size-1;
    for (; i >= 0; i--) {
      NamespaceBinding b = bindings[i];
      
      if (Pair.nullEquals(prefix, b.getPrefix())) {
        if (Pair.nullEquals(uri, b.getURI())) {
          return;
        }
        
        if (currentDepth == depths[i]) {
          bindings[i] = namespace.materializeNamespaceBinding();
          return; 
        }
        
        break;
      }      
    }
    
    // nothing to declare if the prefix was never bound before
    if (i == -1 && (uri == null || "xml".equals(prefix))) return;

    ensureCapacity();
    bindings[size] = namespace.materializeNamespaceBinding();
    depths[size] = currentDepth;

    size++;
  }
  
  private void ensureCapacity() {
    // Grows by 8 when full, copying only the size live entries.
    if (size == capacity) {
      int newCapacity = capacity+CAPACITY_INC;
      
      NamespaceBinding[] newBindings = new NamespaceBinding[newCapacity]; 
      int[] newDepths = new int[newCapacity];
      
      for (int i = 0; i < size; i++) {
        newDepths[i] = depths[i];
        newBindings[i] = bindings[i];
        
      }
      capacity = newCapacity;
      bindings = newBindings;
      depths = newDepths;
    }
  }

  public NamespaceBinding getBindingForPrefix(String prefix) {
    // Returns the innermost binding for the prefix. An unbound null prefix falls back to
    // Namespace.EMPTY, and any other unbound prefix gives null.
    for (int i = size-1; i >= 0; i--) {
      NamespaceBinding b = bindings[i];
      
      if (Pair.nullEquals(b.getPrefix(), prefix)) {
        return b;
      }
    }
    
    if (prefix == null) {
      return Namespace.EMPTY;
    }

    return null;
  }
  
  public int getCurrentNamespaceCount() {
    int nsCount = 0;
    for (int i = size-1; i >= 0 && depths[i] == currentDepth; i--) {
      nsCount++;
    }
    
    return nsCount;
  }
  
  /**
   * Index 0 is the binding added last at the current depth; an index outside 0 to count-1,
   * including a negative one, throws IndexOutOfBoundsException.
   */
  public NamespaceBinding getCurrentNamespace(int idx) {
    // reverse document order
    int nsCount = 0;

    for (int i = size-1; i >= 0 && depths[i] == currentDepth; i--) {
      if (nsCount == idx) {
        return bindings[i];
      }
      nsCount++;
    }
    
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Copy all the information out of this instance into a new namespace context
   * 
   * @return
   */
  public NamespaceContext toNamespaceContext() {
    
    NamespaceContext nsContext = NamespaceContext.newInstance(null);
    // Adds every live entry from the outermost inward, shadowed ones included.
    for ( int i = 0; i < size; i++) {
      nsContext.addNamespace(bindings[i]);
    }    
    return nsContext;
  }
}
