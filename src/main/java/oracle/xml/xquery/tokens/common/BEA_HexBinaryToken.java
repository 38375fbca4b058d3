/*
 * Shared base for hexBinary tokens. Equality compares the byte arrays element by element, the hash
 * is computed once and cached, and serialize writes two uppercase hex digits per byte.
 */
package oracle.xml.xquery.tokens.common;

import java.util.Arrays;

import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the HexBinaryToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_HexBinaryToken extends BEA_Token implements HexBinaryToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if ((arg instanceof Token) && ((Token) arg).getKind() == getKind()) {
			final HexBinaryToken other = (HexBinaryToken) arg;
			return Arrays.equals(this.getHexBinaryValue(), other.getHexBinaryValue());
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.HEXBINARY;
	}
	@Override
	public abstract byte[] getHexBinaryValue();
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.HEXBINARY;
	}
	@Override
	public final int hashCode() {
		// Zero means "not computed", so a value that hashes to 0, such as an empty array, is
		// recomputed on every call.
		if (m_hashCode == 0) {
			final byte[] bytes = this.getHexBinaryValue();
			// Signed bytes feed h = h*37 + b; {1, 2} gives 1, then 1*37 + 2 = 39.
			for (int i = 0; i < bytes.length; i++)
				m_hashCode = (m_hashCode * 37) + bytes[i];
		}
		return m_hashCode;
	}
	@Override
	public final String serialize() {
		return serialize(this.getHexBinaryValue());
	}
	public static String serialize(final byte[] value) {
		StringBuilder result = new StringBuilder(value.length * 2);
		for (int i = 0; i < value.length; i++) {
			final int b = value[i];
			// Masking strips the sign extension of b: byte -1 gives (0xF0 >>> 4) = 15 and 15,
			// which prints "FF", high nibble first.
			result.append(m_convert[(b & 0xF0) >>> 4]).append(m_convert[b & 0xF]);
		}
		return result.toString();
	}
	private transient int m_hashCode; // Cache for hashcodes; initialized to
	// zero.
	static private char[] m_convert = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F' };
}
