/*
 * Shared base for float tokens, built like the double version. Equality goes by kind and ==, and
 * serialize(float) chooses integer, plain decimal or scientific text by magnitude, trimming
 * scientific text to the fewest fraction digits that still parse back to the same float.
 */
package oracle.xml.xquery.tokens.common;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the FloatToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_FloatToken extends BEA_Token implements FloatToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if ((arg instanceof Token) && ((Token) arg).getKind() == getKind()) {
			final FloatToken other = (FloatToken) arg;
			return this.getFloatValue() == other.getFloatValue();
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.FLOAT;
	}
	@Override
	public abstract float getFloatValue();
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.FLOAT;
	}
	@Override
	public final int hashCode() {
		// Truncates toward zero, so 1.2f and 1.9f both hash to 2.
		return (int) getFloatValue() + 1;
	}
	@Override
	public final String serialize() {
		return serialize(getFloatValue());
	}
	public static String serialize(final float value) {
		if (Float.isNaN(value))
			return "NaN";

		final float absValue = Math.abs(value);
		// Uses the same bands as the double version: plain text for magnitudes in [1e-6, 1e6) and
		// scientific otherwise, with NaN, the infinities and the zeros written out by name.
		if (absValue >= m_min_normal_decimal) {
			if (absValue < m_max_normal_decimal)
				return serializeDecimalOrInteger(value);
			if (absValue == Float.POSITIVE_INFINITY)
				return (value == Float.POSITIVE_INFINITY) ? "INF" : "-INF";
			return serializeScientific(value);
		}
		if (absValue == 0.0F)
			return (Float.compare(value, 0.0F) == 0) ? "0" : "-0";

		return serializeScientific(value);
	}

	private static String serializeDecimalOrInteger(final float value) {
		final int intVal = (int) value;
		if (intVal == value)
			return Integer.toString(intVal);

		return serializeDecimal(value);
	}

	private static String serializeDecimal(final float value) {
		// Float.toString gives the shortest digits for the float itself, so 0.1f becomes "0.1",
		// whereas widening it to double first would give 0.10000000149011612.
		return BEA_DecimalToken.serialize(new BigDecimal(Float.toString(value)));
	}

	private static String serializeScientific(float value) {
		final DecimalFormat format = (DecimalFormat) SCIENTIFIC_FORMAT.clone();
		attemptToLowerPercision(value, format);
		return format.format(value);
	}

	private static void attemptToLowerPercision(float value, DecimalFormat format) {
		while (true) {
			final int maxDigits = format.getMaximumFractionDigits();
			// Minimum precision is "x.0E0".
			if (maxDigits == 1)
				break;
			format.setMaximumFractionDigits(maxDigits - 1);
			// The round trip is judged at float precision, so trimming stops once the text no
			// longer names the same float.
			if (Float.valueOf(format.format(value)) != value) {
				format.setMaximumFractionDigits(maxDigits);
				break;
			}
		}
	}
	/**
	 * Template of "0.0", then six '#', then "E0", built with the double class's builder; it is
	 * cloned before each use.
	 */
	private static DecimalFormat SCIENTIFIC_FORMAT = BEA_DoubleToken.createScientificFormat(
			7, XQRL.FLOAT_TO_STRING_ROUNDING);
	final private static float m_min_normal_decimal = 1e-06F;
	final private static float m_max_normal_decimal = 1000000.0F;
}
