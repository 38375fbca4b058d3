package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.numeric.DoubleRound;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implements fn:substring(string?, double[, double]): the characters at the positions p, counted
 * in code points from 1, with round(start) &lt;= p &lt; round(start) + round(length). Without
 * a length the substring runs to the end. The positions may also come as integers (the
 * internal form of the operator).
 */
public class Substring extends FunctionIterator {

	/**
	 * Keeps the static and dynamic contexts and the operands as given to the base iterator.
	 */
	public Substring(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	protected final void init() throws XQueryException {
		super.init();
		if (XQRL.DEBUG_RUNTIME)
			assertArity(2, 3);
	}

	protected final Token execute() throws XQueryException {
		Token src = m_subIters[0].next();
		String value = src == null ? "" : ((StringToken) src).getStringValue();
		double start = DoubleRound.round(numberOf(m_subIters[1].next()));
		// NaN compares false with everything, so a NaN start or length selects nothing, while
		// an infinite end keeps the rest of the string.
		double end = m_subIters.length > 2
				? start + DoubleRound.round(numberOf(m_subIters[2].next()))
				: Double.POSITIVE_INFINITY;
		if (value.length() == 0 || !(start < end))
			return BasicTokenFactory.EMPTY_STRING;

		// Positions count code points, so a supplementary character counts once even though it
		// takes two chars.
		int count = value.codePointCount(0, value.length());
		// first and last (exclusive) positions kept, counted from 1
		double first = Math.max(start, 1);
		// For "abcde", start 0 and length 3, end is 3, first 1 and last 3, so the result is "ab".
		// A start past the end gives first >= last.
		double last = Math.min(end, count + 1);
		if (!(first < last))
			return BasicTokenFactory.EMPTY_STRING;
		// Here first and last are whole and 1 <= first < last <= count + 1, so the casts are
		// exact. offsetByCodePoints turns code point positions into char indices.
		int from = value.offsetByCodePoints(0, (int) first - 1);
		int to = value.offsetByCodePoints(from, (int) last - (int) first);
		return m_tokenFactory.createString(value.substring(from, to));
	}

	private static double numberOf(Token t) {
		switch (t.getKind()) {
		case Token.Kind.INTEGER: // integer
			return ((IntegerToken) t).getIntegerValue().doubleValue();
		case Token.Kind.DECIMAL: // decimal
			return ((DecimalToken) t).getDecimalValue().doubleValue();
		case Token.Kind.FLOAT: // float
			return ((FloatToken) t).getFloatValue();
		default:
			return ((DoubleToken) t).getDoubleValue();
		}
	}
}
