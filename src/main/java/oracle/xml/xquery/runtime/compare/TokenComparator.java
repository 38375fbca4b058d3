package oracle.xml.xquery.runtime.compare;

import java.util.Comparator;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.xdbc.Context;

/**
 * Orders tokens using value comparisons and a collator.
 *
 */
public class TokenComparator implements Comparator {
	
	/**
	 * Comparator that gives a total order over tokens: equal values return 0, NaN sorts after
	 * other numbers, and incomparable types are ordered by kind, numbers together and strings
	 * with untyped atomic values and URIs.
	 */
	protected Context m_context;

	protected Context m_staticContext;
	
	protected ValueGreater m_greater;
	
	protected ValueEqual m_equal;

	protected XQueryCollator m_collator;

	public TokenComparator(
			Context ctx,
			Context staticCtx,
			TokenFactory tf,
			String collName) throws XQueryException {
		m_context = ctx;
		m_staticContext = staticCtx;
		
		m_greater = new ValueGreater(ctx, staticCtx, null);
		m_greater.setTokenFactory(tf);
		// Sorting may use cluster-only operators, which value comparisons in queries reject.
		m_greater.allowClusterOnly();
		m_equal = new ValueEqual(ctx, staticCtx, null);
		m_equal.setTokenFactory(tf);
		m_equal.allowClusterOnly();

		// retrieve the collator
		if(collName!=null) {
			m_collator = XQueryCollatorFactory.getCollatorRelative(
				collName,
				m_staticContext,
				m_context,
				null);
		} else {
			m_collator = XQueryCollatorFactory.getDefaultCollator(
				m_staticContext,
				m_context,
				null);
		}
	}

  public int compare(final Token a, final Token b) throws XQueryException {

  	final short kindA = a.getKind();
  	final short kindB = b.getKind();

  	// untyped atomic and string values are compared as strings

  	if (kindA == Token.Kind.UNTYPEDATOMIC || (kindA == Token.Kind.STRING))
  		if (kindB == Token.Kind.UNTYPEDATOMIC || (kindB == Token.Kind.STRING)) {
  			String strA = null;
  			switch (kindA) {
  				case Token.Kind.UNTYPEDATOMIC:
  					strA = ((UntypedAtomicToken)a).serialize();
  					break;
  		    case Token.Kind.STRING:
  		    	strA = ((StringToken)a).getStringValue();
  		    	break;
  			}
  			String strB = null;
  			switch (kindB) {
  				case Token.Kind.UNTYPEDATOMIC:
  					strB = ((UntypedAtomicToken)b).serialize();
  					break;
  		    case Token.Kind.STRING:
  		    	strB = ((StringToken)b).getStringValue();
  		    	break;
  			}
  			return m_collator.compare(strA, strB);
  		}

    try { // we make use of ValueCompare iterators for evaluating comparison

      // eq first, as some types (binary, QName, durations, g-types) have no gt
      if (m_equal.compare(a, b, m_collator))
      	return 0;

      if (m_greater.compare(a, b, m_collator))
      	return 1;

      if (m_greater.compare(b, a, m_collator))
      	return -1;

      // NaN sorts high: NaN against 5 gives 1, 5 against NaN gives -1, and NaN against NaN gives
      // 0.
      int result = 0;
      if (isNaN(a, kindA)) result++;
      if (isNaN(b, kindB)) result--;
      return result;

    } catch (XQueryException ex) {

      // XPTY0004
      // [err:XPTY0004] is raised if A and B are not comparable, according to
      // the rules for comparison of atomic values
			if (ex.equals(XQueryTypeException.ITEMS_NOT_COMPARABLE))
				return group(kindA) - group(kindB);
			throw ex;
    }

  }

  private static int group(final short kind) {
  	return Token.Kind.isNumeric(kind) ? Token.Kind.DOUBLE : kind == Token.Kind.UNTYPEDATOMIC || kind == Token.Kind.ANYURI ? Token.Kind.STRING : kind;
  }

  private static final boolean isNaN(final Token tok, final short kind) {

  	switch (kind) {

  		case Token.Kind.DECIMAL:
  			return Double.isNaN(((DecimalToken)tok).getDecimalValue().doubleValue());

  		case Token.Kind.FLOAT:
  			return Float.isNaN(((FloatToken)tok).getFloatValue());

  	  case Token.Kind.DOUBLE:
  	  	return Double.isNaN(((DoubleToken)tok).getDoubleValue());

  	  default:
  	  	return false;
  	}
  }

  public boolean equals(Token a, Token b) throws XQueryException {
  	return compare(a, b) == 0;
  }

	@Override
	final public int compare(final Object a, final Object b) {
	  try {
    	return compare((Token)a, (Token)b);
	  } catch (XQueryException ex) {
	  	// A type with eq only: the values are unequal, and get an order of their own.
	  	if (ex.equals(XQueryTypeException.BAD_STATIC_TYPE))
	  		return a instanceof DurationToken
	  				? ((DurationToken)a).getDurationValue().compareTo(((DurationToken)b).getDurationValue())
	  				: key(a).compareTo(key(b));
	  	throw new XQueryRuntimeSystemException(ex);
	  }
	}

	private static String key(final Object t) {
		return t instanceof QualifiedName ? ((QualifiedName)t).canonicalString() : ((AtomicToken)t).serialize();
	}
}
