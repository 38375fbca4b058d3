/*
 * Models an XML Schema model group (all, choice or sequence) with its occurrence bounds and a raw
 * list of member items. The items are declarations, nested groups or types. isRecursive walks them
 * with a visited set shared along the whole walk and caches its answer. toString and
 * printOccurrence render a group for debugging, and XMLSchemaDeclaration reuses printOccurrence
 * for its own bounds.
 */
package oracle.xml.xquery.schema;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents a composition group.
 */
public class XMLSchemaCompositionGroup implements XMLSchemaRecursive
{
  /**
   * The composition-method, occurrence and list/union constants reuse the small values 0, 1 and 2,
   * so a char is meaningful only against the constant set for the field it is stored in.
   */
  public static final char ALL = 0;

  public static final char CHOICE = 1;

  public static final char SEQUENCE = 2;

  public static final char ZERO = 0;

  public static final char ONE = 1;

  /**
   * Occurrences are coded, not counted: anything beyond one is stored as UNBOUNDED.
   */
  public static final char UNBOUNDED = 2;

  public static final char LIST = 0;

  public static final char UNION = 1;
  

  private char minOccurs;

  private char maxOccurs;

  private char compositionMethod;

  /**
   * Raw list with package access; isRecursive casts every non-null element to XMLSchemaRecursive.
   */
  List compositionItemList;
  
  /**
   * Null until the first isRecursive call; from then on the stored answer is returned no matter
   * which visited set later callers pass.
   */
  private Boolean isRecursive = null;
  

  public XMLSchemaCompositionGroup(char _minOccurs, char _maxOccurs, char _compositionMethod,
      List _compositionItemList)
  {
    minOccurs = _minOccurs;
    maxOccurs = _maxOccurs;
    compositionMethod = _compositionMethod;
    compositionItemList = _compositionItemList;
  }

  char getMinOccurs()
  {
    return minOccurs;
  }

  char getMaxOccurs()
  {
    return maxOccurs;
  }

  char getCompositionMethod()
  {
    return compositionMethod;
  }

  List getCompositionItemList()
  {
    return compositionItemList;
  }
  
  public boolean isRecursive(final Set visited)
  {
    if(isRecursive != null)
    {
        return isRecursive.booleanValue();
    }
    
    boolean ret = false;
    // A null list or an empty list leaves ret false, so such a group is cached as not recursive.
    if(compositionItemList != null)
    {
      for(Iterator i = compositionItemList.iterator(); i.hasNext();)
      {
        XMLSchemaRecursive el = (XMLSchemaRecursive)i.next();
        if(el != null)
        {
            // Null items are skipped. The loop stops at the first recursive item, so later items
            // are never visited or cached by this call.
            ret = ret || el.isRecursive(visited);
        }
        
        if(ret)
        {
          break;
        }
      } 
    }
    
    // cache result
    isRecursive = Boolean.valueOf(ret);
    
    return ret;
  }

  // ------------------------------------------------------------------------
  // Debugging method
  // ------------------------------------------------------------------------

  public String toString(String indent, final Set visited, final Set recursive)
  {
    StringBuilder sb = new StringBuilder();

    sb.append("COMPOSITION GROUP" + "\n")

    .append(indent + " minOccurs: " + printOccurrence(minOccurs) + "\n")

    .append(indent + " maxOccurs: " + printOccurrence(maxOccurs) + "\n")

    .append(indent + " compositionMethod: " + compositionMethod);


    // Items that are neither declarations nor groups fall through to the last branch and are cast
    // to XMLSchemaType.
    for (final Object item : compositionItemList)
    {
      if(item instanceof XMLSchemaDeclaration)
      {
        sb.append("\n" + indent + " item: "+ (item == null ? "null" : ((XMLSchemaDeclaration)item).toString(indent + "  ", visited, recursive)));  
      }
      else if (item instanceof XMLSchemaCompositionGroup)
      {
        sb.append("\n" + indent + " item: "+ (item == null ? "null" : ((XMLSchemaCompositionGroup)item).toString(indent + "  ", visited, recursive)));
      }
      else
      {
        sb.append("\n" + indent + " item: "+ (item == null ? "null" : ((XMLSchemaType)item).toString(indent + "  ", visited, recursive)));
      }
    }

    return sb.toString();
  }

  /**
   * Maps the occurrence codes to text, for example UNBOUNDED (2) gives "unbounded". Any other char
   * value, such as 5, prints "unknown".
   */
  static String printOccurrence(char occurence)
  {
    switch (occurence)
    {
      case ZERO :
        return "0";

      case ONE :
        return "1";

      case UNBOUNDED :
        return "unbounded";

      default :
        return "unknown";
    }
  }
}
