/*
 * Shared base for double tokens. equals compares kinds, then the primitive values with ==, and
 * serialize(double) chooses integer, plain decimal or scientific text by magnitude. Scientific
 * text starts from a shared template, cloned per call, whose fraction digits are trimmed while the
 * text still parses back to the same double.
 */
package oracle.xml.xquery.tokens.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the DoubleToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_DoubleToken extends BEA_Token implements DoubleToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if ((arg instanceof Token) && ((Token) arg).getKind() == getKind()) {
			final DoubleToken other = (DoubleToken) arg;
			return this.getDoubleValue() == other.getDoubleValue();
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.DOUBLE;
	}
	@Override
	public abstract double getDoubleValue();
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.DOUBLE;
	}
	@Override
	public final int hashCode() {
		// Truncates toward zero, so 2.3 and 2.7 both hash to 3; 0.0 and -0.0, which are equal
		// under ==, both hash to 1.
		return (int) getDoubleValue() + 1;
	}
	@Override
	public final String serialize() {
		return serialize(getDoubleValue());
	}
	public static String serialize(final double value) {
		if (Double.isNaN(value))
			return "NaN";

		final double absValue = Math.abs(value);
		// Magnitudes in [1e-6, 1e6) print in plain form; larger finite values and nonzero values
		// below 1e-6 go to scientific notation.
		if (absValue >= m_min_normal_decimal) {
			if (absValue < m_max_normal_decimal)
				return serializeDecimalOrInteger(value);
			if (absValue == Double.POSITIVE_INFINITY)
				return (value == Double.POSITIVE_INFINITY) ? "INF" : "-INF";
			return serializeScientific(value);
		}
		if (absValue == 0.0)
			return (Double.compare(value, 0.0D) == 0) ? "0" : "-0";

		return serializeScientific(value);
	}

	static DecimalFormat createScientificFormat(int significantDigits, RoundingMode rm) {
		final int fractionDigits = significantDigits - 1;
		// With 18 the pattern is "0.0", then 17 '#', then "E0": one required and up to 18 fraction
		// digits.
		final StringBuilder formatString = new StringBuilder(fractionDigits + 5);
		formatString.append("0.0");
		for (int i = 0; i < fractionDigits; ++i)
			formatString.append('#');
		formatString.append("E0");
		// US symbols keep '.' as the separator, so Double.valueOf can parse the output again when
		// precision is lowered.
		final DecimalFormat format = new DecimalFormat(formatString.toString(),
				DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(rm);
		return format;
	}

	private static String serializeDecimalOrInteger(final double value) {
		// The cast cannot overflow because magnitudes here stay below 1e6: 3.0 prints "3", while
		// 2.5 truncates to 2, fails the test and takes the decimal path.
		final int intVal = (int) value;
		if (intVal == value)
			return Integer.toString(intVal);

		return serializeDecimal(value);
	}

	private static String serializeDecimal(final double value) {
		return BEA_DecimalToken.serialize(BigDecimal.valueOf(value));
	}

	private static String serializeScientific(double value) {
		final DecimalFormat format = (DecimalFormat) SCIENTIFIC_FORMAT.clone();
		attemptToLowerPercision(value, format);
		return format.format(value);
	}

	private static void attemptToLowerPercision(double value, DecimalFormat format) {
		// Drops one fraction digit at a time until the text stops parsing back to value, then
		// restores the last count that worked; 1e7 goes all the way down and prints "1.0E7".
		while (true) {
			final int maxDigits = format.getMaximumFractionDigits();
			// Minimum precision is "x.0E0".
			if (maxDigits == 1)
				break;
			format.setMaximumFractionDigits(maxDigits - 1);
			if (Double.valueOf(format.format(value)) != value) {
				format.setMaximumFractionDigits(maxDigits);
				break;
			}
		}
	}
	private static DecimalFormat SCIENTIFIC_FORMAT = createScientificFormat(
			18, XQRL.DOUBLE_TO_STRING_ROUNDING);
	final private static double m_min_normal_decimal = 1e-06;
	final private static double m_max_normal_decimal = 1000000.0D;
}
