package oracle.xml.xquery.tokens.common;

import java.math.BigDecimal;

import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the DecimalToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_DecimalToken extends BEA_Token implements DecimalToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if (arg instanceof Token) {
			// Decimals and integers compare by numeric value across the two kinds, so 2.0 equals
			// the integer 2.
			switch (((Token) arg).getKind()) {
				case Token.Kind.DECIMAL:
					final DecimalToken decimalToken = (DecimalToken) arg;
					// compareTo ignores scale, so 1.50 and 1.5 are equal here, where
					// BigDecimal.equals would say they differ.
					return this.getDecimalValue().compareTo(decimalToken.getDecimalValue()) == 0;
				case Token.Kind.INTEGER: {
					final BigDecimal myVal = this.getDecimalValue();
					final IntegerToken intToken = (IntegerToken) arg;
					final BigDecimal otherVal = new BigDecimal(intToken.getIntegerValue());
					return myVal.compareTo(otherVal) == 0;
				}
				default:
					break;
			}
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.DECIMAL;
	}
	@Override
	public abstract BigDecimal getDecimalValue();
	@Override
	public final int hashCode() {
		// The hash comes from the truncated integer part, so values equal by compareTo, such as
		// 2.0 and 2, hash alike, and so does an integer token of the same value.
		return (int) getDecimalValue().longValue();
	}
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.DECIMAL;
	}
	@Override
	public final String serialize() {
		final BigDecimal value = getDecimalValue();
		return serialize(value);
	}
	public static String serialize(final BigDecimal value) {
		String minimal = value.toPlainString();
		minimal = removeTrailingZeros(minimal);
		return minimal;
	}
	/**
	 * Removes leading and trailing zeros of a plain decimal string.
	 */
	private static String removeTrailingZeros(String decAsString) {
		// Remove trailing zeroes(0)

		int start = 0;
		// Leading zeros are stripped but one digit is always kept before the point, so "000"
		// becomes "0" and "00.5" becomes "0.5".
		int end = 0;
		int length = decAsString.length();
		final int indexOfDecimalPoint = decAsString.indexOf('.');
		if (indexOfDecimalPoint < 0) {
			// Integer

			// Start index
			while (start + 1 < length && decAsString.charAt(start) == '0')
				start++;

			return decAsString.substring(start);
		}
		else {
			// Has a fractional part

			// Start index
			while (start + 1 < indexOfDecimalPoint && decAsString.charAt(start) == '0')
				start++;

			// End index
			end = decAsString.length() - 1;
			// Trailing zeros are cut back but at least one digit is kept after the point, so
			// "1.500" becomes "1.5".
			while (end - 1 > indexOfDecimalPoint && decAsString.charAt(end) == '0')
				end--;

			// Only a zero is left after the point: drop it and the point
			if(decAsString.charAt(end) == '0')
				end = end - 2;
		}

		// For "3.0" end first stops at the '0'; the step back by two then drops both the zero and
		// the point, giving "3".
		return decAsString.substring(start, end + 1);
	}
}
