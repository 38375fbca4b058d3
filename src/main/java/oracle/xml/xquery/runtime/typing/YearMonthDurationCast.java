/*
 * Casts a simple atomic token to an xs:yearMonthDuration token. A token of kind DURATION is
 * narrowed directly to its year-month component. Every other token is serialized and passed to
 * castString. castString validates the text as yearMonthDuration, replaces any validation failure
 * with a cast error, and rebuilds a token from the year-month part of the parsed duration. Both
 * paths create the result through the token factory held in m_tokenFactory.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class YearMonthDurationCast implements Cast 
{
	private final SimpleXMLValidator m_validator;
	private final TokenFactory m_tokenFactory;
	
	public YearMonthDurationCast(final SimpleXMLValidator validator, final TokenFactory target) 
	{
		m_validator = validator;
		m_tokenFactory = target;
	}

	public final Token cast(final Token token) throws XQueryException 
	{
		if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token)) throw new IllegalArgumentException(token.toString());
		// Only the DURATION kind is narrowed without a round trip through text; getYearMonth keeps
		// just the year-month component of the duration value.
		if (token.getKind() == Token.Kind.DURATION) {
			final YearMonthDuration ymDuration = ((DurationToken)token).getDurationValue().getYearMonth();
			return m_tokenFactory.createYearMonthDuration(ymDuration);
		}
		final String strVal = ((AtomicToken)token).serialize();
		return castString(strVal);
	}
	
	/**
	 * Also callable directly with raw text; the steps are validate, then take the year-month part,
	 * then create the token.
	 */
	public final Token castString(final String strValue) throws XQueryException {
		AtomicToken atomicValue;
		try {
			atomicValue = m_validator.validate(strValue, XMLSchemaType.YEARMONTHDURATION, m_tokenFactory);
		} catch (final XQueryDynamicException ex) {
			throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(strValue, XMLSchemaType.YEARMONTHDURATION.getName());
		}
		// The cast relies on the validator returning a DurationToken for YEARMONTHDURATION; the
		// token is rebuilt so the result comes from createYearMonthDuration.
		final DurationToken durationToken = (DurationToken)atomicValue;
		final YearMonthDuration ymDuration = durationToken.getDurationValue().getYearMonth();
		return m_tokenFactory.createYearMonthDuration(ymDuration);
	}
}
