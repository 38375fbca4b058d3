package oracle.xml.xquery.context;

import java.util.ArrayList;
import java.util.List;

/**
 *  Stack of namespace contexts. Each pushed context is a child of the one 
 *  below it. With reuse, popped contexts are kept and cleared when pushed again.
 */
public final class NamespaceContextStack {

  private final boolean reuse;
  List<NamespaceContext> stack;
  int index;
  int size;

  public NamespaceContextStack(boolean reuse) {
    this.reuse = reuse;
    this.stack = new ArrayList<NamespaceContext>();
    this.index = -1;
    this.size = 0;
  }

  public void push() {
    index++;
    
    // Only when index reaches size is a new context created, parented to the one below; otherwise
    // a kept context is cleared and reused, keeping its original parent.
    if (index == size) {
      NamespaceContext ctx = null;
      if (index != 0) {
        ctx = stack.get(index-1);
      }
      ctx = NamespaceContext.newInstance(ctx);
      stack.add(ctx);
      size++;
      
    } else {
      stack.get(index).clear();
    }
  }

  public void pop() {
    // Without reuse the top context is dropped, so size always equals index plus one.
    index--;
    if (!reuse) {
      size--;
      stack.remove(size);
    }
  }
  
  public NamespaceContext getCurrent() {
    return stack.get(index);
  }

}
