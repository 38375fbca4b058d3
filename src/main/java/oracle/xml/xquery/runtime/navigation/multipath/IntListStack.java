/*
 * Keeps a flat int stack split into nested groups: pushNewGroup records the current size as a
 * group start, add appends to the newest group, and popGroup drops every int above that start. The
 * current group runs from the last recorded start (0 if none) to the size, so start 3 and size 5
 * give groupSize 2.
 */
package oracle.xml.xquery.runtime.navigation.multipath;

import oracle.xml.xquery.runtime.util.IntStack;

public class IntListStack
{
  IntStack ints = new IntStack();
  IntStack groupings= new IntStack();

  public IntListStack()
  {
  }

  public void add(int i)
  {
    ints.put(i);
  }
  
  public void pushNewGroup ()
  {
    groupings.put(ints.getSize());
  }
  
  public void popGroup ()
  {
    int sizeAtRequest = groupings.pop();
    while(ints.getSize() > 0)
    {
      if (ints.getSize() <= sizeAtRequest)
        break;
      
      ints.pop();
    }
  }  

  public int getCurrentGroupStart ()
  {
    if(groupings.getSize()>0)
      return groupings.getLast();
    
    return 0;
  }
  
  public int getCurrentGroupEnd ()
  {
    return ints.getSize(); 
  }
  
  public int get(int offset)
  {
    return ints.get(offset);
  }
  
  public int groupSize()
  {
    int gStart;
    if(groupings.getSize() == 0)
      gStart = 0;
    else
      gStart = groupings.getLast();
    
    return ints.getSize()-gStart;
  }
}
