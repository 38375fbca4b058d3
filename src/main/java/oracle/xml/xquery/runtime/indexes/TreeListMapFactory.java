/*
 * Builds TreeListMaps that order keys by XQuery value comparison of a given key type, for range
 * lookups with GT, GE, LT or LE. The constructor turns the operator into a head or tail lookup and
 * decides whether equal keys count. createMap derives a Comparator from value-equal and
 * value-greater functions, and keyOf passes tokens through unchanged as keys.
 */
package oracle.xml.xquery.runtime.indexes;

import java.util.Comparator;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.compare.ValueComparison;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.runtime.compare.ValueGreater;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

// The factory for the tree-based list maps.
public final class TreeListMapFactory implements ValueIndexFactory
{
  private final Context m_staticContext;
  private final TreeListMap.LookupOp m_lookupOp;
  private final boolean m_inclusive;

  private XQueryType m_keyType;
  private final boolean m_sortValues;

  public TreeListMapFactory(BaseOperator.OperationKind op, XQueryType keyType, boolean sortValues, Context sctx)
    throws XQueryException
  {
    m_staticContext = sctx;
    m_keyType = keyType;
    m_sortValues = sortValues;

    // GT and GE select stored keys above the probe key (tail), LT and LE those below it (head);
    // the E forms include keys equal to it. Any other operator is rejected.
    switch (op) {
      case GT: m_lookupOp = TreeListMap.LookupOp.TAIL; m_inclusive = false; break;
      case GE: m_lookupOp = TreeListMap.LookupOp.TAIL; m_inclusive = true;  break;
      case LT: m_lookupOp = TreeListMap.LookupOp.HEAD; m_inclusive = false; break;
      case LE: m_lookupOp = TreeListMap.LookupOp.HEAD; m_inclusive = true;  break;
      default: throw new IllegalArgumentException(String.valueOf(op));
    }
  }

  public ListMap<Object, ValueIndex.IndexEntry> createMap(final Context sctx) throws XQueryException {
    ComparisonIterator gti, eqi; 
    {
      ValueComparison gt = new ValueGreater(sctx, m_staticContext, null);
      ValueComparison eq = new ValueEqual(sctx, m_staticContext, null);
      gt.setTokenFactory(sctx.getTokenFactory());
      eq.setTokenFactory(sctx.getTokenFactory());

      gti = gt.getFunction(m_keyType);
      eqi = eq.getFunction(m_keyType);
    }
    
    // Comparisons always use codepoint collation.
    final XQueryCollator collator = (XQueryCollator) CodepointCollator.INSTANCE;

    Comparator<Object> cmp = new Comparator<Object>() {
      public int compare(Object o1, Object o2) {
        Token t1 = (Token)o1;
        Token t2 = (Token)o2;

        try {
          // Equality is checked first, so equal keys give 0 and share one list; otherwise greater
          // gives 1 and anything else -1, so keys 5 and 7 give -1.
          if (eqi.compare(t1,t2, collator)) return 0;

          if (gti.compare(t1,t2, collator))
            return 1;
          else
            return -1;

        } catch (XQueryException e) {
          // Comparator cannot throw checked exceptions, so comparison errors are wrapped in an
          // unchecked exception.
          throw new XQueryRuntimeSystemException(e);
        }
      }
    };

    return new TreeListMap<Object,ValueIndex.IndexEntry>(cmp, m_lookupOp, m_inclusive, m_sortValues);
  }

  @Override
  public Object keyOf(/* NULLABLE */Token textnode)
  {
    // Tokens serve as keys directly, so their ordering comes only from the comparator built in
    // createMap.
    return textnode;
  }

  @Override
  public String toString()
  {
    return "tree";
  }

}
